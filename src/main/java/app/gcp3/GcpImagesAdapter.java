/*
 * Displays image files, each labelled with its 1-based position and loaded with Glide, with an
 * optional delete button. When an OnImageActionListener is given, each bind attaches a new
 * GcpImageClickListener for that file and holder, which forwards delete taps to the listener. With
 * no listener, the button is hidden. The images list is the caller's own reference, so changes to
 * it need the usual RecyclerView notify calls.
 */
package app.gcp3;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;
import com.gardelio.views.buttons.capture.RoundButton;

import java.io.File;
import java.util.List;

import app.common.AppRequestManager;
import checks.Preconditions2;
import kotlin.Unit;
public final class GcpImagesAdapter extends RecyclerView.Adapter<GcpImagesAdapter.GcpImageViewHolder> {

    public final Context context;
    public final OnImageActionListener listener;
    public List<File> images;

    public GcpImagesAdapter(List<File> images, Context context, OnImageActionListener listener) {
        super();
        this.images = images;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public GcpImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Preconditions2.checkNotNullParameter(parent, "parent");
        // Inflates with the adapter's stored context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.gcp_images_recyclerview_layout, parent, false);
        Preconditions2.checkNotNullExpressionValue(view, "view");
        return new GcpImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GcpImageViewHolder holder, int position) {
        Preconditions2.checkNotNullParameter(holder, "holder");
        File currentImage = images.get(position);
        Uri file = Uri.fromFile(currentImage);
        // Label each image with its 1-based position
        holder.nameView.setText(String.valueOf(position + 1));
        ((AppRequestManager) com.bumptech.glide.Glide.with(context)).loadUri(file).withDiskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).withSkipMemoryCache(true).into(holder.imageView);

        // unit1 serves as a flag: it is Unit when the delete button was set up and null otherwise,
        // and the null case hides the button.
        Unit unit1;
        if (listener != null) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            // A fresh listener is set on every bind and replaces the one left on a reused holder,
            // so the button always refers to the file currently shown.
            holder.deleteButton.setOnClickListener(new GcpImageClickListener(this, currentImage, holder));
            unit1 = Unit.INSTANCE;
        } else {
            unit1 = null;
        }
        if (unit1 == null) {
            // INVISIBLE keeps the button's space, so rows with and without it stay aligned.
            holder.deleteButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // There is no null guard here, so images must be non-null.
        return images.size();
    }

    /**
     * The position passed is the holder's adapter position at the moment of the click.
     */
    public interface OnImageActionListener {
        void onDeleteClick(File image, int position);
    }

    /**
     * Being static, the holder keeps no adapter reference, so the click listener receives the
     * adapter explicitly.
     */
    public static final class GcpImageViewHolder extends RecyclerView.ViewHolder {

        public final ImageView imageView;
        public final TextView nameView;
        public final RoundButton deleteButton;

        public GcpImageViewHolder(View view) {
            super(view);
            View viewById = view.findViewById(R.id.imageview_gcp_images_recyclerview);
            Preconditions2.checkNotNullExpressionValue(viewById, "view.findViewById(R.id.i…_gcp_images_recyclerview)");
            imageView = (ImageView) viewById;
            View viewById1 = view.findViewById(R.id.textview_gcp_images_gcp_name);
            Preconditions2.checkNotNullExpressionValue(viewById1, "view.findViewById(R.id.t…view_gcp_images_gcp_name)");
            nameView = (TextView) viewById1;
            View viewById2 = view.findViewById(R.id.roundbutton_gcp_images_recyclerview_delete);
            Preconditions2.checkNotNullExpressionValue(viewById2, "view.findViewById(R.id.r…ages_recyclerview_delete)");
            deleteButton = (RoundButton) viewById2;
        }
    }
}
