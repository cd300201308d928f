package Tools.Classic;

import java.io.RandomAccessFile;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/** Liest Format und Abmessungen eines Bildes aus dem Dateikopf, ohne das Bild zu laden. */
public final class ImageInfo {

    private RandomAccessFile input;
    private int width;
    private int height;

    public void setInput(RandomAccessFile input) {
	this.input = input;
    }

    /** <code>true</code>, wenn die Quelle ein lesbares Bild (JPEG, PNG, GIF, BMP ...) ist; liest dabei die Abmessungen */
    public boolean check() {
	try {
	    input.seek(0);
	    ImageInputStream stream = ImageIO.createImageInputStream(input);
	    Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
	    if (!readers.hasNext()) {
		return false;
	    }
	    ImageReader reader = readers.next();
	    try {
		reader.setInput(stream);
		width = reader.getWidth(0);
		height = reader.getHeight(0);
	    } finally {
		reader.dispose();
	    }
	    return width > 0 && height > 0;
	} catch (Exception e) {
	    return false;
	}
    }

    public int getWidth() {
	return width;
    }

    public int getHeight() {
	return height;
    }
}
