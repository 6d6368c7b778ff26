package com.ralbelia.Myd;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.ralbelia.commons.TinDB;
import com.ralbelia.commons.UtilsLink;
import com.ralbelia.model.Cookie;
import com.ralbelia.model.Link;
import com.ralbelia.moviesfive.MovieInfo;
import com.ralbelia.network.TraktMovieApi;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.text.StringsKt;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class Myd {
    private TinDB tinDB;
    private CallbackMyd callbackMyd;
    private final String logTag = Myd.class.getSimpleName();
    private CompositeDisposable requestDisposables;
    private Disposable movieDisposable;
    private CompositeDisposable LinkProviders;
    private MovieInfo movieInfo;
    private CompositeDisposable pendingDisposables;
    private Disposable stapeDisposable;
    private Cookie cookieMyd;

    public Myd(Context context) {
        tinDB = new TinDB(context);
    }

    public void setcallbackMyd(CallbackMyd callbackMyd, MovieInfo movieInfo) {
        this.callbackMyd = callbackMyd;
        this.movieInfo = movieInfo;
    }

    public void setCookie(Cookie cookie) {
        cookieMyd  = cookie;
    }

    public void getMyd() {
        String year = "";
        int season = 0;
        int episode = 0;
        if (!TextUtils.isEmpty(movieInfo.getDate()) && movieInfo.getDate().contains("-")) {
            year = movieInfo.getDate().split("-")[0];
        }
        String token = tinDB.getString("token_real_debrid");
        if (movieInfo.getmType().endsWith("tv")) {
            season = movieInfo.getSeason();
            episode = movieInfo.getEpisode();
        }
        movieDisposable = TraktMovieApi.getMydLinks(movieInfo.getTitle(), year,season,episode, movieInfo.getmType())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Throwable {
                JsonObject jsonObject = new Gson().fromJson(s, JsonObject.class);
                int statusCode = jsonObject.get("error_code").getAsInt();
                if (statusCode == 0) {
                    JsonArray data = jsonObject.get("data").getAsJsonArray();
                    if (data != null && data.size() > 0) {
                       ArrayList<String> list = new ArrayList<>();
                        for (JsonElement el : data) {
                            JsonObject dataObj = el.getAsJsonObject();
                            String url = dataObj.get("link").getAsString();
                            if (!TextUtils.isEmpty(url)) {
                                if (url.contains("fembed")) {
                                } else if (url.contains("naturelike") || url.contains("449unceremon")) {
                                    list.add(url);
                                } else if (url.contains("streamtape")) {
                                    StreamTapeLink(url);
                                } else if (url.contains("upstream")) {
                                    UpstreamLink(url);
                                } else if (url.contains("guccihide") || url.contains("streamhide")) {
                                    getStreamHideLink(url);
                                } else if (url.contains("streamvid")) {
                                    StreamVidLink(url);
                                } else if (url.contains("filelions") || url.contains("mlions")) {
                                    createLink(url, "https://filelions.to/", "FileLions");
                                } else if (url.contains("mixdrop")) {
                                    createLink(url, "https://mixdrop.co", "Mixdrop");
                                } else if (url.contains("streamwish")) {
                                    streamWishLink(url);
                                }
                                if (!TextUtils.isEmpty(token)) {

                                }
                            }
                        }
                        getArrayList(list);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {

            }
        });
    }

    public void getArrayList(ArrayList<String> list) {
        for (String url : list) {
            if (url.contains("naturelike") || url.contains("449unceremon")) {
                natureLikeLink(url);
            } else if (url.contains("streamtape")) {
                StreamTapeLink(url);
            } else if (url.contains("upstream")) {
                UpstreamLink(url);
            } else if (url.contains("guccihide") || url.contains("streamhide")) {
                getStreamHideLink(url);
            } else if (url.contains("streamvid")) {
                StreamVidLink(url);
            } else if (url.contains("filelions") || url.contains("mlions")) {
                FilelionsLink(url);
            } else if (url.contains("streamwish")) {
                streamWishLink(url);
            } else if (url.contains("dropload")) {
                DroploadLink(url);
            }
        }
    }

    private void natureLikeLink(String url) {
        if (LinkProviders == null) {
            LinkProviders = new CompositeDisposable();
        }
        LinkProviders.add(TraktMovieApi.getRedirect(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(Response<ResponseBody> responseBodyResponse) throws Throwable {
                        int code = responseBodyResponse.code();
                        if (code == 302 || code == 301 || code == 303) {
                            String location = responseBodyResponse.headers().get("Location");
                            if (location.startsWith("http")) {
                                extractNature(location);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                }));
    }

    private void extractNature(String url) {
        if (LinkProviders == null) {
            LinkProviders = new CompositeDisposable();
        }
        LinkProviders.add(TraktMovieApi.getHtmlNoEncode(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Throwable {
                        try {
                            if (!TextUtils.isEmpty(s)) {
                                String voeUrl = UtilsLink.getVoeLink(s);
                                if (!TextUtils.isEmpty(voeUrl) && voeUrl.startsWith("http")) {
                                    createLink(voeUrl, "https://voe.sx/", "Voe");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                }));
    }

    private void getStreamHideLink(String url) {
        if (LinkProviders == null) {
            LinkProviders = new CompositeDisposable();
        }
        LinkProviders.add(TraktMovieApi.getHtmlNoEncode(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Throwable {
                        try {
                            if (s.contains("sources:")) {
                                String url = UtilsLink.getStreamhide(s);
                                url = StringsKt.substringAfterLast(url, "file:\"", "");
                                url = url.replace("\"}]", "");
                                createLink(url, "https://streamhide.com", "Streamhide");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                }));
    }

    private void StreamTapeLink(String url) {
        if (url.contains("/v/")) {
            url = url.replace("/v/", "/e/");
        }
        if (LinkProviders == null) {
            LinkProviders = new CompositeDisposable();
        }
        final String embedUrl = url;
        LinkProviders.add(TraktMovieApi.getHtmlNoEncode(embedUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Throwable {
                        try {
                            if (!TextUtils.isEmpty(s)) {
                                String streamtape = UtilsLink.StreamtapeLink(s);
                                stapeLink(streamtape, embedUrl);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                }));
    }

    private void stapeLink(String url, String referer) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("referer", referer);
        headers.put("range", "bytes=0-");
        stapeDisposable = TraktMovieApi.refererResponseBodyMap(url, headers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(Response<ResponseBody> responseBodyResponse) {
                        try {
                            if (responseBodyResponse.code() == 301 || responseBodyResponse.code() == 302) {
                                String location = responseBodyResponse.headers().get("Location");
                                if (!TextUtils.isEmpty(location)) {
                                    createLink(location, "https://streamtape.com/", "StreamTape");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
    }

    private void UpstreamLink(String url) {
        if (LinkProviders == null) {
            LinkProviders = new CompositeDisposable();
        }
        HashMap<String, String> headers = new HashMap<>();
        if (cookieMyd != null) {
            headers.put("cookie", cookieMyd.getCookie());
        }
        LinkProviders.add(TraktMovieApi.getLinkMap(url, headers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Throwable {
                        try {
                            String firstUrl = UtilsLink.getUpstream(s);
                            if (!firstUrl.startsWith("http")) {
                                String cdnLink = "https://s95.upstreamcdn.co".concat(firstUrl);
                                createLink(cdnLink, "https://uppstream.to/", "Upstream");
                            } else {
                                if (!firstUrl.contains("master.m3u8")) {
                                    createLink(firstUrl, "https://uppstream.to/", "Upstream");
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                }));
    }

    private void StreamVidLink(String url) {
        if (LinkProviders == null) {
            LinkProviders = new CompositeDisposable();
        }
        LinkProviders.add(TraktMovieApi.getHtmlNoEncode(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Throwable {
                        try {
                            String streamUrl = UtilsLink.getStreamVid(s);
                            if (streamUrl.startsWith("http")) {
                                createLink(streamUrl, "https://streamvid.net/", "StreamVid");
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                }));
    }

    private void DroploadLink(String url) {
        if (LinkProviders == null) {
            LinkProviders = new CompositeDisposable();
        }
        LinkProviders.add(TraktMovieApi.getHtmlNoEncode(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Throwable {
                        try {
                            String urldrop = UtilsLink.getUpstream(s);
                            if (urldrop.startsWith("http")) {
                                createLink(urldrop, "https://dropload.io/", "Dropload");
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                }));
    }

    private void streamWishLink(String url) {
        if (LinkProviders == null) {
            LinkProviders = new CompositeDisposable();
        }
        LinkProviders.add(TraktMovieApi.getHtmlNoEncode(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Throwable {
                        try {
                            if (!TextUtils.isEmpty(s)) {
                                String swish = UtilsLink.getSupervideo(s);
                                if (swish.startsWith("http")) {
                                    createLink(swish, "", "StreamWish");
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                }));
    }

    private void FilelionsLink(String url) {
        if (LinkProviders == null) {
            LinkProviders = new CompositeDisposable();
        }
        LinkProviders.add(TraktMovieApi.getHtmlNoEncode(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Throwable {
                        try {
                            String filelionUrl = UtilsLink.getFilelion(s);
                            if (!TextUtils.isEmpty(filelionUrl)) {
                                if (filelionUrl.startsWith("http")) {
                                    createLink(filelionUrl, "https://filelions.to/", "FileLions");
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                }));
    }

    private void createLink(String url, String referer, String provider) {
        Link link = new Link();
        link.setQuality("720p");
        link.setUrl(url);
        link.setRealSize(3.0);
        link.setReferer(referer);
        link.setInfoTwo("[ speed: high, quality: high ]");
        link.setColorCode(Color.WHITE);
        link.setColorTwo(Color.WHITE);
        link.setHost("Myd - " + provider);
        if (callbackMyd != null) {
            callbackMyd.setLink(link);
        }
    }

    private void createFembedLink(String urlPart, String quality, String provider) {
        Link link = new Link();
        if (TextUtils.isEmpty(quality)) {
            link.setQuality("720p");
        } else {
            link.setQuality(quality);
        }
        link.setUrl(urlPart);
        link.setRealSize(1.5);
        if (provider.contains("Fembed")) {
            link.setReferer("https://fembed-hd.com/");
        } else if (provider.contains("Fplayer")) {
            link.setReferer("https://fplayer.info/");
        }
        link.setInfoTwo("[ speed: high, quality: high ]");
        link.setColorCode(Color.WHITE);
        link.setColorTwo(Color.WHITE);
        link.setHost("Myd - " + provider);
        if (callbackMyd != null) {
            callbackMyd.setLink( link);
        }
    }

    public void destroy() {
        if (movieDisposable != null) {
            movieDisposable.dispose();
        }
        if (requestDisposables != null) {
            requestDisposables.dispose();
        }
        if (LinkProviders != null) {
            LinkProviders.dispose();
        }
        if (pendingDisposables != null) {
            pendingDisposables.dispose();
        }
        if (stapeDisposable != null) {
            stapeDisposable.dispose();
        }
    }
}
