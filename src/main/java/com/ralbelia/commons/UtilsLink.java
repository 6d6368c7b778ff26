package com.ralbelia.commons;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Reads stream URLs out of the video hosts' player pages, and builds the mcloud/vidplay requests.
 * Each extractor gives "" when its page holds no such part.
 */
public class UtilsLink {

    private static final Pattern VOE_HLS = Pattern.compile("'hls':\\s*'([^']+)'");
    private static final Pattern SOURCES = Pattern.compile("sources:\\s*\\[\\{file:\"[^\"]*\"\\}\\]");
    private static final Pattern PLAYER_FILE = Pattern.compile("file:\\s*\"([^\"]+)\"");
    private static final Pattern ROBOT_LINK = Pattern.compile(
            "getElementById\\('robotlink'\\)\\.innerHTML\\s*=\\s*'([^']+)'\\s*\\+\\s*\\('([^']+)'\\)\\.substring\\((\\d+)\\)");

    private static String find(Pattern pattern, String html, int group) {
        Matcher matcher = pattern.matcher(html);
        return matcher.find() ? matcher.group(group) : "";
    }

    public static String getVoeLink(String html) {
        return find(VOE_HLS, html, 1);
    }

    /** The player's sources:[{file:"URL"}] part, as it stands in the page. */
    public static String getStreamhide(String html) {
        return find(SOURCES, html, 0);
    }

    /** The get_video URL that the page's robotlink script puts together. */
    public static String StreamtapeLink(String html) {
        Matcher matcher = ROBOT_LINK.matcher(html);
        if (!matcher.find()) {
            return "";
        }
        return "https:" + matcher.group(1) + matcher.group(2).substring(Integer.parseInt(matcher.group(3)));
    }

    /** The player's file:"URL", which may be a path on the host's CDN. */
    public static String getUpstream(String html) {
        return find(PLAYER_FILE, html, 1);
    }

    public static String getStreamVid(String html) {
        return getUpstream(html);
    }

    public static String getSupervideo(String html) {
        return getUpstream(html);
    }

    public static String getFilelion(String html) {
        return getUpstream(html);
    }

    /** The video id in an embed URL such as https://host/e/ID?params. */
    public static String extractVideoId(String embedUrl) {
        String id = embedUrl.substring(embedUrl.indexOf("/e/") + 3);
        int query = id.indexOf('?');
        return query == -1 ? id : id.substring(0, query);
    }

    public static String getHostName(String url) {
        return URI.create(url).getHost();
    }

    public static String getSourcesUrl(String hostName) {
        return "https://" + hostName + "/sources";
    }

    public static RequestBody buildTokenRequestBody(String id, String futoken) {
        return new FormBody.Builder().add("id", id).add("token", futoken).build();
    }

    public static String checkURI(String url) throws URISyntaxException {
        return new URI(url).getHost();
    }
}
