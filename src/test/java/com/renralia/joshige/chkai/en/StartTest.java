package com.renralia.joshige.chkai.en;

import static com.renralia.joshige.chkai.en.TestHost.app;
import static com.renralia.joshige.chkai.en.TestHost.server;
import static com.renralia.joshige.chkai.en.TestHost.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.crashlytics.android.Crashlytics;
import com.renralia.joshige.chkai.en.util.JsgCommonHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
    }

    private Intent launch(Class<?> activityClass, Intent intent) {
        // The raw Class cast lets a Class<?> argument fit buildActivity's bounded type parameter.
        Robolectric.buildActivity((Class) activityClass, intent).setup();
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void launcherStartsNewUserOnMovieThenNonmemberScreenThenTransferPages() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Intent movie = launch(LogoActivity.class, launcher);

        assertNotNull(Crashlytics.getInstance());
        assertNotNull(App.getBgmPlayer());
        JsgCommonHelper common = new JsgCommonHelper(app());
        common.loadAppStartData();
        // Only the length is checked, since the value comes from the current clock at this launch.
        assertEquals(14, common.getAppStartTime().length());
        assertEquals(MoviePlayerActivity.class.getName(), movie.getComponent().getClassName());

        MoviePlayerActivity player = Robolectric.buildActivity(MoviePlayerActivity.class, movie).setup().get();
        // The movie is opened from the raw opening resource through an android.resource URI.
        assertEquals("android.resource://" + app().getPackageName() + "/" + R.raw.opening,
                shadowOf(player.video).getVideoURIString());
        shadowOf(player.video).getOnCompletionListener().onCompletion(null);
        Intent nonmember = shadowOf(app()).getNextStartedActivity();
        assertEquals(NonmemberActivity.class.getName(), nonmember.getComponent().getClassName());
        assertTrue(player.isFinishing());

        NonmemberActivity screen = Robolectric.buildActivity(NonmemberActivity.class, nonmember).setup().get();
        screen.findViewById(R.id.transferStartButton).performClick();
        Intent main = shadowOf(app()).getNextStartedActivity();
        // The click sets the static flag before WebviewActivity is built, and the activity then
        // loads transfer/start on the platform site instead of the member start page.
        assertTrue(WebviewActivity.transfer);
        WebviewActivity webview = Robolectric.buildActivity(WebviewActivity.class, main).setup().get();
        assertEquals(str(R.string.joshige_url) + "transfer/start?app_id=101",
                shadowOf(TestHost.webView(webview)).getLastLoadedUrl());
    }

    @Test
    public void launcherOpensMainScreenForMember() {
        TestHost.member("501");
        // With a saved member, the logo screen goes straight to WebviewActivity and skips the
        // movie.
        Intent next = launch(LogoActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void adsAndCrashReportingStartWithTheApp() {
        TestHost.member("502");
        Intent main = launch(LogoActivity.class, new Intent(Intent.ACTION_MAIN));
        ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class, main).setup();

        assertNotNull(Adjust.config);
        assertTrue(Adjust.resumed);
        // install is recorded once, and app_start once for each WebviewActivity built; the second
        // build below adds only another app_start.
        assertEquals(Arrays.asList("install", "app_start"), Adjust.events);
        assertEquals("502", Crashlytics.getInstance().core.userIdentifier);

        // Pausing the activity is reported to Adjust.
        controller.pause();
        assertFalse(Adjust.resumed);
        Robolectric.buildActivity(WebviewActivity.class, main).setup();
        assertEquals(Arrays.asList("install", "app_start", "app_start"), Adjust.events);
    }

    @Test
    public void deepLinkOpensOwnSiteUrlOnly() {
        TestHost.member("503");
        String page = str(R.string.site_url) + "event/top";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jsgopen://open?url=" + page));
        WebView webView = TestHost.webView(Robolectric.buildActivity(WebviewActivity.class, link).setup().get());
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        // A url outside the site is ignored, and the saved member start page loads with app_id=101
        // instead.
        link = new Intent(Intent.ACTION_VIEW, Uri.parse("jsgopen://open?url=http://elsewhere.example/x"));
        webView = TestHost.webView(Robolectric.buildActivity(WebviewActivity.class, link).setup().get());
        assertEquals(str(R.string.site_url) + "top?app_id=101", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void memberMovieHasControlsAndClosesAtItsEndAndNonmemberMovieMovesOn() {
        // new String gives an equal but distinct object, so the mode is only recognized if it is
        // compared by value.
        MoviePlayerActivity.playMode = new String(str(R.string.playmode_member));
        MoviePlayerActivity player = Robolectric.buildActivity(MoviePlayerActivity.class).setup().get();
        // Member mode attaches a MediaController to the VideoView. It is read by reflection
        // because there is no accessor for it.
        assertNotNull(ReflectionHelpers.getField(player.video, "mMediaController"));
        shadowOf(player.video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
        // In member mode, completion only finishes the player and starts nothing new.
        assertEquals(null, shadowOf(app()).getNextStartedActivity());

        MoviePlayerActivity.playMode = new String(str(R.string.playmode_nonmember));
        player = Robolectric.buildActivity(MoviePlayerActivity.class).setup().get();
        shadowOf(player.video).getOnCompletionListener().onCompletion(null);
        assertEquals(NonmemberActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
