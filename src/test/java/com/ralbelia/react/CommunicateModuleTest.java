/*
 * Drives the Communicate module through CommunicatePackage, as React would. navigateToNative is
 * checked for both launch paths: it must copy SplashActivity's static fields into an intent for
 * MainActivity and store "react" as true in the default preferences, and when an activity is in
 * the foreground it must add new-task and clear-task flags. sendLinkToNative must reach
 * MainActivity's list through the bus, and detectAndroidAPIVersion must resolve the SDK level. One
 * test runs all three finders in MainActivity against StubSitesRule's sites.
 */
package com.ralbelia.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ralbelia.MainActivity;
import com.ralbelia.SplashActivity;
import com.ralbelia.StartApp;
import com.ralbelia.StubSitesRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommunicateModuleTest {

    @ClassRule
    public static final StubSitesRule sites = new StubSitesRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The fresh context has no current activity, so navigateToNative starts MainActivity from the
     * application.
     */
    private CommunicateModule module() {
        return module(new ReactApplicationContext(app));
    }

    private CommunicateModule module(ReactApplicationContext context) {
        return (CommunicateModule) new CommunicatePackage().createNativeModules(context).get(0);
    }

    private Intent navigateFromSplash(Intent launch) {
        // create() runs only onCreate, which is enough to fill SplashActivity's static fields.
        Robolectric.buildActivity(SplashActivity.class, launch).create();
        module().navigateToNative();
        // The intent is read from the application's shadow because no activity was resumed on the
        // context.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void navigateToNativeOnTheTvdbPathOpensMainActivityWithTheShow() {
        // The path where ac5 is true: the show's ids, type, season and episode must all reach
        // MainActivity.
        Intent opened = navigateFromSplash(new Intent(app, SplashActivity.class)
                .putExtra("com.ralbelia.commons.ac5", true).putExtra("com.ralbelia.commons.aa3", "tv")
                .putExtra("com.ralbelia.commons.aa1", "t201").putExtra("com.ralbelia.commons.aa7", "tt0201")
                .putExtra("com.ralbelia.commons.ac6", 2).putExtra("com.ralbelia.commons.ac7", 5));

        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("com.ralbelia.commons.ac5", false));
        assertEquals("t201", opened.getStringExtra("com.ralbelia.commons.aa1"));
        assertEquals("tv", opened.getStringExtra("com.ralbelia.commons.aa3"));
        assertEquals("tt0201", opened.getStringExtra("com.ralbelia.commons.aa7"));
        assertEquals(2, opened.getIntExtra("com.ralbelia.commons.ac6", 0));
        assertEquals(5, opened.getIntExtra("com.ralbelia.commons.ac7", 0));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("react", false));
    }

    @Test
    public void navigateToNativeFromTheForegroundSplashOpensMainActivityInAFreshTask() {
        // setup() takes the splash to resumed, and onHostResume makes it the context's current
        // activity, so the start is recorded on the splash instead of the application.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)
                .putExtra("com.ralbelia.commons.ac5", true).putExtra("com.ralbelia.commons.aa3", "movie")
                .putExtra("com.ralbelia.commons.aa1", "m101")).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(app);
        context.onHostResume(splash);
        module(context).navigateToNative();
        Intent opened = shadowOf(splash).getNextStartedActivity();

        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Exact equality, so no flag beyond these two may be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened.getFlags());
    }

    @Test
    public void navigateToNativeOnTheTitlePathOpensMainActivityWithTheTitle() {
        // The path with no ac5 extra, carrying the title group of extras instead.
        Intent opened = navigateFromSplash(new Intent(app, SplashActivity.class)
                .putExtra("title", "Copper Skies").putExtra("year", "2021").putExtra("type_data", "movie")
                .putExtra("id", "m102").putExtra("url", "/movie/m102").putExtra("content", "A ship").putExtra("type", "film"));

        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The default true here means the test passes only if the intent holds ac5 explicitly set
        // to false.
        assertFalse(opened.getBooleanExtra("com.ralbelia.commons.ac5", true));
        assertEquals("Copper Skies", opened.getStringExtra("title"));
        assertEquals("2021", opened.getStringExtra("year"));
        assertEquals("movie", opened.getStringExtra("type_data"));
        assertEquals("m102", opened.getStringExtra("id"));
        assertEquals("/movie/m102", opened.getStringExtra("url"));
        assertEquals("A ship", opened.getStringExtra("content"));
        assertEquals("film", opened.getStringExtra("type"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("react", false));
    }

    @Test
    public void mainActivityListsTheLinksOfEveryFinder() throws Exception {
        // No aa3 extra, so MainActivity takes its type from type_data.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("title", "The Quiet Harbor").putExtra("year", "2019")
                        .putExtra("type_data", "movie")).setup();
        // Waits for at least 13 lines, then checks for one line from each of the three finders.
        StubSitesRule.idleUntil(() -> StartApp.listed(controller.get()).size() >= 13);
        List<String> lines = StartApp.listed(controller.get());
        controller.destroy();

        assertTrue(lines.contains("Myd - Voe | 720p | https://voe.sx/engine/hls/m101/master.m3u8"));
        assertTrue(lines.contains("Mvt - Streamtape | 1080p | https://streamtape.com/get/m101/video.mp4"));
        assertTrue(lines.contains("Std - native | 1080p | https://secretlink.xyz/stream/m101/1080.m3u8"));
    }

    @Test
    public void linkSentFromReactShowsInTheList() {
        // Launched with no extras, so no finder starts and the list can hold only React's line.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The test runs on the main thread, so EventBus calls the MAIN subscriber straight away
        // and no idling is needed.
        module().sendLinkToNative("https://secretlink.xyz/stream/m102/720.m3u8");
        List<String> lines = StartApp.listed(controller.get());
        controller.destroy();

        assertEquals(List.of("https://secretlink.xyz/stream/m102/720.m3u8"), lines);
    }

    @Test
    public void detectAndroidAPIVersionResolvesTheSdkLevel() {
        Object[] resolved = new Object[1];
        module().detectAndroidAPIVersion(new PromiseImpl(args -> resolved[0] = args[0], args -> { }));

        // 35 is the SDK level Robolectric runs this test at.
        assertEquals(35, resolved[0]);
    }
}
