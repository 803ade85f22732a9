/*
 * Holds a tile's kind, its flags and its owning selection. It also offers static helpers that fill
 * a row or column by drawing one sprite-sheet region over and over, cutting the last copy short at
 * the target edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Tile {
	public byte kind;

	public boolean enabled;

	public boolean mirrored;

	public Game.Selection owner;

	public Tile() {
	}

	public static final void drawTiledHorizontal(Graphics g, int x, int y,
			int targetX, SpriteSheet sheet, int index) {
		Image image = sheet.getImage();
		int regionX = sheet.getRegionX(index);
		int regionY = sheet.getRegionY(index);
		int regionW = sheet.getRegionWidth(index);
		int regionH = sheet.getRegionHeight(index);

		// Full copies are drawn only while they end before the target. Example: x=0, width 16,
		// targetX=40 draws at 0 and 16, then an 8-pixel slice at 32.
		while (x + regionW < targetX) {
			g.drawRegion(image, regionX, regionY, regionW, regionH, 0, x, y,
					Graphics.TOP | Graphics.LEFT);
			x += regionW;
		}

		if (targetX - x > 0) {
			g.drawRegion(image, regionX, regionY, targetX - x, regionH, 0, x,
					y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static final void drawTiledVertical(Graphics g, int x, int y,
			int targetY, SpriteSheet sheet, int index) {
		Image image = sheet.getImage();
		int regionX = sheet.getRegionX(index);
		int regionY = sheet.getRegionY(index);
		int regionW = sheet.getRegionWidth(index);
		int regionH = sheet.getRegionHeight(index);

		// This works the same way vertically, and the final copy is trimmed in height instead.
		while (y + regionH < targetY) {
			g.drawRegion(image, regionX, regionY, regionW, regionH, 0, x, y,
					Graphics.TOP | Graphics.LEFT);
			y += regionH;
		}

		if (targetY - y > 0) {
			g.drawRegion(image, regionX, regionY, regionW, targetY - y, 0, x,
					y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public Tile(byte k, int t, boolean e, boolean m, Game.Selection o) {
		kind = k;
		enabled = e;
		mirrored = m;
		owner = o;
	}
}
