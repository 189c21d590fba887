/*
 * Represents a named set of locked-app entries identified by an integer id, with ids -1 and -2
 * reserved for lock-all and unlock-all sentinels whose name and list stay null. Parceling writes
 * the id, the name and the list, each entry through its own parceling, so icons are dropped.
 * setLockedApps is the only path that sorts the list; the constructors store it as given. Equality
 * and hashing look at the name and list only, never the id.
 */
package com.a4u.applock.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.core.util.ObjectsCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Profile implements Parcelable {
    public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel source) {
            return new Profile(source);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
    public int id;
    public String name;
    public ArrayList<LockInfo> lockedApps;

    public Profile(int id, String name, ArrayList<LockInfo> lockedApps) {
        this.id = id;
        this.name = name;
        this.lockedApps = lockedApps;
    }

    /**
     * Marked only by id -1 (see isLockAllProfile). Name and list stay null.
     */
    public static Profile createLockAllProfile() {
        return new Profile(-1, null, null);
    }

    /**
     * Marked only by id -2 (see isUnlockAllProfile).
     */
    public static Profile createUnlockAllProfile() {
        return new Profile(-2, null, null);
    }

    /**
     * Field order matches writeToParcel; a list written as null reads back as null.
     */
    public Profile(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.lockedApps = in.createTypedArrayList(LockInfo.CREATOR);
    }

    /**
     * Leaves id at 0 and name and list null until setters fill them.
     */
    public Profile() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeTypedList(this.lockedApps);
    }

    public int getId() {
        return id;
    }

    public ArrayList<LockInfo> getLockedApps() {
        return lockedApps;
    }

    /**
     * Joins package names, not display names, with single spaces; trim drops the trailing space,
     * so two entries give "a b", and a null or empty list gives an empty string.
     */
    public String getLockedAppNames() {
        if (lockedApps == null) return "";
        StringBuilder result = new StringBuilder();
        for (LockInfo app : lockedApps) {
            result.append(app.getPackageName()).append(" ");
        }
        return result.toString().trim();
    }

    public String getName() {
        return name;
    }

    public boolean isLockAllProfile() {
        return id == -1;
    }

    /**
     * Ignores id: two profiles with the same name and entries are equal whatever their ids, and
     * the lock-all and unlock-all sentinels, both with null name and list, compare equal to each
     * other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Profile profile = (Profile) o;
        return ObjectsCompat.equals(name, profile.name) &&
                ObjectsCompat.equals(lockedApps, profile.lockedApps);
    }

    public boolean isUnlockAllProfile() {
        return id == -2;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(name, lockedApps);
    }

    /**
     * Sorts the caller's list in place, so the stored reference and the caller's list share the
     * new order.
     */
    public void setLockedApps(ArrayList<LockInfo> lockedApps) {
        this.lockedApps = lockedApps;

        if (lockedApps != null) {
            Collections.sort(lockedApps, new Comparator<LockInfo>() {
                @Override
                public int compare(LockInfo o1, LockInfo o2) {
                    // Order: sensitive category first, then protected apps by name, then the
                    // general category, then all other entries by name ignoring case; for example,
                    // regular Maps, general, protected Mail and sensitive sort as sensitive, Mail,
                    // general, Maps.
                    if (o1.isSensitiveCategory()) return -1;
                    if (o2.isSensitiveCategory()) return 1;

                    if (o1.isProtectedApp() && !o2.isProtectedApp()) return -1;
                    if (o2.isProtectedApp() && !o1.isProtectedApp()) return 1;

                    if (o1.isProtectedApp() && o2.isProtectedApp()) {
                        // Name comparison needs non-null app names on both entries.
                        return o1.getAppName().compareToIgnoreCase(o2.getAppName());
                    }

                    if (o1.isGeneralCategory()) return -1;
                    if (o2.isGeneralCategory()) return 1;

                    return o1.getAppName().compareToIgnoreCase(o2.getAppName());
                }
            });
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    @NonNull
    @Override
    public String toString() {
        return "Profile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", lockedApps=" + lockedApps +
                '}';
    }
}
