/*
 * Builds the cells of a channel mosaic grid. Each cell shows a channel's name, logo and live
 * snapshot, with a highlight over the cell whose index equals hoverItem. Images load
 * asynchronously through the shared ImageLoader singleton using two option sets: logos are cached
 * and snapshots are not. A listener fades an image in the first time its URI finishes loading.
 */
package quavebex.sk.rtshstb.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.data.Colors;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MosaicArrayAdapter extends ArrayAdapter<Channel> {

    private Context context;
    /**
     * One listener instance serves both logo and snapshot loads for this adapter.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private DisplayImageOptions optionsLogo;
    private DisplayImageOptions optionsSnapshot;

    /**
     * Index of the highlighted cell, written directly by callers and read on each bind. It starts
     * at 0, so the first cell is highlighted until it is changed.
     */
    public int hoverItem;

    public MosaicArrayAdapter(Context context,  ArrayList<Channel> channels) {
        super(context, 0, channels);
        this.context = context;

        optionsLogo = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(false)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        // Snapshots skip memory and disk caching, so each bind loads the image again. A failed
        // load shows the black background colour instead.
        optionsSnapshot = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .resetViewBeforeLoading(false)
                .showImageOnFail(R.color.color_black_background)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public @NonNull View getView(int index, View convertView, @NonNull ViewGroup parent) {
        // Rows are recycled, so every piece of view state below is set on each call, not only
        // after inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mosaic, parent, false);
        }

        Channel channel = getItem(index);

        RelativeLayout infoLayout = (RelativeLayout) convertView.findViewById(R.id.info_layout);
        infoLayout.setBackgroundColor(Colors.mosaicBgDark);

        View selectedView = convertView.findViewById(R.id.selected_view);
        selectedView.setBackgroundColor(Colors.mosaicBgHover);
        // The overlay colour is always set and only its alpha changes, which also clears a
        // highlight left on a recycled cell.
        if(index == hoverItem) {
            selectedView.getBackground().setAlpha(Colors.alpha_30);
        } else {
            selectedView.getBackground().setAlpha(0);
        }

        if(channel != null) {

            TextView channelName = (TextView) convertView.findViewById(R.id.channel_name_textView);
            channelName.setText(channel.getName());
            channelName.setTextColor(Colors.mosaicTextDark);

            ImageView channelLogo = (ImageView) convertView.findViewById(R.id.channel_logo_imageView);
            ImageLoader.getInstance().displayImage(channel.getLogoUrl(), channelLogo, optionsLogo, animateFirstListener);

            ImageView snapshot = (ImageView) convertView.findViewById(R.id.snapshot_imageView);
            ImageLoader.getInstance().displayImage(channel.getSnapshotUrl(), snapshot, optionsSnapshot, animateFirstListener);
        }

        return convertView;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so a URI faded once by any adapter instance is not faded again for the life of
         * the process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    // Only the first completed load of a URI fades in. Later loads, including
                    // uncached snapshot reloads of the same URI, appear at once.
                    FadeInBitmapDisplayer.animate(imageView, 0);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
