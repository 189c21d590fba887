/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package c.e.b.b.a;

/** A load error: a code and a message. */
public class j {
    public static final int NO_FILL = 3;

    public final int code;
    public final String message;

    public j(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static j noFill() {
        return new j(NO_FILL, "No fill.");
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
