/*
 * Runs the game's frame loop, paints whichever screen the numeric state selects, drives the
 * in-match tutorial and the guided menu overlay, and saves and loads progress. run() calls repaint
 * and serviceRepaints once per frame, so paint draws the state's screen and then the shared layers
 * (prompt box, overlay, message box, transition) before GameScene.prepareScene and
 * GameScene.update advance the logic. Nearly all state lives in static fields shared with
 * GameScene, GameWorld, SceneManager and BackgroundScene. setState is the normal way to change
 * screens because it resets the per-screen cursors. writeSave and loadGame must keep the same
 * field order.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Only the loop, paint, the key callbacks, the visibility callbacks and the constructor use the
 * instance; everything else is static and is reached from other classes by class name.
 */
final class GameCanvas
	extends Canvas
	implements Lifecycle, Runnable, GameData {

	/**
	 * Seeded from the clock in the constructor, so each launch gets a different sequence.
	 */
	public static Random random;
	/**
	 * Holds the Graphics of the paint call in progress. The private draw helpers use it, so they
	 * are valid only while paint runs. The HUD helpers take their own Graphics parameter instead.
	 */
	static Graphics graphics;
	/**
	 * Read after full-screen mode is set in the constructor. Only drawButtons and the loading
	 * percentage use it; other drawing assumes a 240 by 320 screen.
	 */
	private static int screenWidth;
	private static int screenHeight;
	/**
	 * A URL queued during paint and opened by run() after the frame, so that the platform request
	 * happens outside the paint callback.
	 */
	static String pendingUrl;
	/**
	 * The numeric screen id that paint switches on. The value 11 ends the run loop.
	 */
	public static int state;
	public static int prevState;
	/**
	 * The title menu row that was selected when the title state 2 was last left, so it can be
	 * restored when the player comes back.
	 */
	private static int savedTitleRow;
	/**
	 * Reset by setState and raised once per unpaused paint; blinking text and spinning icons take
	 * it modulo small numbers.
	 */
	public static int stateTicks;
	private static long frameStart;
	private static long frameTime;
	/**
	 * While set, paint draws only the pause screen, and the state switch and stateTicks are
	 * skipped. The scene update at the end of paint still runs.
	 */
	public static boolean paused;
	/**
	 * Indexed by the arguments of drawButtons: 0 confirm, 1 back, 2 cancel, 3 yes, 4 no.
	 */
	private static String[] buttonLabels =
		{ "确定", "返回", "取消", "是", "否" };
	static int miscIndex;
	public static boolean soundOn;
	public static int hudCounter;
	public static boolean debugMode;
	static int sceneCounter;

	static boolean tutorialActive;
	static boolean tutorialPending;
	static boolean tutorialSureHit;
	/**
	 * One flag per TUTORIAL_STEPS row, set when that step has been acknowledged; it is written to
	 * the save.
	 */
	static boolean[] stepsLearnt = new boolean[GameData.TUTORIAL_STEPS.length];
	/**
	 * Counts down once per updateTutorial call; while it is above zero no new step can trigger.
	 */
	static int tutorialCooldown;
	/**
	 * Index of the tutorial step now shown or awaited; -1 means none.
	 */
	static int tutorialStep = -1;
	static boolean dirtyFlag;
	static boolean overlayActive;
	/**
	 * Index of the current row of the overlay step table; -1 when no overlay runs.
	 */
	static int overlayStep = -1;
	/**
	 * Chooses how the overlay is drawn at the end of paint and in the hub (types 1 to 4); type 0
	 * draws nothing.
	 */
	static int overlayType = -1;

	/**
	 * Persisted per-tutorial completion flags; updateTutorial sets entry 0 when all in-match steps
	 * are learnt.
	 */
	static boolean[] tutorialsCleared = new boolean[5];
	private static String toastText;
	private static boolean toastShowing;
	/**
	 * Counts frames since the toast appeared; drawScoreboard hides the toast at 60.
	 */
	private static int toastTicks;

	/**
	 * Frames elapsed in the hub slide between menu rows; the slide lasts 3 frames.
	 */
	static int slideTicks;
	static boolean slidingIn;

	/**
	 * One (x, y) pair per hub row, read at row<<1 and (row<<1)+1. Each value is subtracted from
	 * 120 and 320 to place the hub sheet, so a bigger value moves it left or up.
	 */
	private static int[] hubRowOffsets =
		{ 20, -40, -20, -40, 30, 0, -30, 0, 0, 0 };
	/**
	 * Per-row (x, y) pairs added to the hub position to place the hint sheet drawn during a guided
	 * overlay.
	 */
	private static int[] hubHintOffsets =
		{ 55, -275, -50, -230, 80, -170, -70, -130, 55, -65, 0, 0 };
	/**
	 * Which of the seven teams the player has opened; saved, and read by drawSelectOpponent to
	 * mark locked teams.
	 */
	static boolean[] teamsOpen = new boolean[7];
	static int stepLimit = 1;

	/**
	 * Pixels added to scrollOffset each frame while the opponent carousel slides; 0 when still.
	 */
	static int scrollDir;
	/**
	 * A pixel offset used by the carousel and by the versus slide in state 890. It is separate
	 * from GameScene.scrollOffset, which is a list index.
	 */
	static int scrollOffset;
	private static String[] menuLabels =
		{ "开始比赛", "更换装备", "更换上场球员" };

	static boolean shopPending;
	static int rosterFilter;
	static int pageCount;
	static int resultBanner;
	static int resultPhase;
	private static int resultAnimA;
	private static int resultAnimB;
	/**
	 * Pool that nextResultAnim draws from; ids that appear more than once are picked more often.
	 */
	private static int[] resultAnimWeights =
		{ 1, 2, 3, 9, 11, 18, 3, 24, 31, 32, 33, 33, 33 };
	/**
	 * Phase of the lottery screen: below 20 the player picks, 20 to 29 the cards shuffle, 30 to 39
	 * the reveal banner plays, and 40 or above shows the results.
	 */
	static int lotteryTimer;
	public static boolean confirmedExit;
	public static int weather;
	public static int modeB;
	private static int loadingTip;
	/**
	 * Match clock in milliseconds. run() counts it down only while a match is actually in play.
	 */
	static long remainingMillis;
	/**
	 * Index into periodLabels, 1 to 4 during play; drawScoreboard shifts the clock shown for
	 * period 1.
	 */
	static int period;
	static int finalScoreA;
	static int finalScoreB;

	private static String[] periodLabels =
		{ "", "上半场", "下半场", "加时上", "加时下" };
	static int extraState;
	static int splashStage;
	/**
	 * Help page total shown in state 5; paint raises it to 12 when the platform flag is on.
	 */
	static int helpPageCount = 11;
	/**
	 * Y of the first credit line; drawCredits lowers it 2 pixels per frame.
	 */
	private static int scrollPos;
	/**
	 * String ids of the credit lines, filled by setState when entering state 6.
	 */
	private static int[] creditLines;
	private static int creditCount;
	public static int reservedValue;
	public static Sprite hudSprite;
	private static int popupTicks;
	private static int popupFrame;
	private static int holdTicks;
	private static int holdState;

	public static boolean reservedFlag;
	public static boolean spareFlag;
	private static long playStart;
	private static int msgCounter;
	static boolean msgVisible;
	static String msgText;

	/**
	 * Sprite sheets loaded on first use and then kept; a null field means the sheet has not been
	 * loaded yet.
	 */
	static Actor boxActor;
	private static Actor teamActor;
	static Actor arrowActor;
	static Actor hubActor;
	private static Actor hubHintActor;
	static Actor backdropActor;
	static Actor backdropOverlay;
	static Actor titleActor;
	private static Actor iconActor;
	private static Actor popupActor;
	static Actor bannerActor;

	/**
	 * Index of the dialog line shown by drawDialogBox; it must stay below dialogPageCount.
	 */
	public static int dialogPage;
	public static int dialogWidth;
	public static int dialogPageCount;
	private static String scratchText;
	/**
	 * Speaker icon of each dialog line, parallel to dialogTexts; -1 means no speaker. Both arrays
	 * cap a dialog at 30 lines.
	 */
	private static int[] dialogSpeakers = new int[30];
	public static String[] dialogTexts = new String[30];
	public static int glyphPosA;
	public static int glyphPosB;
	public static boolean needsRedraw;
	/**
	 * Weather effects are drawn only while this is true.
	 */
	private static boolean flashOn = true;
	private static int playSeconds;
	/**
	 * Set by script command -9 to the tutorial step whose key is awaited; -1 when there is no
	 * prompt.
	 */
	static int promptStep = -1;
	static int promptActorId = -1;

	// Online points shown and submitted after a match; rewardExp and rewardMoney are the experience
	// and money rewards of the last match.
	static int score, rewardExp, rewardMoney;
	// Height of the black cinema bars drawn at the top and bottom of the match while a script runs.
	static int letterboxHeight;
	static int scoreCount, pendingAction, selectedCursor, selectedScene, menuRow, pendingBoardA,
		pendingBoardB;
	static boolean inPreview, acceptInput, hudVisible, exitFlag, hadError, matchStarted,
		wasPaused, pendingSwap, sceneEnded;

	static void setRedraw(boolean redraw)
	{
		needsRedraw = redraw;
	}

	static void setScore(int count)
	{
		scoreCount = count;
	}

	static void setMode(int mode)
	{
		modeB = mode;
	}

	/**
	 * Ends the game loop and stops the music. Safe to call twice: run() calls destroyApp, which
	 * calls this again.
	 */
	static void shutdown()
	{
		state = 11;
		pause();
	}

	/**
	 * Switching to the current state returns at once, so nothing is reset. Otherwise the list
	 * cursors, bench paging, load step and carousel offsets are cleared. That way each screen
	 * opens at its first row, except where the target state restores or presets one below.
	 */
	public static void setState(int newState)
	{
		if (state == newState)
			return;
		// Scene 4 keeps a pending redraw request across the state change; every other scene drops
		// it.
		if (GameWorld.sceneId != 4)
		{
			needsRedraw = false;
		}
		int oldState = state;
		state = newState;
		// Credits use the 25 consecutive string ids 598 to 622 and start scrolling from y 296,
		// just below the clip area.
		if (newState == 6)
		{
			creditCount = 25;
			creditLines = new int[25];
			for (int i = 0; i < 25; i++)
				creditLines[i] = 598 + i;
			scrollPos = 296;
		}

		stateTicks = 0;
		GameScene.awaiting = false;
		GameScene.benchIndex = 0;
		GameScene.benchPage = 0;
		GameScene.benchSlot = 0;
		GameScene.benchStart = 0;
		// The row is remembered whenever we leave the title (state 2), so returning to
		// state 2 can restore the menu row.
		if (oldState == 2)
		{
			// Must run before rowIndex is reset two lines below, or the title row would always be
			// saved as 0.
			savedTitleRow = GameScene.rowIndex;
		}
		GameScene.rowIndex = 0;
		GameScene.scrollOffset = 0;
		GameWorld.loadStep = 0;

		scrollOffset = 0;
		scrollDir = 0;

		resultPhase = 0;
		// The hub (81) opens on row 2. The loading screen (9) picks a random tip among string ids
		// 649 to 659, as randomInRange treats those bounds. The title (2) gets back its saved row.
		if (newState == 81)
		{
			GameScene.rowIndex = 2;
		} else if (newState == 9)
		{
			loadingTip = ResourceLoader.randomInRange(649, 659);
		} else if (newState == 2)
		{
			if (GameScene.chapterIndex >= 10)
			{
				System.out.println(savedTitleRow + "");
				GameScene.rowIndex = savedTitleRow;
			}
			GameScene.rowIndex = savedTitleRow;
		}
		// BackgroundScene and the menu are reset last, so they see the new state and the cleared
		// cursors.
		BackgroundScene.resetState();
		GameScene.updateMenu();
	}

	/**
	 * Each pass paints one frame synchronously, because serviceRepaints waits until paint has
	 * returned. It then spins with Thread.yield until at least 83 ms have passed since the frame
	 * began, which gives roughly 12 frames per second. The loop ends only when state becomes 11,
	 * by shutdown or the exit confirmation, and then the MIDlet is destroyed.
	 */
	public final void run()
	{
		while (state != 11)
		{
			frameStart = System.currentTimeMillis();

			repaint();
			serviceRepaints();

			frameTime = System.currentTimeMillis() - frameStart;

			// frame pacing: wait until at least 83 ms have passed
			while (frameTime < 83)
			{
				Thread.yield();
				frameTime = System.currentTimeMillis() - frameStart;
			}

			// The clock runs only in the match state while no script, dirty world, pause, special
			// play or tutorial freeze is active, and only once SpritePair reports state 2. The
			// whole frame time is charged, so a 90 ms frame takes 90 from remainingMillis.
			if (state == 8 && !ScriptRunner.isRunning()
				&& !GameWorld.isDirty && !paused && !BasketballPlayer.specialPlay
				&& !GameScene.busy
				&& SpritePair.state == 2 && remainingMillis > 0
				&& frameTime > 0)
			{
				remainingMillis -= frameTime;
			}

			// The URL is cleared after the attempt whether or not the request succeeded, so it is
			// opened at most once.
			if (pendingUrl != null)
			{
				openPlatformUrl();
				pendingUrl = null;
			}

		}
		GameDoMidlet.instance.destroyApp(true);
	}

	/**
	 * Called from hideNotify and shutdown. It marks the game paused and stops the music player
	 * only if it is playing. Any exception from the player is swallowed, so pausing cannot throw.
	 */
	public static void pause()
	{
		paused = true;
		MusicPlayer music = GameScene.music;
		try
		{
			Player player = music.player;
			if (player != null)
			{
				int playerState = player.getState();
				if (playerState == Player.STARTED)
				{
					player.stop();
				}
			}
		} catch (Exception e)
		{
		}
	}

	public static void resume()
	{
	}

	/**
	 * Nothing is drawn when KeyState.enabled is false. Each label index selects from buttonLabels
	 * and -1 leaves that corner empty. The anchors 0x24 and 0x28 are the Graphics BOTTOM|LEFT and
	 * BOTTOM|RIGHT bit combinations, placing the labels in the bottom corners of the real screen
	 * size.
	 */
	static void drawButtons(int left, int right)
	{
		if (!KeyState.enabled)
		{
			return;
		}
		graphics.setClip(0, 0, 240, 320);
		if (left != -1)
		{
			TextUtil.drawOutlinedText(graphics, buttonLabels[left], 0,
				screenHeight, 0xFFFFFF, 0, 0x24);
		}
		if (right != -1)
		{
			TextUtil.drawOutlinedText(graphics, buttonLabels[right],
				screenWidth, screenHeight, 0xFFFFFF, 0, 0x28);
		}
	}

	/**
	 * Draws the modal prompt box over any screen while GameScene.promptOpen is set. The screen is
	 * first dimmed with black at alpha 0x7F. The box animation is drawn each frame, and its
	 * content appears only once draw reports the animation done, which also marks promptReady.
	 */
	private static void drawPopupFrame()
	{
		if (GameScene.promptOpen)
		{
			ResourceLoader.fillRgbRect(graphics, 0x7F000000, 0, 0, 240, 320);

			boolean done;
			// Actions 1, 3, 6 and 7 share box frame 31; every other action uses the animation id
			// stored in GameScene.promptAnim.
			if (GameScene.promptAction == 1
				|| GameScene.promptAction == 7
				|| GameScene.promptAction == 6
				|| GameScene.promptAction == 3)
				done = boxActor.draw(graphics, 31, 120, 160, 0, 0, 0,
					false);
			else
				done = boxActor.draw(graphics, GameScene.promptAnim,
					120, 160, 0, 0, 0, false);
			if (done)
			{
				GameScene.promptReady = true;
				// Action 4 lays out the six stat differences in two columns and three rows. For
				// example, i = 1 goes to (65, 138), i = 2 to (123, 138) and i = 3 to (65, 156).
				// Because of buildStatText's argument order, each row shows swapIn's value minus
				// swapOut's.
				if (GameScene.promptAction == 4)
				{
					for (int i = 1; i <= 6; i++)
					{
						TextUtil.drawMarkupLines(graphics,
							buildStatText(i,
								GameScene.swapOut,
								GameScene.swapIn, false),
							65 + 58 * ((i - 1) % 2),
							138 + 18 * ((i - 1) / 2), 20, 240, 1,
							0);
					}
				} else
				{
					TextUtil.setTextColors(graphics, 0, 0xFFFFFF);
					TextUtil.drawScrollingText(graphics,
						GameScene.message, 60, 120, 130, 60, 20);
				}

				// The soft-key bar matches the screen below: bottom-bar style in the opponent
				// select and the hub, side-bar style elsewhere, and none over the title menu.
				if (state == 89 || state == 81)
					drawBottomBar(3, 1);
				else if (state != 2)
					drawSideBar(3, 1);
			}
		}
	}

	/**
	 * Draws the background layer and HUD first, then either the pause screen or the current
	 * state's screen. The shared layers follow in a fixed order: prompt box, guided overlay,
	 * message box, transition and, in state 21 during transition state 53, the dialog box on top.
	 * The scene logic then runs after drawing. Exceptions are printed and swallowed, so a failing
	 * frame does not stop the run loop.
	 */
	public final void paint(Graphics g)
	{
		try
		{
			graphics = g;
			BackgroundScene.drawLayer(g);
			GameWorld.renderHud(graphics);
			if (paused)
			{
				graphics.setColor(0);
				graphics.fillRect(0, 0, 240, 320);
				graphics.setColor(0xFFFFFF);
				TextUtil.drawText(graphics, "暂  停", 120, 160, 33);
				TextUtil.drawText(graphics, "返回", 240, 320, 40);
			} else
			{
				TextUtil.setStyle(graphics, 0);
				switch (state)
				{
					case 1:
						ResourceLoader.fillRect(graphics, 0, 0, 0, 240, 320);
						// The title sheet is loaded on the first frame of state 1; state 23 later
						// draws titleActor without a null check and relies on this.
						if (titleActor == null)
						{
							titleActor = loadActor(0, 3);
							titleActor.buildCache(0, 0, -1, -1);
							titleActor.finishLoad();
						}
						titleActor.draw(graphics, 0, 0, 0, 0, 0, 0, true);
						break;
					case 2:
						if (MainCanvas.platformEnabled)
						{
							drawTitleMenu(GameData.menuSponsored);
							break;
						}
						drawTitleMenu(GameData.menuDefault);
						break;
					case 3:
						graphics.setColor(0);
						graphics.fillRect(0, 0, 240, 320);
						drawBackdrop();
						if (backdropActor != null)
						{
							backdropActor.draw(graphics, 0, 0, 320, 0, 0, 0, true);
						}
						ResourceLoader.fillRgbRect(graphics, 0x7F000000, 0, 0, 240, 320);
						scratchText = "<<   声音：";
						// A sound level above zero shows on, otherwise off; the arrows suggest
						// left and right toggle it.
						if (GameScene.music.soundLevel > 0)
							scratchText = scratchText + "开";
						else
							scratchText = scratchText + "关";
						scratchText = scratchText + "   >>";
						TextUtil.setTextColors(graphics, 0xFF7A2D, 0);
						TextUtil.drawWrappedText(graphics, scratchText, 120, 160, 3, 240);
						drawButtons(-1, 1);
						break;
					case 4:
						drawBackdropOverlay(0);
						// The prompt shows on 3 of every 5 frames (stateTicks % 5 of 2, 3 or 4),
						// which makes it blink.
						if (stateTicks % 5 >= 2)
						{
							TextUtil.drawOutlinedText(graphics, "按任意键继续", 120,
								270, 0xFF7A2D, 0, 33);
						}
						break;
					case 5:
						if (MainCanvas.platformEnabled)
						{
							helpPageCount = 12;
						}
						graphics.setColor(0);
						graphics.fillRect(0, 0, 240, 320);
						drawBackdrop();
						if (backdropActor != null)
						{
							backdropActor.draw(graphics, 0, 0, 320, 0, 0, 0, true);
						}
						ResourceLoader.fillRgbRect(graphics, 0x7F000000, 0, 0, 240, 320);
						// Help page text comes from string 649 plus the row index, and the counter
						// is shown 1-based. For example, row 0 shows "1/11", or "1/12" with the
						// platform flag on.
						scratchText = TextUtil.getString(649 + GameScene.rowIndex);
						graphics.setColor(0xFFFFFF);
						TextUtil.setTextColors(graphics, 0xFF7A2D, 0);
						TextUtil.drawWrappedLines(graphics, scratchText, 120, 160, 17, 180, 100);
						scratchText = "<   " + (GameScene.rowIndex + 1) + "/"
							+ helpPageCount + "   >";
						TextUtil.drawOutlinedText(graphics, scratchText, 120, 270,
							0xFFFFFF, 0, 33);
						drawButtons(-1, 1);
						break;
					case 6:
						drawCredits();
						break;
					case 8:
						GameWorld.render(graphics);
						drawLetterbox();
						break;
					case 9:
						graphics.setClip(0, 0, 240, 320);
						fillBackground(true);
						// The percentage is shown only up to tick 14 and is scaled as if loading
						// took 23 ticks, so it peaks at 14 * 100 / 23 = 60 percent. On a 320-pixel
						// screen it sits at y = 320 * 4 / 5 + 20 = 276.
						if (stateTicks <= 14)
						{
							int barY = (screenHeight << 2) / 5 + 20;
							int percent = stateTicks * 100 / 23;
							TextUtil.drawOutlinedText(graphics, percent + "%", 120,
								barY, 0x393939, 0xC5C5C5, 3);
						}
						TextUtil.setTextColors(graphics, 0x393939, 0xC5C5C5);
						TextUtil.drawWrappedLines(graphics, TextUtil.getString(loadingTip),
							120, 50, 1, 220, -1);
						break;
					case 21:
						GameWorld.render(graphics);
						drawLetterbox();
						drawDialogBox();
						break;
					case 23:
						graphics.setColor(0);
						graphics.fillRect(0, 0, 240, 320);
						// Splash stage 0 holds frame 1. A later stage plays frame 2 once and, when
						// it finishes, moves to state 210 (with the platform flag, remembering the
						// splash as prevState) or to the press-any-key screen 4.
						if (splashStage == 0)
						{
							titleActor.draw(graphics, 1, 0, 0, 0, 0, 0, true);
							break;
						}
						if (titleActor.draw(graphics, 2, 0, 0, 0, 0, 0, false))
						{
							if (MainCanvas.platformEnabled)
							{
								prevState = state;
								setState(210);
								break;
							}
							setState(4);
						}
						break;
					case 24:
						BackgroundScene.refresh();
						break;
					case 42:
						clearScreen();
						drawButtons(3, 4);
						drawTitleBar();
						graphics.setColor(0xFFFFFF);
						TextUtil.drawText(graphics, TextUtil.getString(667), 120, 140, 33);
						TextUtil.drawText(graphics, TextUtil.getString(668), 120, 160, 33);
						TextUtil.drawText(graphics, TextUtil.getString(669), 120, 180, 33);
						// The first key mask queues the platform URL, which run() opens after this
						// frame. The second returns to the title and clears the keys so the same
						// press is not handled again there.
						if (KeyState.isPressed(327712))
						{
							pendingUrl = "http://g.10086.cn/gamecms/go/jpgd?cpId=YOUR_CP_ID&contentId=YOUR_CONTENT_ID";
							break;
						}
						if (KeyState.isPressed(131072))
						{
							setState(2);
							KeyState.reset();
						}
						break;
					case 50:
						clearScreen();
						drawButtons(3, 4);
						drawTitleBar();
						graphics.setColor(0xFFFFFF);
						TextUtil.drawText(graphics, "确定退出吗？", 120, 160, 33);
						// Confirming sets state to 11 directly instead of calling setState, so no
						// resets happen and run() leaves its loop after this frame.
						if (KeyState.isPressed(327712))
						{
							state = 11;
							break;
						}
						if (KeyState.isPressed(131072))
						{
							setState(2);
							KeyState.reset();
						}
						break;
					case 80:
						drawPauseMenu();
						break;
					case 81:
						// The hub sheet and its hint sheet are loaded on the first hub frame. The
						// hint sheet is built together with sheet 16.
						if (hubActor == null)
						{
							hubActor = loadActor(0, 5);
							hubActor.buildCache(0, 0, -1, -1);
							hubActor.finishLoad();
							hubHintActor = loadActor(0, 15);
							Actor linked = loadActor(0, 16);
							hubHintActor.buildCacheFrom(0, 0, -1, linked);
							hubHintActor.finishLoad();
						}
						// During a row change the hub slides from lastRow toward rowIndex over 3
						// frames. From row 0 (20, -40) to row 1 (-20, -40), dx is -40 and x goes
						// 100, 113, 126 before the resting x of 140 for row 1.
						if (slidingIn)
						{
							int dx = hubRowOffsets[GameScene.rowIndex << 1]
								- hubRowOffsets[GameScene.lastRow << 1];
							int dy = hubRowOffsets[(GameScene.rowIndex << 1) + 1]
								- hubRowOffsets[(GameScene.lastRow << 1) + 1];
							hubActor.draw(graphics, 1 + (GameScene.lastRow << 1),
								120 - hubRowOffsets[GameScene.lastRow << 1] - dx
									* slideTicks / 3,
								320 - hubRowOffsets[(GameScene.lastRow << 1) + 1] - dy
									* slideTicks / 3, 0, 0, 0, false);
							if (++slideTicks >= 3)
							{
								slidingIn = false;
							}
						} else if (hubActor.draw(graphics, 1 + (GameScene.rowIndex << 1),
							120 - hubRowOffsets[GameScene.rowIndex << 1],
							320 - hubRowOffsets[(GameScene.rowIndex << 1) + 1], 0, 0, 0, false))
						{
							if (overlayActive)
							{
								// The && binds tighter, so type 1 always shows the hint, while
								// type 3 shows it only on row 3.
								if (overlayType == 1 || overlayType == 3
									&& GameScene.rowIndex == 3)
								{
									hubHintActor.draw(graphics, 0,
										120 - hubRowOffsets[GameScene.rowIndex << 1]
											+ hubHintOffsets[GameScene.rowIndex << 1],
										320 - hubRowOffsets[(GameScene.rowIndex << 1) + 1]
											+ hubHintOffsets[(GameScene.rowIndex << 1) + 1],
										0, 0, 0, true);
								}
							} else
							{
								// Outside an overlay each hub row shows its description, string
								// 318 plus the row, on a black strip at y 300.
								ResourceLoader.fillRect(graphics, 0, 0, 300, 240, 20);
								drawTextBox(TextUtil.getString(318 + GameScene.rowIndex),
									45, 302, 150);
							}
						}
						drawBottomBar(4, 1);
						break;
					case 82:
						drawBackdrop();
						boxActor.draw(graphics, 20, 120, 160, 0, 0, 0, true);
						TextUtil.drawOutlinedText(graphics, "道具购买", 120, 58,
							0xFFFFFF, 0, 3);
						drawItemGrid(GameScene.listOrder, true);
						// The shop grid has four columns 34 pixels apart. benchPage % 2 picks the
						// upper or lower of the two visible rows.
						drawCursorAt(61 + 34 * GameScene.benchSlot,
							92 + 34 * (GameScene.benchPage % 2));
						// The cursor can rest past the last item, and then no item details are
						// drawn.
						if (GameScene.benchIndex < GameScene.listOrder.length)
						{
							drawItemInfo(GameScene.listOrder[GameScene.benchIndex], true, true);
						}
						drawTextBox(TextUtil.getString(420), 52, 0, 136);
						drawSideBar(2, 1);
						drawMoney();
						break;
					case 83:
						drawBackdrop();
						boxActor.draw(graphics, 12, 120, 160, 0, 0, 0, true);
						TextUtil.drawOutlinedText(graphics, "球员交易", 120, 58,
							0xFFFFFF, 0, 3);
						// The asking price of the highlighted recruit comes from column 14 of its
						// PLAYER_STATS row.
						drawPlayerInfo(GameScene.recruitPool[GameScene.rowIndex], 80,
							135, true, false, 0);
						drawRoster(GameScene.recruitPool);
						TextUtil.setTextColors(graphics, 0xFFFFFF, 0);
						if (GameScene.recruitPool[GameScene.rowIndex] >= 0)
						{
							drawStatRows(GameScene.recruitPool[GameScene.rowIndex], -1,
								45, 177);
						}
						TextUtil.drawOutlinedText(graphics, "身价："
							+ getPlayerValue(GameScene.recruitPool[GameScene.rowIndex], 14),
							90, 163, 0xFF7A2D, 0, 3);
						drawMoney();
						drawSideBar(2, 1);
						break;
					case 89:
						drawSelectOpponent();
						break;
					case 90:
						drawSubstitute();
						break;
					case 91:
						drawBackdrop();
						GameScene.awaiting = true;
						boxActor.draw(graphics, 13, 120, 160, 0, 0, 0, true);
						TextUtil.drawOutlinedText(graphics, "道具更换", 120, 58,
							0xFFFFFF, 0, 3);
						drawEquipment(GameScene.positionFilter);
						drawSideBar(4, 1);
						drawMoney();
						break;
					case 92:
						drawBackdrop();
						boxActor.draw(graphics, 20, 120, 160, 0, 0, 0, true);
						TextUtil.drawOutlinedText(graphics, "道具更换", 120, 58,
							0xFFFFFF, 0, 3);
						drawItemGrid(GameScene.filteredIds, false);
						drawCursorAt(61 + 34 * GameScene.benchSlot,
							92 + 34 * (GameScene.benchPage % 2));
						if (GameScene.benchIndex < GameScene.filteredIds.length)
						{
							drawItemInfo(GameScene.filteredIds[GameScene.benchIndex], false, false);
							drawSideBar(7, 1);
						} else
						{
							drawSideBar(-1, 1);
						}
						drawMoney();
						break;
					case 94:
					{
						drawBackdrop();
						boxActor.draw(graphics, 12, 120, 160, 0, 0, 0, true);
						TextUtil.drawOutlinedText(graphics, "更换上场球员", 120, 58,
							0xFFFFFF, 0, 3);
						int player;
						// Column 1 of playerData holds the player's level and column 2 the
						// experience. The experience shows as current over the EXP_LEVELS entry
						// for that level.
						drawPlayerInfo(player = GameScene.rosterIds[GameScene.rowIndex],
							80, 135, true, true, GameScene.playerData[1][player]);
						drawRoster(GameScene.rosterIds);
						TextUtil.setTextColors(graphics, 0xFFFFFF, 0);
						if (player >= 0)
						{
							drawStatRows(player, GameScene.playerData[1][player], 45, 177);
						}
						scratchText = "经验：" + GameScene.playerData[2][player] + "/";
						scratchText = scratchText
							+ GameData.EXP_LEVELS[GameScene.playerData[1][player]];
						TextUtil.drawOutlinedText(graphics, scratchText, 90, 163,
							0xFF7A2D, 0, 3);
						drawSideBar(3, 1);
						drawMoney();
						break;
					}
					case 100:
						drawBackdrop();
						boxActor.draw(graphics, 12, 120, 160, 0, 0, 0, true);
						boxActor.draw(graphics, 9, 120, 160, 0, 0, 0, true);
						// Tabs 100, 101 and 102 each draw their tab highlight (box frames 9, 10
						// and 11). With awaiting set the list below has focus; otherwise only the
						// tab arrows are drawn.
						if (GameScene.awaiting)
						{
							int player;
							drawPlayerInfo(player = GameScene.rosterIds[GameScene.rowIndex],
								80, 135, true, true, GameScene.playerData[1][player]);
							drawRoster(GameScene.rosterIds);
							TextUtil.setTextColors(graphics, 0xFFFFFF, 0);
							if (player >= 0)
							{
								drawStatRows(player, GameScene.playerData[1][player], 45, 177);
							}
							scratchText = "经验：" + GameScene.playerData[2][player] + "/";
							scratchText = scratchText
								+ GameData.EXP_LEVELS[GameScene.playerData[1][player]];
							TextUtil.drawOutlinedText(graphics, scratchText, 90, 163,
								0xFF7A2D, 0, 3);
							drawSideBar(-1, 1);
						} else
						{
							drawArrows(176, 56);
							drawSideBar(4, 1);
						}
						drawMoney();
						break;
					case 101:
						drawBackdrop();
						boxActor.draw(graphics, 13, 120, 160, 0, 0, 0, true);
						boxActor.draw(graphics, 10, 120, 160, 0, 0, 0, true);
						if (GameScene.awaiting)
						{
							drawEquipment(GameScene.positionFilter);
							drawSideBar(3, 1);
						} else
						{
							drawArrows(176, 56);
							drawSideBar(4, 1);
						}
						drawMoney();
						break;
					case 102:
						drawBackdrop();
						boxActor.draw(graphics, 20, 120, 160, 0, 0, 0, true);
						boxActor.draw(graphics, 11, 120, 160, 0, 0, 0, true);
						if (GameScene.awaiting)
						{
							drawItemGrid(GameScene.listOrder, false);
							drawCursorAt(61 + 34 * GameScene.benchSlot,
								92 + 34 * (GameScene.benchPage % 2));
							if (GameScene.benchIndex < GameScene.listOrder.length)
							{
								drawItemInfo(GameScene.listOrder[GameScene.benchIndex], false, false);
							}
							drawSideBar(3, 1);
						} else
						{
							drawArrows(176, 56);
							drawSideBar(4, 1);
						}
						drawMoney();
						break;
					case 103:
						drawBackdrop();
						boxActor.draw(graphics, 44, 120, 160, 0, 0, 0, false);
						drawMoney();
						// Results run in three phases. In phase 0 the banner plays to its end. In
						// phase 1 both sprites play the win animation 24 (the draw counts as a win
						// because the test is >=) or the loss animation 25 until sprite 0 is done.
						// In phase 2 each sprite moves to nextResultAnim whenever its own
						// animation finishes.
						if (resultPhase == 0)
						{
							if (boxActor.draw(graphics, resultBanner, 120, 160, 0, 0, 0, false))
							{
								resultPhase = 1;
							}
						} else if (resultPhase == 1)
						{
							boxActor.draw(graphics, resultBanner, 120, 160, 0, 0, 0, false);
							if (finalScoreA >= finalScoreB)
							{
								SceneManager.sideA.sprites[0].drawAt(graphics, 24, 90, 180);
								SceneManager.sideA.sprites[1].drawAt(graphics, 24, 150, 180);
							} else
							{
								SceneManager.sideA.sprites[0].drawAt(graphics, 25, 90, 180);
								SceneManager.sideA.sprites[1].drawAt(graphics, 25, 150, 180);
							}
							if (SceneManager.sideA.sprites[0].isAnimDone())
							{
								resultPhase = 2;
								resultAnimA = 1;
								resultAnimB = 1;
							}
						} else if (resultPhase == 2)
						{
							boxActor.draw(graphics, resultBanner, 120, 160, 0, 0, 0, false);
							if (SceneManager.sideA.sprites[0].isAnimDone())
							{
								resultAnimA = nextResultAnim(resultAnimA);
							}
							SceneManager.sideA.sprites[0].drawAt(graphics, resultAnimA, 90, 180);
							if (SceneManager.sideA.sprites[1].isAnimDone())
							{
								resultAnimB = nextResultAnim(resultAnimB);
							}
							SceneManager.sideA.sprites[1].drawAt(graphics, resultAnimB, 150, 180);
						}
						drawSideBar(3, -1);
						break;
					case 104:
						drawBackdrop();
						boxActor.draw(graphics, 47, 120, 160, 0, 0, 0, false);
						// The reward grid is three columns 46 pixels apart and two rows 45 apart.
						// For example, rowIndex 4 puts the cursor at (119, 173).
						if (lotteryTimer < 20)
						{
							drawRewardSlots(0);
							drawCursorAt(73 + 46 * (GameScene.rowIndex % 3),
								128 + 45 * (GameScene.rowIndex / 3));
							drawItemRow(GameScene.rewardPool[GameScene.rowIndex], true, true);
							drawTextBox(TextUtil.getString(549), 0, 0, 240);
						} else if (lotteryTimer < 30)
						{
							drawRewardSlots(3);
							lotteryTimer++;
						} else if (lotteryTimer < 40)
						{
							// When the reveal banner ends it is rewound for reuse and a prompt
							// with the number of remaining draws appears. Then lotteryTimer jumps
							// to 50, the result phase.
							if (boxActor.draw(graphics, 48, 120, 160, 0, 0, 0, false))
							{
								boxActor.restart(48);
								GameScene.showPrompt(0, 1, 31, 0);
								GameScene.message = "您获得了" + GameScene.pendingRewards
									+ "次抽奖机会！";
								lotteryTimer = 50;
							}
						} else
						{
							drawCursorAt(73 + 46 * (GameScene.rowIndex % 3),
								128 + 45 * (GameScene.rowIndex / 3));
							drawRewardSlots(1);
							if (GameScene.rewardTaken[GameScene.rowIndex])
							{
								drawItemRow(GameScene.rewardPool[GameScene.rowIndex], false, true);
							} else
							{
								drawTextBox(TextUtil.getString(545), 52, 200, 136);
							}
						}
						drawMoney();
						drawSideBar(3, 1);
						break;
					case 105:
						GameWorld.render(graphics);
						TextUtil.drawOutlinedText(graphics, TextUtil.getString(544), 120,
							160, 0xFFFFFF, 0xFF0000, 17);
						break;
					case 890:
						drawBackdrop();
						ResourceLoader.fillRgbRect(graphics, 0x7F000000, 0, 0, 240, 320);
						teamActor.draw(graphics, 0, scrollOffset - 70, 50, 0, 0, 0, false);
						teamActor.draw(graphics, 0 + GameScene.opponentId,
							240 - scrollOffset, 142, 0, 0, 0, false);
						// The two team badges slide in by 20 pixels per frame. The offset goes 0,
						// 20, 40, 60, 80, 100, and the frame after 100 clamps it to 85 and shows
						// the versus frame and difficulty. At rest the badges are at x 15 and 155.
						if (scrollOffset < 85)
						{
							scrollOffset += 20;
							break;
						}
						teamActor.draw(graphics, 7, 92, 144, 0, 0, 0, false);
						drawDifficulty(65, 90);
						scrollOffset = 85;
						scrollDir = 0;
						drawBottomBar(4, 1);
						break;
					case 900:
						drawMatchPrep();
						break;
					default:
						break;
				}
				// stateTicks counts frames only while the game is unpaused, because this line sits
				// inside the unpaused branch.
				stateTicks++;
				drawPopupFrame();
				// The && binds tighter than ||, so the dialog box is used by type 1 once the hub
				// slide has stopped, by type 2 on its first step, and always by types 3 and 4.
				// Later type 2 steps show the one-line hint string 345 plus the step on a black
				// strip.
				if (state != 8 && overlayActive && overlayType != 0)
				{
					if (overlayType == 1 && !slidingIn || overlayType == 2
						&& overlayStep == 0 || overlayType == 3 || overlayType == 4)
					{
						drawDialogBox();
					} else if (overlayType == 2)
					{
						ResourceLoader.fillRect(graphics, 0, 0, 0, 240, 20);
						drawTextBox(TextUtil.getString(345 + overlayStep), 0, 0, 240);
					}
				}
				// The message box dims the whole screen and draws the text at most two lines of
				// 200 pixels wide, as set up by showMessage.
				if (msgVisible)
				{
					ResourceLoader.dimScreen(graphics, 0, 0, 240, 320);
					msgCounter++;
					GameWorld.actors[32].draw(graphics, 1, 0, 160, 0, 0, 0, false);
					TextUtil.setStyle(graphics, TextUtil.currentColor);
					TextUtil.drawMarkupLinesFrom(graphics, msgText, 10, 120, 0xFFFFFF, 0,
						20, 200, 2);
				}
				BackgroundScene.drawTransition(graphics);
				if (state == 21 && BackgroundScene.state == 53)
				{
					drawDialogBox();
				}
			}
			GameScene.prepareScene();
			GameScene.update();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Cinema bars set by scripts: letterboxHeight pixels of black at the top and at the bottom.
	private static void drawLetterbox()
	{
		if (letterboxHeight > 0)
		{
			ResourceLoader.fillRect(graphics, 0, 0, 0, 240, letterboxHeight);
			ResourceLoader.fillRect(graphics, 0, 0, 320 - letterboxHeight, 240, letterboxHeight);
		}
	}

	private static void clearScreen()
	{
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
	}

	/**
	 * This is the tutorial driver, run each tick. It stops while a script runs, while the tutorial
	 * is inactive, while a step waits for acknowledgement (tutorialPending), or during the 12-tick
	 * cooldown after a step.
	 */
	static void updateTutorial()
	{
		if (ScriptRunner.isRunning())
			return;

		if (!tutorialActive)
		{
			return;
		}

		if (tutorialPending)
		{
			return;
		}

		if (tutorialCooldown > 0)
		{
			tutorialCooldown--;
			return;
		}

		// Step 1 is shown unconditionally as a message box with string 312 (0x138). It is marked
		// learnt and the tutorial advances to step 2 after a cooldown, without waiting for
		// acknowledgement.
		if (tutorialStep == 1 && !stepsLearnt[tutorialStep])
		{
			showMessage(0x138, TextUtil.getString(0x138));
			stepsLearnt[tutorialStep] = true;
			tutorialCooldown = 12;
			tutorialPending = false;
			tutorialStep++;
			return;
		}

		// Trigger scanning only starts once tutorialStep has reached 2, so steps 0 and 1 are never
		// matched below.
		if (tutorialStep < 2)
		{
			return;
		}

		for (int i = 0; i < GameData.TUTORIAL_STEPS.length; i++)
		{
			// A step is only checked while the active unit is standing. The first step whose
			// condition holds becomes active, raises tutorialPending and sets GameScene.busy, which
			// freezes the clock and game flow until checkTutorialStep clears it.
			if (stepsLearnt[i] || !SceneManager.activeUnit.isStanding())
			{
				continue;
			}
			// Step 2 fires when the active unit holds the ball. Step 3 fires when the opponent's
			// ball holder overlaps the active unit's body box. Step 5 fires when the active unit
			// holds the ball and is well placed.
			if (i == 2)
			{
				if (SceneManager.activeUnit.hasBall)
				{
					tutorialStep = i;
					tutorialPending = true;
					GameScene.busy = true;
					return;
				}
			} else if (i == 3)
			{
				if (SceneManager.ball.holder.isCpuControlled()
					&& ResourceLoader.rectsIntersect(SceneManager.activeUnit.bodyBox,
						SceneManager.ball.holder.bodyBox))
				{
					tutorialStep = i;
					tutorialPending = true;
					GameScene.busy = true;
					return;
				}
			} else if (i == 4)
			{
				// Step 4 needs the opponent to be at least 7 frames into a shot and within
				// distance 45 of the active unit, since 0x7E9 is 2025, which is 45 squared.
				if (SceneManager.ball.holder.isCpuControlled()
					&& SceneManager.ball.holder.isShootingState()
					&& SceneManager.ball.holder.frameTick >= 0x07
					&& SceneManager.ball.holder
						.distanceSquaredTo(SceneManager.activeUnit) < 0x7E9)
				{
					tutorialStep = i;
					tutorialPending = true;
					GameScene.busy = true;
					return;
				}
			} else if (i == 5)
			{
				if (SceneManager.activeUnit.hasBall
					&& SceneManager.activeUnit.isWellPlaced())
				{
					tutorialStep = i;
					tutorialPending = true;
					GameScene.busy = true;
					return;
				}
			}
		}

		// When every step is learnt, the tutorial switches off and tutorialsCleared[0] is set. The
		// tutorialsCleared array is saved, so this persists.
		boolean allDone = true;
		for (int i = 0; i < GameData.TUTORIAL_STEPS.length; i++)
		{
			if (!stepsLearnt[i])
			{
				allDone = false;
				break;
			}
		}
		if (allDone)
		{
			tutorialActive = false;
			tutorialsCleared[0] = true;
		}
	}

	/**
	 * A step other than the active one is refused while any step is pending. Otherwise it answers
	 * whether that step is already learnt.
	 */
	static boolean checkTutorialStep(int step)
	{
		if (step != tutorialStep)
		{
			if (tutorialPending)
				return false;
			if (stepsLearnt[step])
				return true;
			return false;
		}
		// Acknowledging the active pending step unlocks it, unfreezes play and starts the 12-tick
		// cooldown. Steps 3 and 4 also raise tutorialSureHit and dirtyFlag, so the next steal or block
		// succeeds.
		if (tutorialPending)
		{
			stepsLearnt[step] = true;
			GameScene.busy = false;
			SceneManager.activeUnit.commandReady = true;
			tutorialPending = false;
			tutorialCooldown = 12;
			if (step == 3 || step == 4)
			{
				tutorialSureHit = true;
				dirtyFlag = true;
			}
			return true;
		}
		if (stepsLearnt[step])
			return true;
		return false;
	}

	static void endOverlay()
	{
		overlayActive = false;
		overlayStep = -1;
	}

	/**
	 * A second start while an overlay runs is ignored, so the first overlay's type and progress
	 * are kept. A new overlay begins at step 0 and asks for a redraw.
	 */
	static void startOverlay(int type)
	{
		if (overlayActive)
			return;
		overlayType = type;
		overlayActive = true;
		overlayStep = 0;
		needsRedraw = true;
	}

	/**
	 * Keys always pass while paused, in the hub (81), in the opponent select (0x59, which is 89)
	 * and in a match (8), and also whenever no overlay runs. During an overlay elsewhere a key
	 * passes only if its bit is in column 0 of OVERLAY_KEYS for the current step.
	 */
	static boolean isKeyAllowed(int keyMask)
	{
		if (paused)
			return true;
		if (state == 81 || state == 0x59 || state == 8)
			return true;
		if (!overlayActive)
			return true;
		if ((GameData.OVERLAY_KEYS[overlayStep][0] & keyMask) != 0)
			return true;
		return false;
	}

	// moves to the next overlay step when the current step's state and value match
	static boolean advanceOverlay(int[][] steps, int value)
	{
		if (!overlayActive)
			return false;
		// Column 1 of a step row is the state it applies to and column 2 the awaited value. -2
		// means this call never advances it and -1 accepts any value. For example, a row {k, 82,
		// 5} advances only in state 82 with value 5. The return is true only when the last step is
		// passed; a mid-table advance returns false.
		int target;
		if ((target = steps[overlayStep][2]) == -2
			|| steps[overlayStep][1] != state ? false
			: target == -1 ? true : value == steps[overlayStep][2])
		{
			if (++overlayStep == steps.length)
			{
				endOverlay();
				return true;
			}
		}
		return false;
	}

	/**
	 * While a toast is on screen a new one is dropped rather than queued. The text is prefixed
	 * with string 529, and drawScoreboard shows it for 60 frames.
	 */
	static void showToast(int id, String text)
	{
		if (toastShowing)
			return;
		toastShowing = true;
		toastText =
			TextUtil.getString(529) + text;
		toastTicks = 0;
	}

	/**
	 * The four pause rows sit 40 pixels apart from y 86. Row i uses frame 2i, or 2i + 1 when
	 * selected, and frame 8 marks the selected row.
	 */
	private static void drawPauseMenu()
	{
		GameWorld.render(graphics);
		ResourceLoader.fillRgbRect(graphics, 0x7F000000, 0, 0, 240, 320);
		boxActor.draw(graphics, 79, 120, 160, 0, 0, 0, true);
		boolean allow = true;
		for (int i = 0; i < 4; i++)
		{
			if (GameScene.menuIndex == i)
				boxActor.draw(graphics, 1 + (i << 1), 120, 86 + i
					* 40, 0, 0, 0, allow);
			else
				boxActor.draw(graphics, 0 + (i << 1), 120, 86 + i
					* 40, 0, 0, 0, allow);

		}
		boxActor.draw(graphics, 8, 120, 86 + GameScene.menuIndex * 40, 0,
			0x00, 0, allow);
	}

	/**
	 * The two arrow frames are placed symmetrically width / 2 either side of the screen centre.
	 */
	private static void drawArrows(int width, int y)
	{
		boxActor.draw(graphics, 23, 120 + width / 2, y, 0, 0, 0, true);
		boxActor.draw(graphics, 24, 120 - width / 2, y, 0, 0, 0, true);
	}

	private static void drawBackdrop()
	{
		boxActor.draw(graphics, 81, 120, 160, 0, 0, 0, true);
	}

	private static void drawMoney()
	{
		// The money shown is BasketballPlayer.scoreTarget, the same value written first in the
		// save.
		scratchText = "金钱：";
		scratchText = scratchText + BasketballPlayer.scoreTarget;
		TextUtil.drawOutlinedText(graphics, scratchText, 120, 224,
			0xFFFFFF, 0, 0x11);

	}

	/**
	 * Shows up to eight items from page benchStart, four per row 34 pixels apart. For example,
	 * index 5 goes to column 1 and row 1 at (79, 110). Outside the shop an item with a negative
	 * upgrade level uses icon id + 25. The shop shows the level the purchase would reach, one
	 * above the owned display.
	 */
	private static void drawItemGrid(int[] ids, boolean buying)
	{
		int start;
		int i = start = GameScene.benchStart << 3;
		int length = ids.length;
		for (; i < length && i < start + 8; i++)
		{
			int id = ids[i];
			if (buying || GameScene.upgradeLevels[id] >= 0)
				iconActor.draw(graphics, id, 45 + (i & 3) * 34, 76
					+ (i & 7) / 4 * 34, 0, 0, 0, true);
			else
				iconActor.draw(graphics, id + 25, 45 + (i % 4)
					* 34, 76 + (i % 8) / 4 * 34, 0, 0, 0, true);

			int level = GameScene.upgradeLevels[id] + 1;
			if (buying)
			{
				level += 1;
			}
			TextUtil.drawNumber(graphics, level, 77 + (i % 4) * 34,
				108 + (i % 8) / 4 * 34, 0x28, 1, -1);
		}
		// The bar is given one step per four items, for example 3 for a list of 12.
		drawScrollBar(188, 88, GameScene.benchPage, ids.length / 4);
	}

	/**
	 * The thumb moves 32 pixels across count positions. For example, pos 2 of 5 gives 2 * 32 / 4 =
	 * 16. With count 0 or 1 the division is skipped and the offset is pos * 32.
	 */
	private static void drawScrollBar(int x, int y, int pos, int count)
	{
		int offset = pos << 5;
		if (count > 1)
			offset /= count - 1;
		boxActor.draw(graphics, 77, x, y + offset, 0, 0, 0, true);
	}

	/**
	 * Mode 0 shows every slot's reward, mode 1 shows only taken rewards and spinning cards
	 * elsewhere, and mode 3 shows spinning cards everywhere. Pool values above 25 are money and
	 * use icon 53; values 0 to 25 are items and show a level.
	 */
	private static void drawRewardSlots(int mode)
	{
		for (int slot = 0; slot < 6; slot++)
		{
			if (mode == 1)
			{
				if (GameScene.rewardTaken[slot])
				{

					if (GameScene.rewardPool[slot] > 25)
						iconActor.draw(graphics, 53, 56 + (slot % 3) * 46,
							113 + (slot / 3) * 45, 0, 0, 0, true);
					else
					{
						iconActor.draw(graphics,
							GameScene.rewardPool[slot],
							56 + (slot % 3) * 46, 113 + (slot / 3) * 45,
							0, 0, 0, true);
						TextUtil.drawNumber(graphics,
							GameScene.upgradeLevels[GameScene.rewardPool[slot]] + 1,
							56 + (slot % 3) * 46 + 32,
							113 + (slot / 3) * 45 + 32, 0x28, 1, -1);
					}
				} else
				{
					iconActor.drawFrame(graphics, 51,
						stateTicks % 6, 56 + (slot % 3) * 46,
						113 + (slot / 3) * 45, 0, 0, 0);
				}
			} else if (mode == 0)
			{

				if (GameScene.rewardPool[slot] > 25)
					iconActor.draw(graphics, 53, 56 + (slot % 3) * 46,
						113 + (slot / 3) * 45, 0, 0, 0, true);
				else
				{
					iconActor.draw(graphics,
						GameScene.rewardPool[slot],
						56 + (slot % 3) * 46, 113 + (slot / 3) * 45, 0,
						0, 0, true);
					int level;
					// A slot not yet taken shows the level the item would reach if drawn, one
					// above the current display.
					if (GameScene.rewardTaken[slot])
						level = GameScene.upgradeLevels[GameScene.rewardPool[slot]] + 1;
					else
						level = GameScene.upgradeLevels[GameScene.rewardPool[slot]] + 2;

					TextUtil.drawNumber(graphics, level, 56 + (slot % 3) * 46 + 32, 113 + (slot / 3) * 45 + 32,
						0x28, 1, -1);
				}
			} else if (mode == 3)
			{
				iconActor.drawFrame(graphics, 51, stateTicks % 6, 56 + (slot % 3)
					* 46, 113 + (slot / 3) * 45, 0, 0, 0);
			}

		}
	}

	private static void drawCursorAt(int x, int y)
	{
		boxActor.draw(graphics, 21, x, y, 0, 0, 0, true);
	}

	/**
	 * Chooses the separator after each field: the markup line break for multi-line text, a space
	 * for the one-line marquee.
	 */
	private static String getBlankMarker(boolean lineBreak)
	{
		if (lineBreak)
			return "[n]";
		return " ";
	}

	/**
	 * Builds an item's description from string ids: name at 370 plus item, stat names at 484 plus
	 * stat, and the closing text at 395 plus item. Values above 25 are money amounts and only
	 * print the sum.
	 */
	static String buildItemText(int item, boolean buying, boolean lineBreak)
	{
		String s = "";
		if (item > 25)
		{
			return "金钱：" + item;
		}
		s = s + TextUtil.getString(item + 0x172)
			+ " ";
		int level = GameScene.upgradeLevels[item];
		if (buying)
		{
			// A purchase shows the level after buying (stored level + 2 in display terms) and the
			// price from column 10 of ITEM_BONUS.
			s = s + "等级：" + (level + 2) + getBlankMarker(lineBreak);
			s = s + "购买价格：" + getBonus(item, 0xA)
				+ getBlankMarker(lineBreak);
		} else
		{
			// A negative upgrade level means the item is not owned, and string 530 replaces the
			// level line.
			if (GameScene.upgradeLevels[item] < 0)
			{
				s =
					s + TextUtil.getString(530)
						+ getBlankMarker(lineBreak);
			} else
				s = s + "等级：" + (level + 1) + getBlankMarker(lineBreak);

		}
		for (int stat = 1; stat <= 6; stat++)
		{
			if (getBonus(item, stat) > 0)
			{
				s = s
					+ TextUtil.getString(stat + 0x1E4)
					+ "+";
				// Each listed stat shows its base bonus plus the upgrade level, counted as 0 for
				// an unowned item and one higher for a purchase. For example, bonus 3 at level 2
				// prints +5 for an owned item and +6 in the shop.
				int bonus = GameScene.upgradeLevels[item];
				if (buying)
					bonus++;
				else if (bonus < 0)
					bonus = 0;

				s = s + (getBonus(item, stat) + bonus);
				s = s + getBlankMarker(lineBreak);
			}
		}
		s = s + TextUtil.getString(item + 0x18B);
		return s;
	}

	/**
	 * Returns the six stat differences, one per line, each being the second argument's value minus
	 * the first's. An equal stat gives an empty string but still gets a line break. With other =
	 * -1 nothing is compared and the result is empty.
	 */
	static String buildCompareText(int item, int other)
	{
		if (other == -1)
			return "";
		String s = "";

		for (int stat = 1; stat <= 6; stat++)
		{
			s = s + buildStatText(stat, item, other, true);
			s = s + "[n]";
		}
		return s;
	}

	/**
	 * A stat only counts for an owned item (level of 0 or more) that has a positive base bonus,
	 * and then it is bonus plus level. For example, 3 at level 1 against 2 at level 0 gives +2.
	 * The leading digit inside each bracket is a markup code for TextUtil. A negative difference
	 * carries its own minus sign.
	 */
	private static String buildStatText(int stat, int other, int item, boolean skipEqual)
	{
		String s = "";
		int itemValue = 0;
		int otherValue = 0;

		if (GameScene.upgradeLevels[item] >= 0 && getBonus(item, stat) > 0)
			itemValue =
				getBonus(item, stat) + GameScene.upgradeLevels[item];
		if (other != -1 && GameScene.upgradeLevels[other] >= 0
			&& getBonus(other, stat) > 0)
			otherValue =
				getBonus(other, stat)
					+ GameScene.upgradeLevels[other];
		if (itemValue - otherValue != 0 || !skipEqual)
		{
			String label = "[6" + TextUtil.getString(stat + 0x1E4) + "]";
			if (itemValue - otherValue > 0)
				s =
					label + "[5+" + (itemValue - otherValue)
						+ "]";
			else if (itemValue - otherValue == 0)
				s =
					label + "[6+" + (itemValue - otherValue)
						+ "]";
			else
				s =
					label
						+ ("[1" + (itemValue - otherValue) + "]");
		}
		return s;
	}

	private static void drawItemRow(int item, boolean buying, boolean boxed)
	{
		TextUtil.setTextColors(graphics, 0xFFFFFF, 0);
		if (boxed)
			drawTextBox(buildItemText(item, buying, false), 52, 200, 136);
		else
			TextUtil.drawScrollingText(graphics, buildItemText(item,
				buying, true), 45, 150, 136, 54, 0);
	}

	private static void drawTextBox(String text, int x, int y, int width)
	{
		TextUtil.setTextColors(graphics, 0xFFFFFF, 0);
		TextUtil.drawMarqueeText(graphics, text, x, y + 2, width, 20, 1,
			17, true);
	}

	/**
	 * Shows four opponents 76 pixels apart inside a clip window, starting at list position
	 * GameScene.scrollOffset, wrapped around the opponent list. While scrollDir is non-zero the
	 * strip moves by scrollDir pixels per frame. When it has moved 80 it stops and adopts
	 * GameScene.lastScroll as the new first position.
	 */
	private static void drawSelectOpponent()
	{
		drawBackdrop();
		boxActor.draw(graphics, 0x52, 120, 160, 0, 0, 0, true);

		TextUtil.drawOutlinedText(graphics, "选择对手", 120, 40,
			0xFFFFFF, 0, 0x03);
		graphics.setClip(5, 85, 233, 102);
		int first = GameScene.scrollOffset;
		for (int pos = first; pos < first + 4; pos++)
		{
			int team = GameScene.wrapIndex(pos, GameData.OPPONENTS.length);
			teamActor.draw(graphics,
				0 + GameData.OPPONENTS[team], 10 + (pos - first) * 76
					+ scrollOffset,
				88, 0, 0, 0, false);

			// An opponent is marked locked if its team is not open, its level is above
			// stepCount, or stepCount is past stepLimit.
			if (!teamsOpen[GameData.OPPONENTS[team]]
				|| GameScene.stepCount < GameData.OPPONENT_LEVELS[team]
				|| GameScene.stepCount > stepLimit)
			{
				teamActor.draw(graphics, 0x10, 10 + (pos - first) * 76
					+ scrollOffset + 35, 134, 0, 0, 0, true);
			}
		}
		if (scrollDir != 0)
		{
			scrollOffset += scrollDir;
			// When sliding right, the opponent before the first one is drawn entering from x -66,
			// so no gap shows at the left edge.
			if (scrollDir > 0)
			{
				int team = GameScene.wrapIndex(GameScene.scrollOffset - 1, GameData.OPPONENTS.length);
				teamActor.draw(graphics, 0 + GameData.OPPONENTS[team],
					-66 + scrollOffset, 88, 0, 0, 0, false);
				if (!teamsOpen[GameData.OPPONENTS[team]])
				{
					teamActor.draw(graphics, 0x10,
						-66 + scrollOffset + 35, 134, 0, 0, 0, true);
				}
			}
			if (Math.abs(scrollOffset) >= 80)
			{
				scrollDir = 0;
				scrollOffset = 0;
				GameScene.scrollOffset = GameScene.lastScroll;
			}
		} else if (GameScene.awaiting)
		{
			teamActor.draw(graphics, 15, 10 + (GameScene.rowIndex - first)
				* 76, 88, 0, 0, 0, true);
		}

		graphics.setClip(0, 0, 240, 320);
		if (GameScene.awaiting)
		{
			drawArrows(216, 38);
			TextUtil.setTextColors(graphics, 0xFFFFFF, 0);
			TextUtil.drawScrollingText(graphics, TextUtil
				.getString(500 + GameData.OPPONENTS[GameScene.menuSelect]), 20, 225, 200, 50, 0);
			drawBottomBar(4, 1);
		} else
		{
			ResourceLoader.fillRgbRect(graphics, 0x7F000000, 0, 0, 240, 320);
			boxActor.draw(graphics, 0x53, 120, 160, 0, 0, 0, true);


			TextUtil.drawOutlinedText(graphics, "选择难度", 120, 130,
				0xFFFFFF, 0, 0x03);

			drawDifficulty(0, 0);

			graphics.setClip(0, 0, 240, 320);
			drawArrows(216, 130);
			drawBottomBar(4, 1);
		}
	}

	/**
	 * The filled bar is revealed by a clip 17 pixels per difficulty step. For example, stepCount 2
	 * shows 51 pixels, three segments.
	 */
	private static void drawDifficulty(int dx, int dy)
	{
		boxActor.draw(graphics, 0x54, dx + 120, dy + 148, 0, 0, 0, true);
		graphics.setClip(dx + 69, dy + 148, (GameScene.stepCount + 1) * 17, 17);
		boxActor.draw(graphics, 0x55, dx + 120, dy + 148, 0, 0, 0, true);
		graphics.setClip(0, 0, 240, 320);
	}

	private static void drawMatchPrep()
	{
		drawBackdrop();
		boxActor.draw(graphics, 0x1A, 120, 160, 0, 0, 0, true);

		// SpritePair state 0 titles the screen as pre-match, and any other state as half-time.
		if (SpritePair.state == 0)
			TextUtil.drawOutlinedText(graphics, "赛前准备", 120, 58,
				0xFFFFFF, 0, 0x03);
		else
			TextUtil.drawOutlinedText(graphics, "中场休息", 120, 58,
				0xFFFFFF, 0, 0x03);

		TextUtil.setTextColors(graphics, 0xFFFFFF, 0);
		// The two chosen players stand at x 75 and 170; only the second passes true for the left
		// flag, which draws it unmirrored.
		for (int i = 0; i < 2; i++)
		{
			if (GameScene.selectedPlayers[i] >= 0)
				drawPlayerInfo(GameScene.selectedPlayers[i], i * 95
					+ 75, 132, i == 1, true, GameScene.playerData[1][GameScene.selectedPlayers[i]]);
		}
		for (int i = 0; i < 3; i++)
		{
			if (i == GameScene.rowIndex)
				TextUtil.drawOutlinedText(graphics, menuLabels[i],
					120, i * 18 + 170, 0xFF0000, 0, 0x03);
			else
				TextUtil.drawOutlinedText(graphics, menuLabels[i],
					120, i * 18 + 170, 0xFFFFFF, 0, 0x03);
		}
		boxActor.draw(graphics, 0x1E, 120, GameScene.rowIndex
			* 18 + 168, 0, 0, 0, true);

		drawSideBar(3, -1);
		drawMoney();
	}

	static void handleEvent(int id, int value)
	{
		return;

	}

	/**
	 * Icon frames are the index plus 67; -1 draws the blank frames 65 on the left and 66 on the
	 * right.
	 */
	private static void drawSideBar(int left, int right)
	{
		if (left != -1)
			boxActor.draw(graphics, left + 67, 34, 244, 0, 0, 0, true);
		else
			boxActor.draw(graphics, 65, 32, 244, 0, 0, 0, true);

		if (right != -1)
			boxActor.draw(graphics, right + 67, 206, 244, 0, 0, 0, true);
		else
			boxActor.draw(graphics, 66, 206, 244, 0, 0, 0, true);

	}

	private static void drawBottomBar(int left, int right)
	{

		if (left != -1)
		{
			// The right corner always draws frame 0x44 (68), the same frame drawSideBar uses for
			// index 1.
			boxActor.draw(graphics, left + 67, 0, 320, 0, 0, 0, false);
		}
		boxActor.draw(graphics, 0x44, 240, 320, 0, 0, 0, false);

	}

	private static void drawSubstitute()
	{
		drawBackdrop();

		boxActor.draw(graphics, 28, 120, 160, 0, 0, 0, true);
		TextUtil.drawOutlinedText(graphics, "更换上场球员", 120, 58,
			0xFFFFFF, 0, 0x03);
		TextUtil.setTextColors(graphics, 0xFFFFFF, 0);
		for (int i = 0; i < 2; i++)
		{
			if (GameScene.selectedPlayers[i] >= 0)
			{
				drawPlayerInfo(GameScene.selectedPlayers[i], 60 + i
					* 120, 125 + i * 68, i > 0, true, GameScene.playerData[1][GameScene.selectedPlayers[i]]);
				int player = GameScene.selectedPlayers[i];
				int level = GameScene.playerData[1][GameScene.selectedPlayers[i]];
				int top = 93 + i * 68;
				int left = 100 - i * 50;
				// Each player's six stats form two columns 50 pixels apart with three rows 17
				// apart. The second player's block is 68 pixels lower and 50 further left.
				for (int stat = 0; stat < 6; stat++)
				{
					drawStatRow(player, level, stat + 1, left + 50 * (stat / 3),
						top + 17 * (stat % 3));
				}
			}
		}
		if (GameScene.awaiting)
		{
			boxActor.draw(graphics, 29, 120, 160 + 69
				* GameScene.subMenuIndex, 0, 0, 0, true);
		}
		drawSideBar(3, 1);
		// The shop hint animation plays once after the transition ends; it is then rewound and
		// shopPending is cleared.
		if (!BackgroundScene.isTransitionActive() && shopPending)
		{
			if (boxActor.draw(graphics, 43, 120, 160 + 102 * GameScene.subMenuIndex,
				0, 0, 0, false))
			{
				shopPending = false;
				boxActor.restart(43);
			}
		}

		drawMoney();
	}

	static int getPlayerValue(int player, int column)
	{
		// A negative player id, used for empty slots, reads as 0 for every column instead of
		// indexing the table.
		if (player < 0)
			return 0;
		return GameData.PLAYER_STATS[player][column];
	}

	/**
	 * Item 24 can rise much higher than the other items; script command -8 caps upgrades one below
	 * this value.
	 */
	static int getMaxLevel(int item)
	{
		if (item == 24)
			return 99;
		return 20;
	}

	/**
	 * A negative item id, for an empty slot, gives bonus 0.
	 */
	static int getBonus(int item, int stat)
	{
		if (item < 0)
			return 0;
		return GameData.ITEM_BONUS[item][stat];
	}

	// stats 1..5 grow with level and get the bonuses of the equipped items
	static int getStat(int player, int stat, int level)
	{
		// For example, with level 9, a growth entry of 12 and a base of 10, the value is 10 * 12 /
		// 12 + 10 * (9 / 5 + 1) = 10 + 20 = 30. Columns 15 to 19 add once for every full 10
		// levels. Stat 0 and stats 6 and above are read straight from PLAYER_STATS.
		if (stat > 0 && stat < 6)
		{
			short growth = GameData.PLAYER_STATS[player][8];

			int value =
				(level + 1)
					* GameData.STAT_GROWTH[growth][stat]
					/ 12
					+ GameData.PLAYER_STATS[player][stat]
					* ((level / 5) + 1);
			value =
				value
					+ level
					/ 10
					* GameData.PLAYER_STATS[player][stat - 1
						+ 0xf];
			int bonus = 0;
			for (int slot = 0; slot < 6; slot++)
			{
				int item;
				if ((item = GameScene.squadSlots[slot]) != -1 && getBonus(item, stat) > 0)
				{
					// Equipment bonuses apply to every player, whoever is passed in. As the item
					// texts show, the upgrade level adds only to the stats the item boosts.
					bonus += getBonus(item, stat)
						+ GameScene.upgradeLevels[item];
				}
			}
			return value + bonus;

		} else
		{
			return GameData.PLAYER_STATS[player][stat];
		}
	}

	/**
	 * Picks two different random players whose column 10 equals team. This is rejection sampling,
	 * so the loops only end if the team has at least two rows in PLAYER_STATS.
	 */
	static int[] pickCpuPlayers(int team)
	{
		int[] players = new int[2];
		int first;
		for (first = ResourceLoader.randomInRange(0, GameData.PLAYER_STATS.length);
			team != getPlayerValue(first, 10); first = ResourceLoader
			.randomInRange(0, GameData.PLAYER_STATS.length))
		{
		}
		players[0] = first;
		int second;
		for (second = ResourceLoader.randomInRange(0, GameData.PLAYER_STATS.length); team != getPlayerValue(second, 10)
			|| second == players[0]; second =
			ResourceLoader.randomInRange(0, GameData.PLAYER_STATS.length))
		{
		}
		players[1] = second;
		System.out
			.println("cpu new team id:" + team
				+ "player1:" + players[0] + "player2:"
				+ players[1]);
		return players;
	}

	/**
	 * The six rows form three columns 53 pixels apart and two rows 17 apart, starting at (45,
	 * 177).
	 */
	private static void drawStatRows(int player, int level, int x, int y)
	{
		int stat = 0;
		while (stat < 6)
		{
			drawStatRow(player, level, stat + 1, 45 + 53 * (stat % 3), 177
				+ 17 * (stat / 3));
			stat++;
		}
	}

	private static void drawStatRow(int player, int level, int stat, int x, int y)
	{
		// A level of -1 is drawn as level 0, so the stat formula still gets a valid level.
		if (level == -1)
			level = 0;

		int value = getStat(player, stat, level);
		TextUtil.drawOutlinedText(graphics,
			TextUtil.getString(stat + 0x1E4) + " "
				+ value, x, y, TextUtil.textColor,
			TextUtil.shadowColor, 0x14);
	}

	/**
	 * Six equipment slots are laid out in two columns 123 pixels apart and three rows 34 apart.
	 * The icon sits 16 pixels up and left of the slot centre and the level 16 pixels down and
	 * right. The slot argument picks the highlighted slot whose details are shown; an empty slot
	 * shows its slot name from string 364 plus slot.
	 */
	private static void drawEquipment(int slot)
	{
		for (int i = 0; i < GameScene.squadSlots.length; i++)
		{
			if (GameScene.squadSlots[i] >= 0)
			{
				iconActor.draw(graphics, GameScene.squadSlots[i], 59
					+ 123 * (i % 2) - 16, 92 + 34 * (i / 2) - 16, 0, 0, 0, true);

				TextUtil.drawNumber(graphics, GameScene.upgradeLevels[GameScene.squadSlots[i]] + 1, 59 +
						123 * (i % 2) + 16, 92 + 34 * (i / 2) + 16, 0x28, 1, -1);
			}
		}
		if (GameScene.awaiting)
		{
			boxActor.draw(graphics, 0x15, 59 + 123 * (slot % 2),
				92 + 34 * (slot / 2), 0, 0, 0, true);
			for (int i = 0; i < 6; i++)
			{
				boxActor.draw(graphics, i + 0x0E, 120, 160, 0, 0, 0, true);
			}
		}
		if (GameScene.squadSlots[slot] >= 0)
		{
			drawItemRow(GameScene.squadSlots[slot], false, true);
		} else
		{
			drawTextBox(TextUtil.getString(slot + 0x16C) + "：无装备！", 52, 200, 136);
		}
	}

	private static void drawItemInfo(int item, boolean visible, boolean buying)
	{
		// Details always show when visible is true; otherwise they show only while the list has
		// focus.
		if (visible || GameScene.awaiting)
			drawItemRow(item, buying, false);
	}

	/**
	 * Column 8 picks a pair of world actors: even index for the body, tinted by column 9, and odd
	 * index for the jersey. The jersey uses palette 2 for the home kit or column 12 otherwise.
	 * left = true draws unmirrored with the name plate to the left; false mirrors everything
	 * around x. The shown level is stored level + 1.
	 */
	private static void drawPlayerInfo(int player, int x, int y, boolean left, boolean homeJersey, int level)
	{
		if (player == -1)
			return;
		if (left)
		{
			GameWorld.actors[getPlayerValue(player, 8) << 1]
				.setPalette(getPlayerValue(player, 9));
			GameWorld.actors[getPlayerValue(player, 8) << 1].draw(graphics, 0,
				x + 10, y, 0, 0, 0, true);
			if (homeJersey)
				GameWorld.actors[(getPlayerValue(player, 8) << 1) + 1].setPalette(2);
			else
			{
				int jersey = getPlayerValue(player, 0xc);
				GameWorld.actors[(getPlayerValue(player, 8) << 1) + 1].setPalette(jersey);
			}
			GameWorld.actors[(getPlayerValue(player, 8) << 1) + 1].draw(graphics,
				0, x + 10, y, 0, 0, 0, true);
			boxActor.draw(graphics, 0x4E, x - 45, y - 40, 0, 0, 0, true);
			TextUtil.drawOutlinedText(graphics,
				TextUtil.getString(player + 0x1b1),
				x - 5, y - 40, 0xB0FB58, 0x10225B, 0x28);

			TextUtil.drawNumber(graphics, level + 1, x - 15, y, 24, 5, -1);
			TextUtil.digitSheet.drawFrame(graphics, 141, x - 15, y, 0, 0, 0);
		} else
		{
			GameWorld.actors[getPlayerValue(player, 8) << 1]
				.setPalette(getPlayerValue(player, 9));
			GameWorld.actors[getPlayerValue(player, 8) << 1].draw(graphics, 0,
				x - 10, y, 1, 0, 0, true);
			if (homeJersey)
			{
				GameWorld.actors[(getPlayerValue(player, 8) << 1) + 1].setPalette(2);
			} else
			{
				int jersey = getPlayerValue(player, 0xc);
				GameWorld.actors[(getPlayerValue(player, 8) << 1) + 1].setPalette(jersey);
			}
			GameWorld.actors[(getPlayerValue(player, 8) << 1) + 1].draw(graphics,
				0, x - 10, y, 1, 0, 0, true);
			boxActor.draw(graphics, 0x4E, x + 45, y - 40, 1, 0, 0, true);
			TextUtil.drawOutlinedText(graphics,
				TextUtil.getString(player + 0x1b1),
				x + 30, y - 40, 0xB0FB58, 0x10225B, 0x28);

			TextUtil.drawNumber(graphics, level + 1, x + 15, y, 24, 5, -1);
			TextUtil.digitSheet.drawFrame(graphics, 141, x + 15, y, 0, 0, 0);
		}
	}

	/**
	 * Lists up to three names 21 pixels apart from list position GameScene.scrollOffset, stopping
	 * early at the first negative id. The selected row is red and gets the cursor frame.
	 */
	private static void drawRoster(int[] ids)
	{
		int first;
		for (int i = first = GameScene.scrollOffset; i < first + 3 && i < ids.length
			&& ids[i] >= 0; i++)
		{
			if (i == GameScene.rowIndex)
				TextUtil.drawOutlinedText(graphics,
					TextUtil.getString(0x1b1 + ids[i]),
					164, 96 + (i - first) * 21, 0xff0000, 0, 0x03);
			else
				TextUtil.drawOutlinedText(graphics,
					TextUtil.getString(0x1b1 + ids[i]),
					164, 96 + (i - first) * 21, 0xffffff, 0, 0x03);
		}
		drawScrollBar(199, 96, GameScene.rowIndex, ids.length);
		boxActor.draw(graphics, 0x16, 164, 96 + 21
			* (GameScene.rowIndex - first), 0, 0, 0, true);
	}

	/**
	 * After a lost match (finalScoreA below finalScoreB) the animation is always 0. Otherwise a
	 * mapped id moves to its mapped successor, and a fixed point picks a new weighted id. Repeated
	 * entries in resultAnimWeights make those ids more likely.
	 */
	private static int nextResultAnim(int current)
	{
		if (finalScoreA < finalScoreB)
			return 0;
		int next;
		if (GameData.RESULT_ANIM_NEXT[current] != current)
			next = GameData.RESULT_ANIM_NEXT[current];
		else
			next = resultAnimWeights[ResourceLoader.randomInRange(0,
				resultAnimWeights.length)];
		return next;
	}

	/**
	 * A gauge of 100 or more flashes the full bar by cycling four frames. Below that the fill is
	 * clipped to anger * 48 / 100 pixels, so 50 gives 24 pixels.
	 */
	private static void drawPlayerGauge(Graphics graphics,
		BasketballPlayer player, int x, int y)
	{
		graphics.setClip(0, 0, 240, 320);
		if (player.anger >= 0x64)
		{
			boxActor.drawFrame(graphics, 53, stateTicks % 4, x, 20, 0, 0, 0);
		} else
		{
			boxActor.draw(graphics, 0x34, x, 20, 0, 0, 0, true);
			graphics.setClip(x, 20, player.anger * 48 / 100, 5);
			boxActor.draw(graphics, 0x36, x, 20, 0, 0, 0, true);
		}

		graphics.setClip(0, 0, 240, 320);
		TextUtil.drawOutlinedText(graphics, TextUtil
			.getString(player.playerId + 0x1b1),
			x + 30, 30, 0xFFFFFF, 0xFF, 0x11);
	}

	static void drawHudPlayers(Graphics graphics)
	{
		drawPlayerGauge(graphics, SceneManager.sideA.sprites[0], 20, 20);
		drawPlayerGauge(graphics, SceneManager.sideA.sprites[1], 100, 20);

	}

	static void drawScoreboard(Graphics graphics)
	{
		if (toastShowing)
		{

			// The toast counts its own frames and is shown on 4 of every 7 (toastTicks % 7 below
			// 4), so it blinks until it vanishes at 60.
			toastTicks++;
			if (toastTicks >= 60)
			{
				toastShowing = false;

			} else
			{
				ResourceLoader.fillRect(graphics, 0, 0, 260, 240, 20);
				TextUtil.setTextColors(graphics, 0xFFFFFF, 0);
				if (toastTicks % 7 < 4)
					TextUtil.drawMarqueeText(graphics, toastText, 0,
						264, 240, 20, 1, 0x11, true);
			}

		}

		boxActor.draw(graphics, 51, 120, 320, 0, 0, 0, true);
		// For period 1, 0x249f0 (150000 ms) is taken off before display, so that period shows
		// as 150 seconds less. The label comes from periodLabels[period], so period
		// must stay in 0..4.
		int time = (int) remainingMillis;
		if (period == 1)
			time -= 0x249f0;
		TextUtil.drawOutlinedText(graphics, periodLabels[period],
			120, 295, 0xFFFFFF, 0xFF0000, 33);
		// drawTime gets whole seconds, so 125400 ms shows as 125 seconds.
		TextUtil.drawTime(graphics, time / 1000, 120, 300);

		// When side A is mirrored, both scores and both badges swap sides so each stays next to
		// its team on court.
		if (!SceneManager.sideA.mirrored)
		{
			TextUtil.drawNumber(graphics, SceneManager.sideA.score, 73,
				287, 3, 4, 3);
			TextUtil.drawNumber(graphics, SceneManager.sideB.score, 171,
				287, 3, 4, 3);
			teamActor.draw(graphics,
				8 + SceneManager.sideA.badge, 0, 282, 0,
				0, 0, true);
			teamActor.draw(graphics,
				8 + SceneManager.sideB.badge, 185, 282, 0,
				0, 0, true);
		} else
		{
			TextUtil.drawNumber(graphics, SceneManager.sideA.score, 171,
				287, 3, 4, 3);
			TextUtil.drawNumber(graphics, SceneManager.sideB.score, 73,
				287, 3, 4, 3);
			teamActor.draw(graphics,
				8 + SceneManager.sideA.badge, 185, 282, 0,
				0, 0, true);
			teamActor.draw(graphics,
				8 + SceneManager.sideB.badge, 0, 282, 0,
				0, 0, true);
		}

	}

	/**
	 * The dialog sheet s32 is loaded on first use into world actor slot 32. A speaker from 0 to 4
	 * also gets a portrait (frame 2 plus speaker) at the right edge. Any speaker other than -1
	 * gets a name from string 326 plus speaker.
	 */
	private static void drawDialogBox()
	{
		if (GameWorld.actors[0x20] == null)
		{
			GameWorld.actors[0x20] = loadActor(1, 0x20);
			GameWorld.actors[0x20].buildCache(0, 0, -1, -1);
			GameWorld.actors[0x20].finishLoad();
		}
		GameWorld.actors[0x20].draw(graphics, 0, 0, 320, 0, 0, 0, true);
		if (dialogSpeakers[dialogPage] != -1)
		{

			if (dialogSpeakers[dialogPage] <= 4)
			{
				GameWorld.actors[0x20].draw(graphics,
					2 + dialogSpeakers[dialogPage], 240, 268,
					0, 0, 0, true);
			}
			TextUtil.drawOutlinedText(graphics,
				TextUtil.getString(0x146 + dialogSpeakers[dialogPage]), 40, 258, 0xFFFFFF, 0, 0x11);
		}
		graphics.setColor(0xC5C5C5);

		graphics.setColor(0);
		TextUtil.drawMarkupLinesFrom(graphics, dialogTexts[dialogPage], 20, 280, 0xFFFFFF, 0, 0x14, dialogWidth, 2);
	}

	static void fillBackground(boolean white)
	{
		{
			if (white)
				ResourceLoader.fillRect(graphics, 0xFFFFFF, 0, 0, 240, 320);
			else
				ResourceLoader.fillRect(graphics, 0, 0, 0, 240, 320);
		}
	}

	/**
	 * frames maps each title menu row to the backdrop frame that highlights it.
	 */
	private static void drawTitleMenu(int[] frames)
	{
		drawBackdropOverlay(0);
		backdropActor.draw(graphics, frames[GameScene.rowIndex], 120, 260, 0, 0, 0, false);
		backdropActor.draw(graphics, 2, 120, 260, 0, 0, 0, false);
		backdropActor.draw(graphics, 3, 120, 260, 0, 0, 0, false);
		drawButtons(0, 1);
	}

	private static void drawTitleBar()
	{
		if (titleActor == null)
		{
			titleActor = loadActor(0, 3);
			titleActor.buildCache(0, 0, -1, -1);
			titleActor.finishLoad();
		}
		titleActor.draw(graphics, 3, 0, 0, 0, 0, 0, true);
	}

	/**
	 * Loads the title backdrop and its overlay, built together with sheet 19, on first use, then
	 * draws both. The layer argument does not change what is drawn.
	 */
	private static void drawBackdropOverlay(int layer)
	{
		if (backdropActor == null)
		{
			backdropActor = loadActor(0, 1);
			backdropActor.buildCache(0, 0, -1, -1);
			backdropActor.finishLoad();
		}
		if (backdropOverlay == null)
		{
			backdropOverlay = loadActor(0, 0x12);
			Actor linked = loadActor(0, 0x13);
			backdropOverlay.buildCacheFrom(0, 0, -1, linked);
			backdropOverlay.finishLoad();
		}
		backdropActor.draw(graphics, 0, 0, 320, 0, 0, 0, true);
		backdropOverlay.draw(graphics, 0, 37, 0, 0, 0, 0, false);
	}

	/**
	 * Each frame draws the lines lineHeight apart from scrollPos inside the clip band from y 30 to
	 * 296, then raises them by 2 pixels.
	 */
	private static void drawCredits()
	{
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		drawBackdrop();
		if (backdropActor != null)
		{
			backdropActor.draw(graphics, 0, 0, 320, 0, 0, 0, true);
		}
		ResourceLoader.fillRgbRect(graphics, 0x7F000000, 0, 0, 240, 320);
		graphics.setClip(0, 30, 240, 266);
		TextUtil.setStyle(graphics, 0xFFFFFF);
		int i = 0;
		while (i < creditCount)
		{
			int lineY;
			// Each credit line is lineHeight apart. When the last line has passed above y 30,
			// scrolling restarts from 296.
			if ((lineY =
				scrollPos + TextUtil.lineHeight * i) > 30 - TextUtil.lineHeight
				|| lineY < 296)
			{
				TextUtil.drawOutlinedText(graphics, TextUtil
					.getString(creditLines[i]), 120, lineY, 0xFFFFFF, 0, 0x11);
			}
			i++;
		}
		graphics.setClip(0, 0, 240, 320);
		// For example, with a line height of 16, 25 lines restart once scrollPos drops below 30 -
		// 400 = -370, after the last line has left the top.
		if ((scrollPos -= 2) < 30 - creditCount
			* TextUtil.lineHeight)
		{
			scrollPos = 296;
		}
		drawButtons(-1, 1);
	}

	/**
	 * msgCounter is set to -1 here; showMessage later sets it back to 0 when a message opens.
	 */
	static void resetPopups()
	{
		new Sprite();
		popupTicks = 0;
		holdState = 0;
		holdTicks = 0;
		msgCounter = -1;
	}

	/**
	 * Arms the popup for drawTutorialHints, which plays the given frame until it ends; any
	 * positive popupTicks keeps it drawing.
	 */
	public static void showPopup(int frame)
	{
		popupTicks = 0x14;
		popupFrame = frame;
	}

	/**
	 * Plays a match banner chosen by SpritePair.state, each until its animation ends: state 0 ends
	 * in state 3, state 7 ends in a transition or stage script, state 9 ends in transition 13.
	 * Nothing is drawn during a transition or in state 1. The banners restarted with restart are
	 * rewound so they can play again.
	 */
	static void drawMatchBanner(Graphics graphics)
	{
		if (BackgroundScene.isTransitionActive())
		{
			return;
		}
		if (SpritePair.state == 1)
		{
			return;
		}
		if (SpritePair.state == 0)
		{
			if (bannerActor.draw(graphics, 0, 120, 160, 0, 0, 0, false))
			{
				SpritePair.setState(3);
				bannerActor.restart(0);
			}
			return;
		}
		if (SpritePair.state == 7)
		{
			if (bannerActor.draw(graphics, 1, 120, 160, 0, 0, 0, false))
			{
				// The && binds tighter, so a friendly match, or a chapter without trigger (3, 6)
				// that is either before chapter 4 or has chapter 6 cleared, goes straight to
				// random transition 12. Any other case runs the stage's third script, column 2 of
				// stageTable.
				if (GameScene.friendlyMatch || !GameScene.checkTrigger(3, 6)
					&& (GameScene.chapterCleared[6] || GameScene.chapterIndex < 4))
				{
					BackgroundScene.startRandomTransition(12);
					popupTicks = 0;
					bannerActor.restart(1);
				} else
				{
					ScriptRunner.startScript(
						StageData.stageTable[GameScene.chapterIndex][2], true);
					BackgroundScene.startTransition(6, 0, 0);
					popupTicks = 0;
					bannerActor.restart(1);
				}
			}
			return;
		}
		if (SpritePair.state == 9)
		{
			if (bannerActor.draw(graphics, 2, 120, 160, 0, 0, 0, false))
			{
				BackgroundScene.startRandomTransition(13);
				popupTicks = 0;
			}
			return;
		}
	}

	static void drawTutorialHints(Graphics graphics)
	{
		if (popupTicks > 0)
		{
			if (popupActor.draw(graphics, popupFrame, 120, 160, 0, 0, 0, false))
			{
				popupTicks = 0;
				// When popup frame 0 or 1 finishes, SpritePair moves to state 6 and the popup is
				// rewound; other popup frames only stop.
				if ((popupFrame == 1) || (popupFrame == 0))
				{
					SpritePair.setState(6);
					popupActor.restart(popupFrame);
				}
			}
		}
		if (tutorialPending)
		{
			// Only steps with an arrow frame (column 1 not -1) draw the arrow and hint. The arrow
			// is 60 pixels above the active unit in screen space, plus its height offset. The
			// hint, string 311 plus step, hides any toast and blinks on 4 of every 7 frames.
			if ((tutorialStep != -1)
				&& (GameData.TUTORIAL_STEPS[tutorialStep][1] != -1))
			{
				arrowActor.draw(
					graphics,
					GameData.TUTORIAL_STEPS[tutorialStep][1],
					SceneManager.activeUnit.posX
						- GameWorld.cameraX,
					SceneManager.activeUnit.posZ
						- GameWorld.cameraY - 60
						- SceneManager.activeUnit
							.getHeightOffset(), 0, 0, 0, true);
				toastShowing = false;
				ResourceLoader.fillRect(graphics, 0, 0, 260, 240, 20);
				if (stateTicks % 7 < 4)
				{
					TextUtil.setTextColors(graphics, 0xFFFFFF, 0);
					TextUtil.drawMarqueeText(
						graphics,
						TextUtil
							.getString(0x137 + tutorialStep),
						0, 264, 240, 20, 1, 0x11, true);
				}
			}
		}
	}

	/**
	 * Holds holdState for holdTicks more calls, then clears it to 0.
	 */
	static void tickHold()
	{
		if (holdTicks > 0)
		{
			holdTicks--;
		} else
		{
			holdState = 0;
		}
	}

	/**
	 * The message is laid out for two lines of 200 pixels; paint then draws it until msgVisible is
	 * cleared.
	 */
	static void showMessage(int id, String text)
	{
		msgCounter = 0;
		msgVisible = true;
		msgText = text;
		TextUtil.startParse(text, 200, 2);
		TextUtil.currentColor = 0;
	}

	/**
	 * Builds the resource path "/m<index>" for kind 0 or "/s<index>" for kind 1. An index of -1 or
	 * any other kind returns null, and the callers then call methods on the result without
	 * checking.
	 */
	static Actor loadActor(int kind, int index)
	{
		if (index == -1)
			return null;
		scratchText = "";
		if (kind == 0)
		{
			scratchText = "m" + index;
		} else if (kind == 1)
		{
			scratchText = "s" + index;
		}
		if (scratchText == "")
			return null;
		// The name goes through scratchText, so the shared field must not be relied on across this
		// call.
		return ResourceLoader.loadSpriteSheet("/" + scratchText);
	}

	/**
	 * Each shared sheet is loaded only once and kept for the canvas's lifetime. Drawing code
	 * assumes this has run before any menu state uses boxActor, iconActor or teamActor.
	 */
	static void loadCommonActors()
	{
		if (boxActor == null)
		{
			boxActor = loadActor(0, 0x0E);
			boxActor.buildCache(0, 0, -1, -1);
			boxActor.finishLoad();
		}
		if (teamActor == null)
		{
			teamActor = loadActor(0, 0x11);
			teamActor.buildCache(0, 0, -1, -1);
			teamActor.finishLoad();
		}
		if (iconActor == null)
		{
			iconActor = loadActor(0, 8);
			iconActor.buildCache(0, 0, -1, -1);
			iconActor.finishLoad();
		}
		if (TextUtil.digitSheet == null)
		{
			TextUtil.digitSheet = loadActor(0, 0);
			TextUtil.digitSheet.buildCache(0, 0, -1, -1);
			TextUtil.digitSheet.finishLoad();
		}
		// The popup and banner sheets are each built together with a second sheet (11 and 13) by
		// buildCacheFrom; the others build from their own sheet only.
		if (arrowActor == null)
		{
			arrowActor = loadActor(0, 6);
			arrowActor.buildCache(0, 0, -1, -1);
			arrowActor.finishLoad();
		}
		if (popupActor == null)
		{
			popupActor = loadActor(0, 10);
			Actor linked = loadActor(0, 11);
			popupActor.buildCacheFrom(0, 0, -1, linked);
			popupActor.finishLoad();
		}
		if (bannerActor == null)
		{
			bannerActor = loadActor(0, 12);
			Actor linked = loadActor(0, 13);
			bannerActor.buildCacheFrom(0, 0, -1, linked);
			bannerActor.finishLoad();
		}
	}

	public static Actor getWorldActor(int index)
	{

		return GameWorld.getActor(index);
	}

	// loads dialog lines; a leading digit or lower-case letter selects the speaker icon
	public static boolean loadDialog(int mode, int arg, int first, int last)
	{
		// For example, first 100 and last 102 load string ids 100, 101 and 102 as three pages. A
		// last below first still loads one page. A first of -1 loads nothing and returns false, so
		// runCommand does not enter state 21.
		int line;
		if (first == -1)
			return false;
		if (last < first)
			last = first;
		dialogPageCount = last - first + 1;
		for (line = 0; line < dialogPageCount; line++)
		{
			char charAt;
			// The first character picks the speaker icon: '0'-'9' give 0-9 and 'a'-'z' give 10-35,
			// and that character is removed from the text. Any other first character gives icon -1
			// and the full text is kept. For example "3Hello" becomes icon 3 with text "Hello".
			// Each string must be non-empty, or charAt(0) throws. At most 30 lines fit the dialog
			// arrays.
			if ((charAt = (scratchText =
				TextUtil.getString(first + line)).charAt(0)) >= '0'
				&& charAt <= '9')
			{
				dialogSpeakers[line] = charAt - '0';
				dialogTexts[line] = scratchText.substring(1);
			} else if (charAt >= 'a' && charAt <= 'z')
			{
				dialogSpeakers[line] = (charAt - 'a') + 10;
				dialogTexts[line] = scratchText.substring(1);
			} else if (charAt == 'Z')
			{
				dialogTexts[line] = scratchText;
			} else
			{
				dialogSpeakers[line] = -1;
				dialogTexts[line] = scratchText;
			}
		}
		dialogPage = 0;
		// Page 0 is laid out at once so drawDialogBox can draw the first line on the next frame.
		layoutDialogLine();
		TextUtil.resetColor(0);
		return true;
	}

	static void resetDialog()
	{
		dialogPage = 0;
		return;
	}

	static void layoutDialogLine()
	{
		// Dialog text is laid out to a 200-pixel width; the marquee in drawDialogBox reuses
		// dialogWidth as its width.
		dialogWidth = 200;
		TextUtil.startParse(dialogTexts[dialogPage], dialogWidth, 2);
		return;
	}

	/**
	 * Runs on the loop thread after a frame. Any exception from platformRequest is ignored, and
	 * run() clears pendingUrl either way.
	 */
	static void openPlatformUrl()
	{
		try
		{
			((MIDlet) GameDoMidlet.instance)
				.platformRequest(pendingUrl);
		} catch (Exception e)
		{
		}
	}

	public static void idle()
	{

	}

	static void requestRedraw(int reason)
	{
		needsRedraw = true;
	}

	/**
	 * Draws weather only in the match and the scripted-match states. weather is a bitmask: 2 adds
	 * animated images, 4 and 0x80 two kinds of rain, and 8 snow that follows the camera. Bits can
	 * combine, so 12 draws rain and snow.
	 */
	public static void drawWeatherEffects(Graphics graphics, boolean foreground)
	{
		if (flashOn && (state == 21 || state == 8))
		{
			if (weather == 0)
				return;

			if ((weather & 2) != 0)
			{
				BackgroundScene.drawAnimatedImages(graphics);

			}
			if ((weather & 4) != 0)
			{
				BackgroundScene.drawRain(graphics, true);

			}
			if ((weather & 0x80) != 0)
			{
				BackgroundScene.drawRain(graphics, false);

			}
			if ((weather & 8) != 0)
			{
				BackgroundScene.drawSnow(graphics, 0xFFFFFF,
					GameWorld.cameraX, GameWorld.cameraY);
			}
		}
	}

	static void resetSpriteCount()
	{
		Sprite.spawnCount = 0;
		return;

	}

	/**
	 * Keys are only recorded here; the screens read them later through KeyState during paint and
	 * update.
	 */
	protected final void keyPressed(int keyCode)
	{
		KeyState.press(keyCode);

	}

	protected final void keyReleased(int keyCode)
	{
		KeyState.release(keyCode);

	}

	/**
	 * Resets money, squad, lineup, chapter, sure-shot flags, game index and difficulty. It also
	 * replaces the persisted arrays with fresh ones, so loadGame and writeSave still find arrays
	 * of the expected length.
	 */
	static void newGame()
	{
		GameWorld.sceneId = 0;
		BasketballPlayer.scoreTarget = 0;
		GameScene.resetSquad();
		GameScene.resetLineup();
		GameScene.resetChapter();
		GameWorld.awaySureShotUsed = false;
		GameWorld.homeSureShotUsed = false;
		GameScene.gameIndex = 0;
		GameScene.stepCount = 0;
		GameScene.resetProgress();
		teamsOpen = new boolean[7];
		stepLimit = 1;
		tutorialsCleared = new boolean[5];
		stepsLearnt = new boolean[GameData.TUTORIAL_STEPS.length];
		SceneManager.equippedItem = -1;
	}

	/**
	 * Reads the record in exactly the order writeSave writes it. Each array is read with the
	 * length of the array it replaces, so those arrays must already exist. If the slot has no
	 * record, a new game is started and written at once with slot -1. Read errors are printed and
	 * leave the fields read so far in place.
	 */
	static void loadGame(int slot)
	{
		try
		{
			if (RecordStoreIO.openRecord("AMAZING", slot))
			{
				BasketballPlayer.scoreTarget = RecordStoreIO.readInt();
				GameScene.upgradeLevels = RecordStoreIO.readInts(GameScene.upgradeLevels.length);
				GameScene.listOrder = RecordStoreIO.readInts(GameScene.listOrder.length);
				// squadSlots[1] also seeds SceneManager.equippedItem on load. newGame sets it to -1
				// instead.
				SceneManager.equippedItem = (GameScene.squadSlots =
					RecordStoreIO.readInts(GameScene.squadSlots.length))[1];
				GameScene.rewardPool = RecordStoreIO.readInts(GameScene.rewardPool.length);
				GameScene.selectedPlayers = RecordStoreIO.readInts(GameScene.selectedPlayers.length);
				GameScene.lineupIds = RecordStoreIO.readInts(GameScene.lineupIds.length);
				// The player table is read row by row with the current table's dimensions and
				// swapped in only after all rows are read.
				int rows = GameScene.playerData.length;
				int columns = GameScene.playerData[0].length;
				int[][] data = new int[rows][columns];
				for (int row = 0; row < rows; row++)
				{
					data[row] = RecordStoreIO.readInts(columns);
				}
				GameScene.playerData = data;
				GameScene.rosterCount = RecordStoreIO.readInt();
				GameScene.playerPool = RecordStoreIO.readInts(GameScene.playerPool.length);
				GameScene.recruitPool = RecordStoreIO.readInts(GameScene.recruitPool.length);
				teamsOpen = RecordStoreIO.readBooleans(teamsOpen.length);
				stepLimit = RecordStoreIO.readInt();
				tutorialsCleared = RecordStoreIO.readBooleans(tutorialsCleared.length);
				stepsLearnt = RecordStoreIO.readBooleans(stepsLearnt.length);
				GameScene.chapterIndex = RecordStoreIO.readInt();
				// savedChapter starts equal to the loaded chapter.
				GameScene.savedChapter = GameScene.chapterIndex;
				GameScene.chapterCleared = RecordStoreIO.readBooleans(StageData.stageTable.length);
				GameWorld.awaySureShotUsed = RecordStoreIO.readBoolean();
				GameWorld.homeSureShotUsed = RecordStoreIO.readBoolean();
				GameScene.gameIndex = RecordStoreIO.readInt();
				GameScene.stepCount = RecordStoreIO.readInt();
				period = RecordStoreIO.readInt();
				finalScoreA = RecordStoreIO.readInt();
				finalScoreB = RecordStoreIO.readInt();
				SceneManager.sideToggle = RecordStoreIO.readBoolean();
				RecordStoreIO.endRead();
				System.out.println("读档！！");
				return;
			}
			newGame();
			writeSave(-1);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	static void saveGame()
	{
		// The elapsed session time is added to playSeconds, and the timer then restarts
		// so the next save counts only new time.
		int seconds = (int) (playStart = System.currentTimeMillis() - playStart) / 1000;
		playSeconds += seconds;
		playStart = System.currentTimeMillis();
		writeSave(0);
		System.out.println("存档！！");
	}

	/**
	 * The write order here is the save format, so a field added or moved must be changed in
	 * loadGame at the same position. Write errors are printed and swallowed, so a failed save is
	 * silent to the player.
	 */
	static void writeSave(int slot)
	{
		try
		{
			RecordStoreIO.beginWrite();
			RecordStoreIO.writeInt(BasketballPlayer.scoreTarget);
			RecordStoreIO.writeInts(GameScene.upgradeLevels);
			RecordStoreIO.writeInts(GameScene.listOrder);
			RecordStoreIO.writeInts(GameScene.squadSlots);
			RecordStoreIO.writeInts(GameScene.rewardPool);
			RecordStoreIO.writeInts(GameScene.selectedPlayers);
			RecordStoreIO.writeInts(GameScene.lineupIds);
			int[][] data = GameScene.playerData;
			for (int row = 0; row < data.length; row++)
			{
				RecordStoreIO.writeInts(data[row]);
			}
			RecordStoreIO.writeInt(GameScene.rosterCount);
			RecordStoreIO.writeInts(GameScene.playerPool);
			RecordStoreIO.writeInts(GameScene.recruitPool);
			RecordStoreIO.writeBooleans(teamsOpen);
			RecordStoreIO.writeInt(stepLimit);
			RecordStoreIO.writeBooleans(tutorialsCleared);
			RecordStoreIO.writeBooleans(stepsLearnt);
			RecordStoreIO.writeInt(GameScene.chapterIndex);
			RecordStoreIO.writeBooleans(GameScene.chapterCleared);
			RecordStoreIO.writeBoolean(GameWorld.awaySureShotUsed);
			RecordStoreIO.writeBoolean(GameWorld.homeSureShotUsed);
			RecordStoreIO.writeInt(GameScene.gameIndex);
			RecordStoreIO.writeInt(GameScene.stepCount);
			RecordStoreIO.writeInt(period);
			RecordStoreIO.writeInt(finalScoreA);
			RecordStoreIO.writeInt(finalScoreB);
			RecordStoreIO.writeBoolean(SceneManager.sideToggle);
			RecordStoreIO.saveRecord("AMAZING", slot);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// negative commands come from scripts; other values open a dialog range
	public static void runCommand(int command, int arg)
	{
		// Command -1 shows string arg as a message box; arg -1 shows nothing.
		if (command == -1)
		{
			if (arg != -1)
			{
				showMessage(arg, TextUtil.getString(arg));
			}
		} else if (command == -2)
		{
			// Command -2 sets the next scene and lets the script runner load it; -3 starts a
			// transition, where -1 and -2 select fixed kinds and any other arg is passed to kind
			// 50.
			GameWorld.setSceneId(arg);
			ScriptRunner.pendingSceneLoad = true;
		} else if (command == -3)
		{
			if (arg == -1)
			{
				BackgroundScene.startTransition(51, 0, 0);
			} else if (arg == -2)
			{
				BackgroundScene.startTransition(100, 0, 0);
			} else
			{
				BackgroundScene.startTransition(50, 0, arg);
			}
			BackgroundScene.sceneValue = 0;
		} else if (command == -4)
		{
			BackgroundScene.sceneTextId = arg;
		} else if (command == -5)
		{
			SceneManager.sideA.score += arg;
		} else if (command == -6)
		{
			SceneManager.sideB.score += arg;
		} else if (command == -7)
		{
			SceneManager.switchSide(arg == 1, false);
		} else if (command == -8)
		{
			// An item upgrade only applies to ids 0-24 and stops one below getMaxLevel(item). For
			// example, item 24 caps at level 98 and the others at 19.
			if (arg >= 0 && arg < 25
				&& GameScene.upgradeLevels[arg] < getMaxLevel(arg) - 1)
			{
				GameScene.upgradeLevels[arg]++;
			}
		} else if (command == -9)
		{
			// A key prompt: the units digit is the tutorial step whose key is awaited and the tens
			// digit the id of the actor it points at, so 37 waits for step 7's key over actor 3.
			promptStep = arg % 10;
			promptActorId = arg / 10;
			ScriptRunner.pause();
			needsRedraw = true;
		} else if (command == -10)
		{
			if (arg >= 0 && arg < GameData.PLAYER_COUNT)
			{
				GameScene.addRoster(arg, GameScene.playerData);
			}
		} else if (command == -11)
		{
			// Command -11 packs slot and player into one number. Below 200, 105 sets
			// selectedPlayers[1] to player 5. From 200, 312 sets lineupIds[3 % 2] = lineupIds[1]
			// to player 12.
			if (arg < 200)
			{
				GameScene.selectedPlayers[arg / 100] = arg % 100;
			} else
			{
				GameScene.lineupIds[arg / 100 % 2] = arg % 100;
			}
		} else if (command == -12)
		{
			if (arg == 0)
			{
				BackgroundScene.clearFlag();
				BackgroundScene.forceResetState();
			} else
			{
				BackgroundScene.setFlag();
			}
		} else if (command == 998)
		{
			ScriptRunner.pendingScript = arg;
		} else if (loadDialog(2, -1, command, arg))
		{
			setState(21);
		}
	}

	GameCanvas(GameDoMidlet midlet)
	{
		paused = false;
		random = new Random(System.currentTimeMillis());
		// The game starts in state 1.
		state = 0x01;
		stateTicks = 0;
		this.setFullScreenMode(true);
		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		prevState = -1;
		TextUtil.init();

		GameScene.music = new MusicPlayer();
		MainCanvas.platformEnabled = true;

		// Tells MainCanvas to enter its state 100 once setup is done.
		MainCanvas.dispatchState(100);
	}

	/**
	 * Losing the screen pauses the game and stops the music.
	 */
	protected final void hideNotify()
	{
		pause();

	}

	protected final void showNotify()
	{
		// stateTicks restarts on return except in states 1, 9, 15, 18 and 40, so a state that
		// counts ticks is not thrown back. Keys are cleared so a press from before the
		// interruption is not acted on.
		if (state != 0x01 && state != 0x09 && state != 0x0F
			&& state != 0x12 && state != 0x28)
			stateTicks = 0;

		KeyState.reset();

	}

}
