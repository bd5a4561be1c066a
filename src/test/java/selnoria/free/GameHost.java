/*
 * Boots SelnoriaStart under Robolectric and pulls its UI, renderer, world and game out by
 * reflection so tests can drive them by hand. A RecordingGL stands in for the GL context:
 * createSurface hands it to the renderer, frames draw into it, and showsImage reads back the
 * bitmaps it received. Every input ends in touch or back, whether it is given in view pixels,
 * screen units, level units or as a menu button. Both of those then sync with the GL thread, so a
 * test can check game state right after the call.
 */
package selnoria.free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.SoundPool;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import device.RecordingGL;
import selnoria.graphics.MenuHandler;
import selnoria.graphics.SelnoriaRenderer;
import selnoria.graphics.VisualQuad;
import selnoria.world.SelnoriaCamera;
import selnoria.world.World;

/**
 * Plays the host's part for the game: starts SelnoriaStart under Robolectric, gives its renderer
 * a surface on the GL stand-in, draws frames and sends touches and Back through SelnoriaUI.
 */
public class GameHost {
	/** GLUtils uploads into the stand-in device, as a driver would. */
	@Implements(GLUtils.class)
	public static class ShadowGLUtils {
		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			// Instead of a real upload, the bitmap goes to RecordingGL.current, where showsImage
			// later finds it through device.images.
			RecordingGL.current.upload(bitmap);
		}
	}

	public final ActivityController<SelnoriaStart> controller;
	public final SelnoriaStart activity;
	public final SelnoriaUI ui;
	public final SelnoriaRenderer renderer;
	public final World world;
	/**
	 * This field is not final because createSurface swaps in a new device, and later checks read
	 * only the newest one.
	 */
	public RecordingGL device;

	public GameHost() {
		// Media info is the host's part: without it MediaPlayer.create gives null off a device.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(SelnoriaStart.class).setup();
		activity = controller.get();
		ui = activity.ui;
		// Field names are looked up at run time, so renaming renderer, world or game breaks these
		// tests without a compile error.
		renderer = ReflectionHelpers.getField(ui, "renderer");
		world = ReflectionHelpers.getField(ui, "world");
		createSurface();
	}

	/** A new GL context, as after start or a pause on a device. */
	public void createSurface() {
		device = new RecordingGL();
		renderer.onSurfaceCreated(device.gl, null);
		// The size comes from the view, so touch pixels and the viewport agree; the EGL config
		// argument is passed as null.
		renderer.onSurfaceChanged(device.gl, ui.getWidth(), ui.getHeight());
	}

	/** Draws n frames, each a full time step of 0.03 s. */
	public void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			// 31 ms is just over 0.03 s, so each draw finds that at least one full step of
			// wall-clock time has passed.
			Thread.sleep(31);
			renderer.onDrawFrame(device.gl);
		}
	}

	/** Draws frames until the game reaches the state, at most max of them. */
	public void framesUntilState(int state, int max) throws InterruptedException {
		// State is checked before each frame, so no frame is drawn if the game is already there;
		// running out of max fails with the state reached.
		for (int i = 0; i < max && state() != state; i++)
			frames(1);
		assertTrue("state " + state + " not reached, at " + state(), state() == state);
	}

	public Game game() {
		return ReflectionHelpers.getField(renderer, "game");
	}

	public int state() {
		return game().currentState;
	}

	/** A finger down at view pixel (x, y); the GL thread handles it before this returns. */
	public void press(float x, float y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
	}

	public void lift() throws InterruptedException {
		touch(MotionEvent.ACTION_UP, 0, 0);
	}

	/** The system cancels the gesture, so no finger lifts. */
	public void cancel() throws InterruptedException {
		touch(MotionEvent.ACTION_CANCEL, 0, 0);
	}

	public void tap(float x, float y) throws InterruptedException {
		press(x, y);
		lift();
	}

	/** A finger down on a point of the screen plane, in the renderer's units from its centre. */
	public void pressScreen(float x, float y) throws InterruptedException {
		float aspect = (float) ui.getWidth() / ui.getHeight();
		// Screen x runs from minus to plus the aspect ratio, and y runs from 1 at the top to -1 at
		// the bottom. With a 480 by 800 view the aspect is 0.6, so (0, 0) gives pixel (240, 400)
		// and (0.6, 1) gives (480, 0).
		press((x / aspect + 1) * ui.getWidth() / 2, (1 - y) * ui.getHeight() / 2);
	}

	/** Taps the centre of button i of the menu on show, once it has flown in. */
	public void tapButton(int i) throws InterruptedException {
		VisualQuad b = menus().getMenu().buttons[i];
		// Waits at most 200 frames for the button's centre to come within 0.02 of its target,
		// summed over x and y, then taps wherever the button is.
		for (int n = 0; n < 200 && Math.abs((b.bx + b.tx) / 2 - b.target_x) + Math.abs((b.by + b.ty) / 2 - b.target_y) > 0.02f; n++)
			frames(1);
		pressScreen((b.bx + b.tx) / 2, (b.by + b.ty) / 2);
		lift();
	}

	/** A finger down on a point of the level, where the camera shows it. */
	public void pressWorld(float x, float y) throws InterruptedException {
		SelnoriaCamera cam = ReflectionHelpers.getField(renderer, "cam");
		// Subtracts the camera position and passes the difference on unscaled as screen units.
		pressScreen(x - cam.get_x(), y - cam.get_y());
	}

	/** Skips the intro, then opens a set's level selection (difficulty button 0, 1 or 2). */
	public void openLevelSelection(int set) throws InterruptedException {
		// A tap near the top-left corner skips the intro, and button 0 of the main menu opens the
		// difficulty selection.
		tap(1, 1);
		tapButton(0);
		tapButton(set);
	}

	/** From a level selection: selects a level, then starts it with a second tap. */
	public void startLevel(int lvl) throws InterruptedException {
		// Buttons follow the set's first level: in the easy set starting at 10, level 11 is button
		// 1.
		int index = lvl - menus().getMenu().return_values[0];
		tapButton(index);
		tapButton(index);
	}

	public MenuHandler menus() {
		return ReflectionHelpers.getField(renderer, "menuHandler");
	}

	public SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; Activity.getPreferences uses a file named after the activity
		// class, the one tests open as SelnoriaStart.
		return activity.getPreferences(0);
	}

	public void back() throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		ui.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(t, t, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
		sync();
	}

	private void touch(int action, float x, float y) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		ui.onTouchEvent(e);
		e.recycle();
		// Whatever onTouchEvent queued for the GL thread has run once sync returns.
		sync();
	}

	/** Waits until the GL thread has run every event queued before this call. */
	public void sync() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// GLSurfaceView runs queued events in order, so this count-down runs after every earlier
		// event; ten seconds without it fails the test.
		ui.queueEvent(done::countDown);
		assertTrue("GL thread did not run the queued events", done.await(10, TimeUnit.SECONDS));
	}

	/** Whether the texture bound to a slot of the TextureManager holds this drawable. */
	public boolean showsImage(int slot, int drawable) {
		// The TextureManager's textures array maps a slot to its GL texture name, and the device
		// keeps uploads under that name.
		int[] names = ReflectionHelpers.getField(ReflectionHelpers.getField(renderer, "texManager"), "textures");
		Bitmap uploaded = device.images.get(names[slot]);
		// Null means nothing was uploaded under that name; sameAs compares size, config and pixels
		// with a freshly decoded copy.
		return uploaded != null && uploaded.sameAs(BitmapFactory.decodeResource(activity.getResources(), drawable));
	}

	public SoundPool soundPool() {
		return ReflectionHelpers.getField(world.soundSystem, "mSoundPool");
	}

	public boolean soundPlayed(int raw) {
		return shadowOf(soundPool()).wasResourcePlayed(raw);
	}
}
