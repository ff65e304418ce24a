/*
 * Holds the match world as static state: a 50-slot actor table, the current level's raw spawn
 * records, and a camera that follows a focus sprite inside the tile map. runLoadStep is called
 * repeatedly, starting from step 1, and each call runs one step. The steps unload the previous
 * level, load tiles and scripts, load only the actors the level's records refer to, and finally
 * turn the records into sprites; the method returns true once loadStep passes 14. After loading,
 * startMatch resets match flags and the clock and calls initCamera, which snaps the view onto the
 * active unit. Each frame, update advances sprites or the running script, checks the period clock
 * and calls updateCamera with cameraMode, and render draws the tile map at cameraX/cameraY beneath
 * the scene, sprites and HUD.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * All members are static, so there is one world at a time. GameData supplies the actor data
 * tables, resource names, the record-type-to-actor map and per-scene weather.
 */
public final class GameWorld implements GameData {
    /**
     * Index into GameData.resourceNames and GameData.sceneWeather, and the level passed to
     * TileMap.loadLevel in step 3.
     */
    public static int sceneId;
    static int loadCount;
    private static Sprite savedState;
    /**
     * Raw spawn records read from the scene resource in step 8, parsed in both step 11 and step
     * 13, and cleared by unloadLevel.
     */
    private static byte[] levelData;
    /**
     * Shared actor graphics indexed by actor id 0 to 49. unloadLevel keeps slots 0 to 5, slot 40
     * and every id in column 0 of actorSpawnTable, and clears the rest.
     */
    public static Actor[] actors;
    /**
     * Rows of four ints. Column 0 is an actor id loaded in step 10; column 3, when not -1, is a
     * second actor whose data is merged into the first through buildCacheFrom before its own slot
     * is cleared. Columns 1 and 2 are not read here.
     */
    private static int[][] actorSpawnTable;
    /**
     * One flag per actor id, set to 1 when some level record maps to that id; rebuilt in step 11
     * and read in step 12.
     */
    private static int[] actorNeeded;
    /**
     * Step counter for runLoadStep, incremented after each call until it passes 14.
     */
    static int loadStep;
    /**
     * Unless this is -1 or -2, startMatch moves the active unit onto the sprite whose id is
     * pendingFocusIndex, then sets both fields back to -1.
     */
    private static int pendingFocusState;
    private static int pendingFocusIndex;
    static boolean homeSureShotUsed;
    static boolean awaySureShotUsed;
    static boolean isDirty;
    /**
     * Top-left corner of the 240x320 view in world pixels, kept inside the tile map by
     * updateCamera.
     */
    public static int cameraX;
    public static int cameraY;
    /**
     * Position updateCamera aims the camera's top-left at in the current frame, before easing and
     * clamping.
     */
    private static int scrollTargetX;
    private static int scrollTargetY;
    /**
     * Camera movement applied this frame, limited to plus or minus easeStep.
     */
    private static int scrollVelX;
    private static int scrollVelY;
    private static int panX;
    private static int panY;
    public static int zoomOffset;
    public static int tiltOffset;
    private static int zoomVel;
    private static int tiltVel;
    /**
     * Largest camera step in pixels per frame; it ramps up by one per frame to a ceiling of 30.
     */
    private static int easeStep;
    /**
     * focusTarget.fixedX seen in the previous updateCamera call, used to tell whether the target
     * has stopped.
     */
    private static int lastFocusX;
    public static boolean cameraLocked;
    /**
     * Visible rectangle as x0, y0, x1, y1, rewritten at the end of every updateCamera call.
     */
    public static short[] viewBounds;
    /**
     * Frames counted while mode bit 4 is set; scrollState leaves 0 once the camera reaches its
     * target or this passes 24.
     */
    private static int settleTicks;
    /**
     * Remaining shake size; 0 means no shake, and startShake ignores new requests until it is back
     * to 0.
     */
    private static int shakeAmount;
    /**
     * -1 selects the shake that shrinks each frame; any other value counts down the frames of a
     * fixed-size shake.
     */
    private static int shakePhase;
    private static boolean shakeVertical;
    private static int scrollState;
    private static boolean isInitialized;
    private static Sprite focusTarget;
    public static Sprite followTarget;
    /**
     * Bit flags that update passes to updateCamera each frame; resetScrollState sets it to 1.
     */
    public static int cameraMode;
    /**
     * Counts updateCamera calls and is not reset here, so the easeStep reset for frameTicks <= 1
     * only affects the first two calls.
     */
    private static int frameTicks;

    static void setSceneId(final int id) {
        sceneId = id;
    }

    static void renderHud(final Graphics graphics) {
    }

    /**
     * Column 0 of the stage row for the current chapter.
     */
    static int getCurrentSlot() {
        return StageData.stageTable[GameScene.chapterIndex][0];
    }

