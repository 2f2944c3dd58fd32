/*
 * Modal PIN prompt that compares the typed code with the PIN passed in. On a match it tells the
 * hosting TvActivity either to turn the lock off or to pass the parental control check, depending
 * on turnOffLock. A wrong PIN cross-fades the entry panel out and a wrong-PIN panel in, and that
 * panel's OK button reverses the swap. The animRun flag, set by the fade listeners, turns every
 * button click into a no-op while a fade is running, so the panels cannot be switched
 * mid-animation.
 */
package quavebex.sk.rtshstb;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ParentalControlDialog extends Dialog {

    private Context context;
    private TextView titleTextView;
    private RelativeLayout contentRelativeLayout;
    private RelativeLayout wrongPinRelativeLayout;
    private EditText parentalControlEditText;
    private Button clearButton;
    private Button okWrongButton;
    /**
     * The expected code, compared by exact string match with the edit field's text.
     */
    private String PIN;
    private Animation fadeInAnim;
    private Animation fadeOutAnim;
    /**
     * True while a fade runs. buttonClickListener ignores clicks while it is set.
     */
    private boolean animRun;
    /**
     * Picks which TvActivity callback a correct PIN triggers: turnOffLock when true,
     * passParentalControl otherwise.
     */
    private boolean turnOffLock;

    /**
     * context must be a TvActivity, because a correct PIN casts it to one.
     */
    public ParentalControlDialog(Context context, String PIN, boolean turnOffLock) {
        super(context);
        this.context = context;
        this.PIN = PIN;
        this.turnOffLock = turnOffLock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.parental_control_dialog);

        fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in_animation);
        // Both fades are set to 200 ms whatever the animation resources say, so a paired fade-out
        // and fade-in start and end together.
        fadeInAnim.setDuration(200);

        fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fade_out_animation);
        fadeOutAnim.setDuration(200);

        animRun = false;

        titleTextView = (TextView) findViewById(R.id.title_textView);
        contentRelativeLayout = (RelativeLayout) findViewById(R.id.content_relativeLayout);
        wrongPinRelativeLayout = (RelativeLayout) findViewById(R.id.wrong_pin_relativeLayout);

        Button okButton = (Button) findViewById(R.id.ok_button);
        clearButton = (Button) findViewById(R.id.clear_button);
        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        okWrongButton = (Button) findViewById(R.id.ok_wrong_button);

        // The listener field is already non-null here, because field initializers run during
        // construction.
        okButton.setOnClickListener(buttonClickListener);
        clearButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);
        okWrongButton.setOnClickListener(buttonClickListener);

        parentalControlEditText = (EditText) findViewById(R.id.parental_control_editText);

        parentalControlEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // At four characters the keyboard is hidden and focus moves to OK. The code is not
                // checked until OK is pressed.
                if(s.length() == 4){
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(parentalControlEditText.getWindowToken(), 0);
                    parentalControlEditText.clearFocus();
                    okButton.requestFocus();
                }
            }
        });

        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);

        // This listener stays on fadeInAnim for the dialog's lifetime, so every fade-in, including
        // those started by the panel swaps, clears animRun when it ends.
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The opening fade-in sets animRun, so clicks are ignored for its first 200 ms.
        parentLayout.startAnimation(fadeInAnim);
    }

    /**
     * Case-sensitive exact comparison, so an empty field never matches a non-empty PIN.
     */
    private boolean correctPIN() {
        String enteredPIN = parentalControlEditText.getText().toString();
        return PIN.equals(enteredPIN);
    }

    private void wrongPIN() {
        titleTextView.setText(context.getResources().getString(R.string.text_parental_control_title_wrong_pin));

        // fadeOutAnim's listener is replaced on each call, so it drives the swap that started it.
        // The wrong-PIN panel's fade-in begins with the fade-out, and the visibilities swap only
        // when the fade-out ends.
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
                wrongPinRelativeLayout.startAnimation(fadeInAnim);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentRelativeLayout.setVisibility(View.INVISIBLE);
                wrongPinRelativeLayout.setVisibility(View.VISIBLE);
                okWrongButton.requestFocus();
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        contentRelativeLayout.startAnimation(fadeOutAnim);
    }

    private void okWrongClick() {
        titleTextView.setText(context.getResources().getString(R.string.text_parental_control_type_pin));

        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
                contentRelativeLayout.startAnimation(fadeInAnim);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentRelativeLayout.setVisibility(View.VISIBLE);
                wrongPinRelativeLayout.setVisibility(View.INVISIBLE);
                // Focus goes to Clear because the wrong entry is still in the field.
                clearButton.requestFocus();
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        wrongPinRelativeLayout.startAnimation(fadeOutAnim);
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Clicks during a fade are dropped, not queued.
            if(!animRun)
                switch (v.getId()) {

                    case R.id.ok_button:

                        // A correct PIN runs exactly one of the two TvActivity callbacks and then
                        // closes the dialog. A wrong one keeps the dialog open.
                        if (correctPIN()) {
                            if(turnOffLock)
                                ((TvActivity)context).turnOffLock();
                            else
                                ((TvActivity)context).parentalControl.passParentalControl();

                            dismiss();
                        } else {
                            wrongPIN();
                        }

                        break;

                    case R.id.clear_button:
                        parentalControlEditText.setText("");
                        break;

                    case R.id.cancel_button:
                        // Cancel closes the dialog without calling either callback.
                        dismiss();
                        break;

                    case R.id.ok_wrong_button:
                        okWrongClick();
                        break;

                    default:
                        break;
                }
        }
    };
}
