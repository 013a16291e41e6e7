import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * MIDlet that owns every screen and the shared layout values, switches screens through state, and
 * keeps all three save slots in one record of one record store.
 */
public class AngelSword extends MIDlet
{
  // save file name
  public String saveName       = "angelsword2006";
  // manages what is currently shown on the screen
  public Display display;
  // game state: what state is currently executing
  // 0 splash, 1 menu, 2 name entry, 3 load slot, 4 delete slot, 5 game, 6 loading
  public byte state             = 0;
  public Font font        = null;
  // this class handles how keys are translated on portable devices
  public HttpLoader keyHandler    = null;
  // possible screens.
  public SplashCanvas splashScreen   = null;
  public MenuCanvas menuScreen     = null;
  public CharPicker menu          = null;
  public NameEntryCanvas nameScreen      = null;
  public SlotListCanvas slotScreen      = null;
  public GameState slots[]       = null; // three save slots
  public GameCanvas battleScreen    = null;
  public LoadingBar loadingScreen    = null;
  public Menu hud                   = null;   // message box drawn over the screens
  public Player hero       = null;
  public CharClassTable world       = null;
  public Sprite objectSprite       = null;
  public Sprite fieldTileSprite;
  public Sprite hallTileSprite;
  public Sprite monsterSprite;
  public Sprite enemySprite;
  public Sprite shooterSprite;
  public Monster monsters[]           = null;
  public Enemy enemies[]    = null;
  public Enemy2 shooters[] = null;
  public Image logo;
  // bounding rectangle that all menus stay within
  public short panelWidth   = 170;
  public short panelHeight  = 190;
  // if true, save data was loaded or written
  public boolean dataLoaded;
  // if true, the intro story is showing
  public boolean introShowing;
  // top left X coordinate shared amongst all menus
  public short panelX;
  // top left Y coordinate of all menus
  public short panelY;
  // width of the device screen in pixels
  public short screenWidth;
  // height of the device screen in pixels
  public short screenHeight;
  public short offsetX;
  public short offsetY;
  // approximate center of the screen
  public short centerX;
  // approximate center of the screen
  public short centerY;
  public short column1X;
  public short column2X;
  public short column3X;
  public short rowY;
  // general shared buffer used to pass text and image paths to the canvases
  public String message             = "";
  // record store that holds the saved games
  private RecordStore recordStore = null;
  // main timer tick counter, reset to 0 after 100 ticks
  public byte tickCount         = 0;
  // index of the active save slot
  public byte selectedSlot      = 0;
  // counts how often tickCount was reset, triggers the auto save
  private byte counter          = 0;
  public Sprite hudPanel      = null;
  // command series
  public Command nextCommand   = new Command("Next", Command.OK, 1);
  public Command backCommand   = new Command("Back", Command.BACK,   1);
  public Command pauseCommand   = new Command("Pause", Command.OK, 1);
  private Timer mainTimer;
  private TimerTask mainTimerTask;
  private Timer playTimer;
  private TimerTask playTimerTask;
  public boolean responseReady     = false;
  public byte shotCount;
  /**
   * Only the display, key handler and splash canvas are built here. startApp dereferences the
   * other screens for states 1 to 6, so they must be assigned before those states are entered.
   */
  public AngelSword()
  {
    this.display    = Display.getDisplay(this);
    keyHandler      = new HttpLoader(this);
    this.splashScreen      = new SplashCanvas(this);
  }
  /**
   * Called by the platform on start and resume, and by setState after each change. It only shows
   * the canvas for the current state. State 1 also starts both timers, and each timer guards
   * against being created twice.
   */
  public final void startApp()
  {
    switch (state)
    {
      case 0:   // splash screen
      {
        splashScreen.start2();
        display.setCurrent(splashScreen);
        break;
      }
    case 1:   // menu
      {
        splashScreen       = null;        // free up all used by intro
        hud.centered = true;
        display.setCurrent(menuScreen);
        startMainTimer();
        startPlayTimer();
        break;
      }
    case 2:   // name entry
      {
        display.setCurrent(nameScreen);
        break;
      }
    case 3:   // load slot
      {
        slotScreen.mode = 0;
        display.setCurrent(slotScreen);
        break;
      }
    case 4:   // delete slot
      {
        slotScreen.mode = 1;
        display.setCurrent(slotScreen);
        break;
      }
    case 5:   // game canvas
      {
        display.setCurrent(battleScreen);
        break;
      }
    case 6:   // loading
      {
        display.setCurrent(loadingScreen);
        break;
      }
    }
  }
  /**
   * state is set before startApp so the switch shows the new screen. tickCount is cleared
   * afterwards, so blink and animation counters restart at 0 on every screen.
   */
  public final void setState(byte targetState)
  {
    state = targetState;
    startApp();
    tickCount = 0;
    System.gc();
  }
  /**
   * Writes all three slots as one record. It returns without touching storage when no slot has a
   * non-empty name, so an all-blank set never replaces an earlier save.
   */
  public final synchronized void saveData()
  {
    if (slots == null) return;
    int t = 0;
    boolean dataExists = false;
    for (t = 0; t < 3; t++)
    {
      if ((slots[t] != null) && (slots[t].name != null) && (slots[t].name.length() > 0))
      {
        dataExists = true;
        break;
      }
    }
    if (!dataExists) return;
    try
    {
      // output stream of data
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      // wrap the byte stream into a data output stream
      DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
      // save names
      for (t = 0; t < 3; t++)
      {
        // Field order here must match loadData exactly. The record carries no tags or version, so
        // adding, removing or reordering a field makes existing saves unreadable. Each slot takes
        // 68 bytes plus 2 per name character; a 5 letter name gives 78 bytes.
        int j = 0;
        // The name length is one byte and is read back as a signed byte, followed by one 2-byte
        // char per letter.
        dataOutputStream.writeByte((byte)slots[t].name.length());
        for (j = 0; j < slots[t].name.length(); j++)
        {
          dataOutputStream.writeChar(slots[t].name.charAt(j));
        }
        dataOutputStream.writeShort(slots[t].heroX);
        dataOutputStream.writeShort(slots[t].heroY);
        dataOutputStream.writeBoolean(slots[t].hasKey);
        dataOutputStream.writeByte(slots[t].health);
        dataOutputStream.writeByte(slots[t].armor);
        dataOutputStream.writeByte(slots[t].level);
        dataOutputStream.writeByte(slots[t].weaponId);
        dataOutputStream.writeByte(slots[t].shields);
        dataOutputStream.writeByte(slots[t].maxShields);
        dataOutputStream.writeByte(slots[t].ammo);
        dataOutputStream.writeBoolean(slots[t].hasBoat);
        dataOutputStream.writeBoolean(slots[t].hasMap);
        dataOutputStream.writeByte(slots[t].lives);
        dataOutputStream.writeByte(slots[t].coins);
        dataOutputStream.writeByte(slots[t].speedLevel);
        dataOutputStream.writeByte(slots[t].gems);
        dataOutputStream.writeByte(slots[t].keys);
        dataOutputStream.writeByte(slots[t].potions);
        dataOutputStream.writeBoolean(slots[t].hasMagic);
        // Always 17 collected flags and 3 stone entries per slot; loadData reads the same counts.
        for (j = 0; j < 17; j++)
        {
          dataOutputStream.writeBoolean(slots[t].collected[j]);
        }
        dataOutputStream.writeByte(slots[t].swordLevel);
        dataOutputStream.writeByte(slots[t].goldLevel);
        dataOutputStream.writeByte(slots[t].rank);
        for (j = 0; j < 3; j++)
        {
          dataOutputStream.writeShort(slots[t].stoneX[j]);
          dataOutputStream.writeShort(slots[t].stoneY[j]);
          dataOutputStream.writeByte(slots[t].stoneLevel[j]);
        }
        dataOutputStream.writeByte(slots[t].charge);
        dataOutputStream.writeByte(slots[t].attackLevel);
        dataOutputStream.writeByte(slots[t].checkpoint);
        dataOutputStream.writeLong(slots[t].playTime);
      }
      // flush stream
      dataOutputStream.flush();
      // get the stored data
      byte[] outputBytes = outputStream.toByteArray();
      // we have saved data present, destroy old game slots and replace them with new ones
      deleteData();
      // The store was deleted just before, so this recreates it and the new record is its only
      // record. loadData relies on that when it reads record id 1.
      recordStore = RecordStore.openRecordStore(saveName, true);
      // store the data as a new record
   recordStore.addRecord(outputBytes, 0, outputBytes.length);
      recordStore.closeRecordStore();
      dataLoaded = true;
    }
    catch (Exception ioe)
    {
      closeData();
    }
  }
  /**
   * Deleting a store that does not exist throws. The exception is ignored, so this also works
   * before anything has been saved.
   */
  private void deleteData()
  {
    try
    {
      RecordStore.deleteRecordStore(saveName);
    }
    catch (Exception ex)
    {
    }
  }
  /**
   * Closing a store that is not open throws. The exception is ignored, so an error path can call
   * this whether or not the store was opened.
   */
  private void closeData()
  {
    try
    {
      recordStore.closeRecordStore();
    }
    catch (Exception ex)
    {
    }
  }
  /**
   * Fills the existing slot objects from record 1. If no store exists it returns and leaves
   * dataLoaded unchanged. On any read failure the whole store is deleted and dataLoaded stays
   * false, but fields read before the failure remain in the slots.
   */
  public final void loadData()
  {
    boolean error = false;
    try                // open the existing record store
    {
      recordStore = RecordStore.openRecordStore(saveName, false);
    }
    catch (RecordStoreException ex)
    {
      return;
    }
    try
    {
      // read the first record
      recordStore.getRecordSize(1);
      byte[] inputBytes           = null;
      inputBytes = recordStore.getRecord(1);
      // input stream of data
      ByteArrayInputStream inputStream = new ByteArrayInputStream(inputBytes);
      // wrap the byte stream into a data input stream
      DataInputStream dataInputStream = new DataInputStream(inputStream);
      // load names
      for (int t = 0; t < 3; t++)
      {
        int j      = 0;
        // Length prefix written by saveData, then that many chars.
        byte length = dataInputStream.readByte();
        for (j = 0; j < length; j++)
        {
          slots[t].name = slots[t].name + dataInputStream.readChar();
        }
        slots[t].heroX = dataInputStream.readShort();
        slots[t].heroY = dataInputStream.readShort();
        slots[t].hasKey = dataInputStream.readBoolean();
        slots[t].health = dataInputStream.readByte();
        slots[t].armor = dataInputStream.readByte();
        slots[t].level = dataInputStream.readByte();
        slots[t].weaponId = dataInputStream.readByte();
        slots[t].shields = dataInputStream.readByte();
        slots[t].maxShields = dataInputStream.readByte();
        slots[t].ammo = dataInputStream.readByte();
        slots[t].hasBoat = dataInputStream.readBoolean();
        slots[t].hasMap = dataInputStream.readBoolean();
        slots[t].lives = dataInputStream.readByte();
        slots[t].coins = dataInputStream.readByte();
        slots[t].speedLevel = dataInputStream.readByte();
        slots[t].gems = dataInputStream.readByte();
        slots[t].keys = dataInputStream.readByte();
        slots[t].potions = dataInputStream.readByte();
        slots[t].hasMagic = dataInputStream.readBoolean();
        for (j = 0; j < 17; j++)
        {
          slots[t].collected[j] = dataInputStream.readBoolean();
        }
        slots[t].swordLevel = dataInputStream.readByte();
        slots[t].goldLevel = dataInputStream.readByte();
        slots[t].rank = dataInputStream.readByte();
        for (j = 0; j < 3; j++)
        {
          slots[t].stoneX[j] = dataInputStream.readShort();
          slots[t].stoneY[j] = dataInputStream.readShort();
          slots[t].stoneLevel[j] = dataInputStream.readByte();
        }
        slots[t].charge = dataInputStream.readByte();
        slots[t].attackLevel = dataInputStream.readByte();
        slots[t].checkpoint = dataInputStream.readByte();
        slots[t].playTime = dataInputStream.readLong();
      }
    }
    catch (Exception ex)
    {
      closeData();     // an open store cannot be deleted
      deleteData();    // corrupt data
      error = true;
    }
    try
    {
      recordStore.closeRecordStore();
    }
    catch (Exception ex)
    {
      error = true;
    }
    if (!error)
    {
      this.dataLoaded = true;
    }
  }
  /**
   * playTime counts whole minutes: the first tick comes after 1 s, then one every 60 s. Counting
   * stops once the selected slot's checkpoint reaches 9.
   */
  private void startPlayTimer()
   {
    if (playTimer == null)
    {
      playTimerTask = new TimerTask()
      {
      public final void run()
      {
  // only counts while the game canvas is showing
        if (state == 5)
        {
          // not counted while a menu is open or the game is paused
          if (!battleScreen.inMenu && !battleScreen.paused && !introShowing && (slots[selectedSlot].checkpoint < 9))
          {
            slots[selectedSlot].playTime++;
          }
        }
      }
      };
      playTimer = new Timer();
      // restart every 60 seconds
      playTimer.schedule(playTimerTask, 1000, 60000);
    }
  }
  /**
   * The 80 ms tick drives the refresh of whichever screen matches state, and it also drives the
   * auto save.
   */
  private void startMainTimer()
  {
    if (mainTimer == null)
    {
      mainTimerTask = new TimerTask()
      {
      public final void run()
      {
        tickCount++;
        // tickCount is a byte; resetting at 100 keeps it below the byte limit of 127.
        if (tickCount >= 100)
        {
          tickCount = 0;
          System.gc();
          counter++;
          // tickCount wraps every 100 ticks, about 8 s. counter must pass 12, so saveData runs
          // every 13 wraps: 1300 ticks x 80 ms, about 104 s.
          if (counter > 12)
          {
            counter = 0;
            saveData();         // auto save file
          }
        }
        switch (state)
        {
          case 0:   // splash screen
        {
          break;
        }
        case 1:   // menu
          {
            menuScreen.animateCursor();
            break;
          }
        case 2:   // name entry
          {
            nameScreen.refresh();
            break;
          }
        case 3:   // load slot
          {
            slotScreen.refresh();
            break;
          }
        case 4:   // delete slot
          {
            slotScreen.refresh();
            break;
          }
        case 5:   // game canvas
          {
            battleScreen.refresh();
            break;
          }
        case 6:   // loadingScreen canvas
          {
            loadingScreen.tick();
            break;
          }
        }
      }
      };
      mainTimer = new Timer();
      // restart every 80 milliseconds
      mainTimer.schedule(mainTimerTask, 10, 80);
    }
  }
  /**
   * The byte argument picks the hudPanel frame. location 1, 2 or 3 places it at column1X, column2X
   * or column3X on rowY; any other value draws it at its last position.
   */
  public final void drawHud(Graphics g, byte frame, int location)
  {
  hudPanel.setFrame(frame);
  switch(location)
  {
    case 1:
    {
      hudPanel.setPosition(column1X, rowY);
      break;
    }
    case 2:
    {
      hudPanel.setPosition(column2X, rowY);
      break;
         }
    case 3:
    {
      hudPanel.setPosition(column3X, rowY);
       break;
    }
  }
  hudPanel.paint(g);
  }
  // unload the game from memory
  public final void quit()
  {
    // Saves through destroyApp before notifyDestroyed, because the platform does not call
    // destroyApp after notifyDestroyed.
    this.destroyApp(true);
    this.notifyDestroyed();
  }
  // app goes to background or a phone call occurs
  public final void pauseApp()
  {
    // Saving here keeps progress if the app is ended while in the background.
    this.saveData();
    System.gc();      // manually clear
  }
  // app is shutting down from either the user or OS
  public final void destroyApp(boolean unconditional)
  {
    this.saveData();
    System.gc();      // manually clear
  }
}