    /**
     * Draws back to front: tiles offset by the camera, then the background scene, then sprites, so
     * later layers cover earlier ones. The clip is reset to the full 240x320 screen after the tile
     * map. Prompts, HUD and weather are all skipped while BackgroundScene reports a scene active.
     */
    static void render(final Graphics graphics) {
        TileMap.render(graphics, GameWorld.cameraX, GameWorld.cameraY);
        graphics.setClip(0, 0, 240, 320);
        BackgroundScene.drawScene(graphics);
        SceneManager.paintSprites(graphics);
        if (!BackgroundScene.isSceneActive()) {
            if (ScriptRunner.paused) {
                // A prompt needs both promptStep and promptActorId set. If the actor id is not
                // found the arrow is skipped, but the text bar is still drawn.
                if (GameCanvas.promptStep != -1 && GameCanvas.promptActorId != -1) {
                    final Sprite byId;
                    if ((byId = SceneManager.findById(GameCanvas.promptActorId)) != null) {
                        // The marker is drawn 60 px above the target, plus its height offset,
                        // in screen coordinates.
                        GameCanvas.arrowActor.draw(graphics, GameData.TUTORIAL_STEPS[GameCanvas.promptStep][1], byId.posX - GameWorld.cameraX, byId.posZ - GameWorld.cameraY - 60 - byId.getHeightOffset(), 0, 0, 0, true);
                    }
                    ResourceLoader.fillRect(graphics, 0, 0, 260, 240, 20);
                    TextUtil.setTextColors(graphics, 16777215, 0);
                    // Makes the prompt text blink: it shows on 4 of every 7 ticks, when the
                    // remainder is 0 to 3.
                    if (GameCanvas.stateTicks % 7 < 4) {
                        // String ids start at 311, one per tutorial step.
                        TextUtil.drawMarqueeText(graphics, TextUtil.getString(311 + GameCanvas.promptStep), 0, 264, 240, 20, 1, 17, true);
                    }
                }
            }
            else if (!ScriptRunner.isRunning() && GameCanvas.state != 21) {
                GameCanvas.drawHudPlayers(graphics);
                GameCanvas.drawScoreboard(graphics);
                GameCanvas.drawMatchBanner(graphics);
                GameCanvas.drawTutorialHints(graphics);
            }
            // Runs whenever no background scene is active, whether or not a script is paused.
            GameCanvas.tickHold();
            GameCanvas.drawWeatherEffects(graphics, false);
        }
    }

    /**
     * Per-frame world step. It does nothing during a background transition or while the canvas is
     * paused. While a script runs, only sprites and the script advance; otherwise the full scene
     * update and tutorial run unless GameScene.busy. The camera is not updated on any of these
     * early returns.
     */
    static void update() {
        if (BackgroundScene.isTransitionActive()) {
            return;
        }
        if (GameCanvas.paused) {
            return;
        }
        if (ScriptRunner.isRunning()) {
            SceneManager.updateSprites();
            ScriptRunner.update(false);
        } else {
            if (GameScene.busy) {
                return;
            }
            SceneManager.update();
            GameCanvas.updateTutorial();
        }
        // Only one of these three branches fires per frame. Trigger 2 starts the script in column
        // 2 of the chapter's stage row together with a transition.
        if (!ScriptRunner.isRunning() && GameScene.checkTrigger(2, 0)) {
            ScriptRunner.startScript(StageData.stageTable[GameScene.chapterIndex][2], true);
            BackgroundScene.startTransition(3, 0, 0);
        }
        else if (GameCanvas.period == 1 && GameCanvas.remainingMillis <= 150000L && !Ball.isShotInProgress()) {
            GameCanvas.remainingMillis = 150000L;
            SpritePair.setState(7);
        }
        else if (GameCanvas.period == 2 && GameCanvas.remainingMillis <= 0L && !Ball.isShotInProgress()) {
            SpritePair.setState(9);
        }
        updateCamera(GameWorld.cameraMode);
    }

    public static Actor getActor(final int index) {
        // Has no bounds or null check, so index must be 0 to 49 and the slot may hold null.
        return GameWorld.actors[index];
    }

