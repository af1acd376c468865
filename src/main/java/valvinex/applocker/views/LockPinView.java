/*
 * A four-digit PIN pad built as a custom ViewGroup: a row of four dots above a 3x4 grid with ten
 * digit keys and a delete key, all sized from a PinTheme. Button clicks go through onClick to
 * enterPin or back, which fill or clear the pin array one slot at a time, toggle the matching dot,
 * and notify the OnPinListener. Until applyTheme has set pinTheme, onMeasure reports 0x0 and
 * onLayout places nothing, so the pad only appears once a theme is applied. The theme is applied
 * from onFinishInflate when the current theme's type is 100, or by a caller. Digit positions can
 * be reshuffled on every layout pass.
 */
package valvinex.applocker.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import valvinex.applocker.R;
import valvinex.applocker.features.theme.PinTheme;
import valvinex.applocker.features.theme.Theme;
import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.pref.Prefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LockPinView extends ViewGroup implements View.OnClickListener {

    // the calculated keys entered by user
    public int[] pin = {-1, -1, -1, -1};

    /**
     * Container for the four dots; onLayout centres it horizontally at the top of this view.
     */
    public LinearLayout llPinDot;

    // the number buttons
    public ImageButton[] ibNumberViews = new ImageButton[10];

    // the dots to indicate entered pins
    public ImageView[] ivEnteredNumberViews = new ImageView[4];

    public ImageButton deleteButton;

    public OnPinListener onPinListener;

    /**
     * Starts from the stored preference in inflateLayout; setTactileFeedbackEnabled can override
     * it later.
     */
    public boolean enableVibrate = false;

    /**
     * Stays null until applyTheme runs, and both onMeasure and onLayout test it before doing any
     * work.
     */
    public PinTheme pinTheme;

    public LockPinView(Context context) {
        this(context, null);
    }

    public LockPinView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout();
    }

    /**
     * Scans from the last slot down and clears the first filled slot it meets. An empty pin does
     * nothing and fires no callback. Example: {3,7,-1,-1} becomes {3,-1,-1,-1} and only
     * onPinDeleted fires. Clearing index 0 fires onPinEmpty first and then onPinDeleted.
     */
    private void back() {
        for (int i = pin.length - 1; i >= 0; i--) {
            if (pin[i] > -1) {
                pin[i] = -1;

                ivEnteredNumberViews[i].setEnabled(false);

                if (onPinListener != null && i == 0) {
                    onPinListener.onPinEmpty();
                }
                if (onPinListener != null) {
                    onPinListener.onPinDeleted();
                }

                break;
            }

        }
    }

    /**
     * Fills the first empty slot; filling the fourth slot reports the whole PIN. Once all slots
     * are full, further digits are ignored, and the pin is not cleared after completion, so the
     * caller must call reset to start again.
     */
    private void enterPin(int value) {
        for (int i = 0; i < pin.length; i++) {
            if (pin[i] < 0) {
                pin[i] = value;

                ivEnteredNumberViews[i].setEnabled(true);

                if (onPinListener != null && i == pin.length - 1) {
                    onPinListener.onPinComplete(pinToString());
                }

                break;
            }
        }
    }

    /**
     * The total must match onLayout: the dot row's measured height, plus four key rows, three
     * vertical gaps and the dot-to-key margin. It reads measured heights, so it only works after
     * onMeasure has measured the children.
     */
    private int getExactHeight() {
        int dotRowHeight = 0;

        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);
            if (child instanceof LinearLayout) {
                dotRowHeight += child.getMeasuredHeight();
            }
        }

        return (int) (dotRowHeight
                + 4 * pinTheme.getKeySize(getContext())
                + 3 * pinTheme.getVerticalKeyMargin(getContext())
                + pinTheme.getKeyDotMargin(getContext()));
    }

    /**
     * Three keys and two gaps, e.g. keySize 60 and horizontal margin 20 give 3*60 + 2*20 = 220.
     */
    private int getExactWidth() {
        return (int) (pinTheme.getKeySize(getContext()) * 3
                + pinTheme.getHorizontalKeyMargin(getContext()) * 2);
    }

    private void inflateLayout() {
        // Attaches the layout's children directly to this view; onFinishInflate looks them up by
        // id.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_pin, this, true);
        enableVibrate = Prefs.enabledVibrate(getContext());
    }

    /**
     * Used for both width and height, so every key is measured as an exact keySize square.
     */
    private int makeMeasureSpec() {
        return MeasureSpec.makeMeasureSpec(((int) pinTheme.getKeySize(getContext())),
                MeasureSpec.EXACTLY);
    }

    /**
     * Only called once all four slots are filled, so the result is four digits, e.g. {1,0,2,9}
     * gives "1029".
     */
    private String pinToString() {

        StringBuilder sb = new StringBuilder();

        for (int item : pin) {
            sb.append(item);
        }

        return sb.toString();
    }

    public void applyTheme(Theme theme) {
        // A null theme leaves the view unchanged.
        if (theme != null) {

            pinTheme = new PinTheme(theme);

            for (int i = 0; i < ibNumberViews.length; i++) {
                // The drawable key is the digit as text, "0" to "9", matching the key's index.
                pinTheme.setDrawable(getContext(), ibNumberViews[i], String.valueOf(i));
            }

            for (ImageView v : ivEnteredNumberViews) {
                pinTheme.setDrawable(getContext(), v, "dot");
            }

            pinTheme.setDrawable(getContext(), deleteButton, "del");

            // The cast requires the dots' parent to supply LinearLayout.LayoutParams; if no params
            // exist yet, new ones are created.
            LinearLayout.LayoutParams ivLayoutParams = (LinearLayout.LayoutParams) ivEnteredNumberViews[0].getLayoutParams();

            if (ivLayoutParams == null) {
                ivLayoutParams = new LinearLayout.LayoutParams((int) pinTheme.getDotSize(getContext()), (int) pinTheme.getDotSize(getContext()));
            }

            ivLayoutParams.width = (int) pinTheme.getDotSize(getContext());
            ivLayoutParams.height = (int) pinTheme.getDotSize(getContext());
            ivLayoutParams.leftMargin = (int) pinTheme.getDotMargin(getContext());
            ivLayoutParams.rightMargin = (int) pinTheme.getDotMargin(getContext());

            // All four dots share one params object, so they always get the same size and margins.
            ivEnteredNumberViews[0].setLayoutParams(ivLayoutParams);
            ivEnteredNumberViews[1].setLayoutParams(ivLayoutParams);
            ivEnteredNumberViews[2].setLayoutParams(ivLayoutParams);
            ivEnteredNumberViews[3].setLayoutParams(ivLayoutParams);

            // Triggers onMeasure and onLayout again, now with a non-null pinTheme.
            requestLayout();
        }
    }

    /**
     * Removes the images from the digit keys and the dots, but not from the delete button; unset
     * entries are skipped.
     */
    public void clearImages() {
        if (ibNumberViews != null && ibNumberViews.length > 0) {
            for (int i = 0; i < ibNumberViews.length; i++) {
                if (ibNumberViews[i] != null) {
                    ibNumberViews[i].setImageDrawable(null);
                }
            }
        }

        if (ivEnteredNumberViews != null && ivEnteredNumberViews.length > 0) {
            for (int i = 0; i < ivEnteredNumberViews.length; i++) {
                if (ivEnteredNumberViews[i] != null) {
                    ivEnteredNumberViews[i].setImageDrawable(null);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Maps the button id to a digit, or to a delete for iv_del; any other id only triggers the
        // vibration below.
        int id = v.getId();
        if (id == R.id.iv_del) {
            back();
        } else if (id == R.id.iv_num_0) {
            enterPin(0);
        } else if (id == R.id.iv_num_1) {
            enterPin(1);
        } else if (id == R.id.iv_num_2) {
            enterPin(2);
        } else if (id == R.id.iv_num_3) {
            enterPin(3);
        } else if (id == R.id.iv_num_4) {
            enterPin(4);
        } else if (id == R.id.iv_num_5) {
            enterPin(5);
        } else if (id == R.id.iv_num_6) {
            enterPin(6);
        } else if (id == R.id.iv_num_7) {
            enterPin(7);
        } else if (id == R.id.iv_num_8) {
            enterPin(8);
        } else if (id == R.id.iv_num_9) {
            enterPin(9);
        }

        // The flags ignore both the system and the view haptic settings, so enableVibrate alone
        // decides. A NullPointerException is logged and the click still counts.
        if (enableVibrate) {
            try {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                        HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // All dots start disabled to match the empty pin, and this view is registered as click
        // listener for all ten digit keys and the delete key.
        llPinDot = findViewById(R.id.ll_pin_dots);

        ivEnteredNumberViews[0] = findViewById(R.id.iv_dot_0);
        ivEnteredNumberViews[1] = findViewById(R.id.iv_dot_1);
        ivEnteredNumberViews[2] = findViewById(R.id.iv_dot_2);
        ivEnteredNumberViews[3] = findViewById(R.id.iv_dot_3);

        ivEnteredNumberViews[0].setEnabled(false);
        ivEnteredNumberViews[1].setEnabled(false);
        ivEnteredNumberViews[2].setEnabled(false);
        ivEnteredNumberViews[3].setEnabled(false);

        ibNumberViews[0] = findViewById(R.id.iv_num_0);
        ibNumberViews[1] = findViewById(R.id.iv_num_1);
        ibNumberViews[2] = findViewById(R.id.iv_num_2);
        ibNumberViews[3] = findViewById(R.id.iv_num_3);
        ibNumberViews[4] = findViewById(R.id.iv_num_4);
        ibNumberViews[5] = findViewById(R.id.iv_num_5);
        ibNumberViews[6] = findViewById(R.id.iv_num_6);
        ibNumberViews[7] = findViewById(R.id.iv_num_7);
        ibNumberViews[8] = findViewById(R.id.iv_num_8);
        ibNumberViews[9] = findViewById(R.id.iv_num_9);
        deleteButton = findViewById(R.id.iv_del);

        ibNumberViews[0].setOnClickListener(this);
        ibNumberViews[1].setOnClickListener(this);
        ibNumberViews[2].setOnClickListener(this);
        ibNumberViews[3].setOnClickListener(this);
        ibNumberViews[4].setOnClickListener(this);
        ibNumberViews[5].setOnClickListener(this);
        ibNumberViews[6].setOnClickListener(this);
        ibNumberViews[7].setOnClickListener(this);
        ibNumberViews[8].setOnClickListener(this);
        ibNumberViews[9].setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // For any other theme type pinTheme stays null, and the view measures to 0x0 until
        // applyTheme is called.
        Theme theme = ThemeManager.instance().getTheme();

        // 100 is the PIN theme type
        if (theme != null && theme.getThemeType() == 100) {
            applyTheme(theme);// set theme for the UI
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Without a theme nothing is positioned.
        if (pinTheme != null) {
            int left = (getMeasuredWidth() - llPinDot.getMeasuredWidth()) / 2;

            llPinDot.layout(left, 0, left + llPinDot.getMeasuredWidth(), llPinDot.getMeasuredHeight());

            // Rows stack downward. Example: dot row 40, key-dot margin 30, keySize 60 and vertical
            // margin 20 give rows 70-130, 150-210, 230-290 and 310-370. That ends at 370, which
            // equals getExactHeight: 40 + 4*60 + 3*20 + 30.
            final int row1Top = (int) (llPinDot.getMeasuredHeight() + pinTheme.getKeyDotMargin(getContext()));
            final int row1Bottom = (int) (row1Top + pinTheme.getKeySize(getContext()));
            final int row2Top = (int) (row1Bottom + pinTheme.getVerticalKeyMargin(getContext()));
            final int row2Bottom = (int) (row2Top + pinTheme.getKeySize(getContext()));
            final int row3Top = (int) (row2Bottom + pinTheme.getVerticalKeyMargin(getContext()));
            final int row3Bottom = (int) (row3Top + pinTheme.getKeySize(getContext()));
            final int row4Top = (int) (row3Bottom + pinTheme.getVerticalKeyMargin(getContext()));
            final int row4Bottom = (int) (row4Top + pinTheme.getKeySize(getContext()));

            // Columns with keySize 60 and horizontal margin 20 are 0-60, 80-140 and 160-220.
            int right1 = (int) (pinTheme.getKeySize(getContext()) + 0.0F);

            int left2 = (int) (right1 + pinTheme.getHorizontalKeyMargin(getContext()));
            int right2 = (int) (left2 + pinTheme.getKeySize(getContext()));

            int left3 = (int) (right2 + pinTheme.getHorizontalKeyMargin(getContext()));
            int right3 = (int) (left3 + pinTheme.getKeySize(getContext()));

            // Maps grid position to digit. Positions 1-9 fill the top three rows, position 0 takes
            // bottom-middle, delete takes bottom-right, and bottom-left stays empty.
            List<Integer> keys = new ArrayList<>();

            for (int i = 0; i < ibNumberViews.length; i++) {
                keys.add(i);
            }

            // The preference is read and the order reshuffled on every layout pass, so keys may
            // move whenever layout reruns. Since onClick maps by button id, the entered digit
            // follows the button, not its position.
            if (Prefs.isEnabledRandomKeyboard(getContext())) {
                Collections.shuffle(keys);
            }

            ibNumberViews[keys.get(1)].layout(0, row1Top, right1, row1Bottom);
            ibNumberViews[keys.get(2)].layout(left2, row1Top, right2, row1Bottom);
            ibNumberViews[keys.get(3)].layout(left3, row1Top, right3, row1Bottom);
            ibNumberViews[keys.get(4)].layout(0, row2Top, right1, row2Bottom);
            ibNumberViews[keys.get(5)].layout(left2, row2Top, right2, row2Bottom);
            ibNumberViews[keys.get(6)].layout(left3, row2Top, right3, row2Bottom);
            ibNumberViews[keys.get(7)].layout(0, row3Top, right1, row3Bottom);
            ibNumberViews[keys.get(8)].layout(left2, row3Top, right2, row3Bottom);
            ibNumberViews[keys.get(9)].layout(left3, row3Top, right3, row3Bottom);
            ibNumberViews[keys.get(0)].layout(left2, row4Top, right2, row4Bottom);

            deleteButton.layout(left3, row4Top, right3, row4Bottom);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a theme the children are not measured at all.
        if (pinTheme == null) {
            setMeasuredDimension(0, 0);
        } else {

            int childCount = getChildCount();

            for (int index = 0; index < childCount; index++) {

                View child = getChildAt(index);

                // ImageButtons, meaning the ten digit keys and delete, get exact keySize specs;
                // other children, such as the dot row, receive the parent's specs.
                if (child instanceof ImageButton) {
                    child.measure(makeMeasureSpec(), makeMeasureSpec());
                } else {
                    child.measure(widthMeasureSpec, heightMeasureSpec);
                }
            }

            // The view's own size ignores the incoming specs and always uses the theme-derived
            // dimensions.
            setMeasuredDimension(getExactWidth(), getExactHeight());
        }
    }

    /**
     * Reset all entered pins view and {@link #pin}.
     */
    public void reset() {
        // No listener callback fires on reset.
        for (int i = 0; i < pin.length; i++) {
            pin[i] = -1;
            ivEnteredNumberViews[i].setEnabled(false);
        }
    }

    public void setOnPinListener(OnPinListener listener) {
        // Passing null turns off all callbacks, since every call site checks for null.
        this.onPinListener = listener;
    }

    /**
     * Sets the vibrate when key down is enabled
     */
    public void setTactileFeedbackEnabled(boolean enabled) {
        // Replaces the preference value read at construction.
        this.enableVibrate = enabled;
    }

    /**
     * onPinComplete receives the four-digit string. onPinEmpty fires when the only remaining digit
     * is deleted, just before onPinDeleted. onPinDeleted fires on every deletion and does nothing
     * by default.
     */
    public interface OnPinListener {
        void onPinComplete(String pin);

        void onPinEmpty();

        default void onPinDeleted() {
        }
    }
}
