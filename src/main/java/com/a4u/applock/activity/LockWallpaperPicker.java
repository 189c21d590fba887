/*
 * Lets the user pick a lock wallpaper from two pager tabs, titled recommended and device, linked
 * to a bubble navigation bar. The tabs are built only once READ_EXTERNAL_STORAGE is granted.
 * Without it, a non-cancelable dialog explains the need, and its OK button asks through
 * PermissionRequester; denial closes the screen. Permission and settings results are handed back
 * to the requester, and pager swipes and bar taps each update the other and set the matching
 * title.
 */
package com.a4u.applock.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import app.applist.TabsAdapter;
import app.lock.reset.LockUtils;
import app.permission.PermissionCallback;
import app.permission.PermissionRequester;

import com.a4u.applock.R;
import com.a4u.applock.fragment.DeviceWallpaper;
import com.a4u.applock.fragment.RecommendedWallpaper;
import com.a4u.applock.widget.MyViewPager;
import com.a4u.bubblenavigation.BubbleNavigationLinearView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class LockWallpaperPicker extends BaseActivity {

    public BubbleNavigationLinearView navigationView;
    public MyViewPager viewPager;
    public PermissionRequester permissionRequester;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_wallpaper_picker);

        navigationView = findViewById(R.id.navigation);
        viewPager = findViewById(R.id.view_pager);
        setSupportActionBar(findViewById(R.id.toolbar));

        // Not null here because the toolbar was just installed as the support action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!PermissionRequester.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (permissionRequester == null) {
                permissionRequester = new PermissionRequester(this);
                permissionRequester.setShowCancel(true);
                permissionRequester.setTitleRes(R.string.warning);
                permissionRequester.setMessageRes(R.string.storage_permission_desc);
                permissionRequester.setSettingsListener(this::openSettings);
            }

            // With setCancelable(false) the only way out is OK, which starts the permission
            // request.
            new MaterialAlertDialogBuilder(this)
                    .setCancelable(false)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.storage_permission_desc)
                    .setPositiveButton(R.string.ok, this::requestStoragePermission)
                    .show();
        } else {
            setupPages();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (permissionRequester != null) {
            // Only the request code is passed on; the result code and data are not used here.
            permissionRequester.handleSettingsResult(requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequester != null) {
            permissionRequester.handlePermissionResult(requestCode);
        }
    }

    /**
     * Given to the requester as its settings listener, so the settings package is stored through
     * LockUtils whenever that listener fires.
     */
    private void openSettings() {
        LockUtils.saveLastLoadPackage(this, "com.android.settings");
    }

    private void requestStoragePermission(DialogInterface dialogInterface, int which) {
        permissionRequester.requestPermissions(new PermissionCallback() {

            @Override
            public void onGranted() {
                setupPages();
            }

            @Override
            public void onDenied() {
                // Denial closes the picker without the tabs ever being built.
                finish();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void onNavItemChanged(View view, int position) {
        // When the page actually changes, this also fires onPageSelected, which marks the bar item
        // and sets the same title again.
        viewPager.setCurrentItem(position);
        switch (position) {
            case 0:
                setTitle(R.string.recommended);
                break;

            case 1:
                setTitle(R.string.device);
                break;
        }
    }

    public final void setupPages() {
        // Tab order must match both switch statements: position 0 is recommended, position 1 is
        // device.
        TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager());
        adapter.addFragment(new RecommendedWallpaper(), getString(R.string.recommended));
        adapter.addFragment(new DeviceWallpaper(), getString(R.string.device));

        viewPager.setAdapter(adapter);
        // Keeps the bar and the title in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                navigationView.setCurrentActiveItem(position);
                switch (position) {
                    case 0:
                        setTitle(R.string.recommended);
                        break;

                    case 1:
                        setTitle(R.string.device);
                        break;
                }
            }
        });

        // Bar taps do nothing until this runs, that is until the storage permission is granted.
        navigationView.setNavigationChangeListener(this::onNavItemChanged);
    }

}
