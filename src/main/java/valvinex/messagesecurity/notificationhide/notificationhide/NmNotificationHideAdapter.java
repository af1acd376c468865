/*
 * Binds a list of NmNotificationHideObj records to list rows: each row shows the source app's
 * icon, title, description and a relative time, opens that app when tapped, and has a checkbox
 * whose taps are passed to a CheckListener as the row position. The adapter reads items from the
 * list it was given and never changes them. The checkbox state comes from each item's isCheck()
 * and is applied again on every bind, so whoever handles check() owns the selection state.
 */
package valvinex.messagesecurity.notificationhide.notificationhide;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import valvinex.messagesecurity.R;
import valvinex.messagesecurity.notificationhide.common.NmAppUtils;
import valvinex.messagesecurity.notificationhide.obj.NmNotificationHideObj;

import java.util.List;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class NmNotificationHideAdapter extends BaseAdapter{
    // region Declaration
    public List<NmNotificationHideObj> list;
    public Context activity;
    /**
     * Receives only the position of the row whose checkbox was tapped, not the item itself.
     */
    public CheckListener listener;

    // endregion

    // region Constructor
    public NmNotificationHideAdapter(Context activity, List<NmNotificationHideObj> list, CheckListener listener) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
    }

    // endregion

    @Override
    public int getCount() {
        // A null list makes this throw, so the adapter needs a non-null list before it is
        // attached.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so an id follows the row position rather than the item when the
        // list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflation and child lookups happen only for a new row; a recycled row reuses the
        // ViewHolder kept in its tag.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.nm_adapter_notification_hide_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.ivItemAvatar = convertView.findViewById(R.id.iv_item_avatar);
            viewHolder.tvItemName = convertView.findViewById(R.id.tv_item_name);
            viewHolder.tvItemDescription = convertView.findViewById(R.id.tv_item_description);
            viewHolder.tvItemTime = convertView.findViewById(R.id.tv_item_time);
            viewHolder.cbItemCheck = convertView.findViewById(R.id.cb_item_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // If the layout lacks any expected child, the row is returned without binding any data.
        if (viewHolder.ivItemAvatar == null || viewHolder.tvItemName == null || viewHolder.tvItemDescription == null
                || viewHolder.tvItemTime == null || viewHolder.cbItemCheck == null) {
            return convertView;
        }
        if (list == null) {
            return convertView;
        }
        final NmNotificationHideObj item = list.get(position);
        if (item == null) {
            return convertView;
        }
        // With no package name, no icon request is made, so a recycled image view keeps whatever
        // it last showed.
        if (!TextUtils.isEmpty(item.getPackageName())) {
            String iconUri = NmAppUtils.getAppIconUri(activity.getPackageManager(), item.getPackageName());
            // Picasso loads the icon URI from NmAppUtils asynchronously; if that load fails,
            // onError sets a drawable fetched directly from the PackageManager instead.
            Picasso.get().load(iconUri).into(viewHolder.ivItemAvatar, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    viewHolder.ivItemAvatar.setImageDrawable(NmAppUtils.getAppIcon(activity.getPackageManager(), item.getPackageName()));
                }
            });
        }

        viewHolder.tvItemName.setText(item.getTitle());
        viewHolder.tvItemDescription.setText(item.getDescription());
        // dateTime is parsed as a long. A null or non-numeric value is swallowed and leaves the
        // time view empty, so a recycled row shows no earlier item's time.
        try {
            long dateTime = Long.parseLong(item.getDateTime());
            viewHolder.tvItemTime.setText(NmAppUtils.getTimeAgo(dateTime, activity));
        } catch (Exception e) {
            viewHolder.tvItemTime.setText("");
        }
        // The tap looks up the item by position at click time rather than using the bound item; if
        // the package has no launch intent, nothing happens.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launch = activity.getPackageManager()
                        .getLaunchIntentForPackage(list.get(position).getPackageName());
                if (launch != null) {
                    activity.startActivity(launch);
                }
            }
        });
        // The box is reset from the item on every bind, so a tap changes only what is shown until
        // the next bind unless the listener updates the item's flag.
        viewHolder.cbItemCheck.setChecked(item.isCheck());
        viewHolder.cbItemCheck.setOnClickListener(v -> listener.check(position));
        return convertView;
    }

    public static class ViewHolder {
        public ImageView ivItemAvatar;
        public TextView tvItemName;
        public TextView tvItemDescription;
        public TextView tvItemTime;
        public AppCompatCheckBox cbItemCheck;
    }

    public interface CheckListener {
        void check(int position);
    }
}
