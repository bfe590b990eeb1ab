// Stands in for the maker's SDK (tech.sud.logger.LogUtils), which cannot be had: called members only.
package tech.sud.logger;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tech.sud.base.utils.Utils;

/**
 * The SDK's file logger: each line goes to logcat and is appended to a daily file under
 * files/sud/mgp/sdklog, which the log report reads back through {@link #getLogFiles()}.
 */
public final class LogUtils {
    private static final String DIR = "sud/mgp/sdklog";

    private LogUtils() {
    }

    /** Logs a line to logcat and appends it, with a timestamp and the tag, to today's log file. */
    public static void file(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        File dir = logDir();
        if (dir == null) {
            return;
        }
        Date now = new Date();
        String name = "sud_" + new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(now) + ".log";
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now) + " " + tag + ": " + msg + "\n";
        synchronized (LogUtils.class) {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return;
            }
            try (Writer writer = new FileWriter(new File(dir, name), true)) {
                writer.write(line);
            } catch (IOException e) {
                Log.w(tag, "log file write failed", e);
            }
        }
    }

    /** The stack trace of a throwable as text, causes included. */
    public static String getErrorInfo(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        throwable.printStackTrace(writer);
        writer.flush();
        return out.toString();
    }

    /** The log files written so far, oldest first; an empty list when there are none. */
    public static List<File> getLogFiles() {
        File dir = logDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return new ArrayList<>();
        }
        Arrays.sort(files);
        return new ArrayList<>(Arrays.asList(files));
    }

    private static File logDir() {
        Context app = Utils.getApp();
        return app == null ? null : new File(app.getFilesDir(), DIR);
    }
}
