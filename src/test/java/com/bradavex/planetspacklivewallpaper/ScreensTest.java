/*
 * Tests the settings screen and the launcher under Robolectric. It covers titles and enabled state
 * following the element choice, link entries and social buttons starting the expected intents,
 * toast counts for theme slots, and rows of the icon list adapter. The shadow activity hands out
 * each started intent only once, so every click is checked straight after it.
 */
package com.bradavex.planetspacklivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.wallpaper.render.IconIds;
import app.wallpaper.render.ListItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	static WallpaperSettings settings() {
		return Robolectric.buildActivity(WallpaperSettings.class).setup().get();
	}

	static String opened(WallpaperSettings screen) {
		// Returns the data URI of the next intent the screen started. If none was started,
		// getData() is called on null and throws.
		return shadowOf(screen).getNextStartedActivity().getData().toString();
	}

	@Test
	public void elementChoiceRetitlesAndTogglesTheHurricaneSettings() {
		// The default element titles the entry HURRICANE and enables the thunder option. Value 1
		// gives PLANET RINGS and disables it.
		WallpaperSettings screen = settings();
		ListPreference element = (ListPreference) screen.findPreference("element_pref");
		Preference thunder = screen.findPreference("thundersBox_pref");
		assertEquals("Element: HURRICANE", element.getTitle());
		assertTrue(thunder.isEnabled());
		element.setValue("1");
		assertEquals("1", Host.prefs().getString("element_pref", ""));
		assertEquals("Element: PLANET RINGS", element.getTitle());
		assertFalse(thunder.isEnabled());
		element.setValue("2"); // neither: no name, the category stays as it was
		assertEquals("Element: ", element.getTitle());
		assertFalse(thunder.isEnabled());
	}

	@Test
	public void linkEntriesOpenTheirStorePages() {
		WallpaperSettings screen = settings();
		// Each pair is a preference key and the required ending of the store link its click opens.
		String[][] links = { { "Rate_pref", "details?id=com.bradavex.planetspacklivewallpaper" }, { "More_pref", "search?q=pub:bradavex.net" },
				{ "getLW2_pref", "nanoaquarium" }, { "getLW3_pref", "lw.ccc" }, { "getLW5_pref", "motionlivewallpaper" },
				{ "Buy_pref", "lw.ccc" } };
		for (String[] link : links) {
			Preference preference = screen.findPreference(link[0]);
			assertTrue(preference.getOnPreferenceClickListener().onPreferenceClick(preference));
			String page = opened(screen);
			assertTrue(page, page.startsWith("market://") && page.endsWith(link[1]));
		}
		// A key with no link is still reported as handled (true) but starts nothing.
		Preference unknown = new Preference(screen);
		unknown.setKey("unknown_pref");
		assertTrue(screen.onPreferenceClick(unknown));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void socialButtonsOpenTheirPagesOrShare() {
		WallpaperSettings screen = settings();
		// The social row is the last entry of the last group. getView builds it so its buttons can
		// be clicked.
		PreferenceGroup links = (PreferenceGroup) screen.getPreferenceScreen().getPreference(screen.getPreferenceScreen().getPreferenceCount() - 1);
		View row = links.getPreference(links.getPreferenceCount() - 1).getView(null, screen.getListView());
		row.findViewById(R.id.blogButton).performClick();
		assertEquals("http://novapixel.example", opened(screen));
		row.findViewById(R.id.facebookButton).performClick();
		assertTrue(opened(screen).startsWith("http://www.facebook.com/"));
		row.findViewById(R.id.twitterButton).performClick();
		assertEquals("http://twitter.com/NovaPixel", opened(screen));
		// Share starts a chooser that wraps an ACTION_SEND intent, not a page.
		row.findViewById(R.id.shareButton).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	@Test
	public void choosingAThemeSlotToastsOnce() {
		// With a Host running, each slot choice through the list preference gives exactly one
		// toast: three in all.
		new Host(480, 800);
		WallpaperSettings screen = settings();
		((ListPreference) screen.findPreference("timerSave_pref")).setValue("1");
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("\n\n Theme  SAVED  \n\n", ShadowToast.getTextOfLatestToast());
		((ListPreference) screen.findPreference("timerLoad_pref")).setValue("1");
		assertEquals(2, ShadowToast.shownToastCount());
		((ListPreference) screen.findPreference("timerSave_pref")).setValue("2");
		assertEquals(3, ShadowToast.shownToastCount());
	}

	@Test
	public void toastCountersAlternate() {
		WallpaperSettings screen = settings();
		String[] slots = { "1", "2", "3" };
		// Without a Host, three direct saves give two toasts, and three loads add two more.
		for (String slot : slots) Host.prefs().edit().putString("timerSave_pref", slot).commit();
		assertEquals(2, ShadowToast.shownToastCount());
		for (String slot : slots) Host.prefs().edit().putString("timerLoad_pref", slot).commit();
		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals("\n\n Theme LOADED  \n\n", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void launcherButtonsOpenThePreviewAndTheSettings() {
		// The open button must start the live-wallpaper change action preset to this app's
		// WallpaperService. The settings button must start WallpaperSettings by class name.
		OpenApp launcher = Robolectric.buildActivity(OpenApp.class).setup().get();
		launcher.findViewById(R.id.openButton).performClick();
		Intent preview = shadowOf(launcher).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
		assertEquals(new ComponentName(launcher, WallpaperService.class),
				preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		launcher.findViewById(R.id.settingsButton).performClick();
		assertEquals(WallpaperSettings.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listRowsShowTheLabelBesideTheSetsImage() {
		OpenApp activity = Robolectric.buildActivity(OpenApp.class).setup().get();
		// For both icon sets, row 0 must show the label in R.id.check and the set's first drawable
		// in R.id.image, matched by the resource it was created from.
		int[][] sets = { IconIds.iconSetA, IconIds.iconSetB };
		for (int[] set : sets) {
			View row = new ListItemAdapter(activity, new CharSequence[] { "Label" }, set).getView(0, null, new LinearLayout(activity));
			assertEquals("Label", ((TextView) row.findViewById(R.id.check)).getText().toString());
			assertEquals(set[0], shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
		}
	}
}
