package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import phone.Midlet;

// A thing in the house: furniture, a container, a toy, a coin or a mess. It stands on a tile;
// its offsets are in hundredths of a pixel, like the pet's.
public final class RoomObject
{
	public byte typeId;
	public short tileX;
	public short tileY;
	public int offsetX = 0;
	public int offsetY = 0;
	// Items put into it, and the times (Long) it was used.
	public Vector contents = new Vector();
	// 0 at rest, 1 in use (the cradle), 2 offered (a toy), 3 moving.
	public byte state = 0;
	// Pixels a second when rolling; the sway in pixels for the perch.
	public int speed = 0;
	public long stateTime = 0L;
	public byte bounces = 0;
	public Sprite sprite = null;
	private long animTime = 0L;

	///////////////////////////////////////////////////////////////////////////////////
	public RoomObject(byte type, short tileX, short tileY)
	{
		this.typeId = type;
		this.tileX = tileX;
		this.tileY = tileY;
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Loads the object's art, /res/object<type>.png, square frames as high as the image,
	// showing frame 0.
	public final void loadSprite()
	{
		final Image image = Resources.loadImage("object" + this.typeId);
		this.sprite = new Sprite(image, (short) image.getHeight(), (short) image.getHeight());
		this.sprite.setFrames(new short[] { 0 });
	}

	///////////////////////////////////////////////////////////////////////////////////
	// Moves the object on by itself: it rolls, a toy's offer runs out, the perch sways and
	// the cradle rocks.
	public final void update()
	{
		// The animation steps every 83 ms whatever the state.
		if (Midlet.now - this.animTime > 83L)
		{
			this.sprite.nextFrame();
			this.animTime = Midlet.now;
		}
		if (this.state == 3 && this.typeId == 5)
		{
			// The perch sways from side to side by speed pixels, every 8 frames, for 20 s.
			final long phase = (Midlet.now - this.stateTime) / 83L % 8L;
			// Phase 0..7 gives 0,1,2,3,4,3,2,1; minus 2 that is -2..2, and times speed * 50
			// hundredths it is -speed..speed pixels. For example, a speed of 4 gives ±400, which
			// is ±4 px.
			this.offsetX = (int) ((phase < 4L ? phase : 8L - phase) - 2L) * this.speed * 50;
			if (Midlet.now - this.stateTime > 20000L)
			{
				this.offsetX = 0;
				this.contents.removeAllElements();
				this.state = 0;
			}
		}
		else if (this.state == 3)
		{
			// Rolls along its row, 1 px/s slower on each tick, to a stop. It rebounds where the
			// row ends, or at column 1, which leaves the pet (who stands on its tile and the
			// next) room west of the object.
			this.offsetX += (int) (this.speed * (Midlet.now - this.stateTime) / 10L);
			this.stateTime = Midlet.now;
			// Speed moves one step toward zero each tick, so a kick at 160 stops after 160 ticks.
			this.speed -= this.speed > 0 ? 1 : -1;
			// 3200 hundredths is one 32 px tile. Crossing it moves the object to the next tile and
			// keeps the remainder.
			if (this.offsetX >= 3200 || this.offsetX <= -3200)
			{
				final int step = this.offsetX > 0 ? 1 : -1;
				// The next column must lie in 1..74 and be walkable.
				if (this.tileX + step >= 1 && this.tileX + step < 75 && Scene.walkable[this.tileY][this.tileX + step])
				{
					this.tileX += step;
					this.offsetX -= step * 3200;
				}
				else
				{
					// On a rebound the object returns to its tile and its direction is reversed.
					this.offsetX = 0;
					this.speed = -this.speed;
				}
			}
			if (this.speed == 0)
			{
				this.state = 0;
				// Only the ball owns the looping sound, so only it stops the sound here.
				if (this.typeId == 40)
				{
					Hud.sound.stop();
					Hud.loopPlaying = false;
				}
			}
		}
		else if (this.state == 2 && Midlet.now - this.stateTime > 5000L)
		{
			this.state = 0;
		}
		else if (this.state == 1 && this.typeId == 63 && Midlet.now - this.stateTime > 30000L)
		{
			// The cradle stops rocking and its tune ends.
			Hud.sound.stop();
			Hud.loopPlaying = false;
			this.sprite.setFrames(new short[] { 0 });
			this.state = 0;
		}
	}
}
