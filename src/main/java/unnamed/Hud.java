package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

// What is drawn over the house: the bars with the money, the tool-tip and the soft keys, and
// the message panel; with the texts, the money and the sound.
public final class Hud
{
	// The texts, by number, from /res/texts.txt.
	public static String[] texts = null;
	public static int money = 0;
	public static byte tutorialStep = 0;
	// The text of the message panel.
	public static String message = "";
	// The screen over the game: 0 none, 14 the message panel.
	public static byte screen = 0;
	private static TextBlock panel = null;
	public static final int marginX = 8;
	/**
	 * Each bar is one text line plus 2 px.
	 */
	public static final int topBarHeight = TextBlock.lineHeight + 2;
	public static final int bottomBarHeight = TextBlock.lineHeight + 2;
	public static final Sound sound = new Sound();
	// A looping sound plays, which no other sound may cut.
	public static boolean loopPlaying = false;

	///////////////////////////////////////////////////////////////////////////////////
	// Reads the texts: one a line, its number, a tab and the text, in UTF-8.
	static void loadTexts() throws IOException
	{
		final InputStream in = Midlet.openResource("/res/texts.txt");
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The whole file is read before decoding, so no UTF-8 character is split.
		for (int value = in.read(); value >= 0; value = in.read())
		{
			bytes.write(value);
		}
		in.close();
		final String all = new String(bytes.toByteArray(), "UTF-8");
		// Text numbers must lie in 0..299.
		Hud.texts = new String[300];
		for (int start = 0; start < all.length();)
		{
			// Every line, the last included, must end with '\n'. A '\r' before it stays part of
			// the text.
			final int end = all.indexOf('\n', start);
			final int tab = all.indexOf('\t', start);
			Hud.texts[Integer.parseInt(all.substring(start, tab))] = all.substring(tab + 1, end);
			start = end + 1;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Opens a screen over the game. The message panel (14) shows the text, or Hud.message
	// when it is null, until fire or back closes it.
	public static void showScreen(byte screen, String text)
	{
		Hud.screen = screen;
		// The panel is laid out on its first draw, since its width is 0 until then.
		Hud.panel = new TextBlock(text != null ? text : Hud.message);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Tells the user that the money does not cover a price.
	public static void showNotEnoughMoney(short price)
	{
		// The message is set before showScreen so the null text picks it up.
		Hud.message = Hud.texts[19] + Hud.formatPrice(price);
		Hud.showScreen((byte) 14, null);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Writes an amount of money.
	public static String formatPrice(int price)
	{
		// Text 20 follows the amount; for example 120 becomes "120" followed by text 20.
		return price + Hud.texts[20];
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Draws a panel from y below the top bar, height high, or when height is -1 as far above
	// the bottom bar as y is below the top bar.
	public static void drawPanel(Graphics g, int y, int height)
	{
		// The panel reaches 4 px past the text on each side. For example, with y 20, a 14 px bar
		// and a 320 px screen, the height -1 case gives top 30 and bottom 290.
		final int top = Hud.topBarHeight + Math.max(y, 0) - 4;
		final int bottom = height < 0 ? GameCanvas.screenHeight - Hud.bottomBarHeight - Math.max(y, 0) + 4 : top + height + 8;
		g.setColor(PetState.colorPalette[2]);
		g.fillRect(Hud.marginX / 2, top, GameCanvas.screenWidth - Hud.marginX, bottom - top);
		g.setColor(PetState.colorPalette[8]);
		g.drawRect(Hud.marginX / 2, top, GameCanvas.screenWidth - Hud.marginX - 1, bottom - top - 1);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Draws the labels of the soft keys, texts by number; -1 draws nothing.
	public static void drawSoftKeys(Graphics g, int leftTextId, int rightTextId)
	{
		if (leftTextId != -1)
		{
			new TextBlock(Hud.texts[leftTextId]).draw(g, Hud.marginX, GameCanvas.screenHeight - Hud.bottomBarHeight + 1);
		}
		if (rightTextId != -1)
		{
			final TextBlock label = new TextBlock(Hud.texts[rightTextId]);
			// The label is laid out first to learn its width, so it can be right-aligned at the
			// margin.
			label.layout(GameCanvas.screenWidth, TextBlock.lineHeight);
			label.draw(g, GameCanvas.screenWidth - Hud.marginX - label.width, GameCanvas.screenHeight - Hud.bottomBarHeight + 1);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Draws the bars: the money on top; below, the tool-tip and, on the plain game screen, the
	// menu key.
	static void draw(Graphics g)
	{
		g.setColor(PetState.colorPalette[4]);
		g.fillRect(0, 0, GameCanvas.screenWidth, Hud.topBarHeight);
		g.fillRect(0, GameCanvas.screenHeight - Hud.bottomBarHeight, GameCanvas.screenWidth, Hud.bottomBarHeight);
		new TextBlock(Hud.formatPrice(Hud.money)).draw(g, Hud.marginX, 1);
		if (Scene.hintText != null)
		{
			new TextBlock(Scene.hintText).draw(g, Hud.marginX, GameCanvas.screenHeight - Hud.bottomBarHeight + 1);
		}
		if (Hud.screen == 0 && !Scene.pet.showDialog)
		{
			Hud.drawSoftKeys(g, -1, 17);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Draws the open message panel in the middle, with OK on the left soft key.
	static void drawMessage(Graphics g)
	{
		final int space = GameCanvas.screenHeight - Hud.topBarHeight - Hud.bottomBarHeight;
		if (Hud.panel.width == 0)
		{
			Hud.panel.layout(GameCanvas.screenWidth - Hud.marginX * 3, space);
		}
		// Subtraction binds before the shift. For example, (292 - 4 * 16) >> 1 = 114 centres four
		// lines.
		final int y = space - Hud.panel.lineCount * TextBlock.lineHeight >> 1;
		Hud.drawPanel(g, y, -1);
		Hud.panel.drawWrapped(g, Hud.marginX * 3 / 2, Hud.topBarHeight + y, false);
		// The left soft key shows text 3. Fire or the left soft key closes the panel.
		Hud.drawSoftKeys(g, 3, -1);
	}
}
