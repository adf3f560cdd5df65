/*
 * Runs a scrolling tile-maze game on a MIDP canvas, with its menus, help, download prompt and end
 * screens. A background thread calls update each frame. update dispatches on the integer state to
 * one screen method, which draws into an off-screen image that paint copies to the display. The
 * key callbacks write the shared keyCode and pressed fields, and the screen methods read them and
 * clear keyCode once they act. For gameplay, loadLevel copies a level map into tileMap and the
 * level intro calls resetLevel to place the player and four enemies. Each frame, updateGame then
 * moves sprites, collects tiles, tests collisions and draws tiles, sprites and the HUD through the
 * frameTable animation runs.
 */
package unnamed;

import app.core.DisplayManager;

import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that run serves as the game loop thread. Almost all state is held in
 * public fields that this loop and the key event callbacks share.
 */
public final class MazeCanvas extends Canvas implements Runnable {
	public Display display;
	public int canvasWidth;
	public int canvasHeight;
	public Font smallFont;
	public Font largeFont;
	public Image backBuffer;
	public Graphics back;
	/**
	 * Source of the random turns made in chooseEnemyDirection.
	 */
	public static Random rand = new Random();
	public boolean isDone;
	public Thread thread;
	public int centerX;
	public int centerY;
	public Image backgroundImage;
	public Image titleImage;
	public Image[] tiles;
	public Image lifeIcon;
	public Image mapIcon;
	/**
	 * Set by the constructor and used later for exiting and for platformRequest.
	 */
	public static HorrorMaze midlet;
	/**
	 * Map views given at the start of each level. Chosen by difficulty and copied into mapViews
	 * whenever a level loads.
	 */
	public int startMapViews;
	/**
	 * hudX/hudY place the map icon and hudX0/hudY0 place the remaining map-view count. initLayout
	 * sets both pairs from the canvas width.
	 */
	public int hudX;
	public int hudY;
	public int hudX0;
	public int hudY0;
	/**
	 * Indexed by level 0..5 and copied into potionsLeft. The level ends when potionsLeft reaches
	 * 0, so each entry is the number of tile-0 cells the player must step on in that level's map.
	 */
	public int[] bloodPotions = { 366, 279, 339, 340, 294, 305 };
	/**
	 * Length of tileMap, set in initLayout to mapWidth*mapHeight + mapWidth + 1, which is 811 for
	 * a 30x26 map.
	 */
	public int mapSize;
	public int level;
	public int visibleCols;
	public int visibleRows;
	public int infoTextX;
	public int bgOffsetX;
	public int bgOffsetY;
	public int footerY;
	/**
	 * Milliseconds slept after each loop iteration, in both the start-up flash and the main loop.
	 */
	public int frameDelay;
	public int blinkCounter;
	/**
	 * Screen selector read by update: 0 title, 1 difficulty, 2 playing, 4 game over, 6 help, 7
	 * completed, 8 level intro, 10 download prompt. The key handlers also test for 12 to map digit
	 * keys.
	 */
	public int state;
	public int delayCounter;
	public int selectedMenu;
	public int selectedDiff;

	public String siteUrl = "www.gamestudio.example";
	public String newGameLabel = "New Game";
	public String selectLevelLabel = "Select Level";
	public String infoLabel = "Info";
	public String congratsTitle = "Congratulations";
	public String completedMessage = "You have completed the game!";
	public String gameOverTitle = "Game Over";
	public String easyLabel = "Easy";
	public String mediumLabel = "Medium";
	public String hardLabel = "Hard";
	public String exitLabel = "Exit";
	public String infoText = "Help Dracula to collect all the blood potions. Use the arrows keys to move Dracula and the fire key to show the map.";
	public String downloadLabel = "Download";
	public int confirmIndex = 0;
	public int headerColor = 16777215;
	public int redColor = 16711680;
	public int yellow = 16776960;
	public int infoColor = 16777167;
	public int whiteColor = 16777215;
	public String cursorLabel = ">";
	public String noLabel = "No";
	public String yesLabel = "Yes";
	public String promptLine1 = "Do you want to connect to";
	public String promptLine2 = "gamestudio.example wap site";
	public String promptLine3 = "to download other cool";
	public String promptLine4 = "mobile contents?";
	public String backLabel = "Back";
	/**
	 * Incremented on each draw of the prompt cursor, so the cursor shows on every other frame.
	 */
	public int cursorTick = 0;
	public int levelTimer = 0;
	/**
	 * Last input: 1 up, 2 left, 5 right, 6 down, 8 fire (MIDP game actions), -6/-7 left/right soft
	 * key, 40000+d for digit d in state 12. Screens set it to 0 after acting so one press is not
	 * handled twice.
	 */
	public int keyCode = 0;
	/**
	 * True while a key is held. keyReleased clears it but leaves keyCode set.
	 */
	public boolean pressed = false;
	/**
	 * Raw key codes of the soft keys on this handset, found by detectSoftKeys.
	 */
	public int softKeyLeft;
	public int softKeyRight;
	/**
	 * Map size in tiles and tile size in pixels. Together they give the world size (960x832 px)
	 * and the flat tileMap index row*mapWidth + col.
	 */
	public int mapWidth = 30;
	public int mapHeight = 26;
	public int tileWidth = 32;
	public int tileHeight = 32;
	/**
	 * First visible tile column/row and the pixel offset of the scroll inside that tile.
	 * updateGame recomputes them each frame from scrollX/scrollY.
	 */
	public int firstCol = 0;
	public int firstRow = 0;
	public int tileX = 0;
	public int tileY = 0;
	/**
	 * Player step in pixels per frame. resetLevel sets 8, and a power tile raises it to 16 while
	 * powerTimer runs.
	 */
	public int speed = 8;
	/**
	 * Frames of powered state left. It counts down from 80 in updateGame.
	 */
	public int powerTimer;
	/**
	 * Last movement direction, stored with the same codes as keyCode (1, 2, 5, 6), used to choose
	 * the idle pose.
	 */
	public int facing;
	public int worldWidth;
	public int worldHeight;
	/**
	 * Camera origin in world pixels. Tiles and enemies are drawn at world position minus scroll.
	 */
	public int scrollX;
	public int scrollY;
	/**
	 * Player's centred screen position, set in resetLevel. It anchors the scroll limits in
	 * movePlayer and the enemy spawn formula.
	 */
	public int spritePosX;
	public int spritePosY;
	/**
	 * Player's world position. movePlayer keeps it equal to the scroll plus the player's screen
	 * position, and isBlocked and the pickup test read it.
	 */
	public int worldPosX;
	public int worldPosY = 0;
	public int potionsLeft;
	public int playerLives;
	public int colorSwap;
	/**
	 * Direction indices 0..3 into enemyMovable. They are also the values stored in enemyDir.
	 */
	public int dirLeft = 0;
	public int dirRight = 1;
	public int dirUp = 2;
	public int dirDown = 3;
	/**
	 * Scratch flags, one per direction, that chooseEnemyDirection refills on each call.
	 */
	public int[] enemyMovable = { 0, 0, 0, 0 };
	public int enemyCount;
	public int[] enemyMoveCount;
	public int[] enemyTileX;
	public int[] enemyTileY;
	public int[] enemyHalfWidth;
	public int[] enemyHeight;
	public int[] enemySpeed;
	public int[] enemyDir;
	/**
	 * Draw-order scratch: sprite indices and their on-screen bottom edges, sorted together each
	 * frame.
	 */
	public int[] enemySortIndex;
	public int[] enemySortY;
	/**
	 * Values of playerState. Powered skips enemy collisions, and dying stops movement until the
	 * death animation ends.
	 */
	public int playerNormal = 0;
	public int playerPowered = 1;
	public int playerDying = 2;
	public int playerState;
	/**
	 * 1 while the overview map is shown in place of the game view.
	 */
	public int mapShown;
	public int mapViews;
	public int blinkCount = 0;
	/**
	 * Animation runs stored back to back, each ending with -1. Every other entry is an index into
	 * spriteImages. A sprite plays frameTable[frameBase + frameNum], so base 0 draws image 0 for
	 * four frames and then wraps when index 4 holds -1.
	 */
	public int[] frameTable = { 0, 0, 0, 0, -1, 4, 4, 4, 4, -1, 8, 8, 8, 8, -1, 12, 12, 12, 12, -1, 1, 1, 2, 2, 1, 1, 3, 3, -1, -1, 5, 5, 6, 6, 7, 7, 6, 6, -1, -1, 9, 9, 10, 10, 11, 11, 10, 10, -1, -1, 13, 13, 14, 14, 15, 15, 14, 14, -1, -1, 16, 16, 29, 29, 16, 16, 29, 29, 16, 16, 29, 29, 16, 16, 29, 29, -1, -1, -1, -1, 17, 17, 18, 18, 19, 19, 18, 18, -1, -1, 20, 20, 21, 21, 22, 22, 21, 21, -1, -1, 26, 26, 27, 27, 28, 28, 27, 27, -1, -1, 23, 23, 24, 24, 25, 25, 24, 24, -1, -1, 30, 30, 31, 31, 32, 32, 31, 31, -1, -1, 33, 33, 34, 34, 35, 35, 34, 34, -1, -1, 39, 39, 40, 40, 41, 41, 40, 40, -1, -1, 36, 36, 37, 37, 38, 38, 37, 37, -1, -1, 42, 42, 43, 43, 44, 44, 43, 43, -1, -1, 45, 45, 46, 46, 47, 47, 46, 46, -1, -1, 51, 51, 52, 52, 53, 53, 52, 52, -1, -1, 48, 48, 49, 49, 50, 50, 49, 49, -1, -1, 54, 54, 55, 55, 56, 56, 55, 55, -1, -1, 57, 57, 58, 58, 59, 59, 58, 58, -1, -1, 63, 63, 64, 64, 65, 65, 64, 64, -1, -1, 60, 60, 61, 61, 62, 62, 61, 61, -1, -1 };
	/**
	 * Start index in frameTable of each sprite slot's current run. Slots 0-3 are enemies and slot
	 * 4 is the player.
	 */
	public int[] frameBase = { 0, 0, 0, 0, 0 };
	public Image[] spriteImages;
	/**
	 * For slots 0-3 these hold enemy world coordinates. For slot 4 they hold the player's screen
	 * coordinates.
	 */
	public int[] spriteX;
	public int[] spriteY;
	public int[] spW;
	public int[] spH;
	/**
	 * 1 for a live sprite, 2 for the dying player. collidesWithEnemy needs both sprites at 1.
	 */
	public int[] active;
	public int[] frameNum;
	/**
	 * Live copy of the current level map. Collected tiles are overwritten with 1, so pickups last
	 * until loadLevel copies the map again.
	 */
	public int[] tileMap;

