/*
 * Renders the running app for inspection. It starts MainActivity, waits for the picture list to
 * fill from the server replacement, draws the whole window into a PNG, and prints the server
 * address with every visible text.
 */
package com.rennonix.dunkeng;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rennonix.dunkeng.ui.XListView;
import com.rennonix.zhenbian.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the app in its host against the server replacement. Prints the
 * texts on screen and saves the screen to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {
	@Test
	public void start() throws Exception {
		final MainActivity activity = startMain();
		final XListView list = (XListView) activity.findViewById(R.id.listview_1);
		waitFor("the picture list", () -> list.getAdapter().getCount() > 2);
		// The sleep lets image loads finish off the main thread; the always-true waitFor then
		// idles the looper so their results reach the views.
		Thread.sleep(1500);
		waitFor("the images", () -> true);
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Server: " + server.getUrl() + "\n--- on screen ---\n" + texts(screen)
				+ "--- saved target/screen.png ---");
	}
}
