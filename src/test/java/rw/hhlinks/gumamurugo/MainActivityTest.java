/*
 * Robolectric tests of the home screen against CovidServer. Each test writes its CSV before
 * building MainActivity, then waits on the paused main looper for the counters, a toast, the world
 * dialog or refreshed figures. The helpers here (open, text, awaitCounters, pull, onOreo) are also
 * used by the other test classes.
 */
package rw.hhlinks.gumamurugo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Rwanda's last day has 10 cases, 1 death and 3 recovered, after 2, 0, 0 the day before;
     * Kenya's has 7, 2, 2, after 4, 1, 1. The expected figures in the tests are derived from these
     * lines.
     */
    static final String DATA = "country,date,confirmed,deaths,recovered\n"
            + "Rwanda,2020-03-13,0,0,0\nRwanda,2020-03-14,2,0,0\nRwanda,2020-03-15,10,1,3\n"
            + "Kenya,2020-03-14,4,1,1\nKenya,2020-03-15,7,2,2\n";

    static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    /** Clicks a card on the home screen and starts the screen it asks for. */
    static <T extends Activity> T open(MainActivity home, int card, Class<T> screen) {
        // The click only queues an intent; the screen is then built from that intent, so whatever
        // it carries reaches the new activity.
        home.findViewById(card).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void awaitCounters(MainActivity activity, String today, String all, String active, String recovered)
            throws InterruptedException {
        // All four must match in the same check, because the counters count up through passing
        // values and may reach their figures at different times.
        StandIn.await(() -> text(activity.findViewById(R.id.today)).equals(today)
                && text(activity.findViewById(R.id.all)).equals(all)
                && text(activity.findViewById(R.id.active)).equals(active)
                && text(activity.findViewById(R.id.recovered)).equals(recovered));
    }

    @Test
    public void startsWithCardsAndCounters() throws Exception {
        StandIn.serve("");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.ahashize, R.id.ahandi, R.id.ibimenyetso, R.id.nakoraiki, R.id.moh, R.id.hamagara}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        for (int id : new int[]{R.id.today, R.id.all, R.id.active, R.id.recovered}) {
            assertTrue(activity.findViewById(id).isShown());
            // An empty file gives no Rwanda figures, so every counter keeps its starting dash.
            assertEquals("-", text(activity.findViewById(id)));
        }
    }

    @Test
    public void countersCountUpToRwandasFigures() throws Exception {
        StandIn.serve(DATA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rwanda's last day against the day before gives today 10 - 2 = 8, all 10, active 10 - 1 -
        // 3 = 6 and recovered 3.
        awaitCounters(activity, "8", "10", "6", "3");
    }

    @Test
    public void messageBodyIsToastedAndCountersStay() throws Exception {
        // Without a Rwanda line, the country request is answered with a message body, which the
        // app shows as a toast instead of figures.
        StandIn.serve("Kenya,2020-03-14,4,1,1\n");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIn.await(() -> ShadowToast.showedToast("Country not found or doesn't have any cases"));
        assertEquals("-", text(activity.findViewById(R.id.all)));
    }

    @Test
    public void worldDialogShowsSumsAndCloses() throws Exception {
        StandIn.serve(DATA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ahandi).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The other fields are read at once after this, so all six must be filled together. The
        // sums over Rwanda and Kenya are: cases 10 + 7 = 17, deaths 1 + 2 = 3, new cases 8 + 3 =
        // 11, active 6 + 3 = 9, recovered 3 + 2 = 5, new deaths 1 + 1 = 2.
        StandIn.await(() -> text(dialog.findViewById(R.id.allcasesnumbers)).equals("17"));
        assertEquals("3", text(dialog.findViewById(R.id.alldeadnumbers)));
        assertEquals("11", text(dialog.findViewById(R.id.todayNewCases)));
        assertEquals("9", text(dialog.findViewById(R.id.currentSickNumbers)));
        assertEquals("5", text(dialog.findViewById(R.id.recoveredNumbers)));
        assertEquals("2", text(dialog.findViewById(R.id.deadNewNumbers)));
        dialog.findViewById(R.id.closebtn).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * A pull ends with SwipeRefreshLayout showing its spinner and calling its listener once the
     * spinner has moved into place, a view animation that only ends as the screen draws, which
     * Robolectric doesn't do; so the test does both as the layout would. Returns the main
     * looper's clock when the listener was called.
     */
    static long pull(SwipeRefreshLayout swipe) {
        swipe.setRefreshing(true);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        long pulled = SystemClock.uptimeMillis();
        // mListener is SwipeRefreshLayout's private field holding the app's listener; if the
        // library renamed it, this reflection would fail.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        return pulled;
    }

    @Test
    public void pullShowsTheSpinnerThreeSecondsAndRefetches() throws Throwable {
        StandIn.serve(DATA);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitCounters(activity, "8", "10", "6", "3");
        // Adds a day of 12, 1, 4 after 10, 1, 3, so the refetch should show today 2, all 12,
        // active 12 - 1 - 4 = 7 and recovered 4.
        StandIn.serve(DATA + "Rwanda,2020-03-16,12,1,4\n");
        // Robolectric runs an animation's frames at once, its clock with them: the counters' texts
        // and the clock at the first are kept as they change.
        List<String> shown = new ArrayList<>();
        long[] firstShown = {0};
        ((TextView) activity.findViewById(R.id.all)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the first change stamps the clock; later frames keep that first time.
                firstShown[0] = shown.isEmpty() ? SystemClock.uptimeMillis() : firstShown[0];
                shown.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipelayout);
        long pulled = pull(swipe);
        awaitCounters(activity, "2", "12", "7", "4");
        assertFalse(swipe.isRefreshing());
        // The first text after the pull must be a dash, so the counter is cleared before the new
        // figures. spinner is the looper time from the listener call to that clearing, and must be
        // at least 3000 ms but under 4000, because await advances the clock in 100 ms steps.
        assertEquals("-", shown.get(0));
        long spinner = firstShown[0] - pulled;
        assertTrue(spinner + " ms", spinner >= 3000 && spinner < 4000);
    }

    /** Runs body with Build.VERSION.SDK_INT at 26, where the app takes its AQuery paths. */
    static void onOreo(ThrowingRunnable body) throws Throwable {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.O);
        try {
            body.run();
        } finally {
            // Restored in finally so that later tests in the same JVM see the real value even when
            // body fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void oreoFetchesThroughAQuery() throws Throwable {
        StandIn.serve(DATA);
        onOreo(() -> {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            awaitCounters(activity, "8", "10", "6", "3");
            activity.findViewById(R.id.ahandi).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            StandIn.await(() -> text(dialog.findViewById(R.id.allcasesnumbers)).equals("17"));
            assertEquals("2", text(dialog.findViewById(R.id.deadNewNumbers)));
            // The Rwanda list is also checked under Oreo, opened from a fresh home screen with the
            // same data.
            RwandaActivityTest.assertDays(RwandaActivityTest.openFromHome());
        });
    }
}
