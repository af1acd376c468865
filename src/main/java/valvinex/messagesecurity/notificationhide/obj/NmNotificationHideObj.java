/*
 * Holds one hidden notification as written to and read from the database helper, plus a check flag
 * that the helper does not store. Every constructor funnels into the seven-argument one, which
 * fills id with 0 and check with false when they are not given. Being Serializable lets an
 * instance travel as an Intent or Bundle extra.
 */
package valvinex.messagesecurity.notificationhide.obj;

import java.io.Serializable;

public class NmNotificationHideObj implements Serializable {
    public int id;
    public String title;
    public String packageName;
    public String description;
    /**
     * Kept as a String; the helper writes it to and reads it from a TEXT column.
     */
    public String bitmap;
    public boolean check = false;
    /**
     * Held as text; the adapter parses it with Long.parseLong before formatting it, and a value
     * that is not a number shows no time.
     */
    public String dateTime;

    public NmNotificationHideObj(
    ) {
        // All text fields start null, id at 0 and check at false; the helper then fills each field
        // through the setters.
        this(null, null, null, null, false, null);
    }

    public String getBitmap() {
        return bitmap;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCheck() {
        return check;
    }

    public void setBitmap(String bitmap) {
        this.bitmap = bitmap;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public NmNotificationHideObj(
            String title,
            String packageName,
            String description,
            String bitmap,
            String dateTime) {
        this(title, packageName, description, bitmap, false, dateTime);
    }

    public NmNotificationHideObj(int id, String title,
                                 String packageName,
                                 String description,
                                 String bitmap,
                                 String dateTime) {
        this(id, title, packageName, description, bitmap, false, dateTime);
    }

    public NmNotificationHideObj(
            String title,
            String packageName,
            String description,
            String bitmap,
            boolean check,
            String dateTime) {
        // id defaults to 0 here; addNotificationHide does not write the id, so the database
        // assigns its own.
        this(0, title, packageName, description, bitmap, check, dateTime);
    }

    public NmNotificationHideObj(
            int id,
            String title,
            String packageName,
            String description,
            String bitmap,
            boolean check,
            String dateTime) {
        this.id = id;
        this.title = title;
        this.packageName = packageName;
        this.description = description;
        this.bitmap = bitmap;
        this.check = check;
        this.dateTime = dateTime;
    }
}
