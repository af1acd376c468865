/*
 * Sets up per-process app state and shared helpers for the app locker. The singleton keeps a
 * Context, and onCreate, reached through init, branches on the current process name. The
 * ":recovery" process stops at once. Other processes open the MMKV stores, copying old
 * SharedPreferences once, and build the static OkHttp client. The main process also loads the
 * theme, starts LockService and registers a theme-switch receiver, while ":core" only loads the
 * theme. Each non-recovery process ends by installing a crash handler that, for chosen messages,
 * starts RecoveryService and kills itself.
 */
package valvinex.applocker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import valvinex.applocker.features.intruder.IntruderSetupActivityAppLock;
import valvinex.applocker.features.theme.Theme;
import valvinex.applocker.features.theme.ThemeManager;
import valvinex.applocker.popups.PermitDialog;
import valvinex.applocker.services.LockService;
import valvinex.applocker.services.RecoveryService;

import com.tencent.mmkv.MMKV;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import unnamed.FingerprintSupportChecker;
import unnamed.PermissionChecker;

public class AppLockManager {

    /**
     * The context given when the singleton is created. Later calls to init or instance(Context)
     * with another context do not replace it, and it is used for system services, preferences and
     * starting activities and services.
     */
    public Context mContext;
    /**
     * Registered only in the main process for "intent_switch_theme". It reloads the theme only
     * when the broadcast names a theme id of 0 or more that differs from the current one. Any
     * exception is printed and dropped, so a bad broadcast cannot crash the process.
     */
    public class ThemeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (TextUtils.equals(action, "intent_switch_theme")) {
                    int current = intent.getIntExtra("CurrentThemeId", -1);
                    // A missing extra gives -1 and is ignored. With current id 3, an extra of 3
                    // does nothing, while 5 triggers loadTheme.
                    if (current >= 0 && ThemeManager.instance().getTheme().getId() != current) {
                        ThemeManager.instance().loadTheme(context.getApplicationContext());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * The lazy singleton, filled by init or instance(Context). onCreate also reassigns it to this.
     */
    public static AppLockManager instance;
    /**
     * These three statics stay null until onCreate passes the recovery-process check, so they are
     * always null in the ":recovery" process.
     */
    public static OkHttpClient okHttpClient;
    public static MMKV defaultStore;
    public static MMKV multiProcessStore;
    public ThemeReceiver themeReceiver;

    /**
     * Finds this process's name by matching its pid against the running-process list. It returns
     * "" when the service is missing, the list is null or empty, or no pid matches. onCreate then
     * treats the process as neither main, ":core" nor ":recovery", so it gets stores and the HTTP
     * client but no theme or service.
     */
    private String processName() {
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null)
            return "";
        List<ActivityManager.RunningAppProcessInfo> procInfo = activityManager.getRunningAppProcesses();
        if (procInfo == null || procInfo.size() == 0)
            return "";
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo runningProcInfo : procInfo) {
            if (runningProcInfo.pid == pid) {
                return runningProcInfo.processName;
            }
        }
        return "";
    }

    /**
     * Non-null only while AppOps watching is active. initOpChangedListener uses it to avoid
     * registering twice, and destroyOpChangedListener clears it.
     */
    public AppOpsManager.OnOpChangedListener onOpChangedListener;

    public String themeUrl;
    public AdLoader adLoader;

    public Class<? extends Activity> activityAbout;
    public Class<? extends Activity> activityMainAppLock;

    /**
     * Each setter returns this so calls can be chained after init, e.g.
     * init(ctx).setAdLoader(loader).setThemeUrl(url).
     */
    public AppLockManager setActivityAbout(Class<? extends Activity> activityAbout) {
        this.activityAbout = activityAbout;
        return this;
    }

    public AppLockManager setActivityMainAppLock(Class<? extends Activity> activityMainAppLock) {
        this.activityMainAppLock = activityMainAppLock;
        return this;
    }

