/*
 * Keeps the single current Theme for the app in step with stored preferences. loadTheme must run
 * first, because it stores the Context that the other methods use. It picks the saved PIN or
 * pattern theme id according to the lock type, and falls back to theme 0 for PIN or theme 2 for
 * pattern when the id is unknown or its package is missing. switchTheme persists the choice and
 * broadcasts intent_switch_theme so listeners can redraw.
 */
package valvinex.applocker.features.theme;

import android.content.Context;
import android.content.Intent;

import valvinex.applocker.pref.Prefs;

import java.util.LinkedHashMap;

public class ThemeManager implements ThemeServer.RequestThemeListener {

    public static final ThemeManager instance = new ThemeManager();

    public Theme theme;
    public Context context;
    public int totalTheme;

    public static ThemeManager instance() {
        return instance;
    }

    public Theme getTheme() {
        return theme;
    }

    public void loadTheme(Context context) {
        try {
            this.context = context;
            LinkedHashMap<String, Theme> themes = ThemeServer.themes(context);
            this.totalTheme = themes.size();
            // Lock type 0 means PIN and any other value means pattern. For a theme with resType
            // 2000, the exist call also points RemoteThemeTool at its package, and later resource
            // reads depend on that.
            if (Prefs.lockType(this.context) == 0) {
                this.theme = themes.get(String.valueOf(Prefs.getThemePinId(this.context)));
                if (this.theme == null) {
                    switchTheme(0);
                } else {
                    if (this.theme.getResType() == 2000 && !RemoteThemeTool.instance().exist(this.context, this.theme.getPackageName())) {
                        switchTheme(0);
                    }
                }
            } else {
                this.theme = themes.get(String.valueOf(Prefs.getThemePatternId(this.context)));
                if (this.theme == null) {
                    switchTheme(2);
                } else {
                    if (this.theme.getResType() == 2000 && !RemoteThemeTool.instance().exist(this.context, this.theme.getPackageName())) {
                        switchTheme(2);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void reloadTheme() {
        // Unlike loadTheme, this does not check that a remote theme's package is installed, and
        // its broadcast carries no CurrentThemeId extra.
        int lockType = Prefs.lockType(context);
        LinkedHashMap<String, Theme> themes = ThemeServer.themes(context);
        if (lockType == 0) {
            this.theme = themes.get(String.valueOf(Prefs.getThemePinId(this.context)));
        } else {
            this.theme = themes.get(String.valueOf(Prefs.getThemePatternId(this.context)));
        }
        this.context.sendBroadcast(new Intent("intent_switch_theme"));
    }

    public int getTotalTheme() {
        return totalTheme;
    }

    public void requestTheme(boolean isAsync) {
        ThemeServer.request(context, this);
    }

    @Override
    public void onAsyncSuccess(LinkedHashMap<String, Theme> themes) {
        // totalTheme only grows: with 10 known, a result of 12 sets it to 12, while a result of 8
        // leaves it at 10.
        if (themes != null && themes.size() >= totalTheme) {
            totalTheme = themes.size();
        }
    }

    @Override
    public void onFailure() {

    }

    public void resetTheme() {
        if (this.theme != null) {
            // Theme type 100 is a PIN theme and resets to the PIN default 0; any other type resets
            // to the pattern default 2. Nothing happens if the current theme already has that id.
            switchTheme(this.theme.getThemeType() == 100 ? 0 : 2);
        }
    }

    public void switchTheme(int id) {
        if(this.theme != null && this.theme.getId() == id)
            return;
        LinkedHashMap<String, Theme> themes = ThemeServer.themes(context);
        this.theme = themes.get(String.valueOf(id));
        // The field is overwritten before this test, so an id missing from the map leaves theme
        // null and sends no broadcast.
        if(this.theme == null) return;
        id = this.theme.getId();
        if (this.theme.getThemeType() == 100) {
            Prefs.setLockType(context, 0);
            Prefs.setThemePinId(context, this.theme.getId());
            // If the package is missing, the nested call stores and broadcasts the default. This
            // call then broadcasts again, with id set to that default.
            if (this.theme.getResType() == 2000 && !RemoteThemeTool.instance().exist(context, this.theme.getPackageName())) {
                switchTheme(0);
                id = 0;
            }
        } else {
            Prefs.setLockType(context, 1);
            Prefs.setThemePatternId(context, this.theme.getId());
            if (this.theme.getResType() == 2000 && !RemoteThemeTool.instance().exist(context, this.theme.getPackageName())) {
                switchTheme(2);
                id = 2;
            }
        }
        Intent intent = new Intent("intent_switch_theme");
        intent.putExtra("CurrentThemeId", id);
        context.sendBroadcast(intent);
    }

    public void saveTheme(Theme theme) {
        if(theme != null) {
            LinkedHashMap<String, Theme> themes = ThemeServer.themes(context);
            String key = String.valueOf(theme.getId());
            // An id already in the map keeps its stored entry, and the config is written only when
            // a new entry is added.
            if(themes.get(key) == null) {
                themes.put(key, theme);
                ThemeServer.saveThemeConfig(context, themes);
            }
        }
    }
}
