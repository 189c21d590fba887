/*
 * Feeds a RecyclerView with lock entries, made of two category header rows and the app rows. They
 * are kept in a SortedList whose callback forwards each insert, remove, move and change to the
 * adapter's notify methods. allItems holds the unfiltered master list and items holds what is
 * shown; filter and resetFilter rebuild items from allItems. Lock changes go through updateItem or
 * the toggle methods, which replace the shown row, copy it into allItems with syncWithAll and
 * redraw the matching header. Rows are matched by package name throughout, and clicks on either
 * row kind go to one OnItemClickListener.
 */
package app.applist;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.a4u.applock.R;
import com.a4u.applock.model.LockInfo;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter {

	/**
	 * Header rows and app rows use separate layouts and holders; getItemViewType picks between
	 * these two values.
	 */
	private static final int VIEW_TYPE_APP = 0;
	private static final int VIEW_TYPE_CATEGORY = 1;

	public final Context context;
	/**
	 * Rows currently shown, kept in the comparator's order; filter can replace them with a subset
	 * or with renamed copies.
	 */
	public final SortedList<LockInfo> items;
	/**
	 * Master list of every entry added, untouched by filtering; resetFilter, getSelectedApps and
	 * syncWithAll work on it.
	 */
	public final ArrayList<LockInfo> allItems;
	/**
	 * Current search text, or null after resetFilter; highlightText marks its match in each app
	 * name.
	 */
	public String query;
	public OnItemClickListener listener;

	public AppListAdapter(Context context) {
		this.context = context;
		// Sort order: the sensitive header sorts before everything, and entries with
		// isProtectedApp come before those without, ordered among themselves by name ignoring
		// case. Among the rest, the general header comes first and the others follow by name
		// ignoring case.
		items = new SortedList<>(LockInfo.class, new SortedList.Callback<LockInfo>() {
			@Override
			public int compare(LockInfo o1, LockInfo o2) {
				if (o1.isSensitiveCategory()) {
					return -1;
				}
				if (o2.isSensitiveCategory()) {
					return 1;
				}
				if (o1.isProtectedApp() && !o2.isProtectedApp()) {
					return -1;
				}
				if (o2.isProtectedApp() && !o1.isProtectedApp()) {
					return 1;
				}
				if (o1.isProtectedApp() && o2.isProtectedApp()) {
					return o1.getAppName().compareToIgnoreCase(o2.getAppName());
				}
				if (o1.isGeneralCategory()) {
					return -1;
				}
				if (o2.isGeneralCategory()) {
					return 1;
				}
				return o1.getAppName().compareToIgnoreCase(o2.getAppName());
			}


			@Override
			public void onChanged(int position, int count) {
				notifyItemRangeChanged(position, count);
			}

			@Override
			public boolean areContentsTheSame(LockInfo oldItem, LockInfo newItem) {
				return oldItem.equals(newItem);
			}

			@Override
			public boolean areItemsTheSame(LockInfo item1, LockInfo item2) {
				return item1.getPackageName().equals(item2.getPackageName());
			}

			@Override
			public void onInserted(int position, int count) {
				notifyItemRangeInserted(position, count);
			}

			@Override
			public void onRemoved(int position, int count) {
				notifyItemRangeRemoved(position, count);
			}

			@Override
			public void onMoved(int fromPosition, int toPosition) {
				notifyItemMoved(fromPosition, toPosition);
			}
		});
		allItems = new ArrayList<>();
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		LockInfo item = getItem(position);
		// Both header kinds share the category layout; every other entry is an app row.
		return item.isSensitiveCategory() || item.isGeneralCategory() ?
				VIEW_TYPE_CATEGORY : VIEW_TYPE_APP;
	}

	public LockInfo getItem(int position) {
		return items.get(position);
	}

	/**
	 * Reads allItems rather than the shown rows, so locked apps hidden by a filter are still
	 * returned.
	 */
	public ArrayList<LockInfo> getSelectedApps() {
		ArrayList<LockInfo> selectedApps = new ArrayList<>();
		for (LockInfo app : allItems) {
			if (app.isLocked()) {
				selectedApps.add(app);
			}
		}
		return selectedApps;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		LockInfo item = getItem(position);
		if (item.isSensitiveCategory() || item.isGeneralCategory()) {
			bindCategory((CategoryViewHolder) holder, item);
		} else {
			bindApp((AppViewHolder) holder, item);
		}

		// Listeners are set on every bind so each lambda captures the item now at this position,
		// not the one a recycled view showed before.
		holder.itemView.setOnClickListener(v -> onItemClick(item, v));
		holder.itemView.setOnLongClickListener(v -> onItemLongClick(item, v));
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Any type other than VIEW_TYPE_APP gets a category holder, which matches the cast in
		// onBindViewHolder.
		return viewType == VIEW_TYPE_APP ?
				new AppViewHolder(inflater.inflate(R.layout.item_app, parent, false)) :
				new CategoryViewHolder(inflater.inflate(R.layout.item_category, parent, false));
	}

	public void addOrUpdate(LockInfo app, boolean update) {
		// A package already shown is only handed to refreshInList, and only when update is true. A
		// new one goes into items, and into allItems unless it is already there (for example while
		// hidden by a filter). Its header is then redrawn so the header switch takes it into
		// account.
		if (indexOf(app) == -1) {
			items.add(app);
			if (indexOfAll(app) == -1) {
				allItems.add(app);
			}
			notifyCategoryChanged(app);
		} else if (update) {
			app.refreshInList(this);
		}
	}


	public final boolean areAllGeneralLocked() {
		// Only shown rows are checked, so under a filter the answer covers matching apps only; an
		// empty list gives true.
		for (int i = 0; i < getItemCount(); i++) {
			LockInfo item = getItem(i);
			if (item.isRegularApp() && !item.isLocked()) {
				return false;
			}
		}
		return true;
	}

	public final boolean areAllSensitiveLocked() {
		for (int i = 0; i < getItemCount(); i++) {
			LockInfo item = getItem(i);
			if (item.isProtectedApp() && !item.isLocked()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The header switch is derived from the covered rows at each bind, so it has to be rebound
	 * after any lock change; notifyCategoryChanged does that.
	 */
	public final void bindCategory(CategoryViewHolder holder, LockInfo item) {
		if (item.isSensitiveCategory()) {
			holder.title.setText(R.string.sensitive_applications);
			holder.toggle.setChecked(areAllSensitiveLocked());
		} else {
			holder.title.setText(R.string.general_applications);
			holder.toggle.setChecked(areAllGeneralLocked());
		}
	}

	public final void bindApp(AppViewHolder holder, LockInfo item) {
		// The name is highlighted against the current query, and the lock drawable follows
		// isLocked.
		holder.name.setText(highlightText(item.getAppName()));
		item.loadIconInto(holder.icon);
		holder.lockIcon.setImageResource(item.isLocked() ?
				R.drawable.cb_lock_checked : R.drawable.cb_lock_normal);
	}

	public void filter(String text) {
		// An empty or null text leaves the list empty rather than showing everything; resetFilter
		// is what restores the full list.
		query = text;
		// Batching turns the clear and all the adds into one set of notifications.
		items.beginBatchedUpdates();
		items.clear();
		if (!TextUtils.isEmpty(text)) {
			text = text.toUpperCase();
			for (LockInfo app : allItems) {
				// Headers never match.
				if (!app.isSensitiveCategory() && !app.isGeneralCategory()) {
					if (app.getAppName().toUpperCase().contains(text)) {
						items.add(app);
					} else if (text.contains(".") && app.getPackageName().toUpperCase().contains(text)) {
						LockInfo info = new LockInfo(app);
						info.setAppName(info.getPackageName());
						items.add(info);
					}
				}
			}
		}
		items.endBatchedUpdates();
	}

	public boolean hasNoApps() {
		// True when nothing is shown or only header rows are.
		if (getItemCount() == 0) {
			return true;
		}
		for (int i = 0; i < getItemCount(); i++) {
			LockInfo item = getItem(i);
			if (!item.isSensitiveCategory() && !item.isGeneralCategory()) {
				return false;
			}
		}
		return true;
	}

	public final Spannable highlightText(String text) {
		Spannable result = new SpannableString(text);
		// Matching ignores case and uses the last occurrence. For example, query "no" in "Notes
		// Now" finds index 6, so "No" at 6 to 8 is styled.
		if (!TextUtils.isEmpty(query)) {
			String upperText = text.toUpperCase();
			String upperQuery = query.toUpperCase();
			int startPos = upperText.lastIndexOf(upperQuery);
			if (startPos != -1) {
				// A single-state color list applies the secondary color in every state, and the
				// span also makes the text bold.
				ColorStateList blueColor = new ColorStateList(new int[][]{new int[]{}},
						new int[]{ContextCompat.getColor(context, R.color.colorSecondary)});
				TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null,
						Typeface.BOLD, -1, blueColor, null);
				result.setSpan(highlightSpan, startPos, startPos + query.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return result;
	}

	/**
	 * Linear scan of the shown rows by package name; returns -1 when the package is absent or
	 * filtered out.
	 */
	public int indexOf(LockInfo app) {
		for (int i = 0; i < getItemCount(); i++) {
			if (getItem(i).getPackageName().equals(app.getPackageName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Same search over allItems, so it also finds entries hidden by a filter.
	 */
	public final int indexOfAll(LockInfo app) {
		for (int i = 0; i < allItems.size(); i++) {
			if (allItems.get(i).getPackageName().equals(app.getPackageName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds the header row by the package name of a freshly created category item and redraws it
	 * so its switch reflects the change. A header hidden by a filter is left alone.
	 */
	public final void notifyCategoryChanged(LockInfo app) {
		// A protected app maps to the sensitive header and a regular app to the general one; an
		// entry that is neither redraws nothing.
		if (app.isProtectedApp() && indexOf(LockInfo.createSensitiveCategory()) != -1) {
			notifyItemChanged(indexOf(LockInfo.createSensitiveCategory()));
		} else if (app.isRegularApp() && indexOf(LockInfo.createGeneralCategory()) != -1) {
			notifyItemChanged(indexOf(LockInfo.createGeneralCategory()));
		}
	}

	private void onItemClick(LockInfo item, View v) {
		if (listener != null) {
			listener.onClick(v, item);
		}
	}

	private boolean onItemLongClick(LockInfo item, View v) {
		// Without a listener the long click is reported as not consumed.
		return listener != null && listener.onLongClick(v, item);
	}

	public void remove(LockInfo app) {
		// Iterating backwards keeps the unvisited indices valid after each removal, so every shown
		// row with this package goes, including a renamed filter copy.
		for (int i = getItemCount() - 1; i >= 0; i--) {
			if (getItem(i).getPackageName().equals(app.getPackageName())) {
				items.removeItemAt(i);
			}
		}
		// Same backwards removal on the master list.
		for (int i = allItems.size() - 1; i >= 0; i--) {
			if (allItems.get(i).getPackageName().equals(app.getPackageName())) {
				allItems.remove(i);
			}
		}
	}

	/**
	 * Rebuilds the shown rows from allItems with the query cleared, so names are drawn without
	 * highlight.
	 */
	public void resetFilter() {
		query = null;
		items.beginBatchedUpdates();
		items.clear();
		items.addAll(allItems);
		items.endBatchedUpdates();
	}

	/**
	 * Both lists receive the same elements; the caller's list object itself is not kept.
	 */
	public void setAll(List<LockInfo> list) {
		allItems.clear();
		allItems.addAll(list);
		items.beginBatchedUpdates();
		items.clear();
		items.addAll(list);
		items.endBatchedUpdates();
	}

	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the shown row and copies its state into the matching allItems entry, so a later
	 * resetFilter shows it. It then redraws the header. The package is expected to be currently
	 * shown.
	 */
	public void updateItem(LockInfo app) {
		int position = indexOf(app);
		items.updateItemAt(position, app);
		syncWithAll(app);
		notifyCategoryChanged(app);
	}

	/**
	 * Updates master entries in place through copyFrom, so the objects held in allItems stay the
	 * same.
	 */
	public final void syncWithAll(LockInfo app) {
		for (LockInfo item : allItems) {
			if (item.getPackageName().equals(app.getPackageName())) {
				item.copyFrom(app);
			}
		}
	}

	@NonNull
	public List<LockInfo> toggleGeneralApps() {
		// If any shown regular app is unlocked, all of them get locked; otherwise all get
		// unlocked. For example, with 3 apps of which 1 is unlocked, locked is true, and only that
		// app changes and is returned. Rows hidden by a filter are not touched.
		boolean locked = !areAllGeneralLocked();
		List<LockInfo> affectedApps = new ArrayList<>();
		for (int i = 0; i < getItemCount(); i++) {
			LockInfo item = getItem(i);
			if (item.isRegularApp() && locked != item.isLocked()) {
				item.setLocked(locked);
				items.updateItemAt(i, item);
				syncWithAll(item);
				affectedApps.add(item);
			}
		}
		// All affected apps share one header, so redrawing it by the first one covers them all.
		if (!affectedApps.isEmpty()) {
			notifyCategoryChanged(affectedApps.get(0));
		}
		return affectedApps;
	}

	@NonNull
	public List<LockInfo> toggleSensitiveApps() {
		// Same steps as toggleGeneralApps, applied to protected apps and the sensitive header.
		boolean locked = !areAllSensitiveLocked();
		List<LockInfo> affectedApps = new ArrayList<>();
		for (int i = 0; i < getItemCount(); i++) {
			LockInfo item = getItem(i);
			if (item.isProtectedApp() && locked != item.isLocked()) {
				item.setLocked(locked);
				items.updateItemAt(i, item);
				syncWithAll(item);
				affectedApps.add(item);
			}
		}
		if (!affectedApps.isEmpty()) {
			notifyCategoryChanged(affectedApps.get(0));
		}
		return affectedApps;
	}

	/**
	 * The value returned by onLongClick becomes the long-click consumed flag.
	 */
	public interface OnItemClickListener {
		void onClick(View v, LockInfo item);

		boolean onLongClick(View v, LockInfo item);
	}

	/**
	 * Holder for header rows: a title and the switch that shows whether every covered app is
	 * locked.
	 */
	public static class CategoryViewHolder extends RecyclerView.ViewHolder {

		public TextView title;
		public SwitchCompat toggle;

		public CategoryViewHolder(View v) {
			super(v);
			title = v.findViewById(R.id.tv_category);
			toggle = v.findViewById(R.id.sc_lock_category);
		}
	}

	public static class AppViewHolder extends RecyclerView.ViewHolder {

		public ImageView icon;
		public ImageView lockIcon;
		public TextView name;

		public AppViewHolder(View v) {
			super(v);
			icon = v.findViewById(R.id.app_icon);
			lockIcon = v.findViewById(R.id.lock_icon);
			name = v.findViewById(R.id.app_name);
		}
	}
}
