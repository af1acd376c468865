/*
 * Acts as a RecyclerView decoration that draws a solid-colour divider after each item. The divider
 * goes to the right of items when orientation is LinearLayout.HORIZONTAL and below them for any
 * other value. getItemOffsets reserves dividerSize pixels on that side of every item, and onDraw
 * paints the shared ColorDrawable into that gap across the parent's padded height or width.
 */
package valvinex.applocker.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutColorDivider extends RecyclerView.ItemDecoration {

    public final Drawable drawable;
    public final int dividerSize;
    public final int orientation;

    public LinearLayoutColorDivider(final int color, final int dividerSize, final int orientation) {
        drawable = new ColorDrawable(color);
        this.dividerSize = dividerSize;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Space is reserved after every item, including the last one.
        if (orientation == LinearLayout.HORIZONTAL)
            outRect.set(0, 0, dividerSize, 0);
        else
            outRect.set(0, 0, 0, dividerSize);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left;
        int right;
        int top;
        int bottom;
        if (orientation == LinearLayout.HORIZONTAL) {
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The child's margin is added so the divider starts past the child's margin box.
                left = child.getRight() + params.rightMargin;
                right = left + dividerSize;
                // The single drawable gets new bounds and is drawn once for each child in turn.
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(canvas);
            }
        } else {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // For example, a child with bottom 120, bottomMargin 8 and dividerSize 2 gets a
                // divider from y = 128 to 130.
                top = child.getBottom() + params.bottomMargin;
                bottom = top + dividerSize;
                drawable.setBounds(left, top, right, bottom);
                drawable.draw(canvas);
            }
        }
    }
}
