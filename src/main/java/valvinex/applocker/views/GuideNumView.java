/*
 * Draws a numbered round badge made of a translucent ring, a white disc whose radius follows
 * revealFraction, and the number centred on top. The number and both text colours come from layout
 * attributes. startShowAnimation fills the disc over 380 ms and startHideAnimation empties it over
 * 300 ms. The number is hidden while either animation runs, and it reappears at the end in
 * altTextColor after a show or in textColor after a hide.
 */
package valvinex.applocker.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import valvinex.applocker.R;

import unnamed.ScreenUtils;

public class GuideNumView extends View {

    public int guideNumber;

    public int altTextColor;

    public Paint textPaint = new Paint();
    public int textColor;

    public Paint ringPaint = new Paint();

    public Paint fillPaint = new Paint();
    public float strokeWidth;

    // vars to help the text render centered
    public Rect textBounds = new Rect();
    public float centerX;
    public float centerY;
    /**
     * True while a show or hide animation is running; each frame sets it and animation start and
     * end clear it, so onDraw skips the number mid-animation.
     */
    public boolean numberHidden;

    /**
     * A value of 0 draws no disc, and 1 fills the disc out to the inner edge of the ring.
     */
    public float revealFraction;

    public GuideNumView(Context context) {
        this(context, null);
    }

    public GuideNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext()
                .obtainStyledAttributes(attrs,
                        R.styleable.GuideNumView);

        // The number defaults to 1 and both colours default to white.
        guideNumber = a.getInt(R.styleable.GuideNumView_gnv_number, 1);
        textColor = a.getColor(R.styleable.GuideNumView_gnv_textColor, Color.WHITE);
        altTextColor = a.getColor(R.styleable.GuideNumView_gnv_altColor, Color.WHITE);
        a.recycle();
        // Runs after the attributes are read, because initPaints applies textColor to textPaint.
        initPaints();
    }

    public void startShowAnimation() {
        final ValueAnimator revealAnimator = ValueAnimator.ofFloat(0f, 1f);
        revealAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Every frame hides the number; onAnimationEnd shows it again.
                numberHidden = true;
                revealFraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        revealAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                numberHidden = false;
                textPaint.setColor(textColor);
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                numberHidden = false;
                // After a show, the number is drawn in altTextColor over the filled disc.
                textPaint.setColor(altTextColor);
                invalidate();
            }
        });

        revealAnimator.setInterpolator(new AccelerateInterpolator());
        revealAnimator.setDuration(380);
        revealAnimator.start();
    }

    public void startHideAnimation() {
        final ValueAnimator hideAnimator = ValueAnimator.ofFloat(1f, 0f);
        // Uses updateReveal, which does the same per-frame work as the show animator's inline
        // listener.
        hideAnimator.addUpdateListener(this::updateReveal);
        hideAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                numberHidden = false;
                textPaint.setColor(altTextColor);
                invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                numberHidden = false;
                textPaint.setColor(textColor);
                invalidate();
            }
        });

        hideAnimator.setInterpolator(new AccelerateInterpolator());
        hideAnimator.setDuration(300);
        hideAnimator.start();
    }

    private void updateReveal(ValueAnimator animation) {
        numberHidden = true;
        revealFraction = (float) animation.getAnimatedValue();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The ring's stroke is centred on its path, so a path radius of centerY - strokeWidth/2
        // puts its outer edge at the view's edge, while the disc's full radius centerY -
        // strokeWidth meets the ring's inner edge. For example, width 100 and stroke 6 give a ring
        // path at 47 and a full disc of 44.
        float radius = centerY - strokeWidth;
        canvas.drawCircle(centerX, centerY, radius*revealFraction, fillPaint);
        canvas.drawCircle(centerX, centerY, centerY - strokeWidth/2f, ringPaint);

        if (!numberHidden)
            drawCenteredText(canvas, textPaint, "" + guideNumber);
    }

    /**
     * Draws the text centred in the area, like gravity="center".
     */
    private void drawCenteredText(Canvas canvas, Paint p, String txt) {
        canvas.getClipBounds(textBounds);
        int height = textBounds.height();
        int width = textBounds.width();
        p.setTextAlign(Paint.Align.LEFT);
        // textBounds held the clip area until now and is overwritten here with the text bounds,
        // which are measured from the baseline origin, so top is negative.
        p.getTextBounds(txt, 0, txt.length(), textBounds);
        // Subtracting left and bottom turns the bounds into a baseline position. For example, a
        // 100×100 area with text bounds left 1, top -17, right 13, bottom 0 gives x = 50 - 6 - 1 =
        // 43 and baseline y = 50 + 8.5 - 0 = 58.5.
        float cX = width / 2f - textBounds.width() / 2f - textBounds.left;
        float cY = height / 2f + textBounds.height() / 2f - textBounds.bottom;
        canvas.drawText(txt, cX, cY, p);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both centres come from the width, so the badge is vertically centred only when the
        // height equals the width.
        centerX = centerY = w / 2f;
    }

    private void initPaints(){
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(ScreenUtils.dpToPx(getContext(), 24f));
        textPaint.setColor(textColor);

        ringPaint.setAntiAlias(true);
        ringPaint.setColor(Color.parseColor("#bfffffff"));
        // strokeWidth is kept in a field for onDraw's radius calculations.
        strokeWidth = ScreenUtils.dpToPx(getContext(), 2.6f);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStyle(Paint.Style.STROKE);

        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(0);
    }
}