    public AppLockManager setAdLoader(AdLoader adLoader) {
        this.adLoader = adLoader;
        return this;
    }

    public AppLockManager setThemeUrl(String themeUrl) {
        this.themeUrl = themeUrl;
        return this;
    }



    public Class<? extends Activity> getActivityAbout() {
        return activityAbout;
    }

    /**
     * When no main activity has been set, AppListActivityAppLock is used. Callers such as
     * ChangePasswordActivityAppLock therefore always get a class.
     */
    public Class<? extends Activity> getActivityMainAppLock() {
        if (activityMainAppLock != null)
            return activityMainAppLock;

        return AppListActivityAppLock.class;
    }

    public AdLoader getAdLoader() {
        return adLoader;
    }

    public String getThemeUrl() {
        return themeUrl;
    }

    //region HTTP CLIENT
    public static class IOExceptionInterceptor implements Interceptor {

        public IOExceptionInterceptor() {
        }

        /**
         * Rethrows IOException unchanged and wraps any other Throwable, including runtime
         * exceptions and Errors, in an IOException. OkHttp then reports every failure through its
         * normal IOException path.
         */
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            try {
                return chain.proceed(chain.request());
            } catch (Throwable e) {
                if (e instanceof IOException) {
                    throw (IOException) e;
                } else {
                    throw new IOException(e);
                }
            }
        }
    }
    /**
     * The response cache lives in a subfolder of the app cache directory and is capped at 10 *
     * 1024 * 1024 = 10,485,760 bytes. Each call replaces the static client.
     */
    private void createHttpClient(String cacheDir) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        File cacheDirectory = new File(mContext.getCacheDir(), cacheDir);
        builder.cache(new Cache(cacheDirectory, 10 * 1024 * 1024));
        builder.addInterceptor(new IOExceptionInterceptor());
        okHttpClient = builder.build();
    }

    /**
     * Returns null before onCreate has built the client, and always in the ":recovery" process.
     */
    public static OkHttpClient getHttpClient() {
        return okHttpClient;
    }
    //endregion

    //region UNCAUGHT EXCEPTION HANDLER
    private void installUncaughtExceptionHandler() {
        // The previous default handler is captured so that unmatched crashes can still be passed
        // on to it.
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.UncaughtExceptionHandler handler = (thread, throwable) ->
                handleUncaughtError(oldHandler, thread, throwable);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /**
     * Matching uses only substrings of the throwable's message, not its type. A null or empty
     * message skips every restart branch and goes to the old handler. When there is no old
     * handler, the throwable is dropped. The matched branches call restartService, which kills the
     * process.
     */
    private void handleUncaughtError(Thread.UncaughtExceptionHandler oldHandler,
                                     Thread thread, Throwable throwable) {
        if (!TextUtils.isEmpty(throwable.getMessage())
                && throwable.getMessage().contains("Service.startForeground")) {
            restartService();
        } else if (!TextUtils.isEmpty(throwable.getMessage())
                && throwable.getMessage().contains("Canvas: trying to draw too large")) {
            restartService();
        } else if (!TextUtils.isEmpty(throwable.getMessage())
                && throwable.getMessage().contains("Package manager has died")) {
            restartService();
            if (oldHandler != null) {
                oldHandler.uncaughtException(thread, throwable);
            }
        } else if (!TextUtils.isEmpty(throwable.getMessage())
                && throwable.getMessage().contains("IncompatibleClassChangeError")) {
            restartService();
        } else if (!TextUtils.isEmpty(throwable.getMessage())
                && throwable.getMessage().contains("TimeoutException")) {
            restartService();
        } else {
            if (oldHandler != null) {
                oldHandler.uncaughtException(thread, throwable);
            }
        }
    }
    //endregion

    public static AppLockManager init(Context context) {
        if (instance == null) {
            instance = new AppLockManager(context);
        }
        instance.onCreate();
        return instance;
    }

    /**
     * Creates the singleton without running onCreate. The context argument is ignored once an
     * instance exists.
     */
    public static AppLockManager instance(Context context){
        if (instance == null){
            instance = new AppLockManager(context);
        }
        return instance ;
    }

    public AppLockManager(Context context){
        this.mContext = context;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity, and Android
     * refuses to start an activity from a non-Activity context without it. The same applies to the
     * two methods below.
     */
    public AppLockManager startSetupPassWordAppLock(){
        Intent intent = new Intent(mContext, SetupPasswordActivityAppLock.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        return this;
    }

    public void startThemesActivity(){
        Intent intent = new Intent(mContext, ThemeActivityAppLock.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void startIntruderActivity(){
        Intent intent = new Intent(mContext, IntruderSetupActivityAppLock.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void onCreate() {
        instance = this;

        // Returning here leaves MMKV, the HTTP client and the crash handler uninstalled in the
        // recovery process.
        if (TextUtils.equals(mContext.getPackageName() + ":recovery",
                processName())) {
            return;
        }
        // This must run before initStores(), which opens both MMKV stores.
        MMKV.initialize(mContext);
        initStores();
        createHttpClient("httpCache");

        // The main process is the one whose name equals the package name.
        if (mContext.getPackageName().equals(processName())) {
            ThemeManager.instance().loadTheme(mContext.getApplicationContext());
            // From Android O, a service started this way must become a foreground service. Older
            // versions use startService, and any failure there is printed and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(new Intent(mContext.getApplicationContext(),
                        LockService.class));
            } else {
                try {
                    mContext.startService(new Intent(mContext.getApplicationContext(),
                            LockService.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            themeReceiver = new ThemeReceiver();
            mContext.registerReceiver(themeReceiver, new IntentFilter("intent_switch_theme"));
        } else if (TextUtils.equals(mContext.getPackageName() + ":core",
                processName())) {
            ThemeManager.instance().loadTheme(mContext.getApplicationContext());
        }

        // Runs in every process except ":recovery", including ones whose name could not be found.
        FingerprintSupportChecker.getInstance(mContext).check();
        installUncaughtExceptionHandler();
    }

    /**
     * Starts RecoveryService, as a foreground service from O on, and then kills the current
     * process. Callers should not expect to continue afterwards.
     */
    public void restartService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mContext.startForegroundService(new Intent(mContext.getApplicationContext(),
                    RecoveryService.class));
        } else {
            mContext.startService(new Intent(mContext.getApplicationContext(),
                    RecoveryService.class));
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * defaultStore is MMKV's default instance, while multiProcessStore is opened in multi-process
     * mode for sharing across processes. Migration runs only while the "copiedFromOld" flag is
     * false. That flag is written last, so a process that dies mid-copy repeats the import on its
     * next start. "appLocker" and "appLocker_pre_3" are imported whole, and selected keys from
     * "appLocker2" are split between the two stores with defaults such as 2 for pre_intruder_count
     * and true for pre_hide_message_preview.
     */
    private void initStores() {

        defaultStore = MMKV.defaultMMKV();
        multiProcessStore = MMKV.mmkvWithID("MultiProcessKV", MMKV.MULTI_PROCESS_MODE);

        if(!multiProcessStore.decodeBool("copiedFromOld",false)){
            SharedPreferences oldPreferences = mContext.getSharedPreferences("appLocker", Context.MODE_PRIVATE);
            multiProcessStore.importFromSharedPreferences(oldPreferences);

            //Add more old data
            SharedPreferences oldPreferences2nd = mContext.getSharedPreferences("appLocker2", Context.MODE_PRIVATE);
            multiProcessStore.putString("pre_lucky_num", oldPreferences2nd.getString("pre_lucky_num", ""));
            defaultStore.putBoolean("preferences_permit_autoRun", oldPreferences2nd.getBoolean("preferences_permit_autoRun", false));
            defaultStore.putBoolean("pre_locked_recent", oldPreferences2nd.getBoolean("pre_locked_recent", false));

            defaultStore.putLong("pre_async_time", oldPreferences2nd.getLong("pre_async_time", 0L));
            multiProcessStore.putBoolean("pre_enable_intruder", oldPreferences2nd.getBoolean("pre_enable_intruder", false));
            multiProcessStore.putInt("pre_intruder_count", oldPreferences2nd.getInt("pre_intruder_count", 2));
            defaultStore.putString("notifi_locked_apps", oldPreferences2nd.getString("notifi_locked_apps", ""));
            multiProcessStore.putBoolean("pre_enable_message_security", oldPreferences2nd.getBoolean("pre_enable_message_security", false));
            multiProcessStore.putBoolean("pre_hide_message_preview", oldPreferences2nd.getBoolean("pre_hide_message_preview", true));
            defaultStore.putLong("notify_intruder_expired", oldPreferences2nd.getLong("notify_intruder_expired", 0L));
            defaultStore.putLong("notify_msg_expired", oldPreferences2nd.getLong("notify_msg_expired", 0L));
            defaultStore.putLong("show_vip_window", oldPreferences2nd.getLong("show_vip_window", 0L));
            defaultStore.putLong("notify_theme", oldPreferences2nd.getLong("notify_theme", 0L));
            defaultStore.putInt("show_vip_window_count", oldPreferences2nd.getInt("show_vip_window_count", 0));


            SharedPreferences oldPreferences3rd = mContext.getSharedPreferences("appLocker_pre_3", Context.MODE_PRIVATE);

            defaultStore.importFromSharedPreferences(oldPreferences3rd);

            // MARK OLD SHARE COPIED
            multiProcessStore.encode("copiedFromOld",true);
        }
    }

    /**
     * Sends the theme as a Parcelable inside a Bundle stored under "bundle", key "Theme". Request
     * code 100 returns the result to the given activity's onActivityResult.
     */
    public void setTheme(Activity activity, Theme theme){
        Bundle bundle = new Bundle();
        bundle.putParcelable("Theme",theme);
        Intent intent = new Intent(activity,ThemeDetailActivityAppLock.class);
        intent.putExtra("bundle",bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(intent,100);
    }


    /**
     * Returns null below Lollipop or when PermissionChecker reports the permission granted, so
     * callers must handle a null dialog.
     */
    public PermitDialog initPermitDialog(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                || PermissionChecker.isGranted(activity)) {
            return null;
        }
        return new PermitDialog(activity);
    }

    /**
     * Registers at most once. The dialog captured on the first call is used until
     * destroyOpChangedListener runs. Watching passes a null package, so changes for any package
     * arrive and handleOpChanged filters them.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void initOpChangedListener(final PermitDialog permitDialog) {
        if (onOpChangedListener != null) {
            return;
        }

        onOpChangedListener = (op, packageName)
                -> handleOpChanged(permitDialog, op, packageName);

        AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager != null) {
            appOpsManager.startWatchingMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, null, onOpChangedListener);
        }
    }

    /**
     * Only an overlay op change for this package gets through. The dialog's overdraw flag is
     * flipped rather than read from the system, and the listener is then removed, so only the
     * first matching change is handled.
     */
    private void handleOpChanged(PermitDialog permitDialog, String op, String packageName) {
        if (!mContext.getPackageName().equals(packageName)
                || !AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW.equals(op)) {
            return;
        }

        permitDialog.removeMessages();
        permitDialog.setOverdrawGranted(!permitDialog.getOverdrawGranted());
        PermitDialog.startMain(mContext);
        destroyOpChangedListener();
    }

    /**
     * Does nothing when no listener is registered. Clearing the field lets initOpChangedListener
     * register again.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void destroyOpChangedListener() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        AppOpsManager appOpsManager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        if (appOpsManager != null && onOpChangedListener != null) {
            appOpsManager.stopWatchingMode(onOpChangedListener);
            onOpChangedListener = null;
        }
    }

}
