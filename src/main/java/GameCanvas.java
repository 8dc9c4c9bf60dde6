/*
 * Runs the whole game on one full-screen canvas. A background thread only requests a repaint every
 * 35 ms, and paint picks a draw method by gameState; each of these methods draws one screen, reads
 * the last key and may change gameState for the next frame. Saved games and the chosen language
 * are kept through two MenuList objects. Texts come from resource files and are addressed by
 * index. In play, the board grid holds cell values: the player draws a trail out from a wall, and
 * closing it on a wall fills area and raises the percentage. Timers are millisecond stamps
 * compared each frame, and several of them are shared between screens through static and GameData
 * fields.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas and Runnable at once: the thread started in the constructor only drives repaints, while
 * all drawing, input handling and state changes run inside paint.
 */
public final class GameCanvas
  extends Canvas
  implements Runnable
{
  /**
   * Owning MIDlet, used to exit, to vibrate through its Display and to make the platform request.
   */
  public OlimpicPanic2008 owner;
  /**
   * True while the projectiles are out. tickTimer switches it at fixed seconds; while it is set,
   * drawPlaying and drawDeath move the projectiles instead of the walker.
   */
  public boolean firing = false;
  public Thread gameThread;
  /**
   * Number of GameData.enemies entries that are moved and drawn; the level intro and game over set
   * it to 0 and spawnEnemies sets it to 2 or 3.
   */
  public int enemyCount = 0;
  public String percentText = "";
  /**
   * Set to 25 on every intro frame, lifting the intro layout 25 pixels above the grid positions it
   * borrows.
   */
  public int introOffset = 0;
  public String livesText = "";
  /**
   * Index of the first saved entry on the current slot page (0, 4 or 8); added to selection to get
   * the absolute slot index.
   */
  public int menuOffset = 0;
  /**
   * Current screen; paint maps each value from 1 to 31 to a draw method. It starts at 1, the
   * loading screen.
   */
  public byte gameState = 1;
  public boolean quit = false;
  /**
   * Shared millisecond stamp. The loading, sound prompt, intro, game over, gallery, death and
   * medal screens time themselves with it, and during play updateEnemies resets it every 80 ms,
   * while drawTimerBar and checkTargetReached also set it.
   */
  private static long timeStamp;
  /**
   * Stamp for the 80 ms blink on the score screen.
   */
  private static long blinkTime = 0L;
  /**
   * Highlighted row or tile of the current screen. It is shared by all screens, so transitions
   * usually reset it or set it to the entry that led back.
   */
  public int selection = 0;
  /**
   * Column and row on the 2x3 theme grid. They persist between frames, and selection is derived
   * from them by handleThemeGridKeys.
   */
  public int gridCol = 0;
  public int gridRow = 0;
  /**
   * Walker start position for the first stage; moveWalker updates it from then on.
   */
  public int walkerX = 70;
  public int walkerY = 120;
  /**
   * Name of the text resource that loadTexts reads. It is set from the stored language or from the
   * highlighted row of the language list.
   */
  public String textSet = "Textos_es";
  /**
   * Last pressed key code. keyPressed sets it and keyReleased clears it to 0. Most handlers
   * overwrite it with -540 (the picture viewer with -580) once they have acted, so a held key acts
   * once there.
   */
  public int keyCode = 0;
  /**
   * Toggled every 80 ms on the score screen to switch the message between the two fonts.
   */
  public boolean blinkFlag = false;
  public TextReader textReader;
  public MenuList menuList;
  public MenuList languageList;
  /**
   * Play field, one byte per cell, mapRows by mapCols. It is allocated on the loading screen and
   * reset by each level intro. Besides the values listed at handleGameplayKeys, the fill uses 4,
   * 5, 7 and 8 as temporary marks.
   */
  public byte[][] board = null;
  /**
   * Cell where the current trail left the wall; restartTrail puts the player back there, and the
   * fill uses it as a fallback join point.
   */
  public int startRow = 0;
  public int startCol = 0;
  public int bonusDiff = 0;
  public String bonusDiffText = "";
  /**
   * Seconds left in the level, counted down by tickTimer and raised by fills and boxes. On the
   * game-over screen it is reused as the wipe frame counter.
   */
  public int timeLeft = 0;
  /**
   * Stamp of the last one-second tick. During the win blink the same field also paces the 300 ms
   * steps.
   */
  public long lastTick = 0L;
  /**
   * Stamp for the countdown bar's steps of tickMs.
   */
  public long barTimer = 0L;
  public SoundManager sound = null;
  /**
   * Cell the player is trying to enter; updateFill reads it afterwards to decide whether to move
   * the player to the join point.
   */
  public int cellCol = 0;
  public int cellRow = 0;
  /**
   * Direction the current trail started in; 0 means no trail is being drawn.
   */
  public byte moveDir = 0;
  /**
   * Cell the player stood on before the current step. It is updated only after each taken step, so
   * the trail checks can tell which neighbour was just left.
   */
  public int playerCol = 0;
  /**
   * Where the "+seconds" label rises from; set to the player position when a trail is closed.
   */
  public int popupX = 0;
  public int popupY = 0;
  public int playerRow = 0;
  /**
   * Direction of the latest move key: 1 down, 2 up, 3 left, 4 right. It is set even when the step
   * is refused.
   */
  public byte lastDir = 0;
  /**
   * Direction of the last step that added a trail cell. A step onto the trail exactly opposite to
   * it is taken back instead of costing a life.
   */
  public byte prevDir = 0;
  /**
   * True while no trail is being drawn; tickTimer then keeps the player glyph on "A".
   */
  public boolean atStart = true;
  /**
   * Stamp shared by moveWalker and moveProjectiles; only one of them runs in a given frame, chosen
   * by firing.
   */
  public long animStamp = 0L;
  /**
   * Cell the fill starts from, normally the walker's cell.
   */
  public int targetRow = 0;
  public int targetCol = 0;
  public String secondsText = " ";
  /**
   * Bottom edge of the top black bar and top edge of the bottom bar in the game-over wipe.
   */
  public int wipeTop = 0;
  public int wipeBottom = getHeight();
  public String minutesText = " ";
  /**
   * Number of lines produced by the last wrapText call; drawing loops and the help scroll limit
   * read it.
   */
  public int lineCount = 0;

  /**
   * Switches to full-screen mode and starts the thread that runs the repaint loop; resources are
   * loaded in run, not here.
   */
  public GameCanvas(OlimpicPanic2008 owner)
  {
    this.owner = owner;
    setFullScreenMode(true);
    gameThread = new Thread(this);
    gameThread.start();
  }

  /**
   * Creates the text reader, the two MenuList objects used for saved games and the stored
   * language, and the sound manager. It then requests a repaint every 35 ms until quit is set, and
   * leaving the loop exits the MIDlet.
   */
  public final void run()
  {
    textReader = new TextReader();
    menuList = new MenuList("Olimpic2008");
    languageList = new MenuList("Idioma_Olimpic");
    sound = new SoundManager();
    sound.init((byte) 4);
    // In debug builds the left soft-button image, drawn at x = -leftInset, sits 60 pixels further
    // left.
    if (GameData.debugBuild) {
      GameConfig.leftInset = 60;
    }
    while (!quit)
    {
      // The 35 ms sleep sets the frame rate to at most about 28 frames per second; the per-screen
      // timers work in milliseconds and do not depend on it.
      repaint();
      try { Thread.sleep(35L); } catch (InterruptedException e) {}
    }
    owner.exitMIDlet();
    gameThread = null;
  }

  /**
   * Only dispatches. Each draw method also reads keyCode and may change gameState, so a new screen
   * appears on the next repaint.
   */
  public final void paint(Graphics graphics)
  {
    switch (gameState)
    {
    case 1:
      drawLoading(graphics);
      return;
    case 2:
      drawSoundPrompt(graphics);
      return;
    case 3:
      drawList(graphics);
      return;
    case 4:
      // The grid gets the highest selectable tile index. State 4 allows one theme past those
      // completed, while state 26 allows only completed themes.
      drawThemeGrid(graphics, GameData.unlockedLevels);
      return;
    case 5:
      drawLevelIntro(graphics);
      return;
    case 6:
      drawPlaying(graphics);
      return;
    case 7:
      drawGameOver(graphics);
      return;
    case 8:
      drawScoreScreen(graphics);
      return;
    case 9:
      drawAllThemesDone(graphics);
      return;
    case 10:
      drawList(graphics);
      return;
    case 11:
      drawList(graphics);
      return;
    case 12:
      // State 12 draws nothing; it makes the platform request and ends the game loop.
      openUrl();
      return;
    case 13:
      drawRecords(graphics);
      return;
    case 14:
      drawHelp(graphics);
      return;
    case 15:
      drawCredits(graphics);
      return;
    case 16:
      drawList(graphics);
      return;
    case 17:
      drawNewGameSlots(graphics);
      return;
    case 18:
      drawNameEntry(graphics);
      return;
    case 19:
      drawContinueList(graphics);
      return;
    case 20:
      drawConfirm(graphics);
      return;
    case 21:
      drawSummary(graphics);
      return;
    case 22:
      drawList(graphics);
      return;
    case 23:
      drawList(graphics);
      return;
    case 24:
      drawList(graphics);
      return;
    case 25:
      drawList(graphics);
      return;
    case 26:
      drawThemeGrid(graphics, GameData.unlockedLevels - 1);
      return;
    case 27:
      drawGalleryPicture(graphics);
      return;
    case 28:
      drawLowTimeMedal(graphics);
      return;
    case 29:
      drawDeath(graphics);
      return;
    case 30:
      drawSlotOptions(graphics);
      return;
    case 31:
      drawLanguageList(graphics);
      break;
    default:
      break;
    }
  }

  /**
   * Clears the whole canvas: white on the loading screen, black elsewhere.
   */
  private void fillBackground(Graphics graphics)
  {
    graphics.setColor(1 == gameState ? 16777215 : 0);
    graphics.fillRect(0, 0, getWidth(), getHeight());
  }

  // Language selection screen: each language takes three entries (name, caption, text set).
  private void drawLanguageList(Graphics graphics)
  {
    // Redrawn every frame. idx steps over the six language triples, and the triple at selection *
    // 3 is highlighted with its caption on the button above the list.
    graphics.drawImage(GameData.backgroundImage, 0, 0, 20);
    int y = GameConfig.listTop;
    for (int idx = 0; idx < 18; idx += 3)
    {
      if (idx == selection * 3)
      {
        int split;
        // The caption must contain a space, because the scan stops only there. Its two halves
        // alternate as blinkPhase flips each second.
        for (split = 0; GameData.languages[idx + 1].charAt(split) != ' '; split++) {}
        graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, GameConfig.listTop - 20, 20);
        if (GameData.blinkPhase)
        {
          TextRenderer.drawText(graphics, (getWidth() >> 1) - 8, GameConfig.listTop - 20, 1, GameData.fontWhite, GameData.languages[idx + 1].substring(0, split), GameData.glyphWidths, GameData.glyphChars, 8);
        }
        else
        {
          TextRenderer.drawText(graphics, (getWidth() >> 1) - 8, GameConfig.listTop - 20, 1, GameData.fontWhite, GameData.languages[idx + 1].substring(split, GameData.languages[idx + 1].length()), GameData.glyphWidths, GameData.glyphChars, 8);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, y, 20);
        TextRenderer.drawText(graphics, (getWidth() >> 1) - 8, y, 1, GameData.fontWhite, GameData.languages[idx], GameData.glyphWidths, GameData.glyphChars, 8);
        // Highlighting a language already makes it the text set that confirmSelection state 31
        // loads and stores.
        textSet = GameData.languages[idx + 2];
      }
      else
      {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, y, 20);
        TextRenderer.drawText(graphics, (getWidth() >> 1) - 8, y, 1, GameData.fontBlue, GameData.languages[idx], GameData.glyphWidths, GameData.glyphChars, 8);
      }
      y += GameConfig.rowGap;
    }
    graphics.drawImage(GameData.buttonImage, GameConfig.screenWidth - GameConfig.rightInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, GameConfig.screenWidth - 5, GameConfig.buttonY, 8, GameData.fontWhite, "OK", GameData.glyphWidths, GameData.glyphChars, 8);
    // The back button is drawn only when a language is stored, matching handleSelectInput, where
    // left soft in state 31 acts only when hasLanguage is set.
    if (GameData.hasLanguage)
    {
      graphics.drawImage(GameData.buttonImage, -GameConfig.leftInset, GameConfig.buttonY, 20);
      TextRenderer.drawText(graphics, 1, GameConfig.buttonY, 4, GameData.fontWhite, GameData.texts[7], GameData.glyphWidths, GameData.glyphChars, 8);
    }
    if (System.currentTimeMillis() - GameData.blinkStamp >= 1000L)
    {
      GameData.blinkStamp = System.currentTimeMillis();
      GameData.blinkPhase = !GameData.blinkPhase;
    }
    // pageCount 1 and maxSelection 5 make six selectable rows.
    handleSelectInput(1, 5);
  }

  /**
   * First screen. It loads the shared menu images and shows the logo for 3 s, then loads the
   * language table and either the stored language's texts (state 2) or opens the language list
   * (state 31).
   */
  private void drawLoading(Graphics graphics)
  {
    // The body runs once when loading succeeds, since it repeats only while the logo image is
    // still null.
    while (GameData.logoImage == null)
    {
      try
      {
        GameData.logoImage = Image.createImage("/" + GameConfig.assetDir + "/kitmaker.png");
        GameData.backgroundImage = Image.createImage("/" + GameConfig.assetDir + "/fondo2.png");
        GameData.fontWhite = Image.createImage("/" + GameConfig.assetDir + "/letras1.png");
        GameData.fontBlue = Image.createImage("/" + GameConfig.assetDir + "/letras2.png");
        GameData.backgroundImage3 = Image.createImage("/" + GameConfig.assetDir + "/fondo3.png");
        GameData.buttonImage = Image.createImage("/" + GameConfig.assetDir + "/boton_menu.png");
      }
      catch (IOException e) {}
      // The 3 s logo time counts from here.
      timeStamp = System.currentTimeMillis();
      // The board is allocated here, before any level can use it.
      board = new byte[GameConfig.mapRows][GameConfig.mapCols];
      fillBackground(graphics);
      graphics.drawImage(GameData.logoImage, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    if (System.currentTimeMillis() - timeStamp >= 3000L)
    {
      gameState = 2;
      GameData.logoImage = null;
      // Reading the stored language list also provides languageList.count, which decides the
      // branch below.
      String[] savedLanguage = languageList.getItems();
      // The language table is loaded in both branches, because the language list screen needs it.
      GameData.languages = loadTexts("Languages");
      if (languageList.count != 0)
      {
        GameData.hasLanguage = true;
        // The first stored item is the text set name that confirmSelection state 31 saved.
        textSet = savedLanguage[0];
        // Debug builds load an alternative alphabet and text set and rebuild the keypad letters
        // from that alphabet.
        if (GameData.debugBuild)
        {
          try
          {
            GameData.glyphChars = loadAlphabet("pola");
          }
          catch (Exception e)
          {
            System.out.println("fallo");
          }
          textSet = "Textos_ru";
          fillKeyLetters();
        }
        gameState = 2;
        try
        {
          GameData.texts = loadTexts(textSet);
        }
        catch (Exception e)
        {
          System.out.println(textSet);
        }
      }
      else
      {
        // No stored language: the player must pick one first, and confirmSelection state 31 then
        // continues to the sound prompt.
        gameState = 31;
        GameData.hasLanguage = false;
        if (GameData.debugBuild)
        {
          GameData.hasLanguage = true;
          try
          {
            GameData.glyphChars = loadAlphabet("pola");
          }
          catch (Exception e)
          {
            System.out.println("fallo");
          }
          textSet = "Textos_ru";
          fillKeyLetters();
          gameState = 2;
          try
          {
            GameData.texts = loadTexts(textSet);
          }
          catch (Exception e)
          {
            System.out.println(textSet);
          }
        }
      }
    }
  }

  // Fills the keypad character table (keys 2..9) from row 5 of the loaded alphabet.
  private static void fillKeyLetters()
  {
    // index walks row 5 of the alphabet left to right, skipping entry 6. Key 2 gets entries 0 to
    // 3, key 3 gets 4, 5, 7 and 8, and key 9 ends on entry 32, the last of the 33 columns.
    int index = 0;
    for (byte key = 2; key < 10; key++)
    {
      for (byte slot = 0; slot < 4; slot++)
      {
        GameData.keyLetters[key][slot] = GameData.glyphChars[5][index];
        if (++index == 6) index++;
      }
    }
  }

  /**
   * Reads /Texto/Alfabeto.txt into a 7 by 33 char table, one character per text line; a line
   * holding only "}" ends a row. Rows 0 to 5 are filled and reading stops at the sixth "}". On
   * IOException the table read so far is returned.
   */
  private char[][] loadAlphabet(String name)
  {
    int col = 0;
    int lineNo = 2;
    char[][] table = new char[7][33];
    String fileName = "Alfabeto";
    int rowIndex = 0;
    try
    {
      InputStream in = getClass().getResourceAsStream("/Texto/" + fileName + ".txt");
      textReader.load(null, in, 100, 900);
      // Reading skips the reader's first two entries and ends at the first missing one.
      for (; textReader.line(lineNo) != null; lineNo++)
      {
        if (textReader.line(lineNo).equals("}"))
        {
          // After a "}" the next row starts, and lineNo is advanced past the brace so the
          // character stored comes from the entry after it.
          if (++rowIndex > 5) break;
          col = 0;
          lineNo++;
        }
        table[rowIndex][col] = textReader.line(lineNo).charAt(0);
        col++;
      }
      in.close();
      return table;
    }
    catch (IOException e) {}
    return table;
  }

  /**
   * Sound on/off prompt (state 2), shown after language setup. Left and right flip the setting
   * through handleSelectInput, and confirming opens the main menu with its tune.
   */
  private void drawSoundPrompt(Graphics graphics)
  {
    // Loads the game images once. The bar and indicator images are dropped again right after
    // GameView.initBoard, which has drawn them into the board image.
    while (GameData.logoImage == null)
    {
      try
      {
        GameData.logoImage = Image.createImage("/" + GameConfig.assetDir + "/fondo1.png");
        GameData.barGreen = Image.createImage("/" + GameConfig.assetDir + "/Barra_Verde.png");
        GameData.barOrange = Image.createImage("/" + GameConfig.assetDir + "/Barra_Naranja.png");
        GameData.barRed = Image.createImage("/" + GameConfig.assetDir + "/Barra_Roja.png");
        GameData.timeIndicator = Image.createImage("/" + GameConfig.assetDir + "/barra_indicador_tiempo.png");
        GameData.percentIndicator = Image.createImage("/" + GameConfig.assetDir + "/barra_indicador_porcentaje.png");
        GameData.pointsIndicator = Image.createImage("/" + GameConfig.assetDir + "/barra_indicador_puntos.png");
        GameData.windowImage = Image.createImage("/" + GameConfig.assetDir + "/ventana_juego.png");
        GameData.timeBar = Image.createImage("/" + GameConfig.assetDir + "/barra_tiempo.png");
        GameData.bombIcon = Image.createImage("/" + GameConfig.assetDir + "/bomba_icono.png");
        GameData.lifeIcon = Image.createImage("/" + GameConfig.assetDir + "/vida_icono.png");
        GameData.tileCover = Image.createImage("/" + GameConfig.assetDir + "/Tile_tapar_imagenes.png");
        GameData.playerImage = Image.createImage("/" + GameConfig.assetDir + "/protagonista.png");
      }
      catch (IOException e)
      {
        System.out.println("HEEElloo");
      }

      // Visit marks for the burning fuse; 1 marks a trail cell the fuse path has already covered.
      GameData.visitMap = new byte[GameConfig.mapRows][GameConfig.mapCols];
      for (byte r = 0; r < GameConfig.mapRows; r++) {
        for (byte c = 0; c < GameConfig.mapCols; c++) {
          GameData.visitMap[r][c] = 0;
        }
      }
      // Four projectile objects, created once here and reused for every level.
      for (int k = 0; k < 4; k++) {
        GameData.players[k] = new Player();
      }
      // When GameData.loaded is set, the 3 s wait below counts from the end of this loading.
      timeStamp = System.currentTimeMillis();
      GameData.gameView.initBoard();

      GameData.barGreen = null;
      GameData.barOrange = null;
      GameData.barRed = null;
      GameData.timeIndicator = null;
      GameData.percentIndicator = null;
      GameData.pointsIndicator = null;
      GameData.windowImage = null;
      GameData.timeBar = null;
      GameData.bombIcon = null;
      GameData.lifeIcon = null;
      System.gc();
      fillBackground(graphics);
    }

    // Text 39 is shown while sound is on and text 40 while it is off; a left or right press flips
    // soundOn, and the next frame shows the other text.
    String str = GameData.soundOn ? GameData.texts[39] : GameData.texts[40];
    graphics.drawImage(GameData.logoImage, 0, 0, 20);
    // With GameData.loaded set, the prompt is not drawn; only the background shows, and after 3 s
    // the main menu opens.
    if (!GameData.loaded)
    {
      graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, GameConfig.titleY, 20);
      graphics.setColor(16777215);
      graphics.fillTriangle(GameConfig.leftArrowBaseX, GameConfig.arrowTopY, GameConfig.leftArrowTipX, GameConfig.arrowMidY, GameConfig.leftArrowBaseX, GameConfig.arrowBottomY);
      graphics.fillTriangle(GameConfig.rightArrowBaseX, GameConfig.arrowTopY, GameConfig.rightArrowTipX, GameConfig.arrowMidY, GameConfig.rightArrowBaseX, GameConfig.arrowBottomY);
      TextRenderer.drawText(graphics, GameConfig.screenWidth / 2, GameConfig.titleY, 1, GameData.fontWhite, str, GameData.glyphWidths, GameData.glyphChars, 8);
      graphics.drawImage(GameData.buttonImage, GameConfig.screenWidth - GameConfig.rightInset, GameConfig.buttonY, 20);
      TextRenderer.drawText(graphics, GameConfig.screenWidth - 5, GameConfig.buttonY, 8, GameData.fontWhite, GameData.texts[6], GameData.glyphWidths, GameData.glyphChars, 8);
    }
    // pageCount 0 and maxSelection 0 keep selection at 0 on this screen.
    handleSelectInput(0, 0);
    if (GameData.loaded && System.currentTimeMillis() - timeStamp >= 3000L)
    {
      gameState = 3;
    }
  }

  /**
   * Shared list screen for states 3, 10, 11, 16, 22, 23, 24 and 25. It draws only while menuDirty
   * is set. The item texts are built once per visit into GameData.menuItems, which callers set to
   * null to force a rebuild, for example after a language or sound change.
   */
  private void drawList(Graphics graphics)
  {
    int y = GameConfig.listY;
    int first = 0;
    if (GameData.menuDirty)
    {
      // Entered after menuItems was set to null. buildChoices fills it for every state that uses
      // this method, so the body runs once.
      while (GameData.menuItems == null)
      {
        menuList.getItems();
        fillBackground(graphics);
        graphics.drawImage(GameData.backgroundImage, 0, 0, 20);
        switch (gameState)
        {
        case 3:
          // Main menu: six entries starting at text 0.
          buildChoices(6, 0);
          break;
        case 10:
          // Pause menu, starting at text 26; entry 1 is replaced by the text for the current sound
          // state.
          buildChoices(5, 26);
          if (GameData.soundOn) {
            GameData.menuItems[1] = GameData.texts[39];
          } else {
            GameData.menuItems[1] = GameData.texts[40];
          }
          break;
        case 11:
          buildChoices(3, 32);
          break;
        case 16:
          buildChoices(2, 39);
          break;
        case 22:
          // Options: the sound and vibration entries show their current state, and the language
          // entry (text 37) is offered only outside debug builds.
          buildChoices(GameData.debugBuild ? 2 : 3, 36);
          if (GameData.soundOn) {
            GameData.menuItems[0] = GameData.texts[39];
          } else {
            GameData.menuItems[0] = GameData.texts[40];
          }
          if (GameData.vibrateOn) {
            GameData.menuItems[1] = GameData.texts[58];
          } else {
            GameData.menuItems[1] = GameData.texts[59];
          }
          if (!GameData.debugBuild)
          {
            GameData.menuItems[2] = GameData.texts[37];
          }
          break;
        case 23:
          buildChoices(2, 58);
          break;
        case 24:
          buildChoices(3, 55);
          break;
        case 25:
          // The second entry, which opens the picture grid (state 26), is offered only once a
          // theme is unlocked.
          if (GameData.unlockedLevels >= 1)
          {
            buildChoices(2, 53);
          }
          else
          {
            buildChoices(1, 53);
          }
          break;
        default:
          break;
        }
      }
      // Without saved games the first entry replaces the second and the list starts one lower.
      if (menuList.count == 0 && gameState == 3)
      {
        // With six items this shows items 0, 2, 3, 4 and 5, and confirmSelection state 3 adds one
        // to selection to match.
        GameData.menuItems[1] = GameData.menuItems[0];
        first = 1;
      }
      // The difficulty list gets a header button with text 38 above its first row.
      if (gameState == 24)
      {
        graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, y - GameConfig.listGap, 20);
        TextRenderer.drawText(graphics, GameConfig.screenWidth / 2, y - GameConfig.listGap, 1, GameData.fontWhite, GameData.texts[38], GameData.glyphWidths, GameData.glyphChars, 8);
      }

      for (int idx = first; idx < GameData.menuItems.length; idx++)
      {
        // The highlighted row uses the white font and the others the blue one.
        if (idx == selection + first)
        {
          graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
          graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, y - GameConfig.selectOffset, 20);
          TextRenderer.drawText(graphics, GameConfig.screenWidth / 2, y, 1, GameData.fontWhite, GameData.menuItems[idx], GameData.glyphWidths, GameData.glyphChars, 7);
        }
        else
        {
          graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
          graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, y - GameConfig.selectOffset, 20);
          TextRenderer.drawText(graphics, GameConfig.screenWidth / 2, y, 1, GameData.fontBlue, GameData.menuItems[idx], GameData.glyphWidths, GameData.glyphChars, 7);
        }
        y += GameConfig.rowGap;
      }
      graphics.drawImage(GameData.buttonImage, GameConfig.screenWidth - GameConfig.rightInset, GameConfig.buttonY, 20);
      TextRenderer.drawText(graphics, GameConfig.screenWidth - 5, GameConfig.buttonY, 8, GameData.fontWhite, GameData.texts[6], GameData.glyphWidths, GameData.glyphChars, 8);

      // The left soft button is shown except on the main menu, the pause menu and the difficulty
      // list of a new game; on the records path (fromIntro) it is shown.
      if (gameState != 3 && gameState != 10 && (gameState != 24 || GameData.fromIntro && gameState == 24))
      {
        graphics.drawImage(GameData.buttonImage, -GameConfig.leftInset, GameConfig.buttonY, 20);
        TextRenderer.drawText(graphics, 1, GameConfig.buttonY, 4, GameData.fontWhite, GameData.texts[7], GameData.glyphWidths, GameData.glyphChars, 8);
      }
      GameData.menuDirty = false;
    }
    // Example: six main-menu items with no saves leave five rows, so the highest selection is 6 -
    // 2 = 4. Otherwise it is the item count minus one.
    handleSelectInput(1, GameData.menuItems.length - (first == 1 ? 2 : 1));
  }

  /**
   * Grid of six theme tiles (states 4 and 26). Tiles up to index unlocked are coloured as open and
   * later ones black, and the selected tile is white with its label above the grid. Navigation
   * happens in handleThemeGridKeys.
   */
  private void drawThemeGrid(Graphics graphics, int unlocked)
  {
    int x = GameConfig.gridX;
    int y = GameConfig.gridY;
    fillBackground(graphics);

    // Releases play images to make room, then loads the six tile images and the menu background,
    // which the intro released. The loop repeats while either image is still missing.
    while (GameData.selectImages[0] == null || GameData.backgroundImage == null)
    {
      GameData.backgroundImage3 = null;
      GameData.medalImage = null;
      for (byte k = 0; k < 6; k++) {
        GameData.explodeImages[k] = null;
      }
      GameData.lifeSymbol = null;
      GameData.boxImage = null;
      for (byte k = 0; k < 2; k++) {
        GameData.fuseImages[k] = null;
      }
      System.gc();
      try
      {
        for (byte k = 0; k < 6; k++)
        {
          GameData.selectImages[k] = Image.createImage("/" + GameConfig.assetDir + "/seleccion_" + k + ".png");
        }
        GameData.backgroundImage = Image.createImage("/" + GameConfig.assetDir + "/fondo2.png");
      }
      catch (IOException e) {}
    }

    // Labels are texts 8 to 13. confirmSelection state 31 sets them to null so that a new language
    // rebuilds them.
    while (GameData.menuLabels == null)
    {
      GameData.menuLabels = new String[6];
      for (byte k = 0; k < 6; k++) {
        GameData.menuLabels[k] = GameData.texts[k + 8];
      }
    }
    graphics.drawImage(GameData.backgroundImage, 0, 0, 20);
    for (byte k = 0; k < GameConfig.themeCount; k++)
    {
      // Tiles 1 and 4, the middle column, sit 20 pixels lower.
      int shift = k != 1 && k != 4 ? 0 : 20;
      int color;
      if (k == selection)
      {
        graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, GameConfig.selectY - GameConfig.selectOffset, 20);
        // Labels longer than 15 characters are shown one half at a time, split at the first space
        // and switching each second.
        if (GameData.menuLabels[selection].length() > 15)
        {
          int split;
          for (split = 0; GameData.menuLabels[selection].charAt(split) != ' '; split++) {}
          if (GameData.blinkPhase)
          {
            TextRenderer.drawText(graphics, GameConfig.screenWidth / 2 - 8, GameConfig.selectY, 1, GameData.fontWhite, GameData.menuLabels[k].substring(0, split), GameData.glyphWidths, GameData.glyphChars, 8);
          }
          else
          {
            TextRenderer.drawText(graphics, GameConfig.screenWidth / 2 - 8, GameConfig.selectY, 1, GameData.fontWhite, GameData.menuLabels[k].substring(split, GameData.menuLabels[selection].length()), GameData.glyphWidths, GameData.glyphChars, 8);
          }
        }
        else
        {
          TextRenderer.drawText(graphics, GameConfig.screenWidth / 2 - 8, GameConfig.selectY, 1, GameData.fontWhite, GameData.menuLabels[k], GameData.glyphWidths, GameData.glyphChars, 8);
        }
        graphics.setClip(0, 0, GameConfig.screenWidth, getHeight());
        color = 16777215;
      }
      else if (k <= unlocked)
      {
        color = 2913812;
      }
      else
      {
        color = 0;
      }
      graphics.setColor(color);
      // The colour shows through a rectangle inset by 3 pixels under the tile image.
      graphics.fillRect(x + 3, y + 3 + shift, GameData.selectImages[k].getWidth() - 6, GameData.selectImages[k].getHeight() - 6);
      graphics.drawImage(GameData.selectImages[k], x, y + shift, 20);
      x += GameConfig.columnGap;
      // After the third tile, drawing continues on the second row at gridY2.
      if (k == 2)
      {
        x = GameConfig.gridX;
        y = GameConfig.gridY2;
      }
    }
    graphics.drawImage(GameData.buttonImage, -GameConfig.leftInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, 1, GameConfig.buttonY, 4, GameData.fontWhite, GameData.texts[7], GameData.glyphWidths, GameData.glyphChars, 8);
    graphics.drawImage(GameData.buttonImage, GameConfig.screenWidth - GameConfig.rightInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, GameConfig.screenWidth - 5, GameConfig.buttonY, 8, GameData.fontWhite, GameData.texts[6], GameData.glyphWidths, GameData.glyphChars, 8);
    if (System.currentTimeMillis() - GameData.blinkStamp >= 1000L)
    {
      GameData.blinkStamp = System.currentTimeMillis();
      GameData.blinkPhase = !GameData.blinkPhase;
    }
    handleThemeGridKeys(unlocked);
  }

  /**
   * Stage intro (state 5). On the first frame after restartPending it resets the level and loads
   * the stage's images. It then shows the theme tile and a waiting line with growing dots until
   * fadeAngle runs out and play (state 6) begins.
   */
  private void drawLevelIntro(Graphics graphics)
  {
    // restartPending is cleared inside the body, so the reset runs once per stage start.
    while (GameData.restartPending)
    {
      fillBackground(graphics);
      GameData.medalImage = null;
      for (byte k = 0; k < 2; k++) {
        GameData.fuseImages[k] = null;
      }
      for (byte k = 0; k < 6; k++) {
        GameData.explodeImages[k] = null;
      }
      GameData.backgroundImage3 = null;
      System.gc();

      GameData.restartPending = false;
      firing = false;
      lastTick = System.currentTimeMillis();
      // timeLeft gets the level length set with the difficulty: 120, 90 or 60 s.
      timeLeft = GameData.levelTime;
      GameData.countdown = GameConfig.defaultTime;
      // The countdown bar loses one step every 2000 ms in drawTimerBar.
      GameData.tickMs = 2000;
      GameData.lives = 3;
      GameData.prevLives = 3;

      // Border cells start as walls (2), the inside as free cells (0).
      for (byte r = 0; r < GameConfig.mapRows; r++) {
        for (byte c = 0; c < GameConfig.mapCols; c++)
        {
          board[r][c] = r != 0 && c != 0 && c != GameConfig.mapCols - 1 && r != GameConfig.mapRows - 1 ? (byte) 0 : (byte) 2;
        }
      }

      GameData.bonusMode = false;
      // levelReady makes drawPlaying render the board and score it on the first play frame.
      GameData.levelReady = true;
      GameData.bonusPoints = 0;
      GameData.lastBonus = 0;
      enemyCount = 0;
      GameData.percent = 0;
      GameData.lastPercent = 0;
      GameConfig.playerX = GameConfig.originX;
      GameConfig.playerY = GameConfig.originY;
      startCol = 0;
      startRow = 0;
      // worldIndex counts the three stages of a theme down from 2. Stage index 2 loads picture _01
      // with two boxes, 1 loads _02 with three, and 0 loads _03 with four; the box positions come
      // from slices 0-1, 2-4 and 5-8 of the start tables.
      switch (GameData.worldIndex) {
      case 0:
        GameData.boxCount = 4;
        for (int k = 0; k < GameData.boxCount; k++) {
          GameData.sprites[k] = new Sprite();
          GameData.sprites[k].setPosition(GameConfig.boxStartX[k + 5], GameConfig.boxStartY[k + 5]);
        }
        try
        {
          while (GameData.levelImage == null)
          {
            GameData.levelImage = Image.createImage("/" + GameConfig.assetDir + "/imagen_" + GameData.themeIndex + "_03.png");
          }
        }
        catch (Exception e) {}
        break;
      case 1:
        GameData.boxCount = 3;
        for (int k = 0; k < GameData.boxCount; k++) {
          GameData.sprites[k] = new Sprite();
          GameData.sprites[k].setPosition(GameConfig.boxStartX[k + 2], GameConfig.boxStartY[k + 2]);
        }
        try
        {
          while (GameData.levelImage == null)
          {
            GameData.levelImage = Image.createImage("/" + GameConfig.assetDir + "/imagen_" + GameData.themeIndex + "_02.png");
          }
        }
        catch (Exception e) {}
        break;
      case 2:
        GameData.boxCount = 2;
        for (int k = 0; k < GameData.boxCount; k++) {
          GameData.sprites[k] = new Sprite();
          GameData.sprites[k].setPosition(GameConfig.boxStartX[k], GameConfig.boxStartY[k]);
        }
        try
        {
          // Only the first stage loads the walker, enemy and projectile images and the box and
          // life images; later stages reuse them. confirmSelection state 4 clears them when a
          // theme is chosen, so this loop loads the new theme's set.
          while (GameData.levelImage == null || GameData.walker == null || GameData.enemyImageSmall == null)
          {
            GameData.lifeSymbol = Image.createImage("/" + GameConfig.assetDir + "/vida_simbolo.png");
            GameData.boxImage = Image.createImage("/" + GameConfig.assetDir + "/box3.png");
            GameData.walker = new Walker("/" + GameConfig.assetDir + "/enemigo_" + GameData.themeIndex + ".png");
            GameData.levelImage = Image.createImage("/" + GameConfig.assetDir + "/imagen_" + GameData.themeIndex + "_01.png");
            GameData.enemyImageSmall = Image.createImage("/" + GameConfig.assetDir + "/enemigo_" + GameData.themeIndex + "_pequeno.png");
            GameData.projectileImage = Image.createImage("/" + GameConfig.assetDir + "/Proyectiles_" + GameData.themeIndex + ".png");
          }
        }
        catch (Exception e)
        {
          System.out.println(GameData.themeIndex);
        }
        break;
      default:
        break;
      }

      // Each projectile gets one of the directions 1 to 4.
      for (int k = 0; k < 4; k++) {
        GameData.players[k].setDirection(k + 1);
      }
      // The walker starts in a random direction from 1 to 4 at its stored position.
      GameData.walker.direction = pickRandom(1, 4);
      GameData.walker.setPosition(walkerX, walkerY);
    }

    introOffset = 25;
    graphics.drawImage(GameData.backgroundImage, 0, 0, 20);
    graphics.setColor(16777215);
    graphics.fillRect(GameConfig.gridX + GameConfig.columnGap + 3, GameConfig.gridY2 - introOffset, GameData.selectImages[selection].getWidth() - 6, GameData.selectImages[selection].getHeight() - 6);
    graphics.drawImage(GameData.selectImages[selection], GameConfig.gridX + GameConfig.columnGap, GameConfig.gridY2 - introOffset - 3, 20);
    graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, GameConfig.selectY - introOffset - 3, 20);
    if (GameData.menuLabels[selection].length() > 15)
    {
      int split;
      for (split = 0; GameData.menuLabels[selection].charAt(split) != ' '; split++) {}
      if (GameData.blinkPhase)
      {
        TextRenderer.drawText(graphics, GameConfig.screenWidth / 2 - 8, GameConfig.selectY - introOffset - 3, 1, GameData.fontWhite, GameData.menuLabels[selection].substring(0, split), GameData.glyphWidths, GameData.glyphChars, 8);
      }
      else
      {
        TextRenderer.drawText(graphics, GameConfig.screenWidth / 2 - 8, GameConfig.selectY - introOffset - 3, 1, GameData.fontWhite, GameData.menuLabels[selection].substring(split, GameData.menuLabels[selection].length()), GameData.glyphWidths, GameData.glyphChars, 8);
      }
    }
    else
    {
      drawLabel(graphics, GameConfig.screenWidth / 2 - 8, GameConfig.selectY - introOffset - 3, GameData.menuLabels[selection]);
    }

    graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, GameConfig.timerY, 20);
    drawLabel(graphics, GameConfig.screenWidth / 2 - 8, GameConfig.timerY, GameData.texts[14]);
    TextRenderer.drawText(graphics, GameConfig.screenWidth / 2 + 30, GameConfig.timerY, 4, GameData.fontWhite, GameData.dotsText, GameData.glyphWidths, GameData.glyphChars, 8);

    // Every 500 ms the dots grow, the label halves alternate and fadeAngle drops by 45. Once it
    // has been reset to 360, nine steps (about 4.5 s) bring it to -45, and play begins.
    if (System.currentTimeMillis() - timeStamp >= 500L)
    {
      timeStamp = System.currentTimeMillis();
      barTimer = System.currentTimeMillis();
      GameData.blinkPhase = !GameData.blinkPhase;
      GameData.dotsText = GameData.dotsText + ".";
      // The dots cycle through ".", ".." and "...".
      if (GameData.dotsText.equals("....")) {
        GameData.dotsText = ".";
      }
      GameData.fadeAngle -= 45;
      if (GameData.fadeAngle == -45)
      {
        GameData.fadeAngle = 360;
        gameState = 6;
        GameData.backgroundImage = null;
        GameData.gameView.drawCover();
      }
    }
  }

  /**
   * True if any box of the stage overlaps the player's current position; the movement code uses it
   * to refuse a step.
   */
  private static boolean anyBoxOverlapsPlayer() {
    for (int k = 0; k < GameData.boxCount; k++) {
      if (GameData.sprites[k].overlapsPlayer()) return true;
    }
    return false;
  }

  /**
   * Closing screen (state 9), shown when theme 6 is first completed. On every frame it rewrites
   * the player's saved entry with the unlock count and total, then shows text 42 wrapped. After
   * about 4 s it opens list 25.
   */
  private void drawAllThemesDone(Graphics graphics)
  {
    while (GameData.backgroundImage3 == null)
    {
      try
      {
        GameData.backgroundImage3 = Image.createImage("/" + GameConfig.assetDir + "/fondo3.png");
      } catch (IOException e) {}
    }
    graphics.drawImage(GameData.backgroundImage3, 0, 0, 20);

    String[] entries = menuList.getItems();
    int count = menuList.count;
    menuList.clear();
    String prefix = "";
    switch (GameData.difficulty) {
    case 0: prefix = "0"; break;
    case 1: prefix = "1"; break;
    case 2: prefix = "2"; break;
    default: break;
    }
    String levels = String.valueOf(GameData.unlockedLevels);
    String score = String.valueOf(GameData.totalScore);

    // Saved entries are "<difficulty><levels><score>,<name>"; rewrite the current player's entry.
    for (int n = 0; n < count; n++)
    {
      int comma;
      for (comma = 0; entries[n].charAt(comma) != ','; comma++) {}
      comma++;
      String name = entries[n].substring(comma, entries[n].length());
      if (name.equals(GameData.playerName))
      {
        // Each entry must contain a comma, and the name is everything after the first one.
        // Example: difficulty 1, 6 themes and 4200 points are stored as "164200,ANA" for ANA.
        menuList.add(prefix + levels + score + "," + name);
      }
      else
      {
        menuList.add(entries[n]);
      }
    }

    int itemY = GameConfig.allDoneY;
    String[] textBuf = new String[20];
    textBuf[0] = GameData.texts[42];
    // wrapText sets lineCount, which bounds the loop below; lines are drawn 17 pixels apart.
    textBuf = wrapText(textBuf, GameConfig.wrapWidth, 1);
    for (int n = 0; n < lineCount; n++)
    {
      TextRenderer.drawText(graphics, GameConfig.screenWidth / 2 - 7, itemY, 1, GameData.fontWhite, textBuf[n].trim(), GameData.glyphWidths, GameData.glyphChars, 8);
      itemY += 17;
    }

    // timeStamp was set by confirmSelection state 21 when this screen was entered.
    if (System.currentTimeMillis() - timeStamp >= 4050L)
    {
      timeStamp = System.currentTimeMillis();
      selection = 0;
      GameData.menuItems = null;
      gameState = 25;
    }
  }

  /**
   * Picture viewer (state 27). It shows a completed theme's stage picture, revealed from the left,
   * together with the stage number. Left and right switch between the three stages, and left soft
   * returns to the grid.
   */
  private void drawGalleryPicture(Graphics graphics)
  {
    String stage = "0";
    // Setup runs on the frame after each stage change, because the key handler sets revealStep
    // back to 0.
    if (GameData.revealStep == 0)
    {
      while (GameData.backgroundImage3 == null)
      {
        try
        {
          GameData.backgroundImage3 = Image.createImage("/" + GameConfig.assetDir + "/fondo3.png");
        } catch (IOException e) {}
      }
      graphics.drawImage(GameData.backgroundImage3, 0, 0, 20);
      timeStamp = System.currentTimeMillis();
      GameData.scrollX = 0;
      // The reveal widens by maxWidth / 15 per frame; for example, a maxWidth of 150 gives steps
      // of 10 pixels.
      GameData.scrollStep = GameConfig.maxWidth / 15;

      graphics.setColor(16777215);
      graphics.fillTriangle(GameConfig.triLeftX1, GameConfig.triLeftY1, GameConfig.triLeftX2, GameConfig.triLeftY2, GameConfig.triLeftX3, GameConfig.triLeftY3);
      graphics.fillTriangle(GameConfig.triRightX1, GameConfig.triRightY1, GameConfig.triRightX2, GameConfig.triRightY2, GameConfig.triRightX3, GameConfig.triRightY3);
      TextRenderer.drawText(graphics, GameConfig.screenWidth / 2 - 8, GameConfig.cdY, 1, GameData.fontWhite, GameData.menuLabels[selection], GameData.glyphWidths, GameData.glyphChars, 8);
      String suffix = "01";
      // Same mapping as the intro: worldIndex 0, 1 and 2 show pictures _03, _02 and _01.
      switch (GameData.worldIndex) {
      case 0: suffix = "_03"; break;
      case 1: suffix = "_02"; break;
      case 2: suffix = "_01"; break;
      default: break;
      }
      // The previous picture and the menu background are released before loading, so only one
      // picture is held at a time.
      GameData.levelImage = null;
      GameData.backgroundImage = null;
      System.gc();
      try {
        GameData.levelImage = Image.createImage("/" + GameConfig.assetDir + "/imagen_" + GameData.themeIndex + suffix + ".png");
      }
      catch (IOException e) {}
    }

    // revealStep is 0 only on the first frame after a stage change; the scroll grows until step
    // 17.
    GameData.revealStep++;
    // The stage number counts up as worldIndex counts down: 2 is stage 1 and 0 is stage 3.
    switch (GameData.worldIndex) {
    case 0: stage = "3"; break;
    case 1: stage = "2"; break;
    case 2: stage = "1"; break;
    default: break;
    }
    TextRenderer.drawText(graphics, GameConfig.screenWidth / 2, GameConfig.countdownY, 1, GameData.fontBlue, stage + ":3", GameData.glyphWidths, GameData.glyphChars, 8);

    // Reveal the stage picture progressively from the left.
    graphics.setClip(GameConfig.originX, GameConfig.originY, GameData.scrollX, GameConfig.revealHeight);
    graphics.drawImage(GameData.levelImage, GameConfig.frameX + 1, GameConfig.frameY + 1, 20);
    graphics.setClip(0, 0, getWidth(), getHeight());
    // With the 150 example, 17 steps of 10 give 170, which is wider than maxWidth.
    if (GameData.revealStep <= 17) GameData.scrollX += GameData.scrollStep;
    graphics.drawImage(GameData.buttonImage, -GameConfig.leftInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, 1, GameConfig.buttonY, 4, GameData.fontWhite, GameData.texts[7], GameData.glyphWidths, GameData.glyphChars, 8);
    if (System.currentTimeMillis() - timeStamp >= 700L)
    {
      timeStamp = System.currentTimeMillis();
    }
    handleGalleryKeys();
  }

  /**
   * Keys for state 27. Left or 4 raises worldIndex with wrap (2 goes to 0), and right or 6 lowers
   * it (0 goes to 2). Both set revealStep to 0, so the next frame reloads the picture and reveals
   * it again.
   */
  private void handleGalleryKeys()
  {
    int gameAction = 0;
    try { gameAction = getGameAction(keyCode);
    } catch (Exception e) {}
    if (isLeftSoftKey(keyCode, gameAction)) {
      switch (gameState) {
      case 27:
        GameData.revealStep = 0;
        GameData.menuItems = null;
        gameState = 26;
        break;
      default:
        break;
      }
    } else if (!isRightSoftKey(keyCode, gameAction) && gameAction != FIRE && keyCode != KEY_NUM5) {
      if (gameAction == LEFT || keyCode == KEY_NUM4) {
        GameData.revealStep = 0;
        GameData.worldIndex++;
        if (GameData.worldIndex > 2) {
          GameData.worldIndex = 0;
        }
      } else if (gameAction == RIGHT || keyCode == KEY_NUM6) {
        GameData.revealStep = 0;
        GameData.worldIndex--;
        if (GameData.worldIndex < 0) {
          GameData.worldIndex = 2;
        }
      }
    }
    // None of the key tests in this method match this code, so one press switches the stage once.
    keyCode = -580;
  }

  /**
   * Puts all four projectiles on the walker's current position before a firing phase starts.
   */
  private void resetProjectiles()
  {
    for (byte b = 0; b < 4; b++) {
      GameData.players[b].setPosition(walkerX, walkerY);
    }
  }

  /**
   * Once per second it flips the player glyph, clears deathPending, counts timeLeft down and runs
   * the enemy and firing schedule. It also ends the level when time runs out and rebuilds the
   * minutes and seconds text.
   */
  private void tickTimer()
  {
    if (System.currentTimeMillis() - lastTick >= 1000L)
    {
      lastTick = System.currentTimeMillis();
      // While a trail is being drawn the glyph alternates between A and B each second; at rest it
      // stays A.
      GameData.variant = atStart || !GameData.variant.equals("A") ? "A" : "B";
      // After a death, the life losses that check deathPending stay blocked until this tick.
      GameData.deathPending = false;
      timeLeft--;
      // timeLeft counts down. At set seconds, enemies are spawned and the 'firing' phase is
      // switched on (projectiles fly, walker stops) or switched off again. Some of these seconds act
      // only at difficulty 2, and otherwise fall into the case below.
      switch (timeLeft)
      {
      // Example for difficulty 1 (90 s): at 85 enemies appear and firing starts; 80 fires again;
      // 70 stops; 57 and 52 stop; 50 fires; 40, 37 and 32 stop; 30 fires; 25 stops; 20 fires; 15
      // stops. Seconds added by bonuses can make a mark come round again.
      case 15:
        firing = false;
        break;
      case 20:
        resetProjectiles();
        firing = true;
        break;
      case 25:
        firing = false;
        break;
      case 30:
        resetProjectiles();
        firing = true;
        break;
      case 37:
        if (GameData.difficulty == 2) {
          spawnEnemies();
          resetProjectiles();
          firing = true;
          break;
        }
        // falls through
      case 32:
        firing = false;
        break;
      case 40:
        firing = false;
        break;
      case 50:
        spawnEnemies();
        resetProjectiles();
        firing = true;
        break;
      case 57:
        if (GameData.difficulty == 2) {
          spawnEnemies();
          resetProjectiles();
          firing = true;
          break;
        }
        // falls through
      case 52:
        firing = false;
        break;
      case 70:
        firing = false;
        break;
      case 80:
        spawnEnemies();
        resetProjectiles();
        firing = true;
        break;
      case 85:
        spawnEnemies();
        resetProjectiles();
        firing = true;
        break;
      case 100:
        firing = false;
        break;
      case 110:
        spawnEnemies();
        resetProjectiles();
        firing = true;
        break;
      case 118:
        spawnEnemies();
        resetProjectiles();
        firing = true;
        break;
      default:
        break;
      }

      // Time out: timeLeft becomes 0, so drawGameOver can count its wipe frames up from there.
      if (timeLeft < 0)
      {
        if (GameData.vibrateOn) {
          owner.getDisplay().vibrate(500);
        }
        timeLeft = 0;
        firing = false;
        gameState = 7;
      }

      // Example: 75 s gives "1" and "15", 65 s gives "1" and "05", and 9 s gives "0" and "09".
      if (timeLeft >= 60)
      {
        minutesText = String.valueOf(timeLeft / 60);
        secondsText = String.valueOf(timeLeft - timeLeft / 60 * 60);
        if (timeLeft - timeLeft / 60 * 60 < 10) {
          secondsText = "0" + secondsText;
        }
      }
      else {
        minutesText = "0";
        secondsText = String.valueOf(timeLeft);
        if (timeLeft < 10) secondsText = "0" + secondsText;
      }
    }
  }

  /**
   * Game-over screen (state 7), drawn over the last play frame. It uses timeLeft as a frame
   * counter raised every 250 ms and passes it to updateWipe, which opens the theme grid at frame
   * 15.
   */
  private void drawGameOver(Graphics graphics)
  {
    String str = "GAME OVER";
    // With lives left (time ran out), text 21 shows for the first seven frames, about 1.75 s, and
    // text 22 afterwards; with no lives left only text 22 shows.
    if (GameData.lives > 0)
    {
      if (timeLeft < 7) {
        str = GameData.texts[21];
      } else if (timeLeft >= 7) {
        str = GameData.texts[22];
      }
    } else {
      str = GameData.texts[22];
    }
    TextRenderer.drawText(graphics, GameConfig.gameOverX, GameConfig.gameOverY, 1, GameData.fontWhite, str, GameData.glyphWidths, GameData.glyphChars, 8);

    if (System.currentTimeMillis() - timeStamp >= 250L)
    {
      timeStamp = System.currentTimeMillis();
      timeLeft++;
      updateWipe(graphics, timeLeft, (byte) 4);
      // At frame 15 the next start is prepared: a fresh level from stage 1 with no enemies.
      if (timeLeft > 14)
      {
        GameData.restartPending = true;
        GameData.worldIndex = 2;
        enemyCount = 0;
      }
    }
  }

  // Closes black bars from top and bottom, frame by frame, then switches to nextState.
  private void updateWipe(Graphics graphics, int frame, byte nextState)
  {
    // Frames 1 and 4 to 9 each grow both bars by a twelfth of the height, while frames 2, 3 and 11
    // to 14 change nothing. Example at a height of 240: the step is 20, so after frame 9 the top
    // bar is 140 pixels high, and frame 10 closes the screen completely.
    int step = getHeight() / 12;
    switch (frame)
    {
    case 1:
      if (GameData.soundOn)
      {
        // Frame 1 replaces the music with the game-over tune when sound is on.
        sound.stop((byte) 0);
        playMusic((byte) 0, "/Sonido/GAMOVE.MID");
      }
      break;
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
      break;
    case 10:
      wipeTop = getHeight();
      wipeBottom = 0;
      drawWipeBars(graphics);
      return;
    case 15:
      // Frame 15 resets the bars for their next use and switches to the given screen.
      wipeTop = 0;
      wipeBottom = getHeight();
      gameState = nextState;
      return;
    default:
      return;
    }
    wipeTop += step;
    wipeBottom -= step;
    drawWipeBars(graphics);
  }

  /**
   * Paints black over the top wipeTop rows and from wipeBottom downward.
   */
  private void drawWipeBars(Graphics graphics) {
    graphics.setColor(0);
    graphics.fillRect(0, 0, getWidth(), wipeTop);
    graphics.fillRect(0, wipeBottom, getWidth(), getHeight());
  }

  /**
   * Called from drawPlaying when lives have dropped. It clears the undo stack and plays the death
   * tune while lives remain. Then it either ends the game (state 7) or rewinds the trail and shows
   * the explosion.
   */
  private void onPlayerDeath(Graphics graphics)
  {
    GameData.gameView.resetDotCount();
    GameData.stackTop = -1;
    if (GameData.soundOn && GameData.lives > 0)
    {
      sound.stop((byte) 0);
      playMusic((byte) 0, "/Sonido/MUERTE.MID");
    }
    if (GameData.lives < 1)
    {
      timeLeft = 0;
      firing = false;
      gameState = 7;
    }
    else {
      // deathPending blocks the guarded life losses until tickTimer's next second.
      GameData.deathPending = true;
      atStart = true;
      restartTrail(graphics);
    }
    if (GameData.vibrateOn) {
      owner.getDisplay().vibrate(500);
    }
  }

  // Puts the player back at the start of the unfinished trail and erases the trail.
  private void restartTrail(Graphics graphics)
  {
    playerCol = startCol;
    playerRow = startRow;
    moveDir = 0;
    // The explosion is drawn where the player died, so that position is saved before the player is
    // moved back.
    GameData.explodeX = GameConfig.playerX;
    GameData.explodeY = GameConfig.playerY;
    GameConfig.playerX = GameConfig.cellSize * playerCol + GameConfig.originX;
    GameConfig.playerY = GameConfig.cellSize * playerRow + GameConfig.originY;
    // The start cell was a wall before the trail marked it 1, so it is restored to 2.
    board[playerRow][playerCol] = 2;
    for (int r = 0; r < GameConfig.mapRows; r++) {
      for (int c = 0; c < GameConfig.mapCols; c++) {
        // Every trail cell becomes free again; filled cells are left as they are.
        if (board[r][c] == 1) board[r][c] = 0;
      }
    }
    GameData.gameView.drawCover();
    GameData.gameView.renderMaze(board);
    // State 29 plays the explosion frames, and drawDeath returns to state 6 after the sixth frame.
    gameState = 29;
    timeStamp = System.currentTimeMillis();
  }

  /**
   * Explosion screen (state 29). The walker or projectiles keep moving, and enemies and boxes are
   * drawn, while six explosion frames play at 100 ms each; then play resumes. No keys are read,
   * and the level clock and countdown bar do not advance meanwhile.
   */
  private void drawDeath(Graphics graphics)
  {
    GameData.gameView.drawBoard(graphics);
    // The explosion frames are loaded on the first death and kept until a screen releases them.
    while (GameData.explodeImages[5] == null)
    {
      try
      {
        for (byte b = 0; b < 6; b++)
        {
          GameData.explodeImages[b] = Image.createImage("/" + GameConfig.assetDir + "/explode" + b + ".png");
        }
      }
      catch (IOException e) {}
    }
    graphics.drawImage(GameData.explodeImages[GameData.explodeFrame], GameData.explodeX, GameData.explodeY, Graphics.HCENTER | Graphics.VCENTER);

    if (firing)
    {
      moveProjectiles();
      for (byte b = 0; b < 4; b++) {
        GameData.players[b].draw(graphics);
      }
    }
    else {
      moveWalker();
    }
    GameData.walker.draw(graphics);
    for (int n = 0; n < enemyCount; n++) {
      try { GameData.enemies[n].draw(graphics);
      } catch (Exception e) {}
    }
    for (int n = 0; n < GameData.boxCount; n++) {
      if (GameData.sprites[n].isClearAt(board)) GameData.sprites[n].draw(graphics);
    }
    drawLabel(graphics, GameConfig.timeX, GameConfig.timeY, minutesText + ":" + secondsText);
    drawLabel(graphics, GameConfig.percentX, GameConfig.percentY, percentText + "%");
    drawLabel(graphics, GameConfig.pointsX, GameConfig.pointsY, GameData.bonusText);
    graphics.drawImage(GameData.lifeSymbol, GameConfig.lifeX, GameConfig.lifeY, 20);
    drawLabel(graphics, 25, GameConfig.livesY, GameData.texts[18]);
    drawLabel(graphics, GameConfig.bombX, GameConfig.bombY, "X" + livesText);
    if (System.currentTimeMillis() - timeStamp >= 100L)
    {
      timeStamp = System.currentTimeMillis();
      GameData.explodeFrame++;
      if (GameData.explodeFrame > 5)
      {
        GameData.explodeFrame = 0;
        gameState = 6;
      }
    }
  }

  /**
   * Keys for the confirmation screen (state 20). Left soft returns to the pause menu. Right soft,
   * fire and 5 carry out the pause-menu choice through confirmSelection.
   */
  private void handleConfirmKeys()
  {
    int gameAction = 0;
    GameData.menuDirty = true;
    try {
      gameAction = getGameAction(keyCode);
    } catch (Exception e) {}
    if (isLeftSoftKey(keyCode, gameAction)) {
      switch (gameState) {
      case 20:
        gameState = 10;
        GameData.menuItems = null;
        break;
      default:
        break;
      }
    } else if (isRightSoftKey(keyCode, gameAction)) {
      confirmSelection();
    } else if (gameAction != FIRE && keyCode != KEY_NUM5) {
      if (gameAction != LEFT && keyCode != KEY_NUM4) {
        if (gameAction == RIGHT || keyCode == KEY_NUM6) {
          switch (gameState) {
          case 2:
            GameData.soundOn = !GameData.soundOn;
            break;
          default:
            break;
          }
        }
      } else {
        switch (gameState) {
        case 2:
          GameData.soundOn = !GameData.soundOn;
          break;
        default:
          break;
        }
      }
    } else {
      confirmSelection();
    }
    keyCode = -540;
  }

  // Board cell values: 0 free, 1 trail, 2 wall/edge, 3 filled.
  private void handleGameplayKeys()
  {
    int gameAction = 0;
    boolean moved = true;
    try { gameAction = getGameAction(keyCode);
    } catch (Exception e) {}
    // The right soft key does nothing during play.
    if (isRightSoftKey(keyCode, gameAction))
      return;
    // Left soft pauses. The pause list (state 10) needs the menu background, which the intro
    // released, so it is reloaded first.
    if (isLeftSoftKey(keyCode, gameAction))
    {
      selection = 0;
      GameData.menuItems = null;
      while (GameData.backgroundImage == null)
      {
        try
        {
          GameData.backgroundImage = Image.createImage("/" + GameConfig.assetDir + "/fondo2.png");
        } catch (IOException e) {}
      }
      gameState = 10;
      return;
    }

    // keyCode is not cleared in this method, so a held direction key moves the player one cell per
    // frame until keyReleased sets it to 0.
    if (keyCode != 0)
    {
      if (gameAction == UP || keyCode == KEY_NUM2)
      {
        GameConfig.playerY -= GameConfig.cellSize;
        // The target cell is taken from the pixel position. For example, with originX 10 and
        // cellSize 4, playerX 50 is column 10.
        cellCol = (GameConfig.playerX - GameConfig.originX) / GameConfig.cellSize;
        cellRow = (GameConfig.playerY - GameConfig.originY) / GameConfig.cellSize;
        // The step is undone when it would leave the board, enter a filled cell (3), or when any box
        // overlaps the player.
        if (cellRow > GameConfig.mapRows - 1 || cellRow < 0 || cellCol < 0 || cellCol > GameConfig.mapCols - 1 || board[cellRow][cellCol] == 3 || anyBoxOverlapsPlayer())
        {
          GameConfig.playerY += GameConfig.cellSize;
          moved = false;
        }
        lastDir = 2;
      }
      else if (gameAction == DOWN || keyCode == KEY_NUM8)
      {
        GameConfig.playerY += GameConfig.cellSize;
        cellCol = (GameConfig.playerX - GameConfig.originX) / GameConfig.cellSize;
        cellRow = (GameConfig.playerY - GameConfig.originY) / GameConfig.cellSize;
        if (cellRow > GameConfig.mapRows - 1 || cellRow < 0 || cellCol < 0 || cellCol > GameConfig.mapCols - 1 || board[cellRow][cellCol] == 3 || anyBoxOverlapsPlayer())
        {
          GameConfig.playerY -= GameConfig.cellSize;
          moved = false;
        }
        lastDir = 1;
      }
      else if (gameAction == LEFT || keyCode == KEY_NUM4)
      {
        GameConfig.playerX -= GameConfig.cellSize;
        cellCol = (GameConfig.playerX - GameConfig.originX) / GameConfig.cellSize;
        cellRow = (GameConfig.playerY - GameConfig.originY) / GameConfig.cellSize;
        if (cellRow > GameConfig.mapRows - 1 || cellRow < 0 || cellCol < 0 || cellCol > GameConfig.mapCols - 1 || board[cellRow][cellCol] == 3 || anyBoxOverlapsPlayer())
        {
          GameConfig.playerX += GameConfig.cellSize;
          moved = false;
        }
        lastDir = 3;
      }
      else if (gameAction == RIGHT || keyCode == KEY_NUM6)
      {
        GameConfig.playerX += GameConfig.cellSize;
        cellCol = (GameConfig.playerX - GameConfig.originX) / GameConfig.cellSize;
        cellRow = (GameConfig.playerY - GameConfig.originY) / GameConfig.cellSize;
        if (cellRow > GameConfig.mapRows - 1 || cellRow < 0 || cellCol < 0 || cellCol > GameConfig.mapCols - 1 || board[cellRow][cellCol] == 3 || anyBoxOverlapsPlayer())
        {
          GameConfig.playerX -= GameConfig.cellSize;
          moved = false;
        }
        lastDir = 4;
      }
      else if (gameAction == FIRE || keyCode == KEY_NUM5)
      {
        // Fire or 5 takes back the last trail cell; undoMove is called only while stackTop is at
        // least 0.
        if (GameData.stackTop >= 0)
        {
          undoMove();
          GameData.stackTop--;
          GameData.undoFlag = true;
        }
        moved = false;
      }
      else
      {
        moved = false;
      }

      // The checks below run only for a step that was taken.
      if (moved)
      {
        cellCol = (GameConfig.playerX - GameConfig.originX) / GameConfig.cellSize;
        cellRow = (GameConfig.playerY - GameConfig.originY) / GameConfig.cellSize;
        switch (board[cellRow][cellCol])
        {
        case 0:
          // Leaving the wall: the cell left becomes the first trail cell and the first stack
          // entry, and the trail direction is fixed.
          if (moveDir == 0)
          {
            moveDir = lastDir;
            startCol = playerCol;
            startRow = playerRow;
            board[playerRow][playerCol] = 1;
            GameData.stackTop++;
            GameData.stackRows[GameData.stackTop] = playerRow;
            GameData.stackCols[GameData.stackTop] = playerCol;
            GameData.undoFlag = false;
          }
          else if (GameData.undoFlag)
          {
            // After an undo the player stands on the cell just erased. Moving on to a free cell
            // first marks that cell, taken from the stack slot above the top, as trail again.
            GameData.stackTop++;
            board[GameData.stackRows[GameData.stackTop]][GameData.stackCols[GameData.stackTop]] = 1;
            GameData.gameView.markCell(GameData.stackCols[GameData.stackTop] * GameConfig.cellSize + GameConfig.originX, GameData.stackRows[GameData.stackTop] * GameConfig.cellSize + GameConfig.originY);
            playerCol = GameData.stackCols[GameData.stackTop];
            playerRow = GameData.stackRows[GameData.stackTop];
            GameData.undoFlag = false;
          }
          atStart = false;
          // The entered cell becomes trail and is pushed, so the stack ends with the player's
          // cell.
          board[cellRow][cellCol] = 1;
          GameData.stackTop++;
          GameData.stackRows[GameData.stackTop] = cellRow;
          GameData.stackCols[GameData.stackTop] = cellCol;
          GameData.gameView.markCell(GameConfig.playerX, GameConfig.playerY);
          prevDir = lastDir;
          // Touching the own trail sideways costs a life.
          if (GameData.lives > 1)
          {
            // playerCol and playerRow still hold the cell just left, which is excluded; any other
            // neighbour that is trail costs a life. This check runs only while more than one life
            // remains.
            if (playerCol != cellCol + 1 && board[cellRow][cellCol + 1] == 1)
            {
              GameData.lives--;
            }
            else if (playerCol != cellCol - 1 && board[cellRow][cellCol - 1] == 1)
            {
              GameData.lives--;
            }
            else if (playerRow != cellRow - 1 && board[cellRow - 1][cellCol] == 1)
            {
              GameData.lives--;
            }
            else if (playerRow != cellRow + 1 && board[cellRow + 1][cellCol] == 1)
            {
              GameData.lives--;
            }
          }
          break;
        case 1:
          atStart = false;
          // Stepping onto the trail: a step straight back against prevDir, or onto the cell on top
          // of the stack, is cancelled by moving the position back. Any other contact costs a life
          // unless a death is pending. Example: after moving right (prevDir 4), pressing left
          // (lastDir 3) takes the step back.
          switch (lastDir)
          {
          case 1:
            if (prevDir == 2 || GameData.stackRows[GameData.stackTop] == cellRow && GameData.stackCols[GameData.stackTop] == cellCol)
            {
              GameConfig.playerY -= GameConfig.cellSize;
            }
            else if (!GameData.deathPending)
            {
              GameData.lives--;
            }
            break;
          case 2:
            if (prevDir == 1 || GameData.stackRows[GameData.stackTop] == cellRow && GameData.stackCols[GameData.stackTop] == cellCol)
            {
              GameConfig.playerY += GameConfig.cellSize;
            }
            else if (!GameData.deathPending)
            {
              GameData.lives--;
            }
            break;
          case 3:
            if (prevDir == 4 || GameData.stackRows[GameData.stackTop] == cellRow && GameData.stackCols[GameData.stackTop] == cellCol)
            {
              GameConfig.playerX += GameConfig.cellSize;
            }
            else if (!GameData.deathPending)
            {
              GameData.lives--;
            }
            break;
          case 4:
            if (prevDir == 3 || GameData.stackRows[GameData.stackTop] == cellRow && GameData.stackCols[GameData.stackTop] == cellCol)
            {
              GameConfig.playerX -= GameConfig.cellSize;
            }
            else if (!GameData.deathPending)
            {
              GameData.lives--;
            }
            break;
          default:
            break;
          }
          break;
        case 2:
          // Reaching a wall ends the trail or the walk along the wall, and the undo stack is
          // emptied.
          GameData.gameView.resetDotCount();
          GameData.stackTop = -1;
          atStart = true;
          // Arriving on a wall cell next to the trail's start cell, while that start cell is still
          // trail, costs a life instead of closing the trail.
          if (cellCol - 1 >= 0 && startCol == cellCol - 1 && startRow == cellRow && board[cellRow][cellCol - 1] == 1)
          {
            GameData.lives--;
          }
          else if (cellCol + 1 < GameConfig.mapCols && startCol == cellCol + 1 && startRow == cellRow && board[cellRow][cellCol + 1] == 1)
          {
            GameData.lives--;
          }
          else if (cellRow + 1 < GameConfig.mapRows && startCol == cellCol && startRow == cellRow + 1 && board[cellRow + 1][cellCol] == 1)
          {
            GameData.lives--;
          }
          else if (cellRow - 1 >= 0 && startCol == cellCol && startRow == cellRow - 1 && board[cellRow - 1][cellCol] == 1)
          {
            GameData.lives--;
          }
          else if (moveDir != 0 && GameData.prevLives == GameData.lives)
          {
            // The trail reached a wall again: close it and fill the enclosed area.
            moveDir = 0;
            try
            {
              // The condition prevLives == lives keeps a step that already cost a life this frame
              // from closing the trail. The closing cell joins the trail so the fill sees a
              // complete line, and the popup rises from here.
              popupX = GameConfig.playerX;
              popupY = GameConfig.playerY;
              board[cellRow][cellCol] = 1;
              GameData.levelReady = true;
              // findTarget runs the whole fill and updates percent; levelReady makes the next
              // frame redraw the board and score the gain.
              findTarget();
              clearVisitMarks();
              GameData.fuseLit = false;
            }
            catch (Exception e) {}
          }
          break;
        default:
          break;
        }
        // The player's cell is read again after the switch, because the trail cases may have moved
        // the position back.
        playerCol = (GameConfig.playerX - GameConfig.originX) / GameConfig.cellSize;
        playerRow = (GameConfig.playerY - GameConfig.originY) / GameConfig.cellSize;
      }
    }
  }

  /**
   * Takes back the trail cell on top of the stack: the player moves onto it and the cell becomes
   * free again, and the caller then lowers stackTop. At the bottom entry, the start cell, drawing
   * ends and the cell is restored to wall.
   */
  private void undoMove()
  {
    GameConfig.playerX = GameData.stackCols[GameData.stackTop] * GameConfig.cellSize + GameConfig.originX;
    GameConfig.playerY = GameData.stackRows[GameData.stackTop] * GameConfig.cellSize + GameConfig.originY;
    // Example: with the stack holding the start cell, A and B (top 2), the first undo frees B and
    // the second frees A. The third returns the player to the start cell, and stackTop ends at -1.
    if (GameData.stackTop == 0)
    {
      playerRow = GameData.stackRows[GameData.stackTop];
      playerCol = GameData.stackCols[GameData.stackTop];
      GameData.stackTop = 0;
      moveDir = 0;
      atStart = true;
      GameData.gameView.resetDotCount();
      board[GameData.stackRows[GameData.stackTop]][GameData.stackCols[GameData.stackTop]] = 2;
      return;
    }
    board[GameData.stackRows[GameData.stackTop]][GameData.stackCols[GameData.stackTop]] = 0;
    GameData.gameView.unmarkCell(GameData.stackCols[GameData.stackTop] * GameConfig.cellSize + GameConfig.originX, GameData.stackRows[GameData.stackTop] * GameConfig.cellSize + GameConfig.originY);
  }

  private void findTarget()
  {
    // For example, with originY = 20, cellSize = 4 and walkerY = 120, targetRow is (120 - 20) / 4 =
    // 25.
    targetRow = (walkerY - GameConfig.originY) / GameConfig.cellSize;
    // If the walker's cell lies outside the inner area, a cell marked 5 is used instead. The break
    // leaves only the column loop, so the first 5 of the last row holding one is chosen.
    targetCol = (walkerX - GameConfig.originX) / GameConfig.cellSize;
    if (targetCol <= 0 || targetCol > GameConfig.mapCols || targetRow <= 0 || targetRow > GameConfig.mapRows)
    {
      for (int r = 0; r < GameConfig.mapRows; r++) {
        for (int c = 0; c < GameConfig.mapCols; c++) {
          if (board[r][c] == 5)
          {
            targetCol = c;
            targetRow = r;
            break;
          }
        }
      }
    }
    searchDirection(1);
  }

  // Looks from the target cell in one direction for a wall to start the flood fill from.
  private void searchDirection(int direction)
  {
    // Directions from the target: 1 up, 2 down, 3 right, 4 left. A wall (2) reached before any
    // trail cell starts the boundary walk; meeting a trail cell first means the trail lies in
    // between, so the next direction is tried.
    switch (direction)
    {
    case 1:
      for (int r = targetRow; r >= 0; r--)
      {
        if (board[r][targetCol] == 2)
        {
          // The wall cell found becomes the first boundary mark 8. floodFill runs twice from it:
          // the first walk follows the wall to the trail, and because its cells are now 8, the
          // second walk cannot retrace them and goes another way.
          board[r][targetCol] = 8;
          floodFill(targetCol, r, 2, (byte) 8);
          floodFill(targetCol, r, 2, (byte) 8);
          // updateFill then decides which cells are filled and recounts the percentage.
          updateFill();
          break;
        }
        if (board[r][targetCol] == 1)
        {
          searchDirection(direction + 1);
          break;
        }
      }
      break;
    case 2:
      for (int r = targetRow; r <= GameConfig.mapRows - 1; r++)
      {
        if (board[r][targetCol] == 2)
        {
          board[r][targetCol] = 8;
          floodFill(targetCol, r, 2, (byte) 8);
          floodFill(targetCol, r, 2, (byte) 8);
          updateFill();
          break;
        }
        if (board[r][targetCol] == 1)
        {
          searchDirection(direction + 1);
          break;
        }
      }
      break;
    case 3:
      for (int c = targetCol; c <= GameConfig.mapCols - 1; c++)
      {
        if (board[targetRow][c] == 2)
        {
          board[targetRow][c] = 8;
          floodFill(c, targetRow, 2, (byte) 8);
          floodFill(c, targetRow, 2, (byte) 8);
          updateFill();
          break;
        }
        if (board[targetRow][c] == 1)
        {
          searchDirection(direction + 1);
          break;
        }
      }
      break;
    case 4:
      for (int c = targetCol; c >= 0; c--)
      {
        if (board[targetRow][c] == 2)
        {
          board[targetRow][c] = 8;
          floodFill(c, targetRow, 2, (byte) 8);
          floodFill(c, targetRow, 2, (byte) 8);
          updateFill();
          break;
        }
        if (board[targetRow][c] == 1)
        {
          searchDirection(1);
          break;
        }
      }
      break;
    default:
      searchDirection(1);
      break;
    }
  }

  /**
   * Flags 1 to 4 record which directions floodFill found blocked since its last step; index 0 is
   * not used.
   */
  private static void setFlag(int index) {
    GameData.flags[index] = true;
  }

  /**
   * True once all four directions have failed, which stops the walk.
   */
  private static boolean allFlagsSet() {
    for (byte b = 1; b < 5; b++) {
      if (!GameData.flags[b]) return false;
    }
    return true;
  }

  private static void clearFlags() {
    for (byte b = 1; b < 5; b++) {
      GameData.flags[b] = false;
    }
  }

  // Marks the first neighbouring trail cell and remembers it as the join point.
  private boolean markAdjacentTrail(int col, int row)
  {
    // Neighbours are checked right, left, down, then up. The trail cell found is marked 8 so it
    // belongs to the boundary, and returning true ends the walk.
    if (col + 1 < GameConfig.mapCols && board[row][col + 1] == 1)
    {
      board[row][col + 1] = 8;
      col++;
      // Only the first contact after a fill records the join, because updateFill sets joinCol back
      // to -1.
      if (GameData.joinCol == -1)
      {
        GameData.joinRow = row;
        GameData.joinCol = col;
      }
      return true;
    }
    if (col - 1 >= 0 && board[row][col - 1] == 1)
    {
      board[row][col - 1] = 8;
      col--;
      if (GameData.joinCol == -1)
      {
        GameData.joinRow = row;
        GameData.joinCol = col;
      }
      return true;
    }
    if (row + 1 < GameConfig.mapRows && board[row + 1][col] == 1)
    {
      board[row + 1][col] = 8;
      row++;
      if (GameData.joinCol == -1)
      {
        GameData.joinRow = row;
        GameData.joinCol = col;
      }
      return true;
    }
    if (row - 1 >= 0 && board[row - 1][col] == 1)
    {
      board[row - 1][col] = 8;
      row--;
      if (GameData.joinCol == -1)
      {
        GameData.joinRow = row;
        GameData.joinCol = col;
      }
      return true;
    }
    return false;
  }

  // Walks along cells of value match (or 5) marking them, until the trail is met or no way is left.
  private void floodFill(int col, int row, int match, byte mark)
  {
    // The walk keeps one direction (1 right, 2 left, 3 down, 4 up) while cells of value match or 5
    // continue, marking each one. A blocked direction sets its flag and the next is tried, and a
    // step clears all flags, so four blocked directions in a row mean a dead end.
    int dir = 1;
    clearFlags();
    do
    {
      if (markAdjacentTrail(col, row)) {
        return;
      }
      switch (dir)
      {
      case 1:
        if (col + 1 < GameConfig.mapCols && (board[row][col + 1] == match || board[row][col + 1] == 5))
        {
          board[row][col + 1] = mark;
          col++;
          clearFlags();
          break;
        }
        setFlag(1);
        dir++;
        break;
      case 2:
        if (col - 1 >= 0 && (board[row][col - 1] == match || board[row][col - 1] == 5))
        {
          board[row][col - 1] = mark;
          col--;
          clearFlags();
          break;
        }
        setFlag(2);
        dir++;
        break;
      case 3:
        if (row + 1 < GameConfig.mapRows && (board[row + 1][col] == match || board[row + 1][col] == 5))
        {
          board[row + 1][col] = mark;
          row++;
          clearFlags();
          break;
        }
        setFlag(3);
        dir++;
        break;
      case 4:
        if (row - 1 >= 0 && (board[row - 1][col] == match || board[row - 1][col] == 5))
        {
          board[row - 1][col] = mark;
          row--;
          clearFlags();
          break;
        }
        setFlag(4);
        dir = 1;
        break;
      default:
        break;
      }
    } while (!allFlagsSet());
    // If neither walk met the trail, the trail's start cell serves as the join point.
    if (GameData.joinCol == -1)
    {
      GameData.joinRow = startRow;
      GameData.joinCol = startCol;
    }
  }

  /**
   * Follows the trail from the join point, trying left, right, down and up, and turns each trail
   * cell into 4 until no trail neighbour is left. Returns true when that last cell touches a
   * boundary mark 8.
   */
  private boolean isEnclosed(int col, int row)
  {
    while (true)
    {
      if (col - 1 >= 0 && board[row][col - 1] == 1)
      {
        board[row][col - 1] = 4;
        col--;
        continue;
      }
      if (col + 1 < GameConfig.mapCols && board[row][col + 1] == 1)
      {
        board[row][col + 1] = 4;
        col++;
        continue;
      }
      if (row + 1 < GameConfig.mapRows && board[row + 1][col] == 1)
      {
        board[row + 1][col] = 4;
        row++;
        continue;
      }
      if (row - 1 < 0 || board[row - 1][col] != 1) break;
      board[row - 1][col] = 4;
      row--;
    }

    if (col - 1 >= 0 && board[row][col - 1] == 8) return true;
    if (col + 1 < GameConfig.mapCols && board[row][col + 1] == 8) return true;
    if (row + 1 < GameConfig.mapRows && board[row + 1][col] == 8) return true;
    if (row - 1 >= 0 && board[row - 1][col] == 8) return true;
    return false;
  }

  /**
   * Turns the marked boundary into walls and fills the rest. joined decides whether the walked
   * trail (4) or the rest of the trail (1) becomes boundary, and old walls are freed. A column
   * sweep then marks with 7 the free cells continuing down from the boundary, and the final pass
   * fills what is still free.
   */
  private void updateFill()
  {
    int joined = 0;
    if (isEnclosed(GameData.joinCol, GameData.joinRow)) {
      joined = 1;
    }
    try
    {
      // If the closing cell is still trail, the player is moved to the join point, which becomes
      // wall in the final pass.
      if (board[cellRow][cellCol] == 1 || board[cellRow][cellCol] == 4)
      {
        GameConfig.playerX = GameData.joinCol * GameConfig.cellSize + GameConfig.originX;
        GameConfig.playerY = GameData.joinRow * GameConfig.cellSize + GameConfig.originY;
      }
    }
    catch (Exception e) {}
    // Reset so that the next fill's first walk records a new join point.
    GameData.joinCol = -1;
    GameData.joinRow = -1;
    for (int r = 0; r < GameConfig.mapRows; r++) {
      for (int c = 0; c < GameConfig.mapCols; c++) {
        switch (board[r][c])
        {
        // If joined, the trail walked by isEnclosed (4) becomes boundary and the rest of the trail
        // is freed; otherwise the other way round. Walls off the boundary (2) become free, so the
        // final pass can fill them.
        case 1:
          board[r][c] = joined != 0 ? (byte) 0 : (byte) 8;
          break;
        case 2:
          board[r][c] = 0;
          break;
        case 4:
          board[r][c] = joined != 0 ? (byte) 8 : (byte) 0;
          break;
        default:
          break;
        }
      }
    }
    // Columns left to right, rows top to bottom. A free or 5 cell gets 7 when the cell above is
    // boundary or 7 and the cell to its left is neither free nor filled, apart from one 4-8-7
    // pattern. Boundary cells below a 7, or between a 4 above and an 8 below, become 4.
    for (int c = 1; c < GameConfig.mapCols; c++) {
      for (int r = 1; r < GameConfig.mapRows - 1; r++)
      {
        if ((board[r][c] == 0 || board[r][c] == 5) && (board[r - 1][c] == 8 || board[r - 1][c] == 7) && board[r][c - 1] != 0 && board[r][c - 1] != 3)
        {
          if (!(c > 1 && board[r][c - 1] == 4 && board[r - 1][c] == 8 && board[r][c - 2] == 7))
          {
            board[r][c] = 7;
          }
        }
        else if (board[r][c] == 8 && board[r - 1][c] == 4 && board[r + 1][c] == 8 || board[r][c] == 8 && board[r - 1][c] == 7)
        {
          board[r][c] = 4;
        }
      }
    }
    // Final pass: 0 becomes filled (3) and falls through so it is counted, 3 is counted, 4 and 8
    // become wall (2), and the outside marks 5 and 7 are reset to free. The count starts from 0,
    // as it counts every filled cell, those of earlier fills too.
    GameData.percent = 0;
    for (int r = 0; r < GameConfig.mapRows; r++) {
      for (int c = 0; c < GameConfig.mapCols; c++) {
        switch (board[r][c])
        {
        case 0:
          board[r][c] = 3;
          // falls through
        case 3:
          GameData.percent++;
          break;
        case 4:
          board[r][c] = 2;
          break;
        case 5:
          board[r][c] = 0;
          break;
        case 7:
          board[r][c] = 0;
          break;
        case 8:
          board[r][c] = 2;
          break;
        default:
          break;
        }
      }
    }
    // Example: on a 30 by 40 board (1200 cells), 600 filled cells give 600 * 100 / 1200 = 50. The
    // cap keeps the value at 97 at most.
    GameData.percent = GameData.percent * 100 / (GameConfig.mapCols * GameConfig.mapRows);
    if (GameData.percent > 97) GameData.percent = 97;
  }

  /**
   * Clears the fuse's visited cells, but only while a fuse is burning; callers then set fuseLit to
   * false.
   */
  private static void clearVisitMarks()
  {
    if (GameData.fuseLit)
    {
      for (int r = 0; r < GameConfig.mapRows; r++) {
        for (int c = 0; c < GameConfig.mapCols; c++) {
          if (GameData.visitMap[r][c] == 1) GameData.visitMap[r][c] = 0;
        }
      }
    }
  }

  /**
   * State 28, entered from drawTimerBar when bonusMode flips. The board is rendered again and
   * revealed from the left in 100 ms steps: 15 steps of maxWidth / 15 reach at most maxWidth, and
   * after about 1.6 s play resumes.
   */
  private void drawLowTimeMedal(Graphics graphics)
  {
    // Frame 0 is setup only: it loads the medal image that the score screen shows in bonusMode and
    // resets the reveal.
    if (GameData.medalFrame == 0)
    {
      while (GameData.medalImage == null) {
        try
        {
          GameData.medalImage = Image.createImage("/" + GameConfig.assetDir + "/medalla_poco_tiempo.png");
        }
        catch (IOException e) {}
      }
      GameData.medalFrame++;
      GameData.scrollX = 0;
      GameData.scrollStep = GameConfig.maxWidth / 15;
      GameData.gameView.renderMaze(board);
    }
    graphics.setClip(0, GameConfig.originY, GameData.scrollX, GameConfig.revealHeight);
    GameData.gameView.drawBoard(graphics);
    graphics.setClip(0, 0, getWidth(), getHeight());
    if (System.currentTimeMillis() - timeStamp >= 100L)
    {
      if (GameData.medalFrame <= 15) GameData.scrollX += GameData.scrollStep;
      timeStamp = System.currentTimeMillis();
      GameData.medalFrame++;
      if (GameData.medalFrame > 16)
      {
        GameData.medalFrame = 0;
        gameState = 6;
      }
    }
  }

  /**
   * Countdown bar. Every tickMs the countdown loses one step; reaching 0 costs a life (unless a
   * death is pending) and refills it. The used part is painted over from the right end.
   */
  private void drawTimerBar(Graphics graphics)
  {
    if (System.currentTimeMillis() - barTimer >= GameData.tickMs)
    {
      barTimer = System.currentTimeMillis();
      GameData.countdown--;
      if (GameData.countdown == 0)
      {
        if (!GameData.deathPending) {
          GameData.lives--;
        }
        GameData.countdown = GameConfig.defaultTime;
      }
    }
    if (GameData.countdown > 0)
    {
      // Example: with barStartX 10, barStep 4, defaultTime 20 and countdown 15, the rectangle
      // starts at x 70 and is 20 wide, covering the five used steps.
      int left = GameConfig.barStartX + GameConfig.barStep * GameData.countdown;
      int width = GameConfig.barStartX + GameConfig.barStep * GameConfig.defaultTime - left;
      graphics.setColor(2894892);
      graphics.fillRect(left, GameConfig.barY, width, GameConfig.barHeight);
    }
    // Falling to 6 turns bonusMode on, and scoreStep raising the countdown above 14 turns it off
    // again; both changes pass through state 28. While bonusMode is on, the level earns no medal
    // points and the score screen shows the medal image.
    if (GameData.countdown == 6 && !GameData.bonusMode || GameData.countdown > 14 && GameData.bonusMode)
    {
      timeStamp = System.currentTimeMillis();
      gameState = 28;
      GameData.bonusMode = !GameData.bonusMode;
    }
  }

  /**
   * Level-complete screen (state 8). It shows the stage picture, or the medal image in bonusMode,
   * over the board with the final numbers. After about 1.6 s a blinking two-line message appears,
   * and confirming continues in confirmSelection.
   */
  private void drawScoreScreen(Graphics graphics)
  {
    GameData.gameView.drawBoard(graphics);
    percentText = String.valueOf(GameData.percent);
    // The score is ten points per percent plus bonus points; for example, 75 % with 120 bonus
    // points gives 870.
    GameData.scoreValue = GameData.percent * 10 + GameData.bonusPoints;
    GameData.bonusText = String.valueOf(GameData.scoreValue);

    graphics.drawImage(GameData.bonusMode ? GameData.medalImage : GameData.levelImage, GameConfig.originX, GameConfig.originY, 20);
    drawLabel(graphics, GameConfig.timeX, GameConfig.timeY, minutesText + ":" + secondsText);
    drawLabel(graphics, GameConfig.percentX, GameConfig.percentY, percentText + "%");
    drawLabel(graphics, GameConfig.pointsX, GameConfig.pointsY, GameData.bonusText);

    // Text 60 shows after the first confirm on the last stage (lifeBlink), text 20 otherwise. It
    // is split at its first space into two lines, so it must contain one.
    String str = GameData.lifeBlink ? GameData.texts[60] : GameData.texts[20];
    // introCount rises every 80 ms, so the message appears after 21 steps.
    if (GameData.introCount > 20)
    {
      int split;
      if (blinkFlag)
      {
        for (split = 0; str.charAt(split) != ' '; split++) {}
        TextRenderer.drawText(graphics, GameConfig.scoreX, GameConfig.scoreY, 1, GameData.fontWhite, str.substring(0, split), GameData.glyphWidths, GameData.glyphChars, 8);
        TextRenderer.drawText(graphics, GameConfig.scoreX, GameConfig.scoreY + 12, 1, GameData.fontWhite, str.substring(split, str.length()), GameData.glyphWidths, GameData.glyphChars, 8);
      }
      else
      {
        for (split = 0; str.charAt(split) != ' '; split++) {}
        TextRenderer.drawText(graphics, GameConfig.scoreX, GameConfig.scoreY, 1, GameData.fontBlue, str.substring(0, split), GameData.glyphWidths, GameData.glyphChars, 8);
        TextRenderer.drawText(graphics, GameConfig.scoreX, GameConfig.scoreY + 12, 1, GameData.fontBlue, str.substring(split, str.length()), GameData.glyphWidths, GameData.glyphChars, 8);
      }
    }

    if (System.currentTimeMillis() - blinkTime >= 80L)
    {
      GameData.introCount++;
      blinkTime = System.currentTimeMillis();
      blinkFlag = !blinkFlag;
    }
    graphics.drawImage(GameData.buttonImage, GameConfig.screenWidth - GameConfig.rightInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, GameConfig.screenWidth - 5, GameConfig.buttonY, 8, GameData.fontWhite, GameData.texts[6], GameData.glyphWidths, GameData.glyphChars, 8);
    handleSelectInput(0, 0);
  }

  /**
   * Stage summary (state 21): player name, stage score, a time bonus of two points per second
   * left, medal points by difficulty (0 in bonusMode) and the running total. Confirming goes on
   * through confirmSelection state 21.
   */
  private void drawSummary(Graphics graphics)
  {
    while (GameData.backgroundImage == null) {
      try
      {
        GameData.backgroundImage = Image.createImage("/" + GameConfig.assetDir + "/fondo2.png");
      } catch (IOException e) {}
    }
    graphics.drawImage(GameData.backgroundImage, 0, 0, 20);
    drawProgressBar(graphics);
    TextRenderer.drawText(graphics, getWidth() / 2, GameConfig.summaryY, 1, GameData.fontWhite, GameData.playerName, GameData.glyphWidths, GameData.glyphChars, 8);
    TextRenderer.drawText(graphics, GameConfig.summaryX, GameConfig.summaryY2, 1, GameData.fontBlue, GameData.bonusText, GameData.glyphWidths, GameData.glyphChars, 8);

    String str = "";
    // worldIndex has already been lowered by confirmSelection, so 1 labels stage 1, 0 labels stage
    // 2, and 2 (reset after the last stage) labels stage 3.
    switch (GameData.worldIndex) {
    case 0: str = "2"; break;
    case 1: str = "1"; break;
    case 2: str = "3"; break;
    default: break;
    }
    TextRenderer.drawText(graphics, GameConfig.summaryLabelX, GameConfig.summaryY2, 1, GameData.fontBlue, GameData.texts[23] + str + ":", GameData.glyphWidths, GameData.glyphChars, 8);

    String timeBonus = String.valueOf(timeLeft * 2);
    TextRenderer.drawText(graphics, GameConfig.summaryLabelX, GameConfig.summaryY4, 1, GameData.fontBlue, GameData.texts[51], GameData.glyphWidths, GameData.glyphChars, 8);
    TextRenderer.drawText(graphics, GameConfig.summaryX, GameConfig.summaryY4, 1, GameData.fontBlue, timeBonus, GameData.glyphWidths, GameData.glyphChars, 8);
    TextRenderer.drawText(graphics, GameConfig.summaryLabelX, GameConfig.summaryY5, 1, GameData.fontBlue, GameData.texts[19], GameData.glyphWidths, GameData.glyphChars, 8);

    if (!GameData.bonusMode)
    {
      String medal = "";
      switch (GameData.difficulty) {
      // These are the medal points that confirmSelection adds: 300, 500 or 800.
      case 0: medal = "300"; break;
      case 1: medal = "500"; break;
      case 2: medal = "800"; break;
      default: break;
      }
      TextRenderer.drawText(graphics, GameConfig.summaryX, GameConfig.summaryY5, 1, GameData.fontBlue, medal, GameData.glyphWidths, GameData.glyphChars, 8);
    }
    else
    {
      TextRenderer.drawText(graphics, GameConfig.summaryX, GameConfig.summaryY5, 1, GameData.fontBlue, "0", GameData.glyphWidths, GameData.glyphChars, 8);
    }

    String total = String.valueOf(GameData.totalScore);
    drawLabel(graphics, GameConfig.summaryLabelX, GameConfig.summaryY6, GameData.texts[24] + ":");
    drawLabel(graphics, GameConfig.summaryX, GameConfig.summaryY6, total);
    graphics.drawImage(GameData.buttonImage, GameConfig.screenWidth - GameConfig.rightInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, GameConfig.screenWidth - 5, GameConfig.buttonY, 8, GameData.fontWhite, GameData.texts[6], GameData.glyphWidths, GameData.glyphChars, 8);
    handleSelectInput(0, 0);
  }

  /**
   * Confirmation screen (state 20) for pause-menu entries 3 and 4. The subtitle, text 50 for entry
   * 3 or text 49 otherwise, is chosen once per visit, since confirmSelection sets it to null
   * before entering.
   */
  private void drawConfirm(Graphics graphics)
  {
    int itemY = GameConfig.confirmY;
    while (GameData.backgroundImage3 == null) {
      try
      {
        GameData.backgroundImage3 = Image.createImage("/" + GameConfig.assetDir + "/fondo3.png");
      } catch (IOException e) {}
    }
    graphics.drawImage(GameData.backgroundImage3, 0, 0, 20);
    if (GameData.subtitle == null)
    {
      GameData.subtitle = selection == 3 ? GameData.texts[50] : GameData.texts[49];
    }
    drawLabel(graphics, GameConfig.screenWidth / 2 - 6, itemY, GameData.subtitle);
    graphics.drawImage(GameData.buttonImage, -GameConfig.leftInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, 1, GameConfig.buttonY, 4, GameData.fontWhite, GameData.texts[7], GameData.glyphWidths, GameData.glyphChars, 8);
    graphics.drawImage(GameData.buttonImage, GameConfig.screenWidth - GameConfig.rightInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, GameConfig.screenWidth - 5, GameConfig.buttonY, 8, GameData.fontWhite, GameData.texts[6], GameData.glyphWidths, GameData.glyphChars, 8);
    handleConfirmKeys();
  }

  /**
   * One frame of play (state 6). It draws the board, rescoring after each fill, then runs the
   * clocks, boxes, win blink, walker or projectiles, enemies, life loss, popups and fuse. It draws
   * the HUD last and reads the keys unless the level is won.
   */
  private void drawPlaying(Graphics graphics)
  {
    GameData.gameView.drawBoard(graphics);
    // levelReady is set at the stage start and after each closed trail.
    if (GameData.levelReady)
    {
      GameData.levelReady = false;
      GameData.gameView.renderMaze(board);
      checkTargetReached();
      scoreStep();
      percentText = String.valueOf(GameData.percent);
      GameData.scoreValue = GameData.percent * 10 + GameData.bonusPoints;
      GameData.bonusText = String.valueOf(GameData.scoreValue);
    }
    // The player is drawn as glyph A or B of a font strip (playerImage with playerGlyphs).
    TextRenderer.drawText(graphics, GameConfig.playerX + 4, GameConfig.playerY - 5, 1, GameData.playerImage, GameData.variant, GameConfig.playerGlyphs, GameData.glyphChars, 8);
    tickTimer();
    drawTimerBar(graphics);

    // A box that got covered by the fill gives five extra seconds once.
    for (int n = 0; n < GameData.boxCount; n++)
    {
      if (GameData.sprites[n].isClearAt(board))
      {
        GameData.sprites[n].draw(graphics);
      }
      else if (!GameData.sprites[n].counted)
      {
        GameData.sprites[n].counted = true;
        timeLeft += 5;
        GameData.timeBonusX = GameData.sprites[n].x;
        GameData.timeBonusY = GameData.sprites[n].y;
        GameData.timeBonusShown = true;
      }
    }

    // Win: the walker blinks every frame for nine 300 ms steps (about 2.7 s), then the score
    // screen opens with its tune.
    if (GameData.levelComplete)
    {
      if (System.currentTimeMillis() - lastTick >= 300L)
      {
        lastTick = System.currentTimeMillis();
        GameData.winBlinkCount++;
        if (GameData.winBlinkCount > 8)
        {
          GameData.levelComplete = false;
          GameData.winBlinkCount = 0;
          firing = false;
          gameState = 8;
          if (GameData.soundOn)
          {
            sound.stop((byte) 0);
            playMusic((byte) 0, "/Sonido/DESBLOCK.MID");
          }
        }
      }
      GameData.winBlink = !GameData.winBlink;
      if (!GameData.winBlink)
      {
        GameData.walker.draw(graphics);
      }
    }
    else
    {
      if (firing)
      {
        moveProjectiles();
        for (byte b = 0; b < 4; b++) {
          GameData.players[b].draw(graphics);
        }
      }
      else
      {
        moveWalker();
      }
      GameData.walker.draw(graphics);
      for (int n = 0; n < enemyCount; n++) {
        try { GameData.enemies[n].draw(graphics);
        } catch (Exception e) {}
      }
    }

    // A drop in lives from any source (trail contact, countdown or fuse) is handled here once per
    // frame, after which prevLives catches up.
    if (GameData.prevLives != GameData.lives && GameData.prevLives > GameData.lives)
    {
      onPlayerDeath(graphics);
      clearVisitMarks();
      GameData.fuseLit = false;
      GameData.prevLives = GameData.lives;
    }

    // Bonus popups stay for 1 s. The seconds label rises one pixel per frame from where the trail
    // closed and is kept inside the play area horizontally.
    if (GameData.popupShown)
    {
      if (!GameData.bonusStr.equals("0"))
      {
        if (popupX > GameConfig.maxWidth) {
          popupX = GameConfig.maxWidth;
        }
        if (popupX < GameConfig.originX) {
          popupX = GameConfig.originX;
        }
        drawLabel(graphics, popupX, popupY, "+" + GameData.bonusStr);
        popupY--;
      }
      // Bonus points gained since the last popup are shown in the screen centre, followed by text
      // 43.
      if (GameData.bonusPoints != GameData.lastBonus)
      {
        bonusDiff = GameData.bonusPoints - GameData.lastBonus;
        bonusDiffText = String.valueOf(bonusDiff);
        TextRenderer.drawText(graphics, getWidth() / 2, getHeight() / 2, 1, GameData.fontBlue, bonusDiffText + GameData.texts[43], GameData.glyphWidths, GameData.glyphChars, 8);
      }
      if (GameData.timeBonusShown)
      {
        drawLabel(graphics, GameData.timeBonusX, GameData.timeBonusY, "+5");
        GameData.timeBonusY--;
      }
      if (System.currentTimeMillis() - GameData.bonusStamp >= 1000L)
      {
        GameData.bonusStamp = System.currentTimeMillis();
        GameData.popupShown = false;
        GameData.timeBonusShown = false;
        GameData.bonusStr = "0";
        if (GameData.bonusPoints != GameData.lastBonus)
        {
          GameData.lastBonus = GameData.bonusPoints;
        }
      }
    }

    // Burning fuse that runs along the unfinished trail.
    if (GameData.fuseLit)
    {
      try
      {
        // On the first burning frame, the trail from its start cell up to the fuse's cell is
        // marked visited, so the fuse can only burn onward from there.
        if (GameData.visitMap[startRow][startCol] == 0)
        {
          GameData.visitMap[startRow][startCol] = 1;
          markConnected(startCol, startRow);
        }
        // The fuse moves two trail cells per frame.
        stepFuse();
        stepFuse();
        GameData.fuseFrame = GameData.fuseFrame == 1 ? (byte) 0 : (byte) 1;
        while (GameData.fuseImages[0] == null)
        {
          try
          {
            for (byte b = 0; b < 2; b++)
            {
              GameData.fuseImages[b] = Image.createImage("/" + GameConfig.assetDir + "/mexa" + b + ".png");
            }
          }
          catch (IOException e) {}
        }
        graphics.drawImage(GameData.fuseImages[GameData.fuseFrame], GameData.fuseX, GameData.fuseY, Graphics.HCENTER | Graphics.VCENTER);
      }
      catch (Exception e)
      {
        System.out.println("es mecha");
      }
    }

    // Enemies move on their own 80 ms clock.
    updateEnemies();
    livesText = String.valueOf(GameData.lives);
    graphics.drawImage(GameData.lifeSymbol, GameConfig.lifeX, GameConfig.lifeY, 20);
    drawLabel(graphics, 25, GameConfig.livesY, GameData.texts[18]);
    drawLabel(graphics, GameConfig.bombX, GameConfig.bombY, "X" + livesText);
    drawLabel(graphics, GameConfig.timeX, GameConfig.timeY, minutesText + ":" + secondsText);
    drawLabel(graphics, GameConfig.percentX, GameConfig.percentY, percentText + "%");
    drawLabel(graphics, GameConfig.pointsX, GameConfig.pointsY, GameData.bonusText);
    // Keys are read last, so a move shows on the next frame.
    if (!GameData.levelComplete)
    {
      handleGameplayKeys();
    }
  }

  /**
   * The level is won when percent reaches winPercent: 70 on difficulty 0 and 80 otherwise.
   */
  private static void checkTargetReached()
  {
    if (GameData.percent >= GameData.winPercent)
    {
      timeStamp = System.currentTimeMillis();
      GameData.levelComplete = true;
    }
  }

  /**
   * Walks trail cells from (col, row), trying left, right, down and up, and marks each cell
   * visited. It stops at the fuse's cell or where no unvisited trail neighbour is left.
   */
  private void markConnected(int col, int row)
  {
    while (GameData.fuseCol != col || GameData.fuseRow != row)
    {
      if (col - 1 >= 0 && board[row][col - 1] == 1 && GameData.visitMap[row][col - 1] == 0)
      {
        col--;
        GameData.visitMap[row][col] = 1;
        continue;
      }
      if (col + 1 < GameConfig.mapCols && board[row][col + 1] == 1 && GameData.visitMap[row][col + 1] == 0)
      {
        col++;
        GameData.visitMap[row][col] = 1;
        continue;
      }
      if (row + 1 < GameConfig.mapRows && board[row + 1][col] == 1 && GameData.visitMap[row + 1][col] == 0)
      {
        row++;
        GameData.visitMap[row][col] = 1;
        continue;
      }
      if (row - 1 < 0 || board[row - 1][col] != 1 || GameData.visitMap[row - 1][col] != 0) {
        return;
      }
      row--;
      GameData.visitMap[row][col] = 1;
    }
  }

  // Advances the fuse one trail cell; when it has nowhere to go the player loses a life.
  private boolean stepFuse()
  {
    // Neighbours are tried left, right, down, then up. Only unvisited trail cells count, so the
    // fuse never burns back over its path.
    if (GameData.fuseCol - 1 >= 0 && board[GameData.fuseRow][GameData.fuseCol - 1] == 1 && GameData.visitMap[GameData.fuseRow][GameData.fuseCol - 1] == 0)
    {
      GameData.fuseCol--;
      GameData.visitMap[GameData.fuseRow][GameData.fuseCol] = 1;
    }
    else if (GameData.fuseCol + 1 < GameConfig.mapCols && board[GameData.fuseRow][GameData.fuseCol + 1] == 1 && GameData.visitMap[GameData.fuseRow][GameData.fuseCol + 1] == 0)
    {
      GameData.fuseCol++;
      GameData.visitMap[GameData.fuseRow][GameData.fuseCol] = 1;
    }
    else if (GameData.fuseRow + 1 < GameConfig.mapRows && board[GameData.fuseRow + 1][GameData.fuseCol] == 1 && GameData.visitMap[GameData.fuseRow + 1][GameData.fuseCol] == 0)
    {
      GameData.fuseRow++;
      GameData.visitMap[GameData.fuseRow][GameData.fuseCol] = 1;
    }
    else if (GameData.fuseRow - 1 >= 0 && board[GameData.fuseRow - 1][GameData.fuseCol] == 1 && GameData.visitMap[GameData.fuseRow - 1][GameData.fuseCol] == 0)
    {
      GameData.fuseRow--;
      GameData.visitMap[GameData.fuseRow][GameData.fuseCol] = 1;
    }
    else
    {
      // With no trail left to burn, a life is lost and the fuse goes out.
      GameData.lives--;
      clearVisitMarks();
      GameData.fuseLit = false;
    }
    GameData.fuseX = GameData.fuseCol * GameConfig.cellSize + GameConfig.originX;
    GameData.fuseY = GameData.fuseRow * GameConfig.cellSize + GameConfig.originY;
    return false;
  }

  /**
   * Creates the enemies on the first call in a level: enemyCount goes from 0 to 2 (3 on difficulty
   * 2), and each enemy starts on the walker with a random direction from 1 to 8. Later calls only
   * set the count back to 2 or 3. Example: on difficulty 2 the second call makes 3 + 2 = 5, which
   * the default case returns to 3.
   */
  private void spawnEnemies()
  {
    int previous = 0;
    enemyCount += 2;
    switch (enemyCount) {
    case 2:
      if (GameData.difficulty == 2) {
        enemyCount = 3;
      }
      for (int n = 0; n < enemyCount; n++) {
        GameData.enemies[n] = new Enemy(1);
        GameData.enemies[n].resetSpeed();
        GameData.enemies[n].setPosition(walkerX, walkerY);
        GameData.enemies[n].setXY(walkerX, walkerY);
        GameData.enemies[n].active = true;
        // Consecutive enemies never start in the same direction.
        int dir;
        do
        {
          dir = pickRandom(1, 8);
        } while (previous == dir);
        previous = dir;
        GameData.enemies[n].direction = dir;
      }
      return;
    default:
      enemyCount = GameData.difficulty == 2 ? 3 : 2;
      return;
    }
  }

  /**
   * Every 80 ms each active enemy moves on the board and advances its animation frame.
   */
  private void updateEnemies()
  {
    if (System.currentTimeMillis() - timeStamp >= 80L)
    {
      for (int n = 0; n < enemyCount; n++)
      {
        if (GameData.enemies[n].active)
        {
          GameData.enemies[n].move(board);
          GameData.enemies[n].nextFrame();
        }
      }
      timeStamp = System.currentTimeMillis();
    }
  }

  /**
   * Help text (state 14): text 35 is wrapped and shown visibleLines at a time from scrollLine,
   * with arrows where more text lies above or below. Up and down scroll it in handleSelectInput.
   */
  private void drawHelp(Graphics graphics)
  {
    while (GameData.backgroundImage3 == null) {
      try
      {
        GameData.backgroundImage3 = Image.createImage("/" + GameConfig.assetDir + "/fondo3.png");
      } catch (IOException e) {}
    }
    graphics.drawImage(GameData.backgroundImage3, 0, 0, 20);
    graphics.setColor(16777215);
    if (GameData.scrollLine < lineCount - GameConfig.visibleLines)
      graphics.fillTriangle(GameConfig.triDownX1, GameConfig.triDownY1, GameConfig.triDownX2, GameConfig.triDownY2, GameConfig.triDownX3, GameConfig.triDownY3);
    if (GameData.scrollLine != 0)
      graphics.fillTriangle(GameConfig.triUpX1, GameConfig.triUpY1, GameConfig.triUpX2, GameConfig.triUpY2, GameConfig.triUpX3, GameConfig.triUpY3);
    int itemY = GameConfig.helpStartY;
    String[] textBuf = new String[45];
    textBuf[0] = GameData.texts[35];
    // Wrapping again on each frame keeps lineCount current for the scroll limit.
    textBuf = wrapText(textBuf, GameConfig.helpWrap, 1);
    for (int n = GameData.scrollLine; n < GameConfig.visibleLines + GameData.scrollLine; n++) {
      TextRenderer.drawText(graphics, GameConfig.screenWidth / 2 - 7, itemY, 1, GameData.fontWhite, textBuf[n].trim(), GameData.glyphWidths, GameData.glyphChars, 5);
      itemY += GameConfig.helpStep;
    }
    graphics.drawImage(GameData.buttonImage, -GameConfig.leftInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, 1, GameConfig.buttonY, 4, GameData.fontWhite, GameData.texts[7], GameData.glyphWidths, GameData.glyphChars, 8);
    handleSelectInput(1, 0);
  }

  // Opens the publisher's page once, then quits.
  private void openUrl()
  {
    if (!quit)
    {
      try {
        owner.platformRequest("http://wap.publisher.example/?srcinfo=APP_ID");
      } catch (ConnectionNotFoundException e) {
        quit = true;
      }
      // Whether or not the request succeeds, quit ends the game loop, which exits the MIDlet.
      quit = true;
    }
  }

  /**
   * Credits (state 15): text 17 wrapped at creditsLineW characters.
   */
  private void drawCredits(Graphics graphics)
  {
    while (GameData.backgroundImage3 == null)
    {
      try
      {
        GameData.backgroundImage3 = Image.createImage("/" + GameConfig.assetDir + "/fondo3.png");
      } catch (IOException e) {}
    }
    graphics.drawImage(GameData.backgroundImage3, 0, 0, 20);
    drawWrappedText(graphics, GameData.texts[17], GameConfig.creditsY, GameConfig.screenWidth / 2 - 7, GameConfig.creditsLineW, GameConfig.creditsStep);
    graphics.drawImage(GameData.buttonImage, -GameConfig.leftInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, 1, GameConfig.buttonY, 4, GameData.fontWhite, GameData.texts[7], GameData.glyphWidths, GameData.glyphChars, 8);
    handleSelectInput(1, 0);
  }

  /**
   * Two 5-pixel bars separated by a black band barGap pixels high; drawn on the records and
   * summary screens.
   */
  private static void drawProgressBar(Graphics graphics)
  {
    graphics.setColor(16711680);
    graphics.fillRect(GameConfig.barX, GameConfig.barY2, GameConfig.barW, 5);
    graphics.fillRect(GameConfig.barX, GameConfig.barY2 + 5 + GameConfig.barGap, GameConfig.barW, 5);
    graphics.setColor(0);
    graphics.fillRect(GameConfig.barX, GameConfig.barY2 + 5, GameConfig.barW, GameConfig.barGap);
  }

  /**
   * High-score list (state 13) for the difficulty chosen as category. Entries whose first
   * character matches are parsed, sorted by score and shown four at a time from scrollLine.
   */
  private void drawRecords(Graphics graphics)
  {
    int shown = 4;
    int y = GameConfig.entryTopY;
    int headerY = GameConfig.entryHeaderY;
    int nameX = GameConfig.entryNameX;
    int scoreX = GameConfig.entryScoreX;
    int wrapWidth = 12;
    int[] scores = new int[13];
    String[] names = new String[13];
    int found = 0;
    fillBackground(graphics);
    graphics.drawImage(GameData.backgroundImage, 0, 0, 20);
    drawProgressBar(graphics);
    if (GameData.debugBuild) {
      wrapWidth = 18;
    }
    String[] entries = menuList.getItems();

    if (menuList.count != 0)
    {
      String prefix = "1";
      switch (GameData.category) {
      case 0: prefix = "0"; break;
      case 1: prefix = "1"; break;
      case 2: prefix = "2"; break;
      default: break;
      }
      for (int n = 0; n < menuList.count; n++)
      {
        int comma = 0;
        // Entry layout is "<difficulty><levels><score>,<name>": the score is the characters from
        // index 2 up to the comma, and the name is the rest. Example: "0213500,ANA" gives 13500
        // points for ANA.
        if (entries[n].substring(0, 1).equals(prefix))
        {
          for (; entries[n].charAt(comma) != ','; comma++) {}
          scores[found] = Integer.parseInt(entries[n].substring(2, comma));
          comma++;
          names[found] = entries[n].substring(comma, entries[n].length());
          found++;
        }
      }

      if (found != 0)
      {
        // Sort by score, highest first.
        for (int n = 0; n < found - 1; n++) {
          for (int m = n + 1; m < found; m++) {
            if (scores[n] < scores[m])
            {
              int tmp = scores[n];
              scores[n] = scores[m];
              String str = names[n];
              names[n] = names[m];
              names[m] = str;
              scores[m] = tmp;
            }
          }
        }
        TextRenderer.drawText(graphics, nameX, headerY, 1, GameData.fontBlue, GameData.texts[25], GameData.glyphWidths, GameData.glyphChars, 8);
        TextRenderer.drawText(graphics, scoreX, headerY, 1, GameData.fontBlue, GameData.texts[31], GameData.glyphWidths, GameData.glyphChars, 8);
        // With fewer than four entries, all of them are shown.
        if (found < 4) shown = found;
        for (int n = GameData.scrollLine; n < shown + GameData.scrollLine; n++)
        {
          TextRenderer.drawText(graphics, nameX, y, 1, GameData.fontWhite, names[n], GameData.glyphWidths, GameData.glyphChars, 8);
          String str = String.valueOf(scores[n]);
          TextRenderer.drawText(graphics, scoreX, y, 1, GameData.fontWhite, str, GameData.glyphWidths, GameData.glyphChars, 8);
          y += GameConfig.entryStep;
        }
        graphics.setColor(16777215);
        if (GameData.scrollLine != 0) {
          graphics.fillTriangle(GameConfig.recordsUpX1, GameConfig.recordsUpY1, GameConfig.recordsUpX2, GameConfig.recordsUpY2, GameConfig.recordsUpX3, GameConfig.recordsUpY3);
        }
        if (found != shown + GameData.scrollLine) {
          graphics.fillTriangle(GameConfig.recordsDownX1, GameConfig.recordsDownY1, GameConfig.recordsDownX2, GameConfig.recordsDownY2, GameConfig.recordsDownX3, GameConfig.recordsDownY3);
        }
      }
      else
      {
        drawWrappedText(graphics, GameData.texts[41], GameConfig.screenHeight / 2 - 12, GameConfig.screenWidth / 2 - 8, wrapWidth, GameConfig.rowGap);
      }
    }
    else
    {
      drawWrappedText(graphics, GameData.texts[41], GameConfig.screenHeight / 2 - 12, GameConfig.screenWidth / 2 - 8, wrapWidth, GameConfig.rowGap);
    }
    graphics.drawImage(GameData.buttonImage, -GameConfig.leftInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, 1, GameConfig.buttonY, 4, GameData.fontWhite, GameData.texts[7], GameData.glyphWidths, GameData.glyphChars, 8);
    // found - 4 is the highest scrollLine. For example, six entries allow scrollLine 0 to 2,
    // showing entries 1-4 up to 3-6.
    handleSelectInput(found - 4, 0);
  }

  // Breaks each paragraph into lines of the given width at spaces; sets lineCount.
  private String[] wrapText(String[] paragraphs, int width, int paragraphCount)
  {
    // Holds at most 100 lines. A word that does not fit moves to the next line, and the cut line
    // is padded with spaces to width; the padding counts toward the length when the number of
    // lines is recomputed. Example: "AB CD EFG" at width 4 gives "AB  ", then "CD " once its
    // leading space is dropped, then "EFG", so lineCount is 3.
    String[] lines = new String[100];
    int count = 0;
    for (int p = 0; p < paragraphCount; p++)
    {
      int padding = 0;
      int start = 0;
      int end = width;
      int fullLines = paragraphs[p].length() / width;
      for (int n = 0; n < fullLines; n++)
      {
        lines[count] = paragraphs[p].substring(start, end);
        if (lines[count].charAt(width - 1) != ' ')
        {
          // Searches back from the last character for a space to cut at.
          for (int k = width - 1; k > 0; k--)
          {
            if (lines[count].charAt(k) == ' ')
            {
              lines[count] = lines[count].substring(0, k);
              for (byte b = 0; b < width - k; b++) lines[count] = lines[count] + " ";
              start = k + start;
              end = start + width;
              padding += width - k;
              fullLines = (paragraphs[p].length() + padding) / width;
              break;
            }
          }
        }
        else
        {
          start = end;
          end += width;
        }
        int lead;
        // Leading spaces are dropped from each full line.
        for (lead = 0; lines[count].charAt(lead) == ' '; lead++) {}
        lines[count] = lines[count].substring(lead, width);
        count++;
      }
      // The last line takes whatever follows the last cut.
      int rest = end - width;
      int length = paragraphs[p].length();
      lines[count] = paragraphs[p].substring(rest, length);
      count++;
    }
    lineCount = count;
    return lines;
  }

  /**
   * Draws text wrapped at width characters from top, with lines step pixels apart and each line
   * trimmed. Debug credits use the wide glyph widths.
   */
  private void drawWrappedText(Graphics graphics, String text, int top, int x, int width, int step)
  {
    int yy = top;
    String[] textBuf = new String[20];
    textBuf[0] = text;
    textBuf = wrapText(textBuf, width, 1);
    for (byte b = 0; b < lineCount; b++)
    {
      if (gameState == 15 && GameData.debugBuild) {
        TextRenderer.drawText(graphics, x, yy, 1, GameData.fontWhite, textBuf[b].trim(), GameData.glyphWidthsWide, GameData.glyphChars, 8);
      }
      else
      {
        TextRenderer.drawText(graphics, x, yy, 1, GameData.fontWhite, textBuf[b].trim(), GameData.glyphWidths, GameData.glyphChars, 8);
      }
      yy += step;
    }
  }

  private void moveWalker()
  {
    if (System.currentTimeMillis() - animStamp >= GameData.delayMs)
    {
      animStamp = System.currentTimeMillis();
      // The walker moves only every delayMs ms, and its new position is stored in walkerX/walkerY,
      // the origin for enemy spawns, the fill target and projectile resets.
      GameData.walker.setPosition(walkerX, walkerY);
      // update moves the walker against the board's cell values, and the new position is read
      // back.
      GameData.walker.update(board);
      walkerX = GameData.walker.posX;
      walkerY = GameData.walker.posY;
    }
  }

  /**
   * Projectile step every 50 ms while firing. It shares animStamp with moveWalker, which does not
   * run in the same frames.
   */
  private void moveProjectiles()
  {
    if (System.currentTimeMillis() - animStamp >= 50L)
    {
      animStamp = System.currentTimeMillis();
      for (byte b = 0; b < 4; b++) {
        // Each projectile runs from the walker's position; once animStep passes 6 it is reset to the
        // walker and marked idle.
        if (GameData.players[b].move(board) && GameData.players[b].idle)
        {
          GameData.players[b].idle = false;
        }
        else if (GameData.players[b].animStep > 6)
        {
          GameData.players[b].animStep = 0;
          GameData.players[b].setPosition(walkerX, walkerY);
          GameData.players[b].idle = true;
        }
      }
    }
  }

  /**
   * Returns a value from min to max. nextInt() % (max + 1) lies between -max and max, and values
   * below min are drawn again; for example, with min 1 and max 4, results from -4 to 0 are
   * retried. A new Random is made on each call.
   */
  private static int pickRandom(int min, int max)
  {
    Random random = new Random();
    int n;
    while ((n = random.nextInt() % (max + 1)) < min) {}
    return n;
  }

  /**
   * Draws text in the white font with the settings most labels use.
   */
  private static void drawLabel(Graphics graphics, int x, int y, String text)
  {
    TextRenderer.drawText(graphics, x, y, 1, GameData.fontWhite, text, GameData.glyphWidths, GameData.glyphChars, 8);
  }

  // Rewards the area just filled with bar time and extra seconds.
  private void scoreStep()
  {
    // lastPercent first holds the gain since the previous fill, then the new total.
    GameData.lastPercent = GameData.percent - GameData.lastPercent;
    // Gains under 3 % add one countdown step; larger gains add steps, level seconds and a popup.
    // Example: going from 30 % to 45 % is a gain of 15, which adds two seconds and, with the
    // countdown at 10, makes it 16.
    if (GameData.lastPercent < 3)
    {
      GameData.countdown = GameData.countdown < GameConfig.defaultTime ? GameData.countdown + 1 : GameConfig.defaultTime;
    }
    else
    {
      if (GameData.lastPercent < 10)
      {
        // Each band adds its steps only while the countdown is below that band's limit; otherwise
        // the countdown is filled to defaultTime.
        GameData.countdown = GameData.countdown < 17 ? GameData.countdown + 3 : GameConfig.defaultTime;
        timeLeft += 1;
        GameData.popupShown = true;
        GameData.bonusStr = "1";
      }
      else if (GameData.lastPercent < 20)
      {
        GameData.countdown = GameData.countdown < 13 ? GameData.countdown + 6 : GameConfig.defaultTime;
        timeLeft += 2;
        GameData.popupShown = true;
        GameData.bonusStr = "2";
      }
      else if (GameData.lastPercent < 40)
      {
        GameData.countdown = GameData.countdown < 8 ? GameData.countdown + 10 : GameConfig.defaultTime;
        timeLeft += 3;
        GameData.popupShown = true;
        GameData.bonusStr = "3";
      }
      else
      {
        GameData.countdown = GameConfig.defaultTime;
        timeLeft += 4;
        GameData.popupShown = true;
        GameData.bonusStr = "4";
      }
      // Starts the 1 s popup that drawPlaying shows.
      GameData.bonusStamp = System.currentTimeMillis();
    }
    GameData.lastPercent = GameData.percent;
  }

  // Navigation on the 2x3 level grid; cells beyond the unlocked index cannot be chosen.
  private void handleThemeGridKeys(int unlocked)
  {
    // Grid indices: row 0 holds 0 to 2 and row 1 holds 3 to 5, matching the tile layout.
    int[][] grid = new int[2][3];
    int idx = 0;
    for (int r = 0; r < 2; r++) {
      for (int c = 0; c < 3; c++) {
        grid[r][c] = idx;
        idx++;
      }
    }
    int gameAction = 0;
    try { gameAction = getGameAction(keyCode);
    } catch (Exception e) {}
    if (!isRightSoftKey(keyCode, gameAction))
    {
      // Left soft leaves the grid: to list 25 when a theme is unlocked, otherwise to the main menu
      // with its tune. worldIndex 2 prepares the next start at stage 1.
      if (isLeftSoftKey(keyCode, gameAction))
      {
        selection = 0;
        GameData.menuItems = null;
        GameData.worldIndex = 2;
        if (GameData.unlockedLevels >= 1)
        {
          gameState = 25;
        }
        else
        {
          if (GameData.soundOn)
          {
            sound.stop((byte) 0);
            playMusic((byte) 0, "/Sonido/MENU.MID");
          }
          gameState = 3;
        }
      }
      else if (gameAction == UP || keyCode == KEY_NUM2)
      {
        // Each move is taken back if it lands on an index above unlocked, and selection follows
        // the grid cell.
        gridRow--;
        if (gridRow < 0) {
          gridRow = 0;
        }
        if (unlocked < grid[gridRow][gridCol]) gridRow++;
        selection = grid[gridRow][gridCol];
      }
      else if (gameAction == DOWN || keyCode == KEY_NUM8)
      {
        gridRow++;
        if (gridRow > 1) {
          gridRow = 1;
        }
        if (unlocked < grid[gridRow][gridCol]) gridRow--;
        selection = grid[gridRow][gridCol];
      }
      else if (gameAction == LEFT || keyCode == KEY_NUM4)
      {
        // Left from the first tile wraps to the last tile (index 5) only when unlocked is above 4.
        // Left from the start of row 1 goes to the end of row 0.
        gridCol--;
        if (gridCol < 0 && gridRow == 0) {
          if (unlocked <= 4) {
            gridCol = 0;
          } else {
            gridCol = 2;
            gridRow = 1;
          }
        } else if (gridCol < 0 && gridRow == 1) {
          gridCol = 2;
          gridRow = 0;
        }
        if (unlocked < grid[gridRow][gridCol]) gridCol++;
        selection = grid[gridRow][gridCol];
      }
      else if (gameAction == RIGHT || keyCode == KEY_NUM6)
      {
        // Right from index 2 continues on row 1 only when unlocked is above 2. Right from the end
        // of row 1 wraps to index 0.
        gridCol++;
        if (gridCol > 2 && gridRow == 0) {
          if (unlocked <= 2) {
            gridCol = 2;
          } else {
            gridCol = 0;
            gridRow = 1;
          }
        } else if (gridCol > 2 && gridRow == 1) {
          gridCol = 0;
          gridRow = 0;
        }
        if (unlocked < grid[gridRow][gridCol]) gridCol--;
        selection = grid[gridRow][gridCol];
      }
      else if (gameAction == FIRE || keyCode == KEY_NUM5)
      {
        // Fire, 5 and the right soft key confirm the tile.
        confirmSelection();
      }
    }
    else
    {
      confirmSelection();
    }
    keyCode = -540;
  }

  /**
   * Two-option panel (state 30) for an occupied slot: texts 15 and 16, which confirmSelection
   * handles as delete and overwrite.
   */
  private void drawSlotOptions(Graphics graphics)
  {
    int y = GameConfig.slotOptionsY;
    graphics.setColor(0);
    graphics.fillRect(GameConfig.slotOptionsX, GameConfig.slotOptionsTop, GameConfig.slotOptionsW, GameConfig.slotOptionsH);
    graphics.setColor(16434175);
    graphics.fillRect(GameConfig.slotOptionsX, GameConfig.slotOptionsTop + GameConfig.slotOptionsH, GameConfig.slotOptionsW, GameConfig.slotOptionsGap);
    graphics.setColor(16434175);
    graphics.fillRect(GameConfig.slotOptionsX, GameConfig.slotOptionsTop - GameConfig.slotOptionsGap, GameConfig.slotOptionsW, GameConfig.slotOptionsGap);

    String[] labels = { GameData.texts[15], GameData.texts[16] };
    for (int n = 0; n < 2; n++)
    {
      if (n == selection) {
        TextRenderer.drawText(graphics, GameConfig.screenWidth / 2, y, 1, GameData.fontWhite, labels[n], GameData.glyphWidths, GameData.glyphChars, 7);
      }
      else {
        TextRenderer.drawText(graphics, GameConfig.screenWidth / 2, y, 1, GameData.fontBlue, labels[n], GameData.glyphWidths, GameData.glyphChars, 7);
      }
      y += GameConfig.rowGap;
    }
    graphics.drawImage(GameData.buttonImage, -GameConfig.leftInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, 1, GameConfig.buttonY, 4, GameData.fontWhite, GameData.texts[7], GameData.glyphWidths, GameData.glyphChars, 8);
    graphics.drawImage(GameData.buttonImage, GameConfig.screenWidth - GameConfig.rightInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, GameConfig.screenWidth - 5, GameConfig.buttonY, 8, GameData.fontWhite, GameData.texts[6], GameData.glyphWidths, GameData.glyphChars, 8);
    handleSelectInput(1, 1);
  }

  // Saved-game slots, four per page; empty slots show a placeholder.
  private void drawNewGameSlots(Graphics graphics)
  {
    int y = GameConfig.entryTopY;
    int headerY = GameConfig.entryHeaderY;
    int centerX = GameConfig.screenWidth / 2;
    String[] entries = menuList.getItems();
    int end = menuList.count;
    // One empty slot after the saved ones is offered while fewer than 12 exist.
    if (end < 12) end++;
    fillBackground(graphics);
    graphics.drawImage(GameData.backgroundImage, 0, 0, 20);
    String page = "";
    switch (GameData.lastSlot) {
    case 1: page = "1"; break;
    case 2: page = "2"; break;
    case 3: page = "3"; break;
    default: break;
    }
    graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, headerY, 20);

    // Five to eight slots make two pages and more make three; lastSlot is the page and menuOffset
    // the first slot on it.
    if (end > 4 && end <= 8)
    {
      graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, GameConfig.countdownY + GameConfig.titleOff, 20);
      graphics.setColor(16777215);
      graphics.fillTriangle(GameConfig.triLeftX1, GameConfig.triLeftY1 + GameConfig.titleOff, GameConfig.triLeftX2, GameConfig.triLeftY2 + GameConfig.titleOff, GameConfig.triLeftX3, GameConfig.triLeftY3 + GameConfig.titleOff);
      graphics.fillTriangle(GameConfig.triRightX1, GameConfig.triRightY1 + GameConfig.titleOff, GameConfig.triRightX2, GameConfig.triRightY2 + GameConfig.titleOff, GameConfig.triRightX3, GameConfig.triRightY3 + GameConfig.titleOff);
      menuOffset = 4;
      if (GameData.lastSlot == 1) {
        end = 4;
        menuOffset = 0;
      }
      TextRenderer.drawText(graphics, GameConfig.screenWidth / 2, GameConfig.countdownY + GameConfig.titleOff, 1, GameData.fontWhite, page + ":2", GameData.glyphWidths, GameData.glyphChars, 8);
    }
    else if (end > 8)
    {
      graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, GameConfig.countdownY + GameConfig.titleOff, 20);
      graphics.setColor(16777215);
      graphics.fillTriangle(GameConfig.triLeftX1, GameConfig.triLeftY1 + GameConfig.titleOff, GameConfig.triLeftX2, GameConfig.triLeftY2 + GameConfig.titleOff, GameConfig.triLeftX3, GameConfig.triLeftY3 + GameConfig.titleOff);
      graphics.fillTriangle(GameConfig.triRightX1, GameConfig.triRightY1 + GameConfig.titleOff, GameConfig.triRightX2, GameConfig.triRightY2 + GameConfig.titleOff, GameConfig.triRightX3, GameConfig.triRightY3 + GameConfig.titleOff);
      TextRenderer.drawText(graphics, GameConfig.screenWidth / 2, GameConfig.countdownY + GameConfig.titleOff, 1, GameData.fontWhite, page + ":3", GameData.glyphWidths, GameData.glyphChars, 8);
      menuOffset = 8;
      if (GameData.lastSlot == 1) {
        end = 4;
        menuOffset = 0;
      } else if (GameData.lastSlot == 2) {
        end = 8;
        menuOffset = 4;
      }
    }

    int split;
    // Header text 46 must contain a space, and its halves alternate each second.
    for (split = 0; GameData.texts[46].charAt(split) != ' '; split++) {}
    if (GameData.blinkPhase)
    {
      TextRenderer.drawText(graphics, GameConfig.screenWidth / 2 - 8, headerY, 1, GameData.fontWhite, GameData.texts[46].substring(0, split), GameData.glyphWidths, GameData.glyphChars, 8);
    }
    else
    {
      TextRenderer.drawText(graphics, GameConfig.screenWidth / 2 - 8, headerY, 1, GameData.fontWhite, GameData.texts[46].substring(split, GameData.texts[46].length()), GameData.glyphWidths, GameData.glyphChars, 8);
    }
    graphics.drawImage(GameData.buttonImage, -GameConfig.leftInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, 1, GameConfig.buttonY, 4, GameData.fontWhite, GameData.texts[7], GameData.glyphWidths, GameData.glyphChars, 8);
    graphics.drawImage(GameData.buttonImage, GameConfig.screenWidth - GameConfig.rightInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, GameConfig.screenWidth - 5, GameConfig.buttonY, 8, GameData.fontWhite, GameData.texts[6], GameData.glyphWidths, GameData.glyphChars, 8);

    for (int n = menuOffset; n < end; n++)
    {
      if (n == selection + menuOffset)
      {
        // Empty slots show text 48.
        if (entries[n] == null)
        {
          graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, y - GameConfig.selectOffset, 20);
          TextRenderer.drawText(graphics, centerX, y, 1, GameData.fontWhite, GameData.texts[48], GameData.glyphWidths, GameData.glyphChars, 8);
        }
        else
        {
          int comma;
          // Saved entries show only the name after the comma.
          for (comma = 0; entries[n].charAt(comma) != ','; comma++) {}
          comma++;
          String name = entries[n].substring(comma, entries[n].length());
          graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, y - GameConfig.selectOffset, 20);
          TextRenderer.drawText(graphics, centerX, y, 1, GameData.fontWhite, name, GameData.glyphWidths, GameData.glyphChars, 8);
        }
      }
      else
      {
        if (entries[n] == null)
        {
          graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, y - GameConfig.selectOffset, 20);
          TextRenderer.drawText(graphics, centerX, y, 1, GameData.fontBlue, GameData.texts[48], GameData.glyphWidths, GameData.glyphChars, 8);
        }
        else
        {
          int comma;
          for (comma = 0; entries[n].charAt(comma) != ','; comma++) {}
          comma++;
          String name = entries[n].substring(comma, entries[n].length());
          graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, y - GameConfig.selectOffset, 20);
          TextRenderer.drawText(graphics, centerX, y, 1, GameData.fontBlue, name, GameData.glyphWidths, GameData.glyphChars, 8);
        }
      }
      y += GameConfig.entryStep;
    }

    // maxSelection is the last row on the current page. Example: with 5 saves, page 2 shows slot 4
    // and the empty slot 5, so it is 5 - 4 = 1. With 12 saves there is no empty slot, so page 3
    // ends at 12 - 8 - 1 = 3.
    if (menuList.count < 4) {
      handleSelectInput(1, menuList.count);
    } else if (menuList.count < 8) {
      if (GameData.lastSlot == 1) {
        handleSelectInput(2, 3);
      } else {
        int last = menuList.count - 4;
        handleSelectInput(2, last);
      }
    } else if (menuList.count <= 12) {
      if (GameData.lastSlot == 1 || GameData.lastSlot == 2) {
        handleSelectInput(3, 3);
      } else {
        int last = menuList.count - 8;
        if (menuList.count == 12) last--;
        handleSelectInput(3, last);
      }
    }

    if (System.currentTimeMillis() - GameData.blinkStamp >= 1000L)
    {
      GameData.blinkStamp = System.currentTimeMillis();
      GameData.blinkPhase = !GameData.blinkPhase;
    }
  }

  /**
   * Saved-game list for continuing (state 19). It works like the new-game list but has no empty
   * slot, so every row holds an entry with a comma.
   */
  private void drawContinueList(Graphics graphics)
  {
    int y = GameConfig.entryTopY;
    int headerY = GameConfig.entryHeaderY;
    int centerX = GameConfig.screenWidth / 2;
    String[] entries = menuList.getItems();
    int end = menuList.count;
    fillBackground(graphics);
    graphics.drawImage(GameData.backgroundImage, 0, 0, 20);
    String page = "";
    switch (GameData.lastSlot) {
    case 1: page = "1"; break;
    case 2: page = "2"; break;
    case 3: page = "3"; break;
    default: break;
    }
    graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, headerY, 20);

    if (menuList.count > 4 && menuList.count <= 8)
    {
      graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, GameConfig.countdownY + GameConfig.titleOff, 20);
      graphics.setColor(16777215);
      graphics.fillTriangle(GameConfig.triLeftX1, GameConfig.triLeftY1 + GameConfig.titleOff, GameConfig.triLeftX2, GameConfig.triLeftY2 + GameConfig.titleOff, GameConfig.triLeftX3, GameConfig.triLeftY3 + GameConfig.titleOff);
      graphics.fillTriangle(GameConfig.triRightX1, GameConfig.triRightY1 + GameConfig.titleOff, GameConfig.triRightX2, GameConfig.triRightY2 + GameConfig.titleOff, GameConfig.triRightX3, GameConfig.triRightY3 + GameConfig.titleOff);
      menuOffset = 4;
      if (GameData.lastSlot == 1) {
        end = 4;
        menuOffset = 0;
      }
      TextRenderer.drawText(graphics, GameConfig.screenWidth / 2, GameConfig.countdownY + GameConfig.titleOff, 1, GameData.fontWhite, page + ":2", GameData.glyphWidths, GameData.glyphChars, 8);
    }
    else if (menuList.count > 8)
    {
      graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, GameConfig.countdownY + GameConfig.titleOff, 20);
      graphics.setColor(16777215);
      graphics.fillTriangle(GameConfig.triLeftX1, GameConfig.triLeftY1 + GameConfig.titleOff, GameConfig.triLeftX2, GameConfig.triLeftY2 + GameConfig.titleOff, GameConfig.triLeftX3, GameConfig.triLeftY3 + GameConfig.titleOff);
      graphics.fillTriangle(GameConfig.triRightX1, GameConfig.triRightY1 + GameConfig.titleOff, GameConfig.triRightX2, GameConfig.triRightY2 + GameConfig.titleOff, GameConfig.triRightX3, GameConfig.triRightY3 + GameConfig.titleOff);
      TextRenderer.drawText(graphics, GameConfig.screenWidth / 2, GameConfig.countdownY + GameConfig.titleOff, 1, GameData.fontWhite, page + ":3", GameData.glyphWidths, GameData.glyphChars, 8);
      menuOffset = 8;
      if (GameData.lastSlot == 1) {
        end = 4;
        menuOffset = 0;
      } else if (GameData.lastSlot == 2) {
        end = 8;
        menuOffset = 4;
      }
    }
    else {
      menuOffset = 0;
    }

    int split;
    for (split = 0; GameData.texts[46].charAt(split) != ' '; split++) {}
    if (GameData.blinkPhase)
    {
      TextRenderer.drawText(graphics, GameConfig.screenWidth / 2 - 8, headerY, 1, GameData.fontWhite, GameData.texts[46].substring(0, split), GameData.glyphWidths, GameData.glyphChars, 8);
    }
    else
    {
      TextRenderer.drawText(graphics, GameConfig.screenWidth / 2 - 8, headerY, 1, GameData.fontWhite, GameData.texts[46].substring(split, GameData.texts[46].length()), GameData.glyphWidths, GameData.glyphChars, 8);
    }
    graphics.drawImage(GameData.buttonImage, GameConfig.screenWidth - GameConfig.rightInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, GameConfig.screenWidth - 5, GameConfig.buttonY, 8, GameData.fontWhite, GameData.texts[6], GameData.glyphWidths, GameData.glyphChars, 8);
    graphics.drawImage(GameData.buttonImage, -GameConfig.leftInset, GameConfig.buttonY, 20);
    TextRenderer.drawText(graphics, 1, GameConfig.buttonY, 4, GameData.fontWhite, GameData.texts[7], GameData.glyphWidths, GameData.glyphChars, 8);

    for (int n = menuOffset; n < end; n++)
    {
      int comma;
      if (n == selection + menuOffset)
      {
        for (comma = 0; entries[n].charAt(comma) != ','; comma++) {}
        comma++;
        String name = entries[n].substring(comma, entries[n].length());
        graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, y - GameConfig.selectOffset, 20);
        TextRenderer.drawText(graphics, centerX, y, 1, GameData.fontWhite, name, GameData.glyphWidths, GameData.glyphChars, 8);
      }
      else
      {
        for (comma = 0; entries[n].charAt(comma) != ','; comma++) {}
        comma++;
        String name = entries[n].substring(comma, entries[n].length());
        graphics.drawImage(GameData.buttonImage, GameConfig.buttonX, y - GameConfig.selectOffset, 20);
        TextRenderer.drawText(graphics, centerX, y, 1, GameData.fontBlue, name, GameData.glyphWidths, GameData.glyphChars, 8);
      }
      y += GameConfig.entryStep;
    }

    // The highest selection is count - 1 on a single page, and count - 5 or count - 9 on the last
    // of two or three pages. Example: 6 saves put slots 4 and 5 on page 2, so it is 6 - 5 = 1.
    if (menuList.count <= 4) {
      handleSelectInput(1, menuList.count - 1);
    } else if (menuList.count <= 8) {
      if (GameData.lastSlot == 1) {
        handleSelectInput(2, 3);
      } else {
        int last = menuList.count - 5;
        handleSelectInput(2, last);
      }
    } else if (menuList.count <= 12) {
      if (GameData.lastSlot == 1 || GameData.lastSlot == 2) {
        handleSelectInput(3, 3);
      } else {
        int last = menuList.count - 9;
        handleSelectInput(3, last);
      }
    }

    if (System.currentTimeMillis() - GameData.blinkStamp >= 1000L)
    {
      GameData.blinkStamp = System.currentTimeMillis();
      GameData.blinkPhase = !GameData.blinkPhase;
    }
  }

  /**
   * Fills menuItems with count texts starting at firstText; for example, (3, 32) gives texts 32,
   * 33 and 34.
   */
  private static void buildChoices(int count, int firstText)
  {
    GameData.menuItems = new String[count];
    for (byte b = 0; b < count; b++) {
      GameData.menuItems[b] = GameData.texts[b + firstText];
    }
  }

  // Name entry screen for a new saved game.
  private void drawNameEntry(Graphics graphics)
  {
    // Redrawn while menuDirty is set; keys are read on every frame.
    if (GameData.menuDirty)
    {
      while (GameData.backgroundImage3 == null) {
        try
        {
          GameData.backgroundImage3 = Image.createImage("/" + GameConfig.assetDir + "/fondo3.png");
        } catch (IOException e) {}
      }
      graphics.drawImage(GameData.backgroundImage3, 0, 0, 20);
      graphics.setColor(16777215);
      graphics.drawLine(GameConfig.nameEntryLineX1, GameConfig.nameEntryLineY, GameConfig.nameEntryLineX2, GameConfig.nameEntryLineY);
      TextRenderer.drawText(graphics, GameConfig.nameEntryLabelX, GameConfig.nameEntryY, 1, GameData.fontBlue, GameData.texts[25], GameData.glyphWidths, GameData.glyphChars, 8);
      TextRenderer.drawText(graphics, GameConfig.nameEntryValueX, GameConfig.nameEntryY, 1, GameData.fontWhite, GameData.nameInput, GameData.glyphWidths, GameData.glyphChars, 8);

      String[] entries = menuList.getItems();
      // An occupied slot shows its current name with text 47, and that name may be entered again.
      if (entries[GameData.selectedSlot] != null)
      {
        int comma;
        for (comma = 0; entries[GameData.selectedSlot].charAt(comma) != ','; comma++) {}
        comma++;
        GameData.selectedName = entries[GameData.selectedSlot].substring(comma, entries[GameData.selectedSlot].length());
        TextRenderer.drawText(graphics, GameConfig.screenWidth / 2, GameConfig.nameEntrySlotY, 1, GameData.fontWhite, GameData.texts[47], GameData.glyphWidths, GameData.glyphChars, 8);
      }
      else
      {
        GameData.selectedName = "";
      }
      TextRenderer.drawText(graphics, GameConfig.screenWidth / 2, GameConfig.nameEntryNameY, 1, GameData.fontWhite, GameData.selectedName, GameData.glyphWidths, GameData.glyphChars, 8);
      TextRenderer.drawText(graphics, GameConfig.screenWidth / 2, GameConfig.nameEntryHintY, 1, GameData.fontBlue, GameData.texts[44], GameData.glyphWidths, GameData.glyphChars, 8);
      // Text 52 shows while the name last tried belongs to another save.
      if (GameData.nameTaken)
      {
        TextRenderer.drawText(graphics, GameConfig.screenWidth / 2, GameConfig.nameEntryErrY, 1, GameData.fontWhite, GameData.texts[52], GameData.glyphWidths, GameData.glyphChars, 8);
      }
      graphics.drawImage(GameData.buttonImage, -GameConfig.leftInset, GameConfig.buttonY, 20);
      TextRenderer.drawText(graphics, 1, GameConfig.buttonY, 4, GameData.fontWhite, GameData.texts[7], GameData.glyphWidths, GameData.glyphChars, 8);
      graphics.drawImage(GameData.buttonImage, GameConfig.screenWidth - GameConfig.rightInset, GameConfig.buttonY, 20);
      TextRenderer.drawText(graphics, GameConfig.screenWidth - 5, GameConfig.buttonY, 8, GameData.fontWhite, GameData.texts[6], GameData.glyphWidths, GameData.glyphChars, 8);
      GameData.menuDirty = false;
    }
    handleNameInput(keyCode, false);
  }

  // Accepts the entered name unless another saved game already uses it.
  private void acceptName()
  {
    String[] entries = menuList.getItems();
    if (menuList.count != 0)
    {
      for (int n = 0; n < menuList.count; n++)
      {
        int comma;
        for (comma = 0; entries[n].charAt(comma) != ','; comma++) {}
        comma++;
        String str = entries[n].substring(comma, entries[n].length());
        // Matching the slot's own current name is allowed, so an overwritten save can keep its
        // name.
        if (GameData.nameInput.equals(str) && !str.equals(GameData.selectedName))
        {
          GameData.nameTaken = true;
          GameData.nameInput = "";
          GameData.nameIndex = -1;
          GameData.nameBuffer.delete(0, GameData.nameBuffer.length());
        }
      }
    }
    // An empty name is not accepted. A valid one opens the difficulty list (state 24) with the
    // score and unlocks reset.
    if (GameData.nameInput.length() != 0 && !GameData.nameTaken)
    {
      GameData.nameIndex = -1;
      GameData.nameBuffer.delete(0, GameData.nameBuffer.length());
      GameData.menuItems = null;
      gameState = 24;
      GameData.totalScore = 0;
      GameData.unlockedLevels = 0;
      selection = 0;
      gridRow = 0;
      gridCol = 0;
      GameData.menuDirty = true;
      keyCode = -540;
    }
  }

  /**
   * Calls the sound manager for the channel in the order pause, load, start, reset.
   */
  private void playMusic(byte channel, String resource)
  {
    sound.pause(channel);
    sound.load(resource, channel);
    sound.start(channel);
    sound.reset(channel);
  }

  // Multi-tap text input: repeated presses of a key within 1.5 s cycle its characters.
  private void handleNameInput(int key, boolean allowDigits)
  {
    // key is the pressed code. Digits 2 to 9 pick that key's letter row, 0 deletes the last
    // letter, and 1 adds nothing when digits are not allowed. Other codes return at once, leaving
    // keyCode unchanged.
    int digit = -1;
    int gameAction = 0;
    try { gameAction = getGameAction(keyCode);
    } catch (Exception e) {}
    // Right soft accepts the name and left soft returns to the slot list.
    if (isRightSoftKey(keyCode, gameAction))
    {
      acceptName();
    }
    else if (isLeftSoftKey(keyCode, gameAction))
    {
      gameState = 17;
    }
    switch (key)
    {
    case KEY_NUM0:
      GameData.nameTaken = false;
      if (allowDigits) {
        digit = 0;
        break;
      }
      // Example: "ANA" with nameIndex 2 becomes "AN" with nameIndex 1.
      if (GameData.nameIndex != -1) {
        GameData.nameIndex--;
        GameData.nameBuffer.setLength(GameData.nameIndex + 1);
        GameData.charIndex = 0;
        GameData.lastCharKey = 0;
      }
      break;
    case KEY_NUM1:
      GameData.nameTaken = false;
      if (allowDigits) {
        digit = 1;
      }
      break;
    case KEY_NUM2:
      GameData.nameTaken = false;
      digit = 2;
      break;
    case KEY_NUM3:
      GameData.nameTaken = false;
      digit = 3;
      break;
    case KEY_NUM4:
      GameData.nameTaken = false;
      digit = 4;
      break;
    case KEY_NUM5:
      GameData.nameTaken = false;
      digit = 5;
      break;
    case KEY_NUM6:
      GameData.nameTaken = false;
      digit = 6;
      break;
    case KEY_NUM7:
      GameData.nameTaken = false;
      digit = 7;
      break;
    case KEY_NUM8:
      GameData.nameTaken = false;
      digit = 8;
      break;
    case KEY_NUM9:
      GameData.nameTaken = false;
      digit = 9;
      break;
    default:
      return;
    }

    if (digit != -1)
    {
      // The same key pressed again within 1.5 s replaces the last character with the next one on
      // that key, unless the name was just cleared. Without digits, the last entry of each key row
      // is left out of the cycle.
      if (digit == GameData.lastCharKey && GameData.nameIndex != -1 && System.currentTimeMillis() - GameData.lastKeyTime <= 1500L)
      {
        GameData.charIndex++;
        int length = GameData.keyLetters[GameData.lastCharKey].length;
        if (!allowDigits) {
          length--;
        }
        if (GameData.charIndex == length) {
          GameData.charIndex = 0;
        }
      }
      else
      {
        GameData.nameIndex++;
        // At maxNameLength the last character is overwritten instead of a new one being added.
        if (GameData.nameIndex == GameData.maxNameLength) {
          GameData.nameIndex--;
        } else if (GameData.nameBuffer.length() < GameData.nameIndex + 1) {
          GameData.nameBuffer.setLength(GameData.nameIndex + 1);
        }
        GameData.lastCharKey = (byte) digit;
        GameData.charIndex = 0;
      }
      // Writes the chosen letter at nameIndex; a repeated press writes over the same position.
      GameData.nameBuffer.setCharAt(GameData.nameIndex, GameData.keyLetters[GameData.lastCharKey][GameData.charIndex]);
      GameData.lastKeyTime = System.currentTimeMillis();
    }
    GameData.nameInput = GameData.nameBuffer.toString();
    if (keyCode != 540) {
      GameData.menuDirty = true;
    }
    keyCode = -540;
  }

  /**
   * Common key handling for list and text screens. pageCount is the number of slot pages for left
   * and right, or on the records screen the highest scroll line; maxSelection is the last
   * selectable row. Up and down move selection and scrollLine together on every screen, and help
   * and records reset scrollLine to 0 when opened.
   */
  private void handleSelectInput(int pageCount, int maxSelection)
  {
    int gameAction = 0;
    try { gameAction = getGameAction(keyCode);
    } catch (Exception e) {}
    if (isRightSoftKey(keyCode, gameAction))
    {
      confirmSelection();
    }
    else if (isLeftSoftKey(keyCode, gameAction))
    {
      // Left soft goes back, per screen, to the screen that opened this one, often with the menu
      // tune and with selection on the entry that led here.
      switch (gameState)
      {
      case 11:
        if (GameData.soundOn) {
          playMusic((byte) 0, "/Sonido/MENU.MID");
        }
        menuList.getItems();
        // With no saves the main menu hides one row, so entry 4 is shown as row 3.
        selection = menuList.count == 0 ? 3 : 4;
        GameData.menuItems = null;
        gameState = 3;
        break;
      case 12:
        selection = 2;
        GameData.menuItems = null;
        gameState = 11;
        break;
      case 13:
        GameData.menuItems = null;
        GameData.fromIntro = true;
        gameState = 24;
        break;
      case 14:
        selection = 0;
        if (GameData.helpFromPause) {
          selection = 2;
          gameState = 10;
        } else {
          gameState = 11;
        }
        GameData.menuItems = null;
        break;
      case 15:
        selection = 1;
        GameData.menuItems = null;
        gameState = 11;
        break;
      case 17:
        if (GameData.soundOn) {
          playMusic((byte) 0, "/Sonido/MENU.MID");
        }
        GameData.menuItems = null;
        gameState = 3;
        selection = 0;
        break;
      case 19:
        if (GameData.soundOn) {
          playMusic((byte) 0, "/Sonido/MENU.MID");
        }
        GameData.menuItems = null;
        gameState = 3;
        selection = 1;
        break;
      case 22:
        if (GameData.soundOn) {
          playMusic((byte) 0, "/Sonido/MENU.MID");
        }
        selection = menuList.count == 0 ? 1 : 2;
        GameData.menuItems = null;
        gameState = 3;
        break;
      case 24:
        if (GameData.fromIntro) {
          selection = menuList.count == 0 ? 2 : 3;
        }
        if (GameData.soundOn) {
          playMusic((byte) 0, "/Sonido/MENU.MID");
        }
        GameData.menuItems = null;
        gameState = 3;
        GameData.fromIntro = false;
        break;
      case 25:
        selection = 0;
        if (GameData.soundOn) {
          playMusic((byte) 0, "/Sonido/MENU.MID");
        }
        GameData.menuItems = null;
        gameState = 3;
        break;
      case 30:
        selection = GameData.slotSelection;
        gameState = 17;
        break;
      case 31:
        if (GameData.hasLanguage) {
          selection = 2;
          gameState = 22;
          GameData.menuItems = null;
        }
        break;
      default:
        break;
      }
    }
    else if (gameAction == UP || keyCode == KEY_NUM2)
    {
      selection--;
      if (selection < 0) {
        selection++;
      }
      GameData.scrollLine--;
      if (GameData.scrollLine < 0) {
        GameData.scrollLine++;
      }
    }
    else if (gameAction == DOWN || keyCode == KEY_NUM8)
    {
      selection++;
      if (selection > maxSelection) {
        selection--;
      }
      GameData.scrollLine++;
      // Help stops scrolling at the last full page, records at pageCount.
      if (GameData.scrollLine > lineCount - GameConfig.visibleLines && gameState == 14) {
        GameData.scrollLine--;
      }
      if (GameData.scrollLine > pageCount && gameState == 13) {
        GameData.scrollLine--;
      }
    }
    else if (gameAction == FIRE || keyCode == KEY_NUM5)
    {
      confirmSelection();
    }
    else if (gameAction == LEFT || keyCode == KEY_NUM4)
    {
      // On the sound prompt, left and right flip sound. Elsewhere they page through pages 1 to
      // pageCount, and the slot lists restart at row 0.
      if (gameState == 2) {
        GameData.soundOn = !GameData.soundOn;
      } else {
        GameData.lastSlot--;
        if (GameData.lastSlot < 1) {
          GameData.lastSlot = pageCount;
        }
        if (19 == gameState || 17 == gameState) {
          selection = 0;
        }
      }
    }
    else if (gameAction == RIGHT || keyCode == KEY_NUM6)
    {
      if (gameState == 2) {
        GameData.soundOn = !GameData.soundOn;
      } else {
        GameData.lastSlot++;
        if (GameData.lastSlot > pageCount) {
          GameData.lastSlot = 1;
        }
        if (19 == gameState || 17 == gameState) {
          selection = 0;
        }
      }
    }
    if (keyCode != 540) {
      GameData.menuDirty = true;
    }
    keyCode = -540;
  }

  // Carries out the confirmed choice of the current screen.
  private void confirmSelection()
  {
    switch (gameState)
    {
    case 2:
      if (GameData.soundOn) {
        playMusic((byte) 0, "/Sonido/MENU.MID");
      }
      gameState = 3;
      GameData.logoImage = null;
      System.gc();
      return;
    case 3:
      // Mirrors drawList: with no saves, row 0 stands for entry 1.
      if (menuList.count == 0 && gameState == 3) {
        selection++;
      }
      if (GameData.soundOn) {
        sound.stop((byte) 0);
      }
      switch (selection)
      {
      case 0:
        selection = 0;
        gameState = 17;
        GameData.lastSlot = 1;
        break;
      case 1:
        selection = 0;
        // Without saves there is nothing to continue, so a new name is asked for directly.
        gameState = menuList.count == 0 ? (byte) 18 : (byte) 19;
        GameData.lastSlot = 1;
        break;
      case 2:
        selection = 0;
        GameData.menuItems = null;
        gameState = 22;
        break;
      case 3:
        selection = 0;
        GameData.menuItems = null;
        GameData.fromIntro = true;
        gameState = 24;
        break;
      case 4:
        selection = 0;
        GameData.menuItems = null;
        gameState = 11;
        break;
      case 5:
        quit = true;
        break;
      default:
        break;
      }
      return;
    case 4:
      // Tile k starts theme k + 1 at the intro. The previous theme's stage images are released so
      // the intro loads the new ones.
      switch (selection)
      {
      case 0:
        GameData.themeIndex = 1;
        break;
      case 1:
        GameData.themeIndex = 2;
        break;
      case 2:
        GameData.themeIndex = 3;
        break;
      case 3:
        GameData.themeIndex = 4;
        break;
      case 4:
        GameData.themeIndex = 5;
        break;
      case 5:
        GameData.themeIndex = 6;
        break;
      default:
        break;
      }
      gameState = 5;
      GameData.projectileImage = null;
      GameData.enemyImageSmall = null;
      GameData.walker = null;
      GameData.levelImage = null;
      System.gc();
      return;
    case 8:
    {
      GameData.medalImage = null;
      for (byte b = 0; b < 6; b++) {
        GameData.explodeImages[b] = null;
      }
      for (byte b = 0; b < 2; b++) {
        GameData.fuseImages[b] = null;
      }
      System.gc();
      GameData.restartPending = true;
      // After the last stage (worldIndex 0), the first confirm only plays the tune and shows text
      // 60; the second confirm continues.
      if (GameData.worldIndex == 0 && !GameData.lifeBlink)
      {
        if (GameData.soundOn)
        {
          sound.stop((byte) 0);
          playMusic((byte) 0, "/Sonido/COMPLET.MID");
        }
        GameData.lifeBlink = true;
        return;
      }
      GameData.levelImage = null;
      System.gc();
      GameData.lifeBlink = false;
      gameState = 21;
      // Moves to the next stage. Example: a finished stage with scoreValue 650, 30 s left and
      // difficulty 1 without bonusMode adds 650 + 60 + 500 = 1210 to the total.
      GameData.worldIndex--;
      switch (GameData.worldIndex)
      {
      case -1:
        // Time and medal points are added for every theme. The last theme then skips the unlock
        // and the save below.
        GameData.totalScore += GameData.scoreValue + timeLeft * 2;
        if (!GameData.bonusMode)
        {
          switch (GameData.difficulty)
          {
          case 0:
            GameData.totalScore = GameData.totalScore + 300;
            break;
          case 1:
            GameData.totalScore = GameData.totalScore + 500;
            break;
          case 2:
            GameData.totalScore = GameData.totalScore + 800;
            break;
          default:
            break;
          }
        }
        // For theme 6, unlocking and saving are left to state 21, which opens the closing screen
        // (state 9).
        if (GameData.themeIndex == 6)
        {
          GameData.worldIndex = 2;
          break;
        }
        // Finishing the newest theme opens the next one; for example, unlockedLevels 2 and theme 3
        // make it 3, and grid tile 3 becomes selectable.
        if (GameData.themeIndex > GameData.unlockedLevels) {
          GameData.unlockedLevels++;
        }
        GameData.worldIndex = 2;
        gameState = 21;
        {
          // The player's saved entry is rewritten with the new unlock count and total, and the
          // other entries are kept in order.
          String[] entries = menuList.getItems();
          int count = menuList.count;
          menuList.clear();
          String levels = String.valueOf(GameData.unlockedLevels);
          String score = String.valueOf(GameData.totalScore);
          String prefix = "0";
          switch (GameData.difficulty)
          {
          case 0: prefix = "0"; break;
          case 1: prefix = "1"; break;
          case 2: prefix = "2"; break;
          default: break;
          }
          for (int n = 0; n < count; n++)
          {
            int comma;
            for (comma = 0; entries[n].charAt(comma) != ','; comma++) {}
            comma++;
            String name = entries[n].substring(comma, entries[n].length());
            if (name.equals(GameData.playerName))
            {
              menuList.add(prefix + levels + score + "," + name);
            }
            else
            {
              menuList.add(entries[n]);
            }
          }
        }
        break;
      case 0:
      case 1:
        GameData.totalScore += GameData.scoreValue + timeLeft * 2;
        if (!GameData.bonusMode)
        {
          switch (GameData.difficulty)
          {
          case 0:
            GameData.totalScore = GameData.totalScore + 300;
            break;
          case 1:
            GameData.totalScore = GameData.totalScore + 500;
            break;
          case 2:
            GameData.totalScore = GameData.totalScore + 800;
            break;
          default:
            break;
          }
        }
        break;
      default:
        break;
      }
      return;
    }
    case 10:
      switch (selection)
      {
      case 0:
        // Resume: back to play with the menu music stopped.
        if (GameData.soundOn) {
          sound.stop((byte) 0);
        }
        GameData.backgroundImage3 = null;
        gameState = 6;
        return;
      case 1:
        GameData.menuItems = null;
        GameData.soundOn = !GameData.soundOn;
        if (GameData.soundOn)
        {
          sound.stop((byte) 0);
          playMusic((byte) 0, "/Sonido/COMPLET.MID");
        }
        return;
      case 2:
        GameData.helpFromPause = true;
        GameData.scrollLine = 0;
        gameState = 14;
        return;
      case 3:
        // Both entries go through the confirmation screen; confirmSelection state 20 tells them
        // apart by selection, which the confirmation screen leaves unchanged.
        GameData.subtitle = null;
        gameState = 20;
        return;
      case 4:
        GameData.subtitle = null;
        gameState = 20;
        return;
      default:
        return;
      }
    case 11:
      switch (selection)
      {
      case 0:
        GameData.helpFromPause = false;
        GameData.scrollLine = 0;
        gameState = 14;
        return;
      case 1:
        gameState = 15;
        return;
      case 2:
        gameState = 12;
        return;
      default:
        return;
      }
    case 17:
      // selection counts rows on the page, and menuOffset turns it into a slot index. An empty
      // slot asks for a name, while an occupied one opens the delete and overwrite options.
      GameData.selectedSlot = selection + menuOffset;
      menuOffset = 0;
      GameData.slotSelection = selection;
      selection = 0;
      gameState = menuList.getItems()[GameData.selectedSlot] == null ? (byte) 18 : (byte) 30;
      GameData.lives = 2;
      return;
    case 19:
    {
      GameData.menuItems = null;
      GameData.lives = 2;
      GameData.selectedSlot = selection + menuOffset;
      menuOffset = 0;
      int comma = 0;
      String[] entries = menuList.getItems();
      // Example: "2512340,EVA" means difficulty 2 (60 s, 80 %), 5 themes unlocked, 12340 points
      // and the name EVA. The unlock count is a single character.
      switch (Integer.parseInt(entries[GameData.selectedSlot].substring(0, 1)))
      {
      case 0:
        GameData.levelTime = 120;
        GameData.winPercent = 70;
        GameData.difficulty = 0;
        break;
      case 1:
        GameData.levelTime = 90;
        GameData.winPercent = 80;
        GameData.difficulty = 1;
        break;
      case 2:
        GameData.levelTime = 60;
        GameData.winPercent = 80;
        GameData.difficulty = 2;
        break;
      default:
        break;
      }
      GameData.unlockedLevels = Integer.parseInt(entries[GameData.selectedSlot].substring(1, 2));
      for (; entries[GameData.selectedSlot].charAt(comma) != ','; comma++) {}
      GameData.totalScore = Integer.parseInt(entries[GameData.selectedSlot].substring(2, comma));
      comma++;
      GameData.playerName = entries[GameData.selectedSlot].substring(comma, entries[GameData.selectedSlot].length());
      // With a theme unlocked, the player chooses between playing and viewing pictures (list 25).
      gameState = GameData.unlockedLevels >= 1 ? (byte) 25 : (byte) 4;
      gridRow = 0;
      gridCol = 0;
      selection = 0;
      return;
    }
    case 20:
      switch (selection)
      {
      // selection still holds the pause-menu entry: 3 returns to the main menu and prepares a
      // fresh stage-1 start, and 4 quits.
      case 3:
        selection = 0;
        if (GameData.soundOn)
        {
          sound.stop((byte) 0);
          playMusic((byte) 0, "/Sonido/MENU.MID");
        }
        GameData.menuItems = null;
        GameData.restartPending = true;
        GameData.worldIndex = 2;
        GameData.lives = 2;
        gameState = 3;
        break;
      case 4:
        quit = true;
        break;
      default:
        break;
      }
      return;
    case 21:
      // Theme not finished: the next stage's intro opens. Finished (worldIndex back at 2): the
      // theme grid opens.
      gameState = GameData.worldIndex == 2 ? (byte) 4 : (byte) 5;
      if (GameData.themeIndex == 6)
      {
        // The first completion of theme 6 unlocks it and opens the closing screen (state 9), timed
        // from here.
        if (GameData.themeIndex > GameData.unlockedLevels && GameData.worldIndex == 2)
        {
          GameData.unlockedLevels++;
          timeStamp = System.currentTimeMillis();
          gameState = 9;
          return;
        }
        if (GameData.worldIndex == 2)
        {
          gameState = 4;
          return;
        }
      }
      break;
    case 22:
      switch (selection)
      {
      case 0:
        GameData.menuItems = null;
        if (GameData.soundOn)
        {
          GameData.soundOn = false;
          break;
        }
        // Turning sound on plays a tune at once.
        GameData.soundOn = true;
        sound.stop((byte) 0);
        playMusic((byte) 0, "/Sonido/COMPLET.MID");
        break;
      case 1:
        GameData.menuItems = null;
        if (GameData.vibrateOn)
        {
          GameData.vibrateOn = false;
          break;
        }
        // Enabling vibration vibrates once for 500 ms.
        owner.getDisplay().vibrate(500);
        GameData.vibrateOn = true;
        break;
      case 2:
        GameData.menuItems = null;
        gameState = 31;
        break;
      default:
        break;
      }
      return;
    case 24:
    {
      // On the records path the list chooses which difficulty's scores to show.
      if (GameData.fromIntro)
      {
        switch (selection)
        {
        case 0:
          GameData.category = 0;
          break;
        case 1:
          GameData.category = 1;
          break;
        case 2:
          GameData.category = 2;
          break;
        default:
          break;
        }
        GameData.scrollLine = 0;
        gameState = 13;
        GameData.fromIntro = false;
        return;
      }
      // New game: the difficulty sets the target percentage and level time, giving 70 % and 120 s,
      // 80 % and 90 s, or 80 % and 60 s.
      switch (selection)
      {
      case 0:
        GameData.difficulty = 0;
        GameData.winPercent = 70;
        break;
      case 1:
        GameData.difficulty = 1;
        GameData.winPercent = 80;
        break;
      case 2:
        GameData.difficulty = 2;
        GameData.winPercent = 80;
        break;
      default:
        break;
      }
      selection = 1;
      GameData.menuItems = null;
      String[] entries = menuList.getItems();
      menuList.clear();
      String prefix = "";
      switch (GameData.difficulty)
      {
      case 0:
        GameData.levelTime = 120;
        prefix = "0";
        break;
      case 1:
        GameData.levelTime = 90;
        prefix = "1";
        break;
      case 2:
        GameData.levelTime = 60;
        prefix = "2";
        break;
      default:
        break;
      }
      GameData.playerName = GameData.nameInput;
      // The chosen slot gets the new player, the other slots are kept.
      for (int n = 0; n < 12; n++)
      {
        if (n == GameData.selectedSlot)
        {
          // The new entry starts with 0 themes unlocked and 0 points; difficulty 1 and the name
          // ANA store "100,ANA".
          menuList.add(prefix + "00," + GameData.nameInput);
        }
        else if (entries[n] != null)
        {
          menuList.add(entries[n]);
        }
      }
      GameData.nameInput = "";
      selection = 0;
      gameState = 4;
      return;
    }
    case 25:
      // Stops the music before the grid opens.
      sound.stop((byte) 0);
      gridRow = 0;
      gridCol = 0;
      switch (selection)
      {
      case 0:
        selection = 0;
        gameState = 4;
        return;
      case 1:
        if (GameData.unlockedLevels >= 1)
        {
          selection = 0;
          gameState = 26;
        }
        return;
      default:
        return;
      }
    case 26:
      // The picture viewer starts at stage 1 of the chosen theme.
      GameData.worldIndex = 2;
      switch (selection)
      {
      case 0:
        GameData.themeIndex = 1;
        break;
      case 1:
        GameData.themeIndex = 2;
        break;
      case 2:
        GameData.themeIndex = 3;
        break;
      case 3:
        GameData.themeIndex = 4;
        break;
      case 4:
        GameData.themeIndex = 5;
        break;
      case 5:
        GameData.themeIndex = 6;
        break;
      default:
        break;
      }
      gameState = 27;
      return;
    case 30:
      switch (selection)
      {
      case 0:
      {
        // Delete the selected saved game.
        String[] entries = menuList.getItems();
        menuList.clear();
        for (int n = 0; n < 12; n++)
        {
          if (n != GameData.selectedSlot && entries[n] != null)
          {
            menuList.add(entries[n]);
          }
        }
        gameState = 17;
        return;
      }
      case 1:
        gameState = 18;
        return;
      default:
        return;
      }
    case 31:
      if (GameData.hasLanguage)
      {
        selection = 2;
        gameState = 22;
      }
      else
      {
        gameState = 2;
        GameData.hasLanguage = true;
        selection = 0;
      }
      // Stores the chosen text set as the only language item, loads its texts and drops the tile
      // labels so they are rebuilt in the new language.
      languageList.clear();
      languageList.add(textSet);
      GameData.texts = loadTexts(textSet);
      GameData.menuLabels = null;
      break;
    default:
      break;
    }
  }

  /**
   * Reads /Texto/<name>.txt into up to 160 strings, skipping the reader's first two entries; texts
   * are then addressed by index throughout this class. On IOException the lines read so far are
   * returned.
   */
  private String[] loadTexts(String name)
  {
    int count = 0;
    int lineNo = 2;
    String[] lines = new String[160];
    try
    {
      InputStream in = getClass().getResourceAsStream("/Texto/" + name + ".txt");
      textReader.load(null, in, 5000, 100);
      for (; textReader.line(lineNo) != null; lineNo++)
      {
        lines[count] = textReader.line(lineNo);
        count++;
      }
      in.close();
    }
    catch (IOException e) {}
    return lines;
  }

  /**
   * Only records the code; the next paint acts on it.
   */
  public final void keyPressed(int keyCode)
  {
    this.keyCode = keyCode;
  }

  /**
   * Repeat events are ignored; a held key keeps acting only where a handler leaves keyCode
   * unchanged.
   */
  public final void keyRepeated(int keyCode) {}

  public final void keyReleased(int keyCode)
  {
    // Clearing to 0 ends a held-key movement during play.
    this.keyCode = 0;
  }

  /**
   * Matches the right soft key by a list of device key codes, most of them only when getGameAction
   * gave 0; -7 also matches with FIRE or Integer.MIN_VALUE, and -4 with FIRE.
   */
  private static boolean isRightSoftKey(int key, int gameAction) {
    if (gameAction == 0 && key == -22 || (gameAction == Integer.MIN_VALUE || gameAction == 0) && key == -7 || (gameAction == FIRE || gameAction == 0) && key == -4
        || gameAction == 0 && key == 57346 || gameAction == FIRE && key == -7 || gameAction == 0 && key == 22 || gameAction == 0 && key == -203
        || gameAction == 0 && key == -21)
    {
      return true;
    }
    return false;
  }

  /**
   * Same pattern for the left soft key: -6 also matches with FIRE or Integer.MIN_VALUE, and -1
   * with FIRE.
   */
  private static boolean isLeftSoftKey(int key, int gameAction) {
    if (gameAction == 0 && key == -21 || (gameAction == Integer.MIN_VALUE || gameAction == 0) && key == -6 || (gameAction == FIRE || gameAction == 0) && key == -1
        || gameAction == 0 && key == 57345 || gameAction == FIRE && key == -6 || gameAction == 0 && key == 21 || gameAction == 0 && key == -202
        || gameAction == 0 && key == -20)
    {
      return true;
    }
    return false;
  }
}
