/*
 * Robolectric tests of the lock-wallpaper picker. A fake MediaStore provider supplies device
 * images. The picker shows bundled wallpapers on its first tab and qualifying device images on its
 * second, and applying a choice from ThemePreview stores it through LockUtils. The second test
 * covers the storage permission flow: the explanation dialog leads to a request, a denial shows a
 * warning, and permissionRequester reports a later grant to its callback. The provider is
 * registered and filled before the picker starts, since the tabs are checked right after start.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import app.applist.TabsAdapter;
import app.lock.reset.LockUtils;
import app.permission.PermissionCallback;

import com.a4u.applock.activity.LockWallpaperPicker;
import com.a4u.applock.activity.ThemePreview;
import com.a4u.applock.fragment.DeviceWallpaper;
import com.a4u.applock.fragment.RecommendedWallpaper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

public class WallpaperTest extends AppTestCase {

    /** The device's image store: rows of id, width and height. */
    public static class Images extends ContentProvider {
        /**
         * Rows in insertion order; each id equals its 1-based position, so the Nth insert gets id
         * N.
         */
        final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) {
            // The URI and any other values are ignored; only width and height are kept.
            rows.add(new Object[]{rows.size() + 1L, values.getAsInteger(MediaStore.Images.ImageColumns.WIDTH), values.getAsInteger(MediaStore.Images.ImageColumns.HEIGHT)});
            return ContentUris.withAppendedId(uri, rows.size());
        }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every row is returned whatever the selection or order, so the size filtering checked
            // below happens in the picker. addRow throws unless the projection has exactly three
            // columns, matching id, width and height.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private void addImage(int width, int height) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.WIDTH, width);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
        app.getContentResolver().insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL), values);
    }

    @Test
    public void bundledAndLargeDeviceImagesAreOfferedAndApplyStoresTheChoice() {
        // Registers the fake provider under the media authority so the app's content resolver
        // reaches it.
        Robolectric.buildContentProvider(Images.class).create(MediaStore.AUTHORITY);
        // Images 1 (1080x1920) and 3 (360x360) are offered later, while 2 (200x300) and 4
        // (359x2000) are not, which fits a rule that both sides be at least 360.
        addImage(1080, 1920);
        addImage(200, 300);
        addImage(360, 360);
        addImage(359, 2000);
        // Granted up front so the picker reads device images without the permission dialog the
        // second test goes through.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        LockWallpaperPicker picker = start(LockWallpaperPicker.class);
        TabsAdapter tabs = (TabsAdapter) picker.viewPager.getAdapter();
        RecommendedWallpaper recommended = tabs.getFragment(0);
        DeviceWallpaper device = tabs.getFragment(1);
        assertEquals(3, recommended.adapter.getItemCount());
        // Bundled wallpapers are android.resource URIs to drawables.
        assertEquals(Uri.parse("android.resource://com.a4u.applock/drawable/lock_bg_3"), recommended.adapter.wallpapers.get(2));
        Uri external = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        assertEquals(List.of(ContentUris.withAppendedId(external, 1), ContentUris.withAppendedId(external, 3)), device.adapter.wallpapers);

        // The second navigation item switches both the pager page and the title.
        click(picker.navigationView.getChildAt(1));
        assertEquals(1, picker.viewPager.getCurrentItem());
        assertEquals(app.getString(R.string.device), picker.getTitle().toString());

        // Tapping the second recommended image opens ThemePreview for it.
        click(holderAt(recommended.recyclerView, 1).itemView);
        Intent preview = nextStarted();
        assertEquals(ThemePreview.class.getName(), preview.getComponent().getClassName());

        ThemePreview screen = start(ThemePreview.class, preview);
        click(screen.findViewById(R.id.tv_apply));
        assertTrue(screen.isFinishing());
        // Apply stores the previewed URI, and the recommended tab then marks that URI as selected.
        assertEquals(recommended.adapter.wallpapers.get(1), LockUtils.getWallpaperUri(app));
        assertEquals(LockUtils.getWallpaperUri(app), recommended.adapter.selectedUri);
    }

    @Test
    public void deniedStorageShowsTheWarningAndALaterGrantedRequestIsReportedGranted() {
        LockWallpaperPicker picker = start(LockWallpaperPicker.class);
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest storage = shadowOf(picker).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.READ_EXTERNAL_STORAGE), List.of(storage.requestedPermissions));
        // -1 is PackageManager.PERMISSION_DENIED, so this reports a refusal, which brings up the
        // storage warning.
        picker.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions, new int[]{-1});
        idle();
        assertEquals(app.getString(R.string.storage_permission_desc), text(latestDialog().getWindow().getDecorView(), android.R.id.message));

        List<String> heard = new ArrayList<>();
        picker.permissionRequester.requestPermissions(new PermissionCallback() {
            @Override public void onGranted() { heard.add("granted"); }
            @Override public void onDenied() { heard.add("denied"); }
        }, Manifest.permission.CAMERA);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest camera = shadowOf(picker).getLastRequestedPermission();
        // 0 is PERMISSION_GRANTED, and the permission is also granted on the shadow first; the
        // callback hears granted only, never denied.
        picker.onRequestPermissionsResult(camera.requestCode, camera.requestedPermissions, new int[]{0});
        assertEquals(List.of("granted"), heard);
    }
}
