package valvinex.applocker.features.intruder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ListView;

import unnamed.ScreenUtils;

public class TimeLineListView extends ListView {
    public float end;
    public Paint paint;
    public float start;

    public TimeLineListView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        this.paint = new Paint();
        this.paint.setColor(Color.parseColor("#FFCCCCCC"));
        this.end = ScreenUtils.dpToPx(getContext(), 1.5f);
        this.start = ScreenUtils.dpToPx(getContext(), 12.0f);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(this.start, 0.0f, this.start + this.end, (float) getHeight(), this.paint);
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
