/*
 * Runs one level of the game: loadLevel parses a text level stream into tiles, the hero's start,
 * the exit and teleport targets. tick then advances the time limit, the optional rope, the hero,
 * the camera and terrain collisions, and turns each collision code into sounds, particles, damage,
 * a win or a loss. useRope and releaseRope attach and detach a reused SpringString between the
 * hero and a point relative to the camera. setCamera must be called before any level is loaded or
 * ticked, because both use the camera.
 */
package selnoria.world;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import selnoria.free.LevelProgressHandler;
import selnoria.free.SelnoriaSoundManager;
import selnoria.free.R;
import selnoria.graphics.ParticleHandler;

public class World {
	public static final float GRAVITY_CONSTANT = 0.8f;
	public static final float LIMIT_HIGH_VELOCITY = 1f;
	public static final float LIMIT_HEAVY_VELOCITY = 3f;
	/**
	 * Keys under which the constructor maps sound resources; the play calls in this class pass the
	 * same keys.
	 */
	public static final int SOUND_ID_BUTTON_PRESS = 7;
	public static final int SOUND_ID_OPERATION_FAILURE = 6; 	
	public static final int SOUND_ID_BOUNCY_COLLIDE = 8;
	public static final int SOUND_ID_HEAVY_COLLISION = 9;
	public static final int SOUND_ID_LEVEL_WIN = 10;
	public static final int SOUND_ID_LEVEL_LOSE = 11;
	public static final int SOUND_ID_USE_ROPE = 12;
	public static final int SOUND_ID_TELEPORT = 14;
	/**
	 * Sets the horizontal spread of the win flowers, which appear within plus or minus this value
	 * of the camera x.
	 */
	private float aspect_ratio = 1;
	public JB_Hero m_hero;
	public Level m_level;
	/**
	 * One SpringString object serves as every rope: useRope reinitialises it with setTarget, and
	 * releaseRope hands the released rope back here.
	 */
	private SpringString rope_store = new SpringString(0,0,0,0,0);
	/**
	 * Non-null exactly while the hero hangs on a rope; tick, teleports and releaseRope test it.
	 */
	public SpringString m_rope = null;
	public float end_x;
	public float end_y;
	private SelnoriaCamera cam;
	private ParticleHandler pSystem = null;
	private Context app_context;
	public SelnoriaSoundManager soundSystem;
	/**
	 * Read from the level header; tick enforces the limit only when it is above 1.
	 */
	private float allowed_time;
	private boolean reachedEnd;
	private boolean playerDead;
	private int currentLevel;
	private float total_time;
	public float getTotalTime()
	{
		return total_time;
	}
	public float getAllowedTime()
	{
		return allowed_time;
	}
	public float sqr(float x)
	{
		return x*x;
	}
	public void setLevel(int level)
	{
		currentLevel = level;
	}
	public boolean hasWon() 
	{
		return reachedEnd;
	}
	public boolean hasFailed()
	{
		return playerDead;
	}
	public World(Context context)
	{
		app_context = context;
		soundSystem = new SelnoriaSoundManager();

		soundSystem.initSounds(context);
		soundSystem.addSound(SOUND_ID_BUTTON_PRESS, R.raw.use_rope);
		soundSystem.addSound(SOUND_ID_BOUNCY_COLLIDE, R.raw.bouncy);
		soundSystem.addSound(SOUND_ID_HEAVY_COLLISION, R.raw.heavy_crash);
		soundSystem.addSound(SOUND_ID_LEVEL_LOSE, R.raw.level_loss);
		soundSystem.addSound(SOUND_ID_USE_ROPE, R.raw.use_rope);
		soundSystem.addSound(SOUND_ID_TELEPORT, R.raw.ya_teleport_activation);
		soundSystem.addSound(SOUND_ID_OPERATION_FAILURE, R.raw.not_possible);
		
		m_hero = new JB_Hero();
		m_level = new Level();
 
		// Starting hero position until a level's S tile overrides it.
		m_hero.setTargetX(.1f);
		m_hero.setTargetY(2.f);
	}
	
