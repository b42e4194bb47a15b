/*
 * Drives a 128 x 160 MIDP canvas as a frame-based state machine for a tangram puzzle game: logo,
 * asset loading, menus, level select, the game itself, text pages, high scores, name entry, a
 * paid-unlock message screen and shutdown. The static curState, nextState and prevState are shared
 * by every handler. Any code asks for a new screen by writing nextState, and the run loop then
 * calls leaveState for the old state and enterState for the new one. Each frame runs processKeys,
 * the state changes, tickState and a paint. Key events from the UI thread are queued in a small
 * buffer and drained on the game thread. Sound level, high scores, saved progress, stage locks and
 * unlock progress go into numbered records of the "tangram" store through SaveStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
  implements Runnable
{
  /**
   * Used only in countdownQuit, to end the application once the quit countdown reaches zero.
   */
  private Main mainMidlet;
  SaveStore saveStore;
  Display display;
  Renderer renderer;
  public Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public Tile[] tiles;
  public static Random random;
  public boolean running;
  /**
   * Written by hideNotify and showNotify on the UI thread and read by the run loop; while true the
   * loop skips all input, logic and painting.
   */
  public volatile boolean paused;
  /**
   * Counts frames since the last state change (enterState resets it), and wraps back to 0 after
   * 2520; blink and bob effects take it modulo small periods.
   */
  public static int frameTick;
  /**
   * Shared by two states: in the logo state it counts frames to pick the next logo image, and in
   * the quit state it counts down the frames left before shutdown.
   */
  public static int counter;
  private Image logoImage;
  /**
   * State requested for the next frame; nothing changes until leaveState and enterState run at the
   * top of the following run-loop pass.
   */
  public static int nextState;
  public static int prevState;
  public static int curState;
  /**
   * When 52, a pause screen covers every state: paint draws only that screen and processKeys sends
   * all presses to handlePauseKey.
   */
  private int overlayState;
  public static ImageLoader imageLoader;
  public static TangramGame engine;
  public TextBox textBox;
  public static SoundPlayer soundPlayer;
  public boolean waiting;

  public Font bigFont;

  public int totalSteps;
  public int loadStep;
  public int loadPercent;
  /**
   * Read position in keyBuffer during processKeys; reset to 0 at the start of each drain.
   */
  private int keyIndex;
  private int keyCount;
  // each entry: [1 = pressed / 2 = released, mapped key code]
  private int[][] keyBuffer;
  /**
   * Exit prompt choice: true highlights the left option at x = 42, which leaves the game and
   * returns to the menu; false highlights the right option, which goes back.
   */
  public boolean exitFocus;
  private int yesWidth;
  private int noWidth;
  private int buttonHeight;
  public boolean soundOn;
  /**
   * 0 before any game has started, 1 while music runs normally, and 2 once music was paused by
   * hideNotify (or a stage load that finished while hidden) and should be resumed by
   * handlePauseKey.
   */
  public byte soundMode;
  /**
   * Volume from 0 to 5, stored as the single byte of record 1; 0 also means sound off.
   */
  public byte soundLevel;
  /**
   * True once startGame has set the engine up. It lets the help, about and exit screens open over
   * a running game, and releaseGame and disposeEngine leave the engine alone while it is set.
   */
  public static boolean engineReady;
  private static long frameStartTime;
  /**
   * Number of entries in menuItems; the cursor wraps between 1 and this value.
   */
  private int menuCount;
  public int menuCursor;
  private int nameCharIndex;
  private String[] menuItems;
  /**
   * 1-based index of the item in the top row of the four visible menu rows.
   */
  private int menuTop;
  /**
   * While set, tickExit shrinks the menu rows; once their height reaches 0 it switches between the
   * main menu (-4) and mode menu (5).
   */
  private boolean scrollingOut;
  private boolean scrollingIn;
  /**
   * Current row box size. tickEnter grows it to 60 x 18 and tickExit shrinks it to 0, so drawMenu
   * can animate the rows opening and closing.
   */
  private int menuWidth;
  private int menuHeight;
  /**
   * Flags for the bottom-strip key hints drawn by drawHints; enterState clears all three on every
   * state change.
   */
  public boolean hintOk;
  public boolean hintUp;
  public boolean hintDown;
  /**
   * Height of the horizontal band drawn by drawPanel, centred on y = 80; tickSlideIn grows it so
   * panels open from the middle.
   */
  public int slideOffset;
  /**
   * False while the 20-stage grid is shown, true while the 10 levels of one chosen stage are
   * shown.
   */
  public boolean levelMode;
  /**
   * One byte per stage: 0 means locked (choosing it opens the paid-unlock screen), 2 means open.
   * The first stage starts open. Saved in record 4.
   */
  public byte[] levelLocked = { 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
    0, 0, 0, 0, 0, 0, 0, 0, 0 };

  public int spareCount;
  /**
   * Per-level values for a stage that is not open, used by drawLevelPlay to pick level icons;
   * levelUnlocked, with every entry 1, is used instead for open stages.
   */
  public byte[] levelStars = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  public byte[] levelUnlocked = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };

  private int selectedLevel;
  private boolean showingHelp;
  int page;
  public int nextPage = -1;
  /**
   * turnStep counts presses toward a page change and turnSteps is how many are needed.
   * turnDirection is 0 when paging forward and 2 when paging back.
   */
  public int turnStep = 0;
  public int turnSteps = 0;
  public int turnDirection = 0;
  public long lastPaintTime;
  public Image[] bgImages;
  public Image[][] tangramImages;
  public Image[] arrowImages;
  public Image[] uiImages;
  public Image[] soundIcons;
  public Image[] levelImages;
  public Image spareImage;
  public Image digitImage;
  public Image[] charImages;
  public Image unusedImage;
  public Image[] menuImages;
  public Image[] scoreImages;
  private Image overlayImage;
  public Image[] dialogImages;
  private int menuSpacing;
  private String playerName;
  private String[] playerNames = { "admin", "admin", "admin", "admin", "admin" };

  /**
   * Top-five table kept in descending order by recordScore; the names live in playerNames at the
   * same index.
   */
  public int[] playerScores = { 5000, 4000, 3000, 2000, 1000 };

  /**
   * RGB colours picked by index in the drawing code: 0 and 1 for menu rows, 2 for panel stripes, 3
   * and 6 for panel fills, 4 for volume bars, 5 for filled load boxes, 7 and 8 for the blinking
   * score title.
   */
  public static int[] palette = { 10329760, 12243929, 4213338, 16030512, 8710140, 51917, 16766756, 2749166, 14099478 };

  /**
   * Cycles 0, 1, 2 once per paint on the menu and press-any-key screens; drawMenu uses it to
   * enlarge the selected row's box by that many pixels on each side.
   */
  public byte blinkPhase;
  private int unusedInt;
  /**
   * Set when the app is hidden during stage loading, so loadStage can open the pause screen rather
   * than start the game straight away.
   */
  private boolean returnToMenu = false;


  /**
   * Counts presses of mapped key 20 on the main menu; see handleMenuKey.
   */
  int codeStep;
  boolean easterEgg;
  /**
   * Highest cursor value on the level screen: 20 stages on the stage grid, 10 levels inside a
   * stage.
   */
  private int levelLimit;
  /**
   * Index in the high-score table that recordScore last filled; handleNameKey writes the entered
   * name there.
   */
  private int lastRank;
  /**
   * Frames left on the processing bar after the user accepts the message screen; it starts at 80,
   * about 5.6 s at 70 ms per frame.
   */
  int saveCountdown;
  boolean saving;
  public boolean saveYes;
  String registrationCode = "SMS_CODE_PLACEHOLDER";
  public static final String smsPromptText = "\u53d1\u9001\u672c\u6761\u77ed\u4fe1\u60a8\u53ef\u4ee5\u7ee7\u7eed\u66f4\u7cbe\u5f6910\u5173\u6e38\u620f!\u5e76\u6709\u673a\u4f1a\u8d62\u53d6\u624b\u673a\u5927\u5956!\u8d44\u8d39:\u672c\u67611\u5143.";
  public byte spareByte;
  /**
   * Checked by tickSaveScreen when the countdown ends. This class only ever clears it, in
   * enterMessageScreen.
   */
  public static boolean pendingSave;
  /**
   * Number of paid unlocks done so far, stored in record 5. The two extra modes need it to equal
   * 19, the number of stages that start locked.
   */
  public int progress;

  public GameCanvas(Main midlet, Display display)
  {
    this.display = display;
    this.mainMidlet = midlet;

    // Starting with curState -1 and nextState -2 makes the first run-loop pass enter the logo
    // state.
    curState = -1;
    nextState = -2;
    prevState = -1;

    this.keyCount = 0;
    // Room for five key events per frame. Presses beyond that before the next processKeys are
    // dropped.
    this.keyBuffer = new int[5][2];
    this.bigFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    engineReady = false;
    imageLoader = new ImageLoader();
    this.textBox = new TextBox();

    random = new Random();
    this.saveStore = new SaveStore();
    this.menuCursor = 1;

    setFullScreenMode(true);
    this.soundMode = 0;

    startRunning();
  }

  /**
   * Frees the engine's images and drops it, but only when no game is active; called just before
   * the application is destroyed.
   */
  public void disposeEngine()
  {
    if ((!engineReady) && (engine != null)) {
      engine.releaseImages();
      engine = null;
    }
  }

  public void startRunning()
  {
    this.running = true;
    this.paused = false;
  }

  public void stopRunning() {
    this.running = false;
  }

  /**
   * Called when the canvas leaves the screen. The pause overlay is not set during asset loading
   * (-3), stage loading (11), an existing pause (52) or quitting (-7); a hide during stage loading
   * is remembered in returnToMenu. Music is paused and soundMode is set to 2 so handlePauseKey
   * resumes it.
   */
  protected void hideNotify()
  {
    this.paused = true;
    if ((curState != -3) && (curState != 11) && (curState != 52) && (curState != -7)) {
      this.overlayState = 52;
    }
    if (curState == 11) {
      this.returnToMenu = true;
    }
    if (this.soundOn && (soundPlayer != null)) {
      soundPlayer.pause();
      this.soundMode = 2;
    }
  }

  protected void showNotify()
  {
    this.paused = false;
  }

  /**
   * Game-thread loop. While paused it keeps looping without doing any work. An exception while
   * entering a state is printed and the frame goes on, so a failed entry still leaves curState
   * unchanged for that frame.
   */
  public void run()
  {
    while (this.running) {
      if (!this.paused) {
        frameStartTime = System.currentTimeMillis();
        processKeys();
        leaveState();
        try {
          enterState();
        } catch (Exception e) {
          System.out.println(new StringBuffer("Init err ...").append(nextState).toString());
        }
        tickState();

        repaint();
        try { serviceRepaints(); } catch (Exception e) { System.out.println("serviceRepaints err ...");
        }
        // Holds each frame to at least 70 ms from its start. A frame that already took longer is
        // not shortened, so the rate is at most about 14 frames per second.
        while (System.currentTimeMillis() - frameStartTime < 70L)
          Thread.yield();
      }
    }
  }

  /**
   * Runs the entry action of nextState and then commits it. leaveState has already run for the old
   * state in the same frame, so an entry may reload what the exit just freed. States with no case
   * here, such as 52, are still committed.
   */
  public void enterState()
  {
    if (nextState == curState) {
      return;
    }
    // Every state starts with frameTick 0 and with no key hints, so each entry action must call
    // showHint again if it wants hints.
    frameTick = 0;
    clearHints();

    switch (nextState) {
    case -2:
      resetCounter();
      break;
    case -3:
      resetLoading();
      break;
    case -4:
      enterMenu();
      break;
    case -5:
      startGame();
      break;
    case -6:
      enterExitPrompt();
      break;
    case -7:
      saveAndQuit();
      break;
    case 2:
      initSettings();
      break;
    case 3:
      enterAbout();
      break;
    case 4:
      enterHelp();
      break;
    case 5:
      enterModeMenu();
      break;
    case 6:
      enterLevelSelect();
      break;
    case 7:
      enterScore();
      break;
    case 8:
      resetSound();
      break;
    case 9:
      loadPrepare();
      break;
    case 10:
      enterNameInput();
      break;
    case 53:
      enterMessageScreen();
      break;
    case 11:
      enterStageLoading();
    }

    // prevState records the state just left; back actions on the help, about, settings and exit
    // screens return to it by setting nextState = prevState.
    prevState = curState;
    curState = nextState;
  }

  /**
   * Per-frame logic for the current state. Menu and mode menu share the open/close animation; the
   * settings panel slides to 80 px and the text pages to 90 px.
   */
  public void tickState() {
    if (frameTick < 2520)
      frameTick += 1;
    else {
      frameTick = 0;
    }
    switch (curState) {
    case -7:
      countdownQuit();
      break;
    case -2:
      loadLogoFrames();
      break;
    case -3:
      loadTick();
      break;
    case -4:
    case 5:
      tickTransition();
      break;
    case -6:
      tickExitPrompt();
      break;
    case -5:
      tickEngine();
      break;
    case 2:
      tickSlideIn(80);
      break;
    case 4:
    case 3:
      tickSlideIn(90);
      break;
    case 11:
      loadStage();
      break;
    case 53:
      tickSaveScreen();
    }
  }

  /**
   * Paints the current state. Anchor 20 is TOP|LEFT, 17 is TOP|HCENTER and 33 is BASELINE|HCENTER
   * in MIDP's Graphics constants.
   */
  protected void paint(Graphics paramGraphics)
  {
    // Clip is reset to the full screen each paint because the draw helpers leave narrower clips
    // behind.
    paramGraphics.setClip(0, 0, 128, 160);
    paramGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    // Pause overlay returns before any other drawing, so no key hints show while paused.
    if (this.overlayState == 52) {
      drawPauseScreen(paramGraphics);
      return;
    }

    try
    {
      switch (curState) {
      case -7:
        clearBlack(paramGraphics);
        break;
      case -2:
        drawLogo(paramGraphics);
        break;
      case -3:
        drawLoadingBar(paramGraphics);
        break;
      case -4:
      case 5:
      case 6:
      case 8:
      case 9:
        // Menu-like states paint the title image as a backdrop. Before it exists the whole paint
        // returns early, hints included.
        if (this.logoImage == null) {
          return;
        }
        // The subtraction binds tighter than the shift, so x = (128 - width) / 2 centres the
        // image; a 100 px wide image is drawn at x = 14.
        paramGraphics.drawImage(this.logoImage, 128 - this.logoImage.getWidth() >> 1, 160 - this.logoImage.getHeight() >> 1, 20);

        if (curState == 8) {
          drawPressAnyKey(paramGraphics);
        }
        else if (curState == 9)
          drawSoundPrompt(paramGraphics);
        else if (curState == 6) {
          if (this.levelMode) {
            drawLevelPlay(paramGraphics);
          } else {
            drawLevelSelect(paramGraphics);
          }
        }
        else drawMenu(paramGraphics); break;
      case -6:
        drawExitPrompt(paramGraphics);
        break;
      case -5:
        drawEngine(paramGraphics);
        break;
      case 2:
        drawSoundOptions(paramGraphics);
        break;
      case 10:
        drawNameInput(paramGraphics);
        break;
      case 52:
        drawPauseScreen(paramGraphics);
        break;
      case 53:
        drawMessageScreen(paramGraphics);
        break;
      case 7:
        drawScoreBoard(paramGraphics);
        break;
      case 3:
      case 4:
        drawTextScreen(paramGraphics);
        break;
      case 11:
        drawLoading(paramGraphics);
      }

    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer("paint mode err:").append(curState).toString());
    }
    // Hints are drawn last so they sit over the state's drawing, even after a paint error was
    // caught above.
    drawHints(paramGraphics);
    this.lastPaintTime = System.currentTimeMillis();
  }

  /**
   * 1 marks the left hint and 2 the right one; any other value marks the bobbing confirm hint.
   */
  public void showHint(int hint) {
    if (hint == 1)
      this.hintUp = true;
    else if (hint == 2)
      this.hintDown = true;
    else
      this.hintOk = true;
  }

  public void clearHints() {
    this.hintUp = false;
    this.hintDown = false;
    this.hintOk = false;
  }

  /**
   * Draws in the 14 px strip at the bottom. The left and right hints use arrowImages 1 and 2, the
   * confirm hint uses arrowImages 0.
   */
  public void drawHints(Graphics paramGraphics) {
    if (this.overlayState == 52) return;
    paramGraphics.setClip(0, 146, 128, 14);
    if (this.hintUp) {
      paramGraphics.drawImage(this.arrowImages[1], 7, 148, 20);
    }
    if (this.hintDown) {
      paramGraphics.drawImage(this.arrowImages[2], 110, 148, 20);
    }
    // frameTick % 2 moves the confirm icon up one pixel on every other frame, which makes it bob.
    if (this.hintOk)
      paramGraphics.drawImage(this.arrowImages[0], 6, 148 - frameTick % 2, 20);
  }

  /**
   * Exit actions, mostly dropping images the leaving state loaded. Leaving the game only frees its
   * images when no game is active (see releaseGame).
   */
  public void leaveState()
  {
    if (nextState == curState) {
      return;
    }

    switch (curState) {
    case -7:
      releaseSaveUi();
      break;
    case -3:
    case 11:
      clearPrepare();
      break;
    case -6:
      releaseExitPrompt();
      break;
    case -5:
      releaseGame();
      break;
    case 2:
      releaseSounds();
      break;
    case 6:
      releaseLevelImages();
      break;
    case 7:
      releaseScore();
      break;
    case 10:
      releaseNameBG();
    }
  }

  /**
   * Runs on the UI thread. Synchronized with processKeys so the game thread never drains the
   * buffer while an event is being added.
   */
  public synchronized void keyPressed(int keyCode)
  {
    if (this.keyCount < 5) {
      this.keyBuffer[this.keyCount][0] = 1;
      this.keyBuffer[(this.keyCount++)][1] = KeyMapper.mapKey(keyCode);
    }
  }

  public synchronized void keyReleased(int keyCode) {
    if (this.keyCount < 5) {
      this.keyBuffer[this.keyCount][0] = 2;
      this.keyBuffer[(this.keyCount++)][1] = KeyMapper.mapKey(keyCode);
    }
  }

  /**
   * Drains the buffer on the game thread and sends each event to the handler of curState. In most
   * states only presses (type 1) are handled and releases are skipped.
   */
  public synchronized void processKeys()
  {
    this.keyIndex = 0;

    // While the pause overlay is up this loop takes every event, which leaves keyIndex equal to
    // keyCount, so the state's own loop below gets nothing.
    if (this.overlayState == 52)
    {
      while (this.keyIndex < this.keyCount) {
        if (this.keyBuffer[this.keyIndex][0] == 1)
          handlePauseKey(this.keyBuffer[(this.keyIndex++)][1]);
        else {
          this.keyIndex += 1;
        }
      }
    }

    switch (curState) {
    case -2:
      while (this.keyIndex < this.keyCount) {
        if (this.keyBuffer[this.keyIndex][0] == 1)
          exitLogoOnKey(this.keyBuffer[(this.keyIndex++)][1]);
        else {
          this.keyIndex += 1;
        }
      }
      break;
    case -4:
      while (this.keyIndex < this.keyCount) {
        if (this.keyBuffer[this.keyIndex][0] == 1)
          handleMenuKey(this.keyBuffer[(this.keyIndex++)][1]);
        else {
          this.keyIndex += 1;
        }
      }
      break;
    case 5:
      while (this.keyIndex < this.keyCount) {
        if (this.keyBuffer[this.keyIndex][0] == 1)
          handleModeKey(this.keyBuffer[(this.keyIndex++)][1]);
        else {
          this.keyIndex += 1;
        }
      }
      break;
    case 6:
      while (this.keyIndex < this.keyCount) {
        if (this.keyBuffer[this.keyIndex][0] == 1)
          handleLevelKey(this.keyBuffer[(this.keyIndex++)][1]);
        else {
          this.keyIndex += 1;
        }
      }
      break;
    case 8:
      while (this.keyIndex < this.keyCount) {
        if (this.keyBuffer[this.keyIndex][0] == 1)
          exitOnKey(this.keyBuffer[(this.keyIndex++)][1]);
        else {
          this.keyIndex += 1;
        }
      }
      break;
    case 9:
      while (this.keyIndex < this.keyCount) {
        if (this.keyBuffer[this.keyIndex][0] == 1)
          handleSoundKey(this.keyBuffer[(this.keyIndex++)][1]);
        else {
          this.keyIndex += 1;
        }
      }
      break;
    case 10:
      while (this.keyIndex < this.keyCount) {
        if (this.keyBuffer[this.keyIndex][0] == 1)
          handleNameKey(this.keyBuffer[(this.keyIndex++)][1]);
        else {
          this.keyIndex += 1;
        }
      }
      break;
    case 52:
      while (this.keyIndex < this.keyCount) {
        if (this.keyBuffer[this.keyIndex][0] == 1)
          handlePauseKey(this.keyBuffer[(this.keyIndex++)][1]);
        else {
          this.keyIndex += 1;
        }
      }
      break;
    // The message screen also sends releases, to handleIdleKey.
    case 53:
      while (this.keyIndex < this.keyCount) {
        if (this.keyBuffer[this.keyIndex][0] == 1)
          handleMessageKey(this.keyBuffer[(this.keyIndex++)][1]);
        else {
          handleIdleKey(this.keyBuffer[(this.keyIndex++)][1]);
        }
      }
      break;
    case -6:
      while (this.keyIndex < this.keyCount) {
        if (this.keyBuffer[this.keyIndex][0] == 1)
          handleExitKey(this.keyBuffer[(this.keyIndex++)][1]);
        else {
          this.keyIndex += 1;
        }
      }
      break;
    // In the game both presses and releases reach the engine, which lets it track held keys.
    case -5:
      while (this.keyIndex < this.keyCount) {
        if (this.keyBuffer[this.keyIndex][0] == 1)
          engineKey(this.keyBuffer[(this.keyIndex++)][1]);
        else {
          forwardKey(this.keyBuffer[(this.keyIndex++)][1]);
        }
      }
      break;
    case 2:
      while (this.keyIndex < this.keyCount) {
        if (this.keyBuffer[this.keyIndex][0] == 1)
          onSoundKey(this.keyBuffer[(this.keyIndex++)][1]);
        else {
          this.keyIndex += 1;
        }
      }
      break;
    case 4:
    case 3:
      while (this.keyIndex < this.keyCount) {
        if (this.keyBuffer[this.keyIndex][0] == 1)
          turnPage(this.keyBuffer[(this.keyIndex++)][1]);
        else {
          this.keyIndex += 1;
        }
      }
      break;
    case 7:
      while (this.keyIndex < this.keyCount) {
        if (this.keyBuffer[this.keyIndex][0] == 1)
          handleScoreKey(this.keyBuffer[(this.keyIndex++)][1]);
        else {
          this.keyIndex += 1;
        }
      }
    }

    // Emptying the buffer here drops any event that no handler took, such as presses in states
    // with no case above.
    this.keyCount = 0;
  }

  /**
   * Sound prompt: mapped codes 4/14 select the left option and 6/16 the right one. Confirm (5 or
   * 10) sets level 2 on the left or 0 on the right, saves it, then moves to the press-any-key
   * screen.
   */
  private void handleSoundKey(int keyCode)
  {
    switch (keyCode) {
    case 4:
    case 14:
      this.menuCursor = 1;
      break;
    case 6:
    case 16:
      this.menuCursor = 2;
      break;
    case 5:
    case 10:
      if (this.menuCursor == 1) {
        this.soundOn = true;
        this.soundLevel = 2;
        soundPlayer.setVolume(this.soundLevel);
      } else {
        this.soundLevel = 0;
        this.soundOn = false;
        soundPlayer.stop();
      }
      // Record 1 holds just the volume byte; loadAssets reads it back on the next start.
      this.saveStore.write("tangram", 1, new byte[] { this.soundLevel });
      nextState = 8;
      break;
    }
  }

  /**
   * Any press except mapped code -100 leaves the press-any-key screen for the main menu.
   */
  private void exitOnKey(int keyCode) {
    if (keyCode != -100)
      nextState = -4;
  }

  /**
   * Page turning for textBox. Each press of a direction key moves turnStep one step, and the
   * page changes to nextPage when it reaches turnSteps. Pressing the opposite way first unwinds
   * the turn in progress, then flips turnDirection (0 forward, 2 backward).
   */
  protected void turnPage(int keyCode)
  {
    // Up keys (2, 12). Starting from help's state (direction 2, step 0, page 0) nothing happens on
    // page 0. The down case below first reverses: the step drops to -1, so the direction becomes 0
    // with step 1 and nextPage = 1. Four more down presses bring the step to 5 = turnSteps, which
    // shows page 1 and aims nextPage at 2.
    switch (keyCode) {
    case 2:
    case 12:
      if (this.turnDirection == 2) {
        if (this.page > 0) {
          this.turnStep += 1;
          if (this.turnStep == this.turnSteps) {
            this.page = this.nextPage;
            this.turnStep = 0;
            this.nextPage -= 1;
          }
        }
      }
      else if (this.turnDirection == 0) {
        this.turnStep -= 1;
        if (this.turnStep == 0) {
          this.turnDirection = 2;
          this.turnStep = 0;
          // Adding pageCount - 1 before the modulo steps back one page without going negative: on
          // page 0 of 4 this gives 3.
          this.nextPage = ((this.page + (this.textBox.getPageCount() - 1)) % this.textBox.getPageCount());
        }
        else if (this.turnStep == -1) {
          this.turnDirection = 2;
          this.turnStep = 1;
          this.nextPage = ((this.page + (this.textBox.getPageCount() - 1)) % this.textBox.getPageCount());
        }
      }
      break;
    case 3:
    case 10:
      nextState = prevState;
      break;
    case 8:
    case 18:
      if (this.turnDirection == 0) {
        // No forward turning starts from the last page.
        if (this.page != this.textBox.getPageCount() - 1) {
          this.turnStep += 1;
          if (this.turnStep == this.turnSteps) {
            this.page = this.nextPage;
            this.turnStep = 0;
            this.nextPage = ((this.page + 1) % this.textBox.getPageCount());
            // Once the next page would wrap to 0, nextPage becomes -1, which means there is no
            // following page.
            if (this.nextPage == 0)
              this.nextPage = -1;
          }
        }
      }
      else if ((this.turnDirection == 2) && (this.textBox.getPageCount() > 1)) {
        this.turnStep -= 1;
        if (this.turnStep == 0) {
          this.turnDirection = 0;
          this.turnStep = 0;
          this.nextPage = ((this.page + 1) % this.textBox.getPageCount());
          if (this.nextPage == 0)
            this.nextPage = -1;
        }
        else if (this.turnStep == -1) {
          this.turnDirection = 0;
          this.turnStep = 1;
          this.nextPage = ((this.page + 1) % this.textBox.getPageCount());

          if (this.nextPage == 0)
            this.nextPage = -1;
        }
      }break;
    }
  }

  private void resetCounter()
  {
    counter = 0;
  }

  /**
   * Every 16 frames the next logo image is loaded: counter 0 loads Logo1, 16 loads Logo2, 32 loads
   * Logo3. When an image cannot be loaded the logo sequence ends and asset loading starts.
   */
  private void loadLogoFrames()
  {
    if ((counter & 0xF) == 0)
    {
      this.logoImage = imageLoader.load(new StringBuffer().append("Logo").append((counter >> 4) + 1).toString());

      if (this.logoImage == null)
        nextState = -3;
    }
    counter += 1;
  }

  private void drawLogo(Graphics paramGraphics) {
    if (this.logoImage == null) return;
    paramGraphics.setColor(16777215);
    paramGraphics.fillRect(0, 0, 128, 160);
    paramGraphics.drawImage(this.logoImage, 128 - this.logoImage.getWidth() >> 1, 160 - this.logoImage.getHeight() >> 1, 20);
  }

  /**
   * Any key except mapped code -1 skips the logo.
   */
  private void exitLogoOnKey(int keyCode)
  {
    if (keyCode != -1)
      nextState = -3;
  }

  /**
   * Loading runs for 11 frames, and loadPercent follows loadStep out of totalSteps.
   */
  private void resetLoading()
  {
    this.totalSteps = 11;
    this.loadStep = 0;
    this.loadPercent = 0;
  }

  /**
   * Integer percent: step 5 of 11 gives 500 / 11 = 45, and step 11 gives 100.
   */
  public void advanceLoadProgress() {
    this.loadStep += 1;
    this.loadPercent = (this.loadStep * 100 / this.totalSteps);
  }

  /**
   * Does one loading step per frame, chosen by the incremented loadStep. Steps 4, 6, 10 and 11
   * only move the bar. The engine is created at step 1, before step 7 builds the tiles from it and
   * from the renderer initialised at step 5.
   */
  public void loadAssets()
  {
    advanceLoadProgress();
    switch (this.loadStep) {
    case 1:
      engine = new TangramGame(this);

      this.renderer = new Renderer();

      // With no stored volume the default 3 is written right away; otherwise sound counts as on
      // for any stored level above 0.
      byte[] data = this.saveStore.read("tangram", 1);

      if (data == null) {
        data = new byte[1];
        this.soundOn = true;
        this.soundLevel = 3;
        data[0] = this.soundLevel;
        this.saveStore.write("tangram", 1, data);
      } else {
        this.soundLevel = data[0];

        if (this.soundLevel > 0)
          this.soundOn = true;
        else {
          this.soundOn = false;
        }
      }
      break;
    case 2:
      loadHighScores();
      loadLevels();
      loadProgressInfo();
      // Returning instead of breaking ends this step in the same way, since nothing follows the
      // switch.
      return;
    case 3:
      this.charImages = new Image[2];
      this.digitImage = imageLoader.load("number");
      this.charImages[0] = imageLoader.load("charactor1");
      this.charImages[1] = imageLoader.load("charactor2");
      break;
    case 5:
      this.renderer.init(5, Config.tileData);
      break;
    case 7:
      this.tiles = new Tile[5];
      for (int i = 0; i < 5; i++) {
        this.tiles[i] = new Tile(this.renderer, engine);
      }
      break;
    case 8:
      this.arrowImages = new Image[4];

      for (int j = 0; j < 4; j++) {
        this.arrowImages[j] = imageLoader.load(new StringBuffer().append("fuhao/fuhao").append(j).toString());
      }
      break;
    case 9:
      soundPlayer = new SoundPlayer(1, 3);
      System.out.println("=====sound load over!=====");
      break;
    }
  }

  /**
   * Entry to stage loading drops the menu images and stops the music. Restarting loadStep at 0
   * makes loadStage run all its steps again for each stage.
   */
  private void enterStageLoading() {
    clearImages();
    soundPlayer.stop();
    this.slideOffset = 80;
    this.page = 0;
    this.loadStep = 0;
  }

  private void loadStage() {
    // Step 0 only advances, steps 1 to 4 load images, and step 5 hands over to the game.
    // enterStageLoading resets loadStep so each stage load starts over.
    switch (this.loadStep) {
    case 1:
      this.bgImages = new Image[9];
      for (int i = 0; i < 8; i++) {
        this.bgImages[i] = imageLoader.load(new StringBuffer().append("gameBG/back").append(i + 1).toString());
      }
      break;
    case 2:
      // Seven piece rows: rows 0, 1, 3, 5 and 6 get eight frames each, row 2 gets four and row 4
      // gets two; the other slots stay null.
      this.tangramImages = new Image[7][8];
      for (int j = 0; j < 8; j++) {
        this.tangramImages[0][j] = imageLoader.load(new StringBuffer().append("tangram/4ban").append(j + 1).toString());
        this.tangramImages[1][j] = imageLoader.load(new StringBuffer().append("tangram/5ban").append(j + 1).toString());
        this.tangramImages[3][j] = imageLoader.load(new StringBuffer().append("tangram/3ban").append(j + 1).toString());
        this.tangramImages[5][j] = imageLoader.load(new StringBuffer().append("tangram/1ban").append(j + 1).toString());
        this.tangramImages[6][j] = imageLoader.load(new StringBuffer().append("tangram/2ban").append(j + 1).toString());

        if (j < 4) {
          this.tangramImages[2][j] = imageLoader.load(new StringBuffer().append("tangram/6ban").append(j + 1).toString());
        }
        if (j < 2)
          this.tangramImages[4][j] = imageLoader.load(new StringBuffer().append("tangram/7ban").append(j + 1).toString());
      }
      break;
    case 3:
      this.uiImages = new Image[4];
      for (int k = 0; k < 4; k++) {
        this.uiImages[k] = imageLoader.load(new StringBuffer().append("gameUI/ui").append(k).toString());
      }
      break;
    case 4:
      this.dialogImages = new Image[2];
      this.dialogImages[0] = imageLoader.load("dialog/dialog1");
      this.dialogImages[1] = imageLoader.load("dialog/dialog2");
      engine.loadLevel();
      break;
    // Music starts with the game unless the app was hidden during loading; then the game opens
    // behind the pause screen with soundMode 2, so music resumes on unpause.
    case 5:
      if (this.returnToMenu) {
        this.overlayState = 52;
        this.soundMode = 2;
      } else
        this.soundMode = 1;
      nextState = -5;
    }
    this.loadStep += 1;
  }

  /**
   * Draws ten boxes 11 px apart; box i is filled once i / 2 < loadStep, so at loadStep 3 boxes 0
   * to 5 are filled.
   */
  private void drawLoading(Graphics paramGraphics)
  {
    drawPanel(paramGraphics, palette[3]);

    paramGraphics.setColor(3355443);
    paramGraphics.drawString("加载中", 64, 60, 17);
    for (int i = 0; i < 10; i++) {
      paramGraphics.setColor(0);
      paramGraphics.drawRect(16 + i * 11 - 10, 79, 7, 7);
      paramGraphics.setColor(16777215);
      if (i / 2 < this.loadStep)
        paramGraphics.setColor(palette[5]);
      paramGraphics.fillRect(16 + i * 11 - 9, 80, 6, 6);
    }
  }

  /**
   * Moves on to the sound prompt after the 11th loadAssets call, when loadStep reaches 11.
   */
  private void loadTick() {
    loadAssets();
    if (this.loadStep > 10)
      nextState = 9;
  }

  /**
   * Draws one 1 px column per percent from x = 14, so a full bar ends at x = 113 inside the frame
   * from 12 to 116.
   */
  private void drawLoadingBar(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, 128, 160);

    paramGraphics.setFont(this.bigFont);
    paramGraphics.setColor(12303291);
    paramGraphics.drawString("加载中", 64, 78, 33);

    paramGraphics.setColor(16777215);
    paramGraphics.drawRect(12, 82, 104, 12);

    for (int i = 0; i < this.loadPercent; i++) {
      // Brightness runs 64 + 4 * |32 - i| for i below 64: 192 at column 0, 64 at column 32, then
      // back up to 188 at 63, which gives a shaded band.
      int j = 64 + (Math.abs(32 - (i & 0x3F)) << 2);
      paramGraphics.setColor(j, j, j);

      paramGraphics.fillRect(14 + i, 84, 1, 9);
    }
  }

  private void loadPrepare() {
    this.logoImage = imageLoader.load("prepare1");
    this.overlayImage = imageLoader.load("soundprepare");
  }

  private void clearPrepare() {
    this.overlayImage = null;
  }

  private void resetSound() {
    if (this.soundLevel > 0)
      soundPlayer.play(1, -1);
  }

  /**
   * Resets the menu to the first item with rows closed and scrollingIn set. Menu images are loaded
   * only if missing, since the mode menu shares them.
   */
  private void enterMenu()
  {
    engineReady = false;
    if (this.soundLevel > 0)
      soundPlayer.play(1, -1);
    showHint(1);
    this.menuWidth = 0;
    this.menuHeight = 0;
    this.scrollingIn = true;
    this.levelMode = false;
    this.menuCursor = 1;
    this.menuTop = 1;

    if (this.menuImages == null) {
      this.menuImages = new Image[4];
      for (int i = 0; i < 4; i++) {
        this.menuImages[i] = imageLoader.load(new StringBuffer().append("menu/menu").append(i + 1).toString());
      }
    }
    this.menuItems = UiText.mainMenuItems;
    this.menuSpacing = 65;
    this.waiting = false;
    this.logoImage = imageLoader.load("Title");
    this.menuCount = UiText.mainMenuItems.length;
  }

  /**
   * Only one of these two normally has work on a given frame, since entries set scrollingIn and
   * only confirm or back sets scrollingOut.
   */
  private void tickTransition()
  {
    tickExit();
    tickEnter();
  }

  private void clearImages()
  {
    this.logoImage = null;
    this.menuImages = null;
    this.overlayImage = null;
  }

  private void drawPressAnyKey(Graphics paramGraphics)
  {
    // The text alternates black and white every three frames.
    paramGraphics.setColor(frameTick / 3 % 2 * 16777215);
    paramGraphics.drawString("按任意键继续", 64, 123, 17);
    if (this.blinkPhase != 2)
      this.blinkPhase = ((byte)(this.blinkPhase + 1));
    else
      this.blinkPhase = 0;
  }

  private void drawSoundPrompt(Graphics paramGraphics)
  {
    paramGraphics.drawImage(this.overlayImage, 64, 68, 17);
    paramGraphics.setColor(16767330);
    paramGraphics.fillRect(20, 78, 100, 5);
    paramGraphics.setColor(0);
    paramGraphics.drawString("需要声音吗？", 24, 72, 20);
    // menuCursor 1 draws the left option white and the right black; menuCursor 2 swaps them.
    paramGraphics.setColor(this.menuCursor % 2 * 16777215);
    paramGraphics.drawString("是", 29, 90, 20);
    paramGraphics.setColor((this.menuCursor + 1) % 2 * 16777215);
    paramGraphics.drawString("否", 87, 90, 20);
  }

  /**
   * Width falls 10 and height 2 per frame. From 60 x 18 the height reaches 0 after nine frames,
   * and the tenth frame switches menus.
   */
  private void tickExit() {
    if (this.scrollingOut) {
      if (this.menuWidth > 0) {
        this.menuWidth -= 10;
        this.menuWidth = (this.menuWidth <= 0 ? 0 : this.menuWidth);
      }
      if (this.menuHeight > 0) {
        this.menuHeight -= 2;
        this.menuHeight = (this.menuHeight >= 0 ? this.menuHeight : 0);
      }
      else {
        this.scrollingOut = false;
        if (curState == -4)
          nextState = 5;
        else if (curState == 5)
          nextState = -4;
      }
    }
  }

  /**
   * Width grows 16 and height 1 per frame: 16, 32, 48, 64. On the fifth frame both snap to 60 x 18
   * and the animation stops.
   */
  private void tickEnter() {
    if (this.scrollingIn) {
      if (this.menuWidth < 60) {
        this.menuWidth += 16;
        this.menuHeight += 1;
      } else {
        this.menuWidth = 60;
        this.menuHeight = 18;
        this.scrollingIn = false;
      }
    }
  }

  /**
   * Draws the two header images, the cursor marks beside the selected row, and four rows 25 px
   * apart starting at y = 50. Row n shows item n + menuTop - 1.
   */
  private void drawMenu(Graphics paramGraphics)
  {
    paramGraphics.setFont(this.smallFont);

    int i = 60;
    int j = 50;
    int k = 25;

    drawMenuFrame(paramGraphics, i, j);

    paramGraphics.drawImage(this.menuImages[0], 0, 40, 20);

    paramGraphics.drawImage(this.menuImages[1], 7, 40, 20);

    // The cursor marks sit at the selected row's offset from menuTop; with menuTop 2 and
    // menuCursor 4 they land on the third row, at y = 50 + 50.
    paramGraphics.drawImage(this.menuImages[2], 9, j + 4 + (this.menuCursor - this.menuTop) * k, 20);

    paramGraphics.drawImage(this.menuImages[3], 112, j + 9 + (this.menuCursor - this.menuTop) * k, 20);
    i -= 17;

    // Rows are drawn only when no game is active; over a running game only the frame and marks
    // appear.
    if (!engineReady) {
      for (int n = 0; n < 4; n++) {
        // The selected row is drawn enlarged by blinkPhase and in inverted colours, but only after
        // the open or close animation has finished.
        if ((n == this.menuCursor - this.menuTop) && (!this.scrollingOut) && (!this.scrollingIn))
        {
          paramGraphics.setClip(i - this.blinkPhase - 1, j - this.blinkPhase + n * k, this.menuWidth + this.blinkPhase * 2 + 3, this.menuHeight + this.blinkPhase * 2 + 4);

          drawPanelRect(paramGraphics, -this.blinkPhase + i, -this.blinkPhase + n * k + j + 2, this.menuWidth + this.blinkPhase * 2, this.menuHeight + this.blinkPhase * 2, palette[1], 16777215);

          paramGraphics.drawRect(-this.blinkPhase + i - 1, -this.blinkPhase + n * k + j, this.menuWidth + this.blinkPhase * 2 + 2, this.menuHeight + this.blinkPhase * 2 + 3);

          // The text clip grows with menuWidth, so labels are revealed as the rows open.
          paramGraphics.setClip(30 + i - 1 - this.menuSpacing / 2, n * k + j + 3, this.menuSpacing - (60 - this.menuWidth), this.menuHeight - 2);

          paramGraphics.setColor(0);
        } else {
          paramGraphics.setClip(i - 1, n * k + j, this.menuWidth + 3, this.menuHeight + 4);

          drawPanelRect(paramGraphics, i, n * k + j + 2, this.menuWidth, this.menuHeight, 0, palette[0]);

          paramGraphics.drawRect(i - 1, n * k + j, this.menuWidth + 2, this.menuHeight + 3);

          paramGraphics.setClip(30 + i - this.menuSpacing / 2, n * k + j + 3, this.menuSpacing - (60 - this.menuWidth), this.menuHeight - 2);

          paramGraphics.setColor(16777215);
        }

        paramGraphics.drawString(this.menuItems[(n + this.menuTop - 1)], 30 + i, n * k + j + 2, 17);
      }
    }

    // blinkPhase stays 0 while rows animate, so the pulse starts from the normal size.
    if ((this.scrollingOut) || (this.scrollingIn))
      this.blinkPhase = 0;
    else if (this.blinkPhase != 2)
      this.blinkPhase = ((byte)(this.blinkPhase + 1));
    else {
      this.blinkPhase = 0;
    }
    // Panel shown when a locked mode was chosen on the mode menu; handleModeKey closes it.
    if (this.showingHelp) {
      paramGraphics.setClip(8, 74, 112, 52);
      drawPanelRect(paramGraphics, 9, 75, 110, 50, palette[1], 16777215);

      paramGraphics.setColor(16777215);
      paramGraphics.drawString(UiText.unlockMessages[0], 64, 80, 17);

      paramGraphics.drawString(UiText.unlockMessages[1], 66, 102, 17);
    }

    if (this.easterEgg) {
      paramGraphics.setClip(0, 0, 128, 160);
      paramGraphics.setColor(0, 0, 0);
      paramGraphics.drawString(this.registrationCode, 0, 0, 20);
    }
  }

  private void drawMenuFrame(Graphics paramGraphics, int x, int y) {
    paramGraphics.setColor(0);
    paramGraphics.drawLine(x - 60, y - 3, x - 30, y - 3);

    paramGraphics.drawLine(x - 30, y - 3, x - 30, y + 10 + 75);

    for (int i = 0; i < 4; i++) {
      drawDot(paramGraphics, x - 31, y + 10 + i * 25);

      paramGraphics.setColor(0);
      paramGraphics.drawLine(x - 28, y + 11 + i * 25, x - 23, y + 11 + i * 25);
    }
  }

  private void drawDot(Graphics paramGraphics, int x, int y) {
    paramGraphics.setColor(0);
    paramGraphics.drawRect(x, y, 3, 3);
    paramGraphics.setColor(16777215);
    paramGraphics.drawRect(x + 1, y + 1, 1, 1);
  }

  /**
   * Main menu keys. Input is ignored while rows animate, except that a visible code display is
   * cleared first.
   */
  private void handleMenuKey(int keyCode) {
    // Any key, including the code key, hides the shown code and restarts the press count.
    if (this.easterEgg) {
      this.easterEgg = false;
      this.codeStep = 0;
    }
    if ((this.scrollingOut) || (this.scrollingIn))
      return;
    switch (keyCode)
    {
    case 2:
    case 12:
      this.blinkPhase = 0;
      if (this.menuCursor > 1)
        this.menuCursor -= 1;
      else {
        // Wrapping up to the last item also scrolls the view to the last four: with 7 items
        // menuTop becomes 4.
        this.menuCursor = this.menuCount;
        this.menuTop = (this.menuCount - 3);
      }
      if (this.menuCursor < this.menuTop)
        this.menuTop = this.menuCursor;
      break;
    case 8:
    case 18:
      this.blinkPhase = 0;
      if (this.menuCursor < this.menuCount)
        this.menuCursor += 1;
      else {
        this.menuCursor = 1;
        this.menuTop = 1;
      }
      // Moving below the fourth visible row scrolls by one; with menuTop 1, moving to item 5 makes
      // menuTop 2.
      if (this.menuCursor > this.menuTop + 3)
        this.menuTop += 1;
      break;
    case 5:
    case 10:
    case 15:
      switch (this.menuCursor) {
      case 1:
        this.scrollingOut = true;
        break;
      case 2:
        // Continue: needs a saved stage and score in record 3, which loadProgress copies into the
        // engine, then picks a random level from 1 to 20.
        if ((!engineReady) && (loadProgress())) {
          engine.levelsPerPage = 20;
          engine.gameMode = 2;
          engine.levelNo = (Math.abs(random.nextInt()) % 20 + 1);
          this.waiting = true;
          nextState = 11;
        }
        break;
      case 3:
        if (!engineReady)
          nextState = 7;
        break;
      case 4:
        if (engineReady) {
          nextState = 3;
        } else
          nextState = 2; break;
      case 5:
        if (engineReady)
          nextState = -6;
        else
          nextState = 4; break;
      case 6:
        nextState = 3; break;
      case 7:
        nextState = -7;
      }
      break;
    case 20:
      // hidden key sequence toggles display of the SMS code
      this.codeStep += 1;
      // The eleventh press shows the code and the twelfth wraps the count to 0; any press count
      // other than 11 hides it again.
      if (this.codeStep == 12)
        this.codeStep = 0;
      if (this.codeStep == 11) {
        this.easterEgg = true;
      }
      else
        this.easterEgg = false;
      break;
    }
  }

  /**
   * Settings panel with left and right hints. It slides open from height 0 using tickSlideIn.
   */
  public void initSettings()
  {
    System.out.println("Init  Configuration!");
    clearHints();
    showHint(1);
    showHint(2);
    this.soundIcons = new Image[3];
    // Only slots 0 and 1 are loaded; drawSoundOptions uses just those two.
    for (int i = 0; i < 2; i++) {
      this.soundIcons[i] = imageLoader.load(new StringBuffer().append("sound/sound").append(i).toString());
    }
    this.slideOffset = 0;
    this.scrollingOut = false;
    this.scrollingIn = true;
  }

  private void releaseSounds() {
    this.soundIcons = null;
  }

  /**
   * Grows by 16 per frame until at least the limit, so it may overshoot: for limit 90 it goes 80
   * to 96 and stops.
   */
  private void tickSlideIn(int limit) {
    if (this.scrollingIn) {
      if (this.slideOffset < limit)
        this.slideOffset += 16;
      else
        this.scrollingIn = false;
    }
  }

  /**
   * Draws a band centred on y = 80 that is slideOffset tall, with striped edges. It leaves the
   * clip on the band's interior, 5 px in from each edge, so text drawn afterwards stays inside.
   */
  public void drawPanel(Graphics paramGraphics, int color) {
    paramGraphics.setClip(0, 80 - this.slideOffset / 2, 128, this.slideOffset);

    paramGraphics.setColor(palette[2]);
    paramGraphics.fillRect(0, 80 - this.slideOffset / 2, 128, 2);

    paramGraphics.fillRect(0, 80 + this.slideOffset / 2 - 2, 128, 2);

    paramGraphics.setColor(0);
    paramGraphics.drawLine(0, 80 - this.slideOffset / 2 + 2, 128, 80 - this.slideOffset / 2 + 2);

    paramGraphics.drawLine(0, 80 + this.slideOffset / 2 - 3, 128, 80 + this.slideOffset / 2 - 3);

    paramGraphics.setColor(color);
    paramGraphics.fillRect(0, 80 - this.slideOffset / 2 + 3, 128, this.slideOffset - 6);

    // Callers draw their contents after this clip has been set.
    paramGraphics.setClip(0, 80 - this.slideOffset / 2 + 5, 128, this.slideOffset - 10);
  }

  /**
   * Five stepped bars; bar j is 8 + 10j px tall and filled when j < soundLevel, so level 3 fills
   * the three shortest.
   */
  public void drawSoundOptions(Graphics paramGraphics) {
    drawPanel(paramGraphics, palette[3]);

    int i = 17;

    for (int j = 0; j < 5; j++) {
      paramGraphics.setColor(0);
      paramGraphics.drawLine(i + 10 + j * 15, 80 + this.slideOffset / 2 - 25 - j * 10, i + 10 + (j + 1) * 15, 80 + this.slideOffset / 2 - 25 - j * 10);

      if (j < 4)
        paramGraphics.drawLine(i + 25 + j * 15, 80 + this.slideOffset / 2 - 35 - j * 10, i + 25 + j * 15, 80 + this.slideOffset / 2 - 25 - j * 10);

      paramGraphics.drawRect(i + 12 + j * 15, 80 + this.slideOffset / 2 - 23 - j * 10, 10, 8 + j * 10);

      paramGraphics.setColor(palette[4]);
      if (j < this.soundLevel)
        paramGraphics.fillRect(i + 13 + j * 15, 80 + this.slideOffset / 2 - 22 - j * 10, 9, 7 + j * 10);
    }
    paramGraphics.setColor(0);
    paramGraphics.drawString("音效", 40, 80 - this.slideOffset / 2 + 10, 20);
    paramGraphics.drawImage(this.soundIcons[0], i - 2, 80 + this.slideOffset / 2 - 25, 20);
    paramGraphics.drawImage(this.soundIcons[1], 107, 80 - this.slideOffset / 2 + 15, 20);
  }

  /**
   * Left and right change the volume within 0 to 5. Confirm applies and saves it and starts the
   * menu music if it is above 0.
   */
  protected void onSoundKey(int keyCode) {
    if (this.scrollingIn) {
      return;
    }

    switch (keyCode) {
    case 4:
    case 14:
      if (this.soundLevel > 0)
        this.soundLevel = ((byte)(this.soundLevel - 1));
      break;
    case 6:
    case 16:
      if (this.soundLevel < 5)
        this.soundLevel = ((byte)(this.soundLevel + 1));
      break;
    case 5:
    case 10:
    case 15:
      if (this.soundLevel > 0) {
        this.soundOn = true;
        soundPlayer.setVolume(this.soundLevel);
        soundPlayer.play(1, -1);
      } else {
        this.soundOn = false;
        soundPlayer.stop();
      }
      this.saveStore.write("tangram", 1, new byte[] { this.soundLevel });
      nextState = prevState;
      break;
    // Back leaves without writing the store, but soundLevel keeps any change made on this screen.
    case 3:
      System.out.println(new StringBuffer().append("sound frameStateOld:").append(prevState).toString());
      nextState = prevState;
      break;
    }
  }

  /**
   * Help starts at page 0 facing backward with nothing behind it, so the first down press only
   * reverses direction (see turnPage). Each later page then takes five presses.
   */
  public void enterHelp()
  {
    showHint(1);
    showHint(2);
    this.slideOffset = 0;
    this.scrollingIn = true;
    this.page = 0;
    this.nextPage = 6;
    this.turnStep = 0;
    this.turnSteps = 5;
    this.turnDirection = 2;
    this.textBox.setSize(96, 80);
    this.textBox.setText("游戏介绍:/n/n七巧板，是中国古代的一种拼板玩具。/n 七巧板中有长方形、平行四边形和三角形。/n它的数目不多，却能拼出很多种图形，如能拼出从0到9的十个数字，或汉语拼音字母，也能拼出几何图形、动物、建筑物等。/n那简简单单的七块板，能拼出千变万化的图形。/n/n/n操作说明：/n控制导航键左右或数字键4和6是左右移动选择七巧板，/n按5键是选择七巧板，控制导航键上下左右或数字键2、4、6、8为移动所选择七巧板，/n按1键是向左旋转所选七巧板，按3键是向右旋转所选七巧板，再按5键是放下所选七巧板，/n按*键是撤消一步，按#键是撤消所有已拼好的七巧板/n左软键/确定，菜单/n右软键/返回");
    this.textBox.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
  }

  public void enterAbout()
  {
    showHint(1);
    showHint(2);
    this.slideOffset = 0;
    this.scrollingIn = true;
    this.page = 0;
    this.nextPage = 6;
    this.turnStep = 0;
    this.turnSteps = 5;
    this.turnDirection = 2;
    this.textBox.setSize(96, 80);
    this.textBox.setText("七巧板/n版本号 1.0/n/n[内容提供]/n/n示例游戏工作室/n/nwww.game.example/ninfo@game.example/n(c)  2007 EXAMPLE STUDIO");
    this.textBox.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
  }

  /**
   * Draws the live game board behind the text when a game is active, and the title and menu
   * otherwise.
   */
  public void drawTextScreen(Graphics paramGraphics)
  {
    int i = 16;
    int j = 35;

    if (engineReady) {
      engine.paintBoard(paramGraphics);
    }
    else {
      paramGraphics.drawImage(this.logoImage, 128 - this.logoImage.getWidth() >> 1, 160 - this.logoImage.getHeight() >> 1, 20);

      drawMenu(paramGraphics);
    }

    drawPanel(paramGraphics, palette[3]);

    paramGraphics.setColor(0);
    this.textBox.draw(paramGraphics, i, j + 1, 3750201, -1, this.page, this.nextPage, this.turnStep, this.turnSteps, this.turnDirection, false, false);

    drawArrows(paramGraphics);
  }

  /**
   * The lower arrow shows unless the last page is reached with no turn in progress; the upper one
   * shows unless the first page is.
   */
  public void drawArrows(Graphics paramGraphics)
  {
    paramGraphics.setColor(255, 200, 200);
    int i;
    // Each arrow is a fan of lines whose span pulses over 8 frames: when frameTick & 7 is 4 it
    // covers i = 0 to 8, and when it is 0 it is a single line.
    if ((this.page != this.textBox.getPageCount() - 1) || (this.turnStep != 0)) {
      for (i = Math.abs(4 - (frameTick & 0x7));
        i < 9 - Math.abs(4 - (frameTick & 0x7)); i++) {
        paramGraphics.drawLine(117, 116, 113 + i, 110);
      }
    }
    if ((this.page != 0) || (this.turnStep != 0))
      for (i = Math.abs(4 - (frameTick & 0x7));
        i < 9 - Math.abs(4 - (frameTick & 0x7)); i++)
        paramGraphics.drawLine(117, 42, 113 + i, 48);
  }

  /**
   * The scoreboard opens at full height at once; there is no slide for this state in tickState.
   */
  private void enterScore()
  {
    clearHints();
    showHint(1);
    showHint(2);

    this.scoreImages = new Image[2];
    for (int i = 0; i < 2; i++)
    {
      this.scoreImages[i] = imageLoader.load(new StringBuffer().append("score/score").append(i).toString());
    }

    this.slideOffset = 88;
  }

  private void releaseScore() {
    this.scoreImages = null;
  }

  /**
   * Lists ranks 1 to 5 with scores and names 8 px apart under a blinking title that shows the
   * third main-menu item.
   */
  private void drawScoreBoard(Graphics paramGraphics) {
    int i = 48;

    drawPanel(paramGraphics, palette[6]);

    paramGraphics.setColor(0);
    paramGraphics.drawRect(28, i - 4, 70, 20);
    paramGraphics.setColor(palette[(7 + frameTick / 2 % 2)]);
    paramGraphics.fillRect(29, i - 3, 69, 19);

    paramGraphics.drawImage(this.scoreImages[1], 8, i + 19, 20);

    paramGraphics.setColor(frameTick / 2 % 2 * 16777215);
    paramGraphics.drawString(UiText.mainMenuItems[2], 64, i - 3, 17);
    for (int j = 0; j < 5; j++) {
      if (j < 3) {
        // The top three rows get an icon cut from scoreImages[0], alternating between two 7 px
        // frames every two ticks.
        paramGraphics.setClip(-1, i + 22 + j * 8, 7, 7);
        paramGraphics.drawImage(this.scoreImages[0], -1 - frameTick / 2 % 2 * 7, i + 22 - j * 7 + j * 8, 20);
      }

      engine.paintDigits(paramGraphics, this.digitImage, 22, i + 23 + j * 8, j + 1, 5, 5, 0);

      engine.paintDigits(paramGraphics, this.digitImage, 73, i + 23 + j * 8, this.playerScores[j], 5, 5, 0);

      drawIconText(paramGraphics, this.playerNames[j], 88, i + 23 + j * 8, 0);
    }
  }

  private void handleScoreKey(int keyCode)
  {
    switch (keyCode) {
    case 3:
    case 10:
      nextState = -4;
      break;
    }
  }

  /**
   * Entry to the game. Music starts only with soundMode 1, so a resume from pause is left to
   * handlePauseKey.
   */
  private void startGame()
  {
    if ((this.soundLevel > 0) && (this.soundMode == 1)) {
      soundPlayer.play(2, -1);
    }
    // Coming back from help, about or the exit prompt keeps the running game instead of starting
    // it again.
    if (engineReady) {
      return;
    }
    System.out.println("======framework initgame=====");
    engine.state = 0;
    engine.nextState = 41;
    engine.updateState();
    engineReady = true;
  }

  private void tickEngine()
  {
    engine.updateState();
    engine.tick();
  }

  private void drawEngine(Graphics paramGraphics) {
    engine.paint(paramGraphics);
  }

  /**
   * Keeps the game images while a game is active, so overlays opened from the game can return to
   * it.
   */
  private void releaseGame()
  {
    if (engineReady) return;
    if (engine != null) engine.releaseImages();
    this.bgImages = null;
    this.tangramImages = null;
    this.uiImages = null;
    this.dialogImages = null;
  }

  private void engineKey(int keyCode) {
    engine.onKeyPressed(keyCode);
  }

  private void forwardKey(int keyCode) {
    engine.onKeyReleased(keyCode);
  }

  /**
   * Sizes the option highlight boxes from the font so each fits its one-character label with 2 px
   * to spare.
   */
  public void enterExitPrompt()
  {
    this.textBox.setSize(96, 90);
    this.textBox.setText("确定要退出吗？");
    this.textBox.setFont(this.bigFont);

    this.exitFocus = false;

    this.yesWidth = (this.bigFont.stringWidth("是") + 2);
    this.noWidth = (this.bigFont.stringWidth("否") + 2);
    this.buttonHeight = (this.bigFont.getHeight() + 2);
  }

  public void tickExitPrompt()
  {
  }

  public void releaseExitPrompt()
  {
  }

  /**
   * A filled box marks the chosen option. The box is drawn in the colour left after the text box
   * was drawn, and the chosen label is then drawn in black over it.
   */
  public void drawExitPrompt(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, 128, 160);

    paramGraphics.setFont(this.bigFont);

    this.textBox.draw(paramGraphics, 16, 16, 16768895, -1, this.page, this.nextPage, this.turnStep, this.turnSteps, this.turnDirection, false, false);

    if (this.exitFocus) {
      paramGraphics.fillRect(42 - (this.yesWidth >> 1), 106, this.yesWidth, this.buttonHeight);

      paramGraphics.drawString("否", 85, 107, 17);
      paramGraphics.setColor(0);
      paramGraphics.drawString("是", 42, 107, 17);
    } else {
      paramGraphics.fillRect(85 - (this.noWidth >> 1), 106, this.noWidth, this.buttonHeight);

      paramGraphics.drawString("是", 42, 107, 17);
      paramGraphics.setColor(0);
      paramGraphics.drawString("否", 85, 107, 17);
    }
  }

  /**
   * Left and right toggle the choice. Confirm on the left option ends the game and returns to the
   * menu; on the right it returns to the previous state.
   */
  public void handleExitKey(int keyCode) {
    switch (keyCode) {
    case 4:
    case 6:
      if (this.exitFocus)
        this.exitFocus = false;
      else
        this.exitFocus = true;
      break;
    case 10:
      if (this.exitFocus) {
        releaseGame();
        soundPlayer.reset(0L);
        engineReady = false;

        nextState = -4;
      } else {
        nextState = prevState;
      }
      break;
    }
  }

  /**
   * Saves level data right away, then gives countdownQuit ten frames (about 0.7 s) before
   * shutdown.
   */
  private void saveAndQuit()
  {
    soundPlayer.pause();
    saveLevels();
    counter = 10;
  }

  /**
   * The decrement that reaches 0 triggers shutdown once; after that counter stays 0 and nothing
   * more runs here.
   */
  private void countdownQuit() {
    if (counter > 0) {
      counter -= 1;
      if (counter == 0) {
        disposeEngine();
        stopRunning();
        this.mainMidlet.destroyApp(true);
      }
    }
  }

  private void clearBlack(Graphics paramGraphics) {
    paramGraphics.setColor(0);
  }

  private void releaseSaveUi()
  {
  }

  public void drawShadowText(Graphics paramGraphics, String text, int x, int y, int color, int shadowColor)
  {
    paramGraphics.setColor(shadowColor);
    paramGraphics.drawString(text, x + 1, y + 1, 17);
    paramGraphics.setColor(color);
    paramGraphics.drawString(text, x, y, 17);
  }

  /**
   * Shares the row animation and images with the main menu but shows mode names. Its wider text
   * clip uses menuSpacing 73.
   */
  private void enterModeMenu()
  {
    engineReady = false;
    showHint(1);
    showHint(2);
    this.menuWidth = 0;
    this.menuHeight = 0;
    this.scrollingIn = true;

    this.menuItems = UiText.modeNames;

    if (this.menuImages == null) {
      this.menuImages = new Image[4];
      for (int i = 0; i < 4; i++) {
        this.menuImages[i] = imageLoader.load(new StringBuffer().append("menu/menu").append(i + 1).toString());
      }
    }

    this.menuSpacing = 73;

    if (this.soundLevel > 0)
      soundPlayer.play(1, -1);
  }

  /**
   * Mode menu keys. While the locked-mode panel is open, only back or confirm close it and nothing
   * else happens.
   */
  private void handleModeKey(int keyCode)
  {
    if (this.showingHelp) {
      switch (keyCode) {
      case 3:
      case 5:
      case 10:
        this.showingHelp = false;
        break;
      }
      return;
    }
    switch (keyCode) {
    case 2:
    case 12:
      if (this.menuCursor > 1)
        this.menuCursor -= 1;
      else {
        this.menuCursor = UiText.modeNames.length;
      }
      break;
    case 3:
      this.scrollingOut = true;
      break;
    case 5:
    case 10:
      switch (this.menuCursor) {
      case 1:
        engine.gameMode = 3;
        nextState = 6;
        break;
      case 2:
        engine.gameMode = 4;
        nextState = 11;
        break;
      case 3:
        // The last two modes are open only after all 19 paid unlocks; otherwise the locked-mode
        // panel opens instead.
        if (this.progress == 19) {
          engine.gameMode = 2;
          engine.levelsPerPage = 20;
          engine.setStage(1);
          engine.levelNo = (Math.abs(random.nextInt()) % 20 + 1);
          nextState = 11;
        }
        else {
          this.showingHelp = true;
        }break;
      case 4:
        if (this.progress == 19) {
          engine.gameMode = 1;
          engine.levelsPerPage = 20;
          engine.setStage((byte)(Math.abs(random.nextInt()) % 10 + 1));
          engine.levelNo = (Math.abs(random.nextInt()) % 10 + 1);
          nextState = 11;
        }
        else {
          this.showingHelp = true;
        }break;
      }
      break;
    case 8:
    case 18:
      if (this.menuCursor < UiText.modeNames.length)
        this.menuCursor += 1;
      else {
        this.menuCursor = 1;
      }
      break;
    }
  }

  /**
   * Starts an empty name with the cursor at position 1 and no letter chosen yet.
   */
  private void enterNameInput()
  {
    showHint(1);
    this.playerName = "";
    this.menuCursor = 1;
    this.nameCharIndex = 0;
    engineReady = false;
    this.overlayImage = imageLoader.load("nameBG");
  }

  private void releaseNameBG() {
    this.overlayImage = null;
  }

  /**
   * Draws the entered letters, then a black cursor cell at position menuCursor showing the pending
   * letter cut from charImages[1].
   */
  private void drawNameInput(Graphics paramGraphics)
  {
    int i = 4;
    int j = 49;
    paramGraphics.drawImage(this.overlayImage, i, j - 10, 20);
    paramGraphics.setColor(0);
    paramGraphics.drawString("恭喜过关", i + 22, j - 3, 20);
    paramGraphics.drawString("请输入姓名：", i + 15, j + 12, 20);

    paramGraphics.setColor(0);
    paramGraphics.fillRect(i + 44 + this.menuCursor * 6, j + 31, 7, 8);
    drawIconText(paramGraphics, this.playerName, i + 50, j + 32, 1);

    paramGraphics.setClip(i + 45 + this.menuCursor * 6, j + 32, 5, 5);
    // The strip is shifted left by 5 px per letter index, so index 2 shows the third glyph through
    // the 5 x 5 clip.
    paramGraphics.drawImage(this.charImages[1], i + 45 + this.menuCursor * 6 - this.nameCharIndex * 5, j + 32, 20);
  }

  private void handleNameKey(int keyCode)
  {
    // digit keys cycle through the letters assigned to that key
    switch (keyCode) {
    case 12:
    case 13:
    case 14:
    case 15:
    case 16:
      // Codes 12 to 16 each own three indices starting at (code - 12) * 3. Repeated code 13
      // presses from index 0 give 4, 5, 3, 4.
      this.nameCharIndex = ((keyCode - 12) * 3 + (++this.nameCharIndex % 3));
      break;
    // Code 17 owns four indices, 15 to 18. From an index outside its range the result falls below
    // 15 and is raised to 15; pressing again gives 16, 17, 18, then 15.
    case 17:
      this.nameCharIndex = ((keyCode - 12) * 3 + (++this.nameCharIndex - (keyCode - 12) * 3) % 4);

      if (this.nameCharIndex < (keyCode - 12) * 3)
        this.nameCharIndex = ((keyCode - 12) * 3);
      break;
    // Code 18 owns indices 19 to 21 and code 19 owns 22 to 25, so the eight codes cover 0 to 25.
    case 18:
      this.nameCharIndex = ((keyCode - 12) * 3 + 1 + (++this.nameCharIndex - ((keyCode - 12) * 3 + 1)) % 3);

      if (this.nameCharIndex < (keyCode - 12) * 3 + 1)
        this.nameCharIndex = ((keyCode - 12) * 3 + 1);
      break;
    case 19:
      this.nameCharIndex = ((keyCode - 12) * 3 + 1 + (++this.nameCharIndex - ((keyCode - 12) * 3 + 1)) % 4);

      if (this.nameCharIndex < (keyCode - 12) * 3 + 1)
        this.nameCharIndex = ((keyCode - 12) * 3 + 1);
      break;
    // Commits the pending letter. The limit of menuCursor < 5 allows four letters here; confirm
    // can add a fifth.
    case 5:
    case 6:
      if (this.menuCursor < 5) {
        this.playerName = new StringBuffer().append(this.playerName).append(UiText.letters[this.nameCharIndex]).toString();

        this.menuCursor = this.playerName.length() + 1;
        this.nameCharIndex = 0;
      }
      break;
    // Confirm appends the pending letter, stores the name at the rank recordScore filled, saves
    // the table and shows the scoreboard.
    case 10:
      this.playerName = new StringBuffer().append(this.playerName).append(UiText.letters[this.nameCharIndex]).toString();
      this.playerNames[this.lastRank] = this.playerName;
      saveHighScores();
      nextState = 7;
      break;
    // Deletes the last letter: with "abc" the cursor goes from 4 to 3 and the name becomes "ab".
    case 4:
      if (this.menuCursor > 1) {
        this.menuCursor -= 1;
        this.playerName = this.playerName.substring(0, this.menuCursor - 1);
      }
      this.nameCharIndex = 0;
      break;
    }
  }

  private void drawPauseScreen(Graphics paramGraphics) {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, 128, 160);
    paramGraphics.setColor(16777215);
    paramGraphics.drawString("按左软件继续", 64, 80, 17);
  }

  /**
   * Only mapped key 10 closes the pause screen. A pause that began during stage loading first sets
   * the game track (2, looping) as the one to resume.
   */
  private void handlePauseKey(int keyCode) {
    if (keyCode == 10) {
      if (this.returnToMenu) {
        this.returnToMenu = false;
        if (this.soundLevel > 0) {
          soundPlayer.lastPlayed[0] = 2;
          soundPlayer.lastPlayed[1] = -1;
        }
      }
      this.overlayState = 0;

      if ((this.soundLevel > 0) && (this.soundMode == 2)) {
        // Replays the last track unless nothing was played (-1) or its second play argument was 1.
        if ((soundPlayer.lastPlayed[0] != -1) && (soundPlayer.lastPlayed[1] != 1))
          soundPlayer.play(soundPlayer.lastPlayed[0], soundPlayer.lastPlayed[1]);
        this.soundMode = 1;
      }
    }
  }

  /**
   * Opens in the mode chosen earlier: 10 levels if a stage is already open in levelMode, else the
   * 20-stage grid. The title image is reloaded if stage loading dropped it.
   */
  private void enterLevelSelect() {
    this.menuCursor = 1;
    engineReady = false;

    this.slideOffset = 120;
    showHint(1);
    showHint(2);

    if (this.levelMode)
      this.levelLimit = 10;
    else {
      this.levelLimit = 20;
    }
    this.levelImages = new Image[10];
    for (int i = 0; i < 10; i++) {
      this.levelImages[i] = imageLoader.load(new StringBuffer().append("level/level").append(i).toString());
    }
    if (this.logoImage == null) {
      this.logoImage = imageLoader.load("Title");
    }

    if (this.soundLevel > 0)
      soundPlayer.play(1, -1);
  }

  private void releaseLevelImages() {
    this.levelImages = null;
  }

  /**
   * Draws the stage grid: 5 columns 25 px apart and 4 rows 18 px apart, each stage icon chosen by
   * levelLocked + 1.
   */
  private void drawLevelSelect(Graphics paramGraphics)
  {
    drawPanel(paramGraphics, palette[3]);
    int i = 68;

    paramGraphics.setClip(0, 0, 128, 160);

    paramGraphics.drawImage(this.levelImages[0], 3 + 36, i - 39, 20);
    paramGraphics.setColor(0);
    paramGraphics.drawString("关卡", 14 + 40, i - 43, 20);
    paramGraphics.drawString(String.valueOf(this.menuCursor), 50 + 40, i - 43, 20);

    paramGraphics.setColor(16776960);
    // Cursor box at column (cursor - 1) % 5 and row (cursor - 1) / 5: cursor 7 is drawn at column
    // 1, row 1.
    paramGraphics.drawRect(5 + (this.menuCursor - 1) % 5 * 25, i - 7 + (this.menuCursor - 1) / 5 * 18, 16, 16);

    for (int j = 0; j < 20; j++)
      paramGraphics.drawImage(this.levelImages[(this.levelLocked[j] + 1)], 6 + j % 5 * 25, i - 6 + j / 5 * 18, 20);
  }

  /**
   * Draws the 10 levels of the chosen stage in 2 rows of 5, with the stage number at the top
   * right.
   */
  private void drawLevelPlay(Graphics paramGraphics)
  {
    drawPanel(paramGraphics, palette[3]);

    paramGraphics.drawImage(this.levelImages[0], 44, 48, 20);

    paramGraphics.setColor(0);
    paramGraphics.drawString("关卡", 54, 45, 20);

    // The selection frame alternates between two 23 px frames of levelImages[9] every two ticks.
    paramGraphics.setClip(3 + (this.menuCursor - 1) % 5 * 24, 66 + (this.menuCursor - 1) / 5 * 21, 23, 17);

    paramGraphics.drawImage(this.levelImages[9], 3 + (this.menuCursor - 1) % 5 * 24 - frameTick / 2 % 2 * 23, 66 + (this.menuCursor - 1) / 5 * 21, 20);

    // An open stage shows every level as levelUnlocked's 1; any other stage uses levelStars.
    byte[] levels = this.levelLocked[(engine.stage - 1)] == 2 ? this.levelUnlocked : 
      this.levelStars;

    for (int i = 0; i < 10; i++) {
      paramGraphics.setClip(3 + i % 5 * 24, 66 + i / 5 * 21, 23, 17);
      paramGraphics.drawImage(this.levelImages[(6 + levels[i])], 7 + i % 5 * 24, 70 + i / 5 * 21, 20);

      if (levels[i] == 1)
        paramGraphics.drawImage(this.levelImages[8], 14 + i % 5 * 24, 77 + i / 5 * 21, 20);
      // A leading 0 is drawn for levels 1 to 9, giving two-digit labels.
      if (i < 9)
        engine.paintDigits(paramGraphics, this.digitImage, 15 + i % 5 * 24, 72 + i / 5 * 21, 0, 5, 5, 0);

      engine.paintDigits(paramGraphics, this.digitImage, 20 + i % 5 * 24, 72 + i / 5 * 21, i + 1, 5, 5, 0);
    }

    engine.paintDigits(paramGraphics, this.digitImage, 92, 49, engine.stage, 5, 5, 0);
  }

  /**
   * Level screen keys. Up and down move by a row of 5, and left and right wrap between 1 and
   * levelLimit.
   */
  private void handleLevelKey(int keyCode) {
    switch (keyCode) {
    case 5:
    case 10:
      if (this.levelMode) {
        engine.levelNo = this.menuCursor;
        engine.levelsPerPage = 10;
        nextState = 11;
      } else {
        // A locked stage opens the paid-unlock screen; an open one switches to its 10 levels with
        // the cursor on level 1.
        if (this.levelLocked[(this.menuCursor - 1)] == 0) {
          this.selectedLevel = this.menuCursor;
          nextState = 53;
          return;
        }if (this.levelLocked[(this.menuCursor - 1)] == 2) {
          engine.setStage(this.menuCursor);
          this.levelMode = true;
          this.levelLimit = 10;
          this.menuCursor = 1;
        }
      }
      break;
    case 2:
    case 12:
      if (this.menuCursor > 5)
        this.menuCursor -= 5;
      break;
    case 8:
    case 18:
      // Down only moves if a full row below exists: with limit 20, cursor 15 moves to 20 but 16
      // stays.
      if (this.menuCursor <= this.levelLimit - 5)
        this.menuCursor += 5;
      break;
    case 4:
    case 14:
      if (this.menuCursor > 1) {
        this.menuCursor -= 1;
      }
      else
        this.menuCursor = this.levelLimit;
      break;
    case 6:
    case 16:
      if (this.menuCursor < this.levelLimit)
        this.menuCursor += 1;
      else {
        this.menuCursor = 1;
      }break;
    // Back steps from a stage's levels to the stage grid, and from the grid to the mode menu.
    case 3:
      if (this.levelMode) {
        this.levelMode = false;
        this.menuCursor = 1;
        this.levelLimit = 20;
      } else {
        nextState = 5;
      }break;
    }
  }

  /**
   * Each character is a 5 x 5 cell cut from charImages[strip], whose glyphs sit 5 px apart
   * starting at 'a'. Characters are placed 6 px apart.
   */
  public void drawIconText(Graphics paramGraphics, String text, int x, int y, int strip)
  {
    for (int j = 0; j < text.length(); j++)
    {
      paramGraphics.setClip(x + j * 6, y, 5, 5);
      // For 'c' at j = 0 the strip is drawn at x - 10, so its third glyph falls inside the clip at
      // x.
      paramGraphics.drawImage(this.charImages[strip], x - (text.charAt(j) - 'a') * 5 + j * 6, y, 20);
    }
  }

  /**
   * Fills the box and draws a border from one pixel above its top down to its bottom edge.
   */
  public void drawPanelRect(Graphics paramGraphics, int x, int y, int width, int height, int fillColor, int borderColor)
  {
    paramGraphics.setColor(fillColor);
    paramGraphics.fillRect(x, y, width, height);
    paramGraphics.setColor(borderColor);
    paramGraphics.drawRect(x, y - 1, width, height + 1);
  }

  private void drawStatic(Graphics paramGraphics) {
    paramGraphics.setClip(50, 50, 100, 100);
    int[] pixels = new int[100];
    for (int i = 0; i < 100; i++)
    {
      pixels[i] = -1436142797;
    }
    paramGraphics.drawImage(Image.createRGBImage(pixels, 10, 10, true), 50, 50, 20);
  }

  /**
   * Record 3 holds the stage and the engine score as two ints, the format loadProgress reads.
   */
  public void saveProgress(int stage)
  {
    System.out.println("====save game 3=====");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      out.writeInt(stage);
      out.writeInt(engine.score);
    } catch (IOException e) {
      e.printStackTrace();
    }
    this.saveStore.write("tangram", 3, bytes.toByteArray());
  }

  /**
   * Returns true whenever record 3 exists, even if reading it fails partway; the menu's continue
   * option depends on this.
   */
  public boolean loadProgress() {
    byte[] data = this.saveStore.read("tangram", 3);
    if (data != null) {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      try {
        engine.stage = in.readInt();
        engine.score = in.readInt();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return true;
    }
    return false;
  }

  /**
   * Record 2 holds five pairs of name (modified UTF-8) and int score, in rank order.
   */
  public void saveHighScores()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      for (int i = 0; i < 5; i++) {
        out.writeUTF(this.playerNames[i]);
        out.writeInt(this.playerScores[i]);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }

    this.saveStore.write("tangram", 2, bytes.toByteArray());
  }

  /**
   * Without record 2 the built-in names and scores stay. On a read error, entries read before it
   * keep their new values.
   */
  public void loadHighScores()
  {
    byte[] data = this.saveStore.read("tangram", 2);
    if (data != null) {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      try {
        for (int i = 0; i < 5; i++) {
          this.playerNames[i] = in.readUTF();
          this.playerScores[i] = in.readInt();
        }
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Record 4 interleaves the two arrays: locked0, stars0, ..., locked9, stars9, then locked10 to
   * locked19, 30 bytes in all.
   */
  public void saveLevels()
  {
    System.out.println("===========save level data=============");
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
    try {
      for (int i = 0; i < 20; i++) {
        localDataOutputStream.writeByte(this.levelLocked[i]);
        if (i < 10) {
          localDataOutputStream.writeByte(this.levelStars[i]);
        }
      }
    }
    catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
    this.saveStore.write("tangram", 4, localByteArrayOutputStream.toByteArray());
  }

  /**
   * Reads in the same interleaved order saveLevels writes; any other order would mix lock and star
   * bytes.
   */
  public void loadLevels() {
    System.out.println("===========load level data=============");
    byte[] arrayOfByte = this.saveStore.read("tangram", 4);
    if (arrayOfByte != null) {
      DataInputStream localDataInputStream = new DataInputStream(new ByteArrayInputStream(arrayOfByte));
      try {
        for (int i = 0; i < 20; i++) {
          this.levelLocked[i] = localDataInputStream.readByte();
          if (i < 10) {
            this.levelStars[i] = localDataInputStream.readByte();
          }
        }
      }
      catch (IOException localIOException) {
        localIOException.printStackTrace();
      }
    }
  }

  /**
   * Finds the first rank the engine score strictly beats, as i = rank + 1 with 0 for none; a tie
   * does not qualify. With the default table a score of 3500 gives i = 3.
   */
  public boolean recordScore() {
    int i = 0;
    try {
      for (int j = 0; j < 5; j++) {
        if (engine.score > this.playerScores[j]) {
          i = j + 1;
          break;
        }
      }
    }
    catch (Exception e) {
    }
    // Continuing the example, slots 4 and 3 take 2000 and 3000, slot 2 becomes 3500, and lastRank
    // is 2. The name at slot 2 is kept until handleNameKey replaces it.
    if (i != 0) {
      try {
        // shift lower entries down to free slot i - 1
        for (int j = 4; j >= i; j--) {
          this.playerNames[j] = this.playerNames[(j - 1)];
          this.playerScores[j] = this.playerScores[(j - 1)];
        }
        this.playerScores[(i - 1)] = engine.score;
        this.lastRank = (i - 1);
      }
      catch (Exception e) {
      }
      return true;
    }
    return false;
  }

  /**
   * Record 5 holds only the progress count as one int.
   */
  public void saveProgressInfo() {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
    try {
      localDataOutputStream.writeInt(this.progress);
      System.out.println(new StringBuffer().append("saveInformation:").append(this.progress).toString());
    }
    catch (IOException localIOException) {
      localIOException.printStackTrace();
    }
    this.saveStore.write("tangram", 5, localByteArrayOutputStream.toByteArray());
  }

  public void loadProgressInfo() {
    byte[] arrayOfByte = this.saveStore.read("tangram", 5);
    if (arrayOfByte != null) {
      DataInputStream localDataInputStream = new DataInputStream(new ByteArrayInputStream(arrayOfByte));
      try {
        this.progress = localDataInputStream.readInt();
      } catch (IOException localIOException) {
        localIOException.printStackTrace();
      }
    }
  }

  /**
   * Opens the unlock prompt with the left option selected, no send in progress, and the full
   * countdown.
   */
  public void enterMessageScreen() {
    this.saveYes = true;
    pendingSave = false;
    this.textBox.setSize(110, 120);
    this.textBox.setText("发送本条短信您可以继续更精彩10关游戏!并有机会赢取手机大奖!资费:本条1元.");
    this.page = 0;
    this.turnStep = 0;
    this.saveCountdown = 80;
    this.saving = false;
  }

  /**
   * After a send, waits 80 frames. Then it either unlocks the chosen stage, saves the progress and
   * lock data and opens that stage's levels, or goes back to the prompt with the countdown reset.
   */
  public int tickSaveScreen()
  {
    if (this.saving) {
      if (this.saveCountdown > 0)
        this.saveCountdown -= 1;
      else if (this.saveCountdown <= 0) {
        // On success the chosen stage becomes open (2) and progress grows by one; both are saved
        // before the level screen appears.
        if (pendingSave) {
          this.progress += 1;
          saveProgressInfo();
          nextState = 6;
          engine.setStage(this.selectedLevel);
          this.levelMode = true;

          this.menuCursor = 1;
          this.levelLocked[(this.selectedLevel - 1)] = 2;
          saveLevels();
        } else {
          this.saving = false;
          this.saveCountdown = 80;
        }
      }
    }
    // The return value is not used by tickState.
    return -1;
  }

  public void releaseMessageScreen()
  {
  }

  /**
   * Shows the prompt and the two options, or during a send a red bar that grows as the countdown
   * falls.
   */
  public void drawMessageScreen(Graphics paramGraphics)
  {
    if (!this.saving) {
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, 128, 160);
      paramGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      paramGraphics.setColor(11570518);
      if (this.saveYes) {
        paramGraphics.fillRect(26, 136, 32, 20);
      }
      else {
        paramGraphics.fillRect(69, 136, 32, 20);
      }
      paramGraphics.setColor(15920323);
      this.textBox.draw(paramGraphics, 9, 5, 16777215, -1, this.page, this.nextPage, this.turnStep, this.turnSteps, this.turnDirection, false, false);

      paramGraphics.drawString("是", 42, 137, 17);
      paramGraphics.drawString("否", 85, 137, 17);
    }
    else {
      paramGraphics.setClip(0, 0, 128, 160);
      paramGraphics.setColor(0);
      paramGraphics.fillRect(0, 0, 128, 160);
      paramGraphics.setColor(16711680);
      paramGraphics.drawString("处理中,请稍等.", 64, 130, 17);
      // The bar width is 80 - saveCountdown, so it goes from 0 to a full 80 px over the wait.
      paramGraphics.fillRect(24, 53, 80 - this.saveCountdown, 10);
      paramGraphics.setColor(16777215);
      paramGraphics.drawRect(23, 52, 82, 12);
    }
  }

  /**
   * Keys are ignored while a send is in progress. Left or right toggles the choice; confirm either
   * starts the send and the countdown or returns to the main menu.
   */
  public void handleMessageKey(int paramInt)
  {
    switch (paramInt) {
    case 4:
    case 6:
    case 14:
    case 16:
      if (!this.saving) {
        if (this.saveYes) {
          this.saveYes = false;
        }
        else
          this.saveYes = true;
      }
      break;
    case 10:
      if (!this.saving) {
        if (this.saveYes) {
          this.saving = true;
          // Sends the registration code as a text message; tickSaveScreen then waits on the
          // countdown and pendingSave.
          SmsSender.sendSms(this.registrationCode, "00000000");
        } else {
          nextState = -4;
        }
      }break;
    }
  }

  /**
   * Receives key releases on the message screen and ignores them.
   */
  public void handleIdleKey(int paramInt)
  {
  }
}
