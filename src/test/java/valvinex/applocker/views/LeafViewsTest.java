/*
 * Robolectric tests for small custom views. The first test builds each view from an attribute set,
 * places them all in one window, lets two seconds of main-looper time run their timers and
 * animations, then checks the parsed attributes and draws everything into a bitmap. The other
 * tests cover how ConstraintBarrier resolves start and end, how the RecyclerView divider reserves
 * and draws space, and that DotLoadingView keeps a single animation loop when window focus
 * returns.
 */
package valvinex.applocker.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norretor.battery.optimize.view.SpringRopeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.ConstraintBarrier;
import valvinex.applocker.R;
import valvinex.applocker.features.intruder.TimeLineListView;
import valvinex.messagesecurity.views.NmNotificationTextView;

@RunWith(RobolectricTestRunner.class)
public class LeafViewsTest {

    @Test
    public void viewsInflateFromAttributesAndDraw() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Attribute values are given as strings, as in XML; the assertions show the hex ARGB
        // values parse to Color.BLUE and Color.GREEN.
        AttributeSet guideAttrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.gnv_number, "3")
                .addAttribute(R.attr.gnv_textColor, "#FF0000FF")
                .addAttribute(R.attr.gnv_altColor, "#FF00FF00").build();
        AttributeSet ropeAttrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.battery_back_color, "#FFFF0000").build();
        // An empty set leaves every view on its defaults.
        AttributeSet none = Robolectric.buildAttributeSet().build();

        GuideNumView guide = new GuideNumView(activity, guideAttrs);
        SpringRopeView rope = new SpringRopeView(activity, ropeAttrs);
        LockScreenClock clock = new LockScreenClock(activity, none);
        DotLoadingView dots = new DotLoadingView(activity, none);
        PermitIndicatorLayout indicator = new PermitIndicatorLayout(activity, none);
        ConstraintLayout constraint = new ConstraintLayout(activity);
        // The barrier lives inside a ConstraintLayout and ends up GONE after layout.
        ConstraintBarrier barrier = new ConstraintBarrier(activity);
        constraint.addView(barrier);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        View[] views = {guide, rope, clock, dots, indicator, constraint, new MarqueeTextView(activity, none),
                new NmNotificationTextView(activity, none), new TimeLineListView(activity, none),
                new GuideCoverView(activity, none)};
        for (View view : views) {
            // Each view gets 400 × 120 px, so the bitmap below, 400 × 120 × 10 = 1200 px high,
            // fits all of them.
            root.addView(view, new LinearLayout.LayoutParams(400, 120));
        }
        activity.setContentView(root);
        // Window focus is dispatched by hand, because views such as the dots start their animation
        // only when they gain focus.
        root.dispatchWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(3, guide.guideNumber);
        assertEquals(Color.BLUE, guide.textColor);
        assertEquals(Color.GREEN, guide.altTextColor);
        assertEquals(Color.RED, rope.backColor);
        assertEquals(activity.getColor(R.color.indicator_enable), indicator.colorEnabled);
        // After the two seconds, the clock has filled in its time text.
        assertFalse(((TextView) clock.findViewById(R.id.tv_time)).getText().toString().isEmpty());
        assertTrue(dots.animationStep > 0);
        assertEquals(View.GONE, barrier.getVisibility());

        // Drawing proves each view's onDraw runs without throwing; the pixels are not checked.
        Bitmap bitmap = Bitmap.createBitmap(400, 120 * views.length, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The clock's update runnable is taken off the main looper, so nothing from this test
        // stays queued.
        clock.removeCallbacks(clock.timeChangingRunnable);
    }

    @Test
    public void barrierResolvesStartAndEndByLayoutDirection() {
        ConstraintBarrier barrier = new ConstraintBarrier(Robolectric.buildActivity(Activity.class).get());
        // These are ConstraintLayout's Barrier constants: START (5) resolves to LEFT (0) and END
        // (6) to RIGHT (1) under the default left-to-right direction. getType still returns the
        // requested 6, not the resolved value.
        barrier.setType(5);
        assertEquals(0, barrier.resolvedType);
        barrier.setType(6);
        assertEquals(1, barrier.resolvedType);
        assertEquals(6, barrier.getType());
    }

    @Test
    public void dividerReservesSpaceAfterEachItem() {
        Rect outRect = new Rect();
        // For a vertical list with a 4 px divider, only the bottom gets an offset. View and parent
        // are passed as null, so the offset cannot depend on them.
        new LinearLayoutColorDivider(Color.GRAY, 4, LinearLayout.VERTICAL)
                .getItemOffsets(outRect, null, null, new RecyclerView.State());
        assertEquals(new Rect(0, 0, 0, 4), outRect);

        // Each attached child gets its divider drawn, the last one on screen too.
        RecyclerView list = new RecyclerView(Robolectric.buildActivity(Activity.class).setup().get());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setLayoutParams(new RecyclerView.LayoutParams(100, 60));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        // The list is 200 px high with 60 px items, so only rows at 0, 60, 120 and 180 are
        // attached, not all ten.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 200);
        List<Rect> drawn = new ArrayList<>();
        // This canvas records each rect instead of painting; one rect per attached child means the
        // last partly visible row also gets a divider.
        new LinearLayoutColorDivider(Color.GRAY, 4, LinearLayout.VERTICAL).onDraw(new Canvas() {
            @Override
            public void drawRect(Rect rect, Paint paint) {
                drawn.add(new Rect(rect));
            }
        }, list, new RecyclerView.State());
        assertEquals(list.getChildCount(), drawn.size());
    }

    @Test
    public void dotsRunOneStepLoopHoweverOftenFocusReturns() {
        DotLoadingView dots = new DotLoadingView(Robolectric.buildActivity(Activity.class).setup().get());
        dots.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        // A second focus gain must not start a second loop; if it did, the step after 700 ms would
        // differ from 3.
        dots.onWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(3, dots.animationStep);
    }
}
