/*
 * Shows a voucher-entry screen made of four text blocks and a verify button, sends the joined code
 * to the networking layer, and swaps that screen for an info panel with a success or failure
 * message. The public methods voucherActivated and voucherWrong drive the swap, and closeVoucher
 * fades the screen out before telling the host activity. Every transition reuses the same two fade
 * animations and replaces their listeners just before starting them, so the listener attached last
 * decides what runs when a fade ends. The animRun flag is raised while a fade runs and makes
 * clicks ignored. isInfoWindow and isActivated record which panel is showing and which result it
 * reports.
 */
package quavebex.sk.rtshstb;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import quavebex.sk.rtshstb.data.Colors;
import quavebex.sk.rtshstb.networking.Networking;

public class VoucherFragment extends Fragment {
    /**
     * Set in onCreate by casting getActivity(), so a host that is not a TvActivity fails there
     * with a ClassCastException. It is passed to Networking and told when a voucher is activated
     * or the screen is closed.
     */
    private TvActivity tvActivity;

    private RelativeLayout voucherMenuRelativeLayout;

    private Animation fadeInAnim, fadeOutAnim;
    private EditText firstVoucherEditText, secondVoucherEditText, thirdVoucherEditText, fourthVoucherEditText;
    private Button verifyVoucherButton, okButton;

    private TextView voucherActivationTitle, voucherActivationInfo;

    /**
     * isInfoWindow tells closeVoucher which panel to fade out. isActivated decides whether the OK
     * button closes the screen or goes back to the entry fields.
     */
    private boolean isInfoWindow, isActivated;
    private RelativeLayout voucherInfoRelativeLayout;

    /**
     * Each listener set in this class raises this flag when a fade starts and clears it when the
     * fade ends. While it is true, clickListener drops every click.
     */
    private boolean animRun;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvActivity = (TvActivity) getActivity();

