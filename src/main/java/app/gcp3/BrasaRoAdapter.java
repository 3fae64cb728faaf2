/*
 * Shows image files published by the view model, choosing for each file a portrait or a landscape
 * image view from its EXIF orientation and loading the file into it with Glide. The adapter starts
 * with an empty list and replaces it each time the view model's files LiveData emits. A Function1
 * callback wrapped in a FunctionObserver makes that swap and then redraws every row. Tapping a row
 * writes its adapter position into the view model's pointCount.
 */
package app.gcp3;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;

import java.io.File;
import java.util.List;

import app.exif.ExifWriter;
import com.gardelio.activities.brasaRoActivity.BrasaRoViewModel;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import checks.Preconditions2;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import androidx.exifinterface.media.ExifInterface;
public final class BrasaRoAdapter extends RecyclerView.Adapter<BrasaRoAdapter.BrasaRoViewHolder> {

    public final BrasaRoViewModel viewModel;

    public List<? extends File> files;

    public BrasaRoAdapter(LifecycleOwner lifecycleOwner, BrasaRoViewModel viewModel) {
        super();
        Preconditions2.checkNotNullParameter(viewModel, "viewModel");
        this.viewModel = viewModel;
        // The list starts empty so getItemCount can return 0 before LiveData delivers its first
        // value.
        files = EmptyList.INSTANCE;
        // Refresh the list whenever the view model publishes new files
        LiveData<List<File>> filesLiveData = viewModel.files;
        // The local class writes straight into the adapter's files field, and super(1) declares it
        // as a one-argument function.
        final class FilesChangedCallback extends Lambda implements Function1 {

            @Override
            public Object invoke(Object o) {
                List<? extends File> p1 = (List<? extends File>) o;
                files = p1;
                // The whole list is swapped at once, so only a full data-set change can be
                // reported.
                notifyDataSetChanged();
                return Unit.INSTANCE;
            }

            FilesChangedCallback() {
                super(1);
            }

        }
        FilesChangedCallback callback =
                new FilesChangedCallback();
        // LiveData ties the observer to the lifecycle owner: values are delivered only while the
        // owner is active, and the observer is dropped when the owner is destroyed. A value set
        // before observing is delivered once the owner becomes active.
        filesLiveData.observe(lifecycleOwner, new FunctionObserver(callback));
    }

    @Override
    public BrasaRoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Preconditions2.checkNotNullParameter(parent, "parent");
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detailed_projects_recyclerview_layout, parent, false);
        Preconditions2.checkNotNullExpressionValue(view, "view");
        return new BrasaRoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BrasaRoViewHolder holder, int position) {
        Preconditions2.checkNotNullParameter(holder, "holder");
        // This holder is kept out of the recycled pool, so it is never reused for a different
        // position.
        holder.setIsRecyclable(false);
        File imageFile = files.get(position);
        Uri imageUri = Uri.fromFile(imageFile);

        // ROTATE_90 and ROTATE_270 mean the image is stored sideways, so it is shown in the
        // portrait view. Every other value, including normal or undefined orientation, goes to the
        // landscape view.
        int orientation = ExifWriter.readOrientation(imageFile);
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            // The unused view is made INVISIBLE rather than GONE, so it keeps its space in the
            // layout.
            holder.portraitView.setVisibility(View.VISIBLE);
            holder.landscapeView.setVisibility(View.INVISIBLE);
            // DiskCacheStrategy.DATA caches the unmodified source data on disk, not the resized
            // result.
            com.bumptech.glide.Glide.with(holder.itemView).load(imageUri).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).into(holder.portraitView);
        } else {
            holder.portraitView.setVisibility(View.INVISIBLE);
            holder.landscapeView.setVisibility(View.VISIBLE);
            com.bumptech.glide.Glide.with(holder.itemView).load(imageUri).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).into(holder.landscapeView);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public final class BrasaRoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ImageView portraitView;

        public final ImageView landscapeView;

        @Override
        public void onClick(View v) {
            // Publishes the tapped row's current adapter position. LiveData.setValue must run on
            // the main thread, which is where click callbacks are delivered.
            viewModel.pointCount.setValue(getAdapterPosition());
        }

        public BrasaRoViewHolder(View view) {
            super(view);
            // The whole row is clickable and routes to onClick above.
            view.setOnClickListener(this);
            View viewById = view.findViewById(R.id.imageview_portrait);
            // Fails fast with this message if the inflated layout lacks the expected view id.
            Preconditions2.checkNotNullExpressionValue(viewById, "itemView.findViewById(R.id.imageview_portrait)");
            portraitView = (ImageView) viewById;
            View viewById2 = view.findViewById(R.id.imageview_landscape);
            Preconditions2.checkNotNullExpressionValue(viewById2, "itemView.findViewById(R.id.imageview_landscape)");
            landscapeView = (ImageView) viewById2;
        }
    }
}
