/*
 * Represents one object on a side-view court, with integer world coordinates mirrored by 8.8
 * fixed-point copies, velocities, an Actor-driven animation and three bounding boxes rebuilt from
 * the current frame. loadFromData fills a sprite from a short[] record. update then runs once per
 * tick: it rebuilds bounds, advances the animation and, unless flag 32 is set, runs a per-type
 * state machine keyed on animKind that moves effect sprites, shakes the camera and hands the ball
 * to shots. Drawing goes through draw, which filters on flags and scene state, adds a shadow and
 * then calls render. The static fields lastSpawned, phase and resetFlag are shared by every
 * sprite, and each spawn method leaves its new child in lastSpawned for the caller to read
 * straight away.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite implements GameData {

   /**
    * Bit set read across the class: 1 follows facing, 16 limits drawing to isInView, 32 skips the
    * per-type update, 64 freezes tickAnim, 128 hides the sprite, and 256 lets it draw while a
    * background scene is active.
    */
   public int flags; //属性
   /**
    * Comes from record field 4 and is copied into playerId.
    */
   private int baseSlot;
   /**
    * Used with level to look up stats through GameCanvas.getStat.
    */
   int playerId;
   int level;
   /**
    * Read from record field 8 for player types only; drawWithAnim forces it to 2 for home-team
    * players.
    */
   public int palette;
   
   public int animKind = 0;		//当前动画编号
   /**
    * Ticks spent in the current frame. A negative value makes updateBounds and drawSprite pick a
    * path by animKind or frameIndex, and stops tickAnim.
    */
   int frameTick;		//帧间隔
   public int frameIndex;		//帧编号
   /**
    * Only ever reset by setAnim and incremented by tickAnim.
    */
   private int tickCount;		//动画时间
   /**
    * After updateBounds, entries 0 and 2 of each box hold posX plus the local value, and entries 1
    * and 3 hold posZ - posY plus the local value.
    */
   public short[] bodyBox, reachBox, frameBox;		//包围盒
   public Actor animator;
   /**
    * There are 8 fractional bits, and velocities use the same units, so velX 256 moves one pixel
    * per advanceMotion.
    */
   public int fixedX;				//定点坐标 (<<8)
   private int fixedY, fixedZ;
   public int velX,velY,velZ;
   private int pendingY;
   /**
    * Added to velY once per advanceMotion and then cleared, so it must be set again before every
    * step.
    */
   public int accel;		//加速度
   private int pendingX;
   private int pendingZ;
   /**
    * posY is height: negative values are above the ground, images are drawn at posZ + posY, and
    * drawShadow treats posY < 0 as airborne.
    */
   public int posX, posY, posZ;			//世界坐标
   /**
    * aimAt sets it to the number of steps needed to cover the dominant distance; type 25 uses it
    * as a tick counter.
    */
   int shotTimer = -1;		//记时
   /**
    * setCommand stores a command only while commandReady is true and then clears the flag, so the
    * first command is kept until something sets commandReady again.
    */
   byte pendingCmd = -1;		//待处理指令
   boolean commandReady;
   /**
    * Last coarse distance from the view centre computed by isInView, compared against maxDist.
    */
   private int dist = 10;			//距离
   private int maxDist = 2;
   /**
    * 3 faces left (toward -X) and 2 faces right; -1 exists only briefly inside loadFromData.
    */
   public int facing;				//方向
   public int kind, type, power, ballState;
   

   public static int nextId;
   
   private static boolean resetFlag;
   private static int phase;
   /**
    * spawnChild, spawnAt, spawnFrom and the type 25 branch all read this right after a spawn.
    */
   public static Sprite lastSpawned;
   /**
    * The sprite that spawned this one. Types 20, 23 and 24 cast it to BasketballPlayer, and type
    * 21 removes it when done.
    */
   private Sprite owner;
   public static int spawnCount;
   static Sprite cachedSprite;
   int markX, markY, markZ, markTime;
  
   /**
    * draw and drawAt use index 9 as the palette.
    */
   final int getStat(int index) {
      return GameCanvas.getStat(this.playerId, index, this.level);
   }

   public Sprite() {
   }

   /**
    * Only the actor is kept. Position starts at the origin, and the fixed-point copies stay zero
    * until setPosition or advanceMotion syncs them.
    */
   public Sprite(Actor actor, int x, int y) {
      this.animator = actor;
      this.posX = 0;
      this.posY = 0;
   }

   /**
    * Record layout: [0] type, [1] kind, [2] x, [3] z, [4] slot, [5] animation, [6] flags, [7]
    * power, [8] palette for player types.
    */
   public final void loadFromData(short[] data) {
      /* 实例类型 */
      this.type = data[0]; //精灵编号 
      /* 实例群组 */
      this.kind = data[1];
      /* 坐标 */
      this.posX = data[2];
      // Every record starts on the ground, at height 0.
      this.posY = 0;
      this.posZ = data[3];
      /* 定点坐标 */
      this.fixedX = this.posX << 8;
      this.fixedY = this.posY << 8;
      this.fixedZ = this.posZ << 8;
      this.facing = -1;
      /*实例ID */
      this.baseSlot = (int)data[4];
      this.playerId = this.baseSlot;//精灵编号
      // setAnim runs here before the actor is looked up below, so for a fresh sprite its
      // frame-count call is skipped because animator is still null.
      if (this.type != 14) {
         /*动画ID */
         this.setAnim(data[5]);
      }

      this.flags = (int)data[6];//属性
      // Flag bit 1 clear means facing 3 (left) and set means facing 2, the same rule update uses
      // to re-sync the bit.
      if ((this.flags & 1) == 0) {
         this.facing = 3;
      } else {
         this.facing = 2;
      }

      /* 实例体力 */
      this.power = data[7];
      // Every branch of this chain assigns power, so the stored value ends up as 1, 0 or 100
      // depending on type.
      if (this.type == 31 || this.type == 30 || this.type == 8) {
         this.power = 1;
      } else if (this.type == 4) {
         this.power = 0;
      } else if (this.type == 34) {
         this.power = 1;
      } else {
         this.power = 100;
      }

      // Only a type 32 sprite whose record animation is 0 keeps flag 32 clear and runs its update
      // branch; every other loaded sprite starts with behaviour updates off until applyEffect
      // clears the flag.
      if (this.type != 32 || this.animKind != 0) {
         this.addFlag(32);
      }

      if (isPlayerType(this.type)) {
         /* 实例信息 颜色等 */
         this.palette = data[8]; 
      }

      // An entry of -1 means the type has no actor, so animator stays null and updateBounds
      // produces boxes that collapse onto the position.
      if (GameData.typeActorIds[this.type] != -1) {
         this.animator = GameCanvas.getWorldActor(GameData.typeActorIds[this.type]);
         /* 初始化信息 */
         GameWorld.buildPalette(this.type, this.palette);
      }

      // Runs last so the boxes reflect the final position, animation and mirror flag.
      this.updateBounds();
   }

   /**
    * Makes the sprite update and draw again, the reverse of setFlags, which finished effects use
    * to stop and hide themselves.
    */
   private void clearFlags() {
      this.removeFlag(32);
      this.removeFlag(128);
   }

   private void setFlags() {
      this.addFlag(32);
      this.addFlag(128);
   }

   /**
    * Allocates the three boxes once and fills them from the actor using layers 0 (body), 1 (reach)
    * and -1 (frame), then moves them into world space. For example, a local box [-10,-40,10,0]
    * with posX 100, posZ 200 and posY -20 becomes [90,180,110,220]. Returns the body box.
    */
   public final short[] updateBounds() {
      if (this.bodyBox == null) {
         this.bodyBox = new short[4];
         this.reachBox = new short[4];
         this.frameBox = new short[4];
      }

      if (this.animator != null) {
         // The branch order matches drawSprite: a non-negative frameTick means frame-based bounds,
         // otherwise whole-animation bounds, otherwise bounds for a bare frameIndex.
         if (this.frameTick >= 0) {
            this.animator.getFrameBounds(this.bodyBox, this.animKind, this.frameIndex, 0, this.flags, 0, 0);
         } else if (this.animKind >= 0) {
            this.animator.getAnimBounds(this.bodyBox, this.animKind);
         } else if (this.frameIndex >= 0) {
            this.animator.getBounds(this.bodyBox, this.frameIndex, 0, this.flags, 0, 0);
         }

         if (this.frameTick >= 0) {
            this.animator.getFrameBounds(this.reachBox, this.animKind, this.frameIndex, 1, this.flags, 0, 0);
         } else {
            this.animator.getBounds(this.reachBox, this.animKind, 1, this.flags, 0, 0);
         }

         if (this.frameTick >= 0) {
            this.animator.getFrameBounds(this.frameBox, this.animKind, this.frameIndex, -1, this.flags, 0, 0);
         } else {
            this.animator.getBounds(this.frameBox, this.animKind, -1, this.flags, 0, 0);
         }
      } else {
         // With no animator the boxes are the bare position, so they are cleared before it is added.
         this.bodyBox[0] = this.bodyBox[1] = this.bodyBox[2] = this.bodyBox[3] = 0;
         this.reachBox[0] = this.reachBox[1] = this.reachBox[2] = this.reachBox[3] = 0;
         this.frameBox[0] = this.frameBox[1] = this.frameBox[2] = this.frameBox[3] = 0;
      }

      // The short casts keep only 16 bits of each sum.
      this.bodyBox[0] = (short) (this.bodyBox[0] + this.posX);
      this.bodyBox[1] = (short) (this.bodyBox[1] + (this.posZ - this.posY));
      this.bodyBox[2] = (short) (this.bodyBox[2] + this.posX);
      this.bodyBox[3] = (short) (this.bodyBox[3] + (this.posZ - this.posY));
      this.reachBox[0] = (short) (this.reachBox[0] + this.posX);
      this.reachBox[1] = (short) (this.reachBox[1] + (this.posZ - this.posY));
      this.reachBox[2] = (short) (this.reachBox[2] + this.posX);
      this.reachBox[3] = (short) (this.reachBox[3] + (this.posZ - this.posY));
      this.frameBox[0] = (short) (this.frameBox[0] + this.posX);
      this.frameBox[1] = (short) (this.frameBox[1] + (this.posZ - this.posY));
      this.frameBox[2] = (short) (this.frameBox[2] + this.posX);
      this.frameBox[3] = (short) (this.frameBox[3] + (this.posZ - this.posY));
      return this.bodyBox;
   }

   /**
    * For a Basket source, the aim coordinate on axes 0, 1 and 2 is used instead of its position;
    * both paths go through setPosition, so the fixed-point copies stay in step.
    */
   final void copyPositionFrom(Sprite src) {
      if (src instanceof Basket) {
         this.setPosition(Basket.getAimCoord((Basket) src, 0), Basket.getAimCoord((Basket) src, 1), Basket.getAimCoord((Basket) src, 2));
      } else {
         this.setPosition(src.posX, src.posY, src.posZ);
      }
   }

   /**
    * Writing posX directly instead leaves fixedX stale until the next advanceMotion folds the
    * difference in.
    */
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
      this.velZ = this.pendingX = this.accel = this.pendingY = this.velY = this.velX = 0;
   }

   /**
    * Snaps a sprite that has vertical speed back to height 0 before clearing; fixedY is corrected
    * on the next advanceMotion.
    */
   final void stopMotion() {
      if (this.velY != 0) {
         this.posY = 0;
      }

      this.resetMotion();
   }

   /**
    * Sets only horizontal speed, with Y and Z zeroed. The update branches call it every tick
    * during their first animation, so the speed is held steady.
    */
   private void launch(int speed, int reserved) {
      // facesLeft is true when facing is 3, so that facing moves toward -X.
      if (this.facesLeft()) {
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
      // Only tx comes from the arguments; dy runs from posY - 45 up to height -85, and dz runs to
      // depth 256.
      int dx = tx - this.posX;
      int dy = -85 - (this.posY - 45);
      int dz = 256 - this.posZ;
      // The axis with the largest distance gets speed 2048 and the other two are scaled to keep
      // the direction. E.g. dx=400, dy=-40, dz=100 gives velX 2048, velY -204, velZ 512 and
      // shotTimer 50 steps.
      if (Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz)) {
         this.velX = 2048;
         // Divides by the dominant axis distance; when all three distances are zero that is dx,
         // which throws ArithmeticException.
         this.velY = -Math.abs(this.velX * dy / dx);
         this.velZ = Math.abs(this.velX * dz / dx);
         this.shotTimer = Math.abs((dx << 8) / this.velX);
      } else if (Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz)) {
         this.velY = -2048;
         this.velX = Math.abs(this.velY * dx / dy);
         this.velZ = Math.abs(this.velY * dz / dy);
         this.shotTimer = Math.abs((dy << 8) / this.velY);
      } else {
         this.velZ = 2048;
         this.velY = -Math.abs(this.velZ * dy / dz);
         this.velX = Math.abs(this.velZ * dx / dz);
         this.shotTimer = Math.abs((dz << 8) / this.velZ);
      }

      // No branch gives a positive velY, so the shot starts upward or flat; only X and Z take
      // their sign from the distance.
      if (dx < 0) {
         this.velX = -this.velX;
      }

      if (dz < 0) {
         this.velZ = -this.velZ;
      }

   }

   /**
    * Lifts the sprite to height -85 and sets a flat flight (velY 0). For example, posX 400, tx 613
    * and posZ 200 give dx 213 and dz 56, hence velX 2304 and velZ 2304*56/213 = 605. When dx and
    * dz are both 0 the first branch divides by zero.
    */
   private void aimSmall(int tx, int ty, int tz) {
      this.posY = -85;
      int dx = tx - this.posX;
      int dy = this.posY;
      int dz = 256 - this.posZ;
      if (Math.abs(dx) >= Math.abs(dz)) {
         System.out.println("feiqiu: big");
         this.velX = 2304;
         // As in aimAt, velZ is a magnitude here; its sign is taken from dz below.
         this.velZ = Math.abs(this.velX * dz / dx);
      } else {
         System.out.println("feiqiu: small");
         this.velZ = 1280;
         this.velX = 1280;
      }

      if (dx < 0) {
         this.velX = -this.velX;
      }

      this.velY = 0;
      if (dz < 0) {
         this.velZ = -this.velZ;
      }

   }

   /**
    * Picks 1280 when |dx| is under 293 and 2304 otherwise. For example, posX 400, tx 30 and posZ
    * 200 give dx -370, so velX is -2304 and velZ is -(2304*56/370) = -348. velZ is always made
    * non-positive, velY is left as it was, and dx 0 throws ArithmeticException.
    */
   private void aimLow(int tx, int tz, int farSpeed, int nearSpeed, int nearRange) {
      int dx = tx - this.posX;
      int dz = 256 - this.posZ;
      if (Math.abs(dx) < 293) {
         this.velX = 1280;
      } else {
         this.velX = 2304;
      }

      this.velZ = -Math.abs(this.velX * dz / dx);
      if (dx < 0) {
         this.velX = -this.velX;
      }

   }

   /**
    * Does nothing when the animation is unchanged, so calling it every tick does not restart it.
    * Otherwise it resets the frame counters and clears flag 64 (-65 is ~64); the returned frame
    * count is discarded.
    */
   final void setAnim(int newAnim) {
      if (newAnim != this.animKind) {
         this.animKind = newAnim;
         this.frameIndex = 0;
         this.frameTick = 0;
         this.tickCount = 0;
         this.flags &= -65;
         if (this.animator != null) {
            this.animator.getFrameCount(this.animKind);
         }

      }
   }

   /**
    * Needs a non-null animator. It is true on the last frame once frameTick reaches duration - 1,
    * or at once if that frame has duration 0. For example, with 6 frames and a last duration of 4
    * it holds at frameIndex 5, frameTick 3. Because tickAnim loops, it stays true for only one
    * tick per cycle.
    */
   final boolean isAnimDone() {
      if (this.frameIndex != this.animator.getFrameCount(this.animKind) - 1) {
         return false;
      } else {
         int duration;
         if ((duration = this.animator.getFrameDuration(this.animKind, this.frameIndex)) != 0 && this.frameTick != duration - 1) {
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * A height of the player's body type (0, 1 or 2) for slot 0 to 3; slot 2 is the block reach and
    * slot 3 the shooting height compared against it.
    */
   final int getHeight(int slot) {
      // For types 0, 1 and 2: slot 0 gives 27, 34 and 15, slot 1 gives 40, 47 and 55, and slots 2
      // and 3 both give 53, 63 and 85. Any other type or slot gives 0.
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

   /**
    * Measured against type 1's slot-1 height of 47, so type 0 gives -7, type 1 gives 0, type 2
    * gives 8, and other types give -47.
    */
   final int getHeightOffset() {
      return this.getHeight(1) - 47;
   }

   static boolean isPlayerType(int type) {
      return type == 0 || type == 1 || type == 2;
   }

   /**
    * Draws at x, height 0 and depth 180 with no camera offset and then advances the animation; the
    * sprite's stored position is overwritten as a side effect.
    */
   final void drawAt(Graphics g, int animKind, int x, int unusedZ) {
      this.animator.setPalette(GameCanvas.getPlayerValue(this.playerId, 9));
      this.setAnim(animKind);
      this.setPosition(x, 0, 180);
      this.render(g, 0, 0);
      this.tickAnim();
   }

   /**
    * Returns false whenever the sprite is skipped. The shadow is drawn before the body so the body
    * covers it, and players are recoloured from stat 9 on every call.
    */
   boolean draw(Graphics g) {
      if (BackgroundScene.isSceneActive() && (this.flags & 256) == 0) {
         return false;
      } else if (((this.flags & 16) != 0 && !this.isInView()) || (this.flags & 128) != 0) {
         return false;
      } else {
         int i;
         // While a script runs, the ball and the players in the first two slots of either side are
         // not drawn here.
         if (ScriptRunner.isRunning()) {
            if (isPlayerType(this.type)) {
               for (i = 0; i < 2; ++i) {
                  if (SceneManager.sideA.sprites[i].equals(this) || SceneManager.sideB.sprites[i].equals(this)) {
                     return false;
                  }
               }
            } else if (SceneManager.ball.equals(this)) {
               return false;
            }
         }

         if (this.type == 3 || isPlayerType(this.type)) {
            this.drawShadow(g);
         }

         if (isPlayerType(this.type)) {
            this.animator.setPalette(this.getStat(9));
         }

         this.render(g, GameWorld.cameraX, GameWorld.cameraY);
         return true;
      }
   }

   final void drawShadow(Graphics pen) {
      if (!ScriptRunner.isRunning()) {
         //shadow number
         final int id =	this.posY < 0 ? Math.min(9, this.type == 2 ? 2 + Math.abs(this.posY) * (9 - 2) / 85 : (this.type == 1 ? 4 + Math.abs(this.posY) * (9 - 4) / 85 : 6 + Math.abs(this.posY) * 3 / 85)) : ((this.type == 2 || isPlayerType(this.type) && this.animKind == 20) ? 11 : ((this.type == 1) ? 12 : 13));
         // The shadow is placed at posZ rather than posZ + posY, so it stays on the floor while
         // the body rises.
         GameWorld.actors[42].draw(pen, id, this.posX - GameWorld.cameraX, this.posZ - GameWorld.cameraY, 0, 0, 0, true);
      }
   }

   /**
    * Draws the overlay layer from the actor at index typeActorIds[type] + 1, with the look taken
    * from equippedItem + 1. Setting the palette to 2 for home-team players changes the field
    * itself, not just this draw.
    */
   private void drawWithAnim(Graphics g, int x, int y) {
      if (this instanceof BasketballPlayer) {
         if (((BasketballPlayer) this).isOnHomeTeam()) {
            this.palette = 2;
         }
      }

      final Actor actor;
      (actor = GameWorld.actors[GameData.typeActorIds[this.type] + 1]).setPalette(this.palette);
      actor.setLook(SceneManager.equippedItem + 1);
      this.drawSprite(g, actor, x, y);
   }

   /**
    * Uses the same branch order as updateBounds, drawing at screen y posZ + posY so a negative
    * height raises the image.
    */
   private void drawSprite(Graphics pen, Actor actor, int dx, int dy) {
      if (this.frameTick >= 0) {
         actor.drawFrame(pen, this.animKind, this.frameIndex, this.posX, this.posZ + this.posY, this.flags, dx, dy);
      } else if (this.animKind >= 0) {
         actor.drawModule(pen, this.animKind, this.posX, this.posZ + this.posY, this.flags);
      } else if (this.frameIndex >= 0) {
         actor.drawFrame(pen, this.frameIndex, this.posX, this.posZ + this.posY, this.flags, dx, dy);
      }
   }

   /**
    * For players, the overlay goes under the body except in animations 11, 30, 31 and 32, where it
    * is drawn on top.
    */
   final void render(Graphics g, int x, int y) {
      if (this.animator != null) {
         if ((this.flags & 128) == 0) {
            if (isPlayerType(this.type)) {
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
      // Folds any direct change to posX since the last sync into the fixed value while keeping its
      // fraction. For example, fixedX 25700 (100 plus 100/256) with posX set to 110 becomes 28260;
      // adding velX 384 then gives 28644, which makes posX 111.
      this.fixedX += this.posX - (this.fixedX >> 8) << 8;
      this.fixedY += this.posY - (this.fixedY >> 8) << 8;
      this.fixedZ += this.posZ - (this.fixedZ >> 8) << 8;
      this.fixedX += this.velX;
      this.fixedY += this.velY;
      this.fixedZ += this.velZ;
      // Acceleration is added after the move, so it takes effect on the next step, and it is then
      // cleared along with the pending values.
      this.velY += this.accel;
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

   /**
    * Order each tick: bounds from the current position, then the animation tick, then the type
    * behaviour, then the mirror-flag sync.
    */
   void update() {
      this.updateBounds();
      this.tickAnim();
      /* 标志32: 停止行为更新 */
      if ((this.flags & 32) == 0) {
         switch (this.type) {
            // One-shot effect: when its animation ends it clears the shared static state, hides
            // itself and leaves the scene.
            case 17:
               if (this.isAnimDone()) {
                  resetAll();
                  this.setFlags();
                  SceneManager.removeSprite(this);
               }
               break;
            
            // Animation 0 glides at 10 px per tick in the facing direction and then drops the ball
            // at its spot. Animation 1 shakes while on frame 7, then sends command 15 to side A's
            // first two sprites and shifts 60 away from the hoop end. Animation 2 makes the owner
            // shoot and moves the camera to the ball.
            case 20:
               this.advanceMotion();
               if (this.animKind == 0) {	//移动
                  this.launch(2560, 0);
                  if (this.isAnimDone()) {
                     SceneManager.ball.copyPositionFrom(this);
                     this.resetMotion();
                     this.setAnim(1);
                  }
               } else if (this.animKind == 1) {
                  // startShake is called on every tick spent on frame 7, not just once.
                  if (this.frameIndex == 7) {
                     GameWorld.startShake(10, -1, true);
                  } else if (this.isAnimDone()) {
                     this.setAnim(2);
                     for (int i = 0; i < 2; ++i) {
                        SceneManager.sideA.sprites[i].setCommand((byte) 15);
                     }
                     if (SceneManager.ball.hoop.atLeftEnd) {
                        this.posX -= 60;
                     } else {
                        this.posX += 60;
                     }
                  }
               } else if (this.animKind == 2) {
                  if (this.isAnimDone()) {
                     final BasketballPlayer owner = (BasketballPlayer) this.owner;
                     owner.shoot(SceneManager.ball.posX, this.owner.posZ);
                     this.setFlags();
                     GameWorld.setFocusTarget(SceneManager.ball);
                  }
               }
               break;
            // On frame 15 of animation 0 it spawns a type 21 child in animation 1, 30 ahead and 50
            // back in depth, stores it as specialShot and aims it at x 30 or 613. The child then
            // runs the animation-1 branch itself.
            case 21:
               if (this.animKind == 0) {
                  if (this.frameIndex == 15) {
                     SceneManager.specialShot = this.spawnChild(21, GameData.typeActorIds[21], 1, this.power, 30, -50);
                     SceneManager.specialShot.clearFlags();
                     GameWorld.startShake(10, -1, true);
                     GameWorld.setFocusTarget(SceneManager.specialShot);
                     if (SceneManager.ball.hoop.atLeftEnd) {
                        SceneManager.specialShot.aimLow(30, 256, 2304, 1280, 293);
                     } else {
                        SceneManager.specialShot.aimLow(613, 256, 2304, 1280, 293);
                     }
                     // This break skips the isAnimDone check for that tick.
                     break;
                  }

                  if (this.isAnimDone()) {
                     this.setFlags();
                  }
               } else if (this.animKind == 1) {
                  this.advanceMotion();
                  // The check is on SceneManager.specialShot, the child spawned on frame 15, not on this
                  // unit; the edges 30 and 613 match the aimLow targets.
                  if (SceneManager.ball.hoop.atLeftEnd && SceneManager.specialShot.posX <= 30 || !SceneManager.ball.hoop.atLeftEnd
                     && SceneManager.specialShot.posX >= 613) {
                     this.resetMotion();
                     this.setAnim(2);
                     GameWorld.startShake(10, -1, true);
                  }
               } else if (this.animKind == 2) {
                  if (this.isAnimDone()) {
                     this.setFlags();
                     SceneManager.removeSprite(this.owner);
                     SceneManager.removeSprite(this);
                     SceneManager.ball.resolveShot();
                     SceneManager.ball.copyPositionFrom(SceneManager.ball.hoop);
                  }
               }
               break;
            // Speeds up from 5 to 15 px per tick once animation 0 ends. In animation 1 it also
            // calls advanceMotion a second time, so it moves two steps per update.
            case 23:
               this.advanceMotion();
               if (this.animKind == 0) {	//开始移动
                  this.launch(1280, 0);
                  if (this.isAnimDone()) {
                     this.launch(3840, 0);
                     this.setAnim(1);
                     GameWorld.setFocusTarget(this);
                  }
               } else if (this.animKind == 1) {
                  this.advanceMotion();
                  if (SceneManager.ball.hoop.atLeftEnd && SceneManager.specialShot.posX <= 140 || !SceneManager.ball.hoop.atLeftEnd
                     && SceneManager.specialShot.posX >= 503) {
                     GameWorld.startShake(10, -1, true);
                     this.setAnim(2);
                     GameWorld.setFocusTarget(SceneManager.activeUnit);
                  }
               } else if (this.animKind == 2) {
                  if (this.isAnimDone()) {
                     SceneManager.ball.copyPositionFrom(this);
                     final BasketballPlayer owner2 = (BasketballPlayer) this.owner;
                     owner2.shoot(SceneManager.ball.posX, this.owner.posZ);
                     this.setFlags();
                     SceneManager.removeSprite(this);
                  }
               }
               break;
            // Same start as type 25 but at 2048. On reaching x 90 or 553 it hands the ball to its
            // owner's shot with no impact animation.
            case 24:
               this.advanceMotion();
               if (this.animKind == 0) {
                  this.launch(1024, 0);
                  if (this.isAnimDone()) {
                     this.launch(2048, 0);
                     this.setAnim(1);
                     this.shotTimer = 0;
                     GameWorld.setFocusTarget(this);
                  }
               } else if (this.animKind == 1
                  && (SceneManager.ball.hoop.atLeftEnd && SceneManager.specialShot.posX <= 90 || !SceneManager.ball.hoop.atLeftEnd
                     && SceneManager.specialShot.posX >= 553)) {
                  SceneManager.ball.copyPositionFrom(this);
                  final BasketballPlayer owner3 = (BasketballPlayer) this.owner;
                  owner3.shoot(SceneManager.ball.posX, this.owner.posZ);
                  this.setFlags();
                  SceneManager.removeSprite(this);
               }
               break;
            // Moves at 4 then 5 px per tick. In animation 1, shotTimer restarts at 0, so from the
            // tenth tick onward every tenth tick leaves a stationary type 25 child in animation 2,
            // which removes itself when its animation ends. Animation 3 resolves the shot.
            case 25:
               this.advanceMotion();
               if (this.animKind == 0) {
                  this.launch(1024, 0);
                  if (this.isAnimDone()) {
                     this.launch(1280, 0);
                     this.setAnim(1);
                     this.shotTimer = 0;
                     GameWorld.setFocusTarget(this);
                  }
               } else if (this.animKind == 1) {
                  ++this.shotTimer;
                  if (SceneManager.ball.hoop.atLeftEnd && SceneManager.specialShot.posX <= 50 || !SceneManager.ball.hoop.atLeftEnd
                     && SceneManager.specialShot.posX >= 593) {
                     GameWorld.startShake(10, -1, true);
                     this.setAnim(3);
                     GameWorld.setFocusTarget(SceneManager.activeUnit);
                  } else if (this.shotTimer % 10 == 0) {
                     this.spawnChild(25, 15, 2, this.power, 0, 0);
                     Sprite.lastSpawned.clearFlags();
                     Sprite.lastSpawned.resetMotion();
                  }
                  break;
               } else if (this.animKind == 2) {
                  if (this.isAnimDone()) {
                     SceneManager.removeSprite(this);
                  }
                  break;
               } else if (this.animKind != 3 || !this.isAnimDone()) {
                  break;
               } else {
                  SceneManager.ball.resolveShot();
                  SceneManager.ball.copyPositionFrom(SceneManager.ball.hoop);
                  SceneManager.removeSprite(this);
               }
               break;
            case 26:
               if (this.isAnimDone()) {
                  resetAll();
                  this.setFlags();
                  SceneManager.removeSprite(this);
               }
               break;
            // Unlike types 17 and 26, it makes the ball holder launch the ball and resets the
            // background scene state, without setting flags 32 and 128.
            case 28:
               if (this.isAnimDone()) {
                  SceneManager.ball.holder.launchBall();
                  resetAll();
                  BackgroundScene.sceneState = 0;
                  SceneManager.removeSprite(this);
               }
               break;
            // Animation 1 floats up 3 per tick; from the ground it reaches -30 after 10 ticks and
            // is removed.
            case 27:
               if (this.animKind == 1) {
                  this.posY -= 3;
                  if (this.posY <= -30) {
                     this.setFlags();
                     SceneManager.removeSprite(this);
                  }
               } else if (this.isAnimDone()) {
                  
                  resetAll();
                  this.setFlags();
                  SceneManager.removeSprite(this);
               }
               break;
            // Once animation 0 ends, aimSmall sends it flat at height -85 toward x 30 or 613.
            // Reaching that edge plays animation 2, which resolves the shot.
            case 29:
               this.advanceMotion();
               if (this.animKind == 0) { //开始移动
                  this.launch(1024, 0);
                  if (this.isAnimDone()) {
                     this.setAnim(1);
                     GameWorld.setFocusTarget(this);
                     if (SceneManager.ball.hoop.atLeftEnd) {
                        this.aimSmall(30, -85, 256);
                     } else {
                        this.aimSmall(613, -85, 256);
                     }
                  }
               } else if (this.animKind == 1) {
                  if (SceneManager.ball.hoop.atLeftEnd && SceneManager.specialShot.posX <= 30 || !SceneManager.ball.hoop.atLeftEnd
                     && SceneManager.specialShot.posX >= 613) {
                     this.resetMotion();
                     this.setAnim(2);
                     GameWorld.startShake(10, -1, true);
                  }
               } else if (this.animKind == 2) {
                  if (this.isAnimDone()) {
                     SceneManager.ball.resolveShot();
                     SceneManager.ball.copyPositionFrom(SceneManager.ball.hoop);
                     SceneManager.removeSprite(this);
                  }
               }
               break;
            // velX is set after the move, so it drifts right at 3 px per tick. Writing posX -100
            // past the map edge is folded into fixedX by the next advanceMotion.
            case 32:
               if (this.animKind == 0) {
                  this.advanceMotion();
                  this.velX = 768;
                  if (this.posX > TileMap.pixelWidth + 100) {
                     this.posX = -100;
                  }
               }
               break;
            default:
               break;
         }
      }

      // Keeps flag bit 1 (mirror) in step with the facing, so it is set unless facing is 3.
      if (this.facesLeft()) {
         this.removeFlag(1);
      } else {
         this.addFlag(1);
      }

   }

   /**
    * GameData.nextAnim maps each animation to the one that follows it.
    */
   final void playNextAnim() {
      this.setAnim(GameData.nextAnim[this.animKind]);
   }

   //动画没有切帧间隔则切帧
   final void tickAnim() {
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

   /**
    * dist counts the horizontal gap in 120-pixel steps plus the vertical gap in 160-pixel steps
    * from the camera position plus (120, 160). For example, gaps of 250 and 100 give 2 + 0, which
    * passes maxDist 2, while a gap of 400 gives 3 and returns false without updating the bounds.
    */
   public final boolean isInView() {
      int dx = this.posX - (GameWorld.cameraX + 120);
      int dy = this.posZ - (GameWorld.cameraY + 160);
      if (dx < 0) {
         dx = -dx;
      }

      if (dy < 0) {
         dy = -dy;
      }

      this.dist = dx / 120 + dy / 160;
      if (this.dist <= this.maxDist) {
         this.updateBounds();
         // Counts as near when the frameBox box meets the view or the origin lies inside it.
         return ResourceLoader.rectsIntersect(GameWorld.viewBounds, this.frameBox) ? true :
            ResourceLoader.rectContainsPoint(this.posX, this.posZ, GameWorld.viewBounds);
      } else {
         return false;
      }
   }

   /**
    * Updates the mirror bit at once instead of waiting for the next update.
    */
   final void setFacing(boolean left) {
      if (left) {
         this.facing = 3; //left, toward -X
      } else {
         this.facing = 2; //right, toward +X
      }

      if (this.facing == 3) {
         this.removeFlag(1);
      } else {
         this.addFlag(1);
      }

   }

   final boolean facesLeft() {
      if (this.facing == 3) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Equal x counts as facing left. Flag bit 1 is not touched here; update re-syncs it.
    */
   final void faceToward(Sprite target) {
      if (this.posX < target.posX) {
         this.facing = 2;
      } else {
         this.facing = 3;
      }

   }

   /**
    * Clears the static state shared by every sprite; finished one-shot effects call it.
    */
   static void resetAll() {
      phase = 0;
      resetFlag = false;
   }

   /**
    * Puts phase at 1 and drops the spawn, focus, active-unit and both side references, then
    * returns the background scene to state 0.
    */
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

   /**
    * i selects the action: 0 adds j to power; 1 with j = 1 clears flag 32 (-33 is ~32) so updates
    * run, with j = 0 sets it, and with j = 2 adds flag 16; 2 removes the sprite. Other values do
    * nothing.
    */
   final void applyEffect(int i, int j) {
      switch (i) {
         case 0:
            if (j != 0) {
               this.power += j;
            }
            break;
         case 1:
            if (j == 1) {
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
      
      // Flag bit 1 set means facing right, so the offset goes forward. For example, posX 300 and
      // offset 30 give 330 facing right and 270 facing left.
      if ((this.flags & 1) != 0) {
         Sprite.lastSpawned.posX = this.posX + offsetX;
      } else {
         Sprite.lastSpawned.posX = this.posX - offsetX;
      }
      Sprite.lastSpawned.posZ = this.posZ + offsetZ;
      return Sprite.lastSpawned;
   }

   /**
    * The child gets kind -1, inherits facing and position, has this as owner and is added to the
    * scene. Its fixed coordinates stay 0 until its first advanceMotion folds the position in, and
    * its mirror bit starts clear until its first update.
    */
   private Sprite spawnProjectile(final int type, final int id, final int anim, final int power) {
      (Sprite.lastSpawned = new Sprite()).kind = -1;
      Sprite.lastSpawned.dist = 0;
      Sprite.lastSpawned.type = type;
      Sprite.lastSpawned.animator = GameCanvas.getWorldActor(id);
      Sprite.lastSpawned.clearFlags();
      // Flag 16 draws the child only while isInView holds.
      Sprite.lastSpawned.flags |= 16;
      Sprite.lastSpawned.facing = facing;
      Sprite.lastSpawned.setAnim(anim);
      Sprite.lastSpawned.power = power;
      Sprite.lastSpawned.posX = posX;
      Sprite.lastSpawned.posY = posY;
      Sprite.lastSpawned.posZ = posZ;
      Sprite.lastSpawned.updateBounds();
      Sprite.lastSpawned.owner = this;
      SceneManager.addSprite(Sprite.lastSpawned);
      return Sprite.lastSpawned;
   }

   


   /**
    * Type 17 spawns nothing and returns null. Otherwise it spawns at this x and offset depth, and
    * the child is then turned to face left whatever the spawner faces.
    */
   public final Sprite spawnFrom(final int type, final int anim, final int offsetZ) {
      if (type == 17) {
         return null;
      } else {
         this.spawnAt(GameData.typeActorIds[type], anim, this.posX, this.posZ + offsetZ, type, 300);
         Sprite.lastSpawned.facing = 3; //left
         return Sprite.lastSpawned;
      }
   }

   public final Sprite spawnAt(final int id, final int anim, final int posX, final int posZ, final int type, final int power) {
      this.spawnProjectile(type, id, anim, 300);
      Sprite.lastSpawned.posX = posX;
      Sprite.lastSpawned.posZ = posZ;
      Sprite.lastSpawned.facing = facing;
      Sprite.lastSpawned.setAnim(anim);
      this.clearFlags();
      return Sprite.lastSpawned;
   }
}
