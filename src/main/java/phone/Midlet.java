package phone;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

// The start: the MIDlet that the phone runs. It shows the game and hands its life cycle on.
public final class Midlet extends MIDlet
{
	// The game clock, set from the system clock on each tick of the loop.
	public static long now = 0L;
	// The clock of movement (the map's smooth scroll), set on each tick.
	public static long moveTime = 0L;
	private GameCanvas canvas = null;

	///////////////////////////////////////////////////////////////////////////////////
	// Opens a resource on the class path, such as /res/house.map.
	public static InputStream openResource(String name)
	{
		return Midlet.class.getResourceAsStream(name);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// The first start shows the game and starts its loop, which builds it on the first tick;
	// a later start resumes it, back from a list if one is shown. The game is not set current
	// again when it is, as the host would then hide it once more.
	protected final void startApp()
	{
		// The canvas is null only on the first start; every later start takes the resume path
		// below.
		if (this.canvas == null)
		{
			this.canvas = new GameCanvas(this);
			Display.getDisplay(this).setCurrent(this.canvas);
			// The loop runs on its own thread, and the game is built inside its first tick, so
			// Midlet.now is set before anything reads it.
			new Thread(this.canvas).start();
			return;
		}
		if (Display.getDisplay(this).getCurrent() != this.canvas)
		{
			Display.getDisplay(this).setCurrent(this.canvas);
		}
		this.canvas.showNotify();
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Pausing saves the game and holds its timers.
	protected final void pauseApp()
	{
		// This relies on startApp having run first, so that the canvas exists.
		this.canvas.hideNotify();
	}

	///////////////////////////////////////////////////////////////////////////////////
	// The end saves the game and stops the loop.
	public final void destroyApp(boolean unconditional)
	{
		// The game is saved first, while it is still marked as started; clearing running then ends
		// the loop after its current sleep.
		this.canvas.hideNotify();
		this.canvas.running = false;
	}
}
