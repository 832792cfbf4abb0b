/*
 * Robolectric tests that drive the real settings activities against an engine attached through
 * WallpaperHost. A double tap must start the launcher activity, which forwards to the settings
 * screen, except when showfallingdrops3 is off. The settings screen's defaults and a changed list
 * value must reach the engine. A picked photo must cover the screen until a built-in background is
 * chosen. Each test attaches its own engine, and tearDown detaches it, which also resets the
 * static photo so it does not carry into the next test.
 */
package s.hd_live_wallpaper.my_photo_animated_live_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static s.hd_live_wallpaper.my_photo_animated_live_wallpaper.WallpaperHost.attach;
import static s.hd_live_wallpaper.my_photo_animated_live_wallpaper.WallpaperHost.detach;
import static s.hd_live_wallpaper.my_photo_animated_live_wallpaper.WallpaperHost.pixels;
import static s.hd_live_wallpaper.my_photo_animated_live_wallpaper.WallpaperHost.runFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The double tap, the settings screen and my photo, with a running wallpaper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperHost.ScreenSurface.class)
public class SettingsJobsTest {

	private WallpaperService.Engine engine;

	@After
	public void tearDown() {
		detach(engine);
	}

	/**
	 * Removes and returns the oldest intent started through the application, or null when none is
	 * pending. The last assertion of the first test relies on that null.
	 */
	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Advancing the main looper by 100 ms gives the two taps distinct times. The test expects that
	 * gap to count as a double tap.
	 */
	private void doubleTap() {
		tap();
		runFor(100);
		tap();
	}

	/**
	 * Down and up at the same instant and at the same point (100, 100), with no meta state.
	 */
	private void tap() {
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void doubleTapOpensTheSettingsUnlessTurnedOff() {
		engine = attach();
		doubleTap();
		Intent launch = nextStarted();
		assertEquals(My_Photo_Animated_LaunchSettings.class.getName(), launch.getComponent().getClassName());

		// Creating the launcher from the captured intent runs its onCreate. That must start the
		// settings activity and mark the launcher as finishing.
		Activity launcher = Robolectric.buildActivity(My_Photo_Animated_LaunchSettings.class, launch).create().get();
		assertEquals(My_Photo_Animated_LeafSettingsActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("showfallingdrops3", false).commit();
		runFor(1000);
		doubleTap();
		assertNull(nextStarted());
	}

	@Test
	public void settingsScreenShowsTheEngineDefaultsAndReachesTheEngine() {
		My_Photo_Animated_LeafSettingsActivity settings = Robolectric.buildActivity(My_Photo_Animated_LeafSettingsActivity.class).setup().get();
		// Pairs of preference key and the default value the screen must show for it.
		String[][] lists = { { "leaf_color", "2" }, { "back_ground", "5" }, { "leaf_falling_speed", "25" }, { "leaf_number", "40" } };
		for (String[] list : lists) {
			assertEquals(list[1], ((ListPreference) settings.findPreference(list[0])).getValue());
		}
		assertTrue(((CheckBoxPreference) settings.findPreference("showflower")).isChecked());
		assertTrue(((CheckBoxPreference) settings.findPreference("showfallingdrops3")).isChecked());

		engine = attach();
		runFor(500);
		// The list is the engine's own object, so the held reference shows later changes without
		// being read again.
		List<ToUp> sprites = ReflectionHelpers.getField(engine, "bubbleList");
		assertTrue(sprites.size() > 1);
		((ListPreference) settings.findPreference("leaf_color")).setValue("7");
		assertTrue(sprites.isEmpty());
	}

	@Test
	public void aChosenPhotoBecomesTheBackgroundUntilABuiltInOneIsChosen() {
		engine = attach();
		My_Photo_Animated_LeafSettingsActivity settings = Robolectric.buildActivity(My_Photo_Animated_LeafSettingsActivity.class).setup().get();
		Preference myPhoto = settings.findPreference("my_photo");
		myPhoto.getOnPreferenceClickListener().onPreferenceClick(myPhoto);
		ShadowActivity shadow = shadowOf(settings);
		Intent pick = shadow.peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		// A solid 40×30 PNG, registered under a content URI, so the activity's openInputStream
		// reads it back.
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 120, 0));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/photo/1");
		shadowOf(settings.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertNull(My_Photo_Animated_LeafSettingsActivity.bitmap);
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		runFor(25);
		// More than half of the 320×470 screen (75200 pixels) must carry the photo colour. This
		// means the photo is drawn far larger than its 40×30 pixels.
		assertTrue(pixels(Color.rgb(200, 120, 0)) > 320 * 470 / 2);

		((ListPreference) settings.findPreference("back_ground")).setValue("0");
		runFor(25);
		assertEquals(0, pixels(Color.rgb(200, 120, 0)));
		assertTrue(pixels(WallpaperJobsTest.BACKGROUND_1) > 320 * 470 / 2);
	}
}
