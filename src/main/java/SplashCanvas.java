/*
 * Runs the startup screen. The constructor sizes the screen, fits the panel inside it and makes
 * the shared LoadingBar. start2 starts a thread that repaints until running is false or the game
 * state leaves 0, then moves the game to state 1. Each paint advances a phase: logo, font load and
 * bar start, the mode-3 load steps with the logo behind the bar, credit text, and a final pause.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable 
{
	private AngelSword game;
	private Image logo;
	private byte phase;
	private boolean running = false;
	
	public SplashCanvas(AngelSword midlet)
	{
		game = midlet;
		game.dataLoaded = false;
		phase = 0;
		
		try {
			game.message = "/lgo";
			logo = Image.createImage(game.message);
		}
		catch (Exception e) {}
		
		game.screenWidth = (short)getWidth();
		game.screenHeight = (short)getHeight();
		game.offsetX = (short)(game.screenWidth / 2);
		game.offsetY = (short)(game.screenHeight / 2);

		// The panel shrinks to fit the screen and is centered on it; e.g. a 176-wide screen and a
		// 128-wide panel give offsetX 88, panelX 24 and centerX 88.
		if (game.screenWidth < game.panelWidth) game.panelWidth = game.screenWidth;
		if (game.screenHeight < game.panelHeight) game.panelHeight = game.screenHeight;
		
		game.panelX = (short)(game.offsetX - game.panelWidth / 2);
		game.panelY = (short)(game.offsetY - game.panelHeight / 2);
		game.centerX = (short)(game.panelX + game.panelWidth / 2);
		game.centerY = (short)(game.panelY + game.panelHeight / 2);
		
		// Made after the panel is clamped, because LoadingBar sizes its bar from panelWidth.
		game.loadingScreen = new LoadingBar(midlet);
	}
	
	public final void start2()
	{
		// Set before the thread starts so the first check in run does not exit at once.
		running = true;
		Thread.yield();
		
		Thread t = new Thread(this);
		t.start();
	}
	
	public final void paint(Graphics g)
	{
		switch (phase)
		{
		case 0:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);
			g.drawImage(logo, game.centerX, game.centerY, Graphics.HCENTER | Graphics.VCENTER);			
			phase = 1;
			break;
		case 1:
			// This phase draws nothing. It loads the font and starts the bar just below the logo,
			// whose bottom edge is centerY + height / 2, with no screen clear because phase 2
			// paints white itself.
			HttpLoader.sleep(2000);
			game.font = new Font(game.keyHandler.loadImages("/char"));								
			
			game.loadingScreen.start("", (byte)3, game.centerX - game.loadingScreen.barWidth / 2, 
								game.centerY + logo.getHeight() / 2, false);
			phase = 2;
			break;
		case 2:
			g.setColor(255, 255, 255);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);
			g.drawImage(logo, game.centerX, game.centerY, Graphics.HCENTER | Graphics.VCENTER);
			
			// Read before loadingScreen.paint advances step, so the work for step N here runs
			// before the bar's own step N. The first pass has step -1 and matches nothing.
			switch (game.loadingScreen.step)
			{
			case 0:
				game.font.setSpacing(-2);
				break;
			case 10:
				game.slots = new GameState[3];					
				for (int i = 0; i < (byte)3; i++) 
				{
					game.slots[i] = new GameState();
				}							
				break;
			case 20:
				game.loadData();
				break;
			case 30:
				loadMenuAssets();
				break;
			case 40:
				// The width is 124 at both limits, and centerX - 62 centers it exactly, 2 pixels
				// below the panel top.
				game.hud = new Menu(128 - 4, game.panelHeight - 4);
				game.hud.setMinWidth(128 - 4);
				game.hud.setPosition(game.centerX - 62, game.panelY + 2);
				break;
			}
			
			game.loadingScreen.paint(g);
			break;
		case 3:
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);			
			game.message = "Brightmoor Games";
			game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, 
								game.centerY - game.font.getHeight() - 4);
			game.message = "Presents";
			game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, 
								game.centerY);
			
			phase = 4;
			break;
		case 4:
			HttpLoader.sleep(1500);
			running = false;
			break;
		}
	}
	
	public final void run()
	{
		Thread.yield();
		do
		{
			if (game.state != 0 || !running) break;
			synchronized(this) {
				// Consumes the bar's finish flag here and switches to the credit phase.
				if (game.loadingScreen.takeFinished()) phase = 3;
				repaint();	  
			}
		}
		while (true);
		
		logo = null;
		game.setState((byte)1);
	}
			
	private void loadMenuAssets()
	{	
		try {
			game.message = "/cld";
			game.logo = Image.createImage(game.message);
		}
		catch (Exception e) {}
		
		game.hudPanel = new Sprite(game.keyHandler.loadImages("/cmd"));
		// The columns place the frame at the left edge, centered, and right-aligned, and rowY puts
		// it flush with the bottom; e.g. a 176-wide screen with a 40-pixel frame gives 0, 68 and
		// 136.
		game.column1X = (short)(0);
		game.column2X = (short)(game.offsetX - game.hudPanel.getFrameWidth() / 2);
		game.column3X = (short)(game.screenWidth - game.hudPanel.getFrameWidth());
		game.rowY = (short)(game.screenHeight - game.hudPanel.getFrameHeight());
	}
}
