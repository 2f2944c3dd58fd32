/*
 * Fills the mosaic view's list with the programmes that follow the first entry of a ChannelEpg
 * list. Each row shows the start time, title and description in the mosaic highlight colour.
 * setEpgs only swaps the list reference, and the count and rows follow the new list the next time
 * the adapter is asked.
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

public class EpgMosaicBaseAdapter extends BaseAdapter {
    private Context context;
    private List<ChannelEpg> epgs;
    private SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    private SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public EpgMosaicBaseAdapter(Context context, List<ChannelEpg> epgs) {
        this.context = context;
        this.epgs = epgs;
    }

    /**
     * One row for each programme after the first, at most 5; a null list counts as empty.
     */
    public int getCount() {
        // For example, 1 item gives 0 rows, 4 items give 3 rows (items 1 to 3), and 10 items give
        // 5 rows (items 1 to 5).
        if (epgs == null || epgs.isEmpty()) return 0;
        if (epgs.size() < 6) {
            return epgs.size() - 1;
        } else return 5;

    }

    public Object getItem(int position)
    {
        return epgs.get(position);
    }

    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * The formatter fields are shared by all rows instead of being created per row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_epg_mosaic, parent, false);
        }

        TextView timeTextView = (TextView) convertView.findViewById(R.id.time_textView);
        TextView nameTextView = (TextView) convertView.findViewById(R.id.relation_name_textView);
        TextView descTextView = (TextView) convertView.findViewById(R.id.relation_desc_textView);
        timeTextView.setTextColor(Colors.mosaicTextHL);
        nameTextView.setTextColor(Colors.mosaicTextHL);
        descTextView.setTextColor(Colors.mosaicTextHL);

        try {
            // Row position shows item position+1, so item 0 is skipped.
            if (position+1 < epgs.size()) {
                // The parse comes first, so a bad start time skips the title and description too.
                // That row then keeps everything the recycled view showed before.
                Date date = inputFormat.parse(epgs.get(position+1).getStartTime());
                timeTextView.setText(outputFormat.format(date));
                nameTextView.setText(epgs.get(position+1).getTitle());
                String desc = epgs.get(position+1).getDescription();
                // The server may send the text "null", so it is treated like a missing
                // description, which clears the text of a reused view.
                if (desc != null && !desc.equals("null")) {
                    descTextView.setText(epgs.get(position+1).getDescription());
                } else {
                    descTextView.setText("");
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Does not redraw; rows and the count follow the new list the next time the adapter is asked.
     */
    public void setEpgs(List<ChannelEpg> epgs) {
        this.epgs = epgs;
    }
}
