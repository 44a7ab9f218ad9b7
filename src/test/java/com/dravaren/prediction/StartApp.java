package com.dravaren.prediction;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: plays the host's part. With the stand-in server running and the settings pointed at
 * it, it launches the launcher activity, follows the screens it opens until the app settles,
 * prints the texts of the screen then showing and saves its picture as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		Activity shown = follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
		View root = shown.getWindow().getDecorView();
		System.out.println("Showing " + shown.getClass().getSimpleName() + ":\n" + texts(root));
		// NATIVE graphics mode makes the draw below produce real pixels; the bitmap takes the
		// laid-out size of the decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream throws when the target folder does not exist.
		try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
