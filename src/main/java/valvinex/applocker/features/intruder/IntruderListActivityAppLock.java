/*
 * Lists stored intruder photos newest first under date headers, and lets the user open one, select
 * several and delete them. reloadCursor puts a new IntruderCursorAdapter over a fresh provider
 * query. IntruderObserver calls it on each change to the content URI, including the notifyChange
 * that delete sends, so the list, the count and the selection reset after a deletion. A tap opens
 * IntruderDetailActivityAppLock in normal mode or toggles the row's id in selection mode, which
 * the edit menu item switches. The adapter records ids and file paths as rows bind, and delete
 * uses them to remove database rows first and image files after.
 */
package valvinex.applocker.features.intruder;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import valvinex.applocker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.Glide;

import unnamed.BaseLockActivity;
import unnamed.IntruderContract;

/**
 * Intruder photo records.
 *
 */
public class IntruderListActivityAppLock extends BaseLockActivity {

    public ListView listView;
    public TextView countView;
    public View editActionsView;
    public IntruderCursorAdapter adapter;
    /**
     * Registered at the end of initViews and unregistered in onDestroy.
     */
    public IntruderObserver observer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepareWindow();
        setContentView(R.layout.activity_intruder_list);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();

        getSupportActionBar().setTitle(R.string.intruder_selfie);

        listView = findViewById(R.id.listview);
        editActionsView = findViewById(R.id.ll_edit_actions);
        countView = findViewById(R.id.tv_count);
        listView.setEmptyView(findViewById(R.id.ll_empty));

