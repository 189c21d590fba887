/*
 * Shows a shuffled subset of the given apps in a RecyclerView and passes row taps to a listener.
 * The constructor copies the list, reads the row limit from an integer resource, and fills
 * visibleApps. reset reshuffles and refills it. Binding loads each icon URL with Glide, using a
 * random gift drawable as placeholder and error image.
 */
package app.ads.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.R;
import app.ads.model.MoreApp;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.AppViewHolder> {

    public interface OnMoreAppClickListener {
        void onMoreAppClick(MoreApp moreApp);
    }

    public final Context context;
    public final List<MoreApp> apps = new ArrayList<>();
    /**
     * Rows actually shown, and the list that adapter positions index into.
     */
    public final List<MoreApp> visibleApps = new ArrayList<>();

    /**
     * Upper bound on visible rows, read once from the more_apps_count integer resource.
     */
    public final int visibleCount;
    public final Random random = new Random();

    public final OnMoreAppClickListener listener;
    /**
     * Null keeps the layout's name color; it is read only when a view holder is constructed.
     */
    public Integer tintColor;

    public MoreAppsAdapter(@NonNull Context context,
                    @NonNull List<MoreApp> apps,
                    OnMoreAppClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.apps.addAll(apps);
        this.visibleCount = context.getResources().getInteger(R.integer.more_apps_count);
        fillVisibleApps();
    }

    private void onAppClicked(MoreApp moreApp, View view) {
        if (listener != null) listener.onMoreAppClick(moreApp);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        final MoreApp moreApp = visibleApps.get(position);
        holder.name.setText(moreApp.getAppName());
        // Picks one of ma_gift_1 to ma_gift_3 on every bind, so a rebound row may get a different
        // placeholder; getIdentifier gives 0 if the drawable is absent.
        int drawable = context.getResources()
                .getIdentifier("ma_gift_" + (random.nextInt(3) + 1),
                        "drawable", context.getPackageName());
        Glide.with(context)
                .load(moreApp.getIconUrl())
                .placeholder(drawable)
                .error(drawable)
                .into(holder.icon);
        // Reattached on each bind so a recycled row reports the app it now shows.
        holder.itemView.setOnClickListener(view -> onAppClicked(moreApp, view));
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_app, parent, false));
    }

    public void setTintColor(@ColorInt int color) {
        tintColor = color;
        notifyDataSetChanged();
    }

    /**
     * Clearing first matters because fillVisibleApps appends, so each reset would otherwise grow
     * the list.
     */
    public void reset() {
        visibleApps.clear();
        fillVisibleApps();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visibleApps.size();
    }

    public final void fillVisibleApps() {
        Collections.shuffle(apps);
        // Shuffle, then take a prefix: with 7 apps and a count of 4, four random apps show; with 3
        // apps, all three show in shuffled order.
        visibleApps.addAll(apps.size() <= visibleCount ? apps : apps.subList(0, visibleCount));
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView name;

        public AppViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.ma_app_icon);
            name = view.findViewById(R.id.ma_app_name);
            if (tintColor != null) {
                name.setTextColor(tintColor);
            }
        }
    }
}
