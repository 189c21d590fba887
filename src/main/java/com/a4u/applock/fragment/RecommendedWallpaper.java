/*
 * Lists the wallpapers bundled with the app as drawable resources named lock_bg_1, lock_bg_2 and
 * so on, each passed to the adapter as an android.resource Uri. The root of the layout is the
 * RecyclerView itself. While the view exists the fragment listens for preference changes, so the
 * highlighted item follows the "lock_wallpaper" setting.
 */
package com.a4u.applock.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.applist.WallpaperAdapter;
import app.lock.reset.LockUtils;
import app.lock.reset.Prefs;

import com.a4u.applock.R;

public class RecommendedWallpaper extends Fragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public Activity activity;
    public RecyclerView recyclerView;
    public WallpaperAdapter adapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast depends on the root element of this layout being a RecyclerView.
        recyclerView = (RecyclerView) inflater
                .inflate(R.layout.fragment_recommended_wallpaper, container, false);
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made at the end of onViewCreated.
        Prefs.getInstance(activity).unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if ("lock_wallpaper".equals(key)) {
            adapter.setSelectedUri(LockUtils.getWallpaperUri(activity));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new WallpaperAdapter(activity, R.layout.item_wallpaper);
        final Resources res = getResources();
        final String resType = "drawable";
        final String resPkg = "com.a4u.applock";

        // Adds the bundled wallpapers lock_bg_1, lock_bg_2, ... until one is missing.
        try {
            // Because i is pre-incremented from 0, the first name tried is lock_bg_1.
            // getIdentifier returns 0 for a missing name: with lock_bg_1 to lock_bg_3 present, the
            // call for lock_bg_4 returns 0, the loop breaks, and three wallpapers are listed.
            int i = 0;
            while (true) {
                final String resName = "lock_bg_" + ++i;
                if (res.getIdentifier(resName, resType, resPkg) > 0) {
                    adapter.addWallpaper(Uri.parse("android.resource://" + resPkg + "/" + resType + "/" + resName));
                } else {
                    break;
                }
            }
        } catch (Exception ignored) {
        }

        // The adapter is attached only after all bundled wallpapers are added. If an exception
        // ends the loop early, the wallpapers already added are kept.
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        Prefs.getInstance(activity).registerListener(this);
    }

}
