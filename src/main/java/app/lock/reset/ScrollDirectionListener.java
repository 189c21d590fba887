package app.lock.reset;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Hides after more than 100 px of downward scroll while visible, and shows after more than 50 px
 * of upward scroll while hidden. The running total resets on every switch.
 */
public abstract class ScrollDirectionListener extends RecyclerView.OnScrollListener {
	public int scrollDistance = 0;
	public boolean visible = true;

	@Override
	public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);

		if (visible && scrollDistance > 100) {
			// The executes when the view is visible and the swipe
			// distance is greater than 100
			onHide();
			scrollDistance = 0;
			visible = false;
		} else if (!visible && scrollDistance < -50) {
			// This executes when the view is hidden and the swipe
			// distance is less than -50
			onShow();
			scrollDistance = 0;
			visible = true;
		}

		// This statement adds up the swipe distances from above statements
		if ((visible && dy > 0) || (!visible && dy < 0)) {
			scrollDistance += dy;
		}
	}

	/**
	 * Callback to hide the view
	 */
	public abstract void onHide();

	/**
	 * Callback to show the view
	 */
	public abstract void onShow();
}
