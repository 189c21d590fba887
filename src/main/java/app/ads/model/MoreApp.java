/*
 * A Gson-mapped record of one promoted app: its display name, its icon URL, and the package name
 * used to open its store listing.
 */
package app.ads.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class MoreApp {

    /**
     * The SerializedName values must match the JSON keys; renaming a Java field alone keeps
     * parsing intact.
     */
    @SerializedName("appName")
    public String appName;

    @SerializedName("packageName")
    public String packageName;

    @SerializedName("iconUrl")
    public String iconUrl;

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    @NonNull
    @Override
    public String toString() {
        return "MoreApp{" +
                "appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                '}';
    }
}
