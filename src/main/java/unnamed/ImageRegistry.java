package unnamed;

import java.lang.ref.WeakReference;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// Keeps track of the off-screen images the game creates. They are held weakly, so an image
// that its owner releases can still be collected.
public final class ImageRegistry
{
	private static final Vector images = new Vector();

	///////////////////////////////////////////////////////////////////////////////////
	// Adds an image to the registry.
	public static void register(Image image)
	{
		// Only weak references are kept, so registering never keeps an image alive. An entry stays
		// in the vector after its image is collected.
		ImageRegistry.images.addElement(new WeakReference(image));
	}
}
