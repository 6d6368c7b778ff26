/*
 * Scrapes a streaming site to find playable URLs for one MovieInfo and passes each one to a
 * callback. searchMovie fetches search results, and searchLink follows the first matching card.
 * Movies go straight to loadLinkPage, while shows first pass through loadEpisodePage and
 * parseEpisodeList to reach the episode's page. extractCredentials reads hidden values from that
 * page, and requestStreamInfo posts them to an AJAX endpoint; each http URL in the JSON reply
 * becomes a Link through emitLink. Requests run on the io scheduler and results arrive on the
 * Android main thread, and destroy cancels the subscriptions held in the fields.
 */
package com.ralbelia.secretlink;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.ralbelia.model.Cookie;
import com.ralbelia.model.Link;
import com.ralbelia.moviesfive.MovieInfo;
import com.ralbelia.network.TraktMovieApi;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Response;

public class SecretLink {

    private final static String domainLink = "https://secretlink.xyz";
    private final static String providerName = "Std - native";
    /**
     * Supplies the title, year, type, season and episode that drive both the search and the
     * matching.
     */
    private final MovieInfo movieInfo;
    private CallbackSecretLink callbackSecretLink;
    private Context context;
    /**
     * Sent with every GET and POST this class makes.
     */
    private Cookie cookiewebsite;
    /**
     * Holds only the latest link-page subscription; each loadLinkPage call overwrites it.
     */
    private Disposable linkPageDisposable;
    private Disposable searchDisposable;
    private Disposable episodePageDisposable;
    /**
     * Created lazily on the first POST and collects every stream-info request, so destroy can
     * cancel all of them.
     */
    private CompositeDisposable requestDisposables;

    public SecretLink(MovieInfo movieInfo, CallbackSecretLink callbackSecretLink, Cookie cookie) {
        this.movieInfo = movieInfo;
        this.callbackSecretLink = callbackSecretLink;
        this.cookiewebsite = cookie;
    }

    public void searchMovie() {
        // The title is appended to the path as-is. Errors reach the empty consumer below, so a
        // failed search never calls the callback.
        this.searchDisposable = TraktMovieApi.getHtmlWithCookie("https://secretlink.xyz/search/keyword/" + movieInfo.getTitle(), cookiewebsite)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
            @Override
            public void accept(final String html) throws Throwable {
                if (!TextUtils.isEmpty(html)) {
                    searchLink(html);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(final Throwable throwable) {

            }
        });
    }

