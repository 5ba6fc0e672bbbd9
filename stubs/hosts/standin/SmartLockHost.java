package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's host on this machine (Robolectric, the way an Android app runs here). It brings up the
 * stand-ins (lock cloud, MQTT broker), lets Robolectric create the Application the manifest names,
 * launches the manifest's launcher activity, follows the screens it starts, then prints what the
 * screen shows and saves it as target/start.png. The README's start command runs it:
 *     mvn -B -q test -Dtest=SmartLockHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartLockHost {

	@Test
	public void start() throws Exception {
		LockCloudServer cloud = new LockCloudServer();
		cloud.start();
		MqttBroker broker = new MqttBroker().start();
		try {
			Activity shown = launch();
			System.out.println("== " + shown.getClass().getSimpleName() + " ==");
			for (String text : visibleTexts(shown)) {
				System.out.println(text);
			}
			File png = new File("target/start.png");
			savePng(shown, png);
			System.out.println("saved " + png.getAbsolutePath());
		} finally {
			broker.stop();
			cloud.stop();
		}
	}

	/** Launches the manifest's launcher activity and returns the screen it ends on. */
	public static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return follow(open(launcher));
	}

	/** Opens the activity an intent names, as the system would. */
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> screen =
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper through the screens' delays (3 s at most) and opens each screen that
	 * the one shown starts, until a screen stays; returns that screen.
	 */
	public static Activity follow(Activity shown) {
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Intent next = shadowOf(shown).getNextStartedActivity();
			if (next == null) {
				return shown;
			}
			shown = open(next);
		}
	}

	/** The texts a person sees on the screen (a field's hint where it is empty), title bar first. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			CharSequence text = textView.getText();
			if (text.length() == 0 && textView instanceof EditText && textView.getHint() != null) {
				text = "[" + textView.getHint() + "]";
			}
			if (text.length() > 0) {
				texts.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}

	/** Lays the window out at a phone's size and draws it into a PNG file. */
	public static void savePng(Activity activity, File file) throws IOException {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
