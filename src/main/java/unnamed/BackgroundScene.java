/*
 * Draws full-screen weather effects (rain with optional storm splashes and lightning, wind-blown
 * snow) and black screen-wipe transitions onto a 240x320 Graphics, plus a few plain scene fills.
 * All state is static and advances once per draw call. A caller starts a wipe with startTransition
 * or startRandomTransition, then calls drawTransition every frame; the wipe sets state to 100 when
 * it finishes, except states 50 and 53, which hold until another transition replaces them. Rain
 * and snow share their particle arrays and weatherTimer. drawScene is driven separately by
 * sceneState, which startTransition resets to 0.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Static-only holder for the background weather, wipe and scene drawing; it has no instance state.
 */
final class BackgroundScene implements GameData {
   /**
    * One row per animated image, indexed by stateTicks modulo the row length; a negative entry
    * skips drawing that row on that frame.
    */
   private static short[][] waveOffsets;
   private static int[] dropX;
   private static int[] dropY;
   /**
    * Sprite frame for each rain drop, picked once with randomInRange(1, 3).
    */
   private static byte[] dropFrame;
   private static byte[] dropSpeedY;
   private static byte[] dropSpeedX;
   private static boolean rainInitialized;
   /**
    * Number of the 60 drops that are moved and drawn. On the first drawRain call weatherTimer is
    * 0, so this 20 is replaced at once by randomInRange(5, 60) unless snow has already set the
    * timer.
    */
   private static int dropCount;
   private static Actor rainSprite;
   /**
    * Lightning state: 0 is idle; 1 and 2 each draw a different overlay colour; the flash ends
    * after one or two frames.
    */
   private static int flashStep;
   private static int[] flakeX;
   private static int[] flakeY;
   /**
    * Per-drop y of the storm splash sprite, re-rolled every third frame; sized 120 because snow
    * shares these arrays.
    */
   private static int[] splashY;
   // also used as the horizontal drift of each snow flake
   private static int[] splashX;
   /**
    * Zero makes a flake fall two pixels a frame drawn as a 2x2 outline; any other value, including
    * -1 from a negative nextInt, falls one pixel drawn as a single point.
    */
   private static byte[] flakeShape;
   /**
    * Horizontal push added to every flake each frame, rolled with randomInRange(-7, 7) and eased
    * back to zero one step at a time.
    */
   private static int wind;
   /**
    * Countdown shared by rain (time until dropCount is re-rolled) and snow (time until the next
    * wind step), so alternating the two effects disturbs both timings.
    */
   private static int weatherTimer;
   private static boolean snowInitialized;
   public static int sceneValue;
   /**
    * Pool for startRandomTransition; 21 fills four of the eleven entries, so the polygon iris is
    * picked most often.
    */
   private static int[] randomTransitions;
   /**
    * Current transition id: 0 means none has started, 100 means the last one finished; 50 and 53
    * hold until replaced.
    */
   public static int state;
   static int lastTransition;
   static int transitionTarget;
   // polygon corner count for transitions 21/22, text id for the curtain
   private static int transitionParam;
   /**
    * Frames since the current transition started; drawTransition increments it before drawing, so
    * the first drawn frame uses 1.
    */
   private static int transitionFrame;
   public static int sceneState;
   /**
    * String id drawn by scene 3; -1 draws only the black fill.
    */
   static int sceneTextId;
   /**
    * Edge lengths of one growing square in drawSquares, indexed by how many frames that square has
    * been growing, capped at index 9.
    */
   private static int[] squareSizes;
   private static int index;
   private static boolean flagged;

   static void drawLayer(Graphics graphics) {
   }

   /**
    * Picks each row's offset from its table by the shared tick count and draws at it, then
    * advances the first entry of row 3 as a counter. For example, stateTicks 37 in the 16-entry
    * row 0 gives frame 5 and offset 89.
    */
   static void drawAnimatedImages(Graphics graphics) {
      for(int row = 0; row < waveOffsets.length; ++row) {
         int frame = GameCanvas.stateTicks % waveOffsets[row].length;
         short offset;
         if((offset = waveOffsets[row][frame]) >= 0) {
            graphics.drawImage(null, 0, offset, 0);
         }
      }

      // Row 3 entry 0 is both an offset and a per-call counter: it climbs one per call and wraps
      // from 91 back to -50, so its value depends on how often this is called.
      ++waveOffsets[3][0];
      if(waveOffsets[3][0] > 90) {
         waveOffsets[3][0] = -50;
      }

   }

