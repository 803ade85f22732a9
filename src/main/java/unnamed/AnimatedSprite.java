/*
 * An animated sprite over a region sheet (the SpriteSheet region table given to the constructor).
 * Frame f is drawn from its parts block when setFrame gave one (u8 count, then per part u8 region,
 * s8 dx, s8 dy), else as region f alone. The animation block (setAnimations) holds u8 animation count,
 * then per animation u8 step count and per step the frame number (size bytes, big-endian) and a
 * u8 duration in 10 ms units. Frames, animations and regions that do not exist draw nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedSprite extends SpriteSheet {
	// Parts block of each frame slot, null where none was given.
	public byte[][] frames;
	private int[][] stepFrames;
	private int[][] stepTimes;

	public AnimatedSprite(Image image, byte[] regions, int count) {
		super(image, regions);
		this.frames = new byte[count][];
	}

	public final void setAnimations(byte[] data) {
		setAnimations(data, 1);
	}

	// size is the byte width of each step's frame number: 1, or 2 for sheets of over 255 regions.
	public final void setAnimations(byte[] data, int size) {
		int pos = 0;
		int count = data[pos++] & 0xFF;
		stepFrames = new int[count][];
		stepTimes = new int[count][];
		for (int a = 0; a < count; a++) {
			int steps = data[pos++] & 0xFF;
			stepFrames[a] = new int[steps];
			stepTimes[a] = new int[steps];
			for (int s = 0; s < steps; s++) {
				int frame = 0;
				for (int b = 0; b < size; b++) {
					frame = frame << 8 | data[pos++] & 0xFF;
				}
				stepFrames[a][s] = frame;
				stepTimes[a][s] = (data[pos++] & 0xFF) * 10;
			}
		}
	}

	public final void setFrame(int index, byte[] data) {
		if (index >= 0 && index < frames.length) {
			frames[index] = data;
		}
	}

	private int totalTime(int anim) {
		if (stepTimes == null || anim < 0 || anim >= stepTimes.length) {
			return 0;
		}
		int total = 0;
		for (int s = 0; s < stepTimes[anim].length; s++) {
			total += stepTimes[anim][s];
		}
		return total;
	}

	// The step of animation anim shown elapsed ms after its start. A looping animation starts
	// over at its end; one that does not loop gives -1 once it has run out, as does a missing
	// animation, which shows step 0 when looping.
	public final int getStepAt(int anim, long elapsed, boolean loop) {
		int total = totalTime(anim);
		if (total <= 0) {
			return loop ? 0 : -1;
		}
		if (elapsed < 0) {
			elapsed = 0;
		}
		if (loop) {
			elapsed %= total;
		} else if (elapsed >= total) {
			return -1;
		}
		int[] times = stepTimes[anim];
		for (int s = 0; s < times.length; s++) {
			if (elapsed < times[s]) {
				return s;
			}
			elapsed -= times[s];
		}
		return -1;
	}

	// The frame number of the given step of animation anim; 0 (the first frame) where the
	// animation or step does not exist.
	public final int getFrame(int anim, int step) {
		if (stepFrames == null || anim < 0 || anim >= stepFrames.length || step < 0 || step >= stepFrames[anim].length) {
			return 0;
		}
		return stepFrames[anim][step];
	}

	// {left, top, right, bottom} of the frame's parts around its origin, or null if it has none.
	private int[] bounds(int frame) {
		int[] box = null;
		if (frame >= 0 && frame < frames.length && frames[frame] != null) {
			byte[] parts = frames[frame];
			int n = parts.length > 0 ? parts[0] & 0xFF : 0;
			for (int p = 0; p < n; p++) {
				int r = parts[1 + p * 3] & 0xFF;
				int dx = parts[2 + p * 3];
				int dy = parts[3 + p * 3];
				if (getRegionWidth(r) <= 0 || getRegionHeight(r) <= 0) {
					continue;
				}
				if (box == null) {
					box = new int[] {dx, dy, dx + getRegionWidth(r), dy + getRegionHeight(r)};
				} else {
					box[0] = Math.min(box[0], dx);
					box[1] = Math.min(box[1], dy);
					box[2] = Math.max(box[2], dx + getRegionWidth(r));
					box[3] = Math.max(box[3], dy + getRegionHeight(r));
				}
			}
		} else if (getRegionWidth(frame) > 0 && getRegionHeight(frame) > 0) {
			box = new int[] {0, 0, getRegionWidth(frame), getRegionHeight(frame)};
		}
		return box;
	}

	// Size of the first frame.
	public final int getWidth() {
		int[] box = bounds(0);
		return box == null ? 0 : box[2] - box[0];
	}

	public final int getHeight() {
		int[] box = bounds(0);
		return box == null ? 0 : box[3] - box[1];
	}

	public final void draw(Graphics g, int frame, int x, int y, int anchor) {
		draw(g, frame, x, y, anchor, 0, null);
	}

	// transform is a Sprite transform; the mirrored ones also mirror the parts' places in the frame.
	public final void draw(Graphics g, int frame, int x, int y, int anchor, int transform) {
		draw(g, frame, x, y, anchor, transform, null);
	}

	// With a palette that holds a recoloured sheet, the frame is drawn from that sheet.
	public final void draw(Graphics g, int frame, int x, int y, int anchor, int transform, Palette palette) {
		int[] box = bounds(frame);
		if (box == null) {
			return;
		}
		Image sheet = palette != null && palette.image != null ? palette.image : getImage();
		int w = box[2] - box[0];
		int h = box[3] - box[1];
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= h / 2;
		} else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
			y -= h;
		}
		boolean flipX = transform == 2 || transform == 3;
		boolean flipY = transform == 1 || transform == 3;
		if (frame >= 0 && frame < frames.length && frames[frame] != null) {
			byte[] parts = frames[frame];
			int n = parts.length > 0 ? parts[0] & 0xFF : 0;
			for (int p = 0; p < n; p++) {
				int r = parts[1 + p * 3] & 0xFF;
				int rw = getRegionWidth(r);
				int rh = getRegionHeight(r);
				if (rw <= 0 || rh <= 0) {
					continue;
				}
				int px = parts[2 + p * 3] - box[0];
				int py = parts[3 + p * 3] - box[1];
				if (flipX) {
					px = w - px - rw;
				}
				if (flipY) {
					py = h - py - rh;
				}
				g.drawRegion(sheet, getRegionX(r), getRegionY(r), rw, rh, transform, x + px, y + py, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			g.drawRegion(sheet, getRegionX(frame), getRegionY(frame), w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