        // A new fragment always starts on the entry panel with no fade counted as running.
        isInfoWindow = false;
        animRun = false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_voucher, container, false);

        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_animation);
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_animation);
        // Both fades are forced to 300 ms whatever the animation resources say, so a full swap
        // (fade out, then fade in) takes about 600 ms.
        fadeInAnim.setDuration(300);
        fadeOutAnim.setDuration(300);

        firstVoucherEditText = (EditText) view.findViewById(R.id.first_editText);
        secondVoucherEditText = (EditText) view.findViewById(R.id.second_editText);
        thirdVoucherEditText = (EditText) view.findViewById(R.id.third_editText);
        fourthVoucherEditText = (EditText) view.findViewById(R.id.fourth_editText);

        // One watcher serves all four fields. It tells them apart by the identity of the Editable
        // it receives.
        firstVoucherEditText.addTextChangedListener(textWatcher);
        secondVoucherEditText.addTextChangedListener(textWatcher);
        thirdVoucherEditText.addTextChangedListener(textWatcher);
        fourthVoucherEditText.addTextChangedListener(textWatcher);

        // One focus listener serves all six focusable views and picks the one to recolour by view
        // id.
        firstVoucherEditText.setOnFocusChangeListener(focusChangeListener);
        secondVoucherEditText.setOnFocusChangeListener(focusChangeListener);
        thirdVoucherEditText.setOnFocusChangeListener(focusChangeListener);
        fourthVoucherEditText.setOnFocusChangeListener(focusChangeListener);

        verifyVoucherButton = (Button) view.findViewById(R.id.activate_voucher_button);
        verifyVoucherButton.setOnClickListener(clickListener);
        verifyVoucherButton.setOnFocusChangeListener(focusChangeListener);

        voucherActivationTitle = (TextView) view.findViewById(R.id.voucher_activated_title_textView);
        voucherActivationInfo = (TextView) view.findViewById(R.id.voucher_activation_info_textView);

        voucherInfoRelativeLayout = (RelativeLayout) view.findViewById(R.id.voucher_info_relativeLayout);
        voucherMenuRelativeLayout = (RelativeLayout) view.findViewById(R.id.voucher_menu_relativeLayout);

        // This first listener only tracks animRun. Each later transition replaces it.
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
        // The entry panel fades in on creation, and clicks are ignored until this fade ends.
        voucherMenuRelativeLayout.startAnimation(fadeInAnim);

        okButton = (Button) view.findViewById(R.id.voucher_activation_button);
        okButton.setOnClickListener(clickListener);
        okButton.setOnFocusChangeListener(focusChangeListener);

        // Input starts in the first block, and the text watcher moves focus forward from here.
        firstVoucherEditText.requestFocus();
        return view;
    }

    private void activateVoucher() {
        // The blocks are joined in order with no separator and no length check, e.g. "AB12",
        // "CD34", "EF56", "GH78" give "AB12CD34EF56GH78". Empty blocks simply add nothing.
        String enteredVoucherString = firstVoucherEditText.getText().toString();
        enteredVoucherString += secondVoucherEditText.getText().toString();
        enteredVoucherString += thirdVoucherEditText.getText().toString();
        enteredVoucherString += fourthVoucherEditText.getText().toString();
        // Nothing changes on screen here. The panel swap happens only when voucherActivated or
        // voucherWrong is called.
        Networking.getVoucher(tvActivity, enteredVoucherString);
    }

    public void voucherActivated() {
        isActivated = true;
        isInfoWindow = true;

        // fadeIn is the animation chained from fadeOut's end below, so its listener must be
        // replaced first. Hiding the entry panel at its start keeps only the info panel visible.
        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
                voucherMenuRelativeLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                voucherMenuRelativeLayout.setVisibility(View.INVISIBLE);
                voucherInfoRelativeLayout.setVisibility(View.VISIBLE);
                // This starts the same fadeIn object whose listener was set above, so the entry
                // panel is hidden as the info panel appears.
                voucherInfoRelativeLayout.startAnimation(fadeInAnim);
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        voucherMenuRelativeLayout.startAnimation(fadeOutAnim);

        // The texts are set at once, while the fade-out is still running, so the info panel is
        // already filled when it appears.
        voucherActivationTitle.setText(getResources().getString(R.string.text_voucher_activation_title));
        voucherActivationInfo.setText(getResources().getString(R.string.text_voucher_activation_info));

        // Focus moves to the OK button straight away, before the fades finish.
        okButton.requestFocus();

        // The activity is notified as soon as the transition starts, not when it ends.
        tvActivity.voucherActivated();
    }

    /**
     * Runs the same fade sequence as voucherActivated with the failure texts. isActivated stays
     * false, so OK returns to the entry fields, and the activity is not notified.
     */
    public void voucherWrong() {
        isActivated = false;
        isInfoWindow = true;

        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
                voucherMenuRelativeLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                voucherMenuRelativeLayout.setVisibility(View.INVISIBLE);
                voucherInfoRelativeLayout.setVisibility(View.VISIBLE);
                voucherInfoRelativeLayout.startAnimation(fadeInAnim);
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        voucherMenuRelativeLayout.startAnimation(fadeOutAnim);

        voucherActivationTitle.setText(getResources().getString(R.string.text_voucher_wrong_title));
        voucherActivationInfo.setText(getResources().getString(R.string.text_voucher_wrong_info));

        okButton.requestFocus();
    }

    /**
     * Only the end of the fade calls tvActivity.closeVoucher, so the activity acts after the panel
     * has faded out.
     */
    public void closeVoucher() {

        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animRun = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvActivity.closeVoucher();
                animRun = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Whichever panel is on screen, entry or info, is the one faded out.
        if (!isInfoWindow) {
            voucherMenuRelativeLayout.startAnimation(fadeOutAnim);
        } else {
            voucherInfoRelativeLayout.startAnimation(fadeOutAnim);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dropping clicks during a fade stops a second press from rebinding the shared
            // animations' listeners in the middle of a transition.
            if (!animRun) {
                switch (v.getId()) {
                    case R.id.activate_voucher_button:
                        activateVoucher();
                        break;
                    case R.id.voucher_activation_button:
                        // The flag is cleared when the fields come back; closing fades the info panel.
                        if (isActivated) {
                            closeVoucher();
                        } else {
                            // The reverse swap runs in three steps. The info panel fades out. When
                            // that fade ends, the info panel is hidden and the entry panel fades
                            // in. When that fade ends, the entry panel is shown.
                            isInfoWindow = false;
                            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    animRun = true;
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    voucherInfoRelativeLayout.setVisibility(View.INVISIBLE);
                                    // This fadeIn runs with the listener set just below, because
                                    // that assignment happens before this callback fires.
                                    voucherMenuRelativeLayout.startAnimation(fadeInAnim);
                                    animRun = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                            fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    animRun = true;
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // voucherWrong left the entry panel INVISIBLE, so it is made
                                    // visible again here.
                                    voucherMenuRelativeLayout.setVisibility(View.VISIBLE);
                                    animRun = false;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                            voucherInfoRelativeLayout.startAnimation(fadeOutAnim);
                            // Focus goes to the verify button, not the first block. The fields are
                            // never cleared in this class, so the old code can be edited and sent
                            // again.
                            verifyVoucherButton.requestFocus();
                        }
                        break;
                }
            }
        }
    };

    /**
     * The focused view gets the highlight colour and any view losing focus goes back to white. Ids
     * not listed are ignored.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
                case R.id.first_editText:
                    if (hasFocus) {
                        firstVoucherEditText.setBackgroundColor(Colors.voucherBgHL);
                    } else {
                        firstVoucherEditText.setBackgroundColor(Colors.white);
                    }
                    break;
                case R.id.second_editText:
                    if (hasFocus) {
                        secondVoucherEditText.setBackgroundColor(Colors.voucherBgHL);
                    } else {
                        secondVoucherEditText.setBackgroundColor(Colors.white);
                    }
                    break;
                case R.id.third_editText:
                    if (hasFocus) {
                        thirdVoucherEditText.setBackgroundColor(Colors.voucherBgHL);
                    } else {
                        thirdVoucherEditText.setBackgroundColor(Colors.white);
                    }
                    break;
                case R.id.fourth_editText:
                    if (hasFocus) {
                        fourthVoucherEditText.setBackgroundColor(Colors.voucherBgHL);
                    } else {
                        fourthVoucherEditText.setBackgroundColor(Colors.white);
                    }
                    break;
                case R.id.activate_voucher_button:
                    if (hasFocus) {
                        verifyVoucherButton.setBackgroundColor(Colors.voucherBgHL);
                    } else {
                        verifyVoucherButton.setBackgroundColor(Colors.white);
                    }
                    break;
                case R.id.voucher_activation_button:
                    if (hasFocus) {
                        okButton.setBackgroundColor(Colors.voucherBgHL);
                    } else {
                        okButton.setBackgroundColor(Colors.white);
                    }
                    break;
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A full 4-character block moves focus on to the next field
            if (s.length() == 4) {
                // Each EditText owns its own Editable, so comparing references identifies the
                // field that changed.
                if (s == firstVoucherEditText.getEditableText()) {
                    secondVoucherEditText.requestFocus();
                } else if (s == secondVoucherEditText.getEditableText()) {
                    thirdVoucherEditText.requestFocus();
                } else if (s == thirdVoucherEditText.getEditableText()) {
                    fourthVoucherEditText.requestFocus();
                } else if (s == fourthVoucherEditText.getEditableText()) {
                    // The check is for exactly 4 characters. A block reaching 4 by deleting from 5
                    // also moves focus, while pasting 5 or more characters at once does not.
                    verifyVoucherButton.requestFocus();
                }
            }
        }
    };


}
