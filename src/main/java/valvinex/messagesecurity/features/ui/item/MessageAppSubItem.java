/*
 * Row for one app in the app-selection list, tied to an AppInfo and to the header it sits under.
 * Binding copies the icon, name and protected flag into the row; the settings screen flips that
 * flag on tap and asks for a rebind. Rows for one particular package also show an alert icon that
 * opens an explanatory dialog.
 */
package valvinex.messagesecurity.features.ui.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import valvinex.messagesecurity.R;
import valvinex.messagesecurity.models.AppInfoMesageSecurity;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import androidx.appcompat.app.AlertDialog;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

public class MessageAppSubItem extends AbstractSectionableItem<MessageAppSubItem.MessageAppSubViewHolder, MessageAppHeaderItem> {
    public AppInfoMesageSecurity appInfo;

    public MessageAppSubItem(MessageAppHeaderItem header, AppInfoMesageSecurity appInfo) {
        // Passing the header links the row to its section, so the adapter knows which header each
        // row belongs to.
        super(header);
        this.setSelectable(false);
        this.setDraggable(false);
        this.appInfo = appInfo;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageAppSubItem)) {
            return false;
        }
        MessageAppSubItem other = (MessageAppSubItem) o;
        // Equality and hashCode both defer to the AppInfo, so two rows built on equal AppInfo
        // objects count as the same item.
        return getAppInfo().equals(other.getAppInfo());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_message_app;
    }

    @Override
    public int hashCode() {
        return appInfo.hashCode();
    }

    public AppInfoMesageSecurity getAppInfo() {
        return appInfo;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MessageAppSubViewHolder holder, int position, List<Object> payloads) {
        holder.iconView.setImageDrawable(appInfo.getAppIcon());
        holder.nameView.setText(appInfo.getAppName());
        // Checkbox state is taken from the AppInfo on every bind, so a recycled holder never keeps
        // a previous row's check.
        holder.checkBox.setChecked(appInfo.isProtected());
        // Only rows for this package name show the alert icon.
        if (appInfo.getPackageName().equals("com.facebook.orca")) {
            holder.alertView.setVisibility(View.VISIBLE);
            holder.alertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(holder.alertView.getContext());
                    builder.setMessage(R.string.messenger_alert);
                    // The button has no listener, so pressing it just closes the dialog.
                    builder.setPositiveButton("OK", null);
                    builder.create().show();
                }
            });
        } else {
            // Holders are recycled, so other rows must hide the icon again. INVISIBLE keeps its
            // space so rows stay aligned, and an invisible view gets no clicks even if an old
            // listener remains.
            holder.alertView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public MessageAppSubViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new MessageAppSubViewHolder(view, adapter);
    }

    public static class MessageAppSubViewHolder extends FlexibleViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public AppCompatCheckBox checkBox;
        public ImageView alertView;

        public MessageAppSubViewHolder(View view, FlexibleAdapter flexibleAdapter) {
            super(view, flexibleAdapter);
            iconView = view.findViewById(R.id.iv_appsIcon);
            nameView = view.findViewById(R.id.tv_appName);
            checkBox = view.findViewById(R.id.cb);
            alertView = view.findViewById(R.id.iv_alert);
        }
    }
}
