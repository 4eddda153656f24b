/*
 * Checks the start, the view and the pet's life on a fresh game from Game.newGame, running its
 * ticks by hand in 83 ms steps of the shared clock. Screen checks paint the canvas into an
 * off-screen image and read one pixel back, at places found from tile coordinates at 32 px a tile
 * less the camera's scroll.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import phone.Midlet;

// The start, the view and the pet's own life.
public class LifeTest
{
	// The colour of a pixel of the screen as the canvas paints it.
	static int pixel(GameCanvas canvas, int x, int y)
	{
		final Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		canvas.paint(screen.getGraphics());
		final int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte, so results compare with plain six-digit colour constants.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void startShowsTheHouseItsObjectsThePetTheCursorAndTheBars() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		// The right edge of the pet's tile on screen; petX - 20 lands 12 px into the tile, as
		// (tileX + 1) * 32 - 20 = tileX * 32 + 12.
		final int petX = (Scene.pet.tileX + 1) * 32 - Scene.camera.scrollX;
		final int petY = (Scene.pet.tileY + 1) * 32 - Scene.camera.scrollY;
		assertEquals("the pet", 0xfaaa23, LifeTest.pixel(canvas, petX - 20, petY - 5));
		assertEquals("the floor beside it", 0x966e46, LifeTest.pixel(canvas, petX + 40, petY - 5));
		assertEquals("the wall above it", 0x463c50, LifeTest.pixel(canvas, petX + 40, petY - 70));
		assertEquals("the cursor", 0xff2828, LifeTest.pixel(canvas, Scene.cursorX - Scene.camera.scrollX + 2, Scene.cursorY - Scene.camera.scrollY + 2));
		assertEquals("the top bar", PetState.colorPalette[4], LifeTest.pixel(canvas, 1, 1));
		final RoomObject bowl = Scene.findObject((byte) 26);
		// Scrolls so the bowl is on screen; its own image gives the colour to expect 16 px into
		// its tile.
		Scene.camera.setScrollPosition(bowl.tileX * 32 - 80, bowl.tileY * 32 - 100);
		final int[] art = new int[1];
		bowl.sprite.image.getRGB(art, 0, 1, 0, 0, 1, 1);
		assertEquals("the bowl", art[0] & 0xffffff, LifeTest.pixel(canvas, bowl.tileX * 32 + 16 - Scene.camera.scrollX, bowl.tileY * 32 + 16 - Scene.camera.scrollY));
	}

	@Test
	public void viewStartsOnThePetFollowsTheCursorAndGlidesBackOnAHint() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		// The first tick centres the right edge of the pet's tile across the screen width.
		assertEquals((Scene.pet.tileX + 1) * 32 - GameCanvas.screenWidth / 2, Scene.camera.scrollX);
		// Held together for 30 s, these two keys carry the cursor, and the view after it, to where
		// the scroll stops.
		canvas.keyPressed(-4);
		canvas.keyPressed(-2);
		Game.run(canvas, 30000L);
		canvas.keyReleased(-4);
		canvas.keyReleased(-2);
		// The house is 75 tiles wide, so the view stops one screen width short of 2400 px.
		assertEquals("the east end", 75 * 32 - GameCanvas.screenWidth, Scene.camera.scrollX);
		assertEquals("the floor", 15 * 32 - GameCanvas.screenHeight - 16, Scene.camera.scrollY);
		final int startX = Scene.camera.scrollX;
		final int petX = (Scene.pet.tileX + 1) * 32 - GameCanvas.screenWidth / 2;
		// The view does not go lower than it already is, so the row to expect is the lesser of the
		// centred one and the current scroll.
		final int petY = Math.min(Scene.pet.tileY * 32 - GameCanvas.screenHeight / 2, Scene.camera.scrollY);
		Scene.showHint((short) 2);
		Game.tick(canvas, Midlet.now + 83L);
		assertEquals(14, Hud.screen);
		Game.run(canvas, 500L);
		// Half a second in, the view has moved left by less than 300 px, so it glides rather than
		// jumps.
		assertTrue("gliding", Scene.camera.scrollX < startX && Scene.camera.scrollX > startX - 300);
		Game.run(canvas, 20000L);
		assertEquals("on the pet where the hint appeared", petX, Scene.camera.scrollX);
		assertEquals(petY, Scene.camera.scrollY);
	}

	@Test
	public void aMapAfterASmallerOneScrollsAndAViewAwayFromTheCornerWrapsInPlace() throws Exception
	{
		Game.newGame(1000000000L);
		final Image tiles = Resources.loadImage("tiles");
		// A 100 by 100 view drawn at the corner; loading a 2 by 2 map, then the 75 by 15 house,
		// checks that the second, larger size sets the scroll range.
		final TileMap map = new TileMap(32, 0, 0, 100, 100, true);
		map.load("house.map", tiles, null, 2, 2);
		map.load("house.map", tiles, null, 75, 15);
		map.scrollBy(32, 32);
		assertEquals(32, map.scrollX);
		assertEquals(32, map.scrollY);
		// The same view drawn at 10, 20 and at the corner, once its ring buffer has wrapped both ways.
		final TileMap moved = new TileMap(32, 10, 20, 100, 100, true);
		moved.load("house.map", tiles, null, 75, 15);
		map.scrollBy(32, 32);
		moved.scrollBy(32, 32);
		// Two steps bring this view to 64, 64, where the first has also come.
		moved.scrollBy(32, 32);
		final Image atCorner = Image.createImage(120, 120);
		final Image atPlace = Image.createImage(120, 120);
		map.paint(atCorner.getGraphics());
		moved.paint(atPlace.getGraphics());
		final int[] expected = new int[100 * 100];
		final int[] drawn = new int[100 * 100];
		atCorner.getRGB(expected, 0, 100, 0, 0, 100, 100);
		// The view at 10, 20 fits whole in the 120 px image; its 100 by 100 block there must match
		// the corner's pixel for pixel.
		atPlace.getRGB(drawn, 0, 100, 10, 20, 100, 100);
		assertArrayEquals(expected, drawn);
	}

	@Test
	public void petWalksAlongItsPathToAnIdleActionTarget() throws Exception
	{
		// The fixed seed makes the idle choices, and so the route, the same each run.
		Scene.random.setSeed(7L);
		final GameCanvas canvas = Game.newGame(1000000000L);
		boolean left = false;
		for (int tick = 0; tick < 3000; ++tick)
		{
			Game.tick(canvas, Midlet.now + 83L);
			left |= Scene.pet.tileX != 3 || Scene.pet.tileY != 6;
			// Offsets are non-zero only between tiles, so only then may the pet's tile be
			// unwalkable.
			assertTrue("on a walkable tile or jumping a link", Scene.walkable[Scene.pet.tileY][Scene.pet.tileX]
					|| Scene.pet.offsetX != 0 || Scene.pet.offsetY != 0);
			if (left && Scene.pet.state != 0 && Scene.pet.tileX == Scene.pet.targetX && Scene.pet.tileY == Scene.pet.targetY)
			{
				return;
			}
		}
		assertTrue("never arrived", false);
	}

	@Test
	public void needPastThreeQuartersSendsThePetToServeIt() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		// 749000 is 1000 under 750000, so a few ticks of the need's rise carry it past three
		// quarters.
		Scene.pet.stats.values[0] = 749000;
		for (int tick = 0; tick < 3000 && !(Scene.pet.state == 5 && Scene.pet.tileX == 55 && Scene.pet.tileY == 12); ++tick)
		{
			Game.tick(canvas, Midlet.now + 83L);
		}
		assertEquals(5, Scene.pet.state);
		assertEquals(55, Scene.pet.tileX);
		assertTrue(Scene.pet.stats.values[0] >= 750000);
	}
}
