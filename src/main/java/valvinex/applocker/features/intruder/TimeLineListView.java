/*
 * ListView that paints a thin light-gray vertical line over its full height, a fixed distance from
 * the left edge, as a timeline behind the rows.
 */
package valvinex.applocker.features.intruder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ListView;

import unnamed.ScreenUtils;

public class TimeLineListView extends ListView {
    public float lineWidth;
    public Paint paint;
    public float lineLeft;

    public TimeLineListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // ViewGroups skip onDraw by default, so without this the line would never be painted.
        setWillNotDraw(false);
        this.paint = new Paint();
        this.paint.setColor(Color.LTGRAY);
        this.lineWidth = ScreenUtils.dpToPx(getContext(), 1.5f);
        this.lineLeft = ScreenUtils.dpToPx(getContext(), 12.0f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // onDraw runs before the children are drawn, so the rows paint over the line. The rect
        // spans lineLeft to lineLeft + lineWidth across and 0 to getHeight() down.
        canvas.drawRect(this.lineLeft, 0.0f, this.lineLeft + this.lineWidth, getHeight(), this.paint);
    }

    public TimeLineListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public TimeLineListView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }
}
