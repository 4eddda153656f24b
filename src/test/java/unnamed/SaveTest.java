/*
 * Checks what hideNotify saves, what Game.restart brings back from the record store and the
 * catch-up a later start runs over the time away, and the host's pause and resume. Three tests
 * build a fresh game, alter the house or pet, save by hiding the canvas and start again; the pause
 * test instead drives the MIDlet through the host on one canvas.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import phone.Midlet;

// Saving on the way out, the start that restores the game and catches up on the time away,
// and pause and resume.
public class SaveTest
{
	@Test
	public void timeAwayIsCaughtUpFromTheSavedHouse() throws Exception
	{
		// The fixed seed keeps the two hours' catch-up the same from run to run.
		Scene.random.setSeed(1L);
		final GameCanvas canvas = Game.newGame(1000000000L);
		Scene.findObject((byte) 26).contents.addElement(Item.create((byte) 1));
		Scene.findObject((byte) 27).contents.addElement(Item.create((byte) 27));
		Scene.pet.stats.values[0] = 800000;
		Scene.pet.stats.values[3] = 800000;
		Scene.pet.stats.values[11] = 800000;
		Scene.pet.stats.values[1] = 0;
		canvas.hideNotify();
		// Two hours, 7200000 ms, after the save.
		Game.restart(1000000000L + 7200000L);
		assertEquals("the food was eaten", 0, Scene.findObject((byte) 26).contents.size());
		assertEquals("a toilet supply was used", 9, ((Item) Scene.findObject((byte) 27).contents.elementAt(0)).count);
		assertTrue("hunger fell by the meal, then rose", Scene.pet.stats.values[0] < 800000 && Scene.pet.stats.values[0] > 400000);
		assertTrue("the pet was placed on the floor", Scene.pet.tileY >= 11);
		final RoomObject toy = Scene.findObject((byte) 29);
		assertTrue("the toy was played with", toy.tileX != 20 && Scene.walkable[toy.tileY][toy.tileX]);
		assertNotNull("the house is drawn again", Scene.camera.background);
	}

	@Test
	public void aBowlWithNoFoodAtFullHungerSpillsFoodOnceAStepWhileAway() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		Scene.findObject((byte) 26).contents.addElement(Item.create((byte) 20));
		Scene.findObject((byte) 26).contents.addElement(Item.create((byte) 21));
		Scene.pet.stats.values[0] = 1000000;
		Scene.pet.stats.values[1] = 0;
		canvas.hideNotify();
		// Six minutes away: the pet goes hungry in the first step and finds no food in the second.
		Game.restart(1000000000L + 360000L);
		// Counts objects of type 44 across the whole house, so exactly one spill is asked for over
		// the six minutes.
		int spilt = 0;
		for (int index = 0; index < Scene.objects.size(); ++index)
		{
			spilt += ((RoomObject) Scene.objects.elementAt(index)).typeId == 44 ? 1 : 0;
		}
		assertEquals(1, spilt);
		assertEquals("the drinks stay", 2, Scene.findObject((byte) 26).contents.size());
	}

	@Test
	public void moneyHintsAchievementsAndThePetComeBackAsSaved() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		Hud.money = 77;
		Hud.tutorialStep = 2;
		Scene.hintShown[9] = true;
		Scene.playCount = 12;
		Achievements.setUnlocked(5, true);
		Scene.stainSpotUsed[2] = true;
		// A Long kept in object 60's contents must come back equal, as a Long.
		Scene.findObject((byte) 60).contents.addElement(new Long(123L));
		Scene.pet.stats.values[13] = 654321;
		Scene.pet.moodValues[4] = -250000;
		Scene.pet.isFilthy = true;
		// Copied before the save; restarting at the same clock runs no catch-up, so every stat
		// must come back exactly.
		final int[] stats = (int[]) Scene.pet.stats.values.clone();
		canvas.hideNotify();
		Game.restart(Midlet.now);
		assertEquals(77, Hud.money);
		assertEquals(2, Hud.tutorialStep);
		assertTrue(Scene.hintShown[9]);
		assertEquals(12, Scene.playCount);
		assertTrue(Achievements.isUnlocked(5));
		assertTrue(Scene.stainSpotUsed[2]);
		assertEquals(new Long(123L), Scene.findObject((byte) 60).contents.elementAt(0));
		assertArrayEquals(stats, Scene.pet.stats.values);
		assertEquals(-250000, Scene.pet.moodValues[4]);
		assertTrue(Scene.pet.isFilthy);
	}

	@Test
	public void aPauseAndAResumeByTheHostRunTheGameOnWithoutTheTimeAway() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		// The host pauses and resumes the MIDlet that shows this game.
		final Field shown = Midlet.class.getDeclaredField("canvas");
		shown.setAccessible(true);
		shown.set(Game.midlet, canvas);
		final MIDletAccess host = MIDletBridge.getMIDletAccess(Game.midlet);
		Scene.pet.pickRandomTile();
		Scene.pet.setState((byte) 6);
		Game.run(canvas, 50000L);
		final int state = Scene.pet.state;
		final int[] stats = (int[]) Scene.pet.stats.values.clone();
		final int scrollX = Scene.camera.scrollX;
		host.pauseApp();
		// Pausing drops the map's background buffer, and resuming must build it again.
		assertNull("the map's buffer is freed", Scene.camera.background);
		// An hour passes on the clock while paused.
		Midlet.now += 3600000L;
		host.startApp();
		// Waits out the display changes the resume asked for before checking the canvas is back.
		assertSame(canvas, Game.shown());
		assertNotNull("the map is loaded back", Scene.camera.background);
		// One tick after the hour must show no catch-up: same scroll, same first stat, same
		// action.
		Game.tick(canvas, Midlet.now + 83L);
		assertEquals(scrollX, Scene.camera.scrollX);
		assertEquals("no stat update", stats[0], Scene.pet.stats.values[0]);
		assertEquals("the action goes on", state, Scene.pet.state);
		Game.run(canvas, 11000L);
		// 50 s before the pause and 11 s after make 61 s, so a minute counted from before the
		// pause has ended and the stat has risen.
		assertTrue("the minute runs on from before the pause", Scene.pet.stats.values[0] > stats[0]);
		// A pause over the menu comes back to the game.
		canvas.keyPressed(-7);
		Game.tick(canvas, Midlet.now + 83L);
		assertTrue(Game.shown() instanceof List);
		host.pauseApp();
		host.startApp();
		assertSame(canvas, Game.shown());
		assertNotNull(Scene.camera.background);
	}
}
