/*
 * Broadcast receiver that, on any intent it is given, reads a JSON file from a fixed path on
 * shared storage, turns it into a Recent and hands it to DatabaseHelper to add or update. The
 * intent's contents are ignored.
 */
package com.ralbelia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralbelia.commons.Utils;
import com.ralbelia.database.DatabaseHelper;
import com.ralbelia.model.Recent;
import com.google.gson.Gson;

import java.io.File;

public class ReceiverUpdateRecent extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        getAndSaveRecentFromFile(context);
    }


    private void getAndSaveRecentFromFile(Context context) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        // The path is absolute and hard-coded; when the file is absent, the broadcast does
        // nothing.
        File recentFile = new File("/storage/emulated/0/flixoid/SofaPlayer/play_recent.txt");
        if (recentFile.exists()) {
            try {
                // The whole file is parsed as one JSON Recent object. Any read, parse or database
                // exception is caught and printed, so the receiver ends normally either way.
                Recent recent = new Gson().fromJson(Utils.getStringFromFile(recentFile.getAbsolutePath()), Recent.class);
                databaseHelper.addAndUpdateRecent(recent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
