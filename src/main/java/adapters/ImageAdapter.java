/*
 * Binds a list of photo file names to grid rows: onCreateViewHolder inflates a row whose holder
 * finds its portrait and landscape image views, and onBindViewHolder resolves the name under the
 * project's images directory, reads the file's EXIF orientation, shows exactly one of the two
 * views and loads the photo into it with Glide.
 */
package adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gardelio.R;

import java.io.File;
import java.util.List;

import app.exif.ExifWriter;
import app.storage2.ProjectFiles;
import androidx.exifinterface.media.ExifInterface;

/**
 * The older detailed screen's grid of a project's photos, named relative to the project's
 * directory. Each row shows its photo as a thumbnail, in the portrait view for quarter-turn EXIF
 * orientations (6 and 8) and in the landscape view otherwise, as the newer screen's adapter does.
 */
public final class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {
    /** The screen that hosts the grid. */
    public interface Listener {
    }

    public final Context context;
    public final String projectName;
    /**
     * Not final, and read on each bind and count, so a replacement list is what the grid shows
     * once the adapter is notified.
     */
    public List<String> images;
    public Listener listener;

    public ImageAdapter(Context context, List<String> images, String projectName) {
        this.context = context;
        this.images = images;
        this.projectName = projectName;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout params apply; attachToRoot is false because
        // RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detailed_projects_recyclerview_layout, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        File imageFile = new File(ProjectFiles.imagesDir(context, projectName), images.get(position));
        Uri imageUri = Uri.fromFile(imageFile);
        int orientation = ExifWriter.readOrientation(imageFile);
        // For example, orientation 6 (ROTATE_90) picks the portrait view, while 1 (normal) or 3
        // (ROTATE_180) picks the landscape view.
        ImageView shown = orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270 ? holder.portraitView : holder.landscapeView;
        ImageView hidden = shown == holder.portraitView ? holder.landscapeView : holder.portraitView;
        // Both views are set on every bind because holders are recycled: a holder that last showed
        // a portrait photo would otherwise keep that view visible.
        hidden.setVisibility(View.INVISIBLE);
        shown.setVisibility(View.VISIBLE);
        // DATA caches the original file data on disk, not the resized results.
        Glide.with(holder.itemView).load(imageUri).diskCacheStrategy(DiskCacheStrategy.DATA).into(shown);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public static final class ImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView portraitView;
        public final ImageView landscapeView;

        public ImageViewHolder(View view) {
            super(view);
            portraitView = view.findViewById(R.id.imageview_portrait);
            landscapeView = view.findViewById(R.id.imageview_landscape);
        }
    }
}
