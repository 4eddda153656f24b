package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A piece of text on the screen, drawn on one line or word-wrapped into a width.
public final class TextBlock
{
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final int fontHeight = TextBlock.font.getHeight();
	/**
	 * The extra 1 is a pixel of space between lines.
	 */
	public static final int lineHeight = TextBlock.fontHeight + 1;
	private final StringBuffer text;
	private final Vector lines = new Vector();
	// The widest line once laid out, 0 before.
	public int width = 0;
	public int lineCount = 0;

	///////////////////////////////////////////////////////////////////////////////////
	public TextBlock(String text)
	{
		this.text = new StringBuffer(text);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Adds text at the end.
	public final void appendText(String text)
	{
		this.text.append(text);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Adds the text of another block at the end.
	public final void appendBlock(TextBlock block)
	{
		this.text.append(block.text.toString());
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Wraps the text at spaces into lines no wider than maxWidth (a longer word keeps a line
	// of its own), as many as fit in maxHeight.
	public final void layout(int maxWidth, int maxHeight)
	{
		final String all = this.text.toString();
		this.lines.removeAllElements();
		this.width = 0;
		int lineStart = 0;
		int lineEnd = 0;
		int index = 0;
		// The loop runs to length inclusive so that the last word, which has no space after it, is
		// measured. There indexOf is -1 and wordEnd becomes the length.
		while (index <= all.length())
		{
			final int wordEnd = all.indexOf(' ', index) < 0 ? all.length() : all.indexOf(' ', index);
			// The line is measured from its start to the end of this word. The first word of a
			// line is always taken, however wide it is.
			if (lineEnd > lineStart && TextBlock.font.substringWidth(all, lineStart, wordEnd - lineStart) > maxWidth)
			{
				this.addLine(all.substring(lineStart, lineEnd), maxHeight);
				// Skips the space that ended the line.
				lineStart = lineEnd + 1;
				lineEnd = lineStart;
				// The index stays put, so the word that did not fit is measured again as the first
				// word of the new line.
				continue;
			}
			lineEnd = wordEnd;
			index = wordEnd + 1;
		}
		this.addLine(all.substring(lineStart, lineEnd), maxHeight);
		this.lineCount = this.lines.size();
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Keeps a laid-out line while there is height for it.
	private void addLine(String line, int maxHeight)
	{
		// Only maxHeight / lineHeight lines are kept, for example 40 / 13 = 3. The rest are
		// dropped and not counted in width.
		if (this.lines.size() < maxHeight / TextBlock.lineHeight)
		{
			this.lines.addElement(line);
			this.width = Math.max(this.width, TextBlock.font.stringWidth(line));
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Draws the whole text on one line with its top-left corner at x, y.
	public final void draw(Graphics g, int x, int y)
	{
		g.setFont(TextBlock.font);
		g.setColor(PetState.colorPalette[6]);
		// Draws the raw text on one line, whatever the layout.
		g.drawString(this.text.toString(), x, y, Graphics.TOP | Graphics.LEFT);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Draws the laid-out lines from x, y down, each centred in the width when centred is set.
	public final void drawWrapped(Graphics g, int x, int y, boolean centred)
	{
		g.setFont(TextBlock.font);
		g.setColor(PetState.colorPalette[6]);
		for (int index = 0; index < this.lines.size(); ++index)
		{
			final String line = (String) this.lines.elementAt(index);
			// Lines are centred within the widest kept line. A line of 40 in a width of 60 starts
			// at x + 10.
			g.drawString(line, centred ? x + (this.width - TextBlock.font.stringWidth(line)) / 2 : x, y + index * TextBlock.lineHeight,
					Graphics.TOP | Graphics.LEFT);
		}
	}
}
