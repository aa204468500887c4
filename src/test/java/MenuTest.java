/*
 * Plays the menus by key in one run of the game, in name order, with each test starting on the
 * screen the one before left. It presses keys through Host, waits for nGameStatus to reach a
 * screen, and checks MainCanvas and GameUtils fields and the saved record.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Start, main menu, help, About and Credits, and exit, played by key in one run of the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	@BeforeClass
	public static void start() {
		Host.start();
	}

	@Test
	public void a_startAsksForTheTutorialThenRightSoftGoesToTheMenu() {
		assertEquals(Host.ISEDU, Host.status());
		String[] strings = (String[]) Host.get("GameUtils", "stringResource");
		assertEquals(26, strings.length);
		assertEquals("Play the tutorial?", strings[19]);
		// The right soft key declines the tutorial, and the menu is reached through ENTERMENU.
		Host.press(Host.SOFT2);
		Host.waitFor(Host.ENTERMENU, 2000);
		Host.waitFor(Host.MAINMENU, 4000);
	}

	@Test
	public void b_mainMenuMovesAroundItsSixEntriesAndRightSoftPicksExit() {
		assertEquals(0, Host.num("MainCanvas", "select_mode"));
		// The selection wraps: LEFT from entry 0 gives 5, then two RIGHTs go 5, 0, 1.
		Host.press(Host.LEFT);
		assertEquals(5, Host.num("MainCanvas", "select_mode"));
		Host.press(Host.RIGHT);
		Host.press(Host.RIGHT);
		assertEquals(1, Host.num("MainCanvas", "select_mode"));
		// The right soft key only moves the selection to entry 3 and leaves the menu open.
		Host.press(Host.SOFT2);
		assertEquals(3, Host.num("MainCanvas", "select_mode"));
		assertEquals(Host.MAINMENU, Host.status());
	}

	@Test
	public void c_helpShowsThreePagesThenReturnsAndRightSoftLeaves() {
		// From entry 3, LEFT twice reaches help at entry 1.
		Host.choose(1, Host.LEFT);
		Host.waitFor(Host.HELP, 2000);
		for (int page = 0; page < 3; page++) {
			assertEquals(page, Host.num("MainCanvas", "eduStep"));
			assertEquals("Help " + (page + 1) + "/3", ((String[]) Host.get("GameUtils", "line"))[0]);
			Host.sleep(600);
			Host.press(Host.OK);
		}
		Host.waitFor(Host.MAINMENU, 2000);
		// Help returns with entry 1 still selected, so OK opens it again for the right soft key to
		// leave.
		Host.press(Host.OK);
		Host.waitFor(Host.HELP, 2000);
		Host.press(Host.SOFT2);
		Host.waitFor(Host.MAINMENU, 2000);
	}

	@Test
	public void d_aboutAndCreditsTurnTwoPagesThenReturn() {
		int[] entries = {2, 4};
		int[] screens = {Host.ABOUT, Host.ZHIZUO};
		for (int i = 0; i < 2; i++) {
			// RIGHT goes from entry 1 to About at 2, and on the second pass from 2 to Credits at
			// 4.
			Host.choose(entries[i], Host.RIGHT);
			Host.waitFor(screens[i], 2000);
			Host.press(Host.OK);
			assertEquals(screens[i], Host.status());
			assertEquals(1, Host.num("MainCanvas", "select_mode"));
			Host.press(Host.SOFT1);
			Host.waitFor(Host.MAINMENU, 2000);
		}
	}

	@Test
	public void e_exitAsksFirstThenSavesProgressThatLoadsAgainAndEnds() throws Exception {
		Host.choose(3, Host.LEFT);
		Host.waitFor(Host.EXIT, 2000);
		// OK on the exit question returns to the menu and writes nothing.
		Host.press(Host.OK);
		Host.waitFor(Host.MAINMENU, 2000);
		assertNull(Host.saved());

		Host.set("MainCanvas", "currentLevel", 7);
		Host.press(Host.OK);
		Host.waitFor(Host.EXIT, 2000);
		// With entry 3 still selected, OK reopens the question, and LEFT then OK confirms. The
		// MIDlet then ends within about five seconds.
		Host.press(Host.LEFT);
		Host.press(Host.OK);
		for (int i = 0; i < 50 && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMIDlet"); i++) {
			Host.sleep(100);
		}
		assertFalse(MIDletBridge.getCurrentMIDlet().getClass().getName().equals("GameMIDlet"));
		byte[] data = Host.saved();
		assertNotNull(data);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		// The record holds currentLevel 7, then 49 as maxLevel, then five preface bytes, 13 bytes
		// in all.
		assertEquals(7, in.readInt());
		assertEquals(49, in.readInt());
		assertEquals(13, data.length);
		Host.set("MainCanvas", "currentLevel", 0);
		// loadData reads the record back and restores level 7.
		Host.call("MainCanvas", "loadData", new Class<?>[0]);
		assertEquals(7, Host.num("MainCanvas", "currentLevel"));
	}
}
