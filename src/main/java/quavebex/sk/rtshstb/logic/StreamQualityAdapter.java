/*
 * Fills the rows of the stream quality picker with each stream's quality label and draws two
 * independent states. The row at hoverItem gets hover colours, and the row at selectedStream shows
 * a highlight view.
 */
package quavebex.sk.rtshstb.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.data.Colors;

import java.util.ArrayList;

public class StreamQualityAdapter extends ArrayAdapter<Stream> {

    private Context context;

    /**
     * Written directly by callers and read on each bind; it starts at 0.
     */
    public int hoverItem;

    private int selectedStream;

    public StreamQualityAdapter(Context context, ArrayList<Stream> streams, int selected) {
        super(context, 0, streams);
        this.context = context;
        selectedStream = selected;
    }


    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_quality, parent, false);
        }

        Stream stream = getItem(index);

        //hover view
        TextView quality = (TextView) convertView.findViewById(R.id.quality_textView);
        quality.setText(stream.getQuality());

        // Both branches set background, alpha and text colour, so a recycled row drops any hover
        // styling it carried.
        if(index == hoverItem) {
            quality.setBackgroundColor(Colors.liveTvBgHover);
            quality.getBackground().setAlpha(Colors.alpha_75);
            quality.setTextColor(Colors.liveTvTextHover);
        } else {
            quality.setBackgroundColor(Colors.liveTvBgDark);
            quality.getBackground().setAlpha(Colors.alpha_75);
            quality.setTextColor(Colors.liveTvTextDark);
        }


        View selectView = convertView.findViewById(R.id.quality_view);
        selectView.setBackgroundColor(Colors.liveTvBgHL);
        // Only the stream chosen at construction is marked, since the adapter offers no way to
        // change selectedStream afterwards.
        if(index == selectedStream) {
            selectView.setVisibility(View.VISIBLE);
        } else {
            selectView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
