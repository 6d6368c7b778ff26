package com.ralbelia.secretlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralbelia.StubSitesRule;
import com.ralbelia.model.Link;
import com.ralbelia.moviesfive.MovieInfo;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SecretLinkTest {

    @ClassRule
    public static final StubSitesRule sites = new StubSitesRule();

    private List<String> find(MovieInfo movieInfo, int expected) throws InterruptedException {
        List<String> urls = new ArrayList<>();
        SecretLink secretLink = new SecretLink(movieInfo, (Link link) -> urls.add(link.getUrl()), null);
        secretLink.searchMovie();
        if (expected > 0) {
            StubSitesRule.idleUntil(() -> urls.size() >= expected);
        }
        StubSitesRule.settle();
        secretLink.destroy();
        return urls;
    }

    @Test
    public void movieGivesItsTwoLinks() throws Exception {
        List<String> urls = find(new MovieInfo("The Quiet Harbor", "2019", "2019-01-01", "movie", 0, 0), 2);

        assertEquals(List.of("https://secretlink.xyz/stream/m101/720.m3u8", "https://secretlink.xyz/stream/m101/1080.m3u8"), urls);
    }

    @Test
    public void episodeGivesThatEpisodesLinks() throws Exception {
        List<String> urls = find(new MovieInfo("Northern Lanterns", "2020", "2020-01-01", "tv", 2, 3), 2);

        assertEquals(List.of("https://secretlink.xyz/stream/t201-2-3/720.m3u8", "https://secretlink.xyz/stream/t201-2-3/1080.m3u8"), urls);
    }

    @Test
    public void seasonOneIsNotTakenForSeasonEleven() throws Exception {
        List<String> urls = find(new MovieInfo("Tidewater Years", "2008", "2008-01-01", "tv", 1, 2), 2);

        assertEquals(List.of("https://secretlink.xyz/stream/t202-1-2/720.m3u8", "https://secretlink.xyz/stream/t202-1-2/1080.m3u8"), urls);
    }

    @Test
    public void titleTheSiteLacksGivesNone() throws Exception {
        assertTrue(find(new MovieInfo("Nowhere Found", "2019", "2019-01-01", "movie", 0, 0), 0).isEmpty());
    }
}
