/*
 * Builds YouTube page and embed URLs, pulls the 11-character video id out of links, and scrapes
 * pages with Jsoup. getYoutubeVideoIdFromURL relies on the regex in getYoutubeEmbeddedURL.
 * youtubeSearchDetail fetches a search page and writes thumbnail, length, name, info and channel
 * fields into the given Video, using getContentBetween to cut text out of link HTML. Network and
 * parse errors are logged and give an empty string or a partly filled Video instead of an
 * exception.
 */
package com.welralin.videopi.library;

import com.welralin.videopi.object.database.Video;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class YoutubeParser {
    /**
     * Where the search, user and channel pages are read from.
     */
    public static String baseUrl = "https://www.youtube.com";

    /**
     * Returns a small HTML page holding a full-width iframe; the placeholder is replaced by the
     * embed URL, so id "abc" gives a src ending in /embed/abc.
     */
    public static String getYoutubeDataEmbedURL(String videoId) {
        String urlKeyWord = "YOUTUBE-URL-KEYWORD";
        String result = "<html><body>Youtube video .. <br><iframe width=\"100%\" height=\"315\" src=\""+ urlKeyWord +"\" frameborder=\"0\" allowfullscreen=\"\"></iframe></body></html>";

        String youtubeURL = "https://www.youtube.com/embed/" + videoId;

        result = result.replace(urlKeyWord, youtubeURL);

        return result;
    }

    /**
     * An empty string gives "". Text without "http" is treated as a bare id and accepted only at
     * exactly 11 characters. Otherwise the regex match is used and its last 11 characters are
     * returned, or "" if the match is shorter.
     */
    public static String getYoutubeVideoIdFromURL(String youtubeURL) {
        if (youtubeURL.isEmpty() == true) {
            return "";
        }

        if (youtubeURL.toLowerCase().contains("http") == false) {
            if (youtubeURL.length() != 11) {
                return "";
            }

            return youtubeURL;
        }

        String temp = getYoutubeEmbeddedURL(youtubeURL);
        if (temp.isEmpty() == true) {
            return "";
        }

        int length = temp.length();

        if (length < 11) {
            return "";
        }

        // For example, a link ending "youtu.be/abcdefghijk?t=5" matches "abcdefghijk", which is
        // exactly 11 characters and is returned whole; a longer match keeps only its last 11
        // characters.
        return temp.substring(length - 11, length);
    }

    /**
     * When no id can be found, the search query is left empty.
     */
    public static String getYoutubeSearchURL(String youtubeURL) {
        String videoId = getYoutubeVideoIdFromURL(youtubeURL);
        return baseUrl + "/results?search_query=" + videoId;
    }

    public static String getYoutubeSearchURLByVideoId(String videoId) {
        return baseUrl + "/results?search_query=" + videoId;
    }

    public static String getYoutubeUserURLByUserId(String userId) {
        return baseUrl + "/user/" + userId;
    }

    public static String getYoutubeChannelURLByChannelId(String channelId) {
        return baseUrl + "/channel/" + channelId;
    }

    public static String getYoutubeEmbeddedURL(String youtubeUrl) {
        String videoId = "";

        // A lookbehind on the known id prefixes, including their percent-encoded forms, followed
        // by everything up to the first #, &, ? or newline.
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(youtubeUrl);

        // Only the first match is used; no match returns "".
        if (matcher.find()){
            videoId = matcher.group();
        }

        return videoId;
    }

    /**
     * Fetches the page with a blocking call. Returns the href of the first non-empty link inside
     * the first span whose itemprop is thumbnail, or "" when none is found or the fetch fails.
     */
    public static String getUserImageUrl(String userUrl) {
        String imageUrl = "";

        try {
            Document doc = Jsoup.connect(userUrl).get();
            Elements divVideoList = doc.body().getElementsByTag("span");
            Elements linkTags;

            for (Element e : divVideoList) {
                if (e.attr("itemprop").equalsIgnoreCase("thumbnail") == true) {
                    linkTags = e.getElementsByTag("link");
                    for (Element link : linkTags) {
                        imageUrl = link.attr("href");
                        if (imageUrl.isEmpty() == false) {
                            break;
                        }
                    }
                    if (imageUrl.isEmpty() == false) {
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            LogD.log("Error : " + ex.getMessage());
        }

        return imageUrl;
    }

    /**
     * Fetches the page with a blocking call. Fields are set in order, so an exception partway
     * through leaves the earlier fields filled and the rest unchanged. Every exception, including
     * a missing element from get(0) or a null from getElementById, is only logged.
     */
    public static void youtubeSearchDetail(String searchUrl, Video youtubeVideo) {
        try {
            Document doc = Jsoup.connect(searchUrl).get();
            // Jsoup's Element.tagName(String) renames the element and returns that same element.
            // As a result, divItemSection, divYtdVideoRenderer and the base of divVideoThumb are
            // all the element with id "content", and the later lookups search its descendants.
            Element divItemSection = doc.body().getElementById("content").tagName("ytd-section-list-renderer");

            Element divYtdVideoRenderer = divItemSection.tagName("ytd-video-renderer");

            Element divVideoThumb = divItemSection.tagName("yt-img-shadow").getElementsByClass("item-section").get(0).getElementsByClass("yt-thumb video-thumb yt-uix-mouseover-img-wrap").get(0);

            // Video Image Thumb
            String youtubeVideoIconURL = divVideoThumb.getElementsByTag("img").get(0).attr("src");
            youtubeVideo.setVideoImageURL(youtubeVideoIconURL);
            LogD.log("Image URL = " + youtubeVideo.getVideoImageURL());

            // Video Length
            String youtubeVideoLength = divVideoThumb.getElementsByClass("video-time").get(0).html().trim();
            youtubeVideo.setVideoLength(youtubeVideoLength);
            LogD.log("YoutubeVideo Time : " + youtubeVideo.getVideoLength());

            // Video name, video Info
            Element divVideoName = divYtdVideoRenderer.getElementsByClass("yt-lockup-title").get(0).getElementsByClass("yt-uix-tile-link").first();
            ContentBetween contentBetween = getContentBetween(divVideoName.html(), "\">", "</");
            youtubeVideo.setVideoName(contentBetween.content.trim());

            // The info text is whatever lies between the first =" and the next ">, with the video
            // name removed.
            contentBetween = getContentBetween(divVideoName.html(), "=\"", "\">");
            String videoInfo = contentBetween.content.replace(youtubeVideo.getVideoName(), "");
            youtubeVideo.setVideoInfo(videoInfo.trim());

            LogD.log("YoutubeVideo Title : " + youtubeVideo.getVideoName());
            LogD.log("YoutubeVideo Info : " + youtubeVideo.getVideoInfo());

            // User Id, User Name
            Element divVideoAuthor = divYtdVideoRenderer.getElementsByClass("yt-lockup-byline").get(0);
            Elements videoAuthorList = divVideoAuthor.getElementsByTag("a");

            String channelId, videoAuthorElement;
            // Each anchor overwrites the channel and user fields, so the last anchor in the byline
            // wins; the channel id is the href with "/channel/" stripped.
            for (Element e : videoAuthorList) {
                channelId = e.attr("href").replace("/channel/", "");
                videoAuthorElement = e.html().trim();

                System.out.println();
                LogD.log("Channel ID =" + channelId);
                LogD.log("videoAuthorElement=" + videoAuthorElement);

                youtubeVideo.setYoutubeChannelId(channelId);
                youtubeVideo.setYoutubeUserId(videoAuthorElement);
            }
        } catch (Exception ex) {
            LogD.log("youtubeSearchDetail Error : " + ex.getMessage());
        }
    }

    /**
     * Returns the text after the first firstStr up to the next secondStr, plus the remainder from
     * secondStr onward. For example, ("t=\"x\">Name</a>", "\">", "</") gives content "Name" and
     * nextText "</a>". If secondStr is missing, substring(-1) throws and both fields stay null.
     */
    private static ContentBetween getContentBetween(String str, String firstStr, String secondStr) {
        ContentBetween contentBetween = new ContentBetween();

        try {
            String temp = str.substring (str.indexOf(firstStr) + firstStr.length());
            int index = temp.indexOf(secondStr);
            contentBetween.nextText = temp.substring(index);
            contentBetween.content = temp.substring(0, index);
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }

        return contentBetween;
    }

    /**
     * Result pair for getContentBetween; both fields are null when extraction failed.
     */
    static class ContentBetween {
        public String content;
        public String nextText;
    }
}
