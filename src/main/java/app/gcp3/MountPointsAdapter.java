/*
 * Lists mount points by name in a RecyclerView and hands the tapped one to a
 * MountPointSearchDialog selection listener. Each holder finds its name view once and wires its
 * background image to pass the mount point at the holder's current adapter position to
 * listener.onLoaded.
 */
package app.gcp3;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.gnss.Mountpoint;
import app.dialogs.MountPointSearchDialog;

import com.gardelio.R;

import java.util.List;

public class MountPointsAdapter extends RecyclerView.Adapter {
    // Member variables.
    public List<Mountpoint> mountPoints;
    public final LayoutInflater inflater;
    public MountPointSearchDialog.MountPointSelectionListener listener;

    public MountPointsAdapter(Context context, List<Mountpoint> mountpoints, MountPointSearchDialog.MountPointSelectionListener listener, Location location) {
        this.inflater = LayoutInflater.from(context);
        this.mountPoints = mountpoints;
        this.listener = listener;
    }

    // Custom ViewHolder provides a direct reference to each of the views within a data item.
    // Used to cache the views within the item layout for fast access.
    public class MountPointViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView nameView;

        public MountPointViewHolder(View itemView) {
            super(itemView);

            this.nameView = (TextView) itemView.findViewById(R.id.recyclerview_list_mountpoint_name);

            // On click listener.
            ImageView background = itemView.findViewById(R.id.imageview_mountpoint_list_background);
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the tap happens, so the item reported is the one
                    // bound now, not the one bound when the holder was built; listener must be
                    // non-null by then.
                    int position = getAdapterPosition();

                    listener.onLoaded(mountPoints.get(position));
                }
            });

            // Taps on the row outside the background image go to the holder's own onClick, which
            // does nothing.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {}
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        if(mountPoints != null){
            return mountPoints.size();
        }
        else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MountPointViewHolder specificHolder = (MountPointViewHolder) holder;

        specificHolder.nameView.setText(mountPoints.get(position).name);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed so
        // the layout params resolve.
        View view = inflater.inflate(R.layout.mount_points_list_recyclerview_layout, parent, false);
        RecyclerView.ViewHolder viewHolder = new MountPointViewHolder(view);

        return viewHolder;
    }
}
