/*
 * Supplies the app's theme catalog as an insertion-ordered map keyed by each theme's id as a
 * string. Themes come from four sources: a bundled JSON asset, a hard-coded fallback list, a
 * cached JSON file, or a JSON list fetched over HTTP through a shared OkHttp client. themes()
 * builds the working map from the asset (or the fallback list when the asset gives nothing) and
 * lays the cache over it. The network request and saveThemeConfig both write that same cache file,
 * and the request raises the stored theme count in Prefs. A static flag allows only one network
 * request at a time, and the request's callback clears it again on both success and failure.
 */
package valvinex.applocker.features.theme;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import valvinex.applocker.AppLockManager;
import valvinex.applocker.pref.Prefs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import unnamed.FileStore;

public class ThemeServer {
    /**
     * Set true at the start of the three-argument request and cleared by its callback. While it is
     * true, further calls return at once without ever calling their listener. It is public and
     * static, so all callers in the process share it.
     */
    public static boolean isMakeRequest = false;

    /**
     * Callback for both request overloads. The asset-based overload calls it synchronously on the
     * caller's thread; the network overload calls it from OkHttp's background callback thread.
     */
    public interface RequestThemeListener {
        void onAsyncSuccess(LinkedHashMap<String, Theme> themes);

        void onFailure();
    }

