// Stand-in for the YouTube Android Player API's base activity of a player screen.
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Empty, unlike the library's, which manages its players' lifecycle.
 */
public class YouTubeBaseActivity extends Activity {
}
