/*
 * Builds and shows an exit-confirmation dialog that either lists other apps through
 * MoreAppsAdapter or hosts a native ad from NativeAdManager. show() decides whether to appear,
 * builds the dialog on its first call, and reuses it later, reshuffling the app list each time.
 * The color, gift and listener fields are read only while the dialog is built, so they must be set
 * before the first show(). The yes button dismisses the dialog and finishes the activity; the no
 * button only cancels the dialog.
 */
package app.ads.dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AppHelper;
import app.ads.R;
import app.ads.dialog.MoreAppsAdapter.OnMoreAppClickListener;
import app.ads.manager.NativeAdManager;
import app.ads.model.MoreApp;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;
import java.util.Random;

public class MoreAppsDialog implements View.OnClickListener, MoreAppsAdapter.OnMoreAppClickListener {

    public final Activity activity;
    public final List<MoreApp> moreApps;
    public final NativeAdManager adManager;

    public AlertDialog dialog;
    public MoreAppsAdapter adapter;
    /**
     * Optional overrides for colors and the gift image; null leaves the layout defaults.
     */
    public Integer buttonTint;
    public Integer textColor;
    public Integer titleColor;
    public Integer giftRes;
    public OnMoreAppClickListener moreAppListener;

    /**
     * When true, show() picks giftIndex from 1 to 5 on the first build; -1 means no gift-themed
     * image or button color.
     */
    public boolean randomGift = true;
    public int giftIndex = -1;

    public MoreAppsDialog(@NonNull Activity activity) {
        this(activity, AppHelper.getMoreApps(activity));
    }

    public MoreAppsDialog(@NonNull Activity activity, @NonNull List<MoreApp> moreApps) {
        this.activity = activity;
        this.moreApps = moreApps;
        this.adManager = new NativeAdManager(activity);
    }

    @Override
    public void onMoreAppClick(MoreApp moreApp) {
        if (moreAppListener != null) {
            moreAppListener.onMoreAppClick(moreApp);
        } else {
            AppHelper.openStoreListing(activity, moreApp.getPackageName());
        }
    }

    public final void createStandardDialog() {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_more_apps, null, false);

        ImageView giftView = view.findViewById(R.id.iv_gift);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        MaterialButton yesBtn = view.findViewById(R.id.btn_yes);
        MaterialButton noBtn = view.findViewById(R.id.btn_no);
        TextView tvConfirmExit = view.findViewById(R.id.tv_confirm_exit);

        recyclerView.setAdapter(adapter = new MoreAppsAdapter(activity, moreApps, this));
        recyclerView.setHasFixedSize(true);

        yesBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);

        // Gift theme first: for example, giftIndex 3 loads the ma_gift_3 image and tints both
        // buttons with ma_button_3.
        if (giftIndex != -1) {
            giftView.setImageResource(activity.getResources()
                    .getIdentifier("ma_gift_" + giftIndex, "drawable", activity.getPackageName()));
            int colorRes = activity.getResources().getIdentifier("ma_button_" + giftIndex,
                    "color", activity.getPackageName());
            yesBtn.setBackgroundTintList(ContextCompat.getColorStateList(activity, colorRes));
            noBtn.setBackgroundTintList(ContextCompat.getColorStateList(activity, colorRes));
        }

        // Explicit overrides run after the gift theme so they win over it; giftRes likewise
        // replaces the gift image.
        if (buttonTint != null) {
            yesBtn.setBackgroundTintList(ColorStateList.valueOf(buttonTint));
            noBtn.setBackgroundTintList(ColorStateList.valueOf(buttonTint));
        }

        if (textColor != null) {
            yesBtn.setTextColor(textColor);
            noBtn.setTextColor(textColor);
        }

        if (giftRes != null) {
            giftView.setImageResource(giftRes);
        }

        if (titleColor != null) tvConfirmExit.setTextColor(titleColor);

        // The title color also tints app names; it is set before the dialog is shown, so rows
        // created later pick it up.
        if (titleColor != null) {
            adapter.setTintColor(titleColor);
        }

        dialog = new MaterialAlertDialogBuilder(activity)
                .setView(view)
                .create();
        Window window = dialog.getWindow();
        // Clears the default window background so only the inflated layout draws one.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public final void createNativeAdDialog() {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_native_ads, null, false);

        FrameLayout nativeAdLayout = view.findViewById(R.id.fl_native_ads);
        MaterialButton yesBtn = view.findViewById(R.id.btn_yes);
        MaterialButton noBtn = view.findViewById(R.id.btn_no);

        // If no native ad can be placed, the list dialog is built instead; only that fallback sets
        // adapter.
        if (!adManager.populateNativeAdView(nativeAdLayout,
                R.layout.admob_native_ad_view, R.layout.startapp_native_ad_view)) {
            createStandardDialog();
            return;
        }

        yesBtn.setOnClickListener(this);
        noBtn.setOnClickListener(this);

        if (giftIndex != -1) {
            int colorRes = activity.getResources().getIdentifier("ma_button_" + giftIndex,
                    "color", activity.getPackageName());
            yesBtn.setBackgroundTintList(ContextCompat.getColorStateList(activity, colorRes));
            noBtn.setBackgroundTintList(ContextCompat.getColorStateList(activity, colorRes));
        }

        if (buttonTint != null) {
            yesBtn.setBackgroundTintList(ColorStateList.valueOf(buttonTint));
            noBtn.setBackgroundTintList(ColorStateList.valueOf(buttonTint));
        }

        if (textColor != null) {
            yesBtn.setTextColor(textColor);
            noBtn.setTextColor(textColor);
        }

        dialog = new MaterialAlertDialogBuilder(activity)
                .setView(view)
                .create();
    }

    public void cancelDialog() {
        if (dialog != null) dialog.cancel();
    }

    public void destroyNativeAds() {
        adManager.destroy();
    }

    public void dismissDialog() {
        if (dialog != null) dialog.dismiss();
    }

    public void setMoreAppClickListener(OnMoreAppClickListener listener) {
        this.moreAppListener = listener;
    }

    /**
     * @return false if Pro Version is purchased or no internet connection or no data is available
     */

    public boolean show() {
        // Returns false for pro users, when offline, or when there is neither an app to list nor a
        // loaded ad.
        if (AppHelper.isProVersionPurchased(activity)
                || !AppHelper.isNetworkConnected(activity)
                || (moreApps.isEmpty() && !adManager.isAdReady())) {
            return false;
        }

        // If the dialog is already on screen, it is left as is and still counts as shown.
        if (dialog == null) {
            if (randomGift) {
                giftIndex = new Random().nextInt(5) + 1;
            }
            if (adManager.isAdReady()) {
                createNativeAdDialog();
            } else {
                createStandardDialog();
            }
        } else if (dialog.isShowing()) {
            return true;
        }

        // Reshuffles the visible apps before each showing; a native-ad dialog has no adapter, so
        // it is skipped.
        if (adapter != null) {
            adapter.reset();
        }

        dialog.show();
        return true;
    }

    @Override
    public void onClick(View view) {
        // Yes dismisses the dialog and finishes the hosting activity; any other clicked view, such
        // as the no button, only cancels.
        if (view.getId() == R.id.btn_yes) {
            dismissDialog();
            activity.finish();
            return;
        }
        cancelDialog();
    }
}
