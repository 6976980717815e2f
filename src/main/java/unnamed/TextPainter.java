package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws and measures text wrapped at spaces between a left and a right bound, in one colour, into
 * the owner's graphics. Byte text holds glyph bytes as ListScreen.toGlyph makes them; in a String,
 * '\n' breaks the line and a character without a glyph is not drawn.
 */
public final class TextPainter {
	public ListScreen owner;
	public int color;
	/** Height of one line of the owner's font. */
	public int lineHeight;

	public TextPainter(ListScreen owner, int color) {
		this.owner = owner;
		this.color = color;
		lineHeight = owner.font.getHeight();
	}

	/** Returns the number of lines that the text takes. */
	public final int measure(byte[] text, int right, int left) {
		return measure(toText(text), right, left);
	}

	public final int measure(String text, int right, int left) {
		return wrap(text, owner.font, left, right).size();
	}

	public final void draw(byte[] text, Font font, int align, int y, int firstLine,
			int left, int right, int bottom) {
		draw(toText(text), font, align, y, firstLine, left, right, bottom);
	}

	/**
	 * Draws from line firstLine at y down to bottom; align 1 centres each line between left and
	 * right, 0 puts it at left.
	 */
	public final void draw(String text, Font font, int align, int y, int firstLine,
			int left, int right, int bottom) {
		Vector lines = wrap(text, font, left, right);
		Graphics g = owner.graphics;
		g.setColor(color);
		g.setFont(font);
		for (int i = Math.max(firstLine, 0); i < lines.size() && y + font.getHeight() <= bottom; i++) {
			String line = (String) lines.elementAt(i);
			int x = align == 1 ? (left + right - font.stringWidth(line)) / 2 : left;
			g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
			y += font.getHeight();
		}
	}

	/** Turns glyph bytes back into characters; a byte that no character gives is left out. */
	private static String toText(byte[] text) {
		StringBuffer out = new StringBuffer(text.length);
		for (int i = 0; i < text.length; i++) {
			int glyph = text[i] & 0xff;
			if (glyph == 225) {
				out.append('\n');
			} else if (glyph < 96) {
				out.append((char) (glyph + 32));
			} else if (glyph >= 160 && glyph < 224) {
				out.append((char) (glyph - 160 + 1040));
			} else {
				for (int j = 0; j < ListScreen.cp1251Map.length; j++) {
					if (ListScreen.cp1251Map[j][1] - 32 == glyph) {
						out.append((char) ListScreen.cp1251Map[j][0]);
						break;
					}
				}
			}
		}
		return out.toString();
	}

	/** Splits the text into lines that fit between left and right, breaking at spaces. */
	private static Vector wrap(String text, Font font, int left, int right) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		StringBuffer word = new StringBuffer();
		for (int i = 0; i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : '\n';
			if (c != ' ' && c != '\n') {
				if (ListScreen.toGlyph(c) != -1) {
					word.append(c);
				}
				continue;
			}
			String joined = line.length() == 0 ? word.toString() : line + " " + word;
			if (line.length() > 0 && font.stringWidth(joined) > right - left) {
				lines.addElement(line.toString());
				joined = word.toString();
			}
			line.setLength(0);
			line.append(joined);
			word.setLength(0);
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
			}
		}
		return lines;
	}
}