	public MazeCanvas(final Display display, final HorrorMaze midlet) {
		MazeCanvas.midlet = midlet;
		this.display = display;
		// Image load failures are ignored and leave the field null. The HUD draws lifeIcon and
		// mapIcon, and initLayout reads mapIcon's width, so these resources have to exist.
		try {
			this.titleImage = Image.createImage("/t");
		} catch (Exception ex) {
		}
		try {
			this.lifeIcon = Image.createImage("/l");
		} catch (Exception ex2) {
		}
		try {
			this.mapIcon = Image.createImage("/m");
		} catch (Exception ex3) {
		}
		this.smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		this.largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		// Selects medium (2) as the default difficulty.
		this.frameDelay = 20;
		this.blinkCounter = 0;
		this.delayCounter = 0;
		this.state = 0;
		this.selectedMenu = 0;
		this.selectedDiff = 2;
		// Five sprite slots (four enemies plus the player) and 66 images named "/s0" to "/s65".
		this.loadSprites(5, 66);
		final int n = 23;
		this.tiles = new Image[n];
		// Tile sets are chosen by level % 3 + 1, so six levels share three sets; levels 0 and 3
		// both use "/L1_n". There are 23 images, one for each tile value 0..22.
		for (int i = 0; i < n; ++i) {
			try {
				this.tiles[i] = Image.createImage("/L" + (this.level % 3 + 1) + "_" + i);
			} catch (Exception ex4) {
			}
		}
		// The enemy arrays are sized from enemyCount. updateGame moves slots 0-3 by fixed index,
		// so both must stay four.
		this.enemyCount = 4;
		this.enemyDir = new int[this.enemyCount];
		this.enemySpeed = new int[this.enemyCount];
		this.enemyHalfWidth = new int[this.enemyCount];
		this.enemyHeight = new int[this.enemyCount];
		this.enemyTileX = new int[this.enemyCount];
		this.enemyTileY = new int[this.enemyCount];
		this.enemyMoveCount = new int[this.enemyCount];
		this.enemySortIndex = new int[this.enemyCount];
		this.enemySortY = new int[this.enemyCount];
		// Soft keys are found before layout. run calls initLayout again after the canvas has been
		// shown.
		this.detectSoftKeys();
		this.initLayout();
		this.isDone = false;
	}

	public final void initLayout() {
		// Clearing the reference first leaves the old buffer collectable while the new one is
		// allocated.
		this.backBuffer = null;
		this.canvasWidth = this.getWidth();
		this.canvasHeight = this.getHeight();
		this.backBuffer = Image.createImage(this.canvasWidth, this.canvasHeight);
		this.back = this.backBuffer.getGraphics();
		this.centerX = this.canvasWidth >> 1;
		this.centerY = this.canvasHeight >> 1;
		this.bgOffsetX = 0;
		this.bgOffsetY = 0;
		this.footerY = this.canvasHeight;
		this.infoTextX = this.canvasWidth;
		// Puts the map icon left of a two-character-wide number at the right edge, with a 3 px
		// gap. For a 176 px screen, "xx" 14 px wide and a 12 px icon, this gives 176 - 14 - 12 - 3
		// = 147.
		this.hudX = this.canvasWidth - this.smallFont.stringWidth("xx") - this.mapIcon.getWidth() - 3;
		this.hudY = 2;
		this.hudX0 = this.canvasWidth - this.smallFont.stringWidth("xx");
		this.hudY0 = 2;
		this.visibleRows = 0;
		this.visibleCols = 0;
		// Counts the tiles needed to cover the screen, rounded up. A 176 px width steps 0, 32,
		// ..., 160, which gives 6 columns.
		for (int i = 0; i < this.canvasWidth; i += this.tileWidth) {
			++this.visibleCols;
		}
		for (int j = 0; j < this.canvasHeight; j += this.tileHeight) {
			++this.visibleRows;
		}
		this.worldWidth = this.mapWidth * this.tileWidth;
		this.worldHeight = this.mapHeight * this.tileHeight;
		// The array is rebuilt empty, so loadLevel must run after any initLayout call before play
		// starts.
		this.mapSize = this.mapWidth * this.mapHeight + this.mapWidth + 1;
		this.tileMap = new int[this.mapSize];
	}

	public final void paint(final Graphics g) {
		// The back buffer is null until initLayout runs. Anchor 20 is TOP|LEFT.
		if (this.backBuffer != null) {
			g.drawImage(this.backBuffer, 0, 0, 20);
		}
	}

	public final void stop() {
		this.isDone = true;
	}

	public final void start() {
		try {
			DisplayManager.setCurrent(this.display, this);
			// The thread is made at most once and started only if it is not already running, so
			// calling start again does not start a second loop.
			if (thread == null) {
				thread = new Thread(this);
			}
			if (!thread.isAlive()) {
				thread.start();
			}
			return;
		} catch (Exception ex) {
			return;
		}
	}

	public final void update() {
		// The left soft key exits the game from any screen, before any dispatch.
		if (pressed && keyCode == -6) {
			midlet.exitGame();
		}
		// A state with no branch draws nothing, and the back buffer keeps its last image.
		if (this.state == 0) {
			this.drawTitleMenu();
		} else if (this.state == 1) {
			this.drawDifficultyMenu();
		} else if (this.state == 6) {
			this.drawScrollingHelp();
		} else if (this.state == 2) {
			this.updateMapView();
		} else if (this.state == 8) {
			this.drawLevelIntro();
		} else if (this.state == 10) {
			this.drawDownloadPrompt();
		} else if (this.state == 4) {
			this.drawGameOver();
		} else if (this.state == 7) {
			this.drawCompleted();
		}
	}

	public final void launchUrl(String url) {
		final String platform = System.getProperty("microedition.platform");
		// On platforms whose name starts with "No", the game shuts down before the URL request.
		// Elsewhere it requests first and then exits. A failed request is printed, and neither
		// path skips the exit.
		if (platform.charAt(0) == 'N' && platform.charAt(1) == 'o') {
			this.exitGame();
			try {
				midlet.platformRequest(url);
				return;
			} catch (ConnectionNotFoundException ex) {
				ex.printStackTrace();
				return;
			}
		}
		try {
			midlet.platformRequest(url);
		} catch (ConnectionNotFoundException ex2) {
			ex2.printStackTrace();
		}
		this.exitGame();
	}

	private final void exitGame() {
		// Takes the canvas off the display, then lets the MIDlet clean up, then exits.
		DisplayManager.setCurrent(this.display, null);
		midlet.destroyApp(false);
		DisplayManager.exit();
	}

	public final void drawGameOver() {
		this.back.setColor(0);
		this.back.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
		this.drawOutlinedText(this.gameOverTitle, this.largeFont, 8335104, 16777215, this.centerX, this.centerY - (this.largeFont.getHeight() >> 1), 17);
		// The counter is compared before it is incremented, so without fire the screen returns to
		// the title on the 301st frame. The counter and keyCode are reset so the next screen
		// starts clean.
		if ((pressed && keyCode == 8) || this.delayCounter++ == 300) {
			this.delayCounter = 0;
			keyCode = 0;
			this.state = 0;
		}
	}

	public final void drawCompleted() {
		this.back.setColor(0);
		this.back.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
		this.drawOutlinedText(this.congratsTitle, this.largeFont, 16777215, 16744192, this.centerX, this.centerY - 20, 17);
		this.drawOutlinedText(this.completedMessage, this.smallFont, 16777215, 16711680, this.centerX, this.centerY + 20, 17);
		// Same fire-or-timeout exit as the game-over screen, sharing delayCounter.
		if ((pressed && keyCode == 8) || this.delayCounter++ == 300) {
			this.delayCounter = 0;
			keyCode = 0;
			this.state = 0;
		}
	}

	public final void drawBackButton() {
		// The label box is font height minus 2 tall. A black rectangle one pixel larger on the
		// left and top forms the border around the white fill.
		final int n = this.smallFont.getHeight() - 2;
		final int n2 = this.smallFont.stringWidth(this.backLabel);
		this.back.setColor(0);
		this.back.fillRect(this.canvasWidth - n2 - 3, this.canvasHeight - n - 3, n2 + 3, n + 3);
		this.back.setColor(16777215);
		this.back.fillRect(this.canvasWidth - n2 - 2, this.canvasHeight - n - 2, n2 + 1, n + 1);
		this.back.setColor(0);
		this.back.drawString(this.backLabel, this.canvasWidth - n2 - 1, this.canvasHeight - n - 1, 20);
	}

