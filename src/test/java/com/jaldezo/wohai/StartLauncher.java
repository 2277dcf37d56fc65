package com.jaldezo.wohai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (mvn -B -Pstart test): launches the app in its host, follows each started
 * activity to the main screen, prints each screen's texts and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Each screen is built from the intent that the previous screen started, beginning with
		// the launcher intent.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity[] current = { null };
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			current[0] = Robolectric.buildActivity(type, intent).setup().get();
			final Intent[] next = { null };
			// MainActivity ends the walk; other screens are expected to start a next one.
			final boolean last = type.getSimpleName().equals("MainActivity");
			// The assignment inside the condition keeps the started intent for the next round.
			Waits.until("the next screen", () -> last || (next[0] = shadowOf(app).getNextStartedActivity()) != null);
			show(current[0]);
			intent = last ? null : next[0];
		}
	}

	private static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
		// A zero width or height from an unlaid-out view would make createBitmap throw, so each
		// side is at least 1.
		int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// Hidden and gone subtrees are skipped, so only visible texts are printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
