package net.valvinex.common.internal.consent;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.aslytics.Util;

import net.valvinex.support.ui.R;
import net.valvinex.support.ui.rate.RateUtil;

/**
 * Stand-in for the maker's about screen: toolbar, version, and the update, rate, feedback, help,
 * terms and privacy rows, each wired to a hook a subclass may override. Colours and icons come
 * from the overridable resource-id getters.
 */
public class ConsentAboutActivity extends AppCompatActivity {

    public boolean isRateItemHidden() {
        return true;
    }

    public boolean isFeedbackItemHidden() {
        return true;
    }

    public boolean isHelpItemHidden() {
        return true;
    }

    public int getToolBarBackgroundColor() {
        return R.color.obs_about_toolbar;
    }

    public int getToolBarBackIcon() {
        return R.drawable.obs_ic_back;
    }

    public int getToolBarTitleColor() {
        return R.color.obs_about_title_text;
    }

    public int getStatusBarColor() {
        return R.color.obs_about_toolbar;
    }

    public int getUpdateButtonBackgroundDrawable() {
        return R.drawable.obs_bg_update_button;
    }

    public int getUpdateButtonFontColor() {
        return R.color.obs_about_title_text;
    }

    public int getProgressBarIndeterminateTintColor() {
        return R.color.obs_about_toolbar;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obs_activity_about);
        Toolbar toolbar = findViewById(R.id.obs_about_toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, getToolBarBackgroundColor()));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, getToolBarTitleColor()));
        toolbar.setNavigationIcon(getToolBarBackIcon());
        toolbar.setNavigationOnClickListener(v -> finish());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, getStatusBarColor()));
        }
        ((TextView) findViewById(R.id.obs_about_version)).setText(Util.getVersionName(this));
        ProgressBar progress = findViewById(R.id.obs_about_progress);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progress.setIndeterminateTintList(ColorStateList.valueOf(
                    ContextCompat.getColor(this, getProgressBarIndeterminateTintColor())));
        }
        Button update = findViewById(R.id.obs_about_update);
        update.setBackgroundResource(getUpdateButtonBackgroundDrawable());
        update.setTextColor(ContextCompat.getColor(this, getUpdateButtonFontColor()));
        update.setOnClickListener(this::onUpdateClicked);
        row(R.id.obs_about_rate, isRateItemHidden(), this::onRateClicked);
        row(R.id.obs_about_feedback, isFeedbackItemHidden(), this::onFeedbackClicked);
        row(R.id.obs_about_help, isHelpItemHidden(), this::onHelpClicked);
        row(R.id.obs_about_tos, false, this::onTosClicked);
        row(R.id.obs_about_privacy, false, this::onPrivacyPolicyClicked);
    }

    private void row(int id, boolean hidden, View.OnClickListener listener) {
        View view = findViewById(id);
        view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        view.setOnClickListener(listener);
    }

    private void track(String event) {
        ConsentSdk sdk = ConsentSdk.instance();
        if (sdk != null && sdk.about != null && sdk.about.analytics != null) {
            sdk.about.analytics.log(event);
        }
    }

    public void onUpdateClicked(View view) {
        track("about_update");
        RateUtil.openMarketPlace(this);
    }

    public void onRateClicked(View view) {
        track("about_rate");
        RateUtil.openMarketPlace(this);
    }

    public void onFeedbackClicked(View view) {
        track("about_feedback");
    }

    public void onHelpClicked(View view) {
        track("about_help");
    }

    public void onTosClicked(View view) {
        track("about_tos");
        ConsentSdk sdk = ConsentSdk.instance();
        ConsentSdk.openDocument(this, sdk == null ? null : sdk.viewer.tosDocument);
    }

    public void onPrivacyPolicyClicked(View view) {
        track("about_privacy");
        ConsentSdk sdk = ConsentSdk.instance();
        ConsentSdk.openDocument(this, sdk == null ? null : sdk.viewer.policyDocument);
    }
}