    /**
     * Builds the fallback catalog that themes() uses when the asset list is missing or empty. Keys
     * are String.valueOf(id), and the map keeps insertion order (2, 0, 4, 3, 5, ...), not id
     * order. Entries whose preview file starts with pin_ get theme type 100, and pattern_ ones get
     * 200. The res-type-2000 entries also get a package name; the THEME_LOCAL entries set none.
     */
    public static LinkedHashMap<String, Theme> generateThemes(Context ctx) {

        LinkedHashMap<String, Theme> themeLinkedHashMap = new LinkedHashMap<>();

        Theme pattern2 = new Theme();
        pattern2.setId(2);
        pattern2.setName("Default Pattern");
        pattern2.setResType(Theme.THEME_LOCAL);
        pattern2.setThemeType(200);
        pattern2.setPreviewUrl("http://www.theme-host.example/res/pattern_2_preview.jpg");
        pattern2.setNew(false);
        themeLinkedHashMap.put(String.valueOf(pattern2.getId()), pattern2);

        Theme pin0 = new Theme();
        pin0.setId(0);
        pin0.setName("Default Pin");
        pin0.setResType(Theme.THEME_LOCAL);
        pin0.setThemeType(100);
        pin0.setPreviewUrl("http://www.theme-host.example/res/pin_0_preview.jpg");
        pin0.setNew(false);
        themeLinkedHashMap.put(String.valueOf(pin0.getId()), pin0);

        Theme pattern4 = new Theme();
        pattern4.setId(4);
        pattern4.setName("Night sky");
        pattern4.setResType(Theme.THEME_LOCAL);
        pattern4.setThemeType(200);
        pattern4.setPreviewUrl("http://www.theme-host.example/res/pattern_4_preview.jpg");
        pattern4.setNew(false);
        themeLinkedHashMap.put(String.valueOf(pattern4.getId()), pattern4);

        Theme pinImage3 = new Theme();
        pinImage3.setId(3);
        pinImage3.setName("Steel mesh");
        pinImage3.setResType(Theme.THEME_LOCAL);
        pinImage3.setThemeType(100);
        pinImage3.setPreviewUrl("http://www.theme-host.example/res/pin_3_preview.jpg");
        pinImage3.setNew(false);
        themeLinkedHashMap.put(String.valueOf(pinImage3.getId()), pinImage3);

        Theme pattern5 = new Theme();
        pattern5.setId(5);
        pattern5.setName("Night sky");
        pattern5.setResType(Theme.THEME_LOCAL);
        pattern5.setThemeType(200);
        pattern5.setPreviewUrl("http://www.theme-host.example/res/pattern_5_preview.jpg");
        pattern5.setNew(false);
        themeLinkedHashMap.put(String.valueOf(pattern5.getId()), pattern5);

        Theme pattern6 = new Theme();
        pattern6.setId(6);
        pattern6.setName("Girl Love");
        pattern6.setResType(Theme.THEME_LOCAL);
        pattern6.setThemeType(200);
        pattern6.setPreviewUrl("http://www.theme-host.example/res/pattern_6_preview.jpg");
        pattern6.setNew(false);
        themeLinkedHashMap.put(String.valueOf(pattern6.getId()), pattern6);

        Theme pin1 = new Theme();
        pin1.setId(1);
        pin1.setName("Water Blur");
        pin1.setResType(Theme.THEME_LOCAL);
        pin1.setThemeType(100);
        pin1.setPreviewUrl("http://www.theme-host.example/res/pin_1_preview.jpg");
        pin1.setNew(false);
        themeLinkedHashMap.put(String.valueOf(pin1.getId()), pin1);

        Theme pattern7 = new Theme();
        pattern7.setId(7);
        pattern7.setName("Lock button2");
        pattern7.setResType(Theme.THEME_LOCAL);
        pattern7.setThemeType(200);
        pattern7.setPreviewUrl("http://www.theme-host.example/res/pattern_7_preview.jpg");
        pattern7.setNew(false);
        themeLinkedHashMap.put(String.valueOf(pattern7.getId()), pattern7);

        Theme pattern8 = new Theme();
        pattern8.setId(8);
        pattern8.setName("Christmas");
        pattern8.setResType(Theme.THEME_LOCAL);
        pattern8.setThemeType(200);
        pattern8.setPreviewUrl("http://www.theme-host.example/res/pattern_8_preview.jpg");
        pattern8.setNew(false);
        themeLinkedHashMap.put(String.valueOf(pattern8.getId()), pattern8);

        Theme sea = new Theme();
        sea.setId(9);
        sea.setName("Sea");
        sea.setResType(2000);
        sea.setThemeType(100);
        // The package name is derived from the running app's own package. For example, an app
        // package "a.b" gives "a.b.plugin.sea".
        sea.setPackageName(ctx.getPackageName() + ".plugin.sea");
        sea.setPreviewUrl("http://www.theme-host.example/res/pin_9_preview.jpg");
        sea.setNew(false);
        themeLinkedHashMap.put(String.valueOf(sea.getId()), sea);

        Theme kayak = new Theme();
        kayak.setId(10);
        kayak.setName("Kayak");
        kayak.setResType(2000);
        kayak.setThemeType(100);
        kayak.setPackageName(ctx.getPackageName() + ".plugin.kayak");
        kayak.setPreviewUrl("http://www.theme-host.example/res/pin_10_preview.jpg");
        kayak.setNew(false);
        themeLinkedHashMap.put(String.valueOf(kayak.getId()), kayak);

        Theme beach = new Theme();
        beach.setId(11);
        beach.setName("Beach");
        beach.setResType(2000);
        beach.setThemeType(100);
        beach.setPackageName(ctx.getPackageName() + ".plugin.beach");
        beach.setPreviewUrl("http://www.theme-host.example/res/pin_11_preview.jpg");
        beach.setNew(false);
        themeLinkedHashMap.put(String.valueOf(beach.getId()), beach);

        Theme seagulls = new Theme();
        seagulls.setId(12);
        seagulls.setName("Seagulls");
        seagulls.setResType(2000);
        seagulls.setThemeType(100);
        seagulls.setPackageName(ctx.getPackageName() + ".plugin.seagulls");
        seagulls.setPreviewUrl("http://www.theme-host.example/res/pin_12_preview.jpg");
        seagulls.setNew(false);
        themeLinkedHashMap.put(String.valueOf(seagulls.getId()), seagulls);

        Theme valentines = new Theme();
        // Id 15 is inserted before ids 13 and 14, so it also comes before them when the map is
        // iterated. A later put with the same key replaces the value but keeps this position,
        // which is how cached entries land in themes().
        valentines.setId(15);
        valentines.setName("Valentines");
        valentines.setResType(2000);
        valentines.setThemeType(200);
        valentines.setPackageName(ctx.getPackageName() + ".plugin.valentines");
        valentines.setPreviewUrl("http://www.theme-host.example/res/pattern_15_preview.jpg");
        valentines.setNew(false);
        themeLinkedHashMap.put(String.valueOf(valentines.getId()), valentines);

        Theme jellyfish = new Theme();
        jellyfish.setId(13);
        jellyfish.setName("Jellyfish");
        jellyfish.setResType(2000);
        jellyfish.setThemeType(100);
        jellyfish.setPackageName(ctx.getPackageName() + ".plugin.jellyfish");
        jellyfish.setPreviewUrl("http://www.theme-host.example/res/pin_13_preview.jpg");
        jellyfish.setNew(false);
        themeLinkedHashMap.put(String.valueOf(jellyfish.getId()), jellyfish);

        Theme seaturtles = new Theme();
        seaturtles.setId(14);
        seaturtles.setName("Seaturtles");
        seaturtles.setResType(2000);
        seaturtles.setThemeType(100);
        seaturtles.setPackageName(ctx.getPackageName() + ".plugin.seaturtles");
        seaturtles.setPreviewUrl("http://www.theme-host.example/res/pin_14_preview.jpg");
        seaturtles.setNew(false);
        themeLinkedHashMap.put(String.valueOf(seaturtles.getId()), seaturtles);

        Theme seaPattern = new Theme();
        seaPattern.setId(16);
        seaPattern.setName("SeaPattern");
        seaPattern.setResType(2000);
        seaPattern.setThemeType(200);
        seaPattern.setPackageName(ctx.getPackageName() + ".plugin.sea.pattern");
        seaPattern.setPreviewUrl("http://www.theme-host.example/res/pattern_16_preview.jpg");
        seaPattern.setNew(false);
        themeLinkedHashMap.put(String.valueOf(seaPattern.getId()), seaPattern);

        Theme kayakPattern = new Theme();
        kayakPattern.setId(17);
        kayakPattern.setName("KayakPattern");
        kayakPattern.setResType(2000);
        kayakPattern.setThemeType(200);
        kayakPattern.setPackageName(ctx.getPackageName() + ".plugin.kayak.pattern");
        kayakPattern.setPreviewUrl("http://www.theme-host.example/res/pattern_17_preview.jpg");
        kayakPattern.setNew(false);
        themeLinkedHashMap.put(String.valueOf(kayakPattern.getId()), kayakPattern);

        return themeLinkedHashMap;
    }

