package unnamed;

// The state of the phone's keys, fed by the game canvas and read on each tick.
public final class Input
{
	// Held until the key is released.
	public static boolean upPressed = false;
	public static boolean downPressed = false;
	public static boolean leftPressed = false;
	public static boolean rightPressed = false;

	// Pressed since the last tick, until handled: fire (or the left soft key) and the right
	// soft key.
	public static boolean firePressed = false;
	public static boolean backPressed = false;

	// Toggled by * and then a digit; flag 3 shows the pet's stats.
	public static final boolean[] debugFlags = new boolean[10];
	private static boolean starPressed = false;

	///////////////////////////////////////////////////////////////////////////////////
	// Takes a key going down or up: the direction keys are held, fire and the soft keys
	// count once, and * then a digit N toggles debug flag N.
	public static void keyEvent(int keyCode, boolean down)
	{
		// Fire and the left soft key, -5 and -6, count the same.
		switch (keyCode)
		{
			case -1:
				Input.upPressed = down;
				return;
			case -2:
				Input.downPressed = down;
				return;
			case -3:
				Input.leftPressed = down;
				return;
			case -4:
				Input.rightPressed = down;
				return;
			case -5:
			case -6:
				// The |= keeps a press that is released before the tick; only reset clears it.
				Input.firePressed |= down;
				return;
			case -7:
				Input.backPressed |= down;
				return;
			default:
				break;
		}
		if (down)
		{
			// Codes 48..57 are the digits and 42 is '*'. Any other key ends the '*' sequence.
			if (Input.starPressed && keyCode >= 48 && keyCode <= 57)
			{
				Input.debugFlags[keyCode - 48] = !Input.debugFlags[keyCode - 48];
			}
			Input.starPressed = keyCode == 42;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Clears the presses, once they are handled.
	public static void reset()
	{
		Input.firePressed = false;
		Input.backPressed = false;
	}
}
