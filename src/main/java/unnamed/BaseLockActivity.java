/*
 * Subclasses call prepareWindow before setContentView and initViews after it, because initViews
 * looks views up in the inflated layout. Both the up arrow and the toolbar's home item close the
 * screen through finish.
 */
package unnamed;

import android.os.Build;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import valvinex.applocker.R;

/**
 * Base of the app-lock screens. initViews() binds the optional toolbar (with its up arrow) and its
 * title; prepareWindow() readies the window before setContentView.
 */
public class BaseLockActivity extends AppCompatActivity {

    /**
     * Null when the layout has no tv_toolbar_title view; set only by initViews.
     */
    public TextView titleView;

    public void prepareWindow() {
        // Lets screens colour or clear the status bar behind their content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    public void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView = findViewById(R.id.tv_toolbar_title);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // getSupportActionBar is non-null here because setSupportActionBar has just run with a
            // real toolbar.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The layout's own title view replaces the default title.
            getSupportActionBar().setDisplayShowTitleEnabled(titleView == null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow; it is consumed here by returning true, so the
        // superclass never sees it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
