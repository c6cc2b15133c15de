/*
 * Builds either the launcher or the settings activity through Robolectric's full lifecycle setup
 * and prints what it shows to standard output. The launcher is printed as the text of every
 * TextView under its window's decor view. The settings are printed by walking the preference tree
 * depth-first, indenting each nested group by four spaces and marking disabled entries.
 */
package com.bradavex.planetspacklivewallpaper;

import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Opens the launcher screen (OpenApp) or the settings screen (WallpaperSettings) in Robolectric, as
 * the system would, and prints what it holds.
 * Run: mvn test -Dtest=ScreensExample -Dscreen=launcher   (or -Dscreen=settings)
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensExample {
	@Test
	public void run() {
		// Only the exact value settings picks the settings screen; an unset property or any other
		// value shows the launcher.
		if ("settings".equals(System.getProperty("screen", "launcher"))) {
			WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
			printPreferences(settings.getPreferenceScreen(), settings.getListView(), "");
		} else {
			OpenApp launcher = Robolectric.buildActivity(OpenApp.class).setup().get();
			printViews(launcher.getWindow().getDecorView(), "");
		}
	}

	static void printPreferences(PreferenceGroup group, ViewGroup list, String indent) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			if (preference instanceof PreferenceGroup) {
				System.out.println(indent + preference.getTitle());
				printPreferences((PreferenceGroup) preference, list, indent + "    ");
			} else if (preference.getTitle() == null) {
				// An untitled preference is inflated against the settings list, and the texts of
				// its views are printed after the indent and a button prefix.
				printViews(preference.getView(null, list), indent + "button ");
			} else {
				System.out.println(indent + preference.getTitle() + "  [" + preference.getKey() + "]"
						+ (preference.isEnabled() ? "" : "  (disabled)"));
			}
		}
	}

	static void printViews(View view, String prefix) {
		if (view instanceof TextView) System.out.println(prefix + "[" + ((TextView) view).getText() + "]");
		if (view instanceof ViewGroup) {
			// Children print in layout order, all with the same prefix, so deeper nesting adds no
			// indent.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printViews(((ViewGroup) view).getChildAt(i), prefix);
		}
	}
}
