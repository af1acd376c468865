/*
 * Tests the proxy that stores battery levels in a private file and reads back today's points as
 * pairs of (minute of day, level). today() makes the asynchronous request and pumps the main
 * looper until the callback delivers a result. add() writes a level and then polls the file until
 * a line ending in that level appears. As the tests write it, the file is a yyyy-MM-dd date line
 * followed by "minute level" lines. Points from another day and a final line cut off mid-write are
 * not returned.
 */
package com.norretor.battery.optimize.provider;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BatteryLevelPerformanceProxyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BatteryLevelPerformanceProxy proxy = new BatteryLevelPerformanceProxy();
    private BatteryLevelPerformance trend;

    private List<Pair<Integer, Integer>> today() throws InterruptedException {
        trend = null;
        // The result comes back through a callback, so trend is cleared first and filled in by the
        // callback.
        proxy.getTodayPerformance(app, t -> trend = t);
        // Up to 400 rounds of 5 ms, about two seconds of real time, idling the main looper so a
        // posted callback can run.
        for (int i = 0; i < 400 && trend == null; i++) {
            Thread.sleep(5);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull(trend);
        return trend.getPerformance();
    }

    private void add(int level) throws Exception {
        File file = new File(app.getFilesDir(), BatteryLevelPerformanceProxy.FILE_NAME);
        proxy.addPerformance(app, level);
        // The write happens off the calling thread, so the wait ends only when the file's last
        // line is " level" followed by a newline.
        for (int i = 0; i < 400 && !(file.exists() && Files.readString(file.toPath()).endsWith(" " + level + "\n")); i++) {
            Thread.sleep(5);
        }
    }

    @Test
    public void keepsAndReadsTodaysLevels() throws Exception {
        add(80);
        Calendar now = Calendar.getInstance();
        List<Pair<Integer, Integer>> points = today();
        assertEquals(1, points.size());
        assertEquals(80, (int) points.get(0).second);
        int minute = points.get(0).first;
        // Minute of day is hour * 60 + minute, so 14:30 is 870; one minute of slack covers the
        // clock turning over between the write and this read.
        int expected = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        assertEquals(true, Math.abs(expected - minute) <= 1);
    }

    @Test
    public void anotherDaysLevelsAreDropped() throws Exception {
        FileOutputStream out = app.openFileOutput(BatteryLevelPerformanceProxy.FILE_NAME, Context.MODE_PRIVATE);
        // The header is for a past date, so its point (minute 5, level 90) must not count as
        // today's.
        out.write("2000-01-01\n5 90\n".getBytes());
        out.close();
        assertEquals(0, today().size());
        // Adding after a stale file starts today's list fresh: only the new point comes back.
        add(70);
        List<Pair<Integer, Integer>> points = today();
        assertEquals(1, points.size());
        assertEquals(70, (int) points.get(0).second);
    }

    @Test
    public void aPartlyWrittenLastLineIsSkipped() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        FileOutputStream out = app.openFileOutput(BatteryLevelPerformanceProxy.FILE_NAME, Context.MODE_PRIVATE);
        // A complete line "785 50" followed by "79" with no newline: only the complete line is
        // read.
        out.write((today + "\n785 50\n79").getBytes());
        out.close();
        List<Pair<Integer, Integer>> points = today();
        assertEquals(1, points.size());
        assertEquals(50, (int) points.get(0).second);
    }
}
