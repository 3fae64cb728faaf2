/*
 * Shows Bluetooth devices in a RecyclerView, one row per device with its name, and reports a
 * tapped row's device to the listener. The adapter keeps the list reference the caller passed in.
 * Each view holder puts the real click handling on the row's background image, which resolves the
 * current adapter position and hands the device to the listener cast to MultiCallback. Taps on the
 * row outside that image go to an empty handler.
 */
package app.gcp3;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardelio.R;

import java.util.ArrayList;

import app.core.MultiCallback;
import app.dialogs.BluetoothSearchDialog;

public class BluetoothListAdapter extends RecyclerView.Adapter<BluetoothListAdapter.BluetoothViewHolder> {
    public ArrayList<BluetoothDevice> devices;
    public LayoutInflater inflater;
    public BluetoothSearchDialog.BluetoothSearchListener listener;

    public BluetoothListAdapter(Context context, ArrayList<BluetoothDevice> devices, BluetoothSearchDialog.BluetoothSearchListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.devices = devices;
        this.listener = listener;
    }

    @Override
    public BluetoothViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mItemView = inflater.inflate(R.layout.bluetooth_list_recyclerview_layout, parent, false);
        return new BluetoothViewHolder(mItemView);
    }

    @Override
    public void onBindViewHolder(BluetoothViewHolder holder, int position) {
        holder.nameView.setText(devices.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any device list
        // exists.
        return devices != null ? devices.size() : 0;
    }

    public class BluetoothViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameView;

        public BluetoothViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.recyclerview_list_bluetooth_name);
            ImageView backgroundView = itemView.findViewById(R.id.imageview_bluetooth_list_background);
            backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int mPosition = getAdapterPosition();
                    // NO_POSITION (-1) is returned while the holder is being removed or the data
                    // is being reset, so returning here avoids indexing the list with -1.
                    if (mPosition == RecyclerView.NO_POSITION) return;
                    if (devices != null) {
                        // When a position resolved but the list is now empty, null is reported
                        // instead of calling get, which would throw IndexOutOfBoundsException.
                        if (devices.size() == 0)
                            ((MultiCallback) listener).onBluetoothDeviceConnected(null);
                        else
                            ((MultiCallback) listener).onBluetoothDeviceConnected(devices.get(mPosition));
                    }
                }
            });
            // The row registers the holder's empty onClick, so only the background image reacts to
            // taps.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
