/*
 * Drives the menus through taps on their buttons and through Back, checking game states, saved
 * preferences and what the buttons show. Each options change is checked in three places: the
 * stored preference, the live sound or music volume, and the button colour.
 */
package selnoria.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import selnoria.graphics.TextureManager;
import selnoria.graphics.VisualQuad;
import selnoria.world.Level;
import selnoria.world.MainMenu;

/** The menus, options, tutorial and saves, from the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowGLUtils.class)
public class MenuTest {
	private static void assertColor(VisualQuad quad, float r, float g, float b) {
		// The first three floats of the colour buffer are the red, green and blue of the first
		// vertex.
		float[] rgb = { quad.getColors().get(0), quad.getColors().get(1), quad.getColors().get(2) };
		assertArrayEquals(new float[] { r, g, b }, rgb, 0.001f);
	}

	@Test
	public void mainMenuOpensPlayOptionsAndTutorial() throws Exception {
		GameHost host = new GameHost();
		host.tap(1, 1);
		host.tapButton(0);
		assertEquals(Game.STATE_DIFFICULTY_SELECTION, host.state());
		host.back();
		assertEquals(Game.STATE_MAIN_MENU, host.state());
		host.tapButton(1);
		assertEquals(Game.STATE_OPTIONS_MENU, host.state());
		host.back();
		host.tapButton(2);
		assertEquals(Game.STATE_TUTORIAL_INITIAL_FADE_OUT, host.state());
	}

	@Test
	public void difficultySelectionOpensEachSetsSixteenLevels() throws Exception {
		GameHost host = new GameHost();
		host.tap(1, 1);
		host.tapButton(0);
		int[] states = { Game.STATE_EASY_LEVEL_SELECTION, Game.STATE_CHALLENGING_LEVEL_SELECTION, Game.STATE_HARD_LEVEL_SELECTION };
		int[] starts = { 10, 80, 140 };
		for (int set = 0; set < 3; set++) {
			host.tapButton(set);
			assertEquals(states[set], host.state());
			MainMenu menu = host.menus().getMenu();
			// Sixteen level buttons plus button 16, which leads back to the difficulty selection.
			assertEquals(17, menu.getNumButtons());
			assertEquals(32, menu.getNumNumbers());
			for (int i = 0; i < 16; i++)
				assertEquals(starts[set] + i, menu.return_values[i]);
			// Set 0 is left by its button and the others by Back, so both ways out are covered.
			if (set == 0)
				host.tapButton(16);
			else
				host.back();
			assertEquals(Game.STATE_DIFFICULTY_SELECTION, host.state());
		}
		// Button 3 of the difficulty selection returns to the main menu.
		host.tapButton(3);
		assertEquals(Game.STATE_MAIN_MENU, host.state());
	}

	@Test
	public void optionsSetVolumesAndHardCoreModeAndShowThem() throws Exception {
		GameHost host = new GameHost();
		SharedPreferences prefs = host.prefs();
		MediaPlayer music = ReflectionHelpers.getField(host.renderer, "music");
		host.tap(1, 1);
		host.tapButton(1);
		MainMenu menu = host.menus().getMenu();
		// Volume colours read (1 - v/10, v/10, 0), so the starting (0.5, 0.5, 0) is sound volume
		// 5. Hard-core mode starts off, shown in red.
		assertColor(menu.buttons[0], 0.5f, 0.5f, 0);
		assertColor(menu.buttons[2], 1, 0.3f, 0.3f);

		// Six downs from 5 end at 0 with the last tap clamped, and eleven ups from 0 end at 10.
		for (int i = 0; i < 6; i++)
			host.tapButton(4);
		assertEquals(0, prefs.getInt("SOUND_VOLUME", -1));
		// The sound system's volume is the stored value over 10.
		assertEquals(0f, (float) ReflectionHelpers.getField(host.world.soundSystem, "volume"), 0);
		assertColor(menu.buttons[0], 1, 0, 0);
		for (int i = 0; i < 11; i++)
			host.tapButton(5);
		assertEquals(10, prefs.getInt("SOUND_VOLUME", -1));
		assertEquals(1f, (float) ReflectionHelpers.getField(host.world.soundSystem, "volume"), 0);

		// Music moves a tenth per step: one down stores 4 and sets the player to 0.4, and two ups
		// bring it to 0.6.
		host.tapButton(6);
		assertEquals(4, prefs.getInt("MUSIC_VOLUME", -1));
		assertEquals(0.4f, shadowOf(music).getLeftVolume(), 0.001f);
		assertColor(menu.buttons[1], 0.6f, 0.4f, 0);
		host.tapButton(7);
		host.tapButton(7);
		assertEquals(0.6f, shadowOf(music).getLeftVolume(), 0.001f);

		// Button 2 turns hard-core mode on, storing 1 and setting the static hcMode that the level
		// load below depends on.
		host.tapButton(2);
		assertEquals(1, prefs.getInt("MODE_HC", -1));
		assertTrue(LevelProgressHandler.hcMode);
		assertColor(menu.buttons[2], 0.3f, 1, 0.3f);
		host.tapButton(3);
		assertEquals(Game.STATE_MAIN_MENU, host.state());

		// In hard-core mode the grass walls of a level are bombs
		host.tapButton(0);
		// Play, then the easy set, then that set's first level.
		host.tapButton(0);
		host.startLevel(10);
		assertEquals(Level.BLOCK_BOMB_ID, host.world.m_level.getTileType(0, 0));
	}

	@Test
	public void tutorialShowsSevenScreensThenTheMainMenu() throws Exception {
		GameHost host = new GameHost();
		host.tap(1, 1);
		host.tapButton(2);
		int[] screens = { R.drawable.tut_01, R.drawable.tut_02, R.drawable.tut_03, R.drawable.tut_04, R.drawable.tut_05,
				R.drawable.tut_06, R.drawable.tut_07 };
		for (int screen : screens) {
			// Every screen fades in, waits in STATE_TUTORIAL for a tap, then fades out.
			host.framesUntilState(Game.STATE_TUTORIAL_FADE_IN, 60);
			host.framesUntilState(Game.STATE_TUTORIAL, 60);
			assertTrue(host.showsImage(TextureManager.TEX_BG_FIRE, screen));
			host.tap(1, 1);
			assertEquals(Game.STATE_TUTORIAL_FADE_OUT, host.state());
		}
		host.framesUntilState(Game.STATE_MAIN_MENU, 60);
		assertTrue(host.showsImage(TextureManager.TEX_BG_FIRE, R.drawable.bg_water));

		host.tapButton(2);
		host.framesUntilState(Game.STATE_TUTORIAL, 120);
		// Back during the tutorial goes straight to the main menu, skipping the remaining screens.
		host.back();
		assertEquals(Game.STATE_MAIN_MENU, host.state());
	}

	@Test
	public void aSaveOfAnOlderVersionIsErasedAndACurrentOneKept() throws Exception {
		// The activity's own preferences file is written before the activity exists, so the
		// activity finds an older save at start-up.
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("SelnoriaStart", 0);
		saved.edit().putInt("VERSION", Game.VERSION - 1).putInt("EASY_LEVELS", 9).putInt("LEVEL10", 3).commit();
		GameHost host = new GameHost();
		LevelProgressHandler progress = ReflectionHelpers.getField(host.renderer, "levelHandler");
		assertEquals(Game.VERSION, saved.getInt("VERSION", 0));
		assertFalse(saved.contains("LEVEL10"));
		for (int start : new int[] { 10, 80, 140 }) {
			// After the erase, each set has its first three levels open and the fourth locked.
			assertEquals(1, progress.getLevelStatus(start + 2));
			assertEquals(0, progress.getLevelStatus(start + 3));
		}

		// Now that VERSION is current, a stored level status is kept.
		saved.edit().putInt("LEVEL10", 3).commit();
		host = new GameHost();
		progress = ReflectionHelpers.getField(host.renderer, "levelHandler");
		assertEquals(3, progress.getLevelStatus(10));
	}
}
