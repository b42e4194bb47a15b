/*
 * Runs one tangram puzzle session on a 128x160 screen as a numeric state machine. The host calls
 * updateState to run a requested state's entry action once, tick for per-frame logic, paint for
 * drawing, and onKeyPressed/onKeyReleased for input, and each of them dispatches on the same state
 * field. Seven pieces are picked from a tray, moved, rotated and dropped onto a 25x22 grid of
 * 4-pixel cells. board holds the level's outline and boardCopy adds up the shape values of placed
 * pieces, and the placement checks compare the two. gameMode 1 to 4 chooses how levels advance and
 * whether a countdown runs, and writing GameCanvas.nextState hands control back to the host
 * canvas.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TangramGame 
{
  /**
   * Host canvas that supplies the images, hints, text box, sound level, digit strip and the effect
   * tiles started by showPieceEffect and the transitions.
   */
  GameCanvas game;
  /**
   * Builds a board array from a level index in loadLevel.
   */
  GameMap levelLoader;
  public int selectionIndex;
  /**
   * State that was current before the last switch; paintExitDialog and handleDialogKey check it
   * for 45 to tell a quit dialog opened from the menu from one opened at the end of a level.
   */
  protected int lastState;
  /**
   * Requested state; it only takes effect when updateState runs.
   */
  protected int nextState;
  /**
   * -1 before the first updateState and after the menu hands control to the canvas, so tick, paint
   * and key dispatch then match no case.
   */
  protected int state;
  /**
   * Where the flow goes after the dialog and the closing transition: 48 after a timeout (retry)
   * and 52 after a cleared level (next level).
   */
  private int returnState;
  private Image offscreenImage;
  private Graphics offscreenGraphics;
  /**
   * Level outline per cell: 0 empty, 1 full square, 2 to 5 the half squares drawn by
   * drawBoardCells.
   */
  private byte[][] board;
  /**
   * Running sum per cell of the level outline (copied in loadLevel) plus the shape values of every
   * placed piece; in mode 4 it starts all zero.
   */
  private byte[][] boardCopy;
  /**
   * Index 0 to 6 into pieces; the left and right keys wrap it around.
   */
  private int selectedPiece;
  private String[] menuItems;
  private int menuItemCount;
  /**
   * Static, so it is shared by every instance; while true the gameplay tick in state 41 is
   * skipped. showMenu and setLastAction set it, and resetRound and resumeGame clear it.
   */
  private static boolean inputLocked = false;
  /**
   * Level number 1 to 20 within a stage, combined with stage to form the map index in loadLevel.
   */
  public int levelNo;
  public int stage;
  public int gameMode;
  public int levelsPerPage = 20;
  private Piece[] pieces;
  private final int pieceCount = 7;
  /**
   * 0 while choosing a piece in the tray, 1 while the selected piece is held and moved.
   */
  private int moveMode;
  /**
   * Set by the drop key once the fit check passes and applied on the next gameplay tick, so the
   * key handler itself never changes boardCopy on a drop.
   */
  private boolean placeRequested = false;
  /**
   * Pieces currently on the board; reaching pieceCount ends the level outside mode 4.
   */
  private int moveCount;
  public int score;
  /**
   * Seconds on the clock: counts up to a cap of 5999 outside mode 2 and counts down from timeLimit
   * in mode 2.
   */
  private int elapsedTime;
  public int timeLimit;
  /**
   * Time in milliseconds of the last clock step; after a timeout it also marks the start of the
   * 3-second failure banner.
   */
  private long lastTick;
  private boolean timedOut;
  /**
   * Extra pixels on each side of the highlighted menu box; updateMenuPulse only changes it while
   * it is not 2.
   */
  private int menuPulse;
  public static final int COLS = 25;
  public static final int ROWS = 22;
  public static final int ROTATE_STEPS = 8;
  public static final int FLIP_STEPS = 6;
  /**
   * Tray position (x, y) of each slot's icon, indexed like pieces; each icon is clipped to
   * pieceWidths by 33 pixels.
   */
  private int[][] pieceBounds = {
    {
      7, 133
    }, {
      28, 132
    }, {
      39, 133
    }, {
      56, 133
    }, {
      72, 133
    }, {
      79, 133
    }, {
      103, 133
    }
  };
  private int[] pieceWidths = {
    18, 14, 11, 11, 11, 21, 18
  };
  /**
   * x of the selector mark drawn under each tray slot at y 123.
   */
  private int[] indicatorX = {
    16, 29, 43, 58, 73, 90, 105
  };
  /**
   * Eight (dx, dy) steps around a small diamond, indexed by frameCounter % 8 to jiggle the
   * selected tray icon one step per frame.
   */
  private byte[][] wobbleOffsets = {
    {
      -2, 0
    }, {
      -1, -1
    }, {
      0, -2
    }, {
      1, -1
    }, {
      2, 0
    }, {
      1, 1
    }, {
      0, 2
    }, {
      -1, 1
    }
  };
  /**
   * Piece kind held by each tray slot; the kind picks the image row in tangramImages and the
   * rotation cycle in handleGameKey.
   */
  private int[] pieceIds = {
    1, 4, 7, 5, 6, 3, 2
  };
  public static final int KIND_EMPTY = 0;
  public static final int KIND_FILLED = 1;
  public static final int KIND_MARKED = 2;
  private int frameCounter;
  private int lastAction;
  public final int FILL_NONE = KIND_EMPTY;
  public final int FILL_HALF = KIND_FILLED;
  public final int FILL_FULL = KIND_MARKED;
  public static final int SCREEN_HEIGHT_LIMIT = 152;
  public static final int SCREEN_HEIGHT_ALT = 132;
  public static int HUD_X = 64;
  public static int HUD_Y = 88;
  /**
   * y of the lower edge of the board clip; enterGame sets 119 and the transitions move it 10
   * pixels per frame to close or open the board.
   */
  private int panelBottom;
  public int[][] extraBounds;
  public int[] colorPalette = {
    16594432, 16599836, 16604209, 16609096, 16612956, 16617587
  };
  /**
   * Number drawn at the left of the mode 2 HUD, read from the canvas in resetRound.
   */
  private int highScore;
  /**
   * One flag per game mode, indexed by gameMode - 1. While a flag is set the gameplay tick does
   * nothing and keys only page or dismiss the panel; the shown code never sets one back to true.
   */
  private boolean[] showingDescription = {
    true, true, true, true
  };

  /**
   * state -1 against nextState 41 makes the first updateState run enterGame, and each tray slot
   * gets a fresh Piece of kind pieceIds[index].
   */
  public TangramGame(GameCanvas canvas) {
    this.game = canvas;
    this.lastState = -1;
    this.state = -1;
    this.nextState = 41;

    this.offscreenImage = Image.createImage(128, 160);
    this.offscreenGraphics = this.offscreenImage.getGraphics();
    this.pieces = new Piece[this.pieceCount];
    for (int index = 0; index < this.pieceCount; index++) {
      this.pieces[index] = new Piece(this.pieceIds[index], ROTATE_STEPS, FLIP_STEPS);
    }
    this.levelLoader = new GameMap(this);
  }

  /**
   * After this pieces is null, so nothing that touches the pieces may run again on this instance.
   */
  public void releaseImages() {
    this.offscreenImage = null;
    this.pieces = null;
  }

  // Runs the entry action of the requested state once, then makes it current.
  public void updateState() {
    if (this.nextState == this.state) {
      return;
    }
    // Entry actions: 41 starts a round, 45 opens the pause menu, 47 only resets the dialog cursor,
    // 48 loads a retry level, 49 starts the closing transition and 52 loads the next level.
    switch (this.nextState) {
      case 40:
        noopTick();
        break;
      case 41:
        enterGame();
        break;
      case 45:
        showMenu();
        break;
      case 47:
        resetMenuCursor();
        break;
      case 48:
        retryLevel();
        break;
      case 49:
        startIntro();
        break;
      case 50:
        noopVoidHook();
        break;
      case 51:
        onGameOver();
        break;
      case 52:
        startStageClear();
    }
    // enterGame sets state to 0 first, so after entering 41 this leaves lastState at 0 rather than
    // the earlier state.
    this.lastState = this.state;
    this.state = this.nextState;
  }

  /**
   * Runs the per-frame work of the current state: 40 and 50 only request the next state, 45
   * animates the menu, 48, 49 and 52 step the panel transitions and 51 hands control to the
   * canvas.
   */
  public void tick() {
    this.frameCounter++;
    // Wraps the counter to 0 after 65535; the transitions, wobble and blinking read it, and most
    // entry actions reset it to 0.
    if (this.frameCounter > 65534) {
      this.frameCounter = 0;
    }
    switch (this.state) {
      case 40:
        endTransition();
        break;
      case 41:
        if (inputLocked) {
          return;
        }
        updateGameplay();
        break;
      case 45:
        updateMenuPulse();
        break;
      case 47:
        tickPause();
        break;
      case 48:
        tickTransitionUp();
        break;
      case 49:
        tickTransitionDown();
        break;
      case 50:
        showResults();
        break;
      case 51:
        exitGame();
        break;
      case 52:
        tickStageClear();
    }
  }

  /**
   * All in-game states share the board drawing and add overlays: the failure banner after a
   * timeout, the menu in 45 and the dialog in 47.
   */
  public void paint(Graphics graphics) {
    switch (state) {
      case 40:
        paintBlackScreen(graphics);
        break;
      case 41:
      case 45:
      case 47:
      case 48:
      case 49:
      case 52:
        paintBoard(graphics);
        if (timedOut) {
          paintFailure(graphics);
        }
        if (state == 45) {
          paintMenu(graphics);
        } else if (state == 47) {
          paintExitDialog(graphics);
        }
        break;
      case 50:
        paintClearScreen(graphics);
        break;
      case 51:
        paintBlankScreen(graphics);
        break;
    }
  }

  /**
   * Keys reach only states 41, 45, 47, 50 and 51; the transition states ignore input.
   */
  public void onKeyPressed( int keyCode ) {
                switch ( state ) {
                    case 41:
                        handleGameKey( keyCode );
                        break;
                    case 45:
                        handleMenuKey( keyCode );
                        break;
                    case 47:
                        handleDialogKey( keyCode );
                        break;
                    case 50:
                        resultsKeyPressed( keyCode );
                        break;
                    case 51:
                        exitKeyPressed( keyCode );
                }
            }


  public void onKeyReleased( int keyCode ) {
                switch ( state ) {
                    case 41:
                        // Any key release in play calls move(0) on the selected piece.
                        deselectPiece();
                        break;
                    case 45:
                        menuKeyReleased( keyCode );
                        break;
                    case 50:
                        resultsKeyReleased( keyCode );
                        break;
                    case 51:
                        exitKeyReleased( keyCode );
                }
            }
    /**
     * Entry action of state 41: resets the round and, when the mode's flag is still set, prepares
     * the description panel.
     */
    public void enterGame() {
        this.game.showHint( 3 );
        this.lastState = 0;
        this.state = 0;
        this.frameCounter = 0;
        panelBottom = 119;

        this.resetRound();
        // The score is kept across this entry while the canvas reports waiting.
        if ( !this.game.waiting ) {
            this.score = 0;
        }
        // First visit of a mode shows its description panel
        if ( this.showingDescription[ gameMode - 1 ] ) {
            // Sets the canvas paging fields that paintDescription passes to the text box.
            this.game.slideOffset = 90;
            this.game.page = 0;
            this.game.nextPage = 6;
            this.game.turnStep = 0;
            this.game.turnSteps = 5;
            this.game.turnDirection = 2;
            game.textBox.setSize( 96, 80 );
            // Indexed by gameMode - 1, like showingDescription, so gameMode must be 1 to 4.
            game.textBox.setText( UiText.modeDescriptions[ this.gameMode - 1 ] );
        }
    }

    /**
     * Clears the selection, move mode, piece count, input lock and last action; mode 2 also loads
     * its countdown for the current stage, so stage must be at least 1 there.
     */
    private void resetRound() {
        this.selectedPiece = 0;
        this.moveMode = 0;
        System.out.println( "init variable putNum == 0" );
        this.moveCount = 0;
        inputLocked = false;
        this.lastAction = 0;
        if ( this.gameMode == 2 ) {
            this.timeLimit = Config.stageTimes[ stage - 1 ];
            this.elapsedTime = this.timeLimit;
            // highScore is the number drawn at the left of the mode 2 HUD.
            this.highScore = this.game.playerScores[ 0 ];
        }
        else {
            this.elapsedTime = 0;
        }
        // Restarts the one-second clock from now, so time spent before the round does not count as
        // a first step.
        this.lastTick = System.currentTimeMillis();
    }

    public void loadLevel() {
        // Picks one of ten backgrounds, numbered 9 to 18, and stores it in slot 8, which
        // paintBoard draws first.
        this.game.bgImages[ 8 ] = GameCanvas.imageLoader.load( "gameBG/back" + ( Math.abs( GameCanvas.random.nextInt() ) % 10 + 9 ) );
        for ( int index = 0; index < this.pieceCount; index++ ) {
            // Every piece goes back to tray state 0.
            this.pieces[ index ].setState( 0 );
        }
        this.boardCopy = new byte[ROWS][COLS];
        if ( this.gameMode == 4 ) {
            this.board = new byte[ROWS][COLS];
        }
        else {
            // Map index example: stage 2, levelNo 5 and 20 levels per page give (2 - 1) * 20 + 5 =
            // 25.
            this.board = this.levelLoader.loadMap( ( stage - 1 ) * this.levelsPerPage + this.levelNo );
            for ( int row = 0; row < ROWS; row++ ) {
                // boardCopy starts as the outline, so placements add onto the outline values that
                // canPlacePiece checks against.
                System.arraycopy( board[ row ], 0, boardCopy[ row ], 0, COLS );
            }
        }
    }

    /**
     * Starts effect tile effectKind at the pixel of the selected piece's corner, using the same
     * origin (14, 28) and 4-pixel cells as drawBoardCells: 0 when lifting a piece off the board, 1
     * when dropping it, 2 when rotating.
     */
    private void showPieceEffect( int effectKind ) {
        this.game.tiles[ effectKind ].start(
                Config.effectIds[ effectKind ],
                1,
                ( pieces[ selectedPiece ].dx + pieces[ selectedPiece ].col ) * 4 + 14,
                ( pieces[ selectedPiece ].dy + pieces[ selectedPiece ].row ) * 4 + 28 );
    }

    /**
     * Chooses the next level for the mode, then resets the round and loads it; mode 4 keeps its
     * level.
     */
    private void startNextLevel() {
        System.out.println( "game pass ========= " + gameMode );
        if ( this.gameMode == 1 ) {
            // Mode 1 draws a level from 1 to 200 and splits it into stage and level, e.g. 137
            // gives stage 136 / 20 + 1 = 7 and levelNo 136 % 20 + 1 = 17.
            this.levelNo = Math.abs( GameCanvas.random.nextInt() ) % 200 + 1;
            this.stage = ( this.levelNo - 1 ) / 20 + 1;
            this.levelNo = ( this.levelNo - 1 ) % 20 + 1;
        }
        else if ( this.gameMode == 2 ) {
            // Mode 2 moves up one stage, stopping at 10, and draws a level from 1 to 20 within it.
            if ( this.stage < 10 ) {
                this.stage++;
            }
            this.levelNo = Math.abs( GameCanvas.random.nextInt() ) % 20 + 1;
        }
        else if ( this.gameMode == 3 ) {
            // Mode 3 steps to the next level in the stage, wrapping 20 back to 1.
            this.levelNo = ( this.levelNo % 20 ) + 1;
        }
        // resetRound runs after the stage change, so mode 2 picks up the new stage's time limit.
        this.resetRound();
        this.levelsPerPage = 20;
        this.loadLevel();
    }

    /**
     * Entry work for a retry after a timeout: a fresh round on a random level 1 to 20 of the same
     * stage.
     */
    private void restartLevel() {
        this.resetRound();
        this.levelsPerPage = 20;
        this.levelNo = Math.abs( GameCanvas.random.nextInt() ) % this.levelsPerPage + 1;
        this.loadLevel();
    }

    /**
     * Per-frame play logic in order: nothing while the description panel is up, the failure wait,
     * one clock step per second, then any queued drop.
     */
    private void updateGameplay() {
        if ( this.showingDescription[ gameMode - 1] ) {
            return;
        }
        if ( this.timedOut ) {
            // lastTick is not advanced after the timeout, so the 3 seconds run from the last clock
            // step; then the dialog opens with a retry as its follow-up.
            if ( System.currentTimeMillis() - this.lastTick > 3000L ) {
                this.timedOut = false;
                this.returnState = 48;
                this.nextState = 47;
            }
            return;
        }
        // Mode 2 counts down, the other modes count up
        if ( System.currentTimeMillis() - this.lastTick > 1000L ) {
            if ( this.gameMode != 2 ) {
                if ( this.elapsedTime < 5999 ) {
                    this.elapsedTime++;
                }
            }
            else if ( this.elapsedTime > 0 ) {
                this.elapsedTime--;
            }
            else {
                GameCanvas.soundPlayer.playGameOver();
                this.timedOut = true;
            }
            // Only one step is taken per call, however much time has passed since lastTick.
            this.lastTick = System.currentTimeMillis();
        }
        if ( this.placeRequested ) {
            // Placement is applied here on the tick: the shape is added to boardCopy, the piece is
            // marked as on the board (state 2) and the tray returns to choosing mode.
            this.placePieceOnBoard();
            pieces[ selectedPiece ].setState( 2 );
            this.moveMode = 0;
            this.moveCount++;
            this.placeRequested = false;
            this.showPieceEffect( 1 );
            if ( gameMode == 4 ) {
                return;
            }
            // The level ends once every piece is down. Mode 4 has already returned above and never
            // ends.
            if ( this.moveCount == pieceCount ) {
                if ( this.gameMode == 2 ) {
                    // Remaining seconds are worth 5 points per stage each, e.g. 40 seconds left on
                    // stage 3 add 40 * 15 = 600.
                    this.score += this.elapsedTime * ( 5 * stage );
                    if ( this.stage == 10 ) {
                        // After the last stage, recordScore decides which canvas state follows;
                        // this object's own nextState is left unchanged.
                        if ( game.recordScore() ) {
                            GameCanvas.nextState = 10;
                        }
                        else {
                            GameCanvas.nextState = 7;
                        }
                    }
                    else {
                        // The dialog opens with "next level" as the follow-up.
                        this.returnState = 52;
                        this.nextState = 47;
                    }
                }
                else {
                    this.returnState = 52;
                    this.nextState = 47;
                }

                if (this.game.soundLevel > 0) {
                 GameCanvas.soundPlayer.play(0, 1);
                }
            }
        }
    }

    /**
     * Draws in layers: background, outline cells clipped to the board area, frame, HUD, tray
     * icons, placed pieces, the held piece, effects, the selector mark and the description panel.
     * The board clip height is panelBottom - 28, so the transitions that move panelBottom hide or
     * reveal the board.
     */
    public void paintBoard( Graphics graphics ) {
        graphics.drawImage( this.game.bgImages[ 8 ], 0, 0, 20 );
        graphics.setClip( 14, 28, 125, panelBottom - 28 );
        drawBoardCells( graphics );
        graphics.setClip( 0, 0, 128, 160 );
        graphics.drawImage( this.game.bgImages[ 7 ], 2, 22, 20 );
        graphics.setColor( 13421772 );
        paintHud( graphics );
        for ( int index = 0; index < pieceCount; index++ ) {
            graphics.setClip( pieceBounds[ index ][ 0 ], pieceBounds[ index ][ 1 ], pieceWidths[ index ], 33 );
            if ( pieces[ index ].state == 0 ) {
                // The selected tray icon jiggles only while choosing, moving its clip together
                // with the image.
                if (this.moveMode == 0 && index == selectedPiece) {
                    graphics.setClip(pieceBounds[index][0] + wobbleOffsets[this.frameCounter % 8][0], pieceBounds[index][1] + wobbleOffsets[this.frameCounter % 8][1], pieceWidths[index], 33);
                    graphics.drawImage(this.game.bgImages[index], pieceBounds[index][0] + wobbleOffsets[this.frameCounter % 8][0], pieceBounds[index][1] + wobbleOffsets[this.frameCounter % 8][1], 20);
                }
                else {
                    graphics.drawImage( this.game.bgImages[ index ], pieceBounds[ index ][ 0 ], pieceBounds[ index ][ 1 ], 20 );
                }
            }
            else {
                // A piece that has left the tray is drawn shifted left by its clip width, so the
                // clip shows the part of the image from pieceWidths onward.
                graphics.drawImage( this.game.bgImages[ index ], pieceBounds[ index ][ 0 ] - pieceWidths[ index ], pieceBounds[ index ][ 1 ], 20 );
            }
        }
        graphics.setClip( 14, 28, 125, panelBottom - 28 );
        int selected = -1;
        for ( int index = 0; index < pieceCount; index++ ) {
            // Placed pieces are drawn from their kind and variant at 4 pixels per cell from the
            // board origin.
            if ( pieces[ index ].state == 2 ) {
                graphics.drawImage( this.game.tangramImages[ pieces[ index ].kind - 1 ][ pieces[ index ].variant - 1 ],
                        14 + pieces[ index ].col * 4,
                        28 + pieces[ index ].row * 4, 20 );
            }
            else if ( pieces[ index ].state == 1 ) {
                // If more than one piece were held, the last one found would be drawn raised.
                selected = index;
            }
        }
        // The piece being moved is drawn last, slightly raised
        if ( selected != -1 ) {
            // The held piece is drawn one pixel right and one pixel up of its cell position.
            pieces[ selected ].lift();
            graphics.drawImage( this.game.tangramImages[ pieces[ selected ].kind - 1 ][ pieces[ selected ].variant - 1 ],
                    14 + pieces[ selected ].col * 4 + 1,
                    28 + pieces[ selected ].row * 4 - 1, 20 );
        }
        this.paintEffects( graphics );
        this.paintSelectorMarks( graphics );
        paintDescription( graphics );
    }

    private void paintEffects( Graphics graphics ) {
        // Each of the first five effect tiles is advanced and drawn while active; an exception is
        // logged so a failing effect does not stop the frame.
        for ( int index = 0; index < 5; index++ ) {
            if ( game.tiles[ index ].active != 0 ) {
                try {
                    game.tiles[ index ].update();
                    game.tiles[ index ].draw( graphics, 0, 0 );
                }
                catch ( Exception e ) {
                    System.out.println( "tangramEffect err!" );
                    e.printStackTrace();
                }
            }
        }
    }

    // Cell values: 1 full square, 2-5 half squares split along a diagonal
    private void drawBoardCells(Graphics graphics) {
        int row;
        int col;
        graphics.setColor(0);
        // A single loop covers all 550 cells, e.g. cell 53 gives row 2, col 3, drawn at pixel (26,
        // 36).
        for (int cell = 0; cell < ROWS * COLS; cell++) {
            row = cell / COLS;
            col = cell % COLS;
            switch (this.board[row][col]) {
                case 1:
                    graphics.fillRect(14 + col * 4, 28 + row * 4, 4, 4);
                    break;
                case 2:
                    graphics.fillTriangle(14 + col * 4, 28 + row * 4, 14 + (col + 1) * 4, 28 + row * 4, 14 + col * 4, 28 + (row + 1) * 4);
                    break;
                case 3:
                    graphics.fillTriangle(14 + col * 4, 28 + row * 4, 14 + (col + 1) * 4, 28 + row * 4, 14 + (col + 1) * 4, 28 + (row + 1) * 4);
                    break;
                case 4:
                    graphics.fillTriangle(14 + col * 4, 28 + row * 4, 14 + col * 4, 28 + (row + 1) * 4, 14 + (col + 1) * 4, 28 + (row + 1) * 4);
                    break;
                case 5:
                    graphics.fillTriangle(14 + (col + 1) * 4, 28 + row * 4, 14 + (col + 1) * 4, 28 + (row + 1) * 4, 14 + col * 4, 28 + (row + 1) * 4);
            }
        }
    }

    /**
     * Keeps the selected piece inside the 25x22 grid after a rotation. col and row are offset by
     * dx and dy only while refreshShape runs and are then restored, after which width and height
     * are checked against the edges.
     */
    private void clampPiecePosition() {
        pieces[ this.selectedPiece ].col += pieces[ this.selectedPiece ].dx;
        pieces[ this.selectedPiece ].row += pieces[ this.selectedPiece ].dy;
        pieces[ this.selectedPiece ].refreshShape();
        pieces[ this.selectedPiece ].col -= pieces[ this.selectedPiece ].dx;
        pieces[ this.selectedPiece ].row -= pieces[ this.selectedPiece ].dy;
        if ( pieces[ this.selectedPiece ].col + pieces[ this.selectedPiece ].width > COLS ) {
            // Pulls the piece back by its overhang, e.g. col 20 with width 8 overhangs by 20 + 8 -
            // 25 = 3 and moves to col 17.
            pieces[ this.selectedPiece ].col -= pieces[ this.selectedPiece ].col + pieces[ this.selectedPiece ].width - COLS;
        }
        else if ( pieces[ this.selectedPiece ].col < 0 ) {
            pieces[ this.selectedPiece ].col = 0;
        }
        if ( pieces[ this.selectedPiece ].row + pieces[ this.selectedPiece ].height > ROWS ) {
            pieces[ this.selectedPiece ].row -= pieces[ this.selectedPiece ].row + pieces[ this.selectedPiece ].height - ROWS;
        }
        else if ( pieces[ this.selectedPiece ].row < 0 ) {
            pieces[ this.selectedPiece ].row = 0;
        }
    }

    private void handleGameKey( int keyCode ) {
        // After a timeout, or with all pieces placed, keys are ignored except in mode 4.
        if ( ( this.timedOut || this.moveCount == pieceCount ) && this.gameMode != 4 ) {
          return;
        }
        // While the description panel is up, only 8 and 2 (passed to turnPage) and 5 or 10
        // (dismiss) have any effect.
        if ( this.showingDescription[ this.gameMode - 1 ] ) {
            if ( keyCode == 8 ) {
                this.game.turnPage( keyCode );
            }
            else if ( keyCode == 2 ) {
                this.game.turnPage( keyCode );
            }
            else if ( keyCode == 5 || keyCode == 10 ) {
                this.showingDescription[ this.gameMode - 1 ] = false;
            }
            return;
        }
        // Codes 2/12, 8/18, 4/14 and 6/16 pass a direction to move() while a piece is held; in
        // choosing mode left and right cycle the tray selection.
        switch ( keyCode ) {
            case 2:
            case 12:
                if ( this.moveMode == 1 ) {
                    this.pieces[ this.selectedPiece ].move( 2 );
                }
                break;
            case 4:
            case 14:
                if ( this.moveMode == 0 ) {
                    --this.selectedPiece;
                    // Adding pieceCount before the modulo wraps 0 back to 6 instead of going
                    // negative.
                    this.selectedPiece = ( this.selectedPiece + pieceCount ) % pieceCount;
                }
                else {
                    pieces[ this.selectedPiece ].move( 4 );
                }
                break;
            case 5:
            case 15:
                // In choosing mode this picks a piece up: a tray piece gets its limits, while a
                // placed piece has its shape subtracted first, while its row and col still mark
                // where it was added. In holding mode it runs the fit check for the mode and
                // queues the drop.
                if ( this.moveMode == 0 ) {
                    if ( pieces[ selectedPiece ].state == 0 ) {
                        this.pieces[ this.selectedPiece ].setLimits( ROTATE_STEPS, FLIP_STEPS );
                    }
                    else if ( pieces[ selectedPiece ].state == 2 ) {
                        this.removePieceFromBoard( selectedPiece );
                        this.moveCount --;
                        this.showPieceEffect( 0 );
                    }
                    pieces[ selectedPiece ].setState( 1 );
                    this.moveMode = 1;
                }
                else {
                    if ( gameMode != 4 ) {
                        this.placeRequested = canPlacePiece();
                    }
                    else {
                        this.placeRequested = fitsTargetBoard();
                    }
                }
                break;
            case 6:
            case 16:
                if ( this.moveMode == 0 ) {
                    this.selectedPiece ++;
                    this.selectedPiece = ( this.selectedPiece + pieceCount ) % pieceCount;
                }
                else {
                    pieces[ this.selectedPiece ].move( 6 );
                }
                break;
            case 8:
            case 18:
                if ( this.moveMode == 1 ) {
                    this.pieces[ this.selectedPiece ].move( 8 );
                }
                break;
            // Opens the pause menu; frameCounter restarts for the menu animation.
            case 10:
                this.frameCounter = 0;
                this.nextState = 45;
                break;
            // Rotates the held piece back one variant, wrapping by kind: kinds 1, 2, 4, 6 and 7
            // have 8 variants, kind 3 has 4 and kind 5 has 2. The position is then clamped because
            // the new variant can be larger.
            case 11:
                if ( pieces[ this.selectedPiece ].state == 1 ) {
                    pieces[ this.selectedPiece ].variant --;
                    switch ( pieces[ this.selectedPiece ].kind ) {
                        case 1:
                        case 2:
                        case 4:
                        case 6:
                        case 7:
                            if ( pieces[ this.selectedPiece ].variant < 1 ) {
                                pieces[ this.selectedPiece ].variant = ROTATE_STEPS;
                            }
                            break;
                        case 3:
                            if ( pieces[ this.selectedPiece ].variant < 1 ) {
                                pieces[ this.selectedPiece ].variant = 4;
                            }
                            break;
                        case 5:
                            if ( pieces[ this.selectedPiece ].variant < 1 ) {
                                pieces[ this.selectedPiece ].variant = 2;
                            }
                    }
                    this.clampPiecePosition();
                    this.showPieceEffect( 2 );
                }
                break;
            case 13:
                if ( pieces[ this.selectedPiece ].state == 1 ) {
                    switch ( pieces[ this.selectedPiece ].kind ) {
                        case 1:
                        case 2:
                        case 4:
                        case 6:
                        case 7:
                            // Forward step with the same cycles, e.g. kind 3 at variant 4 gives 4
                            // % 4 + 1 = 1.
                            pieces[ this.selectedPiece ].variant = pieces[ this.selectedPiece ].variant % ROTATE_STEPS + 1;
                            break;
                        case 3:
                            pieces[ this.selectedPiece ].variant = pieces[ this.selectedPiece ].variant % 4 + 1;
                            break;
                        case 5:
                            pieces[ this.selectedPiece ].variant = pieces[ this.selectedPiece ].variant % 2 + 1;
                    }
                    this.clampPiecePosition();
                    this.showPieceEffect( 2 );
                }
                break;
            case 20:
                // Returns the held piece to the tray as a fresh Piece; a piece lifted from the
                // board was already subtracted when it was picked up.
                if ( pieces[ this.selectedPiece ].state == 1 ) {
                    this.pieces[ this.selectedPiece ] = new Piece( pieceIds[ this.selectedPiece ], ROTATE_STEPS, FLIP_STEPS );
                    this.moveMode = 0;
                }
                break;
            case 21:
                // Clears the board: every placed piece is subtracted from boardCopy before all
                // slots are replaced with fresh pieces.
                for ( int index = 0; index < pieceCount; index ++ ) {
                    this.moveMode = 0;
                    if ( pieces[ index ].state == 2 ) {
                        this.removePieceFromBoard( index );
                        this.showPieceEffect( 0 );
                    }
                    this.pieces[ index ] = new Piece( pieceIds[ index ], ROTATE_STEPS, FLIP_STEPS );
                }
                this.moveCount = 0;
        }
    }

    private void deselectPiece() {
        this.pieces[ this.selectedPiece ].move( 0 );
    }

    private void lockInput() {
        inputLocked = true;
    }

    /**
     * Grows the highlight on frames divisible by 3 and resets it on other frames, while it is not
     * 2.
     */
    private void updateMenuPulse() {
        if ( menuPulse != 2 ) {
            if ( frameCounter % 3 == 0 ) {
                menuPulse++;
            }
            else {
                menuPulse = 0;
            }
        }
    }

    /**
     * Entry action of the pause menu: locks input so the gameplay tick is skipped underneath it,
     * and starts the menu sound and hints.
     */
    private void showMenu() {
        this.lockInput();
        if ( this.game.soundLevel > 0 ) {
            GameCanvas.soundPlayer.play( 1, -1 );
        }
        this.game.clearHints();
        this.game.showHint( 1 );
        this.game.showHint( 2 );
        menuPulse = 0;
        this.game.menuCursor = 1;
        // Odd modes use one item list and even modes the other; handleMenuKey maps cursor
        // positions with the same parity test.
        if ( gameMode % 2 == 1 ) {
            this.menuItemCount = UiText.pauseMenuItems.length;
            this.menuItems = UiText.pauseMenuItems;
        }
        else {
            this.menuItemCount = UiText.gameOverMenuItems.length;
            this.menuItems = UiText.gameOverMenuItems;
        }
        this.frameCounter = 0;

        this.game.slideOffset = 100;
    }

    private void paintMenu(Graphics graphics) {
        // A 140-pixel panel gives y = (20 >> 1) - 5 = 5, with items spaced 24 pixels apart from y
        // + 17.
        int height = 140;
        int y = ((160 - height) >> 1) - 5;
        this.paintPanel(graphics, y, height);
        graphics.drawImage(this.game.uiImages[0], 16, y + 6, 20);
        for (int index = 0; index < this.menuItemCount; ++index) {
            graphics.setClip(19, y + 15 + 24 * index, 100, 24);
            int textColor;
            if (this.game.menuCursor == index + 1) {
                // The highlighted box grows by menuPulse pixels on every side around its 90x18
                // size.
                this.game.drawPanelRect(graphics, 22 - this.menuPulse, y + 17 + index * 24 - this.menuPulse, 90 + this.menuPulse * 2, 18 + this.menuPulse * 2, 4504318, 16777215);
                textColor = 0;
            } else {
                this.game.drawPanelRect(graphics, 22, y + 17 + index * 24, 90, 18, 0, 10329760);
                textColor = 16777215;
            }
            graphics.setColor(textColor);
            graphics.drawString(this.menuItems[index], 69, index * 24 + y + 17, 17);
        }
    }
    /**
     * Full-width band: a 4-pixel strip at the top, a black line, the body, another black line and
     * a 3-pixel strip at the bottom, all clipped to the band.
     */
    private void paintPanel(Graphics graphics, int y, int height) {
        graphics.setClip(0, y, 128, height);
        graphics.setColor(4213338);
        graphics.fillRect(0, y, 128, 4);
        graphics.fillRect(0, y + height - 4, 128, 3);
        graphics.setColor(0);
        graphics.drawLine(0, y + 4, 128, y + 4);
        graphics.drawLine(0, y + height - 5, 128, y + height - 5);
        graphics.setColor(16691712);
        graphics.fillRect(0, y + 5, 128, height - 9);
    }

    /**
     * Setting state, lastState and nextState all to 41 makes the next updateState return early, so
     * enterGame does not run again. Resetting lastTick keeps the paused time from triggering an
     * immediate clock step.
     */
    private void resumeGame() {
        this.game.clearHints();
        this.game.showHint( 3 );
        inputLocked = false;
        this.lastState = ( this.state = ( this.nextState = 41 ) );
        this.lastTick = System.currentTimeMillis();
        if ( this.game.soundLevel > 0 ) {
            GameCanvas.soundPlayer.play( 2, -1 );
        }
    }

    private void handleMenuKey(int key) {
        switch (key) {
            case 2:
            case 12:
                // Up wraps from the first item to the last, and down wraps from the last back to
                // the first.
                if (this.game.menuCursor > 1) {
                    --this.game.menuCursor;
                    break;
                }
                this.game.menuCursor = this.menuItemCount;
                break;
            case 3:
                this.resumeGame();
                break;
            case 5:
            case 10:
            {
                if (this.gameMode % 2 == 1) {
                    switch (this.game.menuCursor) {
                        case 1:
                            this.resumeGame();
                            break;
                        case 2:
                            // Mode 1 uses this item to skip: the closing transition runs with the
                            // stage-clear state as its follow-up, which loads a new random level.
                            if (this.gameMode == 1) {
                                this.returnState = 52;
                                this.nextState = 49;
                            } else if (this.gameMode == 3) {
                                GameCanvas.nextState = 6;
                            } else {
                                this.nextState = 47;
                            }
                            break;
                        case 3:
                            this.nextState = 47;
                            break;
                        case 4:
                            // Leaving for the canvas puts this object in state -1, so it no longer
                            // reacts to ticks, paints or keys.
                            this.state = -1;
                            GameCanvas.nextState = 2;
                            break;
                        case 5:
                            this.state = -1;
                            GameCanvas.nextState = 4;
                    }
                    break;
                }
                switch (this.game.menuCursor) {
                    case 1:
                        this.resumeGame();
                        break;
                    case 2:
                        this.nextState = 47;
                        break;
                    case 3:
                        this.state = -1;
                        GameCanvas.nextState = 2;
                        break;
                    case 4:
                        this.state = -1;
                        GameCanvas.nextState = 4;
                }
                break;
            }
            case 8:
            case 18:
                if (this.game.menuCursor < this.menuItemCount) {
                    ++this.game.menuCursor;
                    break;
                }
                this.game.menuCursor = 1;
                break;
            default:
                break;
        }
    }

    private void menuKeyReleased(int keyCode) {
        }

    private void resetMenuCursor() {
        // Entry action of the dialog: the cursor starts on the first choice.
        this.game.menuCursor = 1;
    }

    private void tickPause() {
    }

    /**
     * Two layouts: a question with two answers when the dialog came from the menu, and a
     * two-choice prompt otherwise.
     */
    private void paintExitDialog( Graphics graphics ) {
        graphics.setClip( 0, 0, 128, 160 );
        final int centerX = 64;
        final int centerY = 83;
        if ( lastState == 45 ) {
            graphics.drawImage( game.dialogImages[ 0 ], centerX, centerY, 3 );
            graphics.setColor( 16777215 );
            graphics.drawString( "\u786e\u5b9a\u8981\u9000\u51fa\u5417\uff1f", centerX - 48, centerY - 14, 20 );
            // With the cursor on 1 the first label gets 1 % 2 * 16777215 and the second 0; on 2
            // the colours swap, so only the chosen label is drawn in the highlight colour.
            graphics.setColor( ( game.menuCursor % 2 ) * 16777215 );
            graphics.drawString( "\u662f", centerX - 41, centerY + 2, 20 );
            graphics.setColor( ( game.menuCursor - 1 ) % 2 * 16777215 );
            graphics.drawString( "\u5426", centerX + 25, centerY + 2, 20 );
        }
        else {
            graphics.drawImage( game.dialogImages[ 0 ], centerX, centerY, 3 );
            graphics.setColor( ( game.menuCursor % 2 ) * 16777215 );
            graphics.drawString( "\u7ee7\u7eed", centerX - 45, centerY - 5, 20 );
            graphics.setColor( ( game.menuCursor - 1 ) % 2 * 16777215 );
            graphics.drawString( "\u9000\u51fa", centerX + 25, centerY - 5, 20 );
        }
    }

    private void paintDescription( final Graphics graphics ) {
        if ( this.showingDescription[ gameMode - 1] ) {
            this.game.drawPanel( graphics, 16030512 );
            this.game.textBox.draw( graphics, 16,
                    40, 3750201, -1, this.game.page, this.game.nextPage,
                    this.game.turnStep, this.game.turnSteps, this.game.turnDirection, false, false );
            this.game.drawArrows( graphics );
        }
    }

    /**
     * Confirms or moves the dialog choice. The cursor is 1 for the first choice and 2 for the
     * second.
     */
    private void handleDialogKey( final int keyCode ) {
        switch ( keyCode ) {
            case 5:
            case 10: {
                // From the menu: the first choice quits to canvas state -4, saving the current
                // stage in mode 2; the second returns to the menu, which runs showMenu's entry
                // again.
                if ( lastState == 45 ) {
                    if ( game.menuCursor == 1 ) {
                        if ( gameMode == 2 ) {
                            game.saveProgress( stage );
                        }
                        GameCanvas.nextState = -4;
                    }
                    else {
                        nextState = lastState;
                    }
                    break;
                }
                // After a cleared level, mode 3 sets the canvas's level mode and state 6, and mode
                // 2 saves the following stage before either choice is acted on.
                if ( returnState == 52 ) {
                    if ( gameMode == 3 ) {
                        game.levelMode = true;
                        GameCanvas.nextState = 6;
                    }
                    else if ( gameMode == 2 ) {
                        this.game.saveProgress( this.stage + 1 );
                    }
                }
                // The first choice runs the closing transition toward returnState; the other
                // choice quits to canvas state -4.
                if ( game.menuCursor == 1 ) {
                    nextState = 49;
                    break;
                }
                GameCanvas.nextState = -4;
                break;
            }
            case 4:
            case 14: {
                game.menuCursor = 1;
                break;
            }
            case 6:
            case 16: {
                game.menuCursor = 2;
                break;
            }
            case 3: {
                // Back out only returns to the menu when the dialog came from it; at the end of a
                // level it is ignored.
                if ( lastState == 45 ) {
                    nextState = lastState;
                    break;
                }
                break;
            }
        }
    }

    /**
     * Entry action of state 48: loads the retry level before tickTransitionUp reopens the board.
     */
    private void retryLevel() {
        this.frameCounter = 0;
        this.restartLevel();
    }

    /**
     * The entry action resets frameCounter to 0 and tick increments it before this check, so
     * frames 1 to 9 each raise panelBottom by 10: 90 pixels, e.g. from 29 back to 119. Then play
     * resumes in 41 with both state fields set, so enterGame is not run.
     */
    private void tickTransitionUp() {
        if ( frameCounter < 10 ) {
            panelBottom += 10;
            game.tiles[ 3 ].moveTo( 64, panelBottom + 5 );
        }
        else {
            if ( game.soundLevel > 0 ) {
                GameCanvas.soundPlayer.play( 2, -1 );
            }
            state = 41;
            nextState = 41;
        }
    }

    private void paintFailure( Graphics graphics ) {
        graphics.setClip( 0, 0, 128, 160 );
        graphics.drawImage( game.dialogImages[ 1 ], 64, 60, 17 );
        graphics.setColor( 14540253 );
        graphics.drawString( "\u6311\u6218\u5931\u8d25\uff01", 76, 63, 17 );
    }

    private void noopTick() {
        }

    /**
     * State 40 only requests 41, whose entry action then starts a round.
     */
    private void endTransition() {
        this.nextState = 41;
    }

    private void paintBlackScreen( Graphics graphics ) {
        graphics.setColor( 0 );
        graphics.fillRect( 0, 0, 128, 160 );
    }

    /**
     * Entry action of the closing transition; effect tile 3 starts at the panel edge and follows
     * it.
     */
    private void startIntro() {
        game.clearHints();
        game.showHint( 3 );
        this.frameCounter = 0;
        game.tiles[ 3 ].start( Config.effectIds[ 3 ], 1, 64, panelBottom + 5 );
    }

    /**
     * Nine steps of 10 pixels close the board from 119 to 29 (clip height 1). At frame 10 the
     * follow-up state is requested, except in mode 3, where this never leaves state 49 by itself.
     */
    private void tickTransitionDown() {
        if ( frameCounter < 10 ) {
            panelBottom -= 10;
            game.tiles[ 3 ].moveTo( 64, panelBottom + 3 );
        }
        else if ( frameCounter == 10 && gameMode != 3 ) {
            nextState = returnState;
        }
    }

    /**
     * Reached only through the closing transition, so the next level loads while the board is
     * closed, before tickStageClear reopens it.
     */
    private void startStageClear() {
        frameCounter = 0;
        startNextLevel();
        game.tiles[ 4 ].start( Config.effectIds[ 4 ], 1, 64, panelBottom + 5 );
    }

    /**
     * Same nine-step opening as tickTransitionUp, with effect tile 4.
     */
    private void tickStageClear() {
        if ( frameCounter < 10 ) {
            panelBottom += 10;
            game.tiles[ 4 ].moveTo( 64, panelBottom + 5 );
        }
        else {
            if ( game.soundLevel > 0 ) {
                GameCanvas.soundPlayer.play( 2, -1 );
            }
            state = 41;
            nextState = 41;
        }
    }

    private void noopHook( int keyCode ) {
        }

    private void noopByteHook( int keyCode ) {
        }

    private void noopVoidHook() {
        }

    /**
     * State 50 passes straight on to 51.
     */
    private void showResults() {
        this.nextState = 51;
    }

    private void paintClearScreen( Graphics graphics ) {
        graphics.setColor( 0 );
        graphics.fillRect( 0, 0, 128, 160 );
    }

    private void resultsKeyPressed( int keyCode ) {
        }

    private void resultsKeyReleased( int keyCode ) {
        }

    private void onGameOver() {
        }

    /**
     * Clears the canvas's engine flag and hands control to canvas state 0.
     */
    private void exitGame() {
        GameCanvas.engineReady = false;
        GameCanvas.nextState = 0;
    }

    private void paintBlankScreen( Graphics graphics ) {
        graphics.setColor( 0 );
        graphics.fillRect( 0, 0, 128, 160 );
    }

    private void exitKeyPressed( int keyCode ) {
        }

    private void exitKeyReleased( int keyCode ) {
        }

    /**
     * Checks each cell of the held piece's shape box at its grid position against the outline and
     * the running sums; any non-zero shape cell that breaks a rule rejects the drop.
     */
    private boolean canPlacePiece() {
        for ( int row = 0; row < pieces[ this.selectedPiece ].height; ++row ) {
            for ( int col = 0; col < pieces[ this.selectedPiece ].width; ++col ) {
                // The piece may not cover a cell outside the outline.
                if ( pieces[this.selectedPiece].shape[row][col] != 0 && board[ pieces[ this.selectedPiece ].row + row ][ pieces[ this.selectedPiece ].col + col ] == 0 ) {
                    System.out.println( "check false111:" + row + "," + col );
                    return false;
                }
                // On a half-square outline cell, the piece's value plus the outline value must be
                // exactly 6.
                if ( board[ pieces[ this.selectedPiece ].row + row ][ pieces[ this.selectedPiece ].col + col ] > 1 && pieces[this.selectedPiece].shape[row][col] != 0 && pieces[this.selectedPiece].shape[row][col] + board[ pieces[ this.selectedPiece ].row + row ][ pieces[ this.selectedPiece ].col + col ] != 6 ) {
                    System.out.println( "check false222:" + row + "," + col );
                    return false;
                }
                // A cell whose sum has already reached 6 takes nothing more.
                if ( pieces[this.selectedPiece].shape[row][col] != 0 && boardCopy[ pieces[ this.selectedPiece ].row + row ][ pieces[ this.selectedPiece ].col + col ] == 6 ) {
                    System.out.println( "check false333:" + row + "," + col + "," + pieces[ this.selectedPiece ].shape[ row ][ col ] );
                    return false;
                }
                // On a cell that already holds a placed piece, the new value plus the current sum
                // must be exactly 6.
                if ( board[ pieces[ this.selectedPiece ].row + row ][ pieces[ this.selectedPiece ].col + col ] != boardCopy[ pieces[ this.selectedPiece ].row + row ][ pieces[ this.selectedPiece ].col + col ] && pieces[ this.selectedPiece ].shape[ row ][ col ] != 0 && pieces[ this.selectedPiece ].shape[ row ][ col ] + boardCopy[ pieces[ this.selectedPiece ].row + row ][ pieces[ this.selectedPiece ].col + col ] != 6 ) {
                    System.out.println( "check false 444:" );
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Mode 4 check against an all-zero start: a cell whose sum is 5 is full, and a cell already
     * holding a piece accepts only a value that brings its sum to exactly 5, e.g. 2 on top of 3.
     */
    private boolean fitsTargetBoard() {
        for ( int row = 0; row < pieces[ this.selectedPiece ].height; ++row ) {
            for ( int col = 0; col < pieces[ this.selectedPiece ].width; ++col ) {
                if ( pieces[this.selectedPiece].shape[row][col] != 0 && boardCopy[ pieces[ this.selectedPiece ].row + row ][ pieces[ this.selectedPiece ].col + col ] == 5 ) {
                    System.out.println( "check false:" + row + "," + col + "," + pieces[ this.selectedPiece ].shape[ row ][ col ] );
                    return false;
                }
                if ( boardCopy[ pieces[ this.selectedPiece ].row + row ][ pieces[ this.selectedPiece ].col + col ] != 0 && pieces[ this.selectedPiece ].shape[ row ][ col ] != 0 && pieces[ this.selectedPiece ].shape[ row ][ col ] + boardCopy[ pieces[ this.selectedPiece ].row + row ][ pieces[ this.selectedPiece ].col + col ] != 5 ) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Inverse of placePieceOnBoard, so the piece's row, col and shape must be the ones it had when
     * it was added.
     */
    private void removePieceFromBoard( int piece ) {
        System.out.println( "put up!!" );
        for ( int index = 0; index < pieces[ piece ].height; ++index ) {
            for ( int index2 = 0; index2 < pieces[ piece ].width; ++index2 ) {
                boardCopy[ pieces[ piece ].row + index ][ pieces[ piece ].col + index2 ] -= pieces[piece].shape[index][index2];
            }
        }
    }

    /**
     * Adds every cell of the shape box, including zeros, at the piece's grid position.
     */
    private void placePieceOnBoard() {
        for ( int row = 0; row < pieces[ this.selectedPiece ].height; ++row ) {
            for ( int col = 0; col < pieces[ this.selectedPiece ].width; ++col ) {
                boardCopy[ pieces[ this.selectedPiece ].row + row ][ pieces[ this.selectedPiece ].col + col ] += pieces[ this.selectedPiece ].shape[ row ][ col ];
            }
        }
    }

    /**
     * Draws the selector mark under the selected tray slot.
     */
    private void paintSelectorMarks(Graphics graphics) {
        graphics.setClip(this.indicatorX[this.selectedPiece], 123, 7, 10);
        graphics.drawImage(this.game.uiImages[1], this.indicatorX[this.selectedPiece], 123, 20);
    }

    public void setStage(int stage) {
            this.stage = stage;
        }

    /**
     * Any non-zero action locks input until resetRound or resumeGame clears it.
     */
    private void setLastAction(int action) {
            this.frameCounter = 0;
            this.lastAction = action;
            if (this.lastAction != 0) {
                inputLocked = true;
            }
        }

    /**
     * Draws the timer box on every mode, the stage label at the bottom and, outside mode 4, the
     * left and centre boxes; mode 2 adds the best score and the current score.
     */
    private void paintHud(Graphics g) {
        g.setColor(0);
        TextBox.drawText(g, "\u65f6\u95f4", 100, 0, 20, 16691712, 0);

        // The timer box blinks when less than 30 seconds are left
        if (this.gameMode == 2 && this.elapsedTime < 30) {
            // Alternates each frame between a 28x5 box at (97, 13) and a 30x7 box at (96, 12) in a
            // different border colour.
            this.game.drawPanelRect(g, -(this.frameCounter % 2) + 97, -(this.frameCounter % 2) + 13, 28 + this.frameCounter % 2 * 2, 5 + this.frameCounter % 2 * 2, 8158591, 16711680);
        } else {
            this.game.drawPanelRect(g, 97, 13, 28, 5, 8158591, 0);
        }
        g.drawImage(this.game.uiImages[2], 2, this.panelBottom - 5, 20);
        g.drawImage(this.game.uiImages[3], 116, this.panelBottom - 5, 20);
        g.setColor(11927538);
        // Java keeps the sign of the dividend in %, so the two lines land between 2 pixels above
        // and 2 pixels below panelBottom and flicker from frame to frame.
        int offset = GameCanvas.random.nextInt();
        g.drawLine(13, this.panelBottom + offset % 2, 115, this.panelBottom + offset % 2);
        g.drawLine(13, this.panelBottom + offset % 3, 115, this.panelBottom + offset % 3);
        this.paintClock(g);
        g.setClip(0, 0, 128, 160);

        if (this.gameMode != 4) {
            if (this.gameMode == 2) {
                g.setColor(0);
                TextBox.drawText(g, "\u6700\u9ad8\u5206", 8, 0, 20, 16691712, 0);
                this.game.drawPanelRect(g, 6, 13, 30, 5, 16159378, 0);
            } else {
                g.setColor(0);
                TextBox.drawText(g, "\u5173\u5361", 8, 0, 20, 16691712, 0);
                this.game.drawPanelRect(g, 6, 13, 30, 5, 8158591, 0);
            }

            if (this.gameMode == 2) {
                g.setColor(0);
                TextBox.drawText(g, UiText.statLabels[0], 64, 0, 17, 16691712, 0);
                this.game.drawPanelRect(g, 48, 13, 35, 5, 8158591, 0);
            }
            this.game.drawPanelRect(g, 46, 147, 40, 12, 10478662, 0);
            g.setColor(0);
            TextBox.drawText(g, "\u5173\u5361", 50, 147, 20, 16691712, 0);
            TextBox.drawText(g, String.valueOf(this.stage), 74, 148, 20, 16691712, 0);

            if (this.gameMode == 2) {
                // Best score right-aligned at x 34 from row 0 of the digit strip; other modes draw
                // stage and level there instead.
                this.paintDigits(g, this.game.digitImage, 34, 13, this.highScore, 5, 5, 0);
            } else {
                this.paintStageNumber(g);
            }
        }
        if (this.gameMode == 3) {
            g.setClip(49, 13, 35, 7);
        } else if (this.gameMode == 2) {
            this.paintNumber(g, this.score, 78, 13);
        }
    }

    // Draws the time as mm:ss
    private void paintClock(Graphics g) {
        g.setColor(16777215);
        g.fillRect(97 + 14, 14, 1, 1);
        g.fillRect(97 + 14, 16, 1, 1);
        // Example: 125 seconds draws "5" ending at x 124, a padding "0" at 119, minutes "2" ending
        // at 111 and a padding "0" at 106, giving 02:05; the cap of 5999 keeps it at 99:59 at
        // most.
        this.paintDigits(g, this.game.digitImage, 97 + 27, 13, this.elapsedTime % 60, 5, 5, 1);

        if (this.elapsedTime % 60 < 10) {
            this.paintDigits(g, this.game.digitImage, 97 + 22, 13, 0, 5, 5, 1);
        }
        if (this.elapsedTime / 60 < 10) {
            this.paintDigits(g, this.game.digitImage, 97 + 9, 13, 0, 5, 5, 1);
        }
        this.paintDigits(g, this.game.digitImage, 97 + 14, 13, this.elapsedTime / 60, 5, 5, 1);
    }

    /**
     * Draws stage and level as two numbers with a short dash between them, e.g. stage 3
     * right-aligned at x 18 and level 12 at x 36, all clipped to the 30x7 box.
     */
    private void paintStageNumber(Graphics g) {
        g.setClip(10, 13, 30, 7);
        g.setColor(16777215);
        g.drawLine(19, 16, 23, 16);
        this.paintDigits(g, this.game.digitImage, 18, 13, this.stage, 5, 5, 1);

        this.paintDigits(g, this.game.digitImage, 36, 13, this.levelNo, 5, 5, 1);
    }

    /**
     * Draws the stage label and number with the font as plain text.
     */
    private void paintStageLabel(Graphics g) {
        g.setColor(0);
        g.drawString("\u5173\u5361", 60, 141, 17);
        g.drawString(String.valueOf(this.stage), 76, 141, 20);
    }

    /**
     * Right-aligned number from row 1 of the digit strip.
     */
    private void paintNumber(Graphics g, int digits, int right, int top) {
        this.paintDigits(g, this.game.digitImage, right, top, digits, 5, 5, 1);
    }

    // Draws a number right-aligned at (right, top) from a strip of digit glyphs
    public void paintDigits(Graphics g, Image image, int right, int top, int number, int width, int height, int row) {
        // The strip holds glyphs 0 to 9 side by side, width pixels each and height pixels per row.
        // Each pass clips one slot and shifts the strip left so that the digit number / divisor %
        // 10 shows, e.g. 305 right-aligned at 78 draws 5 at 73, 0 at 68 and 3 at 63.
        int divisor = 1;
        // Zero gets its own single glyph because the loop below would draw nothing for it;
        // negative numbers also skip the loop and draw nothing.
        if (number == 0) {
            g.setClip(right - width, top, width, height);
            g.drawImage(image, right - width, top - row * height, 20);
            return;
        }
        int digit = 0;
        while (number / divisor > 0) {
            g.setClip(right - (digit + 1) * width, top, width, height);
            g.drawImage(image, right - (digit + 1) * width - number / divisor % 10 * width, top - row * height, 20);
            divisor *= 10;
            digit++;
        }
    }
}
