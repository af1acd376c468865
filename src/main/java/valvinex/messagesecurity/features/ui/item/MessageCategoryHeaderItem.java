/*
 * Top-level expandable header, at level 1, whose children are MessageHeaderItem groups, giving a
 * three-tier list of category, per-app group and messages. The starting expanded state is passed
 * in, applied to the item, and also kept in a field that takes part in equality. It cannot be
 * dragged or selected.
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

public class MessageCategoryHeaderItem extends AbstractExpandableHeaderItem<MessageCategoryHeaderItem.MessageCategoryHeaderViewHolder, MessageHeaderItem> {
    public boolean expanded;
    public String title;

    /**
     * The expanded flag is the starting state and counts toward equality.
     */
    public MessageCategoryHeaderItem(String title, boolean expanded) {
        this.title = title;
        this.expanded = expanded;
        // Applies the starting state; the expanded field is set only here, so it keeps the
        // constructor value even after the user toggles the header.
        setExpanded(expanded);
        this.setDraggable(false);
        this.setSelectable(false);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageCategoryHeaderItem)) {
            return false;
        }
        MessageCategoryHeaderItem other = (MessageCategoryHeaderItem) o;
        // Two headers with the same title but different starting states are unequal. This stays
        // consistent with hashCode, since equal headers always share a title.
        return getTitle().equals(other.getTitle()) && expanded == other.expanded;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_message_category_header;
    }

    @Override
    public int hashCode() {
        // Hashes the title alone, so headers differing only in their starting state share a hash
        // but are still told apart by equals.
        return title.hashCode();
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, MessageCategoryHeaderViewHolder holder, int position, List<Object> payloads) {
        holder.titleView.setText(title);
    }

    @Override
    public MessageCategoryHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new MessageCategoryHeaderViewHolder(view, adapter);
    }

    @Override
    public int getExpansionLevel() {
        // Level 1 puts these headers above MessageHeaderItem groups, which report level 2.
        return 1;
    }

    public static class MessageCategoryHeaderViewHolder extends ExpandableViewHolder {
        public TextView titleView;

        public MessageCategoryHeaderViewHolder(View view, FlexibleAdapter flexibleAdapter) {
            super(view, flexibleAdapter, true);
            titleView = view.findViewById(R.id.tv_title);
        }
    }
}
