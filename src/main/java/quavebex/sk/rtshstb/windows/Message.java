/*
 * Slides a message panel in and out using TvActivity's shared move-up and move-down animations.
 * showMessage sets the icon and text, then starts the move-up animation, which makes the panel
 * visible when it starts and sets isMessageShow when it ends. hideMessage clears isMessageShow at
 * once and hides the panel when the move-down ends. Each call replaces the listener on the shared
 * animation object, so only the latest listener runs.
 */
package quavebex.sk.rtshstb.windows;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.TvActivity;
import quavebex.sk.rtshstb.logic.Constants;

public class Message {

    private View messageInclude;
    private Context context;

    /**
     * Requires context to be a TvActivity; the panel's views are looked up from it.
     */
    public Message(Context context) {
        this.context = context;
        messageInclude = ((TvActivity) context).findViewById(R.id.message_include);
    }

    public void showMessage(int imageType, String message) {
        ((TvActivity) context).moveUpAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                messageInclude.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((TvActivity) context).isMessageShow = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        ImageView messageImageView = (ImageView) ((TvActivity) context).findViewById(R.id.message_imageView);
        // Only MESSAGE_ICON_INFO sets an icon; any other type keeps the previous image.
        if (imageType == Constants.MESSAGE_ICON_INFO) {
            messageImageView.setImageResource(R.drawable.ic_info_white);
        }
        TextView messageTextView = (TextView) ((TvActivity) context).findViewById(R.id.message_textView);
        messageTextView.setText(message);
        messageInclude.startAnimation(((TvActivity) context).moveUpAnim);
    }

    /**
     * isMessageShow drops to false before the animation starts, so it is already false while the
     * panel is still sliding down.
     */
    public void hideMessage() {
        ((TvActivity) context).isMessageShow = false;
        ((TvActivity) context).moveDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                messageInclude.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        messageInclude.startAnimation(((TvActivity) context).moveDownAnim);
    }
}
