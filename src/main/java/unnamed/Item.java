package unnamed;

// A thing that changes the pet's stats: food and drink, supplies, care, and the events of the
// pet's life. Stats: 0 hunger, 1 thirst, 2 sleepiness, 3 toilet need, 4 sickness, 5 dirt,
// 6 treats, 7 happiness, 8 activity, 9 comfort, 10 litter training, 11 toilet training,
// 12 health, 13 affection, on a -1000000 to 1000000 scale.
public final class Item
{
	// The base change of each stat a minute.
	public static final int[] rates = { 2500, 3000, 1500, 2500, 200, 400, -500, 0, -300, 0, 0, 0, 300, -300 };

	// Each item: { type, price, count, categories (bit c set for category c), the object it is
	// sold for (0 for none), then the 14 stat values }. Categories: 1 food, 2 food also eaten
	// while the app is closed, 10 drink.
	static final int[][] table =
	{
		// The new pet
		{ 0, 0, 0, 0, 0, 300000, 300000, 200000, 200000, 0, 0, 0, 800000, 500000, 1000000, 700000, 0, 1000000, 500000 },
		// Food and drink, in the bowls
		{ 1, 10, 0, 6, 26, -400000, 100000, 0, 100000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 2, 20, 0, 6, 26, -600000, 0, 50000, 150000, 0, 0, 100000, 0, 0, 0, 0, 0, 0, 50000 },
		{ 3, 30, 0, 2, 26, -700000, 50000, 100000, 150000, 0, 0, 200000, 0, 0, 0, 0, 0, 0, 100000 },
		{ 4, 35, 0, 2, 26, -800000, 50000, 150000, 200000, 0, 0, 200000, 0, 0, 0, 0, 0, 0, 100000 },
		{ 20, 2, 0, 1024, 26, 0, -500000, 0, 100000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 21, 8, 0, 1024, 26, -100000, -400000, 0, 150000, 0, 0, 100000, 0, 0, 0, 0, 0, 0, 50000 },
		// Sweets upset the pet
		{ 22, 15, 0, 2, 26, -200000, 100000, 0, 100000, 300000, 0, 300000, 0, 0, 0, 0, 0, 0, 0 },
		// Supplies for the toilet and the litter box, a use each
		{ 27, 30, 10, 0, 27, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 28, 20, 10, 0, 28, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		// Care, a day's protection a meal, and medicine, both in the bowl
		{ 30, 40, 5, 0, 26, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 31, 50, 0, 0, 26, 0, 0, 0, 0, -500000, 0, 0, 0, 0, 0, 0, 0, 200000, 0 },
		// Revival
		{ 32, 100, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
		// A shower
		{ 73, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1000000, 0, 0, 0, 0, 0, 0, 0, 100000 },
		// No food, no drink
		{ 77, 0, 0, 0, 0, 0, 0, 0, 0, 50000, 0, 0, 0, 0, 0, 0, 0, -20000, -50000 },
		{ 78, 0, 0, 0, 0, 0, 0, 0, 0, 50000, 0, 0, 0, 0, 0, 0, 0, -20000, -50000 },
		// Relieved on the litter or the floor, and on the toilet
		{ 79, 0, 0, 0, 0, 0, 0, 0, -800000, 0, 50000, 0, 0, 0, 0, 0, 0, 0, 0 },
		{ 80, 0, 0, 0, 0, 0, 0, 0, -800000, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 },
	};

	public byte typeId = 0;
	public short price = 0;
	public short count = 0;
	/**
	 * The stats are in the order given at the top of the class.
	 */
	public int[] values = new int[14];
	private int categories = 0;

	///////////////////////////////////////////////////////////////////////////////////
	// A new item of the type, as the table gives it.
	public static Item create(byte type)
	{
		// The first row with the type wins; an unknown type gives null.
		for (int row = 0; row < Item.table.length; ++row)
		{
			if (Item.table[row][0] == type)
			{
				final Item item = new Item();
				item.typeId = type;
				// Prices and counts in the table must fit in a short.
				item.price = (short) Item.table[row][1];
				item.count = (short) Item.table[row][2];
				item.categories = Item.table[row][3];
				// Table columns 5 to 18 are the 14 stats.
				System.arraycopy(Item.table[row], 5, item.values, 0, 14);
				return item;
			}
		}
		return null;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Tells whether the item is in a category; an item may be in several.
	public final boolean isCategory(byte category)
	{
		// Category c is bit c. For example, 6 sets bits 1 and 2 (food, also eaten while closed),
		// and 1024 is bit 10 (drink).
		return (this.categories >> category & 1) != 0;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Adds the item's values to these, each held within -1000000 to 1000000.
	public final void apply(Item item)
	{
		for (int index = 0; index < this.values.length; ++index)
		{
			// For example, 900000 + 300000 is held at 1000000. Both values are within the range,
			// so the int sum cannot overflow.
			this.values[index] = Math.max(-1000000, Math.min(1000000, this.values[index] + item.values[index]));
		}
	}
}
