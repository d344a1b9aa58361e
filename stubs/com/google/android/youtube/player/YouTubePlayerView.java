// Stand-in for the YouTube Android Player API's player view. It renders no video: its player
// keeps the state a real one reports. loadVideo and play start playing, pause stops; every loaded
// video plays as ten minutes long, and no video loaded reports -1.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private static final int VIDEO_LENGTH_MILLIS = 10 * 60 * 1000;

    private final TextView screen;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        screen = new TextView(context);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // Ignores the key and succeeds at once on the calling thread; the library connects to the
        // YouTube service first and can report failure.
        listener.onInitializationSuccess(this, new Player(), false);
    }

    private class Player implements YouTubePlayer {
        private volatile String videoId;
        private volatile boolean playing;

        @Override
        public void loadVideo(final String videoId) {
            this.videoId = videoId;
            playing = true;
            post(new Runnable() {
                @Override
                public void run() {
                    screen.setText("Playing " + videoId);
                }
            });
        }

        @Override
        public void play() {
            playing = videoId != null;
        }

        @Override
        public void pause() {
            playing = false;
        }

        @Override
        public boolean isPlaying() {
            return playing;
        }

        @Override
        public int getDurationMillis() {
            return videoId == null ? -1 : VIDEO_LENGTH_MILLIS;
        }
    }
}
