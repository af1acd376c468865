package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the message-center SDK (client of the maker's push server): keeps the app's hooks
 * and the messages handed to receive(), which plays the push service's part.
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
    private int unread;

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

    /**
     * An arriving message: kept as unread, and the app's track listener is told.
     */
    public void receive(String message) {
        synchronized (this) {
            messages.add(message);
            unread++;
        }
        if (trackListener != null) {
            trackListener.trackMessageReceived("message_received");
        }
    }

    public synchronized void markAllRead() {
        unread = 0;
    }

    public synchronized int getUnreadCount(boolean includeRead) {
        return includeRead ? messages.size() : unread;
    }

    public interface TokenListener {
        void onNewToken(String token);
    }
}