	public final void drawDownloadPrompt() {
		// Up and down move confirmIndex between 0 (Yes) and 1 (No), clamped at both ends.
		if (pressed) {
			if (keyCode == 1) {
				keyCode = 0;
				if (this.confirmIndex > 0) {
					--this.confirmIndex;
				}
			} else if (keyCode == 6) {
				keyCode = 0;
				if (this.confirmIndex < 1) {
					++this.confirmIndex;
				}
			}
		}
		this.back.setColor(0);
		this.back.fillRect(0, 0, this.canvasWidth, 1);
		// Vertical gradient: red and green take the row index capped at 255, and blue is 200 +
		// row/4 capped at 255. Row 100 gives (100, 100, 225).
		for (int i = 0; i < this.canvasHeight; ++i) {
			int n = i;
			if (i > 255) {
				n = 255;
			}
			int n2 = 200 + (i >> 2);
			if (n2 > 255) {
				n2 = 255;
			}
			this.back.setColor(n, n, n2);
			this.back.fillRect(0, i, this.canvasWidth, i);
		}
		// Line pitch is the font height plus 2. Text starts right of the ">" cursor width plus 4
		// px so the cursor fits in the margin.
		final int n3 = this.smallFont.getHeight() + 2;
		int n4 = this.smallFont.stringWidth(this.cursorLabel) + 4;
		this.drawOutlinedText(this.downloadLabel, this.smallFont, 0, this.headerColor, n4, 2, 20);
		this.back.setColor(this.whiteColor);
		this.back.drawLine(0, 20, this.canvasWidth, 20);
		this.drawOutlinedText(this.promptLine1, this.smallFont, 0, this.infoColor, n4, 30, 20);
		this.drawOutlinedText(this.promptLine2, this.smallFont, 0, this.infoColor, n4, 30 + n3, 20);
		this.drawOutlinedText(this.promptLine3, this.smallFont, 0, this.infoColor, n4, 30 + n3 + n3, 20);
		this.drawOutlinedText(this.promptLine4, this.smallFont, 0, this.infoColor, n4, 30 + n3 + n3 + n3, 20);
		int n5;
		// n6 is the y of "Yes". n5 starts there and then moves down one line for "No".
		final int n6 = n5 = 30 + n3 + n3 + n3 + n3;
		int yesColor;
		// The selected choice is drawn in redColor with a blinking cursor. Fire acts only on the
		// selected row.
		if (this.confirmIndex == 0) {
			yesColor = this.redColor;
			++cursorTick;
			if (cursorTick % 2 == 0) {
				this.drawOutlinedText(this.cursorLabel, this.smallFont, 0, yesColor, 1, n6, 20);
			}
			if (pressed && keyCode == 8) {
				keyCode = 0;
				// Passes the MIDlet's refParam on the query string. launchUrl ends the application
				// after the request.
				this.launchUrl("http://www.gamestudio.example/wap.php?id=j24&ref=" + HorrorMaze.refParam);
			}
		} else {
			yesColor = this.yellow;
		}
		this.drawOutlinedText(this.yesLabel, this.smallFont, 0, yesColor, n4, n6, 20);
		n5 += n3;
		int noColor;
		// Choosing No returns to the title and resets the choice to Yes for the next visit.
		if (this.confirmIndex == 1) {
			noColor = this.redColor;
			++cursorTick;
			if (cursorTick % 2 == 0) {
				this.drawOutlinedText(this.cursorLabel, this.smallFont, 0, noColor, 1, n5, 20);
			}
			if (pressed && keyCode == 8) {
				keyCode = 0;
				this.state = 0;
				this.confirmIndex = 0;
			}
		} else {
			noColor = this.yellow;
		}
		this.drawOutlinedText(this.noLabel, this.smallFont, 0, noColor, n4, n5, 20);
		this.drawBackButton();
		// The right soft key (or #, which keyPressed maps to -7) also leaves the prompt.
		if (pressed && keyCode == -7) {
			keyCode = 0;
			this.state = 0;
			this.confirmIndex = 0;
		}
	}

	public final void drawTitleMenu() {
		// Resetting level every frame on the title means each new game starts at level 1.
		this.level = 0;
		this.back.setColor(0);
		this.back.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
		this.back.drawImage(this.backgroundImage, 0, 0, 20);
		if (this.selectedMenu == 0) {
			this.drawOutlinedText("<< " + this.newGameLabel + " >>", this.smallFont, 0, 16776960, this.centerX, this.footerY - this.smallFont.getHeight() - 2, 17);
		} else if (this.selectedMenu == 1) {
			this.drawOutlinedText("<< " + this.infoLabel + " >>", this.smallFont, 0, 16776960, this.centerX, this.footerY - this.smallFont.getHeight() - 2, 17);
		} else if (this.selectedMenu == 2) {
			this.drawOutlinedText("<< " + this.downloadLabel + " >>", this.smallFont, 0, 16776960, this.centerX, this.footerY - this.smallFont.getHeight() - 2, 17);
		} else if (this.selectedMenu == 3) {
			this.drawOutlinedText("<< " + this.exitLabel + " >>", this.smallFont, 0, 16776960, this.centerX, this.footerY - this.smallFont.getHeight() - 2, 17);
		}
		// Navigation acts only while a key is held. A keyCode left over from a release is ignored
		// here.
		if (!pressed) {
			return;
		}
		if (keyCode == 2) {
			keyCode = 0;
			// Four entries wrap in both directions: left from 0 gives (0 - 1 + 4) % 4 = 3, which
			// is Exit.
			this.selectedMenu = (this.selectedMenu - 1 + 4) % 4;
		} else if (keyCode == 5) {
			keyCode = 0;
			this.selectedMenu = (this.selectedMenu + 1) % 4;
		} else if (keyCode == 8 && this.selectedMenu == 0) {
			keyCode = 0;
			this.state = 1;
		} else if (keyCode == 8 && this.selectedMenu == 1) {
			keyCode = 0;
			this.state = 6;
		} else if (keyCode == 8 && this.selectedMenu == 2) {
			keyCode = 0;
			this.state = 10;
		} else if (keyCode == 8 && this.selectedMenu == 3) {
			keyCode = 0;
			midlet.exitGame();
		}
	}

	public final void drawLevelIntro() {
		this.back.setColor(0);
		this.back.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
		this.drawOutlinedText("Level " + (this.level + 1), this.largeFont, 8335104, 16777215, this.centerX, this.centerY - (this.largeFont.getHeight() >> 1), 17);
		// Shows the banner for 101 frames, then places the sprites through resetLevel and starts
		// play. After a lost life this path does not call loadLevel, so collected potions stay
		// collected.
		if (++this.levelTimer > 100) {
			this.levelTimer = 0;
			this.resetLevel();
			this.state = 2;
		}
	}

	public final void drawDifficultyMenu() {
		// Height of four text lines. n4 is the top of that block, placed so it is centred
		// vertically.
		final int n = (this.smallFont.getHeight() + 2) * 4;
		final int n4 = this.centerY - (n >> 1);
		this.back.setColor(0);
		this.back.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
		this.drawOutlinedText(this.selectLevelLabel, this.smallFont, 16777215, 16711680, this.centerX, n4 - this.smallFont.getHeight() - 8, 17);
		this.back.setColor(16777215);
		// Each selected label advances blinkCounter. It is drawn only when the old value is 6..9,
		// which shows it 4 frames out of 10 after the wrap below.
		if (this.selectedDiff == 1) {
			if (this.blinkCounter++ > 5) {
				this.drawOutlinedText(this.easyLabel, this.smallFont, 8323072, 16777215, this.centerX, n4 + 2, 17);
			}
		} else {
			this.drawOutlinedText(this.easyLabel, this.smallFont, 8323072, 16777215, this.centerX, n4 + 2, 17);
		}
		if (this.selectedDiff == 2) {
			if (this.blinkCounter++ > 5) {
				this.drawOutlinedText(this.mediumLabel, this.smallFont, 8323072, 16777215, this.centerX, n4 + this.smallFont.getHeight() + 2, 17);
			}
		} else {
			this.drawOutlinedText(this.mediumLabel, this.smallFont, 8323072, 16777215, this.centerX, n4 + this.smallFont.getHeight() + 2, 17);
		}
		if (this.selectedDiff == 3) {
			if (this.blinkCounter++ > 5) {
				this.drawOutlinedText(this.hardLabel, this.smallFont, 8323072, 16777215, this.centerX, n4 + (this.smallFont.getHeight() + 2) * 2, 17);
			}
		} else {
			this.drawOutlinedText(this.hardLabel, this.smallFont, 8323072, 16777215, this.centerX, n4 + (this.smallFont.getHeight() + 2) * 2, 17);
		}
		this.blinkCounter %= 10;
		if (!pressed) {
			return;
		}
		// Up and down stay within 1..3 without wrapping.
		if (keyCode == 1 && this.selectedDiff > 1) {
			keyCode = 0;
			--this.selectedDiff;
		} else if (keyCode == 6 && this.selectedDiff < 3) {
			keyCode = 0;
			++this.selectedDiff;
		} else if (keyCode == 8 && this.selectedDiff == 1) {
			keyCode = 0;
			this.playerLives = 3;
			// Difficulty sets lives and map views together: easy 3/6, medium 2/5, hard 1/4. mapViews
			// is refilled from startMapViews on every new level.
			this.mapViews = (this.startMapViews = 6);
			this.levelTimer = 0;
			// The map must be loaded before potionsLeft is read for the level. State 8 then runs
			// the intro, which calls resetLevel.
			this.loadLevel();
			this.potionsLeft = this.bloodPotions[this.level];
			this.state = 8;
		} else if (keyCode == 8 && this.selectedDiff == 2) {
			keyCode = 0;
			this.playerLives = 2;
			this.mapViews = (this.startMapViews = 5);
			this.levelTimer = 0;
			this.loadLevel();
			this.potionsLeft = this.bloodPotions[this.level];
			this.state = 8;
		} else if (keyCode == 8 && this.selectedDiff == 3) {
			keyCode = 0;
			this.playerLives = 1;
			this.mapViews = (this.startMapViews = 4);
			this.levelTimer = 0;
			this.loadLevel();
			this.potionsLeft = this.bloodPotions[this.level];
			this.state = 8;
		} else if (keyCode == -7) {
			keyCode = 0;
			this.state = 0;
			try {
				this.titleImage = Image.createImage("/t");
			} catch (Exception ex) {
			}
			this.backgroundImage = this.scaleImage(this.titleImage, this.canvasWidth, this.canvasHeight, 1);
		}
	}

