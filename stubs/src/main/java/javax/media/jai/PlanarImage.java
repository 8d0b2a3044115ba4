/*
 * Stand-in for Sun JAI's class of the same name (served by no registry): an image read into memory.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class PlanarImage {

	private final BufferedImage image;

	PlanarImage(BufferedImage image) {
		this.image = image;
	}

	public BufferedImage getAsBufferedImage() {
		return image;
	}
}
