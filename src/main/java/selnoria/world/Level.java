/*
 * Holds a grid of integer tile types and resolves a hero's movement against it. Tiles are filled
 * through setTileType after setLevelSize, which also records door positions. postProcessLevelLoad
 * then replaces each solid tile with an edge variant chosen from its solid neighbours and rebuilds
 * the chunked LevelBlock graphics. On each check, checkTerrainCollision rounds the hero's target
 * position to a tile, applies bomb damage from the 3x3 neighbourhood and returns the code of the
 * first tile that reacts. Breaking blocks and pressing buttons clear tiles and redraw only the
 * affected chunks through updateTileGraphics.
 */
package selnoria.world;

import selnoria.free.Game;
import selnoria.graphics.LevelBlock;
import selnoria.graphics.ParticleHandler;
import selnoria.graphics.Vector2;

public class Level {

	/**
	 * Tile IDs are laid out in bands derived from BLOCK_ID (4): 4-7 plain solid, 8 soft, 9-11
	 * bouncy, 12-14 breakable, 15 bomb, 16 exit, 17-20 teleports, 21-24 their targets, 25-27
	 * buttons, 28-30 doors and 31-45 edge variants. Values below 4 never collide.
	 */
	public final static int BLOCK_ID = 4;
	public final static int NUM_NORMAL_BLOCKS = Level.BLOCK_ID;
	public final static int BLOCK_SOFT_ID = Level.BLOCK_ID * 2;
	public final static int BLOCK_BOUNCY1_ID = Level.BLOCK_ID * 2 + 1;
	public final static int BLOCK_BOUNCY2_ID = Level.BLOCK_ID * 2 + 2;
	public final static int BLOCK_BOUNCY3_ID = Level.BLOCK_ID * 2 + 3;
	public final static int BLOCK_BREAKABLE1_ID = Level.BLOCK_ID * 3;
	public final static int BLOCK_BREAKABLE2_ID = Level.BLOCK_ID * 3 + 1;
	public final static int BLOCK_BREAKABLE3_ID = Level.BLOCK_ID * 3 + 2;

	public final static int BLOCK_BOMB_ID = Level.BLOCK_ID * 3 + 3;
	public final static int BLOCK_EXIT_ID = Level.BLOCK_ID * 4;

	public final static int NUM_TELEPORTS = 4;
	public final static int BLOCK_TELEPORT1_ID = Level.BLOCK_EXIT_ID + 1;
	public final static int BLOCK_TELEPORT2_ID = Level.BLOCK_EXIT_ID + 2;
	public final static int BLOCK_TELEPORT3_ID = Level.BLOCK_EXIT_ID + 3;
	public final static int BLOCK_TELEPORT4_ID = Level.BLOCK_EXIT_ID + 4;

	public final static int BLOCK_TELEPORT1_TARGET_ID = Level.BLOCK_TELEPORT1_ID + Level.NUM_TELEPORTS;
	public final static int BLOCK_TELEPORT2_TARGET_ID = Level.BLOCK_TELEPORT2_ID + Level.NUM_TELEPORTS;
	public final static int BLOCK_TELEPORT3_TARGET_ID = Level.BLOCK_TELEPORT3_ID + Level.NUM_TELEPORTS;
	public final static int BLOCK_TELEPORT4_TARGET_ID = Level.BLOCK_TELEPORT4_ID + Level.NUM_TELEPORTS;

	public final static int BLOCK_BUTTON1_ID = Level.BLOCK_TELEPORT4_TARGET_ID + 1;
	public final static int BLOCK_BUTTON2_ID = Level.BLOCK_BUTTON1_ID + 1;
	public final static int BLOCK_BUTTON3_ID = Level.BLOCK_BUTTON2_ID + 1;
	public final static int BLOCK_DOOR1_ID = Level.BLOCK_BUTTON3_ID + 1;
	public final static int BLOCK_DOOR2_ID = Level.BLOCK_DOOR1_ID + 1;
	public final static int BLOCK_DOOR3_ID = Level.BLOCK_DOOR2_ID + 1;

