/*
 * Lists sites by name with a distance label and marks with a check image the one whose id equals
 * selectedSite's id. Each holder keeps the Site it is bound to, and taps on its background image
 * go to a ViewClickListener built with the holder and the value 2. The listener field keeps the
 * SiteSelectListener given to the constructor.
 */
package app.gcp3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.format.UnitConverter;
import app.callbacks.ViewClickListener;
import app.sites.Site;

import com.gardelio.R;

import java.util.ArrayList;

public class SitesAdapter extends RecyclerView.Adapter {
    // Member variables.
    public ArrayList<Site> sites;
    public LayoutInflater inflater;
    /**
     * May be null, in which case no row shows the check.
     */
    public Site selectedSite;
    public sitelist.SiteListViewModel.SiteSelectListener listener;

    // Custom ViewHolder provides a direct reference to each of the views within a data item.
    // Used to cache the views within the item layout for fast access.
    public class SiteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView nameView;
        public TextView distanceView;
        public ImageView checkView;
        public ImageView backgroundView;

        /**
         * Set on every bind, so it always names the site this recycled holder currently shows.
         */
        public Site site;

        public SiteViewHolder(View itemView) {
            super(itemView);

            this.nameView = itemView.findViewById(R.id.recyclerview_list_site_name);
            this.checkView = itemView.findViewById(R.id.imageview_sites_list_check);
            this.backgroundView = itemView.findViewById(R.id.imageview_sites_list_background);
            this.distanceView = itemView.findViewById(R.id.textview_sites_list_distance);

            // Taps outside the background image reach the holder's own onClick, which does
            // nothing.
            itemView.setOnClickListener(this);
            this.backgroundView.setOnClickListener(new ViewClickListener(this, 2));
        }

        @Override
        public void onClick(View v) {}
    }

    public SitesAdapter(Context context, ArrayList<Site> sites, Site selectedSite, sitelist.SiteListViewModel.SiteSelectListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.selectedSite = selectedSite;
        this.sites = sites;
        this.listener = listener;

        UnitConverter converter = new UnitConverter();
    }

    @Override
    public int getItemCount() {
        // sites must be non-null here; there is no null check as in the other list adapters.
        return this.sites.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SiteViewHolder specificHolder = (SiteViewHolder) holder;

        specificHolder.site = this.sites.get(position);
        specificHolder.nameView.setText(this.sites.get(position).name);
        // distanceLabel is shown as stored on the site; no distance is computed during bind.
        specificHolder.distanceView.setText(specificHolder.site.distanceLabel);

        // Every branch sets the check's visibility because holders are recycled: a row that showed
        // the check for one site must hide it when rebound to another.
        if(this.selectedSite != null) {
            if(this.sites.get(position).id == this.selectedSite.id ) {
                specificHolder.checkView.setVisibility(View.VISIBLE);
            }
            else {
                specificHolder.checkView.setVisibility(View.INVISIBLE);
            }
        }
        else {
            specificHolder.checkView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView attaches the row itself.
        View view = inflater.inflate(R.layout.sites_list_recyclerview_layout, parent, false);
        RecyclerView.ViewHolder viewHolder = new SiteViewHolder(view);

        return viewHolder;
    }
}
