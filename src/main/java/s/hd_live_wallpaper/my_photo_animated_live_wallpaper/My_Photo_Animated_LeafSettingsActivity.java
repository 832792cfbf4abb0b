/*
 * Builds the preference screen from R.xml.settings and wires its my_photo entry to the system
 * content picker for images. The picker's answer comes back in onActivityResult, which decodes the
 * chosen image into the public static bitmap.
 */
package s.hd_live_wallpaper.my_photo_animated_live_wallpaper;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.io.FileNotFoundException;

/**
 * Settings screen of the wallpaper. The preferences go to the default shared preferences, which
 * the engine listens to; a photo chosen here is kept in `bitmap`, which the engine draws in place
 * of the built-in background.
 */
public class My_Photo_Animated_LeafSettingsActivity extends PreferenceActivity {

	/**
	 * Static so other classes read it without a reference to this activity. It stays null until a
	 * pick succeeds, and a later cancelled pick leaves the previous photo in place.
	 */
	public static Bitmap bitmap;
	/**
	 * Request code sent with the picker and checked again on return, so results of other requests
	 * are ignored.
	 */
	private static final int PICK_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		findPreference("my_photo").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
				pickIntent.setType("image/*");
				startActivityForResult(pickIntent, PICK_PHOTO);
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result with no data intent changes nothing.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
			try {
				bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