	/**
	 * Edge IDs name the sides left exposed by postProcessLevelLoad; all fifteen count as solid in
	 * isSolidBlock, so converted tiles keep blocking.
	 */
	public final static int BLOCK_EDGE_TOP_ID = Level.BLOCK_DOOR3_ID + 1;
	public final static int BLOCK_EDGE_RIGHT_ID = Level.BLOCK_EDGE_TOP_ID + 1;
	public final static int BLOCK_EDGE_BOT_ID = Level.BLOCK_EDGE_RIGHT_ID + 1;
	public final static int BLOCK_EDGE_LEFT_ID = Level.BLOCK_EDGE_BOT_ID + 1;
	public final static int BLOCK_EDGE_TOP_RIGHT_ID = Level.BLOCK_EDGE_LEFT_ID + 1;
	public final static int BLOCK_EDGE_TOP_BOT_ID = Level.BLOCK_EDGE_TOP_RIGHT_ID + 1;
	public final static int BLOCK_EDGE_TOP_LEFT_ID = Level.BLOCK_EDGE_TOP_BOT_ID + 1;
	public final static int BLOCK_EDGE_RIGHT_BOT_ID = Level.BLOCK_EDGE_TOP_LEFT_ID + 1;
	public final static int BLOCK_EDGE_RIGHT_LEFT_ID = Level.BLOCK_EDGE_RIGHT_BOT_ID + 1;

	public final static int BLOCK_EDGE_BOT_LEFT_ID = Level.BLOCK_EDGE_RIGHT_LEFT_ID + 1;
	public final static int BLOCK_EDGE_TOP_RIGHT_BOT_ID = Level.BLOCK_EDGE_BOT_LEFT_ID + 1;
	public final static int BLOCK_EDGE_TOP_RIGHT_LEFT_ID = Level.BLOCK_EDGE_TOP_RIGHT_BOT_ID + 1;
	public final static int BLOCK_EDGE_TOP_BOT_LEFT_ID = Level.BLOCK_EDGE_TOP_RIGHT_LEFT_ID + 1;
	public final static int BLOCK_EDGE_RIGHT_BOT_LEFT_ID = Level.BLOCK_EDGE_TOP_BOT_LEFT_ID + 1;
	public final static int BLOCK_EDGE_ALL_ID = Level.BLOCK_EDGE_RIGHT_BOT_LEFT_ID + 1;

	/**
	 * Capacity of each door list; setTileType uses the door counter directly as the slot index.
	 */
	public final static int MAX_NUM_DOORS = 30;
	/**
	 * Squared speed a hero needs to break a level-1 breakable block; levels 2 and 3 scale it by
	 * 1.5 and 2, giving 2.25 and 3.
	 */
	public static final float BREAKING_LIMIT_SQR = 1.5f;
	/**
	 * Indexed [x][y]; y has already been flipped by setTileType.
	 */
	private int[][] tiles; // Level data
	private int HEIGHT, WIDTH; // Level size
	/**
	 * One LevelBlock per chunk of BLOCK_WIDTH x BLOCK_HEIGHT tiles; stays null until setLevelSize
	 * is called with needReserveMemory set.
	 */
	public LevelBlock[][] graphics_data;
	/**
	 * World size of one tile; tile (x, y) is centred at (x * tile_w, y * tile_h).
	 */
	public static final float tile_w = (0.34f / 1.6f) / Game.SCALE;
	public static final float tile_h = (0.34f / 1.6f) / Game.SCALE;
	private ParticleHandler pHandler = null;
	/**
	 * World positions the teleports send the hero to, indexed by teleport number starting at 0.
	 */
	private Vector2[] teleport_targets = new Vector2[NUM_TELEPORTS];
	/**
	 * For each of the three door types, the tile positions of its doors; unused slots hold (-1,
	 * -1), which the button code skips.
	 */
	private Vector2[][] door_lists;
	private boolean[] button_pressed;
	private int[] door_counters;

