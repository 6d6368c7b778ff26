package com.ralbelia.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the sites and services the link finders scrape, which can't be had here: the
 * secretlink.xyz and fmoviesz.to sites, the vrf resolver, the Myd links service and the video
 * hosts their replies name. One HTTPS server on 127.0.0.1:443 answers by Host header; every answer
 * is computed from stubs/catalogue.json. stubs/hosts points the host names here and
 * stubs/stub-sites.p12 holds the certificate, which the tests' JVM also trusts.
 */
public class StubSites {

    private static final String PASSWORD = "stubsites";
    private static final String[] SERVER_KINDS = {"vidplay", "filemoon", "streamtape"};

    /** One catalogue entry; episodes[i] is the number of episodes in season i + 1. */
    static class Title {
        String id;
        String title;
        String year;
        String type;
        int[] episodes;

        String slug() {
            return title.toLowerCase().replaceAll("[^a-z0-9]+", "-");
        }

        boolean isMovie() {
            return "movie".equals(type);
        }

        boolean hasEpisode(int season, int episode) {
            return !isMovie() && season >= 1 && season <= episodes.length && episode >= 1 && episode <= episodes[season - 1];
        }
    }

    private final List<Title> catalogue;
    private final byte[] secret = new byte[32];
    private final Set<String> issuedTokens = ConcurrentHashMap.newKeySet();
    private HttpsServer server;
    private ExecutorService executor;

    public StubSites() throws IOException {
        try (FileReader reader = new FileReader("stubs/catalogue.json")) {
            catalogue = new Gson().fromJson(reader, new TypeToken<List<Title>>() {}.getType());
        }
        new SecureRandom().nextBytes(secret);
    }

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/stub-sites.p12")) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** One reply: a status, an optional Location and a body. */
    private static class Reply {
        final int code;
        final String body;
        final String location;

        Reply(int code, String body, String location) {
            this.code = code;
            this.body = body;
            this.location = location;
        }

        static Reply ok(String body) {
            return new Reply(200, body, null);
        }

        static Reply redirect(String location) {
            return new Reply(302, "", location);
        }

