/*
 * Binds archive entries to rows of the item_archive layout, choosing one of four looks per row: a
 * back row picked by the title "Back", a series, a season, or an episode (any entry that is
 * neither). Each branch sets every view it uses in the row, because rows are recycled and would
 * otherwise keep values from the entry shown before. Icons are fetched through the Universal Image
 * Loader singleton with options that cache in memory and on disk. A static listener fades in each
 * icon URI only the first time it finishes loading.
 */
package quavebex.sk.rtshstb.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import quavebex.sk.rtshstb.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ArchiveArrayAdapter extends ArrayAdapter<ArchiveItem> {

    private Context context;

    private DisplayImageOptions options;
    /**
     * Each adapter has its own listener, but the record of shown URIs that the listener checks is
     * static and so shared by all of them.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * The layout id passed to super is 0 because getView inflates item_archive itself and never
     * uses the ArrayAdapter default view.
     */
    public ArchiveArrayAdapter(Context context, ArrayList<ArchiveItem> items) {
        super(context, 0, items);

        this.context = context;

        // UIL load options
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get item for selected view
        if( convertView == null )
            convertView = LayoutInflater.from(context).inflate(R.layout.item_archive, parent, false);
        final ArchiveItem item = getItem(position);

        // button back
        if( "Back".equals(item.getTitle()) ) {
            // The back row has no image to load, so its title is shown as is and the subtitle is
            // emptied; otherwise text from a real entry would stay in a recycled row.
            TextView title_textView = (TextView) convertView.findViewById(R.id.title_textView);
            title_textView.setText(item.getTitle());
            TextView subtitle_textView = (TextView) convertView.findViewById(R.id.subtitle_textView);
            subtitle_textView.setText("");
            ImageView background_imageView = (ImageView) convertView.findViewById(R.id.background_imageView);
            background_imageView.setVisibility(View.INVISIBLE);
            ImageView icon_imageView = (ImageView) convertView.findViewById(R.id.icon_imageView);
            icon_imageView.setBackgroundColor(Color.BLACK);
            // Cancelling first stops a load still running for the entry this recycled view showed
            // before, so its icon cannot land over the placeholder set next.
            ImageLoader.getInstance().cancelDisplayTask(icon_imageView);
            icon_imageView.setImageResource(R.drawable.ic_android_invisible);
            ImageView item_icon_imageView = (ImageView) convertView.findViewById(R.id.item_icon_imageView);
            item_icon_imageView.setBackground( context.getDrawable(R.drawable.ic_folder_back_icon) );
        }
        else {
            // show program/series/season icon
            final ImageView icon_imageView = (ImageView) convertView.findViewById(R.id.icon_imageView);
            // Reset here because the back row paints this view black, and a recycled back row
            // would otherwise keep that colour.
            icon_imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_invisible));
            // resetViewBeforeLoading in the options clears the old bitmap before the new one
            // arrives, so a recycled row does not briefly show another entry's icon.
            ImageLoader.getInstance().displayImage(item.getIcon(), icon_imageView, options, animateFirstListener);

            // show for selected item
            TextView title_textView = (TextView) convertView.findViewById(R.id.title_textView);
            TextView subtitle_textView = (TextView) convertView.findViewById(R.id.subtitle_textView);
            title_textView.setText(item.getTitle());

            ImageView background_imageView = (ImageView) convertView.findViewById(R.id.background_imageView);
            ImageView item_icon_imageView = (ImageView) convertView.findViewById(R.id.item_icon_imageView);

            // for series
            if (item.isSeries()) {
                background_imageView.setVisibility(View.VISIBLE);
                // The count is filled in, but the view is made invisible on the next line, so
                // series and season rows keep this text hidden; the episode branch makes it
                // visible again.
                subtitle_textView.setText(item.getProgrammeCount() + " " + context.getResources().getString(R.string.text_archive_episodes));
                subtitle_textView.setVisibility(View.INVISIBLE);
                item_icon_imageView.setBackground( context.getDrawable(R.drawable.archive_enter_icon_selector) );
            }
            // for season
            else if (item.isSeason()) {
                background_imageView.setVisibility(View.VISIBLE);
                // Seasons are titled by number, not by their JSON title: the season label string,
                // a space, then seasonNumber.
                title_textView.setText(context.getResources().getString(R.string.text_archive_season) + " " + item.getSeasonNumber());
                subtitle_textView.setText(item.getProgrammeCount() + " " + context.getResources().getString(R.string.text_archive_episodes));
                subtitle_textView.setVisibility(View.INVISIBLE);
                item_icon_imageView.setBackground( context.getDrawable(R.drawable.archive_enter_icon_selector) );
            }
            // for episode
            else {
                background_imageView.setVisibility(View.INVISIBLE);
                subtitle_textView.setVisibility(View.VISIBLE);
                // Reads a timestamp of the form yyyy-MM-ddTHH:mm:ss followed by a numeric zone
                // offset such as +0100, and shows only the day as dd.MM.yyyy in the device time
                // zone.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
                SimpleDateFormat outputFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
                try {
                    Date date = inputFormat.parse(item.getStart());
                    subtitle_textView.setText(outputFormat.format(date));
                } catch (ParseException e) {
                    // On a parse failure only the stack trace is printed and the subtitle is not
                    // set, so it keeps whatever text the recycled view held.
                    e.printStackTrace();
                }
                item_icon_imageView.setBackground( context.getDrawable(R.drawable.archive_play_icon_selector) );
            }
        }

        return convertView;
    }

    /**
     * Fades an icon URI in only on its first successful load; later loads of the same URI, for
     * example after scrolling back, skip the animation step.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so one list serves every adapter of this class; it grows by one entry per
         * distinct URI and is never cleared here. The synchronized wrapper synchronizes each
         * single add and contains call.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // A duration of 0 ms runs the fade with no visible transition.
                    FadeInBitmapDisplayer.animate(imageView, 0);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
