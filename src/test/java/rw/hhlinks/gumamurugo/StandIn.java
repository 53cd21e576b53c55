/*
 * serve must come first in each test: it writes the data and, once per JVM, starts the server and
 * sets both URL properties; await then drives the main looper while requests run on their own
 * threads.
 */
package rw.hhlinks.gumamurugo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.CovidServer;

/**
 * Points the app at one stand-in server per test JVM (stubs/CovidServer) and writes the data file
 * it serves; waits for the app's answers on the paused main looper.
 */
final class StandIn {

    private StandIn() {
    }

    /** Serves csv from now on. Call it before the first activity of a test is built. */
    static void serve(String csv) throws IOException {
        Path file = Path.of("target", "covid-test.csv").toAbsolutePath();
        Files.writeString(file, csv);
        if (System.getProperty("gumamurugo.url") == null) {
            // Port 0 lets the system pick a free port; later calls only rewrite the file, which
            // the server reads again on every request.
            String base = "http://127.0.0.1:" + CovidServer.start(0, file).getAddress().getPort();
            System.setProperty("gumamurugo.url", base + "/v2/");
            System.setProperty("gumamurugo.dayone.url", base + "/dayone/country/");
        }
    }

    /** Runs the main looper, 100 ms of its clock at a time, until done holds; fails after 20 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(20).toNanos();
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep gives the request threads time to run, since idling the looper does
            // not wait for them; the deadline uses the wall clock, not the looper's.
            Thread.sleep(10);
        }
    }
}
