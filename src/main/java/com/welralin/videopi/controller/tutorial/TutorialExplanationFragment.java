/*
 * Full-screen dialog that pages through one tutorial's screens with a ViewPager, a row of dots,
 * arrows and close or done buttons. newInstance stores the tutorial id and setTutorialRead chooses
 * whether Close or Done is shown; both must be set before the view is created, because init reads
 * them once. init loads the resource arrays from TutorialData, builds one dot per page, and
 * attaches a pager adapter that creates a details fragment per page; each scroll state change
 * recolours the dots and toggles the arrows for the current page. Every button ends in dismiss,
 * which also runs the registered dismiss listener.
 */
package com.welralin.videopi.controller.tutorial;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welralin.videopi.R;
import com.welralin.videopi.library.LogD;

import java.util.ArrayList;
import java.util.List;

public class TutorialExplanationFragment extends DialogFragment
{
    /**
     * Read only in init: false shows Done and hides Close, true the reverse.
     */
    boolean isTutorialRead;

    int tutorialId;
    int[] tutorialDetailIds, tutorialImageIds;
    List<TextView> textViewDots = new ArrayList<>();
    /**
     * Page count used for dots and arrows: the longer of the two resource arrays, 9 for the
     * current data.
     */
    int maxPageNumber;
    /**
     * When true, init hides Back and shows Close, though the isTutorialRead check at the end of
     * init then decides Close's final visibility.
     */
    boolean isBackButtonHide = false;

    View view;
    LinearLayout linearLayoutDot;
    TextView textViewTitle;
    ImageView imageViewLeftArrow, imageViewRightArrow;
    Button buttonClose, buttonDone;


    private ViewPager viewPagerTutorial;
    private PagerAdapter pagerAdapter;


    public interface OnDismissListener
    {
        void onDismiss();
    }

    private OnDismissListener onDismissListener;

