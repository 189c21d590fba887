/*
 * Requests Android runtime permissions for either an Activity or a Fragment and reports the result
 * to a PermissionCallback. requestPermissions calls onGranted at once when everything is already
 * held; otherwise it records the requested names and prompts only for the missing ones. The host
 * must pass its permission and activity results to handlePermissionResult and
 * handleSettingsResult, which recheck the recorded names. A denial shows a dialog whose positive
 * button opens the app's system settings, and returning from there prompts again for whatever is
 * still missing.
 */
package app.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionRequester {
    /**
     * The two request codes tell the handlers apart; any other code makes both handlers return
     * false and do nothing.
     */
    private static final int PERMISSION_REQUEST_CODE = 1111;
    private static final int SETTINGS_REQUEST_CODE = 2222;

    /**
     * Exactly one of activity and fragment is non-null, depending on the constructor used; every
     * branch takes the activity path when it is set.
     */
    @Nullable
    public final Activity   activity;
    @Nullable
    public final Fragment   fragment;

    /**
     * Dialog title and message; when null, the dialog falls back to the warning and
     * permissions_deny_message strings at the moment it is built.
     */
    public String title;
    public String message;

    /**
     * When true, the denial dialog gets a Cancel button, the only route to onDenied because the
     * dialog is not cancelable.
     */
    public boolean showCancel;

    /**
     * Starts as a callback that does nothing, so it is never null even before the first request;
     * passing null to requestPermissions keeps the previous callback.
     */
    @NonNull
    public PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onGranted() {
        }

        @Override
        public void onDenied() {
        }
    };
    /**
     * The names of the last requestPermissions call that needed a prompt; each later result
     * rechecks all of them.
     */
    public final List<String> permissions = new ArrayList<>();

    public PermissionRequester(@NonNull Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public PermissionRequester(@NonNull Fragment fragment) {
        this.fragment = fragment;
        this.activity = null;
    }

    /**
     * Returns true only if every name is granted, stopping at the first one that is not; with no
     * names it returns true.
     */
    public static boolean hasPermissions(@NonNull Context context, @NonNull String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Positive-button listener of the denial dialog; both parameters are ignored. The settings
     * listener runs first, then the app-details screen starts; if no activity handles that intent,
     * the exception is printed and no callback fires.
     */
    private void openAppSettings(DialogInterface dialog, int which) {
        try {
            if (settingsListener != null) settingsListener.onOpenSettings();
            if (activity != null) {
                // Opens this app's page in system settings; the return arrives with
                // SETTINGS_REQUEST_CODE.
                activity.startActivityForResult(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + activity.getPackageName())), SETTINGS_REQUEST_CODE);
            } else {
                // Starting from the fragment sends the result to the fragment's own
                // onActivityResult.
                fragment.startActivityForResult(new Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + fragment.getActivity().getPackageName())), SETTINGS_REQUEST_CODE);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel listener of the denial dialog; the dialog argument is unused.
     */
    private void notifyDenied(DialogInterface dialog) {
        callback.onDenied();
    }

    public SettingsListener settingsListener;

    /**
     * Falls back to the fragment's host activity when built from a Fragment.
     */
    public final Activity getActivity() {
        return null == activity ? fragment.getActivity() : activity;
    }

    /**
     * Returns true only for SETTINGS_REQUEST_CODE. It rechecks every recorded name: if all are
     * granted, onGranted fires; otherwise only the still-missing names are requested again,
     * answered through handlePermissionResult. For example, with CAMERA and RECORD_AUDIO recorded
     * and only CAMERA granted in settings, only RECORD_AUDIO is requested.
     */
    public boolean handleSettingsResult(int requestCode) {
        if (requestCode == SETTINGS_REQUEST_CODE) {
            List<String> permissionsToCheck = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermissions(getActivity(), permission)) {
                    permissionsToCheck.add(permission);
                }
            }
            if (permissionsToCheck.isEmpty()) {
                callback.onGranted();
            } else {
                if (null != activity) {
                    ActivityCompat.requestPermissions(activity,
                            permissionsToCheck.toArray(new String[0]),
                            PERMISSION_REQUEST_CODE);
                } else {
                    fragment.requestPermissions(permissionsToCheck.toArray(new String[0]),
                            PERMISSION_REQUEST_CODE);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The grant results themselves are never read; the outcome comes from checking each recorded
     * name again. If any is still missing, the denial dialog appears instead of onDenied being
     * called directly.
     */
    public boolean handlePermissionResult(int requestCode) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            List<String> permissionsToCheck = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermissions(getActivity(), permission))
                    permissionsToCheck.add(permission);
            }
            if (permissionsToCheck.isEmpty()) {
                callback.onGranted();
            } else {
                // Not cancelable by back press or an outside touch, so the cancel listener only
                // runs through the optional Cancel button.
                AlertDialog.Builder builder = new MaterialAlertDialogBuilder(getActivity())
                        .setTitle(title == null ? getActivity().getString(R.string.warning) : title)
                        .setMessage(message == null ? getActivity().getString(R.string.permissions_deny_message) : message)
                        .setPositiveButton(R.string.ok, this::openAppSettings)
                        .setCancelable(false)
                        .setOnCancelListener(this::notifyDenied);
                // dialog.cancel() triggers the cancel listener, which calls onDenied.
                if (showCancel) builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
                builder.show();
            }
            return true;
        }
        return false;
    }

    /**
     * Only missing names are requested, but all given names are recorded so later results recheck
     * the full set. For example, with CAMERA granted and ACCESS_FINE_LOCATION missing, only the
     * location permission is requested, yet both are stored.
     */
    public void requestPermissions(PermissionCallback callback, String... permissions) {
        if (callback != null) this.callback = callback;
        List<String> permissionsToCheck = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermissions(getActivity(), permission))
                permissionsToCheck.add(permission);
        }
        if (permissionsToCheck.isEmpty()) {
            this.callback.onGranted();
        } else {
            // Clearing happens only on this path, so a request where everything is already granted
            // leaves the earlier list in place.
            this.permissions.clear();
            Collections.addAll(this.permissions, permissions);
            if (null != activity) {
                ActivityCompat.requestPermissions(activity,
                        permissionsToCheck.toArray(new String[0]),
                        PERMISSION_REQUEST_CODE);
            } else {
                fragment.requestPermissions(permissionsToCheck.toArray(new String[0]),
                        PERMISSION_REQUEST_CODE);
            }
        }
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    /**
     * Resolves the resource immediately through getActivity(), not when the dialog is shown.
     */
    public void setMessageRes(@StringRes int messageRes) {
        setMessage(getActivity().getString(messageRes));
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSettingsListener(SettingsListener settingsListener) {
        this.settingsListener = settingsListener;
    }

    public void setTitleRes(@StringRes int titleRes) {
        setTitle(getActivity().getString(titleRes));
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public interface SettingsListener {
        void onOpenSettings();
    }
}
