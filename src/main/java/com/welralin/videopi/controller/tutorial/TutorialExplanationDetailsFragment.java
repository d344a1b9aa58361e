/*
 * One page of the tutorial pager: shows a single string resource as text and a single drawable as
 * the image's background, with an AdMob banner below. The two resource ids travel through the
 * fragment arguments, are copied into fields in onCreate, and are applied once in init when the
 * view is inflated.
 */
package com.welralin.videopi.controller.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welralin.videopi.R;
import com.welralin.videopi.library.LogD;
import com.welralin.videopi.model.GlobalData;
import com.google.android.gms.ads.AdView;

public class TutorialExplanationDetailsFragment extends Fragment
{
    View view;
    TextView textViewDetails;

    int tutorialDetailId, tutorialImageId;

    // Constructor
    public static TutorialExplanationDetailsFragment newInstance(int tutorialDetailId, int tutorialImageId)
    {
        TutorialExplanationDetailsFragment fragment = new TutorialExplanationDetailsFragment();
        // Both ids go into the arguments before the view is created, because init() reads them
        // once; the system keeps the arguments when it recreates the page.
        Bundle arguments = new Bundle();
        arguments.putInt("tutorialDetailId", tutorialDetailId);
        arguments.putInt("tutorialImageId", tutorialImageId);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so both ids are in place when init uses them; a
        // fragment created without newInstance has no arguments and would fail here.
        tutorialDetailId = getArguments().getInt("tutorialDetailId");
        tutorialImageId = getArguments().getInt("tutorialImageId");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_tutorial_explanation_details, container, false);

        init();

        return view;
    }

    void init()
    {
        // Set text
        textViewDetails = view.findViewById(R.id.textViewDetails);
        textViewDetails.setText(getString(tutorialDetailId));

        // Set image
        ImageView imageViewTutorial = view.findViewById(R.id.imageViewExplantion);
        // A resource id that doesn't resolve throws from setBackgroundResource; the catch logs it
        // and leaves the page with text but no image.
        try
        {
            imageViewTutorial.setBackgroundResource(tutorialImageId);
        }
        catch (Exception ex)
        {
            LogD.log("Error : " + ex.getMessage());
        }

        // Display the AdMob banner
        AdView adView = view.findViewById(R.id.adView);
        // The banner is loaded through the ad helper held by the GlobalData singleton.
        GlobalData.getInstance().myGoogleAds.displayAdMobBanner(adView);
    }
}
