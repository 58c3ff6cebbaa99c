/*
 * Shows a fixed About Us screen by inflating its layout without attaching it to the container; it
 * holds no state or logic.
 */
package com.ixlefen.interpayairtime.Fragmetns;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlefen.interpayairtime.R;

public class AboutUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_us, container, false);
    }
}
