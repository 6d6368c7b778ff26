/*
 * Start order matters: SplashActivity fills its static fields from the run's properties,
 * navigateToNative reads them and starts MainActivity, and that started intent is what builds
 * MainActivity. The link sent from React comes only after setup, when MainActivity is registered
 * on the bus. The loop then prints each new list line until three seconds pass with none, ending
 * after five seconds if none ever comes. Properties that are not set fall back to the title, year
 * and type used by the other tests.
 */
package com.ralbelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ralbelia.react.CommunicateModule;
import com.ralbelia.react.CommunicatePackage;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: launches the app for -Dtitle, -Dyear and -Dtype against the stand-in sites,
 * plays React's part through the Communicate module, and prints each line MainActivity lists.
 * The default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @ClassRule
    public static final StubSitesRule sites = new StubSitesRule();

    /** The lines that MainActivity's list shows. */
    public static List<String> listed(Activity activity) {
        // MainActivity's ListView is the only child of the content frame, since it is set as the
        // whole content view.
        ListView listView = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ListAdapter adapter = listView.getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The cast holds because MainActivity's adapter is an ArrayAdapter<String>.
            lines.add((String) adapter.getItem(i));
        }
        return lines;
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                .putExtra("title", System.getProperty("title", "The Quiet Harbor"))
                .putExtra("year", System.getProperty("year", "2019"))
                .putExtra("type_data", System.getProperty("type", "movie"))).setup();

        CommunicateModule module = (CommunicateModule) new CommunicatePackage()
                .createNativeModules(new ReactApplicationContext(app)).get(0);
        // The resolve callback prints the level; the reject callback does nothing.
        module.detectAndroidAPIVersion(new PromiseImpl(args -> System.out.println("Android API " + args[0]), args -> { }));
        module.navigateToNative();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        module.sendLinkToNative("https://secretlink.xyz/stream/sent-by-react.m3u8");

        int printed = 0;
        // Each pass settles for two seconds, then prints what is new and moves the deadline to
        // three seconds after it; the loop stops on the first check past the deadline. Example: a
        // last line printed eight seconds in ends the run about eleven seconds in, or up to two
        // seconds later.
        long quietUntil = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < quietUntil) {
            StubSitesRule.settle();
            List<String> lines = listed(main.get());
            for (; printed < lines.size(); printed++, quietUntil = System.currentTimeMillis() + 3_000) {
                System.out.println(lines.get(printed));
            }
        }
        // Unregisters MainActivity from the bus and destroys its finders.
        main.destroy();
    }
}
