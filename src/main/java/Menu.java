/*
 * Shows a popup box of text lines in one of three modes. Timed mode hides the box after a tick
 * count. Yes/no mode lets LEFT and RIGHT move a blinking highlight and FIRE return the choice. OK
 * mode dismisses the box on any arrow or FIRE after a short delay. Each show call resets the other
 * modes, so at most one is on. The owner calls updateTimers once per tick, passes keys to
 * handleKey and calls drawMenu each frame; the box size comes from the longest item text and the
 * item count.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Menu {
  private short posX;
  private short posY;
  private short maxWidth;
  private short maxHeight;
  private short minWidth;
  private short minHeight;
  private short bgRed;
  private short bgGreen;
  private short bgBlue;
  private short borderRed;
  private short borderGreen;
  private short borderBlue;
  private short selRed;
  private short selGreen;
  private short selBlue;
  /**
   * Counts updateTimers calls in the current mode: up to timeoutTicks when timed, cycling 0 to 5
   * for yes/no, and up to maxTicks for OK.
   */
  private short ticks;
  private short timeoutTicks;
  public byte selected;
  public boolean visible;
  private Vector<MenuItem> items;
  private boolean timed;
  private boolean yesNo;
  private boolean okOnly;
  
  private byte highlightPad = 6;
  private byte itemGap = 2;
  private byte topPad = 4;
  private byte leftPad = 2;
  private byte textInset = 2;

  /**
   * OK menus ignore keys until this many updateTimers calls have passed.
   */
  public byte maxTicks = 8;
  
  public boolean centered = false;
  public boolean fillBackground = true;
  public boolean drawBorder = true;

  public Menu(int maxW, int maxH) {
    setBackground(0, 0, 0);
    setBorderColor(128, 128, 128);
    setSelectionColor(255, 0, 0);
    setMaxWidth(maxW);
    setMaxHeight(maxH);
    // Overrides the false initializer; setPosition only takes effect once centered is set to
    // false.
    centered = true;
    items = new Vector<MenuItem>();
    resetState();
  }
  
  private void setMaxWidth(int maxW)
  {
	  maxWidth = (short)maxW;
  }
  
  private void setMaxHeight(int maxH)
  {
	  maxHeight = (short)maxH;
  }
  
  public final void setMinWidth(int minW)
  {
	  minWidth = (short)minW;
  }
  
  public final void setPosition(int x, int y)
  {
	  posX = (short)x;
	  posY = (short)y;
  }
  
  private void setBackground(int r, int g, int b)
  {
	  bgRed = (short)r;
	  bgGreen = (short)g;
	  bgBlue = (short)b;
  }
  
  private void setSelectionColor(int r, int g, int b)
  {
	  selRed = (short)r;
	  selGreen = (short)g;
	  selBlue = (short)b;
  }
  
  private void setBorderColor(int r, int g, int b)
  {
	  borderRed = (short)r;
	  borderGreen = (short)g;
	  borderBlue = (short)b;
  }

  public final void clearItems()
  {
	  items.removeAllElements();
  }
  
  /**
   * Hides the box and clears every mode flag, counter and selection. The item list is kept, so
   * clearItems must be called separately to change the text.
   */
  public final void resetState()
  {	  
	  timeoutTicks = ticks = 0;	  
	  visible = timed = yesNo = okOnly = false;
	  selected = 0;
  }

  
  /**
   * e.g. timeout 3: updateTimers raises ticks to 1, 2 and 3, and the fourth call sees 4 > 3 and
   * hides the box.
   */
  public final void showTimed(int timeout) 
  {
	  resetState();
	  timed = true;
	  timeoutTicks = (short)timeout;
	  visible = true;
  }
   
  /**
   * Items are drawn top to bottom in the order added; MenuItem turns a null text into an empty
   * one.
   */
  public final void addItem(String text, boolean center) {
	  MenuItem item = new MenuItem(this, text, center);
	  items.addElement(item);
  }
    
  public final void showYesNo() 
  {  
	  resetState();
	  yesNo = true;
	  visible = true;
  }
    
  public final void showOk() 
  {
	  resetState();
	  okOnly = true;
	  visible = true;
  }
    
  /**
   * Returns -1 while no choice is made. For yes/no, 0 is No and 1 is Yes, matching the highlight
   * in drawMenu. LEFT and RIGHT wrap between them.
   */
  public final int handleKey(int key) 
  {
	  if (yesNo) 
	  {
		  switch (key) 
		  {
		  	case Canvas.LEFT: selected--; if (selected < 0) selected = 1; break;
		  	case Canvas.RIGHT: selected++; if (selected > 1) selected = 0; break;
		  	// FIRE hides the box through resetState before returning the choice, so later calls
		  	// return -1.
		  	case Canvas.FIRE: byte sel = selected; resetState(); return sel;
		  }
	  } 
	  else if (okOnly) 
	  {
		  // Before the delay has passed, every key returns -1 and is dropped.
		  if (ticks >= maxTicks) 
		  {
			  switch (key) 		  		  
		  	  {
		  	  	case Canvas.UP:
		  	  	case Canvas.LEFT:
		  	  	case Canvas.RIGHT:
		  	  	case Canvas.DOWN:
		  	  	case Canvas.FIRE:
		  	  		resetState();
		  	  		return 1;
		  	  }
		  }
	  }
	  
	  return -1;
  }
  
  public final void updateTimers() 
  {
	  if (timed) 
	  {
		  ticks++;
		  
		  if (ticks > timeoutTicks) 
		  {
			  ticks = timeoutTicks;
			  visible = false;
			  timed = false;
		  }
	  } 
	  else if (yesNo) 
	  {
		  ticks++;
		  // The 0 to 5 cycle drives the blink: drawMenu shows the highlight only for ticks above
		  // 1, which is 4 of every 6 calls.
		  if (ticks > 5) ticks = 0;
	  } 
	  else if (okOnly) 
	  {
		  ticks++;
		  // Holds at maxTicks, so the OK delay stays satisfied however long the box waits.
		  if (ticks > maxTicks) ticks = (short)maxTicks;
	  }    
  }
    
  public final void drawMenu(Graphics g, Font font, int originX, int originY, int screenWidth, int screenHeight) 
{
    if (!visible) return;

    int maxCharsPerLine = 0;
    for (Enumeration e = items.elements(); e.hasMoreElements();) {
      MenuItem item = (MenuItem) e.nextElement();
      if (item != null && item.text != null && item.text.length() > maxCharsPerLine) {
        maxCharsPerLine = item.text.length();
      }
    }
    
    // e.g. font.getWidth() 6 and a longest item of 10 characters give 6 * 10 + 2 * 2 = 64. This is
    // then clamped into minWidth..maxWidth, so with minWidth 124 the box is 124 wide.
    int menuWidth = font.getWidth() * maxCharsPerLine + textInset * 2;
    if (menuWidth < minWidth) menuWidth = minWidth;
    if (menuWidth > maxWidth) menuWidth = maxWidth;

    // e.g. font height 8 and 3 items give (8 + 2) * 3 + 4 + 2 = 36. A yes/no box adds two font
    // heights and highlightPad, giving 36 + 16 + 6 = 58, before the maxHeight clamp.
    int menuHeight = (font.getHeight() + itemGap) * items.size() + topPad + leftPad;
    if (yesNo) {
      menuHeight += font.getHeight() * 2;
      menuHeight += highlightPad;
    }
    if (menuHeight < minHeight) menuHeight = minHeight;
    if (menuHeight > maxHeight) menuHeight = maxHeight;

    int finalX, finalY;
    // A centered box sits at the middle of the area given by the origin and size arguments, not of
    // the whole screen.
    if (centered) 
	{
      finalX = originX + screenWidth / 2 - menuWidth / 2;
      finalY = originY + screenHeight / 2 - menuHeight / 2;
    } 
	else 
	{
      finalX = posX;
      finalY = posY;
    }

    if (fillBackground) 
	{
      g.setColor(bgRed, bgGreen, bgBlue);
      g.fillRect(finalX, finalY, menuWidth, menuHeight);
    }

    if (drawBorder) 
	{
      g.setColor(borderRed, borderGreen, borderBlue);
      g.drawRect(finalX, finalY, menuWidth, menuHeight);
    }

    int textY = finalY + topPad;

    for (Enumeration e = items.elements(); e.hasMoreElements();) 
	{
      MenuItem item = (MenuItem) e.nextElement();
      if (item.centered) 
	  {
        font.drawString(g, item.text, finalX + textInset, textY);
      } 
	  else 
	  {
        int centeredX = finalX + menuWidth / 2 - font.stringWidth(item.text) / 2;
        font.drawString(g, item.text, centeredX, textY);
      }
      textY += font.getHeight() + itemGap;
    }

    if (yesNo) 
	{
		String prompt = "Yes  No";
		int promptX = finalX + menuWidth / 2 - font.stringWidth(prompt) / 2;
		// Placed one font height below the last item's slot, leaving a blank line between the
		// items and the prompt.
		int promptY = textY + font.getHeight();
		
		font.drawString(g, prompt, promptX, promptY);
		
		// The No highlight starts after the width of "Yes" plus two spaces, so it lines up with No
		// in the prompt string.
		int noX = promptX + font.stringWidth("Yes  ");
		int yesW = font.stringWidth("Yes");
		int noW = font.stringWidth("No");
		
		if (ticks > 1) 
		{
			g.setColor(selRed, selGreen, selBlue);
			
			switch (selected) 
			{
				// Each highlight box is padded by highlightPad / 2 = 3 pixels around its word.
				case 0: g.drawRect(noX  - highlightPad / 2, promptY  - highlightPad / 2, noW   + highlightPad / 2 + 1, font.getHeight() + highlightPad); break;
				case 1: g.drawRect(promptX - highlightPad / 2, promptY - highlightPad / 2, yesW  + highlightPad / 2 + 1, font.getHeight() + highlightPad); break;
			}
		}		
    }
}
}
