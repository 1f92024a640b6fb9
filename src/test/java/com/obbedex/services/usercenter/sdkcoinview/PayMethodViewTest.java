/*
 * Drives a PayMethodView under Robolectric and checks two things. First, the selected and
 * unselected states must paint different background pixels. Second, an icon URL served by a
 * loopback HttpServer is downloaded once, written under the cache's mumu_images directory, and
 * served again without a second request, while an empty URL leaves the shown icon alone.
 */
package com.obbedex.services.usercenter.sdkcoinview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.ResourceUtil;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class PayMethodViewTest {

    /**
     * Reads the top-left pixel of the view's bitmap; the cast throws ClassCastException if the
     * drawable is not a BitmapDrawable.
     */
    private static int color(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void showsStatesAndLoadsIconOnceThenFromMemory() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MuMuApiImpl.getInstance().setContext(app);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 3x2 RGB image as PNG; the width 3 is what the decoded bitmap is later checked
        // against.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system choose a free port on the loopback address, and backlog 0 means
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/icon.png", exchange -> {
            // Counts every request so the second load can be shown not to reach the network.
            hits.incrementAndGet();
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        try {
            PayMethodView view = new PayMethodView(app);
            ImageView bg = view.findViewById(ResourceUtil.getId("id", "mumu_sdk_pay_methods_selected_bg"));
            ImageView label = view.findViewById(ResourceUtil.getId("id", "mumu_sdk_pay_methods_label"));
            view.showSelected();
            int selected = color(bg);
            view.showUnselected();
            assertNotEquals(selected, color(bg));

            // The real port is read back after start, because port 0 was requested.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/icon.png";
            view.loadIcon(url);
            // The first load is asynchronous, so the main looper is pumped until the label has a
            // drawable, for up to 10 s.
            TestSupport.waitFor("icon", () -> label.getDrawable() != null);
            assertEquals(3, ((BitmapDrawable) label.getDrawable()).getBitmap().getWidth());
            assertEquals(1, new File(app.getCacheDir(), "mumu_images").list().length);
            // Clearing the drawable makes the next assertion prove that the second loadIcon set it
            // again.
            label.setImageDrawable(null);
            view.loadIcon(url);
            // There is no waitFor here, so the second load sets the drawable before returning;
            // hits staying at 1 shows it came from memory.
            assertNotNull(label.getDrawable());
            assertEquals(1, hits.get());
            Drawable shown = label.getDrawable();
            // An empty URL must neither replace nor clear the drawable already shown.
            view.loadIcon("");
            assertSame(shown, label.getDrawable());
        } finally {
            server.stop(0);
        }
    }
}