	/**
	 * The door arrays must exist before setLevelSize, because its resetLevel call writes to them;
	 * the 1x1 size gives tiles a valid shape without reserving graphics.
	 */
	public Level() {
		// Initialize arrays
		for ( int i = 0; i < NUM_TELEPORTS; ++i )
			teleport_targets[i] = new Vector2(0, 0);
		door_lists = new Vector2[3][MAX_NUM_DOORS];
		button_pressed = new boolean[3];
		for ( int i = 0; i < MAX_NUM_DOORS; ++i ) {
			door_lists[0][i] = new Vector2(-1, -1);
			door_lists[1][i] = new Vector2(-1, -1);
			door_lists[2][i] = new Vector2(-1, -1);
		}
		door_counters = new int[3];

		setLevelSize(1, 1, false);
	}

	/**
	 * Plain blocks and edge variants are solid; soft, bouncy, breakable and door tiles are not, so
	 * they keep their type through postProcessLevelLoad and get their own handling in
	 * collisionWithTile.
	 */
	public boolean isSolidBlock(int x, int y) {
		int type = getTileType(x, y);
		return (type >= BLOCK_ID && type < BLOCK_SOFT_ID) || (type >= BLOCK_EDGE_TOP_ID && type <= BLOCK_EDGE_ALL_ID);
	}

	/**
	 * Must run after all tiles are set and graphics are reserved, since it ends by refilling every
	 * chunk. Rewriting tiles in place does not disturb later neighbour checks because every edge
	 * ID is still solid.
	 */
	public void postProcessLevelLoad() {
		for (int x = 0; x < WIDTH; ++x)
			for (int y = 0; y < HEIGHT; ++y)
				if (isSolidBlock(x, y)) {
					// Bit mask of solid neighbours: 1 = y+1, 2 = x+1, 4 = y-1, 8 = x-1
					int num = 0;
					// Neighbours outside the map read as type 0, so blocks on the border show an
					// edge on that side.
					if (isSolidBlock(x, y + 1))
						num |= 1;
					if (isSolidBlock(x + 1, y))
						num |= 2;
					if (isSolidBlock(x, y - 1))
						num |= 4;
					if (isSolidBlock(x - 1, y))
						num |= 8;
					// Each case names the sides with no solid neighbour: bit 1 is top, 2 right, 4
					// bottom, 8 left. For num 5 (above and below solid) the tile becomes
					// RIGHT_LEFT. Mask 15, fully surrounded, has no case and keeps its current ID.
					switch (num) {
					case 0:
						tiles[x][y] = Level.BLOCK_EDGE_ALL_ID;
						break;
					case 1:
						tiles[x][y] = Level.BLOCK_EDGE_RIGHT_BOT_LEFT_ID;
						break;
					case 2:
						tiles[x][y] = Level.BLOCK_EDGE_TOP_BOT_LEFT_ID;
						break;
					case 3:
						tiles[x][y] = Level.BLOCK_EDGE_BOT_LEFT_ID;
						break;
					case 4:
						tiles[x][y] = Level.BLOCK_EDGE_TOP_RIGHT_LEFT_ID;
						break;
					case 5:
						tiles[x][y] = Level.BLOCK_EDGE_RIGHT_LEFT_ID;
						break;
					case 6:
						tiles[x][y] = Level.BLOCK_EDGE_TOP_LEFT_ID;
						break;
					case 7:
						tiles[x][y] = Level.BLOCK_EDGE_LEFT_ID;
						break;
					case 8:
						tiles[x][y] = Level.BLOCK_EDGE_TOP_RIGHT_BOT_ID;
						break;
					case 9:
						tiles[x][y] = Level.BLOCK_EDGE_RIGHT_BOT_ID;
						break;
					case 10:
						tiles[x][y] = Level.BLOCK_EDGE_TOP_BOT_ID;
						break;
					case 11:
						tiles[x][y] = Level.BLOCK_EDGE_BOT_ID;
						break;
					case 12:
						tiles[x][y] = Level.BLOCK_EDGE_TOP_RIGHT_ID;
						break;
					case 13:
						tiles[x][y] = Level.BLOCK_EDGE_RIGHT_ID;
						break;
					case 14:
						tiles[x][y] = Level.BLOCK_EDGE_TOP_ID;
					}
				}

		updateBuffers();
	}