   /**
    * Runs in this order each frame: weather timer, storm pre-flash, one-time array setup, drop
    * movement and drawing, then lightning. The sprite sheet is loaded lazily on the first call and
    * kept.
    */
   public static void drawRain(Graphics graphics, boolean storm) {
      if(rainSprite == null) {
         rainSprite = ResourceLoader.loadSpriteSheet("/sr");
         rainSprite.buildCache(0, 0, -1, -1);
         rainSprite.finishLoad();
      }

      // pick a new rain strength whenever the timer runs out
      if(weatherTimer > 1) {
         --weatherTimer;
      } else {
         // A new strength lasts roughly 200 to 500 frames; both the timer and the drop count come
         // from randomInRange.
         weatherTimer = 200 + ResourceLoader.randomInRange(0, 300);
         dropCount = ResourceLoader.randomInRange(5, 60);
      }

      // Only even timer values whose value mod 100 is below 6 paint white, so phases 0, 2 and 4
      // flash: timer 304 gives phase 4 and flashes, timer 306 gives 6 and does not.
      if(storm && dropCount > 20 && weatherTimer % 2 == 0) {
         int phase = weatherTimer % 100;
         if(phase < 6) {
            ResourceLoader.fillRect(graphics, 16777215, 0, 0, 240, 320);
         }
      }

      if(!rainInitialized) {
         dropX = new int[60];
         dropY = new int[60];
         dropFrame = new byte[60];

         int drop;
         for(drop = 0; drop < 60; ++drop) {
            dropFrame[drop] = (byte)ResourceLoader.randomInRange(1, 3);
         }

         dropSpeedY = new byte[60];
         dropSpeedX = new byte[60];
         flakeX = new int[120];
         flakeY = new int[120];
         splashY = new int[120];
         splashX = new int[120];
         flakeShape = new byte[120];

         // Speeds are chosen only here, from the storm flag of the first call; later calls with a
         // different flag keep the first speeds until the arrays are rebuilt.
         for(drop = 0; drop < 60; ++drop) {
            // Drops start 8 px apart in x; drop 59 starts at 472 and the wrap loops below bring it
            // to 232 on the first frame.
            dropX[drop] = drop << 3;
            dropY[drop] = (ResourceLoader.randomInRange(0, 100) * 320) / 100;
            if(storm) {
               dropSpeedY[drop] = (byte)(10 + ResourceLoader.randomInRange(0, 8));
               dropSpeedX[drop] = (byte)(7 + ResourceLoader.randomInRange(0, 6));
            } else {
               dropSpeedY[drop] = (byte)(1 + ResourceLoader.randomInRange(0, 5));
               dropSpeedX[drop] = (byte)(1 + ResourceLoader.randomInRange(0, 3));
            }
         }

         rainInitialized = true;
         // The flake arrays snow shares were just replaced, so snow lays its flakes out again.
         snowInitialized = false;
      }

      graphics.setColor(-2368549);
      // Drop i re-rolls its splash position only when stateTicks mod 3 equals i mod 3, so each
      // splash moves every third frame and a third of the drops re-roll per frame.
      int splashPhase = GameCanvas.stateTicks % 3;

      for(int drop = 0; drop < dropCount; ++drop) {
         dropY[drop] = dropY[drop] + dropSpeedY[drop];
         dropX[drop] = dropX[drop] - dropSpeedX[drop];

         // The wrap loops keep y within 0..320 and x within 0..240, both ends included, however
         // large a step is.
         while(dropY[drop] < 0) {
            dropY[drop] += 320;
         }

         while(dropY[drop] > 320) {
            dropY[drop] -= 320;
         }

         while(dropX[drop] > 240) {
            dropX[drop] -= 240;
         }

         while(dropX[drop] < 0) {
            dropX[drop] += 240;
         }

         if(storm) {
            // The streak slants 7 px left over 13 px down, matching the leftward drift of every
            // drop.
            graphics.drawLine(dropX[drop], dropY[drop], dropX[drop] - 7, dropY[drop] + 13);
         } else {
            rainSprite.draw(graphics, dropFrame[drop], dropX[drop], dropY[drop], 0, 0, 0, true);
         }

         if(splashPhase == drop % 3) {
            splashX[drop] = (ResourceLoader.randomInRange(0, 100) * 240) / 100;
            splashY[drop] = (ResourceLoader.randomInRange(0, 100) * 320) / 100;
         }

         // Only even-numbered drops get a splash sprite.
         if(storm && drop % 2 == 0) {
            rainSprite.drawFrame(graphics, 0, GameCanvas.stateTicks % 3, splashX[drop], splashY[drop], 0, 0, 0);
         }
      }

      // occasional lightning flash during heavy storms
      if(storm && dropCount > 30) {
         // Trace: flashStep 1 draws its colour and becomes 2; a roll of 2 ends the flash, a roll
         // of 3 lets step 2 draw on the next frame before ending, so the zero colour is never
         // reached.
         if(flashStep > 0) {
            int flashColor = 0;
            if(flashStep == 1) {
               flashColor = 1879048191;
            } else if(flashStep == 2) {
               flashColor = -805306369;
            }

            ResourceLoader.fillRgbRect(graphics, flashColor, 0, 0, 240, 320);
            if(++flashStep >= ResourceLoader.randomInRange(2, 3)) {
               flashStep = 0;
               return;
            }
         } else if(ResourceLoader.randomInRange(0, 200) < 2) {
            flashStep = 1;
         }
      }
   }

