import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font built from the glyph frames of "/char": glyph i shows character i of CHARS. Lower-case
 * letters draw with the upper-case glyphs, and a character outside the table only moves the pen.
 */
public final class Font extends Sprite {

	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.,!?'-():&/+ ";

	private int spacing;

	public Font(Image[] glyphs) {
		super(glyphs);
		this.spacing = 0;
	}

	public final void setSpacing(int s) {
		this.spacing = s;
	}

	/**
	 * Advance of one character: glyph width plus the spacing, e.g. 8 and -2 give 6.
	 */
	public final int getWidth() {
		return this.frames[0].getWidth() + this.spacing;
	}

	public final int getHeight() {
		return this.frames[0].getHeight();
	}

	public final int getCharCount() {
		return this.getFrameCount();
	}

	public static String getCharString(byte index) {
		return CHARS.substring(index, index + 1);
	}

	public final int stringWidth(String s) {
		return s.length() * this.getWidth();
	}

	// Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the first glyph's top-left corner.
	public final void drawString(Graphics g, String s, int x, int y) {
		for (int i = 0; i < s.length(); i++) {
			int glyph = CHARS.indexOf(Character.toUpperCase(s.charAt(i)));
			if (glyph >= 0) {
				g.drawImage(this.frames[glyph], x, y, 20);
			}
			x += this.getWidth();
		}
	}
}
