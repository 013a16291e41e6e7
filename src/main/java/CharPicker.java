/*
 * Lets the player spell up to 12 characters by moving a cursor over a 10 by 5 grid of font glyphs
 * and confirming cells. The constructor lays the grid out around a centre point with a text panel
 * above it. The move methods change cursor, then updateCursorPos turns it into the column and row
 * that draw outlines. confirmChar adds or removes cell indices in charArray, getText maps them to
 * text through Font, and tick drives the blink draw uses.
 */
import javax.microedition.lcdui.Graphics;

public final class CharPicker
{
	private Font font;
	private byte textLength;
	private byte count;
	private byte charArray[];
	private String output;
	private short xArray[];
	private short yArray[];
	private byte cursor;
	private short cursorCol;
	private short cursorRow;
	private short panelX;
	private short panelY;
	private byte cellSize;
	private byte rowCount;
	private byte colCount;
	private byte blinkTimer;
	
	public CharPicker(Font font, int xCenter, int yCenter)
	{
		cellSize = 10;
		rowCount = 5;
		colCount = 12 - 2;
		xArray = new short[colCount];
		yArray = new short[rowCount];
		charArray = new byte[12];
		output = "";
		this.font = font;
		// Centres the grid: 10 columns of 10 px span 100 px, so the first starts 50 px left of
		// xCenter.
		xArray[0] = (short)(xCenter - (cellSize * colCount) / 2);
		for(int i = 0; i < colCount - 1; i++)
			xArray[i + 1] = (short)(xArray[i] + cellSize);
		
		// Rows are 12 px apart, cell plus 2 px gap; the bottom row lands at yCenter + 37 and the
		// top row at yCenter - 11.
		yArray[rowCount - 1] = (short)(yCenter + (cellSize * rowCount + 2 * rowCount + cellSize * 2 + 4) / 2 - 5);
		for(int i = rowCount - 1; i > 0; i--)
			yArray[i - 1] = (short)(yArray[i] - cellSize - 2);
		
		panelX = (short)(xCenter - (12 * font.getFrameWidth()) / 2);
		panelY = (short)(yArray[0] - (font.getFrameHeight() + cellSize + 4));
		count = 0;
		reset();
	}
	
	private void reset()
	{
		blinkTimer = 0;
		cursor = 0;
		cursorCol = 0;
		cursorRow = 0;
		textLength = count;
		if(textLength > 12 - 1)
			textLength = (12 - 1);
	}
	
	public final void tick()
	{
		blinkTimer++;
		if(blinkTimer > 9)
			blinkTimer = 0;
	}
	
	private void updateCursorPos()
	{
		cursorCol = (short)(cursor % colCount);
		cursorRow = (short)(cursor / colCount);
	}
	
	public final String getText()
	{
		return toText(charArray, count).trim();
	}
	
	public final void clear()
	{
		count = 0;
		textLength = 0;
	}
	
	public final void moveUp()
	{
		cursor -= colCount;
		if(cursor < 0)
			cursor = (byte)(cursor + colCount * rowCount);
		// Cells at or past font.getCharCount() - 1 are skipped one more row up; from cursor 3 the
		// wrap gives 43, and if 43 is past the glyphs it becomes 33.
		if(cursor >= font.getCharCount() - 1)
			cursor -= colCount;
		updateCursorPos();
	}
	
	public final void moveDown()
	{
		cursor += colCount;
		if(cursor >= colCount * rowCount)
			cursor -= colCount * rowCount;
		if(cursor < 0)
			cursor += colCount;
		updateCursorPos();
	}
	
	public final void moveLeft()
	{
		// Wraps within the row, so 20 goes to 29.
		if(cursor % colCount == 0)
			cursor += colCount - 1;
		else
			cursor--;
		if(cursor < 0)
			cursor = (byte)(font.getCharCount() - 2);
		if(cursor >= font.getCharCount() - 1)
			cursor = (byte)(font.getCharCount() - 2);
		updateCursorPos();
	}
	
	public final void moveRight()
	{
		// Column 9 wraps to column 0 of the same row, so 19 becomes 10.
		if(cursor % colCount == colCount - 1)
			cursor -= colCount - 1;
		else
			cursor++;
		if(cursor >= font.getCharCount() - 1)
			cursor -= cursor % colCount;
		updateCursorPos();
	}
	
	// Cell 49 acts as backspace
	public final void confirmChar()
	{
		if(cursor == 49)
		{
			count--;
			if(count < 0)
				count = 0;
			textLength = count;
			return;
		}
		// With 12 bytes stored the last slot is overwritten. textLength stops at 11 so the
		// underline in draw stays inside the 12-glyph panel.
		if(count == 12)
			count--;
		charArray[count] = cursor;
		count++;
		if(count >= 12)
			count = 12;
		textLength = count;
		if(textLength > 11)
			textLength = 11;
	}
	
	public final void draw(Graphics g)
	{
		font.setFrame(0);
		for(int i = 0; i < rowCount; i++)
		{
			for(int j = 0; j < colCount; j++)
			{
				font.setPosition(xArray[j], yArray[i]);
				font.paint(g);
				font.nextFrame();
				// nextFrame bringing frameIndex back to 0 means every glyph is painted, so both
				// loops end even partway through a row.
				if(font.frameIndex == 0)
				{
					i = rowCount;
					j = colCount;
				}
			}
			
		}
		
		font.drawString(g, getText(), panelX, panelY);
		g.setColor(255, 255, 255);
		g.drawRect(panelX - 2, panelY - 2, font.getFrameWidth() * 12 + 4, font.getFrameHeight() + 4);
		// blinkTimer cycles 0 to 9 through tick, so the red cursors are hidden on 2 of every 10
		// frames.
		if(blinkTimer == 0 || blinkTimer == 5)
			return;
		g.setColor(255, 0, 0);
		g.drawRect(xArray[cursorCol] - 1, yArray[cursorRow] - 1, (short)cellSize, (short)cellSize);
		g.drawRect(panelX + textLength * font.getFrameWidth(), panelY + font.getFrameHeight(), font.getFrameWidth(), 1);
	}
	
	private String toText(byte a[], int max)
	{
		output = "";
		for(int i = 0; i < max; i++)
			output = (new StringBuffer()).append(output).append(Font.getCharString(a[i])).toString();
		
		return output;
	}
}
