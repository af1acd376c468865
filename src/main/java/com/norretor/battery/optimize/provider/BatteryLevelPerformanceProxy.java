/*
 * Saves today's battery levels to a private app file and reads them back as a
 * BatteryLevelPerformance. The first line of the file is the date as yyyy-MM-dd, and each
 * following line is "minuteOfDay level". addPerformance works on a background thread: if the
 * stored date is not today it rewrites the file with a new header, then appends one line.
 * getTodayPerformance reads the whole file on a background thread and posts the callback to the
 * main looper with whatever points parsed, or an empty trend if the file is missing or from
 * another day.
 */
package com.norretor.battery.optimize.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class BatteryLevelPerformanceProxy {
    public static final String TAG = "BatteryPerformanceProxy";
    public static final String FILE_NAME = "battery_level_performance";

    public interface GetPerformanceCallback{
        void done(BatteryLevelPerformance trend);
    }

    public void addPerformance(final Context context, final int batteryLevel) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
                FileInputStream fis = null;
                String[] lines = null;
                Calendar cal = Calendar.getInstance(); // creates calendar
                cal.setTimeInMillis(System.currentTimeMillis()); // sets calendar time/date
                // For example, 13:05 becomes 13*60+5 = 785.
                int minuteOfDay = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE); //if used Calendar.HOUR, then 1pm == 1 o'clock

                try {
                    fis = context.openFileInput(FILE_NAME);
                    // only the date header (10 chars) is needed
                    byte[] buffer = new byte[Math.min(10, fis.available())];
                    fis.read(buffer);
                    fis.close();
                    lines = new String(buffer).split("\n");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // Opening without append truncates the file, so a new day, or a missing file,
                    // starts over with only the date header.
                    if (lines == null || lines.length == 0 || !lines[0].equals(today)) {
                        FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
                        fos.write(today.getBytes());
                        fos.write('\n');
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    // Append mode adds the point after the header, as a line such as "785 64".
                    FileOutputStream fos = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE | Context.MODE_APPEND);
                    fos.write(Integer.toString(minuteOfDay).getBytes());
                    fos.write(' ');
                    fos.write(Integer.toString(batteryLevel).getBytes());
                    fos.write('\n');
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }).start();
    }

    public void getTodayPerformance(final Context context, final GetPerformanceCallback callback) {
        final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        final BatteryLevelPerformance trend = new BatteryLevelPerformance();
        // Posting through a main-looper handler means the callback runs on the UI thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Runnable callDone = new Runnable() {
            @Override
            public void run() {
                callback.done(trend);
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileInputStream fis = context.openFileInput(FILE_NAME);
                    // available() sizes the buffer, and the file is taken in a single read.
                    byte[] buffer = new byte[fis.available()];
                    fis.read(buffer);
                    String[] lines = new String(buffer).split("\n");
                    fis.close();
                    // A header-only file, or one from another day, still answers the caller, with
                    // an empty trend.
                    if (lines.length < 2 || !lines[0].equals(today)) {
                        mainHandler.post(callDone);
                        return;
                    }

                    for (int i = 1; i < lines.length; i++) {
                        try {

                            // A line without a space gives -1 here, so substring throws and that
                            // line is skipped, as are lines with non-numeric parts.
                            int space = lines[i].indexOf(" ");
                            // Points go through addLevelPoint, so out-of-order times are dropped
                            // and flat runs are collapsed.
                            trend.addLevelPoint(Integer.parseInt(lines[i].substring(0, space)),
                                    Integer.parseInt(lines[i].substring(space + 1)));
                        } catch (NumberFormatException | IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                    mainHandler.post(callDone);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached after an I/O failure, so the caller still receives an empty trend.
                mainHandler.post(callDone);
            }
        }).start();
    }

}
