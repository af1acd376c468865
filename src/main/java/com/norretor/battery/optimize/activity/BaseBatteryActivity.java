/*
 * Base for the module's activities. It sets the subclass layout and, if getToolbar returns a
 * toolbar, installs it as the action bar with a back arrow. Tapping the arrow finishes the
 * activity.
 */
package com.norretor.battery.optimize.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.norretor.battery.optimize.R;

public abstract class BaseBatteryActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because subclasses look up their toolbar view inside
        // getToolbar.
        setContentView(getLayout());
        initActionbar();
    }

    public abstract int getLayout();

    public void initActionbar() {
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.bto_all_vector_back);
            }
        }
    }

    /**
     * The default null skips all action bar setup.
     */
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home item is the back arrow, so it closes the screen rather than going up a
            // hierarchy.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
