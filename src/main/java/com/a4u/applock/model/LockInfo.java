/*
 * Holds one app's entry in the lock list: its package name, display name, locked flag, and the
 * ApplicationInfo and icon used to show it. Two reserved package names turn an instance into the
 * general or sensitive category pseudo-entry, and membership in a fixed package list marks it
 * protected; anything else is regular. Parceling carries every field except the icon, so a
 * received copy starts without one. Icons are fetched by AppIconLoadTask on the thread pool, and
 * the result is copied back into this same object through copyFrom.
 */
package com.a4u.applock.model;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import app.lock.reset.AppIconLoadTask;
import app.applist.AppListAdapter;

import java.util.Arrays;
import java.util.List;

public class LockInfo implements Parcelable {
    /**
     * Each instance builds its own fixed-size list; isProtectedApp matches packageName against it
     * exactly and case-sensitively, with a linear scan.
     */
    public final List<String> protectedPackages = Arrays.asList(
            "com.facebook.katana",
            "com.facebook.orca",
            "com.facebook.lite",
            "com.facebook.mlite",
            "com.instagram.android",
            "com.twitter.android",
            "com.whatsapp",
            "com.whatsapp.w4b",
            "com.skype.raider",
            "com.skype.m2",
            "com.skype.insiders",
            "com.viber.voip",
            "com.google.android.apps.photos",
            "com.google.android.contacts",
            "com.google.android.gm",
            "com.google.android.talk",
            "com.google.android.apps.plus",
            "com.google.android.apps.inbox",
            "com.google.android.gm.lite",
            "com.google.android.dialer",
            "com.google.android.apps.messaging",
            "com.zing.zalo",
            "jp.naver.line.android",
            "com.samsung.android.dialer",
            "com.samsung.android.contacts",
            "com.samsung.android.app.contacts",
            "com.sonyericsson.conversations",
            "com.samsung.android.email.provider",
            "com.samsung.android.email.ui",
            "com.sec.android.gallery3d",
            "com.samsung.android.messaging",
            "com.samsung.android.videolist",
            "com.sec.android.app.samsungapps",
            "com.android.email",
            "com.sonyericsson.album",
            "com.sonyericsson.android.socialphonebook",
            "com.lge.email",
            "com.android.settings",
            "com.android.vending",
            "com.android.contacts",
            "com.android.phone",
            "com.android.mms",
            "com.android.gallery3d",
            "com.android.systemui",
            "com.coloros.gallery3d",
            "com.coloros.video",
            "com.oppo.market",
            "com.miui.gallery",
            "com.miui.videoplayer",
            "com.huawei.appmarket",
            "com.huawei.himovie");
    /**
     * Rebuilds instances through the Parcel constructor, so the icon of an unparceled entry is
     * always null.
     */
    public static final Parcelable.Creator<LockInfo> CREATOR = new Parcelable.Creator<LockInfo>() {
        @Override
        public LockInfo createFromParcel(Parcel source) {
            return new LockInfo(source);
        }

        @Override
        public LockInfo[] newArray(int size) {
            return new LockInfo[size];
        }
    };
    public String packageName;
    public String appName;
    public boolean locked;

    public ApplicationInfo appInfo;
    public Drawable appIcon;

    /**
     * Shallow copy: the new entry shares the same ApplicationInfo and Drawable references as the
     * source.
     */
    public LockInfo(@NonNull LockInfo lockInfo) {
        packageName = lockInfo.packageName;
        appName = lockInfo.appName;
        locked = lockInfo.locked;

        appInfo = lockInfo.appInfo;
        appIcon = lockInfo.appIcon;
    }

    /**
     * The category is recognized only by this reserved package name; the name is set to empty
     * rather than left null.
     */
    public static LockInfo createGeneralCategory() {
        LockInfo lockInfo = new LockInfo("com.a4u.applock.GENERAL_CATEGORY");
        lockInfo.setAppName("");
        return lockInfo;
    }

    public static LockInfo createSensitiveCategory() {
        LockInfo lockInfo = new LockInfo("com.a4u.applock.SENSITIVE_CATEGORY");
        lockInfo.setAppName("");
        return lockInfo;
    }

    public LockInfo(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Overwrites every field in place, package name included, so code holding a reference to this
     * object sees the loaded data without being handed a new one.
     */
    public void copyFrom(LockInfo lockInfo) {
        packageName = lockInfo.packageName;
        appName = lockInfo.appName;
        locked = lockInfo.locked;

        appInfo = lockInfo.appInfo;
        appIcon = lockInfo.appIcon;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; locked comes back true for any
     * nonzero byte, and appIcon stays null because it is never written.
     */
    public LockInfo(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        this.locked = in.readByte() != 0;
        appInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Every field, icon included, takes part, so loading an icon or calling a setter makes the
     * entry unequal to an earlier copy of itself; hashCode uses the same fields and changes the
     * same way.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LockInfo that = (LockInfo) o;
        return locked == that.locked &&
                ObjectsCompat.equals(packageName, that.packageName) &&
                ObjectsCompat.equals(appName, that.appName) &&
                ObjectsCompat.equals(appInfo, that.appInfo) &&
                ObjectsCompat.equals(appIcon, that.appIcon);
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * True only when the entry is neither category pseudo-entry nor on the protected list.
     */
    public boolean isRegularApp() {
        return !(isGeneralCategory() || isSensitiveCategory() || isProtectedApp());
    }

    /**
     * Requires a non-null packageName; the String constructor accepts null, and this call would
     * then throw.
     */
    public boolean isGeneralCategory() {
        return packageName.equals("com.a4u.applock.GENERAL_CATEGORY");
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(packageName, appName, locked, appInfo, appIcon);
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isProtectedApp() {
        return protectedPackages.contains(packageName);
    }

    public boolean isSensitiveCategory() {
        return packageName.equals("com.a4u.applock.SENSITIVE_CATEGORY");
    }

    /**
     * With no icon cached, starts an asynchronous load that gets the view, appInfo and this entry,
     * and the callback copies the result into this entry so the next call takes the synchronous
     * branch; with an icon cached, shows it directly and makes the view visible.
     */
    public void loadIconInto(@NonNull ImageView imageView) {
        if (appIcon == null) {
            new AppIconLoadTask(imageView.getContext(), imageView, appInfo, new AppIconLoadTask.IconListener() {
                @Override
                public void onIconLoaded(LockInfo lockInfo) {
                    copyFrom(lockInfo);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(appIcon);
        }
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Unlike loadIconInto, reloads even when an icon is already cached and passes no view; after
     * copying the result it asks the adapter to redraw the row at this entry's position.
     */
    public void refreshInList(@NonNull final AppListAdapter adapter) {
        new AppIconLoadTask(adapter.getContext(), null, appInfo, new AppIconLoadTask.IconListener() {
            @Override
            public void onIconLoaded(LockInfo lockInfo) {
                copyFrom(lockInfo);

                // LockInfo.this is the outer entry, not the callback's lockInfo argument, so the
                // position is looked up for the entry the adapter already holds.
                adapter.notifyItemChanged(adapter.indexOf(LockInfo.this));
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    @NonNull
    @Override
    public String toString() {
        return "LockInfo{" +
                "packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", isLocked=" + locked +
                ", appInfo=" + appInfo +
                ", appIcon=" + appIcon +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        // Stored as a byte, 1 for true and 0 for false, matching the nonzero test used when
        // reading.
        dest.writeByte((byte) (locked ? 1 : 0));
        // The icon is not written, since Drawable is not Parcelable, so receivers must load it
        // again.
        dest.writeParcelable(appInfo, flags);
    }
}
