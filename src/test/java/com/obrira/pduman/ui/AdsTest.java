/*
 * Launches MainActivity and checks the ad ViewPager in OutletFragment: its page count, the images
 * shown, automatic rotation, the link opened on click, and when the pager is hidden. Tests that
 * serve ads write a JSON ad list into a temp directory, link the shared ad images beside it, and
 * start a VendorServer on the port of the ad_api_url string, so the app's requests reach it. Tests
 * that never call serve run with no server and expect three local pages. Timed behaviour is driven
 * by advancing the main looper with idleFor, and tearDown closes the activity and stops any server
 * after each test.
 */
package com.obrira.pduman.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrira.pduman.MyApplication;
import com.obrira.pduman.R;
import com.obrira.pduman.TestUtil;
import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.processor.PduProcessor;
import com.obrira.pduman.toolbox.volley.RequestManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import standin.StandIns;
import standin.VendorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad pager of OutletFragment against the stand-in ad server, here serving an ad list the test
 * writes (or not running at all for the fallback).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Stays null in tests that never call serve, which is how the fallback tests run without an ad
     * server.
     */
    private VendorServer server;
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        // Every test assigns controller before this runs.
        controller.pause().stop().destroy();
        if (server != null) {
            server.stop();
        }
    }

    /** Starts the stand-in vendor server on the ad URL's port, serving this ad list. */
    private void serve(String ads) throws Exception {
        // Stops an earlier server so that its port is free again when the visibility test serves a
        // new list in each round.
        if (server != null) {
            server.stop();
        }
        Path dir = Files.createTempDirectory("ads");
        Files.write(dir.resolve("ads.json"), ads.getBytes("UTF-8"));
        // The images come from the shared data directory through a symbolic link, so only the list
        // differs per test.
        Files.createSymbolicLink(dir.resolve("ads"), StandIns.DATA_DIR.resolve("ads").toAbsolutePath());
        // Only the port is taken from the ad URL; the server always binds 127.0.0.1.
        int port = Uri.parse(MyApplication.getInstance().getString(R.string.ad_api_url)).getPort();
        server = new VendorServer("127.0.0.1", port, dir);
        server.start();
    }

    private MainActivity launch(int pages) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.ad_pager);
        // Waits until the adapter has exactly pages pages and page 0 has a view, so callers can
        // use page(0) at once.
        TestUtil.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == pages
                && page(0) != null);
        return controller.get();
    }

    private ImageView page(int position) {
        OutletFragment outlets = (OutletFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_outlet);
        // Builds the tag format android:switcher:<pager id>:<position> under which the support
        // FragmentPagerAdapter stores its page fragments.
        android.support.v4.app.Fragment page = outlets.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.ad_pager + ":" + position);
        // Null while the page fragment or its view is not there yet, so waitFor can poll on it.
        return page == null || page.getView() == null ? null : (ImageView) page.getView().findViewById(R.id.ad);
    }

    private static Bitmap shown(ImageView view) {
        Drawable d = view.getDrawable();
        if (d instanceof TransitionDrawable) {
            // When the image fades in through a TransitionDrawable, layer 1 is the layer the
            // transition ends on.
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private Intent clickPage0() {
        page(0).performClick();
        // Robolectric records the started activity instead of opening it; the intent must be an
        // ACTION_VIEW.
        Intent view = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view;
    }

    @Test
    public void serverAdsShowTheirImagesRotateAndOpenTheirUrl() throws Exception {
        // Two ads give two pages, so rotation can be seen moving forward and wrapping back.
        serve("{\"on\":true,\"force\":false,\"ads\":[{\"img\":\"ad1.png\",\"url\":\"http://ads.example/one\"},"
                + "{\"img\":\"ad2.png\",\"url\":\"http://ads.example/two\"}]}");
        MainActivity activity = launch(2);
        String img = activity.getString(R.string.ad_api_url) + "ad1.png";
        // Polls the Volley ImageLoader cache for the first image under the unsized key (max width
        // and height 0).
        TestUtil.waitFor(() -> RequestManager.getImageLoader().isCached(img, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // ImageLoader's batch delay
        // For a cached URL, get returns a container that already holds the bitmap; assertSame
        // shows page 0 displays that same cached object, not a copy.
        Bitmap cached = RequestManager.getImageLoader().get(img, RequestManager.getImageListener(new ImageView(activity), null), 0, 0).getBitmap();
        assertNotNull(cached);
        assertSame(cached, shown(page(0)));

        ViewPager pager = activity.findViewById(R.id.ad_pager);
        assertEquals(0, pager.getCurrentItem());
        // Ten seconds of looper time move the pager from page 0 to page 1, and ten more wrap it
        // back to 0 because there are only two pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, pager.getCurrentItem());

        assertEquals("http://ads.example/one", clickPage0().getDataString());
    }

    @Test
    public void emptyAdListLeavesPagerStill() throws Exception {
        // An empty list still sets an adapter, with zero pages; advancing ten seconds shows that
        // the rotation timer leaves it at zero pages.
        serve("{\"on\":true,\"force\":false,\"ads\":[]}");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = controller.get().findViewById(R.id.ad_pager);
        TestUtil.waitFor(() -> pager.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, pager.getAdapter().getCount());
    }

    /** Restored from its saved state after the process ended: views and ads are bound again. */
    @Test
    public void restoredLauncherBindsAdsAndPrompt() throws Exception {
        // No server here, so the three local pages are used; setup(state) builds a new activity
        // from the saved Bundle, as after the process ended.
        launch(3);
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup(state);
        ViewPager pager = controller.get().findViewById(R.id.ad_pager);
        TestUtil.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        assertEquals("Select a PDU", ((TextView) controller.get().findViewById(R.id.error)).getText().toString());
    }

    @Test
    public void withoutAdServerThreeLocalPagesOpenEspeedUrl() throws Exception {
        launch(3);
        // In the fallback, page 0 shows the local ad_a drawable and a click opens espeed_url.
        assertEquals(R.drawable.ad_a, shadowOf(page(0).getDrawable()).getCreatedFromResId());
        assertEquals(controller.get().getString(R.string.espeed_url), clickPage0().getDataString());
    }

    @Test
    public void pagerHiddenForCheckedPduUnlessForcedAndWhenAdsOff() throws Exception {
        PduBean pdu = new PduBean();
        pdu.setName("Checked");
        pdu.setIp("127.0.0.1");
        pdu.setOnline(true);
        pdu.setChecked(true);
        // One checked, online PDU, so the list has one row to click; clicking it selects that PDU.
        new PduProcessor(MyApplication.getInstance()).insert(pdu);
        String ad = "\"ads\":[{\"img\":\"ad1.png\",\"url\":\"http://ads.example/one\"}]}";
        String[] lists = {"{\"on\":true,\"force\":false," + ad, "{\"on\":true,\"force\":true," + ad,
                "{\"on\":false,\"force\":true," + ad};
        // Paired with lists: force false hides the pager for a checked PDU, force true keeps it,
        // and on false hides it even when forced.
        int[] expected = {View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < lists.length; i++) {
            if (controller != null) {
                // Closes the previous round's activity before the next round launches a new one.
                controller.pause().stop().destroy();
            }
            serve(lists[i]);
            MainActivity activity = launch(1);
            // Before any PDU is selected, the pager is visible in all three rounds.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_pager).getVisibility());
            ListView list = activity.findViewById(android.R.id.list);
            TestUtil.waitFor(() -> list.getCount() == 1);
            list.performItemClick(null, 0, list.getItemIdAtPosition(0));
            // lists[i] is the failure message, so a failing round shows which ad list it used.
            assertEquals(lists[i], expected[i], activity.findViewById(R.id.ad_pager).getVisibility());
        }
    }
}
