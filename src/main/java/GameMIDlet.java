/*
 * Starts the game as a MIDlet: the constructor builds the single MainCanvas, and start, pause and
 * destroy calls are passed to it.
 */
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
	public static GameMIDlet instance;
	public static MainCanvas canvas;

	public GameMIDlet()
	{
	    instance = this;
	    canvas = new MainCanvas();
	}

	public void startApp()
	{
		canvas.showNotify();
	}

	public void pauseApp()
	{
		canvas.hideNotify();
	}

	public void destroyApp(boolean unconditional)
	{
		MainCanvas.destoryApp();
	}
}
