/*
 * Runs one basketball player sprite each frame. For every unit except the controlled one, update
 * first runs a numbered AI state machine that picks commands. It then turns the pending command
 * into an animation, pushes the sprite against the tile map, and runs per-animation logic:
 * passing, shooting, dunking, stealing, blocking and rebounding. handleInput picks commands for
 * the controlled unit from key state. Ball, active unit and both sides live in SceneManager, and
 * the static fields specialPlay, lastPlay and cooldown are shared by every player. Every success
 * roll goes through rollSuccess, which clamps the rate to 10..90 and succeeds when the percentage
 * roll is at or below it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 对应功能：球员角色底层实现
public final class BasketballPlayer extends Sprite implements GameData {

    // 内部AI状态
    boolean hasBall;
    /**
     * Slot of this player in its team's two-element sprites array; getTeammate reads the other
     * slot as 1 - teammateIndex, so the value must be 0 or 1.
     */
    int teammateIndex;
    /**
     * Side this player plays for; supplies cpuControlled, the basket it attacks and the two
     * sprites, and most geometry tests mirror on team.basket.atLeftEnd.
     */
    SpritePair team;

    /**
     * Raised by 30 for a steal or a catch in match state 4, by 20 for a block, and by 15 for a
     * rebound or a made dunk; at 100 or more it unlocks command 16 and is reset to 0.
     */
    int anger;//人物怒气值

    /**
     * AI state read by update's switch, only while this unit is not SceneManager.activeUnit; state
     * 0 is the decision hub that every other state returns to.
     */
    int state;

    /**
     * Frames left in the current AI state; most states count it down each frame and hand back to
     * state 0 with enterState(0, 1) when it reaches 0.
     */
    int stateTimer;

    /**
     * Scratch holder; update keeps the 1..100 dunk-choice roll of AI state 5 in its posX.
     */
    private Slot stats;

    /**
     * Unit this player is told to mark when the CPU team splits its defence in state 0.
     */
    BasketballPlayer passTarget;

    /**
     * Frames left in animation 21 before animation 23 starts; set to 20 when command 15 starts
     * animation 19.
     */
    private int countdown;

    /**
     * Limits a steal animation (18) to one roll once the reach box overlaps the holder; cleared
     * when command 11 starts the animation.
     */
    private boolean stealAttempted;

    /**
     * Guards resolveDunk so it runs once per dunk; cleared when commands 8, 9 or 20 start a dunk
     * animation and set inside resolveDunk.
     */
    private boolean shotDone;

    /**
     * Set once the jump shot has released the ball at frame 8 so later frames of the same
     * animation only wait for its end; cleared when command 5 or 16 starts the shot.
     */
    private boolean shotReleased;

    /**
     * Set on the shooter by the first defender whose block roll is made, so only one block roll
     * happens per shot; shoot then rates the shot as interfered.
     */
    private boolean blockTried;

    /**
     * Block stat of the defender who tried; shoot subtracts it from the shooting stat, so shooting
     * 70 against block 45 gives a rate of 25.
     */
    private int blockValue;

    /**
     * True while a special shot plays; it suspends the AI of every non-active unit, blocks a new
     * command 16, and makes shoot score without a roll.
     */
    static boolean specialPlay;

    /**
     * Sprite type that launchBall spawns for the special shot; command 16 sets it to 29.
     */
    private static int lastPlay;
    /**
     * Frames handleInput ignores keys; setActionDelay sets it when the controlled unit finishes a
     * shot, steal, landing or similar action.
     */
    static int cooldown;

    public static int scoreTarget;

    /**
     * Tile ids sampled around the body box after each move, -1 while not sampled; dunkBonus is
     * added to the base dunk rate of 80 in resolveDunk.
     */
    int tileAbove, tileBelow, tileLeft, tileRight, dunkBonus;

    final void clearState() {
        this.state = 0;
        this.stateTimer = 0;
    }

    /**
     * The new state's branch in update counts the timer down; for example enterState(7, 10) keeps
     * the unit standing for 10 frames before state 7 returns to state 0.
     */
    final void enterState(int newState, int timer) {
        this.state = newState;
        this.stateTimer = timer;
    }


    /**
     * typeId indexes GameData.typeActorIds; an entry of -1 leaves the animator unset. Power starts
     * at 100 and the stats slot at posY 0.
     */
    public BasketballPlayer(int typeId) {
        this.type = typeId;
        if (GameData.typeActorIds[this.type] != -1) {
            this.animator = GameCanvas.getWorldActor(GameData.typeActorIds[this.type]);
        }
        this.animKind = 0;
        this.updateBounds();
        this.power = 100;
        this.stats = new Slot();
        this.stats.posY = 0;
    }

    /**
     * Runs three phases in order: the AI switch (non-active units only), the pending-command
     * switch that starts animations and then clears pendingCmd to -1, and finally motion, tile
     * pushback and the per-animation switch that acts on animation frames.
     */
    final void update() {
        super.update();
        // The controlled unit gets its commands from handleInput, so only the other three units
        // run the AI below.
        if (!SceneManager.activeUnit.equals(this)) {
            Slot slot = this.stats;
            // The AI only acts while the match is active and the ball is not in state
            // 2. The unit must be in a standing or moving animation (0–3, 24, 25). The scene must
            // not be exiting and no special play may be running.
            if (SpritePair.isActive() && SceneManager.ball.ballState != 2
                    && (this.animKind == 0 || this.animKind == 2 || this.animKind == 1 || this.animKind == 3 || this.animKind == 24 || this.animKind == 25)
                    && !GameScene.exitRequested && !specialPlay) {
                // Slot.count grows by 1 per AI frame for the human team. For the
                // CPU team it grows by 2 with the ball or 3 without.
                if (!this.team.cpuControlled) {
                    Slot.count++;
                } else if (this.team.cpuControlled) {
                    if (this.hasBall) {
                        Slot.count += 2;
                    } else {
                        Slot.count += 3;
                    }
                }

                // Each branch either waits out stateTimer or issues commands and picks the next
                // state; the commands take effect further down in this same update call.
                switch (this.state) {
                    case 0:
                        // Match states 3 and 4 park the unit in state 15, which returns to state 0
                        // as soon as the match leaves state 4.
                        if (SpritePair.state == 3 || SpritePair.state == 4) {
                            this.enterState(15,10);
                            break;
                        }


                        // Match state 1 stops the CPU team's ball carrier briefly and sends it
                        // to state 1, where it queues command 3 once the timer expires. Everyone
                        // else idles in state 7.
                        if (SpritePair.state == 1) {
                            if (this.team.cpuControlled) {
                                this.resetMotion();
                                if (this.hasBall) {
                                    this.enterState(1,10);
                                } else {
                                    this.enterState(7,10);
                                }
                            } else {
                                this.enterState(7,10);
                            }

                            break;
                        }

                        // Once the match-state checks pass, any leftover timer keeps the unit
                        // standing still with command 0 until it runs out.
                        if (this.stateTimer > 0) {
                            this.stateTimer--;
                            this.setCommand((byte) 0);
                            break;
                        }

                        // Neither this unit nor its teammate holds the ball. Checks run in order:
                        // contest a shooter, chase a loose ball, leave the attacking half, then
                        // take up a marking assignment.
                        if (!this.hasBall && !this.getTeammate().hasBall) {
                            // State 21 moves the unit beside the shooter and jumps with command 6
                            // once it is close, which lets animation 30 try a block.
                            if (SceneManager.ball.holder != null && SceneManager.ball.holder.isShootingState()) {
                                this.enterState(21,10);
                                break;
                            }

                            // For ball states 3 and 4, state 23 ends the chase on its next frame
                            // and hands back here.
                            if (SceneManager.ball.ballState == 6 || SceneManager.ball.ballState == 3 || SceneManager.ball.ballState == 4 || SceneManager.ball.ballState == 0) {
                                this.enterState(23,10);
                                break;
                            }

                            // Here the own half is the half holding the basket this team attacks;
                            // state 10 walks the unit out of it.
                            if (this.isOnOwnHalf()) {
                                this.enterState(10,10);
                                break;
                            }

                            // The CPU team splits the defence. The player farther from the
                            // controlled unit marks that unit's teammate, and the nearer one marks
                            // the controlled unit itself.
                            if (this.team.cpuControlled) {
                                if (this.distanceSquaredTo(SceneManager.activeUnit) > this.getTeammate().distanceSquaredTo(SceneManager.activeUnit)) {
                                    this.getTeammate().enterState(2,20);
                                    this.getTeammate().passTarget = SceneManager.activeUnit;
                                    this.enterState(22,20);
                                    this.passTarget = SceneManager.activeUnit.getTeammate();
                                } else {
                                    this.enterState(2,20);
                                    this.passTarget = SceneManager.activeUnit;
                                    this.getTeammate().enterState(22,20);
                                    this.getTeammate().passTarget = SceneManager.activeUnit.getTeammate();
                                }

                                break;
                            }

                            // An AI unit on the human team with no ball goes to state 12 and waits
                            // near the far end.
                            this.enterState(12,20);
                            break;
                        }

                        // The CPU ball carrier tries these in order: special shot at full anger,
                        // dunk near the hoop (state 5), a shot on the attacking half, a pass when
                        // the teammate is nearer the basket and over 50 units away (2500 is 50
                        // squared), else a drive (state 8). 1521 is 39 squared, so at 35 units
                        // (1225) it shoots even from beyond the arc.
                        if (this.hasBall) {
                            if (this.team.cpuControlled) {
                                if (this.anger >= 100) {
                                    System.out.println(new StringBuffer("anger:").append(this.anger).toString());
                                    this.anger = 0;
                                    this.enterState(9,5);
                                } else if (this.isNearDefender()) {
                                    this.enterState(5,5);
                                } else if (this.isOnOwnHalf() && (this.distanceToBasketSquared() <= 1521 || !this.isBeyondArc())) {
                                    this.enterState(6,5);
                                } else if (this.distanceToBasketSquared() > this.getTeammate().distanceToBasketSquared() && this.distanceSquaredTo(this.getTeammate()) > 2500) {
                                    // Command 3 starts pass animation 9, and state 3 just waits
                                    // out the 50 frames while the pass plays.
                                    this.enterState(3,50);
                                    this.setCommand((byte) 3);
                                } else {
                                    this.enterState(8,50);
                                }
                            }

                            // An AI unit on the human team holding the ball takes none of these
                            // branches and stays in state 0.
                            break;
                        }

                        // With the teammate holding the ball, the unit either moves toward the
                        // team basket in state 11 or, outside its half, walks toward one end
                        // directly.
                        if (this.isOnOwnHalf()) {
                            this.enterState(11,20);
                        } else {
                            // Command 1 keeps the walking animation; setMoveSpeed gives a positive
                            // velX, so it is negated to walk left when the basket is at the left
                            // end.
                            this.setCommand((byte) 1);
                            if (!this.isOnOwnHalf()) {
                                this.setMoveSpeed();
                                this.velZ = 0;
                                if (this.team.basket.atLeftEnd) {
                                    this.velX = -this.velX;
                                    this.facing = 3;
                                } else {
                                    this.facing = 2;
                                }
                            }
                        }
                        break;
                    // Same effect as the pass key in match state 1 in handleInput: once the timer
                    // ends the holder passes and the match moves to state 2.
                    case 1:
                        if (this.stateTimer > 0) {
                            this.stateTimer--;
                            this.setCommand((byte) 0);
                        } else if (this.hasBall) {
                            this.setCommand((byte) 3);
                            this.enterState(3,50);
                            SpritePair.setState(2);
                            SceneManager.resetUnits();
                        } else {
                            this.setCommand((byte) 0);
                        }
                        break;
                    // Marking: passTo returns false once the unit is beside the target or near a
                    // basket, and the unit then stops and starts steal command 11, holding in
                    // state 7 for 2 frames.
                    case 2:
                        if (this.stateTimer > 0) {
                            this.stateTimer--;
                            if (!this.passTo(SceneManager.activeUnit)) {
                                this.resetMotion();
                                this.setCommand((byte) 11);
                                this.enterState(7,2);
                                break;
                            }

                            this.setCommand((byte) 1);
                        } else {
                            this.enterState(0, 1);
                        }

                        break;
                    case 3:
                        if (this.stateTimer > 0) {
                            this.stateTimer--;
                        } else {
                            this.enterState(0, 1);
                        }

                        break;
                    // Runs toward the ball each frame until tryGrabBall succeeds or the timer
                    // ends; the CPU then picks a dunk choice near the hoop (state 5) or waits in
                    // state 3.
                    case 4:
                        if (this.stateTimer > 0) {
                            this.stateTimer--;
                            this.setCommand((byte) 1);
                            this.faceBall();
                            if (this.tryGrabBall()) {
                                if (!this.team.cpuControlled) {
                                    switchControl();
                                    GameWorld.setFocusTarget(SceneManager.activeUnit);
                                    this.enterState(0, 10);
                                } else if (this.isNearDefender()) {
                                    this.enterState(5,10);
                                } else {
                                    this.enterState(3,10);
                                }
                            }
                        } else {
                            this.enterState(0, 1);
                        }

                        break;
                    // The 1..100 roll splits dunk types: under 40 gives command 20 (animation 35),
                    // 40..69 gives command 8 (animation 12), the rest command 9 (animation 15); a
                    // roll of 55 gives command 8. handleInput uses the same split.
                    case 5:
                        if (this.stateTimer > 0) {
                            this.stateTimer--;
                        } else {
                            slot.posX = ResourceLoader.randomInRange(1, 100);
                            if (slot.posX < 40) {
                                this.setCommand((byte) 20);
                            } else if (slot.posX < 70) {
                                this.setCommand((byte) 8);
                            } else {
                                this.setCommand((byte) 9);
                            }

                            this.enterState(0, 1);
                        }

                        break;
                    // Command 5 starts the jump shot, and the short state 7 wait keeps the unit
                    // idle while it plays.
                    case 6:
                        if (this.stateTimer > 0) {
                            this.stateTimer--;
                        } else {
                            this.setCommand((byte) 5);
                            this.enterState(7,2);
                        }

                        break;
                    case 7:
                        if (this.stateTimer > 0) {
                            this.stateTimer--;
                            this.setCommand((byte) 0);
                        } else {
                            this.enterState(0, 0);
                        }

                        break;
                    case 8:
                        if (this.stateTimer > 0) {
                            this.setCommand((byte) 1);
                            // State 8 keeps the unit moving toward the team basket while more than
                            // about 100 units away. On arrival it chooses a pass (state 3) or a
                            // shot (state 6). A pass needs the teammate at least 50 units away,
                            // outside its own half, and a 50% roll to pass.
                            if (!this.moveNear(this.team.basket, 100)) {
                                if (this.distanceSquaredTo(this.getTeammate()) >= 2500 && !this.getTeammate().isOnOwnHalf() && ResourceLoader.randomPercent() < 50) {
                                    this.enterState(3,0);
                                } else {
                                    this.enterState(6,0);
                                }
                            }

                            // The timer is counted down after the move check, so a pass or shot
                            // chosen above keeps its timer of 0.
                            this.stateTimer--;
                        } else {
                            this.enterState(0, 1);
                        }

                        break;
                    // Command 16 starts the special shot; state 0 then waits 50 frames before
                    // deciding again.
                    case 9:
                        if (this.stateTimer > 0) {
                            this.stateTimer--;
                        } else {
                            this.setCommand((byte) 16);
                            this.enterState(0, 50);
                        }

                        break;
                    // Walks straight away from this team's basket until it leaves that half, then
                    // switches to state 12; the direction is the reverse of the walk chosen in
                    // state 0.
                    case 10:
                        if (this.stateTimer > 0) {
                            this.setCommand((byte) 1);
                            boolean moved = false;
                            if (!this.isOnOwnHalf()) {
                                moved = true;
                            } else {
                                this.setMoveSpeed();
                                this.velZ = 0;
                                if (this.team.basket.atLeftEnd) {
                                    this.facing = 2;
                                } else {
                                    this.velX = -this.velX;
                                    this.facing = 3;
                                }
                            }

                            if (moved) {
                                this.enterState(12,1);
                            }
                        } else {
                            this.enterState(0, 1);
                        }

                        break;
                    case 11:
                        if (this.stateTimer > 0) {
                            this.stateTimer--;
                            this.setCommand((byte) 1);
                            if (!this.moveNear(this.team.basket, 35)) {
                                this.enterState(13,10);
                            }
                        } else {
                            this.enterState(0, 1);
                        }

                        break;
                    // Walks to a point near the far end (x 553 or 90) at depth 256. The stop
                    // radius is 10 plus a jitter from randomInRange(-5, -1), so it stops a few
                    // units short; it then watches the ball in state 13.
                    case 12:
                        if (this.stateTimer > 0) {
                            this.stateTimer--;
                            this.setCommand((byte) 1);
                            int targetX;
                            if (this.team.basket.atLeftEnd) {
                                targetX = 553;
                            } else {
                                targetX = 90;
                            }
                            int dx = targetX - this.posX;
                            int dz = 256 - this.posZ;
                            int jitter = ResourceLoader.randomInRange(-5, -1);
                            boolean moving;
                            if (dx * dx + dz * dz <= (jitter + 10) * (jitter + 10)) {
                                moving = false;
                            } else {
                                this.setMoveSpeed();
                                if (dx < 0) {
                                    this.velX = -this.velX;
                                }
                                // The depth speed is a fixed-point value. When the remaining z gap
                                // is smaller than one step (velZ >> 8), z motion stops so the
                                // unit does not oscillate.
                                if (Math.abs(dz) < this.velZ >> 8) {
                                    this.velZ = 0;
                                } else if (dz < 0) {
                                    this.velZ = -this.velZ;
                                }
                                moving = true;
                            }

                            if (!moving) {
                                this.enterState(13,10);
                            }
                        } else {
                            this.enterState(0, 1);
                        }

                        break;
                    // Standing in place facing the ball until the timer ends.
                    case 13:
                        if (this.stateTimer > 0) {
                            this.stateTimer--;
                            this.setCommand((byte) 0);
                            this.faceToward(SceneManager.ball);
                        } else {
                            this.enterState(0, 1);
                        }

                        break;
                    // In match state 4 only the first sprite of sideB acts, jumping with command
                    // 10 and clearing tutorialPending; every other unit just waits.
                    case 15:
                        if (SpritePair.state == 4) {
                            if (SceneManager.sideB.sprites[0].equals(this)) {
                                this.setCommand((byte) 10);
                                GameCanvas.tutorialPending = false;
                            }
                        } else {
                            this.enterState(0, 1);
                        }

                        break;
                    // Idle standing with a timer, like state 7.
                    case 20:
                        if (this.stateTimer > 0) {
                            this.stateTimer--;
                            this.setCommand((byte) 0);
                        } else {
                            this.enterState(0, 1);
                        }

                        break;
                    // Follows the shooter while it stays in a shooting animation; once passTo
                    // reports it is beside the shooter, it jumps with command 6 and then waits 4
                    // frames in state 7.
                    case 21:
                        if (this.stateTimer > 0) {
                            this.stateTimer--;
                            if (SceneManager.ball.holder.isShootingState()) {
                                if (!this.passTo(SceneManager.ball.holder)) {
                                    this.setCommand((byte) 6);
                                    this.enterState(7,4);
                                }
                            }
                        } else {
                            this.enterState(0, 1);
                        }

                        break;
                    // Same as state 2, but marks the controlled unit's teammate and stops without
                    // a steal attempt.
                    case 22:
                        if (this.stateTimer > 0) {
                            this.stateTimer--;
                            if (!this.passTo(SceneManager.activeUnit.getTeammate())) {
                                this.resetMotion();
                                this.setCommand((byte) 0);
                                this.enterState(7,1);
                                break;
                            }

                            this.setCommand((byte) 1);
                        } else {
                            this.enterState(0, 1);
                        }

                        break;
                    case 23:
                        // Ball states 0 and 6 are the loose-ball states the unit chases. Any other
                        // value ends the chase.
                        if (SceneManager.ball.ballState != 0 && SceneManager.ball.ballState != 6) {
                            this.enterState(0, 1);
                        } else {
                            this.faceBall();
                            this.setCommand((byte) 1);
                        }

                        break;
                    default:
                        break;
                }
            }
        }

        // commandReady goes true before the command is consumed; resetAnimLaunch sets it false
        // together with command 4.
        commandReady = true;
        // Each case checks animKind first, so the same command repeated on later frames does not
        // restart its animation.
        switch (this.pendingCmd) {
            case 0:
                // Stop: standing animation 1 with the ball, 0 without.
                this.resetMotion();
                if (this.hasBall) {
                    if (this.animKind != 1) {
                        this.setAnim(1);
                    }
                } else if (this.animKind != 0) {
                    this.setAnim(0);
                }
                break;
            // Walk: animation 3 with the ball, 2 without; the velocity comes from whoever issued
            // the command.
            case 1:
                if (this.hasBall) {
                    if (this.animKind != 3) {
                        this.setAnim(3);
                    }
                } else if (this.animKind != 2) {
                    this.setAnim(2);
                }
                break;
            case 2:
                if (this.animKind != 4) {
                    this.setAnim(4);
                }
                break;
            // Pass: animation 9 releases the ball to the teammate at frame 2, handled in the
            // animation switch below.
            case 3:
                if (this.hasBall && this.animKind != 9) {
                    this.setAnim(9);
                    this.resetMotion();
                }
                break;
            // Receive: face the teammate and play animation 5, which takes the ball when it ends.
            case 4:
                if (this.animKind != 5) {
                    this.faceToward(this.getTeammate());
                    this.resetMotion();
                    this.setAnim(5);
                }
                break;
            case 5:
            // Jump shot; animations 31 and 32 are used inside isInPaintArea, split at depth 213,
            // and 11 everywhere else. The shot and block fields are reset so each shot gets a
            // fresh release and block roll.
            case 16:
                if (this.hasBall) {
                    this.shotReleased = false;
                    this.blockTried = false;
                    this.blockValue = 0;
                    if (this.isInPaintArea()) {
                        if (this.posZ <= 213) {
                            if (this.animKind != 31) {
                                this.setAnim(31);
                            }
                        } else if (this.animKind != 32) {
                            this.setAnim(32);
                        }
                    } else if (this.animKind != 11) {
                        this.setAnim(11);
                    }

                    this.resetMotion();
                    this.faceToward(this.team.basket);
                    SceneManager.ball.setAnim(5);
                    SceneManager.ball.hoop = this.team.basket;
                    // Command 16 also marks the special play, sets lastPlay to 29 for launchBall,
                    // records whether the shot is from beyond the arc, and moves the camera onto
                    // this player.
                    if (this.pendingCmd == 16) {
                        this.getStat(11);
                        if (!specialPlay) {
                            ResourceLoader.randomInRange(0, GameData.skillIds.length);
                            specialPlay = true;
                            lastPlay = 29;
                            SceneManager.ball.threePointer = this.isBeyondArc();
                            GameWorld.setFocusTarget(this);
                        }
                    }
                }
                break;
            // posY below 0 is airborne, so a negative velY starts a jump in animation 30, where
            // landing, catches, rebounds and blocks are checked.
            case 6:
                if (this.animKind != 30) {
                    this.resetMotion();
                    this.velY = -3072;
                    this.setAnim(30);
                }
                break;
            case 7:
            case 14:
            case 19:
            case 33:
            default:
                break;
            // Commands 8, 9 and 20 start the three dunk sequences (animations 12, 15 and 35); each
            // clears shotDone so its resolveDunk can run once.
            case 8:
                if (this.animKind != 12) {
                    this.shotDone = false;
                    SceneManager.ball.hoop = this.team.basket;
                    this.faceToward(this.team.basket);
                    this.setAnim(12);
                }
                break;
            case 9:
                if (this.animKind != 15) {
                    this.shotDone = false;
                    SceneManager.ball.hoop = this.team.basket;
                    this.faceToward(this.team.basket);
                    this.setAnim(15);
                }
                break;
            // A smaller jump into animation 30, used for the jump of match state 4.
            case 10:
                if (this.animKind != 30) {
                    this.setAnim(30);
                    this.setVelocity(0, -1280, 0);
                }
                break;
            case 11:
                if (this.animKind != 18) {
                    this.stealAttempted = false;
                    this.resetMotion();
                    this.setAnim(18);
                }
                break;
            // getTeam returns sideA for a CPU-controlled player and sideB otherwise, and the unit
            // faces that side's first sprite.
            case 12:
                if (this.animKind != 24) {
                    this.faceToward(this.getTeam().sprites[0]);
                    this.setAnim(24);
                }
                break;
            case 13:
                if (this.animKind != 25) {
                    this.setAnim(25);
                }
                break;
            // Knocked-down sequence used on a player who was robbed or blocked; countdown sets how
            // long animation 21 lasts.
            case 15:
                if (this.animKind != 19) {
                    this.countdown = 20;
                    this.resetMotion();
                    this.setAnim(19);
                }
                break;
            case 20:
                if (this.animKind != 35) {
                    this.shotDone = false;
                    SceneManager.ball.hoop = this.team.basket;
                    this.faceToward(this.team.basket);
                    this.resetMotion();
                    this.setAnim(35);
                }
        }

        // Clearing pendingCmd here means a command lasts one update unless it is issued again.
        this.pendingCmd = -1;
        this.advanceMotion();
        // Tile pushback is skipped during the shooting animations 11, 31 and 32.
        if (!this.isShootingState()) {
            this.tileAbove = -1;
            this.tileLeft = -1;
            this.tileRight = -1;
            this.tileBelow = -1;
            this.updateBounds();
            // The body box is grown by 1 on each side, and the tiles are sampled 16 units wide, so
            // a coordinate maps to tile index coordinate / 16.
            int left = this.bodyBox[0] - 1;
            int right = this.bodyBox[2] + 1;
            int top = this.bodyBox[1] - 1;
            int bottom = this.bodyBox[3] + 1;
            int cx = this.posX;
            // Sample row three quarters down the box; a box from 100 to 140 gives 100 + 30 = 130,
            // tile row 8.
            int centerY = this.bodyBox[1] + 3 * (this.bodyBox[3] - this.bodyBox[1]) / 4;
            TileMap.getTile(cx / 16, centerY / 16);
            this.tileAbove = TileMap.getTile(cx / 16, top / 16);
            TileMap.getTile(cx / 16, top / 16 + 1);
            TileMap.getTile(left / 16, top / 16);
            TileMap.getTile(right / 16, top / 16);
            this.tileBelow = TileMap.getTile(cx / 16, bottom / 16);
            TileMap.getTile(cx / 16, bottom / 16 - 1);
            TileMap.getTile(left / 16, bottom / 16);
            TileMap.getTile(right / 16, bottom / 16);
            this.tileLeft = TileMap.getTile(left / 16, centerY / 16);
            TileMap.getTile(left / 16 + 1, centerY / 16);
            this.tileRight = TileMap.getTile(right / 16, centerY / 16);
            TileMap.getTile(right / 16 - 1, centerY / 16);
            left = this.bodyBox[0] - 1;
            right = this.bodyBox[2] + 1;
            top = this.bodyBox[1] - 1;
            bottom = this.bodyBox[3] + 1;
            // The pushback below acts only when exactly one of the two opposite tiles reads 0;
            // with both 0 or both non-zero the position is left alone.
            boolean firstFree = this.tileAbove == 0;
            boolean secondFree = this.tileBelow == 0;
            int padding;
            // push the sprite out of the tile on the blocked side only
            if (!firstFree || !secondFree) {
                if (firstFree) {
                    // With only the tile above reading 0, posZ grows until the top edge passes the
                    // next 16-unit boundary: a top of 37 gives 16 - 5 + 1 = 12, moving it to 49.
                    padding = 16 - top % 16;
                    ++padding;
                    this.posZ += padding;
                } else if (secondFree) {
                    // With only the tile below reading 0, posZ shrinks to bring the bottom edge
                    // just under its 16-unit boundary: a bottom of 70 gives 6 + 1 = 7, moving it
                    // to 63.
                    padding = bottom % 16 + 1;
                    this.posZ -= padding;
                }
            }

            this.updateBounds();
            firstFree = this.tileLeft == 0;
            secondFree = this.tileRight == 0;
            if (!firstFree || !secondFree) {
                if (firstFree) {
                    // A left edge of 37 gives 16 - (53 % 16) - 1 = 10, so posX grows by 10 and the
                    // edge reaches 47.
                    padding = left + 16;
                    padding = 16 - padding % 16;
                    --padding;
                    this.posX += padding;
                } else if (secondFree) {
                    // A right edge of 70 gives 70 % 16 + 1 = 7, so posX shrinks by 7 and the edge
                    // reaches 63.
                    padding = right % 16 + 1;
                    this.posX -= padding;
                }
            }
        }


        this.updateBounds();
        // Per-animation logic, run after movement so frame checks see this frame's position;
        // branches that return skip the remaining cases.
        switch (this.animKind) {
            case 2:
                // Walking without the ball picks up a loose ball on contact.
                this.tryGrabBall();
                if (this.isAnimDone()) {
                    this.playNextAnim();
                    return;
                }
                break;
            case 4:
                if (this.isAnimDone()) {
                    this.playNextAnim();
                    return;
                }
                break;
            case 5:
                // Receive done: the player takes the ball, the ball is moved onto it, and the AI
                // restarts from state 0.
                if (this.isAnimDone()) {
                    this.setAnim(1);
                    this.takeBall();
                    SceneManager.ball.copyPositionFrom(this);
                    this.enterState(0, 1);
                    return;
                }
                break;
            case 6:
            case 7:
                // Airborne fall: landing with a downward velocity snaps posY to the floor and
                // plays animation 8.
                this.accel = 256;
                if (this.posY >= 0 && this.velY > 0) {
                    this.resetMotion();
                    this.posY = 0;
                    this.setAnim(8);
                    return;
                }

                if (this.isAnimDone()) {
                    this.playNextAnim();
                    return;
                }
                break;
            case 8:
                this.accel = 768;
                if (this.posY >= 0) {
                    this.posY = 0;
                    this.setCommand((byte) 0);
                    return;
                }
                break;
            case 9:
                // At frame 2 of the pass the ball goes into state 2 toward the teammate; ball
                // state 2 also suspends all AI at the top of update until the pass ends.
                if (this.frameTick == 2) {
                    if (this.hasBall) {
                        this.getTeammate().setCommand((byte) 0);
                        this.faceToward(this.getTeammate());
                        SceneManager.ball.setState(2);
                        SceneManager.ball.receiver = this.getTeammate();
                        GameWorld.setFocusTarget(SceneManager.ball);
                        SceneManager.ball.removeFlag(128);
                        SceneManager.ball.copyPositionFrom(this);
                        SceneManager.ball.launch(this.getTeammate(), 0);
                        this.hasBall = false;
                        return;
                    }
                } else if (this.isAnimDone()) {
                    this.playNextAnim();
                    return;
                }
                break;
            case 11:
            case 31:
            case 32:
                // Before frame 8, or after the release, the shot just plays out; on its end
                // setActionDelay adds a 2-frame pause.
                if (this.frameTick < 8 || this.shotReleased) {
                    if (this.isAnimDone()) {
                        this.playNextAnim();
                        this.setActionDelay(2);
                        return;
                    }
                    break;
                }

                if (!this.shotReleased) {
                    this.shotReleased = true;
                    // A special play releases nothing here: it switches the background scene,
                    // flags the player and ball with 256, and spawns effect type 28 above the
                    // player, leaving the scoring to the special-shot sprite.
                    if (specialPlay) {
                        BackgroundScene.setSceneState(3);
                        this.addFlag(256);
                        SceneManager.ball.addFlag(256);
                        Sprite.resetAll();
                        this.hasBall = false;
                        this.spawnFrom(28, 0, -60);
                        Sprite.lastSpawned.addFlag(256);
                        System.out.println(new StringBuffer("施放技能：").append(TextUtil.getString(433 + this.playerId)).toString());
                        return;
                    }

                    // shoot receives the player's own position as the target and then nudges the
                    // aim point by facing.
                    this.shoot(this.posX, this.posZ);
                    this.hasBall = false;
                    System.out.println(new StringBuffer("投篮：").append(TextUtil.getString(433 + this.playerId)).toString());
                    return;
                }
                break;
            case 12:
            case 13:
            case 14:
                if (this.animKind == 12) {
                    if (this.isAnimDone()) {
                        // End of the dunk wind-up: aim at the rim point (40 or 603, height -85,
                        // depth 256), the same points distanceToBasketSquared measures from.
                        if (this.team.basket.atLeftEnd) {
                            this.aimAt(40, -85, 256, 2048);
                        } else {
                            this.aimAt(603, -85, 256, 2048);
                        }

                        this.playNextAnim();
                        SceneManager.ball.threePointer = false;
                        return;
                    }
                } else if (this.animKind == 13) {
                    // The dunk approach counts shotTimer down, then jumps toward the rim at x 55 or
                    // 588 and passes to animation 14.
                    --this.shotTimer;
                    if (this.shotTimer <= 0) {
                        this.resetMotion();
                        if (this.team.basket.atLeftEnd) {
                            this.setPosition(55, -50 + this.getHeightOffset(), 256);
                        } else {
                            this.setPosition(588, -50 + this.getHeightOffset(), 256);
                        }

                        this.setAnim(14);
                        Sprite.resetAll();
                        this.hasBall = false;
                        return;
                    }
                } else if (this.animKind == 14) {
                    if (this.isAnimDone()) {
                        SceneManager.ball.resolveShot();
                        this.playNextAnim();
                        return;
                    }

                    // resolveDunk runs at frame 3 of the slam, once thanks to shotDone; the ball's
                    // own resolveShot waits for the animation to end.
                    if (this.frameTick == 3 && !this.shotDone) {
                        Sprite.resetAll();
                        this.resolveDunk();
                        return;
                    }
                }
                break;
            case 15:
            case 16:
            case 17:
                if (this.animKind == 15 && this.isAnimDone()) {
                    if (this.team.basket.atLeftEnd) {
                        this.aimAt(40, -85, 256, 2048);
                    } else {
                        this.aimAt(603, -85, 256, 2048);
                    }

                    this.playNextAnim();
                    SceneManager.ball.threePointer = false;
                }

                if (this.animKind == 16) {
                    --this.shotTimer;
                    // Uses shotTimer < 0 where animation 13 uses <= 0, so this approach lasts one
                    // frame longer.
                    if (this.shotTimer < 0) {
                        this.resetMotion();
                        if (this.team.basket.atLeftEnd) {
                            this.setPosition(55, -50 + this.getHeightOffset(), 256);
                        } else {
                            this.setPosition(588, -50 + this.getHeightOffset(), 256);
                        }

                        this.setAnim(17);
                        Sprite.resetAll();
                        this.hasBall = false;
                        return;
                    }
                } else if (this.animKind == 17) {
                    if (this.isAnimDone()) {
                        SceneManager.ball.resolveShot();
                        this.playNextAnim();
                        return;
                    }

                    if (this.frameTick == 1 && !this.shotDone) {
                        Sprite.resetAll();
                        this.resolveDunk();
                        return;
                    }
                }
                break;
            case 18:
                if (this.isAnimDone()) {
                    this.playNextAnim();
                    this.setActionDelay(2);
                    return;
                }

                // Steal logic runs every frame of animation 18 until a roll happens or the
                // animation ends; the roll is taken only once the reach box overlaps the holder's
                // body box.
                BasketballPlayer holder = SceneManager.ball.holder;
                boolean stolen;
                if (!this.stealAttempted) {
                    // In human-controlled mode the CPU team can never steal. A tutorial steal
                    // always succeeds and clears the tutorial flag.
                    if (GameCanvas.tutorialActive && this.team.cpuControlled) {
                        stolen = false;
                    } else if (GameCanvas.tutorialActive && GameCanvas.tutorialSureHit) {
                        System.out.println("教学抢断：必定成功！");
                        GameCanvas.dirtyFlag = false;
                        GameCanvas.tutorialSureHit = false;
                        stolen = true;
                    } else if (this.hasBall || holder.isBusy()) {
                        stolen = false;
                    } else if (!holder.isShootingState() && ResourceLoader.rectsIntersect(this.reachBox, holder.bodyBox)) {
                        this.stealAttempted = true;
                        int roll = ResourceLoader.randomPercent();
                        // Steal stat minus the holder's dribble stat, clamped by rollSuccess; 60
                        // against 75 gives -15, raised to the 10% floor.
                        int rate = this.getStat(1) - holder.getStat(2);
                        System.out.println((new StringBuffer("抢断：")).append(this.getStat(1)).append("||运球：").append(holder.getStat(2)).append("||roll：").append(roll).toString());
                        if (this.rollSuccess(roll, rate)) {
                            stolen = true;
                        } else {
                            // A failed roll spawns effect type 27 on the holder.
                            holder.spawnFrom(27, 1, 0);
                            Sprite.lastSpawned.removeFlag(1);
                            stolen = false;
                        }
                    } else {
                        stolen = false;
                    }
                } else {
                    stolen = false;
                }

                // takeBall does not clear the old holder, so it is cleared here first; the robbed
                // holder is knocked down with command 15 and the thief stands still for 5 AI
                // frames.
                if (stolen) {
                    BasketballPlayer holder1 = SceneManager.ball.holder;
                    if (holder1.hasBall) {
                        this.anger += 30;
                        holder1.setCommand((byte) 15);
                        holder1.hasBall = false;
                        this.takeBall();
                        holder1.spawnFrom(27, 0, 0);
                        Sprite.lastSpawned.removeFlag(1);
                        Sprite.lastSpawned.posY -= 30;
                        this.enterState(0, 5);
                        this.setCommand((byte) 0);
                        this.resetMotion();
                        this.spawnFrom(17, 0, -60);
                        System.out.println("抢球成功！！！！");
                    }

                    return;
                }

                break;
            case 19:
                this.accel = 768;
                if (this.isAnimDone()) {
                    this.playNextAnim();
                    return;
                }
                break;
            case 20:
                if (this.posY < 0) {
                    this.accel = 768;
                    return;
                }

                this.posY = 0;
                this.resetMotion();
                this.setAnim(21);
                return;
            case 21:
                --this.countdown;
                if (this.countdown < 0) {
                    this.setAnim(23);
                    return;
                }
                break;
            case 30:
                this.accel = 768;
                // Landing ends the jump with a 4-frame delay; in match state 4 a landing without a
                // catch also moves the match to state 2.
                if (this.posY >= 0 && this.velY > 0) {
                    this.posY = 0;
                    this.setCommand((byte) 0);
                    this.setActionDelay(4);
                    if (SpritePair.state == 4) {
                        SpritePair.setState(2);
                        return;
                    }
                    break;
                }

                // In match state 4 a jumper within 20 units of the ball (400 is 20 squared)
                // catches it and play resumes in match state 2.
                if (SpritePair.state == 4) {
                    if (this.isNearHoopAndAnim()) {
                        this.anger += 30;
                        this.setAnim(34);
                        this.takeBall();
                        SceneManager.swapped = !this.team.cpuControlled;
                        SpritePair.setState(2);
                        return;
                    }

                    if (this.isAnimDone()) {
                        this.playNextAnim();
                        return;
                    }
                    break;
                }

                Ball target = SceneManager.ball;
                boolean rebounded;
                // A rebound counts when the ball is in state 6, shotScores is not set, and
                // the ball is within 25 units (625 is 25 squared).
                if (SceneManager.ball.ballState == 6 && !Ball.shotScores && this.distanceSquaredTo(target) < 625) {
                    System.out.println((new StringBuffer("抢板成功！")).append(TextUtil.getString(433 + this.playerId)).toString());
                    rebounded = true;
                } else {
                    rebounded = false;
                }

                if (rebounded) {
                    this.takeBall();
                    this.setAnim(34);
                    this.anger += 15;
                    this.spawnFrom(17, 0, -60);
                    return;
                }

                // Block check. It needs a shooter in a shooting animation between frames 3 and 7,
                // a jump reach (getHeight(2) - posY) at least the shooter's getHeight(3), a
                // distance under 45 units (2025 is 45 squared), and no earlier try on this shot.
                BasketballPlayer holder2 = SceneManager.ball.holder;
                boolean blocked;
                if (holder2.isShootingState()) {
                    if (holder2.frameTick >= 7 && GameCanvas.tutorialSureHit && GameCanvas.tutorialActive) {
                        System.out.println("教学盖帽：必定成功！");
                        this.faceToward(holder2);
                        GameCanvas.dirtyFlag = false;
                        GameCanvas.tutorialSureHit = false;
                        blocked = true;
                    } else if (!holder2.blockTried && this.animKind == 30) {
                        if (holder2.frameTick < 3 || holder2.frameTick > 7) {
                            blocked = false;
                        } else if (this.getHeight(2) - this.posY < holder2.getHeight(3)) {
                            System.out.println("--block--防守球员高度：" + (this.getHeight(2) - this.posY));
                            System.out.println("--block--投篮球员高度：" + holder2.getHeight(3));
                            blocked = false;
                        } else if (this.distanceSquaredTo(holder2) < 2025) {
                            holder2.blockTried = true;
                            // Recording the try on the shooter stops other defenders from rolling,
                            // and also lowers that shot's make rate in shoot even when the block
                            // roll fails.
                            holder2.blockValue = this.getStat(6);
                            int roll = ResourceLoader.randomPercent();
                            int blockStat = this.getStat(6);
                            int shootStat = holder2.getStat(4);
                            if (holder2.isBeyondArc()) {
                                shootStat = holder2.getStat(3);
                            }
                            System.out.println("判断是否被帽：data_block" + blockStat + "|data_shoot:" + shootStat);
                            // Block minus shooting stat, for example 50 against 65 gives -15 and
                            // so the 10% floor; a three-point shooter is rated with stat 3, others
                            // with stat 4.
                            int rate = blockStat - shootStat;
                            if (this.rollSuccess(roll, rate)) {
                                System.out.println("被帽了：被帽概率：" + rate + "|roll:" + roll);
                                blocked = true;
                            } else {
                                blocked = false;
                            }
                        } else {
                            blocked = false;
                        }
                    } else {
                        blocked = false;
                    }
                } else {
                    blocked = false;
                }

                // The blocked shooter is lifted by the blocker's height and knocked down, the ball
                // goes to state 1, and the blocker takes it.
                if (blocked) {
                    BasketballPlayer holder3 = SceneManager.ball.holder;
                    holder3.setCommand((byte) 15);
                    holder3.posY = -this.getHeight(0);
                    holder3.hasBall = false;
                    SceneManager.ball.setState(1);
                    this.setAnim(34);
                    this.anger += 20;
                    this.takeBall();
                    this.spawnFrom(17, 0, -60);
                    return;
                }

                if (this.isAnimDone()) {
                    this.playNextAnim();
                    return;
                }
                break;
            case 34:
                // Landing after a catch, rebound or block gives a 4-frame delay.
                this.accel = 768;
                if (this.posY >= 0 && this.velY > 0) {
                    this.posY = 0;
                    this.setCommand((byte) 0);
                    this.setActionDelay(4);
                    return;
                }
                break;
            case 35:
                if (this.isAnimDone()) {
                    if (this.team.basket.atLeftEnd) {
                        this.aimAt(40, -85, 256, 2048);
                    } else {
                        this.aimAt(603, -85, 256, 2048);
                    }

                    this.playNextAnim();
                    SceneManager.ball.threePointer = false;
                    return;
                }
                break;
            // Approach of the third dunk sequence; it mirrors animations 16 and 17.
            case 36:
                --this.shotTimer;
                if (this.shotTimer < 0) {
                    this.resetMotion();
                    if (this.team.basket.atLeftEnd) {
                        this.setPosition(55, -50 + this.getHeightOffset(), 256);
                    } else {
                        this.setPosition(588, -50 + this.getHeightOffset(), 256);
                    }

                    this.setAnim(37);
                    Sprite.resetAll();
                    this.hasBall = false;
                    return;
                }
                break;
            case 37:
                if (this.isAnimDone()) {
                    SceneManager.ball.resolveShot();
                    this.playNextAnim();
                    return;
                }

                // resolveDunk for this sequence runs at frame 2.
                if (this.frameTick == 2 && !this.shotDone) {
                    Sprite.resetAll();
                    this.resolveDunk();
                    return;
                }
                break;
            default:
                // Any other animation just chains to its next one when it ends.
                if (this.isAnimDone()) {
                    this.playNextAnim();
                }
                break;
        }
    }

    /**
     * Speeds are positive, and callers negate them for left or upward moves; carrying the ball
     * drops them from 2048/1536 to 1280/768.
     */
    private void setMoveSpeed() {
        this.velX = 2048;
        this.velZ = 1536;
        if (this.hasBall) {
            this.velX = 1280;
            this.velZ = 768;
        }

    }

    /**
     * Moves toward a spot 25 units beside the target, on the side depending on which side the
     * target's team basket holds. It returns false, without moving, once within about 0..4 units or
     * when near a basket.
     */
    final boolean passTo(BasketballPlayer tgt) {
        int offsetX = 25;
        if (tgt.team.basket.atLeftEnd) {
            this.isInPaintArea();
            offsetX = -25;
        }

        // Returning true only means the velocity was set; states 2, 21 and 22 treat false as
        // having arrived beside the target.
        int dx = tgt.posX + offsetX - this.posX;
        int dz = tgt.posZ - this.posZ;
        int jitter = ResourceLoader.randomInRange(-5, -1);
        if (dx * dx + dz * dz > (jitter + 5) * (jitter + 5) && !this.isNearBasket()) {
            this.setMoveSpeed();
            if (dx < 0) {
                this.velX = -this.velX;
            }

            // Zeroing velZ when the depth gap is under one step keeps the unit from stepping past
            // the target depth and back.
            if (Math.abs(dz) < this.velZ >> 8) {
                this.velZ = 0;
            } else if (dz < 0) {
                this.velZ = -this.velZ;
            }

            this.faceToward(tgt);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sets a velocity toward the basket and returns true until within spacing plus a jitter of
     * -5..-1, or near a basket. With spacing 100 and jitter -3 it stops inside 97 units (9409
     * squared).
     */
    final boolean moveNear(Basket basket, int spacing) {
        int dx = basket.posX - this.posX;
        int dz = basket.posZ - this.posZ;
        int jitter = ResourceLoader.randomInRange(-5, -1);
        if (dx * dx + dz * dz > (spacing + jitter) * (spacing + jitter)
                && !this.isNearBasket()) {
            this.setMoveSpeed();
            if (dx < 0) {
                this.velX = -this.velX;
            }

            if (Math.abs(dz) < this.velZ >> 8) {
                this.velZ = 0;
            } else if (dz < 0) {
                this.velZ = -this.velZ;
            }

            // Turning toward the basket only beyond 5 units (25 is 5 squared) avoids flipping
            // facing while standing on it.
            if (dx * dx + dz * dz > 25) {
                this.faceToward(basket);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Has no stop radius and returns true in every case; states 4 and 23 end the chase through
     * tryGrabBall or the ball state instead.
     */
    final boolean faceBall() {
        int dx = SceneManager.ball.posX - this.posX;
        int dz = SceneManager.ball.posZ - this.posZ;
        this.setMoveSpeed();
        if (dx < 0) {
            this.velX = -this.velX;
        }

        if (Math.abs(dz) < this.velZ >> 8) {
            this.velZ = 0;
        } else if (dz < 0) {
            this.velZ = -this.velZ;
        }

        if (dx * dx + dz * dz > 25) {
            this.faceToward(SceneManager.ball);
        }

        return true;
    }

    /**
     * Draws the markers only for the controlled unit while no background scene is active. Off
     * screen, an edge arrow sits at x 20 or 220 of the 240-wide view; on screen, a head marker is
     * drawn unless a tutorial step is pending that has its own pointer, with a foot marker below.
     */
    public final boolean draw(Graphics g) {
        if (!BackgroundScene.isSceneActive() && SceneManager.activeUnit == this) {
            if (this.posX < GameWorld.cameraX
                    || this.posX > GameWorld.cameraX + 240) {
                if (this.posX < GameWorld.cameraX) {
                    GameCanvas.arrowActor.draw(g, 2, 20, this.posZ
                            - GameWorld.cameraY - 50, 0, 0, 0, true);
                } else {
                    GameCanvas.arrowActor.draw(g, 2, 220, this.posZ
                            - GameWorld.cameraY, 1, 0, 0, true);
                }
            } else {
                if (!GameCanvas.tutorialPending
                        || GameData.TUTORIAL_STEPS[GameCanvas.tutorialStep][1] == -1) {
                    GameCanvas.arrowActor.draw(g, 1, this.posX
                            - GameWorld.cameraX, this.posZ - GameWorld.cameraY - 60 - this.getHeightOffset(), 0, 0, 0, true);
                }

                GameCanvas.arrowActor.draw(g, 0, this.posX - GameWorld.cameraX,
                        this.posZ - GameWorld.cameraY, 0, 0, 0, true);
            }
        }

        super.draw(g);
        return true;
    }

    /**
     * The ball can be picked up only while the ball is loose (ball state 0 or 6). The unit must be
     * within 10 units in x and z and 50 in height, and in animation 2 or 7.
     */
    private boolean tryGrabBall() {
        // Ball flag 128 is added whenever someone takes the ball and removed when it is passed or
        // shot.
        if (!SpritePair.isActive()) {
            return false;
        } else if (!this.hasBall
                && (SceneManager.ball.ballState == 0 || SceneManager.ball.ballState == 6)) {
            if (this.animKind == 2 || this.animKind == 7) {
                Sprite target = SceneManager.ball;
                int threshold = 10;
                if (Math.abs(this.posX - target.posX) < threshold
                        && Math.abs(this.posZ - target.posZ) < threshold) {
                    if (Math.abs(this.posY - SceneManager.ball.posY) < 50) {
                        SceneManager.ball.setState(1);
                        SceneManager.ball.setAnim(5);
                        SceneManager.ball.addFlag(128);
                        SceneManager.ball.copyPositionFrom(this);
                        this.setAnim(1);
                        this.takeBall();
                        this.resetMotion();
                        GameWorld.initCamera(SceneManager.ball.holder);
                        return true;
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * The new holder becomes the ball's holder. For the human team, the holder also
     * becomes the controlled unit.
     */
    final void takeBall() {
        // Does not clear hasBall on the previous holder; the steal and block paths clear it before
        // calling this.
        this.hasBall = true;
        SceneManager.ball.holder = this;
        GameWorld.setFocusTarget(SceneManager.ball.holder);
        if (!this.team.cpuControlled) {
            SceneManager.activeUnit = this;
        }

        SceneManager.ball.setState(1);
        SceneManager.ball.addFlag(128);
    }

    /**
     * For the controlled unit the delay is the shared input cooldown; for an AI unit it is a
     * standing wait in state 7.
     */
    private void setActionDelay(int cd) {
        if (SceneManager.activeUnit.equals(this)) {
            BasketballPlayer.cooldown = cd;
        } else {
            this.enterState(7,cd);
        }
    }

    private void resolveDunk() {
        this.shotDone = true;
        GameWorld.startShake(10, -1, true);
        int roll = ResourceLoader.randomPercent();
        // The first dunk per side is a guaranteed make and sets that side's flag, matching the
        // first-shot rule in shoot. Later dunks succeed at 80 plus dunkBonus, clamped to 90.
        if (GameWorld.homeSureShotUsed && !this.team.cpuControlled
                || GameWorld.awaySureShotUsed && this.team.cpuControlled) {
            // Example: a dunkBonus of 5 gives 85; a rate above 90 is still cut to 90 by
            // rollSuccess.
            int rate = 80 + this.dunkBonus;
            System.out.println((new StringBuffer("扣篮：进球概率：")).append(rate)
                    .append("|roll:").append(roll).toString());
            Ball.shotScores = this.rollSuccess(roll, rate);
        } else {
            Ball.shotScores = true;
            if (!this.team.cpuControlled && GameScene.checkTrigger(3, 2)) {
                GameWorld.homeSureShotUsed = true;
            } else if (this.team.cpuControlled) {
                GameWorld.awaySureShotUsed = true;
            }
        }

        // A made dunk raises anger by 15, calls GameCanvas.setScore(0), parks the ball at the rim
        // point and spawns effects on ball and player.
        if (Ball.shotScores) {
            anger += 15;
            GameCanvas.setScore(0);
            if (SceneManager.ball.hoop.atLeftEnd) {
                SceneManager.ball.setPosition(40, -85, 256);
            } else {
                SceneManager.ball.setPosition(603, -85, 256);
            }

            SceneManager.ball.spawnFrom(26, 0, 60);
            this.spawnFrom(17, 0, -60);
        }

    }

    /**
     * Queues receive command 4 directly, bypassing setCommand; the next update starts animation 5
     * and sets commandReady back to true.
     */
    final void resetAnimLaunch() {
        this.pendingCmd = 4;
        this.commandReady = false;
    }

    final boolean isNearHoopAndAnim() {
        return this.animKind == 30
                && this.distanceSquaredTo(SceneManager.ball) <= 400;
    }

    /**
     * Decides Ball.shotScores when the ball is released, sets the landing point and launches the
     * ball at the team basket in state 3; the ball resolves the result later.
     */
    final void shoot(int targetX, int targetY) {
        SceneManager.ball.threePointer = this.isBeyondArc();
        StringBuffer sb = (new StringBuffer("投篮："));
        String points;
        if (SceneManager.ball.threePointer) {
            points = "三分！";
        } else {
            points = "二分";
        }

        System.out.println(sb.append(points).toString());
        // A special play always scores and skips the facing nudge.
        if (specialPlay) {
            SceneManager.ball.setPosition(targetX, -65, targetY);
            Ball.shotScores = true;
            this.spawnFrom(17, 1, -60);
        } else {
            System.out.println(new StringBuffer("score counter:").append(GameCanvas.scoreCount).toString());
            int roll = ResourceLoader.randomPercent();
            // The labelled blocks pick the rate: breaking out of decided skips the roll, and
            // breaking out of interfered skips the open-shot log line.
            decided: {
                int rate;
                interfered: {
                    open: {
                        // The first shot taken while GameWorld.homeSureShotUsed is false is a guaranteed make
                        // for this side, decided here since rollSuccess caps every rate at 90. The
                        // flag is then set, only once the trigger check passes, so later shots are
                        // rolled normally.
                        if (!GameWorld.homeSureShotUsed && !this.team.cpuControlled) {
                            Ball.shotScores = true;
                            if (GameScene.checkTrigger(3, 2)) {
                                GameWorld.homeSureShotUsed = true;
                            }
                            break decided;
                        }

                        // Same first-shot guarantee for the other side, gated by GameWorld.awaySureShotUsed.
                        // That flag is set unconditionally here.
                        if (!GameWorld.awaySureShotUsed && this.team.cpuControlled) {
                            Ball.shotScores = true;
                            GameWorld.awaySureShotUsed = true;
                            break decided;
                        }

                        if (this.blockTried) {
                            int shootStat = this.getStat(4);
                            if (SceneManager.ball.threePointer) {
                                shootStat = this.getStat(3);
                            }

                            rate = shootStat - this.blockValue;
                            System.out.println((new StringBuffer("被干扰：进球概率：")).append(rate).append("|roll:").append(roll).toString());
                            break interfered;
                        }

                        // A shot from the far half scores only when the roll is 2 or less.
                        if (!this.isOnOwnHalf()) {
                            System.out.println((new StringBuffer("超远三分：")).append(2).append("|roll:").append(roll).toString());
                            Ball.shotScores = roll <= 2;
                            break decided;
                        }

                        // Open shot: stat 3 in the key area, stat 4 elsewhere.
                        if (this.isInKeyArea()) {
                            rate = this.getStat(3);
                        } else {
                            rate = this.getStat(4);
                        }
                    }

                    if (this.isBeyondArc()) {
                        System.out.println((new StringBuffer("空档投篮：进球概率3p：")).append(rate).append("|roll:").append(roll).toString());
                    } else {
                        System.out.println((new StringBuffer("空档投篮：进球概率2p：")).append(rate).append("|roll:").append(roll).toString());
                    }
                }

                Ball.shotScores = this.rollSuccess(roll, rate);
            }

            // Nudges the aim point 25 units toward the direction faced, but only when the team
            // basket's aim point lies on that side of the target. Otherwise it aims straight at
            // the target.
            if (facesLeft() && Basket.getAimCoord(this.team.basket, 0) <= targetX - 25) {
                SceneManager.ball.setPosition(targetX - 25, -65, targetY);
            } else if (!facesLeft() && Basket.getAimCoord(this.team.basket, 0) >= targetX + 25) {
                SceneManager.ball.setPosition(targetX + 25, -65, targetY);
            } else {
                SceneManager.ball.setPosition(targetX, -65, targetY);
            }

        }

        // Every branch ends here, so the ball always leaves in state 3 aimed at the team basket
        // with flag 128 removed.
        SceneManager.ball.setState(3);
        SceneManager.ball.removeFlag(128);
        SceneManager.ball.launch(this.team.basket, 1);
        GameWorld.setFocusTarget(SceneManager.ball);
    }

    /**
     * Clamps the rate to 10..90 and succeeds when roll <= rate; for example rate 95 becomes 90 and
     * a roll of 91 misses, while rate -20 becomes 10.
     */
    private boolean rollSuccess(int roll, int rate) {
        int limit = 90;
        if (rate > limit) {
            rate = limit;
        }

        if (rate < 10) {
            rate = 10;
        }

        StringBuffer sb = (new StringBuffer()).append(TextUtil.getString(433 + this.playerId)).append("===========roll/rate：").append(roll).append("/").append(rate);
        boolean result;
        if (roll <= rate) {
            sb.append("成功！");
            result = true;
        } else {
            sb.append("失败！");
            result = false;
        }

        System.out.println(sb.toString());
        return result;
    }

    /**
     * Spawns the special-shot sprite of type lastPlay at the player and moves the camera onto it.
     * Type 29 starts 30 units ahead in the facing direction at height -105; near a basket the
     * sprite is shifted 200 units (100 for type 21) in a direction set by team.mirrored.
     */
    final void launchBall() {
        int play = BasketballPlayer.lastPlay;
        System.out.println((new StringBuffer()).append(play).toString());
        SceneManager.specialShot = spawnAt(
                GameData.typeActorIds[play], 0, this.posX, this.posZ, play,
                300);
        if (play == 29) {
            SceneManager.specialShot.posX += this.facesLeft() ? -30
                    : 30;
            SceneManager.specialShot.posY = -105;
        }

        if (this.isNearBasket()) {
            int offsetX = 200;
            if (BasketballPlayer.lastPlay == 21) {
                offsetX = 100;
            }

            if (this.team.mirrored) {
                SceneManager.specialShot.posX += offsetX;
            } else {
                SceneManager.specialShot.posX -= offsetX;
            }
        }

        GameWorld.setFocusTarget(SceneManager.specialShot);
    }

    /**
     * True within x 90 of the left end or from x 553 at the right end, by the attacked basket;
     * passTo and moveNear stop here.
     */
    private boolean isNearBasket() {
        if (this.team.basket.atLeftEnd) {
            if (this.posX <= 90) {
                return true;
            }
        } else if (this.posX >= 553) {
            return true;
        }

        return false;
    }

    /**
     * Standing or walking animations 0..3; only in these does the controlled unit read movement
     * and action keys.
     */
    final boolean isStanding() {
        return this.animKind == 0 || this.animKind == 1
                || this.animKind == 2 || this.animKind == 3;
    }

    /**
     * Dunk animations 12..17 and 35..37; a holder in these cannot be robbed.
     */
    final boolean isBusy() {
        return this.animKind >= 35 && this.animKind <= 37 || this.animKind>= 12 && this.animKind <= 17;
    }

    final boolean isShootingState() {
        return this.animKind == 11 || this.animKind == 31
                || this.animKind == 32;
    }

    /**
     * True only outside the depth band 213..314 and within 140 units of the attacked end, for
     * example at x 120, z 200 with the basket at the left end.
     */
    private boolean isInPaintArea() {
        if (this.posZ > 213 && this.posZ < 314) {
            return false;
        } else {
            return this.team.basket.atLeftEnd ? this.posX <= 140
                    : this.posX >= 503;
        }
    }

    final boolean isNearDefender() {
        int defenderX;
        if (this.team.basket.atLeftEnd) {
            defenderX = this.team.basket.posX + 35;
        } else {
            defenderX = this.team.basket.posX - 35;
        }

        int defenderZ = this.team.basket.posZ;
        // Counts as near the hoop only inside the z band 213..314 and within 80 units (6400 is 80
        // squared) of a point 35 units in front of the team basket.
        return this.posZ >= 213 && this.posZ <= 314
                && (this.posX - defenderX) * (this.posX - defenderX) + (this.posZ - defenderZ)
                * (this.posZ - defenderZ) < 6400;
    }

    /**
     * Selects the shooting stat in shoot: true outside the depth band near the attacked end (x <
     * 220 or > 420), or beyond the arc yet within 75 units (5625 is 75 squared) of the arc centre
     * at (178, 256) or (460, 256).
     */
    private boolean isInKeyArea() {
        if (this.posZ < 213 || this.posZ > 314) {
            if (this.team.basket.atLeftEnd && this.posX < 220) {
                return true;
            }
            if (!this.team.basket.atLeftEnd && this.posX > 420) {
                return true;
            }
        }

        if (this.isBeyondArc()) {
            if (this.team.basket.atLeftEnd) {
                if ((this.posX - 178) * (this.posX - 178)
                        + (this.posZ - 256) * (this.posZ - 256) < 5625
                        && this.posX > 178) {
                    return true;
                }
            } else {
                if ((this.posX - 460) * (this.posX - 460)
                        + (this.posZ - 256) * (this.posZ - 256) < 5625
                        && this.posX < 460) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Outside the depth band 213..314 every position counts as beyond the arc. Inside it, the unit
     * must be over 50 units (2500) from (178, 256) on the far side; x 240 at z 256 gives 62
     * squared, 3844, so true, while x 200 gives 484, so false.
     */
    private boolean isBeyondArc() {
        if (this.posZ < 213 || this.posZ > 314) {
            return true;
        }

        if (this.team.basket.atLeftEnd) {
            return (this.posX - 178) * (this.posX - 178) + (this.posZ - 256)
                    * (this.posZ - 256) > 2500 && this.posX > 178;
        } else {
            return (this.posX - 460) * (this.posX - 460) + (this.posZ - 256)
                    * (this.posZ - 256) > 2500 && this.posX < 460;
        }
    }

    final boolean isWellPlaced() {
        return !this.isBeyondArc() || this.isInKeyArea();
    }

    /**
     * The midline is x 320; a unit exactly at 320 is on neither half.
     */
    final boolean isOnOwnHalf() {
        return this.team.basket.atLeftEnd ? this.posX < 320 : this.posX > 320;
    }

    final boolean isOnHomeTeam() {
        return this.team == SceneManager.sideA;
    }

    final boolean isCpuControlled() {
        return this.team.cpuControlled;
    }

    /**
     * Uses x and z only; height is ignored.
     */
    final int distanceSquaredTo(Sprite other) {
        return (this.posX - other.posX) * (this.posX - other.posX)
                + (this.posZ - other.posZ) * (this.posZ - other.posZ);
    }

    /**
     * Measures from (40, 256) or (603, 256), the rim points used by aimAt and resolveDunk.
     */
    final int distanceToBasketSquared() {
        return this.team.basket.atLeftEnd ? (this.posX - 40) * (this.posX - 40)
                + (this.posZ - 256) * (this.posZ - 256) : (this.posX - 603)
                * (this.posX - 603) + (this.posZ - 256) * (this.posZ - 256);
    }

    final BasketballPlayer getTeammate() {
        return this.team.sprites[1 - this.teammateIndex];
    }

    final SpritePair getTeam() {
        return this.team.cpuControlled ? SceneManager.sideA : SceneManager.sideB;
    }

    /**
     * Hands control to the current controlled unit's teammate.
     */
    static void switchControl() {
        SceneManager.activeUnit = SceneManager.activeUnit.getTeammate();
    }

    /**
     * Walking animation for the ball state; a unit already in animation 2 is left as it is.
     */
    private void setDribbleState() {
        if (this.animKind != 2) {
            if (this.hasBall) {
                if (this.animKind != 3) {
                    this.setAnim(3);
                }
            } else if (this.animKind != 2) {
                this.setAnim(2);
            }

        }
    }

    /**
     * Checked in order: the input cooldown, the jump in match state 4, the pass in match state 1,
     * then normal play, which only reads keys while the unit stands or walks.
     */
    public final void handleInput() {
        if (cooldown > 0) {
            --cooldown;
        } else if (SpritePair.state == 4) {
            // The jump needs the ball in state 6 and falling or level (velY >= 0). It also makes
            // the first sideB sprite jump, resets the other two units to AI state 0, and advances
            // the tutorial.
            if (KeyState.isPressed(262176)
                    && SceneManager.ball.ballState == 6
                    && SceneManager.ball.velY >= 0) {
                this.setCommand((byte) 10);
                GameCanvas.stepsLearnt[0] = true;
                GameCanvas.tutorialPending = false;
                GameCanvas.tutorialCooldown = 12;
                GameScene.busy = false;
                GameCanvas.tutorialStep = 1;
                SceneManager.sideB.sprites[0]
                        .setCommand((byte) 10);
                SceneManager.sideB.sprites[1].enterState(0, 0);
                SceneManager.sideA.sprites[1].enterState(0, 0);
            }

        } else if (SpritePair.state == 1) {
            if (KeyState.isPressed(2) && this.hasBall) {
                this.setCommand((byte) 3);
                SpritePair.setState(2);
                SceneManager.resetUnits();
            }

        } else if (SpritePair.isActive()) {
            if (this.isStanding()) {
                if (SpritePair.state != 1
                        && !GameCanvas.tutorialPending) {
                    this.setMoveSpeed();
                    // Held directions negate the positive speeds from setMoveSpeed for up and
                    // left, and zero an axis with no key held; facing 3 is left and 2 is right.
                    if (KeyState.isHeld(4100)) {
                        this.velZ = -this.velZ;
                        this.setDribbleState();
                    } else if (KeyState.isHeld(8448)) {
                        this.setDribbleState();
                    } else {
                        this.velZ = 0;
                    }

                    if (KeyState.isHeld(16400)) {
                        this.facing = 3;
                        this.velX = -this.velX;
                        this.setDribbleState();
                    } else if (KeyState.isHeld(32832)) {
                        this.facing = 2;
                        this.setDribbleState();
                    } else {
                        this.velX = 0;
                    }
                }

                int rand;
                // With the ball this key shoots, or near the hoop picks a random dunk with the
                // same 40/30/30 split as AI state 5; without the ball it jumps with command 6.
                if (KeyState.isPressed(262176)) {
                    if (this.hasBall) {
                        if (GameCanvas.tutorialActive && !GameCanvas.checkTutorialStep(5)) {
                            return;
                        }

                        if (this.isNearDefender()) {
                            if (this.isNearDefender()) {
                                rand = ResourceLoader.randomPercent();
                                if (rand < 40) {
                                    this.setCommand((byte) 20);
                                } else if (rand < 70) {
                                    this.setCommand((byte) 8);
                                } else {
                                    this.setCommand((byte) 9);
                                }
                            }
                        } else {
                            this.setCommand((byte) 5);
                        }
                    } else {
                        if (GameCanvas.tutorialActive && !GameCanvas.checkTutorialStep(4)) {
                            return;
                        }

                        this.setCommand((byte) 6);
                    }
                }

                // With the ball the key passes, unless a pass is already in flight (ball state 2);
                // without the ball it hands control to the teammate.
                if (KeyState.isPressed(2)) {
                    if (GameCanvas.tutorialActive && !GameCanvas.checkTutorialStep(2)) {
                        return;
                    }

                    if (this.hasBall) {
                        if (SceneManager.ball.ballState != 2) {
                            this.setCommand((byte) 3);
                            if (SpritePair.state == 1) {
                                SpritePair.setState(2);
                                SceneManager.resetUnits();
                            }
                        }
                    } else {
                        switchControl();
                        GameWorld.setFocusTarget(SceneManager.activeUnit);
                    }
                }

                if (KeyState.isPressed(640)) {
                    if (this.hasBall) {
                        if (!this.isShootingState() && !specialPlay) {
                            if (GameCanvas.tutorialActive && !GameCanvas.checkTutorialStep(6)) {
                                return;
                            }

                            // 怒气满时释放技能并清空怒气
                            if (anger >= 100) {
                                anger = 0;
                                this.setCommand((byte) 16);
                            } else {
                                GameCanvas.showToast(529, "");
                            }
                        }
                    } else {
                        if (GameCanvas.tutorialActive && !GameCanvas.checkTutorialStep(3)) {
                            return;
                        }

                        this.setCommand((byte) 11);
                    }
                }
            }

            // Letting go of the movement keys while walking returns the unit to standing with
            // command 0.
            if ((this.animKind == 2 || this.animKind == 3) && !KeyState.isHeld(61780)) {
                this.setCommand((byte) 0);
            }

        }
    }
}
