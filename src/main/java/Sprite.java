/*
 * Holds an animated image strip: frames are the images, frameOrder lists which frame each
 * animation step shows, and frameIndex is the current step. Drawing and every collision test place
 * the current frame's top-left at position plus draw offset. Two of the collision tests stretch or
 * trim that box with the bound fields.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

	/**
	 * init fills it with 0 to n-1; subclasses swap in shared order arrays, whose entries must be
	 * valid indexes into frames.
	 */
	public byte[] frameOrder;

	public Image[] frames;

	public int posX, posY;

	public short frameIndex;

	/**
	 * boundLeft and boundTop are added to the near edges and boundRight and boundBottom to the far
	 * edges, so a positive left value or a negative right value shrinks the box.
	 */
	public short boundLeft, boundTop, boundRight, boundBottom, offsetX, offsetY;

	private void init() {
		this.frameIndex = 0;
		this.posX = 0;
		this.posY = 0;
		this.offsetX = 0;
		this.offsetY = 0;
		this.frameOrder = new byte[this.frames.length];
		for (int i = 0; i < this.frames.length; ++i) {
			this.frameOrder[i] = (byte) i;
		}
	}

	public Sprite(Image[] img) {
		this.frames = img;
		this.init();
	}

	public short getFrameWidth() {
		return (short) this.frames[this.frameOrder[this.frameIndex]].getWidth();
	}

	public final void setDrawOffset(int x, int y) {
		this.offsetX = (short) x;
		this.offsetY = (short) y;
	}

	public final short getFrameHeight() {
		return (short) this.frames[this.frameOrder[this.frameIndex]].getHeight();
	}

	public final Image getFrame(int index) {
		// The index here is an animation step, not a frame number; past the end it returns null.
		if (index < this.frameOrder.length) {
			return this.frames[this.frameOrder[index]];
		}
		return null;
	}

	public final void setPosition(int x, int y) {
		this.posX = x;
		this.posY = y;
	}

	public final void setFrame(int seq) {
		// Out-of-range steps are ignored and the current step is kept.
		if (seq < this.frameOrder.length && seq >= 0) {
			this.frameIndex = (short) seq;
		}
	}

	public final short getFrameCount() {
		if (this.frames == null) {
			return 0;
		}
		return (short) this.frameOrder.length;
	}

	public final void paint(Graphics g) {
		if (this.frames != null) {
			// Anchor 20 is Graphics.TOP | Graphics.LEFT, so the position is the image's top-left
			// corner.
			g.drawImage(this.frames[this.frameOrder[this.frameIndex]], this.posX + this.offsetX, this.posY + this.offsetY, 20);
		}
	}

	public final void nextFrame() {
		++this.frameIndex;
		if (this.frameIndex >= this.frameOrder.length) {
			this.frameIndex = 0;
		}
	}

	public final boolean collidesWithImage(Image target, int targetX, int targetY) {
		int left = this.posX + this.offsetX;
		int top = this.posY + this.offsetY;
		// The comparisons are strict, so boxes that only share an edge do not collide.
		if (left + this.boundLeft < targetX + target.getWidth() && left + this.boundRight + this.frames[this.frameOrder[this.frameIndex]].getWidth() > targetX && top + this.boundTop < targetY + target.getHeight() && top + this.boundBottom + this.frames[this.frameOrder[this.frameIndex]].getHeight() > targetY) {
			return true;
		}
		return false;
	}

	public final boolean collidesWith(Sprite other) {
		int left = this.posX + this.offsetX;
		int top = this.posY + this.offsetY;
		int otherLeft = other.posX + other.offsetX;
		int otherTop = other.posY + other.offsetY;
		if (left + this.boundLeft < otherLeft + other.getFrameWidth() && left + this.boundRight + this.frames[this.frameOrder[this.frameIndex]].getWidth() > otherLeft && top + this.boundTop < otherTop + other.getFrameHeight() && top + this.boundBottom + this.frames[this.frameOrder[this.frameIndex]].getHeight() > otherTop) {
			return true;
		}
		return false;
	}

	public final void setBounds(int leftOffset, int topOffset, int rightOffset, int bottomOffset) {
		this.boundLeft = (short) leftOffset;
		this.boundTop = (short) topOffset;
		this.boundRight = (short) rightOffset;
		this.boundBottom = (short) bottomOffset;
	}

	public final boolean overlapsRect(int x, int y, int width, int height) {
		int left = this.posX + this.offsetX;
		int top = this.posY + this.offsetY;
		if (left < x + width && left + this.frames[this.frameOrder[this.frameIndex]].getWidth() > x && top < y + height && top + this.frames[this.frameOrder[this.frameIndex]].getHeight() > y) {
			return true;
		}
		return false;
	}
}
