package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An animated image. Either its frames are made of modules of the image, placed around the
// position (the pet: its position is its bottom centre), or the image is a grid of equal
// frames drawn with their top-left corner at the position.
public final class Sprite
{
	public Image image;
	// The playing sequence of frame numbers, and the place in it.
	public short[] frames = null;
	public short frameIndex = 0;
	// 0, or 2 to mirror (as in MIDP).
	public byte transform = 0;
	public short width = 0;
	private short height = 0;
	private short[][] modules = null;
	private short[][][] frameParts = null;
	private short x = 0;
	private short y = 0;

	///////////////////////////////////////////////////////////////////////////////////
	// A sprite whose frame f is the parts {module, dx, dy}; module m is {x, y, w, h} in the image.
	public Sprite(Image image, short[][] modules, short[][][] frames)
	{
		this.image = image;
		this.modules = modules;
		this.frameParts = frames;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// A sprite over a grid of width x height frames, playing them all in order.
	public Sprite(Image image, short width, short height)
	{
		this.image = image;
		this.width = width;
		this.height = height;
		// Partial rows and columns are dropped. A 64x40 image with 16x16 frames gives 4 * 2 = 8
		// frames, numbered row by row.
		this.frames = new short[image.getWidth() / width * (image.getHeight() / height)];
		for (short frame = 0; frame < this.frames.length; ++frame)
		{
			this.frames[frame] = frame;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Plays another sequence from its start; null keeps the one that is playing.
	public final void setFrames(short[] frames)
	{
		if (frames != null)
		{
			this.frames = frames;
			this.frameIndex = 0;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Steps the sequence on, back to its start after the last frame.
	public final void nextFrame()
	{
		// The sequence must not be empty, or the modulo divides by zero.
		this.frameIndex = (short) ((this.frameIndex + 1) % this.frames.length);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Jumps to a place in the sequence.
	public final void setFrame(int index)
	{
		// There is no range check. The index must lie within the current sequence.
		this.frameIndex = (short) index;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Moves the sprite to a point on the screen.
	public final void setPosition(short x, short y)
	{
		this.x = x;
		this.y = y;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Draws the current frame; a mirrored module lands on the other side of the position.
	public final void paint(Graphics g)
	{
		final short frame = this.frames[this.frameIndex];
		if (this.modules == null)
		{
			final int columns = this.image.getWidth() / this.width;
			// Frame 5 in a 4-column grid is column 1, row 1, so it is read from width, height.
			TileRenderer.drawRegion(g, this.image, frame % columns * this.width, frame / columns * this.height, this.width, this.height,
					this.transform, this.x, this.y, 0);
			return;
		}
		for (byte index = 0; index < this.frameParts[frame].length; ++index)
		{
			final short[] part = this.frameParts[frame][index];
			final short[] module = this.modules[part[0]];
			TileRenderer.drawRegion(g, this.image, module[0], module[1], module[2], module[3], this.transform,
					this.transform == 0 ? this.x + part[1] : this.x - part[1] - module[2], this.y + part[2], 0);
		}
	}
}
