/*
 * Plays continuous mode by key in one run, in name order, with each test picking up from the
 * screen and level the one before left. A loss, a retry, a win, the pause menu and the host's
 * pause run on levels 0 and 1. currentLevel is then set directly to reach the tenth and last
 * levels. savedLevel reads the record Host.saved returns, to check what each win stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Continuous play, loss and retry, the pause menu and the host's pause, played by key in one run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {
	@BeforeClass
	public static void start() {
		Host.toMainMenu();
	}

	static int savedLevel() {
		byte[] data = Host.saved();
		// Reads the record's first big-endian int. Each lower byte is masked with 255 so a byte
		// above 127 does not carry its sign; for example, bytes 0,0,0,10 give 10.
		return (data[0] << 24) | (data[1] & 255) << 16 | (data[2] & 255) << 8 | (data[3] & 255);
	}

	/** From the main menu to the continuous game: its preface's two pages, loading, then the board. */
	static void continuousGame() {
		// Entry 0 of the main menu opens the game menu, whose first entry starts the game. The
		// preface's second page is left with the left soft key.
		Host.choose(0, Host.RIGHT);
		Host.waitFor(Host.GAMEMENU, 2000);
		Host.press(Host.OK);
		Host.waitFor(Host.PREFACE, 2000);
		Host.keys(Host.OK, Host.SOFT1);
		Host.waitFor(Host.GAMELOADING, 2000);
		Host.waitFor(Host.GAMEPLAY, 5000);
	}

	@Test
	public void a_continuousGameShowsThePrefaceThenLevel0() {
		continuousGame();
		assertEquals(0, Host.num("MainCanvas", "selectLevel"));
		assertEquals(1, Host.num("Engine", "state"));
		assertEquals(1, Host.tile(1, 1, "type"));
	}

	@Test
	public void b_aWrongPathLosesAndRetryGivesThePathBack() {
		// The first OK picks 1,1 and the second flips it alone, which loses as in EngineTest.
		Host.keys(Host.OK, Host.OK);
		Host.waitFor(Host.GAMERESTART, 8000);
		assertFalse(((Boolean) Host.get("Engine", "bWin")).booleanValue());
		Host.press(Host.OK);
		Host.waitFor(Host.GAMEPLAY, 2000);
		assertEquals(2, Host.num("Engine", "state"));
		assertEquals(1, Host.tile(1, 1, "type"));
		// The retry keeps the picked path on tile 1,1.
		assertEquals(15, Host.tile(1, 1, "pathType"));
	}

	@Test
	public void c_winningLevel0SavesProgressAndLoadsLevel1() {
		// Two RIGHTs extend that path to board 0's winning path.
		Host.keys(Host.RIGHT, Host.RIGHT, Host.OK);
		Host.waitFor(Host.GAMELOADING, 8000);
		assertEquals(1, Host.num("MainCanvas", "currentLevel"));
		assertEquals(1, savedLevel());
		Host.waitFor(Host.GAMEPLAY, 5000);
		assertEquals(1, Host.num("MainCanvas", "selectLevel"));
	}

	@Test
	public void d_pauseMenuResumesAndGivesTheBoardBackAfterHelpAndTutorial() {
		// OK picks 1,1 on level 1 before pausing, so the checks below show the path kept through
		// each screen.
		Host.press(Host.OK);
		Host.press(Host.SOFT1);
		Host.waitFor(Host.GAMEPAUSE, 2000);
		Host.press(Host.OK);
		Host.waitFor(Host.GAMEPLAY, 2000);
		assertEquals(2, Host.num("Engine", "state"));
		int[] entries = {1, 2};
		int[] screens = {Host.HELP, Host.EDU};
		for (int i = 0; i < 2; i++) {
			Host.press(Host.SOFT1);
			Host.waitFor(Host.GAMEPAUSE, 2000);
			Host.choose(entries[i], Host.DOWN);
			Host.waitFor(screens[i], 2000);
			Host.press(Host.SOFT2);
			Host.waitFor(Host.GAMEPAUSE, 2000);
			Host.choose(0, Host.UP);
			Host.waitFor(Host.GAMEPLAY, 2000);
			// Level 1's board is still the one loaded after help and the tutorial.
			assertEquals(6, Host.num("Engine", "mapHeight"));
			assertEquals(2, Host.num("Engine", "state"));
			assertEquals(15, Host.tile(1, 1, "pathType"));
		}
	}

	@Test
	public void e_theHostPausingTheMidletOpensThePauseMenu() throws Exception {
		// pauseApp from the host alone opens the pause menu. After startApp, the right soft key
		// resumes.
		MIDletBridge.getMIDletAccess().pauseApp();
		Host.waitFor(Host.GAMEPAUSE, 2000);
		MIDletBridge.getMIDletAccess().startApp();
		Host.press(Host.SOFT2);
		Host.waitFor(Host.GAMEPLAY, 2000);
	}

	@Test
	public void f_aLossCanLeaveToTheGameMenu() {
		// DOWN adds 1,2 to the path kept from before, and the flip loses. Entry 1 of the retry
		// screen then leaves to the game menu.
		Host.keys(Host.DOWN, Host.OK);
		Host.waitFor(Host.GAMERESTART, 8000);
		Host.choose(1, Host.RIGHT);
		Host.waitFor(Host.GAMEMENU, 2000);
	}

	@Test
	public void g_exitingALevelAsksFirst() {
		Host.press(Host.OK);
		Host.waitFor(Host.GAMEPLAY, 5000);
		Host.press(Host.SOFT1);
		Host.waitFor(Host.GAMEPAUSE, 2000);
		Host.choose(3, Host.DOWN);
		Host.waitFor(Host.GAMEEXIT, 2000);
		// OK at the exit question goes back to the pause menu. Entry 0, reached with LEFT,
		// confirms.
		Host.press(Host.OK);
		Host.waitFor(Host.GAMEPAUSE, 2000);
		Host.press(Host.OK);
		Host.waitFor(Host.GAMEEXIT, 2000);
		Host.choose(0, Host.LEFT);
		Host.waitFor(Host.GAMEMENU, 2000);
		// Leaving a level keeps the saved level at 1.
		assertEquals(1, savedLevel());
	}

	@Test
	public void h_everyTenthLevelShowsTheSummaryAndMapThenTheNextPreface() {
		// Starting from level 9 makes the win reach level 10, which opens the summary.
		Host.set("MainCanvas", "currentLevel", 9);
		Host.press(Host.OK);
		Host.waitFor(Host.GAMEPLAY, 5000);
		Host.playPath(EngineTest.PATHS[9]);
		Host.waitFor(Host.GAMESUM, 8000);
		assertEquals(10, savedLevel());
		Host.keys(Host.OK, Host.OK, Host.OK);
		Host.waitFor(Host.GAMEMAP, 2000);
		Host.sleep(3000);
		Host.press(Host.OK);
		Host.waitFor(Host.PREFACE, 2000);
		Host.keys(Host.OK, Host.OK);
		Host.waitFor(Host.GAMEPLAY, 5000);
		assertEquals(10, Host.num("MainCanvas", "selectLevel"));
		// Seeing the new chapter's preface sets its flag.
		assertTrue(((boolean[]) Host.get("MainCanvas", "bPreface"))[1]);
	}

	@Test
	public void i_winningTheLastLevelResetsProgress() {
		Host.press(Host.SOFT1);
		Host.waitFor(Host.GAMEPAUSE, 2000);
		Host.choose(3, Host.DOWN);
		Host.waitFor(Host.GAMEEXIT, 2000);
		Host.choose(0, Host.LEFT);
		Host.waitFor(Host.GAMEMENU, 2000);
		// Level 49 is the last. Its win moves currentLevel to 50, and after the summary, progress
		// goes back to 0 and the preface flag is cleared.
		Host.set("MainCanvas", "currentLevel", 49);
		Host.press(Host.OK);
		Host.waitFor(Host.PREFACE, 2000);
		Host.keys(Host.OK, Host.OK);
		Host.waitFor(Host.GAMEPLAY, 5000);
		Host.playPath(EngineTest.PATHS[49]);
		Host.waitFor(Host.GAMESUM, 8000);
		assertEquals(50, Host.num("MainCanvas", "currentLevel"));
		Host.keys(Host.OK, Host.OK, Host.OK, Host.OK);
		Host.waitFor(Host.MAINMENU, 2000);
		assertEquals(0, Host.num("MainCanvas", "currentLevel"));
		assertFalse(((boolean[]) Host.get("MainCanvas", "bPreface"))[1]);
	}

	@Test
	public void j_aWinGoesOnWhenTheSavedRecordIsGone() throws Exception {
		// Two records are added and the first is deleted, so record 1 is gone while the store
		// remains. The win still goes on to loading, and saved() still gives null.
		RecordStore rs = RecordStore.openRecordStore("tomb", true);
		rs.addRecord(new byte[1], 0, 1);
		rs.addRecord(new byte[1], 0, 1);
		rs.deleteRecord(1);
		rs.closeRecordStore();
		continuousGame();
		Host.playPath(EngineTest.PATHS[0]);
		Host.waitFor(Host.GAMELOADING, 8000);
		assertNull(Host.saved());
	}
}
