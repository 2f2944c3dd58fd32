/*
 * Runs the hotel welcome screen. setHospitalityMode fills the included welcome layout with
 * settings data, builds a horizontal strip of language items and sends D-pad input to
 * languageKeyListener. Left and right keys move languageSelected by one, scroll the strip by one
 * item width and call setLanguageToScreen. That method swaps the welcome texts, highlights the new
 * item, dims the previous one and fades the edge arrows. The centre key fades the whole screen out
 * through TvActivity's shared animation listener. All state comes from TvActivity, so context must
 * be that activity, and setHospitalityMode must run first because it looks up the views and
 * attaches the listener.
 */
package quavebex.sk.rtshstb.windows;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quavebex.sk.rtshstb.R;
import quavebex.sk.rtshstb.TvActivity;
import quavebex.sk.rtshstb.logic.Constants;
import quavebex.sk.rtshstb.logic.Language;

import com.nostra13.universalimageloader.core.ImageLoader;

public class HospitalityWelcomeScreen {

    /**
     * Root of the included welcome layout; setHospitalityMode makes it visible and the centre key
     * fades it out.
     */
    public View hospitalityInclude;
    private Context context;
    /**
     * Index into the settings language list of the highlighted language; the key listener keeps it
     * between 0 and languageCount - 1.
     */
    private int languageSelected;
    private int languageCount;
    /**
     * color1 is a fixed dark grey for inactive text; color2 is the accent colour from settings,
     * used for the active language name, the guest name and the divider lines.
     */
    private int color1, color2;
    private TextView welcomeTitleTextView;
    private TextView roomTextTextView;
    private TextView welcomeTextTextView;
    private HorizontalScrollView languageScrollView;
    private LinearLayout languageLayout;
    public ImageView rightLanguageArrowImageView;
    public ImageView leftLanguageArrowImageView;

    /**
     * Casts context to TvActivity, so any other Context fails here with a ClassCastException; only
     * the include is looked up now, the rest in setHospitalityMode.
     */
    public HospitalityWelcomeScreen(Context context) {
        this.context = context;
        hospitalityInclude = ((TvActivity) context).findViewById(R.id.hospitality_welcome_include);
    }

