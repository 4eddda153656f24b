package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// Loads the art from /res/ on the class path.
public final class Resources
{
	///////////////////////////////////////////////////////////////////////////////////
	// Loads the image /res/<name>.png; missing art stops the game.
	public static Image loadImage(String name)
	{
		try
		{
			return Image.createImage("/res/" + name + ".png");
		}
		catch (IOException exception)
		{
			// In start() this propagates out of the tick, which stays unbuilt until a later tick
			// succeeds.
			throw new RuntimeException("No image " + name);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Loads the image of a skin of the base art: /res/<base>_<skin>.png.
	public static Image loadSkin(String base, String skin)
	{
		return Resources.loadImage(base + '_' + skin);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Reads a table of short rows: the row count, then each row's length as a byte and its
	// values. Sprite modules are rows {x, y, w, h}; a frame's parts are rows {module, dx, dy}.
	public static short[][] readTable(DataInputStream in) throws IOException
	{
		// The row count is a signed short, so at most 32767; a negative count throws.
		final short[][] table = new short[in.readShort()][];
		for (short row = 0; row < table.length; ++row)
		{
			// Row lengths are a signed byte, so at most 127, which is why a byte column counter
			// suffices.
			table[row] = new short[in.readByte()];
			for (byte column = 0; column < table[row].length; ++column)
			{
				table[row][column] = in.readShort();
			}
		}
		return table;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Reads the frames of a sprite: the frame count, then each frame's table of parts.
	public static short[][][] readFrames(DataInputStream in) throws IOException
	{
		final short[][][] frames = new short[in.readShort()][][];
		for (short frame = 0; frame < frames.length; ++frame)
		{
			// The frames are stored as consecutive tables in the stream.
			frames[frame] = Resources.readTable(in);
		}
		return frames;
	}
}
