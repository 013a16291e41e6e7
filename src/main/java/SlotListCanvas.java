/*
 * Lists the three save slots with their names and play times and lets the user load or delete one,
 * depending on mode, which AngelSword.startApp sets to 0 for state 3 and 1 for state 4. Up or left
 * and down or right cycle selected through 0 to 2 with wraparound; fire or pad '3' accepts the
 * highlighted row. Loading sets game.selectedSlot and starts the loading state 6. Deleting asks a
 * yes/no question through game.hud; once confirmed, the slot is replaced by a fresh GameState and
 * the user goes to name entry. refresh, driven by the main timer, only updates message box timers
 * and repaints, and the cursor blinks from game.tickCount.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlotListCanvas extends javax.microedition.lcdui.Canvas implements javax.microedition.lcdui.CommandListener
{
  public AngelSword game;
  public Image loadIcon;
  public Image deleteIcon;
  // 0 = load, 1 = delete
  public byte mode;
  // current row highlighted
  public byte selected;
  // positions a list which houses the load or delete options
  public short listX;
  // positions a list which houses the load or delete options
  public short listY;
  public SlotListCanvas(AngelSword game)
  {
    // access the shared variables and methods
    this.game = game;
    // buffer in both possible title images
    try
    {
      // Both titles are loaded up front so paint only switches between them by mode; a failed load
      // is ignored.
      this.game.message = "/del";
      this.deleteIcon  = Image.createImage(this.game.message);
      this.game.message = "/lg";
      this.loadIcon    = Image.createImage(this.game.message);
    }
    catch (Exception ex)
    {
    }
    // find start positions for the list names
    this.listX = (short)(game.centerX - (game.logo.getWidth() / 2));
    // Parsed as centerY - logoHeight / 2, the same top edge as the title in paint, plus the title
    // height and 10 pixels, e.g. centerY 100, logo 60 and title 20 gives 70 + 20 + 10 = 100.
    this.listY = (short)((game.centerY - (game.logo.getHeight()) / 2) + loadIcon.getHeight() + 10);
    if (listY < 0)
    {
      listY = 0;
    }
    // default value is to load and have 1st row selected
    this.mode = 0;
    selected = 0;
  }
  // draw the save slot list
  public final void paint(Graphics g)
  {
    g.setColor(0, 0, 0);
    g.fillRect(0, 0, game.screenWidth, game.screenHeight);
    g.setColor(0, 0, 128);
    g.drawRect(game.panelX + 1, game.panelY + 1, game.panelWidth - 2, game.panelHeight - 2);
    g.drawImage(game.logo, game.centerX, game.centerY, Graphics.HCENTER | Graphics.VCENTER);
    int y = game.centerY - (game.logo.getHeight() / 2);
    if (y < 0) y = 0;
    // support for 2 different titles
    if (mode == 0)
    {
    g.drawImage(loadIcon, game.centerX, y, Graphics.TOP | Graphics.HCENTER);
    }
    else
    {
    g.drawImage(deleteIcon, game.centerX, y, Graphics.TOP | Graphics.HCENTER);
    }
    int j = 0;
    // Rows sit three font heights apart, so row j starts at listY + j * 3 * fontHeight and the
    // play time fits in the gap below its name.
    for (j = 0; j < 3; j++)
    {
      if (game.slots[j].name.length() > 0)
      {
      // display the name if one exists
      game.message = (j + 1) + "." + game.slots[j].name;
      }
      else
      {
      // display only the row number when the name is blank
      game.message = (j + 1) + ".";
      }
   game.font.drawString(g, game.message, (listX + 2), listY + (j * (game.font.getHeight() * 3)));
      // display play time below the name
      if (game.slots[j].playTime > 0)
      {
        // playTime counts minutes, since the play timer adds 1 every 60 seconds, e.g. 125 gives
        // hours 2 and minutes 5, shown as "time (2:05)".
        int hours = (int)(game.slots[j].playTime / 60);
        int minutes = (int)(game.slots[j].playTime % 60);
        String mins = "";
        if (minutes < 10)
        {
           mins = "0" + minutes;
        }
        else
        {
           mins = "" + minutes;
        }
        game.message = "time (" + hours + ":" + mins + ")";
     // Indented by the width of "12" and drawn one font height plus 3 pixels below the name.
     game.font.drawString(g, game.message, (listX + 2) + game.font.stringWidth("12"), (listY + (j * (game.font.getHeight() * 3)) + game.font.getHeight()) + 3);

      }
    }
    // The cursor is skipped when tickCount is a multiple of 10, so it blinks off for one 80 ms
    // tick in every ten.
    if (game.tickCount % 10 != 0)
    {
      g.setColor(255, 0, 0);
      switch (selected)
      {
        case 0:
        {
          // Each case frames its row 2 pixels above the name, with the logo's width and one font
          // height plus 2.
          g.drawRect(listX, listY - 2, game.logo.getWidth(), (game.font.getHeight() + 2));
          break;
        }
        case 1:
        {
          g.drawRect(listX, (listY + ((game.font.getHeight() * 3)  * 1)) - 2, game.logo.getWidth(), (game.font.getHeight() + 2));
          break;
        }
        case 2:
        {
          g.drawRect(listX, (listY + ((game.font.getHeight() * 3)  * 2)) - 2, game.logo.getWidth(), (game.font.getHeight() + 2));
          break;
        }
      }
    }
    if (!game.hud.visible)
    {
       game.drawHud(g, (byte)1, 1);
       game.drawHud(g, (byte)0, 3);
    }
    game.hud.drawMenu(g, game.font, game.panelX, game.panelY, game.panelWidth, game.panelHeight);
  }
  private void accept()
  {
    // Slots with a blank name can be neither loaded nor deleted.
    if (game.slots[selected].name.length() > 0)    // make sure a saved game is present
    {
      if (mode == 0)
      {
        game.selectedSlot = selected;   // pass which saved file to game
  // The loading bar gets byte 2 here, where name entry passes 1.
  game.loadingScreen.start("Loading", (byte)2, game.centerX - (game.loadingScreen.barWidth / 2), game.centerY, true);
        game.setState((byte)6);
      }
      else
      {
        game.hud.clearItems();
        game.message = "Delete?";
        game.hud.addItem(game.message, false);
        game.hud.addItem(game.slots[selected].name, false);
        // The answer arrives later through keyPressed, while the message box is still visible.
        game.hud.showYesNo();
      }
    }
    else
    {
      game.hud.clearItems();
      game.message = "No entry";
      game.hud.addItem(game.message, false);
      game.hud.showTimed(20);
    }
  }
  public final void keyPressed(int keyCode)
  {
    int action;
    action = this.getGameAction(keyCode);
    game.keyHandler.setPadChar(keyCode);
    if (HttpLoader.containsKeyword(this.getKeyName(keyCode)))
    {
      action = Canvas.FIRE;
    }
    if (game.hud.visible)      // menu active
    {
      int v = 0;
      // A result of 1 means the delete was confirmed; other results leave the slot untouched.
      v = game.hud.handleKey(action);
      // 1 = delete confirmed
      if (v == 1)
      {
        // The slot is only replaced in memory here; name entry later stores the new name in the
        // first blank slot, which may differ from selected.
        game.slots[selected] = null;
        game.slots[selected] = new GameState();
        game.selectedSlot = selected;
        game.menu.clear();
        game.setState((byte)2);
      }
    }
    else
    {
      // Same pad shortcuts as name entry: '3' accepts and '1' returns to the menu.
      if (game.keyHandler.padChar == '3')
      {
        this.accept();
      }
      else if (game.keyHandler.padChar == '1')
      {
        game.setState((byte)1);
        return;
      }
    // prioritize text entry (if present) over the menu
    switch (keyCode)
      {
    // Key codes '2', '6', '4' and '8' end here and never move the selection.
    case '2':
    {
      break;
    }
    case '6':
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
          case Canvas.UP:
            {
              // Moving up from row 0 wraps to row 2, and moving down from row 2 wraps to row 0.
              selected--;
              if (selected < 0) selected = 2;
              break;
            }
          case Canvas.RIGHT:
          case Canvas.DOWN:
            {
              selected++;
              if (selected > 2) selected = 0;
              break;
            }
          case Canvas.FIRE:
            {
               this.accept();
              break;
            }
        }
        break;
    }
    }
  }
  }
  // update the message box timers and redraw
  public final void refresh()
  {
    // Unlike name entry there is no picker to animate, so only the message box timers advance.
    game.hud.updateTimers();
    repaint();
  }
  public final void commandAction(Command command, Displayable displayable)
  {
  }
}
