package com.ixlefen.interpayairtime;

import android.app.Dialog;
import android.widget.TextView;

import com.ixlefen.interpayairtime.Activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void emptyMobile() {
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        a.findViewById(R.id.btnLogin).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Mobile should not be empty.", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
    }
}
