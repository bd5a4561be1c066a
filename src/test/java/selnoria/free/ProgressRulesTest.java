/*
 * Exercises LevelProgressHandler with no game running, on its own preferences file. Each test
 * builds a handler straight on that file and checks both its answers and the keys it writes.
 * Toasts are posted through a handler on the main looper, so they count only after that looper is
 * idled.
 */
package selnoria.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The rules of LevelProgressHandler: statuses, unlocks, records, modes, versions and level files. */
@RunWith(RobolectricTestRunner.class)
public class ProgressRulesTest {
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("progress", 0);

	private LevelProgressHandler handler() {
		return new LevelProgressHandler(prefs, RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
	}

	private static byte[] bytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int c = in.read(); c != -1; c = in.read())
			out.write(c);
		return out.toByteArray();
	}

	@After
	public void normalMode() {
		// hcMode is static, so it is reset after each test to start the next one in normal mode.
		LevelProgressHandler.hcMode = false;
	}

	@Test
	public void winsUnlockOnceAndKeepTheBestRecords() {
		LevelProgressHandler progress = handler();
		// A fresh save opens levels 10 to 12 and locks 13. Ids 10 to 79 are set 1, 80 to 139 are
		// set 2, and 140 starts set 3.
		assertEquals(1, progress.getLevelStatus(12));
		assertEquals(0, progress.getLevelStatus(13));
		assertEquals(1, progress.getLevelSet(79));
		assertEquals(2, progress.getLevelSet(80));
		assertEquals(2, progress.getLevelSet(139));
		assertEquals(3, progress.getLevelSet(140));

		// A first win sets status 2 and opens one more level, 13; the time 12.349 is kept cut to
		// hundredths, as 12.34.
		progress.completedLevel(11, false, 12.349f, 2);
		assertEquals(2, progress.getLevelStatus(11));
		assertEquals(1, progress.getLevelStatus(13));
		assertEquals(0, progress.getLevelStatus(14));
		assertEquals(12.34f, progress.getTimeRecord(11), 0.0001f);
		assertEquals(2, prefs.getInt("LEVEL11_ROPES", 0));
		ShadowLooper.idleMainLooper();
		assertEquals(1, ShadowToast.shownToastCount());

		// Repeat wins open nothing more, and neither an equal time nor a slower one replaces the
		// record or shows a toast; the stored ropes end at 3.
		progress.completedLevel(11, false, 12.34f, 1);
		progress.completedLevel(11, false, 20f, 3);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(0, progress.getLevelStatus(14));
		assertEquals(12.34f, progress.getTimeRecord(11), 0.0001f);
		assertEquals(3, prefs.getInt("LEVEL11_ROPES", 0));

		// Passing true raises the status to 3 and adds a point only the first time.
		progress.completedLevel(11, true, 30f, 0);
		progress.completedLevel(11, true, 30f, 0);
		assertEquals(3, progress.getLevelStatus(11));
		assertEquals(1, prefs.getInt("POINTS", 0));
		assertEquals(0, progress.getLevelStatus(14));
	}

	@Test
	public void hardCoreModeKeepsItsOwnProgress() {
		LevelProgressHandler progress = handler();
		progress.completedLevel(80, false, 5f, 1);
		// Hard-core mode reads its own statuses, so the normal-mode win of 80 is hidden and its
		// time record shows 1000.
		LevelProgressHandler.hcMode = true;
		assertEquals(1, progress.getLevelStatus(80));
		assertEquals(0, progress.getLevelStatus(83));
		assertEquals(1000f, progress.getTimeRecord(80), 0);
		progress.completedLevel(140, false, 5f, 1);
		assertEquals(2, progress.getLevelStatus(140));
		assertEquals(4, prefs.getInt("HARD_LEVELS_HC", 0));
		LevelProgressHandler.hcMode = false;
		assertEquals(2, progress.getLevelStatus(80));
		assertEquals(1, progress.getLevelStatus(140));
	}

	@Test
	public void onlyASaveOfAnOlderVersionIsErased() {
		// A save from a newer version is left alone, and its MODE_HC is read into hcMode.
		prefs.edit().putInt("VERSION", Game.VERSION + 1).putInt("LEVEL10", 3).putInt("MODE_HC", 1).commit();
		handler();
		assertEquals(3, prefs.getInt("LEVEL10", 0));
		assertEquals(true, LevelProgressHandler.hcMode);
		prefs.edit().putInt("VERSION", Game.VERSION - 1).commit();
		handler();
		// An older save is wiped and hard-core mode turned off, and the hard-core hard set is
		// reset to three open levels.
		assertEquals(0, prefs.getInt("LEVEL10", 0));
		assertEquals(false, LevelProgressHandler.hcMode);
		assertEquals(3, prefs.getInt("HARD_LEVELS_HC", 0));
	}

	@Test
	public void levelIdsOpenTheirSetsFilesAndNoOthers() throws IOException {
		// Each set's ids run 16 long from 10, 80 and 140, mapping to its raw files 01 to 16.
		int[][] files = { { 10, R.raw.easy_01 }, { 25, R.raw.easy_16 }, { 80, R.raw.medium_01 }, { 81, R.raw.medium_02 },
				{ 95, R.raw.medium_16 }, { 140, R.raw.hard_01 }, { 155, R.raw.hard_16 } };
		for (int[] file : files)
			assertArrayEquals("level " + file[0], bytes(RuntimeEnvironment.getApplication().getResources().openRawResource(file[1])),
					bytes(LevelProgressHandler.getLevelStream(RuntimeEnvironment.getApplication(), file[0])));
		// The id just before and just after each set finds no file.
		for (int lvl : new int[] { 9, 26, 79, 96, 139, 156 })
			assertNull(LevelProgressHandler.getLevelStream(RuntimeEnvironment.getApplication(), lvl));
	}
}
