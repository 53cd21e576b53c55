/*
 * Robolectric tests of the screens reached from the home screen. Each test builds MainActivity
 * against an empty data file, then checks one of these: a card's screen, the ministry page's
 * in-app browsing and back steps, the hotline's confirm dialog and permission flow, the permission
 * toasts, or each inner screen's up arrow. The shared state is the home activity and its shadow's
 * queue of started intents, which open reads after each click.
 */
package rw.hhlinks.gumamurugo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class InnerScreensTest {

    private MainActivity home;

    @Before
    public void startHome() throws Exception {
        // The data must be written before the activity is built, because serve also sets the
        // server's address the first time it runs; an empty file leaves every country without
        // data.
        StandIn.serve("");
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops anything started during setup, so the next started intent a test reads can only
        // come from its own click.
        shadowOf(home).clearNextStartedActivities();
    }

    private <T extends Activity> T open(int card, Class<T> screen) {
        return MainActivityTest.open(home, card, screen);
    }

    @Test
    public void symptomsShowTheCommonSymptoms() {
        SymptomsActivity symptoms = open(R.id.ibimenyetso, SymptomsActivity.class);
        ViewGroup content = symptoms.findViewById(android.R.id.content);
        // Expects the first child of the screen's content frame to be a TextView holding the
        // symptom list; any other first child fails the cast.
        assertTrue(((TextView) content.getChildAt(0)).getText().toString().contains("Dry cough"));
    }

    @Test
    public void adviceShowsTheAdviceGif() {
        AdviceActivity advice = open(R.id.nakoraiki, AdviceActivity.class);
        ImageView gif = advice.findViewById(R.id.easyGifView);
        // Only the decoded drawable's intrinsic size is checked, so any 48 by 48 image would pass.
        assertEquals(48, gif.getDrawable().getIntrinsicWidth());
        assertEquals(48, gif.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void ministryPageKeepsLinksInsideAndBackStepsThroughThem() {
        TwitterActivity twitter = open(R.id.moh, TwitterActivity.class);
        WebView web = twitter.findViewById(R.id.webform);
        ShadowWebView shadow = shadowOf(web);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals("https://twitter.com/RwandaHealth", shadow.getLastLoadedUrl());

        // True means the WebView handled the link itself, and the last loaded URL shows it opened
        // inside this view.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "https://twitter.com/MoH/status/1"));
        assertEquals("https://twitter.com/MoH/status/1", shadow.getLastLoadedUrl());
        // Robolectric's WebView keeps no history of its own: record the two pages as a WebView would.
        shadow.pushEntryToHistory("https://twitter.com/RwandaHealth");
        shadow.pushEntryToHistory("https://twitter.com/MoH/status/1");

        // With two pages recorded, the first back press goes back one page and leaves the screen
        // open; the second finds no history left and finishes the screen.
        pressBack(twitter);
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals("https://twitter.com/RwandaHealth", web.getUrl());
        assertFalse(twitter.isFinishing());
        pressBack(twitter);
        assertTrue(twitter.isFinishing());
    }

    /**
     * Sends both the press and the release, since an Activity acts on the back key when it is
     * released after a press; idling the main looper then runs any work those events posted.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void hotlineAsksFirstAndOnlyYesCalls114WithThePermission() {
        home.findViewById(R.id.hamagara).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Emeza guhamagara kuri RBC",
                ((TextView) ask.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        ask.findViewById(cn.pedant.SweetAlert.R.id.cancel_button).performClick();
        // One second of the looper's clock lets the dialog finish closing before isShowing is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ask.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Denied: Yes asks for the permission again and places no call.
        ShadowActivity.PermissionsRequest onStart = shadowOf(home).getLastRequestedPermission();
        home.findViewById(R.id.hamagara).performClick();
        ask = ShadowDialog.getLatestDialog();
        ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ask.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNotSame(onStart, shadowOf(home).getLastRequestedPermission());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // Once the permission is granted, Yes starts the call at once: the intent is read without
        // idling the looper.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.hamagara).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:114", call.getDataString());
    }

    @Test
    public void permissionAnswersAreToasted() {
        ShadowActivity.PermissionsRequest phone = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, phone.requestedPermissions[0]);
        // Without CALL_PHONE granted, the last request made while starting is for it, and its
        // request code selects the call toasts.
        assertToasts(home, phone.requestCode, "Uburenganzira bwo guhamagara bwatanzwe", "Uburenganzira bwo guhamagara buranzwe");

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // A second home screen, built after CALL_PHONE is granted, ends its start with an INTERNET
        // request instead, whose code selects the internet toasts.
        MainActivity granted = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest internet = shadowOf(granted).getLastRequestedPermission();
        assertEquals(Manifest.permission.INTERNET, internet.requestedPermissions[0]);
        assertToasts(granted, internet.requestCode, "Internet Permission Granted", "Internet Permission Denied");
    }

    private static void assertToasts(MainActivity activity, int code, String granted, String denied) {
        // The permission name is arbitrary text, so the toast must depend only on the request code
        // and the result array.
        String[] permission = {"p"};
        activity.onRequestPermissionsResult(code, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(granted, ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(code, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(denied, ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes the last check see a toast shown for the empty result
        // itself, not the earlier denied one.
        ShadowToast.reset();
        // An empty result, as Android gives when a request is interrupted, must count as denied.
        activity.onRequestPermissionsResult(code, permission, new int[0]);
        assertEquals(denied, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void innerScreensShowAnUpArrowLeadingHome() {
        int[] cards = {R.id.ahashize, R.id.ibimenyetso, R.id.nakoraiki, R.id.moh};
        Class<?>[] screens = {RwandaActivity.class, SymptomsActivity.class, AdviceActivity.class, TwitterActivity.class};
        for (int i = 0; i < cards.length; i++) {
            AppCompatActivity screen = (AppCompatActivity) open(cards[i], screens[i].asSubclass(Activity.class));
            assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            assertEquals(MainActivity.class.getName(), screen.getSupportParentActivityIntent().getComponent().getClassName());
            // Robolectric's Activity.navigateUpTo goes nowhere; true means the up press was taken.
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        }
    }
}
