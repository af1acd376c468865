package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import valvinex.applocker.R;
import valvinex.applocker.models.AppInfo;

import java.util.List;

/**
 * Rows of recommended apps with a checkbox; a click toggles whether the app is to be locked.
 */
public class RecommendAppAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final LayoutInflater inflater;
    private List<AppInfo> apps;

    public RecommendAppAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return apps == null ? 0 : apps.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lock_app, parent, false);
        }
        AppInfo app = apps.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(app.getAppIcon());
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(app.getName());
        ((CheckBox) convertView.findViewById(R.id.cb_lock)).setChecked(app.isProtected());
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppInfo app = apps.get(position);
        app.setProtected(!app.isProtected());
        notifyDataSetChanged();
    }
}
