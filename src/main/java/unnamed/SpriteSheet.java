/*
 * Wraps one image and a table of rectangular regions parsed from a byte array, and draws a region
 * by index with a plain, anchored or transformed placement. The getters return 0 for an
 * out-of-range index or when no data was given; the draw methods index the arrays directly.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {

  private Image image = null;
  private int[] regionX = null;
  private int[] regionY = null;
  protected int[] regionWidth = null;
  protected int[] regionHeight = null;
  
  public SpriteSheet(Image image, byte data[]) {
    this.image = image;
    parseRegions(data);
  }

  public final Image getImage() {
    return image;
  }

  public final int getRegionX(int i) {
    if (regionX == null || i < 0 || i >= regionX.length) {
      return 0;
    }
    return regionX[i];
  }

  public final int getRegionY(int i) {
    if (regionY == null || i < 0 || i >= regionY.length) {
      return 0;
    }
    return regionY[i];
  }

  public final int getRegionWidth(int i) {
    if (regionWidth == null || i < 0 || i >= regionWidth.length) {
      return 0;
    }
    return regionWidth[i];
  }

  public final int getRegionHeight(int i) {
    if (regionHeight == null || i < 0 || i >= regionHeight.length) {
      return 0;
    }
    return regionHeight[i];
  }

	/**
	 * Byte 0 is the format and byte 1 the unsigned region count. Each entry carries its own index,
	 * so entries may come in any order, and an index at or above the count throws.
	 */
	private void parseRegions(byte[] regionData) {
		if( regionData == null ) {
			return;
		}
		int offset = 0;
		int format = regionData[offset++];
		int regionCount = 255 & regionData[offset++];
		regionX = new int[regionCount];
		regionY = new int[regionCount];
		regionWidth = new int[regionCount];
		regionHeight = new int[regionCount];
		// An unknown format leaves every region zero-filled.
		switch (format) {
			case 1:
				{
					// 5 bytes per region: index, x, y, width, height
					int byteCount = regionCount * 5;
					int regionIndex;
					for (int pos = 0; pos < byteCount; pos += 5) {
						regionIndex = regionData[pos + offset] & 255;
						regionX[regionIndex] = regionData[pos + 1 + offset] & 255;
						regionY[regionIndex] = regionData[pos + 2 + offset] & 255;
						regionWidth[regionIndex] = regionData[pos + 3 + offset] & 255;
						regionHeight[regionIndex] = regionData[pos + offset + 4] & 255;
					}
				}
				break;
			case 2:
				{
					// 10 bytes per region: big-endian 16-bit index, x, y, width, height
					int byteCount = regionCount * 10;
					int pos = 0;
					for (; pos < byteCount; pos += 10)
					{
						// The two bytes form a big-endian value, so 0x01 followed by 0x2C gives
						// 300.
						int regionIndex = 65535 & ((255 & regionData[pos + offset]) << 8 | 255 & regionData[pos + 1 + offset]);
						regionX[regionIndex] = 65535 & ((255 & regionData[pos + 2 + offset]) << 8 | 255 & regionData[pos + 3 + offset]);
						regionY[regionIndex] = 65535 & ((255 & regionData[pos + 4 + offset]) << 8 | 255 & regionData[pos + 5 + offset]);
						regionWidth[regionIndex] = 65535 & ((255 & regionData[pos + 6 + offset]) << 8 | 255 & regionData[pos + 7 + offset]);
						regionHeight[regionIndex] = 65535 & ((255 & regionData[pos + 8 + offset]) << 8 | 255 & regionData[pos + 9 + offset]);
					}
				}
				break;
		}
	}

	// Tiles the region horizontally across the given width, clipped to it
  public final void drawRepeated(Graphics g, int region, int x, int y, int width) {
		// The step is capped at the target width. With a region 20 wide and width 50, copies go to
		// x, x+20 and x+40, and the clip trims the last one to 10 pixels.
		int fullWidth = regionWidth[region];
		int step = fullWidth;
		int drawn = 0;
		if (fullWidth > width) {
			step = width;
		}
		if (width > 0) {
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			g.setClip(x, y, width, regionHeight[region]);
			// A region of width 0 gives step 0, so nothing is drawn.
			while (step > 0) {
				drawRegion(g, region, drawn + x, y);

				drawn += step;
				if (drawn >= width) {
					break;
				}
			}
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

  public final void drawRegion(Graphics g, int region, int x, int y) {
    g.drawRegion(image, regionX[region], regionY[region], regionWidth[region], regionHeight[region], 0, x, y, Graphics.TOP | Graphics.LEFT);
  }

	public final void drawRegionAnchored(Graphics g, int region, int x, int y, int anchor) {
		g.drawRegion(image, regionX[region], regionY[region], regionWidth[region], regionHeight[region], 0, x, y, anchor);
	}


	public final void drawRegionTransformed(Graphics g, int region, int x, int y, int zBuffer, int transform) {
		g.drawRegion(image, regionX[region], regionY[region], regionWidth[region], regionHeight[region], transform, x, y, Graphics.TOP | Graphics.LEFT);
	}

}
