/*
 * Adapts one MessageModel into a FlexibleAdapter row under its app's header. The adapter creates a
 * MessageViewHolder through createViewHolder, and bindViewHolder fills its views from the message
 * and from the header's read state. Equality follows the MessageModel object, which the adapter
 * relies on to find an item on update or removal.
 */
package valvinex.messagesecurity.features.ui.item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import valvinex.messagesecurity.R;
import valvinex.messagesecurity.features.MessageUtils;
import valvinex.messagesecurity.utils.CommonUtilsMS;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * One captured message under its app's MessageHeaderItem; rows can be swiped away.
 */
public class MessageSubItem extends AbstractSectionableItem<MessageSubItem.MessageViewHolder, MessageHeaderItem> {
    public Context context;
    public MessageModel message;

    public MessageSubItem(Context context, MessageHeaderItem header, MessageModel message) {
        super(header);
        this.context = context;
        this.message = message;
        // Drag and selection stay off, so a swipe is the only gesture the adapter offers for this
        // row.
        setSwipeable(true);
        setDraggable(false);
        setSelectable(false);
    }

    public MessageModel getMessage() {
        return message;
    }

    @Override
    public boolean equals(Object o) {
        // Compares by identity, not content: two items wrapping the same MessageModel object are
        // equal even under different headers, while two messages with equal fields are not.
        return o instanceof MessageSubItem && message == ((MessageSubItem) o).message;
    }

    @Override
    public int hashCode() {
        // An identity hash keeps hashCode consistent with the identity-based equals.
        return System.identityHashCode(message);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_message;
    }

    @Override
    public MessageViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new MessageViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MessageViewHolder holder, int position, List<Object> payloads) {
        // A message without its own bitmap shows its app's icon, looked up by package name.
        if (message.icon() != null) {
            holder.iconView.setImageBitmap(message.icon());
        } else {
            holder.iconView.setImageDrawable(CommonUtilsMS.getIcon(context, message.packageName()));
        }
        holder.titleView.setText(message.title());
        holder.contentView.setText(message.summaryText());
        holder.timeView.setText(MessageUtils.formatTime(message.getWhen()));
        // The shade comes from the header, so marking an app's header read changes every row under
        // it on the next bind.
        holder.itemView.setBackgroundResource(getHeader().isRead() ? R.color.msg_item_read_bg : R.color.white);
    }

    public static class MessageViewHolder extends FlexibleViewHolder {
        public ImageView iconView;
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;

        /**
         * Views are looked up once here and reused each time the holder is rebound.
         */
        public MessageViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            iconView = view.findViewById(R.id.iv_icon);
            titleView = view.findViewById(R.id.tv_title);
            contentView = view.findViewById(R.id.tv_content);
            timeView = view.findViewById(R.id.tv_time);
        }
    }
}
