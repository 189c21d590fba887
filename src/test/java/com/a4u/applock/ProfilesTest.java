/*
 * Tests profiles, which are named sets of apps applied to the lock table. Before each test three
 * apps are installed and the list-load service fills the database. saveWorkProfile drives
 * ProfileAppSelector to create a "Work" profile of Mail and Maps, checking the empty-selection
 * toast and the empty-name error on the way. The tests then apply, edit and delete that profile
 * from the ProfileList fragment, whose adapter also lists two built-in profiles: lock all and
 * unlock all.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.applist.AppListAdapter;
import app.lock.reset.LockDatabase;

import com.a4u.applock.activity.MainActivity;
import com.a4u.applock.activity.ProfileAppSelector;
import com.a4u.applock.fragment.ProfileList;
import com.a4u.applock.model.LockInfo;
import com.a4u.applock.model.Profile;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ProfilesTest extends AppTestCase {

    private LockDatabase database;

    @Before
    public void storeApps() {
        installApp("com.example.mail", "Mail");
        installApp("com.example.maps", "Maps");
        installApp("com.example.news", "News");
        // Runs the load synchronously so the three rows exist before any screen opens.
        Robolectric.buildService(com.a4u.applock.service.LoadAppListService.class).create().get().onHandleWork(new Intent());
        database = LockDatabase.getInstance(app);
    }

    private static void clickRow(RecyclerView list, String packageName) {
        // Finds the row through indexOf with a LockInfo that holds only the package name, so the
        // adapter must match rows by package.
        int position = ((AppListAdapter) list.getAdapter()).indexOf(new LockInfo(packageName));
        click(holderAt(list, position).itemView);
    }

    private static android.view.View moreButtonOf(ProfileList list, String name) {
        for (int i = 0; i < list.adapter.getItemCount(); i++) {
            android.view.View row = holderAt(list.recyclerView, i).itemView;
            // Matches rows by their shown name and returns that row's overflow button. A missing
            // name fails the test.
            if (name.equals(text(row, R.id.tv_profile_name))) return row.findViewById(R.id.btn_more);
        }
        throw new AssertionError("no profile " + name);
    }

    private ProfileList profileList() throws InterruptedException {
        MainActivity main = start(MainActivity.class);
        ProfileList list = (ProfileList) main.pagerAdapter.getFragment(1);
        // The fragment loads profiles in a task, and the adapter count is read only once loadTask
        // is null.
        waitUntil(() -> list.loadTask == null);
        return list;
    }

    private void saveWorkProfile() throws InterruptedException {
        ProfileAppSelector selector = start(ProfileAppSelector.class);
        RecyclerView apps = selector.findViewById(R.id.recycler_view);
        // Waits until the asynchronously filled list reaches five items before any row is clicked.
        waitUntil(() -> apps.getAdapter().getItemCount() == 5);

        click(selector.findViewById(R.id.fab));
        // Saving with nothing selected only shows a toast.
        assertEquals(app.getString(R.string.msg_please_choose_at_least_one), ShadowToast.getTextOfLatestToast());

        clickRow(apps, "com.example.mail");
        clickRow(apps, "com.example.maps");
        click(selector.findViewById(R.id.fab));
        AlertDialog dialog = (AlertDialog) latestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming with an empty name sets the field error and stores no profile.
        assertEquals(app.getString(R.string.not_be_empty), ((TextInputLayout) dialog.findViewById(R.id.til_profile_name)).getError().toString());
        assertTrue(database.getAllProfiles(null).isEmpty());

        ((EditText) dialog.findViewById(R.id.et_profile_name)).setText("Work");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Once named, the profile is saved and the selector finishes.
        assertTrue(selector.isFinishing());
    }

    @Test
    public void savedProfileAppliesOnlyItsApps() throws Exception {
        saveWorkProfile();
        List<Profile> profiles = database.getAllProfiles(null);
        assertEquals(1, profiles.size());
        assertEquals("Work", profiles.get(0).getName());
        assertEquals(2, profiles.get(0).getLockedApps().size());

        ProfileList list = profileList();
        // The two built-in profiles plus Work.
        assertEquals(3, list.adapter.getItemCount());
        // Locking everything first shows that applying Work also unlocks News. Applying a profile
        // sets exactly its apps rather than only adding locks.
        database.lockAll();
        list.onItemClick(null, profiles.get(0));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(database.isPackageLocked("com.example.mail"));
        assertTrue(database.isPackageLocked("com.example.maps"));
        assertFalse(database.isPackageLocked("com.example.news"));
    }

    @Test
    public void builtInProfilesLockAllAndUnlockAll() throws Exception {
        ProfileList list = profileList();
        assertEquals(2, list.adapter.getItemCount());
        // Both a long click and a click lead to a confirmation dialog. Lock all then locks all
        // three stored apps, and unlock all clears them.
        list.onItemLongClick(null, Profile.createLockAllProfile());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, database.getLockInfoByLocked(true, null).size());

        list.onItemClick(null, Profile.createUnlockAllProfile());
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, database.getLockInfoByLocked(true, null).size());
    }

    @Test
    public void profileMenuEditsAndDeletes() throws Exception {
        saveWorkProfile();
        ProfileList list = profileList();

        click(moreButtonOf(list, "Work"));
        clickPopupItem(list.activity, app.getString(R.string.edit));
        Intent edit = nextStarted();
        assertEquals(ProfileAppSelector.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the profile itself under extra_profile.
        assertEquals("Work", ((Profile) edit.getParcelableExtra("extra_profile")).getName());

        ProfileAppSelector selector = start(ProfileAppSelector.class, edit);
        RecyclerView apps = selector.findViewById(R.id.recycler_view);
        waitUntil(() -> apps.getAdapter().getItemCount() == 5);
        clickRow(apps, "com.example.news");
        click(selector.findViewById(R.id.fab));
        Dialog dialog = latestDialog();
        // The name dialog is prefilled from the profile being edited.
        assertEquals("Work", ((EditText) dialog.findViewById(R.id.et_profile_name)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The edit adds News to the same profile, which now has three apps. The single delete
        // below leaves no profiles, so the edit did not create a second one.
        assertEquals(3, database.getAllProfiles(null).get(0).getLockedApps().size());

        click(moreButtonOf(list, "Work"));
        clickPopupItem(list.activity, app.getString(R.string.delete));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(database.getAllProfiles(null).isEmpty());
        // Only the two built-in profiles remain in the list.
        assertEquals(2, list.adapter.getItemCount());
    }
}
