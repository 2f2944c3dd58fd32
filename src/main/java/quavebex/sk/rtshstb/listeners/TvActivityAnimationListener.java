package quavebex.sk.rtshstb.listeners;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import quavebex.sk.rtshstb.TvActivity;

public class TvActivityAnimationListener implements Animation.AnimationListener {
	private TvActivity activity;

	public TvActivityAnimationListener(Context context) {
		activity = (TvActivity) context;
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// Codes 0, 1, 2 and 3 take effect again in the block below, which hides the menu after the
		// focus and flags are set here.
		switch (activity.animationCode) {
		case 1:
			activity.voucherRelativeLayout.clearFocus();
			activity.isVoucherMenu = true;
			break;

		case 0:
			activity.changeIpRelativeLayout.clearFocus();
			activity.isIpMenu = true;
			break;

		case 3:
			activity.changeIpRelativeLayout.clearFocus();
			activity.voucherRelativeLayout.clearFocus();
			break;

		case 2:
			activity.archiveRelativeLayout.clearFocus();
			activity.isArchive = true;
			break;

		case 4:
			activity.isLeftMenu = false;
			activity.subMenu.leftMenuInclude.setVisibility(View.INVISIBLE);
			break;

		case 5:
			activity.subMenu.channelInfoInclude.setVisibility(View.INVISIBLE);
			break;

		case 12:
			activity.isLeftMenu = true;
			activity.subMenu.leftMenuInclude.setVisibility(View.VISIBLE);
			activity.streamQualityRelativeLayout.requestFocus();
			break;

		case 8:
			activity.hospitalityWelcomeScreen.hospitalityInclude
					.setVisibility(View.INVISIBLE);
			activity.isHospWelcomeScreen = false;
			activity.getChannels();
			break;

		case 16:
			activity.hospitalityWelcomeScreen.rightLanguageArrowImageView
					.setVisibility(View.VISIBLE);
			break;

		case 15:
			activity.hospitalityWelcomeScreen.leftLanguageArrowImageView
					.setVisibility(View.VISIBLE);
			break;

		case 10:
			activity.hospitalityWelcomeScreen.rightLanguageArrowImageView
					.setVisibility(View.INVISIBLE);
			break;

		case 9:
			activity.hospitalityWelcomeScreen.leftLanguageArrowImageView
					.setVisibility(View.INVISIBLE);
			break;

		case 11:
			activity.menuInclude.setVisibility(View.VISIBLE);
			if ("hospitality".equals(activity.mode)) {
				activity.hospitalityMenuInclude.setVisibility(View.VISIBLE);
			}
			if (activity.isTv) {
				activity.liveTvRelativeLayout.requestFocus();
			} else {
				activity.radioRelativeLayout.requestFocus();
			}
			break;

		case 14:
			activity.subMenu.qualityListView.setVisibility(View.VISIBLE);
			activity.subMenu.qualityListView.requestFocus();
			break;

		default:
			break;
		}

		// Code 17 has no case above and only hides the menu.
		if (activity.animationCode == 0
				|| activity.animationCode == 1
				|| activity.animationCode == 2
				|| activity.animationCode == 3
				|| activity.animationCode == 17) {
			activity.hideMenu();
		} else if (activity.animationCode == 6
				|| activity.animationCode == 7) {
			activity.subMenu.qualityListView.setVisibility(View.INVISIBLE);
		}

		// Resetting the code and animRun lets click handling resume; the click listener ignores
		// clicks while animRun is true.
		activity.animationCode = -1;
		activity.animRun = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {

		// Set as soon as the animation begins, so a second click cannot start another animation on
		// top of it.
		activity.animRun = true;

		if (activity.animationCode == 0
				|| activity.animationCode == 1
				|| activity.animationCode == 3
				|| activity.animationCode == 2) {
			if ("hospitality".equals(activity.mode)) {
				activity.hospitalityMenuInclude
						.startAnimation(activity.fadeOutHospAnim);
			}
		} else if (activity.animationCode == 7
				|| activity.animationCode == 6) {
			// For codes 6 and 7, focus returns to the owning submenu row before the quality list
			// is hidden at the animation's end.
			activity.subMenu.qualityListView.clearFocus();
			switch (activity.animationCode) {
			case 6:
				activity.streamQualityRelativeLayout.requestFocus();
				break;

			case 7:
				activity.languageMenuRelativeLayout.requestFocus();
				break;

			default:
				break;
			}
		} else if (activity.animationCode == 11) {
			if ("hospitality".equals(activity.mode)) {
				activity.hospitalityMenuInclude
						.startAnimation(activity.fadeInHospAnim);
			}
		} else if (activity.animationCode == 17) {
			if ("hospitality".equals(activity.mode)) {
				activity.hospitalityMenuInclude
						.startAnimation(activity.fadeOutHospAnim);
			}
		}
	}
}
