/*
 * Exposes ConstraintLayout barrier settings on a helper view by forwarding them to a solver
 * Barrier widget. init reads barrierDirection and barrierAllowsGoneWidgets from XML. setType turns
 * the stored direction into the resolved direction before passing it on.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.solver.widgets.Barrier;
import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.R;

/**
 * Helper view that passes barrier settings to a solver Barrier. It starts GONE (8), so it takes no
 * layout space.
 */
public class ConstraintBarrier extends ConstraintHelper {
    /**
     * Direction exactly as given to setType, returned by getType.
     */
    public int barrierType;
    /**
     * Direction sent to the solver after the layout direction has been applied.
     */
    public int resolvedType;
    /**
     * Created in init; setType and setAllowsGoneWidget dereference it, so they must not run before
     * init.
     */
    public Barrier barrierWidget;
    public ConstraintBarrier(Context context) {
        super(context);
        super.setVisibility(View.GONE);
    }

    @Override
    public void init(AttributeSet attrs) {
        super.init(attrs);
        // The widget must exist before the attribute loop, because setType and setAllowsGoneWidget
        // write to it.
        barrierWidget = new Barrier();
        if (attrs != null) {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ConstraintLayout_Layout);
            int count = array.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = array.getIndex(i);
                if (attr == R.styleable.ConstraintLayout_Layout_barrierDirection) {
                    setType(array.getInt(attr, 0));
                } else if (attr == R.styleable.ConstraintLayout_Layout_barrierAllowsGoneWidgets) {
                    // If the attribute is missing, the value defaults to true.
                    barrierWidget.setAllowsGoneWidget(array.getBoolean(attr, true));
                }
            }
            // The TypedArray has to be recycled after use.
            array.recycle();
        }
        // Hands the widget to ConstraintHelper, which gives it to the solver.
        mHelperWidget = barrierWidget;
        validateParams();
    }

    public int getType() {
        return barrierType;
    }

    public void setAllowsGoneWidget(boolean allowsGoneWidget) {
        barrierWidget.setAllowsGoneWidget(allowsGoneWidget);
    }
    /**
     * Only 5 and 6 are remapped. With left-to-right layout, 5 becomes 0 and 6 becomes 1; with
     * right-to-left layout they swap, so 5 becomes 1. Other values, such as 3, pass through
     * unchanged.
     */
    public void setType(int type) {
        this.barrierType = type;
        this.resolvedType = type;
        boolean isRtl = false;
        // getLayoutDirection needs API 17, so older devices always take the left-to-right mapping.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (this.barrierType == 5) {
                this.resolvedType = 0;
            } else if (this.barrierType == 6) {
                this.resolvedType = 1;
            }
        } else if (View.LAYOUT_DIRECTION_RTL == getResources().getConfiguration().getLayoutDirection()) {
            isRtl = true;
        }
        if (isRtl) {
            if (this.barrierType == 5) {
                this.resolvedType = 1;
            } else if (this.barrierType == 6) {
                this.resolvedType = 0;
            }
        } else if (this.barrierType == 5) {
            this.resolvedType = 0;
        } else if (this.barrierType == 6) {
            this.resolvedType = 1;
        }
        this.barrierWidget.setBarrierType(this.resolvedType);
    }
}
