import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.IntConsumer;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless host, once per JVM, and plays it by key. The game's
 * classes are loaded by the host's MIDlet class loader, so their statics are reached by reflection.
 */
public class Host {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, SOFT1 = -6, SOFT2 = -7, POUND = '#';
	public static final int MAINMENU = 3, GAMEMENU = 4, HELP = 5, ABOUT = 6, EXIT = 7, ZHIZUO = 8, PREFACE = 10,
			GAMEPLAY = 11, GAMEPAUSE = 12, GAMERESTART = 13, GAMESUM = 14, GAMEMAP = 15, GAMEEXIT = 16, SWITCH_ZHANG = 17,
			SWITCH_LEVEL = 18, EDU = 19, ISEDU = 20, ENTERMENU = 21, GAMELOADING = 23;

	private static ClassLoader loader;

	/** Starts the MIDlet and waits for its first question. */
	public static synchronized void start() {
		if (loader == null) {
			Headless.main(new String[] {"GameMIDlet"});
			loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
			waitFor(ISEDU, 15000);
		}
	}

	/** Starts the game and answers the first question with the right soft key: the main menu. */
	public static void toMainMenu() {
		start();
		press(SOFT2);
		waitFor(MAINMENU, 5000);
	}

	public static Class<?> game(String name) {
		try {
			return loader.loadClass(name);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(String cls, String name) throws Exception {
		Field f = game(cls).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	public static Object get(String cls, String name) {
		try {
			return field(cls, name).get(null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static int num(String cls, String name) {
		return ((Number) get(cls, name)).intValue();
	}

	public static void set(String cls, String name, Object value) {
		try {
			field(cls, name).set(null, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static Object call(String cls, String name, Class<?>[] types, Object... args) {
		try {
			Method m = game(cls).getDeclaredMethod(name, types);
			m.setAccessible(true);
			return m.invoke(null, args);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A field of the Tile at x, y of the engine's board; bErase as 0 or 1. */
	public static int tile(int x, int y, String name) {
		try {
			Object tile = ((Object[][]) get("Engine", "mapArray"))[x][y];
			Field f = game("Tile").getDeclaredField(name);
			f.setAccessible(true);
			Object value = f.get(tile);
			return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Number) value).intValue();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Progress saved in record store "tomb": currentLevel, maxLevel, then the preface flags. */
	public static byte[] saved() {
		return (byte[]) call("GameUtils", "readSram", new Class<?>[] {String.class}, "tomb");
	}

	public static int status() {
		return num("MainCanvas", "nGameStatus");
	}

	/**
	 * Holds a key down until the game's loop has run twice, so that it is seen once however the
	 * frames fall, and lets it go before a third frame would repeat it.
	 */
	public static void press(int keyCode) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		int frame = num("MainCanvas", "nFrameCount");
		display.keyPressed(keyCode);
		for (int ticks = 0, i = 0; ticks < 2 && i < 100; i++) {
			sleep(5);
			int now = num("MainCanvas", "nFrameCount");
			if (now != frame) {
				ticks++;
				frame = now;
			}
		}
		sleep(20);
		display.keyReleased(keyCode);
		sleep(100);
	}

	/** Moves a menu's cursor with the key until the entry is selected, then presses OK. */
	public static void choose(int entry, int key) {
		for (int i = 0; i < 10 && num("MainCanvas", "select_mode") != entry; i++) {
			press(key);
		}
		press(OK);
	}

	/**
	 * Moves the cursor from 1,1 to the start of a path of EngineTest.PATHS, picks it and draws the
	 * path, sending the keys given for up, left, right, down and OK.
	 */
	public static void drawPath(String path, IntConsumer key, int[] upLeftRightDownOk) {
		String[] parts = path.split(" ");
		for (int i = Integer.parseInt(parts[0]); i > 1; i--) {
			key.accept(upLeftRightDownOk[2]);
		}
		for (int i = Integer.parseInt(parts[1]); i > 1; i--) {
			key.accept(upLeftRightDownOk[3]);
		}
		key.accept(upLeftRightDownOk[4]);
		for (char move : parts[2].toCharArray()) {
			key.accept(upLeftRightDownOk["ULRD".indexOf(move)]);
		}
	}

	/** Draws a path of EngineTest.PATHS by key and flips it. */
	public static void playPath(String path) {
		drawPath(path, Host::press, new int[] {UP, LEFT, RIGHT, DOWN, OK});
		press(OK);
	}

	public static void keys(int... keyCodes) {
		for (int k : keyCodes) {
			press(k);
		}
	}

	public static void waitFor(int status, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (status() != status) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("status " + status() + ", expected " + status);
			}
			sleep(20);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