        static Reply refused(String why) {
            return new Reply(403, "{\"error\":\"" + why + "\"}", null);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            reply = route(host, exchange.getRequestURI().getPath(), params, exchange);
        } catch (Exception e) {
            reply = new Reply(500, String.valueOf(e), null);
        }
        if (reply.location != null) {
            exchange.getResponseHeaders().set("Location", reply.location);
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply.code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private Reply route(String host, String path, Map<String, String> params, HttpExchange exchange) throws Exception {
        switch (host) {
            case "myd-links.example":
                return mydLinks(params);
            case "secretlink.xyz":
                return secretLink(path, params, exchange.getRequestHeaders().getFirst("Referer"));
            case "fmoviesz.to":
                return fmovies(path, params);
            case "vrf-resolver.example":
                return vrfResolver(path, params);
            case "vidplay.online":
                return vidplay(path, params);
            case "streamtape.com":
                return streamtape(path, params, exchange.getRequestHeaders().getFirst("Referer"));
            case "naturelike.example":
                String video = videoKey(path, "/e/(.+)");
                return video == null ? notFound() : Reply.redirect("https://voe.sx/e/" + video);
            case "voe.sx":
                return videoPage(path, "/e/(.+)", key -> "<script>var sources = {'hls': 'https://voe.sx/engine/hls/" + key
                        + "/master.m3u8', 'video_height': 720};</script>");
            case "upstream.to":
                return videoPage(path, "/embed-(.+)\\.html", key -> player("/hls/" + key + "/index.m3u8"));
            case "streamvid.net":
                return videoPage(path, "/embed-(.+)", key -> player("https://streamvid.net/hls/" + key + "/master.m3u8"));
            case "filelions.to":
                return videoPage(path, "/v/(.+)", key -> player("https://filelions.to/hls/" + key + "/master.m3u8"));
            default:
                return videoPage(path, "/e/(.+)", key -> player("https://" + host + "/hls/" + key + "/master.m3u8"));
        }
    }

    private static Reply notFound() {
        return new Reply(404, "not found", null);
    }

    // ---- the catalogue ----

    private Title byId(String id) {
        for (Title title : catalogue) {
            if (title.id.equals(id)) {
                return title;
            }
        }
        return null;
    }

    private List<Title> search(String keyword) {
        List<Title> found = new ArrayList<>();
        for (Title title : catalogue) {
            if (title.title.toLowerCase().contains(keyword.toLowerCase())) {
                found.add(title);
            }
        }
        return found;
    }

    /** A video key names a movie ("m101") or an episode ("t201-2-3"). */
    private boolean isVideoKey(String key) {
        String[] parts = key.split("-");
        Title title = byId(parts[0]);
        if (title == null) {
            return false;
        }
        if (parts.length == 1) {
            return title.isMovie();
        }
        return parts.length == 3 && parts[1].matches("\\d+") && parts[2].matches("\\d+")
                && title.hasEpisode(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    private String videoKey(String path, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(path);
        return matcher.matches() && isVideoKey(matcher.group(1)) ? matcher.group(1) : null;
    }

    private Reply videoPage(String path, String pattern, Function<String, String> page) {
        String key = videoKey(path, pattern);
        return key == null ? notFound() : Reply.ok("<html><body>" + page.apply(key) + "</body></html>");
    }

    private static String player(String file) {
        return "<div id=\"vplayer\"></div><script>jwplayer(\"vplayer\").setup({sources:[{file:\"" + file
                + "\"}],width:\"100%\"});</script>";
    }

    // ---- values only this server can make and check ----

    private String sign(String value) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(value.getBytes(StandardCharsets.UTF_8))).substring(0, 24);
    }

    private String crypt(int mode, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(secret, 0, 16, "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getUrlDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    // ---- the Myd links service ----

    private Reply mydLinks(Map<String, String> params) {
        String key = null;
        for (Title title : catalogue) {
            if (!title.title.equalsIgnoreCase(params.get("title")) || !title.type.equals(params.get("type"))) {
                continue;
            }
            String year = params.getOrDefault("year", "");
            if (!year.isEmpty() && !year.equals(title.year)) {
                continue;
            }
            int season = Integer.parseInt(params.getOrDefault("season", "0"));
            int episode = Integer.parseInt(params.getOrDefault("episode", "0"));
            if (title.isMovie()) {
                key = title.id;
            } else if (title.hasEpisode(season, episode)) {
                key = title.id + "-" + season + "-" + episode;
            }
        }
        JsonObject reply = new JsonObject();
        JsonArray data = new JsonArray();
        if (key != null) {
            for (String link : new String[]{"https://streamtape.com/v/" + key, "https://upstream.to/embed-" + key + ".html",
                    "https://streamhide.com/e/" + key, "https://streamvid.net/embed-" + key, "https://filelions.to/v/" + key,
                    "https://mixdrop.co/e/" + key, "https://streamwish.to/e/" + key, "https://naturelike.example/e/" + key}) {
                JsonObject item = new JsonObject();
                item.addProperty("link", link);
                data.add(item);
            }
        }
        reply.addProperty("error_code", key == null ? 404 : 0);
        reply.add("data", data);
        return Reply.ok(reply.toString());
    }

    // ---- streamtape: the page builds a signed get_video URL, which redirects to the file ----

    private Reply streamtape(String path, Map<String, String> params, String referer) throws Exception {
        if (path.equals("/get_video")) {
            String key = params.getOrDefault("id", "");
            if (referer == null || !isVideoKey(key) || !sign("stape:" + key).equals(params.get("token"))) {
                return Reply.refused("bad token");
            }
            return Reply.redirect("https://streamtape.com/get/" + key + "/video.mp4");
        }
        String key = videoKey(path, "/e/(.+)");
        if (key == null) {
            return notFound();
        }
        return Reply.ok("<html><body><div id=\"robotlink\"></div><script>document.getElementById('robotlink').innerHTML = "
                + "'//streamtape.com/get_video?id=" + key + "&expires=3600&token=' + ('xyz" + sign("stape:" + key)
                + "').substring(3);</script></body></html>");
    }

    // ---- fmoviesz.to and its vrf resolver ----

    private static String result(String html) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("result", html);
        return reply.toString();
    }

    private Reply fmovies(String path, Map<String, String> params) throws Exception {
        if (path.equals("/filter")) {
            StringBuilder html = new StringBuilder("<div class=\"movies items\">");
            for (Title title : search(params.getOrDefault("keyword", ""))) {
                html.append("<div class=\"item\"><div class=\"meta\"><a href=\"/").append(title.isMovie() ? "movie" : "tv")
                        .append('/').append(title.slug()).append('-').append(title.id).append("\">").append(title.title)
                        .append("</a><span>").append(title.year).append("</span>");
                if (!title.isMovie()) {
                    html.append("<span>SS ").append(title.episodes.length).append("</span>");
                }
                html.append("</div></div>");
            }
            return Reply.ok(html.append("</div>").toString());
        }
        Matcher page = Pattern.compile("/(movie|tv)/.*-([a-z0-9]+)").matcher(path);
        if (page.matches() && byId(page.group(2)) != null) {
            return Reply.ok("<html><body><div class=\"watch\" data-id=\"" + page.group(2) + "\"></div></body></html>");
        }
        Matcher ajax = Pattern.compile("/ajax/(episode/list|server/list|server)/([^/]+)").matcher(path);
        if (!ajax.matches()) {
            return notFound();
        }
        String id = ajax.group(2);
        if (!sign("vrf:" + id).equals(params.get("vrf"))) {
            return Reply.refused("bad vrf");
        }
        if (ajax.group(1).equals("episode/list")) {
            Title title = byId(id);
            if (title == null) {
                return notFound();
            }
            StringBuilder html = new StringBuilder();
            if (title.isMovie()) {
                html.append("<ul class=\"episodes\" data-season=\"1\"><li><a href=\"/movie/").append(title.slug()).append('-')
                        .append(id).append("/1-1\" data-id=\"").append(id).append("\" data-num=\"1\">Full</a></li></ul>");
            }
            for (int season = 1; !title.isMovie() && season <= title.episodes.length; season++) {
                html.append("<ul class=\"episodes\" data-season=\"").append(season).append("\">");
                for (int episode = 1; episode <= title.episodes[season - 1]; episode++) {
                    html.append("<li><a href=\"/tv/").append(title.slug()).append('-').append(id).append('/').append(season)
                            .append('-').append(episode).append("\" data-id=\"").append(id).append('-').append(season).append('-')
                            .append(episode).append("\" data-num=\"").append(episode).append("\">Episode ").append(episode).append("</a></li>");
                }
                html.append("</ul>");
            }
            return Reply.ok(result(html.toString()));
        }
        if (ajax.group(1).equals("server/list")) {
            if (!isVideoKey(id)) {
                return notFound();
            }
            StringBuilder html = new StringBuilder("<ul>");
            for (String kind : SERVER_KINDS) {
                html.append("<li class=\"server\" data-link-id=\"").append(id).append('_').append(kind).append("\">").append(kind).append("</li>");
            }
            return Reply.ok(result(html.append("</ul>").toString()));
        }
        String[] link = id.split("_");
        if (link.length != 2 || !isVideoKey(link[0])) {
            return notFound();
        }
        String embed;
        switch (link[1]) {
            case "vidplay":
                embed = "https://vidplay.online/e/" + link[0] + "?autostart=true";
                break;
            case "filemoon":
                embed = "https://filemoon.sx/e/" + link[0];
                break;
            case "streamtape":
                embed = "https://streamtape.com/e/" + link[0];
                break;
            default:
                return notFound();
        }
        JsonObject result = new JsonObject();
        result.addProperty("url", crypt(Cipher.ENCRYPT_MODE, embed));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.add("result", result);
        return Reply.ok(reply.toString());
    }

    private Reply vrfResolver(String path, Map<String, String> params) throws Exception {
        String query = params.getOrDefault("query", "");
        JsonObject reply = new JsonObject();
        if (path.equals("/fmovies-vrf")) {
            reply.addProperty("url", sign("vrf:" + query));
        } else if (path.equals("/fmovies-decrypt")) {
            reply.addProperty("url", crypt(Cipher.DECRYPT_MODE, query));
        } else {
            return notFound();
        }
        return Reply.ok(reply.toString());
    }

    // ---- vidplay: futoken, then the sources post, then the sources JSON ----

    private Reply vidplay(String path, Map<String, String> params) {
        if (path.equals("/futoken")) {
            String token = UUID.randomUUID().toString();
            issuedTokens.add(token);
            return Reply.ok(token);
        }
        String token = params.getOrDefault("token", "");
        if (path.equals("/sources")) {
            String id = params.getOrDefault("id", "");
            if (!issuedTokens.contains(token) || !isVideoKey(id)) {
                return Reply.refused("bad futoken");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("rawURL", "https://vidplay.online/mediainfo/" + id + "?token=" + token);
            return Reply.ok(reply.toString());
        }
        String key = videoKey(path, "/mediainfo/(.+)");
        if (key != null && issuedTokens.contains(token)) {
            JsonObject source = new JsonObject();
            source.addProperty("file", "https://vidplay.online/hls/" + key + "/list.m3u8");
            JsonArray sources = new JsonArray();
            sources.add(source);
            JsonObject result = new JsonObject();
            result.add("sources", sources);
            JsonObject reply = new JsonObject();
            reply.addProperty("status", 200);
            reply.add("result", result);
            return Reply.ok(reply.toString());
        }
        return notFound();
    }

    // ---- secretlink.xyz ----

    private String credentials(String key) throws Exception {
        return "<html><body><input type=\"hidden\" id=\"hId\" value=\"" + key + "\"><div id=\"divU\">" + sign("param:" + key)
                + "</div><div id=\"divP\">" + sign("page:" + key) + "</div></body></html>";
    }

    private Reply secretLink(String path, Map<String, String> params, String referer) throws Exception {
        if (path.startsWith("/search/keyword/")) {
            StringBuilder html = new StringBuilder("<div class=\"row\">");
            for (Title title : search(path.substring("/search/keyword/".length()))) {
                html.append("<div class=\"col-lg-2 col-md-3 col-sm-4 col-xs-6 no-padding\"><div class=\"img-group\"><a href=\"/")
                        .append(title.isMovie() ? "movie" : "show").append('/').append(title.id).append('/').append(title.slug())
                        .append("\"><img src=\"/poster/").append(title.id).append(".jpg\"></a><span class=\"img-tip label label-info\">")
                        .append(title.year).append("</span></div><h5>").append(title.title).append("</h5></div>");
            }
            return Reply.ok(html.append("</div>").toString());
        }
        Matcher movie = Pattern.compile("/movie/([a-z0-9]+)/.*").matcher(path);
        if (movie.matches() && byId(movie.group(1)) != null && byId(movie.group(1)).isMovie()) {
            return Reply.ok(credentials(movie.group(1)));
        }
        Matcher show = Pattern.compile("/show/([a-z0-9]+)/.*").matcher(path);
        if (show.matches() && byId(show.group(1)) != null && !byId(show.group(1)).isMovie()) {
            Title title = byId(show.group(1));
            StringBuilder html = new StringBuilder("<html><body>");
            for (int season = 1; season <= title.episodes.length; season++) {
                html.append("<div class=\"alert alert-info-ex col-sm-12\"><h4>Season ").append(season).append(" :</h4>");
                for (int episode = 1; episode <= title.episodes[season - 1]; episode++) {
                    html.append("<div class=\"col-sm-12 col-md-6 col-lg-4 myp1\"><a href=\"/episode/").append(title.id).append('/')
                            .append(season).append('/').append(episode).append("\">").append(episode).append(". Episode ")
                            .append(episode).append("</a></div>");
                }
                html.append("</div>");
            }
            return Reply.ok(html.append("</body></html>").toString());
        }
        Matcher episode = Pattern.compile("/episode/([a-z0-9]+)/(\\d+)/(\\d+)").matcher(path);
        if (episode.matches()) {
            String key = episode.group(1) + "-" + episode.group(2) + "-" + episode.group(3);
            return isVideoKey(key) ? Reply.ok(credentials(key)) : notFound();
        }
        boolean movieAjax = path.equals("/home/index/GetMInfoAjax");
        if (!movieAjax && !path.equals("/home/index/GetEInfoAjax")) {
            return notFound();
        }
        String key = params.getOrDefault("pass", "");
        if (!isVideoKey(key) || movieAjax == key.contains("-") || referer == null || !referer.startsWith("https://secretlink.xyz/")
                || !sign("param:" + key).equals(params.get("param"))) {
            return Reply.refused("bad credentials");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("val", "https://secretlink.xyz/stream/" + key + "/720.m3u8");
        reply.addProperty("val_bak", "https://secretlink.xyz/stream/" + key + "/1080.m3u8");
        // The site escapes every quote of its reply.
        return Reply.ok(reply.toString().replace("\"", "\\\""));
    }
}
