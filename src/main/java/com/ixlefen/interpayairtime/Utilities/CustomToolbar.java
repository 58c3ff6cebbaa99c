/*
 * Installs the activity's my_toolbar view as its support action bar with an empty title,
 * optionally showing a white-tinted up arrow. The activity's layout must contain R.id.my_toolbar,
 * or findViewById returns null.
 */
package com.ixlefen.interpayairtime.Utilities;

import android.graphics.PorterDuff;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ixlefen.interpayairtime.R;

public class CustomToolbar {

    AppCompatActivity mContext;

    public CustomToolbar(AppCompatActivity context) {
        this.mContext = context;
    }

    public Toolbar createSimpleToolbar() {
        Toolbar toolbar = mContext.findViewById(R.id.my_toolbar);
        // setSupportActionBar must come first, or getSupportActionBar on the next line has no bar
        // to return.
        mContext.setSupportActionBar(toolbar);
        mContext.getSupportActionBar().setTitle("");

        return toolbar;
    }

    public Toolbar createToolbarWithBackButton() {
        Toolbar toolbar = mContext.findViewById(R.id.my_toolbar);
        mContext.setSupportActionBar(toolbar);
        mContext.getSupportActionBar().setTitle("");
        // The navigation icon exists only once up display is enabled, so this call must come
        // before getNavigationIcon.
        mContext.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // SRC_ATOP repaints the icon's opaque pixels white and keeps its shape.
        toolbar.getNavigationIcon().setColorFilter(mContext.getResources().getColor(R.color.whiteColor), PorterDuff.Mode.SRC_ATOP);
        return toolbar;
    }
}
