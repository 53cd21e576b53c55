/*
 * Runs the app once as a program would: it serves stubs/covid.csv unless a server URL is given,
 * builds the launcher activity, waits for the first figure, lets the counting run on, then prints
 * each counter's label and value.
 */
package rw.hhlinks.gumamurugo;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (mvn -q test -Dtest=Start): its launcher, MainActivity, under Robolectric, the
 * Android host here, reading from the stand-in in stubs/ with stubs/covid.csv, or from the server
 * that -Dgumamurugo.url names. It prints the home screen's counters once they have counted up.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        if (System.getProperty("gumamurugo.url") == null) {
            StandIn.serve(Files.readString(Path.of("stubs", "covid.csv")));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView all = activity.findViewById(R.id.all);
        // Waits only until the total leaves its dash; the other counters may still be counting.
        StandIn.await(() -> !all.getText().toString().equals("-"));
        // Four seconds of the looper's clock pass before printing, on the assumption that the
        // counting ends within them.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        int[] labels = {R.string.today, R.string.all, R.string.active, R.string.recovered};
        int[] counters = {R.id.today, R.id.all, R.id.active, R.id.recovered};
        for (int i = 0; i < labels.length; i++) {
            System.out.println(activity.getString(labels[i]) + ": " + MainActivityTest.text(activity.findViewById(counters[i])));
        }
    }
}
