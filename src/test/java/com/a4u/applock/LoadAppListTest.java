/*
 * Checks that the first app-list load stores every launcher app and that later loads follow the
 * package manager. Removed packages disappear, changed labels update, new apps arrive unlocked and
 * existing locks survive. Each load sends one completion broadcast, which a local receiver counts.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.lock.reset.LockDatabase;
import app.lock.reset.Prefs;

import com.a4u.applock.model.LockInfo;
import com.a4u.applock.service.LoadAppListService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class LoadAppListTest extends AppTestCase {

    private final List<String> broadcasts = new ArrayList<>();

    private void load() {
        // Runs the work synchronously on the test thread. idle then lets queued main-looper work
        // run, including delivery of the local broadcast.
        Robolectric.buildService(LoadAppListService.class).create().get().onHandleWork(new Intent());
        idle();
    }

    private List<String> stored() {
        List<String> names = new ArrayList<>();
        for (LockInfo info : LockDatabase.getInstance(app).getAllLockInfo()) {
            // One "package=name" string per row, with ":locked" added when the row is locked. The
            // list is sorted so comparisons do not depend on database order.
            names.add(info.getPackageName() + "=" + info.getAppName() + (info.isLocked() ? ":locked" : ""));
        }
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void firstLoadStoresEveryLauncherAppThenSyncKeepsLocksAndFollowsChanges() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("com.a4u.applock.LOAD_APP_LIST_COMPLETED"));
        installApp("com.example.mail", "Mail");
        installApp("com.example.maps", "Maps");

        load();
        assertEquals(List.of("com.example.mail=Mail", "com.example.maps=Maps"), stored());
        // The first load also marks the database as initialised in prefs.
        assertTrue(Prefs.getInstance(app).getBoolean("lock_is_init_db"));
        assertEquals(1, broadcasts.size());

        LockInfo mail = LockDatabase.getInstance(app).getLockInfo("com.example.mail");
        mail.setLocked(true);
        LockDatabase.getInstance(app).updateLockInfo(mail);
        shadowOf(app.getPackageManager()).deletePackage("com.example.maps");
        // Changes the installed label in place, so the next load must pick up the new name for a
        // row that already exists.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.mail").applicationInfo.nonLocalizedLabel = "Mail Pro";
        installApp("com.example.notes", "Notes");

        load();
        // Maps is gone, Mail keeps its lock under its new name, and Notes is added unlocked.
        assertEquals(List.of("com.example.mail=Mail Pro:locked", "com.example.notes=Notes"), stored());
        assertEquals(2, broadcasts.size());
        assertFalse(LockDatabase.getInstance(app).isPackageLocked("com.example.notes"));
    }
}
