/*
 * Tests Level.checkTerrainCollision on a 5x5 level holding one tile, with a hero falling onto it.
 * Each case reads back the return code, the hero's speed and position, and any tile that changed.
 * A last test checks the edge ids that postProcessLevelLoad assigns.
 */
package selnoria.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import selnoria.graphics.ParticleHandler;

/** The tile rules that playing rests on: Level's collisions and its edge ids. */
public class LevelRulesTest {
	private static final float TW = Level.tile_w, TH = Level.tile_h;

	/** A 5x5 level holding one tile of the type at (2, 2). */
	private static Level level(int type) {
		Level level = new Level();
		level.setParticleHandler(new ParticleHandler());
		level.setLevelSize(5, 5, true);
		// In a 5x5 level, setTileType counts rows the other way from getTileType: a tile set at
		// (4, 0) reads back at (4, 4). The middle row is the same both ways.
		level.setTileType(2, 2, type);
		return level;
	}

	/** A hero 0.2 above the middle tile, falling at speed v. */
	private static JB_Hero falling(float v) {
		JB_Hero hero = new JB_Hero();
		hero.setHP(20);
		hero.setTargetX(2 * TW);
		hero.setTargetY(2 * TH + 0.2f);
		hero.setVelocity(0, -v);
		return hero;
	}

	@Test
	public void wallsStopAndHurtSoftAndBouncyTilesBounce() {
		JB_Hero hero = falling(1);
		assertEquals(-1, level(3).checkTerrainCollision(hero, 0.03f));
		// A wall returns 1, sends the hero back up at half speed, and places it above the tile at
		// 2.51 tile heights plus 0.51 of its own height.
		assertEquals(1, level(Level.BLOCK_ID).checkTerrainCollision(hero, 0.03f));
		assertEquals(0.5f, hero.v_y, 0);
		assertEquals(2.51f * TH + 0.51f * hero.getHeight(), hero.getTargetY(), 1e-5f);

		hero = falling(1);
		// A soft tile bounces the same way but returns 0.
		assertEquals(0, level(Level.BLOCK_SOFT_ID).checkTerrainCollision(hero, 0.03f));
		assertEquals(0.5f, hero.v_y, 0);

		hero = falling(1);
		// Bouncy tiles return 0 and multiply the speed, by 1.2 for the first kind and 1.6 for the
		// third.
		assertEquals(0, level(Level.BLOCK_BOUNCY1_ID).checkTerrainCollision(hero, 0.03f));
		assertEquals(1.2f, hero.v_y, 1e-5f);
		hero = falling(1);
		assertEquals(0, level(Level.BLOCK_BOUNCY3_ID).checkTerrainCollision(hero, 0.03f));
		assertEquals(1.6f, hero.v_y, 1e-5f);
	}

	@Test
	public void breakableTilesBreakOnlyAtTheirSpeed() {
		Level level = level(Level.BLOCK_BREAKABLE1_ID);
		// Below its speed a breakable tile acts as a wall. At 1.3 it breaks: the call returns 10,
		// the tile empties, and the hero keeps falling at 0.8 of its speed, -1.04.
		assertEquals(1, level.checkTerrainCollision(falling(1.2f), 0.03f));
		assertEquals(Level.BLOCK_BREAKABLE1_ID, level.getTileType(2, 2));

		JB_Hero hero = falling(1.3f);
		assertEquals(10, level.checkTerrainCollision(hero, 0.03f));
		assertEquals(0, level.getTileType(2, 2));
		assertEquals(-1.04f, hero.v_y, 1e-5f);

		// The third kind holds at 1.3, breaks at 1.8, and leaves the hero 0.512 of its speed.
		level = level(Level.BLOCK_BREAKABLE3_ID);
		assertEquals(1, level.checkTerrainCollision(falling(1.3f), 0.03f));
		hero = falling(1.8f);
		assertEquals(10, level.checkTerrainCollision(hero, 0.03f));
		assertEquals(-1.8f * 0.512f, hero.v_y, 1e-5f);
	}

