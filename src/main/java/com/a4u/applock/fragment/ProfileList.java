/*
 * Lists the saved lock profiles, with built-in "lock all" and "unlock all" entries appended at the
 * end. Profiles are reloaded by ProfileLoadTask on every onStart, so changes made in
 * ProfileAppSelector show up on return, and any load still running is cancelled on onStop. A tap
 * asks for confirmation, then applies the profile through LockDatabase and sends the
 * PROFILE_APPLIED broadcast that AppList listens for. User profiles can also be edited or deleted
 * from a popup; the two built-ins can only be activated. Before the editor opens, the activity is
 * told to skip its next app list load.
 */
package com.a4u.applock.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.applist.ProfileAdapter;
import app.lock.reset.LockDatabase;
import app.lock.reset.ProfileLoadTask;
import app.lock.reset.ScrollDirectionListener;

import com.a4u.applock.R;
import com.a4u.applock.activity.MainActivity;
import com.a4u.applock.activity.ProfileAppSelector;
import com.a4u.applock.model.Profile;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.List;

public class ProfileList extends Fragment
        implements ProfileLoadTask.ProfileListener, ProfileAdapter.ProfileClickListener {

    public MainActivity activity;
    public ProfileAdapter adapter;
    public RecyclerView recyclerView;
    public CircularProgressIndicator progressIndicator;
    public ExtendedFloatingActionButton fab;
    public AsyncTask loadTask;

    /**
     * The FAB is hidden while profiles load, so scrolling up extends it only when no load is
     * running; scrolling down always shrinks it.
     */
    public final ScrollDirectionListener scrollListener = new ScrollDirectionListener() {
        @Override
        public void onShow() {
            if (loadTask == null) {
                fab.extend();
            }
        }

        @Override
        public void onHide() {
            fab.shrink();
        }
    };

    private void activateProfile(Profile profile, DialogInterface dialog, int which) {
        // The lock-all profile locks everything and the unlock-all one unlocks everything. Any other
        // profile locks its own package list. The broadcast then makes AppList reload.
        if (profile.isLockAllProfile()) {
            LockDatabase.getInstance(activity).lockAll();
        } else if (profile.isUnlockAllProfile()) {
            LockDatabase.getInstance(activity).unlockAll();
        } else {
            LockDatabase.getInstance(activity).lockPackages(profile.getLockedApps());
        }
        // The broadcast goes only through the local broadcast manager, so only receivers inside
        // this app, such as AppList, receive it.
        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(new Intent("com.a4u.applock.PROFILE_APPLIED"));
        activity.showInterstitial(null);
    }

    private void deleteProfile(Profile profile, DialogInterface dialog, int which) {
        // Deleted from the database first, then removed from the adapter, so the row goes away
        // without a full reload.
        LockDatabase.getInstance(activity).deleteProfile(profile);
        adapter.removeProfile(profile);
        activity.showInterstitial(null);
    }

    private void editProfile(Profile profile, boolean adShown) {
        // Called before the editor starts so the app list does not reload on return; the profile
        // travels as the "extra_profile" extra, which is what tells the editor to edit rather than
        // create.
        activity.skipNextAppListLoad();
        startActivity(new Intent(activity, ProfileAppSelector.class)
                .putExtra("extra_profile", profile));
    }

    private boolean onProfileMenuItem(Profile profile, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                // The editor is opened from the interstitial callback, so it starts only after
                // showInterstitial calls back.
                activity.showInterstitial(adShown -> editProfile(profile, adShown));
                return true;
            case R.id.action_delete:
                new MaterialAlertDialogBuilder(activity)
                        .setTitle(R.string.confirm)
                        .setMessage(R.string.msg_confirm_delete_profile)
                        .setPositiveButton(R.string.yes, (dialog, which) -> deleteProfile(profile, dialog, which))
                        .setNegativeButton(R.string.no, null)
                        .show();
                return true;
        }

        // Returning false for unknown ids leaves them to the popup's default handling.
        return false;
    }

    /**
     * Opens the same editor as editProfile but without a profile extra, and also skips the next
     * app list load.
     */
    private void onAddProfile(View view) {
        activity.skipNextAppListLoad();
        startActivity(new Intent(activity, ProfileAppSelector.class));
    }

    @Override
    public boolean onItemLongClick(View view, Profile profile) {
        // The built-ins have no edit or delete popup, so a long press on them goes straight to the
        // activation dialog.
        if (profile.isLockAllProfile() || profile.isUnlockAllProfile()) {
            onItemClick(view, profile);
        } else {
            onMoreClick(view, profile);
        }
        return true;
    }

    @Override
    public void onItemClick(View view, Profile profile) {
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.confirm)
                .setMessage(R.string.msg_confirm_activate_profile)
                .setPositiveButton(R.string.yes, (dialog, which) -> activateProfile(profile, dialog, which))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public void onProfilesLoaded(@NonNull List<Profile> data) {
        loadTask = null;
        // The built-ins are appended after the loaded profiles, so they always appear last and the
        // list must be mutable.
        data.add(Profile.createLockAllProfile());
        data.add(Profile.createUnlockAllProfile());
        adapter.setProfiles(data);
        progressIndicator.hide();
        recyclerView.setVisibility(View.VISIBLE);
        fab.show();
    }

    @Override
    public void onMoreClick(View view, Profile profile) {
        // This guard keeps the edit and delete popup away from the built-in entries even when the
        // adapter calls this method directly.
        if (profile.isLockAllProfile() || profile.isUnlockAllProfile()) return;

        final PopupMenu popup = new PopupMenu(activity, view);
        popup.inflate(R.menu.profile_popup);
        popup.setOnMenuItemClickListener(item -> onProfileMenuItem(profile, item));
        popup.show();
    }

    /**
     * At most one load runs at a time: loadProfiles calls this first, and onStop calls it so a
     * load does not finish after the fragment has stopped.
     */
    public final void cancelLoad() {
        if (loadTask == null) return;
        if (!loadTask.isCancelled()) loadTask.cancel(true);
        loadTask = null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_profile_list, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        progressIndicator = view.findViewById(R.id.progress_bar);
        fab = view.findViewById(R.id.fab);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadProfiles();
    }

    @Override
    public void onStop() {
        cancelLoad();
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fab.setOnClickListener(this::onAddProfile);

        adapter = new ProfileAdapter();
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Hides the list and the FAB and shows the progress indicator; onProfilesLoaded reverses all
     * three.
     */
    public final void loadProfiles() {
        cancelLoad();
        progressIndicator.show();
        recyclerView.setVisibility(View.GONE);
        fab.hide();
        loadTask = new ProfileLoadTask(activity, this).execute();
    }

}
