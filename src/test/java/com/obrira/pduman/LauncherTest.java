/*
 * Robolectric test of the launcher screen: it stores one PDU, starts MainActivity, waits for the
 * list to show it, lays out the window at 1280 by 800 and checks the row text, the ad pager and
 * the prompt text. It then saves a PNG of the screen and checks that the manage menu item starts
 * PduListActivity. The class-level teardown optionally prints the local agent's and HTTP server's
 * ports and blocks so they stay reachable.
 */
package com.obrira.pduman;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrira.pduman.bean.PduBean;
import com.obrira.pduman.processor.PduProcessor;
import com.obrira.pduman.ui.MainActivity;
import com.obrira.pduman.ui.PduListActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher screen with the stand-ins running. README's start command runs this with
 * -Dstandins.keep=true, which keeps the stand-ins up after the picture is saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest extends StandInTest {

    @AfterClass
    public static void keepStandInsIfAsked() throws Exception {
        if (Boolean.getBoolean("standins.keep")) {
            System.out.println("Stand-ins running: PDU agent udp 127.0.0.1:" + StandIns.agent().getPort()
                    + " community " + StandIns.agent().getCommunity() + ", HTTP port " + StandIns.vendor().getPort()
                    + ". Ctrl-C to stop.");
            // Joining the current thread never returns, so the JVM stays up until it is killed.
            Thread.currentThread().join();
        }
    }

    @Test
    public void launcherListsStoredPduBesideOutletPanel() throws Exception {
        PduBean pdu = new PduBean();
        pdu.setName("Rack A");
        pdu.setIp("127.0.0.1");
        // Stored before the activity starts, so the list's first query already finds the row.
        new PduProcessor(MyApplication.getInstance()).insert(pdu);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        final ListView list = activity.findViewById(android.R.id.list);
        // The loader delivers its cursor asynchronously, so the test waits until the single row is
        // in the list.
        TestUtil.waitFor(() -> list.getCount() == 1);
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly 1280 by 800 gives the list a child view for row 0
        // and makes the drawing match the bitmap size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1280, 800);
        assertEquals("Rack A", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_pager).getVisibility());
        TextView select = activity.findViewById(R.id.error);
        // isShown is false when the view or any parent is not visible; mapping that to "(hidden)"
        // makes a failure show which case occurred.
        assertEquals("Select a PDU", select.isShown() ? select.getText().toString() : "(hidden)");

        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if the target directory does not exist,
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ShadowActivity shadow = shadowOf(activity);
        shadow.clickMenuItem(R.id.action_manage);
        assertEquals(PduListActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Runs the rest of the lifecycle so the activity's loaders and fragments are torn down
        // before the next test.
        controller.pause().stop().destroy();
    }
}
