/*
 * Robolectric tests of the day-by-day Rwanda list opened from the home screen's card and fed by
 * CovidServer's day-one answer; openFromHome and assertDays are also used by MainActivityTest's
 * Oreo test.
 */
package rw.hhlinks.gumamurugo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RwandaActivityTest {

    static RwandaActivity openFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        return MainActivityTest.open(home, R.id.ahashize, RwandaActivity.class);
    }

    static String[] row(RecyclerView list, int position) {
        // This gives null for a row that is not laid out, so callers must wait for the rows first;
        // each row's deaths text must also be red.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        String[] texts = new String[4];
        int[] ids = {R.id.row_italiki, R.id.row_abarwaye, R.id.row_abapfuye, R.id.row_abakize};
        for (int i = 0; i < ids.length; i++) {
            texts[i] = MainActivityTest.text(holder.itemView.findViewById(ids[i]));
        }
        assertEquals(Color.RED, ((TextView) holder.itemView.findViewById(R.id.row_abapfuye)).getCurrentTextColor());
        return texts;
    }

    static void assertDays(RwandaActivity activity) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.rwanda_recycler_view);
        // DATA's Rwanda days 13 to 15 hold 0, 2 and 10 cases. The day-one answer starts at the
        // first day with cases, so two rows remain, each day less the day before: the 14th with 2,
        // 0, 0 and the 15th with 10 - 2 = 8, 1 - 0 = 1 and 3 - 0 = 3.
        StandIn.await(() -> list.getChildCount() == 2);
        assertEquals("2020-03-14,2,0,0", String.join(",", row(list, 0)));
        assertEquals("2020-03-15,8,1,3", String.join(",", row(list, 1)));
    }

    @Test
    public void listsEachDayAgainstTheDayBefore() throws Exception {
        StandIn.serve(MainActivityTest.DATA);
        RwandaActivity activity = openFromHome();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertDays(activity);
        assertFalse(progress.isShowing());
    }

    @Test
    public void noCaseToastsAndLeavesTheListEmpty() throws Exception {
        // The day-one answer starts only at a day with cases, so this single zero day yields an
        // empty array, and the list stays empty after the toast.
        StandIn.serve("Rwanda,2020-03-13,0,0,0\n");
        RwandaActivity activity = openFromHome();
        StandIn.await(() -> ShadowToast.showedToast("Nta makuru ahari !!!"));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.rwanda_recycler_view)).getAdapter().getItemCount());
    }
}
