package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite implements GameData {

   public int flags; //属性
   private int baseSlot;
   int animId;
   int animSet;
   public int param;
   
   public int animKind = 0;		//当前动画编号
   int frameTick;		//帧间隔
   public int frameIndex;		//帧编号
   private int tickCount;		//动画时间
   public short[] vertsA, vertsB, vertsC;		//包围盒
   public Actor animator;
   /**
    * Positions are kept twice: pos* in whole units and fixed* in 1/256 units (e.g. posX 100 is
    * fixedX 25600); velocities are in the fixed units, so velX 256 moves one unit per step.
    */
   public int fixedX;				//定点坐标 (<<8)
   private int fixedY, fixedZ;
   public int velX,velY,velZ;
   private int pendingY;
   public int accel;		//加速度
   private int pendingX;
   private int pendingZ;
   public int posX, posY, posZ;			//世界坐标
   int shotTimer = -1;		//记时
   byte pendingCmd = -1;		//待处理指令
   boolean commandReady;
   private int dist = 10;			//距离
   private int maxDist = 2;
   public int stateFlag;				//方向
   public int kind, type, power, extra;
   

   public static int nextId;
   
   private static boolean resetFlag;
   private static int phase;
   public static Sprite lastSpawned;
   private Sprite owner;
   public static int spawnCount;
   static Sprite cachedSprite;
   int markX, markY, markZ, markTime;
  
   final int sampleAnim(int index) {
      return GameCanvas.getStat(this.animId, index, this.animSet);
   }

   public Sprite() {
   }

   public Sprite(Actor actor, int x, int y) {
      this.animator = actor;
      this.posX = 0;
      this.posY = 0;
   }

   public final void loadFromData(short[] data) {
      /* 实例类型 */
      this.type = data[0]; //精灵编号 
      /* 实例群组 */
      this.kind = data[1];
      /* 坐标 */
      this.posX = data[2];
      this.posY = 0;
      this.posZ = data[3];
      /* 定点坐标 */
      this.fixedX = this.posX << 8;
      this.fixedY = this.posY << 8;
      this.fixedZ = this.posZ << 8;
      this.stateFlag = -1;
      /*实例ID */
      this.baseSlot = (int)data[4];
      this.animId = this.baseSlot;//精灵编号
      if (this.type != 14) {
         /*动画ID */
         this.setAnim(data[5]);
      }

      this.flags = (int)data[6];//属性
      // Flag bit 1 picks the start facing: clear gives 3, set gives 2.
      if ((this.flags & 1) == 0) {
         this.stateFlag = 3;
      } else {
         this.stateFlag = 2;
      }

      /* 实例体力 */
      this.power = data[7];
      // The power read from data is always replaced by a fixed value for each type.
      if (this.type == 31 || this.type == 30 || this.type == 8) {
         this.power = 1;
      } else if (this.type == 4) {
         this.power = 0;
      } else if (this.type == 34) {
         this.power = 1;
      } else {
         this.power = 100;
      }

      // Every sprite except a type-32 one on anim 0 starts with behaviour updates paused.
      if (this.type != 32 || this.animKind != 0) {
         this.addFlag(32);
      }

      if (isPlayerType(this.type)) {
         /* 实例信息 颜色等 */
         this.param = data[8]; 
      }

      // typeActorIds of -1 means the type has no actor of its own, so animator stays null and
      // bounds keep only the position offset.
      if (GameData.typeActorIds[this.type] != -1) {
         this.animator = GameCanvas.getWorldActor(GameData.typeActorIds[this.type]);
         /* 初始化信息 */
         GameWorld.buildPalette(this.type, this.param);
      }

      this.updateBounds();
   }

   private void clearFlags() {
      this.removeFlag(32);
      this.removeFlag(128);
   }

   private void setFlags() {
      this.addFlag(32);
      this.addFlag(128);
   }

   /**
    * Fills three rectangles (x0,y0,x1,y1) and shifts them into screen space, where the vertical is
    * posZ - posY, so height raises the box. Values are cut to short.
    */
   public final short[] updateBounds() {
      // The three arrays are allocated together once and reused, so callers that keep the returned
      // array see it change on every call.
      if (this.vertsA == null) {
         this.vertsA = new short[4];
         this.vertsB = new short[4];
         this.vertsC = new short[4];
      }

      if (this.animator != null) {
         // The same three-way choice of bounds source as in drawSprite: per-frame, whole anim, or
         // single frame.
         if (this.frameTick >= 0) {
            this.animator.getFrameBounds(this.vertsA, this.animKind, this.frameIndex, 0, this.flags, 0, 0);
         } else if (this.animKind >= 0) {
            this.animator.getAnimBounds(this.vertsA, this.animKind);
         } else if (this.frameIndex >= 0) {
            this.animator.getBounds(this.vertsA, this.frameIndex, 0, this.flags, 0, 0);
         }

         if (this.frameTick >= 0) {
            this.animator.getFrameBounds(this.vertsB, this.animKind, this.frameIndex, 1, this.flags, 0, 0);
         } else {
            this.animator.getBounds(this.vertsB, this.animKind, 1, this.flags, 0, 0);
         }

         if (this.frameTick >= 0) {
            this.animator.getFrameBounds(this.vertsC, this.animKind, this.frameIndex, -1, this.flags, 0, 0);
         } else {
            this.animator.getBounds(this.vertsC, this.animKind, -1, this.flags, 0, 0);
         }
      } else {
         // With no animator the boxes are the bare position, so they are cleared before it is added.
         this.vertsA[0] = this.vertsA[1] = this.vertsA[2] = this.vertsA[3] = 0;
         this.vertsB[0] = this.vertsB[1] = this.vertsB[2] = this.vertsB[3] = 0;
         this.vertsC[0] = this.vertsC[1] = this.vertsC[2] = this.vertsC[3] = 0;
      }

      this.vertsA[0] = (short) (this.vertsA[0] + this.posX);
      this.vertsA[1] = (short) (this.vertsA[1] + (this.posZ - this.posY));
      this.vertsA[2] = (short) (this.vertsA[2] + this.posX);
      this.vertsA[3] = (short) (this.vertsA[3] + (this.posZ - this.posY));
      this.vertsB[0] = (short) (this.vertsB[0] + this.posX);
      this.vertsB[1] = (short) (this.vertsB[1] + (this.posZ - this.posY));
      this.vertsB[2] = (short) (this.vertsB[2] + this.posX);
      this.vertsB[3] = (short) (this.vertsB[3] + (this.posZ - this.posY));
      this.vertsC[0] = (short) (this.vertsC[0] + this.posX);
      this.vertsC[1] = (short) (this.vertsC[1] + (this.posZ - this.posY));
      this.vertsC[2] = (short) (this.vertsC[2] + this.posX);
      this.vertsC[3] = (short) (this.vertsC[3] + (this.posZ - this.posY));
      return this.vertsA;
   }

   final void copyPositionFrom(Sprite src) {
      if (src instanceof RunnerActor) {
         this.setPosition(RunnerActor.getSpawnOffset((RunnerActor) src, 0), RunnerActor.getSpawnOffset((RunnerActor) src, 1), RunnerActor.getSpawnOffset((RunnerActor) src, 2));
      } else {
         this.setPosition(src.posX, src.posY, src.posZ);
      }
   }

   final void setPosition(int i, int j, int k) {
      this.posX = i;
      this.posY = j;
      this.posZ = k;
      this.fixedX = this.posX << 8;
      this.fixedY = this.posY << 8;
      this.fixedZ = this.posZ << 8;
   }

   final void addFlag(int i) {
      this.flags |= i;
   }

   final void removeFlag(int i) {
      this.flags &= ~i;
   }

   final void resetMotion() {
      // pendingZ is not cleared here, unlike in advanceMotion.
      this.velZ = this.pendingX = this.accel = this.pendingY = this.velY = this.velX = 0;
   }

   final void stopMotion() {
      if (this.velY != 0) {
         // A sprite moving vertically is put back on the ground as it stops.
         this.posY = 0;
      }

      this.resetMotion();
   }

   private void launch(int speed, int reserved) {
      // isStopped is true when facing 3, so that facing moves toward -X.
      if (this.isStopped()) {
         this.setVelocity(-speed, 0, 0);
      } else {
         this.setVelocity(speed, 0, 0);
      }
   }

   final void setVelocity(int i, int j, int k) {
      this.velX = i;
      this.velY = j;
      this.velZ = k;
   }

   final void aimAt(int tx, int ty, int tz, int speed) {
      int i3 = tx - this.posX;
      // Target height is fixed at -85 and depth at 256, whatever ty and tz are; only tx is used
      // from the target.
      int i4 = -85 - (this.posY - 45);
      int i5 = 256 - this.posZ;
      // The axis with the largest distance gets speed 2048 and the other two are scaled to keep
      // the direction. E.g. i3=400, i4=-40, i5=100 gives velX 2048, velY -204, velZ 512 and
      // shotTimer 50 steps.
      if (Math.abs(i3) >= Math.abs(i4) && Math.abs(i3) >= Math.abs(i5)) {
         this.velX = 2048;
         // Divides by the dominant axis distance; when all three distances are zero that is i3,
         // which throws ArithmeticException.
         this.velY = -Math.abs(this.velX * i4 / i3);
         this.velZ = Math.abs(this.velX * i5 / i3);
         this.shotTimer = Math.abs((i3 << 8) / this.velX);
      } else if (Math.abs(i4) >= Math.abs(i3) && Math.abs(i4) >= Math.abs(i5)) {
         this.velY = -2048;
         this.velX = Math.abs(this.velY * i3 / i4);
         this.velZ = Math.abs(this.velY * i5 / i4);
         this.shotTimer = Math.abs((i4 << 8) / this.velY);
      } else {
         this.velZ = 2048;
         this.velY = -Math.abs(this.velZ * i4 / i5);
         this.velX = Math.abs(this.velZ * i3 / i5);
         this.shotTimer = Math.abs((i5 << 8) / this.velZ);
      }

      // The branches above work with magnitudes, so the X and Z signs are restored here from the
      // real offsets; Y is always negative, meaning upward.
      if (i3 < 0) {
         this.velX = -this.velX;
      }

      if (i5 < 0) {
         this.velZ = -this.velZ;
      }

   }

   private void aimSmall(int tx, int ty, int tz) {
      this.posY = -85;
      int i3 = tx - this.posX;
      int i4 = this.posY;
      int i5 = 256 - this.posZ;
      if (Math.abs(i3) >= Math.abs(i5)) {
         System.out.println("feiqiu: big");
         this.velX = 2304;
         // As in aimAt, velZ is a magnitude here; its sign is taken from i5 below.
         this.velZ = Math.abs(this.velX * i5 / i3);
      } else {
         System.out.println("feiqiu: small");
         this.velZ = 1280;
         this.velX = 1280;
      }

      if (i3 < 0) {
         this.velX = -this.velX;
      }

      this.velY = 0;
      if (i5 < 0) {
         this.velZ = -this.velZ;
      }

   }

   private void aimLow(int tx, int tz, int farSpeed, int nearSpeed, int nearRange) {
      int i3 = tx - this.posX;
      int i4 = 256 - this.posZ;
      if (Math.abs(i3) < 293) {
         this.velX = 1280;
      } else {
         this.velX = 2304;
      }

      // Throws ArithmeticException when tx equals posX. velZ is always made non-positive,
      // whichever side depth 256 lies on.
      this.velZ = -Math.abs(this.velX * i4 / i3);
      if (i3 < 0) {
         this.velX = -this.velX;
      }

   }

   final void setAnim(int newAnim) {
      // Setting the same anim again does nothing, so the current frame and timers carry on rather
      // than restarting.
      if (newAnim != this.animKind) {
         this.animKind = newAnim;
         this.frameIndex = 0;
         this.frameTick = 0;
         this.tickCount = 0;
         // -65 clears bit 64, the flag that stops tickAnim from advancing frames.
         this.flags &= -65;
         if (this.animator != null) {
            this.animator.getFrameCount(this.animKind);
         }

      }
   }

   final boolean isAnimDone() {
      // animator must be non-null here, unlike in tickAnim and updateBounds.
      if (this.frameIndex != this.animator.getFrameCount(this.animKind) - 1) {
         return false;
      } else {
         int i2;
         // A zero duration marks a held frame, so the last frame counts as done at once; otherwise
         // the anim is done only on the last tick of the last frame.
         if ((i2 = this.animator.getFrameDuration(this.animKind, this.frameIndex)) != 0 && this.frameTick != i2 - 1) {
            return false;
         } else {
            return true;
         }
      }
   }

   final int getAnimFrame(int slot) {
      if (slot == 0) {
         if (this.type != 0) {
            if (this.type == 1) {
               return 34;
            }

            if (this.type == 2) {
               return 15;
            }
         } else {
            return 27;
         }
      } else {
         if (slot == 1) {
            if (this.type != 0) {
               if (this.type == 1) {
                  return 47;
               }

               if (this.type == 2) {
                  return 55;
               }
            } else {
               return 40;
            }

            return 0;
         }

         if (slot == 2) {
            if (this.type != 0) {
               if (this.type == 1) {
                  return 63;
               }

               if (this.type == 2) {
                  return 85;
               }
            } else {
               return 53;
            }

            return 0;
         }

         if (slot == 3) {
            if (this.type != 0) {
               if (this.type == 1) {
                  return 63;
               }

               if (this.type == 2) {
                  return 85;
               }
            } else {
               return 53;
            }

            return 0;
         }
      }

      return 0;
   }

   final int getAnimOffset() {
      return this.getAnimFrame(1) - 47;
   }

   static boolean isPlayerType(int type) {
      return type == 0 || type == 1 || type == 2;
   }

   final void drawAt(Graphics g, int animKind, int x, int unusedZ) {
      this.animator.setPalette(GameCanvas.getPlayerValue(this.animId, 9));
      this.setAnim(animKind);
      this.setPosition(x, 0, 180);
      this.render(g, 0, 0);
      this.tickAnim();
   }

   boolean draw(Graphics g) {
      if (BackgroundScene.isSceneActive() && (this.flags & 256) == 0) {
         return false;
      } else if (((this.flags & 16) != 0 && !this.isNearCursor()) || (this.flags & 128) != 0) {
         return false;
      } else {
         int i3;
         if (ScriptRunner.isRunning()) {
            if (isPlayerType(this.type)) {
               for (i3 = 0; i3 < 2; ++i3) {
                  // While a script runs, the team players or the current player are not drawn
                  // here.
                  if (SceneManager.sideA.sprites[i3].equals(this) || SceneManager.sideB.sprites[i3].equals(this)) {
                     return false;
                  }
               }
            } else if (SceneManager.stage.equals(this)) {
               return false;
            }
         }

         if (this.type == 3 || isPlayerType(this.type)) {
            this.drawShadow(g);
         }

         if (isPlayerType(this.type)) {
            this.animator.setPalette(this.sampleAnim(9));
         }

         this.render(g, GameWorld.cameraX, GameWorld.cameraY);
         return true;
      }
   }

   final void drawShadow(Graphics pen) {
      if (!ScriptRunner.isRunning()) {
         //shadow number
         final int id =	this.posY < 0 ? Math.min(9, this.type == 2 ? 2 + Math.abs(this.posY) * (9 - 2) / 85 : (this.type == 1 ? 4 + Math.abs(this.posY) * (9 - 4) / 85 : 6 + Math.abs(this.posY) * 3 / 85)) : ((this.type == 2 || isPlayerType(this.type) && this.animKind == 20) ? 11 : ((this.type == 1) ? 12 : 13));
         GameWorld.actors[42].drawFrameAt(pen, id, this.posX - GameWorld.cameraX, this.posZ - GameWorld.cameraY, 0, 0, 0, true);
      }
   }

   private void drawWithAnim(Graphics g, int x, int y) {
      if (this instanceof BasketballPlayer) {
         if (((BasketballPlayer) this).isOnHomeTeam()) {
            this.param = 2;
         }
      }

      final Actor actor;
      (actor = GameWorld.actors[GameData.typeActorIds[this.type] + 1]).setVariant(this.param);
      actor.setTime(SceneManager.tickCount + 1);
      this.drawSprite(g, actor, x, y);
   }

   private void drawSprite(Graphics pen, Actor actor, int dx, int dy) {
      if (this.frameTick >= 0) {
         actor.drawFrame(pen, this.animKind, this.frameIndex, this.posX, this.posZ + this.posY, this.flags, dx, dy);
      } else if (this.animKind >= 0) {
         actor.drawAnim(pen, this.animKind, this.posX, this.posZ + this.posY, this.flags);
      } else if (this.frameIndex >= 0) {
         actor.drawIndexed(pen, this.frameIndex, this.posX, this.posZ + this.posY, this.flags, dx, dy);
      }
   }

   final void render(Graphics g, int x, int y) {
      if (this.animator != null) {
         if ((this.flags & 128) == 0) {
            if (isPlayerType(this.type)) {
               // For these four anims the main sprite is drawn before the overlay layer, so the
               // overlay is on top; for all others the order is the other way round.
               if (this.animKind != 11 && this.animKind != 31 && this.animKind != 32 && this.animKind != 30) {
                  this.drawWithAnim(g, x, y);
                  this.drawSprite(g, this.animator, x, y);
               } else {
                  this.drawSprite(g, this.animator, x, y);
                  this.drawWithAnim(g, x, y);
               }
            } else {
               this.drawSprite(g, this.animator, x, y);
            }

         }
      }
   }

   //更新坐标
   final void advanceMotion() {
      // Re-bases the 24.8 fixed-point coords on the integer pos fields, so any direct write to
      // posX/posY/posZ since the last step (teleports, posX -= 60, posY -= 3) wins over the
      // accumulated fraction; without this those writes would be overwritten below.
      this.fixedX += this.posX - (this.fixedX >> 8) << 8;
      this.fixedY += this.posY - (this.fixedY >> 8) << 8;
      this.fixedZ += this.posZ - (this.fixedZ >> 8) << 8;
      this.fixedX += this.velX;
      this.fixedY += this.velY;
      this.fixedZ += this.velZ;
      this.fixedX = this.fixedX;
      this.velX = this.velX;
      // Acceleration is applied after position, so a new accel value only affects the next step's
      // motion; accel is then cleared, so it must be set again every frame to keep acting.
      this.velY += this.accel;
      this.velZ = this.velZ;
      pendingX = pendingZ = accel = pendingY = 0;
      // 还原整数坐标
      this.posX = (this.fixedX >> 8);
      this.posY = (this.fixedY >> 8);
      this.posZ = (this.fixedZ >> 8);
   }

   final void setCommand(byte cmd) {
      if (this.commandReady) {
         this.pendingCmd = cmd;
         this.commandReady = false;
      }

   }

   void update() {
      this.updateBounds();
      this.tickAnim();
      Sprite unit = this;
      /* 标志32: 停止行为更新 */
      if ((this.flags & 32) == 0) {
         switch (unit.type) {
            case 17:
               if (unit.isAnimDone()) {
                  resetAll();
                  unit.setFlags();
                  SceneManager.removeSprite(unit);
               }
               break;
            
            case 20:
               unit.advanceMotion();
               if (unit.animKind == 0) {	//移动
                  unit.launch(2560, 0);
                  if (unit.isAnimDone()) {
                     SceneManager.stage.copyPositionFrom(unit);
                     unit.resetMotion();
                     unit.setAnim(1);
                  }
               } else if (unit.animKind == 1) {
                  if (unit.frameIndex == 7) {
                     GameWorld.startShake(10, -1, true);
                  } else if (unit.isAnimDone()) {
                     unit.setAnim(2);
                     for (int i = 0; i < 2; ++i) {
                        SceneManager.sideA.sprites[i].setCommand((byte) 15);
                     }
                     if (SceneManager.stage.hoop.hasBall) {
                        unit.posX -= 60;
                     } else {
                        unit.posX += 60;
                     }
                  }
               } else if (unit.animKind == 2) {
                  if (unit.isAnimDone()) {
                     final BasketballPlayer owner = (BasketballPlayer) unit.owner;
                     owner.shoot(SceneManager.stage.posX, unit.owner.posZ);
                     unit.setFlags();
                     GameWorld.setFocusTarget(SceneManager.stage);
                  }
               }
               break;
            case 21:
               if (unit.animKind == 0) {
                  if (unit.frameIndex == 15) {
                     SceneManager.layer = unit.spawnChild(21, GameData.typeActorIds[21], 1, unit.power, 30, -50);
                     SceneManager.layer.clearFlags();
                     GameWorld.startShake(10, -1, true);
                     GameWorld.setFocusTarget(SceneManager.layer);
                     if (SceneManager.stage.hoop.hasBall) {
                        SceneManager.layer.aimLow(30, 256, 2304, 1280, 293);
                     } else {
                        SceneManager.layer.aimLow(613, 256, 2304, 1280, 293);
                     }
                     // Leaves the switch here, so the done check below is skipped on frame 15.
                     break;
                  }

                  if (unit.isAnimDone()) {
                     unit.setFlags();
                  }
               } else if (unit.animKind == 1) {
                  unit.advanceMotion();
                  // The check is on SceneManager.layer, the child spawned on frame 15, not on this
                  // unit; the edges 30 and 613 match the aimLow targets.
                  if (SceneManager.stage.hoop.hasBall && SceneManager.layer.posX <= 30 || !SceneManager.stage.hoop.hasBall
                     && SceneManager.layer.posX >= 613) {
                     unit.resetMotion();
                     unit.setAnim(2);
                     GameWorld.startShake(10, -1, true);
                  }
               } else if (unit.animKind == 2) {
                  if (unit.isAnimDone()) {
                     unit.setFlags();
                     SceneManager.removeSprite(unit.owner);
                     SceneManager.removeSprite(unit);
                     SceneManager.stage.resolveShot();
                     SceneManager.stage.copyPositionFrom(SceneManager.stage.hoop);
                  }
               }
               break;
            case 23:
               unit.advanceMotion();
               if (unit.animKind == 0) {	//开始移动
                  unit.launch(1280, 0);
                  if (unit.isAnimDone()) {
                     unit.launch(3840, 0);
                     unit.setAnim(1);
                     GameWorld.setFocusTarget(unit);
                  }
               } else if (unit.animKind == 1) {
                  unit.advanceMotion();
                  if (SceneManager.stage.hoop.hasBall && SceneManager.layer.posX <= 140 || !SceneManager.stage.hoop.hasBall
                     && SceneManager.layer.posX >= 503) {
                     GameWorld.startShake(10, -1, true);
                     unit.setAnim(2);
                     GameWorld.setFocusTarget(SceneManager.activeUnit);
                  }
               } else if (unit.animKind == 2) {
                  if (unit.isAnimDone()) {
                     SceneManager.stage.copyPositionFrom(unit);
                     final BasketballPlayer owner2 = (BasketballPlayer) unit.owner;
                     owner2.shoot(SceneManager.stage.posX, unit.owner.posZ);
                     unit.setFlags();
                     SceneManager.removeSprite(unit);
                  }
               }
               break;
            case 24:
               unit.advanceMotion();
               if (unit.animKind == 0) {
                  unit.launch(1024, 0);
                  if (unit.isAnimDone()) {
                     unit.launch(2048, 0);
                     unit.setAnim(1);
                     unit.shotTimer = 0;
                     GameWorld.setFocusTarget(unit);
                  }
               } else if (unit.animKind == 1
                  && (SceneManager.stage.hoop.hasBall && SceneManager.layer.posX <= 90 || !SceneManager.stage.hoop.hasBall
                     && SceneManager.layer.posX >= 553)) {
                  SceneManager.stage.copyPositionFrom(unit);
                  final BasketballPlayer owner3 = (BasketballPlayer) unit.owner;
                  owner3.shoot(SceneManager.stage.posX, unit.owner.posZ);
                  unit.setFlags();
                  SceneManager.removeSprite(unit);
               }
               break;
            case 25:
               unit.advanceMotion();
               if (unit.animKind == 0) {
                  unit.launch(1024, 0);
                  if (unit.isAnimDone()) {
                     unit.launch(1280, 0);
                     unit.setAnim(1);
                     unit.shotTimer = 0;
                     GameWorld.setFocusTarget(unit);
                  }
               } else if (unit.animKind == 1) {
                  ++unit.shotTimer;
                  if (SceneManager.stage.hoop.hasBall && SceneManager.layer.posX <= 50 || !SceneManager.stage.hoop.hasBall
                     && SceneManager.layer.posX >= 593) {
                     GameWorld.startShake(10, -1, true);
                     unit.setAnim(3);
                     GameWorld.setFocusTarget(SceneManager.activeUnit);
                  } else if (unit.shotTimer % 10 == 0) {
                     unit.spawnChild(25, 15, 2, unit.power, 0, 0);
                     Sprite.lastSpawned.clearFlags();
                     Sprite.lastSpawned.resetMotion();
                  }
                  break;
               } else if (unit.animKind == 2) {
                  if (unit.isAnimDone()) {
                     SceneManager.removeSprite(unit);
                  }
                  break;
               } else if (unit.animKind != 3 || !unit.isAnimDone()) {
                  break;
               } else {
                  SceneManager.stage.resolveShot();
                  SceneManager.stage.copyPositionFrom(SceneManager.stage.hoop);
                  SceneManager.removeSprite(unit);
               }
               break;
            case 26:
               if (unit.isAnimDone()) {
                  resetAll();
                  unit.setFlags();
                  SceneManager.removeSprite(unit);
               }
               break;
            case 28:
               if (unit.isAnimDone()) {
                  SceneManager.stage.holder.launchBall();
                  resetAll();
                  BackgroundScene.sceneState = 0;
                  SceneManager.removeSprite(unit);
               }
               break;
            case 27:
               if (unit.animKind == 1) {
                  unit.posY -= 3;
                  if (unit.posY <= -30) {
                     unit.setFlags();
                     SceneManager.removeSprite(unit);
                  }
               } else if (unit.isAnimDone()) {
                  
                  resetAll();
                  unit.setFlags();
                  SceneManager.removeSprite(unit);
               }
               break;
            case 29:
               unit.advanceMotion();
               if (unit.animKind == 0) { //开始移动
                  unit.launch(1024, 0);
                  if (unit.isAnimDone()) {
                     unit.setAnim(1);
                     GameWorld.setFocusTarget(unit);
                     if (SceneManager.stage.hoop.hasBall) {
                        unit.aimSmall(30, -85, 256);
                     } else {
                        unit.aimSmall(613, -85, 256);
                     }
                  }
               } else if (unit.animKind == 1) {
                  if (SceneManager.stage.hoop.hasBall && SceneManager.layer.posX <= 30 || !SceneManager.stage.hoop.hasBall
                     && SceneManager.layer.posX >= 613) {
                     unit.resetMotion();
                     unit.setAnim(2);
                     GameWorld.startShake(10, -1, true);
                  }
               } else if (unit.animKind == 2) {
                  if (unit.isAnimDone()) {
                     SceneManager.stage.resolveShot();
                     SceneManager.stage.copyPositionFrom(SceneManager.stage.hoop);
                     SceneManager.removeSprite(unit);
                  }
               }
               break;
            case 32:
               if (unit.animKind == 0) {
                  unit.advanceMotion();
                  unit.velX = 768;
                  if (unit.posX > TileMap.pixelWidth + 100) {
                     unit.posX = -100;
                  }
               }
               break;
            default:
               break;
         }
      }

      // Keeps flag bit 1 (mirror) in step with the facing, so it is set unless stateFlag is 3.
      if (this.isStopped()) {
         this.removeFlag(1);
      } else {
         this.addFlag(1);
      }

   }

   final void releaseAll() {
      this.setAnim(GameData.nextAnim[this.animKind]);
   }

   //动画没有切帧间隔则切帧
   final void tickAnim() {
      // frameTick below zero means the sprite is not frame-driven, and tickAnim does nothing for
      // it.
      if ((this.flags & 64) == 0 && this.animator != null && this.frameTick >= 0) {
         /* 动画暂停 */
         if (GameCanvas.paused) {
            return;
         }
         
         int interval;
         if ((interval = this.animator.getFrameDuration(this.animKind, this.frameIndex)) == 0) {
            return;
         }

         ++this.frameTick;
         ++this.tickCount;
         // A frame stays for interval ticks; e.g. interval 3 moves to the next frame on the third
         // call. Anims loop back to frame 0 after the last frame.
         if (interval > this.frameTick) {
            return;
         }

         this.frameTick = 0;
         ++this.frameIndex;
         if (this.frameIndex >= this.animator.getFrameCount(this.animKind)) {
            this.frameIndex = 0;
         }
      }

   }

   public final boolean isNearCursor() {
      int dx = this.posX - (GameWorld.cameraX + 120);
      int dy = this.posZ - (GameWorld.cameraY + 160);
      if (dx < 0) {
         dx = -dx;
      }

      if (dy < 0) {
         dy = -dy;
      }

      // A rough distance in screen-sized steps (120 by 160); e.g. dx 250, dy 100 gives 2 + 0 = 2,
      // which is still within maxDist.
      this.dist = dx / 120 + dy / 160;
      if (this.dist <= this.maxDist) {
         this.updateBounds();
         // Counts as near when the vertsC box meets the view or the origin lies inside it.
         return ResourceLoader.rectsIntersect(GameWorld.viewBounds, this.vertsC) ? true :
            ResourceLoader.rectContainsPoint(this.posX, this.posZ, GameWorld.viewBounds);
      } else {
         return false;
      }
   }

   final void setFacing(boolean isRight) {
      if (isRight) {
         this.stateFlag = 3; //right
      } else {
         this.stateFlag = 2; //left
      }

      if (this.stateFlag == 3) {
         this.removeFlag(1);
      } else {
         this.addFlag(1);
      }

   }

   final boolean isStopped() {
      if (this.stateFlag == 3) { //right
         return true;
      } else {
         return false;
      }
   }

   final void faceToward(Sprite target) {
      if (this.posX < target.posX) {
         this.stateFlag = 2;
      } else {
         this.stateFlag = 3;
      }

   }

   /**
    * Ends the scene phase that resetScene starts with phase 1.
    */
   static void resetAll() {
      phase = 0;
      resetFlag = false;
   }

   public static void resetScene() {
      resetFlag = false;
      phase = 1;
      Sprite.lastSpawned = null;
      GameWorld.followTarget = null;
      SceneManager.activeUnit = null;
      SceneManager.sideB = null;
      SceneManager.sideA = null;
      BackgroundScene.setSceneState(0);
   }

   final void applyEffect(int i, int j) {
      switch (i) {
         case 0:
            if (j != 0) {
               this.power += j;
            }
            break;
         case 1:
            if (j == 1) {
               // -33 clears flag 32, which resumes behaviour updates; 0 pauses them and 2 sets
               // flag 16.
               this.flags &= -33;
            } else if (j == 0) {
               this.flags |= 32;
            } else if (j == 2) {
               this.flags |= 16;
            }
            break;
         case 2:
            SceneManager.removeSprite(this);
      }

   }


   private Sprite spawnChild(int type, int actorId, int anim, int power, int offsetX, int offsetZ) {
      this.spawnProjectile(type, actorId, anim, power);
      
      // With the mirror flag set the offset goes toward +X, otherwise toward -X.
      if ((this.flags & 1) != 0) {
         Sprite.lastSpawned.posX = this.posX + offsetX;
      } else {
         Sprite.lastSpawned.posX = this.posX - offsetX;
      }
      Sprite.lastSpawned.posZ = this.posZ + offsetZ;
      return Sprite.lastSpawned;
   }

   /**
    * Always sets the static lastSpawned; callers read the new sprite from there, so the next spawn
    * replaces it.
    */
   private Sprite spawnProjectile(final int type, final int id, final int animSet, final int power) {
      (Sprite.lastSpawned = new Sprite()).kind = -1;
      Sprite.lastSpawned.dist = 0;
      Sprite.lastSpawned.type = type;
      Sprite.lastSpawned.animator = GameCanvas.getWorldActor(id);
      Sprite.lastSpawned.clearFlags();
      // Flag 16 draws the child only while isNearCursor holds.
      Sprite.lastSpawned.flags |= 16;
      Sprite.lastSpawned.stateFlag = stateFlag;
      Sprite.lastSpawned.setAnim(animSet);
      Sprite.lastSpawned.power = power;
      Sprite.lastSpawned.posX = posX;
      Sprite.lastSpawned.posY = posY;
      Sprite.lastSpawned.posZ = posZ;
      Sprite.lastSpawned.updateBounds();
      Sprite.lastSpawned.owner = this;
      SceneManager.addSprite(Sprite.lastSpawned);
      return Sprite.lastSpawned;
   }

   


   public final Sprite spawnFrom(final int type, final int animSet, final int offsetZ) {
      // Type 17 is never spawned here; the result is null.
      if (type == 17) {
         return null;
      } else {
         this.spawnAt(GameData.typeActorIds[type], animSet, this.posX, this.posZ + offsetZ, type, 300);
         Sprite.lastSpawned.stateFlag = 3; //right
         return Sprite.lastSpawned;
      }
   }

   public final Sprite spawnAt(final int id, final int animSet, final int posX, final int posZ, final int type, final int power) {
      // The power argument is ignored and 300 is always used.
      this.spawnProjectile(type, id, animSet, 300);
      Sprite.lastSpawned.posX = posX;
      Sprite.lastSpawned.posZ = posZ;
      Sprite.lastSpawned.stateFlag = stateFlag;
      Sprite.lastSpawned.setAnim(animSet);
      // Clears flags 32 and 128 on this spawner, not on the child, so this sprite becomes updated
      // and drawn again.
      this.clearFlags();
      return Sprite.lastSpawned;
   }
}
