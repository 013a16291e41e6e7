/*
 * Draws every frame of the game and turns key presses into movement flags, menu choices and scene
 * steps. paint clears the screen and hands the frame to the first mode that applies: intro story,
 * pause menu, ending scene, title fade, flash effect, or else normal play, which moves the hero
 * from the held-direction flags, updates and paints the world and draws the HUD icons. keyPressed
 * and keyReleased write the flags and counters (sceneStep, frameTimer, menuSel, menuIndex, the
 * scrollY sentinel) that those draw methods read on the next paint, so input and drawing meet only
 * through these fields. A score upload is requested by keyPressed through submitPending, started
 * by the next paint on a new thread running game.keyHandler, and its reply is shown once
 * game.responseReady is set; refresh updates HUD timers and asks for a repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements CommandListener
{
    /**
     * Every draw and key path reads and writes game state through this reference; nothing here
     * works before the constructor has set it.
     */
    public AngelSword game;
    /**
     * Image drawn at the top of the pause menu; it stays null if loading the resource throws,
     * because the exception is swallowed.
     */
    public Image pauseBackground;

    // Set once the player agrees to upload the score; the request is started on the next paint
    public boolean submitPending = false;

    /**
     * Starts with every movement and menu flag cleared, so no key counts as held until keyPressed
     * sets it.
     */
    public GameCanvas(AngelSword angelSword)
    {
        game = angelSword;
        moveUp = false;
        moveDown = false;
        moveLeft = false;
        moveRight = false;
        fireHeld = false;
        inMenu = false;

        try
        {
            // game.message is a scratch string shared with the drawing code; every user overwrites
            // it right before reading it, so its earlier value never matters.
            game.message = "/pau";
            pauseBackground = Image.createImage(game.message);
        }
        catch(Exception ex)
        {
        }
    }

    public static final byte attackDownFrames[] = {
        10, 10, 0, 0
    };
    public static final byte attackRightFrames[] = {
        8, 8, 6, 6
    };
    public static final byte attackLeftFrames[] = {
        9, 9, 4, 4
    };
    public static final byte attackUpFrames[] = {
        11, 11, 3, 3
    };
    public static final byte idleFrames[] = {
        0
    };
    public static final byte walkLeftFrames[] = {
        4, 5
    };
    public static final byte walkRightFrames[] = {
        6, 7
    };
    public static final byte walkUpFrames[] = {
        2, 3
    };
    public static final byte walkDownFrames[] = {
        0, 1
    };
    public static final byte dyingFrames[] = {
        0, 6, 2, 4, 0, 6, 2, 0, 6, 2, 0, 12
    };
    public static final byte frame0[] = {
        0
    };
    public static final byte frame1[] = {
        1
    };
    public static final byte frame2[] = {
        2
    };
    public static final byte frame3[] = {
        3
    };
    public static final byte attackFrames[] = {
        0, 0, 4, 4
    };
    public static final byte frameSeq0123[] = {
        0, 1, 2, 3
    };
    public static final byte frameSeq4567[] = {
        4, 5, 6, 7
    };
    public static final byte frameSeq891011[] = {
        8, 9, 10, 11
    };
    public static final byte frameSeq12to15[] = {
        12, 13, 14, 15
    };
    public static final byte frameSeq16to19[] = {
        16, 17, 18, 19
    };

    /**
     * The four direction flags are set by keyPressed and cleared by keyReleased; paint moves the
     * hero on every frame a flag stays true, so holding a key keeps the hero walking.
     */
    public boolean moveUp;
    public boolean moveDown;
    public boolean moveLeft;
    public boolean moveRight;
    public boolean fireHeld;
    /**
     * While true, paint draws only the pause menu and keyPressed sends every key to the menu and
     * returns, so the hero cannot move.
     */
    public boolean inMenu;
    /**
     * Set by keyPressed when the flash is triggered; paint then runs drawFlashFrame every frame
     * until that method clears it after 12 frames.
     */
    public boolean flashing = false;
    /**
     * While true, paint hands each frame to drawTitleFade, and refresh skips the HUD timer update
     * until that fade reports sceneDone.
     */
    public boolean loading = false;

    /**
     * 1000 is a sentinel meaning no effect is running; drawIntroStory, drawTitleFade and
     * drawFlashFrame each set their own start value when they see it and write 1000 back when they
     * finish. The ending scene instead uses scrollY as a plain counter starting at 0.
     */
    public short scrollY = 1000;
    /**
     * False only while drawTitleFade is still scrolling the logo; keyPressed handles open dialogs
     * only when this is true.
     */
    public boolean sceneDone = true;
    /**
     * Direction of the intro logo's back-and-forth scroll; in the true phase scrollY grows, in the
     * false phase it shrinks.
     */
    public boolean scrollUp = false;
    /**
     * Set for every frame of drawDarknessIntro and cleared at the start of each normal-play frame;
     * while set, keyPressed skips lifting, dropping, talking and dialog handling.
     */
    public boolean paused = false;

    /**
     * Current page of the intro story or step of the ending scene; keyPressed and the draw methods
     * both advance it, and each step decides which side moves it on.
     */
    public byte sceneStep = 0;
    /**
     * Frames spent in the current step. It is a byte, so the draw code caps it (at 20, 30 or 50)
     * or restarts it before it could wrap past 127; keyPressed compares it with small thresholds
     * so a page cannot be skipped the moment it appears.
     */
    public byte frameTimer = 0;
    /**
     * Ending choice: 0 means nothing chosen yet, 1 is the upper option (give the sword) and 2 the
     * lower one (keep it). Steps 9 to 16 branch on it.
     */
    public byte menuSel = 0;
    /**
     * Phase counter of drawDarknessIntro, 0 to 5; phases 1 to 4 each show one message, and it
     * stops counting at 5.
     */
    public byte darkPhase = 0;
    /**
     * Pause menu entry 0 to 2 (resume, quit to title, end game); UP and DOWN wrap it around at
     * both ends.
     */
    private byte menuIndex = 0;

    /**
     * Arrow sprite for the ending choice; created at step 7 only when null and dropped again at
     * step 9.
     */
    public Sprite cursor = null;

    /**
     * Called once per game frame; HUD timers run in every frame except those where a title fade is
     * loading and its logo has not finished scrolling.
     */
    public final void refresh()
    {
        if(!loading || sceneDone)
        {
            game.hud.updateTimers();
        }
        repaint();
    }

    public final void keyReleased(int i)
    {
        // getGameAction maps the raw key code to a game action, so number pad keys and arrow keys
        // both clear the same flags.
        int key = getGameAction(i);

        // Keys whose name contains an HttpLoader keyword count as FIRE, as in keyPressed, so a
        // press and its release always touch the same flag.
        if(HttpLoader.containsKeyword(getKeyName(i)))
        {
            key = Canvas.FIRE;
        }

        switch(key)
        {
        case LEFT:
            moveLeft = false;
            break;
        case RIGHT:
            moveRight = false;
            break;
        case UP:
            moveUp = false;
            break;
        case DOWN:
            moveDown = false;
            break;
        case FIRE:
            fireHeld = false;
            break;
        }
    }

    /**
     * Checks run from most specific to most general, and each branch that uses a key returns so
     * later branches never see it: intro pages, ending steps, lifting a stone, dropping it, the
     * pause menu, talking, the direction flags, an open dialog, the flash and finally the pause
     * key.
     */
    public final void keyPressed(int i)
    {
        int key = getGameAction(i);
        // padChar keeps the raw key code; several checks below compare it with fixed codes so one
        // physical key can act differently from its game action.
        game.keyHandler.setPadChar(i);
        if(HttpLoader.containsKeyword(getKeyName(i)))
        {
            key = Canvas.FIRE;
        }

        // Any key turns the page of the intro story
        if(game.introShowing && frameTimer >= 15)
        {
            // Only the five game actions count, and only once frameTimer reaches 15;
            // drawIntroStory caps frameTimer at 20, so each page stays on screen for at least 15
            // frames. Other keys and early presses fall through to the handlers below.
            if(key == Canvas.FIRE || key == Canvas.UP || key == Canvas.DOWN || key == Canvas.LEFT || key == Canvas.RIGHT)
            {
                frameTimer = 0;
                // Moving to step 5 makes drawIntroStory reset everything and end the intro on its
                // next frame.
                sceneStep++;
                return;
            }
        }

        // Ending scene keys
        if(game.slots[game.selectedSlot].checkpoint >= 9 && game.slots[game.selectedSlot].level == 1 && frameTimer >= 8)
        {
            // The outer test matches paint's condition for drawing the ending scene, and
            // frameTimer >= 8 keeps a key from skipping a step the instant it appears;
            // drawEndingScene caps frameTimer at 20 or more in every step that waits for a key.
            if(key == Canvas.FIRE || key == Canvas.UP || key == Canvas.DOWN || key == Canvas.LEFT || key == Canvas.RIGHT)
            {
                switch(sceneStep)
                {
                default:
                    break;

                // Always returns so the choice keys never reach movement. UP picks 1 and DOWN
                // picks 2; FIRE confirms only after one of them was chosen, because step 7 sets
                // menuSel to 0. UP with padChar 50 and DOWN with padChar 55 leave the choice
                // unchanged.
                case 8: // give the sword away or keep it
                    switch(key)
                    {
                    case Canvas.UP:
                        if(game.keyHandler.padChar != 50)
                        {
                            menuSel = 1;
                            return;
                        }
                        break;

                    case Canvas.DOWN:
                        if(game.keyHandler.padChar != 55)
                        {
                            menuSel = 2;
                            return;
                        }
                        break;

                    case Canvas.FIRE:
                        if(menuSel != 0)
                        {
                            sceneStep++;
                        }
                        break;

                    }
                    return;

                // Needs at least 30 frames in step 4. Unlike its neighbours this case breaks out
                // of the switch instead of returning, so the key goes on to the handlers below.
                case 4:
                    if(frameTimer >= 30)
                    {
                        frameTimer = 0;
                        sceneStep++;
                    }
                    break;

                // These steps only show an OK dialog and move on with any action key; steps 11 to
                // 17 and 20 to 23 advance by themselves on timers in drawEndingScene.
                case 5:
                case 6:
                case 7:
                case 9:
                case 10:
                    frameTimer = 0;
                    sceneStep++;
                    return;

                // Waits 15 frames and a visible yes/no dialog. handleKey returning 1 queues the
                // upload and goes to step 19; returning 0 skips two steps to the credits at step
                // 20; any other value keeps the dialog open.
                case 18:
                    if(frameTimer < 15 || !game.hud.visible)
                    {
                        return;
                    }

                    int response = game.hud.handleKey(key);

                    if(response == 1)
                    {
                        // Only a flag is set here; paint builds the request and starts the thread
                        // on the next frame, away from the key callback.
                        submitPending = true;
                        sceneStep++;
                        frameTimer = 0;
                        return;
                    }
                    else if(response == 0)
                    {
                        sceneStep += 2;
                        frameTimer = 0;
                        return;
                    }
                    return;

                // Step 18 clears responseReady, so this waits for it to be set again and then for
                // 10 more frames. frameTimer only counts once the result text is shown.
                case 19:
                    if(game.responseReady && frameTimer >= 10)
                    {
                        frameTimer = 0;
                        sceneStep++;
                        return;
                    }
                    return;

                // Any action key leaves the final hint screen; step 25 then starts the loading
                // screen and returns to the title.
                case 24:
                    frameTimer = 0;
                    sceneStep++;
                    game.hud.resetState();
                    return;

                }
            }
        }

        // carriedStone stores the index of the stones entry matching world.facedItem; a
        // negative value means none. The index is a byte, so the array must stay under 128
        // entries. Without collected[4] a message is shown instead and the flags stay unchanged.
        if(!paused && game.world.canLift && game.hero.carriedStone < 0)
        {
            // Finds which stone the hero faces by comparing object references, so facedItem must
            // be the same instance as an entry of world.stones.
            for(byte index = 0; index < game.world.stones.length; index++)
            {
                if(game.world.facedItem != game.world.stones[index])
                {
                    continue;
                }
                // Only FIRE or padChar 49 lifts; any other key skips this stone and leaves the
                // loop without returning, so it reaches the handlers below.
                if(key != Canvas.FIRE && game.keyHandler.padChar != 49)
                {
                    continue;
                }

                // Without collected[4] the HUD gets a three-line message and an OK prompt;
                // carriedStone and canLift are left as they were.
                if (game.slots[game.selectedSlot].collected[4])
                {
                    game.hero.carriedStone = index;
                    game.world.canLift = false;
                    return;
                }
                else
                {
                    game.hud.clearItems();
                    game.hud.addItem("I'm not strong", false);
                    game.hud.addItem("enough to lift", false);
                    game.hud.addItem("this.", false);
                    game.hud.showOk();
                }
                // Returning here means the same press cannot also start a talk or attack once the
                // message is shown.
                return;
            }

        }

        // A second FIRE (or padChar 49) clears carriedStone, except while world.facedItem is
        // the altar.
        if(!paused && game.world.facedItem != game.world.altar && game.world.canDrop && game.hero.carriedStone >= 0)
        {
            // Both ways of dropping return at once, so the press is not also read as an attack.
            if(key == Canvas.FIRE)
            {
                game.hero.carriedStone = -1;
                return;
            }
            if(game.keyHandler.padChar == 49)
            {
                game.hero.carriedStone = -1;
                return;
            }
        }

        // Pause menu
        if(inMenu)
        {
            // While the End Game dialog is up, keys go to it; a response of 1 quits the game, and
            // anything else returns, leaving the dialog for hud to handle.
            if(game.hud.visible)
            {
                int response = game.hud.handleKey(key);

                if (response == 1)
                {
                    game.quit();
                    return;
                }

                return;
            }

            switch(key)
            {
            // Wraps from the first entry to the last: menuIndex 0 minus 1 gives -1, which becomes
            // 2. UP with padChar 50 leaves the selection where it is.
            case UP:
                if(game.keyHandler.padChar != 50)
                {
                    menuIndex--;
                    if(menuIndex < 0)
                    {
                        menuIndex = 2;
                        return;
                    }
                    break;
                }
                break;
            // Wraps from the last entry to the first: menuIndex 2 plus 1 gives 3, which becomes 0.
            case DOWN:
                menuIndex++;
                if(menuIndex > 2)
                {
                    menuIndex = 0;
                    return;
                }
                break;
            case FIRE:
                switch(menuIndex)
                {
                    // Resume only closes the menu; the held direction flags were never changed
                    // while it was open.
                    case 0:
                        inMenu = false;
                        return;

                    // Quit to title starts the loading screen centred on the panel and switches
                    // the game to state 6, the same path the ending uses at step 25.
                    case 1:
                        game.loadingScreen.start("Loading", (byte)3, game.centerX - game.loadingScreen.barWidth / 2, game.centerY, true);
                        game.setState((byte)6);
                        break;
                    // Opens a yes/no dialog; the hud.visible branch above then takes the next key
                    // and quits on a yes.
                    case 2:
                        game.hud.clearItems();
                        game.message = " ";
                        game.hud.addItem(game.message, false);
                        game.message = "End Game?";
                        game.hud.addItem(game.message, false);
                        game.hud.showYesNo();
                        break;
                }
                return;
            }
            // Every other key is swallowed while the menu is open, so no movement flag can be set
            // behind it.
            return;
        }

        // Talk to whoever stands in front of the hero
        if(!paused && !game.world.animator.active && !game.hud.visible && (key == Canvas.FIRE || game.keyHandler.padChar == 49))
        {
            // Tried only when no transition runs and no dialog is open; if talkToNpc opens a
            // dialog the key is spent, otherwise FIRE goes on to set fireHeld and becomes an
            // attack.
            game.world.talkToNpc();

            if(game.hud.visible)
            {
                return;
            }
        }

        // padChar 50 is the flash trigger further down, so an UP press with that code does not
        // also start walking up.
        switch(key)
        {
        case LEFT:
            if(game.keyHandler.padChar != 52)
            {
                moveLeft = true;
            }
            break;
        case RIGHT:
            if(game.keyHandler.padChar != 54)
            {
                moveRight = true;
            }
            break;
        case UP:
            if(game.keyHandler.padChar != 50)
            {
                moveUp = true;
            }
            break;
        case DOWN:
            if(game.keyHandler.padChar != 56)
            {
                moveDown = true;
            }
            break;
        case FIRE:
            fireHeld = true;
            break;
        }

        // During a room transition the key only updates the held flags; dialogs, flash and pause
        // wait until it ends.
        if(game.world.animator.active)
        {
            return;
        }

        // Handled only once a title fade has finished; a response of 1 resets the dialog and lets
        // the world move on to its next line through updateDialogue.
        if(!paused && game.hud.visible && sceneDone)
        {
            int menuResult = game.hud.handleKey(key);

            if(menuResult == 1)
            {
                game.hud.resetState();
                game.world.updateDialogue();
            }
            return;
        }

        // world.flashReady is true only if the last drawn frame showed the charge>=100 HUD icon,
        // since paint clears it every frame. The flash is therefore offered only while that icon
        // is visible.
        if(game.keyHandler.padChar == 50 && game.world.flashReady)
        {
            flashing = true;
            // Emptying charge removes the charge icon, so the flash cannot fire twice;
            // drawFlashFrame runs on the following frames.
            game.slots[game.selectedSlot].charge = 0;
            return;
        }

        // padChar 51 opens the pause menu; paint switches to drawPauseMenu on its next frame.
        if(game.keyHandler.padChar == 51)
        {
            inMenu = true;
        }

    }


    /**
     * Draws the logo as a backdrop, the pause image at the panel top and three entries spaced two
     * font lines apart. Example: panelY 20, image height 30 and font height 10 give mh 60, so the
     * entries sit at y 70, 90 and 110.
     */
    private void drawPauseMenu(Graphics g)
    {
        game.hud.centered = true;
        g.drawImage(game.logo, game.centerX, game.centerY, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(pauseBackground, game.centerX, game.panelY, Graphics.HCENTER | Graphics.TOP);

        // mh is one font line below the pause image; the entries and the selection frames are all
        // measured from it.
        int mh = game.panelY + pauseBackground.getHeight() + game.font.getHeight() * 1;

        game.message = "RESUME";
        game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, mh + game.font.getHeight() * 1);
        game.message = "QUIT TO TITLE";
        game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, mh + game.font.getHeight() * 3);
        game.message = "END GAME";
        game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, mh + game.font.getHeight() * 5);

        // Blinking frame around the selected entry
        if(!game.hud.visible)
        {
            if(game.logo != null)
            {
                // The red frame is skipped on every tenth tick, which makes it blink. For entry 0
                // in the example above it is drawn at y 68 with height 12, a little wider than the
                // text and narrower than the logo.
                if(game.tickCount % 10 != 0)
                {
                    g.setColor(0xff, 0, 0);
                    switch(menuIndex)
                    {
                        case 0:
                            g.drawRect(game.centerX - game.logo.getWidth() / 2 + 2, mh + game.font.getHeight() * 1 - 2, game.logo.getWidth() - 4, (game.font.getHeight() + 2));
                            break;
                        case 1:
                            g.drawRect(game.centerX - game.logo.getWidth() / 2 + 2, mh + game.font.getHeight() * 3 - 2, game.logo.getWidth() - 4, (game.font.getHeight() + 2));
                            break;
                        case 2:
                            g.drawRect(game.centerX - game.logo.getWidth() / 2 + 2, mh + game.font.getHeight() * 5 - 2, game.logo.getWidth() - 4, (game.font.getHeight() + 2));
                            break;
                    }

                }
            }
        }

        // Drawn last so the End Game dialog sits above the menu.
        game.hud.drawMenu(g, game.font, game.panelX, game.panelY, game.panelWidth, game.panelHeight);
    }


    /**
     * Shows five story pages chosen by sceneStep, which keyPressed advances; page 5 ends the
     * intro. On pages 0 to 3 the logo slides behind a narrow strip under the text with the
     * character sprites on top.
     */
    private void drawIntroStory(Graphics g)
    {
        // The strip starts 20 pixels below the screen centre; with centerY 80, stop_pos is 100.
        short stop_pos = (short)(game.centerY - 10 + 30);

        // The first frame after the sentinel puts the logo top at the strip.
        if(scrollY == 1000)
        {
            scrollY = stop_pos;
        }

        // Bounces the logo between two limits. Example with stop_pos 100 and logo height 120: it
        // rises while scrollY stays above 60 (100 down to 60), then sinks until scrollY passes
        // 100, then turns again.
        if(scrollUp)
        {
            if(scrollY <= stop_pos)
            {
                scrollY++;
            }
            else
            {
                scrollUp = !scrollUp;
            }
        }
        else
        {
            // This limit keeps the logo's lower edge at least 80 pixels below the strip top, so
            // the strip never shows past the end of the logo.
            if(scrollY + game.logo.getHeight() > stop_pos + 80)
            {
                scrollY--;
            }
            else
            {
                scrollUp = !scrollUp;
            }
        }

        g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

        // The two black fills cover everything except a 22-pixel band from stop_pos, so only that
        // slice of the moving logo shows.
        if(sceneStep < 4)
        {
            g.drawImage(game.logo, game.centerX, scrollY, Graphics.TOP | Graphics.HCENTER);
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, game.screenWidth, stop_pos);
            g.fillRect(0, stop_pos + 22, game.screenWidth, game.screenHeight);
        }

        switch(sceneStep)
        {
        case 0:
            game.message = "Once upon a time";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 1);
            game.message = "two wizards ruled";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 2 + 2);
            game.message = "a peaceful land...";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 3 + 4);

            game.objectSprite.setFrame(26);
            game.objectSprite.setPosition(game.centerX - 32, stop_pos + 3);
            game.objectSprite.paint(g);

            game.objectSprite.setFrame(10);
            game.objectSprite.setPosition(game.centerX + 16, stop_pos + 3);
            game.objectSprite.paint(g);

            // Capping at 20 keeps the byte from wrapping and keeps keyPressed's >= 15 page check
            // true once it has been reached.
            frameTimer++;
            if(frameTimer > 20)
            {
                frameTimer = 20;
            }

            break;
        case 1:
            game.message = "until one day";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 1);
            game.message = "the Red Wizard was";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 2 + 2);
            game.message = "tempted by";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 3 + 4);
            game.message = "darkness and used";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 4 + 6);
            game.message = "his power for evil";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 5 + 8);

            game.objectSprite.setFrame(26);
            game.objectSprite.setPosition(game.centerX - 32, stop_pos + 3);
            game.objectSprite.paint(g);

            frameTimer++;
            if(frameTimer > 20)
            {
                frameTimer = 20;
            }

            break;
        case 2:
            game.message = "The Red Wizard";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 1);
            game.message = "summoned demons to";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 2 + 2);
            game.message = "serve him and help";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 3 + 4);
            game.message = "steal all magic";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 4 + 6);
            game.message = "from the land.";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 5 + 8);

            // The wizard sprite switches frames every 5 ticks.
            if(game.tickCount % 10 < 5)
            {
                game.objectSprite.setFrame(27);
            }
            else
            {
                game.objectSprite.setFrame(26);
            }

            game.objectSprite.setPosition(game.centerX - 32, stop_pos + 3);
            game.objectSprite.paint(g);

            // The three demons appear one by one as frameTimer passes 10, 15 and 19, spaced 16
            // pixels apart.
            if(frameTimer > 10)
            {
                game.monsterSprite.setFrame(0);
                game.monsterSprite.setPosition(game.centerX - 8, stop_pos + 3);
                game.monsterSprite.paint(g);
            }
            if(frameTimer > 15)
            {
                game.monsterSprite.setFrame(0);
                game.monsterSprite.setPosition(game.centerX + 8, stop_pos + 3);
                game.monsterSprite.paint(g);
            }
            if(frameTimer > 19)
            {
                game.monsterSprite.setFrame(0);
                game.monsterSprite.setPosition(game.centerX + 24, stop_pos + 3);
                game.monsterSprite.paint(g);
            }

            frameTimer++;
            if(frameTimer > 20)
            {
                frameTimer = 20;
            }

            break;
        case 3:
            game.message = "To stop this evil,";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 1);
            game.message = "the Elder used";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 2 + 2);
            game.message = "all his power to";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 3 + 4);
            game.message = "summon a warrior";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 4 + 6);
            game.message = "from the heavens.";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.panelY + game.font.getHeight() * 5 + 8);

            game.objectSprite.setFrame(10);
            game.objectSprite.setPosition(game.centerX - 8, stop_pos + 3);
            game.objectSprite.paint(g);

            frameTimer++;
            if(frameTimer > 20)
            {
                frameTimer = 20;
            }

            break;
        case 4:
            game.message = "And so our story";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.centerY - game.font.getHeight() * 1);
            game.message = "begins ...";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, game.centerY + game.font.getHeight() * 0 + 2);

            frameTimer++;
            if(frameTimer > 20)
            {
                frameTimer = 20;
            }

            break;

        // Leaving the intro clears game.introShowing, resets weaponId, and puts the scrollY
        // sentinel back for the next scene.
        case 5:
        // Any step past the last page also resets, so a sceneStep that skipped ahead still ends
        // the intro.
        default:
            frameTimer = 0;
            sceneStep = 0;
            game.slots[game.selectedSlot].weaponId = 0;
            game.introShowing = false;
            scrollY = 1000;
            break;

        }
    }


    /**
     * Movement here matches normal play, but shiftFollowers is not called and there is no slowdown
     * for carriedStone. Setting paused keeps keyPressed's lift and drop handling off while the
     * scene runs.
     */
    private void drawDarknessIntro(Graphics g)
    {
        // paused is cleared only when this scene ends or when the next normal-play frame runs.
        paused = true;
        int movedSideways = 0;
        // Walk frames advance only on even ticks, so the animation runs at half the frame rate.
        int animState = game.tickCount % 2;

        // Hero states 5, 6, 7 and 8 fall back to 4, 3, 1 and 2. Once in 5–8, attack() keeps
        // being called until stepCount reaches 3, even after FIRE is released.
        if(!fireHeld && (game.hero.state != 5 && game.hero.state != 6 && game.hero.state != 8 && game.hero.state != 7 || game.hero.frameIndex >= 3))
        {
            switch(game.hero.state)
            {
            case 5:
                game.hero.setState((byte)4);
                game.hero.setFrame(0);
                break;
            case 6:
                game.hero.setState((byte)3);
                game.hero.setFrame(0);
                break;
            case 7:
                game.hero.setState((byte)1);
                game.hero.setFrame(0);
                break;
            case 8:
                game.hero.setState((byte)2);
                game.hero.setFrame(0);
                break;
            }

            // Same step as normal play, 5 plus attackLevel; attackLevel 2 moves 7 pixels per
            // frame.
            int moveDist = 5 + game.slots[game.selectedSlot].attackLevel;
            if(moveLeft)
            {
                movedSideways = 1;
                game.hero.setState((byte)1);
                if(animState == 0)
                {
                    game.hero.nextFrame();
                }
                // When moveHero reports true, targetX is shifted by the same distance the opposite
                // way.
                if(game.world.moveHero(game.hero, -moveDist, 0))
                {
                    game.hero.targetX += moveDist;
                }
            }
            else if(moveRight)
            {
                movedSideways = 1;
                game.hero.setState((byte)2);
                if(animState == 0)
                {
                    game.hero.nextFrame();
                }
                if(game.world.moveHero(game.hero, moveDist, 0))
                {
                    game.hero.targetX -= moveDist;
                }
            }

            if(moveUp)
            {
                if(game.world.moveHero(game.hero, 0, -moveDist))
                {
                    game.hero.targetY += moveDist;
                }

                // movedSideways marks a horizontal move this frame, so a diagonal keeps the left/right
                // facing while still moving on both axes.
                if(movedSideways == 0)
                {
                    game.hero.setState((byte)3);
                    if(animState == 0)
                    {
                        game.hero.nextFrame();
                    }
                }
            }
            else if(moveDown)
            {
                if(game.world.moveHero(game.hero, 0, moveDist))
                {
                    game.hero.targetY -= moveDist;
                }
                if(movedSideways == 0)
                {
                    game.hero.setState((byte)4);
                    if(animState == 0)
                    {
                        game.hero.nextFrame();
                    }
                }
            }
        }
        else
        {
            game.hero.attack();
        }

        // The world is clipped to the game panel; the clip is then widened so the HUD can draw
        // outside it.
        g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

        game.world.update(game.hero);
        game.world.paint(g);
        game.hero.updateAndDraw(g, game.world);

        g.setClip(0, 0, game.screenWidth, game.screenHeight);
        game.drawHud(g, (byte)2, 3);

        // Every 50 frames the phase advances and frameTimer restarts at 1. A message shows only
        // once frameTimer passes 10, so it appears in frames 11 to 50 of its phase, and frames 1
        // to 10 of each phase take the reset branch below and leave a short blank gap.
        frameTimer++;
        if(frameTimer > 50)
        {
            frameTimer = 1;
            darkPhase++;
            if(darkPhase > 5)
            {
                darkPhase = 5;
            }
        }

        // Each phase rebuilds its message from scratch every frame, so showTimed restarts each
        // time and the text stays exactly as long as the phase.
        if(darkPhase == 1 && frameTimer > 10)
        {
            game.hud.resetState();
            game.hud.centered = true;
            game.hud.fillBackground = false;
            game.hud.drawBorder = false;
            game.hud.clearItems();
            game.hud.addItem("", false);
            game.hud.addItem("", false);
            game.hud.addItem("", false);
            game.hud.addItem("DARKNESS FLOWS", false);
            game.hud.addItem("THROUGH YOU", false);
            game.hud.showTimed(60000);
        }
        else if(darkPhase == 2 && frameTimer > 10)
        {
            game.hud.resetState();
            game.hud.centered = true;
            game.hud.fillBackground = false;
            game.hud.drawBorder = false;
            game.hud.clearItems();
            game.hud.addItem("", false);
            game.hud.addItem("", false);
            game.hud.addItem("", false);
            game.hud.addItem("KILL ...", false);
            game.hud.showTimed(60000);
        }
        else if(darkPhase == 3 && frameTimer > 10)
        {
            game.hud.resetState();
            game.hud.centered = true;
            game.hud.fillBackground = false;
            game.hud.drawBorder = false;
            game.hud.clearItems();
            game.hud.addItem("", false);
            game.hud.addItem("", false);
            game.hud.addItem("", false);
            game.hud.addItem("KILL THEM ...", false);
            game.hud.showTimed(60000);
        }
        else if(darkPhase == 4 && frameTimer > 10)
        {
            game.hud.resetState();
            game.hud.centered = true;
            game.hud.fillBackground = false;
            game.hud.drawBorder = false;
            game.hud.clearItems();
            game.hud.addItem("", false);
            game.hud.addItem("", false);
            game.hud.addItem("", false);
            game.hud.addItem("KILL THEM ALL!", false);
            game.hud.showTimed(60000);
        }
        else
        {
            // Restores the normal dialog style and hides the dialog; this runs in phase 0, in the
            // first ten frames of every phase, and for all of phase 5.
            game.hud.centered = false;
            game.hud.fillBackground = true;
            game.hud.drawBorder = true;
            game.hud.resetState();
        }

        game.hud.drawMenu(g, game.font, game.panelX, game.panelY, game.panelWidth, game.panelHeight);

        // The scene ends once none of these flags is set any more
        if(
             !game.world.chestStanding &&
             !game.world.bannerStanding &&
             !game.world.boltStanding &&
             !game.world.elderStanding &&
             !game.world.womanStanding &&
             !game.world.daughterStanding &&
             !game.world.crestStanding &&
             !game.world.biteStanding &&
             !game.world.altarStanding &&
             !game.world.cloakStanding
            )
        {
            // Returning to step 12 of the ending; paused is released here because normal play will
            // not run until the ending is over.
            paused = false;
            frameTimer = 0;
            sceneStep++;
        }
    }


    /**
     * Runs the ending as steps 0 to 25. Some steps advance on their own timers, others wait for
     * keyPressed. Steps that break fall through to the shared world and dialog drawing at the end;
     * steps that return draw everything they need themselves.
     */
    private void drawEndingScene(Graphics g)
    {
        // Walk frames advance on even ticks only, as in normal play.
        int animState = game.tickCount % 2;

        switch(sceneStep)
        {
        // Saves progress once, then puts the hero at the centre of tile column 19, row 2; with
        // 16-pixel tiles that is x 312, y 40.
        case 0:
            game.saveData();

            game.hero.setTarget(game.world.activeSheet.tileWidth * 19 + 8, game.world.activeSheet.tileHeight * 2 + 8);
            game.world.updateCamera(game.hero);
            sceneStep++;
            frameTimer = 0;
            game.hero.blinkTimer = 0;
            // The hero stays hidden through the credits walk; blinkTimer is reset along with it.
            game.hero.visible = false;
            break;

        // One credit card is rebuilt each frame while frameTimer is under 40; frame 40 changes
        // nothing and frame 41 restores the normal dialog style.
        case 1: // opening credits
            game.hud.resetState();
            game.hud.clearItems();
            if(frameTimer < 40)
            {
                game.hud.addItem("Directed by", false);
                game.hud.addItem("", false);
                game.hud.addItem("Alex Rowan", false);
                game.hud.showTimed(1000);
                game.hud.centered = true;
                game.hud.fillBackground = false;
                game.hud.drawBorder = false;
            }
            else if(frameTimer == 41)
            {
                game.hud.centered = false;
                game.hud.fillBackground = true;
                game.hud.drawBorder = true;
            }

            // Moves the target down 4 pixels per frame; the step lasts 49 frames (frameTimer 0 to
            // 48), 196 pixels in all.
            game.hero.targetY += 4;
            game.hero.setState((byte)4);
            if(animState == 0)
            {
                game.hero.nextFrame();
            }


            frameTimer++;
            if(frameTimer > 48)
            {
                frameTimer = 0;
                sceneStep++;
            }
            break;

        // The credit is rebuilt every frame, and the target moves 4 pixels left for 32 frames
        // before the dialog style is restored.
        case 2:
            game.hud.resetState();
            game.hud.clearItems();
            game.hud.addItem("Starring", false);
            game.hud.addItem("", false);
            game.hud.addItem("You as", false);
            game.hud.addItem(game.slots[game.selectedSlot].name, false);
            game.hud.showTimed(1000);
            game.hud.centered = true;
            game.hud.fillBackground = false;
            game.hud.drawBorder = false;

            game.hero.targetX -= 4;
            game.hero.setState((byte)1);
            if(animState == 0)
            {
                game.hero.nextFrame();
            }

            frameTimer++;
            if(frameTimer > 31)
            {
                game.hud.centered = false;
                game.hud.fillBackground = true;
                game.hud.drawBorder = true;
                game.hud.resetState();
                frameTimer = 0;
                sceneStep++;
            }

            break;
        // Three frames of walking up (12 pixels) turn the hero toward the Elder before the camera
        // moves.
        case 3:
            game.hero.targetY -= 4;
            game.hero.setState((byte)3);
            if(animState == 0)
            {
                game.hero.nextFrame();
            }

            frameTimer++;
            if(frameTimer > 2)
            {
                frameTimer = 0;
                sceneStep++;
            }

            break;

        // cameraBias grows by 3 per frame until it passes 50; it is then held at 50 and the
        // Elder's first line is shown every frame after that.
        case 4:
            game.world.cameraBias += 3;
            if(game.world.cameraBias > 50)
            {
                game.world.cameraBias = 50;
                game.hud.clearItems();
                game.hud.addItem("-- Elder --", false);
                game.hud.addItem("You have saved", false);
                game.hud.addItem("our land.", false);
                game.hud.showOk();
            }

            frameTimer++;
            // frameTimer stops at 30 only once the camera has settled; keyPressed needs 30 before
            // this step can be left.
            if(frameTimer > 30 && game.world.cameraBias == 50)
            {
                frameTimer = 30;
            }

            break;
        // Steps 5 to 7 each show one Elder dialog and wait for keyPressed; the cap at 20 keeps its
        // >= 8 check true.
        case 5:
            game.hud.clearItems();
            game.hud.addItem("The power within", true);
            game.hud.addItem("the sword of", true);
            game.hud.addItem("angels flows", true);
            game.hud.addItem("through you now.", true);
            game.hud.showOk();

            frameTimer++;
            if(frameTimer > 20)
            {
                frameTimer = 20;
            }

            break;
        case 6:
            game.hud.clearItems();
            game.hud.addItem("To ensure our", true);
            game.hud.addItem("peace. I will", true);
            game.hud.addItem("cast a spell to", true);
            game.hud.addItem("hide the sword", true);
            game.hud.addItem("forever.", true);
            game.hud.showOk();

            frameTimer++;
            if(frameTimer > 20)
            {
                frameTimer = 20;
            }

            break;
        case 7:
            game.hud.clearItems();
            game.hud.addItem("Please hand me", true);
            game.hud.addItem("the sword. It's", true);
            game.hud.addItem("power is too", true);
            game.hud.addItem("great for one", true);
            game.hud.addItem("person to handle.", true);
            game.hud.showOk();

            // Cursor for the upcoming choice
            if(cursor == null)
            {
                // The arrow sprite is built only on the first frame of this step; later frames
                // keep the same instance.
                cursor = new Sprite(game.keyHandler.loadImages("/redcur"));
            }
            // Set every frame of step 7, so step 8 always opens with no choice made.
            menuSel = 0;

            frameTimer++;
            if(frameTimer > 20)
            {
                frameTimer = 20;
            }

            break;
        // Draws the choice on a black screen over the logo and returns before the shared world
        // drawing. With no choice both arrows show, one above and one below the centre; after a
        // choice, one arrow and a red frame mark the chosen option.
        case 8:
            frameTimer++;
            if(frameTimer > 20)
            {
                frameTimer = 20;
            }

            // Render the choice
            g.drawImage(game.logo, game.centerX, game.centerY, Graphics.HCENTER | Graphics.VCENTER);

            // The clip is set after the logo is drawn, so only the text and choice marks are
            // limited to the panel.
            g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);
            game.message = "Give the sword";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, (game.centerY) - (game.font.getHeight() * 4));
            game.message = "to the Elder?";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, (game.centerY) - (game.font.getHeight() * 3) + 2);
            game.message = "Keep the sword";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, (game.centerY) + (game.font.getHeight() * 1) + 6);
            game.message = "and embrace";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, (game.centerY) + (game.font.getHeight() * 2) + 8);
            game.message = "darkness?";
            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, (game.centerY) + (game.font.getHeight() * 3) + 10);

            // Choice marks are skipped on every tenth tick, so they blink.
            if(game.tickCount % 10 != 0)
            {
                g.setColor(0xff, 0, 0);
                switch(menuSel)
                {
                // Frame 1 sits just above centerY pointing at the upper option and frame 0 just
                // below pointing at the lower one.
                case 0:
                    cursor.setFrame(1);
                    cursor.setPosition(game.centerX - cursor.getFrameWidth() / 2, (game.centerY - (1) - cursor.getFrameHeight()));
                    cursor.paint(g);

                    cursor.setFrame(0);
                    cursor.setPosition(game.centerX - cursor.getFrameWidth() / 2, (game.centerY + 1));
                    cursor.paint(g);
                    return;
                // The frame starts 3 pixels above the first line of the upper option and is 2 font
                // lines plus 6 pixels high, covering both lines.
                case 1:

                    g.drawRect(game.centerX - game.logo.getWidth() / 2 + 2, ((game.centerY) - (game.font.getHeight() * 4)) - 2 - (1), game.logo.getWidth() - 4, (game.font.getHeight() * 2 + 2 + 4));

                    cursor.setFrame(1);
                    cursor.setPosition(game.centerX - cursor.getFrameWidth() / 2, (game.centerY - (1) - cursor.getFrameHeight()));
                    cursor.paint(g);
                    return;
                // The frame starts 3 pixels above the first lower line and is 3 font lines plus 8
                // pixels high, covering all three lines.
                case 2:
                    g.drawRect(game.centerX - game.logo.getWidth() / 2 + 2, ((game.centerY) + (game.font.getHeight() * 1) + 6) - 2 - (1), game.logo.getWidth() - 4, (game.font.getHeight() * 3 + 2 + 6));

                    cursor.setFrame(0);
                    cursor.setPosition(game.centerX - cursor.getFrameWidth() / 2, (game.centerY + 1));
                    cursor.paint(g);
                    break;
                }
            }

            return;

        // Releases the arrow sprite; step 7 builds a new one if the scene is played again.
        case 9:
            cursor = null;

            if(menuSel == 1)
            {
                game.hud.clearItems();
                game.hud.addItem("You are a true", false);
                game.hud.addItem("champion!", false);
                game.hud.addItem("Once again we", false);
                game.hud.addItem("are at peace.", false);
                game.hud.showOk();
            }
            else
            {
                game.hud.clearItems();
                game.hud.addItem("What are you", false);
                game.hud.addItem("doing? You", false);
                game.hud.addItem("must fight the", false);
                game.hud.addItem("tempation of", false);
                game.hud.addItem("evil!", false);
                game.hud.showOk();
            }

            frameTimer++;
            if(frameTimer > 20)
            {
                frameTimer = 20;
            }

            break;
        // Giving the sword switches the listed world objects to other variants and turns the hero
        // to face down; keeping it shows the warning instead and leaves the variants for step 11.
        case 10:

            if(menuSel == 1)
            {
                game.hud.clearItems();
                game.hud.addItem("and they lived", false);
                game.hud.addItem("happily ever", false);
                game.hud.addItem("after", false);
                game.hud.showOk();

                game.hero.setState((byte)4);
                game.hero.setFrame(0);

                // Zeroed here so the closing effect in step 16 starts with the full panel.
                scrollY = 0;
                game.world.biteHitbox.variant = 1;
                game.world.altar.variant = 2;
                game.world.boltSprite.variant = 1;
                game.world.elderNpc.variant = 2;
                game.world.forestWomanNpc.variant = 1;
                game.world.chestSprite.variant = 2;
                game.world.cloakSprite.variant = 1;
                game.world.centerBanner.variant = 2;
                game.world.crestSprite.variant = 1;
                game.world.daughterNpc.variant = 1;
            }
            else
            {
                game.hud.clearItems();
                game.hud.addItem("The darkness", false);
                game.hud.addItem("has returned!", false);
                game.hud.addItem("Run for your", false);
                game.hud.addItem("lives. He will", false);
                game.hud.addItem("kill us all!!!", false);
                game.hud.showOk();
            }

            frameTimer++;
            if(frameTimer > 20)
            {
                frameTimer = 20;
            }

            break;

        // The give-sword path leaves on the very first frame: frameTimer goes from 0 to 1, which
        // is above 0, so it jumps to step 16 with scrollY 0.
        case 11:
            if(menuSel == 1)
            {
                frameTimer++;
                if(frameTimer > 0)
                {
                    frameTimer = 0;
                    sceneStep = 16;
                    scrollY = 0;
                }

                break;
            }

            // Only the first keep-sword frame sees frameTimer 0, because drawDarknessIntro
            // restarts it at 1, never 0. That frame resets the camera, hides the dialog, sets the
            // same variants as the other ending and restarts the darkness phases.
            if(frameTimer == 0)
            {
                game.world.cameraBias = 0;
                game.hud.resetState();

                game.world.biteHitbox.variant = 1;
                game.world.altar.variant = 2;
                game.world.boltSprite.variant = 1;
                game.world.elderNpc.variant = 2;
                game.world.forestWomanNpc.variant = 1;
                game.world.chestSprite.variant = 2;
                game.world.cloakSprite.variant = 1;
                game.world.centerBanner.variant = 2;
                game.world.crestSprite.variant = 1;
                game.world.daughterNpc.variant = 1;

                darkPhase = 0;
            }

            // drawDarknessIntro moves the step on to 12 itself once none of its scene flags is
            // set.
            drawDarknessIntro(g);
            return;
        // Shakes the hero 1 pixel left and right on alternating ticks for 28 frames, facing down,
        // without updating the world.
        case 12:
            if(game.tickCount % 2 == 0)
            {
                game.hero.setPosition(game.hero.posX + 1, game.hero.posY);
            }
            else
            {
                game.hero.setPosition(game.hero.posX - 1, game.hero.posY);
            }

            game.hero.setState((byte)4);
            game.hero.setFrame(0);
            frameTimer++;

            // frameTimer must pass 27, so the shake lasts 28 frames.
            if(frameTimer > 27)
            {
                frameTimer = 0;
                sceneStep++;
            }

            // Render all
            g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);
            game.world.paint(g);
            game.hero.updateAndDraw(g, game.world);

            return;

        // Lasts one frame: frameTimer goes from 0 to 1 and the step advances, with the world drawn
        // once by the shared tail.
        case 13:
            frameTimer++;
            if(frameTimer > 0)
            {
                frameTimer = 0;
                sceneStep++;
            }

            break;
        // Lasts 31 frames, after which the hero is replaced by the monster sprite for good.
        case 14:

            // The counter is advanced before drawing, so the first frame drawn already has
            // frameTimer 1.
            frameTimer++;
            if(frameTimer > 30)
            {
                frameTimer = 0;
                sceneStep++;
            }

            g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);
            game.world.update(game.hero);
            game.world.paint(g);

            // Frames up to 10 draw the hero. Frames 11–19 swap in monsterSprite on every third frame, and
            // frames 20–30 on every other frame.
            if(frameTimer > 10 && frameTimer < 20)
            {
                if(frameTimer % 3 == 0)
                {
                    game.monsterSprite.setPosition(game.hero.posX + game.hero.offsetX, game.hero.posY + game.hero.offsetY);
                    game.monsterSprite.setFrame(0);
                    game.monsterSprite.paint(g);
                }
                else
                {
                    game.hero.updateAndDraw(g, game.world);
                }
            }
            else if(frameTimer < 20)
            {
                game.hero.updateAndDraw(g, game.world);
            }
            else
            {
                if(frameTimer % 2 == 0)
                {
                    game.monsterSprite.setPosition(game.hero.posX + game.hero.offsetX, game.hero.posY + game.hero.offsetY);
                    game.monsterSprite.setFrame(0);
                    game.monsterSprite.paint(g);
                }
                else
                {
                    game.hero.updateAndDraw(g, game.world);
                }
            }

            return;
        // Shows only the monster sprite at the hero's place for 41 frames, then sets scrollY to 0
        // for the closing effect.
        case 15:

            frameTimer++;
            if(frameTimer > 40)
            {
                frameTimer = 0;
                sceneStep++;
                scrollY = 0;
            }

            g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);
            game.world.update(game.hero);
            game.world.paint(g);

            game.monsterSprite.setPosition(game.hero.posX + game.hero.offsetX, game.hero.posY + game.hero.offsetY);
            game.monsterSprite.setFrame(0);
            game.monsterSprite.paint(g);

            return;

        // Shared by both endings: the camera offset shrinks by 3 per frame to 0 while the clip
        // closes 2 pixels per frame from top and bottom.
        case 16: // the view closes in from top and bottom
            game.world.cameraBias -= 3;
            if(game.world.cameraBias < 0)
            {
                game.world.cameraBias = 0;
            }

            scrollY += 2;
            // The test adds panelY on both sides, so it ends once scrollY reaches half the panel
            // width; with panelWidth 176 that is scrollY 88, after 44 frames.
            if(game.panelY + scrollY >= (game.panelY + game.panelWidth / 2))
            {
                sceneStep++;
                frameTimer = 0;
            }
            else
            {
                // Clip height is panelHeight minus 2 times scrollY, so the visible band shrinks
                // symmetrically around its middle.
                g.setClip(game.panelX, game.panelY + scrollY, game.panelWidth, game.panelHeight - scrollY * 2);
                game.world.update(game.hero);
                game.world.paint(g);

                // The give-sword ending keeps the hero on screen; the other ending shows the
                // monster sprite instead.
                if(menuSel == 1)
                {
                    game.hero.updateAndDraw(g, game.world);
                }
                else
                {
                    game.monsterSprite.setPosition(game.hero.posX + game.hero.offsetX, game.hero.posY + game.hero.offsetY);
                    game.monsterSprite.setFrame(0);
                    game.monsterSprite.paint(g);
                }
            }

            return;

        // Shows the closing text on the cleared screen for 41 frames before the upload question.
        case 17:
            g.setColor(0xff, 0xff, 0xff);

            game.message = "The End";

            game.font.drawString(g, game.message, game.centerX - game.font.stringWidth(game.message) / 2, (game.centerY) + (game.font.getHeight() * 0) + 0);

            frameTimer++;
            if(frameTimer > 40)
            {
                frameTimer = 0;
                sceneStep++;
            }
            return;

        case 18: // ask whether to upload the score
            // Cleared on every frame of the question, so step 19 only reacts to a response that
            // arrives after the player has chosen.
            game.responseReady = false;
            game.hud.fillBackground = true;
            game.hud.drawBorder = true;
            game.hud.centered = true;

            g.setColor(0xff, 0xff, 0xff);
            g.fillRect(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

            g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

            // The dialog is built only on the first frame, so the highlighted answer set just
            // below is not reset while the player moves it.
            if(frameTimer == 0)
            {
                game.hud.clearItems();
                game.hud.addItem("Upload your", false);
                game.hud.addItem("score to", false);
                game.hud.addItem("scoreboard.example?", false);
                game.hud.showYesNo();
                // Starts the yes/no dialog with answer index 1 selected.
                game.hud.selected = 1;
            }

            frameTimer++;
            if(frameTimer > 20)
            {
                frameTimer = 20;
            }

            game.hud.drawMenu(g, game.font, game.panelX, game.panelY, game.panelWidth, game.panelHeight);
            return;

        // Shows connecting text until game.responseReady is set, then a message picked by
        // searching keyHandler.response for a marker.
        case 19: // upload result

            game.hud.fillBackground = true;
            game.hud.drawBorder = true;
            game.hud.centered = true;

            g.setColor(0xff, 0xff, 0xff);
            g.fillRect(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

            g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

            // frameTimer only advances once the reply is shown, which is what keyPressed's step 19
            // waits for.
            if(game.responseReady)
            {
                game.hud.clearItems();

                // A response containing "++" and one containing "dd" each get their own text; any
                // other response still shows the completion line.
                if(game.keyHandler.response.indexOf("++") >= 0)
                {
                    game.hud.addItem("upload complete", false);
                    game.hud.addItem("go to", false);
                    game.hud.addItem("scoreboard.example", false);
                }
                else if(game.keyHandler.response.indexOf("dd") >= 0)
                {
                    game.hud.addItem("This game already", false);
                    game.hud.addItem("exist. Go to", false);
                    game.hud.addItem("scoreboard.example to", false);
                    game.hud.addItem("view results", false);
                }
                else
                {
                    game.hud.addItem("upload complete", false);
                }
                game.hud.addItem("", false);
                game.hud.addItem("press any key...", false);

                game.hud.showTimed(1000);

                frameTimer++;
                if(frameTimer > 20)
                {
                    frameTimer = 20;
                }
            }
            else
            {
                // Rebuilt every frame while waiting, so the connecting text stays up with no time
                // limit.
                game.hud.clearItems();
                game.hud.addItem("connecting...", false);

                game.hud.showTimed(1000);
            }

            game.hud.drawMenu(g, game.font, game.panelX, game.panelY, game.panelWidth, game.panelHeight);
            return;

        // Credit cards 20 to 23 advance by themselves after 21, 21, 31 and 31 frames. Card 20
        // turns off the dialog background and border, and cards 21 to 23 keep that style because
        // they do not set it again.
        case 20:
            game.hud.centered = true;
            game.hud.fillBackground = false;
            game.hud.drawBorder = false;

            g.setColor(0x00, 0x00, 0xff);
            g.fillRect(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

            g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

            game.hud.clearItems();
            game.hud.addItem("Programmer", false);
            game.hud.addItem("", false);
            game.hud.addItem("Alex Rowan", false);
            game.hud.showOk();

            frameTimer++;
            if(frameTimer > 20)
            {
                frameTimer = 0;
                sceneStep++;
                game.hud.resetState();
            }

            game.hud.drawMenu(g, game.font, game.panelX, game.panelY, game.panelWidth, game.panelHeight);
            return;

        // Same layout as step 20 over a blue panel; the dialog is hidden again before the next
        // card.
        case 21:
            game.hud.centered = true;

            g.setColor(0x00, 0x00, 0xff);
            g.fillRect(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

            g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

            game.hud.clearItems();
            game.hud.addItem("Art & Design", false);
            game.hud.addItem("", false);
            game.hud.addItem("Alex Rowan", false);
            game.hud.showOk();

            frameTimer++;
            if(frameTimer > 20)
            {
                frameTimer = 0;
                sceneStep++;
                game.hud.resetState();
            }

            game.hud.drawMenu(g, game.font, game.panelX, game.panelY, game.panelWidth, game.panelHeight);
            return;

        // Lasts 31 frames because the card has more lines to read.
        case 22:
            game.hud.centered = true;

            g.setColor(0x00, 0x00, 0xff);
            g.fillRect(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

            g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

            game.hud.clearItems();
            game.hud.addItem("Lead Beta Testers", false);
            game.hud.addItem("", false);
            game.hud.addItem("Dana Holt", false);
            game.hud.addItem("Morgan Pike", false);
            game.hud.addItem("Jamie Frost", false);
            game.hud.addItem("Casey Lund", false);
            game.hud.showOk();

            frameTimer++;
            if(frameTimer > 30)
            {
                frameTimer = 0;
                sceneStep++;
                game.hud.resetState();
            }

            game.hud.drawMenu(g, game.font, game.panelX, game.panelY, game.panelWidth, game.panelHeight);
            return;

        // Same layout and timing as step 22.
        case 23:
            game.hud.centered = true;

            g.setColor(0x00, 0x00, 0xff);
            g.fillRect(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

            g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

            game.hud.clearItems();
            game.hud.addItem("Lead Beta Testers", false);
            game.hud.addItem("", false);
            game.hud.addItem("Riley Pike", false);
            game.hud.addItem("Alex Rowan", false);
            game.hud.showOk();

            frameTimer++;
            if(frameTimer > 30)
            {
                frameTimer = 0;
                sceneStep++;
                game.hud.resetState();
            }

            game.hud.drawMenu(g, game.font, game.panelX, game.panelY, game.panelWidth, game.panelHeight);
            return;

        // Waits for keyPressed; frameTimer stops at 50 so the byte never wraps and the >= 8 key
        // check stays true.
        case 24:
            game.hud.centered = true;

            g.setColor(0x00, 0x00, 0x00);
            g.fillRect(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

            g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

            game.hud.clearItems();
            game.hud.addItem("To choose the", false);
            game.hud.addItem("other ending", false);
            game.hud.addItem("select 'load' from", false);
            game.hud.addItem("Title screen.", false);
            game.hud.addItem("", false);
            game.hud.addItem("press any key...", false);
            game.hud.showOk();

            // This step only waits for a key, so the counter is capped rather than used to
            // advance.
            frameTimer++;
            if(frameTimer > 50)
            {
                frameTimer = 50;
            }

            game.hud.drawMenu(g, game.font, game.panelX, game.panelY, game.panelWidth, game.panelHeight);
            return;

        // Restores the normal dialog style first so the title screen starts with default dialogs,
        // then starts the loading screen and switches to state 6.
        case 25: // back to the title
            game.hud.fillBackground = true;
            game.hud.drawBorder = true;
            game.hud.resetState();

            game.loadingScreen.start("Loading", (byte)3, game.centerX - game.loadingScreen.barWidth / 2, game.centerY, true);
            game.setState((byte)6);
            return;

        }

        // Shared tail for the steps that break: world update and paint, the hero, then the dialog
        // on top.
        g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

        game.world.update(game.hero);
        game.world.paint(g);
        game.hero.updateAndDraw(g, game.world);

        game.hud.drawMenu(g, game.font, game.panelX, game.panelY, game.panelWidth, game.panelHeight);
    }


    /**
     * Scrolls the logo up behind a 20-pixel band at the screen centre with the hero standing in
     * it, then waits for any open dialog to close before ending the load.
     */
    private void drawTitleFade(Graphics g)
    {
        // The first frame saves progress and marks the fade as running.
        if(scrollY == 1000)
        {
            scrollY = (short)(game.centerY - 10);
            sceneDone = false;
            game.saveData();
        }

        // Moves 4 pixels per frame until the logo bottom reaches centerY + 10. Example: centerY 80
        // and logo height 60 start at 70 and stop at 30 after 10 moves.
        if(scrollY + game.logo.getHeight() > game.centerY + 10)
        {
            scrollY -= 4;
        }
        else
        {
            sceneDone = true;
        }

        // Ending here clears loading and puts back the sentinel, so normal play resumes on the
        // next paint.
        if(sceneDone && loading && !game.hud.visible)
        {
            loading = false;
            scrollY = 1000;
            return;
        }

        if(!loading)
        {
            return;
        }

        // Everything outside the 20-pixel band around centerY is painted black again after the
        // logo.
        g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);
        g.drawImage(game.logo, game.centerX, scrollY, Graphics.TOP | Graphics.HCENTER);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, game.screenWidth, (game.centerY - 10));
        g.fillRect(0, (game.centerY + 10), game.screenWidth, game.screenHeight);

        game.hero.setState((byte)0);
        game.hero.setFrame(0);

        // Subtracting the sprite offsets and 8 puts the point 8 pixels in from the sprite's offset
        // corner at the screen centre.
        game.hero.setPosition(game.centerX - game.hero.offsetX - 8, game.centerY - game.hero.offsetY - 8);

        game.hero.paint(g);

        game.hud.drawMenu(g, game.font, game.panelX, game.panelY, game.panelWidth, game.panelHeight);
    }


    /**
     * Runs a 12-frame flash over the world. On level 16 past checkpoint 2 its first frame also
     * takes 30 from the boss's health; at 0 the hero is placed near the bottom middle of the map
     * facing up and the banner is put above him.
     */
    private void drawFlashFrame(Graphics g)
    {
        // Boss damage happens only on the first frame of a flash, so each flash costs the boss 30
        // at most once.
        if(scrollY == 1000)
        {
            scrollY = 0;

            // Example: bossHealth 70 drops to 40, then 10, and the third flash gives -20, which is
            // clamped to 0 and moves the hero.
            if (game.slots[game.selectedSlot].level == 16) {
                if (game.slots[game.selectedSlot].checkpoint > 2) {

                    game.world.bossHealth -= 30;
                    if (game.world.bossHealth <= 0) {
                        game.world.bossHealth = 0;

                        // The target is half the map width across and two tiles above the bottom
                        // edge.
                        game.hero.setTarget(game.world.activeSheet.getPixelWidth() / 2, (game.world.activeSheet.getPixelHeight() - game.world.activeSheet.tileHeight * 2));

                        game.hero.setState((byte)3);
                        game.hero.setFrame(0);

                        // The banner goes 8 pixels left of and 32 pixels above the hero's target
                        // point.
                        game.world.centerBanner.posX = (short) (game.hero.targetX - 8);
                        game.world.centerBanner.posY = (short) (game.hero.targetY - 32);

                    }
                }
            }
        }

        // scrollY counts 1 to 12 here; reaching 12 ends the flash and puts back the sentinel.
        scrollY++;
        if(scrollY > 11)
        {
            scrollY = 1000;
            flashing = false;
        }

        g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);

        // The panel alternates between white and light blue every tick before the world is painted
        // over it.
        if(game.tickCount % 2 == 0)
        {
            g.setColor(0xff, 0xff, 0xff);
            g.fillRect(game.panelX, game.panelY, game.panelWidth, game.panelHeight);
        }
        else
        {
            g.setColor(100, 100, 0xff);
            g.fillRect(game.panelX, game.panelY, game.panelWidth, game.panelHeight);
        }

        game.world.update(game.hero);
        game.world.paint(g);
        game.hero.updateAndDraw(g, game.world);
    }

    /**
     * Handles the score upload request, clears the screen, then draws exactly one mode in this
     * order: intro, pause menu, ending, title fade, flash, normal play.
     */
    public final void paint(Graphics g)
    {
        int movedSideways = 0;
        // Dialogs are drawn left-aligned by default; the modes that want centred text set it again
        // each frame.
        game.hud.centered = false;

        // Start the score upload in the background
        if(submitPending)
        {
            // The request URL carries the URL-encoded slot name and the slot's playTime. The
            // thread runs game.keyHandler so the network call happens off the paint thread, and
            // the flag is cleared so only one thread starts per request.
            game.keyHandler.url = "http://www.scoreboard.example/action/angelswordsubmit.php?name=";
            game.keyHandler.url = game.keyHandler.url + HttpLoader.urlEncode(game.slots[game.selectedSlot].name);
            game.keyHandler.url = game.keyHandler.url + "&mins=" + game.slots[game.selectedSlot].playTime;

            (new Thread(game.keyHandler)).start();

            submitPending = false;
        }

        // The whole screen is cleared to black each frame; every mode draws on top of that.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, game.screenWidth, game.screenHeight);

        if(game.introShowing)
        {
            drawIntroStory(g);
            return;
        }

        if(inMenu)
        {
            drawPauseMenu(g);
            return;
        }

        // The ending waits until any room transition has finished.
        if(!game.world.animator.active && game.slots[game.selectedSlot].checkpoint >= 9 && game.slots[game.selectedSlot].level == 1)
        {
            drawEndingScene(g);
            return;
        }

        if(loading)
        {
            drawTitleFade(g);
            return;
        }

        if(flashing)
        {
            drawFlashFrame(g);
            return;
        }

        // Undoes the flag set by drawDarknessIntro, re-enabling lifting, dropping and talking in
        // keyPressed.
        paused = false;

        // The hero moves only when no dialog is open, no transition runs, the hero is not
        // exhausted and the checkpoint is not 8.
        if(!game.hud.visible && !game.world.animator.active && !game.hero.exhausted && game.slots[game.selectedSlot].checkpoint != 8)
        {
            // Walk frames advance only on even ticks, so the animation runs at half the frame
            // rate.
            int animState = game.tickCount % 2;

            // Same attack fallback rule as drawDarknessIntro: states 5 to 8 drop back to their
            // walking state only once FIRE is up and frameIndex has reached 3.
            if(!fireHeld && (game.hero.state != 5 && game.hero.state != 6 && game.hero.state != 8 && game.hero.state != 7 || game.hero.frameIndex >= 3))
            {
                switch(game.hero.state)
                {
                case 5:
                    game.hero.setState((byte)4);
                    game.hero.setFrame(0);
                    break;
                case 6:
                    game.hero.setState((byte)3);
                    game.hero.setFrame(0);
                    break;
                case 7:
                    game.hero.setState((byte)1);
                    game.hero.setFrame(0);
                    break;
                case 8:
                    game.hero.setState((byte)2);
                    game.hero.setFrame(0);
                    break;
                }

                // Example: attackLevel 2 gives 7 pixels per frame. While carriedStone is set
                // the speed is a fixed 3, whatever the level.
                int speed = 5 + game.slots[game.selectedSlot].attackLevel; // speed grows with the attack level
                // Carrying a stone overrides the level bonus with a flat 3 pixels per frame.
                if(game.hero.carriedStone >= 0)
                {
                    speed = 3;
                }


                if(moveLeft)
                {
                    movedSideways = 1;
                    game.hero.setState((byte)1);
                    if(animState == 0)
                    {
                        game.hero.nextFrame();
                    }

                    if(game.world.moveHero(game.hero, -speed, 0))
                    {
                        game.hero.targetX += speed;
                    }
                    // On a diagonal only the sideways move calls shiftFollowers, because the
                    // vertical branch calls it only when movedSideways is 0; so followers shift
                    // once per frame either way.
                    game.world.shiftFollowers();
                }
                else if(moveRight)
                {
                    movedSideways = 1;
                    game.hero.setState((byte)2);
                    if(animState == 0)
                    {
                        game.hero.nextFrame();
                    }

                    if(game.world.moveHero(game.hero, speed, 0))
                    {
                        game.hero.targetX -= speed;
                    }
                    game.world.shiftFollowers();
                }


                if(moveUp){
                    if(game.world.moveHero(game.hero, 0, -speed))
                    {
                        game.hero.targetY += speed;
                    }

                    // A diagonal keeps the sideways facing and animation; only a pure vertical
                    // move changes state to up or down.
                    if(movedSideways == 0)
                    {
                        game.hero.setState((byte)3);
                        if(animState == 0)
                        {
                            game.hero.nextFrame();
                        }

                        game.world.shiftFollowers();
                    }
                }
                else if(moveDown)
                {
                    if(game.world.moveHero(game.hero, 0, speed))
                    {
                        game.hero.targetY -= speed;
                    }

                    if(movedSideways == 0)
                    {
                        game.hero.setState((byte)4);
                        if(animState == 0)
                        {
                            game.hero.nextFrame();
                        }

                        game.world.shiftFollowers();
                    }
                }
            }
            else
            {
                game.hero.attack();
            }
        }

        if(loading)
        {
            return;
        }

        // A room transition draws its own effect; otherwise the clip is set to the game panel
        // before the world is drawn.
        if(game.world.animator.active)
        {
            game.world.animator.drawTransition(g);
        }
        else
        {
            g.setClip(game.panelX, game.panelY, game.panelWidth, game.panelHeight);
        }

        // The world is frozen while a dialog is open, but it is still painted.
        if(!game.hud.visible)
        {
            game.world.update(game.hero);
        }

        // An exhausted hero gets a red panel instead of the world.
        if(game.hero.exhausted)
        {
            g.setColor(0xff, 0, 0);
            g.fillRect(game.panelX, game.panelY, game.panelWidth, game.panelHeight);
        }
        else
        {
            game.world.paint(g);
        }

        game.hero.updateAndDraw(g, game.world);


        // carriedStone indexes both world.stones and the slot's stoneLevel, so stoneLevel must
        // have at least as many entries as stones.
        if(game.hero.carriedStone >= 0)
        {
            // The marker frame is drawn only when the slot's stoneLevel entry for the pending
            // index equals the current level.
            if(game.slots[game.selectedSlot].stoneLevel[game.hero.carriedStone] == game.slots[game.selectedSlot].level)
            {
                // Frame 29 of the carried stone is drawn after the hero, so it shows on top.
                game.world.stones[game.hero.carriedStone].drawFrame(g, 29);
            }
        }

        // The loop stops at the first enemy that is not spawned, so spawned enemies must sit
        // together at the start of the array.
        for(int i = 0; i < game.enemies.length && game.enemies[i].spawned; i++)
        {
            // A chain is drawn only for a living enemy in state 2 with attackTicks at least 24,
            // and only while the hero's targetY is not below the enemy's.
            if(game.enemies[i].health > 0 && game.enemies[i].state == 2 && game.enemies[i].attackTicks >= 24 && game.hero.targetY <= game.enemies[i].targetY)
            {
                game.world.drawChain(g, i);
            }
        }

        // The status bar is drawn in every normal-play frame, even while a dialog is open.
        game.hero.drawStatusBar(g);

        if(!game.hud.visible)
        {
            g.setClip(0, 0, game.screenWidth, game.screenHeight);
            game.drawHud(g, (byte)2, 3);
            // Cleared every frame and set again only while the charge>=100 icon is drawn.
            // keyPressed relies on this for the flash trigger.
            game.world.flashReady = false;
            // Only the first matching icon is drawn: canTalk, then attacking, canLift, canDrop, and
            // finally charge.
            if(game.world.canTalk)
            {
                game.drawHud(g, (byte)3, 1);
            }
            else if(game.world.attacking)
            {
                game.drawHud(g, (byte)4, 1);
            }
            else if(game.world.canLift)
            {
                game.drawHud(g, (byte)5, 1);
            }
            else if(game.world.canDrop)
            {
                game.drawHud(g, (byte)6, 1);
            }
            else if(game.slots[game.selectedSlot].charge >= 100)
            {
                game.drawHud(g, (byte)7, 2);
                game.world.flashReady = true;
            }
        }

        // The dialog is drawn last so it covers the world and HUD.
        game.hud.drawMenu(g, game.font, game.panelX, game.panelY, game.panelWidth, game.panelHeight);
    }

    /**
     * The body is empty, so commands sent to this canvas have no effect.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
    }
}
