package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Frames of a bundled picture set: frame i of the sheet "arrows" is /arrows{i}.png, numbered from
 * 0 until the first one that is missing.
 */
public final class SpriteSheet {
	public Image[] frames;

	public SpriteSheet(String name) {
		Vector loaded = new Vector();
		try {
			while (true) {
				loaded.addElement(Image.createImage("/" + name + loaded.size() + ".png"));
			}
		} catch (IOException ex) {
		}
		frames = new Image[loaded.size()];
		loaded.copyInto(frames);
	}

	public final int frameWidth(int frame) {
		return frames[frame].getWidth();
	}

	public final int frameHeight(int frame) {
		return frames[frame].getHeight();
	}

	public final void drawFrame(Graphics g, int frame, int x, int y) {
		g.drawImage(frames[frame], x, y, Graphics.TOP | Graphics.LEFT);
	}
}
