/*
 * Runs an animated live wallpaper whose engine draws a background image and then a list of moving
 * sprite bitmaps on a frame loop driven by a Handler. When a surface is created, the engine reads
 * the canvas size into static fields, decodes the background and sends the first DRAW_MSG. Each
 * drawPaper call may add one sprite, updates and draws up to `amount` of them, and schedules the
 * next frame after `interval` ms. Preferences are read in onCreate and updated by the listener;
 * they choose the sprite set, background, speed, count and toggles. Touches go through a
 * GestureDetector that marks sprites near a press as touched, and a double tap can open settings.
 */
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

public class My_Photo_Animated_LeafFallingService extends WallpaperService {

	/**
	 * Holds only the engine from the latest onCreateEngine call, because each call replaces it;
	 * onDestroy drops the reference.
	 */
	private WallpaperEngine myEngine;
	/**
	 * Set from the locked canvas in onSurfaceCreated and passed to every new ToUp. Being static,
	 * the pair is shared by all engines of the service and stays 0 until a surface has been
	 * created.
	 */
	static int heightOfCanvas;
	static int widthOfCanvas;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		System.out.println("Service: onCreateEngine");
		myEngine = new WallpaperEngine();
		return myEngine;

	}

	@Override
	public void onDestroy() {
		myEngine = null;
		super.onDestroy();
	}

	/**
	 * Acts as its own preference listener and gesture listener, so the settings changes and the
	 * GestureDetector built in onCreate call back into this same instance and change the state the
	 * frame loop reads.
	 */
	private class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener,
			GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

		private final boolean toLeft;
		private final boolean toRight;
		/**
		 * Display size from resource metrics, fixed at construction; it drives background scaling
		 * and the parallax shift, while width and height below come from the surface.
		 */
		private final int mDisplayWidth;
		private final int mDisplayHeight;
		/**
		 * Latest horizontal wallpaper offset from onOffsetsChanged. drawBackground shifts by
		 * -mDisplayWidth * mOffset, so on a 1080 px display an offset of 0.5 moves the background
		 * 540 px left.
		 */
		float mOffset;
		
		/**
		 * Surface size from onSurfaceChanged, used only to stretch the settings-activity bitmap;
		 * both are 0 before the first onSurfaceChanged.
		 */
		int width;
		int height;
		Point screenSize = new Point();

		/**
		 * Sprites in creation order. The list grows by one on every tenth frame until it holds
		 * MAX_SIZE entries, and it is emptied only when the leaf_color preference changes.
		 */
		private ArrayList<ToUp> bubbleList;
		/**
		 * Selects the sprite set, "1" to "10", that each new sprite is drawn from.
		 */
		private String colorFlag;
		private String colorFlag2;
		private String backgroundFlag;
		private boolean fallingDown;
		boolean doubleTapOpensSettings;
		private Bitmap balloon1, balloon2, balloon3, balloon4, balloon5;
		private Bitmap bubble1, bubble2, bubble3, bubble4;
		private Bitmap circle1, circle2, circle3, circle4;
		private Bitmap dall1, dall2, dall3, dall4;
		private Bitmap feather1, feather2, feather3, feather4;
		private Bitmap loveBalloon, loveBalloon1, loveBalloon3, loveBalloon2;
		private Bitmap snow1, snow2, snow3, snow4;
		private Bitmap star1, star2, star3, star4, star5,
				star6;
		private Bitmap secondStar1, secondStar2, secondStar3, secondStar4;
		private Bitmap leaf1, leaf2, leaf3, leaf4;
		/**
		 * Built-in background produced by updateBackgroundForIndex; it is recycled before each
		 * replacement and drawn only while no settings-activity bitmap is set.
		 */
		private Bitmap backgroundBitmap;

		private Paint paint;
		boolean showSprites;

		/**
		 * Position of the last press, -1 until the first touch; every touched sprite receives it
		 * on every frame, not only on the frame of the press.
		 */
		private float touchX, touchY;
		/**
		 * Delay in milliseconds between frames, parsed from "leaf_falling_speed" (default 25); a
		 * larger value gives fewer frames per second and so slower motion and slower spawning.
		 */
		private int interval;
		/**
		 * Number of sprites from the head of the list that are updated, drawn and hit-tested;
		 * parsed from "leaf_number" (default 40).
		 */
		private int amount;
		private static final int MAX_SIZE = 101;
		/**
		 * Frame counter. Starting at -1 makes the first frame 0, so a sprite spawns at once.
		 * Wrapping at 10000, a multiple of 10, keeps the every-tenth-frame spawn rhythm unbroken.
		 */
		private int count;
		private Random rand;
		private float bgX = 0;

		private GestureDetector detector;
		/**
		 * Created without a Looper, so it is bound to the looper of the thread that builds the
		 * engine, and every drawPaper call runs on that thread.
		 */
		private Handler mHandler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DRAW_MSG:

					// A NullPointerException from drawPaper leads to one more immediate call; if
					// that call throws as well, the exception leaves handleMessage.
					try {
						drawPaper();
					} catch (NullPointerException e) {
						drawPaper();
					}
					break;
				}
			}
		};
		/**
		 * The only message kind; removeMessages(DRAW_MSG) in onSurfaceDestroyed and onDestroy
		 * therefore cancels every pending frame.
		 */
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
		 * Draws the built-in background scrolled by the wallpaper offset, or, while the settings
		 * activity's static bitmap is set, stretches that bitmap over the whole surface with no
		 * scrolling.
		 */
		private void drawBackground(Canvas c) {
			if (My_Photo_Animated_LeafSettingsActivity.bitmap == null) {

				c.save();

				// Translating inside save/restore keeps the shift from affecting the sprites that
				// are drawn afterwards on the same canvas.
				float xPixelOffset = -mDisplayWidth * mOffset;
				c.translate(xPixelOffset, 0);
				c.drawBitmap(backgroundBitmap, 0, 0, null);
				c.restore();

			} else {
				// The source is the full bitmap and the destination is the full surface, so the
				// aspect ratio is not kept; for example, a 500x800 photo on a 1080x1920 surface is
				// scaled by 2.16 across and 2.4 down.
				Rect src = new Rect(0, 0,
						My_Photo_Animated_LeafSettingsActivity.bitmap.getWidth(), My_Photo_Animated_LeafSettingsActivity.bitmap.getHeight());
				Rect dst = new Rect(0, 0, width, height);
				c.drawBitmap(My_Photo_Animated_LeafSettingsActivity.bitmap, src, dst, null);

			}
		}

		/**
		 * Renders one frame: it may spawn a sprite, clears and draws the background, advances and
		 * draws the sprites, then always schedules the next call.
		 */
		private void drawPaper() {

			count++;
			if (count >= 10000) {
				count = 0;
			}

			// With the default 25 ms interval this is about one new sprite every 250 ms plus
			// drawing time, so the list reaches 101 entries after 101 spawns and then stops
			// growing.
			if (count % 10 == 0) {
				if (bubbleList.size() < MAX_SIZE) {
					// bubble1 is used when colorFlag matches none of "1" to "10".
					Bitmap bitmapTmp = bubble1;
					// Flags "1", "2" and "6" clear fallingDown and the rest set it. The value
					// goes to handleFalling for every untouched sprite on screen, not only the new
					// one.
					if (colorFlag.equals("1")) {
						fallingDown = false;
						// nextInt(5) returns 0 to 4, so adding 1 matches cases 1 to 5 and every
						// bitmap in the set can be chosen; the other sets follow the same pattern
						// with their own counts.
						int random= rand.nextInt(5)+1;
						switch(random){
						case 1:bitmapTmp = balloon1;
						break;
						case 2:bitmapTmp = balloon2;
						break;
						case 3:bitmapTmp = balloon3;
						break;
						case 4:bitmapTmp = balloon4;
						break;
						case 5:bitmapTmp = balloon5;
						break;
						} 
					} else if (colorFlag.equals("2")) {
						fallingDown = false;
						int random= rand.nextInt(4)+1;
						switch(random){
						case 1:bitmapTmp = bubble1;
						break;
						case 2:bitmapTmp = bubble2;
						break;
						case 3:bitmapTmp = bubble3;
						break;
						case 4:bitmapTmp = bubble4;
						break;
						} 
					} else if (colorFlag.equals("3")) {
						fallingDown=true;
						int random= rand.nextInt(4)+1;
						switch(random){
						case 1:bitmapTmp = circle1;
						break;
						case 2:bitmapTmp = circle2;
						break;
						case 3:bitmapTmp = circle3;
						break;
						case 4:bitmapTmp = circle4;
						break;
						}  
					} else if (colorFlag.equals("4")) {
						fallingDown=true;
						int random= rand.nextInt(4)+1;
						switch(random){
						case 1:bitmapTmp = dall1;
						break;
						case 2:bitmapTmp = dall2;
						break;
						case 3:bitmapTmp = dall3;
						break;
						case 4:bitmapTmp = dall4;
						break;
						} 
					} else if (colorFlag.equals("5")) {
						fallingDown=true;
						int random= rand.nextInt(4)+1;
						switch(random){
						case 1:bitmapTmp = feather1;
						break;
						case 2:bitmapTmp = feather2;
						break;
						case 3:bitmapTmp = feather3;
						break;
						case 4:bitmapTmp = feather4;
						break;
						}
					} else if (colorFlag.equals("6")) {
						fallingDown=false;
						int random= rand.nextInt(4)+1;
						switch(random){
						case 1:bitmapTmp = loveBalloon;
						break;
						case 2:bitmapTmp = loveBalloon1;
						break;
						case 3:bitmapTmp = loveBalloon3;
						break;
						case 4:bitmapTmp = loveBalloon2;
						break;
						}
					} else if (colorFlag.equals("7")) {
						fallingDown=true;
						int random= rand.nextInt(4)+1;
						switch(random){
						case 1:bitmapTmp = snow1;
						break;
						case 2:bitmapTmp = snow2;
						break;
						case 3:bitmapTmp = snow3;
						break;
						case 4:bitmapTmp = snow4;
						break;
						} 
					} else if (colorFlag.equals("8")) {
						fallingDown=true;
						int random= rand.nextInt(6)+1;
						switch(random){
						case 1:bitmapTmp = star1;
						break;
						case 2:bitmapTmp = star2;
						break;
						case 3:bitmapTmp = star3;
						break;
						case 4:bitmapTmp = star4;
						break;
						case 5:bitmapTmp = star5;
						break;
						case 6:bitmapTmp = star6;
						break;
						} 
					} else if (colorFlag.equals("9")) {
						fallingDown=true;
						int random= rand.nextInt(4)+1;
						switch(random){
						case 1:bitmapTmp = secondStar1;
						break;
						case 2:bitmapTmp = secondStar2;
						break;
						case 3:bitmapTmp = secondStar3;
						break;
						case 4:bitmapTmp = secondStar4;
						break;
						}
					} else if (colorFlag.equals("10")) {
						fallingDown=true;
						int random= rand.nextInt(4)+1;
						switch(random){
						case 1:bitmapTmp = leaf1;
						break;
						case 2:bitmapTmp = leaf2;
						break;
						case 3:bitmapTmp = leaf3;
						break;
						case 4:bitmapTmp = leaf4;
						break;
						}
					}
					// Each sprite keeps the bitmap chosen now, so sprites already in the list keep
					// their set until the list is cleared.
					bubbleList.add(new ToUp(bitmapTmp, heightOfCanvas, widthOfCanvas));
				}

			}

			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				// Clearing to black first means that any part of the surface not covered by the
				// shifted background shows black rather than the previous frame.
				c.drawRGB(0, 0, 0);
				drawBackground(c);
				// For example, with amount 40 and 101 sprites only the first 40 move and draw; the
				// other 61 stay in the list, frozen and hidden, until amount is raised.
				int length = Math.min(amount, bubbleList.size());

				// With showSprites off, only the background is drawn, but frames keep being
				// scheduled.
				if(showSprites){
					for (int i = 0; i < length; ++i) {

						ToUp bubble = bubbleList.get(i);
	
						// A touched sprite is moved by handleTouched with the last press position
						// instead of by handleFalling, and it stays touched until ToUp itself
						// changes that.
						if (bubble.isTouched()) {
							bubble.handleTouched(touchX, touchY);
						} else {
							bubble.handleFalling(fallingDown);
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
		 * Recycles the current background and then decodes the drawable for flag "0" to "7". Any
		 * other flag leaves backgroundBitmap null.
		 */
		private void updateBackgroundForIndex(String flag) {

			// Freeing the old pixels before decoding lowers peak memory, since the decoded
			// background is scaled to at least twice the display width.
			if (null != backgroundBitmap && !backgroundBitmap.isRecycled()) {
				System.out.println("Bitmap will be recycled!");

				backgroundBitmap.recycle();
				backgroundBitmap = null;
			}

			Resources res = getResources();
			if (flag.equals("0")) {
				backgroundBitmap = decodeSampledBitmapFromResource(res,
						R.drawable.background_1);
			} else if (flag.equals("1")) {
				backgroundBitmap = decodeSampledBitmapFromResource(res,
						R.drawable.background_2);
			} else if (flag.equals("2")) {
				backgroundBitmap = decodeSampledBitmapFromResource(res,
						R.drawable.background_3);
			} else if (flag.equals("3")) {
				backgroundBitmap = decodeSampledBitmapFromResource(res,
						R.drawable.background_4);
			} else if (flag.equals("4")) {
				backgroundBitmap = decodeSampledBitmapFromResource(res,
						R.drawable.background_5);
			} else if (flag.equals("5")) {
				backgroundBitmap = decodeSampledBitmapFromResource(res,
						R.drawable.background_6);
			} else if (flag.equals("6")) {
				backgroundBitmap = decodeSampledBitmapFromResource(res,
						R.drawable.background_7);
			}  if (flag.equals("7")) {
				backgroundBitmap = decodeSampledBitmapFromResource(res,
						R.drawable.background_8);
			}
		}

		/**
		 * Reads the image size without decoding pixels, picks a scale, then decodes the image in
		 * full and rescales it, or keeps it unscaled when memory stays short. For a 1080x1920
		 * display and a 720x1280 image, the scale is 3.0 and the result is 2160x3840.
		 */
		public Bitmap decodeSampledBitmapFromResource(Resources res, int resId) {
			BitmapFactory.Options options = new BitmapFactory.Options();

			// With inJustDecodeBounds set, this call returns no pixels and only fills outWidth and
			// outHeight, which are enough to compute the scale cheaply.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);

			final int height = options.outHeight;
			final int width = options.outWidth;

			float scale = getScaleDimension(options, width, height);

			// The cast truncates, so a scaled size of 2159.9 becomes 2159.
			int scaledWidth = (int) (width * scale);
			int scaledHeight = (int) (scale * height);

			// A fresh Options object is needed here, because the first one still has
			// inJustDecodeBounds set and would make this decode return no bitmap.
			BitmapFactory.Options options1 = new BitmapFactory.Options();
			options1.inDither = false;
			options1.inPurgeable = true;
			options1.inInputShareable = true;

			Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options1);

			// Scaling is tried up to three times, half a second apart, for memory to free; after
			// that the unscaled image is kept.
			for (int tries = 0; tries < 3; tries++) {
				try {

					// Passing false for filter selects nearest-pixel sampling. On success the
					// scaled copy replaces the reference to the full-size decode.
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

			// First fit the image to the display height. For example, with a 1080x1920 display and
			// a 2000x1280 image, the scale is 1.5, the width becomes 3000, which is at least 2160,
			// so 1.5 is kept and the result is 3000x1920.
			float scale = mDisplayHeight / (float) height;

			int constraintDisplayWidth = mDisplayWidth * 2;

			if (width * scale < constraintDisplayWidth) {
				scale = constraintDisplayWidth / (float) width;
			}

			return scale;
		}

		/**
		 * Decodes the bitmaps of all ten sprite sets at once, whatever colorFlag is, so switching
		 * sets later needs no decoding, and then loads every preference the frame loop reads.
		 */
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			System.out.println("Engine: onCreate");

			bubbleList = new ArrayList<ToUp>();

			balloon1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.ballon_1);
			balloon2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.ballon_2);
			balloon3 = BitmapFactory.decodeResource(getResources(),
					R.drawable.ballon_3);
			balloon4 = BitmapFactory.decodeResource(getResources(),
					R.drawable.ballon_4);
			balloon5 = BitmapFactory.decodeResource(getResources(),
					R.drawable.ballon_5);
			bubble1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.bubble_1);
			bubble2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.bubble_2);
			bubble3 = BitmapFactory.decodeResource(getResources(),
					R.drawable.bubble_3);
			bubble4 = BitmapFactory.decodeResource(getResources(),
					R.drawable.bubble_4);

			circle1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.cir_1);
			circle2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.cir_2);
			circle3 = BitmapFactory.decodeResource(getResources(),
					R.drawable.cir_3);
			circle4 = BitmapFactory.decodeResource(getResources(),
					R.drawable.cir_4);

			dall1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.dall_1);
			dall2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.dall_2);
			dall3 = BitmapFactory.decodeResource(getResources(),
					R.drawable.dall_3);
			dall4 = BitmapFactory.decodeResource(getResources(),
					R.drawable.dall_4);

			feather1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.feather_1);
			feather2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.feather_2);
			feather3 = BitmapFactory.decodeResource(getResources(),
					R.drawable.feather_3);
			feather4 = BitmapFactory.decodeResource(getResources(),
					R.drawable.feather_4);

			loveBalloon = BitmapFactory.decodeResource(getResources(),
					R.drawable.love_ballon_);
			loveBalloon1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.love_ballon_1);
			loveBalloon3 = BitmapFactory.decodeResource(getResources(),
					R.drawable.love_ballon_3);
			loveBalloon2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.love_ballon_2);

			snow1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.snow_1);
			snow2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.snow_2);
			snow3 = BitmapFactory.decodeResource(getResources(),
					R.drawable.snow_3);
			snow4 = BitmapFactory.decodeResource(getResources(),
					R.drawable.snow_4);

			star1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star1);
			star2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star2);
			star3 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star3);
			star4 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star4);
			star5 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star5);
			star6 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star6);

			secondStar1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star_1);
			secondStar2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star_2);
			secondStar3 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star_3);
			secondStar4 = BitmapFactory.decodeResource(getResources(),
					R.drawable.star_4);
			
			leaf1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf_1);
			leaf2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf_2);
			leaf3 = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf_3);
			leaf4 = BitmapFactory.decodeResource(getResources(),
					R.drawable.leaf_4);

			paint = new Paint();
			paint.setAntiAlias(true);
			count = -1;
			rand = new Random();

			// The engine passes itself as the listener; because it also implements
			// OnDoubleTapListener, the detector reports double taps to onDoubleTap as well.
			detector = new GestureDetector(this);
			touchX = -1;
			touchY = -1;

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(My_Photo_Animated_LeafFallingService.this);
			preferences.registerOnSharedPreferenceChangeListener(this);

			String sInterval = preferences.getString("leaf_falling_speed", "25");

			String sAmount = preferences.getString("leaf_number", "40");

			// Integer.parseInt throws NumberFormatException if a stored preference string is not a
			// plain integer.
			interval = Integer.parseInt(sInterval);
			amount = Integer.parseInt(sAmount);

			doubleTapOpensSettings = preferences.getBoolean("showfallingdrops3", true);
			colorFlag = preferences.getString("leaf_color", "2");

			// Only the flag is read here; the background itself is decoded in onSurfaceCreated,
			// once a surface exists.
			backgroundFlag = preferences.getString("back_ground", "5");
			showSprites = preferences.getBoolean("showflower", true);

			// enable touch events
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() {
			System.out.println("Engine: onDestroy");
			// Pending frames are removed before the bitmaps are recycled below, so a queued
			// DRAW_MSG cannot draw a recycled bitmap.
			mHandler.removeMessages(DRAW_MSG);

			PreferenceManager.getDefaultSharedPreferences(My_Photo_Animated_LeafFallingService.this).unregisterOnSharedPreferenceChangeListener(
					this);

			// The sprite bitmaps are decoded once in onCreate, so they are recycled only here,
			// not when a surface is destroyed and made again.
			if (balloon1 != null) {
				balloon1.recycle();
				balloon1 = null;
			}
			if (balloon2 != null) {
				balloon2.recycle();
				balloon2 = null;
			}
			if (balloon3 != null) {
				balloon3.recycle();
				balloon3 = null;
			}
			if (balloon4 != null) {
				balloon4.recycle();
				balloon4 = null;
			}
			if (balloon5 != null) {
				balloon5.recycle();
				balloon5 = null;
			}

			if (bubble1 != null) {
				bubble1.recycle();
				bubble1 = null;
			}
			if (bubble2 != null) {
				bubble2.recycle();
				bubble2 = null;
			}
			if (bubble3 != null) {
				bubble3.recycle();
				bubble3 = null;
			}
			if (bubble4 != null) {
				bubble4.recycle();
				bubble4 = null;
			}

			if (circle1 != null) {
				circle1.recycle();
				circle1 = null;
			}
			if (circle2 != null) {
				circle2.recycle();
				circle2 = null;
			}
			if (circle3 != null) {
				circle3.recycle();
				circle3 = null;
			}
			if (circle4 != null) {
				circle4.recycle();
				circle4 = null;
			}

			if (dall1 != null) {
				dall1.recycle();
				dall1 = null;
			}
			if (dall2 != null) {
				dall2.recycle();
				dall2 = null;
			}
			if (dall3 != null) {
				dall3.recycle();
				dall3 = null;
			}
			if (dall4 != null) {
				dall4.recycle();
				dall4 = null;
			}

			if (feather1 != null) {
				feather1.recycle();
				feather1 = null;
			}
			if (feather2 != null) {
				feather2.recycle();
				feather2 = null;
			}
			if (feather3 != null) {
				feather3.recycle();
				feather3 = null;
			}
			if (feather4 != null) {
				feather4.recycle();
				feather4 = null;
			}

			if (loveBalloon != null) {
				loveBalloon.recycle();
				loveBalloon = null;
			}
			if (loveBalloon1 != null) {
				loveBalloon1.recycle();
				loveBalloon1 = null;
			}
			if (loveBalloon3 != null) {
				loveBalloon3.recycle();
				loveBalloon3 = null;
			}
			if (loveBalloon2 != null) {
				loveBalloon2.recycle();
				loveBalloon2 = null;
			}

			if (snow1 != null) {
				snow1.recycle();
				snow1 = null;
			}
			if (snow2 != null) {
				snow2.recycle();
				snow2 = null;
			}
			if (snow3 != null) {
				snow3.recycle();
				snow3 = null;
			}
			if (snow4 != null) {
				snow4.recycle();
				snow4 = null;
			}

			if (star1 != null) {
				star1.recycle();
				star1 = null;
			}
			if (star2 != null) {
				star2.recycle();
				star2 = null;
			}
			if (star3 != null) {
				star3.recycle();
				star3 = null;
			}
			if (star4 != null) {
				star4.recycle();
				star4 = null;
			}
			if (star5 != null) {
				star5.recycle();
				star5 = null;
			}
			if (star6 != null) {
				star6.recycle();
				star6 = null;
			}

			if (secondStar1 != null) {
				secondStar1.recycle();
				secondStar1 = null;
			}
			if (secondStar2 != null) {
				secondStar2.recycle();
				secondStar2 = null;
			}
			if (secondStar3 != null) {
				secondStar3.recycle();
				secondStar3 = null;
			}
			if (secondStar4 != null) {
				secondStar4.recycle();
				secondStar4 = null;
			}

			if (leaf1 != null) {
				leaf1.recycle();
				leaf1 = null;
			}
			if (leaf2 != null) {
				leaf2.recycle();
				leaf2 = null;
			}
			if (leaf3 != null) {
				leaf3.recycle();
				leaf3 = null;
			}
			if (leaf4 != null) {
				leaf4.recycle();
				leaf4 = null;
			}
			super.onDestroy();
		}

		// detector touch
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
			// application context rather than from an activity. The method returns true whether or
			// not settings open.
			if (doubleTapOpensSettings) {
				Context context = getApplicationContext();
				Intent settingsIntent = new Intent(context, My_Photo_Animated_LaunchSettings.class);
				settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(settingsIntent);
			}
			return true;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		/**
		 * Hit-tests the first `amount` sprites against the press. For example, a sprite at
		 * (100,200) with a 60x40 bitmap has its centre at (130,220); a press at (180,250) is 50
		 * and 30 px away, inside the 80 px box, so the sprite becomes touched. A centre x exactly
		 * equal to the press x is skipped.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			touchX = e.getX();
			touchY = e.getY();

			Bitmap bitmap;

			int length = Math.min(amount, bubbleList.size());
			for (int i = 0; i < length; ++i) {
				ToUp bubble = bubbleList.get(i);
				bitmap = bubble.getBitmap();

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
			// Stored for drawBackground; it takes effect on the next frame.
			mOffset = xOffset;
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		/**
		 * Each key updates one field, and the next frame uses the new value; speed and count need
		 * no restart because drawPaper reads interval and amount on every call.
		 */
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
				colorFlag = sharedPreferences.getString(key, "2");
				// Clearing the list removes the sprites of the old set at once; sprites of the new
				// set then reappear one per ten frames.
				bubbleList.clear();
			}

			 else if (key.equals("back_ground")) {
				backgroundFlag = sharedPreferences.getString(key, "5");
				// Dropping the settings-activity bitmap makes drawBackground switch to the newly
				// decoded built-in background.
				My_Photo_Animated_LeafSettingsActivity.bitmap = null;
				updateBackgroundForIndex(backgroundFlag);
			} else if (key.equals("showfallingdrops3")) {
				doubleTapOpensSettings = sharedPreferences.getBoolean(key, true);
			} else if (key.equals("showflower")) {
				showSprites = sharedPreferences.getBoolean(key, true);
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
			// Kept only for stretching the settings-activity bitmap in drawBackground.
			this.width = width;
			this.height = height;
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
			super.onSurfaceCreated(surfaceHolder);
			System.out.println("Engine: onSurfaceCreate");

			try {
				// The canvas is locked only to read its size; the background is decoded while it
				// is held, and it is posted without drawing anything on it.
				Canvas c = surfaceHolder.lockCanvas();
				heightOfCanvas = c.getHeight();
				widthOfCanvas = c.getWidth();
				System.out.println("Width = " + widthOfCanvas + ", Height = "
						+ heightOfCanvas);

				updateBackgroundForIndex(backgroundFlag);

				surfaceHolder.unlockCanvasAndPost(c);

				// Starts the frame chain. If anything above throws, the exception is dropped and
				// no DRAW_MSG is sent, so no frames run until the next surface creation.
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
			// Every event goes to the detector, which calls onDown, onDoubleTap and the other
			// listener methods of this engine.
			detector.onTouchEvent(event);
		}
	}

}
