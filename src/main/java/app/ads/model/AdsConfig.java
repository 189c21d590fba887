/*
 * Holds three date strings mapped by Gson and answers whether the ads date or the other date has
 * been reached, treating an unparseable date as reached.
 */
package app.ads.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AdsConfig {

    @SerializedName("dateShowAds")
    public String adsDate;

    @SerializedName("dateShowMoreApps")
    public String moreAppsDate;

    @SerializedName("dateShowOther")
    public String otherDate;

    public AdsConfig(String adsDate, String moreAppsDate, String otherDate) {
        this.adsDate = adsDate;
        this.moreAppsDate = moreAppsDate;
        this.otherDate = otherDate;
    }

    /**
     * @param adDate The date formatted as ddMMyyyy
     *
     * @return true if the date is before the current date or cannot be parsed, otherwise false
     */

    public boolean isDatePassed(String adDate) {
        // The parsed value is midnight at the start of that day in the default time zone, so
        // today's date counts as passed once the day begins.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);

        // Any failure, including a null or malformed string, falls through to true.
        try {
            return sdf.parse(adDate).before(new Date());
        } catch (Exception ignored) {
        }

        return true;
    }

    public boolean canShowAds() {
        return isDatePassed(adsDate);
    }

    public boolean canShowOther() {
        return isDatePassed(otherDate);
    }

    @NonNull
    @Override
    public String toString() {
        return "AdsConfig{" +
                "dateShowAds='" + adsDate + '\'' +
                ", dateShowMoreApps=" + moreAppsDate +
                ", dateShowOther=" + otherDate +
                '}';
    }
}