    /**
     * Loads the six basic actors and actor 40, then feeds each one its matching GameData table
     * through setData. Only actors 0, 2, 4 and 40 build their default cache here; 1, 3 and 5 build
     * caches per palette later in buildPalette.
     */
    static void initActors() {
        GameWorld.actors[0] = GameCanvas.loadActor(1, 0);
        GameWorld.actors[0].buildCache(0, 0, -1, -1);
        GameWorld.actors[2] = GameCanvas.loadActor(1, 2);
        GameWorld.actors[2].buildCache(0, 0, -1, -1);
        GameWorld.actors[4] = GameCanvas.loadActor(1, 4);
        GameWorld.actors[4].buildCache(0, 0, -1, -1);
        GameWorld.actors[1] = GameCanvas.loadActor(1, 1);
        GameWorld.actors[3] = GameCanvas.loadActor(1, 3);
        GameWorld.actors[5] = GameCanvas.loadActor(1, 5);
        for (int i = 0; i < GameData.T0.length; ++i) {
            GameWorld.actors[0].setData(i, GameData.T0[i]);
        }
        for (int i = 0; i < GameData.T4.length; ++i) {
            GameWorld.actors[4].setData(i, GameData.T4[i]);
        }
        for (int i = 0; i < GameData.T2.length; ++i) {
            GameWorld.actors[2].setData(i, GameData.T2[i]);
        }
        GameWorld.actors[40] = GameCanvas.loadActor(1, 40);
        GameWorld.actors[40].buildCache(0, 0, -1, -1);
        for (int i = 0; i < GameData.T40.length; ++i) {
            GameWorld.actors[40].setData(i, GameData.T40[i]);
        }
        for (int i = 0; i < GameData.T1.length; ++i) {
            GameWorld.actors[1].setData(i, GameData.T1[i]);
        }
        for (int i = 0; i < GameData.T5.length; ++i) {
            GameWorld.actors[5].setData(i, GameData.T5[i]);
        }
        for (int i = 0; i < GameData.T3.length; ++i) {
            GameWorld.actors[3].setData(i, GameData.T3[i]);
        }
    }

    /**
     * Builds one palette cache for a player body type: type 0 uses actor 1, type 2 uses actor 5
     * and type 1 uses actor 3. Non-player types return at once, and a cache already present at
     * paletteIndex is reused, so repeated calls build nothing new.
     */
    static void buildPalette(final int playerType, final int paletteIndex) {
        if (!Sprite.isPlayerType(playerType)) {
            return;
        }
        if (playerType == 0) {
            if (GameWorld.actors[1].palettes != null && GameWorld.actors[1].palettes[paletteIndex] != null) {
                return;
            }
            GameWorld.actors[1].buildCache(paletteIndex, 0, -1, -1);
            System.out.println("aizi build pal:" + paletteIndex);
        }
        else if (playerType == 2) {
            if (GameWorld.actors[5].palettes != null && GameWorld.actors[5].palettes[paletteIndex] != null) {
                return;
            }
            GameWorld.actors[5].buildCache(paletteIndex, 0, -1, -1);
            System.out.println("pangzi build pal:" + paletteIndex);
        }
        else if (playerType == 1) {
            if (GameWorld.actors[3].palettes != null && GameWorld.actors[3].palettes[paletteIndex] != null) {
                return;
            }
            GameWorld.actors[3].buildCache(paletteIndex, 0, -1, -1);
            System.out.println("shouzi build pal:" + paletteIndex);
        }
    }

    /**
     * Ids 0 to 5, which initActors loads and which unloadLevel and step 12 leave alone.
     */
    private static boolean isBasicActor(final int index) {
        return index == 0 || index == 1 || index == 2 || index == 3 || index == 4 || index == 5;
    }

    /**
     * Builds palette 2 for the body types of the players in slots[0] and slots[1], read as player
     * field 8.
     */
    static void loadPalettes(final int[] slots, final int flags) {
        buildPalette(GameCanvas.getPlayerValue(slots[0], 8), 2);
        buildPalette(GameCanvas.getPlayerValue(slots[1], 8), 2);
    }

    /**
     * Calls clearData on the three per-palette actors while leaving them in their slots.
     */
    static void releaseBasicActors() {
        GameWorld.actors[5].clearData();
        GameWorld.actors[1].clearData();
        GameWorld.actors[3].clearData();
    }

