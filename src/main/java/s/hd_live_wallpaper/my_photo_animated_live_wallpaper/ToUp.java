/*
 * Each sprite keeps its own position and a speed fixed at construction, and the canvas size is
 * fixed then too, so a resized canvas needs new sprites. The touched flag is only cleared here.
 * Setting it, and choosing once a frame between handleFalling and handleTouched before drawLeaf,
 * is left to the caller.
 */
package s.hd_live_wallpaper.my_photo_animated_live_wallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * One sprite of the wallpaper. It starts at a random place on the canvas with a speed of its own,
 * rises or falls each frame, and flies away from a touch. A sprite that leaves the canvas comes
 * back in from the opposite edge at a new random x.
 */
public class ToUp {

	private final Bitmap bitmap;
	private final int heightOfCanvas;
	private final int widthOfCanvas;
	private final Random rand = new Random();
	private final float speed;
	private float x, y;
	private boolean touched;

	public ToUp(Bitmap bitmap, int heightOfCanvas, int widthOfCanvas) {
		this.bitmap = bitmap;
		this.heightOfCanvas = heightOfCanvas;
		this.widthOfCanvas = widthOfCanvas;
		// 2 to 5 px a frame.
		speed = rand.nextInt(4) + 2;
		x = randomX();
		y = rand.nextInt(heightOfCanvas);
	}

	// Keeps the whole bitmap within the canvas width.
	private float randomX() {
		// nextInt needs a positive bound, so the canvas must be at least as wide as the bitmap.
		// For example, a canvas 320 wide and a bitmap 40 wide give x from 0 to 280.
		return rand.nextInt(widthOfCanvas - bitmap.getWidth() + 1);
	}

	public void handleFalling(boolean fallingDown) {
		if (fallingDown) {
			y += speed;
			if (y > heightOfCanvas) {
				// Restarts fully hidden just above the top edge, so it slides in rather than
				// popping up.
				y = -bitmap.getHeight();
				x = randomX();
			}
		} else {
			y -= speed;
			// Wraps only once the whole bitmap is above the top, then restarts at the bottom edge.
			if (y < -bitmap.getHeight()) {
				y = heightOfCanvas;
				x = randomX();
			}
		}
	}

	/**
	 * Moves the sprite three times as fast as it falls, along the line from the touch point
	 * through its centre. Once off the canvas it is untouched again, and handleFalling brings it
	 * back.
	 */
	public void handleTouched(float touchX, float touchY) {
		float dx = x + bitmap.getWidth() / 2f - touchX;
		float dy = y + bitmap.getHeight() / 2f - touchY;
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		// The step is 3 × speed along the unit vector. With speed 4 and a touch 30 px right of and
		// 40 px above the centre, dx = -30, dy = 40 and distance = 50, so x moves by -7.2 and y by
		// +9.6.
		x += 3 * speed * dx / distance;
		y += 3 * speed * dy / distance;
		if (x < -bitmap.getWidth() || x > widthOfCanvas || y < -bitmap.getHeight() || y > heightOfCanvas) {
			touched = false;
		}
	}

	public void drawLeaf(Canvas canvas, Paint paint) {
		canvas.drawBitmap(bitmap, x, y, paint);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
	}
}
