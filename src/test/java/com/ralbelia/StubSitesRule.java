package com.ralbelia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralbelia.stubs.StubSites;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

/**
 * Runs the stand-in sites around a test class, and lets the finders' replies reach the main
 * thread, where they arrive.
 */
public class StubSitesRule extends ExternalResource {

    private StubSites sites;

    @Override
    protected void before() throws Throwable {
        sites = new StubSites();
        sites.start();
    }

    @Override
    protected void after() {
        sites.stop();
    }

    /** Runs the main looper until done holds, or fails after 20 seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for two seconds, long enough for every request to the local sites. */
    public static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 2_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
