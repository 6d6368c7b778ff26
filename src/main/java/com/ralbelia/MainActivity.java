/*
 * Turns the launch extras into one MovieInfo and hands it to Myd, Mvt and SecretLink, each of
 * which reports through setLink. React's messages arrive through GlobalBus and are added as they
 * stand, without the host and quality formatting. The screen registers on the bus before it reads
 * the extras, so a launch without title or type still lists React's links while no finder runs.
 * onDestroy unregisters and destroys the finders that were started.
 */
package com.ralbelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralbelia.Myd.CallbackMyd;
import com.ralbelia.Myd.Myd;
import com.ralbelia.model.Link;
import com.ralbelia.moviesfive.MovieInfo;
import com.ralbelia.mvt.CallbackMvt;
import com.ralbelia.mvt.Mvt;
import com.ralbelia.react.Events;
import com.ralbelia.react.GlobalBus;
import com.ralbelia.secretlink.SecretLink;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.ref.WeakReference;

/**
 * Runs the three link finders for the movie or episode in its extras and lists each link as it
 * arrives, with the links that React sends in.
 */
public class MainActivity extends Activity implements CallbackMyd, CallbackMvt, SecretLink.CallbackSecretLink {

    private ArrayAdapter<String> linkAdapter;
    private Myd myd;
    private Mvt mvt;
    private SecretLink secretLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        linkAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(linkAdapter);
        setContentView(listView);
        // This comes before the early return below, so onDestroy can unregister without a check.
        GlobalBus.getBus().register(this);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String year = intent.getStringExtra("year");
        // The aa3 extra wins, and type_data is read only when aa3 is absent.
        String type = intent.getStringExtra("com.ralbelia.commons.aa3");
        if (type == null) {
            type = intent.getStringExtra("type_data");
        }
        // The early return leaves myd, mvt and secretLink null, which onDestroy checks for.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(type)) {
            return;
        }
        // Only the year is known, so the date is its first day.
        String date = TextUtils.isEmpty(year) ? "" : year + "-01-01";
        // Season and episode come from the ac6 and ac7 extras and default to 0, as for a movie.
        MovieInfo movieInfo = new MovieInfo(title, year, date, type,
                intent.getIntExtra("com.ralbelia.commons.ac6", 0), intent.getIntExtra("com.ralbelia.commons.ac7", 0));

        myd = new Myd(this);
        myd.setcallbackMyd(this, movieInfo);
        myd.getMyd();
        mvt = new Mvt(movieInfo, new WeakReference<>(this));
        mvt.setCallbackMvt(this);
        mvt.Search();
        secretLink = new SecretLink(movieInfo, this, null);
        secretLink.searchMovie();
    }

    @Override
    public void setLink(Link link) {
        // Gives lines such as "Myd - Voe | 720p | " followed by the URL, the form
        // CommunicateModuleTest looks for.
        linkAdapter.add(link.getHost() + " | " + link.getQuality() + " | " + link.getUrl());
    }

    /**
     * ThreadMode.MAIN runs this on the main thread, which the adapter needs, whatever thread
     * posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinkFromReact(Events.ActivityActivityMessage message) {
        linkAdapter.add(message.getMessage());
    }

    @Override
    protected void onDestroy() {
        GlobalBus.getBus().unregister(this);
        // myd is set only past the early return in onCreate, and mvt and secretLink are set with
        // it, so one check covers all three.
        if (myd != null) {
            myd.destroy();
            mvt.destroy();
            secretLink.destroy();
        }
        super.onDestroy();
    }
}
