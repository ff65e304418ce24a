/*
 * Runs the screen state machine. Each tick, update() reads the keys and gives input to exactly one
 * handler: a background transition that has reached its action point, an open prompt box, the
 * pause state, a visible message, or the handler for the current GameCanvas.state. prepareScene()
 * does per-state loading and world updates, and updateMenu() picks the music track for a state.
 * Screens that open sub-screens push the current state onto stateStack and pop it to return. Match
 * flow goes through transition targets: 15 loads, 10 starts each half, 13 records scores and
 * rewards, and 11 or 17 leaves. The result and reward screens call trainPlayer(), rollRewards()
 * and openChest() in that order.
 */
package unnamed;

// Screen input handling and game flow: menus, shop, training, rewards and match transitions.
public final class GameScene implements GameData {
	// Flow flags
	static boolean exitRequested;
	static boolean busy;
	/**
	 * Holds the states to return to. A screen pushes its own state before opening a sub-screen,
	 * and back or close pops it. Starting a match empties it by setting top to -1.
	 */
	private static IntStack stateStack = new IntStack(10);
	/**
	 * While true, update() sends all input to handlePrompt() and no screen handler runs.
	 */
	static boolean promptOpen;
	/**
	 * Cleared by showPrompt(). handlePrompt() ignores keys until this is set elsewhere, so a key
	 * press cannot close a box that has just opened.
	 */
	static boolean promptReady;
	/**
	 * Kept so that action-3 prompts can choose their effect from the text that was shown.
	 */
	private static int promptTextId;
	/**
	 * Text of the current prompt. Many callers pass text id 0 to showPrompt() and then overwrite
	 * this with a built string.
	 */
	static String message;

	/**
	 * Chooses what accepting the prompt does in handlePrompt(): 2 and 4 pop a state, 3 acts on the
	 * text id, 5 continues training, 6 retries the chapter, 7 pays to open a chest. Any other
	 * value only closes the box.
	 */
	static int promptAction;
	static int promptAnim;
	static MusicPlayer music;
	/**
	 * First visible row of the three-row lists scrolled by stepScroll() and by the opponent list
	 * in state 89.
	 */
	public static int scrollOffset;
	/**
	 * Scroll position the opponent list is moving to while GameCanvas.scrollDir animates.
	 */
	static int lastScroll;
	static int menuIndex;
	/**
	 * Cursor shared by many screens (title, hub, roster, rewards, opponent list), so its value
	 * carries over when the screen changes.
	 */
	static int rowIndex;
	static int lastRow;
	/**
	 * Column within a page of four, from 0 to 3, set by updatePaging().
	 */
	static int benchSlot;
	/**
	 * Page number in updatePaging(). benchIndex is benchPage * 4 + benchSlot.
	 */
	static int benchPage;
	static int benchStart;
	/**
	 * Index into the paged list. It can be past the end of the list, so each user checks it
	 * against the length.
	 */
	static int benchIndex;
	/**
	 * The item that was in the squad slot before the latest equip, used to build the comparison
	 * text.
	 */
	static int swapOut;
	static int swapIn;
	/**
	 * Holds 0..24 in order after resetSquad(). The shop and the list tab page through it.
	 */
	static int[] listOrder = new int[25];
	static int[] upgradeLevels = new int[25]; // upgrade level per item, -1 while locked
	static int[] squadSlots = new int[6]; // Team composition, -1 when empty

	/**
	 * Item ids whose ITEM_BONUS column 8 equals positionFilter, rebuilt by buildPositionIds()
	 * before state 92 opens.
	 */
	static int[] filteredIds;
	/**
	 * The six chest prizes. openChest() treats values above 25 as money and all other values as
	 * item ids.
	 */
	static int[] rewardPool = new int[6];
	/**
	 * Marks the chests already opened since the last rollRewards().
	 */
	static boolean[] rewardTaken = new boolean[6];
	static int[][] trainingSlots = new int[4][]; // per row: player id and appearance count

	// Roster and match state
	static int[] selectedPlayers = new int[2];
	/**
	 * The opposing pair, set by pickCpuPlayers() or by fixed ids for early chapters.
	 */
	static int[] lineupIds = new int[2];
	static int[][] playerData = new int[3][PLAYER_COUNT]; // rows: player id, level, experience
	/**
	 * Owned player ids in slot order, with no gaps, built by buildRosterIds().
	 */
	static int[] rosterIds;
	/**
	 * Starts at 2 in resetLineup() and grows by one for each addRoster() that finds a free slot.
	 * It bounds scrolling in states 94 and 100.
	 */
	static int rosterCount;
	static int[] playerPool = new int[PLAYER_COUNT];
	static int[] recruitPool = new int[18]; // players that can be recruited
	/**
	 * Cursor over six positions, moved by moveCursor(). State 92 also uses it as the squadSlots
	 * index to equip into.
	 */
	static int positionFilter;
	/**
	 * Chests opened since rollRewards(). openChest() swaps displaced prizes only while this is
	 * below 5.
	 */
	private static int rewardRolls;
	/**
	 * Free chest openings left: one after a win or draw, none after a loss. When it is zero,
	 * opening a chest costs money through prompt action 7.
	 */
	static int pendingRewards;
	static int opponentId = 3;
	/**
	 * Opponent list row after wrapIndex(). It indexes OPPONENTS and OPPONENT_LEVELS.
	 */
	static int menuSelect = 0;
	/**
	 * Step from 0 to 5 chosen in state 89. It gates opponents and feeds sumSteps().
	 */
	static int stepCount;
	/**
	 * Reference level compared with a player's level in trainPlayer() to scale experience.
	 */
	static int moraleBase;
	/**
	 * Row of streetGameTable used while friendlyMatch is set.
	 */
	static int matchNumber;
	/**
	 * Row of gameTable for chapter matches. It advances once after each non-friendly win or draw.
	 */
	static int gameIndex;
	/**
	 * Set when a result is recorded by transition 13 and cleared when transition 11 consumes it,
	 * so gameIndex advances only once per match.
	 */
	private static boolean resultPending;
	/**
	 * Number of recorded appearances a player needs to receive the full experience reward instead
	 * of half.
	 */
	private static int trainingThreshold = 2;
	/**
	 * Street-match flag. getGameIndexValue() reads the street table while it is set, and
	 * checkTrigger() always returns false.
	 */
	static boolean friendlyMatch = false;
	/**
	 * Second-level focus flag. On screens with tabs or lists, false means the outer selection has
	 * the keys and true means the inner list has them.
	 */
	static boolean awaiting;
	/**
	 * Which of the two selectedPlayers entries state 94 replaces.
	 */
	static int subMenuIndex;
	static int chapterIndex;
	/**
	 * Checked by checkTrigger(). A retry clears the flag of the chapter being retried.
	 */
	static boolean[] chapterCleared = new boolean[StageData.stageTable.length];
	/**
	 * Next trainingSlots row that trainPlayer() reads. It is reset to 0 when results are recorded
	 * and after money is granted.
	 */
	private static int trainingIndex;
	/**
	 * Chapter captured by startMatch() so that prompt action 6 can replay it.
	 */
	static int savedChapter;

