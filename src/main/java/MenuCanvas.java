/*
 * Draws the title menu with a cursor beside one of three rows and turns key presses into moves
 * between rows or a choice. keyPressed changes selection, paint reads it to place the cursor, and
 * activateSelection passes the choice to the game by setting a state or quitting. Each call to
 * animateCursor slides the cursor and requests a repaint, so repeated calls animate it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas implements CommandListener {
    public Image titleImage, cursorImage;
    public short row0Y, row1Y, row2Y, cursorX, cursorHomeX;
    public byte selection;
    public boolean scrolling = false;
    public AngelSword game;

    public MenuCanvas(AngelSword g) {
        game = g;

        // Each image path goes through game.message before loading. A failed load is ignored and
        // leaves that image null.
        try {
            game.message = "/tle";
            this.titleImage = Image.createImage(game.message);

            game.message = "/cur";
            this.cursorImage = Image.createImage(game.message);
        } catch (Exception e) {
        }

        // The rows are 22 pixels apart starting at game.offsetY, and the cursor's home x is the
        // left edge of the centred title image.
        cursorX = (short)(game.centerX - titleImage.getWidth() / 2);
        cursorHomeX = cursorX;
        row0Y = game.offsetY;
        row1Y = (short)(row0Y + 22);
        row2Y = (short)(row1Y + 22);
        resetSelection();

    }

    /**
     * The cursor starts on row 1 when saved data is loaded, otherwise on row 0.
     */
    private void resetSelection() {
        selection = 0;
        scrolling = false;
        
        if (game.dataLoaded) {
            selection = 1;
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        graphics.setColor(0, 0, 128);
        graphics.drawRect(game.panelX + 1, game.panelY + 1, game.panelWidth - 2, game.panelHeight - 2);
        // Anchor 3 centres the title on (centerX, offsetY). Anchor 6 puts the cursor's left edge
        // at cursorX, centred vertically on the row.
        graphics.drawImage(titleImage, game.centerX, game.offsetY, 3);
        switch (selection) {
            case 0:
                graphics.drawImage(this.cursorImage, cursorX, row0Y, 6);
                break;
            case 1:
                graphics.drawImage(this.cursorImage, cursorX, row1Y, 6);
                break;
            case 2:
                graphics.drawImage(this.cursorImage, cursorX, row2Y, 6);
        }

        game.drawHud(graphics, (byte)0, 3);
    }

    private void activateSelection() {
        switch (selection) {
            case 0: {
                byte usedSlots = 0;
                // Counts the slots whose name is non-empty. With all three used it sets state 4,
                // otherwise state 2.
                for (byte slotIdx = 0; slotIdx < 3; slotIdx++) {
                    if (game.slots[slotIdx].name.length() > 0) {
                        usedSlots++;
                    }
                }
                if (usedSlots >= 3) {
                    game.setState((byte) 4);
                } else {
                    game.setState((byte) 2);
                }

                return;
            }
            case 1:
                game.setState((byte) 3);
                return;
            case 2:
                game.quit();
        }
        
    }

    public final void keyPressed(int keyCode) {
        int gameAction = this.getGameAction(keyCode);
        
        game.keyHandler.setPadChar(keyCode);
        // Any key whose name HttpLoader.containsKeyword accepts acts as FIRE.
        if (HttpLoader.containsKeyword(this.getKeyName(keyCode))) {
            gameAction = FIRE;
        }
        System.gc();
        
        
        // A pad character of '3' activates the current row before any other key handling.
        char key = game.keyHandler.padChar;
        if(key == '3') {
            activateSelection();
            return;
        }
        
        // The '2', '4', '6' and '8' keys never navigate, even when they map to a game action.
        // Selection wraps within 0 to 2.
        if (keyCode != KEY_NUM2 && keyCode != KEY_NUM4 && keyCode != KEY_NUM6 && keyCode != KEY_NUM8) {
            switch (gameAction) {

                case FIRE:
                        activateSelection();
                    break;
                case DOWN:
                    // Changing rows snaps the cursor back to its home x.
                    selection++;
                    if (selection > 2) {
                        selection = 0;
                    }
                    cursorX = cursorHomeX;
                    break;
                case UP:
                    selection--;
                    if (selection < 0) {
                        selection = 2;
                    }
                    cursorX = cursorHomeX;
            }
        }
    }

    /**
     * The cursor moves 4 pixels per call, out to home + 5 and back to home. With home 10 and
     * scrolling false it gives 10, 14, 15, 11, 10 and then repeats.
     */
    public final void animateCursor() {
        if (scrolling) {
            cursorX += 4;
            if (cursorX > cursorHomeX + 5) {
                cursorX = (short)(cursorHomeX + 5);
                scrolling = false;
            }
        } else {
            cursorX -= 4;
            if (cursorX < cursorHomeX) {
                cursorX = cursorHomeX;
                scrolling = true;
            }
        }
        this.repaint();
    }

    public final void commandAction(Command command, Displayable displayable) {
        // No commands are handled on this screen
    }
}
