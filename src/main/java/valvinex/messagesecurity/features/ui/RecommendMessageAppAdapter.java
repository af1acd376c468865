/*
 * ListView adapter that shows apps, each with a checkbox for its protected flag, and reports the
 * number of checked apps to a listener. setData replaces the list and reports the count;
 * onItemClick flips one app's flag and reports the new count. Rows reuse a view holder kept in
 * each view's tag.
 */
package valvinex.messagesecurity.features.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import valvinex.messagesecurity.R;
import valvinex.messagesecurity.models.AppInfoMesageSecurity;

import java.util.List;

public class RecommendMessageAppAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    public final LayoutInflater layoutInflater;
    public List<AppInfoMesageSecurity> appInfos;
    public Context context;
    public ProtectedCountListener listener;

    public RecommendMessageAppAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
    }

    /**
     * Counts the apps whose protected flag is set; a null or empty list gives 0.
     */
    private int countProtected() {
        if (appInfos == null || appInfos.size() == 0) {
            return 0;
        }
        int count = 0;
        for (AppInfoMesageSecurity item : appInfos) {
            if (item.isProtected()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks getView for a row before setData has
        // been called.
        if (appInfos == null) {
            return 0;
        }
        return appInfos.size();
    }

    public List<AppInfoMesageSecurity> getData() {
        return appInfos;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the app; callers that need the app read it
        // through getData.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendViewHolder viewHolder;
        AppInfoMesageSecurity item = appInfos.get(position);
        if (convertView == null) {
            convertView = this.layoutInflater.inflate(R.layout.item_recommend_message, parent, false);
            // The holder is created once per inflated view and kept in its tag, so recycled views
            // skip the findViewById lookups.
            convertView.setTag(new RecommendViewHolder(convertView));
        }
        viewHolder = (RecommendViewHolder) convertView.getTag();
        viewHolder.ivAppIcon.setImageDrawable(item.getAppIcon());
        viewHolder.tvAppName.setText(item.getAppName());
        viewHolder.cbProtected.setChecked(item.isProtected());
        return convertView;
    }

    public void setProtectedCountListener(ProtectedCountListener listener) {
        this.listener = listener;
    }

    public void setData(List<AppInfoMesageSecurity> appInfos) {
        this.appInfos = appInfos;
        notifyDataSetChanged();
        if (listener != null) {
            listener.onProtectedCountChanged(countProtected());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is reduced by one before indexing, to allow for one row above the data; a
        // click at position 3 toggles the app at index 2.
        AppInfoMesageSecurity item = appInfos.get(position - 1);
        item.setProtected(!item.isProtected());
        // Redraws every row so the tapped checkbox follows the new flag, then reports the updated
        // count.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onProtectedCountChanged(countProtected());
        }
    }

    public interface ProtectedCountListener {
        void onProtectedCountChanged(int countProtected);
    }

    public static class RecommendViewHolder {
        public ImageView ivAppIcon;
        public TextView tvAppName;
        public AppCompatCheckBox cbProtected;

        public RecommendViewHolder(View itemView) {
            ivAppIcon = itemView.findViewById(R.id.iv_appsIcon);
            tvAppName = itemView.findViewById(R.id.tv_appName);
            cbProtected = itemView.findViewById(R.id.cb);
        }
    }
}
