/*
 * Plays whole levels in landscape, from the level selection through the countdown, ropes, pausing,
 * failing and winning. Levels are entered by taps, as a player would enter them. The checks read
 * the world, the renderer's quads, the recorded draws and the saved preferences. save must run
 * before a GameHost is built, since start-up erases a save from an older version.
 */
package selnoria.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import selnoria.free.Game;
import selnoria.free.GameHost;
import selnoria.free.R;
import selnoria.world.Level;
import selnoria.world.MainMenu;
import selnoria.world.SelnoriaCamera;
import selnoria.world.World;

/** From the level selection through a level to a win or a loss. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land", shadows = GameHost.ShadowGLUtils.class)
public class PlayTest {
	private static SharedPreferences save() {
		SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("SelnoriaStart", 0);
		// Marking the save with the current VERSION keeps the seeded keys from being erased.
		saved.edit().putInt("VERSION", Game.VERSION).commit();
		return saved;
	}

	/** The left edge of the texture cell a quad shows. */
	private static float cell(VisualQuad quad) {
		return quad.getTexCoords().get(4);
	}

	private static boolean drawn(GameHost host, int slot) {
		return host.device.draws.contains(slot + 1);
	}

	/** Starts a level and plays its countdown out. */
	private static GameHost play(int set, int lvl) throws Exception {
		GameHost host = new GameHost();
		host.openLevelSelection(set);
		host.startLevel(lvl);
		host.framesUntilState(Game.STATE_PLAYING_LEVEL, 120);
		return host;
	}

	@Test
	public void levelSelectionShowsStatusesAndSelectsBeforeStarting() throws Exception {
		// Four easy levels are open: 10 at status 3, and 11 at 2 with a 12.5 s record.
		save().edit().putInt("EASY_LEVELS", 4).putInt("LEVEL10", 3).putInt("LEVEL11", 2).putFloat("LEVEL11_TIME", 12.5f).commit();
		GameHost host = new GameHost();
		host.openLevelSelection(0);
		MainMenu menu = host.menus().getMenu();
		int[] statuses = { 3, 2, 1, 1, 0 };
		for (int i = 0; i < statuses.length; i++)
			assertEquals(statuses[i] / 5f, menu.buttons[i].getTexCoords().get(1), 0.001f);

		// Level 14 is locked, so the tap only plays not_possible and selects nothing.
		host.tapButton(4);
		assertTrue(host.soundPlayed(R.raw.not_possible));
		assertEquals(-1, host.menus().getSelectedLevel());

		host.tapButton(1);
		assertEquals(11, host.menus().getSelectedLevel());
		// The selected button turns full green, while the rest stay at 0.7.
		assertEquals(1f, menu.buttons[1].getColors().get(1), 0);
		assertEquals(0.7f, menu.buttons[0].getColors().get(1), 0);
		assertTrue(host.menus().showRecordTime());
		TimeLimit record = host.menus().getRecordTimeObject();
		// Digits use twelfths of the strip, so 12.5 s shows 1, 2 and 5 at 1/12, 2/12 and 5/12.
		assertEquals(1 / 12f, cell(record.ten_seconds), 0.001f);
		assertEquals(2 / 12f, cell(record.seconds), 0.001f);
		assertEquals(5 / 12f, cell(record.desiseconds), 0.001f);
		assertEquals(Game.STATE_EASY_LEVEL_SELECTION, host.state());

		host.tapButton(1);
		assertEquals(Game.STATE_ALMOST_PLAYING, host.state());
		assertEquals(11, host.world.getCurrentLevel());
	}

	@Test
	public void startingLoadsTheLevelAndCountsDownOrATapSkips() throws Exception {
		GameHost host = new GameHost();
		host.openLevelSelection(0);
		MediaPlayer menuMusic = ReflectionHelpers.getField(host.renderer, "music");
		host.startLevel(10);
		// Starting a level releases the menu's music player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(menuMusic).getState());
		World world = host.world;
		assertEquals(Level.BLOCK_EXIT_ID, world.m_level.getTileType(4, 4));
		// Easy level 10 gives 5 ropes, an allowed time of 0 and three health icons.
		assertEquals(5, world.m_hero.getRopes());
		assertEquals(0f, world.getAllowedTime(), 0);
		assertEquals(3, host.renderer.healthBar.healthIcons.length);
		assertTrue(host.showsImage(TextureManager.TEX_TILESET_TERRAIN, R.drawable.tileset_grass_1024));
		SelnoriaCamera cam = ReflectionHelpers.getField(host.renderer, "cam");
		host.frames(1);
		// The countdown digit shows 3 after one frame and 2 after 41 frames, with the camera still
		// above 0.5 in z; it shows 1 once play starts.
		assertEquals(3 / 12f, cell(host.renderer.levelStartCounter), 0.001f);
		host.frames(40);
		assertEquals(2 / 12f, cell(host.renderer.levelStartCounter), 0.001f);
		assertTrue(cam.get_z() > 0.5f);
		host.framesUntilState(Game.STATE_PLAYING_LEVEL, 70);
		assertEquals(1 / 12f, cell(host.renderer.levelStartCounter), 0.001f);

		MediaPlayer levelMusic = ReflectionHelpers.getField(host.renderer, "music");
		// The first Back pauses and the second leaves, which releases the level's music player.
		host.back();
		host.back();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(levelMusic).getState());
		// A third Back reaches the difficulty selection, where button 2 opens the hard set.
		host.back();
		host.tapButton(2);
		host.startLevel(140);
		assertEquals(3, world.m_hero.getRopes());
		assertEquals(60f, world.getAllowedTime(), 0);
		assertEquals(2, host.renderer.healthBar.healthIcons.length);
		assertTrue(host.showsImage(TextureManager.TEX_TILESET_TERRAIN, R.drawable.tileset_factory_1024));
		host.frames(5);
		// A tap during the countdown starts play at once.
		host.tap(1, 1);
		assertEquals(Game.STATE_PLAYING_LEVEL, host.state());
	}

	@Test
	public void ropesAreShotAndReleasedAndTakeTheHeroToTheExit() throws Exception {
		GameHost host = play(1, 80);
		World world = host.world;
		float y = world.m_hero.getTargetY();
		host.frames(5);
		assertTrue("gravity", world.m_hero.getTargetY() < y);
		// Level 80 starts with four ropes. Each press shoots a rope and spends it, and either a
		// lift or a system cancel lets it go.
		for (int ropes = 4; ropes > 0; ropes--) {
			host.pressWorld(world.end_x, world.end_y);
			assertNotNull(world.m_rope);
			assertEquals(ropes - 1, world.m_hero.getRopes());
			if (ropes % 2 == 0)
				host.lift();
			else
				host.cancel();
			assertNull(world.m_rope);
		}
		// With no ropes left, a press shoots nothing and plays not_possible; the rope counter then
		// shows digit 0.
		host.pressWorld(world.end_x, world.end_y);
		assertNull(world.m_rope);
		assertTrue(host.soundPlayed(R.raw.not_possible));
		host.frames(1);
		assertEquals(0, cell(host.renderer.ropeCount.one), 0.001f);
		assertTrue(drawn(host, TextureManager.TEX_HEALTH_ICON));
		host.lift();

		// After leaving and restarting level 80, one rope held toward the exit for 60 frames wins.
		host.back();
		host.back();
		host.startLevel(80);
		host.frames(10);
		host.pressWorld(world.end_x, world.end_y);
		host.frames(60);
		assertTrue(world.hasWon());
	}

	@Test
	public void backPausesWithTimeFrozenATapResumesAndBackTwiceLeaves() throws Exception {
		GameHost host = play(0, 10);
		host.frames(5);
		host.back();
		// Back while playing pauses: the total time stays put over ten frames, and the paused
		// image is drawn.
		assertTrue(host.game().paused);
		float time = host.world.getTotalTime();
		host.frames(10);
		assertEquals(time, host.world.getTotalTime(), 0);
		assertTrue(drawn(host, TextureManager.TEX_PAUSED));
		host.tap(1, 1);
		assertFalse(host.game().paused);
		// The resuming tap does not spend a rope.
		assertEquals(5, host.world.m_hero.getRopes());
		host.frames(5);
		assertTrue(host.world.getTotalTime() > time);

		host.back();
		host.back();
		assertEquals(Game.STATE_EASY_LEVEL_SELECTION, host.state());
	}

	@Test
	public void aBombEndsInTheFailScreenThenTheLevelReloads() throws Exception {
		GameHost host = play(0, 10);
		World world = host.world;
		// A rope to the tile at (3, 2) ends in failure within 60 frames.
		host.pressWorld(3 * Level.tile_w, 2 * Level.tile_h);
		host.frames(60);
		assertTrue(world.hasFailed());
		host.lift();
		host.frames(5);
		assertTrue(drawn(host, TextureManager.TEX_DEFEAT));
		// After the defeat image, the level reloads into its countdown with the hero back at 3 HP.
		host.framesUntilState(Game.STATE_ALMOST_PLAYING, 250);
		assertFalse(world.hasFailed());
		assertEquals(3, world.m_hero.getHP());

		host.tap(1, 1);
		host.pressWorld(3 * Level.tile_w, 2 * Level.tile_h);
		host.frames(60);
		host.lift();
		assertTrue(world.hasFailed());
		// Back after a failure leaves the game in the reloaded level's countdown, not in the
		// selection.
		host.back();
		assertEquals(Game.STATE_ALMOST_PLAYING, host.state());
	}

	@Test
	public void aWinShowsSuccessSavesProgressOnceAndReturnsToTheSelection() throws Exception {
		SharedPreferences saved = save();
		GameHost host = new GameHost();
		host.openLevelSelection(0);
		host.startLevel(10);
		World world = host.world;
		host.pressWorld(world.end_x, world.end_y);
		host.frames(60);
		assertTrue(world.hasWon());
		host.lift();
		assertTrue(drawn(host, TextureManager.TEX_PERFECT));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("New speed record"));
		// The win stores status 3 and one point, four easy levels open after one unlock, and 4 of
		// 5 ropes left.
		assertEquals(3, saved.getInt("LEVEL10", 0));
		assertEquals(1, saved.getInt("POINTS", 0));
		assertEquals(4, saved.getInt("EASY_LEVELS", 0));
		assertEquals(4, saved.getInt("LEVEL10_ROPES", 0));
		// The saved time matches the total cut to hundredths, within 0.011.
		assertEquals((int) (world.getTotalTime() * 100) / 100f, saved.getFloat("LEVEL10_TIME", 0), 0.011f);

		host.framesUntilState(Game.STATE_EASY_LEVEL_SELECTION, 120);
		// Returning to the selection writes nothing a second time.
		assertEquals(1, saved.getInt("POINTS", 0));
		assertEquals(4, saved.getInt("EASY_LEVELS", 0));
		// Level 10 shows status 3, and the newly opened level 13 shows status 1.
		assertEquals(3 / 5f, host.menus().getMenu().buttons[0].getTexCoords().get(1), 0.001f);
		assertEquals(1 / 5f, host.menus().getMenu().buttons[3].getTexCoords().get(1), 0.001f);
	}
}
