/*
 * Configures the inherited about screen: primary-colored toolbar and status bar, a visible rate
 * and feedback item, and a hidden help item. Both the update and rate actions open the store
 * listing, rate also shows a guide toast, and feedback goes to an email address taken from the
 * string resources. Terms, privacy, help and the update-button styling keep the base-class
 * behavior.
 */
package com.garsator.patternlock.fingerprintpassword.activity;

import android.os.Bundle;
import android.view.View;

import com.garsator.patternlock.fingerprintpassword.R;
import com.garsator.patternlock.fingerprintpassword.utlis.AppUtils;

import net.valvinex.common.internal.consent.ConsentAboutActivity;
import net.valvinex.support.ui.rate.RateUtil;
import net.valvinex.support.ui.rate.guide.RateGuideToast;

public class AboutActivity extends ConsentAboutActivity {

    @Override
    public boolean isRateItemHidden() {
        return false;
    }

    @Override
    public boolean isFeedbackItemHidden() {
        return false;
    }

    @Override
    public int getToolBarBackgroundColor() {
        // The toolbar and the status bar both use R.color.primary, so they match.
        return R.color.primary;
    }

    @Override
    public int getToolBarBackIcon() {
        return R.drawable.ic_back;
    }

    @Override
    public int getToolBarTitleColor() {
        return R.color.white;
    }

    @Override
    public int getStatusBarColor() {
        return R.color.primary;
    }

    /**
     * Returns the inherited update-button background unchanged.
     */
    @Override
    public int getUpdateButtonBackgroundDrawable() {
        return super.getUpdateButtonBackgroundDrawable();
    }

    /**
     * Returns the inherited update-button text color unchanged.
     */
    @Override
    public int getUpdateButtonFontColor() {
        return super.getUpdateButtonFontColor();
    }

    @Override
    public int getProgressBarIndeterminateTintColor() {
        return R.color.primary_dark;
    }

    /**
     * The help item is hidden, although onHelpClicked still passes to the base class if it is
     * triggered.
     */
    @Override
    public boolean isHelpItemHidden() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onUpdateClicked(View view) {
        // The update button goes to the store listing instead of the base-class update flow.
        RateUtil.openMarketPlace(this);
    }

    @Override
    public void onTosClicked(View view) {
        super.onTosClicked(view);
    }

    @Override
    public void onRateClicked(View view) {
        RateUtil.openMarketPlace(this);
        // The guide toast is shown after the store is launched, so it appears over the listing.
        RateGuideToast.show(this);
    }

    @Override
    public void onHelpClicked(View view) {
        super.onHelpClicked(view);
    }

    @Override
    public void onPrivacyPolicyClicked(View view) {
        super.onPrivacyPolicyClicked(view);
    }

    @Override
    public void onFeedbackClicked(View view) {
        // The recipient address is read from R.string.email_feedback on every click.
        AppUtils.sendFeedback(this, getString(R.string.email_feedback));
    }

}
