/*
 * Runs Mvt under Robolectric against StubSitesRule's sites, with no activity behind its
 * WeakReference. The callback records the URL only when it runs on the main looper and records a
 * marker string otherwise, so the URL checks also check the thread. Results are kept one per host
 * in a TreeMap.
 */
package com.ralbelia.mvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.ralbelia.StubSitesRule;
import com.ralbelia.moviesfive.MovieInfo;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MvtTest {

    @ClassRule
    public static final StubSitesRule sites = new StubSitesRule();

    /**
     * Waits for expected hosts, then settles two more seconds so that a late extra link would
     * break the exact equality; with expected 0 only the settle runs.
     */
    private Map<String, String> find(MovieInfo movieInfo, int expected) throws InterruptedException {
        Map<String, String> links = new TreeMap<>();
        // A WeakReference to null: Mvt runs here with no activity behind it.
        Mvt mvt = new Mvt(movieInfo, new WeakReference<>(null));
        // MainActivity lists each link as it comes, which only the main thread may do.
        mvt.setCallbackMvt(link -> links.put(link.getHost(),
                Looper.myLooper() == Looper.getMainLooper() ? link.getUrl() : "off the main thread"));
        mvt.Search();
        if (expected > 0) {
            StubSitesRule.idleUntil(() -> links.size() >= expected);
        }
        StubSitesRule.settle();
        mvt.destroy();
        return links;
    }

    @Test
    public void movieGivesLinksFromEachServerKind() throws Exception {
        Map<String, String> links = find(new MovieInfo("The Quiet Harbor", "2019", "2019-01-01", "movie", 0, 0), 3);

        Map<String, String> expected = new TreeMap<>();
        expected.put("Mvt - Mcd", "https://vidplay.online/hls/m101/list.m3u8");
        expected.put("Mvt - Filemoon", "https://filemoon.sx/hls/m101/master.m3u8");
        expected.put("Mvt - Streamtape", "https://streamtape.com/get/m101/video.mp4");
        assertEquals(expected, links);
    }

    @Test
    public void episodeGivesThatEpisodesLinks() throws Exception {
        // A tv episode with season 2 and episode 5; each expected URL carries both numbers.
        Map<String, String> links = find(new MovieInfo("Northern Lanterns", "2020", "2020-01-01", "tv", 2, 5), 3);

        assertEquals("https://vidplay.online/hls/t201-2-5/list.m3u8", links.get("Mvt - Mcd"));
        assertEquals("https://filemoon.sx/hls/t201-2-5/master.m3u8", links.get("Mvt - Filemoon"));
        assertEquals("https://streamtape.com/get/t201-2-5/video.mp4", links.get("Mvt - Streamtape"));
    }

    @Test
    public void titleWhoseYearDiffersGivesNone() throws Exception {
        // The title from the first test with year 2018 rather than 2019 must give no link at all.
        assertTrue(find(new MovieInfo("The Quiet Harbor", "2018", "2018-01-01", "movie", 0, 0), 0).isEmpty());
    }
}
