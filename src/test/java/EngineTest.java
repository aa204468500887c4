/*
 * Checks the board rules by calling the engine's static methods through Host's reflection, one
 * frame at a time, instead of playing through the screen. The class setup sets bInterrupt so
 * frames come from run() here. key() writes a key flag into MainCanvas and runs one frame, and
 * flip() presses OK and runs frames until run() gives a result. Every test starts with loadGame,
 * since all of them share the engine's static board and cursor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The board rules, driven frame by frame through Engine.run with the game's own loop held, and the
 * 51 boards of 0.bin.
 */
public class EngineTest {
	/** For each board of 0.bin: the start tile of a winning path and its moves. */
	static final String[] PATHS = {
		"1 1 RR", "4 1 LL", "1 2 RD", "2 1 DD", "4 4 UUU", "3 4 RUU", "4 4 LLU", "3 4 UUL", "1 4 URDR",
		"4 4 ULLU", "4 2 LLLU", "1 2 URDR", "4 4 LLLUU", "1 3 DRRRD", "4 4 UUULL", "3 2 LDRRD",
		"2 4 RRDLLL", "3 1 LLDDRU", "4 2 ULDDLD", "1 2 DDRDRU", "2 1 RRDDLDR", "5 2 DLULDLL",
		"5 1 LLDLLDR", "5 3 DLULULU", "1 2 DDRURULU", "4 2 URDDLDDR", "1 1 DDRRULUR", "4 1 RDLDLDLL",
		"1 5 DRRRULLUR", "3 1 LLDDRURDD", "1 7 RRRURULLD", "4 1 RDDDLLULU", "4 1 RDLLDDLDDD",
		"5 7 LLLLURULUU", "5 1 DDLULDLLDD", "3 6 UUULLDRDDL", "3 1 RRDDLDRDDLL", "2 4 DRRRUUUULLD",
		"1 2 DRDRUULURRD", "3 4 ULURRDDRUUU", "3 5 UUUURDRURDDL", "5 4 RULUULDLULLD", "2 1 RDDRRRDDDLLL",
		"6 5 LDRDLLLUUULU", "5 4 RUUULLLDDDRUU", "2 1 RRRDLDLLULDDR", "1 3 URDRRURDDDLLL",
		"2 2 LURRDDLLDDDDR", "1 7 RULUURDRDDDRUR", "6 8 UUUULULLDRDDLU", "1 1 RRDLL"
	};
	/**
	 * Key flags written straight into keyState, unlike Host's key codes, which go through the
	 * emulated display.
	 */
	static final int UP = 15, LEFT = 16, RIGHT = 17, DOWN = 18, OK = 19, POUND = 13;

	@BeforeClass
	public static void holdTheGameLoop() {
		Host.start();
		Host.set("MainCanvas", "bInterrupt", true);
		// The pause leaves the game's loop time to see bInterrupt before any frame is driven from
		// here.
		Host.sleep(300);
	}

	static int run() {
		return ((Integer) Host.call("Engine", "run", new Class<?>[0])).intValue();
	}

	/** The key is down for one frame of the engine. */
	static void key(int flag) {
		Host.set("MainCanvas", "keyState", flag);
		Host.set("MainCanvas", "repeatBuffer", (byte) 0);
		run();
	}

	static void load(int level) {
		Host.call("Engine", "loadGame", new Class<?>[] {int.class}, level);
	}

	/** OK flips the path; the frames run until the result. */
	static int flip() {
		key(OK);
		int result = 0;
		// run() gives 0 while a flip plays out. After 100 frames with no result, flip returns 0,
		// which fails the 1 or -1 the tests expect.
		for (int i = 0; i < 100 && result == 0; i++) {
			result = run();
		}
		return result;
	}

	static int cursor(int i) {
		// Index 0 is the column and index 1 the row, as the moves in the second test show.
		return ((byte[]) Host.get("Engine", "cursor"))[i];
	}

