/*
 * Drives the app list screen. Three fake installed apps are loaded into storage, and MainActivity
 * shows them in the list on its first page. The tests then tap, long-press, search and send
 * install and removal broadcasts, checking the adapter rows, the lock database and the started
 * intents.
 */
package com.a4u.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.applist.AppListAdapter;
import app.lock.reset.LockDatabase;
import app.lock.reset.Prefs;

import com.a4u.applock.activity.MainActivity;
import com.a4u.applock.fragment.AppList;
import com.a4u.applock.model.LockInfo;
import com.a4u.applock.service.LoadAppListService;
import com.a4u.applock.service.LockService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppListTest extends AppTestCase {

    /**
     * Runs the load service directly on the test thread, then waits for five rows: two category
     * headers and the three apps.
     */
    private AppList showList() throws InterruptedException {
        installApp("com.whatsapp", "WhatsApp");
        installApp("com.example.mail", "Mail");
        installApp("com.example.maps", "Maps");
        Robolectric.buildService(LoadAppListService.class).create().get().onHandleWork(new Intent());
        MainActivity main = start(MainActivity.class);
        AppList list = (AppList) main.pagerAdapter.getFragment(0);
        waitUntil(() -> list.adapter.getItemCount() == 5);
        return list;
    }

    private static RecyclerView.ViewHolder row(AppList list, String packageName) {
        // Looks the row up with a LockInfo carrying only the package name.
        int position = list.adapter.indexOf(new LockInfo(packageName));
        return holderAt(list.recyclerView, position);
    }

    @Test
    public void storedAppsShowUnderTheirCategoriesAndTapsLockThem() throws Exception {
        AppList list = showList();
        AppListAdapter adapter = list.adapter;
        // Expected order: sensitive header, the first installed app under it, general header, then
        // Mail and Maps.
        assertTrue(adapter.getItem(0).isSensitiveCategory());
        assertEquals("com.whatsapp", adapter.getItem(1).getPackageName());
        assertTrue(adapter.getItem(2).isGeneralCategory());
        assertEquals("Mail", adapter.getItem(3).getAppName());
        assertEquals("Maps", adapter.getItem(4).getAppName());

        LockDatabase database = LockDatabase.getInstance(app);
        assertFalse(database.isPackageLocked("com.example.mail"));
        // Tapping an app row locks that app alone.
        click(row(list, "com.example.mail").itemView);
        assertTrue(database.isPackageLocked("com.example.mail"));
        assertFalse(database.isPackageLocked("com.example.maps"));

        // The general category switch locks the rest of its group, then unlocks the whole group.
        click(row(list, "com.a4u.applock.GENERAL_CATEGORY").itemView);
        // Mail was already locked, so the switch locked only Maps and left the sensitive group's
        // app alone. Category rows are found by their own package-like keys, just as app rows are.
        assertTrue(database.isPackageLocked("com.example.maps"));
        assertFalse(database.isPackageLocked("com.whatsapp"));
        click(row(list, "com.a4u.applock.GENERAL_CATEGORY").itemView);
        assertFalse(database.isPackageLocked("com.example.mail"));
        assertFalse(database.isPackageLocked("com.example.maps"));
        click(row(list, "com.a4u.applock.SENSITIVE_CATEGORY").itemView);
        assertTrue(database.isPackageLocked("com.whatsapp"));
    }

    @Test
    public void longPressMenuOpensTheAppOrItsInfo() throws Exception {
        AppList list = showList();
        RecyclerView.ViewHolder mail = row(list, "com.example.mail");
        mail.itemView.performLongClick();
        // idle() lets the popup appear before its item is clicked.
        idle();
        clickPopupItem(list.mainActivity, app.getString(R.string.open_app));
        Intent open = nextStarted();
        assertEquals("com.example.mail", open.getComponent().getPackageName());
        assertEquals("com.example.mail", Prefs.getInstance(app).getString("last_load_package_name"));

        mail.itemView.performLongClick();
        idle();
        clickPopupItem(list.mainActivity, app.getString(R.string.app_info));
        Intent info = nextStarted();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.mail", info.getDataString());

        // Back from the other app, the recorded package is forgotten.
        list.onStart();
        assertEquals("", Prefs.getInstance(app).getString("last_load_package_name"));
    }

    @Test
    public void searchFiltersAndHighlightsAndInstalledOrRemovedAppsChangeTheRows() throws Exception {
        AppList list = showList();
        // "ma" matches Mail and Maps by name, and the category headers drop out, leaving two rows.
        list.adapter.filter("ma");
        assertEquals(2, list.adapter.getItemCount());
        CharSequence name = ((AppListAdapter.AppViewHolder) row(list, "com.example.maps")).name.getText();
        TextAppearanceSpan[] spans = ((Spanned) name).getSpans(0, name.length(), TextAppearanceSpan.class);
        // The match is highlighted by one span over the first two characters of Maps.
        assertEquals(1, spans.length);
        assertEquals(0, ((Spanned) name).getSpanStart(spans[0]));
        assertEquals(2, ((Spanned) name).getSpanEnd(spans[0]));

        // A package-name query also matches, and here selects Maps alone.
        list.adapter.filter("com.example.map");
        assertEquals(1, list.adapter.getItemCount());
        assertEquals("com.example.maps", list.adapter.getItem(0).getAppName());
        list.adapter.resetFilter();
        assertEquals(5, list.adapter.getItemCount());

        LockInfo notes = new LockInfo("com.example.notes");
        notes.setAppName("Notes");
        // A local APP_INSTALLED broadcast carrying a LockInfo adds its row to the shown list.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.a4u.applock.APP_INSTALLED").putExtra("lock_info", notes));
        idle();
        assertEquals(6, list.adapter.getItemCount());
        assertEquals("Notes", list.adapter.getItem(list.adapter.indexOf(notes)).getAppName());

        // Uninstalling a listed app deletes its entry and its row; an update keeps both.
        LockService service = Robolectric.buildService(LockService.class).create().get();
        // The service already exists when the removal broadcasts go out and is destroyed only
        // after they are handled.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps"));
        // EXTRA_REPLACING set to true marks this first broadcast, so the row count stays at 6.
        app.sendBroadcast(new Intent(removed).putExtra(Intent.EXTRA_REPLACING, true));
        idle();
        assertEquals(6, list.adapter.getItemCount());
        // The package is taken out of the package manager first, so it is really gone when the
        // plain removal broadcast arrives.
        shadowOf(app.getPackageManager()).removePackage("com.example.maps");
        app.sendBroadcast(removed);
        idle();
        service.onDestroy();
        assertEquals(-1, list.adapter.indexOf(new LockInfo("com.example.maps")));
        assertEquals(5, list.adapter.getItemCount());
        assertNull(LockDatabase.getInstance(app).getLockInfo("com.example.maps"));
    }
}