	public void setParticleHandler(ParticleHandler handler) {
		pHandler = handler;
	}

	/**
	 * Replaces the tile array with zeros and clears doors and buttons, so tiles must be set after
	 * this call. With needReserveMemory false the previous graphics_data is kept.
	 */
	public void setLevelSize(int x, int y, boolean needReserveMemory) {
		WIDTH = x;
		HEIGHT = y;
		setTiles(new int[WIDTH][HEIGHT]);
		resetLevel();

		if (needReserveMemory) {
			initBuffers();
		}
	}

	private void initBuffers() {
		// One extra chunk per axis covers the leftover tiles; a size that divides evenly still
		// gets one extra chunk. Reads tiles[0], so the level needs at least one column.
		graphics_data = new LevelBlock[tiles.length / LevelBlock.BLOCK_WIDTH + 1][tiles[0].length / LevelBlock.BLOCK_HEIGHT + 1];
		for (int i = 0; i < graphics_data.length; ++i)
			for (int k = 0; k < graphics_data[i].length; ++k) {
				graphics_data[i][k] = new LevelBlock();
				graphics_data[i][k].initBuffers();
			}
	}

	/**
	 * Out-of-range coordinates return 0, a non-colliding type, so callers can probe neighbours
	 * past the border.
	 */
	public int getTileType(int x, int y) {
		if (y >= 0 && y < HEIGHT && x >= 0 && x < WIDTH)
			return tiles[x][y];
		else
			return 0;
	}

	/**
	 * Stores y flipped: with HEIGHT 10, y 0 lands in row 9. Door tiles also append their stored
	 * position to that door type's list, so writing the same door twice records it twice.
	 */
	public void setTileType(int x, int y, int type) {
		y = HEIGHT - y - 1;
		if (y >= 0 && y < HEIGHT && x >= 0 && x < WIDTH) {
			if (type >= BLOCK_DOOR1_ID && type <= BLOCK_DOOR3_ID) {
				int door_id = type - BLOCK_DOOR1_ID;
				door_lists[door_id][door_counters[door_id]].x = x;
				door_lists[door_id][door_counters[door_id]].y = y;
				door_counters[door_id]++;
			}

			tiles[x][y] = type;
		}
	}

	/**
	 * Uses the same y flip as setTileType and stores the result in world units; portalID is
	 * zero-based. Out-of-range coordinates leave the previous target in place.
	 */
	public void setTeleportTarget(int portalID, int x, int y) {
		y = HEIGHT - y - 1;
		if (y >= 0 && y < HEIGHT && x >= 0 && x < WIDTH) {
			teleport_targets[portalID].x = x * Level.tile_w;
			teleport_targets[portalID].y = y * Level.tile_h;
		}
	}

	/**
	 * Keeps the current size and arrays; only their contents are reset. Teleport targets are not
	 * touched.
	 */
	public void resetLevel() {
		for (int y = 0; y < HEIGHT; ++y)
			for (int x = 0; x < WIDTH; ++x)
				tiles[x][y] = 0;

		for (int block = 0; block < 3; ++block) {
			for (int i = 0; i < MAX_NUM_DOORS; ++i)
				door_lists[block][i].y = door_lists[block][i].x = -1;
			door_counters[block] = 0;
			button_pressed[block] = false;
		}
	}

	/**
	 * Bounds checks use WIDTH and HEIGHT, not the shape of the array passed here.
	 */
	public void setTiles( int[][] newTiles ) {
		 tiles = newTiles;
	}

	/**
	 * Returns the live array, so writes through it change the level.
	 */
	public int[][] getTiles() {
		return tiles;
	}

