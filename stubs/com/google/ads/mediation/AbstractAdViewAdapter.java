/*
 * Stand-in for the Google Mobile Ads SDK (no registry serves it), under the names the app calls.
 * There is no ad server here: every request ends in "no fill".
 */
package com.google.ads.mediation;

import c.e.b.b.a.a0.a;

/** Base of the mediation adapters. */
public abstract class AbstractAdViewAdapter {
    public a mInterstitialAd;
}