    private void searchLink(String htmlPage) {
        Document document = Jsoup.parse(htmlPage);
        // Each search result is a card carrying these grid classes; the cards are checked in page
        // order.
        Elements dataGrids = document.select(".col-lg-2.col-md-3.col-sm-4.col-xs-6.no-padding");

        if (dataGrids != null && dataGrids.size() > 0) {
            for (Element child : dataGrids) {
                // Cards without an image group are skipped before any text is read.
                Element imTipBlock = child.selectFirst(".img-group");
                if (imTipBlock != null) {
                    Element hrefElement = imTipBlock.selectFirst("a");
                    String link = hrefElement.attr("href");
                    Element tipYearElement = imTipBlock.selectFirst(".img-tip.label.label-info");
                    String year = tipYearElement.text().trim();

                    if (TextUtils.isEmpty(link)) {
                        continue;
                    }

                    Element titleElement = child.selectFirst("h5");
                    if (titleElement != null) {
                        String title = titleElement.text().trim();

                        // When title or year is empty, this filter is skipped and the card is
                        // accepted with its href unchanged.
                        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(year)) {

                            // Movies need an exact match on both title and year, so "Heat" with
                            // "1995" accepts only a card titled "Heat" labelled "1995". Other
                            // types use contains, so a label such as "2008-2013" still matches
                            // year "2008".
                            if (movieInfo.getmType().endsWith("movie")) {
                                if (title.equals(movieInfo.getTitle()) && year.equals(movieInfo.getYear())) {
                                    link = domainLink.concat(link);
                                } else {
                                    continue;
                                }
                            } else {
                                if (title.contains(movieInfo.getTitle()) && year.contains(movieInfo.getYear())) {
                                    link = domainLink.concat(link);
                                } else {
                                    continue;
                                }
                            }
                        }

                        if (movieInfo.getmType().endsWith("movie")) {
                            loadLinkPage(link);
                            // Only the first accepted card is followed; the loop ends here for
                            // both branches.
                            return;
                        } else {
                            loadEpisodePage(link);
                            return;
                        }
                    }
                }
            }
        }
    }

    private void extractCredentials(String htmlPage, String referer) {
        Document document = Jsoup.parse(htmlPage);
        Element aId = document.selectFirst("input[id=hId]");
        String idPart1 = "";
        if (aId != null) {
            idPart1 = aId.attr("value");
        }

        Element divU = document.selectFirst("div[id=divU]");
        Element divP = document.selectFirst("div[id=divP]");

        String idPart2 = "";
        String idPart3 = "";

        if (divU != null) {
            idPart2 = divU.text();
        }

        if (divP != null) {
            idPart3 = divP.text();
        }

        // Both the hId value and the divU text must be non-empty; otherwise no request is made and
        // no link is produced for this page.
        if (TextUtils.isEmpty(idPart1) || TextUtils.isEmpty(idPart2)) {
            return;
        }

        // The link page URL goes along as the referer for the POST.
        requestStreamInfo(idPart1, idPart2, referer, "");
    }

    /**
     * The season heading has " :" removed and must then end with a space and the wanted season
     * number, so that season 11 is not taken for season 1. An episode matches when its link text
     * starts with the number and a dot, e.g. "3." for episode 3.
     */
    private void parseEpisodeList(String htmlPage, String url) {
        Document document = Jsoup.parse(htmlPage);

        Elements elements = document.select(".alert.alert-info-ex.col-sm-12");
        if (elements != null && elements.size() > 0) {
            for (Element seasonEl : elements) {
                Element seasonElHead = seasonEl.selectFirst("h4");
                // The h4 heading is read directly, with no null check, before its text is tested.
                String seasonHead = seasonElHead.text();
                if (TextUtils.isEmpty(seasonHead)) continue;
                if (!seasonHead.contains(" :")) continue;

                seasonHead = seasonHead.replace(" :", "");
                if (!seasonHead.endsWith(" " + movieInfo.getSeason())) continue;

                Elements episodeEls = seasonEl.select(".col-sm-12.col-md-6.col-lg-4.myp1");
                if (episodeEls == null || episodeEls.size() == 0) {
                    continue;
                }

                // Each matching episode link starts its own page load. Because the prefix includes
                // the dot, "1." does not match "11.".
                for (Element episodeEl : episodeEls) {
                    Element linkEp = episodeEl.selectFirst("a");
                    if (linkEp == null) continue;
                    String text = linkEp.text();
                    if (text.startsWith(movieInfo.getEpisode() + ".") && linkEp.hasAttr("href")) {
                        String href = linkEp.attr("href");
                        String fixedUrl = domainLink.concat(href);
                        loadLinkPage(fixedUrl);
                    }
                }
            }

        }
    }

    /**
     * Each subscription is disposed only if it was ever created. Anything added to
     * requestDisposables afterwards is disposed at once, because RxJava disposes items added to an
     * already disposed CompositeDisposable.
     */
    public void destroy() {
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        if (linkPageDisposable != null) {
            linkPageDisposable.dispose();
        }

        if (requestDisposables != null) {
            requestDisposables.dispose();
        }

        if (episodePageDisposable != null) {
            episodePageDisposable.dispose();
        }
    }

    private void loadLinkPage(final String url) {

        this.linkPageDisposable = TraktMovieApi.getHtmlWithCookie(url, cookiewebsite)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(final String html) throws Throwable {
                        if (!TextUtils.isEmpty(html)) {
                            extractCredentials(html, url);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) {

                    }
                });

    }

    private void requestStreamInfo(String pass, String param, String referer, String extra) {



        if (requestDisposables == null) {
            requestDisposables = new CompositeDisposable();
        }

        // pass carries the hId value and param the divU text; extra is always sent empty and e2 as
        // "0", whatever the extra argument holds.
        HashMap<String, String> postParam = new HashMap<>();
        postParam.put("pass", pass);

        postParam.put("param", param);
        postParam.put("extra", "");
        postParam.put("e2", "0");

        String fixedURL;
        // The movie-or-episode choice uses the same endsWith("movie") test as searchLink, so both
        // steps agree on the endpoint.
        if (movieInfo.getmType().endsWith("movie")) {
            fixedURL = "https://secretlink.xyz/home/index/GetMInfoAjax";
        } else {
            fixedURL = "https://secretlink.xyz/home/index/GetEInfoAjax";
        }

        Disposable disposable = TraktMovieApi.postFormWithCookie(fixedURL, postParam, referer,
                cookiewebsite)

                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(final Response<ResponseBody> response) throws Throwable {

                        if (response != null) {
                            try {
                                // string() consumes the body, so it can be read only once in this
                                // callback.
                                String responseBodyString = response.body().string();

                                if (!TextUtils.isEmpty(responseBodyString)) {
                                    // Each backslash-quote pair becomes a plain quote before
                                    // parsing, so \"val\" is read as "val".
                                    JsonElement jsonElement = new Gson().fromJson(responseBodyString.replace("\\\"","\""), JsonElement.class);
                                    if (jsonElement != null) {
                                        String sdUrl = "";
                                        String hdUrl = "";
                                        // If the reply is not a JSON object, the exception thrown
                                        // here is not an IOException; RxJava routes it to the
                                        // empty error consumer.
                                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                                        if (jsonObject.has("val")) {
                                            sdUrl = jsonObject.get("val").getAsString();
                                        }

                                        if (jsonObject.has("val_bak")) {
                                            hdUrl = jsonObject.get("val_bak").getAsString();
                                        }

                                        // val and val_bak are checked independently and emitted in
                                        // that order, so one reply can yield zero, one or two
                                        // links.
                                        if (!TextUtils.isEmpty(sdUrl) && sdUrl.startsWith("http")) {
                                            emitLink(sdUrl, extra);
                                        }

                                        if (!TextUtils.isEmpty(hdUrl) && hdUrl.startsWith("http")) {
                                            emitLink(hdUrl, extra);
                                        }


                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) {

                    }
                });

        // Added after subscribing so destroy can cancel a POST that is still in flight.
        requestDisposables.add(disposable);
    }

    private void loadEpisodePage(final String url) {
        this.episodePageDisposable = TraktMovieApi.getHtmlWithCookie(url, cookiewebsite)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(final String html) throws Throwable {
                        if (!TextUtils.isEmpty(html)) {
                            parseEpisodeList(html, url);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) {

                    }
                });
    }

    /**
     * Every link gets the same fixed quality, size, info text and white colors, whatever the URL.
     * The referer is the site root with a trailing slash.
     */
    private void emitLink(String url, String extra) {
        Link link = new Link();
        link.setQuality("1080p");
        link.setRealSize(4.21);
        link.setUrl(url);
        link.setInfoTwo("[ speed: high, quality: high ]");
        link.setColorCode(Color.WHITE);
        link.setColorTwo(Color.WHITE);

        link.setReferer(domainLink.concat("/"));
        link.setHost(providerName);
        // With no callback set, the link is silently dropped.
        if (callbackSecretLink != null) {
            callbackSecretLink.setLink(link);
        }

    }

    /**
     * Called on the main thread once per URL found, and possibly several times for one search.
     */
    public interface CallbackSecretLink {
        void setLink(Link link);
    }
}