	public final void drawScrollingHelp() {
		this.back.setColor(0);
		this.back.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
		this.back.drawImage(this.backgroundImage, this.bgOffsetX, this.bgOffsetY, 20);
		this.back.setColor(16777215);
		// Draws a framed box behind the URL, centred one large line plus half a small line below
		// the screen centre.
		this.back.fillRect(this.centerX - (this.smallFont.stringWidth(this.siteUrl) >> 1) - 2, this.centerY + (this.largeFont.getHeight() + 2) + (this.smallFont.getHeight() >> 1) - 3, this.smallFont.stringWidth(this.siteUrl) + 3, this.smallFont.getHeight() + 3);
		this.back.setColor(255);
		this.back.fillRect(this.centerX - (this.smallFont.stringWidth(this.siteUrl) >> 1) - 1, this.centerY + (this.largeFont.getHeight() + 2) + (this.smallFont.getHeight() >> 1) - 2, this.smallFont.stringWidth(this.siteUrl) + 1, this.smallFont.getHeight() + 1);
		this.back.setColor(16776960);
		this.back.drawString(this.siteUrl, this.centerX, this.centerY + (this.largeFont.getHeight() + 2) + (this.smallFont.getHeight() >> 1), 17);
		// Moves the help text 2 px left per frame. Once it is past its full width plus two
		// characters of padding, it restarts at the right edge.
		this.infoTextX -= 2;
		if (this.infoTextX < -this.largeFont.stringWidth("xx" + this.infoText)) {
			this.infoTextX = this.canvasWidth;
		}
		this.back.setColor(0);
		// Clears a band behind the scrolling text so earlier positions do not show through.
		this.back.fillRect(0, this.centerY - (this.largeFont.getHeight() >> 1) - 2, this.canvasWidth, this.largeFont.getHeight() + 2);
		this.back.setFont(this.largeFont);
		this.back.setColor(16777215);
		this.back.drawString(this.infoText, this.infoTextX, this.centerY - (this.largeFont.getHeight() >> 1), 20);
		this.back.setFont(this.smallFont);
		// Direction codes count here even after the key is released, because keyReleased leaves
		// keyCode set. Only fire needs pressed.
		if ((pressed && keyCode == 8) || keyCode == 2 || keyCode == 5 || keyCode == 1 || keyCode == 6) {
			this.infoTextX = this.canvasWidth;
			keyCode = 0;
			this.state = 0;
		}
	}

	public final void drawOutlinedText(final String text, final Font font, final int outlineColor, final int color, final int x, final int y, final int anchor) {
		// Draws the text eight times, offset by one pixel in every direction, in the outline
		// colour, then once in the main colour on top. The font stays set on back afterwards.
		this.back.setFont(font);
		this.back.setColor(outlineColor);
		this.back.drawString(text, x - 1, y - 1, anchor);
		this.back.drawString(text, x - 1, y, anchor);
		this.back.drawString(text, x - 1, y + 1, anchor);
		this.back.drawString(text, x, y - 1, anchor);
		this.back.drawString(text, x, y + 1, anchor);
		this.back.drawString(text, x + 1, y - 1, anchor);
		this.back.drawString(text, x + 1, y, anchor);
		this.back.drawString(text, x + 1, y + 1, anchor);
		this.back.setColor(color);
		this.back.drawString(text, x, y, anchor);
	}

