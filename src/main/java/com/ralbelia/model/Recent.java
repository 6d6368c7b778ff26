package com.ralbelia.model;

/**
 * The player's report of the last play: which movie or episode, and the position reached in
 * milliseconds. Read by Gson under the field names as they stand.
 */
public class Recent {

    private String movieId;
    private String type;
    private String title;
    private int season;
    private int episode;
    private long position;

    public String getMovieId() {
        return movieId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getSeason() {
        return season;
    }

    public int getEpisode() {
        return episode;
    }

    public long getPosition() {
        return position;
    }
}
