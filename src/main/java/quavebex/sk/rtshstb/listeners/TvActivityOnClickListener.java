/*
 * Handles clicks on TvActivity's main menu, its no-channels panel and its first-start screen, and
 * ignores every click while animRun is true. Menu entries register the shared animation listener,
 * store an animationCode and start fadeOutAnim on the menu; the listener then finishes the
 * transition from that code. Some entries also add a fragment to content_frame, switch between TV
 * and radio channel lists, or write a flag to the activity's preferences.
 */
package quavebex.sk.rtshstb.listeners;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import quavebex.sk.rtshstb.ChannelInterfaceFragment;
import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.TvActivity;
import quavebex.sk.rtshstb.VoucherFragment;
import quavebex.sk.rtshstb.logic.Constants;
import quavebex.sk.rtshstb.networking.ChannelNetworking;
import quavebex.sk.rtshstb.networking.Networking;

public class TvActivityOnClickListener implements View.OnClickListener {

	private TvActivity activity;

	public TvActivityOnClickListener(Context context) {
		activity = (TvActivity) context;
	}

	@Override
	public void onClick(View v) {
		if (!activity.animRun) {
			switch (v.getId()) {
			case R.id.settings_relativeLayout:
				// The listener and code are set before startAnimation because onAnimationStart
				// reads animationCode when the animation begins.
				activity.fadeOutAnim
						.setAnimationListener(activity.animationListener);
				activity.animationCode = Constants.CODE_SETTINGS;
				activity.menuInclude.startAnimation(activity.fadeOutAnim);
				// Settings open straight away while the menu fades out; hiding the menu waits for
				// the end of the animation.
				activity.openSettings();
				break;

			case R.id.voucher_relativeLayout:
				activity.fadeOutAnim
						.setAnimationListener(activity.animationListener);
				activity.animationCode = Constants.CODE_VOUCHER;
				activity.menuInclude.startAnimation(activity.fadeOutAnim);
				VoucherFragment newFragment = new VoucherFragment();
				FragmentTransaction transaction = activity.getFragmentManager()
						.beginTransaction();
				transaction.add(R.id.content_frame, newFragment).commit();
				break;

			case R.id.live_tv_relativeLayout:
				activity.fadeOutAnim
						.setAnimationListener(activity.animationListener);
				activity.animationCode = Constants.CODE_MENU_TV_CLOSE;
				activity.menuInclude.startAnimation(activity.fadeOutAnim);
				// When the current list has no channels, nothing happens beyond the fade.
				if (activity.channelList.hasChannels()) {
					// When switching from radio, the player is released, TV channels are
					// requested, isTv flips and the choice is written under "tvPlay" in the
					// activity's private preferences.
					if (!activity.isTv) {
						activity.releasePlayer(true);
						ChannelNetworking.getChannelsMaxim(activity, "tv");
						activity.isTv = true;
						activity.clearChannelList();
						activity.getPreferences(Activity.MODE_PRIVATE).edit()
								.putBoolean("tvPlay", activity.isTv)
								.apply();
					} else {
						if (activity.channelList != null
								&& activity.channelList.hasChannels()) {
							// Already in TV mode, so the channel interface fragment is added over
							// the current list and isNewChannelList is raised.
							final ChannelInterfaceFragment channelInterface = new ChannelInterfaceFragment();
							activity.getFragmentManager()
									.beginTransaction()
									.add(R.id.content_frame, channelInterface)
									.commit();
							activity.isNewChannelList = true;
						}
					}
				}
				break;

			case R.id.live_radio_relativeLayout:
				activity.fadeOutAnim
						.setAnimationListener(activity.animationListener);
				activity.animationCode = Constants.CODE_MENU_TV_CLOSE;
				activity.menuInclude.startAnimation(activity.fadeOutAnim);
				if (activity.channelList.hasChannels()) {
					// Mirrors the live TV branch: radio channels load only when switching away
					// from TV.
					if (activity.isTv) {
						activity.releasePlayer(true);
						ChannelNetworking.getChannelsMaxim(activity, "radio");
						activity.isTv = false;
						activity.clearChannelList();
						activity.getPreferences(Activity.MODE_PRIVATE).edit()
								.putBoolean("tvPlay", activity.isTv)
								.apply();
					} else {
						if (activity.channelList != null
								&& activity.channelList.hasChannels()) {
							final ChannelInterfaceFragment channelInterface = new ChannelInterfaceFragment();
							activity.getFragmentManager()
									.beginTransaction()
									.add(R.id.content_frame, channelInterface)
									.commit();
							activity.isNewChannelList = true;
						}
					}
				}
				break;

			case R.id.archive_relativeLayout:
				activity.fadeOutAnim
						.setAnimationListener(activity.animationListener);
				activity.animationCode = Constants.CODE_ARCHIVE;
				activity.menuInclude.startAnimation(activity.fadeOutAnim);

				if (activity.channelList.hasChannels()) {
					activity.showArchive();
				}
				break;

			case R.id.voucher_no_channels_button:
				// Reached from the no-channels panel, which is closed directly with no menu
				// animation, so isVoucherMenu is set here because no animation end will set it.
				activity.closeNoChannelsTab();
				activity.isVoucherMenu = true;
				VoucherFragment newFragment2 = new VoucherFragment();
				FragmentTransaction transaction2 = activity
						.getFragmentManager().beginTransaction();
				transaction2.add(R.id.content_frame, newFragment2).commit();
				break;

			case R.id.refresh_channels_button:
				activity.isNoChannels = false;
				// A device that is not registered registers first; otherwise channels are
				// requested again, and the panel closes in both cases.
				if (!activity.registered) {
					Networking.register(activity);
				} else {
					activity.getChannels();
				}
				activity.closeNoChannelsTab();
				break;

			case R.id.button:
				// Dismissing the start screen clears isFirstStart and writes "firstStart" as false
				// to preferences.
				activity.isFirstStart = false;
				activity.getPreferences(Activity.MODE_PRIVATE).edit()
						.putBoolean("firstStart", false).apply();
				activity.findViewById(R.id.start_include).setVisibility(
						View.INVISIBLE);
				break;

			case R.id.app_textView:
				Intent appIntent = new Intent(Intent.ACTION_VIEW);
				appIntent.setData(Uri
						.parse("market://details?id=com.quavebex.tango"));
				activity.startActivity(appIntent);
				break;

			default:
				break;
			}
		}
	}
}
