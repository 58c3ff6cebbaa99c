/*
 * Shows a home screen of four buttons and swaps a fragment into the container for each: details
 * for the user's own number or for another number, PIN change, or about-us. Each fragment goes on
 * the back stack, and a back-stack listener hides the buttons while any entry is stacked and shows
 * them again once back pops the last one. Button visibility therefore follows the stack count, not
 * the click that opened a fragment.
 */
package com.ixlefen.interpayairtime.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.ixlefen.interpayairtime.Fragmetns.AboutUsFragment;
import com.ixlefen.interpayairtime.Fragmetns.ChangePINFragment;
import com.ixlefen.interpayairtime.Fragmetns.DetailsFragment;
import com.ixlefen.interpayairtime.R;
import com.ixlefen.interpayairtime.Utilities.CustomToolbar;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    View homeButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        new CustomToolbar(this).createSimpleToolbar();
        TextView tV = findViewById(R.id.actionBar);
        tV.setText("Ghana Airtime");

        // Kept in a field because the back-stack listener, which runs long after onCreate returns,
        // toggles it.
        homeButtons = findViewById(R.id.homeButtons);
        findViewById(R.id.myNumberBtn).setOnClickListener(this);
        findViewById(R.id.otherNumberBtn).setOnClickListener(this);
        findViewById(R.id.changePinBtn).setOnClickListener(this);
        findViewById(R.id.aboutUsBtn).setOnClickListener(this);

        // The buttons show only while no fragment is on the back stack.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean home = getSupportFragmentManager().getBackStackEntryCount() == 0;
                homeButtons.setVisibility(home ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Ids other than the four buttons fall through and do nothing.
        switch (view.getId()) {
            case R.id.myNumberBtn:
                showDetails(true);
                break;
            case R.id.otherNumberBtn:
                showDetails(false);
                break;
            case R.id.changePinBtn:
                showFragment(new ChangePINFragment());
                break;
            case R.id.aboutUsBtn:
                showFragment(new AboutUsFragment());
                break;
        }
    }

    // DetailsFragment unboxes isMyNumber, so it is always passed.
    public void showDetails(boolean isMyNumber) {
        // The flag picks between the two detail flows: true comes from the myNumber button and
        // false from otherNumber.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMyNumber", isMyNumber);
        DetailsFragment fragment = new DetailsFragment();
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    public void showFragment(Fragment fragment) {
        // replace swaps out whatever is in the container, and each call adds one back-stack entry,
        // so from home the count goes from 0 to 1 and the listener hides the buttons; commit is
        // asynchronous, so the fragment is attached on a later pass of the main thread rather than
        // on return.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