    public void setHospitalityMode() {

        ((TvActivity) context).channelsProgressBar.setVisibility(View.INVISIBLE);
        hospitalityInclude.setVisibility(View.VISIBLE);

        ImageView backgroundImageView = (ImageView) ((TvActivity) context).findViewById(R.id.background_imageView);
        ImageView logoImageView = (ImageView) ((TvActivity) context).findViewById(R.id.hospitality_logo_imageView);

        // Images load asynchronously through Universal Image Loader, using the activity's shared
        // display options and first-display listener.
        ImageLoader.getInstance().displayImage(((TvActivity) context).settingsData.getBackgroundImage(), backgroundImageView, ((TvActivity) context).options, ((TvActivity) context).animateFirstListener);
        ImageLoader.getInstance().displayImage(((TvActivity) context).settingsData.getLogoDark(), logoImageView, ((TvActivity) context).options, ((TvActivity) context).animateFirstListener);

        welcomeTitleTextView = (TextView) ((TvActivity) context).findViewById(R.id.welcome_text_textView);
        TextView guestTextView = (TextView) ((TvActivity) context).findViewById(R.id.hospitality_guest_textView);
        roomTextTextView = (TextView) ((TvActivity) context).findViewById(R.id.hospitality_room_text_textView);
        welcomeTextTextView = (TextView) ((TvActivity) context).findViewById(R.id.hospitality_welcome_text_textView);

        leftLanguageArrowImageView = (ImageView) ((TvActivity) context).findViewById(R.id.left_language_arrow_imageView);
        rightLanguageArrowImageView = (ImageView) ((TvActivity) context).findViewById(R.id.right_language_arrow_imageView);

        View startLineView = ((TvActivity) context).findViewById(R.id.hospitality_start_line_view);
        View endLineView = ((TvActivity) context).findViewById(R.id.hospitality_end_line_view);

        color1 = Color.parseColor("#212121");
        // Color.parseColor throws IllegalArgumentException if the settings colour string is not a
        // valid colour.
        color2 = Color.parseColor(((TvActivity) context).settingsData.getColor2());

        guestTextView.setTextColor(color2);
        roomTextTextView.setTextColor(color1);
        welcomeTextTextView.setTextColor(color1);

        startLineView.setBackgroundColor(color2);
        endLineView.setBackgroundColor(color2);

        Drawable drawableLeft = context.getDrawable(R.drawable.ic_keyboard_arrow_left);
        Drawable drawableRight = context.getDrawable(R.drawable.ic_keyboard_arrow_right);

        if (drawableLeft != null && drawableRight != null) {
            drawableLeft.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
            drawableRight.setColorFilter(new PorterDuffColorFilter(color2, PorterDuff.Mode.SRC_IN));
        }

        // Start from the configured default language; languageCount bounds every later move left
        // or right.
        languageSelected = ((TvActivity) context).settingsData.getDefaultLanguagePosition();
        languageCount = ((TvActivity) context).settingsData.getLanguages().size();
        Language language = ((TvActivity) context).settingsData.getDefaultLanguage();

        guestTextView.setText(((TvActivity) context).settingsData.getGuest());

        // With no default language, the three text views keep whatever text they already had.
        if (language != null) {
            welcomeTitleTextView.setText(language.getWelcomeTitle());
            roomTextTextView.setText(language.getRoomText());
            welcomeTextTextView.setText(language.getWelcomeText());
        }

        languageScrollView = (HorizontalScrollView) ((TvActivity) context).findViewById(R.id.language_horizontalScrollView);
        languageLayout = (LinearLayout) ((TvActivity) context).findViewById(R.id.language_linearLayout);
        // A blank item before the languages and another after them shift every language item by
        // one, so language i is child i + 1 of languageLayout; setLanguageToScreen depends on this
        // offset.
        languageLayout.addView(View.inflate(context, R.layout.item_hospitaliy_language, null));

        for (int i = 0; i < languageCount; i++) {
            Language languageItem = ((TvActivity) context).settingsData.getLanguages().get(i);
            RelativeLayout languageItemLayout = (RelativeLayout) View.inflate(context, R.layout.item_hospitaliy_language, null);

            ImageView iconImageView = (ImageView) languageItemLayout.findViewById(R.id.language_icon_imageView);
            TextView nameTextView = (TextView) languageItemLayout.findViewById(R.id.language_textView);

            // Only the default language gets the active icon and the accent colour; all others
            // start with the inactive icon in color1.
            if (languageSelected == i) {
                ImageLoader.getInstance().displayImage(languageItem.getIconActive(), iconImageView, ((TvActivity) context).options, ((TvActivity) context).animateFirstListener);
                nameTextView.setTextColor(color2);
            } else {
                ImageLoader.getInstance().displayImage(languageItem.getIconInactive(), iconImageView, ((TvActivity) context).options, ((TvActivity) context).animateFirstListener);
                nameTextView.setTextColor(color1);
            }

            nameTextView.setText(languageItem.getName());

            languageLayout.addView(languageItemLayout);
        }

        languageLayout.addView(View.inflate(context, R.layout.item_hospitaliy_language, null));
        // The strip takes focus so that D-pad events reach languageKeyListener.
        languageLayout.requestFocus();
        languageLayout.setOnKeyListener(languageKeyListener);

        ((TvActivity) context).handler.postDelayed(setLanguage, 10);

        // Show arrows only toward sides that still have languages: at the first index only the
        // right arrow, at the last index only the left arrow, otherwise both.
        if (languageSelected == 0) {
            rightLanguageArrowImageView.setVisibility(View.VISIBLE);
        } else if (languageSelected == languageCount - 1) {
            leftLanguageArrowImageView.setVisibility(View.VISIBLE);
        } else {
            rightLanguageArrowImageView.setVisibility(View.VISIBLE);
            leftLanguageArrowImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only on key-down events. Left and right are consumed even at the ends of the list,
     * where they change nothing; keys other than left, right and centre return false and pass on.
     */
    private View.OnKeyListener languageKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                // One item's width in pixels; each step scrolls by exactly this, the same unit
                // setLanguage used for the starting offset.
                int width = context.getResources().getDimensionPixelOffset(R.dimen.hospitality_lan_width);

                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // Left language change
                        if (languageSelected > 0) {
                            // Scroll, then move the index, then redraw; setLanguageToScreen(true)
                            // reads the new index and treats index + 1 as the language just left.
                            languageScrollView.smoothScrollBy(-width, 0);
                            languageSelected--;
                            setLanguageToScreen(true);
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Right language change
                        if (languageSelected < languageCount - 1) {
                            languageScrollView.smoothScrollBy(width, 0);
                            languageSelected++;
                            setLanguageToScreen(false);
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // Select language
                        languageLayout.clearFocus();
                        ((TvActivity) context).fadeOutAnim.setAnimationListener(((TvActivity) context).animationListener);
                        ((TvActivity) context).animationCode = Constants.CODE_HOSPITALITY_CLOSE;
                        // CODE_HOSPITALITY_CLOSE tells the shared TvActivity animationListener
                        // that this fade-out ends the welcome screen and loads the channels.
                        hospitalityInclude.startAnimation(((TvActivity) context).fadeOutAnim);
                        return true;
                }
            }
            return false;
        }
    };

