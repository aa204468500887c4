/*
 * Plays the tutorial from the first-run question, where the left soft key accepts it, then leaves
 * it again from the main menu. step waits up to 2.5 seconds for the text wipe, checks that the
 * step's text fits in five lines, and presses the key. waitForEngine polls an Engine field for up
 * to five seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tutorial played as its texts say, from the first-run question, and left from the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TutorialTest {
	@BeforeClass
	public static void start() {
		Host.start();
	}

	/** Waits for the text wipe of the step before, then presses the key the step asks for. */
	private static void step(int key) {
		for (int i = 0; i < 50 && Host.num("MainCanvas", "eduAnimateCount") > 0; i++) {
			Host.sleep(50);
		}
		int lines = Host.num("GameUtils", "lineCount");
		assertTrue("step " + Host.num("MainCanvas", "eduStep") + " has " + lines + " lines", lines <= 5);
		Host.press(key);
	}

	private static void waitForEngine(String field, int value) {
		for (int i = 0; i < 100 && Host.num("Engine", field) != value; i++) {
			Host.sleep(50);
		}
		assertEquals(value, Host.num("Engine", field));
	}

	@Test
	public void a_theTutorialPlayedAsItsTextsSayWinsThenTheMenuFollows() {
		Host.press(Host.SOFT1);
		Host.waitFor(Host.EDU, 2000);
		assertEquals(3, Host.num("MainCanvas", "eduStep"));
		// Thirteen keys, one per step, take eduStep from 3 to 12.
		int[] keys = {Host.RIGHT, Host.DOWN, Host.LEFT, Host.UP, Host.OK, Host.POUND, Host.OK,
				Host.RIGHT, Host.RIGHT, Host.DOWN, Host.LEFT, Host.LEFT, Host.OK};
		for (int k : keys) {
			step(k);
		}
		assertEquals(12, Host.num("MainCanvas", "eduStep"));
		// The next OK is pressed only once the engine's animation has reached frame 1. State 5
		// with bWin set marks the tutorial's win.
		waitForEngine("animateFrame", 1);
		step(Host.OK);
		waitForEngine("state", 5);
		assertTrue(((Boolean) Host.get("Engine", "bWin")).booleanValue());
		step(Host.OK);
		step(Host.OK);
		step(Host.OK);
		Host.waitFor(Host.ENTERMENU, 2000);
		Host.waitFor(Host.MAINMENU, 4000);
	}

	@Test
	public void b_theRightSoftKeyLeavesTheTutorial() {
		// choose moves LEFT until entry 5, the tutorial, is selected.
		Host.choose(5, Host.LEFT);
		Host.waitFor(Host.EDU, 2000);
		Host.press(Host.SOFT2);
		Host.waitFor(Host.MAINMENU, 2000);
	}
}
