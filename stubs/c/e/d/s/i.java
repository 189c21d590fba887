/*
 * Stand-in for Firebase Remote Config (no registry serves it), under the names the app calls.
 * There is no config server here: every key reads as one the server never sent ("" and 0).
 */
package c.e.d.s;

import java.util.HashMap;
import java.util.Map;

/** Remote config: {@code d()} the instance, {@code g} a string, {@code f} a long, {@code r} settings, {@code c()} activate. */
public class i {
    public static i instance;

    public j settings;
    public final Map<String, String> activated = new HashMap<>();

    public static synchronized i d() {
        if (instance == null) {
            instance = new i();
        }
        return instance;
    }

    public String g(String key) {
        String value = activated.get(key);
        return value == null ? "" : value;
    }

    public long f(String key) {
        try {
            return Long.parseLong(g(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public Task r(j settings) {
        this.settings = settings;
        return new Task(true);
    }

    /** Activates the last fetched values: none were fetched here. */
    public boolean c() {
        return false;
    }

    /** A completed task. */
    public static class Task {
        public final boolean successful;

        public Task(boolean successful) {
            this.successful = successful;
        }

        public Task b(Listener listener) {
            // The listener runs at once on the caller's thread, before b returns; Play services
            // Tasks deliver it on the main thread.
            listener.a(this);
            return this;
        }

        public boolean m() {
            return successful;
        }
    }

    public interface Listener {
        void a(Task task);
    }
}
