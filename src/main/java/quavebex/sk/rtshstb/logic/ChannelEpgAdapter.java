/*
 * Feeds the list of upcoming programmes to rows of the item_channel_epg layout. The first EPG
 * entry is never shown: row p displays entry p + 1, with its start time as HH:mm and its title.
 * getCount returns at most five rows. The entry list can be swapped through setEpgs.
 */
package quavebex.sk.rtshstb.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.data.Colors;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChannelEpgAdapter extends BaseAdapter {

    private Context context;
    private List<ChannelEpg> epgs;
    /**
     * Input timestamps carry a numeric zone offset such as +0100 after the seconds; the output
     * shows hours and minutes in the device time zone.
     */
    private SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    private SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public ChannelEpgAdapter(Context context, List<ChannelEpg> epgs) {
        this.context = context;
        this.epgs = epgs;
    }

    @Override
    public int getCount() {
        if ( epgs == null || epgs.isEmpty() )
            return 0;

        // One row for each entry after the first, capped at 5. For example, 3 entries give 2 rows.
        if ( epgs.size() < 6 )
            return epgs.size() - 1;
        else
            return 5;
    }

    @Override
    public Object getItem(int position) {
        return epgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get item for selected view
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_channel_epg, parent, false);
        }

        TextView epg_time_textView = (TextView) convertView.findViewById(R.id.epg_time_textView);
        TextView epg_title_textView = (TextView) convertView.findViewById(R.id.epg_title_textView);
        // The colours are set on each bind, so a recycled row never keeps different ones.
        epg_time_textView.setTextColor( Colors.liveTvTextDark );
        epg_title_textView.setTextColor( Colors.liveTvTextDark );

        // set data for current EPG
        try {
            // Example: with 6 entries getCount gives 5 rows, and row 4 shows entry 5, the last
            // one.
            if ( (position+1) < epgs.size() ) { // fill only if next EPG exists
                Date date = inputFormat.parse(epgs.get(position + 1).getStartTime());
                epg_time_textView.setText(outputFormat.format(date));
                epg_title_textView.setText(epgs.get(position + 1).getTitle());
            }
        } catch (ParseException e) {
            // On a parse failure the title is skipped too, because it is set after the time, and
            // both views keep their earlier text.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Rows change only after notifyDataSetChanged is called on this adapter, which this method
     * does not do.
     */
    public void setEpgs( List<ChannelEpg> epgs ) {
        this.epgs = epgs;
    }
}
