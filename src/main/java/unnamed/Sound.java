package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import phone.Midlet;

// Plays the game's sounds, /res/<id>.wav, one at a time through MMAPI. A phone without an
// audio device plays nothing and the game goes on.
public final class Sound
{
	private Player player = null;

	///////////////////////////////////////////////////////////////////////////////////
	// Plays sound id, loops times (-1 without end), in place of the one playing.
	public final void play(int id, int loops)
	{
		// Only one sound plays at a time. The old player is closed before a new one starts.
		this.stop();
		try
		{
			this.player = Manager.createPlayer(Midlet.openResource("/res/" + id + ".wav"),
					"audio/x-wav");
			this.player.setLoopCount(loops);
			this.player.start();
		}
		catch (Exception exception)
		{
			this.player = null;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Stops the sound that plays.
	public final void stop()
	{
		if (this.player != null)
		{
			this.player.close();
			this.player = null;
		}
	}
}
