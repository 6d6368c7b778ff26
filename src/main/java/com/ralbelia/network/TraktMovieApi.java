/*
 * Holds one Retrofit service, built when the class loads, and every call goes through its single
 * OkHttpClient. The scalars converter hands bodies back as Strings, and each method returns an
 * RxJava 3 Observable, which sends its request only when subscribed. Only mydLinks resolves
 * against MYD_BASE_URL; every other call takes a full @Url. Methods returning
 * Response<ResponseBody> emit even for a 301/302 or other non-2xx status, so callers can read the
 * status and headers; the String ones fail with an HttpException instead.
 */
package com.ralbelia.network;

import com.ralbelia.model.Cookie;

import io.reactivex.rxjava3.core.Observable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The HTTP calls of the link finders. Redirects are not followed: callers read the Location of a
 * 301/302 themselves.
 */
public class TraktMovieApi {

    /** The Myd links service; the app names no host of its own for it. */
    private static final String MYD_BASE_URL = "https://myd-links.example/";

    interface Service {
        /**
         * A relative path, resolved against MYD_BASE_URL; season and episode are always sent, as 0
         * for a movie.
         */
        @GET("links")
        Observable<String> mydLinks(@Query("title") String title, @Query("year") String year,
                                    @Query("season") int season, @Query("episode") int episode,
                                    @Query("type") String type);

        @GET
        Observable<String> getString(@Url String url, @HeaderMap Map<String, String> headers);

        /**
         * Returns the whole Response, so with redirects off a 302 arrives here with its Location
         * header.
         */
        @GET
        Observable<Response<ResponseBody>> getResponse(@Url String url, @HeaderMap Map<String, String> headers);

        @POST
        Observable<String> post(@Url String url, @Body RequestBody body);

        /**
         * Sends fields as an application/x-www-form-urlencoded body.
         */
        @FormUrlEncoded
        @POST
        Observable<Response<ResponseBody>> postForm(@Url String url, @FieldMap Map<String, String> fields,
                                                    @HeaderMap Map<String, String> headers);
    }

    /**
     * Both followRedirects and followSslRedirects are off, so not even a redirect that switches
     * between http and https is followed.
     */
    private static final Service service = new Retrofit.Builder()
            .baseUrl(MYD_BASE_URL)
            .client(new OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).build())
            .addConverterFactory(ScalarsConverterFactory.create())
            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
            .build()
            .create(Service.class);

    /**
     * Gives a new mutable map each call, so postFormWithCookie can add Referer to it; a null
     * cookie means no Cookie header.
     */
    private static Map<String, String> cookieHeader(Cookie cookie) {
        Map<String, String> headers = new HashMap<>();
        if (cookie != null) {
            headers.put("Cookie", cookie.getCookie());
        }
        return headers;
    }

    public static Observable<String> getMydLinks(String title, String year, int season, int episode, String type) {
        return service.mydLinks(title, year, season, episode, type);
    }

    /**
     * The same GET as getLinkMap, only with no extra headers.
     */
    public static Observable<String> getHtmlNoEncode(String url) {
        return service.getString(url, Collections.emptyMap());
    }

    /**
     * Identical to getRawResponse: no extra headers, and a redirect comes back as the Response
     * itself.
     */
    public static Observable<Response<ResponseBody>> getRedirect(String url) {
        return service.getResponse(url, Collections.emptyMap());
    }

    public static Observable<Response<ResponseBody>> getRawResponse(String url) {
        return service.getResponse(url, Collections.emptyMap());
    }

    public static Observable<Response<ResponseBody>> refererResponseBodyMap(String url, Map<String, String> headers) {
        return service.getResponse(url, headers);
    }

    public static Observable<String> getLinkMap(String url, Map<String, String> headers) {
        return service.getString(url, headers);
    }

    /**
     * The same call as getLinkMap.
     */
    public static Observable<String> getHtmlWithHeaders(String url, Map<String, String> headers) {
        return service.getString(url, headers);
    }

    public static Observable<String> getHtmlWithCookie(String url, Cookie cookie) {
        return service.getString(url, cookieHeader(cookie));
    }

    /**
     * The body's own content type is sent as the Content-Type.
     */
    public static Observable<String> postRequestBody(String url, RequestBody body) {
        return service.post(url, body);
    }

    public static Observable<Response<ResponseBody>> postFormWithCookie(String url, Map<String, String> fields,
                                                                      String referer, Cookie cookie) {
        Map<String, String> headers = cookieHeader(cookie);
        // Referer goes in after Cookie, on the map cookieHeader just built.
        headers.put("Referer", referer);
        return service.postForm(url, fields, headers);
    }
}
