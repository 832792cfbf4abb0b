package s.hd_live_wallpaper.my_photo_animated_live_wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the wallpaper host, which Robolectric does not have: ScreenSurface is a shadow of
 * android.view.Surface whose canvas draws on `screen`, a bitmap of the display's size that stands
 * for the device's screen, and attach() takes the steps the system takes to bind the service and
 * show its engine on a surface. Its test is the start command: it runs the wallpaper for three
 * seconds and writes the screen to target/wallpaper.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WallpaperHost.ScreenSurface.class)
public class WallpaperHost {

	static Bitmap screen;
	static int frames;

	@Implements(Surface.class)
	public static class ScreenSurface {

		@Implementation
		protected Canvas lockCanvas(Rect inOutDirty) {
			// The dirty rectangle is ignored and every lock gets a new canvas over the whole
			// screen bitmap. Android's Surface.lockCanvas instead locks a buffer and may enlarge
			// the rectangle.
			return new Canvas(screen);
		}

		@Implementation
		protected void unlockCanvasAndPost(Canvas canvas) {
			// Posting only counts the frame. The real Surface queues the buffer for display.
			frames++;
		}
	}

	static WallpaperService.Engine attach() {
		WallpaperService service = Robolectric.buildService(My_Photo_Animated_LeafFallingService.class).create().get();
		DisplayMetrics m = service.getResources().getDisplayMetrics();
		screen = Bitmap.createBitmap(m.widthPixels, m.heightPixels, Bitmap.Config.ARGB_8888);
		frames = 0;
		WallpaperService.Engine engine = service.onCreateEngine();
		// The system allows drawing once it has made the surface.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, m.widthPixels, m.heightPixels);
		return engine;
	}

	static void detach(WallpaperService.Engine engine) {
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		engine.onDestroy();
		My_Photo_Animated_LeafSettingsActivity.bitmap = null;
	}

	static void runFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// How many pixels of the screen show the colour.
	static int pixels(int color) {
		int n = 0;
		for (int x = 0; x < screen.getWidth(); x++) {
			for (int y = 0; y < screen.getHeight(); y++) {
				if (screen.getPixel(x, y) == color) {
					n++;
				}
			}
		}
		return n;
	}

	@Test
	public void start() throws Exception {
		WallpaperService.Engine engine = attach();
		runFor(3000);
		System.out.println("Frames drawn: " + frames + ", screen " + screen.getWidth() + "x" + screen.getHeight());
		try (FileOutputStream out = new FileOutputStream("target/wallpaper.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		detach(engine);
	}
}