	/**
	 * Only bombs have an effect: within a squared distance of 0.026 from the tile centre the hero
	 * takes 15 damage and ten particles spawn at the hero. The bomb tile stays, so the damage
	 * repeats on every check while the hero is in range. checkTerrainCollision does not read the
	 * return value.
	 */
	private int areaEffects(JB_Hero mHero, float dt, int x, int y, float h_x, float h_y) {
		int tile_type = getTileType(x, y);

		if (tile_type == Level.BLOCK_BOMB_ID && sqr(x * Level.tile_w - h_x) + sqr(y * Level.tile_h - h_y) < 0.026f) {
			mHero.takeDamage(15);
			for (int i = 0; i < 10; ++i)
				this.pHandler.insert(h_x, h_y, 1.0f, 0.7f, 0.2f);
			return -1;
		} else {
			return -1;
		}
	}

	// Return values:
	// -1 : No collision
	// 0 : Bounced
	// 1 : Hit a blocking tile
	// 2 : Exit
	// 5 : Teleport
	// 7 : Button pressed
	// 10 : Block broken
	private int collisionWithTile(JB_Hero mHero, float dt, int x, int y, float h_x, float h_y) {

		int tile_type = getTileType(x, y);

		// Tiles below BLOCK_ID don't collide
		if (tile_type < Level.BLOCK_ID)
			return -1;

		// Squared per-axis distances between hero and tile centre; x_side and y_side are -1 when
		// the hero's coordinate is smaller than the centre's.
		float x_viol = sqr(x * Level.tile_w - h_x);
		float y_viol = sqr(y * Level.tile_h - h_y);
		int x_side = h_x < x * Level.tile_w ? -1 : 1;
		int y_side = h_y < y * Level.tile_h ? -1 : 1;

		// Squared half-sums of the sizes: the boxes overlap on an axis only while the squared
		// distance is below this.
		float x_control = 0.25f * sqr(mHero.getWidth() + Level.tile_w);
		float y_control = 0.25f * sqr(mHero.getHeight() + Level.tile_h);

		// Are we even remotely close?
		if (x_viol >= x_control || y_viol >= y_control)
			return -1;

		if (isSolidBlock(x, y)) {
			// If we should snap to X axis or y axis
			if (x_viol < y_viol) {
				mHero.setTargetY((y + 0.51f * y_side) * Level.tile_h + 0.51f * y_side * mHero.getHeight());
				mHero.v_y = y_side * 0.5f;
			} else {
				mHero.setTargetX((x + 0.51f * x_side) * Level.tile_w + 0.51f * x_side * mHero.getWidth());
				mHero.v_x = x_side * 0.4f;
			}

			return 1;
		} else if (tile_type == Level.BLOCK_SOFT_ID) {
			// Soft block, don't care about energy
			if (x_viol < y_viol) {
				mHero.setTargetY((y + 0.51f * y_side) * Level.tile_h + 0.51f * y_side * mHero.getHeight());
				mHero.v_y = y_side * 0.5f;
			} else {
				mHero.setTargetX((x + 0.51f * x_side) * Level.tile_w + 0.51f * x_side * mHero.getWidth());
				mHero.v_x = x_side * 0.4f;
			}
			return 0;
		} else if (tile_type >= Level.BLOCK_BOUNCY1_ID && tile_type <= Level.BLOCK_BOUNCY3_ID) {
			// mul runs 1 to 3, so the velocity is reversed and scaled by 1.2, 1.4 or 1.6; a v_y of
			// -1 against a level-2 block becomes 1.4.
			int mul = tile_type - Level.BLOCK_BOUNCY1_ID + 1;

			if (x_viol < y_viol) {
				mHero.setTargetY((y + 0.51f * y_side) * Level.tile_h + 0.51f * y_side * mHero.getHeight());
				mHero.v_y = (float) (mHero.v_y * (-1.0 - 0.2 * mul));
			} else {
				mHero.setTargetX((x + 0.51f * x_side) * Level.tile_w + 0.51f * x_side * mHero.getWidth());
				mHero.v_x = (float) (mHero.v_x * (-1.0 - 0.2 * mul));
			}

			return 0;
		} else if (tile_type >= Level.BLOCK_BREAKABLE1_ID && tile_type <= Level.BLOCK_BREAKABLE3_ID) {
			// mul is 1, 1.5 or 2, so the squared speed needed to break is 1.5, 2.25 or 3; slower
			// heroes are stopped as by a solid tile.
			float mul = (tile_type - Level.BLOCK_BREAKABLE1_ID + 2.0f) / 2.0f;
			if (mHero.sqrVelocity() < Level.BREAKING_LIMIT_SQR * mul) {
				if (x_viol < y_viol) {
					mHero.setTargetY((y + 0.51f * y_side) * Level.tile_h + 0.51f * y_side * mHero.getHeight());
					mHero.v_y = y_side * 0.5f;
				} else {
					mHero.setTargetX((x + 0.51f * x_side) * Level.tile_w + 0.51f * x_side * mHero.getWidth());
					mHero.v_x = x_side * 0.4f;
				}
				return 1;
			} else {
				// Stronger blocks slow the hero down more (intentional fall-through)
				switch (tile_type) {
				// A level-3 block leaves 0.8^3 = 0.512 of each velocity component, level 1 leaves
				// 0.8.
				case Level.BLOCK_BREAKABLE3_ID:
					mHero.v_x *= 0.8f;
					mHero.v_y *= 0.8f;
				case Level.BLOCK_BREAKABLE2_ID:
					mHero.v_x *= 0.8f;
					mHero.v_y *= 0.8f;
				case Level.BLOCK_BREAKABLE1_ID:
					mHero.v_x *= 0.8f;
					mHero.v_y *= 0.8f;
				}
				
				for (int i = 0; i < 4; ++i)
					pHandler.insert(x * Level.tile_w, y * Level.tile_h, 0.9f, 0.7f, 0.4f, 1.0f, 0.6f, -1, 0);

				// Clearing the tile and its chunk graphics lets the hero pass on following checks.
				tiles[x][y] = 0;
				updateTileGraphics(x, y, 0);
				return 10;
			}
		} else if (tile_type >= Level.BLOCK_TELEPORT1_ID && tile_type <= Level.BLOCK_TELEPORT4_ID) {
			// Moves the hero to the stored target without changing velocity; a target never set
			// stays at (0, 0).
			int tele_id = tile_type - Level.BLOCK_TELEPORT1_ID;
			mHero.setTargetX(teleport_targets[tele_id].x);
			mHero.setTargetY(teleport_targets[tele_id].y);
			return 5;
		} else if (tile_type >= Level.BLOCK_DOOR1_ID && tile_type <= Level.BLOCK_DOOR3_ID) {
			if (x_viol < y_viol) {
				mHero.setTargetY((y + 0.51f * y_side) * Level.tile_h + 0.51f * y_side * mHero.getHeight());
				mHero.v_y = y_side * 0.5f;
			} else {
				mHero.setTargetX((x + 0.51f * x_side) * Level.tile_w + 0.51f * x_side * mHero.getWidth());
				mHero.v_x = x_side * 0.4f;
			}
			return 1;
		} else if (tile_type >= Level.BLOCK_BUTTON1_ID && tile_type <= Level.BLOCK_BUTTON3_ID) {
			int button_id = tile_type - Level.BLOCK_BUTTON1_ID;
			// Each button fires once; after that its tile is cleared, so it no longer collides.
			if (button_pressed[button_id])
				return -1;
			button_pressed[button_id] = true;
			tiles[x][y] = 0;
			updateTileGraphics(x, y, 0);

			// Open every door linked to this button
			for (int i = 0; i < MAX_NUM_DOORS; ++i)
				if (door_lists[button_id][i].x >= 0) {
					// Stored door positions are already flipped tile indices, so they index tiles
					// directly.
					int x_update = (int) door_lists[button_id][i].x;
					int y_update = (int) door_lists[button_id][i].y;
					tiles[x_update][y_update] = 0;
					updateTileGraphics(x_update, y_update, 0);
				}
			return 7;
		} else if (tile_type == Level.BLOCK_EXIT_ID) {
			// Exit reports 2 without pushing the hero; bombs and teleport targets reach the final
			// -1.
			return 2;
		}

		return -1;
	}

