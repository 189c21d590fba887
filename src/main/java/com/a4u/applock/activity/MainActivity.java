/*
 * Hosts the app's three tabs, for applications, profiles and settings, in a pager driven by a
 * bubble navigation bar, keeping the page, the bar and the toolbar title in step from either side.
 * Billing results decide whether ads are shown and whether an interstitial is preloaded. A
 * configuration change shows a blocking loading dialog, registers a local receiver and enqueues an
 * app list reload. When the completion broadcast arrives, the receiver unregisters itself, hides
 * the dialog and restarts the activity without animation. Back first returns to the first tab,
 * then tries an exit prompt and a more-apps dialog before closing.
 */
package com.a4u.applock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import app.billing.BillingManager;
import app.ads.dialog.MoreAppsDialog;
import app.ads.model.MoreApp;
import app.core.exit.ExitPrompt;
import app.applist.TabsAdapter;
import app.lock.reset.LockUtils;
import app.lock.reset.Prefs;

import com.a4u.applock.R;
import com.a4u.applock.fragment.AppList;
import com.a4u.applock.fragment.ProfileList;
import com.a4u.applock.fragment.Settings;
import com.a4u.applock.service.LoadAppListService;
import com.a4u.applock.widget.MyViewPager;
import com.a4u.bubblenavigation.BubbleNavigationLinearView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MainActivity extends FingerprintActivity {
    public MyViewPager viewPager;
    public BubbleNavigationLinearView navigationView;
    public TabsAdapter pagerAdapter;

    /**
     * Stays null while the show_rate preference is still true, which is its default, so every use
     * checks for null.
     */
    public MoreAppsDialog moreAppsDialog;

    /**
     * Built on the first showLoadingDialog call and reused by later calls.
     */
    public AlertDialog loadingDialog;

    /**
     * Created in onCreate and its connection ended in onDestroy.
     */
    public BillingManager billingManager;

    // Restarts the activity once the app list has been reloaded
    public final BroadcastReceiver loadCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters before anything else so no later completion broadcast reaches this
            // instance again.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

            hideLoadingDialog();

            // Restarts by launching a fresh MainActivity and finishing this one;
            // overridePendingTransition(0, 0) after both startActivity and finish, together with
            // FLAG_ACTIVITY_NO_ANIMATION, keeps both the opening and the closing transition from
            // animating.
            Intent activityIntent = new Intent(MainActivity.this, MainActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(activityIntent);
            overridePendingTransition(0, 0);
            finish();
            overridePendingTransition(0, 0);
        }
    };

    @Override
    public boolean shouldAuthenticate() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initMoreAppsDialog();

        viewPager = findViewById(R.id.view_pager);
        navigationView = findViewById(R.id.navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The order of these calls fixes positions 0, 1 and 2, which onPageSelected, selectPage,
        // onBackPressed and skipNextAppListLoad all rely on.
        pagerAdapter = new TabsAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new AppList(), getString(R.string.applications));
        pagerAdapter.addFragment(new ProfileList(), getString(R.string.profiles));
        pagerAdapter.addFragment(new Settings(), getString(R.string.settings));

        viewPager.setAdapter(pagerAdapter);
        // With three pages the limit is 2, so every tab's fragment stays alive while another tab
        // is shown.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);
        // Swipes update the bubble bar and the title here; taps on the bar go the other way
        // through selectPage.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                navigationView.setCurrentActiveItem(position);
                switch (position) {
                    case 0: {
                        setTitle(R.string.applications);
                        break;
                    }
                    case 1: {
                        setTitle(R.string.profiles);
                        break;
                    }
                    case 2: {
                        setTitle(R.string.settings);
                        break;
                    }
                }
            }
        });
        // The listener sets the title only on a change, so the first tab's title is set here.
        setTitle(R.string.applications);
        navigationView.setNavigationChangeListener(this::selectPage);

        // When no purchase is found, ads are turned on and an interstitial is preloaded; when one
        // is found, ads are turned off.
        billingManager = new BillingManager(this, new BillingManager.BillingListener() {
            @Override
            public void onNotPurchased() {
                setAdsShown(true);
                preloadInterstitial();
            }

            @Override
            public void onPurchased() {
                setAdsShown(false);
            }
        });
    }

    @Override
    public void onDestroy() {
        // moreAppsDialog stays null when initMoreAppsDialog returns early.
        if (moreAppsDialog != null) {
            moreAppsDialog.destroyNativeAds();
        }
        // Ends the billing connection opened in onCreate before the base teardown runs.
        billingManager.endConnection();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first returns to the first tab. On the first tab the exit prompt is tried, then the
        // more-apps dialog only if the prompt did not show, and the activity closes only if neither
        // consumed the press.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else if (!showExitPrompt() && !showMoreAppsDialog()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The dialog cannot be cancelled, so it stays up until the receiver hides it.
        showLoadingDialog();

        // Reload the app list; the receiver restarts the activity when done
        LocalBroadcastManager.getInstance(this).registerReceiver(loadCompletedReceiver,
                new IntentFilter("com.a4u.applock.LOAD_APP_LIST_COMPLETED"));

        LoadAppListService.enqueue(this);
    }

    /**
     * Returns at once while show_rate is true; only rateApp sets it false, after the store page
     * opens, so the more-apps dialog exists only after that. A later call reuses an existing
     * dialog instead of building another.
     */
    public final void initMoreAppsDialog() {
        if (Prefs.getInstance(this).getBooleanWithDefault("show_rate", true)) {
            return;
        }

        if (moreAppsDialog == null) {
            moreAppsDialog = new MoreAppsDialog(this);

            moreAppsDialog.setMoreAppClickListener((moreApp) -> {
                openMoreApp(moreApp);
            });
        }
    }

    /**
     * Returns false when the dialog was never created, so onBackPressed falls through to closing;
     * otherwise it returns whatever the dialog's show call reports.
     */
    public final boolean showMoreAppsDialog() {
        return moreAppsDialog != null && moreAppsDialog.show();
    }

    private void openMoreApp(MoreApp moreApp) {
        LockUtils.openPlayStore(this, moreApp.getPackageName());
    }

    /**
     * Handles taps on the navigation bar; positions outside 0 to 2 change the page but leave the
     * title as it was.
     */
    private void selectPage(View view, int position) {
        viewPager.setCurrentItem(position);

        switch (position) {
            case 0: {
                setTitle(R.string.applications);
                break;
            }
            case 1: {
                setTitle(R.string.profiles);
                break;
            }
            case 2: {
                setTitle(R.string.settings);
                break;
            }
        }
    }

    /**
     * Assumes page 0 holds the AppList fragment added in onCreate; the cast depends on that tab
     * order.
     */
    public void skipNextAppListLoad() {
        ((AppList) pagerAdapter.getFragment(0)).markSkipLoad();
    }

    public void showNavigation() {
        navigationView.setVisibility(View.VISIBLE);
        viewPager.setSwipeEnable(true);
    }

    /**
     * Hiding the bar also disables swiping, so pages cannot be changed while navigation is hidden.
     */
    public void hideNavigation() {
        navigationView.setVisibility(View.GONE);
        viewPager.setSwipeEnable(false);
    }

    /**
     * Clears show_rate only when the store page was actually opened, which lets initMoreAppsDialog
     * build the more-apps dialog on a later start.
     */
    public final void rateApp() {
        if (LockUtils.openPlayStore(this, "com.a4u.applock")) {
            Prefs.getInstance(this).putBoolean("show_rate", false);
        }
    }

    /**
     * Shows only if the dialog is not already showing, so repeated configuration changes do not
     * stack dialogs.
     */
    public final void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new MaterialAlertDialogBuilder(this)
                    .setView(R.layout.dialog_loading)
                    .setCancelable(false)
                    .create();
        }

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public final void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Builds a new prompt on every call, with rateApp as its rate action, and returns the prompt's
     * show result; onBackPressed treats that result as whether the press was consumed.
     */
    public final boolean showExitPrompt() {
        return new ExitPrompt(this)
                .setOnRateAction(this::rateApp)
                .show();
    }
}
