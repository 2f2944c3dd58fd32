/*
 * Draws the programme list for one channel. Each row shows the start time as hours and minutes,
 * the title, an archive icon when the programme is archived, a marker on the selected row and a
 * tint on the hovered row. The positions come from the setters and are read afresh each time
 * getView builds a row.
 */
package quavebex.sk.rtshstb.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.data.Colors;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class EpgDataArrayAdapter extends ArrayAdapter<ChannelEpg> {

    private Context context;
    private int selectedRelation;
    private int hoverRelation;

    public EpgDataArrayAdapter(Context context, ArrayList<ChannelEpg> relations) {
        super(context, 0, relations);
        this.context = context;
        // Hover starts at -1, so no row is tinted until it is set. The selection starts at 0, so
        // the first row shows the marker.
        hoverRelation = -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_epg_data, parent, false);
        }
        // Get the data item for this position
        ChannelEpg channelEpg = getItem(position);

        // New formatters are made for each row. The start time is parsed with its offset and shown
        // in the device's time zone. If parsing fails, the error is logged and the time text keeps
        // whatever the recycled view last showed.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        TextView timeTextView = (TextView) convertView.findViewById(R.id.time_textView);
        timeTextView.setTextColor(Colors.epgTextDark);
        try {
            timeTextView.setText(outputFormat.format(inputFormat.parse(channelEpg.getStartTime())));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        TextView nameTextView = (TextView) convertView.findViewById(R.id.name_textView);
        nameTextView.setTextColor(Colors.epgTextDark);
        nameTextView.setText(channelEpg.getTitle());

        // Set visible or invisible on every call, so a recycled row does not keep an old selection
        // marker.
        View viewSelected = convertView.findViewById(R.id.focus_view);
        viewSelected.setBackgroundColor(Colors.epgBgHover);
        if (position == selectedRelation) {
            viewSelected.setVisibility(View.VISIBLE);
        } else {
            viewSelected.setVisibility(View.INVISIBLE);
        }

        ImageView isArchiveImageView = (ImageView) convertView.findViewById(R.id.is_archive_imageView);
        if (channelEpg.isArchived()) {
            isArchiveImageView.setVisibility(View.VISIBLE);
        } else {
            isArchiveImageView.setVisibility(View.INVISIBLE);
        }

        // The hover tint covers the whole row layout, while the selection uses the separate focus
        // view above. That lets a row be hovered and selected at the same time.
        RelativeLayout itemLayout = (RelativeLayout) convertView.findViewById(R.id.epg_data_item_layout);
        itemLayout.setBackgroundColor(Colors.epgBgHover);
        if (position == hoverRelation) {
            itemLayout.getBackground().setAlpha(Colors.alpha_30);
        } else {
            itemLayout.getBackground().setAlpha(0);
        }


        // Return the completed view to render on screen
        return convertView;
    }

    public void setSelectedRelation(int selectedRelation) {
        this.selectedRelation = selectedRelation;
    }

    public void setHoverRelation(int hoverRelation) {
        this.hoverRelation = hoverRelation;
    }
}
