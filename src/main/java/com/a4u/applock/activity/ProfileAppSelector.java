/*
 * Lets the user pick apps for a new or existing Profile and save them under a name. onStart starts
 * a LockListLoadTask, whose onLocksLoaded callback marks apps already in the profile, appends the
 * sensitive and general category rows and fills AppListAdapter. A null loadTask is the shared
 * signal that loading is over, and it gates showing or extending the floating button. Taps toggle
 * single apps or whole categories, and the toolbar search filters the adapter. The button asks for
 * a name in a dialog, then saveProfile updates or inserts the profile through LockDatabase and
 * closes the screen.
 */
package com.a4u.applock.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.applist.AppListAdapter;
import app.lock.reset.LockDatabase;
import app.lock.reset.LockListLoadTask;
import app.lock.reset.LockUtils;
import app.lock.reset.ScrollDirectionListener;

import com.a4u.applock.R;
import com.a4u.applock.model.LockInfo;
import com.a4u.applock.model.Profile;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

public class ProfileAppSelector extends BaseActivity implements AppListAdapter.OnItemClickListener, LockListLoadTask.LockListListener {

    /**
     * Profile passed in as "extra_profile" when editing; null means saving creates a new one.
     */
    private Profile profile;
    /**
     * Non-null only while a load is running; cancelLoad and onLocksLoaded set it back to null.
     */
    private AsyncTask loadTask;
    private AppListAdapter adapter;

    private RecyclerView recyclerView;
    private CircularProgressIndicator progressBar;
    private ExtendedFloatingActionButton fab;

