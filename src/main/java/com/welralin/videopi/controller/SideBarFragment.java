/*
 * Shows a full-screen dialog menu whose panel stops short of the right third of the screen, with a
 * background image that appears 400 ms after opening. Each menu row starts something outside the
 * menu: a text share chooser, an email chooser, the store page for rating, or the tutorial dialog.
 * The background image is hidden before the dialog closes, whether by the close button or the back
 * key.
 */
package com.welralin.videopi.controller;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.welralin.videopi.R;
import com.welralin.videopi.controller.tutorial.TutorialExplanationFragment;
import com.welralin.videopi.library.LogD;
import com.welralin.videopi.library.MyEncryption;

public class SideBarFragment  extends BaseDialogFragment {
    Button buttonCloseSideBar;
    ImageView imageViewBackground;
    View view;
    /**
     * Self-reference so the anonymous listeners and runnables below can reach getView() and
     * dismiss() on the fragment without qualifying this.
     */
    SideBarFragment sideBarFragment = this;
    private ConstraintLayout viewSideBar;

    public SideBarFragment() {

    }

    public static SideBarFragment newInstance() {
        return new SideBarFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before the dialog is created, which is why it
        // sits in onCreate rather than onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.MenuDialogAppTheme);
        // This sizes the host activity's window, not the dialog's window.
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_side_bar, container, false);
        // A transparent window background lets the area beside the side bar show through instead
        // of the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        init();
        return view;
    }

    public void init() {
        viewSideBar = view.findViewById(R.id.viewSideBar);
        imageViewBackground = view.findViewById(R.id.imageViewBackground);

        initButtonCallback();

        // The back key hides the background image first, so it is gone before the dialog closes.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    imageViewBackground.setVisibility(View.INVISIBLE);
                }
                //Returning false lets the dialog still handle the key (e.g. close on back)
                return false;
            }
        });

        // Posted so it runs after layout, when the root width is known; for example, a width of
        // 1080 gives a right margin of 360, leaving the panel 720 wide.
        view.post(new Runnable() {
            @Override
            public void run() {
                int width = (sideBarFragment.getView().getWidth() / 3);
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(0, 0, width, 0);
                viewSideBar.setLayoutParams(layoutParams);
            }
        });

        // The Handler is bound to the calling thread's looper, the main thread here, so the 400 ms
        // delay shows the background only after the dialog has appeared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imageViewBackground.setVisibility(View.VISIBLE);
            }
        }, 400);
    }

    private void initButtonCallback() {
        buttonCloseSideBar = view.findViewById(R.id.buttonCloseSideBar);
        buttonCloseSideBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image is hidden at once and the dismiss waits 50 ms, so the background
                // disappears before the dialog's close starts.
                imageViewBackground.setVisibility(View.INVISIBLE);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sideBarFragment.dismiss();
                    }
                }, 50);
            }
        });

        //Share
        View layoutShare = view.findViewById(R.id.layoutShare);
        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                // The subject is decoded on each click and also serves as the chooser's title.
                String subject = MyEncryption.decode("oDiMpGZXF7WWJS4enoGkAtQGtkLqcfiQDTPWiIMlntU55YgNETZOz9pIorMqYqGvHHqf4i9iZhyxK5lT7iNUjjX4hBuFUgC6q1rYnG59fNXRrRaa2xojU8ES3PT1qE4B2555K2FM2O9R2O892O8I2O9O2O8I2O9N2O9S2O4V2O7N2O892O892O8P2O8O2O9S2O8J2O732O4V2O8I2O872O852O862O8I2O9S2O4V2O8I2O8P2O9S2O8J2O4V2O8U2O852O9S2O8Y2O732O4V2O8U2O852O9S2O8Y2O4V2O9D2O892O8J2O4V2O8U2O852O9S2O8YIGT5zhxBjnIrR4YczMTABan5Z9DXoHhmINFTq3D7VDcAiYydm52vVtzu5SdSkON5p5vTrGRQxI8KAAs28Ha2jS4w5rVIl54CiIdOgcu86aMEUrMQscX3NxFcil8aQhHgKkc");
                String text = MyEncryption.decode("YtFs7q9Eu4BCjuBHMYo9wZ3IltCABphlZEDpHjABDxsnwkDGI6c2eqj65zUTHuvhBViG3xCKTMmR7ZODWstrEGq1l6TvyvmkIG47Ye49lIasryoJZywzatEfM1mMkAyy2555K96O2ASM2AD92AD92ADK2AD72AAI2AA22AA22ADK2ASF2ASQ2ADO2AA52ASN2AD22AD22ASN2ASF2ASV2AA52ASX2AD22ASG2AA22AD72AD92AD22AD42ASV2AA22ASQ2ADK2ADK2AD72AA22ASC2ASV2AD92ASQ2ASA2ASF2AD72AAE2ASA2ASC2AAT2ASX2AD22ASG2AA52ASX2ADO2ASZ2ASV2AD42ASA2AD22ASC2AA52AD62ASA2ASC2ASV2AD22ADK2ASADXPfBiL11O92h73MNFg7SDSngzz2EpB1rQV1dU39GUTA4i1I4xggGSe99iqnmVwReNX1GtMQ6S7Xg9GD6sgDUp8HLPNHFndbyIKZ4sTrgc4yLhKGessauDu1BRmIuz6eTXa");

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(sendIntent, subject));
            }
        });

        //Email
        View layoutEmail = view.findViewById(R.id.layoutEmail);
        layoutEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the recipient address is decoded; the subject is fixed and the body is
                // empty.
                String email = MyEncryption.decode("2ccigpvLWI2TDlRky6KlYY3Z6oYXagssMVrCpW9POzVgAcnrU6ulQvP4pSDLqO3MPZZnDMxn3N85HqHGIzChKXKsCBWeY7ID6Tkdgw27svOUj2sglWanaLV2umqhYuo525552AWB28AO28AB28AY28S328AB28AE28AX28AW28MK28M528MP28AE28AV28AO28AQ28AC28NB28AU28AN28AVJZKOm9pXyqzwzFSeoPq9z16Ju15Pw2vDfRkpMgaS3AnQglWxAREnnVqqfQGbKIC52e5x8HWXlmHLa1opGOjpQNw4ZshpZcXmfpgpV5hxuzZfcoCkqWmbb4vZmoxOOUuIXVS");

                try {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/html");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Email : Watch for Watch");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                    startActivity(Intent.createChooser(emailIntent, ""));
                }catch(Exception ex) {
                    LogD.log("layoutEmail() Send email Error : " + ex.getMessage());
                }
            }
        });

        //Rate
        View layoutRate = view.findViewById(R.id.layoutRate);
        layoutRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String config = MyEncryption.decode("tL8pygmWJwxHXBGf8V8m8DLgovpmTYsw5LEZ3VqVmxOoH3QwLpKiL2PBcm8oZmjd7uxcm6OwL4Jq274GJtHsftOteTpWGNXm6xf7kR3ZaUibAzExsyjEzkdTFWWQCmtQ25552AXG2VF32VFT2VFU2VSY2VF32VFN2VFK2VF72VFW2VFJ2VFT2VF42VSY2VFC2VFJ2VF42VF72VFT2VFR2VFJNCBFKiHenh1OvcwsGIJKqMF8RHpIYX3rju2qj6NShJHeKTRxv2Ef1v8bodRgEZhGaDdV7YOMCn7wiZw4yXK5nMyNHdn1GOZXT6vatrhBSPL1UJ8pDLOT1GMYIjCHVDvptvS");
                try {
                    // The store app's URI scheme is tried first; if no activity handles it, the
                    // web page with the same id is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + config)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + config)));
                }
            }
        });

        //Tutorial
        View layoutTutorial = view.findViewById(R.id.layoutTutorial);
        layoutTutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tutorial opens as a separate dialog on top of this menu, which stays open.
                TutorialExplanationFragment tutorialExplanationFragment = TutorialExplanationFragment.newInstance(1);
                tutorialExplanationFragment.setTutorialRead(true);
                tutorialExplanationFragment.show(getFragmentManager(), "TutorialExplanationFragment");
            }
        });
    }
}