        // The click listener reads the adapter field at click time, so it keeps working after
        // later reloads replace the adapter.
        reloadCursor();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cursor c = adapter.getCursor();
                // Positions map one to one to cursor rows, because no header views are added and
                // the adapter is a plain CursorAdapter.
                c.moveToPosition(position);
                if (adapter.isSelectionMode()) {
                    adapter.toggleSelection(c.getInt(c.getColumnIndex(IntruderContract.Entry._ID)));
                } else {
                    String packageName = c.getString(c.getColumnIndex(IntruderContract.Entry.COLUMN_PACKAGE_NAME));
                    String path = c.getString(c.getColumnIndex(IntruderContract.Entry.COLUMN_PATH));
                    String time = c.getString(c.getColumnIndex(IntruderContract.Entry.COLUMN_TIME));
                    Intent intent = new Intent(IntruderListActivityAppLock.this, IntruderDetailActivityAppLock.class);
                    intent.putExtra("packageName", packageName);
                    intent.putExtra("time", time);
                    intent.putExtra("path", path);
                    startActivity(intent);
                }
            }
        });

        // new Handler() binds to the looper of the thread running initViews, here the main thread,
        // so reloadCursor runs where it may touch views. Passing false limits callbacks to changes
        // on this URI rather than also its descendants.
        observer = new IntruderObserver(new Handler());
        getContentResolver().registerContentObserver(IntruderContract.getContentUri(this), false, observer);
    }

    public void reloadCursor() {
        // Closes the cursor of the adapter being replaced.
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        // The query runs on the calling thread. A null cursor gives a count of zero, so the empty
        // view shows.
        adapter = new IntruderCursorAdapter(this, getContentResolver()
                .query(IntruderContract.getContentUri(this),
                        new String[]{IntruderContract.Entry._ID, IntruderContract.Entry.COLUMN_PACKAGE_NAME,
                                IntruderContract.Entry.COLUMN_PATH,
                                IntruderContract.Entry.COLUMN_TIME}, null, null, "_id DESC"), 0);
        listView.setAdapter(adapter);
        // A new adapter starts out of selection mode with nothing selected, so the count reads
        // zero and the edit bar is hidden.
        countView.setText("(0)");
        editActionsView.setVisibility(adapter.isSelectionMode() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_intruder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_setting) {
            startActivity(new Intent(this, IntruderSettingsActivityAppLock.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            return true;
        } else if (id == R.id.action_edit) {
            if (adapter != null) {
                adapter.setSelectionMode(!adapter.isSelectionMode());
                countView.setText("(0)");
                adapter.notifyDataSetChanged();
                editActionsView.setVisibility(adapter.isSelectionMode() ? View.VISIBLE : View.INVISIBLE);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Selects every row, or clears the selection when all are already selected; see
     * toggleSelectAll.
     */
    public void selectAll(View view) {
        if (adapter != null) {
            adapter.toggleSelectAll();
        }
    }

    /**
     * One delete operation per selected id is applied as a single batch under the contract's
     * authority, and notifyChange then makes IntruderObserver reload the list. Image files are
     * removed only after the batch, using the paths the adapter recorded for each id.
     */
    public synchronized void delete(View view) {
        ContentResolver cr = getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        Set<Integer> selectedIds = adapter.getSelectedIds();
        String authority = IntruderContract.getAuthority(this);
        // With nothing selected the batch is empty, yet notifyChange still runs and the list
        // reloads.
        for (int id : selectedIds) {
            try {
                ops.add(ContentProviderOperation.newDelete(IntruderContract.getContentUri(this)).withSelection("_id=?", new String[]{String.valueOf(id)}).build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // A failed batch is only printed, and the file loop below runs either way.
            cr.applyBatch(authority, ops);
            cr.notifyChange(IntruderContract.getContentUri(this), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SparseArray<String> selectedPaths = adapter.getSelectedPaths();
        for (int id : selectedIds) {
            try {
                // A path missing from the map gives null, and new File throws. The catch skips
                // that id and the loop goes on.
                String path = selectedPaths.get(id);
                File f = new File(path);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        selectedPaths.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops callbacks into a destroyed activity, and changeCursor(null) closes
        // the adapter's cursor.
        getContentResolver().unregisterContentObserver(observer);
        if (adapter != null) {
            adapter.changeCursor(null);
        }
    }

    /**
     * CursorAdapter over the intruder query. It inflates item_intruder for each row and keeps the
     * selection state and per-id data the activity reads.
     */
    public class IntruderCursorAdapter extends CursorAdapter {
        public LayoutInflater inflater;
        /**
         * allIds holds the ids of rows bound so far; select-all adds those of every row first.
         */
        public final Set<Integer> selectedIds = new HashSet<>();
        public boolean selectionMode;
        public final Set<Integer> allIds = new HashSet<>();
        /**
         * The formatted day of each cursor position bound so far, so that a row can compare its
         * day with the row above.
         */
        public final SparseArray<CharSequence> dateLabels = new SparseArray<>();
        /**
         * The path of every row bound so far or taken by select-all, by id. A tap selects a shown
         * row and select-all selects from allIds, so delete finds each selected id's path here.
         */
        public final SparseArray<String> selectedPaths = new SparseArray<>();

        public IntruderCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View newView(Context context, Cursor c, ViewGroup viewGroup) {
            return inflater.inflate(R.layout.item_intruder, viewGroup, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {
            View dateHeader = view.findViewById(R.id.ll_date);

            ImageView imageView = view.findViewById(R.id.imageView);
            ImageView ivAppIcon = view.findViewById(R.id.iv_app_icon);
            TextView appNameView = view.findViewById(R.id.tv_app_name);
            TextView timeView = view.findViewById(R.id.tv_time);
            TextView dateView = view.findViewById(R.id.tv_date);
            ImageView checkBox = view.findViewById(R.id.iv_check);

            int id = c.getInt(c.getColumnIndex(IntruderContract.Entry._ID));
            String packageName = c.getString(c.getColumnIndex(IntruderContract.Entry.COLUMN_PACKAGE_NAME));
            String path = c.getString(c.getColumnIndex(IntruderContract.Entry.COLUMN_PATH));
            String time = c.getString(c.getColumnIndex(IntruderContract.Entry.COLUMN_TIME));

            Glide.with(IntruderListActivityAppLock.this).load(new File(path)).into(imageView);

            try {
                PackageManager packageManager = IntruderListActivityAppLock.this.getPackageManager();
                ivAppIcon.setImageDrawable(packageManager.getApplicationIcon(packageName));
                appNameView.setText(packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)));
            } catch (Exception e) {
                e.printStackTrace();
                // An app that is gone shows no icon or name, not those of the row this view showed.
                ivAppIcon.setImageDrawable(null);
                appNameView.setText(null);
            }

            // Date
            CharSequence currentDate = DateFormat.format("yyyy/MM/dd", Long.parseLong(time));
            // Example: if rows 0 and 1 were taken the same day and row 2 a day earlier, headers
            // show on rows 0 and 2 only. When the row above was never bound, the lookup gives
            // null, equals fails and the header is shown.
            int currentPosition = c.getPosition();
            dateLabels.put(currentPosition, currentDate);
            if (currentPosition == 0) {
                dateHeader.setVisibility(View.VISIBLE);
                dateView.setText(currentDate);
            } else {
                CharSequence previousDate = dateLabels.get(currentPosition - 1);
                if (currentDate.equals(previousDate)) {
                    dateHeader.setVisibility(View.GONE);
                } else {
                    dateHeader.setVisibility(View.VISIBLE);
                    dateView.setText(currentDate);
                }
            }

            timeView.setText(DateFormat.format("hh:mm:ss", Long.parseLong(time)));

            // Checkbox
            allIds.add(id);
            selectedPaths.put(id, path);
            if (selectionMode) {
                checkBox.setVisibility(View.VISIBLE);
                if (selectedIds.contains(id)) {
                    checkBox.setImageResource(R.drawable.checked);
                } else {
                    checkBox.setImageResource(R.drawable.unchecked);
                }
            } else {
                checkBox.setVisibility(View.INVISIBLE);
            }
        }

        public boolean isSelectionMode() {
            return this.selectionMode;
        }

        /**
         * Clears the selection on every mode change, whether entering or leaving.
         */
        public void setSelectionMode(boolean selectionMode) {
            this.selectionMode = selectionMode;
            selectedIds.clear();
        }

        public void toggleSelection(int id) {
            if (selectedIds.contains(id)) {
                selectedIds.remove(id);
            } else {
                selectedIds.add(id);
            }
            // Rebinding refreshes the checkbox icons of the visible rows.
            notifyDataSetChanged();
            // The count label shows the number selected, for example "(3)".
            countView.setText(String.format("(%d)", selectedIds.size()));
        }

        public Set<Integer> getSelectedIds() {
            return selectedIds;
        }

        public SparseArray<String> getSelectedPaths() {
            return selectedPaths;
        }

        /**
         * Walks every cursor row with moveToPosition until it returns false, so allIds also covers
         * rows never bound. If the selection already holds as many ids as allIds, it is cleared;
         * otherwise it becomes all ids. Example: five rows with two selected become five selected,
         * and a second call clears all five.
         */
        public void toggleSelectAll() {
            Cursor c = getCursor();
            // The null check covers an adapter whose cursor was removed by changeCursor(null), or
            // a query that returned null.
            for (int i = 0; c != null && c.moveToPosition(i); i++) {
                int id = c.getInt(c.getColumnIndex(IntruderContract.Entry._ID));
                allIds.add(id);
                selectedPaths.put(id, c.getString(c.getColumnIndex(IntruderContract.Entry.COLUMN_PATH)));
            }
            if (selectedIds.size() == allIds.size()) {
                selectedIds.clear();
            } else {
                selectedIds.clear();
                selectedIds.addAll(allIds);
            }
            notifyDataSetChanged();
            countView.setText(String.format("(%d)", selectedIds.size()));
        }
    }

    /**
     * Reloads the list whenever the provider reports a change on the intruder URI.
     */
    public class IntruderObserver extends ContentObserver {

        public IntruderObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            reloadCursor();
        }
    }
}
