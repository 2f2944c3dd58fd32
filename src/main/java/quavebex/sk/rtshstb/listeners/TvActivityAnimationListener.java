/*
 * Finishes TvActivity's menu transitions when its animations start and end, choosing each action
 * from the activity's animationCode field, which the caller sets before the animation starts.
 * onAnimationStart raises animRun and either starts the matching hospitality-menu fade or moves
 * focus. onAnimationEnd sets visibility, focus and menu flags and hides the menu where needed,
 * then resets animationCode to -1 and animRun to false. The click listener ignores clicks while
 * animRun is true, so only one transition runs at a time.
 */
package quavebex.sk.rtshstb.listeners;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import quavebex.sk.rtshstb.TvActivity;
import quavebex.sk.rtshstb.logic.Constants;

public class TvActivityAnimationListener implements Animation.AnimationListener {
	private TvActivity activity;

	public TvActivityAnimationListener(Context context) {
		// The context must be a TvActivity, or the cast throws ClassCastException.
		activity = (TvActivity) context;
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// CODE_SETTINGS, CODE_VOUCHER, CODE_ARCHIVE and CODE_MENU_CLOSE take effect again in the block
		// below, which hides the menu after the focus and flags are set here.
		switch (activity.animationCode) {
		case Constants.CODE_VOUCHER:
			activity.voucherRelativeLayout.clearFocus();
			activity.isVoucherMenu = true;
			break;

		case Constants.CODE_SETTINGS:
			activity.changeIpRelativeLayout.clearFocus();
			activity.isIpMenu = true;
			break;

		case Constants.CODE_MENU_CLOSE:
			activity.changeIpRelativeLayout.clearFocus();
			activity.voucherRelativeLayout.clearFocus();
			break;

		case Constants.CODE_ARCHIVE:
			activity.archiveRelativeLayout.clearFocus();
			activity.isArchive = true;
			break;

		case Constants.CODE_LEFT_MENU_CLOSE:
			activity.isLeftMenu = false;
			// The left menu is hidden only once its closing animation has finished, so it stays
			// visible while it animates out.
			activity.subMenu.leftMenuInclude.setVisibility(View.INVISIBLE);
			break;

		case Constants.CODE_INFO_CLOSE:
			activity.subMenu.channelInfoInclude.setVisibility(View.INVISIBLE);
			break;

		case Constants.CODE_LEFT_MENU_OPEN:
			activity.isLeftMenu = true;
			activity.subMenu.leftMenuInclude.setVisibility(View.VISIBLE);
			// Focus moves to the first row only after the menu is made visible, because a view
			// that is not visible cannot take focus.
			activity.streamQualityRelativeLayout.requestFocus();
			break;

		case Constants.CODE_HOSPITALITY_CLOSE:
			activity.hospitalityWelcomeScreen.hospitalityInclude
					.setVisibility(View.INVISIBLE);
			activity.isHospWelcomeScreen = false;
			// Channels are requested only after the welcome screen has faded out and been hidden.
			activity.getChannels();
			break;

		case Constants.CODE_ARROW_RIGHT_IN:
			activity.hospitalityWelcomeScreen.rightLanguageArrowImageView
					.setVisibility(View.VISIBLE);
			break;

		case Constants.CODE_ARROW_LEFT_IN:
			activity.hospitalityWelcomeScreen.leftLanguageArrowImageView
					.setVisibility(View.VISIBLE);
			break;

		case Constants.CODE_ARROW_RIGHT:
			activity.hospitalityWelcomeScreen.rightLanguageArrowImageView
					.setVisibility(View.INVISIBLE);
			break;

		case Constants.CODE_ARROW_LEFT:
			activity.hospitalityWelcomeScreen.leftLanguageArrowImageView
					.setVisibility(View.INVISIBLE);
			break;

		case Constants.CODE_MENU_OPEN:
			activity.menuInclude.setVisibility(View.VISIBLE);
			if ("hospitality".equals(activity.mode)) {
				activity.hospitalityMenuInclude.setVisibility(View.VISIBLE);
			}
			if (activity.isTv) {
				// Focus lands on the entry for the current mode: live TV when isTv is true, radio
				// otherwise.
				activity.liveTvRelativeLayout.requestFocus();
			} else {
				activity.radioRelativeLayout.requestFocus();
			}
			break;

		case Constants.CODE_QUALITY_LANG_OPEN:
			activity.subMenu.leftMenuListView.setVisibility(View.VISIBLE);
			activity.subMenu.leftMenuListView.requestFocus();
			break;

		default:
			break;
		}

		// CODE_MENU_TV_CLOSE has no case above and only hides the menu.
		if (activity.animationCode == Constants.CODE_SETTINGS
				|| activity.animationCode == Constants.CODE_VOUCHER
				|| activity.animationCode == Constants.CODE_ARCHIVE
				|| activity.animationCode == Constants.CODE_MENU_CLOSE
				|| activity.animationCode == Constants.CODE_MENU_TV_CLOSE) {
			activity.hideMenu();
		} else if (activity.animationCode == Constants.CODE_QUALITY_CLOSE
				|| activity.animationCode == Constants.CODE_LANGUAGE_CLOSE) {
			activity.subMenu.leftMenuListView.setVisibility(View.INVISIBLE);
		}

		// Resetting both fields lets the next click start a new transition; a code left in place
		// would repeat these actions at the end of the next animation that uses this listener.
		activity.animationCode = -1;
		activity.animRun = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {

		// Set first, so clicks that arrive during the animation are dropped by the click listener.
		activity.animRun = true;

		if (activity.animationCode == Constants.CODE_SETTINGS
				|| activity.animationCode == Constants.CODE_VOUCHER
				|| activity.animationCode == Constants.CODE_MENU_CLOSE
				|| activity.animationCode == Constants.CODE_ARCHIVE) {
			// In hospitality mode, the extra hospitality menu fades out together with the main
			// menu.
			if ("hospitality".equals(activity.mode)) {
				activity.hospitalityMenuInclude
						.startAnimation(activity.fadeOutHospAnim);
			}
		} else if (activity.animationCode == Constants.CODE_LANGUAGE_CLOSE
				|| activity.animationCode == Constants.CODE_QUALITY_CLOSE) {
			// For CODE_QUALITY_CLOSE and CODE_LANGUAGE_CLOSE, focus returns to the owning submenu row before the quality list
			// is hidden at the animation's end.
			activity.subMenu.leftMenuListView.clearFocus();
			switch (activity.animationCode) {
			case Constants.CODE_QUALITY_CLOSE:
				activity.streamQualityRelativeLayout.requestFocus();
				break;

			case Constants.CODE_LANGUAGE_CLOSE:
				activity.languageMenuRelativeLayout.requestFocus();
				break;

			default:
				break;
			}
		} else if (activity.animationCode == Constants.CODE_MENU_OPEN) {
			// Opening the menu fades the hospitality menu in alongside the main one.
			if ("hospitality".equals(activity.mode)) {
				activity.hospitalityMenuInclude
						.startAnimation(activity.fadeInHospAnim);
			}
		} else if (activity.animationCode == Constants.CODE_MENU_TV_CLOSE) {
			if ("hospitality".equals(activity.mode)) {
				activity.hospitalityMenuInclude
						.startAnimation(activity.fadeOutHospAnim);
			}
		}
	}
}
