package s.hd_live_wallpaper.my_photo_animated_live_wallpaper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Random;

/**
 * Live wallpaper service whose engine animates sprites over a background. The canvas size is kept
 * in static fields so that each new ToUp receives it.
 */
public class My_Photo_Animated_LeafFallingService extends WallpaperService {

	private WallpaperEngine myEngine;
	static int heightOfCanvas;
	static int widthOfCanvas;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		System.out.println("Service: onCreateEngine");
		// Each call replaces the stored engine; only the latest one is referenced.
		myEngine = new WallpaperEngine();
		return myEngine;

	}

	@Override
	public void onDestroy() {
		myEngine = null;
		super.onDestroy();
	}

	private class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener,
			GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

		private final boolean toLeft;
		private final boolean toRight;
		private final int mDisplayWidth;
		private final int mDisplayHeight;
		float mOffset;
		
		int width;
		int height;
		Point screenSize = new Point();

		private ArrayList<ToUp> bubbleList;
		private String colorFlag;
		private String colorFlag2;
		private String backgroundFlag;
		private boolean fallingDown, fallingDown2;
		boolean showfallig3;
		private Bitmap bitmap1, bitmap11, bitmap111, bitmap1111, bitmap11111;
		private Bitmap bitmap2, bitmap22, bitmap222, bitmap2222;
		private Bitmap bitmap3, bitmap33, bitmap333, bitmap3333;
		private Bitmap bitmap4, bitmap44, bitmap444, bitmap4444;
		private Bitmap bitmap5, bitmap55, bitmap555, bitmap5555;
		private Bitmap bitmap6, bitmap66, bitmap666, bitmap6666;
		private Bitmap bitmap7, bitmap77, bitmap777, bitmap7777;
		private Bitmap bitmap8, bitmap88, bitmap888, bitmap8888, bitmap88888,
				bitmap888888;
		private Bitmap bitmap9, bitmap99, bitmap999, bitmap9999;
		private Bitmap bitmap0, bitmap00, bitmap000, bitmap0000;
		private Bitmap backgroundBitmap;

		private Paint paint;
		boolean showflower;

		private float touchX, touchY;
		private int interval;
		private int amount;
		private static final int MAX_SIZE = 101;
		private int count;
		private Random rand;
		private float bgX = 0;

		private GestureDetector detector;
		/**
		 * Handler messages drive all redraws. Each DRAW_MSG draws one frame, which then posts the
		 * next message after `interval` ms.
		 */
		private Handler mHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DRAW_MSG:

					try {
						drawPaper();
					} catch (NullPointerException e) {
						drawPaper();
					}
					break;
				}
			}
		};
		private static final int DRAW_MSG = 0;

		WallpaperEngine() {
			
			DisplayMetrics m = getResources().getDisplayMetrics();
			mDisplayWidth = m.widthPixels;
			mDisplayHeight = m.heightPixels;

			WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();
			screenSize.x = d.getWidth();
			screenSize.y = d.getHeight();
			toLeft = true;
			toRight = true;
		}

		/**
		 * With no user bitmap, draws the built-in background shifted by the launcher offset; with
		 * mDisplayWidth 1080 and mOffset 0.5 it moves 540 px left. A user bitmap is stretched to
		 * the surface size and does not scroll.
		 */
		private void drawBackground(Canvas c) {
			if (My_Photo_Animated_LeafSettingsActivity.bitmap == null) {

				c.save();

				float xPixelOffset = -mDisplayWidth * mOffset;
				c.translate(xPixelOffset, 0);
				c.drawBitmap(backgroundBitmap, 0, 0, null);
				c.restore();

			} else {
				Rect src = new Rect(0, 0,
						My_Photo_Animated_LeafSettingsActivity.bitmap.getWidth(), My_Photo_Animated_LeafSettingsActivity.bitmap.getHeight());
				Rect dst = new Rect(0, 0, width, height);
				c.drawBitmap(My_Photo_Animated_LeafSettingsActivity.bitmap, src, dst, null);

			}
		}

		/**
		 * Advances the frame counter, adds a sprite on every 10th frame while fewer than MAX_SIZE
		 * exist, then draws one frame and schedules the next. With the default interval of 25 ms a
		 * sprite is added every 250 ms, and the list reaches 101 after about 1000 frames, roughly
		 * 25 s.
		 */
		private void drawPaper() {

			count++;
			// 10000 is a multiple of 10, so the wrap keeps the spawn cadence unbroken.
			if (count >= 10000) {
				count = 0;
			}

			// count starts at -1, so the first call raises it to 0 and adds a sprite at once.
			if (count % 10 == 0) {
				if (bubbleList.size() < MAX_SIZE) {
					// bitmap2 is used when colorFlag matches none of "1" to "10".
					Bitmap bitmapTmp = bitmap2;
					ToUp bubble = null;
					// Flags "1", "2" and "6" clear fallingDown2 and the rest set it. The value
					// goes to handleFalling for every untouched sprite on screen, not only the new
					// one.
					if (colorFlag.equals("1")) {
						fallingDown2 = false;
						// nextInt(n) + 1 gives 1..n, one value per case below.
						int random= rand.nextInt(5)+1;
						switch(random){
						case 1:bitmapTmp = bitmap1;
						break;
						case 2:bitmapTmp = bitmap11;
						break;
						case 3:bitmapTmp = bitmap111;
						break;
						case 4:bitmapTmp = bitmap1111;
						break;
						case 5:bitmapTmp = bitmap11111;
						break;
						} 
					} else if (colorFlag.equals("2")) {
						fallingDown2 = false;
						int random= rand.nextInt(4)+1;
						switch(random){
						case 1:bitmapTmp = bitmap2;
						break;
						case 2:bitmapTmp = bitmap22;
						break;
						case 3:bitmapTmp = bitmap222;
						break;
						case 4:bitmapTmp = bitmap2222;
						break;
						} 
					} else if (colorFlag.equals("3")) {
						fallingDown2=true;
						int random= rand.nextInt(4)+1;
						switch(random){
						case 1:bitmapTmp = bitmap3;
						break;
						case 2:bitmapTmp = bitmap33;
						break;
						case 3:bitmapTmp = bitmap333;
						break;
						case 4:bitmapTmp = bitmap3333;
						break;
						}  
					} else if (colorFlag.equals("4")) {
						fallingDown2=true;
						int random= rand.nextInt(4)+1;
						switch(random){
						case 1:bitmapTmp = bitmap4;
						break;
						case 2:bitmapTmp = bitmap44;
						break;
						case 3:bitmapTmp = bitmap444;
						break;
						case 4:bitmapTmp = bitmap4444;
						break;
						} 
					} else if (colorFlag.equals("5")) {
						fallingDown2=true;
						int random= rand.nextInt(4)+1;
						switch(random){
						case 1:bitmapTmp = bitmap5;
						break;
						case 2:bitmapTmp = bitmap55;
						break;
						case 3:bitmapTmp = bitmap555;
						break;
						case 4:bitmapTmp = bitmap5555;
						break;
						}
					} else if (colorFlag.equals("6")) {
						fallingDown2=false;
						int random= rand.nextInt(4)+1;
						switch(random){
						case 1:bitmapTmp = bitmap6;
						break;
						case 2:bitmapTmp = bitmap66;
						break;
						case 3:bitmapTmp = bitmap666;
						break;
						case 4:bitmapTmp = bitmap6666;
						break;
						}
					} else if (colorFlag.equals("7")) {
						fallingDown2=true;
						int random= rand.nextInt(4)+1;
						switch(random){
						case 1:bitmapTmp = bitmap7;
						break;
						case 2:bitmapTmp = bitmap77;
						break;
						case 3:bitmapTmp = bitmap777;
						break;
						case 4:bitmapTmp = bitmap7777;
						break;
						} 
					} else if (colorFlag.equals("8")) {
						fallingDown2=true;
						int random= rand.nextInt(6)+1;
						switch(random){
						case 1:bitmapTmp = bitmap8;
						break;
						case 2:bitmapTmp = bitmap88;
						break;
						case 3:bitmapTmp = bitmap888;
						break;
						case 4:bitmapTmp = bitmap8888;
						break;
						case 5:bitmapTmp = bitmap88888;
						break;
						case 6:bitmapTmp = bitmap888888;
						break;
						} 
					} else if (colorFlag.equals("9")) {
						fallingDown2=true;
						int random= rand.nextInt(4)+1;
						switch(random){
						case 1:bitmapTmp = bitmap9;
						break;
						case 2:bitmapTmp = bitmap99;
						break;
						case 3:bitmapTmp = bitmap999;
						break;
						case 4:bitmapTmp = bitmap9999;
						break;
						}
					} else if (colorFlag.equals("10")) {
						fallingDown2=true;
						int random= rand.nextInt(4)+1;
						switch(random){
						case 1:bitmapTmp = bitmap0;
						break;
						case 2:bitmapTmp = bitmap00;
						break;
						case 3:bitmapTmp = bitmap000;
						break;
						case 4:bitmapTmp = bitmap0000;
						break;
						}
					}
					// The canvas size comes from the static fields set in onSurfaceCreated.
					// Drawing only starts after those are assigned.
					bubble = new ToUp(bitmapTmp, heightOfCanvas, widthOfCanvas);
					bubbleList.add(bubble);
				}

			}

			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				c.drawRGB(0, 0, 0);
				drawBackground(c);
				// Only the first `amount` sprites are moved and drawn. Lowering `amount` hides the
				// rest but keeps them in the list, and they stay counted against MAX_SIZE.
				int length = Math.min(amount, bubbleList.size());

				// With showflower off, only the background is drawn, but frames keep being
				// scheduled.
				if(showflower){
					for (int i = 0; i < length; ++i) {

						ToUp bubble = bubbleList.get(i);
	
						if (bubble.isTouched()) {
							bubble.handleTouched(touchX, touchY);
						} else {
							bubble.handleFalling(fallingDown2);
						}
						bubble.drawLeaf(c, paint);
					}
				}
				
			} catch (Exception e) {
			} finally {
				// A locked canvas is posted even when drawing failed; lockCanvas returns null when
				// the surface can't be locked.
				if (c != null) {
					holder.unlockCanvasAndPost(c);	
				}
				// Each frame schedules the next one, also after a failed frame; this chain of
				// DRAW_MSG is the only thing that keeps the animation running.
				mHandler.sendEmptyMessageDelayed(DRAW_MSG, interval);
			}

		}

		/**
		 * Recycles the current background before loading the new one. Flags "0" to "7" map to
		 * background_1 to background_8; any other flag leaves backgroundBitmap null.
		 */
		private void updateBackgroundForIndex(String flag) {

			if (null != backgroundBitmap && !backgroundBitmap.isRecycled()) {
				System.out.println("Bitmap will be recycled!");

				backgroundBitmap.recycle();
				backgroundBitmap = null;
			}

			Bitmap tmpBitmap = null;
			Resources res = getResources();
			if (flag.equals("0")) {
				tmpBitmap = decodeSampledBitmapFromResource(res,
						R.drawable.background_1);
			} else if (flag.equals("1")) {
				tmpBitmap = decodeSampledBitmapFromResource(res,
						R.drawable.background_2);
			} else if (flag.equals("2")) {
				tmpBitmap = decodeSampledBitmapFromResource(res,
						R.drawable.background_3);
			} else if (flag.equals("3")) {
				tmpBitmap = decodeSampledBitmapFromResource(res,
						R.drawable.background_4);
			} else if (flag.equals("4")) {
				tmpBitmap = decodeSampledBitmapFromResource(res,
						R.drawable.background_5);
			} else if (flag.equals("5")) {
				tmpBitmap = decodeSampledBitmapFromResource(res,
						R.drawable.background_6);
			} else if (flag.equals("6")) {
				tmpBitmap = decodeSampledBitmapFromResource(res,
						R.drawable.background_7);
			}  if (flag.equals("7")) {
				tmpBitmap = decodeSampledBitmapFromResource(res,
						R.drawable.background_8);
			}

			backgroundBitmap = tmpBitmap;
		}

		/**
		 * Reads the image size without decoding pixels, picks a scale, then decodes the image in
		 * full and rescales it, or keeps it unscaled when memory stays short. For a 1080x1920
		 * display and a 720x1280 image, the scale is 3.0 and the result is 2160x3840.
		 */
		public Bitmap decodeSampledBitmapFromResource(Resources res, int resId) {
			BitmapFactory.Options options = new BitmapFactory.Options();

			// With inJustDecodeBounds set, decodeResource returns no bitmap and only fills
			// outWidth and outHeight.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);

			final int height = options.outHeight;
			final int width = options.outWidth;

			float scale = getScaleDimension(options, width, height);

			int scaledWidth = (int) (width * scale);
			int scaledHeight = (int) (scale * height);

			BitmapFactory.Options options1 = new BitmapFactory.Options();
			options1.inDither = false;
			options1.inPurgeable = true;
			options1.inInputShareable = true;

			Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options1);

			// Scaling is tried up to three times, half a second apart, for memory to free; after
			// that the unscaled image is kept.
			for (int tries = 0; tries < 3; tries++) {
				try {

					bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight,
							false);

					break;

				} catch (OutOfMemoryError e) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException ie) {
						e.printStackTrace();
					}
				}
			}

			return bitmap;
		}

		// Fits the image to the display height, widening it to at least twice the display width
		float getScaleDimension(BitmapFactory.Options options, int width,
				int height) {

			// For a 1080x1920 display and a 720x1280 image, 1920 / 1280 gives 1.5, which yields a
			// width of 1080. That is below 2160, so the scale becomes 2160 / 720 = 3.0.
			float scale = mDisplayHeight / (float) height;

			// drawBackground shifts the image left by up to mDisplayWidth when mOffset reaches 1,
			// so a width of twice the display still covers the screen at the last page.
			int constraintDisplayWidth = mDisplayWidth * 2;

			if (width * scale < constraintDisplayWidth) {
				scale = constraintDisplayWidth / (float) width;
			}

			return scale;
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			System.out.println("Engine: onCreate");

			// Every sprite set is decoded up front, whatever colorFlag is, so a colour change
			// needs no loading.
			bubbleList = new ArrayList<ToUp>();

			bitmap1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.ballon_1);
			bitmap11 = BitmapFactory.decodeResource(getResources(),
					R.drawable.ballon_2);
			bitmap111 = BitmapFactory.decodeResource(getResources(),
					R.drawable.ballon_3);
			bitmap1111 = BitmapFactory.decodeResource(getResources(),
					R.drawable.ballon_4);
			bitmap11111 = BitmapFactory.decodeResource(getResources(),
					R.drawable.ballon_5);
			bitmap2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.bubble_1);
			bitmap22 = BitmapFactory.decodeResource(getResources(),
					R.drawable.bubble_2);
			bitmap222 = BitmapFactory.decodeResource(getResources(),
					R.drawable.bubble_3);
			bitmap2222 = BitmapFactory.decodeResource(getResources(),
					R.drawable.bubble_4);

			bitmap3 = BitmapFactory.decodeResource(getResources(),
					R.drawable.cir_1);
			bitmap33 = BitmapFactory.decodeResource(getResources(),
					R.drawable.cir_2);
			bitmap333 = BitmapFactory.decodeResource(getResources(),
					R.drawable.cir_3);
			bitmap3333 = BitmapFactory.decodeResource(getResources(),
					R.drawable.cir_4);

			bitmap4 = BitmapFactory.decodeResource(getResources(),
					R.drawable.dall_1);
			bitmap44 = BitmapFactory.decodeResource(getResources(),
					R.drawable.dall_2);
			bitmap444 = BitmapFactory.decodeResource(getResources(),
					R.drawable.dall_3);
			bitmap4444 = BitmapFactory.decodeResource(getResources(),
					R.drawable.dall_4);

			bitmap5 = BitmapFactory.decodeResource(getResources(),
					R.drawable.feather_1);
			bitmap55 = BitmapFactory.decodeResource(getResources(),
					R.drawable.feather_2);
			bitmap555 = BitmapFactory.decodeResource(getResources(),
					R.drawable.feather_3);
			bitmap5555 = BitmapFactory.decodeResource(getResources(),
					R.drawable.feather_4);

			bitmap6 = BitmapFactory.decodeResource(getResources(),
					R.drawable.love_ballon_);
			bitmap66 = BitmapFactory.decodeResource(getResources(),
					R.drawable.love_ballon_1);
			bitmap666 = BitmapFactory.decodeResource(getResources(),
					R.drawable.love_ballon_3);
			bitmap6666 = BitmapFactory.decodeResource(getResources(),
					R.drawable.love_ballon_2);

			bitmap7 = BitmapFactory.decodeResource(getResources(),
					R.drawable.snow_1);
			bitmap77 = BitmapFactory.decodeResource(getResources(),
					R.drawable.snow_2);
			bitmap777 = BitmapFactory.decodeResource(getResources(),
					R.drawable.snow_3);
			bitmap7777 = BitmapFactory.decodeResource(getResources(),
					R.drawable.snow_4);

			bitmap8 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star1);
			bitmap88 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star2);
			bitmap888 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star3);
			bitmap8888 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star4);
			bitmap88888 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star5);
			bitmap888888 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star6);

			bitmap9 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star_1);
			bitmap99 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star_2);
			bitmap999 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star_3);
			bitmap9999 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star_4);
			
			bitmap0 = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf_1);
			bitmap00 = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf_2);
			bitmap000 = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf_3);
			bitmap0000 = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf_4);

			paint = new Paint();
			paint.setAntiAlias(true);
			count = -1;
			rand = new Random();

			// The engine implements OnDoubleTapListener as well, so this constructor also routes
			// double taps to it.
			detector = new GestureDetector(this);
			// -1 marks that no touch has happened yet.
			touchX = -1;
			touchY = -1;

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(My_Photo_Animated_LeafFallingService.this);
			preferences.registerOnSharedPreferenceChangeListener(this);

			// Preferences hold numbers as strings. `interval` is the delay in ms between frames,
			// and `amount` caps how many sprites are drawn. Integer.parseInt throws
			// NumberFormatException on non-numeric text.
			String sInterval = preferences.getString("leaf_falling_speed", "25");

			String sAmount = preferences.getString("leaf_number", "40");

			interval = Integer.parseInt(sInterval);
			amount = Integer.parseInt(sAmount);

			showfallig3 = preferences.getBoolean("showfallingdrops3", true);
			colorFlag = preferences.getString("leaf_color", "2");

			// Only the flag is read here; the background itself is decoded in onSurfaceCreated.
			backgroundFlag = preferences.getString("back_ground", "5");
			showflower = preferences.getBoolean("showflower", true);

			// enable touch events
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			System.out.println("Engine: onDestroy");
			// Stops the frame chain so no DRAW_MSG runs after the engine is gone.
			mHandler.removeMessages(DRAW_MSG);

			PreferenceManager.getDefaultSharedPreferences(My_Photo_Animated_LeafFallingService.this).unregisterOnSharedPreferenceChangeListener(
					this);

			// The sprite bitmaps are decoded once in onCreate, so they are recycled only here,
			// not when a surface is destroyed and made again.
			if (bitmap1 != null) {
				bitmap1.recycle();
				bitmap1 = null;
			}
			if (bitmap11 != null) {
				bitmap11.recycle();
				bitmap11 = null;
			}
			if (bitmap111 != null) {
				bitmap111.recycle();
				bitmap111 = null;
			}
			if (bitmap1111 != null) {
				bitmap1111.recycle();
				bitmap1111 = null;
			}
			if (bitmap11111 != null) {
				bitmap11111.recycle();
				bitmap11111 = null;
			}

			if (bitmap2 != null) {
				bitmap2.recycle();
				bitmap2 = null;
			}
			if (bitmap22 != null) {
				bitmap22.recycle();
				bitmap22 = null;
			}
			if (bitmap222 != null) {
				bitmap222.recycle();
				bitmap222 = null;
			}
			if (bitmap2222 != null) {
				bitmap2222.recycle();
				bitmap2222 = null;
			}

			if (bitmap3 != null) {
				bitmap3.recycle();
				bitmap3 = null;
			}
			if (bitmap33 != null) {
				bitmap33.recycle();
				bitmap33 = null;
			}
			if (bitmap333 != null) {
				bitmap333.recycle();
				bitmap333 = null;
			}
			if (bitmap3333 != null) {
				bitmap3333.recycle();
				bitmap3333 = null;
			}

			if (bitmap4 != null) {
				bitmap4.recycle();
				bitmap4 = null;
			}
			if (bitmap44 != null) {
				bitmap44.recycle();
				bitmap44 = null;
			}
			if (bitmap444 != null) {
				bitmap444.recycle();
				bitmap444 = null;
			}
			if (bitmap4444 != null) {
				bitmap4444.recycle();
				bitmap4444 = null;
			}

			if (bitmap5 != null) {
				bitmap5.recycle();
				bitmap5 = null;
			}
			if (bitmap55 != null) {
				bitmap55.recycle();
				bitmap55 = null;
			}
			if (bitmap555 != null) {
				bitmap555.recycle();
				bitmap555 = null;
			}
			if (bitmap5555 != null) {
				bitmap5555.recycle();
				bitmap5555 = null;
			}

			if (bitmap6 != null) {
				bitmap6.recycle();
				bitmap6 = null;
			}
			if (bitmap66 != null) {
				bitmap66.recycle();
				bitmap66 = null;
			}
			if (bitmap666 != null) {
				bitmap666.recycle();
				bitmap666 = null;
			}
			if (bitmap6666 != null) {
				bitmap6666.recycle();
				bitmap6666 = null;
			}

			if (bitmap7 != null) {
				bitmap7.recycle();
				bitmap7 = null;
			}
			if (bitmap77 != null) {
				bitmap77.recycle();
				bitmap77 = null;
			}
			if (bitmap777 != null) {
				bitmap777.recycle();
				bitmap777 = null;
			}
			if (bitmap7777 != null) {
				bitmap7777.recycle();
				bitmap7777 = null;
			}

			if (bitmap8 != null) {
				bitmap8.recycle();
				bitmap8 = null;
			}
			if (bitmap88 != null) {
				bitmap88.recycle();
				bitmap88 = null;
			}
			if (bitmap888 != null) {
				bitmap888.recycle();
				bitmap888 = null;
			}
			if (bitmap8888 != null) {
				bitmap8888.recycle();
				bitmap8888 = null;
			}
			if (bitmap88888 != null) {
				bitmap88888.recycle();
				bitmap88888 = null;
			}
			if (bitmap888888 != null) {
				bitmap888888.recycle();
				bitmap888888 = null;
			}

			if (bitmap9 != null) {
				bitmap9.recycle();
				bitmap9 = null;
			}
			if (bitmap99 != null) {
				bitmap99.recycle();
				bitmap99 = null;
			}
			if (bitmap999 != null) {
				bitmap999.recycle();
				bitmap999 = null;
			}
			if (bitmap9999 != null) {
				bitmap9999.recycle();
				bitmap9999 = null;
			}

			if (bitmap0 != null) {
				bitmap0.recycle();
				bitmap0 = null;
			}
			if (bitmap00 != null) {
				bitmap00.recycle();
				bitmap00 = null;
			}
			if (bitmap000 != null) {
				bitmap000.recycle();
				bitmap000 = null;
			}
			if (bitmap0000 != null) {
				bitmap0000.recycle();
				bitmap0000 = null;
			}
			super.onDestroy();
		}

		// detector touch
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
			// application context, not from an activity.
			if (showfallig3) {
				Context context = getApplicationContext();
				Intent springDragIntent = new Intent(context, My_Photo_Animated_LaunchSettings.class);
				springDragIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(springDragIntent);
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			// The touch position is updated only on down events; touched sprites read it in
			// drawPaper.
			touchX = e.getX();
			touchY = e.getY();

			Bitmap bitmap;

			int length = Math.min(amount, bubbleList.size());
			for (int i = 0; i < length; ++i) {
				ToUp bubble = bubbleList.get(i);
				bitmap = bubble.getBitmap();

				// Compares against the sprite's centre; a sprite within 80 px on both axes is
				// marked touched. A touch exactly on the centre column does not count.
				float x = bubble.getX() + (bitmap.getWidth() / 2f);
				float y = bubble.getY() + (bitmap.getHeight() / 2f);

				if (!bubble.isTouched() && Math.abs(x - touchX) <= 80
						&& Math.abs(y - touchY) <= 80 && x != touchX) {
					bubble.setTouched(true);
				}
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}
		
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// The launcher offset runs from 0 to 1 across home-screen pages; drawBackground
			// multiplies it by the display width.
			mOffset = xOffset;
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (key.equals("leaf_falling_speed")) {
				String sInterval = sharedPreferences.getString(key, "25");
				interval = Integer.parseInt(sInterval);
			}

			 else if (key.equals("leaf_number")) {
				String sAmount = sharedPreferences.getString(key, "40");
				amount = Integer.parseInt(sAmount);

			}
			
			else if (key.equals("leaf_color")) {
				// Clearing the list drops sprites of the old set; new ones appear from the next
				// 10th frame.
				colorFlag = sharedPreferences.getString(key, "2");
				bubbleList.removeAll(bubbleList);
			}

			 else if (key.equals("back_ground")) {
				backgroundFlag = sharedPreferences.getString(key, "5");
				// The background is reloaded at once so the next frame shows it.
				My_Photo_Animated_LeafSettingsActivity.bitmap = null;
				updateBackgroundForIndex(backgroundFlag);
			} else if (key.equals("showfallingdrops3")) {
				showfallig3 = sharedPreferences.getBoolean(key, true);
			} else if (key.equals("showflower")) {
				showflower = sharedPreferences.getBoolean(key, true);
			}

			
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// The surface size is the destination rectangle for a user-chosen background.
			this.width = width;
			this.height = height;
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
			super.onSurfaceCreated(surfaceHolder);
			System.out.println("Engine: onSurfaceCreate");

			try {
				Canvas c = surfaceHolder.lockCanvas();
				// The size is captured once per surface creation and read by every ToUp made
				// afterwards.
				heightOfCanvas = c.getHeight();
				widthOfCanvas = c.getWidth();
				System.out.println("Width = " + widthOfCanvas + ", Height = "
						+ heightOfCanvas);

				// The background must be decoded before the first DRAW_MSG, since drawBackground
				// draws it unconditionally when there is no user bitmap.
				updateBackgroundForIndex(backgroundFlag);

				surfaceHolder.unlockCanvasAndPost(c);

				// Starts the frame chain.
				mHandler.sendEmptyMessage(DRAW_MSG);
			} catch (Exception e) {
			}

		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
			System.out.println("Engine: onSurfaceDestroyed");
			// Stops the frame chain while there is no surface; onSurfaceCreated starts it again.
			mHandler.removeMessages(DRAW_MSG);

			super.onSurfaceDestroyed(surfaceHolder);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			// Passing events to the detector is what makes onDown and onDoubleTap fire.
			detector.onTouchEvent(event);
		}
	}

}
