/*
 * Spreads a screen switch over many paint calls, one load step per call, while drawing a progress
 * bar. start records the mode, caption and bar position. Each tick either asks for a repaint or,
 * once the last step has run, consumes the finished flag and moves the game to the state for that
 * mode. The first paint after start drops the current screens, images and hero from the shared
 * game object. Later paints build the battle canvas, world, enemies and hero for modes 1 and 2, or
 * the picker and the menu, name and slot screens for mode 3.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LoadingBar extends Canvas {
	
	private AngelSword game;
	
	/**
	 * Picks which objects the steps build. Modes 1 and 2 share the same steps, mode 3 builds the
	 * other set, and mode 0 builds nothing and leaves the game state unchanged when done.
	 */
	public byte mode;
	/**
	 * Is -1 until the first paint, then 0, 10, ... 100. It names the work the next paint runs, and
	 * SplashCanvas reads it to run its own work first.
	 */
	public byte step;
	
	public boolean active;
	/**
	 * Set once step 100 has run and cleared when takeFinished reads it, so only one caller sees
	 * each finish.
	 */
	private boolean finished;
	private boolean clearFirst;
	
	/**
	 * -1 means the first paint has not happened yet; paint uses that to run its release pass
	 * instead of a step.
	 */
	private int fillWidth;
	private int barX;
	private int barY;
	public short barWidth;
	public short barHeight;
	
	public String caption;
	
	public LoadingBar(AngelSword midlet)
	{
		game = midlet;						
		mode = 0;
		// e.g. panelWidth 128 gives (128 / 4) * 3 = 96 pixels; the division comes first, so widths
		// not divisible by 4 round down before scaling.
		barWidth = (short)((game.panelWidth / 4) * 3);
		barHeight = 10;
		caption = "";
		resetState();
	}
	
	private void resetState()
	{
		fillWidth = -1;	
		finished = false;
		active = false;						
		step = -1;							
	}
	
	public final void start(String caption, byte mode, int barX, int barY, boolean doClear)
	{
		this.caption = caption;
		// Resetting before the fields are set means a bar started again, even mid-run, begins from
		// the release pass with step -1.
		resetState();
		this.mode = mode;
		this.barX = barX;
		this.barY = barY;
		active = true;
		clearFirst = doClear;
	}
	
	public final void paint(Graphics g)
	{
		if (!active) return;
		
		HttpLoader.sleep(100);
		
		// First pass: instead of a load step, releases the previous screens, their images and the
		// hero so the garbage collector can reclaim them before new objects are built.
		if (fillWidth < 0) 
		{
			fillWidth = 0;
			step = 0;
			
			if (game.hud != null)
			{
				game.hud.fillBackground = true; 
				game.hud.drawBorder = true;
			}
			
			game.menu = null;
			
			if (game.world != null) game.world = null;
			
			if (game.hero != null)
			{
				game.hero.swordSprite = null;
				game.hero.iconSprite = null;
				game.hero = null;
			}
						
			if (game.menuScreen != null)
			{
				game.menuScreen.titleImage = null;
				game.menuScreen.cursorImage = null;
				game.menuScreen = null;
			}
			
			if (game.battleScreen != null)
			{
				game.battleScreen.pauseBackground = null;
				game.battleScreen = null;
			}
			
			if (game.nameScreen != null)
			{
				game.nameScreen.logo = null;
				game.nameScreen = null;
			}
			
			if (game.slotScreen != null)
			{
				game.slotScreen.deleteIcon = null;
				game.slotScreen.loadIcon = null;
				game.slotScreen = null;				
			}			
			
			System.gc();
			game.introShowing = false;
			
			// introShowing is decided here, before any step runs. Mode 2 shows the intro only when
			// the selected slot has a negative weaponId. This reads game.slots, so the slots must
			// exist before mode 1 or 2 starts.
			if (mode == 1 || (mode == 2 && game.slots[game.selectedSlot].weaponId < 0))
				game.introShowing = true;
		}
		else
		{
			// Steps depend on earlier ones: step 40 uses the world made at step 30, and step 100
			// uses that world and game.slots.
			switch (step)
			{
			case 10:
				if (mode == 1 || mode == 2) game.battleScreen = new GameCanvas(game);
				break;
			case 20:
				if (mode == 1 || mode == 2) 
				{
					game.fieldTileSprite = new Sprite(game.keyHandler.loadImages("/gr"));
					game.hallTileSprite = new Sprite(game.keyHandler.loadImages("/ins"));
					game.objectSprite = new Sprite(game.keyHandler.loadImages("/obj"));
				}
				break;
			case 30:
				if (mode == 1 || mode == 2) game.world = new CharClassTable(game);
				break;
			case 40:
				if (mode == 1 || mode == 2) 
				{
					game.monsterSprite = new Sprite(game.keyHandler.loadImages("/dem"));
					game.monsters = new Monster[14];
					for (int i = 0; i < game.monsters.length; i++) 
					{
						game.monsters[i] = new Monster(game);
					}
					
					game.shooterSprite = new Sprite(game.keyHandler.loadImages("/snk"));
					game.shooters = new Enemy2[6];
					for (int i = 0; i < game.shooters.length; i++) 
					{
						game.shooters[i] = new Enemy2(game);
					}
					
					game.enemySprite = new Sprite(game.keyHandler.loadImages("/ght"));
					game.enemies = new Enemy[7];
					for (int i = 0; i < game.enemies.length; i++) 
					{
						game.enemies[i] = new Enemy(game);
					}
					// Called only after the world from step 30 and all three enemy arrays exist.
					game.world.updateFrames();
				}
				// Builds the picker from game.font, which must already be loaded by this step.
				if (mode == 3) game.menu = new CharPicker(game.font, game.centerX, game.centerY);
				break;
			case 50:
				if (mode == 3) 
				{
					if (game.menuScreen == null) game.menuScreen = new MenuCanvas(game);				
				}
				break;
			case 60:
				if (mode == 3) 
				{
					if (game.nameScreen == null) game.nameScreen = new NameEntryCanvas(game);
				}
				break;
			case 70:
				if (mode == 3) 
				{
					if (game.slotScreen == null) game.slotScreen = new SlotListCanvas(game);
				}
				break;
			case 80:
				if (mode == 1) {} else if (mode == 2) {}
				break;
			case 90:
				if (mode == 1) {} else if (mode == 2) {}
				break;
			case 100:
				if (mode == 1 || mode == 2)
				{					
					game.hero = new Player(game);
					game.hero.setDrawPosition(game.panelX, game.panelY);
					game.hero.setBounds(4, 12, -4, -4);
					game.hero.swordSprite.setBounds(2, 2, -2, -2);
					
					game.hero.setTarget(game.slots[game.selectedSlot].heroX, game.slots[game.selectedSlot].heroY);                    
					game.shotCount = 0;
					
					// Shields at zero, or level 16 before checkpoint 4, restart the slot: shields
					// refill to max, the world state goes to 0, the hero moves to the sheet's
					// center and charge clears.
					if (game.slots[game.selectedSlot].shields == 0 ||
						(game.slots[game.selectedSlot].level == 16 && game.slots[game.selectedSlot].checkpoint < 4))
					{
						game.slots[game.selectedSlot].shields = game.slots[game.selectedSlot].maxShields;
						game.world.setState((byte)0);
						
                        game.hero.setTarget((game.world.activeSheet.getPixelWidth() / 2), (game.world.activeSheet.getPixelHeight() / 2));
						game.slots[game.selectedSlot].charge = 0;
					}
					
					// Level 16 checkpoints 4 to 8 are sent back to checkpoint 3 with boss health
					// 0. If shields were also zero, both blocks run and this placement wins.
					if (game.slots[game.selectedSlot].level == 16 && 
                        game.slots[game.selectedSlot].checkpoint >= 4 && 
                        game.slots[game.selectedSlot].checkpoint < 9)
					{
						game.slots[game.selectedSlot].checkpoint = 3;
						game.world.bossHealth = 0;
								
                        // e.g. a 256x192 sheet with 16-pixel tiles puts the hero at (128, 160),
                        // and the banner below then sits at (120, 128).
                        game.hero.setTarget((game.world.activeSheet.getPixelWidth() / 2),
							(game.world.activeSheet.getPixelHeight() - game.world.activeSheet.tileHeight * 2));
                           
						game.hero.setState((byte)3);
						game.hero.setFrame(0);
						game.world.centerBanner.posX  = (short)(game.hero.targetX - 8);
						game.world.centerBanner.posY = (short)(game.hero.targetY - 32);
					}
					
					// Runs after every placement above, so the update sees the hero's final
					// target.
					game.world.update(game.hero);                       
				}
				break;
			}
			
			// Step 100 is the last real step: the next increment gives 110, which clamps to 100
			// and ends the run, leaving fillWidth at the full width set after step 90.
			step += 10;
			if (step > 100)
			{
				step = 100;
				active = false;
				finished = true;
			}
			else
			{
				// Integer math: with barWidth 96, step 30 gives 96 * 30 / 100 = 28 pixels.
				fillWidth = barWidth * step / 100;
			}
		}
		
		// SplashCanvas passes false here and paints its own background first.
		if (clearFirst)
		{
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, game.screenWidth, game.screenHeight);
		}
		
		g.setColor(0, 0, 100);
		g.fillRect(barX, barY, barWidth, barHeight);
		g.setColor(100, 100, 255);								
		g.fillRect(barX, barY, fillWidth, barHeight);
		
		g.setColor(255, 255, 255);
		// drawRect covers barWidth + 1 by barHeight + 1 pixels, so the outline encloses both
		// filled boxes.
		g.drawRect(barX, barY, barWidth, barHeight);
		
		// The caption is centered on centerX and sits one font height plus 4 pixels above centerY.
		if (caption.length() > 0)
		{
			game.font.drawString(g, caption, game.centerX - game.font.stringWidth(caption) / 2, 
							game.centerY - game.font.getHeight() - 4);
		}
	}
	
	/**
	 * One-shot read: returns true once per finish and clears the flag, so whichever of tick or
	 * SplashCanvas.run polls first consumes it.
	 */
	public final boolean takeFinished()
	{
		if (finished) 
		{
			finished = false;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Each call without a pending finish requests a repaint, which runs the next step. The call
	 * that consumes the finish switches state, and mode 0 finishes without a switch.
	 */
	public final void tick()
	{
		if (takeFinished())
		{			
			switch (mode)
			{
			case 0:
				break;				
			case 1:
			case 2:
				game.setState((byte)5);
				break;
			case 3:
				game.setState((byte)1);
				break;
			}
		}
		else
		{
			repaint();
		}
	}
}