   /**
    * Flakes keep positions in the same space as the origin; they are wrapped into a 240x320 window
    * starting at the origin and drawn relative to it, so moving the origin scrolls the view over
    * the field.
    */
   static void drawSnow(Graphics graphics, int layer, int originX, int originY) {
      Random random = new Random();
      int flake;
      if(!snowInitialized) {
         // The arrays are allocated here only if rain has never allocated them; this allocation
         // matches drawRain's, so either effect can run first.
         if(flakeX == null) {
            dropX = new int[60];
            dropY = new int[60];
            dropFrame = new byte[60];

            for(flake = 0; flake < 60; ++flake) {
               dropFrame[flake] = (byte)ResourceLoader.randomInRange(1, 3);
            }

            dropSpeedY = new byte[60];
            dropSpeedX = new byte[60];
            flakeX = new int[120];
            flakeY = new int[120];
            splashY = new int[120];
            splashX = new int[120];
            flakeShape = new byte[120];
         }

         for(flake = 0; flake < 120; ++flake) {
            // nextInt() % 100 ranges -99..99, so flakes start up to about 238 px either side of
            // the origin; the modulo wrap in the draw loop pulls them into the window on the first
            // frame.
            flakeX[flake] = (random.nextInt() % 100 * 240) / 100 + originX;
            flakeY[flake] = (random.nextInt() % 100 * 320) / 100 + originY;
            // Per-flake drift of -1, 0 or 1 pixel per frame, added on top of the wind.
            splashX[flake] = random.nextInt() % 2;
            flakeShape[flake] = (byte)(random.nextInt() % 2);
         }

         snowInitialized = true;
      }

      graphics.setColor(16777215);
      // the wind eases back to zero step by step, then rests before changing again
      if(weatherTimer > 1) {
         --weatherTimer;
      } else if(wind != 0) {
         wind -= wind > 0 ? 1 : -1;
         weatherTimer = 3;
         if(wind == 0) {
            weatherTimer = 80 + random.nextInt() % 30;
         }
      } else {
         weatherTimer = 80 + random.nextInt() % 30;
         wind = ResourceLoader.randomInRange(-7, 7);
      }

      for(flake = 0; flake < 120; ++flake) {
         flakeX[flake] += splashX[flake] + wind;
         flakeY[flake]++;
         if(flakeShape[flake] == 0) {
            flakeY[flake]++;
         }

         // Adding 240 before the modulo keeps the result non-negative as long as a flake is less
         // than 240 px left of the origin; per-frame movement is at most 8 px. Example: originX
         // 100, x 350 gives (250 + 240) % 240 = 10, so x becomes 110.
         flakeX[flake] = (flakeX[flake] - originX + 240) % 240 + originX;
         flakeY[flake] = (flakeY[flake] - originY + 320) % 320 + originY;
         if(flakeShape[flake] != 0) {
            // A line with equal endpoints plots a single pixel.
            graphics.drawLine(flakeX[flake] - originX, flakeY[flake] - originY, flakeX[flake] - originX, flakeY[flake] - originY);
         } else {
            graphics.drawRect(flakeX[flake] - originX, flakeY[flake] - originY, 1, 1);
         }
      }

   }

   /**
    * Returns false for states 0, 50, 51 and 53 and true for every other value, including the
    * finished state 100.
    */
   public static boolean isTransitionActive() {
      return state != 50 && state != 51?(state == 53?false:state != 0):false;
   }

   /**
    * Leaves state 53 alone so the held letterbox bars stay; forceResetState clears it as well.
    */
   public static void resetState() {
      if(state != 53) {
         state = 0;
      }

   }

   public static void startRandomTransition(int target) {
      // Index is drawn with randomInRange(0, length) over the pool.
      int transition = randomTransitions[ResourceLoader.randomInRange(0, randomTransitions.length)];
      startTransition(transition, target, 0);
      // Transition 21 gets a random corner count of 3 to 6 for its polygon iris, overriding the
      // param of zero that startTransition just stored.
      if(transition == 21) {
         transitionParam = ResourceLoader.randomInRange(3, 6);
      }

   }

   /**
    * Calling with the state that is already running does nothing, so repeated calls do not restart
    * the frame count. Transition 22 keeps the previous transitionParam, so the corner count left
    * by an earlier 21 carries into it.
    */
   public static void startTransition(int transition, int target, int param) {
      if(transition != state) {
         transitionFrame = 0;
         state = transition;
         lastTransition = transition;
         transitionTarget = target;
         if(transition != 22) {
            transitionParam = param;
         }

         sceneState = 0;
      }
   }

