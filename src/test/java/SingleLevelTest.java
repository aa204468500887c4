/*
 * Plays single-level mode by key, in name order, from the chapter list that the class setup opens
 * through entry 1 of the game menu; each test returns there. pick opens the first chapter's
 * levels, and entry 5 turns to the second page, shown by menu_pointer[4] becoming 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Single-level mode: the chapter and level lists, preface, loss, summary, played by key in one run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SingleLevelTest {
	@BeforeClass
	public static void start() {
		Host.toMainMenu();
		Host.press(Host.OK);
		Host.waitFor(Host.GAMEMENU, 2000);
		Host.choose(1, Host.DOWN);
		Host.waitFor(Host.SWITCH_ZHANG, 2000);
	}

	/** From the chapter list: the first chapter's level list, its second page if asked, one level. */
	private static void pick(boolean secondPage, int row) {
		Host.press(Host.OK);
		Host.waitFor(Host.SWITCH_LEVEL, 2000);
		if (secondPage) {
			Host.choose(5, Host.DOWN);
			assertEquals(1, ((int[]) Host.get("MainCanvas", "menu_pointer"))[4]);
		}
		Host.choose(row, Host.DOWN);
	}

	@Test
	public void a_aLevelPickedFromTheListsIsPlayedAndWonWithoutSaving() {
		// Row 0 of the second page is level 5. Its win goes back to the chapter list and saves
		// nothing.
		pick(true, 0);
		Host.waitFor(Host.GAMEPLAY, 5000);
		assertEquals(5, Host.num("MainCanvas", "selectLevel"));
		Host.playPath(EngineTest.PATHS[5]);
		Host.waitFor(Host.SWITCH_ZHANG, 8000);
		assertEquals(0, Host.num("MainCanvas", "currentLevel"));
		assertNull(Host.saved());
	}

	@Test
	public void b_aChaptersFirstLevelHasItsPrefaceAndALossLeavesToTheChapters() {
		pick(false, 0);
		Host.waitFor(Host.PREFACE, 2000);
		Host.keys(Host.OK, Host.OK);
		Host.waitFor(Host.GAMEPLAY, 5000);
		// OK picks 1,1 and the second OK flips it alone, a loss.
		Host.keys(Host.OK, Host.OK);
		Host.waitFor(Host.GAMERESTART, 8000);
		Host.choose(1, Host.RIGHT);
		Host.waitFor(Host.SWITCH_ZHANG, 2000);
	}

	@Test
	public void c_aChaptersLastLevelShowsTheSummary() {
		// Row 4 of the second page is level 9, the chapter's last.
		pick(true, 4);
		Host.waitFor(Host.GAMEPLAY, 5000);
		assertEquals(9, Host.num("MainCanvas", "selectLevel"));
		Host.playPath(EngineTest.PATHS[9]);
		Host.waitFor(Host.GAMESUM, 8000);
		Host.keys(Host.OK, Host.OK, Host.OK);
		Host.waitFor(Host.SWITCH_ZHANG, 2000);
	}
}
