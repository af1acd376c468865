package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import valvinex.applocker.AppLockManager;
import valvinex.applocker.R;
import valvinex.applocker.features.theme.PatternTheme;
import valvinex.applocker.features.theme.PinTheme;
import valvinex.applocker.features.theme.Theme;
import valvinex.applocker.features.theme.ThemeManager;

import java.util.ArrayList;

/**
 * Grid cells of theme previews at a fixed size, the current theme marked; a click opens the
 * theme's detail screen for result.
 */
public class ThemeAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final Context context;
    private final int itemWidth;
    private final int itemHeight;
    private ArrayList<Theme> themes = new ArrayList<>();

    public ThemeAdapter(Context context, int itemWidth, int itemHeight) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public void setThemes(ArrayList<Theme> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Theme getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return themes.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_theme, parent, false);
        }
        Theme theme = themes.get(position);
        ImageView preview = convertView.findViewById(R.id.iv_theme_preview);
        ViewGroup.LayoutParams lp = preview.getLayoutParams();
        lp.width = itemWidth;
        lp.height = itemHeight;
        preview.setLayoutParams(lp);
        Theme wrapper = theme.getThemeType() == 200 ? new PatternTheme(theme) : new PinTheme(theme);
        wrapper.setThemePreview(context, preview);
        ((TextView) convertView.findViewById(R.id.tv_theme_name)).setText(theme.getName());
        Theme current = ThemeManager.instance().getTheme();
        boolean applied = current != null && current.getId() == theme.getId();
        convertView.findViewById(R.id.tv_theme_applied).setVisibility(applied ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppLockManager.instance(context).setTheme((Activity) context, themes.get(position));
    }
}
