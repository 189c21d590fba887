/*
 * Static helpers for the app lock: storing and checking the passcode and gesture in two key files
 * under the app's files directory, tracking open activities so they can all be finished at once,
 * and reading or writing preferences such as the wallpaper and last opened package. The save
 * methods delete the old file before writing, and the verify methods read the whole file and
 * compare its bytes with the same encoding of the candidate. Navigation helpers start the home
 * screen, a URI viewer or the Play Store.
 */
package app.lock.reset;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.a4u.applock.activity.ForgotPassword;
import com.a4u.applock.activity.NewAppInstallLocker;
import com.a4u.applock.activity.PatternSelfUnlock;
import com.a4u.applock.activity.PatternUnlock;
import com.a4u.applock.activity.PinSelfUnlock;
import com.a4u.applock.activity.PinUnlock;
import com.a4u.applock.activity.Splash;
import com.a4u.applock.model.LockInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LockUtils {

    /**
     * Hold on all activities alive in this task.
     */
    public static final List<Activity> runningActivities =
            Collections.synchronizedList(new ArrayList<Activity>());

    /**
     * Verify specific target package name is in lock infos.
     *
     * @param infos    lock infos
     * @param pkgName target package name
     * @return true if target package name is in lock infos, false otherwise
     */
    public static boolean containsLockedPackage(
            List<LockInfo> infos,
            String pkgName
    ) {
        for (LockInfo info : infos) {
            if (pkgName.equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean verifyPasscode(
            @NonNull Context context,
            String code
    ) {
        if (code == null) {
            return false;
        }
        try {
            // The whole file is read into a buffer of its length; a missing or empty file gives
            // false rather than throwing.
            RandomAccessFile rf = new RandomAccessFile(getPasscodeFile(context), "r");
            byte[] buf = new byte[(int) rf.length()];
            int len = rf.read(buf, 0, buf.length);
            rf.close();
            // The stored bytes are the default-flag Base64 of the code's bytes, exactly as
            // savePasscode writes them, so a code matches only when both encodings are equal byte
            // for byte.
            return len > 0 && Arrays.equals(buf, Base64.encode(code.getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean verifyGesture(
            @NonNull Context context,
            List<Point> points
    ) {
        if (points == null) {
            return false;
        }
        try {
            RandomAccessFile rf = new RandomAccessFile(getGestureFile(context), "r");
            byte[] buf = new byte[(int) rf.length()];
            int len = rf.read(buf, 0, buf.length);
            rf.close();
            // Compares against hashGesture of the candidate points, the same value saveGesture
            // stores.
            return len > 0 && Arrays.equals(buf, hashGesture(points));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Verify specific target package name is in resolved infos.
     *
     * @param infos    resolved infos
     * @param pkgName target package name
     * @return true if target package name is in resolved infos, false otherwise
     */
    public static boolean hasResolvedPackage(
            List<ResolveInfo> infos,
            String pkgName
    ) {
        for (ResolveInfo info : infos) {
            // Compares each resolved activity's package with pkgName and stops at the first match.
            if (info.activityInfo.packageName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finish all activities running in current task.
     */
    public static synchronized void finishAllActivities() {
        // Walks from the end so removing index i does not shift the entries still to visit;
        // activities already finishing are only removed.
        for (int i = runningActivities.size() - 1; i >= 0; i--) {
            if (!runningActivities.get(i).isFinishing()) {
                runningActivities.get(i).finish();
            }
            runningActivities.remove(i);
        }
    }

    /**
     * Delete passcode.
     *
     * @param context current executing context.
     */
    public static void deletePasscode(@NonNull Context context) {
        // A missing file is no error here, since File.delete just returns false.
        getPasscodeFile(context).delete();
    }

    /**
     * Delete gesture.
     *
     * @param context current executing context.
     */
    public static void deleteGesture(@NonNull Context context) {
        getGestureFile(context).delete();
    }

    /**
     * Register an activity for finishAllActivities function.
     *
     * @param activity activity
     */
    public static synchronized void addActivity(Activity activity) {
        // Splash, the unlock screens, ForgotPassword and NewAppInstallLocker are never tracked, so
        // finishAllActivities leaves them open.
        if (!(activity instanceof Splash) &&
                !(activity instanceof PatternSelfUnlock) &&
                !(activity instanceof PatternUnlock) &&
                !(activity instanceof PinSelfUnlock) &&
                !(activity instanceof PinUnlock) &&
                !(activity instanceof ForgotPassword) &&
                !(activity instanceof NewAppInstallLocker)
                ) {
            runningActivities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        runningActivities.remove(activity);
    }

    public static File getPasscodeFile(Context context) {
        // Uses the application context's files directory so every caller resolves the same file.
        File filesDir = context.getApplicationContext().getFilesDir();
        return new File(filesDir, "passcode.key");
    }

    public static File getGestureFile(Context context) {
        File filesDir = context.getApplicationContext().getFilesDir();
        return new File(filesDir, "gesture.key");
    }

    public static Uri getWallpaperUri(@NonNull Context context) {
        // Falls back to a bundled drawable resource URI when no wallpaper has been saved.
        return Uri.parse(Prefs.getInstance(context)
                .getStringWithDefault("lock_wallpaper", "android.resource://com.a4u.applock/drawable/lock_bg_1"));
    }

    public static void goHome(Activity context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets the home screen start outside this task; the calling activity is finished
        // only if that start succeeds.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        try {
            context.startActivity(intent);
            context.finish();
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static byte[] sha1(byte[] data) throws Exception {
        // A new MessageDigest is created per call, so concurrent callers share no digest state.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        return md.digest(data);
    }

    public static boolean hasUsageStatsPermission(Context context) {
        // Before API 21 the check is skipped and the permission is reported as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo("com.a4u.applock", 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = 0;
                if (appOpsManager != null) {
                    mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                            applicationInfo.uid, applicationInfo.packageName);
                }
                return (mode == AppOpsManager.MODE_ALLOWED);

            } catch (Exception ignored) {
            }
        }
        return true;
    }


    public static byte[] hashGesture(List<Point> points) {
        if (points == null) {
            return null;
        }

        int size = points.size();
        byte[] logic = new byte[size];
        for (int i = 0; i < size; i++) {
            Point point = points.get(i);
            // Each point becomes one byte, x * 3 + y, keeping the drawing order; for example (1,
            // 2) gives 5.
            logic[i] = (byte) (point.x * 3 + point.y);
        }

        try {
            // The stored value is the 20-byte SHA-1 of that sequence; if the digest is unavailable
            // the raw bytes are used, for both saving and checking.
            return sha1(logic);
        } catch (Exception e) {
            return logic;
        }
    }

    public static void openUri(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The package that will handle the URI is recorded as the last loaded one before it is
        // started; if none resolves, nothing is recorded.
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info != null) {
            saveLastLoadPackage(context, info.activityInfo.packageName);
        }
        context.startActivity(intent);
    }

    public static void saveLastLoadPackage(
            @NonNull Context context,
            String lastLoadPkgName
    ) {
        Prefs.getInstance(context)
                .putString("last_load_package_name", lastLoadPkgName);
    }


    public static void savePasscode(
            @NonNull Context context,
            String code
    ) {
        if (code == null) {
            return;
        }
        try {
            // The old file is deleted first and the new one opened in rwd mode, so content is
            // written synchronously to storage.
            deletePasscode(context);
            RandomAccessFile raf = new RandomAccessFile(getPasscodeFile(context), "rwd");
            byte[] buf = Base64.encode(code.getBytes(), Base64.DEFAULT);
            raf.write(buf, 0, buf.length);
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveGesture(
            @NonNull Context context,
            List<Point> points
    ) {
        // Any changes to gesture lock will delete the old key file.
        if (points == null) {
            return;
        }
        try {
            deleteGesture(context);
            // The hash is computed before the file is opened, and it is the same value
            // verifyGesture compares with.
            byte[] buf = hashGesture(points);
            RandomAccessFile raf = new RandomAccessFile(getGestureFile(context), "rwd");
            raf.write(buf, 0, buf.length);
            raf.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check whether passcode is saved or not.
     *
     * @param context current executing context.
     * @return true if saved, otherwise false.
     */
    public static boolean hasPasscode(@NonNull Context context) {
        // An empty file counts as no passcode, matching the len > 0 check in verifyPasscode.
        return getPasscodeFile(context).exists() && getPasscodeFile(context).length() > 0;
    }

    public static boolean hasGesture(@NonNull Context context) {
        return getGestureFile(context).exists() && getGestureFile(context).length() > 0;
    }

    public static void saveWallpaper(
            @NonNull Context context,
            Uri uri
    ) {
        // Stores the URI as a string under the key getWallpaperUri reads.
        Prefs.getInstance(context)
                .putString("lock_wallpaper", uri.toString());
    }


    /**
     * Open google playstore on the details page of the given package.
     *
     * @param context current executing context.
     * @param pkg     the package you want to open after go google playstore.
     * @return true if the store or the browser was opened, false otherwise.
     */
    public static boolean openPlayStore(
            Context context,
            String pkg
    ) {
        try {
            // Open google playstore.
            saveLastLoadPackage(context, "com.android.vending");
            // The Play Store package is recorded as last loaded before the market URI is tried.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
            return true;
        } catch (Exception e) {
            // When nothing handles market URIs, the web details page is opened through openUri,
            // which records its own handler package.
            try {
                // If exception happens, use browser to open google playstore.
                openUri(context, "https://play.google.com/store/apps/details?id=" + pkg);
                return true;
            } catch (Exception ignored) {
            }
            return false;
        }
    }

}