   /**
    * Each frame first increments transitionFrame, then draws the wipe for the current state; most
    * cases set state 100 once their last frame is drawn, after which nothing more is drawn here.
    */
   public static void drawTransition(Graphics graphics) {
      if(state != 0 && state != 100) {
         ++transitionFrame;
         int value;
         switch(state) {
         case 3:
            // Bands step 3 per frame in direction 2; the wipe ends on frame 12, when the step
            // reaches 36.
            drawBlocks(graphics, 3 * transitionFrame, 0, 2, false);
            if(3 * transitionFrame > 35) {
               state = 100;
            }
            break;
         case 4:
            // Split bands in direction 3, ending on frame 7 when the step reaches 21.
            drawBlocks(graphics, 3 * transitionFrame, 0, 3, true);
            if(3 * transitionFrame > 20) {
               state = 100;
            }
            break;
         case 5:
         case 6:
            if(state == 5) {
               // 5 grows the squares and 6 shrinks them over 19 frames; the last square, at delay
               // 26, reaches full size at frame value 36.
               drawSquares(graphics, transitionFrame << 1);
            } else {
               drawSquares(graphics, 38 - (transitionFrame << 1));
            }

            if(transitionFrame << 1 >= 38) {
               state = 100;
            }
            break;
         case 7:
         case 8:
            int distance = 15 * transitionFrame;
            if(state == 7) {
               drawStar(graphics, 50, transitionFrame << 1);
               if(distance < 30) {
                  drawStar(graphics, 30, ((15 * transitionFrame) - 350) / 15);
                  state = 100;
                  return;
               }
            } else {
               // The star's radius grows 15 px per frame, ending on frame 22 once it passes 320.
               drawStar(graphics, distance, 0);
               if(15 * transitionFrame > 320) {
                  state = 100;
                  return;
               }
            }
            break;
         case 11:
         case 12:
            // 11 widens sixteen black bars 16 px apart by one pixel per frame until they touch,
            // covering 256 px; 12 runs backwards. Both end on frame 16.
            value = transitionFrame;
            if(state == 12) {
               value = 16 - transitionFrame;
            }

            graphics.setColor(0);

            for(int column = 0; column < 16; ++column) {
               graphics.fillRect(column << 4, 0, value, 320);
            }

            if(transitionFrame >= 16) {
               state = 100;
            }
            break;
         case 13:
         case 14:
            value = transitionFrame;
            if(state == 14) {
               value = 16 - transitionFrame;
            }

            graphics.setColor(0);

            // Same as 11/12 but with 21 horizontal bars, covering 336 px of the 320 px height.
            for(int row = 0; row < 21; ++row) {
               graphics.fillRect(0, row << 4, 240, value);
            }

            if(transitionFrame >= 16) {
               state = 100;
            }
            break;
         case 15:
            graphics.setColor(0);

            for(int column = 0; column < 16; ++column) {
               int width;
               // Column c starts growing once the frame passes 16 - c, so column 15 starts on
               // frame 2 and column 0 on frame 17; each grows about its centre to 16 px and all
               // are full by frame 32.
               if((width = transitionFrame - (16 - column)) > 0) {
                  if(width >= 16) {
                     width = 16;
                  }

                  graphics.fillRect((column << 4) + 8 - width / 2, 0, width, 320);
               }
            }

            if(transitionFrame - 16 >= 16) {
               state = 100;
            }
            break;
         case 16:
            graphics.setColor(0);

            for(int column = 0; column < 16; ++column) {
               int width;
               // Column c shrinks from 16 px as the frame passes c, so the left columns vanish
               // first; the last column is gone by frame 31 and the wipe ends on frame 32.
               if((width = column + 16 - transitionFrame) > 0) {
                  if(width >= 16) {
                     width = 16;
                  }

                  graphics.fillRect((column << 4) + 8 - width / 2, 0, width, 320);
               }
            }

            if(32 <= transitionFrame) {
               state = 100;
            }
            break;
         case 17:
         case 18:
            // The angle moves 6 degrees per frame between 0 and 90, opening in 17 and closing in
            // 18; both end on frame 15.
            int angle = 6 * transitionFrame;
            if(state == 18) {
               angle = 90 - 6 * transitionFrame;
            }

            value = angle;
            // A zero sine would divide by zero, and that angle is drawn as a full black fill
            // instead.
            if(ResourceLoader.sin(angle) == 0) {
               ResourceLoader.fillRect(graphics, 0, 0, 0, 240, 320);
            } else {
               graphics.setColor(0);
               // value is the cotangent scaled by 256; four triangles from the centre reach out by
               // it, so a small angle gives huge triangles covering the screen and 90 degrees
               // gives zero-width ones.
               value = (ResourceLoader.cos(value) << 8) / ResourceLoader.sin(value);
               graphics.fillTriangle(120, 160, 120, 0, 120 + ((value * 160) >> 8), 0);
               graphics.fillTriangle(120, 160, 240, 160, 240, 160 + ((value * 120) >> 8));
               graphics.fillTriangle(120, 160, 120, 320, 120 - ((value * 160) >> 8), 320);
               graphics.fillTriangle(120, 160, 0, 160, 0, 160 - ((value * 120) >> 8));
            }

            if(6 * transitionFrame >= 90) {
               state = 100;
            }
            break;
         case 19:
         case 20:
            if(state == 19) {
               // Bar thickness equals the frame number in 19 (closing) and shrinks in 20
               // (opening); full cover and the end both come at frame 12.
               drawGrid(graphics, 24 - (transitionFrame << 1));
            } else {
               drawGrid(graphics, transitionFrame << 1);
            }

            if(transitionFrame << 1 >= 24) {
               state = 100;
            }
            break;
         case 21:
         case 22:
            if(state == 21) {
               // The iris shrinks 15 px and turns 5 degrees per frame; radius 5 at frame 21 is not
               // below 5, so it ends on frame 22 at -10. Case 22 grows it and also ends on frame
               // 22, at 330.
               drawPolygonIris(graphics, 320 - 15 * transitionFrame, 5 * transitionFrame, transitionParam);
               if(320 - 15 * transitionFrame < 5) {
                  state = 100;
               }
            } else {
               drawPolygonIris(graphics, 15 * transitionFrame, 5 * transitionFrame, transitionParam);
               if(15 * transitionFrame >= 320) {
                  state = 100;
               }
            }
            break;
         case 50:
            // Held curtain with text at step 0; it only ends when another transition is started.
            drawTextCurtain(graphics, 0, true);
            break;
         case 51:
            // Animates the curtain away without text; drawTextCurtain returns true at step 130.
            if(drawTextCurtain(graphics, transitionFrame, false)) {
               state = 100;
            }
            break;
         case 52:
            // Bars grow 3 px per frame; frame 14 gives 42, clamped to 40, and hands over to the
            // holding state 53.
            value = 3 * transitionFrame;
            if(value >= 40) {
               value = 40;
               state = 53;
            }

            ResourceLoader.fillRect(graphics, 0, 0, 0, 240, value);
            ResourceLoader.fillRect(graphics, 0, 0, 320 - value, 240, value);
            break;
         case 53:
            ResourceLoader.fillRect(graphics, 0, 0, 0, 240, 40);
            ResourceLoader.fillRect(graphics, 0, 0, 280, 240, 40);
            break;
         case 54:
            // Retracts the 40 px bars 3 px per frame, from 37 down, ending on frame 14.
            value = 40 - 3 * transitionFrame;
            ResourceLoader.fillRect(graphics, 0, 0, 0, 240, value);
            ResourceLoader.fillRect(graphics, 0, 0, 320 - value, 240, value);
            if(value <= 0) {
               state = 100;
            }
         }

      }
   }