	public void nextLevel()
	{
		 currentLevel++;
		 // Wraps to level 0 past 14 or below 0, so levels 0 to 14 cycle: 14 goes to 15 and then to
		 // 0.
		 if(currentLevel < 0 || currentLevel > 14)
		 {
			 currentLevel = 0;
		 }
		 loadLevel(currentLevel, true);
	}
	public void reloadLevel()
	{
		// Reloads the same level number, passing false for the flag that nextLevel sets to true
		// and that setLevelSize receives.
		loadLevel(currentLevel, false);
	}
	public void loadLevel(int lvl, boolean needReserveMemory)
	{
		InputStream lvl_data = LevelProgressHandler.getLevelStream(app_context, lvl);
		// With no stream for the requested level, the whole process exits.
		if(lvl_data == null)
		{
			System.out.println("Loading a level that does not exist!");
			System.exit(0);
		}
		loadLevel(lvl_data, needReserveMemory);
	}
	
	private void loadLevel(InputStream lvl_data, boolean needReserveMemory)
	{
		// Per-level state is cleared before parsing, so every load starts with no rope, no result
		// and time 0.
		m_hero.detachFromRope();
		playerDead = false;
		reachedEnd = false;
		total_time = 0;
		m_rope = null;
		m_level.resetLevel();
		try
		{ 
		int current_line = 0;
		// Column within the current line; it starts at -1 so that the first byte lands in column
		// 0.
		int row_index = -1;
		
		// header: five three-digit decimal numbers
		int x = (lvl_data.read()-48)*100 +  (lvl_data.read()-48)*10 +(lvl_data.read()-48);
		int y = (lvl_data.read()-48)*100 +  (lvl_data.read()-48)*10 +(lvl_data.read()-48);
		int ropes = (lvl_data.read()-48)*100 +  (lvl_data.read()-48)*10 +(lvl_data.read()-48);
		m_hero.setRopes(ropes);
		int hitpoints = (lvl_data.read()-48)*100 +  (lvl_data.read()-48)*10 +(lvl_data.read()-48);
		m_hero.setHP(hitpoints);
		allowed_time = (lvl_data.read()-48)*100 +  (lvl_data.read()-48)*10 +(lvl_data.read()-48);
		System.out.println("level x size: "+x);
		System.out.println("level y size: "+y);
		System.out.println("ropes for level: "+ropes);
		System.out.println("allowed time: "+allowed_time);
		// Skips the single byte that separates the header from the tile rows.
		lvl_data.read(); //level delimiter	
		// The level must have its size before any setTileType call below.
		m_level.setLevelSize(x,y, needReserveMemory);
		while(true)
		{
			int c = lvl_data.read();
			if(c == -1)
			{
				if(m_rope != null)
				{
					m_rope.nodes[0].x = m_hero.getTargetX();
					m_rope.nodes[0].y = m_hero.getTargetY();
				}
				break;
			}
		   // Every byte except end of stream advances the column, so unknown symbols still take up
		   // a cell and stay empty.
		   row_index++;
			switch(c)
			{
			case 48: //0, normal dirt - use this for 'blank' tiles
          case 82: //R, random dirt :)
          {
        	  // Each of three 20% draws adds one, giving a variant from 0 to 3; 0 comes up with
        	  // probability 0.8^3 = 0.512.
        	  int tile_number =0;
        	  for(int i = 0; i < 3; i++)
        	  {
        		  if(Math.random() < .2)
        		  {
        			  tile_number++;
        		  }
        	  }
              m_level.setTileType(row_index,current_line,tile_number);
          }break;                           
				case 85: //U
	                m_level.setTileType(row_index,current_line,Level.BLOCK_BOUNCY3_ID); 
	                break;
	            case 49: //1, normal grass
	            {
	            	// In hcMode, grass tiles become bomb tiles and P tiles become grass.
	            	if(LevelProgressHandler.hcMode)
	            	{
	            		m_level.setTileType(row_index,current_line,Level.BLOCK_BOMB_ID);
	            	}
	            	else
	            	{
	            		int tile_number = Level.BLOCK_ID;
	          	  for(int i = 0; i < 3; i++)
	          	  {
	          		  if(Math.random() < .2)
	          		  {
	          			  tile_number++;
	          		  }
	          	  }
	                m_level.setTileType(row_index,current_line,tile_number); //Normal grass
	                
	            	}
	            }break;
	            case 69: //E, End (of world)
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_EXIT_ID);
	            	end_x = row_index*Level.tile_w;
	            	end_y = (y-current_line-1)*Level.tile_h;
	            	break;
	            case 80: //P, alien dirt
	            if(LevelProgressHandler.hcMode)
            	{
	            	int tile_number = Level.BLOCK_ID;
              	  for(int i = 0; i < 3; i++)
              	  {
              		  if(Math.random() < .2)
              		  {
              			  tile_number++;
              		  }
              	  }
                    m_level.setTileType(row_index,current_line,tile_number); //Normal grass
	            }
            	else
            	{
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_SOFT_ID);
            	}
	                break;
	            case 83: //S, Start
	            	m_hero.setTargetX(row_index*Level.tile_w);
	            	m_hero.setTargetY((y-current_line-1)*Level.tile_h);
	            	// The hero starts at rest, and the camera snaps there instead of easing across
	            	// the map.
	            	m_hero.setVelocity(0,0);

	            	cam.setPosition(m_hero.getTargetX(),m_hero.getTargetY());
	            	break;
	            case 67: //C, Coin
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_BREAKABLE2_ID);
	            	break;
	            case 70: //F, Fat rectangle
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_TELEPORT2_ID);
	            	break;
	            case 72: //H, Health
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_TELEPORT4_ID);
	            	break;         
	            case 88: //X, star.
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_BREAKABLE1_ID);
	            	break; 
	            case 86: //V, heart.
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_BREAKABLE3_ID);
	            	break; 
	            case 100: // teleports
	            	m_level.setTeleportTarget(0,row_index,current_line);
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_TELEPORT1_TARGET_ID);
	            	break;
	            case 102:
	            	m_level.setTeleportTarget(1,row_index,current_line);
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_TELEPORT2_TARGET_ID);
	            	break;
	            case 103: 
	            	m_level.setTeleportTarget(2,row_index,current_line);
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_TELEPORT3_TARGET_ID);
	            	break;
	            case 104:
	            	m_level.setTeleportTarget(3,row_index,current_line);
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_TELEPORT4_TARGET_ID);
	            	break;
	            case 74: // J, arrow right
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_BUTTON1_ID); 
	            	break;
	            case 75:
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_BUTTON2_ID); 
	            	break;
	            case 76:
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_BUTTON3_ID); 
	            	break;
	            case 108:
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_DOOR3_ID); 
	            	break; 
	            case 68: // D, trampoline
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_TELEPORT1_ID); 
	            	break;          
	            case 71: // G, water
	            	m_level.setTileType(row_index,current_line,Level.BLOCK_TELEPORT3_ID); 
	            	break;  
				case 66: // B, small grass
					m_level.setTileType(row_index,current_line,Level.BLOCK_BOMB_ID);
					break;
				case 79: // O, grass/dirt corner
		            m_level.setTileType(row_index,current_line,Level.BLOCK_BOUNCY1_ID);
		            break;
				case 106:
		            m_level.setTileType(row_index,current_line,Level.BLOCK_DOOR1_ID);
		            break;
		        case 107:
		            m_level.setTileType(row_index,current_line,Level.BLOCK_DOOR2_ID);
		            break; 
				case 10: //Enter - next line
					// A newline starts the next line; row_index goes back to -1 so the next byte
					// is column 0.
					current_line++;
					row_index = -1;				
					break;
				default: //do nothing in the unknown symbol case!
					break;
			}
		}	
		// An IOException skips the rest of the parse and this close, yet the level is still
		// post-processed below with what was read.
		lvl_data.close();
		}catch (IOException e)
		{
			
		}
		
		m_level.postProcessLevelLoad();
		// A zero-length tick runs collisions and buffer updates, so the first frame shows the
		// loaded state.
		tick(0.f);
	}
	public void tick(float deltaT)
	{		
		total_time+=deltaT;
		// A time limit of 0 or 1 in the header never ends the level.
		if(allowed_time > 1 && total_time > allowed_time && !playerDead)
		{
			playerDead = true;
		}
		if(m_rope != null)
		{
			m_rope.tick(deltaT);
			// The hero is placed at node 0 with zero velocity before its own tick, then given the
			// node's velocity so that the collision check below sees the rope's motion.
			m_hero.setTargetX(m_rope.nodes[0].x);
			m_hero.setTargetY(m_rope.nodes[0].y);
			m_hero.setVelocity(0, 0);
			m_hero.tick(deltaT);
			m_hero.setVelocity(m_rope.nodes[0].vx, m_rope.nodes[0].vy);
		}
		else
		{
			m_hero.tick(deltaT);
		}
		// The camera leads the hero by half its velocity, clamped per axis: v_x=2 clamps to 0.7,
		// an offset of 0.35.
		cam.setTarget(m_hero.getTargetX() + clamp(m_hero.v_x,-.7f,.7f)*.5f, m_hero.getTargetY()+clamp(m_hero.v_y,-.7f,.7f)*.5f);
		cam.tick(deltaT);
		// Events are 0 bouncy, 1 heavy, 2 win, 5 teleport and 7 button; -1 or less means no event.
		// pSystem must be set with setParticleSystem before heavy, win, teleport or button events.
		int collisionEvent = m_level.checkTerrainCollision(m_hero, deltaT);
		if(collisionEvent > -1)
		{
			if(collisionEvent == 1) //Heavy collision, hero takes damage
			{
				m_hero.takeDamage(1);
				pSystem.insert(m_hero.getTargetX(), m_hero.getTargetY(), .7f, .7f, .7f);
				pSystem.insert(m_hero.getTargetX(), m_hero.getTargetY(), .7f, .7f, .7f);
				pSystem.insert(m_hero.getTargetX(), m_hero.getTargetY(), .7f, .7f, .7f);
				pSystem.insert(m_hero.getTargetX(), m_hero.getTargetY(), .7f, .7f, .7f);
				// The heavy-crash sound is skipped when this hit kills the hero; the loss check
				// below plays its own sound.
				if(m_hero.getHP() > 0)
				{
					soundSystem.playSound(World.SOUND_ID_HEAVY_COLLISION);
				}
			}
			else if(collisionEvent == 0) //Bouncy collision
			{
				soundSystem.playSound(World.SOUND_ID_BOUNCY_COLLIDE);
			}
			else if(collisionEvent == 2) //Winning!
			{
				reachedEnd = true;
				// Flowers appear only on a win at full health, up to 2 units above the camera.
				if(m_hero.getHP() == m_hero.getMaxHP())
				{
				for(int i = 0; i<20; i++)
				{
					
					pSystem.insert_flower(cam.get_x()+ (((float)Math.random())*2.f-1.f)*aspect_ratio,cam.get_y()+ (((float)Math.random())*2.f));
				}
				}
					}
			else if(collisionEvent == 5) //Teleport!
			{
				soundSystem.playSound(SOUND_ID_TELEPORT);
				// A teleport drops any rope and snaps the camera to the new spot.
				m_rope = null;
				m_hero.detachFromRope();
				
				cam.setPosition(m_hero.getTargetX(),m_hero.getTargetY());
				for(int i = 0; i < 4; i++)
				{
					// Four rows of four tinted particles, stacked 0.06 apart below the hero.
					pSystem.insert(m_hero.getTargetX(),m_hero.getTargetY()-.06f*i,.3f,.3f,.9f);
					pSystem.insert(m_hero.getTargetX(),m_hero.getTargetY()-.06f*i,.3f,.5f,.9f);
					pSystem.insert(m_hero.getTargetX(),m_hero.getTargetY()-.06f*i,.5f,.5f,.9f);
					pSystem.insert(m_hero.getTargetX(),m_hero.getTargetY()-.06f*i,.5f,.3f,.9f);
				}
			}
			else if(collisionEvent == 7)//PRESSING A BUTTON
			{
				pSystem.insert(m_hero.getTargetX(), m_hero.getTargetY(), .7f,.7f,.1f);							
				pSystem.insert(m_hero.getTargetX(), m_hero.getTargetY(), .7f,.7f,.1f);
				pSystem.insert(m_hero.getTargetX(), m_hero.getTargetY(), .7f,.7f,.1f);
				pSystem.insert(m_hero.getTargetX(), m_hero.getTargetY(), .7f,.7f,.1f);

			}
		}
		if(m_rope!=null)
		{
		// Node 0 is synced from the hero after collisions, so the next rope step starts from the
		// corrected position and velocity.
		m_rope.nodes[0].vx = m_hero.v_x;
		m_rope.nodes[0].vy = m_hero.v_y;
		m_rope.nodes[0].x = m_hero.getTargetX();
		m_rope.nodes[0].y = m_hero.getTargetY();
		}
		// Checked every tick after collision damage; HP at or below zero marks the level lost.
		if(m_hero.getHP() <= 0)
		{
			soundSystem.playSound(SOUND_ID_LEVEL_LOSE);
			playerDead = true;//Lose!
		}
		m_hero.updateBuffers();
		if(m_rope!=null)
		{
		m_rope.updateBuffers();
		}
	}
	private float clamp(float val, float min, float max) 
	{
		return ((val < min)? min : ((val>max)? max: val));
	}
	public void useRope(float x, float y)
	{
		// Input is ignored once the level is won or lost.
		if(hasFailed() || hasWon())
		{
			return;
		}
		if(m_hero.hasRopes())
		{
			soundSystem.playSound(SOUND_ID_USE_ROPE);
			m_hero.useRope();
			// Reuses the stored rope object; setTarget gives it fresh nodes.
			m_rope=rope_store;
			
			// The aim point is x and y offset from the camera position, with y negated.
			m_rope.setTarget(m_hero.getTargetX(), m_hero.getTargetY(), cam.get_x() + x, -y+cam.get_y(), total_time);
			// Node 0 starts with the hero's velocity, so the swing keeps the hero's momentum.
			m_rope.nodes[0].vx = m_hero.v_x;
			m_rope.nodes[0].vy = m_hero.v_y;
		}
		else
		{
			soundSystem.playSound(SOUND_ID_OPERATION_FAILURE);
		}
	}
	public void releaseRope()
	{
		if(hasFailed() || hasWon())
		{
			return;
		}
		if(m_rope!=null)
		{
			m_hero.detachFromRope();
			// The hero leaves the rope with node 0's velocity.
			m_hero.setVelocity(m_rope.nodes[0].vx, m_rope.nodes[0].vy);
		//Release rope
		rope_store = m_rope;
		m_rope = null;
		}
	}
	public void setParticleSystem(ParticleHandler pHandler) {
		pSystem = pHandler;
		// The level gets the same handler for its own particle effects.
		m_level.setParticleHandler(pSystem);
	}
	public int getCurrentLevel() {
		return currentLevel;
	}
	public void setCamera(SelnoriaCamera camera_) {
		cam = camera_;
		
	}
	public void setAspectRatio(float aspectRatio) {
		aspect_ratio = aspectRatio;
		
	}

}
