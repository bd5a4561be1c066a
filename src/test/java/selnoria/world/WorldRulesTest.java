/*
 * Loads levels through World.loadLevel under Robolectric, which supplies the Android application
 * context World is built with, then asserts on the hero, the tile grid and the timer. The helper
 * gives each World a camera and a particle handler, and calls setLevel before loadLevel with the
 * same number.
 */
package selnoria.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import selnoria.free.LevelProgressHandler;
import selnoria.graphics.ParticleHandler;

/** World.loadLevel's header and tiles, hard-core tiles, and the time limit. */
@RunWith(RobolectricTestRunner.class)
public class WorldRulesTest {
	private static World world(int lvl) {
		World world = new World(RuntimeEnvironment.getApplication());
		world.setCamera(new SelnoriaCamera());
		world.setParticleSystem(new ParticleHandler());
		world.setLevel(lvl);
		world.loadLevel(lvl, true);
		return world;
	}

	@After
	public void normalMode() {
		// hcMode is static and outlives each test, so it is reset after every one to keep the
		// hard-core test from changing the others.
		LevelProgressHandler.hcMode = false;
	}

	@Test
	public void theHeaderAndRowsMakeTheLevel() {
		World world = world(140);
		assertEquals(3, world.m_hero.getRopes());
		assertEquals(2, world.m_hero.getMaxHP());
		assertEquals(60f, world.getAllowedTime(), 0);
		// The hero's target is column 1, row 4: x is one tile width and y is four tile heights.
		assertEquals(Level.tile_w, world.m_hero.getTargetX(), 0);
		assertEquals(4 * Level.tile_h, world.m_hero.getTargetY(), 0);
		assertEquals(Level.BLOCK_EXIT_ID, world.m_level.getTileType(4, 4));
		assertEquals(4 * Level.tile_w, world.end_x, 0);
		assertEquals(Level.BLOCK_BOMB_ID, world.m_level.getTileType(3, 2));
		assertEquals(Level.BLOCK_SOFT_ID, world.m_level.getTileType(4, 1));
		assertEquals(Level.BLOCK_TELEPORT1_ID, world.m_level.getTileType(6, 5));
		assertEquals(Level.BLOCK_TELEPORT1_TARGET_ID, world.m_level.getTileType(1, 5));
		assertTrue(world.m_level.isSolidBlock(0, 0));
		assertEquals(0, world.m_level.getTileType(8, 0));
	}

	@Test
	public void hardCoreModeTurnsGrassToBombsAndAlienDirtToGrass() {
		LevelProgressHandler.hcMode = true;
		World world = world(10);
		assertEquals(Level.BLOCK_BOMB_ID, world.m_level.getTileType(0, 0));
		assertTrue(world.m_level.isSolidBlock(2, 1));
	}

	@Test
	public void timeRunsOutOnlyWhereTheLevelHasALimit() {
		World world = world(140);
		// 59 of the 60 allowed seconds leave the level running; two more, 61 in all, pass the
		// limit and fail it.
		world.tick(59f);
		assertFalse(world.hasFailed());
		world.tick(2f);
		assertTrue(world.hasFailed());

		world = world(10);
		world.tick(500f);
		assertFalse(world.hasFailed());
	}
}