   // returns true once the opening curtain has moved off the screen
   private static boolean drawTextCurtain(Graphics graphics, int step, boolean showText) {
      // top works out to 190 + step, so step 0 leaves a 130 px lower panel and the curtain is gone
      // at step 130.
      int border = 30 - step;
      int top = border + (160 + (step << 1));
      int height;
      if((height = 320 - top) <= 0) {
         return true;
      }

      ResourceLoader.fillRect(graphics, 0, 0, 0, 240, border);
      ResourceLoader.fillRect(graphics, 0, 0, 0, border, 320);
      ResourceLoader.fillRect(graphics, 0, 240 - border, 0, border, 320);
      ResourceLoader.fillRect(graphics, 0, 0, top, 240, height);
      if(showText) {
         // The overlay's alpha entry follows the step and clamps to the last one; state 50 always
         // passes step 0 and so always uses the first.
         if(step < ResourceLoader.alphaLevels.length) {
            ResourceLoader.fillRgbRect(graphics, ResourceLoader.alphaLevels[step], 0, top, 240, height);
         } else {
            ResourceLoader.fillRgbRect(graphics, ResourceLoader.alphaLevels[ResourceLoader.alphaLevels.length - 1], 0, top, 240, height);
         }

         // transitionParam and transitionParam + 1 are drawn as two consecutive lines centred in
         // the lower panel, so the param must be the first of a pair of string ids.
         TextUtil.drawOutlinedText(graphics, TextUtil.getString(transitionParam), 120, top + (height / 2), 16777215, 8421496, 3);
         TextUtil.drawOutlinedText(graphics, TextUtil.getString(transitionParam + 1), 120, top + (height / 2) + TextUtil.getLineHeight(), 16777215, 8421496, 3);
      }

      return false;
   }

   /**
    * 0 and 100 both mean no scene is drawn or running.
    */
   public static boolean isSceneActive() {
      return sceneState != 0 && sceneState != 100;
   }

   public static void setSceneState(int sceneState) {
      BackgroundScene.sceneState = sceneState;
   }

