package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// The house: its tiles, its objects, the pet, the view and the cursor, the hints; and the
// saved game.
public final class Scene
{
	/**
	 * One generator for the whole game. Seeding it, as the tests do, makes every random choice
	 * repeat.
	 */
	public static final Random random = new Random();
	public static Vector objects = new Vector();
	// Indexed [row][column]: the tiles the pet can stand on.
	public static final boolean[][] walkable = new boolean[15][75];
	public static TileMap camera = null;
	public static PetState pet = null;
	// The cursor over the icon sheet: 0 arrow, 1 carrying, 5 over the pet, 15 stroking, and
	// the thought icons.
	public static Sprite cursor = null;
	public static final int iconSize = 16;
	// The cursor's point in the house, in pixels.
	public static int cursorX = 0;
	public static int cursorY = 0;
	public static boolean cursorOnPet = false;
	// No hint, message or dialog is open, so the cursor acts on the house.
	public static boolean cursorMode = true;
	// The tool-tip of this tick.
	public static String hintText = null;
	public static boolean[] hintShown = new boolean[25];
	// The texts of the hints waiting for the message panel.
	public static final Vector hints = new Vector();
	public static int playCount = 0;
	public static Weather weather = new Weather();
	// Floor tiles {x, y} where coins, puddles and stains appear, and which are taken.
	public static final byte[][] coinSpots = { { 5, 13 }, { 22, 13 }, { 38, 12 }, { 50, 13 }, { 66, 12 } };
	public static boolean[] coinSpotUsed = new boolean[5];
	public static final byte[][] puddleSpots = { { 10, 13 }, { 27, 11 }, { 48, 12 } };
	public static boolean[] puddleSpotUsed = new boolean[3];
	public static final byte[][] stainSpots = { { 15, 11 }, { 36, 11 }, { 61, 13 } };
	public static boolean[] stainSpotUsed = new boolean[3];
	// The walkable tiles as runs { row, first column, last column }.
	private static final byte[][] walkableRuns =
	{
		{ 11, 0, 74 }, { 12, 0, 74 }, { 13, 0, 74 },
		{ 9, 3, 5 }, { 9, 28, 28 }, { 9, 64, 64 }, { 9, 70, 70 },
		{ 8, 12, 14 }, { 8, 35, 37 }, { 8, 71, 71 },
		{ 6, 3, 6 }, { 6, 11, 11 }, { 6, 20, 20 }, { 6, 50, 60 },
		{ 3, 30, 40 },
		{ 1, 7, 7 }, { 1, 17, 17 }, { 1, 37, 37 },
	};
	// The furnished house: { type, column, row }.
	private static final short[][] startObjects =
	{
		{ 2, 31, 3 }, { 5, 7, 1 }, { 6, 11, 6 }, { 7, 34, 8 }, { 9, 36, 8 }, { 11, 30, 3 }, { 12, 44, 11 },
		{ 14, 12, 8 }, { 15, 52, 6 }, { 16, 14, 8 }, { 18, 20, 6 }, { 19, 40, 3 }, { 26, 57, 12 }, { 27, 64, 9 },
		{ 28, 71, 12 }, { 29, 20, 13 }, { 30, 71, 8 }, { 32, 29, 12 }, { 34, 14, 13 }, { 35, 33, 13 }, { 40, 40, 13 },
		{ 48, 17, 11 }, { 60, 7, 13 }, { 61, 45, 13 }, { 62, 4, 12 }, { 63, 25, 13 },
	};

