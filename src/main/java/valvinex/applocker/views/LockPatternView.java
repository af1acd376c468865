/*
 * Turns a finger stroke over a 3x3 grid into an ordered list of cells and draws it. Touch events
 * pass from onTouchEvent through detectCell and hitCell to addCell, which appends to pattern and
 * marks the same cell in selected. onDraw then reads pattern, selected, the last touch point and
 * inProgress. On each touch-down the listener hears onPatternCleared and then onPatternStart; it
 * gets onPatternProgress per added cell, onPatternComplete on lift if any cell was taken, and
 * onPatternCleared on cancel. After completion the drawing stays until clear() runs or a new touch
 * begins.
 */
package valvinex.applocker.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import valvinex.applocker.features.theme.PatternTheme;
import valvinex.applocker.features.theme.Theme;
import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.pref.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 pattern input. Cells are hit-tested against a grid computed from the view's size; the
 * pattern is reported in drawing order when the finger lifts.
 */
public class LockPatternView extends View {

    /**
     * Kept in step with selected: every cell in pattern is true there, and clear() empties both
     * together. Because of selected, a repeated cell can be refused without searching the list.
     */
    public final List<PatternCell> pattern = new ArrayList<>();
    public final boolean[][] selected = new boolean[3][3];
    public OnPatternListener listener;
    public boolean tactileFeedback;
    public boolean inStealthMode;
    public Bitmap dotBitmap;
    public Bitmap selectedBitmap;
    public int dotColor = Color.LTGRAY;
    public int pathColor = Color.WHITE;
    /**
     * Last touch position, drawn to only while inProgress as the loose end of the path.
     */
    public float touchX = -1;
    public float touchY = -1;
    public boolean inProgress;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The starting value comes from the stored vibrate setting; setTactileFeedbackEnabled can
        // change it later.
        tactileFeedback = Prefs.enabledVibrate(context);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Theme theme = ThemeManager.instance().getTheme();
        // 200 is the pattern theme type
        if (theme != null && theme.getThemeType() == 200) {
            applyTheme(theme);
        }
    }

    /**
     * Takes the dot bitmaps and colours of a pattern theme; without bitmaps, circles are drawn in
     * the theme's colours.
     */
    public void applyTheme(Theme theme) {
        if (theme == null) {
            return;
        }
        PatternTheme patternTheme = new PatternTheme(theme);
        dotBitmap = patternTheme.getDotBitmap(getContext());
        selectedBitmap = patternTheme.getSelectedBitmap(getContext());
        dotColor = patternTheme.getDotColor(getContext());
        pathColor = patternTheme.getPathColor(getContext());
        invalidate();
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        this.tactileFeedback = enabled;
    }

    /**
     * In stealth mode neither the path nor the selected cells are drawn.
     */
    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void clear() {
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        inProgress = false;
        invalidate();
    }

    /**
     * One digit per cell, row * 3 + column, in drawing order.
     */
    public static String patternToString(List<PatternCell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (PatternCell cell : pattern) {
            // Digits run 0 to 8 across the rows: top-left, centre and bottom-right give 0, 4 and
            // 8, so the string is "048".
            sb.append(cell.row * 3 + cell.column);
        }
        return sb.toString();
    }

    /**
     * A square: the exact size given, else at most 280dp.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = (int) (280 * getResources().getDisplayMetrics().density);
        // Taking the smaller side keeps the view square. Example at density 3, where the fallback
        // is 840: width EXACTLY 1080 and height AT_MOST 900 give min(1080, min(900, 840)) = 840 on
        // each side.
        int size = Math.min(resolve(widthMeasureSpec, fallback), resolve(heightMeasureSpec, fallback));
        setMeasuredDimension(size, size);
    }

    private static int resolve(int measureSpec, int fallback) {
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                return MeasureSpec.getSize(measureSpec);
            case MeasureSpec.AT_MOST:
                return Math.min(MeasureSpec.getSize(measureSpec), fallback);
            default:
                // UNSPECIFIED, as inside a scroll view, uses the fallback alone.
                return fallback;
        }
    }

    private float cellWidth() {
        return getWidth() / 3f;
    }

    private float cellHeight() {
        return getHeight() / 3f;
    }

    private float centerX(int column) {
        return cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return cellHeight() * (row + 0.5f);
    }

    /**
     * The cell whose centre lies within 40% of a cell size of the point, or null.
     */
    private PatternCell hitCell(float x, float y) {
        // The cast truncates toward zero, so x = -50 would give column 0; the x < 0 test below
        // rejects it. Example: x = 350 on a 900 px view gives a cell width of 300 and column 1.
        int column = (int) (x / cellWidth());
        int row = (int) (y / cellHeight());
        if (x < 0 || y < 0 || column > 2 || row > 2) {
            return null;
        }
        float dx = x - centerX(column);
        float dy = y - centerY(row);
        // Only a circle of 40% of the cell size counts. With 300 px cells the radius is 120 px, so
        // a line crossing a cell's corner does not take that cell.
        float radius = Math.min(cellWidth(), cellHeight()) * 0.4f;
        return dx * dx + dy * dy <= radius * radius ? new PatternCell(row, column) : null;
    }

    private void addCell(PatternCell cell) {
        if (!pattern.isEmpty()) {
            // A straight line over a middle cell takes that cell too.
            PatternCell last = pattern.get(pattern.size() - 1);
            // A middle cell exists only when both the row sum and the column sum are even. (0,0)
            // to (2,2) adds (1,1), and (0,0) to (0,2) adds (0,1), but (0,0) to (1,2) adds nothing.
            // The middle cell goes in before the target so the order follows the line, and it
            // raises no feedback or progress call of its own.
            if ((last.row + cell.row) % 2 == 0 && (last.column + cell.column) % 2 == 0) {
                int row = (last.row + cell.row) / 2;
                int column = (last.column + cell.column) / 2;
                if (!selected[row][column]) {
                    selected[row][column] = true;
                    pattern.add(new PatternCell(row, column));
                }
            }
        }
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (tactileFeedback) {
            // The flags ask the system to vibrate regardless of the view's and the global haptic
            // settings, which leaves tactileFeedback as the one switch.
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        if (listener != null) {
            listener.onPatternProgress();
        }
    }

    private void detectCell(float x, float y) {
        PatternCell cell = hitCell(x, y);
        if (cell != null && !selected[cell.row][cell.column]) {
            addCell(cell);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touches of a disabled view unconsumed, so the parent can
        // handle them.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke always starts from empty, so the previous pattern is dropped before
                // the first cell is tested.
                clear();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                inProgress = true;
                detectCell(event.getX(), event.getY());
                if (listener != null) {
                    // Listeners get copies, so they cannot change the view's list, and later cells
                    // never show up in lists they hold. At this point the copy holds at most the
                    // first cell, or none if the touch-down missed every cell.
                    listener.onPatternStart(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A fast swipe batches several samples into one move event; testing each
                // historical point too catches cells passed between frames.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    detectCell(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                detectCell(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // The pattern and selection are kept after the lift; only the loose line to the
                // finger stops being drawn.
                inProgress = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternComplete(new ArrayList<>(pattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clear();
                if (listener != null) {
                    listener.onPatternCleared();
                }
                break;
        }
        // Stored for every action, then a redraw is requested so the loose line follows the
        // finger.
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Sizes scale with the cell. With 300 px cells a dot has a radius of 36, the path stroke
        // is 21.6 wide, and a selected circle has a radius of 54.
        float dotRadius = Math.min(cellWidth(), cellHeight()) * 0.12f;
        if (!inStealthMode && !pattern.isEmpty()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dotRadius * 0.6f);
            paint.setColor(pathColor);
            for (int i = 1; i < pattern.size(); i++) {
                PatternCell a = pattern.get(i - 1);
                PatternCell b = pattern.get(i);
                canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
            }
            if (inProgress) {
                PatternCell last = pattern.get(pattern.size() - 1);
                canvas.drawLine(centerX(last.column), centerY(last.row), touchX, touchY, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // In stealth mode every dot is drawn as unselected, so nothing shows which cells
                // were taken.
                boolean on = selected[row][column] && !inStealthMode;
                Bitmap bitmap = on ? selectedBitmap : dotBitmap;
                float cx = centerX(column);
                float cy = centerY(row);
                if (bitmap != null) {
                    // A bitmap is scaled into a square 60% of the cell size, 180 px for 300 px
                    // cells, centred on the cell.
                    float half = Math.min(cellWidth(), cellHeight()) * 0.3f;
                    canvas.drawBitmap(bitmap, null, new RectF(cx - half, cy - half, cx + half, cy + half), paint);
                } else {
                    // Without bitmaps a selected dot takes the path colour and is drawn 1.5 times
                    // larger.
                    paint.setColor(on ? pathColor : dotColor);
                    canvas.drawCircle(cx, cy, on ? dotRadius * 1.5f : dotRadius, paint);
                }
            }
        }
    }

    public static class PatternCell {
        public final int row;
        public final int column;

        public PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public interface OnPatternListener {
        void onPatternStart(List<PatternCell> pattern);

        void onPatternCleared();

        /**
         * Has an empty default so listeners need not handle per-cell progress.
         */
        default void onPatternProgress() {
        }

        void onPatternComplete(List<PatternCell> pattern);
    }
}
