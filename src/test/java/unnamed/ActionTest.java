/*
 * Drives the game as a player would: each test starts a new game at the same fixed time, sets up
 * money, pet stats, objects or the random seed directly, then presses keys and runs ticks until
 * the pet or an object reaches the expected state. The helpers chain: buy uses pointAt and fire,
 * and pointAt fires until every panel is closed. All the state lives in static fields of Scene,
 * Hud and the pet, so each test begins with Game.newGame to lay the house out afresh before
 * changing anything.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;

import phone.Midlet;

// What the user does with the keys of the phone.
public class ActionTest
{
	// Closes the open messages and puts the cursor on a tile's centre.
	private static void pointAt(GameCanvas canvas, int tileX, int tileY) throws Exception
	{
		// A message screen or a queued hint would take the fire meant for the house, so fire is
		// pressed once per open panel until the screen is 0 and the queue is empty.
		while (Hud.screen != 0 || !Scene.hints.isEmpty())
		{
			ActionTest.fire(canvas);
		}
		// Tiles are 32 pixels, so tile (22, 13) puts the cursor at (720, 432), its centre.
		Scene.cursorX = tileX * 32 + 16;
		Scene.cursorY = tileY * 32 + 16;
	}

	// Presses fire and runs the tick that takes it.
	private static void fire(GameCanvas canvas) throws Exception
	{
		canvas.keyPressed(-5);
		canvas.keyReleased(-5);
		// The tick is given a time 83 ms past Midlet.now, so it handles the key pressed just
		// before it.
		Game.tick(canvas, Midlet.now + 83L);
	}

	// Fire on a container, then the choice of the n-th item of the list it opens.
	private static void buy(GameCanvas canvas, int tileX, int tileY, int choice) throws Exception
	{
		ActionTest.pointAt(canvas, tileX, tileY);
		ActionTest.fire(canvas);
		// Fire on a container shows a list in place of the canvas; the chosen entry is sent back
		// as the list's select command.
		final List list = (List) Game.shown();
		list.setSelectedIndex(choice, true);
		canvas.commandAction(List.SELECT_COMMAND, list);
		Game.shown();
	}

	// Ticks until the pet is in the state, for at most a few minutes of the game.
	private static void runUntilState(GameCanvas canvas, int state) throws Exception
	{
		// At 83 ms a tick, 4000 ticks are about 332 seconds of the game; the assertion after the
		// loop reports the state reached if it runs out.
		for (int tick = 0; tick < 4000 && Scene.pet.state != state; ++tick)
		{
			Game.tick(canvas, Midlet.now + 83L);
		}
		assertEquals(state, Scene.pet.state);
	}

	@Test
	public void foodBoughtForTheBowlIsEatenByTheHungryPet() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		final RoomObject bowl = Scene.findObject((byte) 26);
		ActionTest.buy(canvas, bowl.tileX, bowl.tileY, 0);
		// From the starting 100, the first choice of the bowl costs 10.
		assertEquals(90, Hud.money);
		assertEquals(1, ((Item) bowl.contents.elementAt(0)).typeId);
		Scene.pet.stats.values[0] = 800000;
		Scene.pet.setState((byte) 5);
		for (int tick = 0; tick < 4000 && bowl.contents.size() > 0; ++tick)
		{
			Game.tick(canvas, Midlet.now + 83L);
		}
		assertEquals(0, bowl.contents.size());
		// The meal takes 400000 off the hunger of 800000.
		assertEquals(400000, Scene.pet.stats.values[0]);
		assertEquals("the first meal of a kind is a joy", 69, Scene.pet.state);
	}

	@Test
	public void purchaseBeyondTheMoneySaysSoAndBuysNothing() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		Hud.money = 5;
		final RoomObject bowl = Scene.findObject((byte) 26);
		ActionTest.buy(canvas, bowl.tileX, bowl.tileY, 0);
		assertEquals(5, Hud.money);
		assertEquals(0, bowl.contents.size());
		// Screen 14 is the message that the money is short; the 5 is kept whole.
		assertEquals(14, Hud.screen);
		ActionTest.fire(canvas);
		assertEquals("fire closes the message", 0, Hud.screen);
	}

	@Test
	public void litterBoughtIsUsedAndTrainsThePet() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		final RoomObject box = Scene.findObject((byte) 28);
		ActionTest.buy(canvas, box.tileX, box.tileY, 0);
		Scene.pet.stats.values[3] = 800000;
		Scene.pet.stats.values[10] = 760000;
		ActionTest.runUntilState(canvas, 16);
		ActionTest.runUntilState(canvas, 0);
		// One visit to the box leaves 9 litter in it.
		assertEquals(9, ((Item) box.contents.elementAt(0)).count);
		// The visit raises the training from 760000 by 40000.
		assertEquals(800000, Scene.pet.stats.values[10]);
		assertTrue(Scene.pet.stats.values[3] < 100000);
	}

	@Test
	public void withoutTrainingThePetMessesOnTheFloorAndFireCleansItUp() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		Scene.pet.stats.values[3] = 800000;
		Scene.pet.stats.values[10] = 0;
		// With no training, the pet goes through state 27 to 65 and leaves a mess of type 43.
		ActionTest.runUntilState(canvas, 27);
		ActionTest.runUntilState(canvas, 65);
		final RoomObject mess = Scene.findObject((byte) 43);
		ActionTest.pointAt(canvas, mess.tileX, mess.tileY);
		ActionTest.fire(canvas);
		assertNull(Scene.findObject((byte) 43));
	}

	@Test
	public void fireStrokesThePetAndRaisesItsAffection() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		final int affection = Scene.pet.stats.values[13];
		ActionTest.fire(canvas);
		// The cursor starts on the pet, so fire alone strokes it; Game.run plays 500 ms of the
		// game.
		Game.run(canvas, 500L);
		assertEquals(53, Scene.pet.state);
		Game.run(canvas, 9000L);
		// After the stroking has ended, the affection is exactly 200000 higher.
		assertEquals(affection + 200000, Scene.pet.stats.values[13]);
	}

	@Test
	public void doubleFirePicksThePetUpAndFireDropsItOnTheFloorBelow() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		ActionTest.fire(canvas);
		// Two fires one tick apart pick the pet up into state 20.
		ActionTest.fire(canvas);
		assertEquals(20, Scene.pet.state);
		canvas.keyPressed(-4);
		Game.run(canvas, 4000L);
		canvas.keyReleased(-4);
		// The carried pet follows the cursor: at cursorX 1000 it hangs at column (1008 / 32) - 1 =
		// 30.
		assertEquals((Scene.cursorX + 8) / 32 - 1, Scene.pet.tileX);
		final int column = Scene.pet.tileX;
		ActionTest.fire(canvas);
		ActionTest.runUntilState(canvas, 0);
		assertEquals(column, Scene.pet.tileX);
		// Rows 11 to 13 are walkable across the whole house, so row 11 is the first floor under
		// every column.
		assertEquals("landed on the first floor below", 11, Scene.pet.tileY);
	}

	@Test
	public void petWithNoHealthIsRevivedByTwoFiresOnlyWhenTheMoneyCoversIt() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		Scene.pet.stats.values[12] = 0;
		// One tick with health 0 turns the pet to state 1.
		Game.tick(canvas, Midlet.now + 83L);
		assertEquals(1, Scene.pet.state);
		ActionTest.pointAt(canvas, Scene.pet.tileX, Scene.pet.tileY);
		Hud.money = 99;
		// The first fire on the pet opens the revive dialog and the second accepts it; the revive
		// costs 100, so 99 is one short.
		ActionTest.fire(canvas);
		assertTrue(Scene.pet.showDialog);
		ActionTest.fire(canvas);
		assertEquals("not enough money", 14, Hud.screen);
		assertEquals(1, Scene.pet.state);
		// This fire closes the message screen, so that the back key reaches the dialog.
		ActionTest.fire(canvas);
		canvas.keyPressed(-7);
		Game.tick(canvas, Midlet.now + 83L);
		assertFalse("back closes the dialog", Scene.pet.showDialog);

		Hud.money = 100;
		ActionTest.fire(canvas);
		ActionTest.fire(canvas);
		assertEquals(0, Hud.money);
		assertEquals(0, Scene.pet.state);
		// The revive sets health to 500000 and spends all of the 100.
		assertEquals(500000, Scene.pet.stats.values[12]);
		assertEquals(Hud.texts[111], Hud.message);
	}

	@Test
	public void kickedBallIsChasedAndHit() throws Exception
	{
		// The seed fixes the random choices of the kick and the chase.
		Scene.random.setSeed(3L);
		final GameCanvas canvas = Game.newGame(1000000000L);
		final RoomObject ball = Scene.findObject((byte) 40);
		// Four pixels into the ball's tile, left of its centre, the fire kicks it eastward.
		Scene.cursorX = ball.tileX * 32 + 4;
		Scene.cursorY = ball.tileY * 32 + 16;
		ActionTest.fire(canvas);
		assertEquals(3, ball.state);
		assertTrue(ball.speed > 0);
		assertTrue(Hud.loopPlaying);
		ActionTest.runUntilState(canvas, 31);
		// At most 6000 ticks, about 498 seconds, for the chase to reach its end.
		for (int tick = 0; tick < 6000 && Scene.pet.state != 33; ++tick)
		{
			Game.tick(canvas, Midlet.now + 83L);
		}
		assertEquals("sad after the hit", 33, Scene.pet.state);
		assertEquals(0, ball.state);
		assertFalse(Hud.loopPlaying);
	}

	@Test
	public void theIdlePetSentToTheCradleIsRockedThereAndComesBack() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		Scene.pet.setState((byte) 0);
		ActionTest.pointAt(canvas, 25, 13);
		ActionTest.fire(canvas);
		assertEquals(48, Scene.pet.state);
		// Each tick is also painted, as on the phone, so the drawing runs through the whole visit
		// to the cradle.
		final Image screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		boolean rocked = false;
		for (int tick = 0; tick < 4000 && Scene.pet.state != 0; ++tick)
		{
			Game.tick(canvas, Midlet.now + 83L);
			canvas.paint(screen.getGraphics());
			if (Scene.pet.state == 49)
			{
				assertEquals(25, Scene.pet.tileX);
				assertEquals(13, Scene.pet.tileY);
				rocked |= Scene.findObject((byte) 63).state == 1;
			}
		}
		assertTrue(rocked);
		assertEquals(0, Scene.pet.state);
	}

	@Test
	public void aToyPushedAgainstEitherWallRollsBackAndThePetPlaysOn() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		final RoomObject toy = Scene.findObject((byte) 29);
		// At column 1 the pet can only push it west; at 73 the seed has it push east.
		final int[][] pushes = { { 1, -1, 0 }, { 73, 1, 1 } };
		for (int push = 0; push < pushes.length; ++push)
		{
			toy.tileX = (short) pushes[push][0];
			Scene.pet.targetObject = toy;
			Scene.random.setSeed(pushes[push][2]);
			Scene.pet.setState((byte) 35);
			ActionTest.runUntilState(canvas, 36);
			// The sign of the toy's speed gives the way it was pushed: +1 east, -1 west.
			assertEquals(pushes[push][1], toy.speed > 0 ? 1 : -1);
			ActionTest.runUntilState(canvas, 0);
		}
	}

	@Test
	public void fireOnTheOtherThingsOfTheHouse() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		// A toy is offered, and the idle pet goes to it.
		final RoomObject toy = Scene.findObject((byte) 35);
		ActionTest.pointAt(canvas, toy.tileX, toy.tileY);
		ActionTest.fire(canvas);
		assertEquals(2, toy.state);
		ActionTest.runUntilState(canvas, 37);
		Game.run(canvas, 6000L);
		assertEquals("the offer runs out", 0, toy.state);
		// The tap runs.
		ActionTest.pointAt(canvas, 71, 8);
		ActionTest.fire(canvas);
		assertEquals(2, Scene.findObject((byte) 30).sprite.frames.length);
		// A coin is picked up and its spot is free again.
		Scene.coinSpotUsed[1] = true;
		// The coin is placed by hand on coin spot 1, {22, 13}, with that spot marked taken; an
		// object added this way needs its sprite loaded.
		Scene.objects.addElement(new RoomObject((byte) 33, (short) 22, (short) 13));
		Scene.findObject((byte) 33).loadSprite();
		ActionTest.pointAt(canvas, 22, 13);
		ActionTest.fire(canvas);
		// A coin is worth 10: 100 becomes 110.
		assertEquals(110, Hud.money);
		assertFalse(Scene.coinSpotUsed[1]);
		assertNull(Scene.findObject((byte) 33));
		// The book is opened and read by an idle pet.
		Scene.pet.setState((byte) 0);
		// The book is the object of type 60 at tile (7, 13); opening it puts one thing in its
		// contents.
		ActionTest.pointAt(canvas, 7, 13);
		ActionTest.fire(canvas);
		assertEquals(1, Scene.findObject((byte) 60).contents.size());
		assertTrue(Scene.pet.state >= 39 && Scene.pet.state <= 42);
		// The shower: a filthy pet is washed.
		Scene.pet.setState((byte) 0);
		Scene.pet.isFilthy = true;
		ActionTest.pointAt(canvas, 70, 8);
		ActionTest.fire(canvas);
		assertTrue(Scene.weather.raining);
		assertEquals(17, Scene.pet.state);
		assertFalse(Scene.pet.isFilthy);
	}

	@Test
	public void backOpensTheMenuWhoseNewPetStartsAfresh() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		Scene.pet.stats.values[0] = 900000;
		Scene.pet.name = "Old";
		canvas.keyPressed(-7);
		Game.tick(canvas, Midlet.now + 83L);
		final List menu = (List) Game.shown();
		menu.setSelectedIndex(0, true);
		canvas.commandAction(List.SELECT_COMMAND, menu);
		Game.shown();
		// A new pet starts with no name and with hunger 300000, wherever the old one stood.
		assertEquals("", Scene.pet.name);
		assertEquals(300000, Scene.pet.stats.values[0]);
	}

	@Test
	public void starThenThreeShowsThePetsStats() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		final Image plain = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		canvas.paint(plain.getGraphics());
		// Key codes 42 and 51 are the characters '*' and '3'; pressing them again after painting
		// turns the flag back off, so later tests start without it.
		canvas.keyPressed(42);
		canvas.keyPressed(51);
		assertTrue(Input.debugFlags[3]);
		final Image stats = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		canvas.paint(stats.getGraphics());
		canvas.keyPressed(42);
		canvas.keyPressed(51);
		final int[] before = new int[80 * 100];
		final int[] after = new int[80 * 100];
		plain.getRGB(before, 0, 80, 0, 40, 80, 100);
		// The same 80 by 100 block, from the left edge 40 pixels down, is read from both screens;
		// more than 100 changed pixels count as the stats being drawn.
		stats.getRGB(after, 0, 80, 0, 40, 80, 100);
		int changed = 0;
		for (int index = 0; index < before.length; ++index)
		{
			changed += before[index] != after[index] ? 1 : 0;
		}
		assertTrue(changed > 100);
	}

	@Test
	public void emptyBowlsAtFullNeedsHurtThePet() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		Scene.pet.stats.values[1] = 1000000;
		ActionTest.runUntilState(canvas, 24);
		int affection = Scene.pet.stats.values[13];
		ActionTest.runUntilState(canvas, 0);
		// With full thirst and an empty water bowl, the pet loses between 50000 and 51000
		// affection and hint 13 is marked shown.
		assertTrue("no drink", affection - Scene.pet.stats.values[13] >= 50000 && affection - Scene.pet.stats.values[13] < 51000);
		assertTrue(Scene.hintShown[13]);
		Scene.pet.stats.values[1] = 0;
		Scene.pet.stats.values[0] = 1000000;
		ActionTest.runUntilState(canvas, 25);
		ActionTest.runUntilState(canvas, 26);
		assertNotNull("the food is spilt", Scene.findObject((byte) 44));
		affection = Scene.pet.stats.values[13];
		ActionTest.runUntilState(canvas, 0);
		assertTrue("no food", affection - Scene.pet.stats.values[13] >= 50000 && affection - Scene.pet.stats.values[13] < 51000);
	}

	@Test
	public void objectsMoveOnByThemselves() throws Exception
	{
		final GameCanvas canvas = Game.newGame(1000000000L);
		Scene.pet.stats.values[12] = 0;
		// The kicked ball rebounds at the end of the floor and slows evenly to a stop, 1 px/s
		// on each tick: about 1000 px from 160 px/s. Its sound ends with it.
		final RoomObject ball = Scene.findObject((byte) 40);
		ball.tileX = 72;
		// Started at column 72, 160 px/s east, the ball reaches the end of the floor within 3
		// seconds.
		ball.speed = 160;
		ball.stateTime = Midlet.now;
		ball.state = 3;
		Hud.loopPlaying = true;
		Game.run(canvas, 3000L);
		assertTrue("back westward", ball.speed < 0 && ball.tileX < 74);
		Game.run(canvas, 12000L);
		assertEquals(0, ball.state);
		// The ball rebounds and slows for the remaining 12 seconds, then stops between columns 40
		// and 48.
		assertTrue(ball.tileX > 40 && ball.tileX < 48);
		assertFalse(Hud.loopPlaying);
		// The perch sways for a while, the cradle rocks and its tune ends.
		final RoomObject perch = Scene.findObject((byte) 5);
		// A perch in state 3 with speed 16 swings its offset; after 31 seconds it is back in state
		// 0 with offset 0.
		perch.speed = 16;
		perch.stateTime = Midlet.now;
		perch.state = 3;
		final RoomObject cradle = Scene.findObject((byte) 63);
		// The cradle rocks with frames 0 and 1; when it stops, it is left with a single frame and
		// its tune is no longer playing.
		cradle.sprite.setFrames(new short[] { 0, 1 });
		cradle.stateTime = Midlet.now;
		cradle.state = 1;
		Hud.loopPlaying = true;
		Game.run(canvas, 300L);
		assertTrue(perch.offsetX != 0);
		Game.run(canvas, 31000L);
		assertEquals(0, perch.state);
		assertEquals(0, perch.offsetX);
		assertEquals(0, cradle.state);
		assertEquals(1, cradle.sprite.frames.length);
		assertFalse(Hud.loopPlaying);
	}
}
