/*
 * Expandable per-app group inside a category, holding MessageSubItem rows; one package can appear
 * twice, as an unread group and as a read group. It is both the expandable header of its messages
 * and a sectionable child of a MessageCategoryHeaderItem, linked through setHeader. The app's name
 * and icon are looked up by package each time the row is bound, and read groups get a different
 * background colour.
 */
package valvinex.messagesecurity.features.ui.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import valvinex.messagesecurity.R;
import valvinex.messagesecurity.utils.CommonUtilsMS;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;
import eu.davidea.flexibleadapter.items.ISectionable;

public class MessageHeaderItem extends AbstractExpandableHeaderItem<MessageHeaderItem.MessageHeaderViewHolder, MessageSubItem> implements ISectionable<MessageHeaderItem.MessageHeaderViewHolder, MessageCategoryHeaderItem> {
    public String packageName;
    public boolean read;
    public MessageCategoryHeaderItem messageCategoryHeaderItem;
    public Context context;
    public String previousMessagesLabel;

    public MessageHeaderItem(Context context, String packageName, boolean read) {
        this.packageName = packageName;
        this.read = read;
        this.setDraggable(false);
        this.setSelectable(false);
        // The label is read once here and is used only to vary the hash of read groups.
        previousMessagesLabel = context.getResources().getString(R.string.previous_messages);
        this.context = context;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageHeaderItem)) {
            return false;
        }
        MessageHeaderItem other = (MessageHeaderItem) o;
        // Both package and read flag must match, so the unread and read groups of one app are
        // separate items.
        return getPackageName().equals(other.getPackageName()) && isRead() == other.isRead();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_message_header;
    }

    @Override
    public int hashCode() {
        // Matches equals: for a package "a.b", the unread group hashes "a.b" and the read group
        // hashes "a.b" followed by the label. Equal items share both parts and therefore the same
        // hash.
        if (!read) {
            return packageName.hashCode();
        } else {
            return (packageName + previousMessagesLabel).hashCode();
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isRead() {
        return read;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MessageHeaderViewHolder holder, int position, List<Object> payloads) {

        // Both branches set the same text, so the app name is shown the same way for read and
        // unread groups.
        if (read) {
            holder.tvAppName.setText(CommonUtilsMS.getName(context, packageName));
        } else {
            holder.tvAppName.setText(CommonUtilsMS.getName(context, packageName));
        }
        holder.ivAppIcon.setImageDrawable(CommonUtilsMS.getIcon(context, packageName));
        if (isRead()) {
            // Read groups use the read background colour and unread groups use white, so the two
            // groups of one app can be told apart.
            holder.frontView.setBackgroundResource(R.color.msg_item_read_bg);

        } else {
            holder.frontView.setBackgroundResource(R.color.white);
        }
    }

    @Override
    public MessageHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new MessageHeaderViewHolder(view, adapter);
    }

    @Override
    public MessageCategoryHeaderItem getHeader() {
        // Null until setHeader is called, so a group not yet placed under a category reports no
        // header.
        return messageCategoryHeaderItem;
    }

    @Override
    public void setHeader(MessageCategoryHeaderItem messageCategoryHeaderItem) {
        this.messageCategoryHeaderItem = messageCategoryHeaderItem;
    }

    @Override
    public int getExpansionLevel() {
        // Level 2 puts these groups under the level-1 category headers.
        return 2;
    }

    public static class MessageHeaderViewHolder extends ExpandableViewHolder {
        public TextView tvAppName;
        public ImageView ivAppIcon;
        public View frontView;

        public MessageHeaderViewHolder(View view, FlexibleAdapter flexibleAdapter) {
            super(view, flexibleAdapter, true);
            tvAppName = view.findViewById(R.id.tv_app_name);
            ivAppIcon = view.findViewById(R.id.iv_app_icon);
            frontView = view.findViewById(R.id.front_view);
        }
    }
}
