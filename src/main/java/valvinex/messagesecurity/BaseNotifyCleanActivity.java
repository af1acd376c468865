/*
 * Gives the message screens a shared toolbar setup and an up arrow that closes the screen.
 */
package valvinex.messagesecurity;

import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Base of the message screens: the layout's toolbar is the action bar, and home goes back.
 */
public class BaseNotifyCleanActivity extends AppCompatActivity {

    public void initWindow() {
    }

    /**
     * Call this after setContentView with a layout that holds R.id.toolbar; otherwise no action
     * bar is set and the next line fails on null.
     */
    public void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes this activity instead of opening a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
