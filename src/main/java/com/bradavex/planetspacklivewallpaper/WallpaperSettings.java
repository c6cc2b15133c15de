/*
 * Preference screen for the wallpaper, backed by a named SharedPreferences file. onCreate loads
 * the preference layout, registers this activity for preference changes and for clicks on the link
 * entries, and sets the element entry's title from its stored value. onSharedPreferenceChanged
 * repeats that titling when the element changes and shows toasts for theme save and load changes.
 * onClick and onPreferenceClick each turn a button or preference into an Intent that opens a web
 * page, a store page or a share chooser. The change listener is removed in onDestroy.
 */
package com.bradavex.planetspacklivewallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

public class WallpaperSettings extends PreferenceActivity 
implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener {
	private PreferenceManager prefManager;
	private ListPreference elementPref;
	/**
	 * Alternates between 0 and 1 to decide whether a save change shows its toast.
	 */
	int timerSaveCount = 0;
	int timerLoadCount = 0;

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefManager = getPreferenceManager();
		// Set before the XML is inflated, so the preferences load and store their values in this
		// named file rather than the default one.
		prefManager.setSharedPreferencesName("com.bradavex.planetspacklivewallpaper.settings");
		addPreferencesFromResource(R.xml.wallpaper_settings);
		prefManager.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// Six entries send their clicks to onPreferenceClick: Rate, More, the three getLW entries
		// and Buy.
		findPreference("Rate_pref").setOnPreferenceClickListener(this);
		findPreference("More_pref").setOnPreferenceClickListener(this);
		findPreference("getLW2_pref").setOnPreferenceClickListener(this);
		findPreference("getLW3_pref").setOnPreferenceClickListener(this);
		findPreference("getLW5_pref").setOnPreferenceClickListener(this);
		Preference BuyPref = prefManager.findPreference("Buy_pref");
		BuyPref.setOnPreferenceClickListener(this);
		
		PreferenceCategory HurricaneCategory = (PreferenceCategory) prefManager.findPreference("hurricane_cat");
		elementPref = (ListPreference) prefManager.findPreference("element_pref");
		// The element choice is stored as a string. A missing value counts as "0", and a
		// non-numeric value makes parseInt throw NumberFormatException.
		String val = prefManager.getSharedPreferences().getString("element_pref", "0");
		int intval = Integer.parseInt(val);
		String text = "";
		// "0" enables the hurricane category and gives the title "Element: HURRICANE". "1"
		// disables the category and gives "Element: PLANET RINGS". Any other number leaves the
		// category as it was, and the title reads "Element: ".
		switch (intval) {
		case 0:
			HurricaneCategory.setEnabled(true);
			text = "HURRICANE";
			break;
		case 1:
			HurricaneCategory.setEnabled(false);
			text = "PLANET RINGS";
			break;
		}
		elementPref.setTitle("Element: " + text);
		
	}
	
	@Override
	public final void onClick(View v) {
		// Maps the button id to an Intent; any other id returns before startActivity, so nothing
		// opens.
		Intent intent = null;
		  if (v.getId() == R.id.blogButton) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://novapixel.example"));
		  } else if (v.getId() == R.id.facebookButton) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://www.facebook.com/pages/NovaPixel/100000000000000?sk=wall"));
		  } else if (v.getId() == R.id.twitterButton) {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("http://twitter.com/NovaPixel"));
		  } else if (v.getId() == R.id.shareButton) {
				// The text is sent through a chooser so the user picks the sending app, and
				// FLAG_ACTIVITY_NEW_DOCUMENT opens the chosen target as its own document task.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Nova Pixel livewallpaper");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi, see this livewallpaper from NOVA PIXEL! https://play.google.com/store/apps/details?id=com.bradavex.planetspacklivewallpaper");
				intent = Intent.createChooser(sendIntent, "SHARE IT:");
		  } else {
				return;
		  }
		startActivity(intent);
	}

	@Override
	protected final void onResume() {
		super.onResume();
	}

	@Override
	protected final void onDestroy() {
		// Unregistered before super.onDestroy, so no change callback reaches this activity once it
		// is torn down.
		prefManager.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	    super.onDestroy();
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		Intent intent = null;
		// Keys are compared ignoring case, and each known key gets an ACTION_VIEW Intent; market:
		// URIs open a store app page.
		if( preference.getKey().compareToIgnoreCase( "icon_visit_pref" ) == 0 ) {			
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://novapixel.example"));
		}
		else if( preference.getKey().compareToIgnoreCase( "More_pref" ) == 0 ) {			
			intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://search?q=pub:bradavex.net" ) );
		}
		else if( preference.getKey().compareToIgnoreCase( "Rate_pref" ) == 0 ) {			
			intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.bradavex.planetspacklivewallpaper" ) );
		}
		else if( preference.getKey().compareToIgnoreCase( "Buy_pref" ) == 0 ) {			
			intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.bradavex.lw.ccc" ) );
		}
		else if( preference.getKey().compareToIgnoreCase( "getLW2_pref" ) == 0) {			
			intent = new Intent( Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bradavex.livewallpaper.nanoaquarium" ) );
		}
		else if( preference.getKey().compareToIgnoreCase( "getLW3_pref" ) == 0) {			
			intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.bradavex.lw.ccc" ) );
		}
		else if( preference.getKey().compareToIgnoreCase( "getLW5_pref" ) == 0 ) {			
			intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=com.bradavex.motionlivewallpaper" ) );
		}
		else {
			// Unknown keys open nothing. Every path returns true, which tells the framework the
			// click was handled.
			return true;
		}

		startActivity(intent);
		return true;
	}
	

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Retitles the element entry the same way onCreate does, reading the value back from the
		// preference manager's store.
		if( key.equalsIgnoreCase( "element_pref" ) ) {
		    PreferenceCategory HurricaneCategory = (PreferenceCategory) prefManager.findPreference("hurricane_cat");
			elementPref = (ListPreference) prefManager.findPreference("element_pref");
			String val = prefManager.getSharedPreferences().getString("element_pref", "0");
			int intval = Integer.parseInt(val);
			String text = "";
			switch (intval) {
			case 0:
				HurricaneCategory.setEnabled(true);
				text = "HURRICANE";
				break;
			case 1:
				HurricaneCategory.setEnabled(false);
				text = "PLANET RINGS";
				break;
			}
			elementPref.setTitle("Element: " + text);
		}
		else if( key.equalsIgnoreCase( "timerSave_pref" ) ) {
			// The save toast shows on every other change: the first change shows it and sets the
			// count to 1, the second only resets the count to 0, and the third shows it again.
			if (timerSaveCount != 0) { timerSaveCount = 0; return; }
			Toast.makeText(this, "\n\n Theme  SAVED  \n\n", Toast.LENGTH_SHORT).show();
			timerSaveCount++;
		}
		else if( key.equalsIgnoreCase( "timerLoad_pref" ) ) {
			// Loading follows the same alternation, using its own counter.
			if (timerLoadCount != 0) { timerLoadCount = 0; return; }
			Toast.makeText(this, "\n\n Theme LOADED  \n\n", Toast.LENGTH_SHORT).show();
			timerLoadCount++;
		}
		else if( key.equalsIgnoreCase( "timerBox_pref" ) ) {
		}
	}
}
