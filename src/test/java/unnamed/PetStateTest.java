/*
 * Checks rules of PetState by setting the pet's stats, place and state on a fresh game and running
 * ticks until the behaviour shows. Two tests save with hideNotify and rebuild from the record
 * store with Game.restart, one later so the start catches up, one at the same time to see what the
 * save keeps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Midlet;

// Rules of PetState, each through the running game.
public class PetStateTest
{
	// Runs ticks until the pet starts relieving itself (toiletUseFrames), and tells where it is then.
	private static String relievedAt(GameCanvas canvas) throws Exception
	{
		// Capped at 2000 ticks, about 166 s of game time; the place is returned whether or not the
		// frames were reached.
		for (int tick = 0; tick < 2000 && Scene.pet.mainSprite.frames != PetState.toiletUseFrames; ++tick)
		{
			Game.tick(canvas, Midlet.now + 83L);
		}
		// As one "x,y" string, a failing assert shows both coordinates.
		return Scene.pet.tileX + "," + Scene.pet.tileY;
	}

	@Test
	public void petOnTheFloorUnderTheToiletOrBesideTheLitterBoxWalksUpToIt() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		// Each object gets an item of its own type id, so the pet has something to use at either.
		Scene.findObject((byte) 27).contents.addElement(Item.create((byte) 27));
		Scene.findObject((byte) 28).contents.addElement(Item.create((byte) 28));
		Scene.pet.stats.values[3] = 800000;
		Scene.pet.stats.values[11] = 800000;
		Scene.pet.tileX = 64;
		Scene.pet.tileY = 12;
		Scene.pet.setState((byte) 3);
		// Starts on the floor at 64, 12 and must end three rows up.
		assertEquals("64,9", PetStateTest.relievedAt(canvas));

		Scene.pet.stats.values[11] = 0;
		Scene.pet.stats.values[10] = 800000;
		Scene.pet.tileX = 71;
		Scene.pet.tileY = 13;
		// The second case starts seated, with stat 10 high in place of stat 11, and ends one row
		// up.
		Scene.pet.mainSprite.setFrames(PetState.sitFrames);
		Scene.pet.setState((byte) 16);
		assertEquals("71,12", PetStateTest.relievedAt(canvas));
	}

	@Test
	public void droppedPetFallsFromWhereItWasLetGo() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		Scene.cursorX = 30 * 32;
		Scene.cursorY = 5 * 32;
		Scene.pet.setState((byte) 20);
		Game.tick(canvas, Midlet.now + 83L);
		// The pet's feet in pixels: the bottom of its tile plus offsetY / 100.
		final int carriedAt = (Scene.pet.tileY + 1) * 32 + Scene.pet.offsetY / 100;
		canvas.keyPressed(-5);
		Game.tick(canvas, Midlet.now + 83L);
		Game.tick(canvas, Midlet.now + 83L);
		assertEquals(21, Scene.pet.state);
		final int fallenTo = (Scene.pet.tileY + 1) * 32 + Scene.pet.offsetY / 100;
		// Between 0 and 15 px below where it was carried, so the fall starts at the release point.
		assertTrue("fell " + (fallenTo - carriedAt) + " px in a tick", fallenTo - carriedAt >= 0 && fallenTo - carriedAt < 16);
	}

	@Test
	public void toyAtEitherEndOfTheHouseCanBeGoneAfter() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		final RoomObject toy = Scene.findObject((byte) 29);
		// Column 74 is the last of the 75-column house.
		toy.tileX = 74;
		Scene.pet.targetObject = toy;
		Scene.pet.setState((byte) 35);
		Game.tick(canvas, Midlet.now + 83L);
		assertEquals("no side of a toy at 74 is free to push from", 0, Scene.pet.state);

		toy.tileX = 0;
		Scene.pet.setState((byte) 35);
		Game.tick(canvas, Midlet.now + 83L);
		assertEquals(35, Scene.pet.state);
		// At column 0 the right side, tile 1, is the one left.
		assertEquals("pushes from the right", 1, Scene.pet.targetX);
	}

	@Test
	public void caughtUpIdlePetIsNotAlwaysLeftInState57() throws Exception
	{
		int state57 = 0;
		for (int seed = 0; seed < 8; ++seed)
		{
			final GameCanvas canvas = Game.newGame(1000000000L);
			// Seeded after the build, so only the catch-up at restart follows the seed.
			Scene.random.setSeed(seed);
			canvas.hideNotify();
			// Two hours away, 7200000 ms.
			Game.restart(1000000000L + 7200000L);
			if (Scene.pet.state == 57)
			{
				++state57;
			}
		}
		// Passes if at least one of the eight seeds leaves the pet in another state.
		assertTrue(state57 + " of 8 in state 57", state57 < 8);
	}

	@Test
	public void moodsAtTheirLimitsSurviveSaveAndLoad() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		Scene.pet.moodValues[1] = 1000000;
		Scene.pet.moodValues[2] = -1000000;
		Scene.pet.moodValues[3] = 123456;
		canvas.hideNotify();
		// Restarting at the same time leaves nothing to catch up, so the moods come back
		// untouched, both limits included.
		Game.restart(Midlet.now);
		assertEquals(1000000, Scene.pet.moodValues[1]);
		assertEquals(-1000000, Scene.pet.moodValues[2]);
		assertEquals(123456, Scene.pet.moodValues[3]);
	}
}
