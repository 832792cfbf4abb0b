/*
 * Starts the settings screen and finishes at once, so this activity never shows a window of its
 * own and leaves no entry behind.
 */
package s.hd_live_wallpaper.my_photo_animated_live_wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by a double tap on the wallpaper: opens the settings screen and finishes.
 */
public class My_Photo_Animated_LaunchSettings extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, My_Photo_Animated_LeafSettingsActivity.class));
		finish();
	}
}
