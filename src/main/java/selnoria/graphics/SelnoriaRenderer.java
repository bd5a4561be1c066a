/*
 * Runs an OpenGL ES 1.x game as a state machine held in a Game object, drawing one frame per
 * onDrawFrame call. Each frame measures the elapsed time and clamps it, ticks the particle system,
 * and then switches on game.currentState to the intro, menu, tutorial, countdown or level routine.
 * Every item is drawn by calling getBuffers, which copies the item's index, color, vertex and
 * texture-coordinate buffers into shared fields, and then drawCurrent, which draws from those
 * fields, so the two calls must stay paired in that order. Touches reach onClick and onBack, which
 * change state, play sounds, write SharedPreferences options and swap the MediaPlayer track.
 * onSurfaceCreated builds the texture manager and onSurfaceChanged builds the aspect-dependent HUD
 * objects, and both must run before frames are drawn.
 */
package selnoria.graphics;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import selnoria.free.Game;
import selnoria.free.LevelProgressHandler;
import selnoria.free.R;
import selnoria.world.Level;
import selnoria.world.MainMenu;
import selnoria.world.SelnoriaCamera;
import selnoria.world.World;

public class SelnoriaRenderer implements GLSurfaceView.Renderer {

	/**
	 * Preference key for the background scene index, read whenever a menu background is restored.
	 */
	private static final String BG_SCENE = "BG_SCENE"; // To customize background scene
	/**
	 * Upper bound in seconds on one frame's time step, so a 100 ms stall still advances the
	 * simulation by only 0.03 s.
	 */
	public static final float MAX_TIME_STEP = 0.03f;
	/**
	 * Preference key for a 0/1 flag that is mirrored into the static LevelProgressHandler.hcMode.
	 */
	private static final String MODENAME_HC = "MODE_HC"; 
	/**
	 * Volumes are stored as integers from 0 to 10 and divided by 10 before use, so a stored 7
	 * becomes a volume of 0.7.
	 */
	private static final String STR_SOUND_VOLUME = "SOUND_VOLUME";
	private static final String STR_MUSIC_VOLUME = "MUSIC_VOLUME";

	/**
	 * Ids passed to changeBG_Effect to load the three intro images in order, using
	 * tutorialSubState 0, 1 and 2.
	 */
	private static final int TEX_ID_INTRO_1 = 99;
	private static final int TEX_ID_INTRO_2 = 100;
	private static final int TEX_ID_INTRO_3 = 101;
	/**
	 * The single music player; startMenuMusic and startLevelMusic stop and release it before
	 * replacing it.
	 */
	private MediaPlayer music = null;
	
	/**
	 * Built in startLevel from the hero's HP at load time; drawHUD indexes healthIcons by the
	 * current HP, which must not exceed that starting count.
	 */
	HealthBar healthBar;
	private static final float fov = 90.0f;
	/**
	 * Width divided by height, set in onSurfaceChanged; it scales touch x coordinates and the
	 * width of the frustum test.
	 */
	private float aspect_ratio;
	
	/**
	 * Both HUD counters are rebuilt in onSurfaceChanged so that their positions follow the current
	 * aspect ratio.
	 */
	RopeCount ropeCount;
	TimeLimit timeLimit;
	
	private World world;
	private Game game;
	Context activity_context;
	LevelProgressHandler levelHandler;
	private MenuHandler menuHandler;
	private TextureManager texManager;
	private SelnoriaCamera cam;
	private ParticleHandler pSystem;
	/**
	 * nanoTime of the previous frame; it is reset in onSurfaceCreated so the first frame after a
	 * new surface sees a small delta.
	 */
	private long time_prev;
	private SharedPreferences game_options;
	
	// Buffers of the item currently being drawn
	ShortBuffer indices;
	FloatBuffer colors;
	FloatBuffer vertices;
	FloatBuffer texcoords;
	/**
	 * Countdown digit quad spanning -0.5 to 0.5; its texture coordinates are moved to one of 12
	 * equal cells of the numbers texture.
	 */
	VisualQuad levelStartCounter;
	/**
	 * Screen-covering quad whose x extent is widened to plus or minus aspect_ratio in
	 * onSurfaceChanged; its color acts as the overlay alpha and, through the red channel, as the
	 * fade level for intro and tutorial screens.
	 */
	VisualQuad fullScreen;

	// A variable used to keep track of when particles should be placed on finish line
	private float total_t = 0.0f;
	/**
	 * Next total_t threshold; each time total_t passes it, one particle is emitted at the finish
	 * line and the threshold moves up by 0.3 s, which gives about 3.3 particles per second of
	 * play.
	 */
	private float end_particle_counter = 0.0f;

	
	/**
	 * Order matters here: levelHandler must exist before menuHandler and initOptions use it, and
	 * the particle system and camera are shared with the world. initOptions runs while music is
	 * still null, so the music volume is applied only later by startMenuMusic. fullScreen ends
	 * black so the first intro image fades in from black.
	 */
	public SelnoriaRenderer(World world_instance, Context context, SharedPreferences settings, Handler h) {
		game_options = settings; 
		world = world_instance;
		activity_context = context;
		cam = new SelnoriaCamera();
		levelHandler = new LevelProgressHandler(settings, context, h);
		menuHandler = new MenuHandler(levelHandler);
		pSystem = new ParticleHandler();
		world.setParticleSystem(pSystem);
		world.setCamera(cam);
		game = new Game();
		levelStartCounter = new VisualQuad( -0.5f, -0.5f, 0.5f, 0.5f);
		fullScreen = new VisualQuad( -1.0f, -1.0f, 1.0f, 1.0f);
		initOptions();
		startMenuMusic();
		fullScreen.setColor(0,0,0);
	}

	/**
	* Toggle this option in the shared preferences object
	*/
	private void toggleOption(String modeName) {
		int prev_val = game_options.getInt(modeName, 0);
		SharedPreferences.Editor edit = game_options.edit();
		// XOR with 1 flips 0 to 1 and 1 to 0, and a missing key reads as 0 and becomes 1; commit
		// writes synchronously.
		edit.putInt(modeName, prev_val ^ 1);
		edit.commit();
		
		// The reference comparison matches because the only caller passes this same constant; the
		// new value is 1 exactly when the previous one was 0.
		if(modeName == MODENAME_HC) {
			LevelProgressHandler.hcMode = prev_val == 0;
		}
	}

