/*
 * A LinearLayoutManager whose child layout pass catches IndexOutOfBoundsException and prints its
 * stack trace instead of letting it reach the RecyclerView.
 */
package valvinex.messagesecurity.features.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swallows the IndexOutOfBoundsException that RecyclerView can throw on inconsistent layouts.
 * */
public class ConsistencyLinearLayoutManager extends LinearLayoutManager {
  public ConsistencyLinearLayoutManager(Context context) {
    super(context);
  }

  public ConsistencyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  public ConsistencyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
    // Only this exception type stops here; any other exception from the layout pass still
    // propagates, and the constructors just pass their arguments through.
    try {
      super.onLayoutChildren(recycler, state);
    } catch (IndexOutOfBoundsException e) {
      e.printStackTrace();
    }
  }
}
