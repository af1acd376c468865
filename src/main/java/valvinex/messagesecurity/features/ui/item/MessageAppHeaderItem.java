/*
 * Group header for the app-selection list that shows a title, with MessageAppSubItem rows
 * expanding beneath it. Headers cannot be dragged or selected. Two headers compare equal when
 * their titles match, so the adapter treats headers with the same text as one item.
 */
package valvinex.messagesecurity.features.ui.item;

import android.view.View;
import android.widget.TextView;

import valvinex.messagesecurity.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

import eu.davidea.flexibleadapter.items.AbstractExpandableHeaderItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

public class MessageAppHeaderItem extends AbstractExpandableHeaderItem<MessageAppHeaderItem.MessageAppHeaderViewHolder, MessageAppSubItem> {
    public String title;

    public MessageAppHeaderItem(String title) {
        this.title = title;
        setDraggable(false);
        setSelectable(false);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageAppHeaderItem)) {
            return false;
        }
        MessageAppHeaderItem other = (MessageAppHeaderItem) o;
        // Equality depends on the title alone; a null title would throw here, so the constructor
        // expects a non-null string.
        return getTitle().equals(other.getTitle());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_message_app_header;
    }

    @Override
    public int hashCode() {
        // Hashes the title alone, matching equals, so equal headers always share a hash.
        return title.hashCode();
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MessageAppHeaderViewHolder holder, int position, List<Object> payloads) {
        holder.titleView.setText(title);
    }

    @Override
    public MessageAppHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new MessageAppHeaderViewHolder(view, adapter);
    }

    public static class MessageAppHeaderViewHolder extends ExpandableViewHolder {
        public TextView titleView;

        public MessageAppHeaderViewHolder(View view, FlexibleAdapter flexibleAdapter) {
            super(view, flexibleAdapter, true);
            titleView = view.findViewById(R.id.tv_title);
        }
    }
}
