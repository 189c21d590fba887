/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package c.e.b.b.a.v;

import android.content.Context;

import c.e.b.b.a.b_2;
import c.e.b.b.a.j;

/** A native ad: advertiser, body, call to action, headline, icon, images, price, star rating, store, media, video. */
public abstract class e_2 {
    public abstract Object a();

    public abstract Object b();

    public abstract Object c();

    public abstract Object d();

    public abstract Object e();

    public abstract Object f();

    public abstract Object g();

    public abstract Object h();

    public abstract Object i();

    public abstract Object j();

    public abstract Object k();

    public void destroy() {
    }

    /** Requests one native ad; with no ad server the ad listener hears no fill. */
    public static void load(Context context, String adUnitId, a loaded, b_2 listener) {
        // The loaded listener is never called here, unlike the SDK on success, so no native ad
        // object is ever created.
        c.e.b.b.a.e_2.answerNoFill(() -> listener.h(j.noFill()));
    }

    /** Native ad loaded listener. */
    public interface a {
        void a(e_2 ad);
    }
}