	/**
	 * Marks each run's columns walkable. For example, { 9, 3, 5 } sets row 9, columns 3, 4 and 5,
	 * and rows 11 to 13 are walkable across all 75 columns.
	 */
	static
	{
		for (int run = 0; run < Scene.walkableRuns.length; ++run)
		{
			for (int column = Scene.walkableRuns[run][1]; column <= Scene.walkableRuns[run][2]; ++column)
			{
				Scene.walkable[Scene.walkableRuns[run][0]][column] = true;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Finds the first object of a type, or null.
	public static RoomObject findObject(byte type)
	{
		for (int index = 0; index < Scene.objects.size(); ++index)
		{
			if (((RoomObject) Scene.objects.elementAt(index)).typeId == type)
			{
				return (RoomObject) Scene.objects.elementAt(index);
			}
		}
		return null;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Queues a text as a hint panel; the panels open one after another.
	public static void showHint(short textId)
	{
		Scene.hints.addElement(Hud.texts[textId]);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Lays out the furnished house with no money spent and nothing shown, then reads the
	// saved game over it, if there is one, in the order save writes it. The objects are back
	// before the pet reads its state, whose catch-up uses them.
	static void load() throws IOException, RecordStoreException
	{
		Scene.objects = new Vector();
		for (int index = 0; index < Scene.startObjects.length; ++index)
		{
			Scene.objects.addElement(new RoomObject((byte) Scene.startObjects[index][0], Scene.startObjects[index][1], Scene.startObjects[index][2]));
		}
		// These defaults stand as the game when the store has no record yet.
		Hud.money = 100;
		Hud.tutorialStep = 0;
		Hud.screen = 0;
		Scene.hintShown = new boolean[25];
		Scene.hints.removeAllElements();
		Scene.playCount = 0;
		Scene.weather = new Weather();
		Scene.coinSpotUsed = new boolean[Scene.coinSpots.length];
		Scene.puddleSpotUsed = new boolean[Scene.puddleSpots.length];
		Scene.stainSpotUsed = new boolean[Scene.stainSpots.length];
		for (int index = 0; index < 8; ++index)
		{
			Achievements.setUnlocked(index, false);
		}
		// The store is created when missing, so an empty store means a new game.
		final RecordStore store = RecordStore.openRecordStore("cat", true);
		if (store.getNumRecords() == 0)
		{
			store.closeRecordStore();
			return;
		}
		// The whole save is record 1, the only record save makes. The store can close at once
		// because the bytes are already in memory.
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// The fields must be read in exactly the order and widths that save writes them. A save in
		// any other layout is misread from the first field that differs.
		Hud.money = in.readInt();
		Hud.tutorialStep = in.readByte();
		// The number of flags read is the array's length, 25, so resizing the array changes the
		// layout.
		for (int index = 0; index < Scene.hintShown.length; ++index)
		{
			Scene.hintShown[index] = in.readBoolean();
		}
		Scene.playCount = in.readInt();
		for (int index = 0; index < 8; ++index)
		{
			Achievements.setUnlocked(index, in.readBoolean());
		}
		// These are 5 + 3 + 3 = 11 flags, in the order coins, puddles, stains, as in save.
		final boolean[][] spots = { Scene.coinSpotUsed, Scene.puddleSpotUsed, Scene.stainSpotUsed };
		for (int list = 0; list < spots.length; ++list)
		{
			for (int index = 0; index < spots[list].length; ++index)
			{
				spots[list][index] = in.readBoolean();
			}
		}
		// The saved objects replace the furnished house entirely, so an object missing from the
		// save stays gone.
		Scene.objects.removeAllElements();
		for (int index = in.readShort(); index > 0; --index)
		{
			final RoomObject object = new RoomObject(in.readByte(), in.readShort(), in.readShort());
			object.state = in.readByte();
			// The count is one byte, so only 0 to 127 contents come back. A larger count reads as
			// none.
			for (int content = in.readByte(); content > 0; --content)
			{
				final byte type = in.readByte();
				// -1 marks a time stored as a Long, so no item type may be -1.
				if (type == -1)
				{
					object.contents.addElement(new Long(in.readLong()));
				}
				else
				{
					final Item item = Item.create(type);
					item.count = in.readShort();
					object.contents.addElement(item);
				}
			}
			Scene.objects.addElement(object);
		}
		// The pet comes last, after the objects it reads against.
		Scene.pet.readState(in, false);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Saves the game in one record: money, tutorial step, hints shown, play count,
	// achievements, spots taken, the objects (type, tile, state, contents: items by type and
	// count, times as -1 and the time), then the pet.
	static void save() throws IOException, RecordStoreException
	{
		// The whole record is built in memory before the store opens. A failure while writing
		// leaves the previous save untouched.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(Hud.money);
		out.writeByte(Hud.tutorialStep);
		for (int index = 0; index < Scene.hintShown.length; ++index)
		{
			out.writeBoolean(Scene.hintShown[index]);
		}
		out.writeInt(Scene.playCount);
		for (int index = 0; index < 8; ++index)
		{
			out.writeBoolean(Achievements.isUnlocked(index));
		}
		final boolean[][] spots = { Scene.coinSpotUsed, Scene.puddleSpotUsed, Scene.stainSpotUsed };
		for (int list = 0; list < spots.length; ++list)
		{
			for (int index = 0; index < spots[list].length; ++index)
			{
				out.writeBoolean(spots[list][index]);
			}
		}
		// The object count is a short and each contents count is a byte. These limits match what
		// load reads.
		out.writeShort(Scene.objects.size());
		for (int index = 0; index < Scene.objects.size(); ++index)
		{
			final RoomObject object = (RoomObject) Scene.objects.elementAt(index);
			out.writeByte(object.typeId);
			out.writeShort(object.tileX);
			out.writeShort(object.tileY);
			out.writeByte(object.state);
			out.writeByte(object.contents.size());
			for (int content = 0; content < object.contents.size(); ++content)
			{
				// Contents hold only Longs and Items. Anything else fails at the Item cast.
				if (object.contents.elementAt(content) instanceof Long)
				{
					out.writeByte(-1);
					out.writeLong(((Long) object.contents.elementAt(content)).longValue());
				}
				else
				{
					out.writeByte(((Item) object.contents.elementAt(content)).typeId);
					out.writeShort(((Item) object.contents.elementAt(content)).count);
				}
			}
		}
		Scene.pet.writeState(out, false);
		final byte[] data = bytes.toByteArray();
		final RecordStore store = RecordStore.openRecordStore("cat", true);
		// The first save adds the record, which gets id 1. Later saves overwrite it, so load
		// always finds one record.
		if (store.getNumRecords() == 0)
		{
			store.addRecord(data, 0, data.length);
		}
		else
		{
			store.setRecord(1, data, 0, data.length);
		}
		store.closeRecordStore();
	}
}
