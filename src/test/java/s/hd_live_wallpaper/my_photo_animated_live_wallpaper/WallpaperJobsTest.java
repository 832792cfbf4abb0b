/*
 * Attaches a real engine through WallpaperHost and advances the main looper to run frames. It
 * checks results by counting exact pixel colours on the screen bitmap and by reading the engine's
 * bubbleList field. With the default preferences, the tests expect one frame every 25 ms. They
 * also expect one sprite at the first frame and one more every ten frames, up to 101. Changes are
 * committed to the default shared preferences, so they reach the running engine.
 */
package s.hd_live_wallpaper.my_photo_animated_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static s.hd_live_wallpaper.my_photo_animated_live_wallpaper.WallpaperHost.attach;
import static s.hd_live_wallpaper.my_photo_animated_live_wallpaper.WallpaperHost.detach;
import static s.hd_live_wallpaper.my_photo_animated_live_wallpaper.WallpaperHost.pixels;
import static s.hd_live_wallpaper.my_photo_animated_live_wallpaper.WallpaperHost.runFor;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The running wallpaper: sprites, background, speed, number and touch, on the stand-in host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperHost.ScreenSurface.class)
public class WallpaperJobsTest {

	/**
	 * The flat colours expected on screen. Matches are exact, so blended edge pixels from scaling
	 * are not counted.
	 */
	static final int BACKGROUND_6 = Color.rgb(40, 60, 120);
	static final int BACKGROUND_1 = Color.rgb(25, 35, 90);
	static final int BUBBLE = Color.rgb(150, 220, 255);
	static final int BALLOON = Color.rgb(240, 50, 50);
	static final int LEAF = Color.rgb(60, 200, 60);

	private WallpaperService.Engine engine;

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * The engine's own list, so a reference taken once stays current across frames.
	 */
	private List<ToUp> sprites() {
		return ReflectionHelpers.getField(engine, "bubbleList");
	}

