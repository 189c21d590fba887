/*
 * Callback that receives the clicked view and its item position.
 */
package app.style.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
