/*
 * Holds URL patterns for site links and video hosts, and extracts video ids from URLs. The pattern
 * is compiled on each call, and null is returned when nothing matches.
 */
package com.dorrono.naoentreaki.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexStringsUtil {
    public static final String REGEX_IS_NAOENTREAKI_POST_URL = "(http|https)://(www\\.)?naoentreaki\\.com\\.br/(geral/)?([^/]+)*\\.(html|htm)";
    public static final String REGEX_IS_NAOENTREAKI_BASE = "(http|https)://(www\\.)?naoentreaki\\.com\\.br/?";
    public static final String REGEX_VIDEO_YOUTUBE = "(http|https).*(youtu.be\\/|v\\/\\w+\\/|embed\\/|v=)([^#\\&\\?]*).*";
    public static final String REGEX_VIDEO_DAILYMOTION = "(http|https).*(dailymotion.com\\/(embed\\/)*(video|hub)\\/([^_]+)[^#]*(#video=([^_&]+))?\\/)*./";

    public static String getYoutubeId(String url) {
        Pattern pattern = Pattern.compile(REGEX_VIDEO_YOUTUBE);
        Matcher matcher = pattern.matcher(url);
        String id = null;
        if (matcher.find()) {
            // Group 3 is the text after the marker youtu.be/, v/<word>/, embed/ or v=, up to the
            // first #, & or ?. For a URL ending in watch?v=abc123&t=5 it is abc123.
            id = matcher.group(3);
        }
        return id;
    }

    public static String getDailymotionId(String url) {
        Pattern pattern = Pattern.compile(REGEX_VIDEO_DAILYMOTION);
        Matcher matcher = pattern.matcher(url);
        String id = null;
        if (matcher.find()) {
            String expre = matcher.group(0);
            // The id is what is left of the URL after the matched text is deleted; that text is
            // passed to replaceAll as a regular expression, not as a literal.
            id = url.replaceAll(expre, "");
        }

        return id;
    }
}
