/*
 * Draws a list of language labels using the quality row layout. The hovered row gets the hover
 * background and text colour, and the row at audioSelected shows a marker view. audioSelected is
 * fixed when the adapter is built, while the caller moves the hover by writing hoverItem directly.
 */
package quavebex.sk.rtshstb.logic;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.data.Colors;

import java.util.ArrayList;

public class LanguageArrayAdapter extends ArrayAdapter<String> {

    /**
     * Public, with no setter; it starts at 0, so the first row is hovered until the caller changes
     * it.
     */
    public int hoverItem;
    private Context context;
    private int audioSelected;

    public LanguageArrayAdapter(Context context, ArrayList<String> items, int audioSelected) {
        super(context, 0, items);
        this.context = context;
        this.audioSelected = audioSelected;
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_quality, parent, false);
        }

        TextView textView;
        View view;
        textView = (TextView) convertView.findViewById(R.id.quality_textView);
        textView.setText(getItem(position));
        // Both branches set the background colour, alpha_75 and the text colour, so a recycled row
        // does not keep the other state's look.
        if (position == hoverItem) {
            textView.setBackgroundColor(Colors.liveTvBgHover);
            textView.getBackground().setAlpha(Colors.alpha_75);
            textView.setTextColor(Colors.liveTvTextHover);
        } else {
            textView.setBackgroundColor(Colors.liveTvBgDark);
            textView.getBackground().setAlpha(Colors.alpha_75);
            textView.setTextColor(Colors.liveTvTextDark);
        }

        view = convertView.findViewById(R.id.quality_view);
        view.setBackgroundColor(Colors.liveTvBgHL);
        // audioSelected is set only in the constructor, so marking a different row needs a new
        // adapter.
        if (position == audioSelected) {
                view.setVisibility(View.VISIBLE);
            } else {
            view.setVisibility(View.INVISIBLE);
        }


        // Return the completed view to render on screen
        return convertView;
    }
}