   public static void drawScene(Graphics graphics) {
      // 1 draws a gradient from colour 0, 3 draws a black screen with optional wrapped text 180 px
      // wide, and 4 switches between two full-screen fills on even and odd ticks.
      switch(sceneState) {
      case 0:
         return;
      case 1:
         drawGradient(graphics, 0, 0, 240, 320, 0, 0);
         return;
      case 2:
         drawGradient(graphics, 0, 0, 240, 320, 5701889, 0);
         ((Layer)null).draw(graphics, 0, 0);
         ((Layer)null).update();
         ((Layer)null).reset();
         break;
      case 3:
         ResourceLoader.fillRect(graphics, 0, 0, 0, 240, 320);
         if(sceneTextId != -1) {
            TextUtil.setTextColors(graphics, 16777215, 0);
            TextUtil.drawWrappedText(graphics, TextUtil.getString(sceneTextId), 120, 160, 3, 180);
            return;
         }
         break;
      case 4:
         if(GameCanvas.stateTicks % 2 == 0) {
            ResourceLoader.fillRect(graphics, 0, 0, 0, 240, 320);
            return;
         }

         ResourceLoader.fillRect(graphics, 16711680, 0, 0, 240, 320);
      }

   }

   /**
    * Corners sit on a circle around the screen centre (120, 160), using sin and cos in degrees
    * with results scaled so that dividing by 256 gives the unit length; everything outside the
    * polygon is then filled black.
    */
   private static void drawPolygonIris(Graphics graphics, int radius, int rotation, int sides) {
      graphics.setColor(0);
      int[] xs = new int[sides];
      int[] ys = new int[sides];

      int corner;
      for(corner = 0; corner < sides; ++corner) {
         xs[corner] = 120 + (radius * ResourceLoader.sin(rotation + ((corner * 360) / sides))) / 256;
         ys[corner] = 160 + (radius * ResourceLoader.cos(rotation + ((corner * 360) / sides))) / 256;
      }

      // fill the wedge between each polygon edge and the farther of its two corners
      for(corner = 0; corner < sides; ++corner) {
         int fromX = xs[corner];
         int fromY = ys[corner];
         int toX = xs[(corner + 1) % sides];
         int toY = ys[(corner + 1) % sides];
         int farX;
         int farY;
         // For each edge, one candidate corner is (fromX, toY) and the other (toX, fromY); the one
         // farther from the centre closes a triangle outside the edge. Example: four sides, radius
         // 100, rotation 0: edge (120,260) to (220,160) picks (220,260), not (120,160).
         if((fromX - 120) * (fromX - 120) + (toY - 160) * (toY - 160) > (toX - 120) * (toX - 120) + (fromY - 160) * (fromY - 160)) {
            farX = fromX;
            farY = toY;
         } else {
            farX = toX;
            farY = fromY;
         }

         graphics.fillTriangle(fromX, fromY, toX, toY, farX, farY);
      }

      graphics.setColor(0);
      // Everything outside the polygon's bounding box is filled next, but only on sides where the
      // box lies inside the screen.
      int minX = ResourceLoader.extremum(xs, false);
      int minY = ResourceLoader.extremum(ys, false);
      int maxX = ResourceLoader.extremum(xs, true);
      int maxY = ResourceLoader.extremum(ys, true);

      for(corner = 0; corner < sides; ++corner) {
         if(minX > 0 && xs[corner] == minX) {
            ResourceLoader.fillRect(graphics, 0, 0, 0, minX, 320);
         }

         if(minY > 0 && ys[corner] == minY) {
            ResourceLoader.fillRect(graphics, 0, 0, 0, 240, minY);
         }

         if(maxY < 320 && ys[corner] == maxY) {
            ResourceLoader.fillRect(graphics, 0, 0, maxY, 240, 320 - maxY);
         }

         if(maxX < 240 && xs[corner] == maxX) {
            ResourceLoader.fillRect(graphics, 0, maxX, 0, 240 - maxX, 320);
         }

         // A corner on no side of the bounding box gets the rectangle from itself to its screen
         // corner filled, chosen by its quadrant around the centre.
         if(xs[corner] != minX && ys[corner] != minY && xs[corner] != maxX && ys[corner] != maxY) {
            if(xs[corner] < 120 && ys[corner] < 160) {
               ResourceLoader.fillRect(graphics, 0, 0, 0, xs[corner], ys[corner]);
            } else if(xs[corner] < 120 && ys[corner] > 160) {
               ResourceLoader.fillRect(graphics, 0, 0, ys[corner], xs[corner], 320 - ys[corner]);
            } else if(xs[corner] > 120 && ys[corner] > 160) {
               ResourceLoader.fillRect(graphics, 0, xs[corner], ys[corner], 240 - xs[corner], 320 - ys[corner]);
            } else if(xs[corner] > 120 && ys[corner] < 160) {
               ResourceLoader.fillRect(graphics, 0, xs[corner], 0, 240 - xs[corner], ys[corner]);
            }
         }
      }

   }

