/*
 * Plain holder for one captured notification message: title, summary text, time, icon, package,
 * content intent and a floating flag, each set and read through simple accessors. Equality is
 * fuzzy on time, so near-duplicate posts of the same message compare equal.
 */
package valvinex.messagesecurity.features.ui.item;

import android.app.PendingIntent;
import android.graphics.Bitmap;

public class MessageModel {
    public String title;
    public String summaryText;
    public long when;
    public Bitmap icon;
    public String packageName;
    public PendingIntent pendingIntent;
    public boolean floatingNotification;

    public PendingIntent contentIntent() {
        return pendingIntent;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageModel)) {
            return false;
        }
        MessageModel other = (MessageModel) o;
        // Equal when the titles match, the times are less than 200 apart and the summaries match.
        // For example, times 1000 and 1150 with the same text are equal, but 1000 and 1200 are
        // not. A null title or summary makes a model unequal even to itself.
        if (title != null && title.equals(other.title) && Math.abs(when - other.when) < 200) {
            return summaryText != null && summaryText.equals(other.summaryText());
        }
        return false;
    }

    public boolean floatingNotification() {
        return floatingNotification;
    }

    public Bitmap icon() {
        return icon;
    }

    public long getWhen() {
        return when;
    }

    public String packageName() {
        return packageName;
    }

    public void setContentIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public void setFloatingNotification(boolean floatingNotification) {
        this.floatingNotification = floatingNotification;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWhen(long when) {
        this.when = when;
    }

    public String summaryText() {
        return summaryText;
    }

    public String title() {
        return title;
    }
}
