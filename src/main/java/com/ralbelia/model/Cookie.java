package com.ralbelia.model;

/**
 * The value of one Cookie header that a site asked for.
 */
public class Cookie {

    private final String cookie;

    public Cookie(String cookie) {
        this.cookie = cookie;
    }

    public String getCookie() {
        return cookie;
    }
}
