package unnamed;

// The weather in the house: the shower in the bathroom, on while it rains.
public final class Weather
{
	/**
	 * Load makes a new Weather, so a loaded game starts with the shower off.
	 */
	public boolean raining = false;
}
