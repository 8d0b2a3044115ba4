/*
 * Stand-in for Sun JAI's class of the same name (served by no registry). It knows the two
 * operations the project calls: "fileload" reads an image with javax.imageio, and "filestore"
 * writes one, with the extra pages of a TIFFEncodeParam, through the JDK's javax.imageio writer.
 */
package javax.media.jai;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import com.sun.media.jai.codec.TIFFEncodeParam;

public class JAI {

	public static PlanarImage create(String operation, Object source) throws IOException {
		if (!"fileload".equalsIgnoreCase(operation)) {
			throw new IllegalArgumentException("Unsupported operation: " + operation);
		}
		return new PlanarImage(ImageIO.read(new File(source.toString())));
	}

	public static PlanarImage create(String operation, PlanarImage image, Object path, Object format, Object param) throws IOException {
		if (!"filestore".equalsIgnoreCase(operation)) {
			throw new IllegalArgumentException("Unsupported operation: " + operation);
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName(format.toString()).next();
		File out = new File(path.toString());
		out.delete();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			writer.setOutput(ios);
			Iterator<?> extra = param instanceof TIFFEncodeParam ? ((TIFFEncodeParam) param).getExtraImages() : null;
			if (extra == null || !extra.hasNext()) {
				writer.write(image.getAsBufferedImage());
			} else {
				writer.prepareWriteSequence(null);
				writer.writeToSequence(new IIOImage(image.getAsBufferedImage(), null, null), null);
				while (extra.hasNext()) {
					writer.writeToSequence(new IIOImage(((PlanarImage) extra.next()).getAsBufferedImage(), null, null), null);
				}
				writer.endWriteSequence();
			}
		} finally {
			writer.dispose();
		}
		return image;
	}
}
