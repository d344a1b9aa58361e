/*
 * Maps a tutorial id to the parallel arrays of string and drawable resource ids that make up its
 * pages, one array entry per page. Both methods return a fresh nine-element array on each call,
 * and for ids 1 to 4 and any other id they return the same nine pages, tutorial_1_1 through
 * tutorial_1_9. Index i of the string array and index i of the image array describe the same page,
 * so the two must stay equal in length and order.
 */
package com.welralin.videopi.controller.tutorial;

import com.welralin.videopi.R;

public class TutorialData
{
    /**
     * Text for each page as string resource ids, in page order; the details fragment resolves each
     * one with getString.
     */
    static public int[] getTutorialDetailsById(int id)
    {
        switch (id)
        {
            case 1:
                return new int[]{R.string.tutorial_1_1, R.string.tutorial_1_2, R.string.tutorial_1_3, R.string.tutorial_1_4, R.string.tutorial_1_5, R.string.tutorial_1_6, R.string.tutorial_1_7, R.string.tutorial_1_8, R.string.tutorial_1_9};

            case 2:
                return new int[]{R.string.tutorial_1_1, R.string.tutorial_1_2, R.string.tutorial_1_3, R.string.tutorial_1_4, R.string.tutorial_1_5, R.string.tutorial_1_6, R.string.tutorial_1_7, R.string.tutorial_1_8, R.string.tutorial_1_9};

            case 3:
                return new int[]{R.string.tutorial_1_1, R.string.tutorial_1_2, R.string.tutorial_1_3, R.string.tutorial_1_4, R.string.tutorial_1_5, R.string.tutorial_1_6, R.string.tutorial_1_7, R.string.tutorial_1_8, R.string.tutorial_1_9};

            case 4:
                return new int[]{R.string.tutorial_1_1, R.string.tutorial_1_2, R.string.tutorial_1_3, R.string.tutorial_1_4, R.string.tutorial_1_5, R.string.tutorial_1_6, R.string.tutorial_1_7, R.string.tutorial_1_8, R.string.tutorial_1_9};

            default:
                return new int[]{R.string.tutorial_1_1, R.string.tutorial_1_2, R.string.tutorial_1_3, R.string.tutorial_1_4, R.string.tutorial_1_5, R.string.tutorial_1_6, R.string.tutorial_1_7, R.string.tutorial_1_8, R.string.tutorial_1_9};
        }
    }

    /**
     * Images for each page as drawable resource ids; TutorialExplanationFragment indexes this by
     * pager position, so it must have at least as many entries as the text array.
     */
    static public int[] getTutorialImagesById(int id)
    {
        switch (id)
        {
            case 1:
                return new int[]{R.drawable.tutorial_1_1, R.drawable.tutorial_1_2, R.drawable.tutorial_1_3, R.drawable.tutorial_1_4, R.drawable.tutorial_1_5, R.drawable.tutorial_1_6, R.drawable.tutorial_1_7, R.drawable.tutorial_1_8, R.drawable.tutorial_1_9};

            case 2:
                return new int[]{R.drawable.tutorial_1_1, R.drawable.tutorial_1_2, R.drawable.tutorial_1_3, R.drawable.tutorial_1_4, R.drawable.tutorial_1_5, R.drawable.tutorial_1_6, R.drawable.tutorial_1_7, R.drawable.tutorial_1_8, R.drawable.tutorial_1_9};

            case 3:
                return new int[]{R.drawable.tutorial_1_1, R.drawable.tutorial_1_2, R.drawable.tutorial_1_3, R.drawable.tutorial_1_4, R.drawable.tutorial_1_5, R.drawable.tutorial_1_6, R.drawable.tutorial_1_7, R.drawable.tutorial_1_8, R.drawable.tutorial_1_9};

            case 4:
                return new int[]{R.drawable.tutorial_1_1, R.drawable.tutorial_1_2, R.drawable.tutorial_1_3, R.drawable.tutorial_1_4, R.drawable.tutorial_1_5, R.drawable.tutorial_1_6, R.drawable.tutorial_1_7, R.drawable.tutorial_1_8, R.drawable.tutorial_1_9};

            default:
                return new int[]{R.drawable.tutorial_1_1, R.drawable.tutorial_1_2, R.drawable.tutorial_1_3, R.drawable.tutorial_1_4, R.drawable.tutorial_1_5, R.drawable.tutorial_1_6, R.drawable.tutorial_1_7, R.drawable.tutorial_1_8, R.drawable.tutorial_1_9};
        }
    }

}
