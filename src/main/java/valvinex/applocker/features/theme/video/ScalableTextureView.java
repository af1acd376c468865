package valvinex.applocker.features.theme.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView that scales its content (of the size given by setContentWidth/Height) to the view
 * by its ScaleType.
 */
public class ScalableTextureView extends TextureView {

    public enum ScaleType {
        FILL, CENTER_CROP, CENTER_INSIDE
    }

    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private int contentWidth;
    private int contentHeight;

    public ScalableTextureView(Context context) {
        super(context);
    }

    public ScalableTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScalableTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ScalableTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    /**
     * TextureView stretches its content to the view; this undoes the stretch and scales the
     * content to cover (CENTER_CROP) or fit (CENTER_INSIDE) the view, centred.
     */
    public void updateTransform() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (viewWidth == 0 || viewHeight == 0 || contentWidth == 0 || contentHeight == 0) {
            return;
        }
        Matrix matrix = new Matrix();
        if (scaleType != ScaleType.FILL) {
            float scaleX = viewWidth / (float) contentWidth;
            float scaleY = viewHeight / (float) contentHeight;
            float scale = scaleType == ScaleType.CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
            matrix.setScale(scale / scaleX, scale / scaleY, viewWidth / 2f, viewHeight / 2f);
        }
        setTransform(matrix);
    }
}
