/*
 * Supplies Google Maps with one inflated popup view that is restyled for whichever marker is being
 * shown. The constructor inflates the layout once, picks the text color from night mode and caches
 * a color for each MarkerType. getInfoWindow and getInfoContents both run updateInfoWindow on that
 * shared view and return it, so each marker overwrites the styling left by the previous one. The
 * width cap is applied only after a caller sets popupWidth to a positive value.
 */
package app.common;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import android.content.res.Configuration;

import com.gardelio.R;

import java.util.LinkedHashMap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import android.graphics.Color;

public final class MapPointInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    public View view;
    public final LinkedHashMap<MarkerType, Integer> colorsByType;
    public final int defaultTextColor;
    public int popupWidth;

    public MapPointInfoWindowAdapter(Context context) {
        // Inflated with no parent, once, and reused for every marker.
        View view = LayoutInflater.from(context).inflate(R.layout.map_point_name_popup_global, null);
        this.view = view;
        this.colorsByType = new LinkedHashMap();
        // Black in night mode, otherwise white.
        this.defaultTextColor = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? Color.BLACK : Color.WHITE;
        // -1 means no width has been set, so updateInfoWindow applies no width cap.
        this.popupWidth = -1;
        MarkerType[] markerTypes = MarkerType.values();
        int typeCount = markerTypes.length;

        // Colors are resolved here once, in enum order, so every MarkerType has an entry.
        for(int index = 0; index < typeCount; ++index) {
            MarkerType markerType = markerTypes[index];
            this.colorsByType.put(markerType, markerType.getColor(context));
        }

    }

    @Override
    public View getInfoContents(Marker marker) {
        this.updateInfoWindow(marker);
        return this.view;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning a non-null view here makes Maps use it as the whole window, so getInfoContents
        // is not reached for that marker.
        this.updateInfoWindow(marker);
        return this.view;
    }

    public final void updateInfoWindow(Marker marker) {
        Object markerData = marker.getTag();
        // Markers whose tag is not a MapPointTag skip both the tint and the text color, so they
        // keep whatever the previous marker set.
        if (markerData instanceof MapPointTag) {
            Integer color = this.colorsByType.get(((MapPointTag)markerData).pointType);
            // Only a null pointType finds no entry, and then the previous tint stays.
            if (color != null) {
                ((TextView)this.view.findViewById(R.id.textview_point_name_popup)).getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
                ((ImageView)this.view.findViewById(R.id.imageview_point_name_popup)).setColorFilter(color);
            }

            ((TextView)this.view.findViewById(R.id.textview_point_name_popup)).setTextColor(this.defaultTextColor);
        }

        // A null or empty title leaves the previous marker's text in place.
        if (marker.getTitle() != null) {
            String title = marker.getTitle();
            boolean hasTitle = false;
            if (title.length() > 0) {
                hasTitle = true;
            }

            if (hasTitle) {
                ((TextView)this.view.findViewById(R.id.textview_point_name_popup)).setText(marker.getTitle());
            }
        }

        // The cap is popupWidth times the MarkerType ratio, truncated to int; with a ratio of 0.5,
        // a width of 1080 gives a maximum of 540.
        if (this.popupWidth > 0) {
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
            float width = (float)this.popupWidth;
            layoutParams.matchConstraintMaxWidth = (int)(width * MarkerType.infoWindowPercentageWidth);
            ((ConstraintLayout)this.view.findViewById(R.id.included_layout)).setLayoutParams(layoutParams);
        }

    }
}
