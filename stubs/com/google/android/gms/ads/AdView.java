/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import c.e.b.b.a.b_2;
import c.e.b.b.a.e_2;
import c.e.b.b.a.f_2;
import c.e.b.b.a.j;

/** A banner view: {@code b(request)} loads, {@code a()} destroys, {@code c()} pauses, {@code d()} resumes. */
public class AdView extends FrameLayout {
    public String adUnitId;
    public f_2 adSize;
    public b_2 adListener;
    public boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(f_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(b_2 adListener) {
        this.adListener = adListener;
    }

    public void b(e_2 request) {
        e_2.answerNoFill(() -> {
            if (!destroyed && adListener != null) adListener.h(j.noFill());
        });
    }

    public void a() {
        destroyed = true;
    }

    /**
     * Empty here, as is d, unlike the SDK's pause and resume.
     */
    public void c() {
    }

    public void d() {
    }
}
