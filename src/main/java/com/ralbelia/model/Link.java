package com.ralbelia.model;

/**
 * One playable stream found by a link finder: where it plays from, how it is shown in the list
 * and which referer the player must send.
 */
public class Link {

    private String quality;
    private String url;
    private double realSize;
    private String referer;
    private String infoTwo;
    private int colorCode;
    private int colorTwo;
    private String host;

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRealSize(double realSize) {
        this.realSize = realSize;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public void setInfoTwo(String infoTwo) {
        this.infoTwo = infoTwo;
    }

    public void setColorCode(int colorCode) {
        this.colorCode = colorCode;
    }

    public void setColorTwo(int colorTwo) {
        this.colorTwo = colorTwo;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
