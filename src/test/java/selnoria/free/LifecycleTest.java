/*
 * Checks what survives the activity pausing and resuming, and which textures come back after the
 * GL surface is replaced on each kind of screen. It also checks how the ad banner is requested,
 * shown and renewed.
 */
package selnoria.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.View;

import com.google.ads.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import selnoria.graphics.TextureManager;

/** The activity's lifecycle, a re-created GL surface, and the ad banner. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowGLUtils.class)
public class LifecycleTest {
	@Test
	public void pauseReleasesTheLockAndMusicAndResumeTakesThemAgain() throws Exception {
		GameHost host = new GameHost();
		MediaPlayer music = ReflectionHelpers.getField(host.renderer, "music");
		PowerManager.WakeLock lock = host.activity.wl;
		assertTrue(music.isPlaying());
		host.controller.pause();
		// sync lets anything the pause queued for the GL thread run before the lock and the music
		// are checked.
		host.sync();
		assertFalse(lock.isHeld());
		assertFalse(music.isPlaying());
		host.controller.resume();
		host.sync();
		assertTrue(host.activity.wl.isHeld());
		assertTrue(music.isPlaying());
	}

	@Test
	public void aNewSurfaceReloadsTheTexturesOfTheScreenItWasOn() throws Exception {
		GameHost host = new GameHost();
		// These two waits stop on the second intro image, screen_title, in its first part.
		host.framesUntilState(Game.STATE_INTRO_PART_THREE, 120);
		host.framesUntilState(Game.STATE_INTRO_PART_ONE, 60);
		host.createSurface();
		assertTrue(host.showsImage(TextureManager.TEX_BG_FIRE, R.drawable.screen_title));

		host.tap(1, 1);
		host.tapButton(2);
		host.framesUntilState(Game.STATE_TUTORIAL, 120);
		// The tap fades the first tutorial screen out, and the wait ends once the second screen is
		// fully shown.
		host.tap(1, 1);
		host.framesUntilState(Game.STATE_TUTORIAL, 120);
		host.createSurface();
		assertTrue(host.showsImage(TextureManager.TEX_BG_FIRE, R.drawable.tut_02));

		host.back();
		// After Back, the main menu must restore its own background on the new surface.
		host.createSurface();
		assertEquals(Game.STATE_MAIN_MENU, host.state());
		assertTrue(host.showsImage(TextureManager.TEX_BG_FIRE, R.drawable.bg_water));

		int[] tilesets = { R.drawable.tileset_grass_1024, R.drawable.tileset_cave_1024, R.drawable.tileset_factory_1024 };
		// The first level of each set; each set is drawn with its own tileset.
		int[] levels = { 10, 80, 140 };
		host.tapButton(0);
		for (int set = 0; set < 3; set++) {
			host.tapButton(set);
			host.startLevel(levels[set]);
			assertEquals(Game.STATE_ALMOST_PLAYING, host.state());
			host.createSurface();
			assertTrue("tileset of set " + set, host.showsImage(TextureManager.TEX_TILESET_TERRAIN, tilesets[set]));
			// Two Backs return to the difficulty selection, where the next pass taps the next set.
			host.back();
			host.back();
		}
	}

	@Test
	public void theBannerIsRequestedShownAndRenewed() throws Exception {
		GameHost host = new GameHost();
		AdRequest first = host.activity.adView.lastRequest;
		assertNotNull(first);
		assertEquals(View.GONE, host.activity.adView.getVisibility());
		host.activity.onReceiveAd(host.activity.adView);
		assertEquals(View.VISIBLE, host.activity.adView.getVisibility());
		host.activity.onDismissScreen(host.activity.adView);
		// Dismissing a full-screen ad sends a new request rather than keeping the first one.
		assertNotSame(first, host.activity.adView.lastRequest);

		MediaPlayer music = ReflectionHelpers.getField(host.renderer, "music");
		// Music paused by the UI plays again once an ad screen has been presented and the activity
		// has resumed.
		host.ui.pauseMusic();
		host.sync();
		host.activity.onPresentScreen(host.activity.adView);
		host.activity.onResume();
		host.sync();
		assertTrue(music.isPlaying());
	}
}
