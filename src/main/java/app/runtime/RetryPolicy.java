/*
 * Decides whether a failed network IO operation may be tried again by matching the exception
 * against two static sets of exception classes and capping the attempt count. A positive answer
 * also pauses the calling thread before returning.
 */
package app.runtime;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Iterator;

import javax.net.ssl.SSLException;

public final class RetryPolicy {
    public static final HashSet recoverableTypes;
    public static final HashSet transientTypes;

    static {
        recoverableTypes = new HashSet();
        transientTypes = new HashSet();
        recoverableTypes.add(UnknownHostException.class);
        recoverableTypes.add(SocketException.class);
        transientTypes.add(InterruptedIOException.class);
        transientTypes.add(SSLException.class);
    }

    /**
     * Returns true only when attemptCount is at most 5 and ex is an instance of a listed class;
     * isInstance also matches subclasses. For example, a SocketException at attempt 3 yields true
     * after a 1.5 s pause, while the same exception at attempt 6 yields false and prints its stack
     * trace.
     */
    public static boolean shouldRetry(IOException ex, int attemptCount) {
        boolean isRecoverable = false;
        if(attemptCount <= 5) {
            Iterator recoverableIterator = RetryPolicy.recoverableTypes.iterator();
            while(!isRecoverable && recoverableIterator.hasNext()) {
                if(((Class)recoverableIterator.next()).isInstance(ex)) {
                    isRecoverable = true;
                }
            }

            Iterator transientIterator = RetryPolicy.transientTypes.iterator();
            while(!isRecoverable && transientIterator.hasNext()) {
                if(((Class)transientIterator.next()).isInstance(ex)) {
                    isRecoverable = true;
                }
            }
        }

        if(isRecoverable) {
            // Wait before the caller tries again.
            SystemClock.sleep(1500);
        }
        else {
            ex.printStackTrace();
        }

        return isRecoverable;
    }
}
