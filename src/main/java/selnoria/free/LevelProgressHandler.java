/*
 * Stores and reads the player's level progress in SharedPreferences: each set's count of beaten
 * levels, a status per level, best times and rope records. While hcMode is set, every key gets an
 * "_HC" suffix, so the two modes keep separate records. Building an instance wipes the stored data
 * when its VERSION is missing or older than Game.VERSION, then seeds each set's count at 3.
 * getLevelStatus turns those counts into unlock state, completedLevel writes results back and
 * shows record messages through the given handler, and getLevelStream maps level numbers to raw
 * level files.
 */
package selnoria.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import java.io.InputStream;

public class LevelProgressHandler {

	// Number of levels per set
	public static final int NUM_EASY_LEVELS = 16;
	public static final int NUM_CHALLENGING_LEVELS = 16;
	public static final int NUM_HARD_LEVELS = 16;
	
	//Define where each levelset of levels starts
    public static int EASY_LEVELS_START =  10; 
	/**
	 * Level numbers are not contiguous: easy uses 10 to 25, challenging 80 to 95 and hard 140 to
	 * 155, as matched by getLevelStream; getLevelSet and getLevelStatus depend on these starts.
	 */
	public static int CHALLENGING_LEVELS_START = 80;
	public static int HARD_LEVELS_START = 140;

	// HC Mode
	public static boolean hcMode;

	// Message handler (Toasts cannot be called from secondary thread)
	private Handler handler;

	// Needed to show Toasts
	private Context app_context;

	// Preferences handlers
	private SharedPreferences preferences;
	/**
	 * One editor is reused for every write, and each change is followed by commit so it is saved
	 * at once.
	 */
	private SharedPreferences.Editor editor;

