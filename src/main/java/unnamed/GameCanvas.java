package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

import phone.Midlet;

// The game screen: a full-screen canvas that runs the game loop, hands the keys to Input,
// acts on the house under the cursor, opens the shop and the menu, and paints it all.
public final class GameCanvas extends Canvas implements Runnable, CommandListener
{
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	// The plain art instead of the pet's skin, read once from the application property
	// PlainSkin.
	public static boolean plainSkin = false;
	// Cleared to end the loop.
	public boolean running = true;
	private final Midlet midlet;
	private boolean started = false;
	private boolean hidden = false;
	// The game clock when the screen was hidden, until the timers are shifted.
	private long hiddenTime = 0L;
	private List menu = null;
	// The container the shop sells for, and the items it lists.
	private RoomObject shopObject = null;
	private final Vector shopItems = new Vector();

	///////////////////////////////////////////////////////////////////////////////////
	public GameCanvas(Midlet midlet)
	{
		this.midlet = midlet;
		this.setFullScreenMode(true);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// The game loop: a tick at the system's time about every 83 ms while shown, then a paint.
	public final void run()
	{
		while (this.running)
		{
			// The tick holds the canvas lock, like commandAction, hideNotify, showNotify and
			// paint, so a menu choice, a hide or a paint never lands halfway through a tick.
			synchronized (this)
			{
				if (!this.hidden)
				{
					Midlet.now = System.currentTimeMillis();
					Midlet.moveTime = Midlet.now;
					try
					{
						this.tick();
					}
					catch (Exception exception)
					{
						// A failing tick is printed and the loop goes on. If start() failed,
						// started is still false, so the next tick builds the game again.
						exception.printStackTrace();
					}
				}
			}
			// The loop repaints even while hidden; paint then returns at once.
			this.repaint();
			this.serviceRepaints();
			try
			{
				// 83 ms gives about 12 ticks a second. Timers compare against Midlet.now rather
				// than counting ticks.
				Thread.sleep(83L);
			}
			catch (InterruptedException exception)
			{
				this.running = false;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Builds the game on the first tick, once the clock is set: the texts and the pet's frame
	// tables, the house with the saved game or a new pet, then the art and the view on the pet.
	private void start() throws Exception
	{
		GameCanvas.screenWidth = this.getWidth();
		GameCanvas.screenHeight = this.getHeight();
		GameCanvas.plainSkin = "true".equals(this.midlet.getAppProperty("PlainSkin"));
		Hud.loadTexts();
		// The reads must follow the file's order: normal table, normal frames, dirty table, dirty
		// frames.
		final DataInputStream in = new DataInputStream(Midlet.openResource("/res/cat.frames"));
		PetState.normalSprites = Resources.readTable(in);
		PetState.normalSpriteSets = Resources.readFrames(in);
		PetState.dirtySprites = Resources.readTable(in);
		PetState.dirtySpriteSets = Resources.readFrames(in);
		in.close();
		Scene.camera = new TileMap(32, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, true);
		Scene.pet = new PetState();
		Scene.load();
		Scene.pet.loadSprites();
		for (int index = 0; index < Scene.objects.size(); ++index)
		{
			((RoomObject) Scene.objects.elementAt(index)).loadSprite();
		}
		Scene.cursor = new Sprite(Resources.loadImage("icons"), (short) Scene.iconSize, (short) Scene.iconSize);
		// The house is 75 x 15 tiles of 32 px, which is 2400 x 480 pixels; the cursor's limits in
		// tick use the same size.
		Scene.camera.load("house.map", Resources.loadImage("tiles"), null, 75, 15);
		// The cursor starts inside the pet's box, and the view is centred on it.
		Scene.cursorX = (Scene.pet.tileX + 1) * 32;
		Scene.cursorY = Scene.pet.tileY * 32;
		Scene.camera.setScrollPosition(Scene.cursorX - GameCanvas.screenWidth / 2, Scene.cursorY - GameCanvas.screenHeight / 2);
		this.started = true;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// One step of the game at Midlet.now: the panels, the cursor, the pet, the objects and the
	// view, then fire and back on the house.
	final void tick() throws Exception
	{
		if (!this.started)
		{
			this.start();
		}
		// A non-zero hiddenTime means the game was hidden and its timers are not yet shifted. It
		// stays set until the first tick after showing.
		if (this.hiddenTime != 0L)
		{
			// The time away is left out of every running timer.
			final long away = Midlet.now - this.hiddenTime;
			Scene.pet.advanceTimers(away);
			Scene.camera.advanceTime(away);
			for (int index = 0; index < Scene.objects.size(); ++index)
			{
				((RoomObject) Scene.objects.elementAt(index)).stateTime += away;
			}
			this.hiddenTime = 0L;
		}
		// An open panel takes fire and back for itself; the next hint opens once it is closed,
		// and the view glides to the pet.
		if (Hud.screen != 0 && (Input.firePressed || Input.backPressed))
		{
			// Input.reset consumes the press, so the same fire is not also used on the house in
			// this tick.
			Hud.screen = 0;
			Input.reset();
		}
		// Hints open one at a time, oldest first.
		if (Hud.screen == 0 && !Scene.hints.isEmpty())
		{
			Hud.showScreen((byte) 14, (String) Scene.hints.elementAt(0));
			Scene.hints.removeElementAt(0);
			Scene.camera.scrollTo((Scene.pet.tileX + 1) * 32 - GameCanvas.screenWidth / 2, Scene.pet.tileY * 32 - GameCanvas.screenHeight / 2, 240);
		}
		// While a panel or the pet's dialog is open, fire and back do nothing on the house.
		Scene.cursorMode = Hud.screen == 0 && !Scene.pet.showDialog;
		if (Scene.cursorMode && (Input.upPressed || Input.downPressed || Input.leftPressed || Input.rightPressed))
		{
			// The cursor moves 8 pixels a tick within the house, and the view follows it when it
			// comes within 40 pixels of an edge.
			Scene.cursorX = Math.max(0, Math.min(75 * 32 - 1, Scene.cursorX + (Input.leftPressed ? -8 : 0) + (Input.rightPressed ? 8 : 0)));
			Scene.cursorY = Math.max(0, Math.min(15 * 32 - 1, Scene.cursorY + (Input.upPressed ? -8 : 0) + (Input.downPressed ? 8 : 0)));
			final int x = Scene.cursorX - Scene.camera.scrollX;
			final int y = Scene.cursorY - Scene.camera.scrollY;
			final int dx = x < 40 ? x - 40 : Math.max(0, x - GameCanvas.screenWidth + 40);
			final int dy = y < 40 ? y - 40 : Math.max(0, y - GameCanvas.screenHeight + 40);
			if (dx != 0 || dy != 0)
			{
				Scene.camera.scrollBy(dx, dy);
			}
		}
		// The pet's box is 64 x 64 above its bottom centre.
		final int petLeft = (Scene.pet.tileX + 1) * 32 + Scene.pet.offsetX / 100 - 32;
		final int petTop = (Scene.pet.tileY + 1) * 32 + Scene.pet.offsetY / 100 - 64;
		Scene.cursorOnPet = Scene.cursorX >= petLeft && Scene.cursorX < petLeft + 64 && Scene.cursorY >= petTop && Scene.cursorY < petTop + 64;
		// These are cleared each tick; the updates below may set them again.
		Scene.hintText = null;
		Scene.cursor.setFrame(0);
		Scene.pet.update();
		for (int index = 0; index < Scene.objects.size(); ++index)
		{
			((RoomObject) Scene.objects.elementAt(index)).update();
		}
		Scene.camera.update();
		if (Scene.cursorMode && Input.firePressed)
		{
			this.useHouse();
		}
		if (Scene.cursorMode && Input.backPressed)
		{
			// Entry 0 is a new pet and entry 1 is exit; commandAction depends on this order.
			this.menu = new List(Hud.texts[17], List.IMPLICIT);
			this.menu.append(Hud.texts[15], null);
			this.menu.append(Hud.texts[16], null);
			this.showList(this.menu);
		}
		// Only fire and back are cleared here; the direction keys stay held.
		Input.reset();
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Fire on the house: the shower, or the topmost object under the cursor that fire does
	// something with.
	private void useHouse()
	{
		// The shower is column 70, rows 7 and 8, where paint draws the water.
		if (Scene.cursorX / 32 == 70 && Scene.cursorY / 32 >= 7 && Scene.cursorY / 32 <= 8)
		{
			// Turning the shower on calls the pet, to a wash when it is filthy.
			Scene.weather.raining = !Scene.weather.raining;
			if (Scene.weather.raining && Scene.pet.state == 0 && Scene.pet.isFilthy)
			{
				Scene.pet.isFilthy = false;
				Scene.pet.setState((byte) 17);
			}
			else if (Scene.weather.raining && Scene.pet.state == 0)
			{
				Scene.pet.setState((byte) 19);
			}
			return;
		}
		// The search runs from last to first because later objects are painted on top. Removing at
		// index is safe because the method returns right after.
		for (int index = Scene.objects.size() - 1; index >= 0; --index)
		{
			final RoomObject object = (RoomObject) Scene.objects.elementAt(index);
			final int left = object.tileX * 32 + object.offsetX / 100;
			final int top = object.tileY * 32 + object.offsetY / 100;
			if (Scene.cursorX < left || Scene.cursorX >= left + 32 || Scene.cursorY < top || Scene.cursorY >= top + 32)
			{
				continue;
			}
			switch (object.typeId)
			{
				case 26:
				case 27:
				case 28:
					this.openShop(object);
					return;
				case 40:
					// The ball is kicked away from the cursor and rolls, with its sound, until the
					// pet catches it or it slows to a stop.
					object.speed = Scene.cursorX < left + 16 ? 160 : -160;
					object.stateTime = Midlet.now;
					object.state = 3;
					Hud.sound.stop();
					// The flag keeps other sounds from cutting the rolling sound;
					// RoomObject.update clears it when the ball stops.
					Hud.loopPlaying = true;
					Hud.sound.play(10, -1);
					return;
				case 29:
				case 35:
				case 61:
					object.state = 2;
					object.stateTime = Midlet.now;
					return;
				case 60:
					if (Scene.pet.state == 0)
					{
						object.contents.addElement(new Long(Midlet.now));
						object.sprite.setFrames(new short[] { 0, 1 });
						// nextInt() % 4 lies in -3..3; abs gives 0..3, so the state is 39 to 42.
						Scene.pet.setState((byte) (39 + Math.abs(Scene.random.nextInt() % 4)));
					}
					return;
				case 63:
					if (Scene.pet.state == 0)
					{
						Scene.pet.setState((byte) 48);
					}
					return;
				case 30:
					object.sprite.setFrames(new short[] { 0, 1 });
					return;
				case 33:
					// The coin's spot is freed so a new coin can use it.
					Hud.money += 10;
					GameCanvas.freeSpot(Scene.coinSpots, Scene.coinSpotUsed, object);
					break;
				case 56:
					GameCanvas.freeSpot(Scene.stainSpots, Scene.stainSpotUsed, object);
					break;
				case 57:
					GameCanvas.freeSpot(Scene.puddleSpots, Scene.puddleSpotUsed, object);
					break;
				case 43:
				case 44:
				case 59:
					break;
				default:
					// A type not handled here passes the press on to the object beneath.
					continue;
			}
			// Picked up or cleaned away.
			Scene.objects.removeElementAt(index);
			return;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Frees the spot an object took.
	private static void freeSpot(byte[][] spots, boolean[] used, RoomObject object)
	{
		for (int index = 0; index < spots.length; ++index)
		{
			// Every spot on the object's tile is freed, not only the first.
			if (spots[index][0] == object.tileX && spots[index][1] == object.tileY)
			{
				used[index] = false;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Lists the items that go into the container, with their prices.
	private void openShop(RoomObject container)
	{
		this.shopObject = container;
		this.shopItems.removeAllElements();
		final List list = new List(Hud.texts[18], List.IMPLICIT);
		// Column 4 is the container an item is sold for. The shopItems indices match the list
		// rows, which commandAction relies on.
		for (int row = 0; row < Item.table.length; ++row)
		{
			if (Item.table[row][4] == container.typeId)
			{
				final Item item = Item.create((byte) Item.table[row][0]);
				this.shopItems.addElement(item);
				// An item's name is text 30 plus its type.
				list.append(Hud.texts[30 + item.typeId] + ' ' + Hud.formatPrice(item.price), null);
			}
		}
		this.showList(list);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Shows a list over the game, with a way back.
	private void showList(List list)
	{
		list.addCommand(new Command(Hud.texts[10], Command.BACK, 1));
		list.setCommandListener(this);
		Display.getDisplay(this.midlet).setCurrent(list);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// A choice in the menu (a new pet, or exit) or in the shop (a purchase); back returns to
	// the game.
	public final synchronized void commandAction(Command command, Displayable displayable)
	{
		final int choice = ((List) displayable).getSelectedIndex();
		// Choice 1 in the menu is exit; destroyApp saves the game before notifyDestroyed.
		if (command == List.SELECT_COMMAND && displayable == this.menu && choice == 1)
		{
			this.midlet.destroyApp(true);
			this.midlet.notifyDestroyed();
			return;
		}
		if (command == List.SELECT_COMMAND && displayable == this.menu)
		{
			Scene.pet.reset();
		}
		else if (command == List.SELECT_COMMAND)
		{
			// The list row is used as the index into shopItems, which openShop filled in the same
			// order.
			final Item item = (Item) this.shopItems.elementAt(choice);
			if (Hud.money < item.price)
			{
				Hud.showNotEnoughMoney(item.price);
			}
			else
			{
				// Money is taken only when it covers the price, so it never goes below zero here.
				Hud.money -= item.price;
				this.shopObject.contents.addElement(item);
			}
		}
		// Back and every choice return to the game; showNotify then reloads the map.
		Display.getDisplay(this.midlet).setCurrent(this);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Hands a key going down to Input.
	protected final void keyPressed(int keyCode)
	{
		Input.keyEvent(keyCode, true);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Hands a key going up to Input.
	protected final void keyReleased(int keyCode)
	{
		Input.keyEvent(keyCode, false);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Hidden (a list, a pause, the end): the game is saved, the loop stops ticking and the
	// map's buffer is freed.
	public final synchronized void hideNotify()
	{
		// This saves only once per hiding. A hide before the first tick saves nothing, as there is
		// no game yet.
		if (this.started && !this.hidden)
		{
			this.hidden = true;
			this.hiddenTime = Midlet.now;
			try
			{
				Scene.save();
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
			}
			// The map's buffer is freed here; showNotify loads it back.
			Scene.camera.release();
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Shown again: the map is loaded back where it was; the next tick shifts the timers.
	public final synchronized void showNotify()
	{
		if (this.hidden)
		{
			// The scroll is kept across the reload, which would otherwise reset it.
			final int x = Scene.camera.scrollX;
			final int y = Scene.camera.scrollY;
			Scene.camera.load("house.map", Resources.loadImage("tiles"), null, 75, 15);
			Scene.camera.setScrollPosition(x, y);
			this.hidden = false;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Paints the map, the objects, the shower, the bars, the pet, the cursor and the open panel.
	protected final synchronized void paint(Graphics g)
	{
		// Nothing is painted before the build or while the map is released.
		if (!this.started || this.hidden)
		{
			return;
		}
		Scene.camera.paint(g);
		for (int index = 0; index < Scene.objects.size(); ++index)
		{
			final RoomObject object = (RoomObject) Scene.objects.elementAt(index);
			object.sprite.setPosition((short) (object.tileX * 32 + object.offsetX / 100 - Scene.camera.scrollX),
					(short) (object.tileY * 32 + object.offsetY / 100 - Scene.camera.scrollY));
			object.sprite.paint(g);
		}
		if (Scene.weather.raining)
		{
			g.setColor(PetState.colorPalette[8]);
			// The water is a 16 x 64 strip at x 2248, starting at the top of row 7.
			g.fillRect(70 * 32 + 8 - Scene.camera.scrollX, 7 * 32 - Scene.camera.scrollY, 16, 64);
		}
		// The bars are drawn before the pet, so the pet paints over them.
		Hud.draw(g);
		Scene.pet.render(g);
		Scene.cursor.setPosition((short) (Scene.cursorX - Scene.camera.scrollX), (short) (Scene.cursorY - Scene.camera.scrollY));
		Scene.cursor.paint(g);
		if (Hud.screen == 14)
		{
			Hud.drawMessage(g);
		}
	}
}