    public void setOnDismissListener(OnDismissListener onDismissListener)
    {
        this.onDismissListener = onDismissListener;
    }


    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing the listener on detach means a dismiss after detach calls no one.
        this.onDismissListener = null;
    }

    @Override
    public void dismiss()
    {
        // The listener runs after the dialog is dismissed, and only for dismissals that go through
        // this method, such as the three buttons in init.
        super.dismiss();
        if (this.onDismissListener != null)
            onDismissListener.onDismiss();
    }


    // Constructor
    public static TutorialExplanationFragment newInstance(int tutorialId)
    {
        TutorialExplanationFragment fragment = new TutorialExplanationFragment();
        // The id is kept in a plain field, not in the arguments, and init reads it from the
        // instance that newInstance returns.
        fragment.tutorialId = tutorialId;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // setStyle below must run in onCreate, before the dialog is built, to take effect as
        // no-title with the app theme.
        super.onCreate(savedInstanceState);

        // Set style
        setStyle(STYLE_NO_TITLE, R.style.AppTheme);

        // Make full screen
        getActivity().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_tutorial_explaination, container, false);

        init();

        return view;
    }

    void init()
    {
        // Init view
        linearLayoutDot = view.findViewById(R.id.linearLayoutDot);

        // Set title
        textViewTitle = view.findViewById(R.id.textViewTitle);
        textViewTitle.setText("Video Pi");

        // Left arrow
        imageViewLeftArrow = view.findViewById(R.id.imageViewLeftArrow);
        imageViewLeftArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // updateArrowIndicator hides the arrows on the first and last page, so a click
                // normally stays within 0..count-1; ViewPager also clamps out-of-range items.
                viewPagerTutorial.setCurrentItem(viewPagerTutorial.getCurrentItem() - 1);
            }
        });

        // Right arrow
        imageViewRightArrow = view.findViewById(R.id.imageViewRightArrow);
        imageViewRightArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                viewPagerTutorial.setCurrentItem(viewPagerTutorial.getCurrentItem() + 1);
            }
        });

        // Back button
        Button buttonBack = view.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismiss itself
                TutorialExplanationFragment.this.dismiss();
            }
        });

        if (isBackButtonHide)
            buttonBack.setVisibility(View.INVISIBLE);

        // Tutorial read button
        buttonClose = view.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismiss itself
                TutorialExplanationFragment.this.dismiss();
            }
        });

        if (isBackButtonHide)
            buttonClose.setVisibility(View.VISIBLE);

        // Tutorial done button
        buttonDone = view.findViewById(R.id.buttonDone);
        buttonDone.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismiss itself
                TutorialExplanationFragment.this.dismiss();
            }
        });


        // Update tutorial data
        tutorialDetailIds = TutorialData.getTutorialDetailsById(tutorialId);
        tutorialImageIds = TutorialData.getTutorialImagesById(tutorialId);

        // With the current data both arrays hold 9 ids, so maxPageNumber is 9. Dots are added and
        // page 0 is marked before the pager exists, so the first screen shows correct indicators
        // without waiting for a scroll.
        maxPageNumber = Math.max(tutorialDetailIds.length, tutorialImageIds.length);
        LogD.log("maxPageNumber=" + maxPageNumber);
        addDotIndicator();
        updateDotIndicator(0); // Set first dot as green
        updateArrowIndicator(0);

        viewPagerTutorial = view.findViewById(R.id.ViewPagerTutorial);
        // tutorialDetailIds is already set here, so the adapter's first getCount sees the real
        // page count; the child fragment manager keeps the page fragments owned by this dialog.
        pagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        viewPagerTutorial.setAdapter(pagerAdapter);

        viewPagerTutorial.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Indicators refresh on every scroll state change, reading the pager's current
                // item each time rather than using onPageSelected; after a swipe to page 3, the
                // final idle call leaves dot 3 green with both arrows shown.
                int currentPageNo = viewPagerTutorial.getCurrentItem();

                updateDotIndicator(currentPageNo);
                updateArrowIndicator(currentPageNo);
            }
        });




        // Runs after the isBackButtonHide check, so this choice decides the final visibility of
        // Close.
        if (!isTutorialRead)    // Tutorial not read message
        {
            buttonClose.setVisibility(View.INVISIBLE);
            buttonDone.setVisibility(View.VISIBLE);
        }
        else    // Tutorial have been read
        {
            buttonClose.setVisibility(View.VISIBLE);
            buttonDone.setVisibility(View.INVISIBLE);
        }
    }



    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
    {
        public ScreenSlidePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // FragmentStatePagerAdapter asks for pages on demand, building each from the same
            // index in both arrays; e.g. position 2 gives tutorial_1_3 text with the tutorial_1_3
            // image.
            return TutorialExplanationDetailsFragment.newInstance(tutorialDetailIds[position], tutorialImageIds[position]);
        }

        @Override
        public int getCount()
        {
            // Returns 0 until init has loaded the arrays; the count follows the text array only.
            if (tutorialDetailIds == null)
                return 0;

            return tutorialDetailIds.length;
        }
    }


    public boolean isTutorialRead()
    {
        return isTutorialRead;
    }

    public void setTutorialRead(boolean tutorialRead)
    {
        isTutorialRead = tutorialRead;
    }

    void addDotIndicator()
    {
        for (int x = 0; x < maxPageNumber; x++)
        {
            TextView textViewDot = new TextView(getContext());
            // Each dot is one bullet character at 32sp, gray until updateDotIndicator marks the
            // current page; a dot's list index equals its page number.
            textViewDot.setText(Html.fromHtml("&#8226;"));
            textViewDot.setTextSize(32);
            textViewDot.setTextColor(Color.GRAY);

            textViewDots.add(textViewDot);
            linearLayoutDot.addView(textViewDot);
        }
    }

    /**
     * Colours the current page's dot green and all others gray. If currentPageNo is outside
     * 0..maxPageNumber-1, every dot stays gray. If there are no pages, nothing changes.
     */
    void updateDotIndicator(int currentPageNo)
    {
        int i;

        for (i=0; i<maxPageNumber; i++)
        {
            if (i != currentPageNo)
                textViewDots.get(i).setTextColor(Color.GRAY);
            else
                textViewDots.get(currentPageNo).setTextColor(Color.GREEN);
        }
    }

    /**
     * With 9 pages: page 0 hides the left arrow, page 8 hides the right arrow, and page 4 shows
     * both. A single page or no pages hides both arrows.
     */
    void updateArrowIndicator(int currentPageNo)
    {
        // Branch order matters: the single-page case is checked before the first-page case, which
        // would otherwise show a right arrow with nowhere to go.
        if (maxPageNumber <= 0) // In case no data
        {
            imageViewLeftArrow.setVisibility(View.INVISIBLE);
            imageViewRightArrow.setVisibility(View.INVISIBLE);
            return;
        }
        else if (currentPageNo == 0 && maxPageNumber == 1)    // Only 1 item
        {
            imageViewLeftArrow.setVisibility(View.INVISIBLE);
            imageViewRightArrow.setVisibility(View.INVISIBLE);
            return;
        }
        else if (currentPageNo == 0 && maxPageNumber > 0)    // First item, there is no previous item
        {
            imageViewLeftArrow.setVisibility(View.INVISIBLE);
            imageViewRightArrow.setVisibility(View.VISIBLE);
            return;
        }
        else if (currentPageNo == maxPageNumber - 1)    // Last item, there is no next item
        {
            imageViewLeftArrow.setVisibility(View.VISIBLE);
            imageViewRightArrow.setVisibility(View.INVISIBLE);
            return;
        }
        else // Both arrow key presents
        {
            imageViewLeftArrow.setVisibility(View.VISIBLE);
            imageViewRightArrow.setVisibility(View.VISIBLE);
            return;
        }
    }

}