	@Test
	public void everyBoardLoadsWithinBoundsAndItsPathWins() {
		for (int level = 0; level < PATHS.length; level++) {
			load(level);
			int w = Host.num("Engine", "mapWidth"), h = Host.num("Engine", "mapHeight");
			// Boards are 4 to 8 tiles wide and 4 to 11 high, except board 50, which is at most 8
			// high.
			assertTrue("board " + level, w >= 4 && w <= 8 && h >= 4 && h <= (level < 50 ? 11 : 8));
			assertEquals(1, Host.num("Engine", "state"));
			assertEquals(1, cursor(0));
			assertEquals(1, cursor(1));
			for (int x = 0; x < w; x++) {
				for (int y = 0; y < h; y++) {
					// The outer ring must be type 2 and every inner tile type 0 or 1.
					boolean ring = x == 0 || y == 0 || x == w - 1 || y == h - 1;
					int type = Host.tile(x, y, "type");
					assertTrue("board " + level + " tile " + x + "," + y, ring ? type == 2 : type < 2);
				}
			}
			// For "1 1 RR" the cursor needs no moves: OK picks 1,1, then RIGHT twice draws the
			// path.
			Host.drawPath(PATHS[level], EngineTest::key, new int[] {UP, LEFT, RIGHT, DOWN, OK});
			assertEquals("board " + level, 1, flip());
		}
	}

	@Test
	public void aPathStepsBackAndIsNotEnteredAgainAndHashClearsIt() {
		load(0);
		// Two LEFTs from 1,1 reach column 0, so the cursor can stand on the ring.
		key(LEFT);
		key(LEFT);
		assertEquals(0, cursor(0));
		key(RIGHT);
		key(OK);
		assertEquals(2, Host.num("Engine", "state"));
		assertEquals(15, Host.tile(1, 1, "pathType"));
		key(RIGHT);
		key(DOWN);
		// The path now runs 1,1 to 2,1 to 2,2 to 1,2.
		key(LEFT);
		assertEquals(7, Host.tile(1, 1, "pathType"));
		assertEquals(7, Host.tile(1, 2, "pathType"));
		// UP would enter 1,1, which is already on the path, so the cursor stays on row 2.
		key(UP);
		assertEquals(2, cursor(1));
		// Moving onto the tile before the last takes the last one off: RIGHT drops 1,2, UP drops
		// 2,2 and LEFT drops 2,1, leaving only 1,1.
		key(RIGHT);
		key(UP);
		key(LEFT);
		assertEquals(1, cursor(0));
		assertEquals(1, cursor(1));
		assertEquals(15, Host.tile(1, 1, "pathType"));
		assertEquals(0, Host.tile(2, 1, "pathType"));
		assertEquals(0, Host.tile(2, 2, "pathType"));
		key(DOWN);
		// After DOWN adds 1,2 again, the pound key clears the whole path and returns to state 1.
		key(POUND);
		assertEquals(1, Host.num("Engine", "state"));
		assertEquals(0, Host.tile(1, 1, "pathType"));
		assertEquals(0, Host.tile(1, 2, "pathType"));
	}

	@Test
	public void aFlipErasesUniformRowsLosesUnlessAllAreAndRetryFlipsBack() {
		load(0);
		// OK picks 1,1 as a path of one tile, which flip() then turns over and loses.
		key(OK);
		assertEquals(-1, flip());
		assertFalse(((Boolean) Host.get("Engine", "bWin")).booleanValue());
		assertEquals(0, Host.tile(1, 1, "type"));
		// Board 0 is six tiles wide. Row 1 is not marked for erasing, while row 2 is marked on its
		// four inner tiles.
		for (int x = 0; x < 6; x++) {
			assertEquals(0, Host.tile(x, 1, "bErase"));
			assertEquals(x > 0 && x < 5 ? 1 : 0, Host.tile(x, 2, "bErase"));
		}
		// restartGame undoes the flip but keeps the picked path, so two RIGHTs extend it to the
		// winning path of PATHS[0].
		Host.call("Engine", "restartGame", new Class<?>[0]);
		assertEquals(2, Host.num("Engine", "state"));
		assertEquals(1, Host.tile(1, 1, "type"));
		assertEquals(0, Host.tile(2, 2, "bErase"));
		key(RIGHT);
		key(RIGHT);
		assertEquals(1, flip());
		assertTrue(((Boolean) Host.get("Engine", "bWin")).booleanValue());
	}
}
