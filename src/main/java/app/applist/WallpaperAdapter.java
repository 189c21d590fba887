/*
 * RecyclerView adapter that shows a growing list of wallpaper Uris as images loaded with Glide.
 * The Uri equal to selectedUri is marked with a check icon, and tapping a row opens ThemePreview
 * for its Uri. The selection starts from LockUtils.getWallpaperUri and changes through
 * setSelectedUri, which redraws only the affected rows.
 */
package app.applist;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.lock.reset.LockUtils;
import com.bumptech.glide.Glide;

import com.a4u.applock.R;
import com.a4u.applock.activity.ThemePreview;

import java.util.ArrayList;
import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder> {
    public final Context context;
    public final List<Uri> wallpapers = new ArrayList<>();

    public Uri selectedUri;
    @LayoutRes
    public final int layoutRes;

    public WallpaperAdapter(@NonNull Context context, @LayoutRes int layoutRes) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.selectedUri = LockUtils.getWallpaperUri(context);
    }

    private void openPreview(Uri uri, View itemView) {
        ThemePreview.startPreview(context, uri);
    }

    /**
     * Appends the Uri and notifies only the new last position, so existing rows are not rebound.
     */
    public void addWallpaper(Uri uri) {
        wallpapers.add(uri);
        notifyItemInserted(wallpapers.size() - 1);
    }

    public boolean isEmpty() {
        return wallpapers.isEmpty();
    }

    public void setSelectedUri(Uri selectedUri) {
        // The old index is read before the field is overwritten; reading it afterwards would miss
        // the previously checked row and leave its check icon showing. indexOf gives -1 for a Uri
        // not in the list, or for null, and then no row is notified.
        int previousPosition = wallpapers.indexOf(this.selectedUri);
        this.selectedUri = selectedUri;
        if (previousPosition != -1) {
            notifyItemChanged(previousPosition);
        }
        int position = wallpapers.indexOf(selectedUri);
        if (position != -1) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull WallpaperViewHolder holder, int position) {
        Uri uri = wallpapers.get(position);
        Glide.with(context).load(uri).into(holder.wallpaperImage);
        // equals(null) is false, so no row shows the check icon while selectedUri is null.
        holder.checkImage.setVisibility(uri.equals(selectedUri) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> openPreview(uri, v));
    }

    @NonNull
    @Override
    public WallpaperViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout in layoutRes must contain views with ids iv_wallpaper and iv_check, which the
        // holder looks up once per view.
        return new WallpaperViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    public static class WallpaperViewHolder extends RecyclerView.ViewHolder {
        public ImageView wallpaperImage;
        public ImageView checkImage;

        public WallpaperViewHolder(@NonNull View itemView) {
            super(itemView);
            wallpaperImage = itemView.findViewById(R.id.iv_wallpaper);
            checkImage = itemView.findViewById(R.id.iv_check);
        }
    }
}