    // Runs one step of the incremental level load; returns true once all steps are done.
    static boolean runLoadStep() {
        // Works on a local copy; the field is only incremented at the end, so each call runs
        // exactly one step. An exception in any step is printed and the step still advances, so
        // loading does not stop on a failed step.
        final int loadStep = GameWorld.loadStep;
        try {
            // Step 1 drops the previous level and the canvas's backdrop, title and hub actors
            // before new memory is taken.
            if (loadStep == 1) {
                unloadLevel();
                releaseBasicActors();
                GameCanvas.backdropActor = null;
                GameCanvas.backdropOverlay = null;
                GameCanvas.titleActor = null;
                GameCanvas.hubActor = null;
                GameCanvas.resetSpriteCount();
            }
            else if (loadStep == 2) {
                TileMap.createOffscreen();
            }
            else if (loadStep == 3) {
                TileMap.loadLevel(GameWorld.sceneId);
            }
            else if (loadStep < 8) {
                TileMap.prepareSprites(loadStep - 4);
            }
            else if (loadStep == 8) {
                final int sceneId = GameWorld.sceneId;
                ResourceLoader.openResource(GameData.resourceNames[sceneId]);
                final byte[] bytes = ResourceLoader.readBytes(0);
                final byte[] scriptBytes = ResourceLoader.readBytes(9);
                ResourceLoader.closeResource();
                GameWorld.levelData = bytes;
                ScriptRunner.load(scriptBytes);
            }
            else if (loadStep != 9) {
                // Step 10 loads each spawn-table actor whose slot is still empty. The inner catch
                // means one failure skips the rest of the table but still ends the step normally.
                if (loadStep == 10) {
                    try {
                        for (int i = 0; i < GameWorld.actorSpawnTable.length; ++i) {
                            if (GameWorld.actorSpawnTable[i][0] != -1) {
                                if (GameWorld.actors[GameWorld.actorSpawnTable[i][0]] == null) {
                                    GameWorld.actors[GameWorld.actorSpawnTable[i][0]] = GameCanvas.loadActor(1, GameWorld.actorSpawnTable[i][0]);
                                    if (GameWorld.actorSpawnTable[i][3] != -1) {
                                        if (GameWorld.actors[GameWorld.actorSpawnTable[i][3]] == null) {
                                            GameWorld.actors[GameWorld.actorSpawnTable[i][3]] = GameCanvas.loadActor(1, GameWorld.actorSpawnTable[i][3]);
                                        }
                                        // For example, row {6, 0, -1, 7}: actor 7 is loaded, actor
                                        // 6 builds its cache from it, and slot 7 is then cleared,
                                        // so only actor 6 stays resident.
                                        GameWorld.actors[GameWorld.actorSpawnTable[i][0]].buildCacheFrom(0, 0, -1, GameWorld.actors[GameWorld.actorSpawnTable[i][3]]);
                                        GameWorld.actors[GameWorld.actorSpawnTable[i][3]] = null;
                                        GameWorld.actors[GameWorld.actorSpawnTable[i][0]].finishLoad();
                                    }
                                    else {
                                        GameWorld.actors[GameWorld.actorSpawnTable[i][0]].buildCache(0, 0, -1, -1);
                                        GameWorld.actors[GameWorld.actorSpawnTable[i][0]].finishLoad();
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else if (loadStep == 11) {
                    for (int i = 0; i < 50; ++i) {
                        GameWorld.actorNeeded[i] = 0;
                    }
                    // Each record: a count byte followed by that many little-endian shorts.
                    final short[] record = new short[24];
                    int pos = 0;
                    while (pos < GameWorld.levelData.length) {
                        // Each count is followed by that many field pairs, so record's 24 entries
                        // cap the fields a record may have.
                        final byte count = GameWorld.levelData[pos++];
                        for (int field = 0; field < count; ++field) {
                            // The low byte is masked to 0 to 255 and the high byte keeps its sign,
                            // giving a signed 16-bit value; for example bytes 0x2C then 0x01 give
                            // 44 + 256 = 300.
                            record[field] = (short)((GameWorld.levelData[pos++] & 0xFF) + (GameWorld.levelData[pos++] << 8));
                        }
                        // Record types outside typeActorIds, or mapped to -1, need no actor.
                        if (record[0] < GameData.typeActorIds.length && GameData.typeActorIds[record[0]] != -1) {
                            GameWorld.actorNeeded[GameData.typeActorIds[record[0]]] = 1;
                        }
                    }
                }
                else if (loadStep == 12) {
                    for (int i = 0; i < 50; ++i) {
                        if (GameWorld.actorNeeded[i] == 1) {
                            if (GameWorld.actors[i] == null) {
                                if (!isBasicActor(i)) {
                                    GameWorld.actors[i] = GameCanvas.loadActor(1, i);
                                    if (GameWorld.actors[i] != null) {
                                        if (i == 36) {
                                            GameWorld.actors[37] = GameCanvas.loadActor(1, 37);
                                            GameWorld.actors[36].buildCacheFrom(0, 0, -1, GameWorld.actors[37]);
                                            GameWorld.actors[37] = null;
                                            GameWorld.actors[36].finishLoad();
                                        }
                                        else if (i == 27) {
                                            GameWorld.actors[28] = GameCanvas.loadActor(1, 28);
                                            GameWorld.actors[27].buildCacheFrom(0, 0, -1, GameWorld.actors[28]);
                                            GameWorld.actors[28] = null;
                                            GameWorld.actors[27].finishLoad();
                                        }
                                        else {
                                            GameWorld.actors[i].buildCache(0, 0, -1, -1);
                                            GameWorld.actors[i].finishLoad();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Closes any resource still open and asks for garbage collection before
                    // sprites are created.
                    ResourceLoader.closeResource();
                    System.gc();
                }
                else if (loadStep == 13) {
                    SceneManager.sprites.removeAllElements();
                    final short[] record = new short[24];
                    int pos = 0;
                    Sprite.resetAll();
                    while (pos < GameWorld.levelData.length) {
                        final byte count = GameWorld.levelData[pos++];
                        for (int field = 0; field < count; ++field) {
                            record[field] = (short)((GameWorld.levelData[pos++] & 0xFF) + (GameWorld.levelData[pos++] << 8));
                        }
                        // Type 12 is a basket. Its side comes from posX: below 320 it becomes
                        // leftBasket with a fixed leftAimPoint, otherwise rightBasket with a fixed
                        // rightAimPoint.
                        if (record[0] == 12) {
                            final Basket runnerActor;
                            (runnerActor = new Basket()).loadFromData(record);
                            if (runnerActor.posX < 320) {
                                SceneManager.leftBasket = runnerActor;
                                runnerActor.atLeftEnd = true;
                                (SceneManager.leftAimPoint = new Basket()).setPosition(40, -85, 256);
                                SceneManager.leftAimPoint.atLeftEnd = true;
                            }
                            else {
                                SceneManager.rightBasket = runnerActor;
                                runnerActor.atLeftEnd = false;
                                (SceneManager.rightAimPoint = new Basket()).setPosition(603, -85, 256);
                                SceneManager.rightAimPoint.atLeftEnd = false;
                            }
                            SceneManager.addSprite(runnerActor);
                        }
                        else {
                            final Sprite sprite;
                            (sprite = new Sprite()).loadFromData(record);
                            SceneManager.addSprite(sprite);
                        }
                    }
                    // Runs after every record has become a sprite, so any baskets and aim points
                    // set above are already in place.
                    SceneManager.initBattle(GameScene.selectedPlayers, GameScene.lineupIds);
                    SpritePair.setState(-1);
                    SceneManager.startTurn(true);
                }
                else if (loadStep > 14) {
                    return true;
                }
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        // Reached by every step up to 14, including steps that threw.
        ++GameWorld.loadStep;
        return false;
    }

    /**
     * Releases per-level state: sprites, level bytes, the script, tile layers and every actor
     * outside slots 0 to 5, slot 40 and column 0 of actorSpawnTable. The kept actors are reused by
     * the next load, because steps 10 and 12 skip slots that are not null.
     */
    public static void unloadLevel() {
        SceneManager.sprites.removeAllElements();
        SceneManager.activeUnit = null;
        GameWorld.savedState = null;
        TileMap.flushPending(-1);
        GameWorld.levelData = null;
        Sprite.resetAll();
        ScriptRunner.release();
        TileMap.collectGarbage();
        TileMap.releaseLayers();
        for (int i = 0; i < 50; ++i) {
            if (GameWorld.actors[i] != null) {
                final int index;
                // Compares the id against column 0 of all 14 spawn-table rows; the loop index is
                // never -1, so the first branch is not taken.
                final int inSpawnTable = ((index = i) == -1) ? 0 : ((index == GameWorld.actorSpawnTable[0][0] || index == GameWorld.actorSpawnTable[1][0] || index == GameWorld.actorSpawnTable[2][0] || index == GameWorld.actorSpawnTable[3][0] || index == GameWorld.actorSpawnTable[4][0] || index == GameWorld.actorSpawnTable[5][0] || index == GameWorld.actorSpawnTable[6][0] || index == GameWorld.actorSpawnTable[7][0] || index == GameWorld.actorSpawnTable[8][0] || index == GameWorld.actorSpawnTable[9][0] || index == GameWorld.actorSpawnTable[10][0] || index == GameWorld.actorSpawnTable[11][0] || index == GameWorld.actorSpawnTable[12][0] || index == GameWorld.actorSpawnTable[13][0]) ? 1 : 0);
                if (inSpawnTable == 0 && !isBasicActor(i) && i != 40) {
                    GameWorld.actors[i] = null;
                }
            }
        }
        // The focus sprite's animator is dropped before the reference itself is cleared.
        if (GameWorld.focusTarget != null) {
            GameWorld.focusTarget.animator = null;
        }
        GameWorld.focusTarget = null;
        Sprite.lastSpawned = null;
        SceneManager.focus = null;
        GameCanvas.hudSprite = null;
        System.gc();
        TileMap.releaseOffscreen();
    }

    /**
     * Prepares a match once loading is done: it may move the active unit, snaps the camera onto
     * it, and resets HUD, dialog, timer and match flags. The clock starts at 300000 ms in period
     * 0.
     */
    public static void startMatch() {
        BackgroundScene.resetState();
        // Both -1 and -2 mean there is no pending focus to apply.
        if (GameWorld.pendingFocusState != -1 && GameWorld.pendingFocusState != -2) {
            final Sprite byId;
            if ((byId = SceneManager.findById(GameWorld.pendingFocusIndex)) != null) {
                // The active unit is placed at the centre of the pending target's bounds. bodyBox
                // holds x0, y0, x1, y1.
                SceneManager.activeUnit.posX = (byId.bodyBox[0] + byId.bodyBox[2]) / 2;
                SceneManager.activeUnit.posY = (byId.bodyBox[1] + byId.bodyBox[3]) / 2;
            }
            GameWorld.pendingFocusState = -1;
            GameWorld.pendingFocusIndex = -1;
        }
        GameCanvas.selectedScene = GameWorld.sceneId;
        initCamera(SceneManager.activeUnit);
        GameCanvas.resetPopups();
        BasketballPlayer.cooldown = 0;
        BackgroundScene.sceneTextId = -1;
        GameCanvas.pendingSwap = false;
        GameCanvas.selectedCursor = -1;
        GameCanvas.menuRow = 0;
        GameCanvas.hadError = false;
        TileMap.resetScroll();
        GameCanvas.resetDialog();
        GameCanvas.matchStarted = true;
        GameCanvas.wasPaused = false;
        // Weather comes from the per-scene table, indexed by sceneId.
        GameCanvas.weather = GameData.sceneWeather[GameWorld.sceneId];
        GameCanvas.pendingBoardA = -1;
        GameCanvas.pendingBoardB = -1;
        ScriptRunner.pendingScript = -1;
        GameCanvas.exitFlag = false;
        GameCanvas.period = 0;
        SpritePair.state = -1;
        GameCanvas.remainingMillis = 300000L;
        GameCanvas.dirtyFlag = false;
        GameWorld.isDirty = false;
        BasketballPlayer.specialPlay = false;
        // Logs the match number, taken from gameIndex for non-friendly matches and from
        // matchNumber for friendly ones.
        if (!GameScene.friendlyMatch) {
            System.out.println("\u5267\u60c5\u7b2c\uff1a" + GameScene.gameIndex + "\u573a\u6bd4\u8d5b\uff01\uff01");
        }
        else {
            System.out.println("\u8857\u7403\u7b2c\uff1a" + GameScene.matchNumber + "\u573a\u6bd4\u8d5b\uff01\uff01");
        }
    }

    /**
     * Puts the camera at the origin with no scroll, then runs updateCamera in mode 2 so it jumps
     * straight to the sprite instead of easing. resetScrollState afterwards sets mode 1 for later
     * frames. If sprite is null, mode 2 falls back to SceneManager.activeUnit.
     */
    static void initCamera(final Sprite sprite) {
        GameWorld.focusTarget = sprite;
        GameWorld.cameraX = 0;
        GameWorld.cameraY = 0;
        GameWorld.scrollTargetY = 0;
        GameWorld.scrollTargetX = 0;
        GameWorld.scrollVelY = 0;
        GameWorld.scrollVelX = 0;
        GameWorld.cameraLocked = false;
        TileMap.cursor = -1;
        GameWorld.easeStep = 0;
        updateCamera(2);
        resetScrollState(1);
    }

    public static void setFocusTarget(final Sprite focusTarget) {
        GameWorld.focusTarget = focusTarget;
    }

    /**
     * Sets mode 1, which follows without snapping or centring, and clears the settle state; the
     * mode argument is not read.
     */
    private static void resetScrollState(final int mode) {
        GameWorld.cameraMode = 1;
        GameWorld.scrollState = 0;
        GameWorld.settleTicks = 0;
    }

    // Mode bit 2 snaps the camera to the focus target, bit 4 centres on its bounds.
    private static void updateCamera(int cameraMode) {
        // With bit 2, a null target falls back to the active unit; other modes need focusTarget
        // already set. Mode 3 keeps followTarget and savedState.
        if ((cameraMode & 0x2) != 0x0) {
            if (GameWorld.focusTarget == null) {
                GameWorld.focusTarget = SceneManager.activeUnit;
            }
            GameWorld.focusTarget.updateBounds();
            if (cameraMode != 3) {
                GameWorld.followTarget = null;
                GameWorld.savedState = null;
            }
            GameWorld.panY = 0;
            GameWorld.panX = 0;
        }
        // While cameraLocked, only the map clamping, shake and viewBounds below still run.
        if (!GameWorld.cameraLocked) {
            // Centring uses the bodyBox midpoint minus half the 240 px width; otherwise the view
            // leads the motion. For example, posX 500 moving left gives 350, placing the target
            // 150 px from the left edge, and moving right or standing still gives 410, 90 px from
            // the left edge.
            if ((cameraMode & 0x4) != 0x0) {
                if (GameWorld.focusTarget.bodyBox != null) {
                    GameWorld.scrollTargetX = (GameWorld.focusTarget.bodyBox[0] + GameWorld.focusTarget.bodyBox[2]) / 2 - 120;
                }
                else {
                    GameWorld.scrollTargetX = GameWorld.focusTarget.posX - 120;
                }
            }
            else if (GameWorld.focusTarget.velX < 0) {
                GameWorld.scrollTargetX = GameWorld.focusTarget.posX - 150;
            }
            else {
                GameWorld.scrollTargetX = GameWorld.focusTarget.posX - 90;
            }
            if (GameWorld.scrollTargetX < 0) {
                GameWorld.scrollTargetX = 0;
            }
            if ((cameraMode & 0x4) != 0x0) {
                if (GameWorld.focusTarget.bodyBox != null) {
                    GameWorld.scrollTargetY = (GameWorld.focusTarget.bodyBox[1] + GameWorld.focusTarget.bodyBox[3]) / 2 - 160;
                }
                else {
                    GameWorld.scrollTargetY = GameWorld.focusTarget.posZ - 160;
                }
            }
            else {
                // Places posZ at the 160 px middle of the 320 px view.
                GameWorld.scrollTargetY = GameWorld.focusTarget.posZ - 160;
                // Keeps frameBox at least 32 px inside the top and bottom edges of the 320 px view.
                if (GameWorld.focusTarget.frameBox[1] < GameWorld.scrollTargetY + 32) {
                    GameWorld.scrollTargetY = GameWorld.focusTarget.frameBox[1] - 32;
                }
                else if (GameWorld.focusTarget.frameBox[3] > GameWorld.scrollTargetY + 320 - 32) {
                    GameWorld.scrollTargetY = GameWorld.focusTarget.frameBox[3] + 32 - 320;
                }
            }
            // After the first five frames, a target whose fixedX has not changed sets easeStep to
            // 15; the first two frames set it to 0; otherwise it grows by one per frame up to 30.
            if (Math.abs(GameWorld.lastFocusX - GameWorld.focusTarget.fixedX) == 0 && GameWorld.frameTicks > 5) {
                GameWorld.easeStep = 15;
            }
            else if (GameWorld.frameTicks <= 1) {
                GameWorld.easeStep = 0;
            }
            else if (GameWorld.easeStep < 30) {
                ++GameWorld.easeStep;
            }
            GameWorld.lastFocusX = GameWorld.focusTarget.fixedX;
            if (GameWorld.scrollTargetX < 0) {
                GameWorld.scrollTargetX = 0;
            }
            if (GameWorld.scrollTargetY < 0) {
                GameWorld.scrollTargetY = 0;
            }
            // Snap: the camera jumps to the target, and all scroll, tilt and zoom motion is
            // zeroed.
            if ((cameraMode & 0x2) != 0x0) {
                GameWorld.cameraX = GameWorld.scrollTargetX;
                GameWorld.cameraY = GameWorld.scrollTargetY;
                GameWorld.scrollVelX = 0;
                GameWorld.scrollVelY = 0;
                GameWorld.tiltVel = 0;
                GameWorld.tiltOffset = 0;
                GameWorld.zoomVel = 0;
                GameWorld.zoomOffset = 0;
            }
            else {
                // An axis whose target velocity is 0 stops moving unless centring is on; otherwise
                // the camera moves by the remaining distance clamped to easeStep. For example, a
                // target 100 px ahead with easeStep 12 moves the camera 12 px this frame.
                if (GameWorld.focusTarget.velX == 0 && (cameraMode & 0x4) == 0x0) {
                    GameWorld.scrollVelX = 0;
                }
                else {
                    GameWorld.scrollVelX = clampValue(GameWorld.scrollTargetX - GameWorld.cameraX, GameWorld.easeStep);
                }
                if (GameWorld.focusTarget.velZ == 0 && (cameraMode & 0x4) == 0x0) {
                    GameWorld.scrollVelY = 0;
                }
                else {
                    GameWorld.scrollVelY = clampValue(GameWorld.scrollTargetY - GameWorld.cameraY, GameWorld.easeStep);
                }
                GameWorld.cameraX += GameWorld.scrollVelX;
                GameWorld.cameraY += GameWorld.scrollVelY;
            }
        }
        final int lastVelX = GameWorld.scrollVelX;
        final int lastVelY = GameWorld.scrollVelY;
        // Clamps x to 0 to pixelWidth-240, or to 0 when the map is narrower than the screen; y is
        // clamped the same way against 320.
        if (GameWorld.cameraX < 0) {
            GameWorld.cameraX = 0;
        }
        else if (GameWorld.cameraX > TileMap.pixelWidth - 240) {
            if (TileMap.pixelWidth < 240) {
                GameWorld.cameraX = 0;
            }
            else {
                GameWorld.cameraX = TileMap.pixelWidth - 240;
            }
        }
        if (GameWorld.cameraY < 0) {
            GameWorld.cameraY = 0;
        }
        else if (GameWorld.cameraY > TileMap.pixelHeight - 320) {
            if (TileMap.pixelHeight < 320) {
                GameWorld.cameraY = 0;
            }
            else {
                GameWorld.cameraY = TileMap.pixelHeight - 320;
            }
        }
        // Centring counts settle frames; scrollState becomes 1 once the camera reaches the target
        // on both axes or 24 frames pass. State 2 goes back to mode 1 and clears exitFlag.
        if ((cameraMode & 0x4) != 0x0) {
            ++GameWorld.settleTicks;
            if (GameWorld.scrollState == 0) {
                if ((GameWorld.scrollTargetX - GameWorld.cameraX != 0 || GameWorld.scrollTargetY - GameWorld.cameraY != 0) && GameWorld.settleTicks <= 24) {
                    if (GameWorld.settleTicks == 12) {}
                }
                else {
                    GameWorld.scrollState = 1;
                }
            }
            else if (GameWorld.scrollState == 1) {
                GameWorld.settleTicks = 0;
            }
            else if (GameWorld.scrollState == 2) {
                resetScrollState(1);
                GameCanvas.exitFlag = false;
                GameWorld.settleTicks = 0;
            }
        }
        // Shake is added after clamping, so it can push the view past the map edge for that frame.
        if (GameWorld.shakeAmount > 0) {
            if (GameWorld.shakePhase == -1) {
                // Odd sizes move by -(size+1) and even sizes by +size, then the size drops by 1.
                // For example, 3 gives -4, then +2, then -2, then stops.
                int offset = GameWorld.shakeAmount;
                if (GameWorld.shakeAmount % 2 != 0) {
                    offset = -(offset + 1);
                }
                if (GameWorld.shakeVertical) {
                    GameWorld.cameraY += offset;
                }
                else {
                    GameWorld.cameraX += offset;
                }
                --GameWorld.shakeAmount;
            }
            else {
                // A vertical fixed shake moves +size on odd phases and -size on even ones; a
                // horizontal one adds +size every frame. It ends when the phase counts down to 0.
                if (GameWorld.shakeVertical) {
                    if (GameWorld.shakePhase % 2 == 1) {
                        GameWorld.cameraY += GameWorld.shakeAmount;
                    }
                    else {
                        GameWorld.cameraY -= GameWorld.shakeAmount;
                    }
                }
                else {
                    GameWorld.cameraX += GameWorld.shakeAmount;
                }
                if (--GameWorld.shakePhase == 0) {
                    GameWorld.shakeAmount = 0;
                }
            }
        }
        // Stored as shorts, so camera coordinates must fit in 16 bits.
        GameWorld.viewBounds[0] = (short)GameWorld.cameraX;
        GameWorld.viewBounds[1] = (short)GameWorld.cameraY;
        GameWorld.viewBounds[2] = (short)(GameWorld.cameraX + 240);
        GameWorld.viewBounds[3] = (short)(GameWorld.cameraY + 320);
        ++GameWorld.frameTicks;
    }

    /**
     * Limits value to the range -limit to limit; for example, 40 with limit 12 gives 12, -5 stays
     * -5, and a limit of 0 always gives 0.
     */
    private static int clampValue(int value, final int limit) {
        if (value > limit) {
            value = limit;
        }
        else if (value < -limit) {
            value = -limit;
        }
        return value;
    }

    /**
     * Starts a shake only when none is running, and turns a negative amount positive. A phase of
     * -1 selects the shrinking shake; a positive phase gives a fixed-size shake lasting that many
     * frames.
     */
    static void startShake(final int amount, final int phase, final boolean vertical) {
        if (GameWorld.shakeAmount == 0) {
            if (amount > 0) {
                GameWorld.shakeAmount = amount;
            }
            else {
                GameWorld.shakeAmount = -amount;
            }
            GameWorld.shakeVertical = vertical;
            GameWorld.shakePhase = phase;
        }
    }

    static {
        // The 50-slot size matches the 0 to 49 id range that the loops in this class walk.
        GameWorld.actors = new Actor[50];
        GameWorld.actorSpawnTable = new int[][] { { 32, 0, -1, -1 }, { 35, 0, -1, -1 }, { 42, 0, -1, -1 }, { 6, 0, -1, 7 }, { 8, 0, -1, 9 }, { 10, 0, -1, 11 }, { 12, 0, -1, -1 }, { 13, 0, -1, 14 }, { 15, 0, -1, 16 }, { 17, 0, -1, 18 }, { 19, 0, -1, 20 }, { 21, 0, -1, 22 }, { 23, 0, -1, 24 }, { 33, 0, -1, -1 } };
        GameWorld.actorNeeded = new int[50];
        GameWorld.pendingFocusState = -1;
        GameWorld.pendingFocusIndex = -1;
        GameWorld.homeSureShotUsed = false;
        GameWorld.awaySureShotUsed = false;
        GameWorld.viewBounds = new short[4];
        GameWorld.isInitialized = false;
        GameWorld.followTarget = null;
    }
}
