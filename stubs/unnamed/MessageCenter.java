package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the message-center SDK (client of the maker's push server): keeps the app's hooks;
 * with no push server no message ever arrives, so the list is empty and nothing is unread.
 */
public final class MessageCenter {

    private static MessageCenter instance;

    public Class<?> activity;
    public String[] topics;
    public MessageImageLoader imageInflater;
    public TokenListener tokenListener;
    public MessageTrackListener trackListener;
    public NativeAdLoader nativeAdLoader;
    public final List<String> messages = new ArrayList<>();

    public static synchronized MessageCenter getInstance(Context context) {
        if (instance == null) {
            instance = new MessageCenter();
        }
        return instance;
    }

    public void setActivity(Class<?> activityClass) {
        activity = activityClass;
    }

    public void setTopics(String[] messageTopics) {
        topics = messageTopics;
    }

    public void setImageInflater(MessageImageLoader loader) {
        imageInflater = loader;
    }

    public void setTokenListener(TokenListener listener) {
        tokenListener = listener;
    }

    public void setTrackListener(MessageTrackListener listener) {
        trackListener = listener;
    }

    public void setNativeAdLoader(NativeAdLoader loader) {
        nativeAdLoader = loader;
    }

    public int getUnreadCount(boolean includeRead) {
        return 0;
    }

    public interface TokenListener {
        void onNewToken(String token);
    }
}
