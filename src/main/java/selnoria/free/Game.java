package selnoria.free;

public class Game {

	// number of current Selnoria game version (saves of older versions get erased)
	public static final int VERSION = 2;

	// Game state
	public boolean paused;

	// Basic game state codes
	public static final int STATE_MAIN_MENU = 0, STATE_PLAYING_LEVEL = 1,
			STATE_EASY_LEVEL_SELECTION = 2, STATE_ALMOST_PLAYING = 3,
			STATE_DIFFICULTY_SELECTION = 4,
			STATE_CHALLENGING_LEVEL_SELECTION = 6,
			STATE_HARD_LEVEL_SELECTION = 7, STATE_OPTIONS_MENU = 8,
			STATE_TUTORIAL = 9, STATE_TUTORIAL_FADE_IN = 10,
			STATE_TUTORIAL_FADE_OUT = 11, STATE_TUTORIAL_INITIAL_FADE_OUT = 12,
			STATE_INTRO_PART_ONE = 13, STATE_INTRO_PART_TWO = 14,
			STATE_INTRO_PART_THREE = 15;

	// These track the current game state
	public float waitTime, failScreenTime, successScreenTime, subEventCounter;
	public int tutorialSubState;

	// Start with the intro
	public int currentState;

	// Drawing scale
	public static float SCALE = 0.8f;

	// Flag for free game
	public static final boolean IS_FREE_VERSION = true;

	/**
	 * A new game starts unpaused at the first intro part, with every timer and counter at zero.
	 */
	public Game() {
		paused = false;
		waitTime = 0;
		failScreenTime = 0;
		successScreenTime = 0;
		subEventCounter = 0;
		tutorialSubState = 0;

		currentState = STATE_INTRO_PART_ONE;

		successScreenTime = 0f;
	}

	//Resets counters 
	public void resetCounters(){
		// Leaves currentState and paused as they are; only the timers and tutorialSubState go back
		// to zero.
		subEventCounter = 0f;
		failScreenTime = 0f;
		successScreenTime = 0f;
		waitTime = 0f;
		tutorialSubState = 0;
	}
}
