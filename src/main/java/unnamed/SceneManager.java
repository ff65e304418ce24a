/*
 * Holds the shared state of a match between two sides of two units each: the ball, the two
 * SpritePair sides, the baskets, and a Vector of every Sprite to update and draw. initBattle
 * builds the ball and the sides. startTurn and switchSide lay them out for a kickoff or a change
 * of side. update runs once per cycle: it advances the SpritePair state, updates the sprites and
 * partly reorders the list, which paintSprites then draws in list order. All members are static,
 * so only one match exists at a time.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Game scene manager.
 */
public final class SceneManager
    implements GameData
{

    static Sprite focus;
    /**
     * Update and draw list; its order is the draw order, which update adjusts at its end.
     */
    static Vector sprites = new Vector();
    /**
     * Home unit under player control; set to sideA's first unit at battle start and at kickoff.
     */
    public static BasketballPlayer activeUnit;
    public static int equippedItem;
    public static SpritePair sideA;
    public static SpritePair sideB;
    public static Ball ball;
    public static Basket leftBasket;
    public static Basket rightBasket;
    public static Basket leftAimPoint;
    public static Basket rightAimPoint;
    static Sprite specialShot;
    /**
     * Chooses the mirroring in startTurn: sideA gets this value and sideB its opposite.
     */
    public static boolean sideToggle;
    private static boolean homeDefends;
    public static boolean swapped;
    /**
     * Passed to switchSide as homeSide once state 6's delay runs out.
     */
    static boolean lastResult;

    /**
     * Replaces the ball and both sides. Sprites from a previous battle are taken out of the list
     * first so they are no longer drawn or updated.
     */
    static void initBattle(int teamA[], int teamB[])
    {
        if (ball != null)
        {
            removeSprite(ball);
        }
        ball = new Ball();
        sprites.addElement(ball);
        if (sideA != null)
        {
            removeSprite(sideA.sprites[0]);
            removeSprite(sideA.sprites[1]);
        }
        sideA = new SpritePair();
        sideA.init(teamA, 2);
        sideA.badge = 0;
        sideA.cpuControlled = false;
        // The table is rebuilt for each battle, so entries from an earlier battle do not carry
        // over.
        GameScene.trainingSlots = new int[4][2];
        for (int i = 0; i < 4; i++)
        {
            GameScene.trainingSlots[i][0] = -1;
        }

        GameScene.recordEntry(sideA.sprites[0].playerId, GameScene.trainingSlots);
        GameScene.recordEntry(sideA.sprites[1].playerId, GameScene.trainingSlots);
        // Kinds 1000 to 1003 tag the four units so findById can look them up.
        sideA.sprites[0].kind = 1000;
        sideA.sprites[1].kind = 1001;
        activeUnit = sideA.sprites[0];
        if (sideB != null)
        {
            removeSprite(sideB.sprites[0]);
            removeSprite(sideB.sprites[1]);
        }
        sideB = new SpritePair();
        sideB.init(teamB, -1);
        sideB.cpuControlled = true;
        sideB.sprites[0].kind = 1002;
        sideB.sprites[1].kind = 1003;
        // moraleBase must be set before applyLevels, which copies it to the opponents.
        GameScene.moraleBase = GameScene.getGameIndexValue(0);
        applyLevels();
        sideB.badge = GameCanvas.getPlayerValue(teamB[0], 10);
    }

    /** The home players play at their own levels, the opponents at the league's (moraleBase). */
    static void applyLevels()
    {
        for (int i = 0; i < 2; i++)
        {
            // A home unit's level comes from row 1 of playerData, indexed by its playerId.
            sideA.sprites[i].level = GameScene.playerData[1][sideA.sprites[i].playerId];
            sideB.sprites[i].level = GameScene.moraleBase;
        }
    }

    /**
     * Sets the equipped item's look (equippedItem + 1) on actors 1, 3, 5 and 40 and on the ball
     * if there is one.
     */
    static void applyEquippedLook()
    {
        GameWorld.actors[1].setLook(equippedItem + 1);
        GameWorld.actors[3].setLook(equippedItem + 1);
        GameWorld.actors[5].setLook(equippedItem + 1);
        GameWorld.actors[40].setLook(equippedItem + 1);
        if (ball != null)
        {
            ball.animator.setLook(equippedItem + 1);
        }
    }

    /**
     * Needs initBattle to have run first, because resetFlags calls ball.setState and the sides
     * must exist. The two sides are always mirrored opposite to each other.
     */
    static void startTurn(boolean kickoff)
    {
        resetFlags();
        sideA.setMirrored(sideToggle);
        sideB.setMirrored(!sideToggle);
        if (kickoff)
        {
            sideA.layoutNormal();
            activeUnit = sideA.sprites[0];
            GameWorld.initCamera(activeUnit);
            sideB.layoutNormal();
            SpritePair.setState(3);
            // On kickoff the ball is placed and then launched upward, with velY -3072 and power
            // 300.
            ball.setPosition(320, 0, 256);
            ball.removeFlag(128);
            ball.velY = -3072;
            ball.setState(5);
            ball.power = 300;
        } else
        {
            // With swapped set, sideA takes the layoutSide(true) place and the camera follows
            // sideB's first unit. Otherwise the places are reversed and the camera follows
            // activeUnit.
            if (swapped)
            {
                sideA.layoutSide(true);
                sideB.layoutSide(false);
                GameWorld.initCamera(sideB.sprites[0]);
            } else
            {
                sideA.layoutSide(false);
                sideB.layoutSide(true);
                GameWorld.initCamera(activeUnit);
            }
            SpritePair.setState(1);
        }
    }

    public static void resetUnits()
    {
        for (int i = 0; i < 2; i++)
        {
            sideA.sprites[i].enterState(0, 10);
            sideB.sprites[i].enterState(0, 10);
        }

    }

    static void switchSide(boolean homeSide, boolean runTriggers)
    {
        // resetFlags puts the ball in state 0; it is then set to state 1 and the camera centres on
        // ball.holder.
        resetFlags();
        homeDefends = homeSide;
        sideA.layoutSide(homeSide);
        sideB.layoutSide(!homeSide);
        BasketballPlayer.specialPlay = false;
        SpritePair.setState(1);
        ball.setState(1);
        GameWorld.initCamera(ball.holder);
        // At most one script starts: the first trigger that matches wins, checked in the order
        // sure-shot, then trigger 6 when homeDefends is false, then trigger 7 when it is true.
        // Each uses column 2 of the chapter's stageTable row; for example, chapter 2 starts script
        // 4.
        if (runTriggers)
        {
            if (GameWorld.homeSureShotUsed && GameScene.checkTrigger(3, 2))
            {
                ScriptRunner.startScript(StageData.stageTable[GameScene.chapterIndex][2], true);
                return;
            }
            if (!homeDefends && GameScene.checkTrigger(6, 0))
            {
                ScriptRunner.startScript(StageData.stageTable[GameScene.chapterIndex][2], true);
                return;
            }
            if (homeDefends && GameScene.checkTrigger(7, 0))
            {
                ScriptRunner.startScript(StageData.stageTable[GameScene.chapterIndex][2], true);
                return;
            }
        }
    }

    static void releaseKeys()
    {
        leftBasket.setAnim(22);
        rightBasket.setAnim(22);
    }

    /**
     * Commands are given only to units not already busy; for ball.holder this also skips anim
     * kinds 14, 8 and 17. Motion is stopped on all four units afterwards.
     */
    static void finishTurn()
    {
        if (ball.holder.animKind != 14 && ball.holder.animKind != 8 && ball.holder.animKind != 17 && !ball.holder.isBusy())
        {
            ball.holder.setCommand((byte)12);
        }
        if (!ball.holder.getTeammate().isBusy())
        {
            ball.holder.getTeammate().setCommand((byte)12);
        }
        // Both units of ball.holder.getTeam() then get command 13, with no busy check.
        ball.holder.getTeam().sprites[0].setCommand((byte)13);
        ball.holder.getTeam().sprites[1].setCommand((byte)13);
        resetAllUnits();
    }

    static void resetAllUnits()
    {
        sideA.sprites[0].stopMotion();
        sideA.sprites[1].stopMotion();
        sideB.sprites[0].stopMotion();
        sideB.sprites[1].stopMotion();
    }

    /**
     * Returns the side whose mirrored flag equals the argument. Example: with sideToggle true,
     * startTurn mirrors sideA, so getActiveSide(true) gives sideA and getActiveSide(false) gives
     * sideB.
     */
    static SpritePair getActiveSide(boolean mirrored)
    {
        if (mirrored)
        {
            if (sideA.mirrored)
            {
                return sideA;
            } else
            {
                return sideB;
            }
        }
        if (!sideA.mirrored)
        {
            return sideA;
        } else
        {
            return sideB;
        }
    }

    private static void resetFlags()
    {
        BasketballPlayer.specialPlay = false;
        GameScene.exitRequested = false;
        GameCanvas.tutorialPending = false;
        GameScene.busy = false;
        ball.setState(0);
    }

    /**
     * -1 means none. Otherwise it returns the first sprite in list order with that kind, or null.
     */
    public static Sprite findById(int i)
    {
        if (i == -1)
        {
            return null;
        }
        int j = sprites.size();
        for (int k = 0; k < j; k++)
        {
            Sprite sprite;
            if ((sprite = (Sprite)sprites.elementAt(k)).kind == i)
            {
                return sprite;
            }
        }

        return null;
    }

    static void addSprite(Sprite sprite)
    {
        sprites.addElement(sprite);
    }

    static void removeSprite(Sprite sprite)
    {
        sprites.removeElement(sprite);
    }

    static void paintSprites(Graphics g)
    {
        for (int i = 0; i < sprites.size(); i++)
        {
            ((Sprite)sprites.elementAt(i)).draw(g);
        }

    }

    static void updateSprites()
    {
        for (int i = 0; i < sprites.size(); i++)
        {
            ((Sprite)sprites.elementAt(i)).tickAnim();
        }

    }

    static void update()
    {
        // delay counts down on every call; state 6 waits until it reaches 0 or below.
        SpritePair.delay--;
        switch (SpritePair.state)
        {
        default:
            break;

        // Below chapter 10 and outside special plays, both home units gain 1 anger on every third
        // value of GameCanvas.stateTicks.
        case 2: // '\002'
            if (GameScene.chapterIndex < 10 && !BasketballPlayer.specialPlay && GameCanvas.stateTicks % 3 == 0)
            {
                sideA.sprites[0].anger++;
                sideA.sprites[1].anger++;
            }
            break;

        // State 8 lasts a single update and then becomes 0.
        case 8: // '\b'
            SpritePair.setState(0);
            break;

        // Ball contest: if both units are near, the one with the larger posY takes the ball. For
        // example, posY 120 against 100 gives it to activeUnit, and equal values give it to
        // sideB's unit. Once either unit is near, the state moves to 2.
        case 4: // '\004'
            boolean nearA = activeUnit.isNearHoopAndAnim();
            boolean nearB = sideB.sprites[0].isNearHoopAndAnim();
            if (nearA && nearB)
            {
                if (activeUnit.posY > sideB.sprites[0].posY)
                {
                    activeUnit.takeBall();
                } else
                {
                    sideB.sprites[0].takeBall();
                }
            } else
            if (nearA && !nearB)
            {
                activeUnit.takeBall();
            } else
            if (!nearA && nearB)
            {
                sideB.sprites[0].takeBall();
            }
            if (nearA || nearB)
            {
                SpritePair.setState(2);
            }
            System.out.println("zhengqiu");
            break;

        case 6: // '\006'
            if (SpritePair.delay <= 0)
            {
                switchSide(lastResult, true);
            }
            break;
        }
        // While a script runs, sprites only advance their animation. In preview only activeUnit
        // updates; otherwise every sprite updates.
        if (ScriptRunner.isRunning())
        {
            updateSprites();
        } else
        if (GameCanvas.inPreview)
        {
            activeUnit.update();
        } else
        {
            for (int i = 0; i < sprites.size(); i++)
            {
                ((Sprite)sprites.elementAt(i)).update();
            }

        }
        // Partial bubble sort by power, then depth, to order sprites for drawing
        Vector list = sprites;
        Object previous = null;
        Object current = null;
        int depthA = 0;
        int depthB = 0;
        int powerB = 0;
        int powerA = 0;
        int count = list.size();
        // Only count >> 3 passes run. With 12 sprites one pass carries the largest element to the
        // end, and with fewer than 8 nothing is sorted, so the order settles over several cycles.
        for (int pass = 0; pass < count >> 3; pass++)
        {
            for (int idx = 0; idx < count - pass - 1; idx++)
            {
                Object itemA = list.elementAt(idx);
                Object itemB = list.elementAt(idx + 1);
                if (itemA instanceof Sprite)
                {
                    Sprite sprite;
                    depthA = (sprite = (Sprite)list.elementAt(idx)).posZ;
                    powerA = sprite.power;
                }
                if (itemB instanceof Sprite)
                {
                    Sprite sprite;
                    depthB = (sprite = (Sprite)list.elementAt(idx + 1)).posZ;
                    powerB = sprite.power;
                }
                // Lower power sorts earlier, and so is drawn first; at equal power the lower posZ
                // goes first.
                if (powerB < powerA)
                {
                    list.setElementAt(itemA, idx + 1);
                    list.setElementAt(itemB, idx);
                } else
                if (powerB == powerA && depthB < depthA)
                {
                    list.setElementAt(itemA, idx + 1);
                    list.setElementAt(itemB, idx);
                }
            }

        }

    }

}
