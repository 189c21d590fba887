/*
 * Reads all profiles from LockDatabase in the background and delivers them to a listener on the
 * main thread.
 */
package app.lock.reset;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.a4u.applock.model.Profile;

import java.util.Collections;
import java.util.List;

public class ProfileLoadTask extends AsyncTask<Void, Void, List<Profile>> {

    public final LockDatabase repository;
    public final ProfileListener listener;

    public ProfileLoadTask(
            @NonNull Context context,
            ProfileListener listener
    ) {
        this.repository = LockDatabase.getInstance(context);
        this.listener = listener;
    }

    @Override
    public List<Profile> doInBackground(Void... voids) {
        // Passes the task itself along with the query, as LockListLoadTask does.
        return repository.getAllProfiles(this);
    }

    @Override
    public void onPostExecute(List<Profile> profiles) {
        if (listener != null) {
            // A null result becomes an empty list so the listener's non-null contract holds; with
            // no listener the result is dropped.
            if (profiles == null) {
                profiles = Collections.emptyList();
            }

            listener.onProfilesLoaded(profiles);
        }
    }

    public interface ProfileListener {
        void onProfilesLoaded(@NonNull List<Profile> profiles);
    }

}
