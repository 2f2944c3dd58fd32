/*
 * Routes remote-control key presses on TvActivity's left-menu rows and list to its sub menu.
 * Pressing centre or right on a row opens that row's submenu, and in the list, keys close
 * whichever submenu is open. Handled presses return true so the view skips its default handling;
 * every other key returns false.
 */
package quavebex.sk.rtshstb.listeners;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.TvActivity;

public class TvActivityOnKeyListener implements View.OnKeyListener {

	private TvActivity activity;

	public TvActivityOnKeyListener(Context context) {
		activity = (TvActivity) context;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (v.getId()) {
		case R.id.channel_info_menu_relativeLayout:
			// Only ACTION_DOWN is handled, so the matching key-up falls through and returns false.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					activity.subMenu.showChannelInfoLayout();
					return true;
				}
			}
			break;

		case R.id.stream_quality_relativeLayout:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					activity.subMenu.showChannelStreamsQuality();
					// The row's highlight view is shown as the quality list opens and is hidden
					// again when the list closes.
					activity.findViewById(R.id.stream_quality_view)
							.setVisibility(View.VISIBLE);
					return true;
				}
			}
			break;

		case R.id.language_menu_relativeLayout:
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					// The language menu opens only when the player exists and getTrackCount(1) is
					// above zero, but the key is consumed either way, so default focus movement
					// never happens.
					if (activity.exoPlayer != null
							&& activity.exoPlayer
									.getTrackCount(1) > 0) {
						activity.subMenu.showLanguageMenu();
						activity.findViewById(R.id.language_view)
								.setVisibility(View.VISIBLE);
					}
					return true;
				}
			}
			break;

		case R.id.left_menu_listView:
			// In the left menu list, DPAD_LEFT or BACK closes whichever submenu is open (BACK again
			// closes the left menu); the quality menu is checked before the language menu.
			if (activity.subMenu.isQualityMenu) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_DPAD_LEFT:
					case KeyEvent.KEYCODE_BACK:
						activity.subMenu.closeChannelStreamsQuality();
						activity.findViewById(R.id.stream_quality_view)
								.setVisibility(View.INVISIBLE);
						return true;
					}
				}
			} else if (activity.subMenu.isLanguageMenu) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (event.getKeyCode()) {
					case KeyEvent.KEYCODE_DPAD_LEFT:
					case KeyEvent.KEYCODE_BACK:
						activity.subMenu.closeLanguageMenu();
						activity.findViewById(R.id.language_view)
								.setVisibility(View.INVISIBLE);
						return true;
					}
				}
			}
			break;

		default:
			break;
		}

		return false;
	}
}
