/*
 * Draws the name-entry screen and feeds key presses to the shared character picker game.menu. On
 * accept it checks the typed name against game.slots and stores it in the first blank slot. The
 * main timer calls refresh every tick while state is 2, which advances the picker, updates the
 * message box timers and repaints. A stored name is saved with saveData before state 6 shows the
 * loading screen; every failure shows a timed message in game.hud instead. AngelSword must already
 * have built slots, each with a non-null name, plus menu, hud, font and logo.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NameEntryCanvas extends Canvas implements CommandListener
{
  public AngelSword game;
  public Image logo;
  public NameEntryCanvas(AngelSword game)
  {
    this.game       = game;
    try
    {
      // The image path passes through the shared game.message buffer; if the image cannot be
      // created the exception is ignored and logo stays null.
      this.game.message = "/ena";
      this.logo = Image.createImage(this.game.message);
    }
    catch (Exception ex)
    {
    }
  }
  // draw the name entry screen
  public final void paint(Graphics g)
  {
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, game.screenWidth, game.screenHeight);
    // Places the title at the top edge of the centred game.logo, e.g. centerY 100 and logo height
    // 60 gives y 70; it is clamped to 0 when the logo is taller than twice centerY.
    int y = game.centerY - (game.logo.getHeight() / 2);
    if (y < 0) y = 0;
    g.setColor(0, 0, 128);
    g.drawRect(game.panelX + 1, game.panelY + 1, game.panelWidth - 2, game.panelHeight - 2);
    g.drawImage(game.logo, game.centerX, game.centerY, Graphics.HCENTER | Graphics.VCENTER);
    g.drawImage(logo, game.centerX, y, Graphics.TOP | Graphics.HCENTER);
    game.menu.draw(g);
    // The two HUD panel frames are only drawn while no message box is open; drawMenu comes last so
    // whatever it draws lies over the whole screen.
    if (!game.hud.visible)
    {
       game.drawHud(g, (byte)1, 1);
       game.drawHud(g, (byte)0, 3);
    }
    game.hud.drawMenu(g, game.font, game.panelX, game.panelY, game.panelWidth, game.panelHeight);
  }
  private void accept()
  {
    // Empty text shows "Blank Name" and clears the picker instead of searching the slots.
    if (game.menu.getText().length() > 0)
    {
      boolean exists = false;
      int i = 0;
      String compareName = game.menu.getText();
      // 1. compare the desired saved game name against existing saves, if it exists, then fail
      for (i = 0; i < 3; i++)
      {
        // equals is case sensitive, and a blank slot cannot match because compareName is not empty
        // here.
        if (game.slots[i].name.equals(compareName))
        {
          exists = true;
          game.hud.clearItems();
          game.message = "Name Already";
          game.hud.addItem(game.message, false);
          game.message = "exist";
          game.hud.addItem(game.message, false);
          game.hud.showTimed(20);
          break;
        }
      }
      if (!exists)
      {
        // 2. input name was unique, scan for a blank name meaning a free slot
        i = 0;
        boolean valid = false;
        // The first blank slot wins, e.g. slots 0 and 2 named and 1 blank gives selectedSlot 1;
        // the name is set before saveData, so the save sees at least one named slot and writes.
        for (i = 0; i < 3; i++)
        {
          if (game.slots[i].name.length() == 0)
          {
            game.selectedSlot = (byte)i;
            // save name where the slot was blank
            game.slots[i].name = compareName;
            game.saveData();
            valid           = true;
            break;
          }
        }
    // 3. slot found, show loadingScreen canvas
        if (valid)
        {
          // play a loading sequence to transition between this state and the gameplay state
          game.loadingScreen.start("Loading", (byte)1, game.centerX - (game.loadingScreen.barWidth / 2), game.centerY, true);
   // The loading bar is started before the state change because state 6 shows loadingScreen and
   // the main timer then calls its tick.
   game.setState((byte)6);
        }
        else
        {
          game.hud.clearItems();
          game.message = "Game Full";
          game.hud.addItem(game.message, false);
          game.hud.showTimed(20);
        }
      }
    }
    else
    {
      game.hud.clearItems();
      game.message = "Blank Name";
      game.hud.addItem(game.message, false);
      game.hud.showTimed(20);
      game.menu.clear();
    }
  }
  public final void keyPressed(int keyCode)
  {
    int action;
    action = this.getGameAction(keyCode);
    // setPadChar must run first, since the padChar checks below read what it sets.
    game.keyHandler.setPadChar(keyCode);
    if (HttpLoader.containsKeyword(this.getKeyName(keyCode)))
    {
      action = Canvas.FIRE;
    }
    System.gc();
    // While a message box is visible every key goes to hud.handleKey and the picker gets nothing.
    if (game.hud.visible)      // menu active
    {
      game.hud.handleKey(action);
    }
    else
    {
      // Pad '3' accepts and the key still reaches the switch below; pad '1' returns to the menu
      // state at once.
      if (game.keyHandler.padChar == '3')
      {
        this.accept();
      }
      else if (game.keyHandler.padChar == '1')
      {
        game.setState((byte)1);
        return;
      }
    // prioritize text and numbers (if present) over the name picker
   switch (keyCode)
      {
    // Key codes '2', '4', '6' and '8' end here, so those digits never move the picker even when
    // getGameAction maps them to directions.
    case '6':
    {
      break;
    }
    case '2':
    {
      break;
    }
    case '4':
    {
      break;
    }
    case '8':
    {
      break;
    }
    default:
    {
        switch (action)
        {
          case Canvas.LEFT:
            {
              game.menu.moveLeft();
              break;
            }
          case Canvas.RIGHT:
            {
              game.menu.moveRight();
              break;
            }
          case Canvas.UP:
            {
              game.menu.moveUp();
              break;
            }
          case Canvas.DOWN:
            {
              game.menu.moveDown();
              break;
            }
          case Canvas.FIRE:
            {
              game.menu.confirmChar();
              break;
            }
        }
        break;
      }
     }
    }
  }
  public final void refresh()
  {
    game.menu.tick();
    game.hud.updateTimers();
    repaint();
  }
  public final void commandAction(Command command, Displayable displayable)
  {
  }
}