   /**
    * Fills five triangles from each inner point to two neighbouring outer points, then blacks out
    * everything beyond the outer points with a five-sided iris.
    */
   private static void drawStar(Graphics graphics, int radius, int rotation) {
      int innerAngle = rotation + 18;
      // Returns early when this sine is zero, since the inner radius divides by it; rotation 27
      // gives 90 - 90 = 0.
      if(ResourceLoader.sin(90 - (innerAngle << 1)) == 0) {
         return;
      }

      int innerRadius = (radius * ResourceLoader.cos(innerAngle)) / ResourceLoader.sin(90 - (innerAngle << 1));
      int outerAngle = rotation - 18;
      int[] innerX = new int[5];
      int[] innerY = new int[5];
      int[] outerX = new int[5];
      int[] outerY = new int[5];

      int point;
      for(point = 0; point < 5; ++point) {
         innerX[point] = 120 + (innerRadius * ResourceLoader.sin(innerAngle + ((point * 360) / 5))) / 256;
         innerY[point] = 160 + (innerRadius * ResourceLoader.cos(innerAngle + ((point * 360) / 5))) / 256;
         outerX[point] = 120 + (radius * ResourceLoader.sin(outerAngle + ((point * 360) / 5))) / 256;
         outerY[point] = 160 + (radius * ResourceLoader.cos(outerAngle + ((point * 360) / 5))) / 256;
      }

      graphics.setColor(0);

      for(point = 0; point < 5; ++point) {
         graphics.fillTriangle(innerX[point], innerY[point], outerX[point], outerY[point], outerX[(point + 1) % 5], outerY[(point + 1) % 5]);
      }

      drawPolygonIris(graphics, radius, outerAngle, 5);
   }

   /**
    * A 12 by 16 grid of 20 px cells covers the 240x320 screen; a full-size square of 20 fills its
    * whole cell.
    */
   private static void drawSquares(Graphics graphics, int frame) {
      graphics.setColor(0);
      graphics.setClip(0, 0, 240, 320);
      int size = 0;

      for(int column = 0; column < 12; ++column) {
         for(int row = 0; row < 16; ++row) {
            // Example: at frame 5 the cell in column 1, row 2 has delay 3, so it uses
            // squareSizes[2] = 6.
            int delay = row + column;
            // squares grow diagonally, each one starting a frame after its neighbour
            if(frame >= delay) {
               if(frame >= delay + 10) {
                  size = squareSizes[9];
                  graphics.fillRect((column * 20 + 10) - size / 2, (row * 20 + 10) - size / 2, size, size);
               } else {
                  size = squareSizes[frame - delay];
                  graphics.fillRect((column * 20 + 10) - size / 2, (row * 20 + 10) - size / 2, size, size);
               }
            }
         }
      }

   }

   private static void drawGrid(Graphics graphics, int gap) {
      graphics.setColor(0);
      // The argument becomes a bar thickness on each side of every 24 px cell: 24 gives 0 and 0
      // gives 12, which covers each cell fully.
      gap = (24 - gap) / 2;

      int line;
      for(line = 0; line < 11; ++line) {
         graphics.fillRect(line * 24, 0, gap, 320);
         graphics.fillRect(line * 24 + 24 - gap, 0, gap, 320);
      }

      for(line = 0; line < 14; ++line) {
         graphics.fillRect(0, line * 24, 240, gap);
         graphics.fillRect(0, line * 24 + 24 - gap, 240, gap);
      }

   }

