/*
 * Gives visual feedback as TvActivity's menu rows gain or lose focus. Main menu rows show their
 * highlight view and background image only while focused, and submenu rows switch their label
 * between hover and dark colours. Views are looked up with findViewById on each focus change, and
 * ids with no case change nothing.
 */
package quavebex.sk.rtshstb.listeners;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.TvActivity;
import quavebex.sk.rtshstb.data.Colors;

public class TvActivityOnFocusChangeListener implements View.OnFocusChangeListener {

	private TvActivity activity;

	public TvActivityOnFocusChangeListener(Context context) {
		activity = (TvActivity) context;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		// Each id tested below has a case that fills the locals its branch uses, so they are
		// assigned before use.
		View view = null;
		ImageView background = null;
		TextView labelTextView = null;

		switch (id) {
		case R.id.settings_relativeLayout:
			view = activity.findViewById(R.id.settings_view);
			background = (ImageView) activity
					.findViewById(R.id.settings_background_imageView);
			break;

		case R.id.voucher_relativeLayout:
			view = activity.findViewById(R.id.voucher_view);
			background = (ImageView) activity
					.findViewById(R.id.voucher_background_imageView);
			break;

		case R.id.channel_info_menu_relativeLayout:
			view = activity.findViewById(R.id.channel_info_view);
			background = (ImageView) activity
					.findViewById(R.id.channel_info_arrow_imageView);
			labelTextView = (TextView) activity
					.findViewById(R.id.channel_info_textView);
			break;

		case R.id.language_menu_relativeLayout:
			view = activity.findViewById(R.id.language_view);
			background = (ImageView) activity
					.findViewById(R.id.language_arrow_imageView);
			labelTextView = (TextView) activity.findViewById(R.id.language_textView);
			break;

		case R.id.live_tv_relativeLayout:
			view = activity.findViewById(R.id.live_tv_view);
			background = (ImageView) activity
					.findViewById(R.id.live_tv_background_imageView);
			break;

		case R.id.live_radio_relativeLayout:
			view = activity.findViewById(R.id.live_radio_view);
			background = (ImageView) activity
					.findViewById(R.id.live_radio_background_imageView);
			break;

		case R.id.archive_relativeLayout:
			view = activity.findViewById(R.id.archive_view);
			background = (ImageView) activity
					.findViewById(R.id.archive_background_imageView);
			break;

		case R.id.stream_quality_relativeLayout:
			view = activity.findViewById(R.id.stream_quality_view);
			background = (ImageView) activity
					.findViewById(R.id.stream_quality_arrow_imageView);
			labelTextView = (TextView) activity
					.findViewById(R.id.stream_quality_textView);
			break;

		default:
			break;
		}

		// Main menu rows only toggle visibility; their label colours stay unchanged.
		if (id == R.id.settings_relativeLayout
				|| id == R.id.voucher_relativeLayout
				|| id == R.id.live_tv_relativeLayout
				|| id == R.id.live_radio_relativeLayout
				|| id == R.id.archive_relativeLayout) {
			// Gaining focus shows the row's highlight and background, and losing it hides both
			// again, so only the focused row looks selected.
			if (hasFocus) {
				view.setVisibility(View.VISIBLE);
				background.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
				background.setVisibility(View.INVISIBLE);
			}
		}

		// Submenu rows restyle their label text; labelTextView is set only for these three ids.
		if (id == R.id.stream_quality_relativeLayout
				|| id == R.id.channel_info_menu_relativeLayout
				|| id == R.id.language_menu_relativeLayout) {
			if (hasFocus) {
				// The alpha is applied after setBackgroundColor because that call installs a new
				// background drawable; setting its alpha gives the label a translucent fill.
				labelTextView.setBackgroundColor(Colors.liveTvBgHover);
				labelTextView.getBackground().setAlpha(Colors.alpha_75);
				labelTextView.setTextColor(Colors.liveTvTextHover);
			} else {
				// A row that loses focus goes back to the dark colours at the same alpha, which
				// drops its hover look.
				labelTextView.setBackgroundColor(Colors.liveTvBgDark);
				labelTextView.getBackground().setAlpha(Colors.alpha_75);
				labelTextView.setTextColor(Colors.liveTvTextDark);
			}
		}
	}
}
