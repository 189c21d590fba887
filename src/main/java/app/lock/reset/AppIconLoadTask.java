/*
 * Loads an app's icon off the main thread and delivers it to an optional ImageView and listener.
 * The caller executes the task with a LockInfo; doInBackground fills in its ApplicationInfo when
 * none was supplied, then its icon, and returns that same object. onPostExecute then shows the
 * icon in the view, if the view still exists, and notifies the listener.
 */
package app.lock.reset;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.a4u.applock.model.LockInfo;

import java.lang.ref.WeakReference;

public class AppIconLoadTask extends AsyncTask<LockInfo, Void, LockInfo> {

    public final PackageManager packageManager;
    public final IconListener listener;
    /**
     * Null when no view was passed; held weakly so the task does not keep a discarded view alive
     * while loading runs.
     */
    public WeakReference<ImageView> iconView;
    public ApplicationInfo appInfo;

    public AppIconLoadTask(
            @NonNull Context context,
            ImageView iconView,
            ApplicationInfo appInfo,
            IconListener listener
    ) {
        this.packageManager = context.getPackageManager();
        if (iconView != null) {
            this.iconView = new WeakReference<>(iconView);
        }
        this.appInfo = appInfo;
        this.listener = listener;
    }

    @Override
    public LockInfo doInBackground(LockInfo... lockInfos) {
        if (lockInfos != null && lockInfos.length > 0) {
            try {
                // A supplied ApplicationInfo skips the package lookup; otherwise the resolved one
                // is kept here and on the LockInfo.
                if (appInfo == null) {
                    ApplicationInfo info = packageManager.getApplicationInfo(
                            lockInfos[0].getPackageName(),
                            PackageFlags.FLAGS
                    );
                    appInfo = info;
                    lockInfos[0].setAppInfo(info);
                }

                Drawable icon = packageManager.getApplicationIcon(appInfo);
                lockInfos[0].setAppIcon(icon);
                return lockInfos[0];
            } catch (Exception e) {
                // Any failure, such as a package that is not installed, ends in a null result,
                // which onPostExecute ignores.
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(LockInfo lockInfo) {
        if (lockInfo == null) {
            return;
        }

        if (iconView != null) {
            ImageView view = iconView.get();
            if (view != null) {
                view.setVisibility(View.VISIBLE);
                view.setImageDrawable(lockInfo.getAppIcon());
            }
        }

        if (listener != null) {
            listener.onIconLoaded(lockInfo);
        }
    }

    public interface IconListener {
        void onIconLoaded(LockInfo lock);
    }

}