	/**
	 * Applies area effects on the full 3x3 neighbourhood, then tests the same nine tiles in a
	 * fixed order and returns the first code other than -1. Only one tile can push or change the
	 * hero per call, so the order decides which wins when two overlap: centre first, then the four
	 * sides, then the diagonals.
	 */
	public int checkTerrainCollision(JB_Hero mHero, float dt) {
		int x_p, y_p;
		float h_x, h_y;

		h_x = mHero.getTargetX();
		h_y = mHero.getTargetY();
		// Rounds to the nearest tile for non-negative positions: a position of 2.6 tile widths
		// gives 3.1, which truncates to tile 3.
		x_p = (int) (h_x / Level.tile_w + 0.5f);
		y_p = (int) (h_y / Level.tile_h + 0.5f);

		int result;

		areaEffects(mHero, dt, x_p, y_p, h_x, h_y);
		areaEffects(mHero, dt, x_p - 1, y_p, h_x, h_y);
		areaEffects(mHero, dt, x_p + 1, y_p, h_x, h_y);
		areaEffects(mHero, dt, x_p, y_p - 1, h_x, h_y);
		areaEffects(mHero, dt, x_p, y_p + 1, h_x, h_y);
		areaEffects(mHero, dt, x_p - 1, y_p - 1, h_x, h_y);
		areaEffects(mHero, dt, x_p - 1, y_p + 1, h_x, h_y);
		areaEffects(mHero, dt, x_p + 1, y_p - 1, h_x, h_y);
		areaEffects(mHero, dt, x_p + 1, y_p + 1, h_x, h_y);

		result = collisionWithTile(mHero, dt, x_p, y_p, h_x, h_y);
		if (result != -1)
			return result;

		result = collisionWithTile(mHero, dt, x_p + 1, y_p, h_x, h_y);
		if (result != -1)
			return result;

		result = collisionWithTile(mHero, dt, x_p - 1, y_p, h_x, h_y);
		if (result != -1)
			return result;

		result = collisionWithTile(mHero, dt, x_p, y_p + 1, h_x, h_y);
		if (result != -1)
			return result;

		result = collisionWithTile(mHero, dt, x_p, y_p - 1, h_x, h_y);
		if (result != -1)
			return result;

		result = collisionWithTile(mHero, dt, x_p + 1, y_p + 1, h_x, h_y);
		if (result != -1)
			return result;

		result = collisionWithTile(mHero, dt, x_p + 1, y_p - 1, h_x, h_y);
		if (result != -1)
			return result;

		result = collisionWithTile(mHero, dt, x_p - 1, y_p + 1, h_x, h_y);
		if (result != -1)
			return result;

		result = collisionWithTile(mHero, dt, x_p - 1, y_p - 1, h_x, h_y);
		if (result != -1)
			return result;

		return -1;
	}

	private float sqr(float f) {
		return f * f;
	}

	/**
	 * Splits a tile index into chunk and offset within it, then updates only that chunk;
	 * graphics_data must already be reserved.
	 */
	private void updateTileGraphics(int x, int y, int type) {
		int block_x = x / LevelBlock.BLOCK_WIDTH;
		int intra_x = x % LevelBlock.BLOCK_WIDTH;
		int block_y = y / LevelBlock.BLOCK_HEIGHT;
		int intra_y = y % LevelBlock.BLOCK_HEIGHT;
		graphics_data[block_x][block_y].updateTileGraphics(intra_x, intra_y, type);
	}

	/**
	 * Each chunk refills from its first tile index, reading tile types back through this Level.
	 */
	public void updateBuffers() {
		for (int x = 0; x < graphics_data.length; ++x)
			for (int y = 0; y < graphics_data[x].length; ++y) {
				graphics_data[x][y].fillData(x * LevelBlock.BLOCK_WIDTH, y * LevelBlock.BLOCK_HEIGHT, this);
			}
	}
}