    /**
     * Posted from setHospitalityMode with a 10 ms delay, it scrolls the strip to the default
     * language. For example, default index 2 with item width w scrolls by 2w.
     */
    private Runnable setLanguage = new Runnable() {
        @Override
        public void run() {
            int width = context.getResources().getDimensionPixelOffset(R.dimen.hospitality_lan_width);
            languageScrollView.scrollBy(languageSelected * width, 0);
        }
    };

    /**
     * Called after languageSelected has already moved by one. isBack true means the move was to
     * the left, so the previous language is at languageSelected + 1; otherwise it is at
     * languageSelected - 1.
     */
    private void setLanguageToScreen(boolean isBack) {

        // The welcome title, room text and welcome text all switch to the newly selected language.
        Language language = ((TvActivity) context).settingsData.getLanguage(languageSelected);
        welcomeTitleTextView.setText(language.getWelcomeTitle());
        roomTextTextView.setText(language.getRoomText());
        welcomeTextTextView.setText(language.getWelcomeText());

        // Reaching an end fades out the arrow pointing past it. CODE_ARROW_LEFT and
        // CODE_ARROW_RIGHT tell the shared listener which arrow to hide when the fade ends.
        if (languageSelected == 0) {
            ((TvActivity) context).fadeOutAnim.setAnimationListener(((TvActivity) context).animationListener);
            ((TvActivity) context).animationCode = Constants.CODE_ARROW_LEFT;
            leftLanguageArrowImageView.startAnimation(((TvActivity) context).fadeOutAnim);
        } else if (languageSelected == languageCount - 1) {
            ((TvActivity) context).fadeOutAnim.setAnimationListener(((TvActivity) context).animationListener);
            ((TvActivity) context).animationCode = Constants.CODE_ARROW_RIGHT;
            rightLanguageArrowImageView.startAnimation(((TvActivity) context).fadeOutAnim);
        } else {
            ((TvActivity) context).fadeInAnim.setAnimationListener(((TvActivity) context).animationListener);
            // Between the ends, fade back in whichever arrow is invisible, checking the right
            // arrow first; at most one fade-in starts per step.
            if (rightLanguageArrowImageView.getVisibility() == View.INVISIBLE) {
                ((TvActivity) context).animationCode = Constants.CODE_ARROW_RIGHT_IN;
                rightLanguageArrowImageView.startAnimation(((TvActivity) context).fadeInAnim);
            } else if (leftLanguageArrowImageView.getVisibility() == View.INVISIBLE) {
                ((TvActivity) context).animationCode = Constants.CODE_ARROW_LEFT_IN;
                leftLanguageArrowImageView.startAnimation(((TvActivity) context).fadeInAnim);
            }
        }

        // Child index is language index plus one because of the leading blank item; for example,
        // moving right from 1 to 2 highlights child 3.
        RelativeLayout relativeLayout = (RelativeLayout) languageLayout.getChildAt(languageSelected + 1);
        ImageView iconImageView = (ImageView) relativeLayout.findViewById(R.id.language_icon_imageView);
        ImageLoader.getInstance().displayImage(language.getIconActive(), iconImageView, ((TvActivity) context).options, ((TvActivity) context).animateFirstListener);
        TextView nameTextView = (TextView) relativeLayout.findViewById(R.id.language_textView);
        nameTextView.setTextColor(color2);

        // Continuing the example, moving right from 1 to 2 dims child 2, which holds language 1;
        // moving left from 2 to 1 dims child 3, which holds language 2.
        if (isBack) {
            relativeLayout = (RelativeLayout) languageLayout.getChildAt(languageSelected + 2);
            language = ((TvActivity) context).settingsData.getLanguage(languageSelected + 1);
        } else {
            relativeLayout = (RelativeLayout) languageLayout.getChildAt(languageSelected);
            language = ((TvActivity) context).settingsData.getLanguage(languageSelected - 1);
        }

        iconImageView = (ImageView) relativeLayout.findViewById(R.id.language_icon_imageView);
        ImageLoader.getInstance().displayImage(language.getIconInactive(), iconImageView, ((TvActivity) context).options, ((TvActivity) context).animateFirstListener);
        nameTextView = (TextView) relativeLayout.findViewById(R.id.language_textView);
        nameTextView.setTextColor(color1);
    }
}
