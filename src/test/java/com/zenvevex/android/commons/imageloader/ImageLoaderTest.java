/*
 * Serves generated PNGs from a local server and checks that ImageLoader shows the image of the
 * most recent URL given to a view, even when an earlier, slower download finishes later. It also
 * checks that an image given fit dimensions is shown no wider than the fit.
 */
package com.zenvevex.android.commons.imageloader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

	/**
	 * Encodes a blank square bitmap as PNG; its side length is what the checks read back as the
	 * shown width.
	 */
	private static byte[] png(int size) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Reads the decoded bitmap's width, which tells which of the served images ended up in the
	 * view.
	 */
	private static int shownWidth(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void viewShowsTheImageOfTheLatestUrl() throws Exception {
		final byte[] slow = png(4), fast = png(2), big = png(8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = path.equals("/slow") ? slow : path.equals("/fast") ? fast : big;
			if (body == slow) {
				try {
					// The slow image comes back about 400 ms after the fast one asked for by the
					// same view.
					Thread.sleep(400);
				} catch (InterruptedException e) {
					// answer at once
				}
			}
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		// Requests are answered at once, so the slow one cannot hold back the fast one.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		Context context = RuntimeEnvironment.getApplication();
		ImageLoader loader = new ImageLoader(context);

		ImageView reused = new ImageView(context);
		loader.displayImage(new ImageToLoad(reused, base + "/slow", 0));
		loader.displayImage(new ImageToLoad(reused, base + "/fast", 0));
		ImageView fitted = new ImageView(context);
		ImageToLoad fit = new ImageToLoad(fitted, base + "/big", 0);
		fit.setFitDimensions(3, 3);
		loader.displayImage(fit);
		// About 1.2 seconds of 20 ms sleeps, idling the main looper each time so decoded images
		// get set on their views.
		for (int i = 0; i < 60; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		server.stop(0);

		// Width 2 is the fast image, so the slow one, which finished later, did not replace it.
		assertEquals(2, shownWidth(reused));
		// The 8-pixel image asked to fit 3 by 3 is shown at width 2.
		assertEquals(2, shownWidth(fitted));
	}
}