    /**
     * Parses a JSON array of Theme into a map keyed by id string, keeping array order. It returns
     * null for null input, a JSON null, an empty array, or text that fails to parse, so callers
     * never receive an empty map from here. When ids repeat, the later element's values win, but
     * the key stays at its first position. For example, [{"id":3,...A},{"id":3,...B}] yields one
     * entry "3" holding B.
     */
    public static LinkedHashMap<String, Theme> convert(String json) {
        try {
            List<Theme> themeList = new Gson().fromJson(json, new TypeToken<List<Theme>>() {
            }.getType());
            if (themeList != null && themeList.size() > 0) {
                LinkedHashMap<String, Theme> themes = new LinkedHashMap<>();
                for (Theme theme : themeList) {
                    themes.put(String.valueOf(theme.getId()), theme);
                }
                return themes;
            }
        } catch (Exception e) {
            // Any exception, including a Gson syntax error, is only logged, so callers see null
            // and cannot tell a parse error from an empty list.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the bundled asset "imgUrl.json" and builds the same map as convert. It returns null if
     * the asset cannot be opened or parsed, or if it holds no themes. The stream is closed on both
     * the non-empty and the empty branch.
     */
    public static LinkedHashMap<String, Theme> getThemes(Context context) {
        try {
            InputStream is = context.getAssets().open("imgUrl.json");
            List<Theme> themeList = new Gson().fromJson(new InputStreamReader(is), new TypeToken<List<Theme>>() {
            }.getType());
            if (themeList != null && themeList.size() > 0) {
                LinkedHashMap<String, Theme> themes = new LinkedHashMap<>();
                for (Theme theme : themeList) {
                    themes.put(String.valueOf(theme.getId()), theme);
                }
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return themes;
            }
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads themes from the bundled asset only: no network, no flag, and no cache write. The
     * listener is called before this method returns. onFailure is called when the asset is
     * missing, unparseable or empty.
     */
    public static void request(final Context context, final RequestThemeListener listener) {
        try {
            InputStream is = context.getAssets().open("imgUrl.json");
            List<Theme> themeList = new Gson().fromJson(new InputStreamReader(is), new TypeToken<List<Theme>>() {
            }.getType());
            if (themeList != null && themeList.size() > 0) {
                LinkedHashMap<String, Theme> themes = new LinkedHashMap<>();
                for (Theme theme : themeList) {
                    themes.put(String.valueOf(theme.getId()), theme);
                }
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onAsyncSuccess(themes);
                }
            } else {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    /**
     * Serializes the map's values, in iteration order, as a JSON array and overwrites the cache
     * file that themes() lays over its base list. An empty map serializes to "[]", which is not
     * empty text and so is still written. Reading it back, convert returns null for it, and
     * themes() then ignores the cache.
     */
    public static void saveThemeConfig(Context context, LinkedHashMap<String, Theme> themeMap) {
        String str = new Gson().toJson(new ArrayList<Theme>(themeMap.values()), new TypeToken<List<Theme>>() {
        }.getType());
        if (!TextUtils.isEmpty(str)) {
            // A null context throws NullPointerException here, before anything is written.
            FileStore.write(Objects.requireNonNull(context), "themesConfig.cache", str);
        }
    }

    /**
     * Never returns null: the asset list is used first, then the hard-coded list, and the themes
     * of "themesConfig.cache" are laid over it. The stored theme count is only raised, never
     * lowered. With a stored 10 and 17 themes it becomes 17; with a stored 20 it stays 20.
     */
    public static LinkedHashMap<String, Theme> themes(final Context context) {
        LinkedHashMap<String, Theme> themes = getThemes(context);
        if (themes == null || themes.size() == 0) {
            themes = generateThemes(context);
        }
        // Cached entries whose id already exists replace the base entry in place, and new ids are
        // appended at the end. For example, base keys 2, 0, 4 plus cached keys 4 and 20 give the
        // order 2, 0, 4 (cached values), 20. An unreadable or empty cache gives null from convert
        // and leaves the base map as it is.
        LinkedHashMap<String, Theme> cached = convert(FileStore.read(context, "themesConfig.cache"));
        if (cached != null) {
            themes.putAll(cached);
        }
        int totalTheme = Prefs.themeCount(context);
        if (totalTheme < themes.size()) {
            Prefs.setTotalTheme(context, themes.size());
        }
        return themes;
    }

    /**
     * Fetches the theme list over HTTP and reports it to the listener asynchronously; this method
     * returns as soon as the call is enqueued. isOverride chooses between forcing a network fetch
     * and accepting a cached response. Only one call runs at a time, guarded by isMakeRequest.
     */
    public static void request(final Context context, final RequestThemeListener listener, final boolean isOverride) {
        // A call made while another is in flight is dropped, and its listener gets neither success
        // nor failure.
        if (isMakeRequest) return;
        isMakeRequest = true;
        String url = AppLockManager.instance(context).getThemeUrl();
        if (TextUtils.isEmpty(url)) {
            // Fixed address used only when the manager supplies no theme URL.
            url = "https://gist.githubusercontent.com/example-user/1d8b7c62edc7b26aa468f3149fba291e/raw/3f90bb2384489f1405503db14e48c7fd802ab0d8/com.lockpassword.garsator.fingerprintlockfree";
        }
        // Whether a response can come from cache depends on this shared client having an HTTP
        // cache; maxStale below only has an effect if it does.
        OkHttpClient client = AppLockManager.getHttpClient();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (isOverride) {
            // bypass the cache
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        } else {
            // accept a cached response up to 2 hours old
            CacheControl.Builder cacheBuilder = new CacheControl.Builder();
            cacheBuilder.maxStale(2, TimeUnit.HOURS);
            builder.cacheControl(cacheBuilder.build());
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection or I/O failure before any response. The flag is cleared before the
                // listener runs, so a retry started from onFailure is not dropped.
                isMakeRequest = false;
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-success status is thrown so that the catch block closes the response,
                    // clears the flag and reports onFailure.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response);
                    }
                    // fresh network response (no cached response)
                    if (response.cacheResponse() == null) {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            // string() reads the whole body once and cannot be called again, so
                            // the text is kept in resp and used for both parsing and the cache
                            // write.
                            String resp = responseBody.string();
                            LinkedHashMap<String, Theme> themes = convert(resp);
                            // A body with no themes is reported as a failure.
                            if (themes == null) {
                                throw new IOException("No themes in response");
                            }
                            // The body is cached only if it holds at least as many themes as
                            // ThemeManager's total. For example, with a total of 17, a list of 15
                            // is not written but is still passed to the listener.
                            if (themes != null && themes.size() >= ThemeManager.instance().getTotalTheme()) {
                                FileStore.write(context, "themesConfig.cache", resp);
                                // The broadcast and the count update happen only when the list
                                // grows past the stored count. For example, a stored count of 17
                                // and 18 fetched themes send "intent_new_theme_action" and then
                                // store 18; 17 fetched sends nothing. The broadcast goes out
                                // before the new count is saved.
                                if (Prefs.themeCount(context) < themes.size()) {
                                    Objects.requireNonNull(context).sendBroadcast(new Intent("intent_new_theme_action"));
                                    Prefs.setTotalTheme(context, themes.size());
                                }
                            }
                            if (listener != null) {
                                listener.onAsyncSuccess(themes);
                            }
                        }
                    } else {
                        // A response served from cache is only parsed and passed on: the cache
                        // file, the stored count and the broadcast are left untouched.
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            LinkedHashMap<String, Theme> themes = convert(responseBody.string());
                            // A body with no themes is reported as a failure.
                            if (themes == null) {
                                throw new IOException("No themes in cached response");
                            }
                            if (themes != null && themes.size() > 0 && listener != null) {
                                listener.onAsyncSuccess(themes);
                            }
                        }
                    }
                    // Closing the body releases the underlying connection back to the client.
                    if (response.body() != null) {
                        response.body().close();
                    }
                    // The flag is cleared only after onAsyncSuccess has returned, so a new request
                    // started from inside that callback still sees the flag set and is dropped.
                    isMakeRequest = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Closing the response also closes its body, whichever branch threw.
                    response.close();
                    isMakeRequest = false;
                    if (listener != null) {
                        // This is also reached if the listener's own onAsyncSuccess throws, so a
                        // listener can get onFailure right after onAsyncSuccess for the same
                        // request.
                        listener.onFailure();
                    }
                }
            }
        });
    }
}
