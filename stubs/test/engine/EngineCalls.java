// Stand-in for the native engine's receiving side (no .so): the shadows in this package record every
// callback the Java modules make into the engine, so tests can read what the engine would get.
package engine;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Calls made into the engine, in arrival order: the native method's name and its arguments.
 */
public final class EngineCalls {
    private static final List<Object[]> calls = new ArrayList<>();
    private static final List<String> names = new ArrayList<>();

    private EngineCalls() {
    }

    public static synchronized void record(String name, Object... args) {
        names.add(name);
        calls.add(args);
    }

    public static synchronized void clear() {
        names.clear();
        calls.clear();
    }

    /** The arguments of every call of that name, oldest first. */
    public static synchronized List<Object[]> of(String name) {
        List<Object[]> out = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).equals(name)) {
                out.add(calls.get(i));
            }
        }
        return out;
    }

    /** Names of all calls, oldest first. */
    public static synchronized List<String> names() {
        return new ArrayList<>(names);
    }

    /**
     * Runs the main looper until `count` calls of that name have arrived (worker threads post their
     * results there), or fails after `timeoutMs`. Returns the calls.
     */
    public static List<Object[]> await(String name, int count, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Object[]> got = of(name);
            if (got.size() >= count) {
                return got;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("engine did not get " + count + " x " + name + " in " + timeoutMs
                        + " ms; calls: " + names());
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
