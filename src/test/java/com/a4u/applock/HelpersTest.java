/*
 * Pins the behavior of small shared helpers under Robolectric: object pools, a scroll-direction
 * listener, an app bar state listener plus the theme accent color, and the feedback form client.
 * Each test feeds a fixed input sequence and checks the exact output, so both the thresholds and
 * the rule against repeated reports are fixed. The feedback test points the static
 * FeedbackApi.retrofit at a local MockWebServer before it calls getService.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;
import androidx.recyclerview.widget.RecyclerView;

import app.feedback.AppBarStateListener;
import app.feedback.FeedbackApi;
import app.lock.reset.ScrollDirectionListener;
import app.pool.factory.FactoryPools;
import app.pool.factory.StateVerifier;
import app.style.util.ThemeUtils;

import com.a4u.applock.activity.Splash;
import com.google.android.material.appbar.AppBarLayout;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

public class HelpersTest extends AppTestCase {

    /**
     * Poolable whose only state is its StateVerifier, so the test can watch the released mark
     * being set and cleared.
     */
    static class Pooled implements FactoryPools.Poolable {
        final StateVerifier verifier = StateVerifier.create();

        @NonNull
        @Override
        public StateVerifier getStateVerifier() {
            return verifier;
        }
    }

    @Test
    public void poolsRecycleResetAndGuardReleasedObjects() {
        // With room for one list, the round trip returns the same list with its "x" removed. A
        // further acquire while that list is out makes a new one.
        Pools.Pool<List<String>> lists = FactoryPools.createListPool(1);
        List<String> list = lists.acquire();
        list.add("x");
        assertTrue(lists.release(list));
        List<String> again = lists.acquire();
        assertSame(list, again);
        assertTrue(again.isEmpty());
        assertNotSame(again, lists.acquire());

        Pools.Pool<Pooled> pool = FactoryPools.createPoolable(2, Pooled::new);
        Pooled pooled = pool.acquire();
        pooled.getStateVerifier().throwIfRecycled();
        pool.release(pooled);
        // A released object's verifier throws IllegalStateException, and reaching the
        // AssertionError means it did not. Acquiring again returns the same object and clears the
        // mark.
        try {
            pooled.getStateVerifier().throwIfRecycled();
            throw new AssertionError("released object must throw");
        } catch (IllegalStateException expected) {
        }
        assertSame(pooled, pool.acquire());
        pooled.getStateVerifier().throwIfRecycled();
    }

    @Test
    public void scrollListenerHidesAfterMoreThan100AndShowsAfterMoreThan50Back() {
        List<String> calls = new ArrayList<>();
        ScrollDirectionListener listener = new ScrollDirectionListener() {
            @Override
            public void onHide() {
                calls.add("hide");
            }

            @Override
            public void onShow() {
                calls.add("show");
            }
        };
        RecyclerView view = new RecyclerView(app);
        // Downward, 60 + 40 = 100 does not hide, and the next 1 makes 101 and hides. Upward, -30 -
        // 20 = 50 does not show, but the later steps do, even with the 5 downward in between.
        for (int dy : new int[]{60, 40, 1, 60, 1, -30, -20, 5, -1, -31, -1}) {
            listener.onScrolled(view, 0, dy);
        }
        assertEquals(List.of("hide", "show"), calls);
    }

    @Test
    public void appBarListenerReportsEachStateOnce() {
        Activity activity = start(Splash.class);
        AppBarLayout bar = new AppBarLayout(activity);
        // A 100-pixel scrolling child in a bar laid out at 100×100 gives a scroll range of 100, so
        // -100 is fully collapsed and 0 fully expanded.
        AppBarLayout.LayoutParams params = new AppBarLayout.LayoutParams(100, 100);
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        bar.addView(new View(activity), params);
        bar.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 100, 100);
        List<Integer> states = new ArrayList<>();
        AppBarStateListener listener = new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, int state) {
                states.add(state);
            }
        };
        // -50 reports 0, 0 reports 1 and -100 reports 2. The repeated 0, the repeated -100 and the
        // final -40 report nothing.
        for (int offset : new int[]{-50, 0, 0, -100, -100, -40}) {
            listener.onOffsetChanged(bar, offset);
        }
        assertEquals(List.of(0, 1, 2), states);

        assertEquals(Color.parseColor("#00897B"), ThemeUtils.getAccentColor(activity));
    }

    @Test
    public void feedbackFormPostsItsFields() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(200));
        server.start();
        try {
            // Retrofit needs a base URL that ends in a slash, and the service's relative path is
            // resolved under it.
            FeedbackApi.retrofit = new Retrofit.Builder().baseUrl(server.url("/forms/d/e/")).build();
            assertEquals(200, FeedbackApi.getService().submitForm("Ann", "ann@example.com", "5", "Nice", "now", "dark").execute().code());
            RecordedRequest request = server.takeRequest();
            assertEquals("/forms/d/e/YOUR_FORM_ID/formResponse", request.getPath());
            // Fields are form-encoded in submitForm's argument order, with the "@" sent as %40.
            assertEquals("entry.490487531=Ann&entry.2038304398=ann%40example.com&entry.1743568336=5"
                    + "&entry.1714725428=Nice&entry.517043849=now&entry.1734910345=dark", request.getBody().readUtf8());
        } finally {
            server.shutdown();
        }
    }
}
