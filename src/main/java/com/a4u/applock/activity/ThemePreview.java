/*
 * Previews a wallpaper, given as the intent's data Uri, on a sample lock layout chosen by the
 * theme preference, and saves it when the user applies it. startPreview is the entry point that
 * sets the Uri. Apply passes through showInterstitial before applyTheme saves the wallpaper and
 * closes the screen.
 */
package com.a4u.applock.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import app.lock.reset.LockUtils;
import app.lock.reset.Prefs;
import com.bumptech.glide.Glide;

import com.a4u.applock.R;

public class ThemePreview extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme value 1 picks the PIN preview layout and any other number the pattern one, the
        // same rule Splash uses to pick the unlock screen.
        setContentView(Integer.parseInt(Prefs.getInstance(this).getStringWithDefault(getString(R.string.key_theme), "0")) == 1 ? R.layout.activity_pin_preview : R.layout.activity_pattern_preview);

        ImageView background = findViewById(R.id.iv_lock_bg);
        Uri uri = getIntent().getData();
        Glide.with(this).load(uri)
                .placeholder(R.drawable.lock_bg_1).into(background);

        // actions
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
        findViewById(R.id.tv_apply).setOnClickListener(v -> onApplyClicked(uri, v));
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onApplyClicked(Uri uri, View view) {
        // Without a Uri, Apply does nothing.
        if (uri != null) {
            // The wallpaper is saved and the screen closed whatever value adShown holds.
            showInterstitial(adShown -> applyTheme(uri, adShown));
        }
    }

    private void applyTheme(Uri uri, boolean adShown) {
        LockUtils.saveWallpaper(this, uri);
        finish();
    }

    public static void startPreview(Context context, Uri uri) {
        context.startActivity(new Intent(context, ThemePreview.class).setData(uri));
    }
}