	/**
	* Check the game_options shared preference object, and act accordingly
	*/
	private void initOptions() {
		// Supplies the defaults for each key (hard-core off, scene 0, both volumes 5) before the
		// values are read back below.
		levelHandler.initOption(MODENAME_HC, 0);
		levelHandler.initOption(BG_SCENE, 0);
		levelHandler.initOption(STR_MUSIC_VOLUME, 5);
		levelHandler.initOption(STR_SOUND_VOLUME, 5);
		
		int hcMode = game_options.getInt(MODENAME_HC, 0);
		int sound_volume = game_options.getInt(STR_SOUND_VOLUME, 5);
		int music_volume = game_options.getInt(STR_MUSIC_VOLUME, 5);
		
		// The sound system takes a 0.0 to 1.0 level, so the default of 5 gives 0.5.
		world.soundSystem.setVolume( sound_volume / 10.0f);
		if(music != null) {
			music.setVolume( music_volume / 10.0f,  music_volume / 10.0f);
		}
		LevelProgressHandler.hcMode = (hcMode == 1);
	}
	
	/**
	* Generic rendering function for drawing colored/textured pixel buffers
	*/
	private void drawCurrent(GL10 gl, boolean textured, boolean blend) {
		// The untextured path turns off blending, texturing and the texcoord array, while the
		// textured path turns texturing on and points the texcoord array at the shared buffer.
		if(textured == false) {
			gl.glDisable(GL10.GL_BLEND);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		} 
		else {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texcoords);
		}			
		if(blend) {
			gl.glEnable(GL10.GL_BLEND);
			// Standard alpha blending; blending is switched off again right after the draw, so
			// every call ends with it off.
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);		
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
			// All of indices.capacity() is drawn as unsigned-short triangles, so each index buffer
			// is expected to hold a multiple of 3 entries.
			gl.glDrawElements(GL10.GL_TRIANGLES, indices.capacity(), GL10.GL_UNSIGNED_SHORT, indices);
			gl.glDisable(GL10.GL_BLEND);
		}
		else {
			gl.glColorPointer(4, GL10.GL_FLOAT, 0, colors);		
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
			gl.glDrawElements(GL10.GL_TRIANGLES, indices.capacity(), GL10.GL_UNSIGNED_SHORT, indices);
		}		
	}
	/**
	* Get the buffer data from the drawable object
	*/
	private void getBuffers(Drawable item) {
		// Overwrites all four shared buffer fields, which is why every getBuffers must be followed
		// by its drawCurrent before the next item's getBuffers.
		indices = item.getIndices();
		colors = item.getColors();
		vertices = item.getVertices();
		texcoords = item.getTexCoords();
	}
	
	/**
	* Draw a level to the view
	*/
	private void drawLevel(GL10 gl, Level lvl) {
		// graphics_data is a grid of blocks indexed [x][y]; each block is drawn only if it may
		// overlap the view, using the already bound terrain texture without blending.
		for(int x=0; x<lvl.graphics_data.length; x++) {
			for(int y=0; y<lvl.graphics_data[x].length; y++) {
				
				if(inFrustum(x,y)) {
					getBuffers(lvl.graphics_data[x][y]);
					drawCurrent(gl, true, false);
				}
						
			}
		}
	}
	
	/**
	* Returns true if this level graphics tile could be in the camera's view.
	*/
	private boolean inFrustum(int x, int y) {
		// Matches the 90 degree field of view, where the half-height seen at distance d equals d,
		// with d taken as camPosZ + 1. For example, camPosZ 2 and aspect 1.5 give a half-height of
		// 3 and a half-width of 4.5, so a camera at x 10 covers x from 5.5 to 14.5.
		float half_width = (cam.camPosZ + 1) * aspect_ratio;
		float half_height = cam.camPosZ + 1;
		
		float view_x_bot = cam.get_x() - half_width;
		float view_x_top = cam.get_x() + half_width;
		float view_y_bot = cam.get_y() - half_height;
		float view_y_top = cam.get_y() + half_height;
		
		// A bit of buffer around the tile
		float box_x_bot = (x * LevelBlock.BLOCK_WIDTH - 1) * Level.tile_w;
		// A block spans BLOCK_WIDTH by BLOCK_HEIGHT tiles of tile_w by tile_h world units; only
		// the low edges are stretched by one tile.
		float box_x_top = ((x+1) * LevelBlock.BLOCK_WIDTH + 0) * Level.tile_w;
		float box_y_bot = (y * LevelBlock.BLOCK_HEIGHT - 1) * Level.tile_h;
		float box_y_top = ((y+1) * LevelBlock.BLOCK_HEIGHT + 0) * Level.tile_h;
		
		// The boxes are rejected only when a gap exists on one axis; touching edges still count as
		// visible.
		if(view_x_bot > box_x_top) return false;
		if(view_x_top < box_x_bot) return false;

		if(view_y_bot > box_y_top) return false;
		if(view_y_top < box_y_bot) return false;
	
		return true;
	}
	
	/**
	* Renders the world. This will end up being called repeatedly
	*/
	public void drawWorld(GL10 gl) {
		// Moves the world opposite the camera; the glLoadIdentity at the end restores the
		// modelview so later HUD drawing stays fixed to the screen.
		gl.glTranslatef(-cam.get_x(), -cam.get_y(), -cam.get_z());

		// Draw the tiles
		texManager.ActiveTexture(gl, TextureManager.TEX_TILESET_TERRAIN);	
		drawLevel(gl, world.m_level);	
		
		// Draw the hero
		texManager.ActiveTexture(gl, TextureManager.TEX_TILESET_UNIT);
		getBuffers(world.m_hero);
		// The hero and the rope are drawn after the tiles so they appear on top; the rope uses
		// only its vertex colors, with no texture and no blending.
		drawCurrent(gl, true, true);

		// Draw the rope (if it exists)
		if(world.m_rope != null) {
			getBuffers(world.m_rope);
			drawCurrent(gl, false, false);
		}
		
		gl.glLoadIdentity();
	}

	/**
	* Renders the particle system
	*/
	private void drawParticles(GL10 gl) {
		gl.glTranslatef(-cam.get_x(), -cam.get_y(), -cam.get_z());	
		texManager.ActiveTexture(gl, TextureManager.TEX_PARTICLE);
		
		// Particles live in a fixed array of MAX_PARTICLES slots, and only the slots flagged in
		// exists are drawn.
		for(int i=0;i<ParticleHandler.MAX_PARTICLES;i++) {					
			if(pSystem.exists[i]) {
				getBuffers(pSystem.particles[i]);
				drawCurrent(gl, true, true);
			}			
		}
		
		gl.glLoadIdentity();
	}

	/**
	* Draws the HUD elements (healthbar, rope count, time limit)
	*/
	private void drawHUD(GL10 gl) {
		// Hero health
		texManager.ActiveTexture(gl, TextureManager.TEX_HEALTH_ICON);	
		// One icon is drawn per remaining hit point, so losing HP hides icons from the top of the
		// array.
		for(int i=0; i<world.m_hero.getHP(); i++) {
			getBuffers(healthBar.healthIcons[i]);
			drawCurrent(gl, true, true);
		}
		
		// Rope Count
		texManager.ActiveTexture(gl, TextureManager.TEX_NUMBERS);		
		int ropes = world.m_hero.getRopes();
		// Splits the count into digits, so 237 becomes 2, 3 and 7; counts above 999 would give a
		// hundreds digit above 9.
		ropeCount.update(ropes / 100, (ropes % 100) / 10, ropes % 10);
		getBuffers(ropeCount.rope_symbol);
		drawCurrent(gl, true, true);
		getBuffers(ropeCount.hundred);
		drawCurrent(gl, true, true);
		getBuffers(ropeCount.ten);
		drawCurrent(gl, true, true);
		getBuffers(ropeCount.one);
		drawCurrent(gl, true, true);

		// Time limit (time remaining)
		timeLimit.update(world.getTotalTime(), world.getAllowedTime());
		draw(gl, timeLimit);
	}

	/**
	* Draw a time from PREVIOUSLY passed in data
	*/
	private void draw(GL10 gl, TimeLimit time) {
		getBuffers(time.centseconds);
		drawCurrent(gl, true, true);
		getBuffers(time.desiseconds);
		drawCurrent(gl, true, true);
		getBuffers(time.dot_symbol);
		drawCurrent(gl, true, true);
		getBuffers(time.seconds);
		drawCurrent(gl, true, true);
		getBuffers(time.ten_seconds);
		drawCurrent(gl, true, true);
		getBuffers(time.hundred_seconds);
		drawCurrent(gl, true, true);		
	}
	
	/**
	 * Three branches. After a failure the world is not ticked but the hero and rope still are, so
	 * they keep moving over a frozen level. After a win the level result is saved once and an
	 * overlay is shown. Otherwise the world runs normally. Because onDrawFrame halves dt while
	 * failed, the 3 s fail sequence takes about twice as long in real time.
	 */
	public void tickPlayingLevel(GL10 gl, float dt) {
		if(world.hasFailed()) {
			world.m_hero.tick(dt);
			world.m_hero.updateBuffers();
			if(world.m_rope != null) {
				world.m_rope.tick(dt);
				world.m_rope.updateBuffers();
			}

			drawWorld(gl);				
			drawHUD(gl);

			// Fail screen
			texManager.ActiveTexture(gl, TextureManager.TEX_DEFEAT);

			// The defeat overlay fades in over 2 units of failScreenTime, and the alpha is capped
			// at 1.
			fullScreen.setColor(1,1,1,
								Math.min(game.failScreenTime/2.0f, 1));	

			getBuffers(fullScreen);
			drawCurrent(gl, true, true);
			
			// subEventCounter trails failScreenTime and moves up by 0.13 per emission, so at most
			// one grey particle appears at the hero per frame, about 7.7 per unit of fail time.
			if(game.failScreenTime > game.subEventCounter) {
				game.subEventCounter += .13f; // lower is more particles...
				pSystem.insert(world.m_hero.getTargetX(), world.m_hero.getTargetY(), .6f,.6f,.6f);
			}			
			
			game.failScreenTime += dt;
			if(game.failScreenTime > 3) {
				// After 3 units of fail time the level restarts through the countdown.
				failedLevel();
			}
			drawParticles(gl);
		}
		else if(world.hasWon()) {
			// A zero successScreenTime marks the first won frame, so completedLevel records the
			// result once, before the time starts to grow.
			if(game.successScreenTime == 0.0f) {
				completedLevel();
			}
			drawWorld(gl);			
			drawHUD(gl);			

			fullScreen.setColor(1,1,1,
								Math.min(game.successScreenTime/1.0f, 1));

			// Finishing with full HP selects the PERFECT overlay, and any lost HP selects VICTORY;
			// either one fades in over 1 s.
			if(world.m_hero.getHP() == world.m_hero.getMaxHP()) {
				// Success screen without losing health
				texManager.ActiveTexture(gl, TextureManager.TEX_PERFECT);			
			}
			else {
				// Success screen
				texManager.ActiveTexture(gl, TextureManager.TEX_VICTORY);
			}
			getBuffers(fullScreen);
			drawCurrent(gl, true, true);
			
			game.successScreenTime += dt;				
			if(game.successScreenTime > 3) {
				// Three seconds after the win, the player is sent back to the level selection for
				// the current set.
				abandonGame();
			}
			
			drawParticles(gl);
		}			
		else {
			// dt is 0 while paused, so the world freezes but is still drawn, with the translucent
			// pause overlay on top.
			world.tick(dt);
			drawWorld(gl);
			drawParticles(gl);
			drawHUD(gl);
		
			if(game.paused) {
				fullScreen.setColor(1.0f, 1.0f, 1.0f, 0.6f);
				// Pause screen
				texManager.ActiveTexture(gl, TextureManager.TEX_PAUSED);
				getBuffers(fullScreen);
				drawCurrent(gl, true, true);
			}
		}
	}

	/**
	 * Resets every fail-sequence counter, clears particles and reloads the level, so a retry also
	 * passes through the countdown.
	 */
	private void failedLevel() {
		game.subEventCounter = 0.0f;
		game.failScreenTime = 0.0f;
		fullScreen.setColor(1,1,1,1);
		end_particle_counter = 0;
		total_t = 0;
		game.resetCounters();
		pSystem.clear();
		world.reloadLevel();
		game.currentState = Game.STATE_ALMOST_PLAYING; // count before playing level
	}
	private void completedLevel() {
		end_particle_counter = 0;
		total_t = 0;
		game.successScreenTime = 0.0f;
		fullScreen.setColor(1,1,1,1);
		// Reports the level, whether it was finished at full HP, the total time and the rope
		// count.
		levelHandler.completedLevel(world.getCurrentLevel(), world.m_hero.getHP() == world.m_hero.getMaxHP(), world.getTotalTime(), world.m_hero.getRopes());
	}
	
	/**
	 * Draws in layers: the scrolling background, the menu background on top of it, then the
	 * buttons and digits of the primary and the secondary menu. Each group binds its texture first
	 * because drawCurrent uses whatever texture is bound.
	 */
	private void tickMainMenu(GL10 gl, float deltaT) {
		menuHandler.tick(deltaT);	
		
		texManager.ActiveTexture(gl, TextureManager.TEX_BG_FIRE);
		getBuffers(menuHandler.menu_bg_scroller);
		drawCurrent(gl, true, true);			
		
		texManager.ActiveTexture(gl, TextureManager.TEX_MM_BACKGROUND);
		getBuffers(fullScreen);
		drawCurrent(gl, true, true);			
		
		MainMenu menu = menuHandler.getMenu();
		texManager.ActiveTexture(gl, menu.texture_id);
		for(int i=0;i<menu.getNumButtons();i++) {
			getBuffers(menu.buttons[i]);
			drawCurrent(gl, true, true);
		}
		
		texManager.ActiveTexture(gl, TextureManager.TEX_NUMBERS);
		for(int i=0;i<menu.getNumNumbers();i++) {
			getBuffers(menu.numbers[i]);
			drawCurrent(gl, true, true);
		}
		
		// Secondary Menu
		MainMenu secondary_menu = menuHandler.getSecondaryMenu();		
		texManager.ActiveTexture(gl, secondary_menu.texture_id);
		for(int i=0;i<secondary_menu.getNumButtons();i++) {
			getBuffers(secondary_menu.buttons[i]);
			drawCurrent(gl, true, true);
		}		
		texManager.ActiveTexture(gl, TextureManager.TEX_NUMBERS);
		for(int i=0;i<secondary_menu.getNumNumbers();i++) {
			getBuffers(secondary_menu.numbers[i]);
			drawCurrent(gl, true, true);
		}		
		
		if(menuHandler.showRecordTime()) {
			draw(gl, menuHandler.getRecordTimeObject());
		}
	}

	/**
	 * Each intro image cycles through fade-in, hold and fade-out while tutorialSubState counts the
	 * images; the third fade-out calls endIntro.
	 */
	public void tickIntro(GL10 gl, float dt) {
		texManager.ActiveTexture(gl, TextureManager.TEX_BG_FIRE);
		getBuffers(fullScreen);
		drawCurrent(gl, true, true);

		switch(game.currentState) {
			case Game.STATE_INTRO_PART_ONE: // intro image fade in
				// Brightens fullScreen by dt per frame, so a fade from black takes about 1 s,
				// judged by the red channel.
				fullScreen.addToColor(dt);			
				if(fullScreen.getRed() >= 1) {
					fullScreen.setColor(1,1,1);
					game.currentState = Game.STATE_INTRO_PART_TWO;
				}
				break;		
			case Game.STATE_INTRO_PART_TWO: // Some amount of time to display the image if any			
				game.subEventCounter += dt;
				// Holds the image for 1.5 s and then clears the counter for later use.
				if(game.subEventCounter > 1.5f) {
					game.subEventCounter = 0.0f;
					game.currentState = Game.STATE_INTRO_PART_THREE;
				}			
				break;
			case Game.STATE_INTRO_PART_THREE: // intro image fade out
				fullScreen.addToColor(-dt);			
				// Once red drops below 0, the next image is loaded and fullScreen returns to black
				// for its fade-in.
				if(fullScreen.getRed() < 0) {
					game.tutorialSubState++;
					switch(game.tutorialSubState) {								
						case 1:
							texManager.changeBG_Effect(activity_context, TEX_ID_INTRO_2);
							fullScreen.setColor(0,0,0);
							game.currentState = Game.STATE_INTRO_PART_ONE;
							break;
						case 2:										
							texManager.changeBG_Effect(activity_context, TEX_ID_INTRO_3);		
							fullScreen.setColor(0,0,0);
							game.currentState = Game.STATE_INTRO_PART_ONE;															
							break;
						case 3:
							endIntro();
							break;
					}
				}
				break;
		}
	}
	
	/**
	 * Clears tutorialSubState so the tutorial can reuse it from 0, restores the chosen background
	 * scene and a white tint, and opens the main menu.
	 */
	private void endIntro() {
		game.tutorialSubState = 0;
		texManager.changeBG_Effect(activity_context, game_options.getInt(BG_SCENE, 0));
		fullScreen.setColor(1,1,1);
		activateMainMenu();		
	}
	
	@Override 
	public void onDrawFrame(GL10 gl) {
		float delta_t = getTimeSinceLastFrame();
		// A 0.2 s gap is cut to 0.03 s, and a pause then forces it to 0, so all ticks freeze while
		// drawing continues.
		if(delta_t > MAX_TIME_STEP) delta_t = MAX_TIME_STEP;

		if(game.paused) {
			delta_t = 0.00f;
		}

		// Only the color buffer is cleared; no depth buffer is used, so draw order alone decides
		// what ends up on top.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);		
		
		if(game.currentState == Game.STATE_PLAYING_LEVEL) {
			if(world.hasFailed()) {
				// Slows the world during the fail sequence, including particles and the hero and
				// rope motion.
				delta_t *= 0.5f;
			}
			// total_t advances only while a level is playing, so finish-line particles appear only
			// then.
			total_t += delta_t;
			
			pSystem.tick(delta_t);
		}
		else {
			pSystem.tick(delta_t);
		}
	
		// failedLevel and completedLevel reset both counters to 0, so the first particle appears
		// on the first frame with a positive total_t.
		if(total_t > end_particle_counter) {			
			end_particle_counter += .3f;
			pSystem.insert(world.end_x, world.end_y, 1,1,1, 0.5f);							
		}
		
		// Tick and render the game
		switch(game.currentState) {
			case Game.STATE_MAIN_MENU: // menu screens
			case Game.STATE_EASY_LEVEL_SELECTION:
			case Game.STATE_DIFFICULTY_SELECTION:
			case Game.STATE_CHALLENGING_LEVEL_SELECTION:
			case Game.STATE_HARD_LEVEL_SELECTION:
			case Game.STATE_OPTIONS_MENU:
				tickMainMenu(gl,delta_t);
				drawParticles(gl); // For now including particles on menu screens
				
				break;
			case Game.STATE_TUTORIAL: // tutorial screen
				tickTutorial(gl,delta_t);
				drawParticles(gl); // For now including particles on menu screens		

				break;
			case Game.STATE_INTRO_PART_ONE: // intro screens
			case Game.STATE_INTRO_PART_TWO:
			case Game.STATE_INTRO_PART_THREE:
				tickIntro(gl, delta_t);
				break;
			case Game.STATE_PLAYING_LEVEL: // playing level
				tickPlayingLevel(gl, delta_t);
				
				break;
				
			case Game.STATE_TUTORIAL_FADE_IN: // tutorial screen fade in
				// Fades in at 2 per second, so a black screen reaches full brightness in about 0.5
				// s.
				fullScreen.addToColor(2.0f*delta_t);
				if(fullScreen.getRed() > 0.99f) {
					fullScreen.setColor(1,1,1);
					game.currentState = Game.STATE_TUTORIAL;
				}
				
				tickTutorial(gl,delta_t);
				drawParticles(gl); // For now including particles on menu screens	
				break;
				
			case Game.STATE_TUTORIAL_FADE_OUT: // tutorial screen fade out
				fullScreen.addToColor(-2.0f*delta_t);
				if(fullScreen.getRed() < 0.01f) {
					fullScreen.setColor(0,0,0);					
					// The state is set before updateTutorialScreen because, past the last screen,
					// that call replaces it with the main menu; the method then returns true and
					// the tint is set to white instead of black.
					game.currentState = Game.STATE_TUTORIAL_FADE_IN;			
					game.tutorialSubState++;					
					if(updateTutorialScreen(game.tutorialSubState)) {
						fullScreen.setColor(1,1,1); // fading out also happens!
					}
				}
				
				tickTutorial(gl,delta_t);
				drawParticles(gl); // For now including particles on menu screens	
				break;
			case Game.STATE_TUTORIAL_INITIAL_FADE_OUT: // start tutorial
				// The menu and its scrolling background darken together. When the scroller is
				// nearly black, the first tutorial screen is loaded, the menu is drawn one last
				// time in black, and the scroller's white tint is restored for the next time the
				// menu is shown.
				fullScreen.addToColor(-delta_t);
				menuHandler.menu_bg_scroller.addToColor(-delta_t);
				if(menuHandler.menu_bg_scroller.getRed() < 0.01f) {					
					game.currentState = Game.STATE_TUTORIAL_FADE_IN;					
					game.tutorialSubState = 0;
					updateTutorialScreen(game.tutorialSubState);
					fullScreen.setColor(0,0,0);
					menuHandler.menu_bg_scroller.setColor(0,0,0);
					
					tickMainMenu(gl,delta_t);
					drawParticles(gl); // For now including particles on menu screens
				
					menuHandler.menu_bg_scroller.setColor(1,1,1);
				}
				else {
					tickMainMenu(gl,delta_t);
					drawParticles(gl); // For now including particles on menu screens
				}
				
				break;
				
			case Game.STATE_ALMOST_PLAYING: // count before playing level
				// The camera depth target goes from 3 down to 0 over 3 s; wait is 3 while waitTime
				// is below 1, 2 below 2, and 1 below 3, and it selects the matching cell from
				// wait/12 to (wait+1)/12.
				cam.setDepthTarget(3.0f - game.waitTime);
				cam.tick(delta_t);
				drawWorld(gl);
				drawHUD(gl);
			
				game.waitTime += delta_t;
				int wait = (int) (4.0f - game.waitTime);
				// After 3 s play begins with the depth target at 0.
				if(game.waitTime > 3.0f) {
					game.waitTime = 0.0f;
					game.currentState = Game.STATE_PLAYING_LEVEL;
					cam.setDepthTarget(0.0f);
				}
				else {
									
					texManager.ActiveTexture(gl, TextureManager.TEX_NUMBERS);
					levelStartCounter.setColor(1.0f, 1.0f, 1.0f, 0.5f);
					levelStartCounter.updateTexCoords(wait/12.0f,  (wait+1)/12.0f, 0, 1);
					getBuffers(levelStartCounter);
					drawCurrent(gl, true, true);
				}
				break;
			default:
				System.out.println("Arrived at an unrecognized game state.");
		}

		
	}

	/**
	 * Draws fullScreen with the BG_FIRE texture slot without blending, tinted by the fullScreen
	 * color that the fade states change.
	 */
	private void tickTutorial(GL10 gl, float dt) {
		texManager.ActiveTexture(gl, TextureManager.TEX_BG_FIRE);	
		getBuffers(fullScreen);
		drawCurrent(gl, true, false);
	}

	private float getTimeSinceLastFrame() {
		long time_now = System.nanoTime();
		long delta_t = time_now - time_prev;
		time_prev = time_now;
		// Nanoseconds divided by 1e9, so 16,666,667 ns gives about 0.0167 s.
		return delta_t / 1000000000.0f; // return # seconds elapsed
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		gl.glViewport(0, 0, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION); 
		gl.glLoadIdentity();
		
		aspect_ratio = (float)w/h;
		menuHandler.setAspectRatio(aspect_ratio);
		// 90 degree field of view with near and far planes at 0.1 and 5, so anything farther than
		// 5 units from the camera is clipped.
		GLU.gluPerspective(gl, fov, aspect_ratio, 0.1f, 5.0f);
		// Widens the full-screen quad to match the aspect ratio, so its width scales with the
		// aspect ratio while its height stays fixed.
		fullScreen.bx = -1.0f * aspect_ratio;
		fullScreen.tx = 1.0f * aspect_ratio;
		fullScreen.updatePosition();
		
		ropeCount = new RopeCount(aspect_ratio);
		timeLimit = new TimeLimit(aspect_ratio);
		
		world.setAspectRatio(aspect_ratio);
		
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// A new surface comes with a new GL context, so textures are loaded again and the
		// state-dependent texture is restored below.
		texManager = new TextureManager();
		texManager.init(gl, activity_context);		

		gl.glClearColor(0, 0, 0, 0);		
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		time_prev = System.nanoTime();
		

		if(game.currentState == Game.STATE_INTRO_PART_ONE || 
				game.currentState == Game.STATE_INTRO_PART_TWO ||
				 game.currentState == Game.STATE_INTRO_PART_THREE) {
			// Intro screens
			switch(game.tutorialSubState) {
				case 0:
					texManager.changeBG_Effect(activity_context, TEX_ID_INTRO_1);
					break;
				case 1:
					texManager.changeBG_Effect(activity_context, TEX_ID_INTRO_2);					
					break;
				case 2:									
					texManager.changeBG_Effect(activity_context, TEX_ID_INTRO_3);
			}
		}
		else if(game.currentState == Game.STATE_TUTORIAL || 
				game.currentState == Game.STATE_TUTORIAL_FADE_IN || 
				game.currentState == Game.STATE_TUTORIAL_FADE_OUT) {
			// Tutorial screens
			texManager.changeTutorial(game.tutorialSubState, activity_context);
		}
		else if(game.currentState == Game.STATE_ALMOST_PLAYING || game.currentState == Game.STATE_PLAYING_LEVEL) {			
			// As in startLevel, the tile set index is the level's set number minus one.
			int id = levelHandler.getLevelSet(world.getCurrentLevel()) - 1;
			texManager.changeTileSet(activity_context, id);
		}
		else {
			// Any other state, including the menus, is sent back to the main menu with the saved
			// background scene.
			texManager.changeBG_Effect(activity_context, game_options.getInt(BG_SCENE, 0));
			activateMainMenu();			
		}
	}
	

	
	/**
	 * x is scaled by aspect_ratio and y is used as given; particles are placed at -y, so the touch
	 * y axis runs opposite to world y.
	 */
	public void onClick(float x, float y) {
		float x_event = x * aspect_ratio;
		
		if(game.currentState == Game.STATE_PLAYING_LEVEL) { // playing level
			// A tap after the level has ended works like back: it retries after a failure or
			// returns to the selection after a win.
			if(world.hasFailed() || world.hasWon()) {
				onBack();
			}
			else {
				// While paused a tap only resumes play; otherwise it fires the rope toward the
				// touch point.
				if(game.paused) {					
					game.paused = false;					
				}
				else { 
					
					world.useRope(x_event, y);	
										
					
				}
				
			}
		}

		else if(game.currentState == Game.STATE_INTRO_PART_ONE || 
				game.currentState == Game.STATE_INTRO_PART_TWO ||
				 game.currentState == Game.STATE_INTRO_PART_THREE) { // intro screens
			 endIntro();
		}
		else if(game.currentState == Game.STATE_MAIN_MENU) { // main menu
			// 0 means nothing was hit and any other value is a 1-based button number; every tap
			// leaves one particle, and a hit adds ten more.
			int menu_event = menuHandler.onClick(x_event, y);
			pSystem.insert(x_event, -y, .4f,.4f,.4f, 1,1,0.5f,0);	
			if(menu_event == 0) return;
			
			for(int i=0;i<10;i++) {
				pSystem.insert(x_event, -y, .4f,.4f,.4f, 1,1,0.5f,0);
			}
			
			world.soundSystem.playSound(World.SOUND_ID_BUTTON_PRESS); // menu click
			// menuButtonPressed takes the 0-based button index.
			menuHandler.menuButtonPressed(menu_event-1);
			if(menu_event == 1) {
				activateDifficultySelection();
			}			
			if(menu_event == 2) { // Options Menu
				activateOptionsMenu();
			}		
			if(menu_event == 3) { // Tutorial
				game.currentState = Game.STATE_TUTORIAL_INITIAL_FADE_OUT;							
				menuHandler.activateEmptyMenu();
			}				
			if(menu_event == 4) {
				System.exit(0);
			}				
		}
		
		else if(game.currentState == Game.STATE_DIFFICULTY_SELECTION) { // difficulty selection
			int selection_event = menuHandler.onClick(x_event, y);
			pSystem.insert(x_event, -y, .4f,.4f,.4f, 1,1,0.5f,0);
			if(selection_event == 0) return;
			
			for(int i=0;i<15;i++) {
				pSystem.insert(x_event, -y, .4f,.4f,.4f, 1,1,0.5f,0);
			}						
			menuHandler.menuButtonPressed(selection_event-1);

			world.soundSystem.playSound(World.SOUND_ID_BUTTON_PRESS); // menu click
			if(selection_event == 1) {
				activateEasySelection();
			}
			
			if(selection_event == 2) {
				activateChallengingSelection();
			}
			if(selection_event == 3) {
				activateHardSelection();
			}
			if(selection_event == 4) { // Back Button
				onBack();
			}			
		}
		
		else if(game.currentState == Game.STATE_OPTIONS_MENU) { // options menu
			int selection_event = menuHandler.onClick(x_event, y);
			pSystem.insert(x_event, -y, .4f,.4f,.4f, 1,1,0.5f,0);
			if(selection_event == 0) return;
			
			for(int i=0;i<10;i++) {
				pSystem.insert(x_event, -y, .4f,.4f,.4f, 1,1,0.5f,0);
			}						
			menuHandler.menuButtonPressed(selection_event-1);

			world.soundSystem.playSound(World.SOUND_ID_BUTTON_PRESS); // menu click
			// Buttons 1 and 2 do nothing here beyond the click effects; a volume is clamped to
			// 0–10, saved, applied and shown again through updateOptionsColors.
			switch(selection_event) {
				case 3: // HC mode toggle
					toggleOption(MODENAME_HC);
					updateOptionsColors();
					break;
				case 4: // Back Button
					onBack();
					break;
				case 5: // Sound volume down
				{
					SharedPreferences.Editor edit = game_options.edit();
					int volume = game_options.getInt(STR_SOUND_VOLUME, 0)-1;
					if(volume < 0) volume = 0;
					
					edit.putInt(STR_SOUND_VOLUME, volume);
					edit.commit();
					world.soundSystem.setVolume( volume / 10.0f);
					updateOptionsColors();
				}
					break;
				case 6: // Sound volume up
				{
					SharedPreferences.Editor edit = game_options.edit();
					int volume = game_options.getInt(STR_SOUND_VOLUME, 0)+1;
					if(volume > 10) volume = 10;
					
					edit.putInt(STR_SOUND_VOLUME, volume);
					edit.commit();
					
					world.soundSystem.setVolume( volume / 10.0f);
					
					updateOptionsColors();
				}
					break;
				case 7: // Music volume down
				{
					SharedPreferences.Editor edit = game_options.edit();
					int volume = game_options.getInt(STR_MUSIC_VOLUME, 0)-1;
					if(volume < 0) volume = 0;
					
					edit.putInt(STR_MUSIC_VOLUME, volume);
					edit.commit();
					if(music != null) {
						music.setVolume( volume / 10.0f,  volume / 10.0f);
					}
					updateOptionsColors();
				}
					break;
				case 8: // Music volume up
				{					
					SharedPreferences.Editor edit = game_options.edit();
					int volume = game_options.getInt(STR_MUSIC_VOLUME, 0)+1;
					if(volume > 10) volume = 10;
					
					edit.putInt(STR_MUSIC_VOLUME, volume);
					edit.commit();
					
					if(music != null) {
						music.setVolume( volume / 10.0f,  volume / 10.0f);
					}
					updateOptionsColors();							
				}
				break;
			}
		}
		else if(game.currentState == Game.STATE_TUTORIAL) { // tutorial screen
			game.currentState = Game.STATE_TUTORIAL_FADE_OUT;
		}
		

		else if(levelSelectionActive()) {
			int lvl = menuHandler.onClick(x_event, y);
			// -2 is the start button, -1 is the back button, 0 is a miss and a positive value is a
			// level number. A level status of 0 means the level is locked, which plays the failure
			// sound.
			if(lvl == -2) { // Start button
				if(menuHandler.getSelectedLevel() != -1) {
					if(levelHandler.getLevelStatus(menuHandler.getSelectedLevel()) == 0) { // locked level
						world.soundSystem.playSound(World.SOUND_ID_OPERATION_FAILURE);
					}
					else {
						startLevel(menuHandler.getSelectedLevel());
					}
				}
			}			
			else if(lvl == -1) { // back button
				onBack();
			}
			else if(lvl != 0) {
				if(levelHandler.getLevelStatus(lvl) == 0) { // locked level
					world.soundSystem.playSound(World.SOUND_ID_OPERATION_FAILURE);
				}
				else if(menuHandler.getSelectedLevel() == lvl) {
					// start the level
					startLevel(menuHandler.getSelectedLevel());
				}
				else {
					menuHandler.setSelectedLevel(lvl);
					world.soundSystem.playSound(World.SOUND_ID_HEAVY_COLLISION); // level selected
				}
			}
		} 

		else if(game.currentState == Game.STATE_ALMOST_PLAYING) { // count before playing level
			// A tap during the countdown skips it and is then handled again in the playing state,
			// so the same tap also fires the rope.
			cam.setDepthTarget(0.0f);
			game.subEventCounter = 0.0f;
			game.currentState = Game.STATE_PLAYING_LEVEL;
			onClick(x,y);
		}
	}

	/**
	 * Values 0 to 6 load a tutorial screen, and 7 returns to the main menu and returns true so the
	 * caller uses a white tint; any other value does nothing and returns false.
	 */
	private boolean updateTutorialScreen(int i_set) {
		boolean fullscreenfadeopt = false;
		switch(i_set) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6: // last tutorial
				texManager.changeTutorial(i_set, activity_context);
				break;
			case 7: // Past tutorial	
				texManager.changeBG_Effect(activity_context, game_options.getInt(BG_SCENE, 0));
				game.currentState = Game.STATE_MAIN_MENU;
				menuHandler.activateMainMenu();						
				fullscreenfadeopt = true;
				break;
		}
		
		return fullscreenfadeopt;
	}

	private void updateOptionsColors() {
		int hcMode = game_options.getInt(MODENAME_HC, 0); 
		// Falls back to 1 (0.1) when a key is missing; volumes are passed on as 0 to 1 values.
		float sound_volume = game_options.getInt(STR_SOUND_VOLUME, 1) / 10.0f;		
		float music_volume = game_options.getInt(STR_MUSIC_VOLUME, 1) / 10.0f;
		
		menuHandler.updateOptionsColors(hcMode, sound_volume, music_volume);
	}

	private boolean levelSelectionActive() {
		return (game.currentState == Game.STATE_EASY_LEVEL_SELECTION || 
				game.currentState == Game.STATE_CHALLENGING_LEVEL_SELECTION || 
				game.currentState == Game.STATE_HARD_LEVEL_SELECTION);
	}

	public void releaseRope() {
		world.releaseRope();
	}

	/**
	 * Restarts the menu music, clears particles and re-centers the camera; only level sets 1 to 3
	 * change state, and any other set leaves the current state as it is.
	 */
	private void abandonGame() { 
		startMenuMusic();
		
		// Returns the player to the appropriate MENU
		game.resetCounters();
		pSystem.clear();
		fullScreen.setColor(1,1,1,1);
		cam.setPosition(0.0f, 0.0f);
		int level_set = levelHandler.getLevelSet(world.getCurrentLevel());
		if(level_set == 1) {
			activateEasySelection();
		}
		if(level_set == 2) {
			activateChallengingSelection();
		}
		if(level_set == 3) {
			activateHardSelection();
		}
	}
	
	
	public void onBack() {
		// The click sound plays on every back press, even when the switch below does nothing.
		world.soundSystem.playSound(World.SOUND_ID_BUTTON_PRESS); // menu click
		// equivalent of back button behaviour here
		switch(game.currentState) {
		case Game.STATE_MAIN_MENU: // main menu
			System.exit(0);
			break;
		case Game.STATE_DIFFICULTY_SELECTION: // difficulty selection
			activateMainMenu();
			break;
		case Game.STATE_EASY_LEVEL_SELECTION: // level selection screens
		case Game.STATE_CHALLENGING_LEVEL_SELECTION:
		case Game.STATE_HARD_LEVEL_SELECTION:
			menuHandler.setSelectedLevel(-1);
			activateDifficultySelection();			
		break;
		case Game.STATE_ALMOST_PLAYING: // count before playing level
			game.waitTime = 0.0f;
			abandonGame();
			break;
		case Game.STATE_PLAYING_LEVEL: // playing level
			if(world.hasFailed()) { // Retry level
				failedLevel();				
			}
			else if(world.hasWon()) { // Advance levels
				// Return to appropriate level select screen
				abandonGame();
			}
			else { // Pauses game or resumes to the level select screen
				// The first back press pauses the level and a second one quits to the level
				// selection.
				if(game.paused) {
					game.paused = false;
					// return to appropriate level select screen
					abandonGame();
				}
				else {
					game.paused = true;
				}
			}
			break;
		case Game.STATE_INTRO_PART_ONE: // intro screens
		case Game.STATE_INTRO_PART_TWO:
		case Game.STATE_INTRO_PART_THREE:
			endIntro();
			break;
		// Back on a tutorial screen skips the rest of the tutorial and goes straight to the main
		// menu.
		case Game.STATE_TUTORIAL: // tutorial screen
			texManager.changeBG_Effect(activity_context, game_options.getInt(BG_SCENE, 0));
			game.currentState = Game.STATE_MAIN_MENU;
			menuHandler.activateMainMenu();						
			break;
		case Game.STATE_OPTIONS_MENU: // options menu
			activateMainMenu();
			break;
		}
	}

	private void startMenuMusic() {
		// Any playing track is stopped and released before the player is replaced, so two tracks
		// never overlap.
		if(music != null) {
			music.stop();
			music.release();
		}
		// The menu theme loops at the saved music volume, where a missing key gives silence.
		music = MediaPlayer.create(activity_context, R.raw.music_theme);
		float volume = game_options.getInt(STR_MUSIC_VOLUME, 0) / 10.0f;
		music.setVolume(volume, volume);
		music.setLooping(true);
		music.start();
	}
	
	private void startLevelMusic(int lvl) {
		if(music != null) {
			music.stop();
			music.release();
		}
		
		// The level track is chosen at random with even odds.
		if(Math.random() > 0.5) {
			music = MediaPlayer.create(activity_context, R.raw.music_level);
		}
		else {
			music = MediaPlayer.create(activity_context, R.raw.music_level2);
		}
		float volume = game_options.getInt(STR_MUSIC_VOLUME, 0) / 10.0f;
		music.setVolume(volume, volume);
		music.setLooping(true);
		music.start();
	}	
	
	private void activateMainMenu() {
		menuHandler.activateMainMenu();
		game.currentState = Game.STATE_MAIN_MENU;
	}
	private void activateOptionsMenu() {
		menuHandler.activateOptionsMenu();
		updateOptionsColors(); // visual check boxes need to be updated (since shared preferences object modified)		
		game.currentState = Game.STATE_OPTIONS_MENU;
	}
	private void activateDifficultySelection() {
		menuHandler.activateDifficultySelection();
		game.currentState = Game.STATE_DIFFICULTY_SELECTION;
	}
	private void activateEasySelection() {
		menuHandler.activateEasySelection();
		game.currentState = Game.STATE_EASY_LEVEL_SELECTION;
	}
	private void activateChallengingSelection() {
		menuHandler.activateChallengingSelection();
		game.currentState = Game.STATE_CHALLENGING_LEVEL_SELECTION;		
	}
	private void activateHardSelection() {
		menuHandler.activateHardSelection();
		game.currentState = Game.STATE_HARD_LEVEL_SELECTION;		
	}	
	
	private void startLevel(int lvl) {
		// Tile sets are indexed from 0 while level sets start at 1. The health bar is built after
		// loading so that it matches the hero's starting HP, and play begins with the countdown.
		texManager.changeTileSet(activity_context, levelHandler.getLevelSet(lvl) - 1);
		world.setLevel(lvl);	
		world.loadLevel(world.getCurrentLevel(), true);
		healthBar = new HealthBar(world.m_hero.getHP(), aspect_ratio);
		
		game.currentState = Game.STATE_ALMOST_PLAYING; // count before playing level
		
		startLevelMusic(lvl);
	}

	/**
	 * Pauses and resumes the current track in place, without replacing the player.
	 */
	public void pauseMusic() {
		if(music != null)
			music.pause();
	}

	public void continueMusic() {
		if(music != null)
			music.start();
	}	
}