	public final void run() {
		// Flashes white for ten frames before the real loop starts.
		for (int i = 0; i < 10; ++i) {
			this.back.setColor(16777215);
			this.back.fillRect(0, 0, this.canvasWidth, this.canvasHeight);
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException ex) {
			}
		}
		// Measures the canvas again now that it is shown, then scales the title image to full
		// screen for the title background.
		this.initLayout();
		this.backgroundImage = this.scaleImage(this.titleImage, this.canvasWidth, this.canvasHeight, 1);
		while (!this.isDone) {
			final Runtime runtime = Runtime.getRuntime();
			// Forces garbage collection when free heap drops below 5000 bytes.
			if (runtime.freeMemory() < 5000L) {
				runtime.gc();
			}
			this.update();
			repaint();
			// serviceRepaints blocks until the pending paint has completed, so each frame is shown
			// before the next update draws over the back buffer.
			serviceRepaints();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException ex2) {
			}
		}
	}

	public final void keyReleased(final int n) {
		// A release keeps the action's code but clears pressed. Screens that test only keyCode
		// still see the last key.
		switch (this.getGameAction(n)) {
		case 1:
			keyCode = 1;
			pressed = false;
			break;
		case 2:
			keyCode = 2;
			pressed = false;
			break;
		case 5:
			keyCode = 5;
			pressed = false;
			break;
		case 6:
			keyCode = 6;
			pressed = false;
			break;
		case 8:
			keyCode = 8;
			pressed = false;
			break;
		default:
			break;
		}
		// Digit keys 0-9 (codes 48-57) map to 40000+digit in state 12. In every other state
		// 2/4/6/8/5 act as up/left/right/down/fire.
		if (this.state == 12) {
			if (n == 48) {
				keyCode = 40000;
				pressed = false;
			} else if (n == 49) {
				keyCode = 40001;
				pressed = false;
			} else if (n == 50) {
				keyCode = 40002;
				pressed = false;
			} else if (n == 51) {
				keyCode = 40003;
				pressed = false;
			} else if (n == 52) {
				keyCode = 40004;
				pressed = false;
			} else if (n == 53) {
				keyCode = 40005;
				pressed = false;
			} else if (n == 54) {
				keyCode = 40006;
				pressed = false;
			} else if (n == 55) {
				keyCode = 40007;
				pressed = false;
			} else if (n == 56) {
				keyCode = 40008;
				pressed = false;
			} else if (n == 57) {
				keyCode = 40009;
				pressed = false;
			}
		} else if (n == 52) {
			keyCode = 2;
			pressed = false;
		} else if (n == 54) {
			keyCode = 5;
			pressed = false;
		} else if (n == 50) {
			keyCode = 1;
			pressed = false;
		} else if (n == 56) {
			keyCode = 6;
			pressed = false;
		} else if (n == 53) {
			keyCode = 8;
			pressed = false;
		}
	}

	public final void keyRepeated(final int n) {
		// A held key repeats its direction with pressed true, while fire is reported with pressed
		// false.
		switch (this.getGameAction(n)) {
		case 1:
			keyCode = 1;
			pressed = true;
			break;
		case 2:
			keyCode = 2;
			pressed = true;
			break;
		case 5:
			keyCode = 5;
			pressed = true;
			break;
		case 6:
			keyCode = 6;
			pressed = true;
			break;
		case 8:
			keyCode = 8;
			pressed = false;
			break;
		default:
			break;
		}
		if (this.state == 12) {
			if (n == 48) {
				keyCode = 40000;
				pressed = false;
			} else if (n == 49) {
				keyCode = 40001;
				pressed = false;
			} else if (n == 50) {
				keyCode = 40002;
				pressed = false;
			} else if (n == 51) {
				keyCode = 40003;
				pressed = false;
			} else if (n == 52) {
				keyCode = 40004;
				pressed = false;
			} else if (n == 53) {
				keyCode = 40005;
				pressed = false;
			} else if (n == 54) {
				keyCode = 40006;
				pressed = false;
			} else if (n == 55) {
				keyCode = 40007;
				pressed = false;
			} else if (n == 56) {
				keyCode = 40008;
				pressed = false;
			} else if (n == 57) {
				keyCode = 40009;
				pressed = false;
			}
		} else if (n == 52) {
			keyCode = 2;
			pressed = true;
		} else if (n == 54) {
			keyCode = 5;
			pressed = true;
		} else if (n == 50) {
			keyCode = 1;
			pressed = true;
		} else if (n == 56) {
			keyCode = 6;
			pressed = true;
		} else if (n == 53) {
			keyCode = 8;
			pressed = false;
		}
	}

	public final void keyPressed(final int n) {
		switch (this.getGameAction(n)) {
		case 1:
			keyCode = 1;
			pressed = true;
			break;
		case 2:
			keyCode = 2;
			pressed = true;
			break;
		case 5:
			keyCode = 5;
			pressed = true;
			break;
		case 6:
			keyCode = 6;
			pressed = true;
			break;
		case 8:
			keyCode = 8;
			pressed = true;
			break;
		default:
			break;
		}
		if (this.state == 12) {
			if (n == 48) {
				keyCode = 40000;
				pressed = true;
			} else if (n == 49) {
				keyCode = 40001;
				pressed = true;
			} else if (n == 50) {
				keyCode = 40002;
				pressed = true;
			} else if (n == 51) {
				keyCode = 40003;
				pressed = true;
			} else if (n == 52) {
				keyCode = 40004;
				pressed = true;
			} else if (n == 53) {
				keyCode = 40005;
				pressed = true;
			} else if (n == 54) {
				keyCode = 40006;
				pressed = true;
			} else if (n == 55) {
				keyCode = 40007;
				pressed = true;
			} else if (n == 56) {
				keyCode = 40008;
				pressed = true;
			} else if (n == 57) {
				keyCode = 40009;
				pressed = true;
			}
		} else if (n == 52) {
			keyCode = 2;
			pressed = true;
		} else if (n == 54) {
			keyCode = 5;
			pressed = true;
		} else if (n == 50) {
			keyCode = 1;
			pressed = true;
		} else if (n == 56) {
			keyCode = 6;
			pressed = true;
		} else if (n == 53) {
			keyCode = 8;
			pressed = true;
		}
		// The right soft key and # (35) both become -7. The left soft key becomes -6, which update
		// treats as exit.
		if (n == this.softKeyRight || n == 35) {
			keyCode = -7;
			pressed = true;
		}
		if (n == this.softKeyLeft) {
			keyCode = -6;
			pressed = true;
		}
	}

	// Resizes with 13-bit fixed-point steps; mode 0 samples nearest pixels, other modes average the covered area.
	public final Image scaleImage(final Image image, final int n, final int n2, final int n3) {
		// Returns null if anything fails, including a null source image.
		try {
			final int width = image.getWidth();
			final int height = image.getHeight();
			final int[] array = new int[width];
			final int[] array2 = new int[n * n2];
			// Source pixels per target pixel in 13-bit fixed point. Scaling 240 to 176 gives
			// 1966080 / 176 = 11170, so target column 10 reads source column 111700 >> 13 = 13.
			final int n4 = (width << 13) / n;
			final int n5 = (height << 13) / n2;
			if (n3 == 0) {
				int n6 = 0;
				for (int i = 0; i < n2; ++i) {
					// Nearest mode reads one source row per target row and picks one pixel per
					// target column.
					image.getRGB(array, 0, width, 0, i * n5 >> 13, width, 1);
					for (int j = 0; j < n; ++j) {
						array2[n6++] = array[j * n4 >> 13];
					}
				}
			} else {
				// Area mode works in two passes. First each source row is shrunk horizontally into
				// per-channel byte arrays of n x height. Then each output column is shrunk
				// vertically from them.
				final byte[] array3 = new byte[n * height];
				final byte[] array4 = new byte[array3.length];
				final byte[] array5 = new byte[array3.length];
				int n7 = 0;
				for (int k = 0; k < height; ++k) {
					image.getRGB(array, 0, width, 0, k, width, 1);
					for (int l = 0; l < n; ++l) {
						// Each target pixel covers source columns from its own start to the next
						// pixel's start, inclusive and clamped to the last column. The run length
						// is never 0.
						int n8 = l * n4 >> 13;
						int n9;
						if ((n9 = (l + 1) * n4 >> 13) >= width) {
							n9 = width - 1;
						}
						final int n10 = n9 - n8 + 1;
						int n11 = 0;
						int n12 = 0;
						int n13;
						for (n13 = 0; n8 <= n9; ++n8) {
							final int n14 = array[n8];
							n13 += (n14 >> 16 & 0xFF);
							n11 += (n14 >> 8 & 0xFF);
							n12 += (n14 & 0xFF);
						}
						// The averages of 0..255 fit a byte. They are read back with & 0xFF to
						// undo sign extension.
						array3[n7] = (byte) (n13 / n10);
						array4[n7] = (byte) (n11 / n10);
						array5[n7] = (byte) (n12 / n10);
						++n7;
					}
				}
				// Vertical pass: walks one column of the intermediate arrays with stride n,
				// averaging rows n18..n19 in the same way.
				for (int n15 = 0; n15 < n; ++n15) {
					int n16 = 0;
					int n17 = n15;
					while (n16 < n2) {
						int n18 = n16 * n5 >> 13;
						int n19;
						if ((n19 = (n16 + 1) * n5 >> 13) >= height) {
							n19 = height - 1;
						}
						final int n20 = n19 - n18 + 1;
						int n21 = n15 + n18 * n;
						int n22 = 0;
						int n23 = 0;
						int n24 = 0;
						while (n18 <= n19) {
							n24 += (array3[n21] & 0xFF);
							n22 += (array4[n21] & 0xFF);
							n23 += (array5[n21] & 0xFF);
							++n18;
							n21 += n;
						}
						// Repacks the three channel averages as 0xRRGGBB with no alpha.
						array2[n17] = ((n24 / n20 << 16) | (n22 / n20 << 8) | n23 / n20);
						++n16;
						n17 += n;
					}
				}
			}
			// processAlpha is false, so the result is fully opaque.
			return Image.createRGBImage(array2, n, n2, false);
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	// Picks the soft key codes for the handset vendor.
	public final void detectSoftKeys() {
		final String property = System.getProperty("microedition.platform");
		// Platforms whose name begins with "No" or "So" use -6/-7 directly.
		if ((property.charAt(0) == 'N' && property.charAt(1) == 'o') || (property.charAt(0) == 'S' && property.charAt(1) == 'o')) {
			softKeyLeft = -6;
			softKeyRight = -7;
			return;
		}
		// Zero means not yet found. The scans below fill the codes in.
		softKeyLeft = 0;
		softKeyRight = 0;
		try {
			// If this vendor class loads, soft keys are -1 and -4.
			Class.forName("com.siemens.mp.lcdui.Image");
			softKeyLeft = -1;
			softKeyRight = -4;
			return;
		} catch (ClassNotFoundException ex) {
			try {
				Class.forName("com.motorola.phonebook.PhoneBookRecord");
				// With this vendor class present, the sign of the codes depends on whether key -21
				// is named as a soft key.
				if (getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
					softKeyLeft = -21;
					softKeyRight = -22;
				} else {
					softKeyLeft = 21;
					softKeyRight = 22;
				}
				return;
			} catch (ClassNotFoundException ex2) {
				try {
					// Other handsets: the common codes 21 and -6 are tested by key name. A -6
					// match overrides a 21 match.
					if (getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
						softKeyLeft = 21;
						softKeyRight = 22;
					}
					if (getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
						softKeyLeft = -6;
						softKeyRight = -7;
					}
				} catch (Exception ex3) {
				}
				// Scans codes -127..126 for key names containing "SOFT". A "1" in the name sets
				// the left key and a "2" sets the right key, and later matches override earlier
				// ones.
				for (int i = -127; i < 127; ++i) {
					try {
						if (getKeyName(i).toUpperCase().indexOf("SOFT") >= 0) {
							if (getKeyName(i).indexOf("1") >= 0) {
								softKeyLeft = i;
							}
							if (getKeyName(i).indexOf("2") >= 0) {
								softKeyRight = i;
							}
						}
					} catch (Exception ex4) {
						// If getKeyName throws for a code, any still-unknown key falls back to
						// -6/-7.
						if (softKeyLeft == 0) {
							softKeyLeft = -6;
						}
						if (softKeyRight == 0) {
							softKeyRight = -7;
						}
					}
				}
				return;
			}
		}
	}

	public final void resetLevel() {
		// Clears input so a key held during the intro does not move the player at once.
		keyCode = 0;
		this.mapShown = 0;
		// Starts facing right (5), with the player live at the start of its first animation run.
		this.facing = 5;
		this.playerState = this.playerNormal;
		this.frameNum[4] = 0;
		this.frameBase[4] = 0;
		this.active[4] = 1;
		this.spW[4] = this.spriteImages[this.frameTable[this.frameBase[4]]].getWidth();
		this.spH[4] = this.spriteImages[this.frameTable[this.frameBase[4]]].getHeight();
		// Slot 4 is the player. It is kept at screen centre, and spriteX/Y[4] hold its screen
		// position, not a world one.
		this.spriteX[4] = (this.spritePosX = this.centerX - (this.spW[4] >> 1));
		this.spriteY[4] = (this.spritePosY = this.centerY - (this.spH[4] >> 1));
		// Camera starts so that the centred player stands at tile column 17, and at row 15 (row 13
		// on level 5). For a 176 px width, centerX 88 gives 17*32 - 88 - 16 = 440.
		this.scrollX = 17 * this.tileWidth - this.centerX - (this.tileWidth >> 1);
		if (this.level == 5) {
			this.scrollY = 13 * this.tileHeight - this.centerY;
		} else {
			this.scrollY = 15 * this.tileHeight - this.centerY;
		}
		// Derives world position from camera plus screen position, which movePlayer keeps true.
		this.worldPosX = this.scrollX + this.spritePosX;
		this.worldPosY = this.scrollY + this.spritePosY;
		// Clears any power-up left from before a death or level change.
		this.speed = 8;
		this.powerTimer = 0;
		this.colorSwap = 0;
		// Each level places the four enemies at fixed tiles. The second argument is the start of
		// each enemy's first animation run.
		switch (this.level) {
		case 0: {
			this.spawnEnemy(0, 110, 16, 10, this.dirLeft, 8);
			this.spawnEnemy(1, 120, 3, 16, this.dirRight, 8);
			this.spawnEnemy(2, 190, 24, 3, this.dirLeft, 8);
			this.spawnEnemy(3, 230, 23, 25, this.dirLeft, 8);
			break;
		}
		case 1: {
			this.spawnEnemy(0, 80, 9, 16, this.dirRight, 8);
			this.spawnEnemy(1, 150, 25, 22, this.dirLeft, 8);
			this.spawnEnemy(2, 190, 25, 3, this.dirLeft, 8);
			this.spawnEnemy(3, 200, 6, 7, this.dirRight, 8);
			break;
		}
		case 2: {
			this.spawnEnemy(0, 110, 26, 15, this.dirLeft, 8);
			this.spawnEnemy(1, 150, 26, 23, this.dirLeft, 8);
			this.spawnEnemy(2, 160, 3, 6, this.dirRight, 8);
			this.spawnEnemy(3, 200, 6, 24, this.dirRight, 8);
			break;
		}
		case 3: {
			this.spawnEnemy(0, 80, 6, 10, this.dirRight, 8);
			this.spawnEnemy(1, 150, 21, 8, this.dirLeft, 8);
			this.spawnEnemy(2, 190, 21, 19, this.dirLeft, 8);
			this.spawnEnemy(3, 200, 10, 19, this.dirRight, 8);
			break;
		}
		case 4: {
			this.spawnEnemy(0, 110, 27, 10, this.dirLeft, 8);
			this.spawnEnemy(1, 150, 22, 18, this.dirLeft, 8);
			this.spawnEnemy(2, 160, 6, 7, this.dirRight, 8);
			this.spawnEnemy(3, 200, 6, 17, this.dirRight, 8);
			break;
		}
		case 5: {
			this.spawnEnemy(0, 80, 11, 23, this.dirRight, 8);
			this.spawnEnemy(1, 150, 9, 8, this.dirLeft, 8);
			this.spawnEnemy(2, 190, 25, 15, this.dirLeft, 8);
			this.spawnEnemy(3, 200, 16, 10, this.dirRight, 8);
			break;
		}
		default:
			break;
		}
	}

	public final void loadLevel() {
		// Reloads the tile images because the tile set changes with level % 3.
		for (int i = 0; i < 23; ++i) {
			try {
				this.tiles[i] = Image.createImage("/L" + (this.level % 3 + 1) + "_" + i);
			} catch (Exception ex) {
			}
		}
		// Copies the level map rather than aliasing it, since play overwrites collected cells in
		// tileMap. Each source map must hold at least mapSize entries.
		switch (this.level) {
		case 0: {
			for (int i = 0; i < this.mapSize; ++i) {
				this.tileMap[i] = LevelZeroMap.map[i];
			}
			break;
		}
		case 1: {
			for (int i = 0; i < this.mapSize; ++i) {
				this.tileMap[i] = LevelOneMap.map[i];
			}
			break;
		}
		case 2: {
			for (int i = 0; i < this.mapSize; ++i) {
				this.tileMap[i] = LevelTwoMap.map[i];
			}
			break;
		}
		case 3: {
			for (int i = 0; i < this.mapSize; ++i) {
				this.tileMap[i] = LevelThreeMap.map[i];
			}
			break;
		}
		case 4: {
			for (int i = 0; i < this.mapSize; ++i) {
				this.tileMap[i] = LevelFourMap.map[i];
			}
			break;
		}
		case 5: {
			for (int i = 0; i < this.mapSize; ++i) {
				this.tileMap[i] = LevelFiveMap.map[i];
			}
			break;
		}
		default:
			break;
		}
	}

	public final void spawnEnemy(final int n, final int base, final int col, final int row, final int dir, final int speed) {
		// Converts a tile column/row to world pixels with the same offsets resetLevel gives the
		// player. The enemy is placed as the player would be if it stood on that tile.
		this.spriteX[n] = col * this.tileWidth - this.centerX - (this.tileWidth >> 1) + this.spritePosX;
		this.spriteY[n] = row * this.tileHeight - this.centerY + this.spritePosY;
		this.enemyDir[n] = dir;
		this.frameNum[n] = 0;
		this.frameBase[n] = base;
		this.spW[n] = this.spriteImages[this.frameTable[this.frameBase[n]]].getWidth();
		this.spH[n] = this.spriteImages[this.frameTable[this.frameBase[n]]].getHeight();
		this.active[n] = 1;
		this.enemySpeed[n] = speed;
		this.enemyHalfWidth[n] = this.spW[n] >> 1;
		this.enemyHeight[n] = this.spH[n];
		// The enemy's tile is taken at its horizontal centre and the row under its feet, matching
		// the tile that chooseEnemyDirection tests around.
		this.enemyTileX[n] = (this.spriteX[n] + this.enemyHalfWidth[n]) / this.tileWidth;
		this.enemyTileY[n] = (this.spriteY[n] + this.enemyHeight[n]) / this.tileHeight;
		this.enemyMoveCount[n] = 0;
	}

	// Picks a random open direction, avoiding reversal unless the enemy is stuck.
	public final void chooseEnemyDirection(final int n) {
		// Reads the four neighbouring tiles of the enemy's tile. Values below 5 count as open, so
		// potions, power and life tiles do not block enemies.
		final int n6 = this.tileMap[this.enemyTileY[n] * this.mapWidth + this.enemyTileX[n] - 1];
		final int n7 = this.tileMap[this.enemyTileY[n] * this.mapWidth + this.enemyTileX[n] + 1];
		final int n8 = this.tileMap[(this.enemyTileY[n] - 1) * this.mapWidth + this.enemyTileX[n]];
		final int n9 = this.tileMap[(this.enemyTileY[n] + 1) * this.mapWidth + this.enemyTileX[n]];
		final int n10 = this.enemyDir[n];
		// A direction is allowed only if it is open and is not a reversal of the current heading.
		if (n6 < 5 && n10 != this.dirRight) {
			this.enemyMovable[this.dirLeft] = 1;
		} else {
			this.enemyMovable[this.dirLeft] = 0;
		}
		if (n7 < 5 && n10 != this.dirLeft) {
			this.enemyMovable[this.dirRight] = 1;
		} else {
			this.enemyMovable[this.dirRight] = 0;
		}
		if (n8 < 5 && n10 != this.dirDown) {
			this.enemyMovable[this.dirUp] = 1;
		} else {
			this.enemyMovable[this.dirUp] = 0;
		}
		if (n9 < 5 && n10 != this.dirUp) {
			this.enemyMovable[this.dirDown] = 1;
		} else {
			this.enemyMovable[this.dirDown] = 0;
		}
		// At a dead end nothing is allowed, so reversing becomes the only choice.
		boolean b = false;
		for (int i = 0; i < 4; ++i) {
			if (this.enemyMovable[i] == 1) {
				b = true;
			}
		}
		if (!b) {
			if (n10 == this.dirRight) {
				this.enemyMovable[this.dirLeft] = 1;
			} else if (n10 == this.dirLeft) {
				this.enemyMovable[this.dirRight] = 1;
			} else if (n10 == this.dirDown) {
				this.enemyMovable[this.dirUp] = 1;
			} else if (n10 == this.dirUp) {
				this.enemyMovable[this.dirDown] = 1;
			}
		}
		// Math.abs of a remainder by 4 gives 0..3. The first allowed direction from there, going
		// cyclically, wins. For example, start 2 with only left allowed checks 2, 3, then picks 0.
		final int abs = Math.abs(rand.nextInt() % 4);
		if (this.enemyMovable[abs] == 1) {
			this.enemyDir[n] = abs;
		} else if (this.enemyMovable[(abs + 1) % 4] == 1) {
			this.enemyDir[n] = (abs + 1) % 4;
		} else if (this.enemyMovable[(abs + 2) % 4] == 1) {
			this.enemyDir[n] = (abs + 2) % 4;
		} else {
			this.enemyDir[n] = (abs + 3) % 4;
		}
	}

	public final void moveEnemy(final int n, final int n2, final int n3, final int n4, final int n5) {
		// Updates the enemy's tile before any turn, so chooseEnemyDirection sees its current
		// position.
		this.enemyTileX[n] = (this.spriteX[n] + this.enemyHalfWidth[n]) / this.tileWidth;
		this.enemyTileY[n] = (this.spriteY[n] + this.enemyHeight[n]) / this.tileHeight;
		// A new direction is chosen only when the travelled distance equals tileWidth exactly. At
		// speed 8 that happens every 4 frames, so the speed must divide 32 for enemies to turn.
		this.enemyMoveCount[n] += this.enemySpeed[n];
		if (this.enemyMoveCount[n] == this.tileWidth) {
			this.enemyMoveCount[n] = 0;
			this.chooseEnemyDirection(n);
		}
		// The four frame-base arguments give the animation run for left, right, up and down in
		// that order.
		if (this.enemyDir[n] == this.dirLeft) {
			this.frameBase[n] = n2;
			this.spriteX[n] -= this.enemySpeed[n];
		} else if (this.enemyDir[n] == this.dirRight) {
			this.frameBase[n] = n3;
			this.spriteX[n] += this.enemySpeed[n];
		} else if (this.enemyDir[n] == this.dirUp) {
			this.frameBase[n] = n4;
			this.spriteY[n] -= this.enemySpeed[n];
		}
		if (this.enemyDir[n] == this.dirDown) {
			this.frameBase[n] = n5;
			this.spriteY[n] += this.enemySpeed[n];
		}
	}

	public final void loseLife() {
		// Starts the death run at frameBase 60. active 2 stops collidesWithEnemy from matching the
		// player again.
		this.playerState = this.playerDying;
		this.frameNum[4] = 0;
		this.frameBase[4] = 60;
		--this.playerLives;
		this.active[4] = 2;
	}

	public final boolean isBlocked(final int dx, final int dy) {
		// Probe point: the player's centre less a quarter tile horizontally, and its feet less an
		// eighth of a tile vertically, after a move of (dx, dy). For worldPosX 500, dx -8 and
		// width 32, that is (500 - 8 + 16 - 8) / 32 = column 15.
		final int col = (this.worldPosX + dx + (this.spW[4] >> 1) - (this.tileWidth >> 2)) / this.tileWidth;
		final int row = (this.worldPosY + dy + (this.spH[4] - (this.tileHeight >> 3))) / this.tileHeight;
		// Tile 22 costs a life but does not block movement. Tiles 5..21 block it.
		if (this.tileMap[row * this.mapWidth + col] == 22) {
			this.loseLife();
		} else if (this.tileMap[row * this.mapWidth + col] > 4 && this.tileMap[row * this.mapWidth + col] < 22) {
			return true;
		}
		return false;
	}

	public final void movePlayer() {
		// Several direction branches can run in one frame only if keyCode changes between them, so
		// in practice one branch acts per frame.
		if (pressed) {
			if (keyCode == 2) {
				this.facing = 2;
				// Walking runs are 50 left, 20 right, 40 up and 30 down. A blocked move switches
				// to the matching idle run (15, 0, 10, 5) and stops.
				this.frameBase[4] = 50;
				if (this.isBlocked(-this.speed, 0)) {
					this.frameNum[4] = 0;
					this.frameBase[4] = 15;
					return;
				}
				// The camera scrolls while it is inside the world. Near an edge the scroll stops
				// and the on-screen sprite position (spriteX[4]) moves instead, so worldPosX
				// always equals scrollX plus the sprite's screen x.
				if (this.scrollX > 0 && this.worldPosX < this.worldWidth - this.canvasWidth + this.spritePosX) {
					this.scrollX -= this.speed;
					this.worldPosX -= this.speed;
					if (this.worldPosX >= this.worldWidth - this.canvasWidth + this.spritePosX) {
						this.spriteX[4] -= this.speed;
					}
				} else {
					this.worldPosX -= this.speed;
					this.spriteX[4] -= this.speed;
				}
			}
			if (keyCode == 5) {
				this.facing = 5;
				this.frameBase[4] = 20;
				// Right and up probe half a tile further ahead than left and down, because the
				// probe point is not at the sprite's centre.
				if (this.isBlocked(this.speed + (this.tileWidth >> 1), 0)) {
					this.frameNum[4] = 0;
					this.frameBase[4] = 0;
					return;
				}
				// Scrolling right stops at worldWidth - canvasWidth (784 px for a 176 px screen).
				// Past that limit the sprite moves on screen instead.
				if (this.scrollX < this.worldWidth - this.canvasWidth && this.worldPosX > this.spritePosX) {
					this.scrollX += this.speed;
					this.worldPosX += this.speed;
					if (this.worldPosX < this.spritePosX) {
						this.spriteX[4] += this.speed;
					}
				} else {
					this.worldPosX += this.speed;
					this.spriteX[4] += this.speed;
				}
			}
			if (keyCode == 1) {
				this.facing = 1;
				this.frameBase[4] = 40;
				if (this.isBlocked(0, -this.speed - (this.tileHeight >> 1))) {
					this.frameNum[4] = 0;
					this.frameBase[4] = 10;
					return;
				}
				if (this.scrollY > 0 && this.worldPosY < this.worldHeight - this.canvasHeight + this.spritePosY) {
					this.scrollY -= this.speed;
					this.worldPosY -= this.speed;
					if (this.worldPosY >= this.worldHeight - this.canvasHeight + this.spritePosY) {
						this.spriteY[4] -= this.speed;
					}
				} else {
					this.worldPosY -= this.speed;
					this.spriteY[4] -= this.speed;
				}
			}
			if (keyCode == 6) {
				this.facing = 6;
				this.frameBase[4] = 30;
				if (this.isBlocked(0, this.speed)) {
					this.frameNum[4] = 0;
					this.frameBase[4] = 5;
					return;
				}
				if (this.scrollY < this.worldHeight - this.canvasHeight && this.worldPosY > this.spritePosY) {
					this.scrollY += this.speed;
					this.worldPosY += this.speed;
					if (this.worldPosY < this.spritePosY) {
						this.spriteY[4] += this.speed;
					}
				} else {
					this.worldPosY += this.speed;
					this.spriteY[4] += this.speed;
				}
			}
		} else if (this.facing == 2) {
			this.frameNum[4] = 0;
			this.frameBase[4] = 15;
		} else if (this.facing == 5) {
			this.frameNum[4] = 0;
			this.frameBase[4] = 0;
		} else if (this.facing == 1) {
			this.frameNum[4] = 0;
			this.frameBase[4] = 10;
		} else if (this.facing == 6) {
			this.frameNum[4] = 0;
			this.frameBase[4] = 5;
		}
	}

	public final void updateGame() {
		// A dying player neither moves nor collects anything.
		if (this.playerState != this.playerDying) {
			this.movePlayer();
			// Pickup tile: the centre column less a quarter tile, and the row a quarter tile above
			// the feet.
			final int n = (this.worldPosX + (this.spW[4] >> 1) - (this.tileWidth >> 2)) / this.tileWidth;
			final int n2 = (this.worldPosY + (this.spH[4] - (this.tileHeight >> 2))) / this.tileHeight;
			final int n3 = this.tileMap[n2 * this.mapWidth + n];
			// Tile 0 counts down potionsLeft, 3 gives 80 frames of double speed, and 4 adds a
			// life. Each becomes tile 1 so it is taken once. Tile 23 costs a life.
			if (n3 == 0) {
				this.tileMap[n2 * this.mapWidth + n] = 1;
				--this.potionsLeft;
			} else if (n3 == 3) {
				this.tileMap[n2 * this.mapWidth + n] = 1;
				this.speed = 16;
				this.powerTimer = 80;
				this.playerState = this.playerPowered;
			} else if (n3 == 4) {
				this.tileMap[n2 * this.mapWidth + n] = 1;
				++this.playerLives;
			} else if (n3 == 23) {
				this.loseLife();
			}
		}
		// Power lasts until the timer hits exactly 0, which then restores speed 8 and the normal
		// state.
		if (this.playerState == this.playerPowered) {
			--this.powerTimer;
			if (this.powerTimer == 0) {
				this.speed = 8;
				this.playerState = this.playerNormal;
			}
		}
		// Enemy contact is tested only in the normal state, so a powered player passes through
		// enemies.
		if (this.playerState == this.playerNormal) {
			this.checkEnemyCollisions();
		}
		// Splits the scroll into a first tile and an offset. scrollX 440 gives column 13 with the
		// tiles shifted 24 px left.
		this.firstCol = this.scrollX / this.tileWidth;
		this.firstRow = this.scrollY / this.tileHeight;
		this.tileX = this.scrollX % this.tileWidth;
		this.tileY = this.scrollY % this.tileHeight;
		int n4 = 0;
		int n5 = 0;
		// Draws one extra row and column so partly scrolled tiles still cover the screen edge.
		for (int i = this.firstRow; i < this.firstRow + this.visibleRows + 1; ++i) {
			for (int j = this.firstCol; j < this.firstCol + this.visibleCols + 1; ++j) {
				this.back.drawImage(this.tiles[this.tileMap[i * this.mapWidth + j]], n4 * this.tileWidth - this.tileX, n5 * this.tileHeight - this.tileY, 20);
				++n4;
			}
			n4 = 0;
			++n5;
		}
		if (this.playerState != this.playerDying) {
			this.moveEnemy(0, 110, 80, 100, 90);
			this.moveEnemy(1, 150, 120, 140, 130);
			this.moveEnemy(2, 190, 160, 180, 170);
			this.moveEnemy(3, 230, 200, 220, 210);
		} else {
			--this.frameNum[0];
			if (this.frameNum[0] < 0) {
				this.frameNum[0] = 0;
			}
			--this.frameNum[1];
			if (this.frameNum[1] < 0) {
				this.frameNum[1] = 0;
			}
			--this.frameNum[2];
			if (this.frameNum[2] < 0) {
				this.frameNum[2] = 0;
			}
			--this.frameNum[3];
			if (this.frameNum[3] < 0) {
				this.frameNum[3] = 0;
			}
		}
		// Sorts by screen bottom edge and draws from top to bottom, so lower enemies overlap
		// higher ones.
		for (int k = 0; k < this.enemyCount; ++k) {
			this.enemySortIndex[k] = k;
			this.enemySortY[k] = this.spriteY[k] - this.scrollY + this.spH[k];
		}
		this.sortEnemies();
		for (int l = 0; l < this.enemyCount; ++l) {
			this.drawSprite(this.enemySortIndex[l], this.spriteX[this.enemySortIndex[l]] - this.scrollX, this.spriteY[this.enemySortIndex[l]] - this.scrollY);
		}
		// A powered player is drawn on alternate frames, which makes it flicker.
		if (this.playerState == this.playerPowered) {
			if (++this.colorSwap % 2 == 0) {
				this.drawSprite(4, this.spriteX[4], this.spriteY[4]);
			}
		} else if (this.playerState == this.playerDying) {
			// When the death run wraps, play goes to game over if no lives remain. Otherwise the
			// intro runs again, which resets positions but keeps the map.
			if (this.drawSprite(4, this.spriteX[4], this.spriteY[4])) {
				if (this.playerLives == 0) {
					this.state = 4;
				} else {
					this.state = 8;
				}
			}
		} else {
			this.drawSprite(4, this.spriteX[4], this.spriteY[4]);
		}
		// Shows one icon per life beyond the current one.
		for (int n10 = 0; n10 < this.playerLives - 1; ++n10) {
			this.back.drawImage(this.lifeIcon, n10 * this.lifeIcon.getWidth() + 2, 2, 20);
		}
		// Potion count centred at the top, and the map-view count beside the map icon.
		this.drawOutlinedText("" + this.potionsLeft, this.smallFont, 10432256, 16777215, this.centerX, 2, 17);
		this.back.drawImage(this.mapIcon, this.hudX, this.hudY, 20);
		this.drawOutlinedText("" + this.mapViews, this.smallFont, 11579424, 16777215, this.hudX0, this.hudY0, 20);
		// After the sixth level (index 5) the game is complete. Before that the next map loads and
		// map views are refilled.
		if (this.potionsLeft == 0) {
			++this.level;
			if (this.level < 6) {
				this.loadLevel();
				this.potionsLeft = this.bloodPotions[this.level];
				this.mapViews = this.startMapViews;
				this.state = 8;
			} else {
				this.state = 7;
			}
		}
	}

	public final void drawMap() {
		// Any held direction or fire closes the map.
		if (pressed && (keyCode == 8 || keyCode == 2 || keyCode == 5 || keyCode == 1 || keyCode == 6)) {
			keyCode = 0;
			this.mapShown = 0;
		}
		// Each tile is drawn 4 px square, and the map is centred on screen.
		final int n = this.centerX - 4 * (this.mapWidth >> 1);
		final int n2 = this.centerY - 4 * (this.mapHeight >> 1);
		this.back.setColor(16777215);
		this.back.fillRect(n, n2, 4 * this.mapWidth, 4 * this.mapHeight);
		// Potions are small red dots, power tiles full red cells, life tiles cyan cells and
		// blocking tiles black. Other tiles show the white background.
		for (int i = 0; i < this.mapHeight; ++i) {
			for (int j = 0; j < this.mapWidth; ++j) {
				final int n3 = this.tileMap[i * this.mapWidth + j];
				if (n3 == 0) {
					this.back.setColor(16711680);
					this.back.fillRect(n + 1 + j * 4, n2 + 1 + i * 4, 2, 2);
				} else if (n3 == 3) {
					this.back.setColor(16711680);
					this.back.fillRect(n + j * 4, n2 + i * 4, 4, 4);
				} else if (n3 == 4) {
					this.back.setColor(65535);
					this.back.fillRect(n + j * 4, n2 + i * 4, 4, 4);
				} else if (n3 > 4) {
					this.back.setColor(0);
					this.back.fillRect(n + j * 4, n2 + i * 4, 4, 4);
				}
			}
		}
		// Enemy markers use the world position divided by the tile size, shifted one row down.
		final int n4 = this.spriteX[0] / this.tileWidth;
		final int n5 = this.spriteY[0] / this.tileHeight + 1;
		this.back.setColor(65280);
		this.back.fillRect(n + n4 * 4, n2 + n5 * 4, 4, 4);
		final int n6 = this.spriteX[1] / this.tileWidth;
		final int n7 = this.spriteY[1] / this.tileHeight + 1;
		this.back.fillRect(n + n6 * 4, n2 + n7 * 4, 4, 4);
		final int n8 = this.spriteX[2] / this.tileWidth;
		final int n9 = this.spriteY[2] / this.tileHeight + 1;
		this.back.fillRect(n + n8 * 4, n2 + n9 * 4, 4, 4);
		final int n10 = this.spriteX[3] / this.tileWidth;
		final int n11 = this.spriteY[3] / this.tileHeight + 1;
		this.back.fillRect(n + n10 * 4, n2 + n11 * 4, 4, 4);
		// The player's marker blinks on alternate frames.
		if (++this.blinkCount % 2 == 0) {
			final int n12 = this.worldPosX / this.tileWidth + 1;
			final int n13 = this.worldPosY / this.tileHeight + 1;
			this.back.setColor(255);
			this.back.fillRect(n + n12 * 4, n2 + n13 * 4, 4, 4);
		}
	}

	// Bubble sort of the draw order by the bottom edge of each enemy.
	public final void sortEnemies() {
		// Each pass moves the largest remaining bottom edge to the end. Four entries take at most
		// six compares.
		for (int i = this.enemyCount - 1; i > 0; --i) {
			for (int j = 0; j < i; ++j) {
				if (this.enemySortY[j] > this.enemySortY[j + 1]) {
					this.swapOrder(j, j + 1);
				}
			}
		}
	}

	public final void swapOrder(final int n, final int n2) {
		// Swaps the sort key and the sprite index together so both stay matched.
		final int n3 = this.enemySortY[n];
		this.enemySortY[n] = this.enemySortY[n2];
		this.enemySortY[n2] = n3;
		final int n4 = this.enemySortIndex[n];
		this.enemySortIndex[n] = this.enemySortIndex[n2];
		this.enemySortIndex[n2] = n4;
	}

	public final void loadSprites(final int n, final int n2) {
		// Missing sprite images stay null. Per-slot arrays are sized n, and slot 4 is the player.
		this.spriteImages = new Image[n2];
		for (int i = 0; i < n2; ++i) {
			try {
				this.spriteImages[i] = Image.createImage("/s" + i);
			} catch (Exception ex) {
			}
		}
		this.spriteX = new int[n];
		this.spriteY = new int[n];
		this.spW = new int[n];
		this.spH = new int[n];
		this.active = new int[n];
		this.frameNum = new int[n];
	}

	// Returns true when the sprite's animation has just wrapped around.
	public final boolean drawSprite(final int n, final int x, final int y) {
		// Draws the current frame and then advances it. When the next entry is -1, frameNum resets
		// to 0, so the run loops.
		this.back.drawImage(this.spriteImages[this.frameTable[this.frameBase[n] + this.frameNum[n]]], x, y, 20);
		++this.frameNum[n];
		if (this.frameTable[this.frameBase[n] + this.frameNum[n]] == -1) {
			this.frameNum[n] = 0;
			return true;
		}
		return false;
	}

	public final void checkEnemyCollisions() {
		// Every enemy overlapping the player calls loseLife.
		for (int i = 0; i < this.enemyCount; ++i) {
			if (this.collidesWithEnemy(4, i)) {
				this.loseLife();
			}
		}
	}

	public final boolean collidesWithEnemy(final int n, final int n2) {
		// Slot n is the player, in screen coordinates. Enemy n2 is converted from world to screen
		// coordinates first.
		if (this.active[n] == 1 && this.active[n2] == 1) {
			final int n3 = this.spriteX[n2] - this.scrollX;
			final int n4 = this.spriteY[n2] - this.scrollY;
			final int n5 = this.spriteX[n] + this.spW[n];
			final int n6 = n3 + this.spW[n2];
			final int n7 = this.spriteY[n] + this.spH[n];
			final int n8 = n4 + this.spH[n2] - (this.spH[n2] >> 2);
			// Each side is pulled in 8 px and the enemy's bottom loses a quarter of its height.
			// Player 72..104 against enemy 100..132 gives 108 > 96, so a 4 px overlap does not
			// count.
			if (n6 - 8 < this.spriteX[n] + 8) {
				return false;
			}
			if (n3 + 8 > n5 - 8) {
				return false;
			}
			if (n8 - 8 < this.spriteY[n] + 8) {
				return false;
			}
			if (n4 + 8 > n7 - 8) {
				return false;
			}
			return true;
		}
		return false;
	}

	public final void updateMapView() {
		// The right soft key quits to the title in the middle of play.
		if (pressed && keyCode == -7) {
			keyCode = 0;
			this.state = 0;
		}
		// Each map view takes one from mapViews and is blocked at 0. The player's idle pose is set
		// first, so the sprite is still when the game resumes.
		if (pressed && keyCode == 8 && this.mapShown == 0 && this.mapViews > 0) {
			keyCode = 0;
			this.mapShown = 1;
			if (this.facing == 2) {
				this.frameNum[4] = 0;
				this.frameBase[4] = 15;
			} else if (this.facing == 5) {
				this.frameNum[4] = 0;
				this.frameBase[4] = 0;
			} else if (this.facing == 1) {
				this.frameNum[4] = 0;
				this.frameBase[4] = 10;
			} else if (this.facing == 6) {
				this.frameNum[4] = 0;
				this.frameBase[4] = 5;
			}
			--this.mapViews;
		}
		// While the map is shown, the game is not updated, so play pauses.
		if (this.mapShown == 0) {
			this.updateGame();
		} else {
			this.drawMap();
		}
	}
}
