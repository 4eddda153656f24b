package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import phone.Midlet;

// Runs the real MIDlet headless, once per test run, and gives each test a game of its own:
// a canvas on the phone's display whose ticks the test runs at the clock it sets, as the
// loop would.
final class Game
{
	/**
	 * Shared by every test in the run: only the first newGame starts the MIDlet, and every later
	 * game reuses it.
	 */
	static Midlet midlet = null;

	// A new house and pet, built by the first tick at the given time.
	static GameCanvas newGame(long now) throws Exception
	{
		if (Game.midlet == null)
		{
			Headless.main(new String[] { "--usesystemclassloader", "phone.Midlet" });
			Game.midlet = (Midlet) MIDletBridge.getCurrentMIDlet();
			// The MIDlet's own loop builds its game, then ends: the tests run the ticks.
			while (Scene.pet == null || !(Display.getDisplay(Game.midlet).getCurrent() instanceof GameCanvas))
			{
				Thread.sleep(20L);
			}
			final GameCanvas loop = (GameCanvas) Display.getDisplay(Game.midlet).getCurrent();
			// Holding the canvas's lock means destroyApp cannot run while any code synchronized on
			// that canvas is in progress.
			synchronized (loop)
			{
				Game.midlet.destroyApp(true);
			}
		}
		final GameCanvas canvas = new GameCanvas(Game.midlet);
		Game.show(canvas);
		try
		{
			// This comes after show, because hiding the previous canvas saves its game into "cat".
			// Deleting first would let that save come back.
			RecordStore.deleteRecordStore("cat");
		}
		catch (RecordStoreNotFoundException exception)
		{
			// No saved game yet.
		}
		Game.tick(canvas, now);
		return canvas;
	}

	// The game as a start finds it in the record store, built by the first tick at the time.
	static GameCanvas restart(long now) throws Exception
	{
		// Nothing is deleted here, so the first tick loads whatever the last hideNotify saved.
		final GameCanvas canvas = new GameCanvas(Game.midlet);
		Game.show(canvas);
		Game.tick(canvas, now);
		return canvas;
	}

	// Puts a screen on the display; the one it hides is hidden (and saved) on the way.
	static void show(Displayable screen) throws InterruptedException
	{
		Display.getDisplay(Game.midlet).setCurrent(screen);
		Game.shown();
	}

	// The screen the display shows, once the changes asked for so far have come through: a
	// change hides the screen before in an event of its own, so the queue is waited out twice.
	static Displayable shown() throws InterruptedException
	{
		for (int round = 0; round < 2; ++round)
		{
			// Each round gets a fresh flag. The loop below also covers a wakeup that arrives
			// before the flag is set.
			final boolean[] done = new boolean[1];
			Display.getDisplay(Game.midlet).callSerially(new Runnable()
			{
				public void run()
				{
					synchronized (done)
					{
						done[0] = true;
						done.notify();
					}
				}
			});
			synchronized (done)
			{
				while (!done[0])
				{
					done.wait();
				}
			}
		}
		return Display.getDisplay(Game.midlet).getCurrent();
	}

	// One tick at the time.
	static void tick(GameCanvas canvas, long now) throws Exception
	{
		Midlet.now = now;
		Midlet.moveTime = now;
		canvas.tick();
	}

	// Ticks every 83 ms for a while from the current clock.
	static void run(GameCanvas canvas, long millis) throws Exception
	{
		// The last tick can overshoot the end by up to 82 ms. For example, 500 ms takes 7 ticks
		// and ends 581 ms later.
		final long end = Midlet.now + millis;
		while (Midlet.now < end)
		{
			Game.tick(canvas, Midlet.now + 83L);
		}
	}
}
