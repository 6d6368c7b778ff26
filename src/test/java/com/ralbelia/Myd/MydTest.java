/*
 * Runs Myd under Robolectric against the sites StubSitesRule starts for the class. Each link goes
 * into a TreeMap keyed by host, so a later link from the same host replaces an earlier one, and
 * the map compares equal regardless of arrival order. Replies reach the callback only while the
 * main looper is idled, so each test waits through StubSitesRule before it destroys Myd and
 * asserts.
 */
package com.ralbelia.Myd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralbelia.StubSitesRule;
import com.ralbelia.moviesfive.MovieInfo;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MydTest {

    @ClassRule
    public static final StubSitesRule sites = new StubSitesRule();

    /**
     * JUnit makes a new instance for each test, so every test starts with an empty map.
     */
    private final Map<String, String> links = new TreeMap<>();

    private Myd myd(String title, String date) {
        Myd myd = new Myd(RuntimeEnvironment.getApplication());
        myd.setcallbackMyd(link -> links.put(link.getHost(), link.getUrl()),
                new MovieInfo(title, date.split("-")[0], date, "movie", 0, 0));
        return myd;
    }

    @Test
    public void movieGivesALinkPerHostKind() throws Exception {
        Myd myd = myd("The Quiet Harbor", "2019-01-01");
        myd.getMyd();
        // Waits for eight hosts; the exact equality below also fails if more had arrived by then.
        StubSitesRule.idleUntil(() -> links.size() >= 8);
        myd.destroy();

        Map<String, String> expected = new TreeMap<>();
        expected.put("Myd - StreamTape", "https://streamtape.com/get/m101/video.mp4");
        expected.put("Myd - Upstream", "https://s95.upstreamcdn.co/hls/m101/index.m3u8");
        expected.put("Myd - Streamhide", "https://streamhide.com/hls/m101/master.m3u8");
        expected.put("Myd - StreamVid", "https://streamvid.net/hls/m101/master.m3u8");
        expected.put("Myd - FileLions", "https://filelions.to/v/m101");
        expected.put("Myd - Mixdrop", "https://mixdrop.co/e/m101");
        expected.put("Myd - StreamWish", "https://streamwish.to/hls/m101/master.m3u8");
        expected.put("Myd - Voe", "https://voe.sx/engine/hls/m101/master.m3u8");
        assertEquals(expected, links);
    }

    @Test
    public void arrayListResolvesDroploadAndFilelionsPages() throws Exception {
        Myd myd = myd("Copper Skies", "2021-01-01");
        // Hands two page URLs straight to getArrayList, with no getMyd call.
        myd.getArrayList(new ArrayList<>(List.of("https://dropload.io/e/m102", "https://filelions.to/v/m102")));
        StubSitesRule.idleUntil(() -> links.size() >= 2);
        myd.destroy();

        assertEquals("https://dropload.io/hls/m102/master.m3u8", links.get("Myd - Dropload"));
        assertEquals("https://filelions.to/hls/m102/master.m3u8", links.get("Myd - FileLions"));
    }

    @Test
    public void titleTheServiceDoesNotKnowGivesNone() throws Exception {
        // Same title, other year; with no link to wait for, settle idles a fixed two seconds
        // before the emptiness check.
        Myd myd = myd("The Quiet Harbor", "2005-01-01");
        myd.getMyd();
        StubSitesRule.settle();
        myd.destroy();

        assertTrue(links.isEmpty());
    }
}
