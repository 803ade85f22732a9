/*
 * A recoloured copy of a sprite's image, for drawing the sprite in other colours. The data holds
 * colour pairs of 6 bytes each, an RGB colour to replace followed by the RGB colour that replaces
 * it; apply uses the first count pairs (as many as the data holds, if fewer) and keeps each
 * pixel's alpha. image stays null until apply has run.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Palette {
	public Image	image;

	public final void apply(byte[] data, int count, AnimatedSprite sprite) {
		Image source = sprite.getImage();
		int width = source.getWidth();
		int height = source.getHeight();
		int[] pixels = new int[width * height];
		source.getRGB(pixels, 0, width, 0, 0, width, height);
		int pairs = Math.min(count, data.length / 6);
		for (int p = 0; p < pairs; p++) {
			int from = rgb(data, p * 6);
			int to = rgb(data, p * 6 + 3);
			for (int i = 0; i < pixels.length; i++) {
				if ((pixels[i] & 0xFFFFFF) == from) {
					pixels[i] = (pixels[i] & 0xFF000000) | to;
				}
			}
		}
		this.image = Image.createRGBImage(pixels, width, height, true);
	}

	private static int rgb(byte[] data, int off) {
		return ((data[off] & 0xFF) << 16) | ((data[off + 1] & 0xFF) << 8) | (data[off + 2] & 0xFF);
	}
}