	@Test
	public void teleportsButtonsDoorsBombsAndTheExit() {
		Level level = level(Level.BLOCK_TELEPORT2_ID);
		// Teleport 2 uses target index 1; the call returns 5 and the hero lands at x 4 tile
		// widths, y 0.
		level.setTeleportTarget(1, 4, 4);
		JB_Hero hero = falling(1);
		assertEquals(5, level.checkTerrainCollision(hero, 0.03f));
		assertEquals(4 * TW, hero.getTargetX(), 0);
		assertEquals(0, hero.getTargetY(), 0);

		level = level(Level.BLOCK_BUTTON2_ID);
		level.setTileType(4, 0, Level.BLOCK_DOOR2_ID);
		level.setTileType(0, 0, Level.BLOCK_DOOR1_ID);
		// Before the press, a hero on the door's tile collides with it as with a wall.
		assertEquals(1, level.checkTerrainCollision(new JB_Hero() {{ setTargetX(4 * TW); setTargetY(4 * TH + 0.2f); }}, 0.03f));
		// Button 2 returns 7 and clears both itself and its door at (4, 4), leaving group 1's door
		// in place.
		assertEquals(7, level.checkTerrainCollision(falling(1), 0.03f));
		assertEquals(0, level.getTileType(2, 2));
		assertEquals(0, level.getTileType(4, 4));
		assertEquals(Level.BLOCK_DOOR1_ID, level.getTileType(0, 4));

		level = level(Level.BLOCK_BUTTON1_ID);
		level.setTileType(2, 1, Level.BLOCK_BUTTON1_ID);
		level.setTileType(3, 2, Level.BLOCK_ID);
		assertEquals(7, level.checkTerrainCollision(falling(1), 0.03f));
		hero = falling(0);
		hero.setTargetX(2.5f * TW - hero.getWidth() / 4);
		hero.setTargetY(2 * TH);
		assertEquals("a pressed group's other button lets the wall beside it act", 1, level.checkTerrainCollision(hero, 0.03f));
		assertEquals(Level.BLOCK_BUTTON1_ID, level.getTileType(2, 2));

		hero = falling(0);
		hero.setTargetY(2 * TH);
		// A bomb returns -1 and takes the hero's HP from 20 down to 5.
		assertEquals(-1, level(Level.BLOCK_BOMB_ID).checkTerrainCollision(hero, 0.03f));
		assertEquals(5, hero.getHP());

		assertEquals(2, level(Level.BLOCK_EXIT_ID).checkTerrainCollision(falling(1), 0.03f));
	}

	@Test
	public void solidTilesTakeTheEdgeIdOfTheirOpenSides() {
		Level level = new Level();
		level.setLevelSize(5, 5, true);
		level.setTileType(0, 0, 5);
		for (int x = 1; x < 4; x++)
			for (int y = 1; y < 4; y++)
				level.setTileType(x, y, 4 + (x == 2 && y == 2 ? 2 : 0));
		// A lone tile becomes EDGE_ALL. The corners and sides of the 3x3 block take the ids of
		// their open sides, while the middle tile keeps type 6.
		level.postProcessLevelLoad();
		assertEquals(Level.BLOCK_EDGE_ALL_ID, level.getTileType(0, 4));
		assertEquals(6, level.getTileType(2, 2));
		assertEquals(Level.BLOCK_EDGE_TOP_LEFT_ID, level.getTileType(1, 3));
		assertEquals(Level.BLOCK_EDGE_TOP_ID, level.getTileType(2, 3));
		assertEquals(Level.BLOCK_EDGE_RIGHT_BOT_ID, level.getTileType(3, 1));
		assertEquals(Level.BLOCK_EDGE_LEFT_ID, level.getTileType(1, 2));
		assertTrue(level.isSolidBlock(3, 1));
	}
}
