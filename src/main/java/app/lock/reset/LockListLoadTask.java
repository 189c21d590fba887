/*
 * Loads lock entries from LockDatabase in the background and passes the list to a listener on the
 * main thread.
 */
package app.lock.reset;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;

import com.a4u.applock.model.LockInfo;

import java.util.List;

public class LockListLoadTask extends AsyncTask<Boolean, Void, List<LockInfo>> {

    public final LockDatabase repository;
    public final LockListListener listener;

    public LockListLoadTask(
            @NonNull Context context,
            LockListListener listener
    ) {
        this.repository = LockDatabase.getInstance(context);
        this.listener = listener;
    }

    @Override
    public List<LockInfo> doInBackground(Boolean... isLocked) {
        // Executing with no argument loads every entry; with a Boolean, only entries whose locked
        // state matches it. The task itself is passed to the repository in both cases.
        return isLocked == null || isLocked.length <= 0
                ? repository.queryLockInfo(this)
                : repository.getLockInfoByLocked(isLocked[0], this);
    }

    @Override
    public void onPostExecute(List<LockInfo> lockInfos) {
        if (listener != null) {
            listener.onLocksLoaded(lockInfos);
        }
    }

    public interface LockListListener {
        void onLocksLoaded(List<LockInfo> infos);
    }

}
