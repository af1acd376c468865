/*
 * Fills the view below a horizontal line in backColor, with the top edge bent into a curve whose
 * depth follows a progress value. Callers drive the bend through setSpringPosition, which moves
 * the curve's control point and posts a redraw. The line position, amplitude and colour come from
 * BatterySpringRopeView attributes, with dp defaults converted by DisplayUtil. The shape has no
 * size until onSizeChanged has run.
 */
package com.norretor.battery.optimize.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.norretor.battery.optimize.R;
import com.norretor.commons.utils.DisplayUtil;

public class SpringRopeView  extends View{
	
	public int linePosition;
	public int maxAmplitude;
	public int currentSpringPosition;
	public int springPosition;
	public Paint paintSpring;
	public int width;
	public int height;
	public int halfWidth;
	public int halfHeight;
	public Path path;
	public int amplitudeCount;
	public int amplitudeTime;
	public PaintFlagsDrawFilter paintFlagsDrawFilter;
	public int backColor;
	
	public boolean animating = true;

	public SpringRopeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
		initPaint();
	}
	
	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BatterySpringRopeView);
		maxAmplitude = typedArray.getDimensionPixelOffset(R.styleable.BatterySpringRopeView_battery_max_amplitude,
				DisplayUtil.dpToPx(context, 50));
		linePosition = typedArray.getDimensionPixelOffset(R.styleable.BatterySpringRopeView_battery_line_position, 
				DisplayUtil.dpToPx(context,0));
		amplitudeCount = typedArray.getInteger(R.styleable.BatterySpringRopeView_battery_amplitude_count, 5);
		amplitudeTime = typedArray.getInteger(R.styleable.BatterySpringRopeView_battery_amplitude_time, 100);
		// The fully bent control point sits twice maxAmplitude from the line, because a quadratic
		// curve only reaches halfway to its control point at its middle. With the 50 dp default,
		// the control point is 100 dp away and the curve's deepest point 50 dp away.
		currentSpringPosition = linePosition + maxAmplitude*2;
		// The view therefore starts fully bent until setSpringPosition is first called.
		springPosition = currentSpringPosition;
		backColor =  typedArray.getColor(R.styleable.BatterySpringRopeView_battery_back_color, Color.WHITE);
		typedArray.recycle();
	}

	private void initPaint() {
		path = new Path();
		paintSpring = new Paint(Paint.ANTI_ALIAS_FLAG);
		// This filter adds anti-aliasing to paints drawn on the canvas that onDraw installs it on,
		// which smooths the curved edge.
		paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG);
		paintSpring.setStyle(Paint.Style.FILL);
		paintSpring.setColor(backColor);
	}
	
    public long getAmplitudeTime() {
        return amplitudeTime;
    }

	@Override
	public void onDraw(Canvas canvas) {
		canvas.setDrawFilter(paintFlagsDrawFilter);
		super.onDraw(canvas);
		// The path is rebuilt on every draw. It runs from the line's left end down the left edge,
		// across the bottom and up the right edge, and then the curve closes it back to the left
		// end.
		path.reset();
		path.moveTo(0, linePosition);
		path.lineTo(0, height);
		path.lineTo(width, height);
		path.lineTo(width, linePosition);
		// The control point is at the horizontal centre, and when springPosition equals
		// linePosition the top edge is straight.
		path.quadTo(halfWidth, springPosition, 0, linePosition);
		canvas.drawPath(path, paintSpring);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Until the first size change these fields stay 0, so onDraw builds an empty shape.
		width = w;
		height = h;
		halfWidth = width/2;
		halfHeight = height/2;
	}
	
	public void setSpringPosition(float progress) {
		// This is a linear step from flat to full bend. With linePosition 0 and
		// currentSpringPosition 100, progress 0.5 gives 50 and progress 1 gives 100. Values
		// outside 0 to 1 are not clamped and overshoot. postInvalidate allows the call from a
		// non-UI thread.
		springPosition = (int) (linePosition + (currentSpringPosition - linePosition) * progress);
		postInvalidate();
	}

}
