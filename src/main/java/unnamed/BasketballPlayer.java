package unnamed;

import javax.microedition.lcdui.Graphics;

// 对应功能：球员角色底层实现
public final class BasketballPlayer extends Sprite implements Renderable {

    // 内部AI状态
    boolean hasBall;
    int teammateIndex;
    SpritePair team;

    int anger;//人物怒气值

    int state;

    int stateTimer;

    private Slot stats;

    BasketballPlayer passTarget;

    private int countdown;

    private boolean stealAttempted;

    private boolean shotDone;

    private boolean shotReleased;

    private boolean blockTried;

    private int blockValue;

    static boolean specialPlay;

    private static int lastPlay;
    static int cooldown;

    public static int scoreTarget;

    int spareA, spareB, spareC, spareD, shotValue;

    final void clearFlags() {
        this.state = 0;
        this.stateTimer = 0;
    }

    final void launch(int s1,int timer){
        this.state=s1;
        this.stateTimer=timer;
    }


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
     * Runs once per frame. First, for every unit except the one the player controls, an AI state
     * machine may queue a command. Second, the queued command is turned into an animation. Third,
     * the sprite is pushed out of solid tiles. Fourth, the current animation's per-frame game
     * logic runs.
     */
    final void update() {
        super.update();
        BasketballPlayer unitA=this;
        if (!SceneManager.activeUnit.equals(unitA)) {
            Slot slot = unitA.stats;
            // The AI only acts while the match is active and the ball stage is not in extra state
            // 2. The unit must be in a standing or moving animation (0–3, 24, 25). The scene must
            // not be exiting and no special play may be running.
            if (SpritePair.isActive() && SceneManager.stage.extra != 2
                    && (unitA.animKind == 0 || unitA.animKind == 2 || unitA.animKind == 1 || unitA.animKind == 3 || unitA.animKind == 24 || unitA.animKind == 25)
                    && !GameScene.exitRequested && !specialPlay) {
                // Slot.count grows by 1 per AI frame for the team that is not enabled. For the
                // enabled team it grows by 2 with the ball or 3 without.
                if (!unitA.team.enabled) {
                    Slot.count++;
                } else if (unitA.team.enabled) {
                    if (unitA.hasBall) {
                        Slot.count += 2;
                    } else {
                        Slot.count += 3;
                    }
                }

                switch (unitA.state) {
                    case 0:
                        // Match states 3 and 4 park every AI unit in state 15 until the match
                        // state changes.
                        if (SpritePair.state == 3 || SpritePair.state == 4) {
                            unitA.launch(15,10);
                            break;
                        }


                        // Match state 1 stops the enabled team's ball carrier briefly and sends it
                        // to state 1, where it queues command 3 once the timer expires. Everyone
                        // else idles in state 7.
                        if (SpritePair.state == 1) {
                            if (unitA.team.enabled) {
                                unitA.resetMotion();
                                if (unitA.hasBall) {
                                    unitA.launch(1,10);
                                } else {
                                    unitA.launch(7,10);
                                }
                            } else {
                                unitA.launch(7,10);
                            }

                            break;
                        }

                        if (unitA.stateTimer > 0) {
                            unitA.stateTimer--;
                            unitA.setCommand((byte) 0);
                            break;
                        }

                        // Neither this unit nor its teammate has the ball, so the unit defends or
                        // chases.
                        if (!unitA.hasBall && !unitA.getTeammate().hasBall) {
                            // If the ball holder is shooting, the unit runs at it in state 21, so
                            // the rebound and block logic can react.
                            if (SceneManager.stage.holder != null && SceneManager.stage.holder.isShootingState()) {
                                unitA.launch(21,10);
                                break;
                            }

                            // In these ball stage values the ball appears loose, so the unit
                            // chases it in state 23.
                            if (SceneManager.stage.extra == 6 || SceneManager.stage.extra == 3 || SceneManager.stage.extra == 4 || SceneManager.stage.extra == 0) {
                                unitA.launch(23,10);
                                break;
                            }

                            if (unitA.isOnOwnHalf()) {
                                unitA.launch(10,10);
                                break;
                            }

                            // The enabled team splits the defence. The player farther from the
                            // controlled unit marks that unit's teammate, and the nearer one marks
                            // the controlled unit itself.
                            if (unitA.team.enabled) {
                                if (unitA.distanceSquaredTo(SceneManager.activeUnit) > unitA.getTeammate().distanceSquaredTo(SceneManager.activeUnit)) {
                                    unitA.getTeammate().launch(2,20);
                                    unitA.getTeammate().passTarget = SceneManager.activeUnit;
                                    unitA.launch(22,20);
                                    unitA.passTarget = SceneManager.activeUnit.getTeammate();
                                } else {
                                    unitA.launch(2,20);
                                    unitA.passTarget = SceneManager.activeUnit;
                                    unitA.getTeammate().launch(22,20);
                                    unitA.getTeammate().passTarget = SceneManager.activeUnit.getTeammate();
                                }

                                break;
                            }

                            unitA.launch(12,20);
                            break;
                        }

                        // The ball carrier decides with priority: a full anger bar (100 or more)
                        // triggers state 9 and resets anger to 0; otherwise a nearby defender
                        // triggers a pull-up; otherwise being close to the basket triggers a shot;
                        // otherwise a teammate closer to the basket triggers a pass; otherwise the
                        // unit drives.
                        if (unitA.hasBall) {
                            if (unitA.team.enabled) {
                                if (unitA.anger >= 100) {
                                    System.out.println(new StringBuffer("anger:").append(unitA.anger).toString());
                                    unitA.anger = 0;
                                    unitA.launch(9,5);
                                } else if (unitA.isNearDefender()) {
                                    unitA.launch(5,5);
                                } else if (unitA.isOnOwnHalf() && (unitA.distanceToBasketSquared() <= 1521 || !unitA.isBeyondArc())) {
                                    unitA.launch(6,5);
                                } else if (unitA.distanceToBasketSquared() > unitA.getTeammate().distanceToBasketSquared() && unitA.distanceSquaredTo(unitA.getTeammate()) > 2500) {
                                    unitA.launch(3,50);
                                    unitA.setCommand((byte) 3);
                                } else {
                                    unitA.launch(8,50);
                                }
                            }

                            break;
                        }

                        // With the teammate holding the ball, the unit either moves toward the
                        // team layer in state 11 or, outside its half, walks toward one end
                        // directly.
                        if (unitA.isOnOwnHalf()) {
                            unitA.launch(11,20);
                        } else {
                            unitA.setCommand((byte) 1);
                            if (!unitA.isOnOwnHalf()) {
                                unitA.setMoveSpeed();
                                unitA.velZ = 0;
                                if (unitA.team.layer.hasBall) {
                                    unitA.velX = -unitA.velX;
                                    unitA.stateFlag = 3;
                                } else {
                                    unitA.stateFlag = 2;
                                }
                            }
                        }
                        break;
                    case 1:
                        if (unitA.stateTimer > 0) {
                            unitA.stateTimer--;
                            unitA.setCommand((byte) 0);
                        } else if (unitA.hasBall) {
                            unitA.setCommand((byte) 3);
                            unitA.launch(3,50);
                            SpritePair.setState(2);
                            SceneManager.resetUnits();
                        } else {
                            unitA.setCommand((byte) 0);
                        }
                        break;
                    case 2:
                        if (unitA.stateTimer > 0) {
                            unitA.stateTimer--;
                            // passTo returns false once the unit is within reach of the target or
                            // near a basket. The unit then stops, queues command 11 and pauses in
                            // state 7.
                            if (!unitA.passTo(SceneManager.activeUnit)) {
                                unitA.resetMotion();
                                unitA.setCommand((byte) 11);
                                unitA.launch(7,2);
                                break;
                            }

                            unitA.setCommand((byte) 1);
                        } else {
                            unitA.launch(0, 1);
                        }

                        break;
                    case 3:
                        if (unitA.stateTimer > 0) {
                            unitA.stateTimer--;
                        } else {
                            unitA.launch(0, 1);
                        }

                        break;
                    case 4:
                        if (unitA.stateTimer > 0) {
                            unitA.stateTimer--;
                            unitA.setCommand((byte) 1);
                            unitA.faceBall();
                            if (unitA.tryGrabBall()) {
                                if (!unitA.team.enabled) {
                                    switchControl();
                                    GameWorld.setFocusTarget(SceneManager.activeUnit);
                                    unitA.launch(0, 10);
                                } else if (unitA.isNearDefender()) {
                                    unitA.launch(5,10);
                                } else {
                                    unitA.launch(3,10);
                                }
                            }
                        } else {
                            unitA.launch(0, 1);
                        }

                        break;
                    case 5:
                        if (unitA.stateTimer > 0) {
                            unitA.stateTimer--;
                        } else {
                            // Picks one of three shot commands by a 1..100 roll: below 40 gives
                            // 20, 40..69 gives 8, 70 and up gives 9. The rolling in handleInput
                            // uses the same split.
                            slot.posX = ResourceLoader.randomInRange(1, 100);
                            if (slot.posX < 40) {
                                unitA.setCommand((byte) 20);
                            } else if (slot.posX < 70) {
                                unitA.setCommand((byte) 8);
                            } else {
                                unitA.setCommand((byte) 9);
                            }

                            unitA.launch(0, 1);
                        }

                        break;
                    case 6:
                        if (unitA.stateTimer > 0) {
                            unitA.stateTimer--;
                        } else {
                            unitA.setCommand((byte) 5);
                            unitA.launch(7,2);
                        }

                        break;
                    case 7:
                        if (unitA.stateTimer > 0) {
                            unitA.stateTimer--;
                            unitA.setCommand((byte) 0);
                        } else {
                            unitA.launch(0, 0);
                        }

                        break;
                    case 8:
                        if (unitA.stateTimer > 0) {
                            unitA.setCommand((byte) 1);
                            // State 8 keeps the unit moving toward the team layer while more than
                            // about 100 units away. On arrival it chooses a pass (state 3) or a
                            // shot (state 6). A pass needs the teammate at least 50 units away,
                            // outside its own half, and a 50% roll to pass.
                            if (!unitA.moveNear(unitA.team.layer, 100)) {
                                if (unitA.distanceSquaredTo(unitA.getTeammate()) >= 2500 && !unitA.getTeammate().isOnOwnHalf() && ResourceLoader.randomPercent() < 50) {
                                    unitA.launch(3,0);
                                } else {
                                    unitA.launch(6,0);
                                }
                            }

                            unitA.stateTimer--;
                        } else {
                            unitA.launch(0, 1);
                        }

                        break;
                    case 9:
                        if (unitA.stateTimer > 0) {
                            unitA.stateTimer--;
                        } else {
                            unitA.setCommand((byte) 16);
                            unitA.launch(0, 50);
                        }

                        break;
                    case 10:
                        if (unitA.stateTimer > 0) {
                            unitA.setCommand((byte) 1);
                            boolean moved = false;
                            if (!unitA.isOnOwnHalf()) {
                                moved = true;
                            } else {
                                unitA.setMoveSpeed();
                                unitA.velZ = 0;
                                if (unitA.team.layer.hasBall) {
                                    unitA.stateFlag = 2;
                                } else {
                                    unitA.velX = -unitA.velX;
                                    unitA.stateFlag = 3;
                                }
                            }

                            if (moved) {
                                unitA.launch(12,1);
                            }
                        } else {
                            unitA.launch(0, 1);
                        }

                        break;
                    case 11:
                        if (unitA.stateTimer > 0) {
                            unitA.stateTimer--;
                            unitA.setCommand((byte) 1);
                            if (!unitA.moveNear(unitA.team.layer, 35)) {
                                unitA.launch(13,10);
                            }
                        } else {
                            unitA.launch(0, 1);
                        }

                        break;
                    case 12:
                        if (unitA.stateTimer > 0) {
                            unitA.stateTimer--;
                            unitA.setCommand((byte) 1);
                            int targetX;
                            if (unitA.team.layer.hasBall) {
                                targetX = 553;
                            } else {
                                targetX = 90;
                            }
                            // Heads for x 553 or 90, the near-basket limits used by isNearBasket,
                            // and z 256. It stops within roughly 5..9 units, since the jitter is
                            // -5..-1 added to 10.
                            int dx = targetX - unitA.posX;
                            int dz = 256 - unitA.posZ;
                            int jitter = ResourceLoader.randomInRange(-5, -1);
                            boolean moving;
                            if (dx * dx + dz * dz <= (jitter + 10) * (jitter + 10)) {
                                moving = false;
                            } else {
                                unitA.setMoveSpeed();
                                if (dx < 0) {
                                    unitA.velX = -unitA.velX;
                                }
                                // The depth speed is a fixed-point value. When the remaining z gap
                                // is smaller than one step (velZ >> 8), z motion stops so the
                                // unit does not oscillate.
                                if (Math.abs(dz) < unitA.velZ >> 8) {
                                    unitA.velZ = 0;
                                } else if (dz < 0) {
                                    unitA.velZ = -unitA.velZ;
                                }
                                moving = true;
                            }

                            if (!moving) {
                                unitA.launch(13,10);
                            }
                        } else {
                            unitA.launch(0, 1);
                        }

                        break;
                    case 13:
                        if (unitA.stateTimer > 0) {
                            unitA.stateTimer--;
                            unitA.setCommand((byte) 0);
                            unitA.faceToward(SceneManager.stage);
                        } else {
                            unitA.launch(0, 1);
                        }

                        break;
                    case 15:
                        if (SpritePair.state == 4) {
                            // Only the first unit of side B starts the command 10 action and
                            // unlocks input in state 4.
                            if (SceneManager.sideB.sprites[0].equals(unitA)) {
                                unitA.setCommand((byte) 10);
                                GameCanvas.tutorialPending = false;
                            }
                        } else {
                            unitA.launch(0, 1);
                        }

                        break;
                    case 20:
                        if (unitA.stateTimer > 0) {
                            unitA.stateTimer--;
                            unitA.setCommand((byte) 0);
                        } else {
                            unitA.launch(0, 1);
                        }

                        break;
                    case 21:
                        if (unitA.stateTimer > 0) {
                            unitA.stateTimer--;
                            if (SceneManager.stage.holder.isShootingState()) {
                                if (!unitA.passTo(SceneManager.stage.holder)) {
                                    unitA.setCommand((byte) 6);
                                    unitA.launch(7,4);
                                }
                            }
                        } else {
                            unitA.launch(0, 1);
                        }

                        break;
                    case 22:
                        if (unitA.stateTimer > 0) {
                            unitA.stateTimer--;
                            if (!unitA.passTo(SceneManager.activeUnit.getTeammate())) {
                                unitA.resetMotion();
                                unitA.setCommand((byte) 0);
                                unitA.launch(7,1);
                                break;
                            }

                            unitA.setCommand((byte) 1);
                        } else {
                            unitA.launch(0, 1);
                        }

                        break;
                    case 23:
                        // Stage extra 0 and 6 are the loose-ball states the unit chases. Any other
                        // value ends the chase.
                        if (SceneManager.stage.extra != 0 && SceneManager.stage.extra != 6) {
                            unitA.launch(0, 1);
                        } else {
                            unitA.faceBall();
                            unitA.setCommand((byte) 1);
                        }

                        break;
                    default:
                        break;
                }
            }
        }

        BasketballPlayer me=this;
        // From here on the code runs for every unit, including the player-controlled one.
        // pendingCmd is consumed once and reset to -1 below.
        commandReady = true;
        switch (me.pendingCmd) {
            case 0:
                me.resetMotion();
                if (me.hasBall) {
                    if (me.animKind != 1) {
                        me.setAnim(1);
                    }
                } else if (me.animKind != 0) {
                    me.setAnim(0);
                }
                break;
            case 1:
                if (me.hasBall) {
                    if (me.animKind != 3) {
                        me.setAnim(3);
                    }
                } else if (me.animKind != 2) {
                    me.setAnim(2);
                }
                break;
            case 2:
                if (me.animKind != 4) {
                    me.setAnim(4);
                }
                break;
            case 3:
                if (me.hasBall && me.animKind != 9) {
                    me.setAnim(9);
                    me.resetMotion();
                }
                break;
            case 4:
                if (me.animKind != 5) {
                    me.faceToward(me.getTeammate());
                    me.resetMotion();
                    me.setAnim(5);
                }
                break;
            case 5:
            case 16:
                // A shot command does nothing without the ball. The block bookkeeping is cleared
                // before each shot, so an earlier block attempt cannot affect this one.
                if (me.hasBall) {
                    me.shotReleased = false;
                    me.blockTried = false;
                    me.blockValue = 0;
                    // Inside the paint the shot animation is 31 or 32, depending on which side of
                    // z 213 the unit stands. Elsewhere it is 11.
                    if (me.isInPaintArea()) {
                        if (me.posZ <= 213) {
                            if (me.animKind != 31) {
                                me.setAnim(31);
                            }
                        } else if (me.animKind != 32) {
                            me.setAnim(32);
                        }
                    } else if (me.animKind != 11) {
                        me.setAnim(11);
                    }

                    me.resetMotion();
                    me.faceToward(me.team.layer);
                    SceneManager.stage.setAnim(5);
                    SceneManager.stage.hoop = me.team.layer;
                    // Command 16 is the skill shot. It sets specialPlay and lastPlay 29 only if no
                    // special play is already running, so one special play runs at a time.
                    if (me.pendingCmd == 16) {
                        me.sampleAnim(11);
                        if (!specialPlay) {
                            ResourceLoader.randomInRange(0, Renderable.skillIds.length);
                            specialPlay = true;
                            lastPlay = 29;
                            SceneManager.stage.threePointer = me.isBeyondArc();
                            GameWorld.setFocusTarget(me);
                        }
                    }
                }
                break;
            case 6:
                if (me.animKind != 30) {
                    me.resetMotion();
                    me.velY = -3072;
                    me.setAnim(30);
                }
                break;
            case 7:
            case 14:
            case 19:
            case 33:
            default:
                break;
            case 8:
                if (me.animKind != 12) {
                    me.shotDone = false;
                    SceneManager.stage.hoop = me.team.layer;
                    me.faceToward(me.team.layer);
                    me.setAnim(12);
                }
                break;
            case 9:
                if (me.animKind != 15) {
                    me.shotDone = false;
                    SceneManager.stage.hoop = me.team.layer;
                    me.faceToward(me.team.layer);
                    me.setAnim(15);
                }
                break;
            case 10:
                if (me.animKind != 30) {
                    me.setAnim(30);
                    me.setVelocity(0, -1280, 0);
                }
                break;
            case 11:
                if (me.animKind != 18) {
                    me.stealAttempted = false;
                    me.resetMotion();
                    me.setAnim(18);
                }
                break;
            case 12:
                if (me.animKind != 24) {
                    me.faceToward(me.getTeam().sprites[0]);
                    me.setAnim(24);
                }
                break;
            case 13:
                if (me.animKind != 25) {
                    me.setAnim(25);
                }
                break;
            case 15:
                if (me.animKind != 19) {
                    me.countdown = 20;
                    me.resetMotion();
                    me.setAnim(19);
                }
                break;
            case 20:
                if (me.animKind != 35) {
                    me.shotDone = false;
                    SceneManager.stage.hoop = me.team.layer;
                    me.faceToward(me.team.layer);
                    me.resetMotion();
                    me.setAnim(35);
                }
        }

        me.pendingCmd = -1;
        me.advanceMotion();
        // Tile collision is skipped while shooting. It samples tiles on the four sides of the
        // bounds at 16-pixel granularity, and a tile value of 0 counts as free.
        if (!me.isShootingState()) {
            me.spareA = -1;
            me.spareC = -1;
            me.spareD = -1;
            me.spareB = -1;
            me.updateBounds();
            int left = me.vertsA[0] - 1;
            int right = me.vertsA[2] + 1;
            int top = me.vertsA[1] - 1;
            int bottom = me.vertsA[3] + 1;
            int cx = me.posX;
            int centerY = me.vertsA[1] + 3 * (me.vertsA[3] - me.vertsA[1]) / 4;
            TileMap.getTile(cx / 16, centerY / 16);
            me.spareA = TileMap.getTile(cx / 16, top / 16);
            TileMap.getTile(cx / 16, top / 16 + 1);
            TileMap.getTile(left / 16, top / 16);
            TileMap.getTile(right / 16, top / 16);
            me.spareB = TileMap.getTile(cx / 16, bottom / 16);
            TileMap.getTile(cx / 16, bottom / 16 - 1);
            TileMap.getTile(left / 16, bottom / 16);
            TileMap.getTile(right / 16, bottom / 16);
            me.spareC = TileMap.getTile(left / 16, centerY / 16);
            TileMap.getTile(left / 16 + 1, centerY / 16);
            me.spareD = TileMap.getTile(right / 16, centerY / 16);
            TileMap.getTile(right / 16 - 1, centerY / 16);
            left = me.vertsA[0] - 1;
            right = me.vertsA[2] + 1;
            top = me.vertsA[1] - 1;
            bottom = me.vertsA[3] + 1;
            boolean firstFree = me.spareA == 0;
            boolean secondFree = me.spareB == 0;
            int padding;
            // push the sprite out of the tile on the blocked side only
            if (!firstFree || !secondFree) {
                if (firstFree) {
                    padding = 16 - top % 16;
                    ++padding;
                    me.posZ += padding;
                } else if (secondFree) {
                    padding = bottom % 16 + 1;
                    me.posZ -= padding;
                }
            }

            me.updateBounds();
            firstFree = me.spareC == 0;
            secondFree = me.spareD == 0;
            // Same rule horizontally, using the left and right samples taken before the vertical
            // push.
            if (!firstFree || !secondFree) {
                if (firstFree) {
                    padding = left + 16;
                    padding = 16 - padding % 16;
                    --padding;
                    me.posX += padding;
                } else if (secondFree) {
                    padding = right % 16 + 1;
                    me.posX -= padding;
                }
            }
        }


        me=this;
        me.updateBounds();
        switch (me.animKind) {
            case 2:
                me.tryGrabBall();
                if (me.isAnimDone()) {
                    me.releaseAll();
                    return;
                }
                break;
            case 4:
                if (me.isAnimDone()) {
                    me.releaseAll();
                    return;
                }
                break;
            case 5:
                if (me.isAnimDone()) {
                    me.setAnim(1);
                    me.takeBall();
                    SceneManager.stage.copyPositionFrom(me);
                    me.launch(0, 1);
                    return;
                }
                break;
            case 6:
            case 7:
                me.accel = 256;
                // Landing is detected when the sprite is at or below the ground (posY 0) and
                // moving downward.
                if (me.posY >= 0 && me.velY > 0) {
                    me.resetMotion();
                    me.posY = 0;
                    me.setAnim(8);
                    return;
                }

                if (me.isAnimDone()) {
                    me.releaseAll();
                    return;
                }
                break;
            case 8:
                me.accel = 768;
                if (me.posY >= 0) {
                    me.posY = 0;
                    me.setCommand((byte) 0);
                    return;
                }
                break;
            case 9:
                // The pass is released on frame tick 2. The ball is handed to the teammate and
                // hasBall is cleared, so this runs once.
                if (me.frameTick == 2) {
                    if (me.hasBall) {
                        me.getTeammate().setCommand((byte) 0);
                        me.faceToward(me.getTeammate());
                        SceneManager.stage.setState(2);
                        SceneManager.stage.receiver = me.getTeammate();
                        GameWorld.setFocusTarget(SceneManager.stage);
                        SceneManager.stage.removeFlag(128);
                        SceneManager.stage.copyPositionFrom(me);
                        SceneManager.stage.launch(me.getTeammate(), 0);
                        me.hasBall = false;
                        return;
                    }
                } else if (me.isAnimDone()) {
                    me.releaseAll();
                    return;
                }
                break;
            case 11:
            case 31:
            case 32:
                // The ball leaves the hand at frame tick 8 or later, and only once thanks to
                // shotReleased. A special play spawns the skill effect instead of rolling a shot.
                if (me.frameTick < 8 || me.shotReleased) {
                    if (me.isAnimDone()) {
                        me.releaseAll();
                        me.setActionDelay(2);
                        return;
                    }
                    break;
                }

                if (!me.shotReleased) {
                    me.shotReleased = true;
                    if (specialPlay) {
                        BackgroundScene.setSceneState(3);
                        me.addFlag(256);
                        SceneManager.stage.addFlag(256);
                        Sprite.resetAll();
                        me.hasBall = false;
                        me.spawnFrom(28, 0, -60);
                        Sprite.lastSpawned.addFlag(256);
                        System.out.println(new StringBuffer("施放技能：").append(TextUtil.getString(433 + me.animId)).toString());
                        return;
                    }

                    me.shoot(me.posX, me.posZ);
                    me.hasBall = false;
                    System.out.println(new StringBuffer("投篮：").append(TextUtil.getString(433 + me.animId)).toString());
                    return;
                }
                break;
            case 12:
            case 13:
            case 14:
                if (me.animKind == 12) {
                    if (me.isAnimDone()) {
                        if (me.team.layer.hasBall) {
                            me.aimAt(40, -85, 256, 2048);
                        } else {
                            me.aimAt(603, -85, 256, 2048);
                        }

                        me.releaseAll();
                        SceneManager.stage.threePointer = false;
                        return;
                    }
                } else if (me.animKind == 13) {
                    // The dunk approach counts shotTimer down, then jumps toward the rim at x 55 or
                    // 588 and passes to animation 14.
                    --me.shotTimer;
                    if (me.shotTimer <= 0) {
                        me.resetMotion();
                        if (me.team.layer.hasBall) {
                            me.setPosition(55, -50 + me.getAnimOffset(), 256);
                        } else {
                            me.setPosition(588, -50 + me.getAnimOffset(), 256);
                        }

                        me.setAnim(14);
                        Sprite.resetAll();
                        me.hasBall = false;
                        return;
                    }
                } else if (me.animKind == 14) {
                    if (me.isAnimDone()) {
                        SceneManager.stage.resolveShot();
                        me.releaseAll();
                        return;
                    }

                    // The dunk result is decided on a single frame of the dunk animation. shotDone
                    // keeps it from being decided twice.
                    if (me.frameTick == 3 && !me.shotDone) {
                        Sprite.resetAll();
                        me.resolveDunk();
                        return;
                    }
                }
                break;
            case 15:
            case 16:
            case 17:
                if (me.animKind == 15 && me.isAnimDone()) {
                    if (me.team.layer.hasBall) {
                        me.aimAt(40, -85, 256, 2048);
                    } else {
                        me.aimAt(603, -85, 256, 2048);
                    }

                    me.releaseAll();
                    SceneManager.stage.threePointer = false;
                }

                if (me.animKind == 16) {
                    --me.shotTimer;
                    if (me.shotTimer < 0) {
                        me.resetMotion();
                        if (me.team.layer.hasBall) {
                            me.setPosition(55, -50 + me.getAnimOffset(), 256);
                        } else {
                            me.setPosition(588, -50 + me.getAnimOffset(), 256);
                        }

                        me.setAnim(17);
                        Sprite.resetAll();
                        me.hasBall = false;
                        return;
                    }
                } else if (me.animKind == 17) {
                    if (me.isAnimDone()) {
                        SceneManager.stage.resolveShot();
                        me.releaseAll();
                        return;
                    }

                    if (me.frameTick == 1 && !me.shotDone) {
                        Sprite.resetAll();
                        me.resolveDunk();
                        return;
                    }
                }
                break;
            case 18:
                if (me.isAnimDone()) {
                    me.releaseAll();
                    me.setActionDelay(2);
                    return;
                }

                BasketballPlayer holder = SceneManager.stage.holder;
                boolean stolen;
                // Only one steal roll per steal animation. stealAttempted is cleared when command
                // 11 starts the animation.
                if (!me.stealAttempted) {
                    // In human-controlled mode the enabled team can never steal. A tutorial steal
                    // always succeeds and clears the tutorial flag.
                    if (GameCanvas.tutorialActive && me.team.enabled) {
                        stolen = false;
                    } else if (GameCanvas.tutorialActive && GameCanvas.tutorialSureHit) {
                        System.out.println("教学抢断：必定成功！");
                        GameCanvas.dirtyFlag = false;
                        GameCanvas.tutorialSureHit = false;
                        stolen = true;
                    } else if (me.hasBall || holder.isBusy()) {
                        stolen = false;
                    } else if (!holder.isShootingState() && ResourceLoader.rectsIntersect(me.vertsB, holder.vertsA)) {
                        me.stealAttempted = true;
                        int roll = ResourceLoader.randomPercent();
                        int rate = me.sampleAnim(1) - holder.sampleAnim(2);
                        System.out.println((new StringBuffer("抢断：")).append(me.sampleAnim(1)).append("||运球：").append(holder.sampleAnim(2)).append("||roll：").append(roll).toString());
                        if (me.rollSuccess(roll, rate)) {
                            stolen = true;
                        } else {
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

                if (stolen) {
                    BasketballPlayer holder1 = SceneManager.stage.holder;
                    BasketballPlayer me1 = me;
                    // A steal takes effect only if the holder still has the ball. The stealer
                    // gains 30 anger, and the holder is knocked into command 15.
                    if (holder1.hasBall) {
                        me1.anger += 30;
                        holder1.setCommand((byte) 15);
                        holder1.hasBall = false;
                        me1.takeBall();
                        holder1.spawnFrom(27, 0, 0);
                        Sprite.lastSpawned.removeFlag(1);
                        Sprite.lastSpawned.posY -= 30;
                        me1.launch(0, 5);
                        me1.setCommand((byte) 0);
                        me1.resetMotion();
                        me1.spawnFrom(17, 0, -60);
                        System.out.println("抢球成功！！！！");
                    }

                    return;
                }

                break;
            case 19:
                me.accel = 768;
                if (me.isAnimDone()) {
                    me.releaseAll();
                    return;
                }
                break;
            case 20:
                if (me.posY < 0) {
                    me.accel = 768;
                    return;
                }

                me.posY = 0;
                me.resetMotion();
                me.setAnim(21);
                return;
            case 21:
                --me.countdown;
                if (me.countdown < 0) {
                    me.setAnim(23);
                    return;
                }
                break;
            case 30:
                me.accel = 768;
                if (me.posY >= 0 && me.velY > 0) {
                    me.posY = 0;
                    me.setCommand((byte) 0);
                    me.setActionDelay(4);
                    if (SpritePair.state == 4) {
                        SpritePair.setState(2);
                        return;
                    }
                    break;
                }

                if (SpritePair.state == 4) {
                    if (me.isNearHoopAndAnim()) {
                        me.anger += 30;
                        me.setAnim(34);
                        me.takeBall();
                        SceneManager.swapped = !me.team.enabled;
                        SpritePair.setState(2);
                        return;
                    }

                    if (me.isAnimDone()) {
                        me.releaseAll();
                        return;
                    }
                    break;
                }

                Ball target = SceneManager.stage;
                boolean rebounded;
                // A rebound counts when the stage is in extra state 6, shotScores is not set, and
                // the ball is within 25 units (625 is 25 squared).
                if (SceneManager.stage.extra == 6 && !Ball.shotScores && me.distanceSquaredTo(target) < 625) {
                    System.out.println((new StringBuffer("抢板成功！")).append(TextUtil.getString(433 + me.animId)).toString());
                    rebounded = true;
                } else {
                    rebounded = false;
                }

                if (rebounded) {
                    me.takeBall();
                    me.setAnim(34);
                    me.anger += 15;
                    me.spawnFrom(17, 0, -60);
                    return;
                }

                BasketballPlayer holder2 = SceneManager.stage.holder;
                boolean blocked;
                if (holder2.isShootingState()) {
                    if (holder2.frameTick >= 7 && GameCanvas.tutorialSureHit && GameCanvas.tutorialActive) {
                        System.out.println("教学盖帽：必定成功！");
                        me.faceToward(holder2);
                        GameCanvas.dirtyFlag = false;
                        GameCanvas.tutorialSureHit = false;
                        blocked = true;
                    } else if (!holder2.blockTried && me.animKind == 30) {
                        // A block can only land while the shooter is on frame tick 3 to 7, the
                        // defender reaches at least the shooter's height, and the two are within
                        // 45 units (2025 is 45 squared). Only one block roll is allowed per shot.
                        if (holder2.frameTick < 3 || holder2.frameTick > 7) {
                            blocked = false;
                        } else if (me.getAnimFrame(2) - me.posY < holder2.getAnimFrame(3)) {
                            System.out.println("--block--防守球员高度：" + (me.getAnimFrame(2) - me.posY));
                            System.out.println("--block--投篮球员高度：" + holder2.getAnimFrame(3));
                            blocked = false;
                        } else if (me.distanceSquaredTo(holder2) < 2025) {
                            // The blocker's stat is stored on the shooter even when the block
                            // fails. shoot then subtracts it from the shooting rate.
                            holder2.blockTried = true;
                            holder2.blockValue = me.sampleAnim(6);
                            int roll = ResourceLoader.randomPercent();
                            int blockStat = me.sampleAnim(6);
                            int shootStat = holder2.sampleAnim(4);
                            if (holder2.isBeyondArc()) {
                                shootStat = holder2.sampleAnim(3);
                            }
                            System.out.println("判断是否被帽：data_block" + blockStat + "|data_shoot:" + shootStat);
                            int rate = blockStat - shootStat;
                            if (me.rollSuccess(roll, rate)) {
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

                if (blocked) {
                    BasketballPlayer holder3 = SceneManager.stage.holder;
                    BasketballPlayer me5 = me;
                    holder3.setCommand((byte) 15);
                    holder3.posY = -me5.getAnimFrame(0);
                    holder3.hasBall = false;
                    SceneManager.stage.setState(1);
                    me5.setAnim(34);
                    me5.anger += 20;
                    me5.takeBall();
                    me5.spawnFrom(17, 0, -60);
                    return;
                }

                if (me.isAnimDone()) {
                    me.releaseAll();
                    return;
                }
                break;
            case 34:
                me.accel = 768;
                if (me.posY >= 0 && me.velY > 0) {
                    me.posY = 0;
                    me.setCommand((byte) 0);
                    me.setActionDelay(4);
                    return;
                }
                break;
            case 35:
                if (me.isAnimDone()) {
                    if (me.team.layer.hasBall) {
                        me.aimAt(40, -85, 256, 2048);
                    } else {
                        me.aimAt(603, -85, 256, 2048);
                    }

                    me.releaseAll();
                    SceneManager.stage.threePointer = false;
                    return;
                }
                break;
            case 36:
                --me.shotTimer;
                if (me.shotTimer < 0) {
                    me.resetMotion();
                    if (me.team.layer.hasBall) {
                        me.setPosition(55, -50 + me.getAnimOffset(), 256);
                    } else {
                        me.setPosition(588, -50 + me.getAnimOffset(), 256);
                    }

                    me.setAnim(37);
                    Sprite.resetAll();
                    me.hasBall = false;
                    return;
                }
                break;
            case 37:
                if (me.isAnimDone()) {
                    SceneManager.stage.resolveShot();
                    me.releaseAll();
                    return;
                }

                if (me.frameTick == 2 && !me.shotDone) {
                    Sprite.resetAll();
                    me.resolveDunk();
                    return;
                }
                break;
            default:
                if (me.isAnimDone()) {
                    me.releaseAll();
                }
                break;
        }
    }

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
     * target's team layer holds. It returns false, without moving, once within about 0..4 units or
     * when near a basket.
     */
    final boolean passTo(BasketballPlayer tgt) {
        int offsetX = 25;
        if (tgt.team.layer.hasBall) {
            this.isInPaintArea();
            offsetX = -25;
        }

        int dx = tgt.posX + offsetX - this.posX;
        int dz = tgt.posZ - this.posZ;
        int jitter = ResourceLoader.randomInRange(-5, -1);
        if (dx * dx + dz * dz > (jitter + 5) * (jitter + 5) && !this.isNearBasket()) {
            this.setMoveSpeed();
            if (dx < 0) {
                this.velX = -this.velX;
            }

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

    final boolean moveNear(RunnerActor s1, int spacing) {
        int dx = s1.posX - this.posX;
        int dz = s1.posZ - this.posZ;
        int jitter = ResourceLoader.randomInRange(-5, -1);
        // Stops when the distance is within spacing minus 1..5 units of jitter, so units do not
        // all stop on the same frame.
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

            if (dx * dx + dz * dz > 25) {
                this.faceToward(s1);
            }

            return true;
        } else {
            return false;
        }
    }

    final boolean faceBall() {
        int dx = SceneManager.stage.posX - this.posX;
        int dz = SceneManager.stage.posZ - this.posZ;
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
            this.faceToward(SceneManager.stage);
        }

        return true;
    }

    public final boolean draw(Graphics g) {
        if (!BackgroundScene.isSceneActive() && SceneManager.activeUnit == this) {
            BasketballPlayer me = SceneManager.activeUnit;
            // When the controlled unit is outside the 240-pixel-wide camera view, an edge arrow is
            // drawn instead of the usual markers above and below the unit.
            if (me.posX < GameWorld.cameraX
                    || me.posX > GameWorld.cameraX + 240) {
                if (this.posX < GameWorld.cameraX) {
                    GameCanvas.arrowActor.drawFrame(g, 2, 20, this.posZ
                            - GameWorld.cameraY - 50, 0, 0, 0, true);
                } else {
                    GameCanvas.arrowActor.drawFrame(g, 2, 220, this.posZ
                            - GameWorld.cameraY, 1, 0, 0, true);
                }
            } else {
                if (!GameCanvas.tutorialPending
                        || GameData.TUTORIAL_STEPS[GameCanvas.tutorialStep][1] == -1) {
                    GameCanvas.arrowActor.drawFrame(g, 1, this.posX
                            - GameWorld.cameraX, this.posZ - GameWorld.cameraY - 60 - this.getAnimOffset(), 0, 0, 0, true);
                }

                GameCanvas.arrowActor.drawFrame(g, 0, this.posX - GameWorld.cameraX,
                        this.posZ - GameWorld.cameraY, 0, 0, 0, true);
            }
        }

        super.draw(g);
        return true;
    }

    /**
     * The ball can be picked up only while the stage is loose (extra 0 or 6). The unit must be
     * within 10 units in x and z and 50 in height, and in animation 2 or 7.
     */
    private boolean tryGrabBall() {
        if (!SpritePair.isActive()) {
            return false;
        } else if (!this.hasBall
                && (SceneManager.stage.extra == 0 || SceneManager.stage.extra == 6)) {
            if (this.animKind == 2 || this.animKind == 7) {
                Sprite target = SceneManager.stage;
                int threshold = 10;
                if (Math.abs(this.posX - target.posX) < threshold
                        && Math.abs(this.posZ - target.posZ) < threshold) {
                    if (Math.abs(this.posY - SceneManager.stage.posY) < 50) {
                        SceneManager.stage.setState(1);
                        SceneManager.stage.setAnim(5);
                        SceneManager.stage.addFlag(128);
                        SceneManager.stage.copyPositionFrom(this);
                        this.setAnim(1);
                        this.takeBall();
                        this.resetMotion();
                        GameWorld.initCamera(SceneManager.stage.holder);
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
     * The new holder becomes the stage's world. For the team that is not enabled, the holder also
     * becomes the controlled unit.
     */
    final void takeBall() {
        this.hasBall = true;
        SceneManager.stage.holder = this;
        GameWorld.setFocusTarget(SceneManager.stage.holder);
        if (!this.team.enabled) {
            SceneManager.activeUnit = this;
        }

        SceneManager.stage.setState(1);
        SceneManager.stage.addFlag(128);
    }

    /**
     * For the controlled unit the delay goes into the shared input cooldown. For AI units it
     * becomes a state 7 pause.
     */
    private void setActionDelay(int cd) {
        if (SceneManager.activeUnit.equals(this)) {
            BasketballPlayer.cooldown = cd;
        } else {
            this.launch(7,cd);
        }
    }

    /**
     * Sets shotDone first, so the frame checks in the dunk animations call this at most once per
     * dunk.
     */
    private void resolveDunk() {
        this.shotDone = true;
        GameWorld.startShake(10, -1, true);
        int roll = ResourceLoader.randomPercent();
        // The first dunk per side is a guaranteed make and sets that side's flag, matching the
        // first-shot rule in shoot. Later dunks succeed at 80 plus shotValue, clamped to 90.
        if (GameWorld.isBusy && !this.team.enabled
                || GameWorld.isReady && this.team.enabled) {
            int rate = 80 + this.shotValue;
            System.out.println((new StringBuffer("扣篮：进球概率：")).append(rate)
                    .append("|roll:").append(roll).toString());
            Ball.shotScores = this.rollSuccess(roll, rate);
        } else {
            Ball.shotScores = true;
            if (!this.team.enabled && GameScene.checkTrigger(3, 2)) {
                GameWorld.isBusy = true;
            } else if (this.team.enabled) {
                GameWorld.isReady = true;
            }
        }

        // Dunk makes add 15 anger and send the ball to the basket at x 40 or 603, chosen by which
        // side the target basket holds.
        if (Ball.shotScores) {
            anger += 15;
            GameCanvas.setScore(0);
            if (SceneManager.stage.hoop.hasBall) {
                SceneManager.stage.setPosition(40, -85, 256);
            } else {
                SceneManager.stage.setPosition(603, -85, 256);
            }

            SceneManager.stage.spawnFrom(26, 0, 60);
            this.spawnFrom(17, 0, -60);
        }

    }

    final void resetAnimLaunch() {
        this.pendingCmd = 4;
        this.commandReady = false;
    }

    final boolean isNearHoopAndAnim() {
        return this.animKind == 30
                && this.distanceSquaredTo(SceneManager.stage) <= 400;
    }

    final void shoot(int targetX, int targetY) {
        SceneManager.stage.threePointer = this.isBeyondArc();
        StringBuffer sb = (new StringBuffer("投篮："));
        String points;
        if (SceneManager.stage.threePointer) {
            points = "三分！";
        } else {
            points = "二分";
        }

        System.out.println(sb.append(points).toString());
        if (specialPlay) {
            SceneManager.stage.setPosition(targetX, -65, targetY);
            Ball.shotScores = true;
            this.spawnFrom(17, 1, -60);
        } else {
            BasketballPlayer me = this;
            System.out.println(new StringBuffer("score counter:").append(GameCanvas.scoreCount).toString());
            int roll = ResourceLoader.randomPercent();
            // The labelled blocks pick the success rate. An open shot falls through to log the
            // open-shot line. An interfered shot skips that log. A shot from the far half skips
            // the shared roll entirely and sets the result directly.
            decided: {
                int rate;
                interfered: {
                    open: {
                        // The first shot taken while GameWorld.isBusy is false is a guaranteed make
                        // for this side, decided here since rollSuccess caps every rate at 90. The
                        // flag is then set, only once the trigger check passes, so later shots are
                        // rolled normally.
                        if (!GameWorld.isBusy && !me.team.enabled) {
                            Ball.shotScores = true;
                            if (GameScene.checkTrigger(3, 2)) {
                                GameWorld.isBusy = true;
                            }
                            break decided;
                        }

                        // Same first-shot guarantee for the other side, gated by GameWorld.isReady.
                        // That flag is set unconditionally here.
                        if (!GameWorld.isReady && me.team.enabled) {
                            Ball.shotScores = true;
                            GameWorld.isReady = true;
                            break decided;
                        }

                        // A block attempt recorded on this shooter lowers the shooting stat by the
                        // blocker's stat. Example: shooting stat 70, blocker 50 gives rate 20
                        // before clamping.
                        if (me.blockTried) {
                            int shootStat = me.sampleAnim(4);
                            if (SceneManager.stage.threePointer) {
                                shootStat = me.sampleAnim(3);
                            }

                            rate = shootStat - me.blockValue;
                            System.out.println((new StringBuffer("被干扰：进球概率：")).append(rate).append("|roll:").append(roll).toString());
                            break interfered;
                        }

                        // A shot from outside its own half (as isOnOwnHalf defines it) bypasses
                        // rollSuccess and its 10% floor. It goes in only on a roll of 2 or less.
                        if (!me.isOnOwnHalf()) {
                            System.out.println((new StringBuffer("超远三分：")).append(2).append("|roll:").append(roll).toString());
                            Ball.shotScores = roll <= 2;
                            break decided;
                        }

                        if (me.isInKeyArea()) {
                            rate = me.sampleAnim(3);
                        } else {
                            rate = me.sampleAnim(4);
                        }
                    }

                    if (me.isBeyondArc()) {
                        System.out.println((new StringBuffer("空档投篮：进球概率3p：")).append(rate).append("|roll:").append(roll).toString());
                    } else {
                        System.out.println((new StringBuffer("空档投篮：进球概率2p：")).append(rate).append("|roll:").append(roll).toString());
                    }
                }

                Ball.shotScores = me.rollSuccess(roll, rate);
            }

            // Nudges the aim point 25 units toward the direction faced, but only when the team
            // layer's spawn offset lies on that side of the target. Otherwise it aims straight at
            // the target.
            if (isStopped() && RunnerActor.getSpawnOffset(this.team.layer, 0) <= targetX - 25) {
                SceneManager.stage.setPosition(targetX - 25, -65, targetY);
            } else if (!isStopped() && RunnerActor.getSpawnOffset(this.team.layer, 0) >= targetX + 25) {
                SceneManager.stage.setPosition(targetX + 25, -65, targetY);
            } else {
                SceneManager.stage.setPosition(targetX, -65, targetY);
            }

        }

        // The ball state, flag and launch run for both the special play and the normal shot. The
        // flag 128 removed here is the one takeBall and tryGrabBall add while the ball is held.
        SceneManager.stage.setState(3);
        SceneManager.stage.removeFlag(128);
        SceneManager.stage.launch(this.team.layer, 1);
        GameWorld.setFocusTarget(SceneManager.stage);
    }

    /**
     * Clamps the success rate to 10..90 before comparing, so even a hopeless roll succeeds 10% of
     * the time and a certain one fails 10% of the time. Example: rate 120 becomes 90, rate -30
     * becomes 10; roll 85 then succeeds only when rate is at least 85.
     */
    private boolean rollSuccess(int roll, int rate) {
        int limit = 90;
        if (rate > limit) {
            rate = limit;
        }

        if (rate < 10) {
            rate = 10;
        }

        StringBuffer sb = (new StringBuffer()).append(TextUtil.getString(433 + this.animId)).append("===========roll/rate：").append(roll).append("/").append(rate);
        boolean result;
        // Success means roll is at most rate. With randomPercent giving 1..100, a rate of 90 fails
        // only on rolls 91..100.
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

    final void launchBall() {
        int play = BasketballPlayer.lastPlay;
        System.out.println((new StringBuffer()).append(play).toString());
        SceneManager.layer = spawnAt(
                GameData.typeActorIds[play], 0, this.posX, this.posZ, play,
                300);
        if (play == 29) {
            SceneManager.layer.posX += this.isStopped() ? -30
                    : 30;
            SceneManager.layer.posY = -105;
        }

        if (this.isNearBasket()) {
            int offsetX = 200;
            if (BasketballPlayer.lastPlay == 21) {
                offsetX = 100;
            }

            if (this.team.mirrored) {
                SceneManager.layer.posX += offsetX;
            } else {
                SceneManager.layer.posX -= offsetX;
            }
        }

        GameWorld.setFocusTarget(SceneManager.layer);
    }

    private boolean isNearBasket() {
        if (this.team.layer.hasBall) {
            if (this.posX <= 90) {
                return true;
            }
        } else if (this.posX >= 553) {
            return true;
        }

        return false;
    }

    final boolean isStanding() {
        return this.animKind == 0 || this.animKind == 1
                || this.animKind == 2 || this.animKind == 3;
    }

    /**
     * Busy means a dunk-related animation (12–17 or 35–37). A steal is never attempted against a
     * busy holder.
     */
    final boolean isBusy() {
        return this.animKind >= 35 && this.animKind <= 37 || this.animKind>= 12 && this.animKind <= 17;
    }

    final boolean isShootingState() {
        return this.animKind == 11 || this.animKind == 31
                || this.animKind == 32;
    }

    private boolean isInPaintArea() {
        if (this.posZ > 213 && this.posZ < 314) {
            return false;
        } else {
            return this.team.layer.hasBall ? this.posX <= 140
                    : this.posX >= 503;
        }
    }

    final boolean isNearDefender() {
        int defenderX;
        if (this.team.layer.hasBall) {
            defenderX = this.team.layer.posX + 35;
        } else {
            defenderX = this.team.layer.posX - 35;
        }

        int defenderZ = this.team.layer.posZ;
        // Counts as near the hoop only inside the z band 213..314 and within 80 units (6400 is 80
        // squared) of a point 35 units in front of the team layer.
        return this.posZ >= 213 && this.posZ <= 314
                && (this.posX - defenderX) * (this.posX - defenderX) + (this.posZ - defenderZ)
                * (this.posZ - defenderZ) < 6400;
    }

    private boolean isInKeyArea() {
        if (this.posZ < 213 || this.posZ > 314) {
            if (this.team.layer.hasBall && this.posX < 220) {
                return true;
            }
            if (!this.team.layer.hasBall && this.posX > 420) {
                return true;
            }
        }

        if (this.isBeyondArc()) {
            if (this.team.layer.hasBall) {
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
     * Any position outside z 213..314 counts as beyond the arc. Inside that band, it must be more
     * than 50 units from (178,256) or (460,256) and on the far side of that x.
     */
    private boolean isBeyondArc() {
        if (this.posZ < 213 || this.posZ > 314) {
            return true;
        }

        if (this.team.layer.hasBall) {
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

    final boolean isOnOwnHalf() {
        return this.team.layer.hasBall ? this.posX < 320 : this.posX > 320;
    }

    final boolean isOnHomeTeam() {
        return this.team == SceneManager.sideA;
    }

    final boolean isHuman() {
        return this.team.enabled;
    }

    final int distanceSquaredTo(Sprite other) {
        return (this.posX - other.posX) * (this.posX - other.posX)
                + (this.posZ - other.posZ) * (this.posZ - other.posZ);
    }

    final int distanceToBasketSquared() {
        return this.team.layer.hasBall ? (this.posX - 40) * (this.posX - 40)
                + (this.posZ - 256) * (this.posZ - 256) : (this.posX - 603)
                * (this.posX - 603) + (this.posZ - 256) * (this.posZ - 256);
    }

    /**
     * Assumes teammateIndex is 0 or 1, so the teammate is the other slot of the pair.
     */
    final BasketballPlayer getTeammate() {
        return this.team.sprites[1 - this.teammateIndex];
    }

    final SpritePair getTeam() {
        return this.team.enabled ? SceneManager.sideA : SceneManager.sideB;
    }

    static void switchControl() {
        SceneManager.activeUnit = SceneManager.activeUnit.getTeammate();
    }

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

    public final void handleInput() {
        // While the cooldown set by setActionDelay runs, all input for the controlled unit is
        // ignored.
        if (cooldown > 0) {
            --cooldown;
        } else if (SpritePair.state == 4) {
            if (KeyState.isPressed(262176)
                    && SceneManager.stage.extra == 6
                    && SceneManager.stage.velY >= 0) {
                this.setCommand((byte) 10);
                GameCanvas.stepsLearnt[0] = true;
                GameCanvas.tutorialPending = false;
                GameCanvas.tutorialCooldown = 12;
                GameScene.busy = false;
                GameCanvas.tutorialStep = 1;
                SceneManager.sideB.sprites[0]
                        .setCommand((byte) 10);
                SceneManager.sideB.sprites[1].launch(0, 0);
                SceneManager.sideA.sprites[1].launch(0, 0);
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
                    if (KeyState.isHeld(4100)) {
                        this.velZ = -this.velZ;
                        this.setDribbleState();
                    } else if (KeyState.isHeld(8448)) {
                        this.setDribbleState();
                    } else {
                        this.velZ = 0;
                    }

                    if (KeyState.isHeld(16400)) {
                        this.stateFlag = 3;
                        this.velX = -this.velX;
                        this.setDribbleState();
                    } else if (KeyState.isHeld(32832)) {
                        this.stateFlag = 2;
                        this.setDribbleState();
                    } else {
                        this.velX = 0;
                    }
                }

                int rand;
                if (KeyState.isPressed(262176)) {
                    if (this.hasBall) {
                        // Each tutorial-gated action returns early until its step flag is set.
                        // That also skips every later key check for this frame.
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

                if (KeyState.isPressed(2)) {
                    if (GameCanvas.tutorialActive && !GameCanvas.checkTutorialStep(2)) {
                        return;
                    }

                    if (this.hasBall) {
                        if (SceneManager.stage.extra != 2) {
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

            // Releasing the movement keys while walking or dribbling returns the unit to standing.
            if ((this.animKind == 2 || this.animKind == 3) && !KeyState.isHeld(61780)) {
                this.setCommand((byte) 0);
            }

        }
    }
}
