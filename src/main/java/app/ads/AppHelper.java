/*
 * Static helpers that read string and number settings through i.d(), parse them with Gson into an
 * AdsConfig and a list of MoreApp entries, and fall back to built-in defaults when a lookup or
 * parse fails. Per-app keys end with the package name with dots and whitespace removed. initAds
 * starts the ad SDKs, records consent as off, and hands a j settings object to i.d(). The
 * remaining helpers check connectivity, keep a purchase flag in default shared preferences, and
 * open a store listing.
 */
package app.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import app.ads.model.AdsConfig;
import app.ads.model.MoreApp;
import c.e.b.b.a.m;
import c.e.d.s.i;
import c.e.d.s.j;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppHelper {
  /**
   * The key is "ads_config_" plus the stripped package name, so package com.example.app reads key
   * ads_config_comexampleapp. A null result from Gson, such as for null input, and any thrown
   * exception both give the same default AdsConfig built from three identical strings, so callers
   * never receive null.
   */
  public static AdsConfig getAdsConfig(@NonNull Context context) {
    try {
      final Gson gson = new Gson();
      String json = i.d().g("ads_config_" + context.getPackageName().replaceAll("[\\s.]", ""));
      AdsConfig config = gson.fromJson(json, AdsConfig.class);
      return config == null ? new AdsConfig("27072021", "27072021", "27072021") : config;
    } catch (Exception ignore) {
    }
    return new AdsConfig("27072021", "27072021", "27072021");
  }
  
  /**
   * Returns the raw value for a fixed key with no fallback and no catch, so any exception from
   * i.d() reaches the caller; the same holds for getGsuitUsername and getSendgridBearer.
   */
  public static String getGsuitPassword() {
    return i.d().g("gsuit_password");
  }
  
  public static String getGsuitUsername() {
    return i.d().g("gsuit_username");
  }
  
  /**
   * Starts at 1000 * 90 = 90000 and keeps that value when the lookup throws or returns zero or a
   * negative number. The key uses the same stripped package suffix as getAdsConfig.
   */
  public static long getInterstitialFrequency(Context context) {
    long interstitialFrequency = 1000 * 90L;
    try {
      interstitialFrequency = i.d().f("interstitial_frequency_" + context.getPackageName().replaceAll("[\\s.]", ""));
      if (interstitialFrequency <= 0) {
        interstitialFrequency = 1000L * 90;
      }
    } catch (Exception ignore) {
    }
    return interstitialFrequency;
  }
  
  /**
   * An exception from the lookup sends null to parseMoreApps, which then parses its built-in list,
   * so this never returns null.
   */
  public static List<MoreApp> getMoreApps(@NonNull Context context) {
    try {
      String moreAppsString = i.d().g("more_apps");
      return parseMoreApps(context, moreAppsString);
    } catch (Exception e) {
      return parseMoreApps(context, null);
    }
  }
  
  public static List<MoreApp> parseMoreApps(@NonNull Context context, String moreAppsString) {
    // Built-in JSON array of objects with appName, iconUrl and packageName fields, used only when
    // the input is null or empty.
    String defJson = "[   {     \"appName\": \"Music Cutter\",     \"iconUrl\": \"https://lh3.googleusercontent.com/LlXBb1ofqVZG7d3mzWpzv4kti_ZnuCUtKsqV3fwPnyrNHmUn2DzwyjgF9AdFRrfzDw\",     \"packageName\": \"com.a4u.musiccutter\"   },   {     \"appName\": \"MP3 Recorder\",     \"iconUrl\": \"https://lh3.googleusercontent.com/kRu2jHXJ0KQABUS9YjGVGSJwZfYcHUkiO51zkAcPqlAGT7ZUSzsDx9m-JMQl8Jiobg\",     \"packageName\": \"com.a4u.recorder\"   },   {     \"appName\": \"Compass Pro Free\",     \"iconUrl\": \"https://lh3.googleusercontent.com/nEaCLooaQGSkWef61IHsIuQvobt0V4-ptel07HqXl1etshgPCb2X6s9gckvPY7k8auI\",     \"packageName\": \"com.a4u.compass\"   },   {     \"appName\": \"GPS Speedometer, Distance Meter\",     \"iconUrl\": \"https://lh3.googleusercontent.com/JV3KGnR8e12o1X27SGdFFUev0-VA-EBhKU7ksQUR1RhaQG4gc4cT7TcbJpfRzaaTrbYt\",     \"packageName\": \"com.a4u.gpsspeedometer\"   },   {     \"appName\": \"Smart Alarm\",     \"iconUrl\": \"https://lh3.googleusercontent.com/-NeidA4DgXVM4a0Rik_h3cuwOPPznPtJDPgN9Eipvzk_VwXCExMA0aAhyyslzg8Khw\",     \"packageName\": \"com.a4u.alarmclock\"   },   {     \"appName\": \"Unit Converter\",     \"iconUrl\": \"https://lh3.googleusercontent.com/iXBVtyL9bFqq_c-QRT3fJx9w__DgY8G0hrKyqH1tY7vb-zVRhSthXnr0kWzMu4v3e5Xi\",     \"packageName\": \"com.a4u.unitconverter\"   },   {     \"appName\": \"QR Scanner, Barcode Scanner\",     \"iconUrl\": \"https://lh3.googleusercontent.com/EmLTNTPtHWoSDkvkQZXNXIZSM5qa28tUgsI4hkA7YJlMSfX8T9SSfCSRE8OGR-sPYSCt\",     \"packageName\": \"com.a4u.qrscanner\"   },   {     \"appName\": \"Minimal Calculator\",     \"iconUrl\": \"https://lh3.googleusercontent.com/U-JewnctaCTf1fl18dmXOHWDs_qMVJC5VopoV6B4ka3knMd9A8LHhhQ3NbNdwe2C4Q\",     \"packageName\": \"com.a4u.minimalcalculator\"   },   {     \"appName\": \"Flashlight super bright\",     \"iconUrl\": \"https://lh3.googleusercontent.com/9KqtiNCLZMhumHDyVI-y1HOpRC4-KIqEpPjReWNgHcgYvqBsP2kgdkJCXh32JkLnJA\",     \"packageName\": \"com.a4u.flashlight\"   },   {     \"appName\": \"Video Maker\",     \"iconUrl\": \"https://lh3.googleusercontent.com/N-9G34ycETXkAGxtW9TmSkshkhZ1HRvq9QSw9i_YOnYbEBdbHOiNUyWLqZi-QVeekZHd\",     \"packageName\": \"com.a4u.videomaker\"   },   {     \"appName\": \"Screen Recorder\",     \"iconUrl\": \"https://lh3.googleusercontent.com/WpQ_IAhX0UNDY92IiffI4-GpaMHoyor9UiLvuh1_j07hJDDi0r83lceCyTtW5heLbjE\",     \"packageName\": \"com.a4u.screenrecorder\"   },   {     \"appName\": \"Music Editor\",     \"iconUrl\": \"https://lh3.googleusercontent.com/mqrZSKtv-hgvLMcoYBPumniAmZi28HQ_bh6wEu_4ACeHXDnJNfYbvlTs7Rz9NvXFL6U\",     \"packageName\": \"com.a4u.mp3editor\"   },   {     \"appName\": \"Call Recorder\",     \"iconUrl\": \"https://lh3.googleusercontent.com/F3CUkcsdD3VLYaeriZjvWNqLoe-Sf7Op9s4Uv1nOe34IyMVPh589k6rAekwS9rM0PQA\",     \"packageName\": \"com.a4u.callrecorder\"   },   {     \"appName\": \"App Lock\",     \"iconUrl\": \"https://lh3.googleusercontent.com/fAeqkafwU7_72WvRSL25zz6EvTUoYW1NsHnPc19upsrkR7--AjnL-fcBdePpNHJMFQ\",     \"packageName\": \"com.a4u.applock\"   },   {     \"appName\": \"Music Player\",     \"iconUrl\": \"https://lh3.googleusercontent.com/SBWwWaPRSbZ1JClfLS0jd-wfWShwgFNvtho5M1EJ1sEIQGszSdZktkiGqLQ4Yh34k4g\",     \"packageName\": \"com.a4u.musicplayer\"   },   {     \"appName\": \"Gallery\",     \"iconUrl\": \"https://lh3.googleusercontent.com/cqK0-pTkYeodUCsVDA9W6Vbam1vQg4E6Ct_y74mYkYKKOfox_Gg_eqowq4MOM4rqpg\",     \"packageName\": \"com.a4u.gallery\"   },   {     \"appName\": \"Voice Changer\",     \"iconUrl\": \"https://lh3.googleusercontent.com/HgcICV5JASOTQ8U2DIPT9AjUqZ7NvNghC7UD1DqbsgjAdO0Has_HTEPVypmx8O4AAxw\",     \"packageName\": \"com.a4u.voicechanger\"   } ]\n";
    // TextUtils.isEmpty treats null and "" alike. A non-empty but malformed string is not replaced
    // by the default; its parse fails and an empty list is returned.
    if (TextUtils.isEmpty(moreAppsString)) {
      moreAppsString = defJson;
    }
    try {
      final Gson gson = new Gson();
      final Type type = new TypeToken<List<MoreApp>>() {
      }.getType();
      final List<MoreApp> list = gson.fromJson(moreAppsString, type);
      // Gson can return null, for example for the JSON literal null, so this guard keeps the
      // result non-null.
      if (list == null) {
        return new ArrayList<>();
      }
      // Drop this app itself from the list
      for (int i = list.size() - 1; i >= 0; i--) {
        if (context.getPackageName().equals(list.get(i).getPackageName())) {
          list.remove(i);
        }
      }
      return list;
    } catch (Exception ignore) {
    }
    // Any parse error, such as a JSON object where an array is expected, ends here with an empty
    // mutable list.
    return new ArrayList<>();
  }
  
  public static String getSendgridBearer() {
    return i.d().g("sendgrid_bearer");
  }
  
  /**
   * Only the last block is inside try, so an exception from the ad SDK calls above it reaches the
   * caller. Those calls run again on every invocation.
   */
  public static void initAds(@NonNull Context context) {
    // The callback is empty, so nothing here waits for this initialization to finish.
    m.a(context, initializationStatus -> {
    });
    StartAppSDK.init(context, "YOUR_STARTAPP_APP_ID", false);
    // The app never asks the user, so consent is recorded as not granted, stamped with the current
    // time, on every call.
    StartAppSDK.setUserConsent (context,
        "pas",
        System.currentTimeMillis(),
        false);
    // With splash and automatic interstitials disabled, the SDK shows an interstitial only when
    // code asks for one.
    StartAppAd.disableSplash();
    StartAppAd.disableAutoInterstitial();
    // Writes consentApc = false into the preferences file named com.startapp.sdk right after
    // setUserConsent; apply() saves to disk asynchronously.
    SharedPreferences prefs = context.getSharedPreferences("com.startapp.sdk", Context.MODE_PRIVATE);
    prefs.edit().putBoolean("consentApc", false).apply();
    try {
      // Builds a j with d(43200L) then c(), passes it to i.d().r, and registers a callback that
      // calls i.d().c() only when the task reports m() true. A failure here is printed, not
      // rethrown.
      j firebaseRemoteConfigSettings = new j.b_2().d(43200L)
          .c();
      i.d()
          .r(firebaseRemoteConfigSettings)
          .b(task -> {
            if (task.m()) {
              i.d().c();
            }
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * A null ConnectivityManager and no active network both give false; the result is true only when
   * the active network reports connected.
   */
  public static boolean isNetworkConnected(@NonNull Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo;
    if (cm != null) {
      networkInfo = cm.getActiveNetworkInfo();
    } else {
      networkInfo = null;
    }
    return networkInfo != null && networkInfo.isConnected();
  }
  
  /**
   * Reads from default shared preferences and is false until setProVersionPurchased stores true.
   */
  public static boolean isProVersionPurchased(@NonNull Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_pro_version_purchased", false);
  }
  
  /**
   * apply() saves asynchronously, but the in-memory value that isProVersionPurchased reads changes
   * at once.
   */
  public static void setProVersionPurchased(@NonNull Context context, boolean purchased) {
    PreferenceManager.getDefaultSharedPreferences(context)
        .edit()
        .putBoolean("is_pro_version_purchased", purchased)
        .apply();
  }
  
  /**
   * Tries a market: URI first; if startActivity throws, for example because no app handles that
   * scheme, it retries with the web listing URL for the same package. A second failure is only
   * printed. FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context.
   */
  public static void openStoreListing(@NonNull Context context, String packageName) {
    try {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    } catch (Exception ignore) {
      try {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
