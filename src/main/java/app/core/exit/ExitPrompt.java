/*
 * Builds and shows a new two-button dialog each time show() is called while show_rate is true, and
 * an unset preference counts as true. The rate button only runs the optional rateAction and leaves
 * the activity open, while the exit button finishes the activity.
 */
package app.core.exit;

import android.app.Activity;

import app.lock.reset.Prefs;

import com.a4u.applock.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Asks the user to rate the app before leaving, while the show_rate preference is true (it is
 * cleared once the user rated). Rate runs the rate action, exit finishes the activity.
 */
public class ExitPrompt {

    public final Activity activity;
    public Runnable rateAction;

    public ExitPrompt(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns this so the call can be chained with show().
     */
    public ExitPrompt setOnRateAction(Runnable rateAction) {
        this.rateAction = rateAction;
        return this;
    }

    /**
     * @return true if the prompt is shown, false when the user already rated
     */
    public boolean show() {
        if (!Prefs.getInstance(activity).getBooleanWithDefault("show_rate", true)) {
            return false;
        }
        new MaterialAlertDialogBuilder(activity)
                .setTitle(R.string.rate_app)
                .setMessage(R.string.rate_prompt)
                .setPositiveButton(R.string.rate, (dialog, which) -> {
                    if (rateAction != null) rateAction.run();
                })
                .setNegativeButton(R.string.exit, (dialog, which) -> activity.finish())
                .show();
        return true;
    }
}
