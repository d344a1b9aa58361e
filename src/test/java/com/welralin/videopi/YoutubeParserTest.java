/*
 * Plain JUnit tests for YoutubeParser.getYoutubeVideoIdFromURL: the id comes out of watch links
 * (extra query parameters ignored), youtu.be and embed links or a bare id, and input without an id
 * gives the empty string rather than null.
 */
package com.welralin.videopi;

import com.welralin.videopi.library.YoutubeParser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class YoutubeParserTest {
    @Test
    public void videoIdFromEachUrlForm() {
        assertEquals("dQ8pL2xYz01", YoutubeParser.getYoutubeVideoIdFromURL("https://www.youtube.com/watch?v=dQ8pL2xYz01"));
        assertEquals("dQ8pL2xYz01", YoutubeParser.getYoutubeVideoIdFromURL("https://www.youtube.com/watch?v=dQ8pL2xYz01&t=42"));
        assertEquals("dQ8pL2xYz01", YoutubeParser.getYoutubeVideoIdFromURL("https://youtu.be/dQ8pL2xYz01"));
        assertEquals("dQ8pL2xYz01", YoutubeParser.getYoutubeVideoIdFromURL("https://www.youtube.com/embed/dQ8pL2xYz01"));
        assertEquals("dQ8pL2xYz01", YoutubeParser.getYoutubeVideoIdFromURL("dQ8pL2xYz01"));
    }

    @Test
    public void badInputGivesNoId() {
        assertEquals("", YoutubeParser.getYoutubeVideoIdFromURL(""));
        // Too short ids, seven characters here and five in "short" below, give nothing.
        assertEquals("", YoutubeParser.getYoutubeVideoIdFromURL("dQ8pL2x"));
        assertEquals("", YoutubeParser.getYoutubeVideoIdFromURL("https://www.youtube.com/feed"));
        assertEquals("", YoutubeParser.getYoutubeVideoIdFromURL("https://youtu.be/short"));
    }
}
