/*
 * Stores and loads whole strings by file name under getFilesDir; both sides use UTF-8, so read
 * returns what write stored. Errors are logged, with write failing silently and read returning
 * null.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A UTF-8 text file by name in the app's files directory.
 */
public class FileStore {

    public static void write(Context context, String fileName, String content) {
        // FileOutputStream truncates an existing file, so each write replaces the whole content.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null when the file is missing or cannot be read.
     */
    public static String read(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            // read may return fewer bytes than asked, so the loop keeps filling until the buffer
            // is full or the stream ends early; only the n bytes actually read are decoded, and an
            // empty file gives an empty string, not null.
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(data, 0, n, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
