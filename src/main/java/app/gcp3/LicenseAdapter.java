/*
 * Shows a list of license names in a RecyclerView, one text row per string in list order.
 * bindAdapter attaches the adapter and hides the loading views once the names are ready.
 */
package app.gcp3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.gardelio.R;

import java.util.ArrayList;

public class LicenseAdapter extends RecyclerView.Adapter
{
    public class LicenseViewHolder extends RecyclerView.ViewHolder
    {
        public TextView licenseNameText;
        public LicenseViewHolder(@NonNull View itemView)
        {
            super(itemView);

            licenseNameText = itemView.findViewById(R.id.recyclerview_licence_name_unlimited);
        }
    }

    public final LayoutInflater inflater;
    /**
     * Not copied. The item count and every bound row read this list directly, so changing it needs
     * the RecyclerView to be notified before rows are rebound.
     */
    public final ArrayList<String> licenseNames;

    public LicenseAdapter(Context context, ArrayList<String> licenseNames)
    {
        this.inflater = LayoutInflater.from(context);
        this.licenseNames = licenseNames;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.licenses_recyclerview_layout, parent, false);
        return new LicenseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        LicenseViewHolder viewHolder = (LicenseViewHolder) holder;
        viewHolder.licenseNameText.setText(licenseNames.get(position));
    }

    @Override
    public int getItemCount()
    {
        return licenseNames.size();
    }

    /**
     * Shows the licenses in the given list and hides the loading indicator and text.
     */
    public final void bindAdapter(RecyclerView list, ProgressBar loadingBar, TextView loadingText)
    {
        // An existing layout manager is kept, and a vertical linear one is added only when
        // missing, since a RecyclerView lays out nothing without one.
        if (list.getLayoutManager() == null) {
            list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        }
        list.setAdapter(this);
        loadingBar.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }
}
