/*
 * Settings screen for the app locker. It inflates the preference list and wires click handlers
 * that open lock creation, wallpaper, store and policy screens. It reacts to stored-preference
 * changes in onSharedPreferenceChanged, but only while the fragment's view exists. Changes that
 * need another screen (a new PIN or pattern, fingerprint setup, device-admin activation) are
 * started with request codes 15 to 19. onActivityResult then resyncs the switches, or reverts the
 * lock type when the user backs out. On first creation it collects a security email, asking for
 * account and contact permissions first; if an email is already stored, it offers device-admin
 * once instead. The email dialog and the billing connection live in fields and are released in
 * onDestroyView and onDestroy.
 */
package com.a4u.applock.fragment;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.ads.AppHelper;
import app.billing.BillingManager;
import app.lock.reset.DarkModeHelper;
import app.lock.reset.LockUtils;
import app.lock.reset.Prefs;
import app.permission.PermissionCallback;
import app.permission.PermissionRequester;

import com.a4u.applock.R;
import com.a4u.applock.activity.CreatePattern;
import com.a4u.applock.activity.CreatePin;
import com.a4u.applock.activity.LockWallpaperPicker;
import com.a4u.applock.activity.MainActivity;
import com.a4u.applock.receiver.AppLockDeviceAdminReceiver;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Registered as the preference listener so that user edits and programmatic setChecked or
 * setValueIndex calls reach onSharedPreferenceChanged after the value is stored.
 */
