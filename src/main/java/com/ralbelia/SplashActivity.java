/*
 * On create, copies every launch extra into public static fields and starts nothing itself. Two
 * sets of extras are kept: the com.ralbelia.commons keys and the plain title, year, type_data
 * group. A missing extra leaves its field null, 0 or false. The fields outlive the activity, each
 * launch overwrites all of them, and CommunicateModuleTest shows navigateToNative carrying them
 * into the intent for MainActivity.
 */
package com.ralbelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. It keeps what it was launched for in static state, which the React module reads
 * when the script asks to go native.
 */
public class SplashActivity extends Activity {

    /**
     * Static and shared by all instances, so the most recent launch's values are the ones read.
     */
    public static boolean isTvdb;
    public static String mType;
    public static int seasonNumber;
    public static int episodeNumber;
    public static String mMovieId;
    public static String imdbId;
    public static String title;
    public static String content;
    public static String type;
    public static String url;
    public static String id;
    public static String type_data;
    public static String year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        isTvdb = intent.getBooleanExtra("com.ralbelia.commons.ac5", false);
        mType = intent.getStringExtra("com.ralbelia.commons.aa3");
        seasonNumber = intent.getIntExtra("com.ralbelia.commons.ac6", 0);
        episodeNumber = intent.getIntExtra("com.ralbelia.commons.ac7", 0);
        mMovieId = intent.getStringExtra("com.ralbelia.commons.aa1");
        imdbId = intent.getStringExtra("com.ralbelia.commons.aa7");
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        // type and type_data are separate extras; MainActivity reads type_data only when aa3 is
        // absent.
        type = intent.getStringExtra("type");
        url = intent.getStringExtra("url");
        id = intent.getStringExtra("id");
        type_data = intent.getStringExtra("type_data");
        year = intent.getStringExtra("year");
    }
}
