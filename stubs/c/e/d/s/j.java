/*
 * Stand-in for Firebase Remote Config (no registry serves it), under the names the app calls.
 * There is no config server here: every key reads as one the server never sent ("" and 0).
 */
package c.e.d.s;

/** Remote config settings, built with {@code new j.b_2().d(interval).c()}. */
public class j {
    public final long minimumFetchIntervalSeconds;

    public j(long minimumFetchIntervalSeconds) {
        this.minimumFetchIntervalSeconds = minimumFetchIntervalSeconds;
    }

    public static class b_2 {
        public long interval = 43200;

        public b_2 d(long seconds) {
            // Negative seconds are kept here; the library's builder rejects them.
            interval = seconds;
            return this;
        }

        public j c() {
            return new j(interval);
        }
    }
}
