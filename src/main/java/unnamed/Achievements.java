package unnamed;

import phone.Midlet;

// The eight achievements, saved with the game.
public final class Achievements
{
	/**
	 * Ids run from 0 to 7; any other id throws an index error in both accessors.
	 */
	private static final boolean[] unlocked = new boolean[8];

	///////////////////////////////////////////////////////////////////////////////////
	// Tells whether an achievement is unlocked.
	public static boolean isUnlocked(int id)
	{
		return Achievements.unlocked[id];
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Unlocks or locks an achievement.
	public static void setUnlocked(int id, boolean value)
	{
		Achievements.unlocked[id] = value;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Brings the achievements up to date with the pet's life. A pet that needed a revival was
	// not cared for without a break: the 21-day happiness streak (1) is lost and starts again.
	public static void refresh(boolean careUnbroken)
	{
		if (!careUnbroken)
		{
			Achievements.unlocked[1] = false;
			// The streak's clock starts again at the current game time.
			PetState.lastCleanTime = Midlet.now;
		}
	}
}