    /**
     * Null until the options menu is created, which can happen before or after the list has
     * loaded, so every use checks it.
     */
    private MenuItem searchItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_app_selector);

        Toolbar toolbar = findViewById(R.id.toolbar);
        recyclerView = findViewById(R.id.recycler_view);
        progressBar = findViewById(R.id.progress_bar);
        fab = findViewById(R.id.fab);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fab.setOnClickListener(this::onAddClicked);

        adapter = new AppListAdapter(this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);

        profile = getIntent().getParcelableExtra("extra_profile");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_app_selector, menu);
        searchItem = menu.findItem(R.id.action_search);
        final SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change refilters the adapter and jumps back to the top so the first matches
                // are in view.
                adapter.filter(newText);
                recyclerView.scrollToPosition(0);
                return true;
            }

        };
        final SearchView searchView = (SearchView) searchItem.getActionView();
        // Lifts the default width cap so the expanded search field can span the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            // While searching, the scroll listener is removed and the button hidden, so scrolling
            // through matches never extends or shrinks it; filter(null) starts from the full list.
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // set listener
                searchView.setOnQueryTextListener(listener);
                // reset list
                adapter.filter(null);
                // remove list listener
                recyclerView.removeOnScrollListener(scrollListener);
                // hide fab
                fab.hide();
                return true;
            }

            // Undoes the expand steps; the button returns only if no load is running, otherwise
            // onLocksLoaded shows it later.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // remove listener
                searchView.setOnQueryTextListener(null);
                // reset list
                adapter.resetFilter();
                // show fab once loading has finished
                if (loadTask == null) {
                    fab.show();
                }
                // set scroll listener
                recyclerView.addOnScrollListener(scrollListener);
                return true;
            }
        });

        // Covers a list that loaded before the menu existed; once searchItem is set, onStart and
        // onLocksLoaded manage its visibility.
        searchItem.setVisible(adapter != null && !adapter.hasNoApps());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without saving anything.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start puts the UI back into a loading state and reloads the list; list, button and
        // search stay hidden until the result arrives.
        progressBar.show();
        recyclerView.setVisibility(View.GONE);
        fab.hide();
        if (searchItem != null) {
            searchItem.setVisible(false);
        }
        // Cancelling first keeps at most one load task alive, e.g. when onStart runs again before
        // the previous task delivered.
        cancelLoad();
        loadTask = new LockListLoadTask(this, this).execute(new Boolean[0]);
    }

    @Override
    public void onStop() {
        // The task is cancelled whenever the screen stops; the next onStart begins a fresh one.
        cancelLoad();
        super.onStop();
    }

    @Override
    public void onClick(View v, LockInfo lockInfo) {
        // Category rows act as group switches handled by the adapter; any other row flips its own
        // locked flag and only that row is updated.
        if (lockInfo.isSensitiveCategory()) {
            adapter.toggleSensitiveApps();
        } else if (lockInfo.isGeneralCategory()) {
            adapter.toggleGeneralApps();
        } else {
            lockInfo.setLocked(!lockInfo.isLocked());
            adapter.updateItem(lockInfo);
        }
    }

    @Override
    public boolean onLongClick(View v, LockInfo lockInfo) {
        // Long press behaves like a tap and reports the event as consumed.
        onClick(v, lockInfo);
        return true;
    }

    @Override
    public void onLocksLoaded(List<LockInfo> locks) {
        // Cleared first, so from here on the scroll listener may extend the button and collapsing
        // search may show it.
        loadTask = null;
        // With a profile, an app is locked exactly when its package is in the profile's list;
        // without one, apps keep the state the loader gave them.
        if (profile != null) {
            for (LockInfo lockInfo : locks) {
                lockInfo.setLocked(LockUtils.containsLockedPackage(profile.getLockedApps(), lockInfo.getPackageName()));
            }
        }
        // The two category rows go after the apps in the list handed to the adapter.
        locks.add(LockInfo.createSensitiveCategory());
        locks.add(LockInfo.createGeneralCategory());
        adapter.setAll(locks);
        progressBar.hide();
        recyclerView.setVisibility(View.VISIBLE);
        fab.show();
        if (searchItem != null) {
            searchItem.setVisible(true);
        }
    }

    /**
     * Initialized at construction, so it exists when onCreate registers it; extending waits for
     * loading to finish, shrinking does not.
     */
    private final ScrollDirectionListener scrollListener = new ScrollDirectionListener() {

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

    /**
     * Sets loadTask to null even when the task was already cancelled, so later checks treat
     * loading as over.
     */
    public final void cancelLoad() {
        if (loadTask != null) {
            if (!loadTask.isCancelled()) {
                loadTask.cancel(true);
            }
            loadTask = null;
        }
    }

    private void onAddClicked(View v) {
        ArrayList<LockInfo> checkedApps = adapter.getSelectedApps();
        // Saving with no apps selected is refused before any dialog opens.
        if (checkedApps.isEmpty()) {
            Toast.makeText(this, R.string.msg_please_choose_at_least_one, Toast.LENGTH_SHORT).show();
            return;
        }
        // create dialog
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.profile_name)
                .setView(R.layout.dialog_profile_name)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .show();

        // These lookups work only because show() has already inflated the dialog layout.
        TextInputLayout tilName = dialog.findViewById(R.id.til_profile_name);
        EditText etName = dialog.findViewById(R.id.et_profile_name);
        if (profile != null) {
            etName.setText(profile.getName());
        }
        // One shared instance clears the error, so it can be removed before being posted again.
        final Runnable errorRunnable = () -> tilName.setError(null);
        // Setting the button's own click listener replaces the dialog's automatic dismiss, so an
        // empty name keeps the dialog open and saveProfile dismisses it itself on success.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v1 -> saveProfile(tilName, errorRunnable, etName, checkedApps, dialog, v1));
    }

    private void saveProfile(TextInputLayout tilName, Runnable errorRunnable, EditText etName, ArrayList<LockInfo> checkedApps, AlertDialog dialog, View view) {
        // Drops a pending clear from an earlier click so a new error stays for its full second.
        tilName.removeCallbacks(errorRunnable);
        // Trimmed, so a name made only of spaces counts as empty.
        String input = etName.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            tilName.setError(getString(R.string.not_be_empty));
            tilName.postDelayed(errorRunnable, 1000);
            return;
        }
        // Editing overwrites the name and the whole app list of the passed profile; with no
        // profile a new one gets the same fields and is inserted instead.
        if (profile != null) {
            // update
            profile.setName(input);
            profile.setLockedApps(checkedApps);
            LockDatabase.getInstance(this).updateProfile(profile);
        } else {
            // add
            Profile profile = new Profile();
            profile.setName(input);
            profile.setLockedApps(checkedApps);
            LockDatabase.getInstance(this).insertProfile(profile);
        }
        // Closes the dialog and then the screen, so one valid save ends the selector.
        dialog.dismiss();
        finish();
    }
}
