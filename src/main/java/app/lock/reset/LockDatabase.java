/*
 * Stores per-package lock state in tbl_lock_info and named profiles in tbl_profile through one
 * SQLite helper shared via getInstance. Reads walk a cursor into LockInfo or Profile lists and
 * stop early when an optional AsyncTask is cancelled. Writes each run in their own transaction and
 * close the database afterwards, so the next call reopens it. A profile keeps its packages as one
 * space-separated text column, which parseLockedPackages turns back into LockInfo rows by querying
 * the lock table for each name. Most methods are synchronized on the helper, so calls through the
 * shared instance run one at a time.
 */
package app.lock.reset;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.a4u.applock.model.LockInfo;
import com.a4u.applock.model.Profile;

import java.util.ArrayList;
import java.util.List;

public class LockDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLite call onUpgrade on existing installs; the upgrade branch for
     * versions below 2 adds the profile table.
     */
    private final static int VERSION = 2;

    private final static String TBL_PROFILE = "tbl_profile";

    private final static String TBL_LOCK_INFO = "tbl_lock_info";

    public static LockDatabase instance = null;

    public LockDatabase(Context context) {
        super(context, "packages.db", null, VERSION);
    }

    public static LockDatabase getInstance(@NonNull Context context) {
        if (instance == null) {
            // The application context is used so that this long-lived shared helper does not hold
            // on to a shorter-lived context such as an Activity.
            instance = new LockDatabase(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void deleteProfile(Profile profile) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The id is an int, so it is concatenated into the clause directly rather than passed
            // as a bound argument.
            db.delete(TBL_PROFILE, "_id = " + profile.getId(), null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public synchronized List<LockInfo> getAllLockInfo() {
        return queryLockInfo(null);
    }

    public synchronized List<LockInfo> queryLockInfo(AsyncTask task) {
        // A null selection makes the query return every row of the lock table.
        return queryLockInfoWhere(null, task);
    }

    public final synchronized List<LockInfo> queryLockInfoWhere(String selection, AsyncTask task) {
        List<LockInfo> list = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            cursor = db.query(TBL_LOCK_INFO, null, selection, null, null, null, null);
            // Column indexes are looked up once, before the loop. A missing column throws, and the
            // catch below then leads to an empty list being returned.
            final int idxPackageName = cursor.getColumnIndexOrThrow("packageName");
            final int idxAppName = cursor.getColumnIndexOrThrow("appName");
            final int idxIsLocked = cursor.getColumnIndexOrThrow("isLocked");
            while (cursor.moveToNext()) {
                // On cancellation the rows read so far are returned as a partial list.
                if (task != null && task.isCancelled()) {
                    break;
                }
                LockInfo info = new LockInfo(cursor.getString(idxPackageName));
                info.setAppName(cursor.getString(idxAppName));
                // isLocked is stored as an integer, and only the value 1 counts as locked.
                info.setLocked(cursor.getInt(idxIsLocked) == 1);
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    public synchronized List<LockInfo> getLockInfoByLocked(boolean isLocked, AsyncTask task) {
        // For example, isLocked true produces the selection "isLocked = 1".
        return queryLockInfoWhere("isLocked = " + (isLocked ? 1 : 0), task);
    }

    public synchronized List<Profile> getAllProfiles(AsyncTask task) {
        List<Profile> list = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            cursor = db.query(TBL_PROFILE, null, null, null, null, null, null);
            final int idxID = cursor.getColumnIndexOrThrow("_id");
            final int idxName = cursor.getColumnIndexOrThrow("name");
            final int idxLockedPackages = cursor.getColumnIndexOrThrow("lockedPackages");
            while (cursor.moveToNext()) {
                if (task != null && task.isCancelled()) {
                    break;
                }
                // Each profile's package string is resolved by parseLockedPackages, which runs its
                // own queries while this cursor is still open.
                list.add(new Profile(
                        cursor.getInt(idxID),
                        cursor.getString(idxName),
                        parseLockedPackages(cursor.getString(idxLockedPackages), task)
                ));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    public synchronized LockInfo getLockInfo(String packageName) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            // LIKE with the bare package name as the pattern matches ASCII letters
            // case-insensitively in SQLite, and a '_' or '%' in the name acts as a wildcard.
            cursor = db.query(TBL_LOCK_INFO, null, "packageName like ?", new String[]{packageName}, null, null, null);
            // Only the first matching row is used; null is returned when there is no match or the
            // query fails.
            if (cursor.moveToFirst()) {
                LockInfo info = new LockInfo(cursor.getString(cursor.getColumnIndexOrThrow("packageName")));
                info.setAppName(cursor.getString(cursor.getColumnIndexOrThrow("appName")));
                info.setLocked(cursor.getInt(cursor.getColumnIndexOrThrow("isLocked")) == 1);
                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return null;
    }

    public synchronized void insertLockInfo(LockInfo lockInfo) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("packageName", lockInfo.getPackageName());
            values.put("appName", lockInfo.getAppName());
            // The boolean is stored as 1 or 0, which the == 1 checks on read rely on.
            values.put("isLocked", lockInfo.isLocked());
            // packageName has no unique constraint, so inserting a package that already has a row
            // adds a second row; getLockInfo then reads only the first match.
            db.insert(TBL_LOCK_INFO, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public synchronized void insertLockInfoList(List<LockInfo> list) {
        SQLiteDatabase db = getWritableDatabase();
        // All inserts share one transaction, so an exception partway through rolls back the entire
        // list.
        db.beginTransaction();
        try {
            for (LockInfo info : list) {
                ContentValues values = new ContentValues();
                values.put("packageName", info.getPackageName());
                values.put("appName", info.getAppName());
                values.put("isLocked", info.isLocked());
                db.insert(TBL_LOCK_INFO, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public synchronized void insertProfile(Profile profile) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("name", profile.getName());
            values.put("lockedPackages", profile.getLockedAppNames());
            // insert returns the new row id, or -1 on failure, and that value is cast to int and
            // stored on the profile.
            profile.setId((int) db.insert(TBL_PROFILE, null, values));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public final synchronized void closeCursor(Cursor cursor) {
        try {
            // The cursor can still be null when the query threw before it was assigned.
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean isPackageLocked(String packageName) {
        Cursor cursor = null;
        SQLiteDatabase db = getReadableDatabase();
        try {
            cursor = db.query(TBL_LOCK_INFO, null, "packageName like ? and isLocked = ?", new String[]{packageName, "1"}, null, null, null);
            // Returns true when at least one row for the package has isLocked = 1.
            return cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    // lockedPackages holds space-separated package names
    public final ArrayList<LockInfo> parseLockedPackages(String lockedPackages, AsyncTask task) {
        ArrayList<LockInfo> list = new ArrayList<>();
        // For example, "a.b c.d" splits into two names. Consecutive spaces produce empty entries.
        // A null column value throws here, before the try, and the exception reaches the caller.
        String[] arr = lockedPackages.split(" ");
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            for (String packageName : arr) {
                if (task != null && task.isCancelled()) {
                    break;
                }
                // The cursor from the previous iteration is closed before a new one is opened; the
                // last one is closed in the finally block.
                closeCursor(cursor);
                cursor = db.query(TBL_LOCK_INFO, null, "packageName like ?", new String[]{packageName}, null, null, null);
                // Names with no row in the lock table are skipped, so the list can be shorter than
                // the number of names.
                if (cursor.moveToFirst()) {
                    LockInfo lockInfo = new LockInfo(cursor.getString(cursor.getColumnIndexOrThrow("packageName")));
                    lockInfo.setAppName(cursor.getString(cursor.getColumnIndexOrThrow("appName")));
                    lockInfo.setLocked(cursor.getInt(cursor.getColumnIndexOrThrow("isLocked")) == 1);
                    list.add(lockInfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return list;
    }

    /**
     * Not synchronized itself; it delegates to the synchronized setAllLocked.
     */
    public void lockAll() {
        setAllLocked(true);
    }

    public synchronized void lockPackages(ArrayList<LockInfo> lockInfos) {
        // setAllLocked commits and closes in its own transaction before the one below opens. If
        // the second transaction fails, every package is left unlocked.
        setAllLocked(false);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("isLocked", 1);
            for (LockInfo lockInfo : lockInfos) {
                // A package with no existing row is not created; the update simply matches zero
                // rows.
                db.update(TBL_LOCK_INFO, values, "packageName like ?", new String[]{lockInfo.getPackageName()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public void unlockAll() {
        setAllLocked(false);
    }

    public final synchronized void setAllLocked(boolean isLocked) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("isLocked", isLocked ? 1 : 0);
            // With a null where clause, every row in the lock table is updated.
            db.update(TBL_LOCK_INFO, values, null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public synchronized void updateLockInfo(LockInfo lockInfo) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("appName", lockInfo.getAppName());
            values.put("isLocked", lockInfo.isLocked());
            // Every row whose packageName matches is updated; packageName itself is never changed.
            db.update(TBL_LOCK_INFO, values, "packageName like ?", new String[]{lockInfo.getPackageName()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public synchronized void updateProfile(Profile profile) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("name", profile.getName());
            values.put("lockedPackages", profile.getLockedAppNames());
            // The id comes from insertProfile. If it is -1 or refers to no row, nothing is
            // updated.
            db.update(TBL_PROFILE, values, "_id = " + profile.getId(), null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows have no primary key. isLocked defaults to 0 when an insert leaves it out.
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_lock_info(packageName TEXT, appName TEXT, isLocked BIT DEFAULT (0))");
        createProfileTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases created at version 1 gain the profile table here, and their lock rows are
        // kept; fresh installs get it from onCreate instead.
        if (oldVersion < 2) {
            createProfileTable(db);
        }
    }

    public final void createProfileTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets both onCreate and onUpgrade run this statement without error.
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_profile(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, lockedPackages TEXT)");
    }

    public synchronized void deleteLockInfo(LockInfo lockInfo) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes every row matching the name, duplicates included.
            db.delete(TBL_LOCK_INFO, "packageName like ?", new String[]{lockInfo.getPackageName()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public synchronized void deleteLockInfoList(List<LockInfo> list) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // All deletions share one transaction, so a failure leaves none of them applied.
        try {
            for (LockInfo lockInfo : list) {
                db.delete(TBL_LOCK_INFO, "packageName like ?", new String[]{lockInfo.getPackageName()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

}
