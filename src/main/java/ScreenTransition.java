/*
 * Animates a rectangular wipe by changing the Graphics clip one step per drawTransition call. Mode
 * 0 shrinks the clip from the full panel to nothing, and mode 1 grows it from the panel center to
 * the full panel. It draws nothing itself, so only what is drawn with the same Graphics afterwards
 * is affected. When the wipe ends it deactivates and sets a one-shot flag that consumeFinished
 * reads.
 */
import javax.microedition.lcdui.Graphics;

public final class ScreenTransition {
	
	private AngelSword game;
	
	public byte mode;
	public boolean active;
	private boolean finished;
    private boolean firstFrame;
    
    public short clipX;
    public short clipY;
    public short clipW;
    public short clipH;
    
    public ScreenTransition(AngelSword midlet)
    {
    	game = midlet;
    	resetState();
    }

    private void resetState()
    {
    	active = false;
    	finished = false;
    	firstFrame = true;
    }
    
    public final void startClose()
    {
    	resetState();
    	mode = 1;
    	active = true;
    }
    
    public final void startOpen()
    {
    	resetState();
    	mode = 0;
    	active = true;
    }
    
    public final void drawTransition(Graphics g)
    {
    	if (!active) return;
    	
    	// Each call moves every edge by a twelfth of the panel size, e.g. 10 pixels for a
    	// 128-pixel panel.
    	int stepH = game.panelWidth / 12;
    	int stepV = game.panelHeight / 12;
    	
        switch (mode)
        {
        case 0:
        	if (firstFrame)
        	{
        		g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);
        		
        		clipX = game.panelX;
        		clipY = game.panelY;
        		clipW = game.panelWidth;
        		clipH = game.panelHeight;
        		
        		firstFrame = false;
        	}
        	
        	clipX += stepH;
        	clipY += stepV;
        	clipW -= stepH * 2;
        	clipH -= stepV * 2;
        	
        	// True once clipW has gone negative. With a 128-wide panel the width goes 108, 88, ...
        	// 8, -12, so the seventh call ends it; the origin then moves back one step and the
        	// clip is left empty.
        	if (clipX > clipX + clipW)
        	{
        		resetState();
        		clipX -= stepH;
        		clipY -= stepV;
        		g.setClip(clipX, clipY, 0, 0);
        		finished = true;
        	}
        	else
        	{
        		g.setClip(clipX, clipY, clipW, clipH);
        	}
        
        	break;
        case 1:
        	if (firstFrame)
        	{
        		clipX = (short)(game.panelX + game.panelWidth / 2);
        		clipY = (short)(game.panelY + game.panelHeight / 2);
        		clipW = 0;
        		clipH = 0;
        		
        		g.setClip(clipX, clipY, clipW, clipH);
        		
        		firstFrame = false;
        	}
        	
        	clipX -= stepH;
    		clipY -= stepV;
    		clipW += stepH * 2;
    		clipH += stepV * 2;
    		
    		// With a 128-wide panel, clipX moves 10 pixels left of the center per call and reaches
    		// panelX on the seventh call, which snaps the clip to the full panel.
    		if (clipX <= game.panelX)
    		{
    			resetState();
    			g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);
    			finished = true;
    		}
    		else
    		{
    			g.setClip(clipX, clipY, clipW, clipH);
    		}
    		
        	break;
        }
    }
    
    /**
     * Returns true only once per finished wipe, then clears the flag.
     */
    public final boolean consumeFinished() {
        if (finished) {
          finished = false;
          return true;
        }
        return false;
      }
}
