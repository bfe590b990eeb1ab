/*
 * Captures the outcome of an MD5 check at construction and passes it unchanged to the listener
 * when run. All fields are final, so posting the same instance again repeats the same call.
 */
package app.services;

import java.io.File;

import app.preload.PreloadListener;

/** Tells the listener, on the UI thread, whether the file's MD5 matched the expected one. */
public final class PreloadResultRunnable implements Runnable {
    public final PreloadListener listener;
    public final File file;
    public final String checkMd5;
    public final boolean isMatch;
    public final String fileMd5;

    public PreloadResultRunnable(PreloadListener listener, File file, String checkMd5, boolean isMatch, String fileMd5) {
        this.listener = listener;
        this.file = file;
        this.checkMd5 = checkMd5;
        this.isMatch = isMatch;
        this.fileMd5 = fileMd5;
    }

    @Override
    public void run() {
        // Forwards all four captured values exactly as given; the comparison itself was done
        // before this object was built.
        listener.onMd5Checked(file, checkMd5, isMatch, fileMd5);
    }
}
