/*
 * Shows the installed apps with their lock state and lets the user lock or unlock them.
 * LockListLoadTask loads the list in the background, and onLocksLoaded appends two category rows
 * before handing it to the adapter. A tap on a row flips its lock state in LockDatabase. A tap on
 * a category row flips every app in that group. Local broadcasts keep the list in step:
 * PROFILE_APPLIED triggers a full reload, and APP_INSTALLED or APP_REMOVED changes a single row.
 * The shouldLoad flag, set through markSkipLoad, lets exactly one later loadApps call pass without
 * reloading.
 */
package com.a4u.applock.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.applist.AppListAdapter;
import app.lock.reset.LockDatabase;
import app.lock.reset.LockListLoadTask;
import app.lock.reset.LockUtils;
import app.lock.reset.Prefs;

import com.a4u.applock.R;
import com.a4u.applock.activity.MainActivity;
import com.a4u.applock.model.LockInfo;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.List;

public class AppList extends Fragment
        implements AppListAdapter.OnItemClickListener, LockListLoadTask.LockListListener {

    /**
     * Set in onAttach; the cast means the host activity must be a MainActivity.
     */
    public MainActivity mainActivity;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public CircularProgressIndicator progressIndicator;
    public AppListAdapter adapter;
    public MenuItem searchItem;
    /**
     * True while another app or a settings screen launched from the row popup is in front; onStart
     * clears it on return.
     */
    public boolean awaitingExternalApp;

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so adapter and the views
     * already exist whenever a broadcast arrives.
     */
    public final BroadcastReceiver appChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;

            switch (action) {
                case "com.a4u.applock.PROFILE_APPLIED":
                    loadApps();
                    break;
                case "com.a4u.applock.APP_INSTALLED": {
                    final LockInfo info = intent.getParcelableExtra("lock_info");
                    // An install adds or updates one row in place instead of reloading the whole
                    // list.
                    adapter.addOrUpdate(info, true);
                    break;
                }
                case "com.a4u.applock.APP_REMOVED": {
                    final LockInfo info = intent.getParcelableExtra("lock_info");
                    adapter.remove(info);
                    break;
                }
            }
        }
    };

    /**
     * When false, the next loadApps call only sets this back to true and loads nothing, so one
     * skip is used up per markSkipLoad.
     */
    public boolean shouldLoad = true;
    /**
     * Non-null only while a load is running; onLocksLoaded and cancelLoad set it back to null, and
     * markSkipLoad checks it.
     */
    public AsyncTask loadTask;

    /**
     * Handles the long-press popup for one app and returns true for every known item id, so the
     * popup treats the click as consumed. Before each launch the flag is set and a package name is
     * saved through LockUtils, and onStart uses the flag on return. If a launch throws, the flag
     * is reset so onStart leaves the preference alone.
     */
    private boolean onAppMenuItem(String packageName, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_app_info:
                try {
                    awaitingExternalApp = true;
                    // The details and uninstall screens belong to the system settings app, so its
                    // package name is saved here instead of the target app's.
                    LockUtils.saveLastLoadPackage(mainActivity, "com.android.settings");
                    final Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                } catch (Exception e) {
                    awaitingExternalApp = false;
                }
                return true;

            case R.id.action_open_app:
                try {
                    final Intent intent = mainActivity.getPackageManager().getLaunchIntentForPackage(packageName);
                    if (intent != null) {
                        awaitingExternalApp = true;
                        LockUtils.saveLastLoadPackage(mainActivity, packageName);
                        // NEW_TASK together with CLEAR_TASK starts the target app in a fresh task
                        // of its own rather than on top of this one.
                        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else {
                        // The app has no launch intent, for example when it has no launcher
                        // activity, so nothing is started and the flag stays false.
                        awaitingExternalApp = false;
                    }
                } catch (Exception e) {
                    awaitingExternalApp = false;
                }
                return true;

            case R.id.action_view_on_google_play:
                // The flag takes the helper's boolean result, so onStart clears the preference
                // only when the helper reports that it started something.
                awaitingExternalApp = LockUtils.openPlayStore(mainActivity, packageName);
                return true;

            case R.id.action_uninstall:
                try {
                    awaitingExternalApp = true;
                    LockUtils.saveLastLoadPackage(mainActivity, "com.android.settings");
                    startActivity(new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + packageName)));
                } catch (Exception e) {
                    awaitingExternalApp = false;
                }
                return true;
        }

        return false;
    }

    @Override
    public void onClick(View view, LockInfo info) {
        // Category rows stand for a whole group: the adapter flips the group and returns the
        // changed items, which are then written to the database one at a time. An ordinary row
        // flips its own flag, is saved, and has only its row redrawn.
        if (info.isSensitiveCategory()) {
            updateLockInfoList(adapter.toggleSensitiveApps());
        } else if (info.isGeneralCategory()) {
            updateLockInfoList(adapter.toggleGeneralApps());
        } else {
            info.setLocked(!info.isLocked());
            LockDatabase.getInstance(mainActivity).updateLockInfo(info);
            adapter.updateItem(info);
        }
    }

    @Override
    public boolean onLongClick(View view, LockInfo info) {
        // Category rows get no popup, so a long press acts like a tap on them. Returning true
        // consumes the long press in both cases.
        if (info.isSensitiveCategory() || info.isGeneralCategory()) {
            onClick(view, info);
        } else {
            final PopupMenu popup = new PopupMenu(mainActivity, view);
            popup.inflate(R.menu.item_app_popup);
            // System apps cannot be uninstalled by the user, so the store and uninstall entries
            // are removed from their popup.
            if ((info.getAppInfo().flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                popup.getMenu().removeItem(R.id.action_view_on_google_play);
                popup.getMenu().removeItem(R.id.action_uninstall);
            }
            final String packageName = info.getPackageName();
            popup.setOnMenuItemClickListener(item -> onAppMenuItem(packageName, item));
            popup.show();
        }
        return true;
    }

    @Override
    public void onLocksLoaded(List<LockInfo> data) {
        // Cleared first so markSkipLoad sees no running load and cancelLoad has nothing to cancel.
        loadTask = null;

        // The two category rows are appended after the loaded apps, so the list passed in must be
        // mutable.
        data.add(LockInfo.createSensitiveCategory());
        data.add(LockInfo.createGeneralCategory());

        adapter.setAll(data);
        progressIndicator.hide();
        // The list and empty view were both hidden by loadApps; this shows whichever one fits the
        // new contents.
        updateEmptyState();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only records a skip when no load is running, so a load already in progress is not
        // affected.
        markSkipLoad();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.app_list, menu);
        searchItem = menu.findItem(R.id.action_search);

        // The listener is attached only while the search view is expanded, so query changes at
        // other times do not filter the adapter. Each change scrolls to the top so the first match
        // is visible.
        final SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.filter(newText);
                recyclerView.scrollToPosition(0);
                return true;
            }
        };

        final SearchView searchView = (SearchView) searchItem.getActionView();
        // Removes the default maximum width so the expanded search view can use the whole toolbar
        // width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchView.setOnQueryTextListener(queryTextListener);
                mainActivity.hideNavigation();
                emptyView.setVisibility(View.GONE);
                adapter.filter(null);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchView.setOnQueryTextListener(null);
                mainActivity.showNavigation();
                // The filter is reset after the query listener has been detached, then the empty
                // view or list is shown again according to the full data.
                adapter.resetFilter();
                updateEmptyState();
                return true;
            }
        });
        // The menu can be created before onViewCreated has built the adapter, so a null adapter
        // keeps search hidden until updateEmptyState shows it.
        searchItem.setVisible(adapter != null && !adapter.hasNoApps());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_app_list, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        emptyView = view.findViewById(R.id.tv_empty);
        progressIndicator = view.findViewById(R.id.progress_bar);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops a running load so its callback does not reach views that are being destroyed.
        cancelLoad();
        LocalBroadcastManager.getInstance(mainActivity).unregisterReceiver(appChangeReceiver);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs when the user comes back from an app started through the popup; the saved-package
        // entry is removed and the flag reset so this happens once per launch.
        if (awaitingExternalApp) {
            Prefs.getInstance(mainActivity).remove("last_load_package_name");
            awaitingExternalApp = false;
        }
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new AppListAdapter(mainActivity);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.a4u.applock.APP_INSTALLED");
        filter.addAction("com.a4u.applock.APP_REMOVED");
        filter.addAction("com.a4u.applock.PROFILE_APPLIED");
        LocalBroadcastManager.getInstance(mainActivity).registerReceiver(appChangeReceiver, filter);

        loadApps();
    }

    /**
     * cancel(true) may interrupt the background work. The field is set to null even when the task
     * was already cancelled, so a later check sees no load running.
     */
    public final void cancelLoad() {
        if (loadTask == null) return;
        if (!loadTask.isCancelled()) loadTask.cancel(true);
        loadTask = null;
    }

    // Skips the next reload when no load is running.
    public void markSkipLoad() {
        if (loadTask == null) {
            shouldLoad = false;
        }
    }

    /**
     * Needs the views from onCreateView, because it hides both the list and the empty view and
     * shows the progress indicator until onLocksLoaded runs. Any earlier load is cancelled first,
     * so at most one load runs at a time.
     */
    public final void loadApps() {
        if (shouldLoad) {
            cancelLoad();
            progressIndicator.show();
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadTask = new LockListLoadTask(mainActivity, this).execute();
        } else {
            shouldLoad = true;
        }
    }

    public final void updateLockInfoList(List<LockInfo> lockInfoList) {
        for (LockInfo info : lockInfoList) {
            LockDatabase.getInstance(mainActivity).updateLockInfo(info);
        }
    }

    /**
     * searchItem is null until the options menu is created, so it is checked before its visibility
     * is changed.
     */
    public final void updateEmptyState() {
        if (adapter.hasNoApps()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            if (searchItem != null) searchItem.setVisible(false);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (searchItem != null) searchItem.setVisible(true);
        }
    }

}
