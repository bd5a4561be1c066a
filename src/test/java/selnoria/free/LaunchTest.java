/*
 * Walks the start-up to the main menu, once by waiting out every intro part and once by skipping
 * with Back or a tap.
 */
package selnoria.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import selnoria.graphics.TextureManager;

/** The start, through the intro's three images to the main menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowGLUtils.class)
public class LaunchTest {
	@Test
	public void introShowsItsThreeImagesThenTheMainMenu() throws Exception {
		GameHost host = new GameHost();
		// The wake lock is already held once the activity is set up.
		assertTrue(host.activity.wl.isHeld());
		int[] images = { R.drawable.screen_company, R.drawable.screen_title, R.drawable.credit_screen };
		for (int i = 0; i < 3; i++) {
			assertEquals(Game.STATE_INTRO_PART_ONE, host.state());
			assertTrue("intro image " + i, host.showsImage(TextureManager.TEX_BG_FIRE, images[i]));
			host.framesUntilState(Game.STATE_INTRO_PART_TWO, 60);
			host.framesUntilState(Game.STATE_INTRO_PART_THREE, 60);
			// Each image passes through parts one, two and three; after the third image, part
			// three leads to the main menu instead.
			host.framesUntilState(i < 2 ? Game.STATE_INTRO_PART_ONE : Game.STATE_MAIN_MENU, 60);
		}
		// The main menu reuses the same background slot, so its water image replaces the credit
		// screen.
		assertTrue(host.showsImage(TextureManager.TEX_BG_FIRE, R.drawable.bg_water));
		assertFalse(host.showsImage(TextureManager.TEX_BG_FIRE, R.drawable.credit_screen));
	}

	@Test
	public void aTapOrBackSkipsTheIntro() throws Exception {
		GameHost host = new GameHost();
		host.back();
		assertEquals(Game.STATE_MAIN_MENU, host.state());

		host = new GameHost();
		host.frames(3);
		host.tap(10, 10);
		assertEquals(Game.STATE_MAIN_MENU, host.state());
		host.frames(1);
		// Draw records hold slot plus one; this shows that the main-menu buttons texture is drawn
		// in the next frame.
		assertTrue(host.device.draws.contains(TextureManager.TEX_MM_BUTTONS + 1));
	}
}
