/*
 * Shows the notifications held by NotifyService as a two-level expandable list and lets the user
 * open, swipe away or clear them. Once bound, the activity keeps the two maps the binder returns,
 * pending and shown messages keyed by package, and edits their lists directly. refreshMessageList
 * rebuilds the whole adapter from both maps when the binding completes or an "intent_new_message"
 * broadcast arrives. On pause, pending lists are folded into the shown map before the service is
 * asked to refresh its notifications. Swipes and clean-all remove entries from the maps and from
 * the adapter together, so the two stay in step.
 */
package valvinex.messagesecurity.features.ui;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import valvinex.messagesecurity.BaseNotifyCleanActivity;
import valvinex.messagesecurity.R;
import valvinex.messagesecurity.features.NotifyService;
import valvinex.messagesecurity.features.ui.item.MessageCategoryHeaderItem;
import valvinex.messagesecurity.features.ui.item.MessageHeaderItem;
import valvinex.messagesecurity.features.ui.item.MessageModel;
import valvinex.messagesecurity.features.ui.item.MessageSubItem;
import valvinex.messagesecurity.pref.PrefsMesageSecurity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import eu.davidea.flexibleadapter.helpers.EmptyViewHelper;

public class MessageManagerNotifyCleanActivity extends BaseNotifyCleanActivity implements CompoundButton.OnCheckedChangeListener,
        EmptyViewHelper.OnEmptyViewListener, FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemSwipeListener {
    /**
     * Messages already shown, keyed by package name; null until onServiceConnected, and its lists
     * are changed in place by merging and swiping.
     */
    public ConcurrentHashMap<String, List<MessageModel>> previousMessages;
    /**
     * Pending messages per package, also null until the service connects; mergeNewMessages empties
     * it into previousMessages.
     */
    public ConcurrentHashMap<String, List<MessageModel>> newMessages;
    public SwitchCompat switchCompat;
    public FlexibleAdapter flexibleAdapter;
    public RecyclerView recyclerView;
    public View cleanAllView;

    /**
     * Set only in onServiceConnected, so every refreshNotifications call checks it for null in
     * case the binding has not completed yet.
     */
    public NotifyService.ReadMessagesBinder serviceBinder;
    public BroadcastReceiver broadcastReceiver;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Both maps are taken from the binder before the first rebuild, which is what lets
            // that rebuild show anything; a disconnect leaves all these fields as they were.
            serviceBinder = (NotifyService.ReadMessagesBinder) service;
            previousMessages = serviceBinder.getShownMessages();
            newMessages = serviceBinder.getPendingMessages();
            refreshMessageList();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void bindNotifyService() {
        Intent intent = new Intent(this, NotifyService.class);
        intent.setAction("ReadMessages");
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // The receiver only rebuilds from the maps already held, so a broadcast that arrives
        // before the service connects finds both null and yields an empty list.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshMessageList();
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter("intent_new_message"));
    }

    /**
     * Each pending list is taken out of newMessages and either becomes that package's shown list
     * or is put in front of it. Example: shown {a:[m1]}, pending {a:[m2,m3], b:[m4]} gives shown
     * {a:[m2,m3,m1], b:[m4]} and an empty pending map. Removing keys while looping over keySet is
     * allowed because ConcurrentHashMap iterators are weakly consistent.
     */
    private void mergeNewMessages() {
        if (newMessages != null && newMessages.size() > 0) {
            for (String pkg : newMessages.keySet()) {
                List<MessageModel> messages = newMessages.remove(pkg);
                List<MessageModel> oldList = previousMessages.get(pkg);
                if (oldList == null) {
                    previousMessages.put(pkg, messages);
                } else {
                    oldList.addAll(0, messages);
                }
            }
        }
        // The list is rebuilt even when nothing was pending.
        refreshMessageList();
    }

    public void cleanAll(View view) {
        // Everything sits inside the try, so if the service has not connected yet the null maps
        // throw here and the exception is only printed.
        try {
            previousMessages.clear();
            newMessages.clear();

            // Removing the range over every current item empties the visible list without a full
            // data set update.
            flexibleAdapter.removeRange(0, flexibleAdapter.getCurrentItems().size());
            if (serviceBinder != null) {
                serviceBinder.refreshNotifications();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        super.initView();
        getSupportActionBar().setTitle(R.string.message_security);
        switchCompat = findViewById(R.id.sc);
        // The switch is set from the stored preference before its listener is attached, so this
        // initial state does not trigger a write in onCheckedChanged.
        switchCompat.setChecked(PrefsMesageSecurity.isEnabledMessagePreview(this));
        switchCompat.setOnCheckedChangeListener(this);

        cleanAllView = findViewById(R.id.tv_clean_all);
        recyclerView = findViewById(R.id.recycler_view);
        // The tolerant layout manager from this package is used, so an index error during layout
        // is logged rather than thrown.
        recyclerView.setLayoutManager(new ConsistencyLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);

        // The adapter starts with no items; refreshMessageList fills it once data is available.
        flexibleAdapter = new FlexibleAdapter(null, null, true);
        flexibleAdapter.addListener(this);

        View emptyView = findViewById(R.id.tv_empty_view);
        // This activity is the listener, so the adapter's size changes reach
        // onUpdateEmptyDataView below.
        EmptyViewHelper.create(flexibleAdapter, emptyView, null, this);
        recyclerView.setAdapter(flexibleAdapter);
        flexibleAdapter.expandItemsAtStartUp();

        // With auto-collapse off, several sections can stay expanded at the same time.
        flexibleAdapter.setAutoCollapseOnExpand(false);

        flexibleAdapter.setAutoScrollOnExpand(true);
        flexibleAdapter.setSwipeEnabled(true);
        flexibleAdapter.setPermanentDelete(true);
    }

    /**
     * Builds the whole tree afresh: a "new messages" category above a "previous messages"
     * category, each holding one header per package with one sub item per message. A category is
     * left out when its map is null or empty. Example: pending {a:[m1]} and shown {b:[m2,m3]} give
     * two categories with one header each, holding one and two sub items.
     */
    public void refreshMessageList() {
        List<Object> subItems = new ArrayList<>();

        if (newMessages != null && newMessages.size() > 0) {
            // new notifications
            MessageCategoryHeaderItem newCategory = new MessageCategoryHeaderItem(getResources().getString(R.string.new_messages), false);
            for (String key : newMessages.keySet()) {
                // The loop walks a copy of the package's list, not the list that merging and
                // swiping change.
                List<MessageModel> models = new ArrayList<>(newMessages.get(key));
                MessageHeaderItem headerItem = new MessageHeaderItem(this, key, false);
                for (MessageModel model : models) {
                    headerItem.addSubItem(new MessageSubItem(getApplicationContext(), headerItem, model));
                }
                // Each package header links back to its category; onItemSwipe follows this link to
                // drop sections that become empty.
                headerItem.setHeader(newCategory);
                newCategory.addSubItem(headerItem);
            }
            subItems.add(newCategory);
        }

        // previous notifications
        if (previousMessages != null && previousMessages.size() > 0) {
            MessageCategoryHeaderItem oldCategory = new MessageCategoryHeaderItem(getResources().getString(R.string.previous_messages), true);
            for (String key : previousMessages.keySet()) {
                List<MessageModel> models = new ArrayList<>(previousMessages.get(key));

                MessageHeaderItem headerItem = new MessageHeaderItem(this, key, true);
                for (MessageModel model : models) {
                    headerItem.addSubItem(new MessageSubItem(getApplicationContext(), headerItem, model));
                }
                headerItem.setHeader(oldCategory);
                oldCategory.addSubItem(headerItem);
            }
            subItems.add(oldCategory);
        }
        // The freshly built tree replaces whatever the adapter held before.
        flexibleAdapter.updateDataSet(subItems);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Stores the switch state through PrefsMesageSecurity as soon as it changes.
        PrefsMesageSecurity.enabledHideMessagePreview(this, isChecked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_message_manager);
        // initView runs before bindNotifyService so the adapter exists before the first rebuild
        // from either the connection or the broadcast.
        initView();
        bindNotifyService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_message_security, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding and the receiver that bindNotifyService set up in onCreate.
        unbindService(serviceConnection);
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public boolean onItemClick(View view, int position) {
        Log.i("BaseActivity", "onItemClick: " + position);
        // Only message rows react: the notification's own PendingIntent is sent, and if it was
        // cancelled the app's launch intent is started instead, with failures there only logged.
        // Returns true for message rows and false for other rows.
        Object item = flexibleAdapter.getItem(position);
        if (item instanceof MessageSubItem) {
            MessageModel model = ((MessageSubItem) item).getMessage();
            PendingIntent contentIntent = model.contentIntent();
            String appPkgName = model.packageName();
            try {
                contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                try {
                    e.printStackTrace();
                    Intent appIntent = getPackageManager().getLaunchIntentForPackage(appPkgName);
                    startActivity(appIntent);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onItemSwipe(int position, int direction) {
        Log.i("BaseActivity", "onItemSwipe: " + position);

        // The row leaves the adapter first; its message is then searched in the shown map and,
        // failing that, in the pending map. When a package's list becomes empty, the package
        // entry, its header section and, if it was the last header, the category section go too,
        // and the service refreshes its notifications. A message found in neither map only loses
        // its row.
        MessageSubItem messageSubItem = (MessageSubItem) flexibleAdapter.getItem(position);
        flexibleAdapter.removeItem(position);

        MessageModel model = messageSubItem.getMessage();
        MessageHeaderItem headerItem = messageSubItem.getHeader();
        String appPkg = headerItem.getPackageName();
        List<MessageModel> models = previousMessages.get(appPkg);
        // List removal compares with equals; a false result sends the search on to the pending
        // map.
        if (models != null && models.size() > 0 && models.remove(model)) {
            if (models.size() == 0) {
                previousMessages.remove(appPkg);
                // The header is removed as a section and also detached from its category, so the
                // category's sub-item count reflects what is left.
                flexibleAdapter.removeSection(headerItem);
                MessageCategoryHeaderItem category = headerItem.getHeader();
                category.removeSubItem(headerItem);
                if (category.getSubItemsCount() == 0) {
                    flexibleAdapter.removeSection(category);
                }
            }
            if (serviceBinder != null) {
                serviceBinder.refreshNotifications();
            }
            // Returning here keeps a message already found among shown ones from also being
            // searched in the pending map.
            return;
        }

        models = newMessages.get(appPkg);
        if (models != null && models.size() > 0 && models.remove(model)) {
            if (models.size() == 0) {
                newMessages.remove(appPkg);
                flexibleAdapter.removeSection(headerItem);
                MessageCategoryHeaderItem category = headerItem.getHeader();
                category.removeSubItem(headerItem);
                if (category.getSubItemsCount() == 0) {
                    flexibleAdapter.removeSection(category);
                }
            }
            if (serviceBinder != null) {
                serviceBinder.refreshNotifications();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings menu item opens the settings activity; any other item goes to the
        // superclass.
        if (id == R.id.action_setting) {
            Intent intent = new Intent(this, MessageSettingsNotifyCleanActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (this.flexibleAdapter != null) {
            this.flexibleAdapter.notifyDataSetChanged();
        }
        // Leaving the screen moves pending messages into the shown map and rebuilds the list, so
        // on return they all appear under previous messages.
        mergeNewMessages();
        if (serviceBinder != null) {
            serviceBinder.refreshNotifications();
        }
    }

    @Override
    public void onActionStateChanged(RecyclerView.ViewHolder viewHolder, int actionState) {

    }

    @Override
    public void onUpdateEmptyFilterView(int size) {

    }

    @Override
    public void onUpdateEmptyDataView(int size) {
        // Example: after cleanAll removes every row the size is 0 and the clean-all control is
        // hidden until a rebuild adds items again.
        if (size == 0) {
            cleanAllView.setVisibility(View.GONE);
        }
        else {
            cleanAllView.setVisibility(View.VISIBLE);
        }
    }
}
