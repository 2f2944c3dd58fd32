/*
 * Binds genres to rows of the item_genre layout, inflating a row only when no recycled one is
 * given and setting just its title text from the genre at that position.
 */
package quavebex.sk.rtshstb.logic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import quavebex.sk.rtshstb.R;

import java.util.ArrayList;

public class ArchiveGenreArrayAdapter extends ArrayAdapter<Genre> {

    private Context context;

    /**
     * The layout id 0 given to super is never used, because getView inflates item_genre itself.
     */
    public ArchiveGenreArrayAdapter(Context context, ArrayList<Genre> genres) {
        super(context, 0, genres);

        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get item for selected view
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_genre, parent, false);
        final Genre item = getItem(position);

        // show title
        TextView title_textView = (TextView) convertView.findViewById(R.id.genre_title_textView);
        title_textView.setText(item.getTitle());

        return convertView;
    }
}
