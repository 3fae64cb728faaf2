/*
 * Supplies spinner rows for an array of duration labels, each inflated from the
 * spinner_item_measure_duration layout. The last row, and every row once showArrow is false, shows
 * a plural string built from the duration field instead of its own label.
 */
package app.gcp3;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardelio.R;

public class MeasureDurationAdapter extends ArrayAdapter<String> {

    public String[] items;
    public LayoutInflater inflater;
    public Context context;
    public boolean showArrow = true;
    /**
     * Count given to the plural resource for the last row and for the arrowless display; it stays
     * 30 until a caller changes it.
     */
    public int duration = 30;

    public MeasureDurationAdapter(Context context, String[] durations) {
        super(context, 0, durations);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = durations;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String item = getItem(position);

        if (convertView == null) {
           convertView = inflater.inflate(R.layout.spinner_item_measure_duration, parent, false);
        }

        TextView duration = convertView.findViewById(R.id.textview_spinner_measure_value);

        if (position == items.length - 1) {
            item = context.getResources().getQuantityString(R.plurals.gcp_measurement_duration, this.duration, this.duration);
        }

        duration.setText(item);

        // With the arrow hidden, the text is replaced by the duration string on every row,
        // whatever its position.
        if( !this.showArrow) {
            convertView.findViewById(R.id.imageview_spinner_measure_arrow).setVisibility(View.INVISIBLE);
            String res = context.getResources().getQuantityString(R.plurals.gcp_measurement_duration, this.duration, this.duration);
            duration.setText(res);
        }

        return convertView;
    }
}
