/*
 * A launcher activity that inflates open_app and gives each of its two buttons a listener object
 * holding this activity. The open action starts the system's live-wallpaper change screen with
 * this app's WallpaperService named as the component.
 */
package com.bradavex.planetspacklivewallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/** The launcher screen: one button opens the wallpaper's preview, the other its settings. */
public final class OpenApp extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_app);
		findViewById(R.id.openButton).setOnClickListener(new OpenAppClickListener(this));
		findViewById(R.id.settingsButton).setOnClickListener(new SettingsClickListener(this));
	}

	/** Opens the system's live-wallpaper preview for this wallpaper. */
	void onOpenClick() {
		// The component extra names WallpaperService in this package, so the system's change
		// screen opens a preview of this wallpaper instead of the full list.
		startActivity(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(
				WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, WallpaperService.class)));
	}
}
