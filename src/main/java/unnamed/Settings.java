package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Header settings of a screen: the mode picks a small (0), medium (1) or large (2) text line, and
 * height follows it.
 */
public final class Settings {
	private static final int[] SIZES = { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };

	/** Height of one line in the current mode. */
	public int height;

	public final void setMode(int mode) {
		height = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, SIZES[mode]).getHeight();
	}
}
