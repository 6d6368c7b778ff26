/*
 * Immutable description of the title being looked for, with every field final and set once by the
 * constructor. MainActivity builds one and shares it among all three finders. year and date are
 * kept apart: from year "2019" MainActivity derives date "2019-01-01", and an empty year gives an
 * empty date. Season and episode are 0 unless the launch gave them.
 */
package com.ralbelia.moviesfive;

/**
 * The movie or episode the link finders look for. mType is "movie" or "tv"; date is yyyy-MM-dd.
 */
public class MovieInfo {

    private final String title;
    private final String year;
    private final String date;
    private final String mType;
    private final int season;
    private final int episode;

    public MovieInfo(String title, String year, String date, String mType, int season, int episode) {
        this.title = title;
        this.year = year;
        this.date = date;
        this.mType = mType;
        this.season = season;
        this.episode = episode;
    }

    public String getTitle() {
        return title;
    }

    public String getYear() {
        return year;
    }

    public String getDate() {
        return date;
    }

    public String getmType() {
        return mType;
    }

    public int getSeason() {
        return season;
    }

    public int getEpisode() {
        return episode;
    }
}
