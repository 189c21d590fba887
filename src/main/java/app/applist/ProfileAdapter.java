/*
 * Shows lock profiles in a RecyclerView through a SortedList whose callback forwards each change
 * to the adapter's notify methods. setProfiles replaces the whole list in one batch, and
 * removeProfile drops a single entry. A row is bound either as one of the two fixed lock-all or
 * unlock-all entries, with a description and no menu button, or as a user profile. A user profile
 * row gets its name, a tinted icon, a menu button and up to eight locked-app icons. Item clicks,
 * long clicks and menu clicks are handed to a ProfileClickListener.
 */
package app.applist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.a4u.applock.R;
import com.a4u.applock.model.Profile;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile list ordered with the lock-all profile first, the unlock-all profile second and the rest
 * by descending id.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {

	/**
	 * Rows in display order; SortedList treats profiles with the same id as the same row.
	 */
	public final SortedList<Profile> profiles;
	public ProfileClickListener listener;

	public ProfileAdapter() {
		profiles = new SortedList<>(Profile.class, new SortedList.Callback<Profile>() {
			@Override
			public int compare(Profile o1, Profile o2) {
				if (o1.isLockAllProfile()) {
					return -1;
				}
				if (o2.isLockAllProfile()) {
					return 1;
				}
				if (o1.isUnlockAllProfile()) {
					return -1;
				}
				if (o2.isUnlockAllProfile()) {
					return 1;
				}
				// Descending id, so for example ids 3, 7 and 5 sort as 7, 5, 3.
				return o1.getId() > o2.getId() ? -1 : o1.getId() == o2.getId() ? 0 : 1;
			}

			@Override
			public void onChanged(int position, int count) {
				notifyItemRangeChanged(position, count);
			}

			@Override
			public boolean areContentsTheSame(Profile oldItem, Profile newItem) {
				return oldItem.equals(newItem);
			}

			@Override
			public boolean areItemsTheSame(Profile item1, Profile item2) {
				// removeProfile finds its entry through compare and this id check, so a different
				// instance with the same id still removes the row.
				return item1.getId() == item2.getId();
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
	}

	@Override
	public int getItemCount() {
		return profiles.size();
	}

	@Override
	public void onBindViewHolder(@NonNull ProfileViewHolder holder, int position) {
		Profile profile = getProfile(position);

		// Every slot is hidden first because holders are recycled; only user profiles then fill
		// the leading slots.
		for (ImageView lockIcon : holder.lockIcons) {
			lockIcon.setVisibility(View.GONE);
		}

		if (profile.isLockAllProfile()) {
			holder.name.setText(R.string.lock_all);
			holder.icon.setImageResource(R.drawable.cb_lock_checked);
			// Clears any tint a recycled holder kept from a user profile row.
			holder.icon.setColorFilter(null);
			holder.desc.setVisibility(View.VISIBLE);
			holder.desc.setText(R.string.lock_all_desc);
			holder.moreButton.setVisibility(View.GONE);
		} else if (profile.isUnlockAllProfile()) {
			holder.name.setText(R.string.unlock_all);
			holder.icon.setImageResource(R.drawable.cb_lock_normal);
			holder.icon.setColorFilter(null);
			holder.desc.setVisibility(View.VISIBLE);
			holder.desc.setText(R.string.unlock_all_desc);
			holder.moreButton.setVisibility(View.GONE);
		} else {
			holder.name.setText(profile.getName());
			holder.icon.setImageResource(R.drawable.ic_profile);
			holder.icon.setColorFilter(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_on_surface));
			holder.desc.setVisibility(View.GONE);
			holder.moreButton.setVisibility(View.VISIBLE);
			// The preview is capped by the slot count, which is eight. A profile with 11 locked
			// apps fills all 8 slots, and one with 3 fills the first 3.
			int lockedCount = Math.min(holder.lockIcons.size(), profile.getLockedApps().size());
			for (int i = 0; i < lockedCount; i++) {
				profile.getLockedApps().get(i).loadIconInto(holder.lockIcons.get(i));
			}
		}

		// Listeners are rebound on each bind so every lambda captures the profile now at this
		// position.
		holder.itemView.setOnClickListener(view -> onItemClick(profile, view));
		holder.itemView.setOnLongClickListener(view -> onItemLongClick(profile, view));
		holder.moreButton.setOnClickListener(view -> onMoreClick(profile, view));
	}

	@NonNull
	@Override
	public ProfileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new ProfileViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_profile, parent, false));
	}

	public void removeProfile(Profile profile) {
		profiles.remove(profile);
	}

	public void setProfiles(List<Profile> list) {
		// Batching makes the clear and addAll one round of notifications.
		profiles.beginBatchedUpdates();
		profiles.clear();
		profiles.addAll(list);
		profiles.endBatchedUpdates();
	}

	public void setListener(ProfileClickListener listener) {
		this.listener = listener;
	}

	private void onItemClick(Profile profile, View view) {
		if (listener != null) {
			listener.onItemClick(view, profile);
		}
	}

	private boolean onItemLongClick(Profile profile, View view) {
		// Without a listener the long click is reported as not consumed.
		return listener != null && listener.onItemLongClick(view, profile);
	}

	private void onMoreClick(Profile profile, View view) {
		if (listener != null) {
			listener.onMoreClick(view, profile);
		}
	}

	public Profile getProfile(int position) {
		return profiles.get(position);
	}

	public interface ProfileClickListener {
		void onItemClick(View view, Profile profile);

		boolean onItemLongClick(View view, Profile profile);

		void onMoreClick(View v, Profile profile);
	}

	public static class ProfileViewHolder extends RecyclerView.ViewHolder {

		public ImageView icon;
		public ImageButton moreButton;
		public TextView name;
		public TextView desc;
		public List<ImageView> lockIcons;

		public ProfileViewHolder(View view) {
			super(view);
			lockIcons = new ArrayList<>();
			icon = view.findViewById(R.id.iv_profile);
			moreButton = view.findViewById(R.id.btn_more);
			name = view.findViewById(R.id.tv_profile_name);
			desc = view.findViewById(R.id.tv_profile_desc);
			// The slots are collected in fixed order; their count caps the locked-app preview in
			// onBindViewHolder.
			lockIcons.add(view.findViewById(R.id.iv_locked_1));
			lockIcons.add(view.findViewById(R.id.iv_locked_2));
			lockIcons.add(view.findViewById(R.id.iv_locked_3));
			lockIcons.add(view.findViewById(R.id.iv_locked_4));
			lockIcons.add(view.findViewById(R.id.iv_locked_5));
			lockIcons.add(view.findViewById(R.id.iv_locked_6));
			lockIcons.add(view.findViewById(R.id.iv_locked_7));
			lockIcons.add(view.findViewById(R.id.iv_locked_8));
		}
	}
}
