package com.ralleto.platform.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralleto.LiveTestBase;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's host here (Robolectric), for the README's start command: it starts the stand-in
 * recording server, opens the launcher activity with a QR-code link for it, waits for a frame and
 * writes what the screen shows to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends LiveTestBase {

	@Test
	public void start() throws Exception {
		p2pDirectory("S1", startServer("MAINCONSOLE_LIVEVIEWER", "Door,1,2,1").getPort());
		ActivityController<LiveViewActivity> app = Robolectric.buildActivity(LiveViewActivity.class,
				StartTest.qrCodeLink("p2p&sid=S1&username=admin&pwd=secret")).setup();
		await("a frame", () -> CameraStreamingHandle.preview_.getFrame() != null);

		View screen = app.get().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		app.get().finish();
		app.destroy();
	}
}