	// Publish message safely from thread
	public void publishMessage(final String s) {
		// The Toast is built inside a Runnable posted to the handler given at construction, so
		// this can be called from a thread other than the handler's.
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(app_context, s, Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Removes every key in this preferences file, including VERSION and MODE_HC, not only level
	 * progress.
	 */
	public void clearAll() {
		// Erase all options

		editor.clear();
		editor.commit();
	}

	// Sets an option only if it isn't stored yet
	public void initOption(String name, int default_value) {
		// Existing values are kept, so seeding again on a normal start does not reset progress.
		if (!(preferences.contains(name))) {
			editor.putInt(name, default_value);
		}
		editor.commit();
	}

	// Erases all saved data if game was updated
	private void firstRun(int version) {
		// A missing VERSION and a lower stored VERSION both erase everything and seed the defaults
		// again.
		if (!(preferences.contains("VERSION"))) {
			clearAll();
			editor.putInt("VERSION", version);
			editor.commit();
			// init runs again after VERSION is written, so the nested firstRun finds the current
			// version and returns without going deeper, while the nested init restores the
			// defaults that clearAll erased.
			init();
		} else if (preferences.getInt("VERSION", 0) < version) {
			clearAll();
			editor.putInt("VERSION", version);
			editor.commit();
			init();
		}
	}

	// Prepares all internal structures to handle savefiles
	private void init() {
		// Initializations
		firstRun(Game.VERSION);

		// Init preferences
		initOption("EASY_LEVELS", 3); // Easy levels beaten!
		// The value 3 for every set, here and on the line above, opens the first three levels of
		// each set in getLevelStatus, for example easy levels 10, 11 and 12.
		initOption("CHALLENGING_LEVELS", 3); // Challenging levels beaten!
		initOption("HARD_LEVELS", 3); // Hard levels beaten!
		initOption("EASY_LEVELS_HC", 3); // Easy levels beaten! HC mode
		initOption("CHALLENGING_LEVELS_HC", 3); // Challenging levels beaten!
												// HC mode
		initOption("HARD_LEVELS_HC", 3); // Hard levels beaten! HC mode
		editor.commit();
	}

	// Setup handler for showing messages and preferences system
	public LevelProgressHandler(SharedPreferences settings, Context context,
			Handler mainThreadHandler) {
		handler = mainThreadHandler;
		app_context = context;
		preferences = settings;
		editor = preferences.edit();

		// init runs before MODE_HC is read, so if it wiped old data MODE_HC is gone and hcMode
		// becomes false.
		init();

		// hcMode is static, so this value is shared by every instance and decides which keys all
		// of them use.
		hcMode = (settings.getInt("MODE_HC", 0) == 1);
	}

	/**
	 * Returns 0 for a locked level, 1 for an unlocked one, or the stored status when it is higher:
	 * 2 once beaten, or 3 once beaten with the flag set in completedLevel. A level is unlocked
	 * when its number lies below its set's start plus that set's beaten count. With EASY_LEVELS at
	 * 3 the limit is 13, so levels 10 to 12 are open, and each first win opens one more.
	 */
	public int getLevelStatus(int lvl) {
		int lvl_set = getLevelSet(lvl);
		int modifier = 0;
		if (lvl_set == 1) {
			modifier = EASY_LEVELS_START;
		}
		if (lvl_set == 2) {
			modifier = CHALLENGING_LEVELS_START;
		}
		if (lvl_set == 3) {
			modifier = HARD_LEVELS_START;
		}

		int levels_allowed = 0;

		String HC_POSTFIX = getHC();
		String CHALLENGING = "CHALLENGING_LEVELS" + HC_POSTFIX;
		String EASY = "EASY_LEVELS" + HC_POSTFIX;
		String HARD = "HARD_LEVELS" + HC_POSTFIX;
		String LEVEL_NUM = "LEVEL" + lvl + HC_POSTFIX;

		switch (lvl_set) {
		case 1:
			levels_allowed = preferences.getInt(EASY, 0) + modifier;
			break;
		case 2:
			levels_allowed = preferences.getInt(CHALLENGING, 0) + modifier;
			break;
		case 3:
			levels_allowed = preferences.getInt(HARD, 0) + modifier;
			break;
		}

		int level_status = preferences.getInt(LEVEL_NUM, 0);
		int allowed = 0;
		if (lvl < levels_allowed) {
			allowed = 1;
		}

		// max keeps a beaten level's status even if the count-based limit does not reach it.
		return Math.max(level_status, allowed);
	}

	/**
	 * With no stored record this returns 1000 seconds, so a first finish under that always counts
	 * as a new record.
	 */
	public float getTimeRecord(int lvl) {
		String HC_POSTFIX = getHC();
		String TIME = "LEVEL" + lvl + "_TIME" + HC_POSTFIX;

		return preferences.getFloat(TIME, 1000f);
	}

	private void setTimeRecord(int lvl, float val) {
		String HC_POSTFIX = getHC();
		String TIME = "LEVEL" + lvl + "_TIME" + HC_POSTFIX;

		editor.putFloat(TIME, val);
		editor.commit();
	}

	// Updates how many levels are passed
	public void completedLevel(int lvl, boolean sofuckingeasy, float time_used,
			int ropes_left) {

		// round time used to 0.01 second
		time_used = (int) (time_used * 100) / 100f;

		// postfix
		String HC_POSTFIX = getHC();

		// AUXILIARY CONSTANTS TO USE ON NESTED SWITCHES
		String CHALLENGING = "CHALLENGING_LEVELS" + HC_POSTFIX;
		String EASY = "EASY_LEVELS" + HC_POSTFIX;
		String HARD = "HARD_LEVELS" + HC_POSTFIX;
		String ROPES = "LEVEL" + lvl + "_ROPES" + HC_POSTFIX;
		String LEVEL_NUM = "LEVEL" + lvl + HC_POSTFIX;

		// The status is read before any write, so every check below sees the level as it was
		// before this win: below 2 means never beaten, 2 beaten, and 3 beaten with sofuckingeasy
		// set.
		int previous_state = preferences.getInt(LEVEL_NUM, 0);

		// If the level wasn't beaten before, count it as beaten in its set
		if (previous_state < 2) {
			// Handle progress over all categories in game
			int lvl_set = getLevelSet(lvl);
			// A set's count grows only on a level's first win, so replays never open more levels;
			// getLevelStatus reads that count.
			switch (lvl_set) {
			case 1:
				int prev_val = preferences.getInt(EASY, 0);
				editor.putInt(EASY, prev_val + 1);
				editor.commit();
				break;
			case 2:
				prev_val = preferences.getInt(CHALLENGING, 0);
				editor.putInt(CHALLENGING, prev_val + 1);
				editor.commit();
				break;
			case 3:
				prev_val = preferences.getInt(HARD, 0);
				editor.putInt(HARD, prev_val + 1);
				editor.commit();
				break;
			}

		}

		// Handle records (speed)
		float prev_time = getTimeRecord(lvl);
		// time_used was cut to hundredths above, not rounded: 12.349 becomes 1234 hundredths,
		// which is 12.34, so the record and the message show at most two decimals.
		if (prev_time > time_used) {
			publishMessage("New speed record: " + time_used + " seconds!");
			setTimeRecord(lvl, time_used);
		}

		// Handle records (ropes left)
		int prev_ropes = preferences.getInt(ROPES, 0);
		// Keeps the highest ropes_left seen; with the default of 0, a finish with no ropes left
		// never writes.
		if (prev_ropes < ropes_left) {
			editor.putInt(ROPES, ropes_left);
			editor.commit();
		}

		// Handle overall progress
		if (sofuckingeasy) {
			// POINTS grows once per level, the first time it is beaten with sofuckingeasy set,
			// even if it was already beaten without it; its status then becomes 3.
			if (previous_state < 3) {
				int prev_points = preferences.getInt("POINTS", 0);
				editor.putInt("POINTS", prev_points + 1);
				editor.putInt(LEVEL_NUM, 3);
				editor.commit();
			}

		} else {
			// Without the flag a level only rises to 2 and never drops from 3.
			if (previous_state < 2) {
				editor.putInt(LEVEL_NUM, 2);
				editor.commit();
			}

		}

	}

	// Auxiliary method that just returns "_HC" if you are in HC mode and ""
	// otherwise
	private String getHC() {
		return hcMode ? "_HC" : "";
	}

	// Returns the level set (1 easy, 2 challenging, 3 hard)
	public int getLevelSet(int lvl) {
		// The split uses only the start numbers: below 80 is easy, below 140 challenging and
		// anything else hard, so numbers outside every set's range still get a set.
		if (lvl < CHALLENGING_LEVELS_START) {
			return 1;
		}
		if (lvl < HARD_LEVELS_START) {
			return 2;
		}
		return 3;
	}

	// Opens the raw resource stream of a level, null for unknown levels
	public static InputStream getLevelStream(Context app_context, int lvl) {
		// Each test compares lvl with the counter and then increments it, so the 16 easy branches
		// match 10 through 25 in order.
		int lvl_counter = EASY_LEVELS_START;
		InputStream stream;

		if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(R.raw.easy_01);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(R.raw.easy_02);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(R.raw.easy_03);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(R.raw.easy_04);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(R.raw.easy_05);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(R.raw.easy_06);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(R.raw.easy_07);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(R.raw.easy_08);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(R.raw.easy_09);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(R.raw.easy_10);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(R.raw.easy_11);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(R.raw.easy_12);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(R.raw.easy_13);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(R.raw.easy_14);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(R.raw.easy_15);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(R.raw.easy_16);
		} else

		// Medium levels start (counter moves on to the next level)
		if (lvl == (lvl_counter = CHALLENGING_LEVELS_START + 1) - 1)
			stream = app_context.getResources().openRawResource(
					R.raw.medium_01);
		else if (lvl == lvl_counter++) {
			// The challenging block's first test set the counter to CHALLENGING_LEVELS_START + 1
			// and compared lvl with one less, 80, so this branch matches 81 and the later tests go
			// on through 95; the hard block does the same from 140 through 155.
			stream = app_context.getResources().openRawResource(
					R.raw.medium_02);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(
					R.raw.medium_03);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(
					R.raw.medium_04);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(
					R.raw.medium_05);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(
					R.raw.medium_06);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(
					R.raw.medium_07);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(
					R.raw.medium_08);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(
					R.raw.medium_09);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(
					R.raw.medium_10);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(
					R.raw.medium_11);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(
					R.raw.medium_12);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(
					R.raw.medium_13);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(
					R.raw.medium_14);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(
					R.raw.medium_15);
		} else if (lvl == lvl_counter++) {
			stream = app_context.getResources().openRawResource(
					R.raw.medium_16);
		} else

		// Hard levels start (counter moves on to the next level)
		if (lvl == (lvl_counter = HARD_LEVELS_START + 1) - 1)
			stream = app_context.getResources()
					.openRawResource(R.raw.hard_01);
		else if (lvl == lvl_counter++)
			stream = app_context.getResources()
					.openRawResource(R.raw.hard_02);
		else if (lvl == lvl_counter++)
			stream = app_context.getResources()
					.openRawResource(R.raw.hard_03);
		else if (lvl == lvl_counter++)
			stream = app_context.getResources()
					.openRawResource(R.raw.hard_04);
		else if (lvl == lvl_counter++)
			stream = app_context.getResources()
					.openRawResource(R.raw.hard_05);
		else if (lvl == lvl_counter++)
			stream = app_context.getResources()
					.openRawResource(R.raw.hard_06);
		else if (lvl == lvl_counter++)
			stream = app_context.getResources()
					.openRawResource(R.raw.hard_07);
		else if (lvl == lvl_counter++)
			stream = app_context.getResources()
					.openRawResource(R.raw.hard_08);
		else if (lvl == lvl_counter++)
			stream = app_context.getResources()
					.openRawResource(R.raw.hard_09);
		else if (lvl == lvl_counter++)
			stream = app_context.getResources()
					.openRawResource(R.raw.hard_10);
		else if (lvl == lvl_counter++)
			stream = app_context.getResources()
					.openRawResource(R.raw.hard_11);
		else if (lvl == lvl_counter++)
			stream = app_context.getResources()
					.openRawResource(R.raw.hard_12);
		else if (lvl == lvl_counter++)
			stream = app_context.getResources()
					.openRawResource(R.raw.hard_13);
		else if (lvl == lvl_counter++)
			stream = app_context.getResources()
					.openRawResource(R.raw.hard_14);
		else if (lvl == lvl_counter++)
			stream = app_context.getResources()
					.openRawResource(R.raw.hard_15);
		else if (lvl == lvl_counter++)
			stream = app_context.getResources()
					.openRawResource(R.raw.hard_16);
		else
			stream = null;

		// This is null for any number outside 10 to 25, 80 to 95 and 140 to 155, including the
		// gaps between sets.
		return stream;

	}

}