	/**
	 * The centre pixel tells which sprite set a sprite's bitmap came from.
	 */
	private static int centreColor(ToUp sprite) {
		Bitmap b = sprite.getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	@After
	public void tearDown() {
		detach(engine);
	}

	@Test
	public void animatesSpritesOverTheBackground() {
		engine = attach();
		// Running only the tasks already due draws the first frame, which holds one sprite.
		runFor(0);
		assertEquals(1, sprites().size());
		assertTrue(pixels(BACKGROUND_6) > pixels(BUBBLE));
		assertTrue(pixels(BUBBLE) > 0);
		// 10 frames of 25 ms later the second sprite is added.
		runFor(225);
		assertEquals(1, sprites().size());
		runFor(25);
		assertEquals(2, sprites().size());
		// After 100 s the count has stopped growing at 101.
		runFor(100000);
		assertEquals(101, sprites().size());
	}

	@Test
	public void theAnimationOutlivesANewSurfaceAndAFrameWithoutCanvas() {
		engine = attach();
		runFor(250);
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		runFor(250);
		// 250 ms before and 250 ms after the surface is recreated give three sprites: one at
		// start, one at 250 ms and one at 500 ms. So the frame loop and the sprite list both
		// survived the new surface.
		assertEquals(3, sprites().size());
		assertTrue(pixels(BUBBLE) > 0);
		// The host fails to lock the surface for one frame, so lockCanvas returns null.
		Bitmap shown = WallpaperHost.screen;
		WallpaperHost.screen = null;
		runFor(25);
		WallpaperHost.screen = shown;
		// Counted after the frame with no canvas. Exactly one more frame in the next 25 ms shows
		// that the loop kept its schedule.
		int frames = WallpaperHost.frames;
		runFor(25);
		assertEquals(frames + 1, WallpaperHost.frames);
	}

	@Test
	public void spriteSetsRiseOrFallAndAChangeClearsThem() {
		// Set before attach, so the first sprite already comes from set 1, whose sprites rise.
		prefs().edit().putString("leaf_color", "1").commit();
		engine = attach();
		runFor(0);
		ToUp balloon = sprites().get(0);
		assertEquals(BALLOON, centreColor(balloon));
		float before = balloon.getY();
		runFor(25);
		assertTrue(balloon.getY() < before);

		prefs().edit().putString("leaf_color", "10").commit();
		// Committing a new set must empty the list at once. By 250 ms later a sprite of set 10
		// exists, and those fall.
		assertTrue(sprites().isEmpty());
		runFor(250);
		ToUp leaf = sprites().get(0);
		assertEquals(LEAF, centreColor(leaf));
		before = leaf.getY();
		runFor(25);
		// The leaf may have wrapped to just above the top during that frame, so that position also
		// passes.
		assertTrue(leaf.getY() > before || leaf.getY() == -leaf.getBitmap().getHeight());
	}

	@Test
	public void backgroundFollowsTheSettingAndTheLauncherOffset() {
		engine = attach();
		runFor(0);
		prefs().edit().putString("back_ground", "0").commit();
		runFor(25);
		assertEquals(0, pixels(BACKGROUND_6));
		assertTrue(pixels(BACKGROUND_1) > pixels(BUBBLE));
		// At the last home-screen page the background, twice the display wide, still covers it.
		engine.onOffsetsChanged(1f, 0f, 0.25f, 0f, 0, 0);
		runFor(25);
		assertEquals(0, pixels(Color.BLACK));
	}

	@Test
	public void speedAndNumberReachTheRunningEngine() {
		engine = attach();
		runFor(1000);
		// leaf_falling_speed acts as the frame delay in milliseconds: 100 gives 10 frames in 1000
		// ms, against 40 at the default 25. With leaf_number 2, only the first two sprites may
		// still move.
		prefs().edit().putString("leaf_falling_speed", "100").putString("leaf_number", "2").commit();
		List<ToUp> sprites = sprites();
		float[] before = new float[sprites.size()];
		for (int i = 0; i < before.length; i++) {
			before[i] = sprites.get(i).getY();
		}
		int frames = WallpaperHost.frames;
		runFor(1000);
		assertEquals(frames + 10, WallpaperHost.frames);
		for (int i = 0; i < before.length; i++) {
			// Sprites at index 2 and above must keep their y, and the first two must have moved.
			assertEquals(i >= 2, sprites.get(i).getY() == before[i]);
		}
	}

	@Test
	public void showflowerOffDrawsOnlyTheBackground() {
		engine = attach();
		runFor(500);
		// With showflower off, frames must still be posted, but every one of the 320×470 pixels
		// must show the background.
		prefs().edit().putBoolean("showflower", false).commit();
		int frames = WallpaperHost.frames;
		runFor(25);
		assertEquals(frames + 1, WallpaperHost.frames);
		assertEquals(0, pixels(BUBBLE));
		assertEquals(320 * 470, pixels(BACKGROUND_6));
	}

	@Test
	public void aTouchNearASpritePushesItAway() {
		engine = attach();
		runFor(0);
		ToUp sprite = sprites().get(0);
		float centreX = sprite.getX() + sprite.getBitmap().getWidth() / 2f;
		float centreY = sprite.getY() + sprite.getBitmap().getHeight() / 2f;
		// 81 px to the right of the centre is outside the touch reach. 30 right and 40 up is 50 px
		// away, which is inside it.
		touch(centreX + 81, centreY);
		assertFalse(sprite.isTouched());
		touch(centreX + 30, centreY - 40);
		assertTrue(sprite.isTouched());
		runFor(25);
		// Away from the touch point: to the left and down.
		assertTrue(sprite.getX() + sprite.getBitmap().getWidth() / 2f < centreX);
		assertTrue(sprite.getY() + sprite.getBitmap().getHeight() / 2f > centreY);
	}

	/**
	 * Only ACTION_DOWN is sent, and that alone must mark a nearby sprite as touched.
	 */
	private void touch(float x, float y) {
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
	}
}