	/**
	 * Does the per-state work that is not input handling. State 1 loads everything once, state 8
	 * updates the world, state 9 runs load steps until the match can start, and state 24 waits 27
	 * ticks before entering state 8.
	 */
	static void prepareScene() {
		switch (GameCanvas.state) {
		case 1:
		{
			try {
				if (GameCanvas.stateTicks < 2) return; // the logo frame is on screen before the loading starts
				// The sine table, strings, common actors, world actors and save slot 0 are loaded
				// in this order before the splash state 23.
				ResourceLoader.initSinTable();
				TextUtil.loadStrings();
				GameCanvas.loadCommonActors();
				GameWorld.initActors();
				GameCanvas.loadGame(0);
				GameCanvas.setState(23);
				return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}

		case 8:
		{
			GameWorld.update();
			return;
		}

		case 9:
		{
			// Each call performs one load step. Nothing else happens until it reports that loading
			// is done.
			boolean loaded = GameWorld.runLoadStep();
			if(loaded)
			{
				GameWorld.startMatch();
				GameCanvas.setState(8);
				// Clears keys held during loading so they do not act in the new match.
				KeyState.reset();

				// Runs the chapter's script when trigger 0 or 5 matches the current chapter.
				// Otherwise script 0 runs.
				if(GameScene.checkTrigger(0, 0))
					ScriptRunner.startScript(StageData.stageTable[chapterIndex][2] , true);
				else if(GameScene.checkTrigger(5, 0))
					ScriptRunner.startScript(StageData.stageTable[chapterIndex][2] , true);
				else
					ScriptRunner.startScript(0,true);

				BackgroundScene.resetState();
				// After the first chapter, the transition continues its next phase only if it was
				// started with target 15. Chapter 0 instead starts transition 12 directly.
				if(chapterIndex > 0)
				{
					if(BackgroundScene.transitionTarget == 15)
						BackgroundScene.startTransition(BackgroundScene.lastTransition + 1, 5 , 0);
				}else
				{
					BackgroundScene.startTransition(12, 0, 0);
				}

				return;
			}
			else
				return;
		}

		case 24:
			if (GameCanvas.stateTicks >= 27) {
				GameCanvas.setState(8);
			} else {
				return;
			}
			break;

		default:
			break;

		}
	}

	/**
	 * Opens the prompt box with the text of textId and the action that accepting it will run.
	 * promptReady is reset, so input waits until the box is ready.
	 */
	public static void showPrompt(int textId, int action, int boxAnim, int unused) {
		promptOpen = true;
		promptReady = false;
		promptTextId = textId;
		message = TextUtil.getString(textId);
		promptAction = action;
		promptAnim = boxAnim;
		TextUtil.resetScroll();
		GameCanvas.boxActor.restart(31);
		GameCanvas.handleEvent(3, 1);
	}

	private static void handlePrompt() {
		if (!promptReady) {
			return;
		}
		// Key mask 327712 accepts and runs promptAction. Mask 131072, checked below, closes the
		// box with no effect.
		if (KeyState.isPressed(327712)) {
			promptOpen = false;
			if (promptAction == 2) {
				GameCanvas.setState(stateStack.pop());
				awaiting = true;
				return;
			}
			if (promptAction == 4) {
				GameCanvas.setState(stateStack.pop());
				awaiting = true;
				return;
			}
			if (promptAction == 5) {
				// Action 5 chains training: each accept trains the next slot. When trainPlayer()
				// has nothing more to show, the reward screen 104 opens with newly rolled prizes.
				if (!trainPlayer()) {
					GameCanvas.setState(104);
					GameCanvas.lotteryTimer = 0;
					rollRewards();
				}
				return;
			}
			if (promptAction == 7) {
				// The chest price for row r is gameTable slot 3 + r * 3, so row 2 costs slot 9.
				// Without enough money, prompt 539 replaces this one.
				if (BasketballPlayer.scoreTarget >= getGameIndexValue(3 + rowIndex * 3)) {

					BasketballPlayer.scoreTarget -= getGameIndexValue(3 + rowIndex * 3);

					openChest(rowIndex);
					return;
				}
				showPrompt(539, 1, 31, 0);
				return;
			}
			if (promptAction == 6) {
				GameCanvas.setMode(1);
				// The retry goes back to the lost match's chapter, which must play again to be cleared.
				chapterCleared[chapterIndex = savedChapter] = false;
				startMatch();
				// The retry starts fresh, so no return states stay on the stack.
				stateStack.top = -1;
				BackgroundScene.startRandomTransition(15);
				return;
			}
			if (promptAction == 3) {
				// For action 3 the text shown chooses the effect: 572 unloads and returns to state
				// 2, 573 goes to state 11, 647 starts loading a chapter match, 541 starts
				// transition 10 and 542 starts transition 11.
				if (promptTextId == 572) {
					GameWorld.releaseBasicActors();
					GameCanvas.hubActor = null;
					GameWorld.unloadLevel();
					GameCanvas.setState(2);
					return;
				}
				if (promptTextId == 573) {
					GameCanvas.setState(11);
					return;
				}
				if (promptTextId == 647) {
					GameCanvas.resetPopups();
					GameCanvas.requestRedraw(-1);
					friendlyMatch = false;
					GameCanvas.setState(9);
					return;
				}
				if (promptTextId == 541) {
					BackgroundScene.startRandomTransition(10);
					return;
				}
				if (promptTextId == 542) {
					BackgroundScene.startRandomTransition(11);
					return;
				}
			}
		} else if (KeyState.isPressed(131072)) {
			promptOpen = false;
			return;
		}
	}

	/**
	 * Chooses the music for the state just entered. States 2, 4, 81 and 89 use track 0, state 8
	 * uses the track of the current scene, loading (state 9) stops music, and the splash (state
	 * 23) leaves it alone.
	 */
	static void updateMenu() {
		switch (GameCanvas.state) {
		case 2:
		case 4:
		case 81:
			playTrack(0, -1);
			music.refresh();
			return;
			
		case 8:
			playTrack(GameData.sceneTracks[GameWorld.sceneId], -1);
			music.refresh();
			return;
			
		case 9:
			music.stop();
			return;
			
		case 23:
			return;
			
		case 89:
			playTrack(0, -1);
			music.refresh();
			return;

		}
	}

	/**
	 * Loads a track only when it differs from the current one or no stream is open, and only while
	 * sound is on. Repeated calls therefore do not restart the music. The delay argument is stored
	 * as MusicPlayer.loopCount.
	 */
	private static void playTrack(int index, int delay) {
		if ((index != music.track || music.stream == null) && music.soundLevel > 0) {

			music.loadTrack(index);
			music.track = index;
			MusicPlayer.loopCount = delay;
		}
	}

	public static void update() {
		// Must run first so that every isPressed() below sees this tick's keys.
		KeyState.update();
		// The branches are checked in priority order, so a running transition, an open prompt, the
		// pause, or a message each blocks all screen input.
		if (BackgroundScene.isTransitionActive()) {
			// BackgroundScene.state 100 is handled once and reset to 0, so each transition's
			// action runs a single time.
			if (BackgroundScene.state == 100) {
				BackgroundScene.state = 0;
				if (BackgroundScene.transitionTarget == 10) {
					// Period 0 starts the first half. Period 1 starts the second half and restarts
					// the clock at 150000 milliseconds.
					if (GameCanvas.period == 0) {
						GameCanvas.period = 1;
						SceneManager.initBattle(selectedPlayers, lineupIds);
						SceneManager.startTurn(true);
						GameCanvas.setState(8);
						if (checkTrigger(0, 0)) {
							ScriptRunner.startScript(
									StageData.stageTable[GameScene.chapterIndex][2], true);
						}
					} else if (GameCanvas.period == 1) {
						GameCanvas.period = 2;
						GameCanvas.remainingMillis = 150000L;
						SpritePair.setState(8);
						// Both sides swap, and their four sprites are removed and rebuilt from the
						// same two lineups.
						SceneManager.sideToggle = !SceneManager.sideToggle;
						SceneManager.removeSprite(SceneManager.sideB.sprites[0]);
						SceneManager.removeSprite(SceneManager.sideB.sprites[1]);
						SceneManager.removeSprite(SceneManager.sideA.sprites[0]);
						SceneManager.removeSprite(SceneManager.sideA.sprites[1]);
						SceneManager.sideB.init(lineupIds, -1);
						SceneManager.sideA.init(selectedPlayers, 2);							
							// Counts one appearance for each side-A player. trainPlayer() later
							// gives full experience only at trainingThreshold appearances or more.
							recordEntry(SceneManager.sideA.sprites[0].playerId,
									trainingSlots);
							recordEntry(SceneManager.sideA.sprites[1].playerId,
									GameScene.trainingSlots);
							SceneManager.activeUnit = SceneManager.sideA.sprites[0];
						SceneManager.applyLevels();
						// Before chapter 10 the second side-A sprite is always set to level 20.
						if (GameScene.chapterIndex < 10) {
							SceneManager.sideA.sprites[1].level = 20;
						}
						SceneManager.startTurn(false);
						if (checkTrigger(3, 7)) {
							ScriptRunner.startScript(
									StageData.stageTable[GameScene.chapterIndex][2], true);
						}
						GameCanvas.setState(8);
					}
					BackgroundScene.startTransition(BackgroundScene.lastTransition + 1, 5 , 0);
				} else if (BackgroundScene.transitionTarget == 11) {
					// A draw counts as a win here, because A >= B. gameIndex advances at most once
					// per recorded result and never for street matches.
					if ((resultPending) && !GameScene.friendlyMatch && GameCanvas.finalScoreA >= GameCanvas.finalScoreB) {
						GameScene.gameIndex += 1;
						resultPending = false;
						GameCanvas.finalScoreA = 0;
						GameCanvas.finalScoreB = 0;
						System.out.println(new StringBuffer("game index1:")
								.append(GameScene.gameIndex).toString());
					}
					GameWorld.unloadLevel();
					GameCanvas.setState(81);
					GameCanvas.saveGame();
					BackgroundScene.startTransition(BackgroundScene.lastTransition + 1, 5 , 0);
				} else if(BackgroundScene.transitionTarget == 16)
				{
					GameWorld.unloadLevel();
					GameCanvas.setState(6);
					GameCanvas.saveGame();
				} else if (BackgroundScene.transitionTarget == 12) {
					GameCanvas.setState(900);
					if (GameScene.chapterIndex >= 6) {
						if (!GameCanvas.tutorialsCleared[2]) {
							GameCanvas.loadDialog(2,-1,288,288);
							GameCanvas.startOverlay(2);
						}
						if (GameScene.chapterIndex < 10) {
							GameScene.lineupIds[0] = 20;
							GameScene.lineupIds[1] = 19;
							GameScene.selectedPlayers[0] = 0;
							GameScene.selectedPlayers[1] = 18;
							GameWorld.loadPalettes(GameScene.selectedPlayers, 2);
						}
					}
					BackgroundScene.startTransition(BackgroundScene.lastTransition + 1, 5 , 0);
				} else if (BackgroundScene.transitionTarget == 13) {
					resultPending = true;
					GameCanvas.finalScoreA = SceneManager.sideA.score;
					GameCanvas.finalScoreB = SceneManager.sideB.score;
					// Experience and money rewards come from gameTable or streetGameTable slots 21
					// and 20.
					GameCanvas.rewardExp = getGameIndexValue(21);
					GameCanvas.rewardMoney = getGameIndexValue(20);
					if (GameCanvas.finalScoreA >= GameCanvas.finalScoreB) {
						GameCanvas.resultBanner = 45;
						GameCanvas.score += 50;
					} else if (GameCanvas.finalScoreA < GameCanvas.finalScoreB) {
						// A loss keeps 20 percent of each reward; for example, 300 money becomes
						// 300 * 20 / 100 = 60.
						GameCanvas.resultBanner = 50;
						GameCanvas.rewardExp = GameCanvas.rewardExp * 20 / 100;
						GameCanvas.rewardMoney = GameCanvas.rewardMoney * 20 / 100;
					} else
						GameCanvas.rewardExp = 50;
					// Training on the result screen starts again from the first trainingSlots row.
					trainingIndex = 0;
					System.out.println("wanchengbisai");
					if(MainCanvas.platformEnabled)
					{
						GameCanvas.setState(213);
					}
					else
							GameCanvas.setState(103);
					// After a chapter match while gameIndex is still 0, the player selection
					// returns to ids 0 and 1.
					if(!friendlyMatch && gameIndex == 0)
					{
						GameScene.selectedPlayers[0] = 0;
						GameScene.selectedPlayers[1] = 1;
					}
					GameCanvas.bannerActor.restart(2);

				} else if (BackgroundScene.transitionTarget == 14) {
					// Target 14 opens the street-opponent screen 89 and shows tutorial overlay 4
					// until it has been cleared.
					GameCanvas.setState(89);
					BackgroundScene.startTransition(BackgroundScene.lastTransition + 1, 5 , 0);
					if (!GameCanvas.tutorialsCleared[4]) {
						GameCanvas.startOverlay(4);
						GameCanvas.loadDialog(2,-1,361,363);
					}
				} else if(BackgroundScene.transitionTarget == 15)
				{
					GameCanvas.setState(9);
				}
				else if(BackgroundScene.transitionTarget == 17)
				{
					GameCanvas.setState(8);
				}
			}
		} else if (promptOpen) {
			handlePrompt();
		} else if (GameCanvas.paused) {
			// Only the secondary key lifts the pause. Keys are released and reset so that the same
			// press does not also act on the screen.
			if (KeyState.isPressed(131072)) {
				KeyState.releaseAll(-1);
				KeyState.reset();
				GameCanvas.paused = false;
				music.refresh();
				exitRequested = false;
			}
		} else if (GameCanvas.msgVisible) {
			// The message closes only when accept is pressed and continueParse() returns true.
			// Other accept presses go to the parser.
			if (KeyState.isPressed(327712)
					&& TextUtil.continueParse(GameCanvas.msgText, 200, 2)) {
				GameCanvas.msgVisible = false;
			}
		} else
			switch (GameCanvas.state) {
			default:
				break;

			case 2:
				if (MainCanvas.platformEnabled) {
					handleTitleMenu(GameData.menuSponsored);
				} else {
					handleTitleMenu(GameData.menuDefault);
				}
				break;

			case 3:
				// Toggles the sound level between 0 and 3.
				if (KeyState.isPressed(49232)) {
					if (music.soundLevel == 0) {
						music.soundLevel = 3;
					} else {
						music.soundLevel = 0;
					}
				}
				if (KeyState.isPressed(131072)) {
					GameCanvas.setState(stateStack.pop());
				}
				break;

			case 23:
				// In the first splash stage, accept turns sound on and the secondary key turns it
				// off. Both advance to stage 1 and start track 11.
				if (GameCanvas.splashStage == 0) {
					if (KeyState.isPressed(327712)) {
						music.soundLevel = 3;
						GameCanvas.splashStage = 1;
						playTrack(11, 1);
						music.refresh();
					}
					if (KeyState.isPressed(131072)) {
						music.soundLevel = 0;
						GameCanvas.splashStage = 1;
						playTrack(11, 1);
						music.refresh();
					}
				}
				break;

			case 6:
				if (KeyState.isPressed(131072)) {
					GameCanvas.setState(2);
				}
				break;

			case 4:
				// Mask -1 makes any key return to the title.
				if (KeyState.isPressed(-1)) {
					GameCanvas.setState(2);
				}
				break;

			case 5:
				rowIndex = navigate(GameCanvas.helpPageCount, rowIndex, 1, true);
				if (KeyState.isPressed(131072)) {
					GameCanvas.setState(stateStack.pop());
				}
				break;

			case 21:
				SceneManager.updateSprites();
				// advanceSequence() returns 2 only after the last dialog page, which is when the
				// scene returns to the match.
				if (advanceSequence() == 2) {
					GameCanvas.setState(8);
				}
				break;

			case 82:
				{
					updatePaging(listOrder);
					if (KeyState.isPressed(327712) && benchIndex < listOrder.length) {
						// An item stays unavailable until gameIndex is greater than its bonus
						// column 9. Its price is column 10.
						if(gameIndex <= GameCanvas.getBonus(benchIndex, 9)) 
						{
							GameScene.showPrompt(556, 1, 31, 0);
						}
						else if (BasketballPlayer.scoreTarget >= GameCanvas
								.getBonus(benchIndex, 10)) {
							// An upgrade is sold only while the level is below the maximum minus
							// one. The step bought is 1 to 3 levels.
							if (upgradeLevels[benchIndex] < GameCanvas.getMaxLevel(benchIndex) - 1) {
								BasketballPlayer.scoreTarget -= GameCanvas.getBonus(
										benchIndex, 10);
								int gain = rollUpgradeStep();
								upgradeLevels[benchIndex] +=gain;
								showPrompt(0, 1, 31, 0);
								// The prompt opens with text 0, and its message is then built from
								// the price and the levels gained.
								message = new StringBuffer("购买成功，消耗金钱")
								.append(GameCanvas.getBonus(benchIndex,
										10)).toString();
								message = new StringBuffer().append(message)
								.append("。升了")
								.append(gain)
								.append("级。").toString();
							} else {
								showPrompt(0, 1, 31, 0);
								message = new StringBuffer().append("该道具已经满")
										.append(GameCanvas.getMaxLevel(benchIndex))
										.append("级！").toString();
							}
						} else {
							showPrompt(0, 1, 31, 0);
							message = new StringBuffer().append("金钱不足，需要金钱")
									.append(GameCanvas.getBonus(benchIndex, 10))
									.toString();
						}
					} else if (KeyState.isPressed(131072)) {
						// Leaving the shop saves, so money spent and levels bought persist.
						GameCanvas.saveGame();
						GameCanvas.setState(stateStack.pop());
					}
					break;
				}

			case 83:
				{
					int prevRow = rowIndex;
					// When the row changes, the actor palette is rebuilt from the recruit's values
					// 8 and 12, so the preview shows that player.
					if ((rowIndex = stepScroll(rowIndex, recruitPool.length, 3)) != prevRow) {
						GameWorld.releaseBasicActors();
						GameWorld.buildPalette(GameCanvas.getPlayerValue(recruitPool[rowIndex], 8),
								GameCanvas.getPlayerValue(recruitPool[rowIndex], 12));
					}
					if (KeyState.isPressed(327712)) {
						// An owned player gives prompt 537, and a player costing more than the
						// money held (value 14) gives 539. Otherwise the player is added to the
						// first free roster slot and paid for.
						if (containsId(playerData[0], recruitPool[rowIndex])) {
							showPrompt(537, 1, 31, 0);
						} else if (BasketballPlayer.scoreTarget < GameCanvas.getPlayerValue(recruitPool[rowIndex], 14)) {
							showPrompt(539, 1, 31, 0);
						} else {
							addRoster(recruitPool[rowIndex], playerData);
							BasketballPlayer.scoreTarget -= GameCanvas.getPlayerValue(recruitPool[rowIndex], 14);
							showPrompt(0, 1, 31, 0);
							message = new StringBuffer("成功引进球员：")
									.append(TextUtil.getString(433 + recruitPool[rowIndex])).toString();
							message = new StringBuffer().append(message).append("[n]花费金钱：")
									.append(GameCanvas.getPlayerValue(recruitPool[rowIndex], 14)).toString();
						}
					} else if (KeyState.isPressed(131072)) {
						GameCanvas.saveGame();
						GameCanvas.setState(stateStack.pop());
					}
					break;
				}

			case 8:
				// While a script runs, only the key of the current tutorial step has an effect.
				// That key marks the step as learned and resumes the script.
				if (ScriptRunner.isRunning()) {
					if (GameCanvas.promptStep != -1
							&& KeyState.isPressed(GameData.TUTORIAL_STEPS[GameCanvas.promptStep][0])) {
						GameCanvas.stepsLearnt[GameCanvas.promptStep] = true;
						ScriptRunner.resume();
						GameCanvas.needsRedraw = false;
						GameCanvas.promptStep = -1;
					}
					break;
				}
				// Mask 65536 opens pause menu 80 and remembers this state. Mask 131072 pauses in
				// place.
				if (KeyState.isPressed(65536)) {
					stateStack.push(GameCanvas.state);
					GameCanvas.setState(80);
				} else if (KeyState.isPressed(131072)) {
					GameCanvas.pause();
					exitRequested = true;
				}
				SceneManager.activeUnit.handleInput();
				break;

			case 80:
				// Pause menu rows are text ids: 589 resumes, 593 does nothing, 590 asks to quit,
				// 581 opens sound, 583 opens help, and 585 opens state 38 with a pending action.
				menuIndex = navigate(GameData.pauseMenuRows.length, menuIndex, 2, false);
				if (KeyState.isPressed(327712)) {
					if (GameData.pauseMenuRows[menuIndex] == 589) {
						GameCanvas.setState(stateStack.pop());
						KeyState.reset();
					} else if (GameData.pauseMenuRows[menuIndex] == 593) {
						;
					} else if (GameData.pauseMenuRows[menuIndex] == 590) {
						showPrompt(572, 3, 31, 0);
					} else if (GameData.pauseMenuRows[menuIndex] == 581) {
						stateStack.push(GameCanvas.state);
						GameCanvas.setState(3);
					} else if (GameData.pauseMenuRows[menuIndex] == 583) {
						stateStack.push(GameCanvas.state);
						GameCanvas.setState(5);
					} else if (GameData.pauseMenuRows[menuIndex] == 585) {
						stateStack.push(GameCanvas.state);
						GameCanvas.pendingAction = 585;
						GameCanvas.setState(38);
					}
				} else if (KeyState.isPressed(131072)) {
					GameCanvas.setState(8);
					KeyState.reset();
				}
				break;

			case 81:
				// During a hub tutorial, advanceSequence() result 1 means a new page, and the
				// per-page tables can then move the highlight to the row that page explains (-1
				// means no move). Result 2 marks the tutorial cleared.
				if (GameCanvas.overlayActive) {
					int result;
					if ((result = advanceSequence()) != 1) {
						if (result == 2) {
							GameCanvas.endOverlay();
							GameCanvas.tutorialsCleared[GameCanvas.overlayType] = true;
							if (GameCanvas.overlayType == 3) {
								GameCanvas.showMessage(0, TextUtil.getString(360));
							}
						}
					} else {
						if (GameCanvas.overlayType == 1 && GameCanvas.dialogPage < GameData.hubRowsPerPageA.length
								&& GameData.hubRowsPerPageA[GameCanvas.dialogPage] != -1) {
							setRow(rowIndex, GameData.hubRowsPerPageA[GameCanvas.dialogPage]);
						}
						if (GameCanvas.overlayType == 3 && GameCanvas.dialogPage < GameData.hubRowsPerPageB.length
								&& GameData.hubRowsPerPageB[GameCanvas.dialogPage] != -1) {
							setRow(rowIndex, GameData.hubRowsPerPageB[GameCanvas.dialogPage]);
						}
					}
				} else {
					// The five hub rows sit in a fixed layout, and each key mask moves only from
					// certain rows. For example, mask 4100 moves from row 2 to 1 and from row 4 to
					// 3, and has no effect elsewhere.
					if (!GameCanvas.slidingIn) {
						int prevRow = rowIndex;
						if (KeyState.isPressed(4100)) {
							if ((rowIndex == 2 || rowIndex == 4) && rowIndex > 0) {
								rowIndex--;
							}
						} else if (KeyState.isPressed(8448)) {
							if ((rowIndex == 3 || rowIndex == 1) && rowIndex < 4) {
								rowIndex++;
							}
						} else if (KeyState.isPressed(16400)) {
							if ((rowIndex == 2 || rowIndex == 0) && rowIndex < 4) {
								rowIndex++;
							}
						} else if (KeyState.isPressed(32832)) {
							if ((rowIndex == 3 || rowIndex == 1) && rowIndex > 0) {
								rowIndex--;
							}
						}
						// A row change resets text scrolling and restarts the hub animation on
						// frame 1 + 2 * row. Row 3, for example, plays frame 7.
						if (prevRow != rowIndex) {
							TextUtil.resetScroll();
							setRow(prevRow, rowIndex);
							GameCanvas.slidingIn = true;
							GameCanvas.slideTicks = 0;
							GameCanvas.hubActor.restart(1 + (rowIndex << 1));
						}
					}
					if (KeyState.isPressed(327712)) {
						// Accept on a hub row: row 4 opens the shop, row 1 opens recruiting, row 3
						// opens street matches from chapter 12, row 0 starts the chapter match,
						// and row 2 opens the roster screens.
						if (rowIndex == 4) {
							stateStack.push(GameCanvas.state);
							GameCanvas.setState(82);
						} else if (rowIndex == 1) {
							stateStack.push(GameCanvas.state);
							GameCanvas.setState(83);
							GameWorld.releaseBasicActors();
							GameWorld.buildPalette(GameCanvas.getPlayerValue(recruitPool[0], 8),
									GameCanvas.getPlayerValue(recruitPool[0], 12));
						} else if (rowIndex == 3) {
							if (GameScene.chapterIndex < 12) {
								GameScene.showPrompt(555, 1, 0, 0);
							} else {
								BackgroundScene.startRandomTransition(14);
								GameScene.friendlyMatch = true;
							}
						} else if (rowIndex == 0) {
							// After a lost match past chapter 11, row 0 offers a retry through
							// prompt 559, action 6, instead of starting the next match.
							if ((GameCanvas.finalScoreA < GameCanvas.finalScoreB)
									&& GameScene.chapterIndex > 11) {
								GameScene.showPrompt(559, 6, 0, 0);
							} else {
								GameCanvas.requestRedraw(1);
								startMatch();
								stateStack.top = -1;
								BackgroundScene.startRandomTransition(15);
							}
						} else if (rowIndex == 2) {
							stateStack.push(GameCanvas.state);
							GameCanvas.setState(100);
							buildRosterIds();
							GameWorld.releaseBasicActors();
							GameWorld.buildPalette(GameCanvas.getPlayerValue(rosterIds[0], 8), 2);
						}
					} else if (KeyState.isPressed(131072)) {
						GameScene.showPrompt(572, 3, 31, 0);
					}

				}
				break;

			case 90:
				// The two-entry cursor chooses which selectedPlayers slot to replace, and accept
				// opens player picker 94. Input waits while a shop action is pending.
				if (!GameCanvas.shopPending) {
					awaiting = true;
					subMenuIndex = navigate(2, subMenuIndex, 2, true);
					if (KeyState.isPressed(327712)) {
						stateStack.push(GameCanvas.state);
						buildRosterIds();
						GameWorld.releaseBasicActors();
						GameWorld.buildPalette(GameCanvas.getPlayerValue(rosterIds[rowIndex], 8), 2);
						GameCanvas.setState(94);
					} else if (KeyState.isPressed(131072)) {
						GameCanvas.setState(stateStack.pop());
					}
				}
				break;

			case 91:
				// Tutorial overlay 2 moves with the position cursor. When the tutorial finishes,
				// it is recorded as cleared.
				if (GameCanvas.overlayActive && GameCanvas.overlayType == 2
						&& GameCanvas.advanceOverlay(GameData.OVERLAY_KEYS, positionFilter)) {
					GameCanvas.tutorialsCleared[2] = true;
				}
				if (!awaiting) {
					if (KeyState.isPressed(16400)) {
						GameCanvas.setState(900);
					} else if (KeyState.isPressed(32832)) {
						GameCanvas.setState(900);
					} else if (KeyState.isPressed(327712)) {
						awaiting = true;
					} else if (KeyState.isPressed(131072)) {
						GameCanvas.setState(900);
					}
				} else {
					// In focus, the cursor moves over six positions. Accept builds filteredIds for
					// the chosen position and opens item list 92.
					positionFilter = moveCursor(positionFilter, 6, 2);
					if (KeyState.isPressed(327712)) {
						stateStack.push(GameCanvas.state);
						buildPositionIds();
						GameCanvas.setState(92);
						awaiting = true;
					} else if (KeyState.isPressed(131072)) {
						awaiting = false;
						GameCanvas.handleEvent(3, 1);
						GameCanvas.setState(900);
					}
				}
				break;

			case 92:
				if (GameCanvas.overlayActive && GameCanvas.overlayType == 2
						&& GameCanvas.advanceOverlay(GameData.OVERLAY_KEYS, benchIndex)) {
					GameCanvas.tutorialsCleared[2] = true;
				}
				updatePaging(filteredIds);
				if (KeyState.isPressed(327712)) {
					if (benchIndex < filteredIds.length) {
						// A negative upgrade level means the item is locked (prompt 530). An item
						// not yet in the squad is equipped into slot positionFilter. An item
						// already equipped gives prompt 531.
						if (upgradeLevels[filteredIds[benchIndex]] < 0) {
							showPrompt(530, 1, 31, 0);
							if (GameCanvas.overlayActive && GameCanvas.overlayType == 2) {
								GameCanvas.tutorialsCleared[2] = true;
								GameCanvas.endOverlay();
							}
						} else if (!containsId(squadSlots, filteredIds[benchIndex])) {
							showPrompt(532, 4, 32, 0);
							swapOut = squadSlots[positionFilter];
							swapIn = filteredIds[benchIndex];
							squadSlots[positionFilter] = swapIn;
							// filteredIds holds only items whose column 8 equals positionFilter,
							// so this test passes exactly when positionFilter is 1, and only then
							// does the equipped look change.
							if (((GameData.ITEM_BONUS[swapIn][8] == 1))) {		
								
								SceneManager.equippedItem = swapIn;
								SceneManager.applyEquippedLook();
							}
							// Action 4 pops back to the position screen on accept. The message
							// gets a comparison of the old and new items appended.
							message = new StringBuffer().append(message).append("[n]")
									.toString();
							message = new StringBuffer().append(message)
									.append(GameCanvas.buildCompareText(swapOut, swapIn))
									.toString();
						} else {
							showPrompt(531, 1, 31, 0);
							if (GameCanvas.overlayActive && GameCanvas.overlayType == 2) {
								GameCanvas.tutorialsCleared[2] = true;
								GameCanvas.endOverlay();
							}
						}
					}
				} else if (KeyState.isPressed(131072)) {
					GameCanvas.setState(stateStack.pop());
					awaiting = true;
				}
				break;

			case 94:
				{
					int prevRow = rowIndex;
					if ((rowIndex = stepScroll(rowIndex, rosterCount, 3)) != prevRow) {
						GameWorld.releaseBasicActors();
						GameWorld.buildPalette(GameCanvas.getPlayerValue(rosterIds[rowIndex], 8), 2);
					}
					if (KeyState.isPressed(327712)) {
						// A player already in the lineup gives prompt 538. Otherwise the chosen
						// slot takes the player and both palettes are reloaded.
						if (containsId(selectedPlayers, rosterIds[rowIndex])) {
							showPrompt(538, 1, 31, 0);
						} else if (rosterIds[rowIndex] >= 0) {
							selectedPlayers[subMenuIndex] = rosterIds[rowIndex];
							GameWorld.loadPalettes(selectedPlayers, 2);
							GameCanvas.setState(stateStack.pop());
							awaiting = true;
						}
					} else if (KeyState.isPressed(131072)) {
						// Browsing rebuilt the palette for the previewed player, so leaving
						// restores the palettes of the current lineup.
						GameWorld.loadPalettes(selectedPlayers, 2);
						GameCanvas.setState(stateStack.pop());
						awaiting = true;
					}
					break;
				}

			case 890:
				// Input waits for the scroll animation to end. Accept then sets the scene and the
				// opponents, clears the return stack and starts loading a street match.
				if (GameCanvas.scrollDir == 0) {
					if (KeyState.isPressed(327712)) {
						GameWorld.setSceneId(GameData.matchSceneIds[opponentId]);
						System.out.println(new StringBuffer("街球第：")
								.append(matchNumber).append("场比赛！！").toString());
						lineupIds = GameCanvas.pickCpuPlayers(opponentId);
						stateStack.top = -1;
						BackgroundScene.startRandomTransition(15);
						friendlyMatch = true;
					} else if (KeyState.isPressed(131072)) {
						GameCanvas.setState(stateStack.pop());
					}
				}
				break;

			case 900:
				// At overlay step 0 the dialog must finish before the step advances. After that
				// the tutorial follows the row cursor.
				if (GameCanvas.overlayActive && GameCanvas.overlayType == 2) {
					if (GameCanvas.overlayStep == 0) {
						if (advanceSequence() == 2) {
							GameCanvas.overlayStep++;
						}
						break;
					}
					if (GameCanvas.advanceOverlay(GameData.OVERLAY_KEYS, rowIndex)) {
						GameCanvas.tutorialsCleared[2] = true;
					}
				}
				rowIndex = navigate(3, rowIndex, 2, true);
				if (KeyState.isPressed(327712)) {
					// Row 0 asks to start the next period. Row 1, positions, opens from chapter 6.
					// Row 2, lineup, opens from chapter 10.
					if (rowIndex == 0) {
						GameScene.showPrompt(541, 3, 31, 0);
						message = "准备好开始";
						// The period picks the name of the half in the prompt: 0 or less, 1, 2 or
						// 3. A period of 4 or more adds no name.
						if (GameCanvas.period <= 0) {
							message = new StringBuffer().append(message).append("上半场")
									.toString();
						} else if (GameCanvas.period < 2) {
							message = new StringBuffer().append(message).append("下半场")
									.toString();
						} else if (GameCanvas.period < 3) {
							message = new StringBuffer().append(message).append("加时上半场")
									.toString();
						} else if (GameCanvas.period < 4) {
							message = new StringBuffer().append(message).append("加时下半场")
									.toString();
						}
						message = new StringBuffer().append(message).append("的比赛了？")
								.toString();
					} else if (rowIndex == 1) {
						if (GameScene.chapterIndex < 6) {
							GameScene.showPrompt(0, 1, 31, 0);
							message = "暂时还未开启！";

						} else {
							stateStack.push(GameCanvas.state);
							GameCanvas.setState(91);
						}
	
					} else if (rowIndex == 2) {
						if (GameScene.chapterIndex < 10) {
							GameScene.showPrompt(0, 1, 31, 0);
							message = "暂时还未开启！";
						} else {
							stateStack.push(GameCanvas.state);
							GameCanvas.setState(90);
						}
					}
				}
				break;

			case 100:
				// States 100, 101 and 102 are three tabs that the two horizontal masks cycle
				// through. From 100, mask 16400 goes to 102 and mask 32832 goes to 101. Accept
				// moves focus into the tab's content.
				if (!awaiting) {
					if (KeyState.isPressed(16400)) {
						GameCanvas.setState(102);
						GameCanvas.handleEvent(4, 1);
					} else if (KeyState.isPressed(32832)) {
						GameCanvas.setState(101);
						GameCanvas.handleEvent(4, 1);
					} else if (KeyState.isPressed(327712)) {
						awaiting = true;
						GameCanvas.handleEvent(-1, 1);
					} else if (KeyState.isPressed(131072)) {
						GameCanvas.setState(stateStack.pop());
					}
				} else {
					int prevRow = rowIndex;
					if ((rowIndex = stepScroll(rowIndex, rosterCount, 3)) != prevRow) {
						GameWorld.releaseBasicActors();
						GameWorld.buildPalette(GameCanvas.getPlayerValue(rosterIds[rowIndex], 8), 2);
					}
					if (KeyState.isPressed(131072)) {
						awaiting = false;
					}
				}
				break;

			case 101:
				if (!awaiting) {
					if (KeyState.isPressed(16400)) {
						GameCanvas.setState(100);
						GameCanvas.handleEvent(4, 1);
					} else if (KeyState.isPressed(32832)) {
						GameCanvas.setState(102);
						GameCanvas.handleEvent(4, 1);
					} else if (KeyState.isPressed(327712)) {
						awaiting = true;
						GameCanvas.handleEvent(7, 1);
					} else if (KeyState.isPressed(131072)) {
						GameCanvas.setState(stateStack.pop());
					}
				} else {
					positionFilter = moveCursor(positionFilter, 6, 2);
					if (KeyState.isPressed(327712)) {
						stateStack.push(GameCanvas.state);
						buildPositionIds();
						GameCanvas.setState(92);
						awaiting = true;
					} else if (KeyState.isPressed(131072)) {
						awaiting = false;
					}
				}
				break;

			case 102:
				if (!awaiting) {
					if (KeyState.isPressed(16400)) {
						GameCanvas.setState(101);
						GameCanvas.handleEvent(4, 1);
					} else if (KeyState.isPressed(32832)) {
						GameCanvas.setState(100);
						GameCanvas.handleEvent(4, 1);
					} else if (KeyState.isPressed(327712)) {
						awaiting = true;
						GameCanvas.handleEvent(-1, 1);
					} else if (KeyState.isPressed(131072)) {
						GameCanvas.setState(stateStack.pop());
					}
				} else {
					updatePaging(listOrder);
					// In the list tab, the secondary key returns focus only when accept is not
					// pressed in the same tick.
					if (!KeyState.isPressed(327712) && KeyState.isPressed(131072)) {
						awaiting = false;
						GameCanvas.handleEvent(4, 1);
					}
				}
				break;

			case 104:
				// Below lotteryTimer 20 the grid can be browsed, and accept jumps the timer to 20.
				// No keys are read from 20 to 39, and from 40 a chest can be chosen.
				if (GameCanvas.lotteryTimer < 20) {
					if (KeyState.isPressed(16400)) {
						rowIndex--;
						TextUtil.resetScroll();
					} else if (KeyState.isPressed(32832)) {
						rowIndex++;
						TextUtil.resetScroll();
					}
					if (KeyState.isPressed(4100)) {
						rowIndex -= 3;
						TextUtil.resetScroll();
					} else if (KeyState.isPressed(8448)) {
						rowIndex += 3;
						TextUtil.resetScroll();
					}
					// Six chests in two rows of three: ±1 moves within a row and ±3 moves between
					// rows. Adding 6 before the modulo wraps negatives, so 1 - 3 = -2 becomes 4.
					rowIndex = (rowIndex + 6) % 6;
					if (KeyState.isPressed(327712)) {
						GameCanvas.lotteryTimer = 20;
					}
				} else if (GameCanvas.lotteryTimer >= 40) {
					if (KeyState.isPressed(16400)) {
						rowIndex--;
						TextUtil.resetScroll();
					} else if (KeyState.isPressed(32832)) {
						rowIndex++;
						TextUtil.resetScroll();
					}
					if (KeyState.isPressed(4100)) {
						rowIndex -= 3;
						TextUtil.resetScroll();
					} else if (KeyState.isPressed(8448)) {
						rowIndex += 3;
						TextUtil.resetScroll();
					}
					rowIndex = (rowIndex + 6) % 6;
					if (KeyState.isPressed(327712)) {
						// An opened chest gives prompt 533. With no free openings, prompt 534 asks
						// to pay the row's price through action 7. Otherwise the chest opens for
						// free.
						if (rewardTaken[rowIndex]) {
							GameScene.showPrompt(533, 1, 31, 0);
						} else if (pendingRewards <= 0) {
							GameScene.showPrompt(534, 7, 31, 0);
							GameScene.message = new StringBuffer().append(message)
									.append("[n]是否花费金钱")
									.append(getGameIndexValue(3 + rowIndex * 3)).append("来开宝箱？")
									.toString();
						} else {
							if (!rewardTaken[rowIndex]) {

								openChest(rowIndex);
							}
						}
					} else if (KeyState.isPressed(131072)) {
						// Leaving with a free opening unused warns with 554. Street matches ask
						// with 542. A loss from chapter 11 goes straight to transition 11. A
						// chapter with trigger 4, or chapter 9, runs its script and transition 17.
						if (pendingRewards > 0) {
							GameScene.showPrompt(554, 1, 31, 0);
						} else if (friendlyMatch) {
							GameScene.showPrompt(542, 3, 31, 0);
						} else if ((GameCanvas.finalScoreA < GameCanvas.finalScoreB)
								&& GameScene.chapterIndex >= 11) {
							BackgroundScene.startRandomTransition(11);
						} else if (GameScene.checkTrigger(4, 0) || GameScene.chapterIndex == 9) {
							ScriptRunner.startScript(StageData.stageTable[GameScene.chapterIndex][2], true);
							BackgroundScene.startRandomTransition(17);
						} else {
							GameScene.showPrompt(542, 3, 31, 0);
						}
					}
					rowIndex = (rowIndex + 6) % 6;
				}
				break;

			case 103:
				if (KeyState.isPressed(327712)) {
					// Once the result phase reaches 2, the first accept adds the money reward and
					// zeroes it. Later accepts train one player each, and when no training applies
					// the reward screen opens.
					if (GameCanvas.resultPhase >= 2) {
						if (GameCanvas.rewardMoney > 0) {
							BasketballPlayer.scoreTarget += GameCanvas.rewardMoney;
							showPrompt(0, 1, 31, 0);
							GameScene.message = new StringBuffer("获得金钱：")
									.append(GameCanvas.rewardMoney).toString();
							GameCanvas.rewardMoney = 0;
							GameScene.trainingIndex = 0;
						} else if (!trainPlayer()) {
							GameCanvas.setState(104);
							GameCanvas.lotteryTimer = 0;
							rollRewards();
						}
					}
				} else if (KeyState.isPressed(131072)) {
					;
				}
				break;

			case 105:
				if (KeyState.isPressed(327712)) {
					stateStack.push(GameCanvas.state);
					GameCanvas.setState(900);
					GameCanvas.shopPending = true;
				} else if (KeyState.isPressed(131072)) {
					;
				}
				break;

			case 210:
				MainCanvas.dispatchState(210);
				break;

			case 213:
				MainCanvas.dispatchState(213);
				break;

			case 214:
				MainCanvas.dispatchState(214);
				break;

			case 215:
				MainCanvas.dispatchState(215);
				break;

			case 216:
				MainCanvas.dispatchState(216);
				break;

			case 89:
				// The overlay dialog runs to its end before the list takes input, and input also
				// waits while the list is scrolling.
				if (GameCanvas.overlayActive) {
					if (advanceSequence() == 2) {
						GameCanvas.tutorialsCleared[GameCanvas.overlayType] = true;
						GameCanvas.endOverlay();
					}
				} else if (GameCanvas.scrollDir == 0) {
					if (!awaiting) {
						// Unfocused, the step cursor moves from 0 to 5 without wrapping, and
						// accept moves focus to the opponent list.
						stepCount = navigate(6, stepCount, 1, false);
						if (KeyState.isPressed(327712)) {
							awaiting = true;
						} else if (KeyState.isPressed(131072)) {
							GameCanvas.setState(81);
						}
					} else {
						int prevRow = rowIndex;
						int prevScroll = scrollOffset;
						if (KeyState.isPressed(16400)) {
							prevRow--;
							// rowIndex is not bounded. The three-row window follows it, and
							// wrapIndex() maps it onto OPPONENTS, so -1 with 8 opponents selects
							// 7.
							if (prevRow < scrollOffset) {
								scrollOffset = prevRow;
							}
						} else if (KeyState.isPressed(32832)) {
							prevRow++;
							if (prevRow >= scrollOffset + 3) {
								scrollOffset++;
							}
						}
						rowIndex = prevRow;
						menuSelect = wrapIndex(prevRow, GameData.OPPONENTS.length);
						if (prevScroll != scrollOffset) {
							// A one-row scroll sets scrollDir to ±5, for example 5 * (0 - 1) = -5
							// when moving down. scrollOffset is then restored and lastScroll holds
							// the target while the animation runs.
							if (Math.abs(prevScroll - scrollOffset) == 1) {
								GameCanvas.scrollDir = 5 * (prevScroll - scrollOffset);
							} else {
								GameCanvas.scrollDir = -5 * (prevScroll - scrollOffset)
										/ Math.abs(prevScroll - scrollOffset);
							}
							GameCanvas.scrollOffset = 0;
							lastScroll = scrollOffset;
							scrollOffset = prevScroll;
						}
						if (KeyState.isPressed(327712)) {
							// The checks run in order: opponent 0 gives 550, a team not yet open
							// gives 551, a step below the opponent's level gives 552, and a step
							// above stepLimit gives 553. Otherwise the opponent and matchNumber
							// are set and confirmation screen 890 opens.
							if (GameData.OPPONENTS[menuSelect] == 0) {
								showPrompt(550, 1, 31, 0);
							} else if (!GameCanvas.teamsOpen[GameData.OPPONENTS[menuSelect]]) {
								showPrompt(551, 1, 31, 0);
							} else if (stepCount < GameData.OPPONENT_LEVELS[menuSelect]) {
								showPrompt(552, 1, 31, 0);
							} else if (stepCount > GameCanvas.stepLimit) {
								showPrompt(553, 1, 31, 0);
							} else {
								stateStack.push(GameCanvas.state);
								opponentId = GameData.OPPONENTS[menuSelect];
								matchNumber = sumSteps();
								GameCanvas.setState(890);
							}
						} else if (KeyState.isPressed(131072)) {
							awaiting = false;
						}
					}
				}
                break;
			}
	}
	
	/**
	 * Moves index through count rows inside a three-row window kept in scrollOffset. Up from 0
	 * wraps to the last row and shows the last three rows, so with count 5 it gives index 4 and
	 * offset 2. Down past the end wraps to 0 and offset 0. A count of zero or less leaves the
	 * index as it is.
	 */
	private static int stepScroll(int index, int count, int flags) {
		if (count <= 0) {
			return index;
		}
		if (KeyState.isPressed(4100)) {
			TextUtil.resetScroll();
			TextUtil.resetScrollOffsets();
			if (--index < 0) {
				if ((scrollOffset = (index = count - 1) - 3 + 1) < 0) {
					scrollOffset = 0;
				}
			} else if (index < scrollOffset) {
				scrollOffset = index;
			}
		} else if (KeyState.isPressed(8448)) {
			TextUtil.resetScroll();
			TextUtil.resetScrollOffsets();
			if (++index >= count) {
				index = 0;
				scrollOffset = 0;
			} else if (index >= scrollOffset + 3) {
				scrollOffset++;
			}
		}
		return index;
	}

	/**
	 * items holds the entry ids of the title menu. When the cursor moves, the backdrop restarts on
	 * the entry's id, and then on animation 2 or 3 depending on the direction key.
	 */
	private static void handleTitleMenu(int[] items) {
		int index;
		if ((index = navigate(items.length, rowIndex, 1, true)) != rowIndex) {
			rowIndex = index;
			GameCanvas.backdropActor.restart(items[rowIndex]);
			if (KeyState.isPressed(16400)) {
				GameCanvas.backdropActor.restart(2);
			}
			if (KeyState.isPressed(32832)) {
				GameCanvas.backdropActor.restart(3);
			}
		}
		if (KeyState.isPressed(327712)) {
			// Entry 6 starts a chapter match, asking first with prompt 647 from chapter 10. Entry
			// 7 loads save slot 0 into the hub from chapter 10, and starts loading a match before
			// that.
			if (items[rowIndex] == 6) {
				if (GameScene.chapterIndex >= 10) {
					GameScene.showPrompt(647, 3, 31, 0);

				} else {
					GameCanvas.resetPopups();
					GameCanvas.requestRedraw(-1);
					GameCanvas.setState(9);
					GameScene.friendlyMatch = false;
				}
			} else if (items[rowIndex] == 7) {
				if (GameScene.chapterIndex >= 10) {
					GameWorld.releaseBasicActors();
					GameCanvas.hudSprite = null;
					GameCanvas.loadGame(0);
					GameCanvas.setState(81);
				} else {
					GameCanvas.resetPopups();
					GameCanvas.requestRedraw(-1);
					GameCanvas.setState(9);
				}
			} else if (items[rowIndex] == 10) {
				GameCanvas.setState(42);
				KeyState.reset();
			} else if (items[rowIndex] == 11) {
				GameCanvas.prevState = GameCanvas.state;
				MainCanvas.connect();
			} else if (items[rowIndex] == 12) {
				System.out.println("tuijian");
				GameCanvas.prevState = GameCanvas.state;
				MainCanvas.connectDefault();
			} else if (items[rowIndex] == 18) {
				// Stores a link in pendingUrl and remembers the state, then hands control to
				// GameCanvas.idle().
				stateStack.push(GameCanvas.state);
				GameCanvas.pendingUrl = "http://g.10086.cn/gamecms/go/jpgd?";
				GameCanvas.idle();
			} else if (items[rowIndex] == 22) {
				stateStack.push(GameCanvas.state);
				GameCanvas.setState(3);
			} else if (items[rowIndex] == 8) {
				stateStack.push(GameCanvas.state);
				GameCanvas.setState(5);
			} else if (items[rowIndex] == 9) {
				stateStack.push(GameCanvas.state);
				GameCanvas.setState(6);
			} else if (items[rowIndex] == 13) {
				GameCanvas.setState(50);
				KeyState.reset();
			}
		}
	}

	/**
	 * Two passes, the first counting and the second filling, produce an array of owned ids in slot
	 * order with no gaps. It assumes rosterSlots is no longer than playerData[0].
	 */
	private static void buildRosterIds() {
		int count = 0;
		for (int idx = 0; idx < GameData.rosterSlots.length; idx++) {
			if (playerData[0][idx] != -1) {
				count++;
			}
		}
		rosterIds = new int[count];
		int idx = 0;
		for (int j = 0; j < GameData.rosterSlots.length; j++) {
			if (playerData[0][j] != -1) {
				rosterIds[idx++] = playerData[0][j];
			}
		}
	}

	/**
	 * Uses the same two-pass count and fill as buildRosterIds(), keeping the item ids whose column
	 * 8 equals positionFilter.
	 */
	private static void buildPositionIds() {
		int count = 0;
		for (int idx = 0; idx < GameData.ITEM_BONUS.length; idx++) {
			if (GameData.ITEM_BONUS[idx][8] == positionFilter) {
				count++;
			}
		}
		filteredIds = new int[count];
		int idx = 0;
		for (int j = 0; j < GameData.ITEM_BONUS.length; j++) {
			if (GameData.ITEM_BONUS[j][8] == positionFilter) {
				filteredIds[idx++] = j;
			}
		}
	}

	private static boolean containsId(int[] ids, int id) {
		// Negative ids never match, so the -1 marking an empty slot is never reported as present.
		if (id < 0) {
			return false;
		}
		for (int idx = 0; idx < ids.length; idx++) {
			if (ids[idx] == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Records the previous hub row, moves to the new one and restarts the slide and hub animation
	 * for it.
	 */
	private static void setRow(int prev, int row) {
		lastRow = prev;
		rowIndex = row;
		GameCanvas.slidingIn = true;
		GameCanvas.slideTicks = 0;
		GameCanvas.hubActor.restart(1 + (rowIndex << 1));
	}

	/**
	 * Prepares a chapter match. It saves the chapter for a retry, takes the opponent from stage
	 * column 1 and clears the last result, so transition 11 cannot advance gameIndex from an old
	 * score. Chapter 11 always fields players 0 and 20.
	 */
	private static void startMatch() {
		savedChapter = chapterIndex;
		GameWorld.setSceneId(GameWorld.getCurrentSlot());
		opponentId = StageData.stageTable[chapterIndex][1];
		friendlyMatch = false;
		if (chapterIndex == 11) {
			selectedPlayers[0] = 0;
			selectedPlayers[1] = 20;
		}
		lineupIds = GameCanvas.pickCpuPlayers(opponentId);
		resultPending = false;
		GameCanvas.finalScoreA = 0;
		GameCanvas.finalScoreB = 0;
	}

	/**
	 * Treats the six positions as a grid. Masks 4100 and 8448 step by ±2 and masks 16400 and 32832
	 * step by ±1, both wrapping mod 6, so 1 - 2 gives 5.
	 */
	private static int moveCursor(int index, int count, int flags) {
		if (KeyState.isPressed(4100)) {
			index -= 2;
			index = (index + 6) % 6;
			TextUtil.resetScroll();
		} else if (KeyState.isPressed(8448)) {
			index = (index + 2 + 6) % 6;
			TextUtil.resetScroll();
		}
		if (KeyState.isPressed(16400)) {
			if (--index < 0) {
				index = 5;
			}
			TextUtil.resetScroll();
		} else if (KeyState.isPressed(32832)) {
			if (++index >= 6) {
				index = 0;
			}
			TextUtil.resetScroll();
		}
		return index;
	}

	/**
	 * Adds modulus until the value is non-negative and then reduces it, so -7 with modulus 5 gives
	 * 3. modulus must be positive, or negative values never leave the loop.
	 */
	static int wrapIndex(int value, int modulus) {
		for (; value < 0; value += modulus) {
		}
		return value % modulus;
	}

	/**
	 * Bit 2 of flags enables masks 4100 and 8448, and bit 1 enables masks 16400 and 32832. One
	 * step from each pair can apply in the same call. With wrap, stepping past either end jumps to
	 * the other end, so count 3 from index 0 gives 2. Without wrap, the index stops at the ends.
	 */
	private static int navigate(int count, int index, int flags, boolean wrap) {
		if ((flags & 2) != 0 && KeyState.isPressed(4100)) {
			if (wrap) {
				if (--index < 0) {
					index = count - 1;
				}
				TextUtil.resetScroll();
			} else if (index > 0) {
				index--;
				TextUtil.resetScroll();
			}
		} else if ((flags & 2) != 0 && KeyState.isPressed(8448)) {
			if (!wrap) {
				if (index < count - 1) {
					index++;
					TextUtil.resetScroll();
				}
			} else {
				if (++index >= count) {
					index = 0;
				}
				TextUtil.resetScroll();
			}
		}
		if ((flags & 1) != 0 && KeyState.isPressed(16400)) {
			if (wrap) {
				if (--index < 0) {
					index = count - 1;
				}
				TextUtil.resetScroll();
				return index;
			}
			if (index <= 0) {
				return index;
			}
			index--;
		} else {
			if ((flags & 1) == 0 || !KeyState.isPressed(32832)) {
				return index;
			}
			if (!wrap) {
				if (index >= count - 1) {
					return index;
				}
				index++;
			} else if (++index >= count) {
				index = 0;
			}
		}
		TextUtil.resetScroll();
		return index;
	}

	static void resetLineup() {
		// Restores the starting state: player ids 0 and 1 on side A, opponents 20 and 21, and an
		// empty appearance table.
		selectedPlayers = new int[2];
		for (int i = 0; i < selectedPlayers.length; i++) {
			selectedPlayers[i] = i;
		}
		selectedPlayers[0] = 0;
		selectedPlayers[1] = 1;
		trainingSlots = new int[4][2];
		for (int i = 0; i < 4; i++) {
			trainingSlots[i][0] = -1;
		}
		lineupIds = new int[2];
		lineupIds[0] = 20;
		lineupIds[1] = 21;
		// Row 0 of playerData is indexed by slot, while rows 1 and 2 are indexed by player id.
		// Slots 0 and 1 start owned by players 0 and 1.
		playerData = new int[3][PLAYER_COUNT];
		GameScene.rosterCount = 2;
		for (int i = 0; i < playerData[0].length; i++) {
			playerData[0][i] = -1;
			playerData[1][i] = 0;
			playerData[2][i] = 0;
		}
		playerData[0][0] = 0;
		playerData[1][0] = 0;
		playerData[0][1] = 1;
		playerData[1][1] = 0;
		playerPool = new int[PLAYER_COUNT];
		for (int i = 0; i < playerPool.length; i++) {
			playerPool[i] = i;
		}
		// Every id except 0, 1, 20 and 21 can be recruited. This fits the 18 entries only while
		// PLAYER_COUNT is at most 22.
		recruitPool = new int[18];
		int i = 0;
		for (int idx = 0; idx < playerPool.length; idx++) {
			if ((idx != 0) && (idx != 1) && (idx != 20) && idx != 21) {
				recruitPool[i++] = idx;
			}
		}
	}

	static void resetChapter() {
		chapterIndex = 0;
		chapterCleared = new boolean[StageData.stageTable.length];
		for (int i = 0; i < StageData.stageTable.length; i++) {
			chapterCleared[i] = false;
		}
	}

	static void resetProgress() {
		SpritePair.state = -1;
		GameCanvas.period = 0;
		GameCanvas.finalScoreA = 0;
		GameCanvas.finalScoreB = 0;
		SceneManager.sideToggle = false;
	}

	static void resetSquad() {
		GameScene.listOrder = new int[25];
		for (int i = 0; i < GameScene.listOrder.length; i++) {
			listOrder[i] = i;
		}
		GameScene.upgradeLevels = new int[25];
		for (int i = 0; i < 25; i++) {
			// -1 marks an item as locked. Shop and chest upgrades add to this level.
			upgradeLevels[i] = -1;
		}
		for (int i = 0; i < GameScene.squadSlots.length; i++) {
			squadSlots[i] = -1;
		}
		GameScene.rewardPool = new int[6];
	}

	/**
	 * Resets the six chests to the prizes in slots 1, 4, 7 and so on up to 16. A win or draw gives
	 * one free opening, and a loss gives none.
	 */
	private static void rollRewards() {
		rewardRolls = 0;
		rewardPool = new int[6];
		rewardTaken = new boolean[6];
		for (int i = 0; i < 6; i++) {
			rewardPool[i] = -1;
		}
		for (int i = 0; i < 6; i++) {
			rewardPool[i] = GameScene.getGameIndexValue(1 + i * 3);
			System.out.println(rewardPool[i]);
		}
		if (GameCanvas.finalScoreA >= GameCanvas.finalScoreB) {
			pendingRewards = 1;
		} else {
			pendingRewards = 0;
		}
	}

	private static void updatePaging(int[] items) {
		// Masks 16400 and 32832 move the slot within the page, and masks 4100 and 8448 move the
		// page. The page count is length / 4 + 1, so 25 items give 7 pages and indices up to 27,
		// beyond the end of the list.
		benchSlot = navigate(4, benchSlot, 1, true);
		benchStart = (benchPage = navigate(items.length / 4 + 1, benchPage, 2, true)) / 2;
		benchIndex = (benchPage << 2) + benchSlot;
	}

	static int getGameIndexValue(int slot) {
		// Street matches read from their own table.
		if (GameScene.friendlyMatch) {
			return GameData.streetGameTable[matchNumber][slot];
		} else {
			// Past the last row of gameTable, gameIndex is clamped to the last row, so later
			// matches reuse its values.
			if(gameIndex >= GameData.gameTable.length)
			{
				System.out.println("s_nGameIndex1出错！！！");
				gameIndex = GameData.gameTable.length - 1;
			}
			return GameData.gameTable[gameIndex][slot];
		}
	}

	/**
	 * Adds the weights of all steps below stepCount, then the opponent row. For example, weights 3
	 * and 4 with stepCount 2 and menuSelect 1 give 8.
	 */
	private static int sumSteps() {
		int sum = 0;
		for (int idx = 0; idx < stepCount; idx++) {
			sum += GameData.stepWeights[idx];
		}
		return sum + menuSelect;
	}

	/**
	 * Puts id in the first slot of row 0 holding -1 and resets that id's level and experience.
	 * With no free slot nothing changes, including rosterCount.
	 */
	static void addRoster(int id, int[][] table) {
		for (int idx = 0; idx < table[0].length; idx++) {
			if (table[0][idx] == -1) {
				table[0][idx] = id;
				table[1][id] = 0;
				table[2][id] = 0;
				GameScene.rosterCount++;
				return;
			}
		}
	}

	/**
	 * Increments the count of the row holding id, or claims the first row holding -1. Rows fill in
	 * order, so an empty row ends the search. A new id arriving when the table is full is not
	 * recorded.
	 */
	static void recordEntry(int id, int[][] table) {
		for (int row = 0; row < table.length; row++) {
			if (table[row][0] == id) {
				table[row][1]++;
				return;
			}
			if (table[row][0] == -1) {
				table[row][0] = id;
				table[row][1]++;
				return;
			}
		}
	}

	/**
	 * Reports whether the current chapter's scripted event should fire. The chapter must not be
	 * cleared, the scene must match stage column 0, and trigger must equal column 3. Street
	 * matches, chapters past the table, and trigger 2 before the ball is ready all give false.
	 */
	static boolean checkTrigger(int trigger, int param) {
		if (friendlyMatch) {
			return false;
		}
		if (trigger == 2) {
			if (!SceneManager.ball.isReady()) {
				return false;
			}
		}
		if (chapterIndex >= StageData.stageTable.length) {	
			return false;
		}
		if (((!chapterCleared[chapterIndex]) && (GameWorld.sceneId == StageData.stageTable[chapterIndex][0])) && (trigger == StageData.stageTable[chapterIndex][3])) {
			// Once matched: trigger 2 needs the remaining time at or below stage column 4, trigger
			// 3 needs param to equal the chapter, and triggers 4, 6 and 7 need column 4 to equal
			// the chapter. Any other trigger is true.
			if (trigger == 2) {
				if (GameCanvas.remainingMillis <= StageData.stageTable[chapterIndex][4]) {
					return true;
				}
				return false;
			}
			if (trigger == 3) {
				if (param == chapterIndex) {
					return true;
				}
				return false;
			}
			if (trigger == 4) {
				if (StageData.stageTable[chapterIndex][4] == chapterIndex) {
					return true;
				}
				return false;
			}
			if (trigger == 6 || trigger == 7) {	
				if (StageData.stageTable[chapterIndex][4] == chapterIndex) {
					return true;
				}
				return false;
			}
			return true;
		}
		return false;
	}

	private static int rollUpgradeStep() {
		int step = 1;
		int roll;
		// A roll of 10 or less gives 3 levels, 11 to 40 gives 2, and anything higher gives 1.
		if ((roll = ResourceLoader.randomPercent()) <= 10) {
			step = 3;
		} else if (roll <= 40) {
			step = 2;
		}
		return step;
	}

	/**
	 * Opens chest slot and applies its prize. Then it uses a free opening, marks the slot taken
	 * and counts the roll.
	 */
	private static void openChest(int slot) {
		boolean found = false;
		showPrompt(0, 1, 31, 0);
		int pending = pendingRewards;
		// Repeats rounds over the six prize rows. Row j passes when the roll is at or below its
		// chance in slot 2 + j * 3. The first passing row whose prize is not already in an opened
		// chest is the one drawn.
		while (!found) {
			for (int j = 0; j < 6; j++) {
				if (ResourceLoader.randomPercent() <= getGameIndexValue(2 + j * 3)) {
					boolean taken = false;
					int candidate = getGameIndexValue(1 + j * 3);
					for (int idx = 0; idx < 6; idx++) {
						if (!rewardTaken[idx] || rewardPool[idx] != candidate) {
							continue;
						}
						taken = true;
						break;
					}
					if (!taken) {
						// Put the drawn value into the chosen slot. For the first five draws, move
						// the displaced value into slot j, so the six visible slots keep the same
						// set of values; an opened slot j keeps the prize it showed.
						int previous = rewardPool[slot];
						if (previous != getGameIndexValue(1 + j * 3)) {
							rewardPool[slot] = getGameIndexValue(1 + j * 3);
							if (rewardRolls < 5 && !rewardTaken[j]) {
								rewardPool[j] = previous;
							}
						}
						found = true;
						break;
					}
				}
			}
		}
		GameScene.pendingRewards--;
		// Prizes above 25 are money. Smaller values are item ids, which level up by one to three
		// steps while below their maximum minus one.
		if (rewardPool[slot] > 25) {
			message = new StringBuffer("获得金钱：").append(rewardPool[slot]).toString();
			BasketballPlayer.scoreTarget += rewardPool[slot];
		} else {
			message = new StringBuffer().append(TextUtil.getString(535))
					.append(TextUtil.getString(370 + rewardPool[slot])).toString();
			if (upgradeLevels[rewardPool[slot]] < GameCanvas.getMaxLevel(rewardPool[slot]) -1 ) {		
				int gain = rollUpgradeStep();
				upgradeLevels[rewardPool[slot]] += gain;
			}
			message = new StringBuffer().append(message).append("[n]")
					.append(GameCanvas.buildItemText(rewardPool[slot], false, true))
					.toString();
		}
		rewardTaken[slot] = true;
		rewardRolls++;
	}

	/**
	 * Returns -1 when accept is not pressed. Otherwise it returns 0 if the current page still has
	 * text to show, 1 if it moved to the next page, or 2 after the last page, having reset the
	 * dialog.
	 */
	private static int advanceSequence() {
		if (KeyState.isPressed(327712)) {
			if (TextUtil.nextParseIndex >= 0) {
				TextUtil.continueParse(GameCanvas.dialogTexts[GameCanvas.dialogPage],
						GameCanvas.dialogWidth, 2);
				return 0;
			}
			if (++GameCanvas.dialogPage < GameCanvas.dialogPageCount) {
				GameCanvas.layoutDialogLine();
				return 1;
			}
			GameCanvas.resetDialog();
			return 2;
		}
		return -1;
	}

	/**
	 * Trains the next trainingSlots row, one row per call. It returns true only when it has opened
	 * an experience prompt with action 5, whose accept calls it again. An empty row, the end of
	 * the table, player 18 before chapter 11, or a gain of zero returns false.
	 */
	private static boolean trainPlayer() {
		if (trainingIndex >= 4) {
			return false;
		}
		int playerId = trainingSlots[trainingIndex][0];
		trainingIndex++;
		if (playerId != -1) {
			if (GameScene.chapterIndex < 11 && playerId == 18) {
				return false;
			}

				// Players with fewer than trainingThreshold appearances get half the experience
				// reward.
				int gainBase;
				// appearance count of the slot just read
				if (trainingSlots[GameScene.trainingIndex - 1][1] >= GameScene.trainingThreshold) {
					gainBase = GameCanvas.rewardExp;
				} else {
					gainBase = GameCanvas.rewardExp / 2;
				}
				int morale = GameScene.moraleBase;
				int chance = 100;
				int level;
				// The chance drops 20 points for each level more than 5 above moraleBase, down to
				// 0, and 10 points for each level more than 5 below it, down to 50. For example,
				// level 9 against morale 2 gives 100 - 20 * 2 = 60.
				if ((level = playerData[1][playerId]) - morale > 5) {
					if ((chance = 100 - 20 * (level - morale - 5)) < 0) {
						chance = 0;
					}
				} else if (morale - level > 5
						&& (chance = 100 - 10 * (morale - level - 5)) < 50) {
					chance = 50;
				}
				int gain;
				if ((gain = gainBase * chance / 100) > 0) {
					playerData[2][playerId] += gain;
					int xp = playerData[2][playerId];
					int levelsGained = 0;
					int tier = playerData[1][playerId];
					// Count how many levels the accumulated experience covers, starting from the
					// current level and stopping at level index 49. Each level consumes
					// EXP_LEVELS[tier], so with xp 130, EXP_LEVELS[3]=50 and EXP_LEVELS[4]=60 a level-3
					// player gains two levels and keeps 20.
					for (int remaining = xp; tier < 49
							&& remaining >= GameData.EXP_LEVELS[tier]; remaining -= GameData.EXP_LEVELS[tier], tier++) {
						levelsGained++;
					}
					if (levelsGained > 0) {
						// Spends the experience level by level in the same order the count used,
						// then caps the level at 50.
						for (int step = 0; step < levelsGained; step++) {
							playerData[2][playerId] -= GameData.EXP_LEVELS[playerData[1][playerId]];
							playerData[1][playerId]++;
						}
						if (playerData[1][playerId] > 50) {
							playerData[1][playerId] = 50;
						}
						GameScene.showPrompt(0, 5, 31, 0);
						GameScene.message = new StringBuffer()
								.append(TextUtil.getString(playerId + 433)).append("获得经验：")
								.append(gain).toString();
						// Levels are stored from 0, so the message shows the stored level plus
						// one.
						GameScene.message = new StringBuffer().append(GameScene.message)
								.append("[n]球员升级！现在级别为：")
								.append(playerData[1][playerId] + 1).toString();
					} else {
						GameScene.showPrompt(0, 5, 31, 0);
						GameScene.message = new StringBuffer()
								.append(TextUtil.getString(playerId + 433)).append("获得经验：")
								.append(gain).toString();
					}
					return true;

			}
		}
		return false;
	}
}
