package com.ralbelia.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.ralbelia.database.DatabaseHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiverUpdateRecentTest {

    private static final File PLAYER_FILE = new File("/storage/emulated/0/flixoid/SofaPlayer/play_recent.txt");

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void removePlayerFile() {
        PLAYER_FILE.delete();
    }

    private void playerReports(String text) throws Exception {
        PLAYER_FILE.getParentFile().mkdirs();
        Files.write(PLAYER_FILE.toPath(), text.getBytes(StandardCharsets.UTF_8));
        broadcast();
    }

    private void broadcast() {
        app.sendBroadcast(new Intent("com.ralbelia.UPDATE_RECENT").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> storedRecents() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = new DatabaseHelper(app).getReadableDatabase().rawQuery(
                "SELECT movie_id, type, title, season, episode, position FROM recent", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " "
                        + cursor.getInt(3) + "x" + cursor.getInt(4) + " @" + cursor.getLong(5));
            }
        }
        return rows;
    }

    @Test
    public void reportIsStored() throws Exception {
        playerReports("{\"movieId\":\"t201\",\"type\":\"tv\",\"title\":\"Northern Lanterns\",\"season\":2,\"episode\":3,\"position\":61000}");

        assertEquals(List.of("t201 tv Northern Lanterns 2x3 @61000"), storedRecents());
    }

    @Test
    public void secondReportForTheSameItemUpdatesItsRow() throws Exception {
        playerReports("{\"movieId\":\"m101\",\"type\":\"movie\",\"title\":\"The Quiet Harbor\",\"position\":1000}");
        playerReports("{\"movieId\":\"m101\",\"type\":\"movie\",\"title\":\"The Quiet Harbor\",\"position\":95000}");

        assertEquals(List.of("m101 movie The Quiet Harbor 0x0 @95000"), storedRecents());
    }

    @Test
    public void noFileStoresNothing() {
        broadcast();

        assertEquals(List.of(), storedRecents());
    }

    @Test
    public void fileThatIsNotJsonStoresNothing() throws Exception {
        playerReports("position=95000");

        assertEquals(List.of(), storedRecents());
    }
}
