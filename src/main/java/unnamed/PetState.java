/*
 * Simulates a virtual pet cat. It holds the pet's tile position, its stats and per-food mood
 * values, and drives its behaviour as a byte-coded state machine. update() runs once per animation
 * tick and dispatches on state; setState resets the shared phase fields that each state's code
 * reads on its first tick. Most actions go through runAction and advanceAnimation, which walk to a
 * tile and then play a frame list. The walk uses a path that planPath floods over Scene.walkable
 * plus linkTable shortcuts, that tracePath converts into pathNodes, and that advancePath and
 * computeTurnDirection consume one tile at a time. readState and writeState persist the fields
 * marked //saved in a fixed order, and readState replays the time spent offline through
 * catchUpOffline. Several fields are static, so all instances share the path grid, the movement
 * sub-states, the thought-cloud icon and the rain drops.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import phone.Midlet;

// This object stores critical information about the pet.
// Properties that are saved when exiting the app will
// be indexed with the `//saved` comment.
public final class PetState
{
	/**
	 * Created by loadSprites; update, advancePath and the action helpers dereference it without a
	 * null check, so loadSprites must run before the first update tick.
	 */
	public Sprite mainSprite = null;
	/**
	 * Single-frame cloud image; render paints it twice, once plain and once mirrored, whenever
	 * cloudIcon is not -1.
	 */
	public Sprite cloudSprite = null;

	/**
	 * Each stat lives in stats.values and is kept between -1000000 and 1000000 by updateStatsSlow.
	 * Percentages are computed as value * 100 / 1000000, so 750000 reads as 75%, the threshold
	 * most states test.
	 */
	public Item stats = null; //saved
	/**
	 * Per-stat percentage adjustment applied on top of Item.rates in the stat updates: delta =
	 * rate + rate * statRates[i] / 100. For example, -400 turns a rate of 1000 into 1000 - 4000 =
	 * -3000. It must have at least as many entries as stats.values.
	 */
	public short[] statRates;
	/**
	 * Indexed by item typeId and read after eating or drinking. Starts at -1000000 and is moved by
	 * applyItemEffect; runFoodAction and runDrinkAction pick the follow-up state from its
	 * percentage.
	 */
	public int[] moodValues; //saved
	/**
	 * Time of the last toilet, drink or meal visit, at indices 3, 1 and 0. State 0 waits 120
	 * seconds after each before it answers the same need again.
	 */
	public long[] lastActionTimes;

	/**
	 * While Midlet.now is before this time, the stat updates lower statRates[4] by 60. Consuming
	 * an item of type 30 from the bowl pushes it to one day ahead.
	 */
	public long lastCareTime; //saved
	/**
	 * Reference time for the offline income rolls in runOfflineStep. It is advanced by whole days,
	 * so leftover hours carry into the next check.
	 */
	public long lastIncomeTime; //saved
	/**
	 * Time of the last frame advance. Every animating branch moves to the next frame only when
	 * more than 83 ms have passed, which gives about 12 frames per second.
	 */
	public long animTime = 0L;
	/**
	 * Time of the last movement integration. Each mover adds elapsed_ms * 80 / divisor hundredths
	 * of a pixel and then stores the current time, so speed does not depend on the tick rate.
	 */
	private long lastStepTime = 0L;
	/**
	 * In state 0, this first holds the idle time in ms before a random action is chosen.
	 * chooseIdleAction sets it to 0 once one idle animation has been picked.
	 */
	private long wanderDelay = 0L;
	/**
	 * Zero means no pending touch. A first fire press on the pet stores the press time, and
	 * chooseIdleAction turns it into stroking or carrying. Stroking state 53 also refreshes it on
	 * arrow-key input.
	 */
	private long lastTouchTime = 0L;
	/**
	 * Throttle for the sounds played while walking, sleeping, waiting or being scared. Each branch
	 * compares it against its own interval.
	 */
	private long lastSignalTime = 0L;

	/**
	 * Serialized as a one-byte length followed by UTF-16 chars by writeState, and read back the
	 * same way by readState.
	 */
	public String name = ""; //saved
	/**
	 * Age in days is (lastVisitTime or now - startTime) / 86400000. The debug overlay shows the
	 * age in hours.
	 */
	public long startTime; //saved
	/**
	 * Zero while alive. The first tick in state 1 stamps it, so the age freezes. Reviving clears
	 * it back to 0.
	 */
	public long lastVisitTime = 0L; //saved
	/**
	 * Selects the dirty frame tables when the sprite is first built, and alternative frame lists
	 * or sounds in several states.
	 */
	public boolean useAltSkin = false; //saved
	/**
	 * Appended to the skin resource name when plain skins are off.
	 */
	public byte skinIndex = 0; //saved
	/**
	 * Latched to true once stat 5 reaches exactly 1000000. While set, it adds 40 to statRates[4],
	 * costs 10% comfort, and sends idle action 0 to state 29 instead of 6.
	 */
	public boolean isFilthy; //saved
	/**
	 * Chosen at random on creation and reset. In the shown code it only decides whether state 52
	 * plays sadFrames (true) or sickFrames (false).
	 */
	public boolean preferAltPath = false; //saved
	public static final int[] colorPalette =
	{
		16427555, 14993835, 2313861, 8445213,
		6908535, 16746437, 15007743, 16711424,
		6277097
	};
	/**
	 * Tile column 0..74 on the 75-wide grid. The sprite's pixel x is (tileX + 1) * 32 + offsetX /
	 * 100.
	 */
	public byte tileX = 0;
	/**
	 * Tile row 0..14. Floor tiles used for random targets are rows 11 to 13.
	 */
	public byte tileY = 0;
	/**
	 * Sub-tile offset in hundredths of a pixel. 3200 equals one 32-pixel tile, and movers carry
	 * the remainder past that into the next tile.
	 */
	public int offsetX = 0;
	public int offsetY = 0;
	/**
	 * Shared flood grid of 15 rows by 75 columns. A value of -1 marks a blocked tile, 0 an
	 * unreached tile, and n a tile reached at path cost n (the start tile is 1).
	 */
	public static short[][] pathCost = new short[15][75];
	/**
	 * 0 means a path still has to be planned, 1 means walking it, and 2 means playing the arrival
	 * animation. setState resets it to 0, and render only draws rain while it is 2.
	 */
	private byte stepPhase = 0;
	// Indicates that the pet is performing an action.
	private boolean actionPending = false;

	// The action to perform next.
	private short[] pendingFrames = null;
	/**
	 * Sprite transform applied with pendingFrames on arrival. It is 0 for the normal facing and 2
	 * for the mirrored facing used throughout this class. actionPending marks whether runAction
	 * has already stored these parameters.
	 */
	private byte pendingRepeat = 0;
	/**
	 * -1 ends the action the first time the last frame is reached. A positive value ends it at the
	 * first last frame after that many ms. With 0, the action ends only if pendingFrames is null.
	 */
	private long actionDuration = -1L;
	/**
	 * Set by setState and again on arrival, so states measure both time-in-state and animation
	 * time from it.
	 */
	private long phaseStartTime = 0L;

	// The current state.
	public byte state = -1;
	/**
	 * True on the first update after a real state change, so a state's one-time setup runs once.
	 * runAction never clears it; states that rely on runAction only see it as permanently true.
	 */
	private boolean stateEntered = false;

	// The current action's target attributes.
	public byte targetX = 0;
	/**
	 * Walk target for the current action. pickRandomTile, catchUpOffline and runOfflineStep also
	 * use these two fields as scratch for random positions.
	 */
	public byte targetY = 0;

	/**
	 * Room object that the chase, dash and push states 31 to 37 follow. It is read every tick, so
	 * it must be set before those states are entered.
	 */
	public RoomObject targetObject;

	// Links between tiles that are not neighbours: { x1, y1, x2, y2 }.
	public static final byte[][] linkTable =
	{
		{ 4, 6, 7, 1 },
		{ 13, 8, 11, 6 },
		{ 10, 13, 6, 6 },
		{ 20, 6, 17, 1 },
		{ 7, 13, 5, 9 },
		{ 40, 3, 37, 1 },
		{ 16, 13, 14, 8 },
		{ 17, 13, 20, 6 },
		{ 26, 13, 28, 9 },
		{ 39, 13, 37, 8 },
		{ 37, 8, 40, 3 },
		{ 47, 13, 50, 6 },
		{ 63, 13, 60, 6 },
		{ 66, 13, 64, 9 },
		{ 68, 13, 70, 9 },
		{ 68, 12, 71, 8 },
	};
	/**
	 * Column and row pairs, all in row 11. catchUpOffline places a returning idle pet on one of
	 * them when it selects state 57.
	 */
	public static final byte[][] wanderTargets =
	{
		{ 1, 11 },
		{ 8, 11 },
		{ 23, 11 },
		{ 31, 11 },
		{ 42, 11 },
		{ 61, 11 },
		{ 71, 11 },
	};
	/**
	 * Path produced by planPath and tracePath. Each node is {row, column}, the reverse of
	 * linkTable's x, y order. Slots left at -1 are skipped by computeTurnDirection.
	 */
	private byte[][] pathNodes = null;

	// Index of current position in pathNodes.
	private byte pathIndex = 0;
	/**
	 * Set when the pet crosses into a new tile or finishes a pause or jump, so advancePath fetches
	 * the next node. pathIndex (declared above) starts at -1 so the first fetch lands on node 0.
	 */
	private boolean needNextNode = true;
	/**
	 * Rolled in planPath for each path. Running uses divisor 7 instead of 10, which moves a tile
	 * in about 280 ms instead of 400 ms, and plays footstep sound 6.
	 */
	private boolean useRunSprite = false;
	/**
	 * Frame geometry tables handed to the Sprite constructor. loadSprites takes the dirty pair
	 * instead when useAltSkin is set.
	 */
	public static short[][] normalSprites = null;
	public static short[][][] normalSpriteSets = null;
	public static short[][] dirtySprites = null;
	public static short[][][] dirtySpriteSets = null;
	/**
	 * Shared current move code: 0 none, 1 left, 2 right, 3 up, 4 down, 5 to 8 turn pauses, 10 to
	 * 13 diagonal jumps. computeTurnDirection reads it to decide whether a pause is needed.
	 */
	private static byte moveDirection = 0;
	/**
	 * Sub-phase of jumps and dashes: 0 plays the start frames, 1 moves, and 2 plays the landing or
	 * hit frames. It is static, so only one pet can be mid-jump consistently.
	 */
	private static byte walkSubState = 0;
	/**
	 * Dash direction for walkToTarget. 2 dashes right and 1 dashes left. State 35 uses -1 while it
	 * has not yet picked a side of the object.
	 */
	private static byte facingDirection = 0;
	/**
	 * Each pose is listed twice so that, at 83 ms per frame, a pose stays up for about 166 ms.
	 */
	public static final short[] walkSideFrames = { 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5 };
	public static final short[] walkUpFrames = { 6, 6, 7, 7, 8, 8, 7, 7, 6, 6, 9, 9, 10, 10, 9, 9 };
	public static final short[] walkDownFrames = { 12, 12, 13, 13, 14, 14, 15, 15, 16, 16, 17, 17 };
	/**
	 * Held during turn pauses 5 and 7, mirrored for 7.
	 */
	public static final short[] idleFrames =
	{ 52 };
	/**
	 * Held during turn pauses 6 and 8, mirrored for 8.
	 */
	public static final short[] blinkFrames =
	{ 53 };
	/**
	 * Jump sequences run in three steps: the start list plays once, the middle list loops while
	 * airborne, and the end list plays once before the next node is fetched.
	 */
	public static final short[] jumpUpStartFrames =
	{ 18, 18, 20, 20, 18, 18, 19, 19, 21, 21 };
	public static final short[] jumpUpFrames =
	{ 22, 22, 23, 23 };
	public static final short[] jumpUpEndFrames =
	{ 19 };
	public static final short[] jumpDownStartFrames =
	{ 19 };
	public static final short[] jumpDownFrames =
	{ 26, 26, 27, 27 };
	public static final short[] jumpDownEndFrames =
	{ 20, 20, 18, 18, 19, 19 };
	public static final short[] sitFrames =
	{ 11 };
	/**
	 * Compared by identity in runDrinkAction to tell drinking from waiting, so the sprite must be
	 * given this exact array.
	 */
	public static final short[] drinkFrames =
	{ 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 28 };
	/**
	 * State 2 checks the sprite's current array against napFrames, dozeFrames and bedSleepFrames
	 * by reference to allow waking, so these arrays must stay the same objects.
	 */
	public static final short[] napFrames =
	{ 38, 38, 38, 39, 39, 39, 40, 40, 40, 39, 39, 39 };
	public static final short[] dozeFrames =
	{ 41, 41, 41, 42, 42, 42, 43, 43, 43, 42, 42, 42 };
	public static final short[] bedSleepFrames =
	{ 44, 44, 44, 45, 45, 45, 46, 46, 46, 45, 45, 45 };
	/**
	 * runFoodAction and the toilet states test frames == toiletUseFrames after their timeout to
	 * decide whether supplies and training were used.
	 */
	public static final short[] toiletUseFrames =
	{
		67, 67, 67, 67, 68, 68, 68, 68, 68, 68, 68, 68, 69, 70, 69, 71, 69, 70, 69, 71, 69,
		70, 69, 71, 72, 66, 66, 66, 67, 67, 67, 66, 66, 66, 47, 48, 49, 48, 47, 50, 51, 50,
		47, 48, 49, 48, 47, 50, 51, 50
	};
	public static final short[] runSideFrames =
	{ 54, 55, 56, 57 };
	public static final short[] runUpFrames =
	{ 62, 63, 64, 65 };
	public static final short[] runDownFrames =
	{ 58, 59, 60, 61 };
	public static final short[] yawnFrames =
	{ 11, 73, 74, 75, 76, 75, 74, 73 };
	public static final short[] sleepFrames =
	{ 11, 77, 77, 78, 78, 79, 79, 80, 80, 79, 79, 78, 78, 77, 77 };
	public static final short[] laughFrames =
	{ 81, 81, 82, 82, 81, 81, 83, 83 };
	public static final short[] sickFrames =
	{ 84, 84, 85, 86, 87, 86, 85, 85, 87, 85, 86, 85, 84 };
	/**
	 * Looped while the pet waits at an empty toilet or litter box. States 3 and 16 detect this
	 * wait by reference.
	 */
	public static final short[] waitToiletFrames =
	{ 88, 88, 89, 89 };
	public static final short[] sleepyFrames =
	{ 90, 91, 92, 91, 90, 93, 94, 93 };
	public static final short[] eatFrames =
	{
		95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95, 95,
		272, 272, 273, 273, 273, 273, 273, 273, 273, 273, 273, 272, 272
	};
	public static final short[] drinkFrames2 =
	{ 96, 97 };
	/**
	 * Same values as jumpUpStartFrames but a separate array. walkToTarget plays it as the wind-up
	 * before dashFrames.
	 */
	public static final short[] dashStartFrames =
	{ 18, 18, 20, 20, 18, 18, 19, 19, 21, 21 };
	public static final short[] dashFrames =
	{ 98, 99 };
	public static final short[] hitObjectFrames =
	{
		111, 112, 113, 114, 115, 116, 115, 114, 117, 118, 117, 114, 115, 116, 115, 114, 117, 118, 117
	};
	public static final short[] deadFrames =
	{ 100, 100, 100, 101, 101, 101, 102, 102, 102, 101, 101, 101 };
	/**
	 * Also the idle loop of state 0 and state 57.
	 */
	public static final short[] washFrames =
	{ 11, 11, 103, 103 };
	public static final short[] carriedFrames =
	{
		119, 119, 119, 119, 120, 121, 120, 119, 120, 121, 120, 119, 119, 119, 119
	};
	public static final short[] showerFrames =
	{
		122, 123, 124, 125, 125, 125, 125, 126, 125, 127, 125, 126, 127, 125, 125, 126, 125, 127, 125,
		126, 127, 125, 124, 123, 122
	};
	public static final short[] danceFrames =
	{
		128, 129, 128, 129, 128, 129, 130, 130, 131, 132, 133, 134, 135, 136, 135, 136, 135, 136, 137,
		137, 138, 138, 139, 139, 140, 140, 141, 141, 142, 142, 137, 137
	};
	public static final short[] vomitFrames =
	{
		143, 143, 144, 144, 144, 144, 144, 144, 143, 143, 145, 146, 147, 148, 147, 148, 147, 148, 147,
		148, 147, 148, 147, 148
	};
	public static final short[] fallFrames =
	{ 60, 60, 243, 243, 244, 244, 243, 243 };
	public static final short[] sadFrames =
	{
		149, 149, 149, 149, 149, 149, 149, 149, 149, 149, 150, 151, 152, 153, 152, 151, 150, 149
	};
	public static final short[] chaseFrames =
	{
		161, 161, 161, 161, 161, 161, 156, 157, 158, 159, 158, 160, 158, 159, 158, 160, 158, 159, 158,
		160
	};
	public static final short[] bathWalkFrames =
	{
		166, 166, 166, 166, 166, 166, 167, 167, 167, 167, 167, 167, 167, 167, 167, 167, 166, 166, 162,
		163, 163, 163, 163, 164, 165
	};
	public static final short[] bathFrames2 =
	{
		175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 175, 176, 174, 175, 176, 174, 175, 176, 177,
		176, 175, 175, 175, 175, 178, 179, 180, 181, 182, 183, 175
	};
	public static final short[] tantrumFrames =
	{
		186, 186, 187, 187, 186, 186, 188, 188, 189, 189, 188, 188, 189, 189, 188, 188, 189, 189, 190,
		190, 191, 191, 192, 192, 193, 193, 194, 194, 193, 193, 192, 192, 191, 191, 190, 190, 190, 190,
		188, 188, 189, 189, 188, 188, 189, 189, 186, 186
	};
	public static final short[] tantrumFrames2 =
	{ 195, 196, 197, 197, 197, 197, 196, 195, 198, 199, 199, 199, 199, 198 };
	public static final short[] toiletFrames =
	{
		335, 335, 335, 335, 335, 336, 336, 336, 336, 336, 336, 337, 338, 339, 340, 341, 342, 342, 343,
		343, 344, 345, 346, 346, 347, 347, 348, 348, 349, 342, 342, 343, 343, 344, 345, 346, 346, 347,
		347, 348, 348, 349, 342, 342, 343, 343, 344, 345, 346, 346, 347, 347, 348, 348, 349, 342, 342,
		343, 343, 344, 345, 346, 346, 347, 347, 348, 348, 349, 349, 350, 351, 352, 338, 337, 335
	};
	public static final short[] yawnFrames2 =
	{ 184, 184, 185, 185 };
	/**
	 * Compared by reference in runFoodAction to tell eating from waiting at the bowl.
	 */
	public static final short[] mealFrames =
	{ 28, 28, 216, 216, 217, 217, 218, 218, 217, 217, 216, 216, 217, 217, 218, 218, 217, 217, 216, 216 };
	public static final short[] scaredFrames =
	{
		212, 212, 212, 212, 212, 212, 213, 214, 215, 214, 215, 214, 215, 214, 215, 213
	};
	/**
	 * State 56 compares against it by reference to set it only once, because that state is entered
	 * by direct assignment without stateEntered.
	 */
	public static final short[] lieFrames =
	{
		219, 219, 220, 220, 221, 221, 220, 220, 219, 219, 220, 220, 221, 221, 221, 222, 222, 223, 223,
		224, 224, 225, 225, 225, 225, 226, 226, 227, 227, 226, 226, 225, 225, 226, 226, 227, 227, 226,
		226, 225, 225, 226, 226, 227, 227, 226, 226, 225, 225, 225, 224, 224, 223, 223, 222, 222, 221,
		221, 220, 220
	};
	public static final short[] treatFrames =
	{ 228, 228, 229, 229, 230, 230, 231, 231, 232, 232 };
	public static final short[] hitFrames =
	{
		233, 233, 234, 234, 235, 235, 236, 236, 233, 233, 234, 234, 235, 235, 236, 236, 233, 233, 234,
		234, 235, 235, 236, 236, 237, 237, 238, 238, 239, 239, 240, 240, 241, 241, 238, 238, 239, 239,
		240, 240, 241, 241, 238, 238, 239, 239, 240, 240, 241, 241, 242, 242
	};
	public static final short[] boredFrames =
	{
		250, 250, 245, 245, 246, 246, 247, 247, 248, 249, 249, 250, 250, 245, 245, 246, 246, 247, 247,
		248, 249, 249, 250, 250, 245, 245, 246, 246, 247, 247, 248, 249, 249, 250, 250, 251, 251, 252,
		252, 253, 253, 254, 254, 255, 255, 256, 256, 251, 251, 252, 252, 253, 253, 254, 254, 255, 255,
		256, 256, 251, 251, 252, 252, 253, 253, 254, 254, 255, 255, 256, 256
	};
	/**
	 * Waiting loop at an empty bowl. runFoodAction and runDrinkAction rescan the bowl every tick
	 * while this array is showing.
	 */
	public static final short[] bowlWaitFrames =
	{
		269, 269, 270, 270, 271, 271, 270, 270, 271, 271, 270, 270, 271, 271, 271, 271, 270, 257, 257,
		257, 257, 258, 258, 259, 259, 260, 260, 261, 261, 262, 262, 263, 263, 264, 264, 265, 265, 262,
		262, 263, 263, 264, 264, 265, 265, 262, 262, 263, 263, 264, 264, 265, 265, 261, 261, 260, 260,
		259, 259, 258, 258
	};
	public static final short[] lyingFrames =
	{ 266, 266, 267, 267, 268, 268, 268, 268 };
	public static final short[] cryingFrames =
	{ 77, 77, 274, 274, 275, 275, 276, 276, 277, 277, 278, 278, 277, 277, 278, 278, 277, 277, 278, 278, 276, 276, 275, 275, 274, 274 };
	public static final short[] dazedFrames =
	{ 279, 280, 281, 282, 281, 280 };
	public static final short[] walkRunFrames =
	{
		478, 478, 479, 479, 480, 480, 479, 479, 478, 478, 479, 479, 480, 480, 480, 480, 478, 478, 481,
		482, 483, 481, 482, 483, 481, 482, 483, 484, 484, 484, 485, 486, 485, 486, 485, 486, 485, 486,
		487, 487, 488, 488, 488, 488, 489, 490, 491, 492, 493, 492, 491, 490, 489, 488, 489, 490, 491,
		492, 493, 492, 491, 490, 489, 488, 494, 495, 496, 497, 498, 499, 498, 497, 496, 495, 494, 488,
		500, 500, 500, 500, 501, 501, 500, 500, 501, 501, 501, 501, 500, 500, 501, 501, 501, 501, 500,
		500, 488, 488, 488, 488, 488, 488, 478, 478
	};
	public static final short[] sneezeFrames2 =
	{ 283, 283, 284, 284, 285, 285, 286, 286, 287, 287, 284, 284, 288, 288, 289, 290, 291, 291, 291, 291, 291, 291 };
	public static final short[] pawFrames =
	{ 292, 292, 293, 293, 294, 294, 295, 295, 296, 296, 297, 297, 298, 298, 299, 299, 301, 301 };
	public static final short[] lookFrames =
	{ 292, 293, 294, 295, 296, 297, 298, 299, 301 };
	public static final short[] pounceFrames =
	{ 302, 311, 303, 312, 304, 313, 305, 314, 306, 315, 307, 316, 308, 317, 309, 318, 310 };
	public static final short[] reachFrames =
	{ 319, 319, 319, 319, 320, 321, 320, 322, 320, 321, 320, 322, 320, 321, 320, 322, 320, 321, 320 };
	public static final short[] tiredFrames =
	{ 323, 323, 323, 323, 323, 323, 323, 323, 324, 324, 324, 323, 323, 323, 323, 323, 323, 323, 323, 325, 325, 325 };
	public static final short[] snoreFrames =
	{
		323, 323, 323, 323, 323, 323, 323, 323, 323, 323, 326, 326, 326, 326, 326, 326, 327, 327, 327,
		327, 327, 327, 327, 328, 329, 330, 330, 330, 331, 332, 333, 334, 334, 332, 330, 330, 330, 330, 330
	};
	public static final short[] startleFrames =
	{
		353, 354, 355, 353, 354, 355, 353, 354, 355, 353, 354, 355, 353, 354, 355, 353, 354, 355, 353,
		354, 355, 353, 354, 355, 381, 382, 383, 384, 385, 383, 384, 385, 383, 384, 385, 383, 384, 382, 381
	};
	public static final short[] floorToiletFrames =
	{
		105, 105, 105, 105, 105, 105, 371, 371, 371, 371, 371, 372, 371, 373, 371, 372, 371, 373, 371,
		372, 371, 373, 371, 372, 371, 373, 371, 372, 371, 373, 371, 105, 105, 105, 105, 105, 105, 366,
		366, 366, 367, 368, 367, 366, 369, 370, 369, 366, 367, 368, 367, 366, 369, 370, 369, 366, 367,
		368, 367, 366, 369, 370, 369, 366
	};
	public static final short[] cuddleFrames2 =
	{ 374, 375, 376, 377, 378, 379, 380, 387, 388, 389, 390, 391, 392, 393 };
	public static final short[] happyFrames =
	{
		394, 394, 394, 394, 395, 396, 397, 397, 397, 396, 397, 397, 397, 396, 397, 397, 397, 396, 395,
		398, 398, 398, 398, 394, 394
	};
	public static final short[] happyFrames2 =
	{
		435, 435, 435, 436, 437, 438, 439, 440, 441, 441, 442, 442, 443, 443, 444, 444, 445, 445, 446,
		446, 447, 447, 448, 448, 449, 449, 450, 450, 451, 451, 452, 452, 452, 452, 453, 453, 453, 453,
		453, 453
	};
	public static final short[] spinFrames =
	{ 399, 399, 399, 399, 400, 400, 401, 402, 401, 402, 401, 402, 400 };
	public static final short[] shakeFrames2 =
	{
		455, 455, 456, 456, 457, 457, 458, 458, 459, 459, 460, 460, 461, 462, 463, 464, 465, 466, 466,
		467, 467, 467, 467, 468, 469, 468, 467, 468, 469, 468, 467, 467, 467, 467, 470, 470, 471, 471,
		472, 472, 472, 472, 473, 473, 473, 473, 474, 475, 475, 475, 475, 476, 470
	};
	public static final short[] turnAroundFrames =
	{
		403, 404, 405, 406, 405, 404, 403, 404, 405, 406, 405, 404, 403, 404, 405, 406, 405, 404, 413,
		407, 408, 409, 407, 409, 408, 409, 407, 408, 409, 407, 409, 407, 409, 410, 411, 412, 411, 410,
		411, 412, 411, 410, 411, 410, 411, 410, 408, 407, 413
	};
	public static final short[] wanderFullFrames =
	{
		414, 415, 416, 417, 418, 419, 420, 421, 420, 419, 418, 417, 415, 414, 422, 423, 434, 423, 422,
		414, 415, 416, 417, 418, 419, 420, 421, 420, 419, 418, 417, 415, 414, 422, 423, 434, 423, 422,
		414, 415, 416, 417, 418, 419, 420, 421, 420, 419, 418, 417, 424, 425, 428, 429, 430, 431, 432,
		433, 432, 431, 430, 429, 428, 427, 426, 427, 428, 429, 430, 431, 432, 433, 432, 431, 430, 429,
		428, 427, 426, 427, 428, 429, 430, 431, 432, 433, 432, 431, 430, 429, 428, 427, 425, 424, 414,
		422, 423, 434, 423, 422
	};
	public static final short[] climbFrames =
	{ 171, 171, 168, 168, 170, 170, 170, 169, 171 };
	public static final short[] trotFrames =
	{ 435, 436, 437, 438, 439, 439, 438, 437, 436 };
	public static final short[] hopFrames2 =
	{ 435, 440, 441, 442, 443, 443, 441, 440 };
	public static final short[] gestureFrames =
	{ 435, 447, 448, 446, 445, 444 };
	public static final short[] spinHeadFrames =
	{
		435, 436, 449, 450, 450, 450, 450, 451, 452, 453, 454, 454, 455, 456, 457, 458, 459, 459, 459,
		460, 461, 462, 437, 436
	};
	public static final short[] lookAroundFrames =
	{ 435, 436, 437, 438, 439, 467, 468, 468, 468, 468, 468, 469, 470, 471, 471, 471, 471, 472, 439, 438, 437, 436 };
	public static final short[] longFrames =
	{
		435, 436, 437, 438, 439, 473, 474, 475, 476, 476, 476, 476, 476, 476, 476, 476, 476, 477, 478,
		478, 479, 479, 480, 480, 478, 478, 479, 479, 480, 480, 478, 478, 479, 479, 480, 480, 478, 478,
		479, 479, 480, 480, 479, 476, 476, 476, 476, 476, 476, 476, 481, 482, 483, 483, 483, 483, 483,
		483, 484, 485, 486, 487, 488, 489, 489, 489, 489, 489, 489, 489, 489, 489, 490, 491, 491, 491,
		491, 491, 491, 491, 491, 491, 491, 491, 492
	};
	public static final short[] stretchFrames2 =
	{ 502, 503, 504, 505, 506, 506, 505, 504, 503 };
	public static final short[] bounceFrames =
	{ 502, 507, 508, 509, 510, 510, 508, 507 };
	public static final short[] hungryFrames =
	{ 502, 514, 515, 513, 512, 511 };
	public static final short[] rollFrames =
	{
		502, 503, 516, 517, 517, 517, 517, 518, 519, 520, 521, 521, 522, 523, 524, 525, 526, 526, 526,
		527, 528, 529, 504, 503
	};
	public static final short[] hideFrames =
	{
		502, 503, 504, 505, 506, 534, 535, 535, 535, 535, 535, 536, 537, 538, 538, 538, 538, 539, 506,
		505, 504, 503
	};
	public static final short[] sleepyFrames2 =
	{
		502, 503, 504, 505, 506, 540, 541, 542, 543, 543, 543, 543, 543, 543, 543, 543, 543, 544, 545,
		545, 546, 546, 547, 547, 545, 545, 546, 546, 547, 547, 545, 545, 546, 546, 547, 547, 545, 545,
		546, 546, 547, 547, 544, 543, 543, 543, 543, 543, 543, 543, 548, 549, 550, 550, 550, 550, 550,
		550, 551, 552, 552, 553, 554, 555, 556, 556, 556, 556, 556, 556, 556, 556, 556, 557, 558, 558,
		558, 558, 558, 558, 558, 558, 558, 558, 558, 559
	};
	/**
	 * Bowl slot chosen on arrival and consumed after the 15-second eating or drinking phase. The
	 * bowl contents must not shift in between.
	 */
	private static byte pendingItemIndex = -1;
	/**
	 * Shared minute timer for updateStatsSlow and the basis of the offline catch-up in readState.
	 */
	public static long lastStatTick = 0L; //saved
	/**
	 * Reset on every stat update where happiness is below 95%. Achievement 1 unlocks after 21 days
	 * without such a reset.
	 */
	public static long lastCleanTime = 0L; //saved

	// Icon shown in the thought cloud, -1 for none.
	public static byte cloudIcon = -1;
	/**
	 * Rain drops for shower states 17 and 19, shared by all instances. There are 75 slots and at
	 * most 74 are filled. cloudIcon (above) holds the frame of the cursor sprite that render shows
	 * inside the thought cloud.
	 */
	private static short[] dropX = new short[75];
	private static short[] dropY = new short[75];
	private static byte[] dropShade = new byte[75];
	private static short dropCount = 0;

	// Enables accepting payment.
	public boolean awaitingPurchase = false;

	// Draws description of a selected item, asking to make a purchase.
	public boolean showDialog = false;
	/**
	 * Built in state 1 from text 265 and the price of item 32. The first fire press on the dead
	 * pet sets showDialog and awaitingPurchase; the next fire pays, and back cancels.
	 */
	public TextBlock dialogText = null;
	/**
	 * Passed to Hud.drawSoftKeys when the dialog is drawn.
	 */
	public byte dialogX = -1;
	public byte dialogY = -1;

	///////////////////////////////////////////////////////////////////////////////////
	public PetState()
	{
		// Every time stamp starts at now, so the first stat tick comes a minute later and the age
		// counts from creation.
		this.startTime = Midlet.now;
		PetState.lastStatTick = Midlet.now;
		this.lastIncomeTime = Midlet.now;
		this.wanderDelay = Midlet.now;
		this.lastTouchTime = 0L;
		// nextInt() % 2 is 0 or ±1, so this is true about half the time for both signs.
		this.preferAltPath = (Scene.random.nextInt() % 2) == 0;
		PetState.lastCleanTime = Midlet.now;
		// A fresh item of type 0 supplies the starting stat values.
		this.stats = Item.create((byte) 0);
		this.moodValues = new int[24];
		for (byte index = 0; index < this.moodValues.length; ++index)
		{
			// Starts every mood at the lower clamp that applyItemEffect enforces.
			this.moodValues[index] = -1000000;
		}
		// Sized to match the stat indices used by the update loops, which iterate over
		// stats.values.length.
		this.lastActionTimes = new long[14];
		this.statRates = new short[14];
		// Starting tile, which is also one of the nap spots chosen in state 2.
		this.tileX = 3;
		this.tileY = 6;
		// state is still -1 here, so setState sees a change and sets stateEntered for state 0's
		// setup.
		setState((byte) 0);
	}

	// Use when overwriting a pet with a new one.
	public final void reset()
	{
		// Restores a new pet's fields while keeping the loaded sprites. Shared statics such as the
		// rain drops and cloud icon are cleared as well.
		this.name = "";
		this.lastVisitTime = 0L;
		this.useAltSkin = false;
		this.isFilthy = false;
		this.preferAltPath = (Scene.random.nextInt() % 2) == 0;
		this.startTime = Midlet.now;
		PetState.lastStatTick = Midlet.now;
		this.lastIncomeTime = Midlet.now;
		this.wanderDelay = Midlet.now;
		this.lastTouchTime = 0L;
		PetState.lastCleanTime = Midlet.now;
		this.lastSignalTime = 0L;

		this.stats = Item.create((byte) 0);
		this.moodValues = new int[24];
		for (byte index = 0; index < this.moodValues.length; ++index)
		{
			this.moodValues[index] = -1000000;
		}
		this.lastActionTimes = new long[14];
		this.statRates = new short[14];
		this.tileX = 3;
		this.tileY = 6;
		this.awaitingPurchase = false;
		this.showDialog = false;
		PetState.cloudIcon = -1;
		PetState.pendingItemIndex = -1;
		PetState.dropX = new short[75];
		PetState.dropY = new short[75];
		PetState.dropShade = new byte[75];
		PetState.dropCount = 0;
		// If the previous pet was already in state 0, setState only clears stateEntered and leaves
		// actionPending and stepPhase untouched.
		setState((byte) 0);
	}

	///////////////////////////////////////////////////////////////////////////////////
	public final void loadSprites()
	{
		// Loads the plain image when GameCanvas.plainSkin is set, otherwise the skin variant
		// selected by skinIndex.
		final Image spriteImage = GameCanvas.plainSkin ? Resources.loadImage("cat") :
			Resources.loadSkin("cat", "pollitra_" + this.skinIndex);
		// An existing sprite only receives the new image. Its frame tables and current frames are
		// those chosen when it was first built.
		if (this.mainSprite != null)
		{
			this.mainSprite.image = spriteImage;
		}
		else
		{
			if (this.useAltSkin)
			{
				this.mainSprite = new Sprite(spriteImage, PetState.dirtySprites, PetState.dirtySpriteSets);
			}
			else
			{
				this.mainSprite = new Sprite(spriteImage, PetState.normalSprites, PetState.normalSpriteSets);
			}
			// New sprites start on the sitting pose.
			this.mainSprite.setFrames(PetState.sitFrames);
		}
		final Image cloudImage = Resources.loadImage("cloud");
		if (this.cloudSprite != null)
		{
			this.cloudSprite.image = cloudImage;
		}
		else
		{
			// The cloud is a single frame as large as its whole image.
			this.cloudSprite = new Sprite(cloudImage, (short) cloudImage.getWidth(), (short) cloudImage.getHeight());
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Returns false when the action is complete, which
	// means the animation ended and enough time elapsed.
	private boolean advanceAnimation()
	{
		// Phase 0 plans the path on the first call and returns true; the walk begins on the next
		// tick.
		if (this.stepPhase == 0)
		{
			planPath(this.tileX, this.tileY, this.targetX, this.targetY);
			this.stepPhase = 1;
		}
		else if (this.stepPhase == 1)
		{
			// The arrival animation starts only when advancePath reports that the path is done.
			if (!advancePath())
			{
				this.phaseStartTime = Midlet.now;
				this.mainSprite.setFrames(this.pendingFrames);
				// The stored transform mirrors the arrival animation when it is 2.
				this.mainSprite.transform = this.pendingRepeat;
				this.animTime = Midlet.now;
				this.stepPhase = 2;
			}
		}
		else if (this.stepPhase == 2)
		{
			// Timed actions end when the minimum time has passed and the sprite is on its last
			// frame. For example, a 12-frame loop at 83 ms runs about 1 second, so a 10000 ms
			// action loops about ten times and stops at the end of the loop that crosses 10
			// seconds.
			if (Midlet.now - this.phaseStartTime > this.actionDuration && this.actionDuration > 0L
					&& this.mainSprite.frameIndex == this.mainSprite.frames.length - 1)
			{
				return false;
			}
			if (Midlet.now - this.animTime > 83L)
			{
				// Untimed actions end on a tick that sees the last frame. An action without frames
				// ends on the first frame tick after arrival, which is how states 48 and 51 use it
				// as a pure walk.
				if (this.actionDuration == -1L && this.mainSprite.frameIndex == this.mainSprite.frames.length - 1
						|| this.pendingFrames == null)
				{
					return false;
				}
				this.mainSprite.nextFrame();
				this.animTime = Midlet.now;
			}
		}
		return true;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Runs a simple state action non-blockingly: walks to the tile, then plays
	// the frames. Returns true and sets the next state, but only after the
	// action completes. Applies the given item to the stats, if set.
	private boolean runAction(byte tx, byte ty, short[] frames, long duration, byte repeat, Item item, byte next)
	{
		// The first call only stores the parameters and returns false. Each later call steps
		// advanceAnimation until it reports completion.
		if (this.actionPending)
		{
			if (!advanceAnimation())
			{
				if (this.stats != null && item != null)
				{
					// The item's effect is applied exactly once, when the action completes.
					this.stats.apply(item);
				}
				setState(next);
				// Cleared after setState because, when next equals the current state, setState
				// does not reset it. Clearing it here lets that state restart the action on its
				// next tick, which is how state 37 repeats.
				this.actionPending = false;
				return true;
			}
		}
		else
		{
			this.targetX = tx;
			this.targetY = ty;
			this.pendingFrames = frames;
			this.actionDuration = duration;
			this.pendingRepeat = repeat;
			this.actionPending = true;
		}
		return false;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Catches up on the time the app was closed: one stat update per elapsed
	// minute and an offline step every five minutes, then places the pet.
	private void catchUpOffline(long elapsedSeconds)
	{
		// A pet with no health when loaded is routed to the dead state instead of being simulated.
		if (this.stats.values[12] <= 0)
		{
			this.targetX = 4;
			this.targetY = 9;
			setState((byte) 1);
			return;
		}
		// Assigned directly, so setState's resets and stateEntered are skipped. runOfflineStep
		// also changes states by assignment.
		this.state = 0;
		// One stat update per whole minute, and an offline behaviour step on minutes 0, 5, 10 and
		// so on. For example, 725 seconds gives 12 minutes and offline steps on minutes 0, 5 and
		// 10. Only the last minute uses updateStatsSlow, so hints, comfort and achievements are
		// evaluated once.
		int minutes = (int) (elapsedSeconds / 60L);
		for (int index = 0; index < minutes; ++index)
		{
			if (index == minutes - 1)
			{
				updateStatsSlow();
			}
			else
			{
				updateStatsFast();
			}
			// State 56 stands still once entered, so further offline steps are skipped.
			if (index % 5 == 0 && this.state != 56)
			{
				runOfflineStep();
			}
			// A pet that dies during the replay stops the catch-up at that minute.
			if (this.state == 1)
			{
				return;
			}
		}
		// Only a pet that ends the replay idle, after at least one simulated minute, is
		// repositioned.
		if (minutes > 0 && this.state == 0)
		{
			// After the catch-up, an idle pet is placed at a random wander target in state 57 one
			// time in four, else on a random floor tile.
			if (Math.abs(Scene.random.nextInt()) % 4 == 0)
			{
				this.tileX = 30;
				this.tileY = 3;
				// Math.abs of the remainder gives an index from 0 to wanderTargets.length - 1.
				byte action = (byte) (Math.abs(Scene.random.nextInt()) % PetState.wanderTargets.length);
				this.tileX = PetState.wanderTargets[action][0];
				this.tileY = PetState.wanderTargets[action][1];
				setState((byte) 57);
				return;
			}
			// pickRandomTile leaves a random floor tile in targetX and targetY, which is copied
			// into the pet's position.
			pickRandomTile();
			this.tileX = this.targetX;
			this.tileY = this.targetY;
			// Moving the state start 15 seconds back exceeds the longest idle delay state 0 can
			// compute, 13000 ms plus 10%, so chooseIdleAction acts at once.
			this.phaseStartTime = Midlet.now - 15000L;
			return;
		}
		// A pet still asleep at the end of the replay is teleported to a sleeping spot instead of
		// walking there.
		if (this.state == 2)
		{
			// Without any of bed objects 48, 49 or 50, or on a roll of 0 in nextInt() % 4, it
			// picks one of three floor spots; otherwise it uses the bed tile (17, 11).
			if (Scene.findObject((byte) 48) == null && Scene.findObject((byte) 49) == null && Scene.findObject((byte) 50) == null
					|| Scene.random.nextInt() % 4 == 0)
			{
				byte room = (byte) Math.abs(Scene.random.nextInt() % 3);
				if (room == 0)
				{
					this.tileX = 3;
					this.tileY = 6;
				}
				else if (room == 1)
				{
					this.tileX = 3;
					this.tileY = 9;
				}
				else if (room == 2)
				{
					this.tileX = 28;
					this.tileY = 9;
				}
			}
			else
			{
				this.tileX = 17;
				this.tileY = 11;
			}
			this.offsetY = 0;
			this.offsetX = 0;
			// state is already 2, so this only clears stateEntered. stepPhase 1 then skips
			// planning on the next update.
			setState((byte) 2);
			this.stepPhase = 1;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// One step of the simplified state logic used while the app was closed.
	private void runOfflineStep()
	{
		// Any exception, such as a missing room object, is logged and ends only this step. State
		// changes made before the throw remain.
		try
		{
			switch (this.state)
			{
				case 0:
				{
					// The checks run in priority order: no health means death, then any need at
					// 100% (stats 3, 1, 0), then stat 2 at 75%, then the same needs at 75%. For
					// example, stat 3 at 80% and stat 2 at 76% leads to state 2, because stat 2's
					// 75% check comes before stat 3's.
					if (this.stats.values[12] <= 0)
					{
						this.tileX = 4;
						this.tileY = 9;
						this.state = 1;
						return;
					}
					if (this.stats.values[3] >= 1000000)
					{
						this.state = 3;
						return;
					}
					if (this.stats.values[1] >= 1000000)
					{
						this.state = 4;
						return;
					}
					if (this.stats.values[0] >= 1000000)
					{
						this.state = 5;
						return;
					}
					if (this.stats.values[2] >= 750000)
					{
						this.state = 2;
						return;
					}
					if (this.stats.values[3] >= 750000)
					{
						this.state = 3;
						return;
					}
					if (this.stats.values[1] >= 750000)
					{
						this.state = 4;
						return;
					}
					if (this.stats.values[0] >= 750000)
					{
						this.state = 5;
						return;
					}
					// At most one income roll per step, measured against the real current time.
					// Without object 34 it needs one elapsed day and advances one day; with it,
					// three days and advances three (259200000 ms). Each roll spawns a coin or a
					// decoration on a coin flip.
					if ((Midlet.now - this.lastIncomeTime) / 86400000L > 0L && Scene.findObject((byte) 34) == null)
					{
						this.lastIncomeTime += 86400000L;
						if (Scene.random.nextInt() % 2 == 0)
						{
							PetState.spawnRandomItem();
						}
						else
						{
							PetState.spawnRandomDecor();
						}
					}
					else if ((Midlet.now - this.lastIncomeTime) / 86400000L >= 3L && Scene.findObject((byte) 34) != null)
					{
						this.lastIncomeTime += 259200000L;
						if (Scene.random.nextInt() % 2 == 0)
						{
							PetState.spawnRandomItem();
						}
						else
						{
							PetState.spawnRandomDecor();
						}
					}
					// Loose toys 29, 35, 40 and 61 are scattered to random floor tiles on each
					// step. targetX and targetY serve as scratch space.
					final RoomObject toy = Scene.findObject((byte) 29);
					if (toy != null)
					{
						pickRandomTile();
						toy.tileX = this.targetX;
						toy.tileY = this.targetY;
					}
					final RoomObject stickyBox = Scene.findObject((byte) 35);
					if (stickyBox != null)
					{
						pickRandomTile();
						stickyBox.tileX = this.targetX;
						stickyBox.tileY = this.targetY;
					}
					final RoomObject ball = Scene.findObject((byte) 40);
					if (ball != null)
					{
						pickRandomTile();
						ball.tileX = this.targetX;
						ball.tileY = this.targetY;
					}
					final RoomObject fish = Scene.findObject((byte) 61);
					if (fish != null)
					{
						pickRandomTile();
						fish.tileX = this.targetX;
						fish.tileY = this.targetY;
					}
					return;
				}
				// Sleeping offline adjusts stat 2 by rate * -3 (statRates -400) without beds, or
				// rate * -4 (statRates -500) with a bed. The pet wakes at 50% or below.
				case 2:
					if (Scene.findObject((byte) 48) == null && Scene.findObject((byte) 49) == null && Scene.findObject((byte) 50) == null)
					{
						this.statRates[2] = -400;
					}
					else
					{
						this.statRates[2] = -500;
					}
					if (this.stats.values[2] <= 500000)
					{
						this.statRates[2] = 0;
						this.state = 0;
						return;
					}
					break;
				case 3:
				{
					// The toilet is used if it has supplies and training stat 11 is at least 75%;
					// otherwise the litter box under the same rule with stat 10. Either use
					// consumes one supply unit and empties the container when the count reaches 0.
					final RoomObject litterBox = Scene.findObject((byte) 28);
					final RoomObject toilet = Scene.findObject((byte) 27);
					RoomObject chosen = null;
					if (toilet.contents.size() != 0 && this.stats.values[11] >= 750000)
					{
						chosen = toilet;
					}
					else if (litterBox.contents.size() != 0 && this.stats.values[10] >= 750000)
					{
						chosen = litterBox;
					}
					if (chosen != null)
					{
						final Item supply = (Item) chosen.contents.elementAt(0);
						supply.count--;
						if (supply.count <= 0)
						{
							chosen.contents.removeAllElements();
						}
						this.stats.apply(Item.create((byte) 79));
					}
					else if (this.stats.values[3] >= 1000000)
					{
						// Redraws random columns 0..74 and rows 11..13 until the tile is walkable,
						// so at least one such tile must exist or this never ends.
						do
						{
							this.targetX = (byte) Math.abs(Scene.random.nextInt() % 75);
							this.targetY = (byte) (11 + Math.abs(Scene.random.nextInt() % 3));
						}
						while (!Scene.walkable[this.targetY][this.targetX]);
						Scene.objects.addElement(new RoomObject((byte) 43, this.targetX, this.targetY));
						this.stats.apply(Item.create((byte) 79));
					}
					this.state = 0;
					return;
				}
				case 4:
				{
					final RoomObject bowl = Scene.findObject((byte) 26);
					// The bowl is searched unless it is empty while thirst is already full. In
					// that case item 78 is applied directly and hint 13 is shown.
					if (bowl.contents.size() != 0 || this.stats.values[1] < 1000000)
					{
						boolean found = false;
						byte index = 0;
						while (index < bowl.contents.size())
						{
							final Item drink = (Item) bowl.contents.elementAt(index);
							if (!drink.isCategory((byte) 10))
							{
								index++;
								continue;
							}
							// Only the first drink of category 10 is consumed, and applyItemEffect
							// then uses its stat 1 value.
							this.stats.apply(drink);
							bowl.contents.removeElementAt(index);
							applyItemEffect((byte) 1, drink);
							found = true;
							break;
						}
						// Nothing was drunk and thirst is exactly full, so item 78 is applied
						// instead.
						if (!found && this.stats.values[1] == 1000000)
						{
							this.stats.apply(Item.create((byte) 78));
							if (!Scene.hintShown[13])
							{
								Scene.showHint((short) 13);
								Scene.hintShown[13] = true;
							}
						}
					}
					else
					{
						this.stats.apply(Item.create((byte) 78));
						if (!Scene.hintShown[13])
						{
							Scene.showHint((short) 13);
							Scene.hintShown[13] = true;
						}
					}
					this.state = 0;
					break;
				}
				case 5:
					// An existing food object 44 is eaten directly by applying item 77.
					if (Scene.findObject((byte) 44) != null)
					{
						this.stats.apply(Item.create((byte) 77));
					}
					else
					{
						final RoomObject bowl = Scene.findObject((byte) 26);
						// The bowl is scanned unless it is empty while hunger is already full;
						// that case takes the else branch below.
						if (bowl.contents.size() != 0 || this.stats.values[0] != 1000000)
						{
							byte index = 0;
							while (index < bowl.contents.size())
							{
								final Item eaten = (Item) bowl.contents.elementAt(index);
								if (eaten.isCategory((byte) 2))
								{
									this.stats.apply(eaten);
									bowl.contents.removeElementAt(index);
									applyItemEffect((byte) 0, eaten);
									// After a meal, each item of type 30 loses one count and
									// extends lastCareTime by a day, and each item of type 31 is
									// applied and removed. other-- after a removal re-reads the
									// element that shifted into the slot.
									for (byte other = 0; other < bowl.contents.size(); other++)
									{
										final Item rest = (Item) bowl.contents.elementAt(other);
										if (rest.typeId == 30)
										{
											rest.count--;
											this.lastCareTime = Midlet.now + 86400000L;
											if (rest.count <= 0)
											{
												bowl.contents.removeElementAt(other--);
											}
										}
										else if (rest.typeId == 31)
										{
											this.stats.apply(rest);
											bowl.contents.removeElementAt(other--);
										}
									}
									break;
								}
								// At the last item with no food found, full hunger either sends
								// the pet to the kitchen (1 in 5, needing 75% activity and an empty
								// object 11) or drops food object 44 and applies item 77.
								if (index == bowl.contents.size() - 1 && this.stats.values[0] == 1000000)
								{
									final RoomObject kitchen = Scene.findObject((byte) 11);
									if (this.stats.values[8] >= 750000 && kitchen != null && kitchen.contents.size() == 0
											&& Scene.random.nextInt() % 5 == 0)
									{
										// The kitchen route clears hunger, moves the pet to (30,
										// 3) and sets state 56, which ends further offline steps.
										// The time stamp stored in the kitchen's contents blocks
										// this route until they are emptied.
										this.stats.values[0] = 0;
										this.tileX = 30;
										this.tileY = 3;
										this.offsetY = 0;
										this.offsetX = 0;
										this.state = 56;
										if (!Scene.hintShown[16])
										{
											Scene.showHint((short) 164);
											Scene.hintShown[16] = true;
										}
										if (!Achievements.isUnlocked(3))
										{
											Scene.showHint((short) 172);
											Achievements.setUnlocked(3, true);
										}
										kitchen.contents.addElement(new Long(Midlet.now));
									}
									else
									{
										// The fallback creates food object 44 at (49, 12), applies
										// item 77, and re-stamps plate object 2's contents with
										// now.
										Scene.objects.addElement(new RoomObject((byte) 44, (short) 49, (short) 12));
										this.stats.apply(Item.create((byte) 77));
										final RoomObject plate = Scene.findObject((byte) 2);
										if (plate != null)
										{
											plate.contents.removeAllElements();
											plate.contents.addElement(new Long(Midlet.now));
										}
										if (!Scene.hintShown[14])
										{
											Scene.showHint((short) 14);
											Scene.hintShown[14] = true;
										}
									}
								}
								index++;
							}
						}
						else
						{
							// Same kitchen-or-food choice as above, taken when the bowl is empty
							// and hunger is already full.
							final RoomObject kitchen = Scene.findObject((byte) 11);
							if (this.stats.values[8] >= 750000 && kitchen != null && kitchen.contents.size() == 0
									&& Scene.random.nextInt() % 5 == 0)
							{
								this.stats.values[0] = 0;
								this.tileX = 30;
								this.tileY = 3;
								this.offsetY = 0;
								this.offsetX = 0;
								this.state = 56;
								if (!Scene.hintShown[16])
								{
									Scene.showHint((short) 164);
									Scene.hintShown[16] = true;
								}
								if (!Achievements.isUnlocked(3))
								{
									Scene.showHint((short) 172);
									Achievements.setUnlocked(3, true);
								}
								kitchen.contents.addElement(new Long(Midlet.now));
							}
							else
							{
								Scene.objects.addElement(new RoomObject((byte) 44, (short) 49, (short) 12));
								this.stats.apply(Item.create((byte) 77));
								final RoomObject plate = Scene.findObject((byte) 2);
								if (plate != null)
								{
									plate.contents.removeAllElements();
									plate.contents.addElement(new Long(Midlet.now));
								}
								if (!Scene.hintShown[14])
								{
									Scene.showHint((short) 14);
									Scene.hintShown[14] = true;
								}
							}
						}
					}
					// Stat 4 at 75% or more leaves a mess object 59 on a random floor tile after
					// the meal.
					if (this.stats.values[4] >= 750000)
					{
						pickRandomTile();
						Scene.objects.addElement(new RoomObject((byte) 59, this.targetX, this.targetY));
					}
					// Every outcome except the kitchen returns the pet to state 0 for the next
					// step.
					if (this.state != 56)
					{
						this.state = 0;
						return;
					}
					break;
				case 56:
					return;
				default:
					break;
			}
			return;
		}
		catch (Exception exception)
		{
			System.out.println("Offline error, state = " + this.state);
			exception.printStackTrace();
			return;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// The eaten item's kind becomes less liked, every other kind more liked.
	private void applyItemEffect(byte valueIndex, Item item)
	{
		// Only the eaten type's mood changes by half the item's value at valueIndex; every other
		// type changes by a quarter of it in the opposite direction. The eaten slot is capped at
		// 1000000 and the others are floored at -1000000. For example, a value of 400000 takes the
		// eaten slot from 0 to -200000 and raises another slot from -1000000 to -900000.
		for (byte index = 0; index < this.moodValues.length; ++index)
		{
			if (index == item.typeId)
			{
				if (this.moodValues[index] - (item.values[valueIndex] >> 1) < 1000000)
				{
					this.moodValues[index] -= item.values[valueIndex] >> 1;
				}
				else
				{
					this.moodValues[index] = 1000000;
				}
			}
			else if (this.moodValues[index] + (item.values[valueIndex] >> 2) > -1000000)
			{
				this.moodValues[index] += item.values[valueIndex] >> 2;
			}
			else
			{
				this.moodValues[index] = -1000000;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Processes the state logic; scheduled every animation tick
	public final void update()
	{
		// Stats advance once per real minute while the pet is alive. The dead state freezes them.
		if (Midlet.now - PetState.lastStatTick > 60000L && this.state != 1)
		{
			updateStatsSlow();
			PetState.lastStatTick = Midlet.now;
		}
		switch (this.state)
		{
			case 0:
				if (this.stateEntered)
				{
					// The idle delay is (10 - activity * 3 / 1000000) seconds, then 10% added or
					// removed on a coin flip. For example, activity 500000 gives 7 + (3 - 1) = 9
					// s, so 9900 or 8100 ms.
					this.mainSprite.setFrames(PetState.washFrames);
					this.mainSprite.transform = 0;
					this.animTime = Midlet.now;
					this.wanderDelay = 7 + (3 - this.stats.values[8] * 3 / 1000000);
					this.wanderDelay *= 1000L;
					if (Scene.random.nextInt() % 2 == 0)
					{
						this.wanderDelay += this.wanderDelay / 10L;
					}
					else
					{
						this.wanderDelay -= this.wanderDelay / 10L;
					}
					this.stateEntered = false;
				}
				// The checks run in priority order: death, sleep, toilet need, thirst, hunger,
				// then idle behaviour. The three needs each wait 120 s after the last visit.
				if (this.stats.values[12] <= 0)
				{
					this.tileX = 4;
					this.tileY = 9;
					setState((byte) 1);
					return;
				}
				if (this.stats.values[2] >= 750000)
				{
					setState((byte) 2);
					return;
				}
				if (this.stats.values[3] >= 750000 && Midlet.now - this.lastActionTimes[3] > 120000L)
				{
					// The first time, hints 11 and 184 are shown together. hintShown[22] is the
					// flag for the second.
					if (!Scene.hintShown[11])
					{
						Scene.showHint((short) 11);
						Scene.hintShown[11] = true;
						Scene.showHint((short) 184);
						Scene.hintShown[22] = true;
					}
					// It goes to the toilet if stat 11 is at least 75%, otherwise to the litter
					// box if stat 10 is, and otherwise uses the floor (state 27).
					if (this.stats.values[11] >= 750000)
					{
						setState((byte) 3);
						return;
					}
					if (this.stats.values[10] >= 750000)
					{
						setState((byte) 16);
						return;
					}
					setState((byte) 27);
					return;
				}
				if (this.stats.values[1] >= 750000 && Midlet.now - this.lastActionTimes[1] > 120000L)
				{
					setState((byte) 4);
					return;
				}
				if (this.stats.values[0] >= 750000 && Midlet.now - this.lastActionTimes[0] > 120000L)
				{
					// A food object 44 already in the room sends the pet straight to eat it (state
					// 26) instead of to the bowl.
					if (Scene.findObject((byte) 44) != null)
					{
						setState((byte) 26);
						return;
					}
					setState((byte) 5);
					return;
				}
				chooseIdleAction();
				return;
			case 1:
				if (this.stateEntered)
				{
					this.mainSprite.setFrames(PetState.deadFrames);
					this.mainSprite.transform = 0;
					this.animTime = Midlet.now;
					this.stateEntered = false;
				}
				// The first dead tick freezes the age at the time of death.
				if (this.lastVisitTime <= 0L)
				{
					this.lastVisitTime = Midlet.now;
				}
				if (!Scene.hintShown[21])
				{
					Scene.hintShown[21] = true;
					Scene.showHint((short) 182);
				}
				if (Scene.cursorOnPet)
				{
					// A purchase dialog is open: fire pays the price of item 32 if the money
					// allows, and back closes the dialog.
					if (this.awaitingPurchase)
					{
						if (Input.firePressed)
						{
							Input.reset();
							Input.firePressed = false;
							final short price = Item.create((byte) 32).price;
							// With too little money, the dialog stays open and awaitingPurchase
							// stays set.
							if (Hud.money - price < 0)
							{
								Hud.showNotEnoughMoney(price);
							}
							else
							{
								Hud.money -= price;
								this.lastVisitTime = 0L;
								this.stats.values[4] = 0;
								this.stats.values[13] = 0;
								// Revival restores health to 50%, clears stats 4 and 13, and
								// returns to state 0.
								this.stats.values[12] = 500000;
								setState((byte) 0);
								Achievements.refresh(false);
								Hud.message = Hud.texts[111];
								Hud.showScreen((byte) 14, null);
								this.awaitingPurchase = false;
								this.showDialog = false;
							}
						}
						if (Input.backPressed)
						{
							Input.reset();
							this.awaitingPurchase = false;
							this.showDialog = false;
						}
					}
					else if (Input.firePressed)
					{
						// The first fire press opens the revival dialog, and the next one pays.
						Input.reset();
						this.dialogText = new TextBlock("");
						this.dialogText.appendText(Hud.texts[265]);
						this.dialogText.appendBlock(new TextBlock(" " + Hud.formatPrice(Item.create((byte) 32).price)));
						this.dialogX = 9;
						this.dialogY = 10;
						this.showDialog = true;
						this.awaitingPurchase = true;
					}
					else
					{
						Scene.cursor.setFrame(5);
						Scene.hintText = Hud.texts[105];
					}
				}
				if (Midlet.now - this.animTime > 83L)
				{
					this.mainSprite.nextFrame();
					this.animTime = Midlet.now;
					return;
				}
				break;
			case 2:
				// A sleeper can be woken by fire only in cursor mode, while one of the three sleep
				// animations shows and stat 2 has dropped to 70% or below. It then goes to state
				// 67 on a random tile.
				if (Scene.cursorMode && Scene.cursorOnPet
						&& (this.mainSprite.frames == PetState.napFrames || this.mainSprite.frames == PetState.dozeFrames
								|| this.mainSprite.frames == PetState.bedSleepFrames)
						&& this.stats.values[2] <= 700000)
				{
					Scene.cursor.setFrame(5);
					Scene.hintText = Hud.texts[104];
					if (Input.firePressed)
					{
						Input.reset();
						this.statRates[2] = 0;
						pickRandomTile();
						setState((byte) 67);
					}
				}
				if (this.stepPhase == 0)
				{
					// Same spot choice as the offline catch-up: any bed present usually leads to
					// the bed tile (17, 11), otherwise one of three floor spots.
					if (Scene.findObject((byte) 48) == null && Scene.findObject((byte) 49) == null && Scene.findObject((byte) 50) == null
							|| Scene.random.nextInt() % 4 == 0)
					{
						final byte room = (byte) Math.abs(Scene.random.nextInt() % 3);
						if (room == 0)
						{
							planPath(this.tileX, this.tileY, (byte) 3, (byte) 6);
						}
						else if (room == 1)
						{
							planPath(this.tileX, this.tileY, (byte) 3, (byte) 9);
						}
						else if (room == 2)
						{
							planPath(this.tileX, this.tileY, (byte) 28, (byte) 9);
						}
					}
					else
					{
						planPath(this.tileX, this.tileY, (byte) 17, (byte) 11);
					}
					this.stepPhase = 1;
					return;
				}
				if (this.stepPhase == 1)
				{
					if (!advancePath())
					{
						this.phaseStartTime = Midlet.now;
						// Arriving on the bed tile always uses the bed animation; floor spots pick
						// nap or doze on a coin flip.
						if (this.tileX == 17 && this.tileY == 11)
						{
							this.mainSprite.setFrames(PetState.bedSleepFrames);
						}
						else if (Scene.random.nextInt() % 2 == 0)
						{
							this.mainSprite.setFrames(PetState.napFrames);
						}
						else
						{
							this.mainSprite.setFrames(PetState.dozeFrames);
						}
						this.mainSprite.transform = 0;
						this.animTime = Midlet.now;
						this.stepPhase = 2;
						// -400 adjusts stat 2 by rate * -3 each minute. Without beds it is halved
						// to -200, which gives rate + rate * -200 / 100 = -rate.
						this.statRates[2] = -400;
						if (Scene.findObject((byte) 48) == null && Scene.findObject((byte) 49) == null && Scene.findObject((byte) 50) == null)
						{
							this.statRates[2] -= this.statRates[2] >> 1;
							return;
						}
					}
					break;
				}
				if (this.stepPhase == 2)
				{
					// At 50% or below the pet wakes into state 67. The tick still finishes this
					// branch's frame and sound steps.
					if (this.stats.values[2] <= 500000)
					{
						this.statRates[2] = 0;
						pickRandomTile();
						setState((byte) 67);
						this.actionPending = false;
					}
					if (Midlet.now - this.animTime > 83L)
					{
						this.mainSprite.nextFrame();
						this.animTime = Midlet.now;
					}
					// Sleep sound 5 repeats every second unless a looping sound is playing.
					if (Midlet.now - this.lastSignalTime > 1000L && !Hud.loopPlaying)
					{
						Hud.sound.play(5, 1);
						this.lastSignalTime = Midlet.now;
						return;
					}
				}
				break;
			case 3:
				if (this.actionPending)
				{
					if (this.stepPhase == 0)
					{
						// Icon 14 is shown over the pet while it walks to the toilet.
						PetState.cloudIcon = 14;
						planPath(this.tileX, this.tileY, this.targetX, this.targetY);
						this.stepPhase = 1;
						return;
					}
					if (this.stepPhase == 1)
					{
						if (!advancePath())
						{
							// Arrival stamps the toilet time, which restarts state 0's two-minute
							// cooldown.
							this.lastActionTimes[3] = Midlet.now;
							PetState.cloudIcon = -1;
							// A pet that is not yet on the toilet's tile walks on to it.
							if (this.tileX != 64 || this.tileY != 9)
							{
								// Not yet on the toilet tile (64, 9). An empty toilet means floor
								// soiling if the need is full, or waiting; a stocked one means a
								// second walk onto the tile.
								if (Scene.findObject((byte) 27).contents.size() == 0)
								{
									if (this.stats.values[3] == 1000000)
									{
										setState((byte) 27);
										break;
									}
									this.phaseStartTime = Midlet.now;
									this.mainSprite.setFrames(PetState.waitToiletFrames);
									this.mainSprite.transform = 0;
									this.animTime = Midlet.now;
									this.stepPhase = 2;
									break;
								}
								// stepPhase stays 1, so the following ticks walk this new path.
								planPath(this.tileX, this.tileY, (byte) 64, (byte) 9);
								return;
							}
							if (Scene.findObject((byte) 27).contents.size() == 0)
							{
								if (this.stats.values[3] == 1000000)
								{
									setState((byte) 27);
									break;
								}
								this.phaseStartTime = Midlet.now;
								this.mainSprite.setFrames(PetState.waitToiletFrames);
								this.mainSprite.transform = 0;
								this.animTime = Midlet.now;
								this.stepPhase = 2;
								break;
							}
							this.phaseStartTime = Midlet.now;
							this.mainSprite.setFrames(PetState.toiletUseFrames);
							this.mainSprite.transform = 0;
							this.animTime = Midlet.now;
							this.stepPhase = 2;
							return;
						}
						break;
					}
					if (this.stepPhase == 2)
					{
						// After 10 seconds the visit ends. A real use adds 2% to training stat 11,
						// applies item 80 and consumes one supply unit; a wait ends without
						// effect.
						if (Midlet.now - this.phaseStartTime > 10000L)
						{
							if (this.mainSprite.frames == PetState.toiletUseFrames)
							{
								if (this.stats.values[11] <= 1000000)
								{
									this.stats.values[11] += 20000;
								}
								// Achievement 4 unlocks once training stat 11 reaches 75%.
								if (this.stats.values[11] >= 750000 && !Achievements.isUnlocked(4))
								{
									Scene.showHint((short) 169);
									Achievements.setUnlocked(4, true);
								}
								this.stats.apply(Item.create((byte) 80));
								final RoomObject toilet = Scene.findObject((byte) 27);
								final Item supply = (Item) toilet.contents.elementAt(0);
								// The supply object is removed only when a visit finds it already
								// at zero.
								if (supply.count > 0)
								{
									supply.count--;
								}
								else
								{
									toilet.contents.removeAllElements();
								}
							}
							setState((byte) 0);
						}
						if (Midlet.now - this.animTime > 83L)
						{
							this.mainSprite.nextFrame();
							this.animTime = Midlet.now;
						}
						// While waiting, a toilet that gets restocked triggers setState(3); since
						// the state does not change, only stateEntered is cleared.
						if (this.mainSprite.frames == PetState.waitToiletFrames)
						{
							if (Scene.findObject((byte) 27).contents.size() != 0)
							{
								setState((byte) 3);
							}
							return;
						}
					}
					break;
				}
				// Within 3 tiles of the toilet the pet starts from where it stands; otherwise it
				// first walks to (63, 12).
				if (Math.abs(this.tileX - 64) < 4 && Math.abs(this.tileY - 9) < 4)
				{
					this.targetX = this.tileX;
					this.targetY = this.tileY;
				}
				else
				{
					this.targetX = 63;
					this.targetY = 12;
				}
				// The next tick takes the planning branch above.
				this.actionPending = true;
				return;
			case 4:
				runDrinkAction();
				return;
			case 5:
				if (!Scene.hintShown[4])
				{
					Scene.showHint((short) 4);
					Scene.hintShown[4] = true;
					Scene.showHint((short) 5);
					Scene.hintShown[5] = true;
					// Finishing tutorial step 0 grants 50 money the first time the pet gets
					// hungry.
					if (Hud.tutorialStep == 0)
					{
						Hud.tutorialStep = 1;
						Hud.money += 50;
					}
				}
				runFoodAction();
				return;
			case 6:
				// Simple timed actions: walk to a fixed tile or the caller's target, play the
				// frames, then return to state 0 (next argument 0).
				runAction(this.targetX, this.targetY, PetState.boredFrames, 10000L, (byte) 0, null, (byte) 0);
				return;
			case 7:
				runAction((byte) 11, (byte) 6, PetState.bathWalkFrames, 10000L, (byte) 0, null, (byte) 0);
				return;
			case 8:
			{
				// Perched on object 5: the pet is pinned to tile (7, 1) plus the perch's offsets
				// each tick, so it moves with the perch.
				final RoomObject perch = Scene.findObject((byte) 5);
				if (this.stateEntered)
				{
					this.mainSprite.setFrames(PetState.chaseFrames);
					this.mainSprite.transform = 0;
					this.stateEntered = false;
				}
				// After 20 seconds in this state the pet jumps off to play state 6 at (4, 6).
				if (Midlet.now - this.phaseStartTime > 20000L)
				{
					this.targetX = 4;
					this.targetY = 6;
					setState((byte) 6);
				}
				this.tileX = 7;
				this.tileY = 1;
				this.offsetX = perch.offsetX;
				this.offsetY = perch.offsetY;
				if (Midlet.now - this.animTime > 83L)
				{
					this.mainSprite.nextFrame();
					this.animTime = Midlet.now;
				}
				if (Midlet.now - this.lastSignalTime > 2000L && !Hud.loopPlaying)
				{
					// The meow sound differs between the skins and repeats every 2 seconds.
					Hud.sound.play(this.useAltSkin ? 2 : 1, 1);
					this.lastSignalTime = Midlet.now;
					return;
				}
				break;
			}
			case 9:
				if (this.useAltSkin)
				{
					runAction((byte) 20, (byte) 6, PetState.walkRunFrames, 10000L, (byte) 0, null, (byte) 0);
					return;
				}
				runAction((byte) 20, (byte) 6, PetState.dazedFrames, 10000L, (byte) 0, null, (byte) 0);
				return;
			case 10:
				runAction((byte) 40, (byte) 3, PetState.eatFrames, 10000L, (byte) 0, null, (byte) 0);
				return;
			case 11:
				runAction((byte) 12, (byte) 8, PetState.tantrumFrames2, 10000L, (byte) 0, null, (byte) 0);
				return;
			case 12:
				runAction((byte) 35, (byte) 8, PetState.startleFrames, 10000L, (byte) 2, null, (byte) 0);
				return;
			case 13:
				runAction((byte) 35, (byte) 8, PetState.bathFrames2, 10000L, (byte) 0, null, (byte) 0);
				return;
			case 14:
				runAction(this.tileX, this.tileY, PetState.deadFrames, 10000L, (byte) 0, null, (byte) 0);
				return;
			case 15:
				runAction((byte) 48, (byte) 13, PetState.danceFrames, 10000L, (byte) 0, null, (byte) 0);
				return;
			case 16:
				if (this.actionPending)
				{
					if (this.stepPhase == 0)
					{
						PetState.cloudIcon = 14;
						planPath(this.tileX, this.tileY, this.targetX, this.targetY);
						this.stepPhase = 1;
						return;
					}
					if (this.stepPhase == 1)
					{
						if (!advancePath())
						{
							this.lastActionTimes[3] = Midlet.now;
							PetState.cloudIcon = -1;
							if (this.tileX != 71 || this.tileY != 12)
							{
								if (Scene.findObject((byte) 28).contents.size() == 0)
								{
									if (this.stats.values[3] == 1000000)
									{
										setState((byte) 27);
										break;
									}
									this.phaseStartTime = Midlet.now;
									this.mainSprite.setFrames(PetState.waitToiletFrames);
									this.mainSprite.transform = 0;
									this.animTime = Midlet.now;
									this.stepPhase = 2;
									break;
								}
								planPath(this.tileX, this.tileY, (byte) 71, (byte) 12);
								return;
							}
							if (Scene.findObject((byte) 28).contents.size() == 0)
							{
								if (this.stats.values[3] == 1000000)
								{
									setState((byte) 27);
									break;
								}
								this.phaseStartTime = Midlet.now;
								this.mainSprite.setFrames(PetState.waitToiletFrames);
								this.mainSprite.transform = 0;
								this.animTime = Midlet.now;
								this.stepPhase = 2;
								break;
							}
							this.phaseStartTime = Midlet.now;
							this.mainSprite.setFrames(PetState.toiletUseFrames);
							this.mainSprite.transform = 0;
							this.animTime = Midlet.now;
							this.stepPhase = 2;
							return;
						}
						break;
					}
					if (this.stepPhase == 2)
					{
						if (Midlet.now - this.phaseStartTime > 10000L)
						{
							if (this.mainSprite.frames == PetState.toiletUseFrames)
							{
								if (this.stats.values[10] <= 1000000)
								{
									// A use adds 4% to litter training stat 10.
									this.stats.values[10] += 40000;
								}
								if (this.stats.values[10] >= 750000 && !Achievements.isUnlocked(4))
								{
									Scene.showHint((short) 169);
									Achievements.setUnlocked(4, true);
								}
								this.stats.apply(Item.create((byte) 79));
								final RoomObject litterBox = Scene.findObject((byte) 28);
								final Item supply = (Item) litterBox.contents.elementAt(0);
								if (supply.count > 0)
								{
									supply.count--;
								}
								else
								{
									litterBox.contents.removeAllElements();
								}
							}
							setState((byte) 0);
							this.actionPending = false;
						}
						if (Midlet.now - this.animTime > 83L)
						{
							this.mainSprite.nextFrame();
							this.animTime = Midlet.now;
						}
						if (this.mainSprite.frames == PetState.waitToiletFrames)
						{
							if (Scene.findObject((byte) 28).contents.size() != 0)
							{
								setState((byte) 16);
							}
							return;
						}
					}
					break;
				}
				if (Math.abs(this.tileX - 71) < 4 && Math.abs(this.tileY - 12) < 4)
				{
					this.targetX = this.tileX;
					this.targetY = this.tileY;
				}
				else
				{
					this.targetX = 69;
					this.targetY = 13;
				}
				this.actionPending = true;
				return;
			case 17:
			{
				// runAction never clears stateEntered, so one rain drop is added on every tick of
				// the state until dropCount reaches 74. Drop n starts near x = 2304 - n * 48 / 75
				// and y = 192 + n * 80 / 75, plus a jitter of -7..7. For example, n = 30 starts at
				// (2285, 224).
				if (this.stateEntered && PetState.dropCount + 1 < 75)
				{
					final byte jitter = (byte) (Scene.random.nextInt() % 8);
					PetState.dropX[PetState.dropCount] = (short) (2304 - Math.abs(PetState.dropCount * 48 / 75) + jitter);
					PetState.dropY[PetState.dropCount] = (short) (192 + Math.abs(PetState.dropCount * 80 / 75) + jitter);
					// The shade is 220 plus -29..29, stored in a byte; render masks it with 0xff
					// to recover 191..249.
					PetState.dropShade[PetState.dropCount] = (byte) (220 + Scene.random.nextInt() % 30);
					PetState.dropCount++;
				}
				// After 16 seconds of shower, item 73 is applied and the pet moves on to state 52.
				runAction((byte) 70, (byte) 9, PetState.showerFrames, 16000L, (byte) 0, Item.create((byte) 73), (byte) 52);
				return;
			}
			case 18:
				runAction((byte) 5, (byte) 9, PetState.boredFrames, 20000L, (byte) 0, null, (byte) 0);
				return;
			case 19:
				if (this.stateEntered && PetState.dropCount + 1 < 75)
				{
					final byte jitter = (byte) (Scene.random.nextInt() % 8);
					PetState.dropX[PetState.dropCount] = (short) (2304 - Math.abs(PetState.dropCount * 48 / 75) + jitter);
					PetState.dropY[PetState.dropCount] = (short) (192 + Math.abs(PetState.dropCount * 80 / 75) + jitter);
					PetState.dropShade[PetState.dropCount] = (byte) (220 + Scene.random.nextInt() % 30);
					PetState.dropCount++;
				}
				// Same rain as state 17 but without an item. When it ends, weather rain stops and
				// the pet goes to state 18.
				if (runAction((byte) 70, (byte) 9, PetState.showerFrames, 15000L, (byte) 0, null, (byte) 18))
				{
					Scene.weather.raining = false;
					return;
				}
				break;
			case 20:
				// The pet is carried by the cursor.
				if (this.stateEntered)
				{
					this.mainSprite.setFrames(PetState.carriedFrames);
					this.mainSprite.transform = 0;
					this.stateEntered = false;
				}
				// While carried, the sprite follows the cursor and fire drops the pet (state 21).
				Scene.cursor.setFrame(1);
				if (Input.firePressed)
				{
					Input.reset();
					setState((byte) 21);
				}
				// The cursor pixel plus 8 is split into a tile and a remainder. The tile is then
				// decremented because render adds one tile back. For example, cursorX 100 gives
				// tile 3 and offsetX 1200, then tile 2, which draws at (2 + 1) * 32 + 12 = 108.
				this.tileX = (byte) ((Scene.cursorX + 8) / 32);
				this.tileY = (byte) ((Scene.cursorY + 8) / 32);
				this.offsetX = (Scene.cursorX + 8 - this.tileX * 32) * 100;
				this.offsetY = (Scene.cursorY + 8 - this.tileY * 32) * 100;
				this.tileX--;
				this.tileY--;
				if (Midlet.now - this.animTime > 83L)
				{
					this.mainSprite.nextFrame();
					this.animTime = Midlet.now;
					return;
				}
				break;
			case 21:
				// The pet was dropped and falls down to the floor.
				if (this.stateEntered)
				{
					this.mainSprite.setFrames(PetState.fallFrames);
					this.mainSprite.transform = 0;
					this.animTime = Midlet.now;
					this.lastStepTime = Midlet.now;
					this.stateEntered = false;
					// The fall starts from the cursor's last position, computed the same way as
					// while carried.
					this.tileX = (byte) ((Scene.cursorX + 8) / 32);
					this.tileY = (byte) ((Scene.cursorY + 8) / 32);
					this.offsetX = (Scene.cursorX + 8 - this.tileX * 32) * 100;
					this.offsetY = (Scene.cursorY + 8 - this.tileY * 32) * 100;
					this.tileX--;
					this.tileY--;
				}
				if (Midlet.now - this.animTime > 83L)
				{
					this.mainSprite.nextFrame();
					this.animTime = Midlet.now;
				}
				// The pet falls at 80 / 5 = 16 hundredths per ms, or 160 px per second,
				// independent of tick length.
				this.offsetY = (int) (this.offsetY + (Midlet.now - this.lastStepTime) * 80L / 5L);
				this.lastStepTime = Midlet.now;
				// On each full tile of fall the row advances. The column is clamped to 0 or more
				// and the row to at most 13 before walkable is indexed.
				if (this.offsetY / 100 >= 32)
				{
					this.tileY++;
					if (this.tileX < 0)
					{
						this.tileX = 0;
					}
					if (this.tileY >= 14)
					{
						this.tileY = 13;
					}
					if (Scene.walkable[this.tileY][this.tileX])
					{
						this.offsetY = 0;
						// A needy pet dropped on the toilet tile, or within one tile of the litter
						// box, goes straight to use it.
						if (this.stats.values[3] >= 750000 && this.tileX == 64 && this.tileY == 9)
						{
							setState((byte) 3);
						}
						else if (this.stats.values[3] >= 750000 && Math.abs(this.tileX - 71) < 2 && Math.abs(this.tileY - 12) < 2)
						{
							setState((byte) 16);
						}
						else
						{
							setState((byte) 0);
						}
						if (!Hud.loopPlaying)
						{
							Hud.sound.play(4, 1);
							return;
						}
						break;
					}
					// A non-walkable tile keeps the remainder and the fall continues.
					this.offsetY -= 3200;
					return;
				}
				break;
			case 22:
				// cloudIcon is still 14 only when this state was entered without a state
				// change, so the toilet cooldown is restarted only then.
				if (runAction(this.tileX, this.tileY, PetState.waitToiletFrames, 15000L, (byte) 0, null, (byte) 0)
						&& PetState.cloudIcon == 14)
				{
					this.lastActionTimes[3] = Midlet.now;
				}
				// Fire while hovering over the waiting pet picks it up.
				if (Scene.cursorMode && Scene.cursorOnPet)
				{
					if (Input.firePressed)
					{
						Input.reset();
						setState((byte) 20);
					}
					Scene.cursor.setFrame(5);
					Scene.hintText = Hud.texts[106];
					return;
				}
				break;
			case 23:
				if (this.stateEntered)
				{
					// The skin picks the looping gesture. Only a state change elsewhere leaves it.
					this.mainSprite.setFrames(this.useAltSkin ? PetState.hungryFrames : PetState.gestureFrames);
					this.mainSprite.transform = 0;
					this.animTime = Midlet.now;
					this.stateEntered = false;
				}
				if (Midlet.now - this.animTime > 83L)
				{
					if (this.mainSprite != null)
					{
						this.mainSprite.nextFrame();
					}
					this.animTime = Midlet.now;
					return;
				}
				break;
			case 24:
				if (this.stateEntered)
				{
					// The sound plays once on entry, and runAction then walks to (58, 6), applies
					// item 78 after 15 seconds and returns to state 0.
					if (!Hud.loopPlaying)
					{
						Hud.sound.play(7, 1);
					}
					this.stateEntered = false;
				}
				if (runAction((byte) 58, (byte) 6, PetState.drinkFrames, 15000L, (byte) 0, Item.create((byte) 78), (byte) 0)
						&& !Scene.hintShown[13])
				{
					Scene.showHint((short) 13);
					Scene.hintShown[13] = true;
					return;
				}
				break;
			case 25:
				// In cursor mode the pet can be picked up while it prepares food.
				if (Scene.cursorMode && Scene.cursorOnPet)
				{
					if (Input.firePressed)
					{
						Input.reset();
						setState((byte) 20);
						return;
					}
					Scene.hintText = Hud.texts[106];
					Scene.cursor.setFrame(5);
				}
				if (this.actionPending)
				{
					// When the treat animation ends, a food object 44 appears at (49, 12) and the
					// pet switches to eating it.
					if (!advanceAnimation())
					{
						final RoomObject food = new RoomObject((byte) 44, (short) 49, (short) 12);
						food.loadSprite();
						Scene.objects.addElement(food);
						setState((byte) 26);
						this.actionPending = false;
						return;
					}
					break;
				}
				// The parameters are stored directly, as runAction would, so this state can add
				// the pick-up check above.
				this.targetX = 49;
				this.targetY = 12;
				this.pendingFrames = PetState.treatFrames;
				this.actionDuration = 10000L;
				this.pendingRepeat = 0;
				this.actionPending = true;
				return;
			case 26:
				if (this.stateEntered)
				{
					if (!Hud.loopPlaying)
					{
						Hud.sound.play(7, 1);
					}
					this.stateEntered = false;
				}
				// Eating the food object at (47, 12) applies item 77 and shows hint 14 once.
				if (runAction((byte) 47, (byte) 12, PetState.mealFrames, 15000L, (byte) 0, Item.create((byte) 77), (byte) 0)
						&& !Scene.hintShown[14])
				{
					Scene.showHint((short) 14);
					Scene.hintShown[14] = true;
					return;
				}
				break;
			case 27:
				if (this.stateEntered)
				{
					// The setup picks a random floor tile and stores the action by hand, because
					// this state calls advanceAnimation directly.
					do
					{
						this.targetX = (byte) Math.abs(Scene.random.nextInt() % 75);
						this.targetY = (byte) (11 + Math.abs(Scene.random.nextInt() % 3));
					}
					while (!Scene.walkable[this.targetY][this.targetX]);
					PetState.cloudIcon = 14;
					this.pendingFrames = PetState.floorToiletFrames;
					this.actionDuration = 10000L;
					this.pendingRepeat = 0;
					this.stateEntered = false;
				}
				if (Scene.cursorMode && Scene.cursorOnPet)
				{
					if (Input.firePressed)
					{
						Input.reset();
						setState((byte) 20);
					}
					Scene.cursor.setFrame(5);
					Scene.hintText = Hud.texts[106];
				}
				// When the floor toilet animation ends, a mess 43 appears on the target, item 79
				// is applied, and the toilet time is stamped so state 0 waits two minutes again.
				if (!advanceAnimation())
				{
					PetState.cloudIcon = -1;
					if (!Scene.hintShown[12])
					{
						Scene.showHint((short) 12);
						Scene.hintShown[12] = true;
					}
					final RoomObject mess = new RoomObject((byte) 43, this.targetX, this.targetY);
					mess.loadSprite();
					Scene.objects.addElement(mess);
					this.stats.apply(Item.create((byte) 79));
					this.lastActionTimes[3] = Midlet.now;
					pickRandomTile();
					// pickRandomTile chooses where state 65 will lie down.
					setState((byte) 65);
					return;
				}
				break;
			case 28:
				if (runAction(this.targetX, this.targetY, PetState.vomitFrames, 6000L, (byte) 0, null, (byte) 0))
				{
					// The mess 59 is placed two tiles right of the pet's final tile.
					final RoomObject mess = new RoomObject((byte) 59, (byte) (this.tileX + 2), this.tileY);
					mess.loadSprite();
					Scene.objects.addElement(mess);
					return;
				}
				break;
			case 29:
				runAction(this.targetX, this.targetY, PetState.scaredFrames, 7500L, (byte) 0, null, (byte) 0);
				// The scared sound repeats every half second during the whole state, walk
				// included.
				if (Midlet.now - this.lastSignalTime > 500L && !Hud.loopPlaying)
				{
					Hud.sound.play(8, 1);
					this.lastSignalTime = Midlet.now;
					return;
				}
				break;
			case 30:
				runAction((byte) 14, (byte) 8, PetState.toiletFrames, 10000L, (byte) 2, null, (byte) 0);
				return;
			case 31:
				if (this.stateEntered)
				{
					// On entry, and again whenever a path ends without contact, a path is planned
					// to the object's current tile.
					this.targetX = (byte) this.targetObject.tileX;
					this.targetY = (byte) this.targetObject.tileY;
					this.stateEntered = false;
					planPath(this.tileX, this.tileY, this.targetX, this.targetY);
				}
				// In the same row and within 64 pixels, comparing the pet's drawn x (tileX + 1) *
				// 32 + offsetX / 100 with the object's tileX * 32 + offsetX / 100, the pet faces
				// the object and dashes.
				if (this.tileY == this.targetObject.tileY
						&& Math.abs((this.tileX + 1) * 32 + this.offsetX / 100 - (this.targetObject.tileX * 32 + this.targetObject.offsetX / 100)) <= 64)
				{
					if (this.targetObject.tileX > this.tileX)
					{
						PetState.facingDirection = 2;
					}
					else
					{
						PetState.facingDirection = 1;
					}
					setState((byte) 32);
					return;
				}
				if (!advancePath())
				{
					// Setting stateEntered again makes the next tick re-plan toward the object's
					// new tile.
					this.stateEntered = true;
					return;
				}
				break;
			case 32:
				walkToTarget();
				return;
			case 33:
				runAction(this.targetX, this.targetY, PetState.sadFrames, 4000L, (byte) 0, null, (byte) 0);
				return;
			case 34:
				runAction(this.tileX, this.tileY, PetState.sickFrames, 2000L, (byte) 0, null, (byte) 31);
				return;
			case 35:
				if (this.stateEntered)
				{
					// While the object is in state 2, setup is retried on each tick.
					if (this.targetObject.state == 2)
					{
						return;
					}
					PetState.facingDirection = -1;
					// The left approach tile is two columns left of the object (facing 2, push
					// right). The right one is one column right (facing 1, push left). The right
					// neighbour must be walkable in either case, or the pet gives up.
					if (this.targetObject.tileX >= 2 && Scene.walkable[this.targetObject.tileY][this.targetObject.tileX - 2])
					{
						this.targetX = (byte) (this.targetObject.tileX - 2);
						PetState.facingDirection = 2;
					}
					if (this.targetObject.tileX > 73 || !Scene.walkable[this.targetObject.tileY][this.targetObject.tileX + 1])
					{
						setState((byte) 0);
						return;
					}
					// With both sides possible, a coin flip may switch to the right side.
					if (PetState.facingDirection == -1 || PetState.facingDirection == 2 && Scene.random.nextInt() % 2 == 0)
					{
						this.targetX = (byte) (this.targetObject.tileX + 1);
						PetState.facingDirection = 1;
					}
					this.targetY = (byte) this.targetObject.tileY;
					this.stateEntered = false;
				}
				if (PetState.facingDirection == 2)
				{
					if (runAction(this.targetX, this.targetY, PetState.climbFrames, -1L, (byte) 0, null, (byte) 36))
					{
						// The climb sets the object moving right (speed 96) or left (-96) in its
						// state 3, and the pet goes to state 36.
						this.targetObject.speed = 96;
						this.targetObject.stateTime = Midlet.now;
						this.targetObject.state = 3;
						return;
					}
					break;
				}
				if (runAction(this.targetX, this.targetY, PetState.climbFrames, -1L, (byte) 2, null, (byte) 36))
				{
					this.targetObject.speed = -96;
					this.targetObject.stateTime = Midlet.now;
					this.targetObject.state = 3;
					return;
				}
				break;
			case 36:
				if (this.tileY == this.targetObject.tileY)
				{
					// While the object stays within 96 pixels in the same row the pet waits, then
					// it dashes after it (state 32).
					if (Math.abs((this.tileX + 1) * 32 + this.offsetX / 100 - (this.targetObject.tileX * 32 + this.targetObject.offsetX / 100)) < 96)
					{
						return;
					}
					setState((byte) 32);
					return;
				}
				break;
			case 37:
				// The pet sits two tiles left of the object on row 13, and repeats the sit while
				// the object is not in state 0. Once the object is in state 0, it switches to
				// pushing it (state 35).
				if (this.targetObject.tileX >= 2 && this.targetObject.tileX <= 72 && Scene.walkable[13][this.targetObject.tileX - 2])
				{
					if (this.targetObject.state == 0)
					{
						setState((byte) 35);
						return;
					}
					runAction((byte) (this.targetObject.tileX - 2), (byte) 13, PetState.sitFrames, -1L, (byte) 0, null, (byte) 37);
					return;
				}
				setState((byte) 0);
				return;
			case 38:
				runAction((byte) 14, (byte) 13, PetState.treatFrames, 10000L, (byte) 0, null, (byte) 0);
				break;
			case 39:
				// This starts a fixed chain: sneeze at (7, 13), state 43 paws right to column 14,
				// 44 pounces, 45 walks back left to column 7, and 46 sneezes again.
				runAction((byte) 7, (byte) 13, PetState.sneezeFrames2, -1L, (byte) 0, null, (byte) 43);
				return;
			case 40:
				if (runAction((byte) 7, (byte) 13, PetState.turnAroundFrames, 10000L, (byte) 0, null, (byte) 64))
				{
					// Each book scene ends by emptying book object 60 and setting it to a single
					// frame.
					final RoomObject book = Scene.findObject((byte) 60);
					book.contents.removeAllElements();
					book.sprite.setFrames(new short[] { 0 });
					return;
				}
				break;
			case 41:
				if (runAction((byte) 7, (byte) 13, PetState.cuddleFrames2, 10000L, (byte) 0, null, (byte) 64))
				{
					final RoomObject book = Scene.findObject((byte) 60);
					book.contents.removeAllElements();
					book.sprite.setFrames(new short[] { 0 });
					return;
				}
				break;
			case 42:
				if (runAction((byte) 7, (byte) 13, PetState.wanderFullFrames, 10000L, (byte) 0, null, (byte) 64))
				{
					final RoomObject book = Scene.findObject((byte) 60);
					book.contents.removeAllElements();
					book.sprite.setFrames(new short[] { 0 });
					return;
				}
				break;
			case 43:
				if (this.stateEntered)
				{
					this.mainSprite.setFrames(PetState.pawFrames);
					this.mainSprite.transform = 2;
					this.animTime = Midlet.now;
					this.lastStepTime = Midlet.now;
					this.stateEntered = false;
				}
				if (Midlet.now - this.animTime > 83L)
				{
					this.mainSprite.nextFrame();
					this.animTime = Midlet.now;
				}
				// Pawing moves right at 80 / 14 hundredths per ms, about 0.057 px per ms.
				this.offsetX = (int) (this.offsetX + (Midlet.now - this.lastStepTime) * 80L / 14L);
				this.lastStepTime = Midlet.now;
				if (this.offsetX / 100 >= 32)
				{
					this.tileX++;
					// Reaching column 14 starts the pounce.
					if (this.tileX == 14)
					{
						this.offsetX = 0;
						setState((byte) 44);
						return;
					}
					this.offsetX -= 3200;
					return;
				}
				break;
			case 44:
				runAction(this.tileX, this.tileY, PetState.pounceFrames, -1L, (byte) 0, null, (byte) 45);
				return;
			case 45:
				if (this.stateEntered)
				{
					this.mainSprite.setFrames(PetState.lookFrames);
					this.mainSprite.transform = 0;
					this.animTime = Midlet.now;
					this.lastStepTime = Midlet.now;
					this.stateEntered = false;
				}
				if (Midlet.now - this.animTime > 83L)
				{
					this.mainSprite.nextFrame();
					this.animTime = Midlet.now;
				}
				// Walking back left at 80 / 10 hundredths per ms.
				this.offsetX = (int) (this.offsetX - (Midlet.now - this.lastStepTime) * 80L / 10L);
				this.lastStepTime = Midlet.now;
				if (this.offsetX / 100 <= -32)
				{
					this.tileX--;
					if (this.tileX == 7)
					{
						this.offsetX = 0;
						setState((byte) 46);
						return;
					}
					this.offsetX += 3200;
					return;
				}
				break;
			case 46:
				if (runAction(this.tileX, this.tileY, PetState.sneezeFrames2, -1L, (byte) 0, null, (byte) 64))
				{
					final RoomObject book = Scene.findObject((byte) 60);
					book.contents.removeAllElements();
					book.sprite.setFrames(new short[] { 0 });
					return;
				}
				break;
			case 47:
				if (runAction((byte) 71, (byte) 8, PetState.reachFrames, 15000L, (byte) 2, null, (byte) 0))
				{
					// Setting object 30 to a single frame stops idle case 13 from choosing this
					// state while the sprite stays that way.
					Scene.findObject((byte) 30).sprite.setFrames(new short[] { 0 });
					this.targetX = 68;
					this.targetY = 12;
					setState((byte) 6);
					return;
				}
				break;
			case 48:
				// A walk with no frames to (25, 13). It ends right after arrival and enters state
				// 49.
				runAction((byte) 25, (byte) 13, null, -1L, (byte) 0, null, (byte) 49);
				return;
			case 49:
				if (this.stateEntered)
				{
					// The cradle object 63 is started, and sound 11 loops with loopPlaying set,
					// which mutes every sound guarded by !Hud.loopPlaying.
					final RoomObject cradle = Scene.findObject((byte) 63);
					cradle.contents.removeAllElements();
					cradle.contents.addElement(new Long(Midlet.now));
					cradle.stateTime = Midlet.now;
					cradle.state = 1;
					cradle.sprite.setFrames(new short[] { 0, 1 });
					Hud.sound.stop();
					Hud.loopPlaying = true;
					Hud.sound.play(11, -1);
					this.stateEntered = false;
				}
				runAction((byte) 25, (byte) 13, PetState.tiredFrames, 30000L, (byte) 0, null, (byte) 0);
				return;
			case 50:
				runAction((byte) 25, (byte) 13, PetState.snoreFrames, -1L, (byte) 0, null, (byte) 0);
				return;
			case 51:
				// A walk with no frames to the perch tile (7, 1) that ends in state 8.
				runAction((byte) 7, (byte) 1, null, 0L, (byte) 0, null, (byte) 8);
				// Once the pet's pixel y drops to 80 or less on the way up, perch object 5 is put
				// in state 3 with speed 16. The state-3 test keeps this to one trigger.
				if (this.tileY * 32 + this.offsetY / 100 <= 80)
				{
					final RoomObject perch = Scene.findObject((byte) 5);
					if (perch.state != 3)
					{
						perch.state = 3;
						perch.contents.addElement(new Long(Midlet.now));
						perch.speed = 16;
						perch.stateTime = Midlet.now;
					}
					return;
				}
				break;
			case 52:
				if (this.preferAltPath)
				{
					runAction((byte) 68, (byte) 13, PetState.sadFrames, 8000L, (byte) 0, null, (byte) 0);
					return;
				}
				runAction((byte) 68, (byte) 13, PetState.sickFrames, 8000L, (byte) 0, null, (byte) 0);
				return;
			case 53:
				// The pet is being stroked with the cursor.
				if (this.stateEntered)
				{
					this.mainSprite.setFrames(PetState.laughFrames);
					this.mainSprite.transform = 0;
					this.animTime = Midlet.now;
					this.lastTouchTime = Midlet.now;
					this.stateEntered = false;
				}
				// Stroking lasts 8 seconds from entry. Moving the cursor outside the box from
				// tileX * 32 - 16 to (tileX + 2) * 32 horizontally, or from (tileY - 1) * 32 - 16
				// to (tileY + 1) * 32 vertically, ends it early. For example, tileX 10 allows x
				// from 304 to 384.
				if (Midlet.now - this.phaseStartTime <= 8000L)
				{
					if (Scene.cursorX < this.tileX * 32 - 16 || Scene.cursorX > (this.tileX + 2) * 32
							|| Scene.cursorY > (this.tileY + 1) * 32 || Scene.cursorY < (this.tileY - 1) * 32 - 16)
					{
						Scene.cursor.setFrame(5);
						this.lastTouchTime = 0L;
						setState((byte) 0);
					}
					if (Midlet.now - this.animTime > 83L)
					{
						if (Input.upPressed || Input.downPressed || Input.leftPressed || Input.rightPressed)
						{
							this.lastTouchTime = Midlet.now;
						}
						// The laugh animates only within 2 seconds of the last arrow-key press, so
						// the pet reacts only to active stroking.
						if (Midlet.now - this.lastTouchTime < 2000L)
						{
							this.mainSprite.nextFrame();
							this.animTime = Midlet.now;
						}
					}
					Scene.cursor.setFrame(15);
					Scene.hintText = Hud.texts[240];
					return;
				}
				Scene.cursor.setFrame(5);
				this.lastTouchTime = 0L;
				// A completed 8-second stroke adds 20% to stat 13 if it was below full. No upper
				// clamp is applied here.
				if (this.stats.values[13] < 1000000)
				{
					this.stats.values[13] += 200000;
				}
				setState((byte) 0);
				return;
			case 54:
				runAction((byte) 29, (byte) 12, PetState.lyingFrames, 10000L, (byte) 0, null, (byte) 0);
				return;
			case 55:
				runAction((byte) 4, (byte) 12, PetState.lyingFrames, 10000L, (byte) 2, null, (byte) 0);
				return;
			case 56:
				// Entered by direct assignment in the offline code, so stateEntered cannot be
				// relied on. The frames are set when the sprite does not already show them.
				if (this.mainSprite.frames != PetState.lieFrames)
				{
					this.mainSprite.setFrames(PetState.lieFrames);
					this.mainSprite.transform = 0;
				}
				if (Scene.cursorMode && Scene.cursorOnPet)
				{
					Scene.cursor.setFrame(5);
					Scene.hintText = Hud.texts[106];
					if (Input.firePressed)
					{
						Input.reset();
						setState((byte) 20);
					}
				}
				if (Midlet.now - this.animTime > 83L)
				{
					this.mainSprite.nextFrame();
					this.animTime = Midlet.now;
					return;
				}
				break;
			case 57:
				// The pet stands idle on its wander target until the user picks it up.
				if (this.stateEntered)
				{
					this.mainSprite.setFrames(PetState.washFrames);
					this.mainSprite.transform = 0;
					this.stateEntered = false;
				}
				if (Scene.cursorMode && Scene.cursorOnPet)
				{
					Scene.cursor.setFrame(5);
					Scene.hintText = Hud.texts[106];
					if (Input.firePressed)
					{
						Input.reset();
						setState((byte) 20);
					}
				}
				if (Midlet.now - this.animTime > 83L)
				{
					this.mainSprite.nextFrame();
					this.animTime = Midlet.now;
					return;
				}
				break;
			case 58:
				// States 58 to 70 play one animation at targetX and targetY, which the caller
				// fills by pickRandomTile or with a bowl tile, then return to state 0.
				runAction(this.targetX, this.targetY, PetState.yawnFrames, 6000L, (byte) 0, null, (byte) 0);
				return;
			case 59:
				runAction(this.targetX, this.targetY, PetState.sleepFrames, 6000L, (byte) 0, null, (byte) 0);
				// The sleep sound repeats every 1.4 seconds, but only once the pet has arrived
				// (stepPhase 2).
				if (Midlet.now - this.lastSignalTime > 1400L && this.stepPhase == 2 && !Hud.loopPlaying)
				{
					Hud.sound.play(this.useAltSkin ? 2 : 1, 1);
					this.lastSignalTime = Midlet.now;
					return;
				}
				break;
			case 60:
				runAction(this.targetX, this.targetY, PetState.sickFrames, 6000L, (byte) 0, null, (byte) 0);
				return;
			case 61:
				runAction(this.targetX, this.targetY, PetState.sleepyFrames, 6000L, (byte) 0, null, (byte) 0);
				if (Midlet.now - this.lastSignalTime > 600L && this.stepPhase == 2 && !Hud.loopPlaying)
				{
					Hud.sound.play(3, 1);
					this.lastSignalTime = Midlet.now;
					return;
				}
				break;
			case 62:
				runAction(this.targetX, this.targetY, PetState.drinkFrames2, 6000L, (byte) 0, null, (byte) 0);
				return;
			case 64:
				runAction(this.targetX, this.targetY, PetState.yawnFrames2, 6000L, (byte) 0, null, (byte) 0);
				return;
			case 65:
				runAction(this.targetX, this.targetY, PetState.lieFrames, 6000L, (byte) 0, null, (byte) 0);
				return;
			case 66:
				runAction(this.targetX, this.targetY, PetState.hitFrames, 10000L, (byte) 0, null, (byte) 0);
				return;
			case 67:
				runAction(this.targetX, this.targetY, PetState.cryingFrames, 6000L, (byte) 0, null, (byte) 0);
				return;
			case 68:
				runAction(this.targetX, this.targetY, PetState.tantrumFrames, 10000L, (byte) 0, null, (byte) 0);
				return;
			case 69:
				runAction(this.targetX, this.targetY, PetState.laughFrames, 6000L, (byte) 0, null, (byte) 0);
				return;
			case 70:
				runAction(this.targetX, this.targetY, PetState.drinkFrames2, 6000L, (byte) 0, null, (byte) 0);
				return;
			default:
				break;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Enters a given state. This will exit the current state.
	public final void setState(byte newState)
	{
		// Re-entering the same state resets nothing and only clears stateEntered. Callers that
		// want a restart, such as runAction, clear actionPending themselves.
		if (newState != this.state)
		{
			this.state = newState;
			this.actionPending = false;
			this.stepPhase = 0;
			this.phaseStartTime = Midlet.now;
			this.stateEntered = true;
			// Any thought-cloud icon disappears on every real state change.
			PetState.cloudIcon = -1;
			return;
		}
		this.stateEntered = false;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Completes a non-blocking action sequence to eat from the bowl.
	private void runFoodAction()
	{
		if (this.stepPhase == 0)
		{
			// The bowl stands at (55, 12), and icon 7 shows over the pet on the way.
			this.targetX = 55;
			this.targetY = 12;
			PetState.cloudIcon = 7;
			planPath(this.tileX, this.tileY, this.targetX, this.targetY);
			this.stepPhase = 1;
			return;
		}
		if (this.stepPhase == 1)
		{
			if (!advancePath())
			{
				// Arrival stamps the meal time for state 0's two-minute cooldown.
				this.lastActionTimes[0] = Midlet.now;
				PetState.cloudIcon = -1;
				final RoomObject bowl = Scene.findObject((byte) 26);
				// The first item of category 1 is eaten, and its index is kept in pendingItemIndex
				// for the end of the meal.
				for (byte index = 0; index < bowl.contents.size(); ++index)
				{
					final Item eaten = (Item) bowl.contents.elementAt(index);
					if (eaten.isCategory((byte) 1))
					{
						PetState.pendingItemIndex = index;
						this.phaseStartTime = Midlet.now;
						this.mainSprite.setFrames(PetState.mealFrames);
						this.mainSprite.transform = 0;
						this.animTime = Midlet.now;
						this.stepPhase = 2;
						return;
					}
				}
				// Hunger below full waits at the empty bowl. Full hunger leaves to eat an existing
				// food object (state 26) or to make one (state 25).
				if (this.stats.values[0] < 1000000)
				{
					this.phaseStartTime = Midlet.now;
					this.mainSprite.setFrames(PetState.bowlWaitFrames);
					this.mainSprite.transform = 0;
					this.animTime = Midlet.now;
					this.stepPhase = 2;
					return;
				}
				if (Scene.findObject((byte) 44) != null)
				{
					setState((byte) 26);
				}
				else
				{
					setState((byte) 25);
				}
			}
		}
		else if (this.stepPhase == 2)
		{
			// The meal or the wait ends 15 seconds after it started; a wait that finds food
			// restarts the timer below.
			if (Midlet.now - this.phaseStartTime > 15000L)
			{
				if (this.mainSprite.frames == PetState.mealFrames)
				{
					final RoomObject bowl = Scene.findObject((byte) 26);
					final Item eaten = (Item) bowl.contents.elementAt(PetState.pendingItemIndex);
					this.stats.apply(eaten);
					bowl.contents.removeElementAt(PetState.pendingItemIndex);
					// applyItemEffect uses the item's stat 0 value. A mood value that is full
					// afterwards adds item 77's stat 4 value to stat 4.
					applyItemEffect((byte) 0, eaten);
					if (this.moodValues[eaten.typeId] >= 1000000)
					{
						this.stats.values[4] += Item.create((byte) 77).values[4];
					}
					// The same type 30 and type 31 handling as the offline meal. index-- keeps the
					// scan on the element that moved into a removed slot.
					for (byte index = 0; index < bowl.contents.size(); ++index)
					{
						final Item rest = (Item) bowl.contents.elementAt(index);
						if (rest.typeId == 30)
						{
							rest.count--;
							this.lastCareTime = Midlet.now + 86400000L;
							if (rest.count <= 0)
							{
								bowl.contents.removeElementAt(index--);
							}
						}
						else if (rest.typeId == 31)
						{
							this.stats.apply(rest);
							bowl.contents.removeElementAt(index--);
						}
					}
					// The follow-up is chosen in this order: stat 4 at 75% or more vomits (state
					// 28), type 22 causes a tantrum (state 68), and otherwise the mood percentage
					// picks 69 (at most 0%), 6 (at most 50%) or 60. For example, a mood of 300000
					// is 30% and gives state 6.
					if (this.stats.values[4] >= 750000)
					{
						pickRandomTile();
						setState((byte) 28);
					}
					else if (eaten.typeId == 22)
					{
						setState((byte) 68);
					}
					else if (this.moodValues[eaten.typeId] * 100 / 1000000 <= 0)
					{
						this.targetX = 55;
						this.targetY = 12;
						setState((byte) 69);
					}
					else if (this.moodValues[eaten.typeId] * 100 / 1000000 <= 50)
					{
						this.targetX = 55;
						this.targetY = 12;
						setState((byte) 6);
					}
					else
					{
						this.targetX = 55;
						this.targetY = 12;
						setState((byte) 60);
						if (!Scene.hintShown[15])
						{
							Scene.showHint((short) 163);
							Scene.hintShown[15] = true;
						}
					}
					// The first completed meal shows hints 7 and 8 and, on tutorial step 1, grants
					// 50 money and advances to step 2.
					if (!Scene.hintShown[7])
					{
						Scene.showHint((short) 7);
						Scene.hintShown[7] = true;
						Scene.showHint((short) 8);
						Scene.hintShown[8] = true;
						if (Hud.tutorialStep == 1)
						{
							Hud.money += 50;
							Hud.tutorialStep = 2;
						}
					}
				}
				else
				{
					// Waited 15 seconds without food, so the pet leaves through state 70 at the
					// bowl tile.
					this.targetX = 55;
					this.targetY = 12;
					setState((byte) 70);
				}
			}
			// While waiting, the bowl is rescanned each tick. Food that appears switches to eating
			// and restarts the 15-second timer.
			if (this.mainSprite.frames == PetState.bowlWaitFrames)
			{
				final RoomObject bowl = Scene.findObject((byte) 26);
				for (byte index = 0; index < bowl.contents.size(); ++index)
				{
					final Item eaten = (Item) bowl.contents.elementAt(index);
					if (eaten.isCategory((byte) 1))
					{
						PetState.pendingItemIndex = index;
						this.phaseStartTime = Midlet.now;
						this.mainSprite.setFrames(PetState.mealFrames);
						this.mainSprite.transform = 0;
						this.animTime = Midlet.now;
						this.stepPhase = 2;
						return;
					}
				}
				// Waiting meows every 6 seconds; eating plays sound 7 every second.
				if (Midlet.now - this.lastSignalTime > 6000L && !Hud.loopPlaying)
				{
					Hud.sound.play(this.useAltSkin ? 2 : 1, 1);
					this.lastSignalTime = Midlet.now;
				}
			}
			else if (Midlet.now - this.lastSignalTime > 1000L && !Hud.loopPlaying)
			{
				Hud.sound.play(7, 1);
				this.lastSignalTime = Midlet.now;
			}
			if (Midlet.now - this.animTime > 83L)
			{
				this.mainSprite.nextFrame();
				this.animTime = Midlet.now;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Completes a non-blocking action sequence to drink.
	private void runDrinkAction()
	{
		if (this.stepPhase == 0)
		{
			// The water spot is (59, 12), and icon 6 shows over the pet on the way. The drinking
			// and waiting animations are mirrored (transform 2).
			this.targetX = 59;
			this.targetY = 12;
			PetState.cloudIcon = 6;
			planPath(this.tileX, this.tileY, this.targetX, this.targetY);
			this.stepPhase = 1;
			return;
		}
		if (this.stepPhase == 1)
		{
			if (!advancePath())
			{
				this.lastActionTimes[1] = Midlet.now;
				PetState.cloudIcon = -1;
				if (!Scene.hintShown[2])
				{
					Scene.showHint((short) 2);
					Scene.hintShown[2] = true;
				}
				final RoomObject bowl = Scene.findObject((byte) 26);
				for (byte index = 0; index < bowl.contents.size(); ++index)
				{
					final Item drink = (Item) bowl.contents.elementAt(index);
					// Only category 10 items count as drinks.
					if (drink.isCategory((byte) 10))
					{
						PetState.pendingItemIndex = index;
						this.phaseStartTime = Midlet.now;
						this.mainSprite.setFrames(PetState.drinkFrames);
						this.mainSprite.transform = 2;
						this.animTime = Midlet.now;
						this.stepPhase = 2;
						return;
					}
				}
				// Unless thirst is exactly full the pet waits at the bowl. A full thirst sends it
				// to drink at the other spot (state 24).
				if (this.stats.values[1] != 1000000)
				{
					this.phaseStartTime = Midlet.now;
					this.mainSprite.setFrames(PetState.bowlWaitFrames);
					this.mainSprite.transform = 2;
					this.animTime = Midlet.now;
					this.stepPhase = 2;
					return;
				}
				setState((byte) 24);
			}
		}
		else if (this.stepPhase == 2)
		{
			if (Midlet.now - this.phaseStartTime > 15000L)
			{
				if (this.mainSprite.frames == PetState.drinkFrames)
				{
					final RoomObject bowl = Scene.findObject((byte) 26);
					final Item drink = (Item) bowl.contents.elementAt(PetState.pendingItemIndex);
					this.stats.apply(drink);
					bowl.contents.removeElementAt(PetState.pendingItemIndex);
					// applyItemEffect uses the drink's stat 1 value, and a full mood afterwards
					// adds item 78's stat 4 value.
					applyItemEffect((byte) 1, drink);
					if (this.moodValues[drink.typeId] >= 1000000)
					{
						this.stats.values[4] += Item.create((byte) 78).values[4];
					}
					// The mood percentage picks the follow-up as for food: 69 at most 0%, 6 at
					// most 50%, otherwise 60 with hint 163 shown once.
					if (this.moodValues[drink.typeId] * 100 / 1000000 <= 0)
					{
						this.targetX = 59;
						this.targetY = 12;
						setState((byte) 69);
					}
					else if (this.moodValues[drink.typeId] * 100 / 1000000 <= 50)
					{
						this.targetX = 59;
						this.targetY = 12;
						setState((byte) 6);
					}
					else
					{
						this.targetX = 59;
						this.targetY = 12;
						setState((byte) 60);
						if (!Scene.hintShown[15])
						{
							Scene.showHint((short) 163);
							Scene.hintShown[15] = true;
						}
					}
				}
				else
				{
					this.targetX = 59;
					this.targetY = 12;
					setState((byte) 70);
				}
			}
			// As with food, a drink added while the pet waits is taken at once and restarts the
			// 15-second timer.
			if (this.mainSprite.frames == PetState.bowlWaitFrames)
			{
				final RoomObject bowl = Scene.findObject((byte) 26);
				for (byte index = 0; index < bowl.contents.size(); ++index)
				{
					final Item drink = (Item) bowl.contents.elementAt(index);
					if (drink.isCategory((byte) 10))
					{
						PetState.pendingItemIndex = index;
						this.phaseStartTime = Midlet.now;
						this.mainSprite.setFrames(PetState.drinkFrames);
						this.mainSprite.transform = 2;
						this.animTime = Midlet.now;
						this.stepPhase = 2;
						return;
					}
				}
				if (Midlet.now - this.lastSignalTime > 6000L && !Hud.loopPlaying)
				{
					Hud.sound.play(this.useAltSkin ? 2 : 1, 1);
					this.lastSignalTime = Midlet.now;
				}
			}
			else if (Midlet.now - this.lastSignalTime > 1000L && !Hud.loopPlaying)
			{
				Hud.sound.play(7, 1);
				this.lastSignalTime = Midlet.now;
			}
			if (Midlet.now - this.animTime > 83L)
			{
				this.mainSprite.nextFrame();
				this.animTime = Midlet.now;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Performs random idle tasks.
	private void chooseIdleAction()
	{
		// A single press older than 250 ms turns into stroking. A second press within 250 ms picks
		// the pet up. For example, a press at t with no second press starts state 53 on the first
		// tick after t + 250.
		if (this.lastTouchTime != 0L && Midlet.now - this.lastTouchTime > 250L)
		{
			setState((byte) 53);
			this.lastTouchTime = 0L;
			return;
		}
		if (Scene.cursorMode && Scene.cursorOnPet)
		{
			if (Input.firePressed)
			{
				Input.reset();
				if (this.lastTouchTime != 0L)
				{
					setState((byte) 20);
					this.lastTouchTime = 0L;
					return;
				}
				this.lastTouchTime = Midlet.now;
			}
			Scene.hintText = Hud.texts[240];
			Scene.cursor.setFrame(5);
		}
		// A ball object 40 in state 3 starts a chase. Toys 29, 35 and 61 in state 2 start state
		// 37. Each counts toward playCount, whose achievement unlocks at 100, and adds 1% to
		// activity stat 8 without a clamp.
		final RoomObject ball = Scene.findObject((byte) 40);
		if (ball != null && ball.state == 3)
		{
			this.targetObject = ball;
			setState((byte) 31);
			Scene.playCount++;
			this.stats.values[8] += 10000;
			return;
		}
		final RoomObject toy = Scene.findObject((byte) 29);
		if (toy != null && toy.state == 2)
		{
			this.targetObject = toy;
			if (toy.state == 2)
			{
				setState((byte) 37);
				Scene.playCount++;
				this.stats.values[8] += 10000;
				return;
			}
		}
		final RoomObject toyMouse = Scene.findObject((byte) 35);
		if (toyMouse != null && toyMouse.state == 2)
		{
			this.targetObject = toyMouse;
			if (toyMouse.state == 2)
			{
				setState((byte) 37);
				Scene.playCount++;
				this.stats.values[8] += 10000;
				return;
			}
		}
		final RoomObject fish = Scene.findObject((byte) 61);
		if (fish != null && fish.state == 2)
		{
			this.targetObject = fish;
			if (fish.state == 2)
			{
				setState((byte) 37);
				Scene.playCount++;
				this.stats.values[8] += 10000;
				return;
			}
		}
		// Until the idle delay from entering state 0 has passed, the current loop just animates.
		if (Midlet.now - this.phaseStartTime <= this.wanderDelay)
		{
			if (Midlet.now - this.animTime > 83L)
			{
				this.mainSprite.nextFrame();
				this.animTime = Midlet.now;
			}
			return;
		}
		// Once per stay in state 0, one of six rolls either picks a short idle animation (rolls 0
		// to 2) or keeps the current one. Setting wanderDelay to 0 marks this as done.
		if (this.wanderDelay != 0L)
		{
			final byte idleAction = (byte) Math.abs(Scene.random.nextInt() % 6);
			if (idleAction == 0)
			{
				if (this.useAltSkin)
				{
					this.mainSprite.setFrames(PetState.happyFrames2);
				}
				else
				{
					this.mainSprite.setFrames(PetState.happyFrames);
				}
			}
			else if (idleAction == 1)
			{
				if (this.useAltSkin)
				{
					this.mainSprite.setFrames(PetState.shakeFrames2);
				}
				else
				{
					this.mainSprite.setFrames(PetState.spinFrames);
				}
			}
			else if (idleAction == 2)
			{
				this.mainSprite.setFrames(PetState.boredFrames);
			}
			this.wanderDelay = 0L;
			return;
		}
		// A bigger action is chosen only when the current animation reaches its last frame.
		if (this.mainSprite.frameIndex < this.mainSprite.frames.length - 1)
		{
			if (Midlet.now - this.animTime > 83L)
			{
				this.mainSprite.nextFrame();
				this.animTime = Midlet.now;
			}
			return;
		}
		// One of 24 actions is rolled. A roll whose object is missing or whose condition fails
		// does nothing, and the same last-frame check lets the next tick roll again.
		final byte action = (byte) Math.abs(Scene.random.nextInt() % 24);
		switch (action)
		{
			case 0:
				if (this.isFilthy)
				{
					pickRandomTile();
					setState((byte) 29);
					return;
				}
				pickRandomTile();
				setState((byte) 6);
				return;
			case 1:
				if (Scene.findObject((byte) 6) != null)
				{
					setState((byte) 7);
					return;
				}
				break;
			case 2:
				if (Scene.findObject((byte) 18) != null)
				{
					setState((byte) 9);
					return;
				}
				break;
			case 3:
				// Climbing to the perch needs activity of at least 60%.
				if (this.stats.values[8] * 100 / 1000000 >= 60)
				{
					setState((byte) 51);
					return;
				}
				break;
			case 4:
				if (Scene.findObject((byte) 16) != null)
				{
					setState((byte) 30);
					return;
				}
				break;
			case 5:
				if (Scene.findObject((byte) 14) != null)
				{
					setState((byte) 11);
					return;
				}
				break;
			case 6:
				setState((byte) 18);
				return;
			case 7:
				if (Scene.findObject((byte) 7) != null)
				{
					setState((byte) 13);
					return;
				}
				break;
			case 8:
				if (Scene.findObject((byte) 19) != null)
				{
					setState((byte) 10);
					return;
				}
				break;
			case 9:
				if (Scene.findObject((byte) 9) != null)
				{
					setState((byte) 12);
					return;
				}
				break;
			case 10:
				if (Scene.findObject((byte) 29) != null)
				{
					this.targetObject = Scene.findObject((byte) 29);
					setState((byte) 35);
					return;
				}
				break;
			case 11:
				if (Scene.findObject((byte) 34) != null)
				{
					setState((byte) 38);
					return;
				}
				break;
			case 12:
				if (Scene.findObject((byte) 35) != null)
				{
					this.targetObject = Scene.findObject((byte) 35);
					setState((byte) 35);
					return;
				}
				break;
			case 13:
			{
				// Object 30 must still have more than one frame (state 47 reduces it to one) and
				// activity must be at least 60%.
				if (Scene.findObject((byte) 30).sprite.frames.length > 1 && this.stats.values[8] * 100 / 1000000 >= 60)
				{
					setState((byte) 47);
					return;
				}
				break;
			}
			case 14:
				if (Scene.findObject((byte) 32) != null)
				{
					setState((byte) 54);
					return;
				}
				break;
			case 15:
				if (Scene.findObject((byte) 62) != null)
				{
					setState((byte) 55);
					return;
				}
				break;
			case 16:
				pickRandomTile();
				setState((byte) 58);
				return;
			case 17:
				pickRandomTile();
				setState((byte) 59);
				return;
			case 18:
				pickRandomTile();
				setState((byte) 60);
				return;
			case 19:
				// These calmer animations only happen when activity is at most 30% or health at
				// most 50%.
				if (this.stats.values[8] * 100 / 1000000 > 30 && this.stats.values[12] * 100 / 1000000 > 50)
				{
					break;
				}
				pickRandomTile();
				setState((byte) 61);
				return;
			case 20:
				if (this.stats.values[8] * 100 / 1000000 > 30 && this.stats.values[12] * 100 / 1000000 > 50)
				{
					break;
				}
				pickRandomTile();
				setState((byte) 62);
				return;
			case 21:
				// These happen only when activity is at least 70% and health at least 75%.
				if (this.stats.values[8] * 100 / 1000000 >= 70 && this.stats.values[12] >= 750000)
				{
					pickRandomTile();
					setState((byte) 33);
					return;
				}
				break;
			case 22:
				if (this.stats.values[8] * 100 / 1000000 >= 70 && this.stats.values[12] >= 750000)
				{
					pickRandomTile();
					setState((byte) 64);
					return;
				}
				break;
			case 23:
				// Stat 2 at 50% or more sends the pet to state 67 on a random tile. This case has
				// no return but nothing follows the switch.
				if (this.stats.values[2] * 100 / 1000000 >= 50)
				{
					pickRandomTile();
					setState((byte) 67);
				}
				break;
			default:
				break;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Runs up to the target object and hits it.
	private void walkToTarget()
	{
		// Facing 2 dashes right and the second half mirrors it to the left. Both run a wind-up, a
		// dash at 80 / 3 hundredths per ms (about 267 px per second), and then a hit.
		if (PetState.facingDirection == 2)
		{
			if (this.stateEntered)
			{
				PetState.walkSubState = 0;
				this.mainSprite.setFrames(PetState.dashStartFrames);
				this.mainSprite.transform = 0;
				this.animTime = Midlet.now;
				this.stateEntered = false;
			}
			switch (PetState.walkSubState)
			{
				case 0:
					// The wind-up ends on its last frame and the dash starts with a fresh
					// lastStepTime, so the wind-up time adds no movement.
					if (this.mainSprite.frameIndex == this.mainSprite.frames.length - 1)
					{
						this.mainSprite.setFrames(PetState.dashFrames);
						this.mainSprite.transform = 0;
						PetState.walkSubState = 1;
						this.lastStepTime = Midlet.now;
						return;
					}
					if (Midlet.now - this.animTime > 83L)
					{
						this.mainSprite.nextFrame();
						this.animTime = Midlet.now;
						return;
					}
					break;
				case 1:
					if (Midlet.now - this.animTime > 83L)
					{
						this.mainSprite.nextFrame();
						this.animTime = Midlet.now;
					}
					this.offsetX = (int) (this.offsetX + (Midlet.now - this.lastStepTime) * 80L / 3L);
					this.lastStepTime = Midlet.now;
					if (this.offsetX / 100 >= 32)
					{
						this.tileX++;
						// The dash stops when the pet's column reaches the object's column, with
						// the offset zeroed on arrival.
						if (this.tileX >= this.targetObject.tileX)
						{
							this.offsetX = 0;
						}
						else
						{
							this.offsetX -= 3200;
						}
					}
					if (this.tileX >= this.targetObject.tileX)
					{
						this.mainSprite.setFrames(PetState.hitObjectFrames);
						this.mainSprite.transform = 0;
						PetState.walkSubState = 2;
						// It hits when the drawn gap is under 32 pixels. For example, the pet at
						// tile 10 offset 0 is at x 352 and the object at tile 10 offset 2700 is at
						// x 347, which is a hit. A hit sets the object's state to 0, and hitting
						// the ball (type 40) also stops the looping sound.
						if (Math.abs((this.tileX + 1) * 32 + this.offsetX / 100 - (this.targetObject.tileX * 32 + this.targetObject.offsetX / 100)) < 32)
						{
							this.targetObject.state = 0;
							if (this.targetObject.typeId == 40)
							{
								Hud.sound.stop();
								Hud.loopPlaying = false;
								return;
							}
							break;
						}
						// A miss is followed by state 34 about one time in three, or by another
						// chase (state 31).
						if (Scene.random.nextInt() % 3 == 0)
						{
							setState((byte) 34);
							return;
						}
						setState((byte) 31);
						return;
					}
					break;
				case 2:
					if (this.mainSprite.frameIndex == this.mainSprite.frames.length - 1)
					{
						// When the hit animation ends, the object loses a bounce and the pet does
						// state 33 where it stands.
						this.targetObject.bounces--;
						this.targetX = this.tileX;
						this.targetY = this.tileY;
						setState((byte) 33);
					}
					if (Midlet.now - this.animTime > 83L)
					{
						this.mainSprite.nextFrame();
						this.animTime = Midlet.now;
					}
					break;
				default:
					break;
			}
			return;
		}
		if (this.stateEntered)
		{
			PetState.walkSubState = 0;
			this.mainSprite.setFrames(PetState.dashStartFrames);
			this.mainSprite.transform = 2;
			this.animTime = Midlet.now;
			this.stateEntered = false;
		}
		switch (PetState.walkSubState)
		{
			case 0:
				if (this.mainSprite.frameIndex == this.mainSprite.frames.length - 1)
				{
					this.mainSprite.setFrames(PetState.dashFrames);
					this.mainSprite.transform = 2;
					PetState.walkSubState = 1;
					this.lastStepTime = Midlet.now;
					return;
				}
				if (Midlet.now - this.animTime > 83L)
				{
					this.mainSprite.nextFrame();
					this.animTime = Midlet.now;
					return;
				}
				break;
			case 1:
				if (Midlet.now - this.animTime > 83L)
				{
					this.mainSprite.nextFrame();
					this.animTime = Midlet.now;
				}
				this.offsetX = (int) (this.offsetX - (Midlet.now - this.lastStepTime) * 80L / 3L);
				this.lastStepTime = Midlet.now;
				if (this.offsetX / 100 <= -32)
				{
					this.tileX--;
					// The leftward dash stops one column before the object's column, because the
					// pet sprite is drawn one tile to the right.
					if (this.tileX <= this.targetObject.tileX - 1)
					{
						this.offsetX = 0;
					}
					else
					{
						this.offsetX += 3200;
					}
				}
				if (this.tileX <= this.targetObject.tileX - 1)
				{
					this.mainSprite.setFrames(PetState.hitObjectFrames);
					this.mainSprite.transform = 0;
					PetState.walkSubState = 2;
					if (Math.abs((this.tileX + 1) * 32 + this.offsetX / 100 - (this.targetObject.tileX * 32 + this.targetObject.offsetX / 100)) < 32)
					{
						this.targetObject.state = 0;
						if (this.targetObject.typeId == 40)
						{
							Hud.sound.stop();
							Hud.loopPlaying = false;
							return;
						}
						break;
					}
					if (Scene.random.nextInt() % 3 == 0)
					{
						setState((byte) 34);
						return;
					}
					setState((byte) 31);
					return;
				}
				break;
			case 2:
				if (this.mainSprite.frameIndex == this.mainSprite.frames.length - 1)
				{
					this.targetObject.bounces--;
					this.targetX = this.tileX;
					this.targetY = this.tileY;
					setState((byte) 33);
				}
				if (Midlet.now - this.animTime > 83L)
				{
					this.mainSprite.nextFrame();
					this.animTime = Midlet.now;
				}
				break;
			default:
				break;
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Moves one step along the planned path.
	// Returns false when the path is finished.
	private boolean advancePath()
	{
		// A path of one node means the pet already stands on the target, so advancePath returns
		// false at once, as it does with no path.
		if (this.pathNodes != null && this.pathNodes.length > 1)
		{
			byte direction;
			// The next node and direction are fetched only after a tile boundary, a finished pause
			// or a landing. In between, the stored moveDirection continues.
			if (this.needNextNode)
			{
				++this.pathIndex;
				direction = computeTurnDirection();
				this.needNextNode = false;
				this.lastStepTime = Midlet.now;
			}
			else
			{
				direction = PetState.moveDirection;
			}
			switch (direction)
			{
				case 0:
					// Direction 0 means no further node, which is the arrival signal for callers.
					return false;
				case 1: // Left
					// A new direction restarts the animation with offsets zeroed; a continuing one
					// only advances frames every 83 ms.
					if (PetState.moveDirection != 1)
					{
						PetState.moveDirection = 1;
						if (this.useRunSprite)
						{
							this.mainSprite.setFrames(PetState.runSideFrames);
						}
						else
						{
							this.mainSprite.setFrames(PetState.walkSideFrames);
						}
						this.mainSprite.transform = 2;
						this.animTime = Midlet.now;
						this.offsetX = 0;
						this.offsetY = 0;
					}
					else if (Midlet.now - this.animTime > 83L)
					{
						this.mainSprite.nextFrame();
						this.animTime = Midlet.now;
					}
					// The footstep sound repeats every 600 ms while running. Left moves skip it in
					// the dash state 32.
					if (this.useRunSprite && this.state != 32 && Midlet.now - this.lastSignalTime > 600L && !Hud.loopPlaying)
					{
						Hud.sound.play(6, 1);
						this.lastSignalTime = Midlet.now;
					}
					if (this.useRunSprite)
					{
						// Running moves 80 / 7 and walking 80 / 10 hundredths per ms, so a
						// 32-pixel tile takes about 280 or 400 ms.
						this.offsetX = (int) (this.offsetX - (Midlet.now - this.lastStepTime) * 80L / 7L);
					}
					else
					{
						this.offsetX = (int) (this.offsetX - (Midlet.now - this.lastStepTime) * 80L / 10L);
					}
					this.lastStepTime = Midlet.now;
					// Crossing a full tile left moves the column. The remainder carries over,
					// unless the column equals the final target column, where the offset is
					// zeroed. For example, -3300 becomes column - 1 with offset -100.
					if (this.offsetX / 100 <= -32)
					{
						this.needNextNode = true;
						this.tileX--;
						if (this.tileX == this.targetX)
						{
							this.offsetX = 0;
						}
						else
						{
							this.offsetX += 3200;
						}
					}
					return true;
				case 2: // Right
					if (PetState.moveDirection != 2)
					{
						PetState.moveDirection = 2;
						if (this.useRunSprite)
						{
							this.mainSprite.setFrames(PetState.runSideFrames);
						}
						else
						{
							this.mainSprite.setFrames(PetState.walkSideFrames);
						}
						this.mainSprite.transform = 0;
						this.animTime = Midlet.now;
						this.offsetX = 0;
						this.offsetY = 0;
					}
					else if (Midlet.now - this.animTime > 83L)
					{
						this.mainSprite.nextFrame();
						this.animTime = Midlet.now;
					}
					if (this.useRunSprite && Midlet.now - this.lastSignalTime > 600L && !Hud.loopPlaying)
					{
						Hud.sound.play(6, 1);
						this.lastSignalTime = Midlet.now;
					}
					if (this.useRunSprite)
					{
						this.offsetX = (int) (this.offsetX + (Midlet.now - this.lastStepTime) * 80L / 7L);
					}
					else
					{
						this.offsetX = (int) (this.offsetX + (Midlet.now - this.lastStepTime) * 80L / 10L);
					}
					this.lastStepTime = Midlet.now;
					if (this.offsetX / 100 >= 32)
					{
						this.needNextNode = true;
						this.tileX++;
						if (this.tileX == this.targetX)
						{
							this.offsetX = 0;
						}
						else
						{
							this.offsetX -= 3200;
						}
					}
					return true;
				case 3: // Up
					if (PetState.moveDirection != 3)
					{
						PetState.moveDirection = 3;
						if (this.useRunSprite)
						{
							this.mainSprite.setFrames(PetState.runUpFrames);
						}
						else
						{
							this.mainSprite.setFrames(PetState.walkUpFrames);
						}
						this.mainSprite.transform = 0;
						this.animTime = Midlet.now;
						this.offsetX = 0;
						this.offsetY = 0;
					}
					else if (Midlet.now - this.animTime > 83L)
					{
						this.mainSprite.nextFrame();
						this.animTime = Midlet.now;
					}
					if (this.useRunSprite && Midlet.now - this.lastSignalTime > 600L && !Hud.loopPlaying)
					{
						Hud.sound.play(6, 1);
						this.lastSignalTime = Midlet.now;
					}
					if (this.useRunSprite)
					{
						this.offsetY = (int) (this.offsetY - (Midlet.now - this.lastStepTime) * 80L / 7L);
					}
					else
					{
						this.offsetY = (int) (this.offsetY - (Midlet.now - this.lastStepTime) * 80L / 10L);
					}
					this.lastStepTime = Midlet.now;
					if (this.offsetY / 100 <= -32)
					{
						this.needNextNode = true;
						this.tileY--;
						if (this.tileY == this.targetY)
						{
							this.offsetY = 0;
						}
						else
						{
							this.offsetY += 3200;
						}
					}
					return true;
				case 4: // Down
					if (PetState.moveDirection != 4)
					{
						PetState.moveDirection = 4;
						if (this.useRunSprite)
						{
							this.mainSprite.setFrames(PetState.runDownFrames);
							// Starting to run downward plays the footstep at once, besides the
							// timed repeats.
							if (!Hud.loopPlaying)
							{
								Hud.sound.play(6, 1);
							}
						}
						else
						{
							this.mainSprite.setFrames(PetState.walkDownFrames);
						}
						this.mainSprite.transform = 0;
						this.animTime = Midlet.now;
						this.offsetX = 0;
						this.offsetY = 0;
					}
					else if (Midlet.now - this.animTime > 83L)
					{
						this.mainSprite.nextFrame();
						this.animTime = Midlet.now;
					}
					// Unlike the other directions, the repeat timer restarts even when the looping
					// sound blocks playback.
					if (this.useRunSprite && Midlet.now - this.lastSignalTime > 600L)
					{
						if (!Hud.loopPlaying)
						{
							Hud.sound.play(6, 1);
						}
						this.lastSignalTime = Midlet.now;
					}
					if (this.useRunSprite)
					{
						this.offsetY = (int) (this.offsetY + (Midlet.now - this.lastStepTime) * 80L / 7L);
					}
					else
					{
						this.offsetY = (int) (this.offsetY + (Midlet.now - this.lastStepTime) * 80L / 10L);
					}
					this.lastStepTime = Midlet.now;
					if (this.offsetY / 100 >= 32)
					{
						this.needNextNode = true;
						this.tileY++;
						if (this.tileY == this.targetY)
						{
							this.offsetY = 0;
						}
						else
						{
							this.offsetY -= 3200;
						}
					}
					return true;
				case 5: // Short turn pause
					// Pauses 5 to 8 zero the offsets on the first tick, show a standing pose on
					// later ticks, and after 83 ms step pathIndex back. The refetch then re-reads
					// the same node and, with moveDirection now 5 to 8, computeTurnDirection
					// returns the real direction.
					if (PetState.moveDirection != 5)
					{
						PetState.moveDirection = 5;
						this.animTime = Midlet.now;
						this.offsetX = 0;
						this.offsetY = 0;
					}
					else
					{
						this.mainSprite.setFrames(PetState.idleFrames);
						this.mainSprite.transform = 0;
					}
					if (Midlet.now - this.animTime > 83L)
					{
						--this.pathIndex;
						this.needNextNode = true;
					}
					return true;
				case 6:
					if (PetState.moveDirection != 6)
					{
						PetState.moveDirection = 6;
						this.animTime = Midlet.now;
						this.offsetX = 0;
						this.offsetY = 0;
					}
					else
					{
						this.mainSprite.setFrames(PetState.blinkFrames);
						this.mainSprite.transform = 0;
					}
					if (Midlet.now - this.animTime > 83L)
					{
						--this.pathIndex;
						this.needNextNode = true;
					}
					return true;
				case 7:
					if (PetState.moveDirection != 7)
					{
						PetState.moveDirection = 7;
						this.animTime = Midlet.now;
						this.offsetX = 0;
						this.offsetY = 0;
					}
					else
					{
						this.mainSprite.setFrames(PetState.idleFrames);
						this.mainSprite.transform = 2;
					}
					if (Midlet.now - this.animTime > 83L)
					{
						--this.pathIndex;
						this.needNextNode = true;
					}
					return true;
				case 8:
					if (PetState.moveDirection != 8)
					{
						PetState.moveDirection = 8;
						this.animTime = Midlet.now;
						this.offsetX = 0;
						this.offsetY = 0;
					}
					else
					{
						this.mainSprite.setFrames(PetState.blinkFrames);
						this.mainSprite.transform = 2;
					}
					if (Midlet.now - this.animTime > 83L)
					{
						--this.pathIndex;
						this.needNextNode = true;
					}
					return true;
				case 10: // Jump up and right
					// Diagonal jumps follow link edges. The start frames play once, then the pet
					// flies toward the next node, then the landing frames play before the next
					// node is fetched.
					if (PetState.moveDirection != 10)
					{
						PetState.moveDirection = 10;
						PetState.walkSubState = 0;
						this.mainSprite.setFrames(PetState.jumpUpStartFrames);
						this.mainSprite.transform = 0;
						this.animTime = Midlet.now;
						this.offsetX = 0;
						this.offsetY = 0;
						if (!Hud.loopPlaying)
						{
							Hud.sound.play(9, 1);
						}
					}
					switch (PetState.walkSubState)
					{
						case 0:
							if (this.mainSprite.frameIndex == this.mainSprite.frames.length - 1)
							{
								this.mainSprite.setFrames(PetState.jumpUpFrames);
								this.mainSprite.transform = 0;
								PetState.walkSubState = 1;
								return true;
							}
							if (Midlet.now - this.animTime > 83L)
							{
								this.mainSprite.nextFrame();
								this.animTime = Midlet.now;
							}
							return true;
						case 1:
						{
							if (Midlet.now - this.animTime > 83L)
							{
								this.mainSprite.nextFrame();
								this.animTime = Midlet.now;
							}
							// The flight is split between the axes in proportion to each axis's
							// distance. For example, a link from column 4, row 6 to column 7, row
							// 1 gives distX 3 and distY 5, so shareX is 37 and shareY 62. Over 30
							// ms that moves 296 hundredths right and 496 up.
							int distX = this.pathNodes[this.pathIndex + 1][1] - this.pathNodes[this.pathIndex][1];
							int distY = this.pathNodes[this.pathIndex][0] - this.pathNodes[this.pathIndex + 1][0];
							int shareX = distX * 100 / (distX + distY);
							int shareY = distY * 100 / (distX + distY);
							// An axis stops moving once its tile coordinate matches the next
							// node's.
							if (this.tileX != this.pathNodes[this.pathIndex + 1][1])
							{
								this.offsetX += (int) (shareX * (Midlet.now - this.lastStepTime) * 80L / 300L);
							}
							if (this.tileY != this.pathNodes[this.pathIndex + 1][0])
							{
								this.offsetY -= (int) (shareY * (Midlet.now - this.lastStepTime) * 80L / 300L);
							}
							this.lastStepTime = Midlet.now;
							if (this.offsetX / 100 >= 32)
							{
								this.tileX++;
								if (this.tileX == this.pathNodes[this.pathIndex + 1][1])
								{
									this.offsetX = 0;
								}
								else
								{
									this.offsetX -= 3200;
								}
							}
							if (this.offsetY / 100 <= -32)
							{
								this.tileY--;
								if (this.tileY == this.pathNodes[this.pathIndex + 1][0])
								{
									this.offsetY = 0;
								}
								else
								{
									this.offsetY += 3200;
								}
							}
							// Landing happens when both tile coordinates match the next node. The
							// sound plays and the end frames start.
							if (this.tileX == this.pathNodes[this.pathIndex + 1][1] && this.tileY == this.pathNodes[this.pathIndex + 1][0])
							{
								this.mainSprite.setFrames(PetState.jumpUpEndFrames);
								this.mainSprite.transform = 0;
								PetState.walkSubState = 2;
								if (!Hud.loopPlaying)
								{
									Hud.sound.play(4, 1);
								}
							}
							return true;
						}
						case 2:
							if (this.mainSprite.frameIndex == this.mainSprite.frames.length - 1)
							{
								// The next node is fetched only after the landing frames end.
								this.needNextNode = true;
								return true;
							}
							if (Midlet.now - this.animTime > 83L)
							{
								this.mainSprite.nextFrame();
								this.animTime = Midlet.now;
							}
							return true;
						default:
							return true;
					}
				case 11: // Jump down and right
					if (PetState.moveDirection != 11)
					{
						PetState.moveDirection = 11;
						PetState.walkSubState = 0;
						this.mainSprite.setFrames(PetState.jumpDownStartFrames);
						this.mainSprite.transform = 0;
						this.animTime = Midlet.now;
						this.offsetX = 0;
						this.offsetY = 0;
						if (!Hud.loopPlaying)
						{
							Hud.sound.play(9, 1);
						}
					}
					switch (PetState.walkSubState)
					{
						case 0:
							if (this.mainSprite.frameIndex == this.mainSprite.frames.length - 1)
							{
								this.mainSprite.setFrames(PetState.jumpDownFrames);
								this.mainSprite.transform = 0;
								PetState.walkSubState = 1;
								return true;
							}
							if (Midlet.now - this.animTime > 83L)
							{
								this.mainSprite.nextFrame();
								this.animTime = Midlet.now;
							}
							return true;
						case 1:
						{
							if (Midlet.now - this.animTime > 83L)
							{
								this.mainSprite.nextFrame();
								this.animTime = Midlet.now;
							}
							// Jumping down moves the row in the other direction, so both distances
							// stay positive for the shares.
							int distX = this.pathNodes[this.pathIndex + 1][1] - this.pathNodes[this.pathIndex][1];
							int distY = this.pathNodes[this.pathIndex + 1][0] - this.pathNodes[this.pathIndex][0];
							int shareX = distX * 100 / (distX + distY);
							int shareY = distY * 100 / (distX + distY);
							if (this.tileX != this.pathNodes[this.pathIndex + 1][1])
							{
								this.offsetX += (int) (shareX * (Midlet.now - this.lastStepTime) * 80L / 300L);
							}
							if (this.tileY != this.pathNodes[this.pathIndex + 1][0])
							{
								this.offsetY += (int) (shareY * (Midlet.now - this.lastStepTime) * 80L / 300L);
							}
							this.lastStepTime = Midlet.now;
							if (this.offsetX / 100 >= 32)
							{
								this.tileX++;
								if (this.tileX == this.pathNodes[this.pathIndex + 1][1])
								{
									this.offsetX = 0;
								}
								else
								{
									this.offsetX -= 3200;
								}
							}
							if (this.offsetY / 100 >= 32)
							{
								this.tileY++;
								if (this.tileY == this.pathNodes[this.pathIndex + 1][0])
								{
									this.offsetY = 0;
								}
								else
								{
									this.offsetY -= 3200;
								}
							}
							if (this.tileX == this.pathNodes[this.pathIndex + 1][1] && this.tileY == this.pathNodes[this.pathIndex + 1][0])
							{
								this.mainSprite.setFrames(PetState.jumpDownEndFrames);
								this.mainSprite.transform = 0;
								PetState.walkSubState = 2;
								if (!Hud.loopPlaying)
								{
									Hud.sound.play(4, 1);
								}
							}
							return true;
						}
						case 2:
							if (this.mainSprite.frameIndex == this.mainSprite.frames.length - 1)
							{
								this.needNextNode = true;
								return true;
							}
							if (Midlet.now - this.animTime > 83L)
							{
								this.mainSprite.nextFrame();
								this.animTime = Midlet.now;
							}
							return true;
						default:
							return true;
					}
				case 12: // Jump up and left
					if (PetState.moveDirection != 12)
					{
						PetState.moveDirection = 12;
						PetState.walkSubState = 0;
						this.mainSprite.setFrames(PetState.jumpUpStartFrames);
						this.mainSprite.transform = 2;
						this.animTime = Midlet.now;
						this.offsetX = 0;
						this.offsetY = 0;
						if (!Hud.loopPlaying)
						{
							Hud.sound.play(9, 1);
						}
					}
					switch (PetState.walkSubState)
					{
						case 0:
							if (this.mainSprite.frameIndex == this.mainSprite.frames.length - 1)
							{
								this.mainSprite.setFrames(PetState.jumpUpFrames);
								this.mainSprite.transform = 2;
								PetState.walkSubState = 1;
								return true;
							}
							if (Midlet.now - this.animTime > 83L)
							{
								this.mainSprite.nextFrame();
								this.animTime = Midlet.now;
							}
							return true;
						case 1:
						{
							if (Midlet.now - this.animTime > 83L)
							{
								this.mainSprite.nextFrame();
								this.animTime = Midlet.now;
							}
							// Jumping left reverses the column distance so the shares stay
							// positive.
							int distX = this.pathNodes[this.pathIndex][1] - this.pathNodes[this.pathIndex + 1][1];
							int distY = this.pathNodes[this.pathIndex][0] - this.pathNodes[this.pathIndex + 1][0];
							int shareX = distX * 100 / (distX + distY);
							int shareY = distY * 100 / (distX + distY);
							if (this.tileX != this.pathNodes[this.pathIndex + 1][1])
							{
								this.offsetX -= (int) (shareX * (Midlet.now - this.lastStepTime) * 80L / 300L);
							}
							if (this.tileY != this.pathNodes[this.pathIndex + 1][0])
							{
								this.offsetY -= (int) (shareY * (Midlet.now - this.lastStepTime) * 80L / 300L);
							}
							this.lastStepTime = Midlet.now;
							if (this.offsetX / 100 <= -32)
							{
								this.tileX--;
								if (this.tileX == this.pathNodes[this.pathIndex + 1][1])
								{
									this.offsetX = 0;
								}
								else
								{
									this.offsetX += 3200;
								}
							}
							if (this.offsetY / 100 <= -32)
							{
								this.tileY--;
								if (this.tileY == this.pathNodes[this.pathIndex + 1][0])
								{
									this.offsetY = 0;
								}
								else
								{
									this.offsetY += 3200;
								}
							}
							if (this.tileX == this.pathNodes[this.pathIndex + 1][1] && this.tileY == this.pathNodes[this.pathIndex + 1][0])
							{
								this.mainSprite.setFrames(PetState.jumpUpEndFrames);
								this.mainSprite.transform = 2;
								PetState.walkSubState = 2;
								if (!Hud.loopPlaying)
								{
									Hud.sound.play(4, 1);
								}
							}
							return true;
						}
						case 2:
							if (this.mainSprite.frameIndex == this.mainSprite.frames.length - 1)
							{
								this.needNextNode = true;
								return true;
							}
							if (Midlet.now - this.animTime > 83L)
							{
								this.mainSprite.nextFrame();
								this.animTime = Midlet.now;
							}
							return true;
						default:
							return true;
					}
				case 13: // Jump down and left
					if (PetState.moveDirection != 13)
					{
						PetState.moveDirection = 13;
						PetState.walkSubState = 0;
						this.mainSprite.setFrames(PetState.jumpDownStartFrames);
						this.mainSprite.transform = 2;
						this.animTime = Midlet.now;
						this.offsetX = 0;
						this.offsetY = 0;
						if (!Hud.loopPlaying)
						{
							Hud.sound.play(9, 1);
						}
					}
					switch (PetState.walkSubState)
					{
						case 0:
							if (this.mainSprite.frameIndex == this.mainSprite.frames.length - 1)
							{
								this.mainSprite.setFrames(PetState.jumpDownFrames);
								this.mainSprite.transform = 2;
								PetState.walkSubState = 1;
								return true;
							}
							if (Midlet.now - this.animTime > 83L)
							{
								this.mainSprite.nextFrame();
								this.animTime = Midlet.now;
							}
							return true;
						case 1:
						{
							if (Midlet.now - this.animTime > 83L)
							{
								this.mainSprite.nextFrame();
								this.animTime = Midlet.now;
							}
							int distX = this.pathNodes[this.pathIndex][1] - this.pathNodes[this.pathIndex + 1][1];
							int distY = this.pathNodes[this.pathIndex + 1][0] - this.pathNodes[this.pathIndex][0];
							int shareX = distX * 100 / (distX + distY);
							int shareY = distY * 100 / (distX + distY);
							if (this.tileX != this.pathNodes[this.pathIndex + 1][1])
							{
								this.offsetX -= (int) (shareX * (Midlet.now - this.lastStepTime) * 80L / 300L);
							}
							if (this.tileY != this.pathNodes[this.pathIndex + 1][0])
							{
								this.offsetY += (int) (shareY * (Midlet.now - this.lastStepTime) * 80L / 300L);
							}
							this.lastStepTime = Midlet.now;
							if (this.offsetX / 100 <= -32)
							{
								this.tileX--;
								if (this.tileX == this.pathNodes[this.pathIndex + 1][1])
								{
									this.offsetX = 0;
								}
								else
								{
									this.offsetX += 3200;
								}
							}
							if (this.offsetY / 100 >= 32)
							{
								this.tileY++;
								if (this.tileY == this.pathNodes[this.pathIndex + 1][0])
								{
									this.offsetY = 0;
								}
								else
								{
									this.offsetY -= 3200;
								}
							}
							if (this.tileX == this.pathNodes[this.pathIndex + 1][1] && this.tileY == this.pathNodes[this.pathIndex + 1][0])
							{
								this.mainSprite.setFrames(PetState.jumpDownEndFrames);
								this.mainSprite.transform = 2;
								PetState.walkSubState = 2;
								if (!Hud.loopPlaying)
								{
									Hud.sound.play(4, 1);
								}
							}
							return true;
						}
						case 2:
							if (this.mainSprite.frameIndex == this.mainSprite.frames.length - 1)
							{
								this.needNextNode = true;
								return true;
							}
							if (Midlet.now - this.animTime > 83L)
							{
								this.mainSprite.nextFrame();
								this.animTime = Midlet.now;
							}
							return true;
						default:
							return true;
					}
				default:
					return false;
			}
		}
		return false;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Picks the movement towards the next path node; inserts a short turn
	// pause when the direction changes between horizontal and vertical.
	private byte computeTurnDirection()
	{
		// Skips the -1 slots at the front that tracePath leaves unfilled when a link step lowers
		// the cost by more than one.
		while (this.pathIndex < this.pathNodes.length
				&& (this.pathNodes[this.pathIndex][0] < 0 || this.pathNodes[this.pathIndex][1] < 0))
		{
			++this.pathIndex;
		}
		// Node 0 holds the row and node 1 the column. Two nodes differing in both are a link jump,
		// coded 10 to 13 by the direction of each axis.
		if (this.pathIndex < this.pathNodes.length - 1)
		{
			if (this.pathNodes[this.pathIndex][1] < this.pathNodes[this.pathIndex + 1][1] && this.pathNodes[this.pathIndex][0] > this.pathNodes[this.pathIndex + 1][0])
			{
				return 10;
			}
			if (this.pathNodes[this.pathIndex][1] < this.pathNodes[this.pathIndex + 1][1] && this.pathNodes[this.pathIndex][0] < this.pathNodes[this.pathIndex + 1][0])
			{
				return 11;
			}
			if (this.pathNodes[this.pathIndex][1] > this.pathNodes[this.pathIndex + 1][1] && this.pathNodes[this.pathIndex][0] > this.pathNodes[this.pathIndex + 1][0])
			{
				return 12;
			}
			if (this.pathNodes[this.pathIndex][1] > this.pathNodes[this.pathIndex + 1][1] && this.pathNodes[this.pathIndex][0] < this.pathNodes[this.pathIndex + 1][0])
			{
				return 13;
			}
			// A horizontal step right after a vertical move inserts pause 7 (from up) or 8 (from
			// down). The next fetch, seeing the pause code, returns 2.
			if (this.pathNodes[this.pathIndex][1] < this.pathNodes[this.pathIndex + 1][1])
			{
				if (PetState.moveDirection == 3)
				{
					return 7;
				}
				if (PetState.moveDirection == 4)
				{
					return 8;
				}
				if (PetState.moveDirection == 7)
				{
					return 2;
				}
				if (PetState.moveDirection == 8)
				{
					return 2;
				}
				return 2;
			}
			// A step left after up inserts pause 5, and after down pause 6, before returning 1.
			if (this.pathNodes[this.pathIndex][1] > this.pathNodes[this.pathIndex + 1][1])
			{
				if (PetState.moveDirection == 3)
				{
					return 5;
				}
				if (PetState.moveDirection == 4)
				{
					return 6;
				}
				if (PetState.moveDirection == 5)
				{
					return 1;
				}
				if (PetState.moveDirection == 6)
				{
					return 1;
				}
				return 1;
			}
			// A step down after left inserts pause 6, and after right pause 8.
			if (this.pathNodes[this.pathIndex][0] < this.pathNodes[this.pathIndex + 1][0])
			{
				if (PetState.moveDirection == 1)
				{
					return 6;
				}
				if (PetState.moveDirection == 2)
				{
					return 8;
				}
				if (PetState.moveDirection == 6)
				{
					return 4;
				}
				if (PetState.moveDirection == 8)
				{
					return 4;
				}
				return 4;
			}
			// A step up after left inserts pause 5, and after right pause 7.
			if (this.pathNodes[this.pathIndex][0] > this.pathNodes[this.pathIndex + 1][0])
			{
				if (PetState.moveDirection == 1)
				{
					return 5;
				}
				if (PetState.moveDirection == 2)
				{
					return 7;
				}
				if (PetState.moveDirection == 5)
				{
					return 3;
				}
				if (PetState.moveDirection == 7)
				{
					return 3;
				}
				return 3;
			}
			// Equal nodes, or no node after this one, mean the path is finished.
			return 0;
		}
		return 0;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// This adds the delta time from the last visit to all stored times.
	public final void advanceTimers(long deltaFromSuspend)
	{
		// Shifting these stamps by the suspended time keeps frame, movement, phase and stat timers
		// from counting the pause as elapsed.
		this.animTime += deltaFromSuspend;
		this.lastStepTime += deltaFromSuspend;
		this.phaseStartTime += deltaFromSuspend;
		PetState.lastStatTick += deltaFromSuspend;
		this.lastCareTime += deltaFromSuspend;
		this.lastIncomeTime += deltaFromSuspend;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Calculates a path from the cat to the target.
	private void planPath(byte fromX, byte fromY, byte toX, byte toY)
	{
		// The grid is rebuilt from Scene.walkable on every call, so the flood sees the current
		// room.
		for (short y = 0; y < 15; ++y)
		{
			for (short x = 0; x < 75; ++x)
			{
				if (!Scene.walkable[y][x])
				{
					PetState.pathCost[y][x] = -1;
				}
				else
				{
					PetState.pathCost[y][x] = 0;
				}
			}
		}
		short depth = 1;
		// The start tile costs 1, so a target d orthogonal steps away gets cost d + 1 and a path
		// of d + 1 nodes.
		PetState.pathCost[fromY][fromX] = 1;
		// Two frontier buffers of 20 tiles alternate each round and link landings wait in a buffer
		// of 40. The flood assumes no round produces more than that.
		byte[][] current = new byte[20][2];
		byte[][] next = new byte[20][2];
		byte[][] pending = new byte[40][2];
		next[0][0] = fromX;
		next[0][1] = fromY;
		byte nextCount = 1;
		byte pendingCount = 0;
		short maxCost = 0;
		do
		{
			byte[][] swap = current;
			current = next;
			next = swap;
			byte count = nextCount;
			nextCount = 0;
			for (byte index = 0; index < count; ++index)
			{
				// Each neighbour is claimed with cost depth + 1 if unreached, or if a link landing
				// had reached it at a higher cost.
				if (current[index][0] > 0
						&& (pathCost[current[index][1]][current[index][0] - 1] == 0 || pathCost[current[index][1]][current[index][0] - 1] > depth + 1))
				{
					pathCost[current[index][1]][current[index][0] - 1] = (short) (depth + 1);
					next[nextCount][0] = (byte) (current[index][0] - 1);
					next[nextCount][1] = current[index][1];
					nextCount++;
				}
				if (current[index][1] > 0
						&& (pathCost[current[index][1] - 1][current[index][0]] == 0 || pathCost[current[index][1] - 1][current[index][0]] > depth + 1))
				{
					pathCost[current[index][1] - 1][current[index][0]] = (short) (depth + 1);
					next[nextCount][0] = current[index][0];
					next[nextCount][1] = (byte) (current[index][1] - 1);
					nextCount++;
				}
				if (current[index][0] < 74
						&& (pathCost[current[index][1]][current[index][0] + 1] == 0 || pathCost[current[index][1]][current[index][0] + 1] > depth + 1))
				{
					pathCost[current[index][1]][current[index][0] + 1] = (short) (depth + 1);
					next[nextCount][0] = (byte) (current[index][0] + 1);
					next[nextCount][1] = current[index][1];
					nextCount++;
				}
				if (current[index][1] < 14
						&& (pathCost[current[index][1] + 1][current[index][0]] == 0 || pathCost[current[index][1] + 1][current[index][0]] > depth + 1))
				{
					pathCost[current[index][1] + 1][current[index][0]] = (short) (depth + 1);
					next[nextCount][0] = current[index][0];
					next[nextCount][1] = (byte) (current[index][1] + 1);
					nextCount++;
				}
				// A linkTable link lets the flood jump between two tiles that are not
				// adjacent, in either direction. The landing tile costs depth plus the Manhattan
				// gap. For example, a link from (4,6) to (7,1) reached at depth 5 costs 5 + 3 + 5
				// = 13.
				for (int link = 0; link < PetState.linkTable.length; ++link)
				{
					if (PetState.linkTable[link][0] == current[index][0] && PetState.linkTable[link][1] == current[index][1]
							&& pathCost[PetState.linkTable[link][3]][PetState.linkTable[link][2]] == 0)
					{
						pathCost[PetState.linkTable[link][3]][PetState.linkTable[link][2]] = (short) (depth
								+ Math.abs(PetState.linkTable[link][2] - PetState.linkTable[link][0])
								+ Math.abs(PetState.linkTable[link][3] - PetState.linkTable[link][1]));
						pending[pendingCount][0] = PetState.linkTable[link][2];
						pending[pendingCount][1] = PetState.linkTable[link][3];
						pendingCount++;
					}
					if (PetState.linkTable[link][2] == current[index][0] && PetState.linkTable[link][3] == current[index][1]
							&& pathCost[PetState.linkTable[link][1]][PetState.linkTable[link][0]] == 0)
					{
						pathCost[PetState.linkTable[link][1]][PetState.linkTable[link][0]] = (short) (depth
								+ Math.abs(PetState.linkTable[link][0] - PetState.linkTable[link][2])
								+ Math.abs(PetState.linkTable[link][1] - PetState.linkTable[link][3]));
						pending[pendingCount][0] = PetState.linkTable[link][0];
						pending[pendingCount][1] = PetState.linkTable[link][1];
						pendingCount++;
					}
				}
			}
			// The pending list is never cleared. Each landing joins the frontier in the round
			// where depth + 1 equals its cost, and a landing whose cost was lowered by the wave is
			// no longer matched.
			for (byte index = 0; index < pendingCount; ++index)
			{
				if (pathCost[pending[index][1]][pending[index][0]] == depth + 1)
				{
					next[nextCount][0] = pending[index][0];
					next[nextCount][1] = pending[index][1];
					nextCount++;
				}
				// maxCost keeps the flood running until depth passes the costliest link landing,
				// even after the target is reached.
				if (pathCost[pending[index][1]][pending[index][0]] > maxCost)
				{
					maxCost = pathCost[pending[index][1]][pending[index][0]];
				}
			}
			depth++;
		}
		while (nextCount != 0 && pathCost[toY][toX] == 0 || maxCost > depth);
		// The path has one slot per cost unit of the target, all -1 except the target in the last
		// slot.
		this.pathNodes = new byte[pathCost[toY][toX]][2];
		for (byte index = 0; index < this.pathNodes.length; ++index)
		{
			this.pathNodes[index][0] = -1;
			this.pathNodes[index][1] = -1;
		}
		this.pathNodes[this.pathNodes.length - 1][0] = toY;
		this.pathNodes[this.pathNodes.length - 1][1] = toX;
		tracePath(pathCost, pathCost[toY][toX], (short) 0, toY, toX);
		// pathIndex -1 makes the first fetch land on node 0, and moveDirection 0 keeps that first
		// move from counting as a turn.
		this.pathIndex = -1;
		PetState.moveDirection = 0;
		this.needNextNode = true;
		this.lastStepTime = Midlet.now;
		// Running is rolled per path: 70% of paths when activity is 60% or more, otherwise 30%.
		if (this.stats.values[8] * 100 / 1000000 >= 60)
		{
			if (Math.abs(Scene.random.nextInt() % 100) < 70)
			{
				this.useRunSprite = true;
				return;
			}
			this.useRunSprite = false;
			return;
		}
		if (Math.abs(Scene.random.nextInt() % 100) < 30)
		{
			this.useRunSprite = true;
			return;
		}
		this.useRunSprite = false;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Walks back from the target through decreasing costs, picking a random
	// branch where several are possible, and fills pathNodes.
	private boolean tracePath(short[][] cost, short dist, short depth, byte row, byte column)
	{
		// Cost 1 is the start tile, which ends the walk back.
		if (dist == 1)
		{
			return true;
		}
		short[][] branches = new short[10][3];
		byte branchCount = 0;
		// Orthogonal neighbours are candidates when their cost is exactly one less.
		if (row > 0 && cost[row - 1][column] == dist - 1)
		{
			branches[0][0] = (byte) (row - 1);
			branches[0][1] = column;
			branches[0][2] = (short) (dist - 1);
			branchCount = 1;
		}
		if (row < 14 && cost[row + 1][column] == dist - 1)
		{
			branches[branchCount][0] = (byte) (row + 1);
			branches[branchCount][1] = column;
			branches[branchCount][2] = (short) (dist - 1);
			branchCount++;
		}
		if (column > 0 && cost[row][column - 1] == dist - 1)
		{
			branches[branchCount][0] = row;
			branches[branchCount][1] = (byte) (column - 1);
			branches[branchCount][2] = (short) (dist - 1);
			branchCount++;
		}
		if (column < 74 && cost[row][column + 1] == dist - 1)
		{
			branches[branchCount][0] = row;
			branches[branchCount][1] = (byte) (column + 1);
			branches[branchCount][2] = (short) (dist - 1);
			branchCount++;
		}
		// Link ends are candidates when their cost is positive and at most one less, since a link
		// step can drop the cost by several units.
		for (int link = 0; link < PetState.linkTable.length; ++link)
		{
			if (PetState.linkTable[link][0] == column && PetState.linkTable[link][1] == row
					&& cost[PetState.linkTable[link][3]][PetState.linkTable[link][2]] <= dist - 1
					&& cost[PetState.linkTable[link][3]][PetState.linkTable[link][2]] > 0)
			{
				branches[branchCount][0] = PetState.linkTable[link][3];
				branches[branchCount][1] = PetState.linkTable[link][2];
				branches[branchCount][2] = cost[PetState.linkTable[link][3]][PetState.linkTable[link][2]];
				branchCount++;
			}
			if (PetState.linkTable[link][2] == column && PetState.linkTable[link][3] == row
					&& cost[PetState.linkTable[link][1]][PetState.linkTable[link][0]] <= dist - 1
					&& cost[PetState.linkTable[link][1]][PetState.linkTable[link][0]] > 0)
			{
				branches[branchCount][0] = PetState.linkTable[link][1];
				branches[branchCount][1] = PetState.linkTable[link][0];
				branches[branchCount][2] = cost[PetState.linkTable[link][1]][PetState.linkTable[link][0]];
				branchCount++;
			}
		}
		if (branchCount > 0)
		{
			// A random candidate fills the slot before the ones already written. For example, with
			// target cost 5 in slot 4, depth 0 writes a cost-4 tile into slot 3 and depth 3 writes
			// the start into slot 0.
			byte choice = (byte) Math.abs(Scene.random.nextInt() % branchCount);
			this.pathNodes[this.pathNodes.length - depth - 2][1] = (byte) branches[choice][1];
			this.pathNodes[this.pathNodes.length - depth - 2][0] = (byte) branches[choice][0];
			return tracePath(cost, branches[choice][2], (short) (depth + 1), (byte) branches[choice][0], (byte) branches[choice][1]);
		}
		// With no candidate the path keeps its -1 slots, which computeTurnDirection skips.
		return false;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Updates the stats and the derived comfort and happiness values,
	// shows hints and unlocks achievements. Runs once per minute.
	private void updateStatsSlow()
	{
		// statRates[4] is rebuilt on each update: +40 while stat 5 is at least 75% or the pet is
		// filthy, and -60 inside the care window. With rate 1000, +40 gives a delta of 1400 and
		// both together give 800.
		this.statRates[4] = 0;
		if (this.stats.values[5] >= 750000 || this.isFilthy)
		{
			this.statRates[4] += 40;
		}
		if (Midlet.now < this.lastCareTime)
		{
			this.statRates[4] -= 60;
		}
		// Every stat moves by its rate, adjusted by statRates, and is clamped to
		// -1000000..1000000.
		for (int index = 0; index < this.stats.values.length; ++index)
		{
			final int delta = Item.rates[index] + Item.rates[index] * this.statRates[index] / 100;
			if (this.stats.values[index] + delta > 1000000)
			{
				this.stats.values[index] = 1000000;
			}
			else if (this.stats.values[index] + delta < -1000000)
			{
				this.stats.values[index] = -1000000;
			}
			else
			{
				this.stats.values[index] += delta;
			}
		}
		// Health stat 12 was already changed in the loop. It then loses twice its rate while stat
		// 4 is full and health is positive, otherwise it gains its rate once more. With
		// statRates[12] at 0 and rate r, the net is -r or +2r. No clamp is applied here.
		if (this.stats.values[4] >= 1000000 && this.stats.values[12] > 0)
		{
			this.stats.values[12] -= Item.rates[12] << 1;
		}
		else
		{
			this.stats.values[12] += Item.rates[12];
		}
		// Each warning hint is shown only once, controlled by its hintShown flag.
		if (this.stats.values[4] * 100 / 1000000 >= 50 && !Scene.hintShown[19])
		{
			Scene.hintShown[19] = true;
			Scene.showHint((short) 180);
		}
		if (this.stats.values[12] * 100 / 1000000 <= 90 && !Scene.hintShown[20])
		{
			Scene.hintShown[20] = true;
			Scene.showHint((short) 181);
		}
		if (this.stats.values[13] <= 0 && !Scene.hintShown[17])
		{
			Scene.hintShown[17] = true;
			Scene.showHint((short) 178);
		}
		if (this.stats.values[8] * 100 / 1000000 <= 40 && !Scene.hintShown[18])
		{
			Scene.hintShown[18] = true;
			Scene.showHint((short) 179);
		}
		if (this.stats.values[5] == 1000000)
		{
			this.isFilthy = true;
		}
		// Comfort stat 9 is rebuilt from full on each update: -10% if filthy; -10%, -7% or -3%
		// depending on which bed objects 48 to 50 are present; -10% each for an empty litter box
		// or toilet; 1% per mess and per dirt object, each counted up to 11; and -4% per missing
		// furniture type. For example, filthy, only bed 48, empty litter box, 3 messes and 2
		// missing types give 1000000 - 100000 - 70000 - 100000 - 30000 - 80000 = 620000.
		this.stats.values[9] = 1000000;
		if (this.isFilthy)
		{
			this.stats.values[9] -= 100000;
		}
		if (Scene.findObject((byte) 48) == null && Scene.findObject((byte) 49) == null && Scene.findObject((byte) 50) == null)
		{
			this.stats.values[9] -= 100000;
		}
		else if (Scene.findObject((byte) 49) == null && Scene.findObject((byte) 50) == null)
		{
			this.stats.values[9] -= 70000;
		}
		else if (Scene.findObject((byte) 50) == null)
		{
			this.stats.values[9] -= 30000;
		}
		if (Scene.findObject((byte) 28).contents.size() == 0)
		{
			this.stats.values[9] -= 100000;
		}
		if (Scene.findObject((byte) 27).contents.size() == 0)
		{
			this.stats.values[9] -= 100000;
		}
		// Counts up to 11 messes lying around.
		byte messCount = 0;
		for (short index = 0; index < Scene.objects.size(); ++index)
		{
			if ((((RoomObject) Scene.objects.elementAt(index)).typeId == 43
					|| ((RoomObject) Scene.objects.elementAt(index)).typeId == 59) && ++messCount > 10)
			{
				break;
			}
		}
		if (messCount > 0)
		{
			this.stats.values[9] -= 1000000 * messCount / 100;
		}
		byte dirtCount = 0;
		for (short index = 0; index < Scene.objects.size(); ++index)
		{
			if ((((RoomObject) Scene.objects.elementAt(index)).typeId == 57
					|| ((RoomObject) Scene.objects.elementAt(index)).typeId == 56
					|| ((RoomObject) Scene.objects.elementAt(index)).typeId == 33) && ++dirtCount > 10)
			{
				break;
			}
		}
		if (dirtCount > 0)
		{
			this.stats.values[9] -= 1000000 * dirtCount / 100;
		}
		if (Scene.findObject((byte) 11) == null)
		{
			this.stats.values[9] -= 40000;
		}
		if (Scene.findObject((byte) 12) == null)
		{
			this.stats.values[9] -= 40000;
		}
		if (Scene.findObject((byte) 9) == null)
		{
			this.stats.values[9] -= 40000;
		}
		if (Scene.findObject((byte) 14) == null)
		{
			this.stats.values[9] -= 40000;
		}
		if (Scene.findObject((byte) 7) == null)
		{
			this.stats.values[9] -= 40000;
		}
		if (Scene.findObject((byte) 15) == null)
		{
			this.stats.values[9] -= 40000;
		}
		if (Scene.findObject((byte) 2) == null)
		{
			this.stats.values[9] -= 40000;
		}
		if (Scene.findObject((byte) 16) == null)
		{
			this.stats.values[9] -= 40000;
		}
		if (Scene.findObject((byte) 19) == null)
		{
			this.stats.values[9] -= 40000;
		}
		if (Scene.findObject((byte) 18) == null)
		{
			this.stats.values[9] -= 40000;
		}
		// Each toy type present (29, 40, 35) keeps activity stat 8 at least 10%, so two toys hold
		// it at 200000 or more.
		byte entertainment = 0;
		if (Scene.findObject((byte) 29) != null)
		{
			entertainment = 1;
		}
		if (Scene.findObject((byte) 40) != null)
		{
			++entertainment;
		}
		if (Scene.findObject((byte) 35) != null)
		{
			++entertainment;
		}
		if (this.stats.values[8] < 1000000 * entertainment * 10 / 100)
		{
			this.stats.values[8] = 1000000 * entertainment * 10 / 100;
		}
		this.stats.values[7] = 0;
		// Happiness stat 7 in percent is 40% of activity plus 40% of comfort plus 20 minus 20% of
		// stat 6, then scaled to the 1000000 range. For example, activity 500000, comfort 620000
		// and stat 6 250000 give 20 + 24 + 15 = 59, so 590000.
		this.stats.values[7] += this.stats.values[8] * 40 / 1000000 + this.stats.values[9] * 40 / 1000000
				+ (20 - this.stats.values[6] * 20 / 1000000);
		this.stats.values[7] = this.stats.values[7] * 1000000 / 100;
		int age;
		// A dead pet's age stops at the time of death.
		if (this.lastVisitTime > 0L)
		{
			age = (int) ((this.lastVisitTime - this.startTime) / 86400000L);
		}
		else
		{
			age = (int) ((Midlet.now - this.startTime) / 86400000L);
		}
		// 1 + age counts the first day as day 1, so achievement 7 unlocks on day 60.
		if (1 + age >= 60 && !Achievements.isUnlocked(7))
		{
			Scene.showHint((short) 168);
			Achievements.setUnlocked(7, true);
		}
		if (Scene.playCount >= 100 && !Achievements.isUnlocked(0))
		{
			Scene.showHint((short) 171);
			Achievements.setUnlocked(0, true);
		}
		// Any update below 95% happiness restarts the 21-day streak for achievement 1.
		if (this.stats.values[7] * 100 / 1000000 < 95)
		{
			PetState.lastCleanTime = Midlet.now;
		}
		if ((Midlet.now - PetState.lastCleanTime) / 86400000L >= 21L && !Achievements.isUnlocked(1))
		{
			Achievements.setUnlocked(1, true);
			Scene.showHint((short) 170);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Reduced stat update used for the minutes simulated while offline.
	private void updateStatsFast()
	{
		// The same stat, health, filth and activity-floor rules as updateStatsSlow, without hints,
		// comfort or achievements. Happiness uses the comfort value left by the last full update.
		this.statRates[4] = 0;
		if (this.stats.values[5] >= 750000 || this.isFilthy)
		{
			this.statRates[4] += 40;
		}
		if (Midlet.now < this.lastCareTime)
		{
			this.statRates[4] -= 60;
		}
		for (int index = 0; index < this.stats.values.length; ++index)
		{
			final int delta = Item.rates[index] + Item.rates[index] * this.statRates[index] / 100;
			if (this.stats.values[index] + delta > 1000000)
			{
				this.stats.values[index] = 1000000;
			}
			else if (this.stats.values[index] + delta < -1000000)
			{
				this.stats.values[index] = -1000000;
			}
			else
			{
				this.stats.values[index] += delta;
			}
		}
		if (this.stats.values[4] >= 1000000 && this.stats.values[12] > 0)
		{
			this.stats.values[12] -= Item.rates[12] << 1;
		}
		else
		{
			this.stats.values[12] += Item.rates[12];
		}
		if (this.stats.values[5] == 1000000)
		{
			this.isFilthy = true;
		}
		byte entertainment = 0;
		if (Scene.findObject((byte) 29) != null)
		{
			entertainment = 1;
		}
		if (Scene.findObject((byte) 40) != null)
		{
			++entertainment;
		}
		if (Scene.findObject((byte) 35) != null)
		{
			++entertainment;
		}
		if (this.stats.values[8] < 1000000 * entertainment * 10 / 100)
		{
			this.stats.values[8] = 1000000 * entertainment * 10 / 100;
		}
		this.stats.values[7] = 0;
		this.stats.values[7] += this.stats.values[8] * 40 / 1000000 + this.stats.values[9] * 40 / 1000000
				+ (20 - this.stats.values[6] * 20 / 1000000);
		this.stats.values[7] = this.stats.values[7] * 1000000 / 100;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Reads the saved fields. With relativeTimes the stored times are
	// ages relative to now. Catches up on the time spent offline.
	public final void readState(DataInputStream in, boolean relativeTimes) throws IOException
	{
		// The read order mirrors writeState field by field, so a change to one needs the same
		// change in the other.
		final char[] chars = new char[in.readByte()];
		for (byte index = 0; index < chars.length; ++index)
		{
			chars[index] = in.readChar();
		}
		this.name = new String(chars);
		this.useAltSkin = in.readBoolean();
		// Relative saves store ages and are turned back into times before now. Absolute times in
		// the future are clamped to now.
		if (relativeTimes)
		{
			this.startTime = Midlet.now - in.readLong();
			this.lastVisitTime = Midlet.now - in.readLong();
		}
		else
		{
			this.startTime = in.readLong();
			if (this.startTime > Midlet.now)
			{
				this.startTime = Midlet.now;
			}
			this.lastVisitTime = in.readLong();
			if (this.lastVisitTime > Midlet.now)
			{
				this.lastVisitTime = Midlet.now;
			}
		}
		this.skinIndex = in.readByte();
		this.isFilthy = in.readBoolean();
		this.preferAltPath = in.readBoolean();
		if (relativeTimes)
		{
			PetState.lastStatTick = Midlet.now - in.readLong();
			this.lastCareTime = Midlet.now - in.readLong();
			this.lastIncomeTime = Midlet.now - in.readLong();
			PetState.lastCleanTime = Midlet.now - in.readLong();
		}
		else
		{
			// lastStatTick is not clamped, so the elapsed check below can see a saved time ahead
			// of the clock.
			PetState.lastStatTick = in.readLong();
			this.lastCareTime = in.readLong();
			if (this.lastCareTime > Midlet.now)
			{
				this.lastCareTime = Midlet.now;
			}
			this.lastIncomeTime = in.readLong();
			if (this.lastIncomeTime > Midlet.now)
			{
				this.lastIncomeTime = Midlet.now;
			}
			PetState.lastCleanTime = in.readLong();
			if (PetState.lastCleanTime > Midlet.now)
			{
				PetState.lastCleanTime = Midlet.now;
			}
		}
		// The counts come from the existing arrays, so the saved stat and mood counts must match
		// them.
		for (byte index = 0; index < this.stats.values.length; ++index)
		{
			this.stats.values[index] = in.readInt();
		}
		for (byte index = 0; index < this.moodValues.length; ++index)
		{
			this.moodValues[index] = in.readInt();
		}
		// Whole seconds since the last stat tick. For example, a stored age of 3600000 ms gives
		// 3600 seconds, which is 60 minutes and 12 offline steps.
		final long elapsedSeconds = (Midlet.now - PetState.lastStatTick) / 1000L;
		if (elapsedSeconds > 0L)
		{
			catchUpOffline(elapsedSeconds);
			PetState.lastStatTick = Midlet.now;
			return;
		}
		// A saved stat time more than 60 seconds ahead of the clock is reset to now and unlocks
		// achievement 2.
		if (elapsedSeconds < -60L)
		{
			PetState.lastStatTick = Midlet.now;
			if (!Achievements.isUnlocked(2))
			{
				Scene.showHint((short) 175);
				Achievements.setUnlocked(2, true);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Writes the saved fields to a data output stream.
	public final void writeState(DataOutputStream out, boolean relativeTimes) throws IOException
	{
		// The name is written as a single length byte followed by two bytes per char.
		out.writeByte(this.name.length());
		out.writeChars(this.name);
		out.writeBoolean(this.useAltSkin);

		// With relativeTimes, times are saved as ages, so loading works against a different clock;
		// readState subtracts them from its own now.
		if (relativeTimes)
		{
			out.writeLong(Midlet.now - this.startTime);
			out.writeLong(Midlet.now - this.lastVisitTime);
		}
		else
		{
			out.writeLong(this.startTime);
			out.writeLong(this.lastVisitTime);
		}

		out.writeByte(this.skinIndex);
		out.writeBoolean(this.isFilthy);
		out.writeBoolean(this.preferAltPath);
		if (relativeTimes)
		{
			out.writeLong(Midlet.now - PetState.lastStatTick);
			out.writeLong(Midlet.now - this.lastCareTime);
			out.writeLong(Midlet.now - this.lastIncomeTime);
			out.writeLong(Midlet.now - PetState.lastCleanTime);
		}
		else
		{
			out.writeLong(PetState.lastStatTick);
			out.writeLong(this.lastCareTime);
			out.writeLong(this.lastIncomeTime);
			out.writeLong(PetState.lastCleanTime);
		}
		// Stats and moods are written in array order after the times, with no count prefix.
		for (byte index = 0; index < this.stats.values.length; ++index)
		{
			out.writeInt(this.stats.values[index]);
		}
		for (byte index = 0; index < this.moodValues.length; ++index)
		{
			out.writeInt(this.moodValues[index]);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Places an object of type 33 on a free spot, starting at a random one.
	private static void spawnRandomItem()
	{
		// Scans the coin spots in a circle from a random start, takes the first free one and marks
		// it used. If every spot is used, nothing spawns. coinSpots and coinSpotUsed must have the
		// same length.
		final byte start = (byte) Math.abs(Scene.random.nextInt() % Scene.coinSpots.length);
		for (byte index = start; index < start + Scene.coinSpots.length; ++index)
		{
			byte spot = (byte) (index % Scene.coinSpotUsed.length);
			if (!Scene.coinSpotUsed[spot])
			{
				Scene.coinSpotUsed[spot] = true;
				final RoomObject drop = new RoomObject((byte) 33, Scene.coinSpots[spot][0], Scene.coinSpots[spot][1]);
				// The sprite is loaded only when the scene has a background loaded.
				if (Scene.camera.background != null)
				{
					drop.loadSprite();
				}
				Scene.objects.addElement(drop);
				return;
			}
			if (spot == start - 1)
			{
				return;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Places an object of type 57 or 56 on a free spot, starting at a random one.
	private static void spawnRandomDecor()
	{
		// Hint 185 is shown the first time any decoration spawns.
		if (!Scene.hintShown[24])
		{
			Scene.hintShown[24] = true;
			Scene.showHint((short) 185);
		}
		// A coin flip picks a puddle object 57 on a free puddle spot or a stain object 56 on a
		// free stain spot. Each uses the same circular scan, and full spot sets spawn nothing.
		if (Scene.random.nextInt() % 2 == 0)
		{
			final byte start = (byte) Math.abs(Scene.random.nextInt() % Scene.puddleSpots.length);
			for (byte index = start; index < start + Scene.puddleSpots.length; ++index)
			{
				byte spot = (byte) (index % Scene.puddleSpotUsed.length);
				if (!Scene.puddleSpotUsed[spot])
				{
					Scene.puddleSpotUsed[spot] = true;
					Scene.objects.addElement(new RoomObject((byte) 57, Scene.puddleSpots[spot][0], Scene.puddleSpots[spot][1]));
					return;
				}
				if (spot == start - 1)
				{
					return;
				}
			}
			return;
		}
		final byte start = (byte) Math.abs(Scene.random.nextInt() % Scene.stainSpots.length);
		for (byte index = start; index < start + Scene.stainSpots.length; ++index)
		{
			byte spot = (byte) (index % Scene.stainSpotUsed.length);
			if (!Scene.stainSpotUsed[spot])
			{
				Scene.stainSpotUsed[spot] = true;
				Scene.objects.addElement(new RoomObject((byte) 56, Scene.stainSpots[spot][0], Scene.stainSpots[spot][1]));
				return;
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Selects a random walkable floor tile as the target.
	public final void pickRandomTile()
	{
		// Draws columns 0..74 and rows 11..13 until the tile is walkable. At least one such tile
		// must exist, or this loops forever.
		do
		{
			this.targetX = (byte) Math.abs(Scene.random.nextInt() % 75);
			this.targetY = (byte) (11 + Math.abs(Scene.random.nextInt() % 3));
		}
		while (!Scene.walkable[this.targetY][this.targetX]);
	}

	///////////////////////////////////////////////////////////////////////////////////
	// This renders a single pose of the pet's animation.
	public final void render(Graphics g)
	{
		if (this.mainSprite != null)
		{
			// The sprite is drawn one tile right of and below its tile coordinates, plus the
			// sub-tile offset and minus the camera scroll.
			this.mainSprite.setPosition(
					(short) ((this.tileX + 1) * 32 - Scene.camera.scrollX + this.offsetX / 100),
					(short) ((this.tileY + 1) * 32 - Scene.camera.scrollY + this.offsetY / 100));
			this.mainSprite.paint(g);
		}
		// Rain is drawn only once a shower state has reached its animation.
		if ((this.state == 17 || this.state == 19) && this.stepPhase == 2)
		{
			short index = PetState.dropCount;
			while (--index >= 0)
			{
				// Each frame a drop drifts 0 or 1 pixel left and falls 2 pixels, as a 2-pixel grey
				// line.
				PetState.dropX[index] -= Math.abs(Scene.random.nextInt() % 2);
				PetState.dropY[index] += 2;
				// The mask recovers the 191..249 shade that was stored in a signed byte.
				final int shade = PetState.dropShade[index] & 0xff;
				g.setColor(shade, shade, shade);
				g.drawLine(PetState.dropX[index] - Scene.camera.scrollX, PetState.dropY[index] - Scene.camera.scrollY,
						PetState.dropX[index] - Scene.camera.scrollX, PetState.dropY[index] - Scene.camera.scrollY - 1);
				// Drops below y 272 restart near (2304, 192) with a new jitter.
				if (PetState.dropY[index] > 272)
				{
					final byte jitter = (byte) (Scene.random.nextInt() % 8);
					PetState.dropX[index] = (short) (2304 + jitter);
					PetState.dropY[index] = (short) (192 + jitter);
				}
			}
		}
		if (PetState.cloudIcon != -1)
		{
			// The cloud is two halves: the image, then its mirror one cloud width to the right,
			// four tiles above the pet sprite's row.
			this.cloudSprite.transform = 0;
			this.cloudSprite.setPosition((short) ((this.tileX + 1) * 32 - Scene.camera.scrollX + this.offsetX / 100),
					(short) ((this.tileY - 3) * 32 - Scene.camera.scrollY + this.offsetY / 100));
			this.cloudSprite.paint(g);
			this.cloudSprite.transform = 2;
			this.cloudSprite.setPosition((short) ((this.tileX + 1) * 32 - Scene.camera.scrollX + this.offsetX / 100 + this.cloudSprite.width),
					(short) ((this.tileY - 3) * 32 - Scene.camera.scrollY + this.offsetY / 100));
			this.cloudSprite.paint(g);
			// The icon is a frame of the shared cursor sprite, centred across the two halves by (2
			// * width - iconSize) / 2. The cursor's own frame is restored afterwards.
			final short savedFrame = Scene.cursor.frameIndex;
			Scene.cursor.setFrame(PetState.cloudIcon);
			Scene.cursor.setPosition(
					(short) ((this.tileX + 1) * 32 + (this.cloudSprite.width * 2 - Scene.iconSize >> 1) - Scene.camera.scrollX + this.offsetX / 100),
					(short) ((this.tileY - 3) * 32 + (this.cloudSprite.width * 2 - Scene.iconSize >> 1) - Scene.camera.scrollY + this.offsetY / 100));
			Scene.cursor.paint(g);
			Scene.cursor.setFrame(savedFrame);
		}
		if (this.showDialog)
		{
			renderDialog(g);
		}
		// The debug overlay prints each stat as a percentage on its own line and the age in hours.
		if (Input.debugFlags[3]) // Debug overlay of the stats
		{
			new TextBlock("сонность " + this.stats.values[2] * 100 / 1000000 + "%").draw(g, 0, 0);
			new TextBlock("нужда " + this.stats.values[3] * 100 / 1000000 + "%").draw(g, 0, 1 * TextBlock.lineHeight);
			new TextBlock("жажда " + this.stats.values[1] * 100 / 1000000 + "%").draw(g, 0, 2 * TextBlock.lineHeight);
			new TextBlock("голод " + this.stats.values[0] * 100 / 1000000 + "%").draw(g, 0, 3 * TextBlock.lineHeight);
			new TextBlock("деликатесы " + this.stats.values[6] * 100 / 1000000 + "%").draw(g, 0, 4 * TextBlock.lineHeight);
			new TextBlock("болезнь " + this.stats.values[4] * 100 / 1000000 + "%").draw(g, 0, 5 * TextBlock.lineHeight);
			new TextBlock("грязный " + this.stats.values[5] * 100 / 1000000 + "%").draw(g, 0, 6 * TextBlock.lineHeight);
			new TextBlock("активный " + this.stats.values[8] * 100 / 1000000 + "%").draw(g, 0, 7 * TextBlock.lineHeight);
			new TextBlock("комфорт " + this.stats.values[9] * 100 / 1000000 + "%").draw(g, 0, 8 * TextBlock.lineHeight);
			new TextBlock("счастье " + this.stats.values[7] * 100 / 1000000 + "%").draw(g, 0, 9 * TextBlock.lineHeight);
			new TextBlock("ласка " + this.stats.values[13] * 100 / 1000000 + "%").draw(g, 0, 10 * TextBlock.lineHeight);
			new TextBlock("обуч. лотку " + this.stats.values[10] * 100 / 1000000 + "%").draw(g, 0, 11 * TextBlock.lineHeight);
			new TextBlock("обуч. унитазу " + this.stats.values[11] * 100 / 1000000 + "%").draw(g, 0, 12 * TextBlock.lineHeight);
			new TextBlock("здоровье " + this.stats.values[12] * 100 / 1000000 + "%").draw(g, 0, 13 * TextBlock.lineHeight);
			new TextBlock("возраст " + (Midlet.now - this.startTime) / 3600000L + " ч.").draw(g, 0, 14 * TextBlock.lineHeight);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Draws description of a selected item, asking to make a purchase.
	private void renderDialog(Graphics g)
	{
		// A width of 0 means the text has not been laid out yet. The second pass reuses the width
		// measured by the first as its limit.
		if (this.dialogText.width == 0)
		{
			this.dialogText.layout(GameCanvas.screenWidth - Hud.marginX * 2,
					GameCanvas.screenHeight - Hud.topBarHeight - Hud.bottomBarHeight);
			this.dialogText.layout(this.dialogText.width,
					GameCanvas.screenHeight - Hud.topBarHeight - Hud.bottomBarHeight);
		}
		// Centres the text vertically between the top and bottom bars; the shift applies to the
		// whole difference. For example, 200 pixels of space and 5 lines of 16 pixels give 60.
		final short yPos = (short) (GameCanvas.screenHeight - Hud.topBarHeight - Hud.bottomBarHeight
				- this.dialogText.lineCount * TextBlock.fontHeight >> 1);
		Hud.drawPanel(g, yPos, -1);
		// Text taller than the space starts 16 pixels below the top bar instead.
		if (yPos > 0)
		{
			this.dialogText.drawWrapped(g, GameCanvas.screenWidth - this.dialogText.width >> 1,
					Hud.topBarHeight + yPos, true);
		}
		else
		{
			this.dialogText.drawWrapped(g, GameCanvas.screenWidth - this.dialogText.width >> 1,
					Hud.topBarHeight + 16, true);
		}
		Hud.drawSoftKeys(g, this.dialogX, this.dialogY);
	}
}
