package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws regions of images: the map's tiles and buffer, and the frames of the sprites.
public final class TileRenderer
{
	///////////////////////////////////////////////////////////////////////////////////
	// Copies a region of the image, mirrored when transform is 2, to dx, dy on the graphics.
	public static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h, int transform, int dx, int dy, int anchor)
	{
		// Callers pass anchor 0, which MIDP treats as TOP | LEFT.
		g.drawRegion(image, sx, sy, w, h, transform, dx, dy, anchor);
	}
}
