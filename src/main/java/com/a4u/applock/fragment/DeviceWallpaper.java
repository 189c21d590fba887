/*
 * Lists large images found on the device as wallpaper choices. LargeImageScanTask reports each
 * image through onImageFound, which adds it to the grid, and onScanFinished then shows either the
 * grid or the empty message. While the view exists the fragment listens for preference changes, so
 * the highlighted item follows the "lock_wallpaper" setting. The scan and the listener start in
 * onViewCreated and are both stopped in onDestroyView.
 */
package com.a4u.applock.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.applist.WallpaperAdapter;
import app.lock.reset.LargeImageScanTask;
import app.lock.reset.LockUtils;
import app.lock.reset.Prefs;

import com.a4u.applock.R;

public class DeviceWallpaper extends Fragment
        implements SharedPreferences.OnSharedPreferenceChangeListener, LargeImageScanTask.ScanListener {

    public Activity activity;
    public WallpaperAdapter adapter;
    public TextView emptyView;
    public RecyclerView recyclerView;
    public AsyncTask loadTask;

    @Override
    public void onScanFinished() {
        // Cleared so onDestroyView does not try to cancel a scan that has already finished.
        loadTask = null;

        if (adapter.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onImageFound(Uri uri) {
        // Each reported image is added on its own, so the grid fills as the scan goes rather than
        // all at once at the end.
        adapter.addWallpaper(uri);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_device_wallpaper, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.tv_empty);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops a scan that is still running so it does not keep calling back into a destroyed
        // view.
        if (loadTask != null && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }

        Prefs.getInstance(activity).unregisterListener(this);

        super.onDestroyView();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Any other preference change is ignored; only a new wallpaper choice moves the highlight.
        if ("lock_wallpaper".equals(key)) {
            adapter.setSelectedUri(LockUtils.getWallpaperUri(activity));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new WallpaperAdapter(activity, R.layout.item_wallpaper_square);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        loadTask = new LargeImageScanTask(activity, this).execute();

        Prefs.getInstance(activity).registerListener(this);
    }

}