   /**
    * Draws black 16 px bands, step counting how many bands lie behind the front; directions 1 and
    * 0 sweep down and up, 2 and 3 right and left. Each band is 32 px wider per band behind the
    * front and centred, giving a pointed front; the split form cuts each band around a centre gap
    * of the same width and solidly fills the area already passed.
    */
   private static void drawBlocks(Graphics graphics, int step, int variant, int direction, boolean split) {
      graphics.setClip(0, 0, 240, 320);
      int block;
      int line;
      int gap;
      if(direction == 1) {
         if(split) {
            for(block = 0; block <= step; ++block) {
               line = step - block;
               gap = 120 - (((block << 4) << 1) + 16) / 2;
               ResourceLoader.fillRect(graphics, 0, 0, line << 4, gap, 16);
               ResourceLoader.fillRect(graphics, 0, 120 + (((block << 4) << 1) + 16) / 2, line << 4, 120 - (((block << 4) << 1) + 16) / 2, 16);
            }

            ResourceLoader.fillRect(graphics, 0, 0, step + 1 << 4, 240, 320 - (step + 1 << 4));
         } else {
            for(block = 0; block <= step; ++block) {
               ResourceLoader.fillRect(graphics, 0, (240 - ((block << 4) << 1) - 16) / 2, step - block << 4, ((block << 4) << 1) + 16, 16);
            }
         }
      } else if(direction == 0) {
         if(split) {
            for(block = 0; block <= step; ++block) {
               line = step - block;
               gap = 120 - (((block << 4) << 1) + 16) / 2;
               ResourceLoader.fillRect(graphics, 0, 0, 320 - (line << 4), gap, 16);
               ResourceLoader.fillRect(graphics, 0, 120 + (((block << 4) << 1) + 16) / 2, 320 - (line << 4), 120 - (((block << 4) << 1) + 16) / 2, 16);
            }

            ResourceLoader.fillRect(graphics, 0, 0, 0, 240, 320 - (step << 4));
         } else {
            for(block = 0; block <= step; ++block) {
               ResourceLoader.fillRect(graphics, 0, (240 - ((block << 4) << 1) - 16) / 2, 320 - 16 * (step - block), ((block << 4) << 1) + 16, 16);
            }
         }
      } else if(direction == 3) {
         if(split) {
            for(block = 0; block <= step; ++block) {
               line = step - block;
               gap = 160 - (((block << 4) << 1) + 16) / 2;
               ResourceLoader.fillRect(graphics, 0, 240 - (line << 4), 0, 16, gap);
               ResourceLoader.fillRect(graphics, 0, 240 - (line << 4), 160 + (((block << 4) << 1) + 16) / 2, 16, 160 - (((block << 4) << 1) + 16) / 2);
            }

            ResourceLoader.fillRect(graphics, 0, 0, 0, 240 - (step << 4), 320);
         } else {
            for(block = 0; block <= step; ++block) {
               ResourceLoader.fillRect(graphics, 0, 240 - (step - block << 4), (320 - (((block << 4) << 1) + 16)) / 2, 16, ((block << 4) << 1) + 16);
            }
         }
      } else if(direction == 2) {
         if(split) {
            for(block = 0; block <= step; ++block) {
               line = step - block;
               gap = 160 - (((block << 4) << 1) + 16) / 2;
               ResourceLoader.fillRect(graphics, 0, line << 4, 0, 16, gap);
               ResourceLoader.fillRect(graphics, 0, line << 4, 160 + (((block << 4) << 1) + 16) / 2, 16, 160 - (((block << 4) << 1) + 16) / 2);
            }

            ResourceLoader.fillRect(graphics, 0, step + 1 << 4, 0, 240 - (step + 1 << 4), 320);
         } else {
            for(block = 0; block <= step; ++block) {
               ResourceLoader.fillRect(graphics, 0, step - block << 4, (320 - (((block << 4) << 1) + 16)) / 2, 16, ((block << 4) << 1) + 16);
            }
         }
      }

   }

   // fades from the given colour towards black at mid-screen and back again
   private static void drawGradient(Graphics graphics, int x, int y, int width, int height, int color, int mode) {
      int red = color >> 16;
      int green = (color >> 8) & 255;
      int blue = color & 255;
      int deltaRed = 0 - red;
      int deltaGreen = 0 - green;
      int deltaBlue = 0 - blue;
      int baseRed = red;
      int baseGreen = green;
      int baseBlue = blue;

      for(int line = 0; line < 320; ++line) {
         int distance;
         if(line < 160) {
            distance = line;
         } else if(line == 160) {
            baseRed = 0;
            baseGreen = 0;
            baseBlue = 0;
            distance = 0;
         } else {
            distance = 160 - line;
         }

         graphics.setColor(baseRed + (deltaRed * distance) / 160, baseGreen + (deltaGreen * distance) / 160, baseBlue + (deltaBlue * distance) / 160);
         graphics.drawLine(0, line, 240, line);
      }

   }

   static void forceResetState() {
      state = 0;
   }

   /**
    * Sets the canvas state to 24 before raising the flag.
    */
   static void setFlag() {
      GameCanvas.setState(24);
      flagged = true;
   }

   static void clearFlag() {
      flagged = false;
   }

   static void refresh() {
   }

   static {
      waveOffsets = new short[][]{{84, 85, -1, 87, 88, 89, -1, 91, -1, 91, 90, 89, -1, 87, 86, -1}, {42, 39, 36, 33, 30, 27, 24, 21, 18, 21, 24, 27, 30, 33, 36, 39, 42, 45, 48, 45}, {45, 44, 43, 42, 41, 40, 39, 38, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46}, {40, 44, 48, 52, 56, 60, 56, 52, 52, 44, 40, 36, 32, 28, 24, 20, 16, 12, 8, 12, 16, 20, 24, 28, 32, 36}};
      rainInitialized = false;
      dropCount = 20;
      snowInitialized = false;
      randomTransitions = new int[]{3, 5, 11, 13, 15, 17, 19, 21, 21, 21, 21};
      sceneTextId = -1;
      squareSizes = new int[]{2, 4, 6, 8, 10, 12, 14, 16, 18, 20};
      index = 0;
   }
}