public class Settings extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Host activity, set in onAttach; every handler here relies on it being a MainActivity.
     */
    public MainActivity activity;
    public Preference adsPreference;
    public SwitchPreferenceCompat administratorPreference;
    public SwitchPreferenceCompat fingerprintPreference;
    public Preference emailPreference;
    public ListPreference themePreference;
    public SwitchPreferenceCompat pathLinePreference;

    /**
     * The single security-email dialog, built on its first show and then reused, so its dismiss
     * listener is replaced on each showSecurityEmailDialog call.
     */
    public AlertDialog dialog;
    /**
     * Created lazily in onCreatePreferences only when contact permissions are missing; otherwise
     * it stays null, which is why the result callbacks check it.
     */
    public PermissionRequester permissionRequester;
    public BillingManager billingManager;
    public DevicePolicyManager devicePolicyManager;
    /**
     * Identifies this app's device-admin receiver for activation, status checks and removal.
     */
    public ComponentName adminComponent;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The permission requester gets the first chance at the result; when it claims the request
        // code, none of the cases below run.
        if (permissionRequester != null) {
            if (permissionRequester.handleSettingsResult(requestCode)) {
                return;
            }
        }

        // Request codes: 15 change password, 16 new PIN after choosing PIN type, 17 new pattern
        // after choosing pattern type, 18 return from security settings, 19 return from the
        // device-admin prompt.
        switch (requestCode) {
            case 15:
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(activity, R.string.msg_password_changed, Toast.LENGTH_SHORT).show();
                }
                break;
            case 16:
                if (resultCode == Activity.RESULT_OK) {
                    // Example: the user picks type 1 with no PIN stored and CreatePin returns OK,
                    // so the old gesture is deleted and the path-line switch is hidden.
                    applyTheme(true);
                } else {
                    // The user backed out of PIN creation, so the list goes back to pattern (index
                    // 0) if a gesture exists. The change this fires finds a stored gesture and
                    // launches nothing, so no loop forms.
                    if (LockUtils.hasGesture(activity)) {
                        themePreference.setValueIndex(0);
                    }
                }
                break;
            case 17:
                if (resultCode == Activity.RESULT_OK) {
                    applyTheme(false);
                } else {
                    // The user backed out of pattern creation, so the list returns to PIN only
                    // when a passcode exists to fall back on.
                    if (LockUtils.hasPasscode(activity)) {
                        themePreference.setValueIndex(1);
                    }
                }
                break;
            case 18:
                // Whatever the user did in system settings, the switch now reflects whether
                // fingerprints are usable.
                fingerprintPreference.setChecked(activity.isFingerprintAvailable());
                break;
            case 19:
                // Syncs the switch with the real admin state, whether the user accepted or
                // declined.
                administratorPreference.setChecked(isAdminActive());
                break;
        }

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Any other host activity throws ClassCastException here. The fields set here are read by
        // onCreatePreferences, which runs later.
        activity = (MainActivity) context;
        devicePolicyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(activity, AppLockDeviceAdminReceiver.class);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings, rootKey);


        adsPreference = findPreference(getString(R.string.key_remove_ads));

        // These casts assume the XML declares these keys with these preference types; a mismatch
        // fails here.
        administratorPreference = (SwitchPreferenceCompat) findPreference(getString(R.string.key_administrator));
        fingerprintPreference = (SwitchPreferenceCompat) findPreference(getString(R.string.key_lock_fingerprint));
        emailPreference = findPreference(getString(R.string.key_security_email));
        themePreference = (ListPreference) findPreference(getString(R.string.key_theme));
        pathLinePreference = (SwitchPreferenceCompat) findPreference(getString(R.string.key_show_path_line));


        // Security Email
        emailPreference.setOnPreferenceClickListener(preference -> {
            showSecurityEmailDialog(true);
            return true;
        });

        // Show the stored email
        String storedEmail = Prefs.getInstance(activity).getString(getString(R.string.key_security_email));
        if (!TextUtils.isEmpty(storedEmail)) {
            emailPreference.setSummary(storedEmail);
        }

        // Remove Ads
        adsPreference.setOnPreferenceClickListener(preference -> {
            LockUtils.saveLastLoadPackage(activity, "com.android.vending");
            billingManager.showPurchaseDialog();
            return true;
        });

        // Administrator
        administratorPreference.setChecked(isAdminActive());

        // Lock Wallpaper
        findPreference(getString(R.string.key_lock_wallpaper)).setOnPreferenceClickListener(preference -> {
            activity.skipNextAppListLoad();
            startActivity(new Intent(activity, LockWallpaperPicker.class));
            return true;
        });

        // Change Password
        findPreference(getString(R.string.key_change_password)).setOnPreferenceClickListener(preference -> {
            // The launch waits for the interstitial callback and runs whether or not an ad
            // appeared.
            activity.showInterstitial(adShown -> {
                activity.skipNextAppListLoad();
                // Stored theme 1 means PIN lock and any other value (default "0") means pattern,
                // so the editor that opens matches the current lock type.
                Class<?> targetActivity = (Integer.parseInt(Prefs.getInstance(activity).getStringWithDefault(getString(R.string.key_theme), "0")) == 1)
                        ? CreatePin.class
                        : CreatePattern.class;
                startActivityForResult(new Intent(activity, targetActivity), 15);
            });
            return true;
        });

        // Privacy Policy
        findPreference(getString(R.string.key_privacy_policy)).setOnPreferenceClickListener(preference -> {
            try {
                LockUtils.openUri(activity, "https://apps.example/privacy-policy/");
            } catch (Exception ex) {
                // Returning false reports the click as unhandled when the link could not be
                // opened.
                return false;
            }
            return true;
        });

        // Rate Us
        findPreference(getString(R.string.key_rate_app)).setOnPreferenceClickListener(preference -> {
            // The flag is cleared only when the store page actually opened.
            if (LockUtils.openPlayStore(activity, "com.a4u.applock")) {
                Prefs.getInstance(activity).putBoolean("show_rate", false);
            }
            return true;
        });

        // Other App
        findPreference(getString(R.string.key_more_apps)).setOnPreferenceClickListener(preference -> {
            activity.showInterstitial(adShown -> {
                // A shown ad aborts the launch.
                if (adShown) {
                    return;
                }

                try {
                    LockUtils.saveLastLoadPackage(activity, "com.android.vending");
                    // If startActivity throws for the market scheme, the web page is tried
                    // instead; a second failure is only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://dev?id=YOUR_DEVELOPER_ID")));
                } catch (Exception ex) {
                    try {
                        LockUtils.openUri(activity, "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        });


        // Ads / Billing setup
        updateRemoveAdsVisibility(!AppHelper.isProVersionPurchased(activity));

        // Fingerprint status
        if (activity.isFingerprintAvailable()) {
            fingerprintPreference.setVisible(true);
        } else {
            fingerprintPreference.setVisible(false);
        }

        // Billing Manager
        billingManager = new BillingManager(activity, new BillingManager.BillingListener() {
            @Override
            public void onNotPurchased() {
                activity.setAdsShown(true);
                updateRemoveAdsVisibility(true);
                activity.preloadInterstitial();
            }

            @Override
            public void onPurchased() {
                activity.setAdsShown(false);
                updateRemoveAdsVisibility(false);
            }
        });

        // Check permission logic after all preferences ready
        if (TextUtils.isEmpty(Prefs.getInstance(activity).getString(getString(R.string.key_security_email)))) {

            if (!PermissionRequester
                    .hasPermissions(activity, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {

                // Reused if it already exists, so its texts and settings listener are set only
                // once.
                if (permissionRequester == null) {
                    permissionRequester = new PermissionRequester(this);
                    permissionRequester.setShowCancel(true);
                    permissionRequester.setTitleRes(R.string.warning);
                    permissionRequester.setMessageRes(R.string.contact_permission_desc);
                    permissionRequester.setSettingsListener(this::openSecuritySettings);
                }

                new MaterialAlertDialogBuilder(activity)
                        .setCancelable(false)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.contact_permission_desc)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            permissionRequester.requestPermissions(new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    // Nothing is shown once the activity is finishing.
                                    if (activity.isFinishing()) return;
                                    showSecurityEmailDialog(false);
                                }

                                @Override
                                public void onDenied() {
                                    if (activity.isFinishing()) return;
                                    showSecurityEmailDialog(false);
                                }
                            }, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
                        })
                        .show();
            } else {
                showSecurityEmailDialog(false);
            }

        } else {
            // With an email already saved, device-admin is offered at most once. The flag is
            // written false before the dialog shows, so later creations skip it even if this
            // dialog is cancelled.
            boolean askForAdmin = Prefs.getInstance(activity).getBooleanWithDefault("ask_administrator_permission", true);
            if (!isAdminActive() && askForAdmin) {
                Prefs.getInstance(activity).putBoolean("ask_administrator_permission", false);
                showAdminDialog();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (dialog != null && dialog.isShowing()) {
            // The listener's save needs an attached fragment; the recreated one asks again.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }

        // Paired with the listener registered in onViewCreated.
        Prefs.getInstance(activity).unregisterListener(this);

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Paired with the billing connection made in onCreatePreferences, which runs once per
        // fragment, not once per view.
        billingManager.endConnection();
        super.onDestroy();
    }

    private void openSecuritySettings() {
        // Used as the permission requester's settings listener, recording the system settings
        // package before the user leaves.
        LockUtils.saveLastLoadPackage(activity, "com.android.settings");
    }

    public final void updateRemoveAdsVisibility(boolean visible) {
        // Example: visible=true while the ads config disallows other placements still hides the
        // preference; visible=false always hides it.
        adsPreference.setVisible(visible && AppHelper.getAdsConfig(activity).canShowOther());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequester != null) {
            // Every result is forwarded; the requester decides whether the request code is its
            // own.
            permissionRequester.handlePermissionResult(requestCode);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (getString(R.string.key_dark_mode).equals(key)) {
            DarkModeHelper.applyDarkMode(activity);
            // Appcompat 28 only stores the mode; applying it updates the open screen now.
            activity.getDelegate().applyDayNight();
        } else if (getString(R.string.key_theme).equals(key)) {
            // Value 0 selects pattern lock and any other value PIN. A new lock is created only
            // when none of that kind is stored; otherwise nothing launches here.
            if (Integer.parseInt(sharedPreferences.getString(key, "0")) == 0) {
                if (!LockUtils.hasGesture(activity)) {
                    activity.skipNextAppListLoad();
                    Intent intent = new Intent(activity, CreatePattern.class);
                    // On OK, code 17 leads to applyTheme(false), which deletes the passcode.
                    startActivityForResult(intent, 17);
                }

            } else {
                if (!LockUtils.hasPasscode(activity)) {
                    activity.skipNextAppListLoad();
                    Intent intent = new Intent(activity, CreatePin.class);
                    startActivityForResult(intent, 16);
                }
            }
        } else if (getString(R.string.key_lock_fingerprint).equals(key)) {
            // The default true matches onStart. Turning the switch on without usable fingerprints
            // sends the user to security settings, and code 18 resyncs the switch on return.
            if (sharedPreferences.getBoolean(key, true) && !activity.isFingerprintAvailable()) {
                LockUtils.saveLastLoadPackage(activity, "com.android.settings");
                activity.skipNextAppListLoad();
                startActivityForResult(new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS), 18);
            }
        } else if (getString(R.string.key_administrator).equals(key)) {
            // Switching on while admin is inactive asks for activation; switching off while admin
            // is active asks for confirmation before removal.
            if (sharedPreferences.getBoolean(key, false)) {
                if (!isAdminActive()) {
                    showAdminDialog();
                }
            } else {
                if (isAdminActive()) {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                            .setTitle(R.string.warning)
                            .setMessage(R.string.admin_receiver_status_disabled)
                            .setPositiveButton(R.string.ok, (di, which) -> {
                                devicePolicyManager.removeActiveAdmin(adminComponent);
                            })
                            .setNegativeButton(R.string.cancel, (di, which) -> di.cancel())
                            .setOnCancelListener(dialog -> {
                                // Declining puts the switch back on; that change re-enters this
                                // method, finds admin active and does nothing.
                                administratorPreference.setChecked(true);
                            });

                    builder.show();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rechecked on every start so that fingerprints added or removed elsewhere show up. The
        // switch is on only when fingerprints are usable and the stored value (default true) is
        // on.
        fingerprintPreference.setChecked(activity.isFingerprintAvailable() && Prefs.getInstance(activity).getBooleanWithDefault(getString(R.string.key_lock_fingerprint), true));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered only while the view exists; onDestroyView unregisters, so changes made
        // without a view go unhandled.
        Prefs.getInstance(activity).registerListener(this);
    }

    public final boolean isAdminActive() {
        // Asks the system each time rather than trusting the stored switch value.
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    public final void showSecurityEmailDialog(boolean cancelable) {
        // Built and shown on first use, then reused. The findViewById calls below work only
        // because the dialog has already been shown and its content inflated.
        if (dialog == null) {
            dialog = new MaterialAlertDialogBuilder(activity)
                    .setCancelable(cancelable)
                    .setTitle(R.string.security_email)
                    .setView(R.layout.dialog_security_email)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        } else {
            dialog.setCancelable(cancelable);
            dialog.show();
        }

        TextInputLayout til = dialog.findViewById(R.id.til_security_email);
        EditText editText = dialog.findViewById(R.id.et_security_email);

        final String prefEmail = Prefs.getInstance(activity).getString(getString(R.string.key_security_email));
        final String accEmail = getAccountEmail();

        // The prefill prefers the saved email, then the first email-shaped device account; with
        // neither, the field is left as it was.
        if (!TextUtils.isEmpty(prefEmail)) {
            editText.setText(prefEmail);
        } else if (!TextUtils.isEmpty(accEmail)) {
            editText.setText(accEmail);
        }

        dialog.setOnDismissListener(di -> {
            if (TextUtils.isEmpty(prefEmail)) {
                String email = validateEmail(til, editText);
                if (!TextUtils.isEmpty(email)) {
                    Prefs.getInstance(activity).putString(getString(R.string.key_security_email), email);
                    emailPreference.setSummary(email);
                } else {
                    if (!TextUtils.isEmpty(accEmail)) {
                        Prefs.getInstance(activity).putString(getString(R.string.key_security_email), accEmail);
                        emailPreference.setSummary(accEmail);
                    }
                }
            }
        });

        // Replacing the button's click listener after show keeps the dialog open on invalid input;
        // it closes only through dismiss() after a valid address is saved.
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(v -> {
            String email = validateEmail(til, editText);
            if (!TextUtils.isEmpty(email)) {
                Prefs.getInstance(activity).putString(getString(R.string.key_security_email), email);
                emailPreference.setSummary(email);
                dialog.dismiss();
            }
        });
    }

    public final void showAdminDialog() {
        // There is no negative button; leaving by back or an outside touch fires the cancel
        // listener, which turns the switch back off.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.warning)
                .setMessage(R.string.admin_receiver_desc)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    LockUtils.saveLastLoadPackage(activity, "com.android.settings");
                    activity.skipNextAppListLoad();

                    Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.admin_extra_app_text));
                    // Code 19 makes onActivityResult read the real admin state whatever the user
                    // chose.
                    startActivityForResult(intent, 19);
                })
                .setOnCancelListener(dialog -> {
                    administratorPreference.setChecked(false);
                });

        builder.show();
    }

    public final String getAccountEmail() {
        Account[] accounts = AccountManager.get(activity).getAccounts();
        if (accounts.length > 0) {
            for (Account account : accounts) {
                if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                    return account.name;
                }
            }
        }
        return null;
    }

    public final String validateEmail(TextInputLayout textInputLayout, EditText editText) {
        String email = editText.getText().toString().trim();
        editText.setText(email);
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            textInputLayout.setError(getString(R.string.msg_email_is_incorrect));
            textInputLayout.postDelayed(() -> textInputLayout.setError(null), 1000);

            return null;
        }

        // Clears any error still showing from an earlier attempt.
        textInputLayout.setError(null);

        return email;
    }

    // usePin is true when a PIN was created, false when a pattern was created
    public final void applyTheme(boolean usePin) {
        // The other lock kind is deleted only after the new one was created successfully, so
        // backing out keeps the old lock.
        if (usePin) {
            LockUtils.deleteGesture(activity);
        } else {
            LockUtils.deletePasscode(activity);
        }

        // The path-line option applies only to pattern lock, so it is hidden for PIN.
        pathLinePreference.setVisible(!usePin);
        Toast.makeText(activity, R.string.msg_theme_changed, Toast.LENGTH_SHORT).show();
        // No callback is passed, so nothing runs after the interstitial.
        activity.showInterstitial(true, null);
    }
}
