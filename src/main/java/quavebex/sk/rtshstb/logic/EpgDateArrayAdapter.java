/*
 * Draws the list of guide days as text rows, with a marker on the selected day and a tint on the
 * hovered one. Unlike the other guide adapters, it lets the caller read the selection back through
 * getSelectedDate.
 */
package quavebex.sk.rtshstb.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.data.Colors;

import java.util.ArrayList;

public class EpgDateArrayAdapter extends ArrayAdapter<String> {

    private Context context;
    private int selectedDate;
    /**
     * Both start at 0, so the first day shows as selected and hovered until the setters are
     * called.
     */
    private int hoverDate;

    public EpgDateArrayAdapter(Context context, ArrayList<String> dates) {
        super(context, 0, dates);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_epg_date, parent, false);
        }

        // Lookup view for data population
        View viewSelected = convertView.findViewById(R.id.focus_view);
        viewSelected.setBackgroundColor(Colors.epgBgHover);

        TextView dateTextView = (TextView) convertView.findViewById(R.id.date_textView);
        dateTextView.setTextColor(Colors.epgTextDark);
        // Compared with the row position, so selectedDate is an index into the list of dates.
        if (position == selectedDate) {
            viewSelected.setVisibility(View.VISIBLE);
        } else viewSelected.setVisibility(View.INVISIBLE);
        String date = getItem(position);
        dateTextView.setText(date);

        // The colour is reset before the alpha each time, so a recycled row drops its old tint
        // unless this row is hovered.
        RelativeLayout dateLayout = (RelativeLayout) convertView.findViewById(R.id.epg_date_layout);
        dateLayout.setBackgroundColor(Colors.epgBgHover);
        if (position == hoverDate) {
            dateLayout.getBackground().setAlpha(Colors.alpha_30);
        } else {
            dateLayout.getBackground().setAlpha(0);
        }

        // Return the completed view to render on screen
        return convertView;
    }

    public void setSelectedDate(int selectedDate) {
        this.selectedDate = selectedDate;
    }

    /**
     * Returns a position, not the date text; getItem(getSelectedDate()) gives the text.
     */
    public int getSelectedDate() {
        return selectedDate;
    }

    public void setHoverDate(int hoverDate) {
        this.hoverDate = hoverDate;
    }
}
