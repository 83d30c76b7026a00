/*
 * Runs a driving game on a MIDP game canvas. Each call of drawGame advances the bus speed and
 * scrolls the road. It then grows and lowers up to three oncoming vehicles so they seem to
 * approach, tests them against the bus sprite and paints the HUD. The three lanes share one set of
 * fields: image, frame, scaled size, bottom y, speed, type and active flag. When a vehicle passes
 * the bottom it awards points, loads new art, and chooseNextLanes opens the next lanes. Driving
 * input mostly sets autoRun, braking or selectedLane for the next drawGame call. startGame must
 * run first to build the images, sprites and Random, and unloadGame releases them and stops the
 * timers.
 */
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

/**
 * Score, lives, distance, the pause and overlay flags and the record-store helper come from
 * GameCanvasBase. This class keeps the per-lane traffic state and drives it from drawGame.
 */
public final class RedBusGame extends GameCanvasBase
{

    
   /**
    * Used only by exitApp to end the application.
    */
   private EMidlet midlet;
   /**
    * The player's bus, cut into three frames from one strip. loadLifeSprite swaps its art as lives
    * fall, and checkCollision tests it against the lane frames.
    */
   Sprite busSprite;
   /**
    * Shares the first car strip and, once made visible, runs the same show-then-hide cycle in
    * updateSprites as the passing sprites.
    */
   Sprite flashSprite;
   private Sprite boostSprite;
   /**
    * One passing sprite per lane index. drawGame shows one with type-dependent art when that
    * lane's vehicle leaves the bottom, and updateSprites hides it again after its animation.
    */
   private Sprite[] carSprites;
   /**
    * Alternates between 0 and 1 to flip between the two road images.
    */
   private int roadFrame = 0;
    
   /**
    * Horizontal anchors for the vehicle frames, before screenOffsetX is added. The lane0 fields
    * use index 1 as a centre, the lane1 fields use index 0 as a right edge, and the lane2 fields
    * use index 2 as a left edge.
    */
   private int[] laneBaseX = new int[] { 170, 175, 180 };
   /**
    * Bus x for selectedLane 0, 1 and 2, which is 95, 80 and 60, so a higher index sits further
    * left. The bus does not take screenOffsetX.
    */
   private int[] busOffsetX = new int[] { 10 + 85, 10 + 70, 10 + 50 };
   /**
    * With screenOffsetX at -60, the three passing sprites are painted at x 100, 20 and 180.
    */
   private int[] carSpriteX = new int[] { 160, 80, 240 };
   /**
    * Index into busOffsetX, kept within 0 to 2 by the key and tap handlers.
    */
   int selectedLane = 1;
    
   /**
    * Filled in startGame from "/road/bg1.png" and "/road/bg2.png".
    */
   private Image[] roadImages = new Image[2];
   /**
    * Six strips named "/pt0.png" to "/pt5.png". Indexes 2, 3 and 4 are the passing art for vehicle
    * types 0, 1 and 2, and index 0 seeds every sprite in startGame.
    */
   private Image[] carImages = new Image[6];
   private Image probeImage;
   /**
    * Scaled frames built fresh on each drawGame call. They live only until updateSprites has used
    * them for collision tests, and then drawGame sets them to null.
    */
   private Image lane0Frame;
   private Image lane1Frame;
   private Image lane2Frame;
   private Image scratchImageA;
   private Image scratchImageB;
    
   /**
    * Drawn across the top after the lanes, so it covers vehicles near the top. Its height is also
    * the zone in which drawGame's spacing rule can hold a waiting lane.
    */
   Image barImage;
   /**
    * Unscaled art for each lane's current vehicle. It is replaced with a random variant each time
    * that vehicle passes.
    */
   private Image lane0Image;
   private Image lane1Image;
   private Image lane2Image;
    
   int moveCounter = 0;  
   /**
    * True while driving. A brake input or a crash sets it to false, which lets busSpeed fall in
    * drawGame.
    */
   boolean autoRun = true;
   /**
    * When set while autoRun is false, drawGame calls brakeLanes each step, so the traffic backs up
    * the screen.
    */
   boolean braking = false;
    
   /**
    * A lane moves and is drawn only while active. Lane 2 starts active, so the first vehicle of a
    * run appears there. Each flag is cleared when its vehicle passes and set again by
    * chooseNextLanes.
    */
   private boolean lane1Active = false;
   private boolean lane0Active = false;
   private boolean lane2Active = true;
    
   /**
    * updateSprites sets at most one of these three, picked at random.
    */
   boolean event0Pending = false;
   boolean event1Pending = false;
   boolean event2Pending = false;
   private boolean firstRun = true;
    
   /**
    * Created in startGame. drawGame and chooseNextLanes call it, so neither can run before
    * startGame.
    */
   Random random;
   /**
    * Horizontal shift applied to the road, the vehicle frames and the passing sprites, but not to
    * the bus.
    */
   int screenOffsetX = (-60);

   
   /**
    * Capped at 180 on every drawGame call, and a refill sets it straight back to 180. Below 50 a
    * warning string is shown, and below 20 updateSprites can arm an event.
    */
   int fuel = 180;
   /**
    * A refill costs 10, and the refill icon shows only while this is at least 10.
    */
   int boostCount;
    
   /**
    * Vehicle variant from the last random pick, from 0 up to maxEngineVariant minus 1. It decides
    * both the points given on passing and the speed profile in updateLaneSpeeds.
    */
   private int lane1Type = 0;
   private int lane0Type = 0;
   private int lane2Type = 0;

   private int lanePadding = 20;

   int tempI;
   int tempJ;
   int tempK;

   /**
    * Target width and height passed to scaleImage. They grow while the vehicle approaches, so it
    * is drawn larger as it comes down.
    */
   private int lane0ScrollX = 0;
   private int lane0ScrollY = 0;
   /**
    * Bottom edge of this lane's vehicle. The frame is drawn at this value minus its height, and a
    * value past the screen height means the vehicle has passed.
    */
   int lane0Y = 0;
   private int lane1ScrollX = 0;
   private int lane1ScrollY = 0;
   int lane1Y = 0;
   private int lane2ScrollX = 0;
   private int lane2ScrollY = 0;
   int lane2Y = 0;
    
   private int tempScrollX = 0;
   private int tempScrollY = 0;
   /**
    * Multiplier on each lane's per-step growth and descent. A value of 0 holds the lane, and
    * negative values from braking or game over move it back up and shrink it.
    */
   int lane0Speed = 1;
   int lane1Speed = 1;
   int lane2Speed = 1;
    
   /**
    * x of the scrolling new-best message. It is reset to the screen width and moved 10 pixels left
    * per call.
    */
   private int messageX;
   /**
    * Per-sprite counters for updateSprites. Every 10 counts, the sprite advances one frame.
    */
   private int[] frameTimers;
   private int flashFrameTimer;
    
   int[] laneDirections = new int[] {1, 1, -1};
   private int reservedCounter = 0;
   private int reservedTimer = 0;
    
   /**
    * Left edge where each lane frame was last drawn. updateSprites reads it so the collision test
    * uses the same spot as the drawing.
    */
   private int lane0DrawX = 0;
   private int lane1DrawX = 0;
   private int lane2DrawX = 0;
    
   /**
    * Vehicles passed in this run. chooseNextLanes uses it to pick how many lanes open and to raise
    * maxEngineVariant, and saveGame stores it.
    */
   private int roundCount = 0;
   private int spawnCount = 0;
   /**
    * Runs from 0 to 60 and is driven by the first steps of drawGame.
    */
   private int busSpeed = 0;
   /**
    * Exclusive upper bound for the random variant. chooseNextLanes raises it to 2, 3 and 4 as
    * roundCount reaches 5, 30 and 50.
    */
   private int maxEngineVariant = 1;
    
   /**
    * Step counter for the bus's up-and-down bob in drawGame.
    */
   private int bobTimer = 0;
   private int reservedCount = 0;
   private int reservedStep = 8;
   /**
    * Best stored score, read in startGame. It is 0 when none is stored or the record fails to
    * parse.
    */
   private int highScore = 0;
   /**
    * Calls left to show the crash message. checkCollision sets it to 10.
    */
   private int hitFlashTimer = 0;

   /**
    * Reads any resumable save from the "redbus" store into savedGames and loads the shared UI
    * images. The game images and sprites wait for startGame.
    */
   public RedBusGame(final EMidlet midlet)
   {
      final int[] lane0Lengths = new int[] { 0, 3 };
      final int[] lane1Lengths = new int[] { 0, 3, 1 };
      final int[] lane2Lengths = new int[] { 0, 3, 1, 2 };
      final int[] tempMenuSizes = new int[] { ((Displayable)this).getHeight(), ((Displayable)this).getHeight() / 2, ((Displayable)this).getHeight() << 1, ((Displayable)this).getHeight() * 3, ((Displayable)this).getHeight() << 2 };
      ((Displayable)this).getHeight();
      // Starting at the screen width makes the new-best message enter from the right edge.
      this.messageX = ((Displayable)this).getWidth();
      this.frameTimers = new int[] { 0, 0, 0 };
      this.flashFrameTimer = 0;
      this.reservedCounter = 0;
      this.reservedTimer = 0;
      this.bobTimer = 0;
      this.reservedCount = 0;
      this.reservedStep = 8;
      this.midlet = midlet;
      // The store is opened, read and closed at once. saveGame and loadSavedGame work from
      // savedGames later.
      super.saveStore.open("redbus");
      super.savedGames = super.saveStore.readRecords();
      super.saveStore.close();
      final GameCanvasBase gameCanvasBase = this;
      // If one image fails to load, the images after it in this block stay unset, and the error is
      // only printed.
      try {
         gameCanvasBase.leftArrow = Image.createImage("/left.png");
         gameCanvasBase.rightArrow = Image.createImage("/right.png");
         gameCanvasBase.backIcon = Image.createImage("/menu.png");
         gameCanvasBase.cornerImage = Image.createImage("/pause1.png");
         gameCanvasBase.footerImage = Image.createImage("/play.png");
         gameCanvasBase.panelImage = Image.createImage("/break.png");
         gameCanvasBase.bannerImage = Image.createImage("/t1.png");
         // Transform 2 is Sprite.TRANS_MIRROR, so spriteImage is the banner flipped left to right.
         // drawGame places the two on opposite edges.
         gameCanvasBase.spriteImage = Image.createImage(gameCanvasBase.bannerImage, 0, 0, gameCanvasBase.bannerImage.getWidth(), gameCanvasBase.bannerImage.getHeight(), 2);
         gameCanvasBase.iconImage = Image.createImage("/fuel.png");
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }
   
   /**
    * Runs one full game step as well as the drawing: speed, road, the three lanes, lane speeds,
    * bus bob, collisions through updateSprites, then the HUD. An exception anywhere ends the step
    * early and is only printed.
    */
   public final void drawGame(final Graphics graphics) {
      try {
         // busSpeed runs from 0 to 60. It rises while driving and
         // falls while not. Below 25 the road only advances on even ticks, which is the slow
         // phase.
         if (this.busSpeed < 60 && this.autoRun) {
            ++this.busSpeed;
         }
         // While braking at 25 or more this line does nothing, and brakeLanes lowers busSpeed
         // instead. After a crash autoRun and braking are both false, so from 60 this line alone
         // takes off 1 per call until 24.
         if (this.busSpeed > 0 && !this.autoRun && (!this.braking || this.busSpeed < 25)) {
            --this.busSpeed;
         }
         // Below a speed of 25 braking is forced on, so the drawGame call after next keeps
         // slowing until the speed reaches 0.
         if (this.busSpeed < 25) {
            this.braking = true;
         }
         // While paused, the road image and distance stay where they are, even though busSpeed
         // still changes above.
         if (!super.paused) {
            if (this.busSpeed > 0 && this.busSpeed > 25) {
               ++this.roadFrame;
               ++super.distance;
            }
            else if (this.busSpeed % 2 == 0 && this.busSpeed < 25 && this.busSpeed > 0) {
               ++this.roadFrame;
               ++super.distance;
            }
         }
         // Wraps 2 back to 0, so the two road images alternate.
         if (this.roadFrame > 1) {
            this.roadFrame = 0;
         }
         if (this.roadImages[this.roadFrame] != null) {
            graphics.drawImage(this.roadImages[this.roadFrame], this.screenOffsetX, 0, 0);
         }
         // Once negative speed has pushed a lane's bottom edge above minus the screen height, that
         // lane is neither moved nor drawn until autoRun is set again.
         if (this.lane0Y > -((Displayable)this).getHeight() || this.autoRun) {
            RedBusGame game = this;
            if (this.lane0Active) {
               if (!game.paused) {
                  // Growth stops once the vehicle is more than its own image height past the
                  // bottom, while lane0Y keeps rising until the pass check below. At speed 1 each
                  // call adds 2 to the width, 4 to the height and 8 to lane0Y. After 15 calls the
                  // frame is 30 by 60 with its bottom at y 120.
                  if (game.lane0Y < ((Displayable)game).getHeight() + game.lane0Image.getHeight()) {
                     game.lane0ScrollX += 2 * game.lane0Speed;
                     game.lane0ScrollY += 4 * game.lane0Speed;
                  }
                  game.lane0Y += 8 * game.lane0Speed;
               }
               if (game.roundCount < 50) {
                  // Before round 50, a lane that has passed the bar holds another active lane that
                  // is still within the bar's height at speed 0. This spaces the traffic out.
                  // updateLaneSpeeds can set the speed again later.
                  if (game.lane0Y < ((Displayable)game).getHeight() / 2 && game.lane1Active && game.lane0Speed > 0 && game.lane1Y < game.barImage.getHeight()) {
                     game.lane1Speed = 0;
                  }
                  if (game.lane0Y < ((Displayable)game).getHeight() / 2 && game.lane2Active && game.lane0Speed > 0 && game.lane2Y < game.barImage.getHeight()) {
                     game.lane2Speed = 0;
                  }
               }
               // A negative width after braking scales the frame to 1 by 1 instead, because
               // scaleImage turns each 0 into 1.
               if (game.lane0ScrollX >= 0) {
                  game.lane0Frame = scaleImage(game.lane0Image, game.lane0ScrollX, game.lane0ScrollY);
               }
               else {
                  game.lane0Frame = scaleImage(game.lane0Image, 0, 0);
               }
               if (game.lane0Frame != null) {
                  // Centres the frame on laneBaseX[1]. With the default offset the centre is 175 -
                  // 60 = 115.
                  game.lane0DrawX = game.laneBaseX[1] - game.lane0Frame.getWidth() / 2 + game.screenOffsetX;
                  graphics.drawImage(game.lane0Frame, game.laneBaseX[1] - game.lane0Frame.getWidth() / 2 + game.screenOffsetX, game.lane0Y - game.lane0Frame.getHeight(), 0);
               }
               // Points and art are set only if this lane's passing sprite is not already showing.
               // Type 0 gives 50, type 1 gives 100 and type 2 gives 200. Type 3 gives nothing and
               // shows no sprite.
               if (game.lane0Y > ((Displayable)game).getHeight()) {
                  if (!((Layer)game.carSprites[0]).isVisible()) {
                     if (game.lane0Type == 0) {
                        game.carSprites[0].setImage(game.carImages[2], game.carImages[2].getWidth() / 3, game.carImages[2].getHeight());
                        game.score += 50;
                     }
                     else if (game.lane0Type == 1) {
                        game.carSprites[0].setImage(game.carImages[3], game.carImages[3].getWidth() / 3, game.carImages[3].getHeight());
                        game.score += 100;
                     }
                     else if (game.lane0Type == 2) {
                        game.carSprites[0].setImage(game.carImages[4], game.carImages[4].getWidth() / 3, game.carImages[4].getHeight());
                        game.score += 200;
                     }
                  }
                  // The y puts the sprite two of its own heights above the bottom edge. The x set
                  // here is replaced with carSpriteX plus the offset before painting.
                  if (game.lane0Type != 3) {
                     ((Layer)game.carSprites[0]).setVisible(true);
                     ((Layer)game.carSprites[0]).setPosition(0, ((Displayable)game).getHeight() - (((Layer)game.carSprites[0]).getHeight() << 1));
                  }
                  // The lane restarts at the top as a 1 by 1 frame at speed 1, and both counters
                  // record one more passed vehicle.
                  game.lane0ScrollY = 0;
                  game.lane0ScrollX = 0;
                  game.lane0Y = 0;
                  game.lane0Speed = 1;
                  ++game.roundCount;
                  ++game.spawnCount;
                  try {
                     // With maxEngineVariant at 1 the variant is always 0. Variant 0 has two art
                     // files chosen by subVariant, giving "/engine00.png" or "/engine01.png". Any
                     // other variant uses "/engine" plus the variant number.
                     final int variant = Math.abs(game.random.nextInt() % game.maxEngineVariant);
                     game.lane0Image = null;
                     int subVariant = 0;
                     if (variant == 0) {
                        subVariant = Math.abs(game.random.nextInt() % 2);
                        game.lane0Image = Image.createImage("/engine" + variant + subVariant + ".png");
                     }
                     else {
                        game.lane0Image = Image.createImage("/engine" + variant + ".png");
                     }
                     // Reached only if the image loaded, so a failed load keeps the previous type.
                     game.lane0Type = variant;
                  }
                  catch (Exception ex) {
                     ex.printStackTrace();
                  }
                  // The lane is switched off before chooseNextLanes, which may switch it straight
                  // back on along with others.
                  game.lane0Active = false;
                  game.chooseNextLanes();
               }
            }
         }
         // This lane is drawn right-aligned on laneBaseX[0]. Its frames go into lane1Frame, which
         // updateSprites later tests for collisions with lane index 0.
         if (this.lane1Y > -((Displayable)this).getHeight() || this.autoRun) {
            RedBusGame game = this;
            if (this.lane1Active) {
               if (!game.paused) {
                  // Lanes 1 and 2 widen by 3 per step instead of 2, so at speed 1 their frame
                  // after 15 calls is 45 by 60 rather than 30 by 60.
                  if (game.lane1Y < ((Displayable)game).getHeight() + game.lane1Image.getHeight()) {
                     game.lane1ScrollX += 3 * game.lane1Speed;
                     game.lane1ScrollY += 4 * game.lane1Speed;
                  }
                  game.lane1Y += 8 * game.lane1Speed;
               }
               if (game.roundCount < 50) {
                  if (game.lane1Y < ((Displayable)game).getHeight() / 2 && game.lane0Active && game.lane1Speed > 0 && game.lane0Y < game.barImage.getHeight()) {
                     game.lane0Speed = 0;
                  }
                  if (game.lane1Y < ((Displayable)game).getHeight() / 2 && game.lane2Active && game.lane1Speed > 0 && game.lane2Y < game.barImage.getHeight()) {
                     game.lane2Speed = 0;
                  }
               }
               if (game.lane1ScrollX >= 0) {
                  game.lane1Frame = scaleImage(game.lane1Image, game.lane1ScrollX, game.lane1ScrollY);
               }
               else {
                  game.lane1Frame = scaleImage(game.lane1Image, 0, 0);
               }
               if (game.lane1Frame != null) {
                  // With the default offset the right edge sits at 170 - 60 = 110.
                  game.lane1DrawX = game.laneBaseX[0] - game.lane1Frame.getWidth() + game.screenOffsetX;
                  graphics.drawImage(game.lane1Frame, game.laneBaseX[0] - game.lane1Frame.getWidth() + game.screenOffsetX, game.lane1Y - game.lane1Frame.getHeight(), 0);
               }
               if (game.lane1Y > ((Displayable)game).getHeight()) {
                  if (!((Layer)game.carSprites[1]).isVisible()) {
                     if (game.lane1Type == 0) {
                        game.carSprites[1].setImage(game.carImages[2], game.carImages[2].getWidth() / 3, game.carImages[2].getHeight());
                        game.score += 50;
                     }
                     else if (game.lane1Type == 1) {
                        game.carSprites[1].setImage(game.carImages[3], game.carImages[3].getWidth() / 3, game.carImages[3].getHeight());
                        game.score += 100;
                     }
                     else if (game.lane1Type == 2) {
                        game.carSprites[1].setImage(game.carImages[4], game.carImages[4].getWidth() / 3, game.carImages[4].getHeight());
                        game.score += 200;
                     }
                  }
                  if (game.lane1Type != 3) {
                     ((Layer)game.carSprites[1]).setVisible(true);
                     ((Layer)game.carSprites[1]).setPosition(0, ((Displayable)game).getHeight() - (((Layer)game.carSprites[1]).getHeight() << 1));
                  }
                  game.lane1ScrollY = 0;
                  game.lane1ScrollX = 0;
                  game.lane1Y = 0;
                  game.lane1Speed = 1;
                  ++game.roundCount;
                  ++game.spawnCount;
                  try {
                     final int variant = Math.abs(game.random.nextInt() % game.maxEngineVariant);
                     game.lane1Image = null;
                     int subVariant = 0;
                     if (variant == 0) {
                        subVariant = Math.abs(game.random.nextInt() % 2);
                        // Lanes 1 and 2 both take their art from the "/left" files, named the same
                        // way as the engine files.
                        game.lane1Image = Image.createImage("/left" + variant + subVariant + ".png");
                     }
                     else {
                        game.lane1Image = Image.createImage("/left" + variant + ".png");
                     }
                     game.lane1Type = variant;
                  }
                  catch (Exception ex) {
                     ex.printStackTrace();
                  }
                  game.lane1Active = false;
                  game.chooseNextLanes();
               }
            }
         }
         // This lane is drawn at laneBaseX[2] plus a quarter of the frame width, and its frames go
         // into lane2Frame.
         if (this.lane2Y > -((Displayable)this).getHeight() || this.autoRun) {
            RedBusGame game = this;
            if (this.lane2Active) {
               if (!game.paused) {
                  if (game.lane2Y < ((Displayable)game).getHeight() + game.lane2Image.getHeight()) {
                     game.lane2ScrollX += 3 * game.lane2Speed;
                     game.lane2ScrollY += 4 * game.lane2Speed;
                  }
                  game.lane2Y += 8 * game.lane2Speed;
               }
               if (game.roundCount < 50) {
                  if (game.lane2Y < ((Displayable)game).getHeight() / 2 && game.lane0Active && game.lane2Speed > 0 && game.lane0Y < game.barImage.getHeight()) {
                     game.lane0Speed = 0;
                  }
                  if (game.lane2Y < ((Displayable)game).getHeight() / 2 && game.lane1Active && game.lane2Speed > 0 && game.lane1Y < game.barImage.getHeight()) {
                     game.lane1Speed = 0;
                  }
               }
               if (game.lane2ScrollX >= 0) {
                  game.lane2Frame = scaleImage(game.lane2Image, game.lane2ScrollX, game.lane2ScrollY);
               }
               else {
                  game.lane2Frame = scaleImage(game.lane2Image, 0, 0);
               }
               if (game.lane2Frame != null) {
                  // With the default offset the left edge is 180 - 60 = 120 plus a quarter of the
                  // width. A 45-wide frame starts at 120 + 11 = 131.
                  game.lane2DrawX = game.laneBaseX[2] + game.lane2Frame.getWidth() / 4 + game.screenOffsetX;
                  graphics.drawImage(game.lane2Frame, game.laneBaseX[2] + game.lane2Frame.getWidth() / 4 + game.screenOffsetX, game.lane2Y - game.lane2Frame.getHeight(), 0);
               }
               if (game.lane2Y > ((Displayable)game).getHeight()) {
                  if (!((Layer)game.carSprites[2]).isVisible()) {
                     if (game.lane2Type == 0) {
                        game.carSprites[2].setImage(game.carImages[2], game.carImages[2].getWidth() / 3, game.carImages[2].getHeight());
                        game.score += 50;
                     }
                     else if (game.lane2Type == 1) {
                        game.carSprites[2].setImage(game.carImages[3], game.carImages[3].getWidth() / 3, game.carImages[3].getHeight());
                        game.score += 100;
                     }
                     else if (game.lane2Type == 2) {
                        game.carSprites[2].setImage(game.carImages[4], game.carImages[4].getWidth() / 3, game.carImages[4].getHeight());
                        game.score += 200;
                     }
                  }
                  if (game.lane2Type != 3) {
                     ((Layer)game.carSprites[2]).setVisible(true);
                     ((Layer)game.carSprites[2]).setPosition(0, ((Displayable)game).getHeight() - (((Layer)game.carSprites[2]).getHeight() << 1));
                  }
                  game.lane2ScrollY = 0;
                  game.lane2ScrollX = 0;
                  game.lane2Y = 0;
                  game.lane2Speed = 1;
                  ++game.roundCount;
                  ++game.spawnCount;
                  try {
                     final int variant = Math.abs(game.random.nextInt() % game.maxEngineVariant);
                     game.lane2Image = null;
                     int subVariant = 0;
                     Image image;
                     if (variant == 0) {
                        subVariant = Math.abs(game.random.nextInt() % 2);
                        image = Image.createImage("/left" + variant + subVariant + ".png");
                     }
                     else {
                        image = Image.createImage("/left" + variant + ".png");
                     }
                     // the right lane reuses the left-lane art, mirrored
                     game.lane2Image = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), 2);
                     game.lane2Type = variant;
                  }
                  catch (Exception ex) {
                     ex.printStackTrace();
                  }
                  game.lane2Active = false;
                  game.chooseNextLanes();
               }
            }
         }
         // When neither flag is set, as right after a crash, the lane speeds keep whatever value
         // they last had.
         if (this.autoRun) {
            this.updateLaneSpeeds();
         }
         else if (this.braking) {
            this.brakeLanes();
         }
         graphics.drawImage(this.barImage, 0, 0, 0);
         if (this.busSprite != null) {
            int bobStep;
            if (this.busSpeed < 25) {
               bobStep = 1;
            }
            else {
               bobStep = 2;
            }
            // bobTimer values 0 and 1 move the bus down by bobStep, 2 and 3 move it up, and 4
            // snaps it back to its base y 10 pixels above the bottom. After the first pass the
            // timer restarts at 1, so the cycle becomes down, up, up, reset. The x follows
            // selectedLane on every call.
            if (this.bobTimer < 2) {
               ((Layer)this.busSprite).setPosition(this.busOffsetX[this.selectedLane], ((Layer)this.busSprite).getY() + bobStep);
            }
            else if (this.bobTimer < 4) {
               ((Layer)this.busSprite).setPosition(this.busOffsetX[this.selectedLane], ((Layer)this.busSprite).getY() - bobStep);
            }
            else {
               this.bobTimer = 0;
               ((Layer)this.busSprite).setPosition(this.busOffsetX[this.selectedLane], ((Displayable)this).getHeight() - ((Layer)this.busSprite).getHeight() - 10);
            }
            ++this.bobTimer;
            this.busSprite.paint(graphics);
         }
         // updateSprites reads lane0Frame through lane2Frame, so it has to run before they are
         // cleared to null just below.
         this.updateSprites();
         if (this.fuel > 180) {
            this.fuel = 180;
         }
         this.lane0Frame = null;
         this.lane1Frame = null;
         this.lane2Frame = null;
         this.scratchImageA = null;
         this.scratchImageB = null;
         // Font face 0, style 1 and size 8 mean system, bold, small. Anchor 20 is TOP|LEFT, so
         // score and lives are drawn from the top edge at x 32 and 183.
         graphics.setFont(Font.getFont(0, 1, 8));
         graphics.setColor(0xFFD700);
         graphics.drawString(super.score + "", 32, 0, 20);
         graphics.drawString(super.lives + "", 183, 0, 20);
         // Each passing sprite keeps the y it was given when shown and takes x from carSpriteX
         // plus the screen offset.
         for (int i = 0; i < 3; ++i) {
            ((Layer)this.carSprites[i]).setPosition(this.carSpriteX[i] + this.screenOffsetX, ((Layer)this.carSprites[i]).getY());
            this.carSprites[i].paint(graphics);
         }
         this.flashSprite.paint(graphics);
         // Runs only when a stored best above 0 has been beaten. The text slides left 10 pixels
         // per call and stops once its x reaches half the screen width past the left edge.
         if (super.score > this.highScore && this.highScore > 0 && this.messageX > -((Displayable)this).getWidth() / 2) {
            this.messageX -= 10;
            graphics.drawString(GameCanvasBase.strings[32] + "", this.messageX, ((Displayable)this).getHeight() / 2, 17);
         }
         if (this.fuel < 50) {
            graphics.drawString(GameCanvasBase.strings[33] + "", ((Displayable)this).getWidth() / 2, ((Displayable)this).getHeight() / 2, 17);
         }
         // strings[34] shows at 2 lives and strings[35] at 1. Other counts show nothing, but the
         // timer still counts down.
         if (this.hitFlashTimer > 0) {
            if (super.lives == 2) {
               graphics.drawString(GameCanvasBase.strings[34] + "", ((Displayable)this).getWidth() / 2, ((Displayable)this).getHeight() / 4, 17);
            }
            else if (super.lives == 1) {
               graphics.drawString(GameCanvasBase.strings[35] + "", ((Displayable)this).getWidth() / 2, ((Displayable)this).getHeight() / 4, 17);
            }
            --this.hitFlashTimer;
         }
         // The refill icon appears once 10 boosts are collected and hides as soon as the count
         // drops below 10.
         if (this.boostCount >= 10) {
            ((Layer)this.boostSprite).setVisible(true);
         }
         else if (((Layer)this.boostSprite).isVisible()) {
            ((Layer)this.boostSprite).setVisible(false);
         }
         // Anchor 0 is treated as TOP|LEFT. These sums put backIcon in the bottom-right corner and
         // cornerImage in the bottom-left.
         if (!super.overlayVisible) {
            graphics.drawImage(super.backIcon, ((Displayable)this).getWidth() - super.backIcon.getWidth(), ((Displayable)this).getHeight() - super.backIcon.getHeight(), 0);
         }
         if (!super.playing && !super.overlayVisible) {
            graphics.drawImage(super.cornerImage, 0, ((Displayable)this).getHeight() - super.cornerImage.getHeight(), 0);
         }
         // Anchor 33 is BOTTOM|HCENTER, which centres the panel on the bottom edge. Anchors 6
         // (VCENTER|LEFT) and 10 (VCENTER|RIGHT) put the banner and its mirror at mid-height on
         // the left and right edges.
         graphics.drawImage(super.panelImage, ((Displayable)this).getWidth() / 2, ((Displayable)this).getHeight(), 33);
         graphics.drawImage(super.bannerImage, 0, ((Displayable)this).getHeight() / 2, 6);
         graphics.drawImage(super.spriteImage, ((Displayable)this).getWidth(), ((Displayable)this).getHeight() / 2, 10);
         if (((Layer)this.boostSprite).isVisible()) {
            this.boostSprite.paint(graphics);
            this.boostSprite.nextFrame();
         }
         // Only at a complete standstill is the prompt from strings[37] drawn, wrapped, just above
         // centre.
         if (this.busSpeed == 0) {
            this.drawWrappedText(graphics, GameCanvasBase.strings[37], super.titleFont, ((Displayable)this).getWidth() / 2, ((Displayable)this).getHeight() / 2 - 20, 0, 0xFFD700, 17);
         }
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }
   
   /**
    * This sets each lane's speed from its art type, but only once busSpeed is past 25. Type 0
    * runs at 2. Types 1, 2 and 3 run at 1 near the top, then go faster (3, 3 or 4) past a quarter
    * or a fifth of the screen height. A lane that is off the bottom of the screen always gets
    * speed 5, so it leaves quickly.
    */
   private void updateLaneSpeeds() {
      if (this.busSpeed > 25) {
         // When all three lanes hold type 0, lane 0 runs at 1 instead of 2, while lanes 1 and 2
         // still get 2.
         if (this.lane0Type == 0 && this.lane1Type == 0 && this.lane2Type == 0) {
            this.lane0Speed = 1;
         }
         else if (this.lane0Type == 0) {
            this.lane0Speed = 2;
         }
         if (this.lane1Type == 0) {
            this.lane1Speed = 2;
         }
         if (this.lane2Type == 0) {
            this.lane2Speed = 2;
         }
         // When all three are type 1, lane 0 gets a flat 2 and skips the distance check, while
         // lanes 1 and 2 still switch between 1 and 3. On a 320-pixel-high screen a type 2 vehicle
         // goes from 1 to 3 once its y passes 80, and a type 3 one goes to 4 past 64.
         if (this.lane0Type == 1 && this.lane1Type == 1 && this.lane2Type == 1) {
            this.lane0Speed = 2;
         }
         else if (this.lane0Type == 1 || this.lane0Type == 2) {
            if (this.lane0Y > ((Displayable)this).getHeight() / 4) {
               this.lane0Speed = 3;
            }
            else {
               this.lane0Speed = 1;
            }
         }
         if (this.lane1Type == 1 || this.lane1Type == 2) {
            if (this.lane1Y > ((Displayable)this).getHeight() / 4) {
               this.lane1Speed = 3;
            }
            else {
               this.lane1Speed = 1;
            }
         }
         if (this.lane2Type == 1 || this.lane2Type == 2) {
            if (this.lane2Y > ((Displayable)this).getHeight() / 4) {
               this.lane2Speed = 3;
            }
            else {
               this.lane2Speed = 1;
            }
         }
         if (this.lane0Type == 3) {
            if (this.lane0Y > ((Displayable)this).getHeight() / 5) {
               this.lane0Speed = 4;
            }
            else {
               this.lane0Speed = 1;
            }
         }
         if (this.lane1Type == 3) {
            if (this.lane1Y > ((Displayable)this).getHeight() / 5) {
               this.lane1Speed = 4;
            }
            else {
               this.lane1Speed = 1;
            }
         }
         if (this.lane2Type == 3) {
            if (this.lane2Y > ((Displayable)this).getHeight() / 5) {
               this.lane2Speed = 4;
            }
            else {
               this.lane2Speed = 1;
            }
         }
      }
      // This check sits outside the busSpeed test, so it applies at any bus speed whenever this
      // method runs.
      if (this.lane0Y > ((Displayable)this).getHeight()) {
         this.lane0Speed = 5;
      }
      if (this.lane1Y > ((Displayable)this).getHeight()) {
         this.lane1Speed = 5;
      }
      if (this.lane2Y > ((Displayable)this).getHeight()) {
         this.lane2Speed = 5;
      }
   }
   
   /**
    * Setting every lane to -1 makes each vehicle rise 8 pixels and shrink on each later call.
    * While braking at 25 or above, the decrement here is the only one busSpeed gets.
    */
   private void brakeLanes() {
      if (this.busSpeed > 0) {
         --this.busSpeed;
      }
      this.lane0Speed = -1;
      this.lane1Speed = -1;
      this.lane2Speed = -1;
   }
   
   /**
    * Opens lanes for the next wave based on roundCount: below 5 one random lane, from 5 to 29 a
    * random pair, from 30 on all three. It only ever sets flags to true, so lanes already running
    * stay active. The raised maxEngineVariant applies to the next art pick in drawGame.
    */
   private void chooseNextLanes() {
      int pattern;
      if (this.roundCount < 5) {
         // Math.abs keeps the remainder of a negative nextInt in range, so pattern is 0, 1 or 2,
         // meaning a single lane.
         pattern = Math.abs(this.random.nextInt() % 3);
      }
      else if (this.roundCount < 30) {
         this.maxEngineVariant = 2;
         // Here pattern is 3 to 5. Pattern 3 opens lanes 0 and 1, pattern 4 opens 1 and 2, and
         // pattern 5 opens 0 and 2.
         pattern = Math.abs(this.random.nextInt() % 3) + 3;
      }
      else if (this.roundCount < 50) {
         this.maxEngineVariant = 3;
         // From round 30 every lane opens. From round 50 the cap of 4 allows type 3 vehicles, and
         // drawGame's spacing rule no longer applies.
         pattern = 6;
      }
      else {
         this.maxEngineVariant = 4;
         pattern = 6;
      }
      switch (pattern) {
         case 0: {
            this.lane0Active = true;
            break;
         }
         case 1: {
            this.lane1Active = true;
            break;
         }
         case 2: {
            this.lane2Active = true;
            break;
         }
         case 3: {
            this.lane0Active = true;
            this.lane1Active = true;
            break;
         }
         case 4: {
            this.lane1Active = true;
            this.lane2Active = true;
            break;
         }
         case 5: {
            this.lane0Active = true;
            this.lane2Active = true;
            break;
         }
         case 6: {
            this.lane0Active = true;
            this.lane1Active = true;
            this.lane2Active = true;
            break;
         }
      }
   }
   
   /**
    * Advances the passing and flash animations, may arm an event, and tests the bus against the
    * lane frames that drawGame built earlier in the same call.
    */
   private void updateSprites() {
      for (int i = 0; i < 3; ++i) {
         if (((Layer)this.carSprites[i]).isVisible()) {
            ++this.frameTimers[i];
            // When the counter reaches 10, frame 0 becomes frame 1. After 10 more the sprite
            // reaches frame 2 and is hidden in the same call, so it shows for about 20 calls and
            // frame 2 is never painted.
            if (this.frameTimers[i] % 10 == 0) {
               this.carSprites[i].nextFrame();
               this.frameTimers[i] = 0;
            }
            if (this.carSprites[i].getFrame() == 2) {
               this.frameTimers[i] = 0;
               this.carSprites[i].setFrame(0);
               ((Layer)this.carSprites[i]).setVisible(false);
            }
         }
      }
      if (((Layer)this.flashSprite).isVisible()) {
         ++this.flashFrameTimer;
         if (this.flashFrameTimer % 10 == 0) {
            this.flashSprite.nextFrame();
            this.flashFrameTimer = 0;
         }
         if (this.flashSprite.getFrame() == 2) {
            this.flashFrameTimer = 0;
            this.flashSprite.setFrame(0);
            ((Layer)this.flashSprite).setVisible(false);
         }
      }
      // An event is armed every 100 steps of distance, or whenever fuel is below 20. A new one is
      // never armed while any of the three is still pending.
      if (((super.distance > 1 && super.distance % 100 == 0) || this.fuel < 20) && !this.event0Pending && !this.event1Pending && !this.event2Pending) {
         final int pick = Math.abs(this.random.nextInt() % 3);
         if (pick == 0) {
            this.event0Pending = true;
         }
         if (pick == 1) {
            this.event1Pending = true;
         }
         if (pick == 2) {
            this.event2Pending = true;
         }
      }
      // The lane number passed is the one checkCollision uses to push the vehicle back. The lane0
      // fields go with 1 and the lane1 fields with 0.
      if (this.lane0Frame != null) {
         this.checkCollision(this.lane0Frame, this.lane0DrawX, this.lane0Y - this.lane0Frame.getHeight(), 1);
      }
      if (this.lane1Frame != null) {
         this.checkCollision(this.lane1Frame, this.lane1DrawX, this.lane1Y - this.lane1Frame.getHeight(), 0);
      }
      if (this.lane2Frame != null) {
         this.checkCollision(this.lane2Frame, this.lane2DrawX, this.lane2Y - this.lane2Frame.getHeight(), 2);
      }
   }
   
   private void checkCollision(final Image image, final int x, final int y, final int lane) {
      try {
         // The final true asks collidesWith for a pixel-level test, so transparent pixels in
         // either image do not count as a hit.
         if (image != null && this.busSprite.collidesWith(image, x, y, true)) {
            this.stopDrums();
            this.playCollision();
            // If no lives were left on entry the run ends at once. Otherwise a life is lost, the
            // crash message and damaged bus art appear, and the game starts to slow.
            if (super.lives == 0) {
               this.drawGameOver(super.screenGraphics);
            }
            else {
               --super.lives;
               this.hitFlashTimer = 10;
               this.loadLifeSprite();
               this.autoRun = false;
               this.braking = false;
               // The lane0 fields grow 2:4:8, so 30, 60 and 120 is the state 15 calls after a
               // spawn at speed 1. Lanes 1 and 2 grow 3:4:8, which gives 45, 60 and 120. The
               // vehicle that hit jumps back to that point.
               if (lane == 1) {
                  this.lane0ScrollX = 0;
                  this.lane0ScrollY = 0;
                  this.lane0Y = 0;
                  this.lane0ScrollX += 30;
                  this.lane0ScrollY += 60;
                  this.lane0Y += 120;
               }
               if (lane == 0) {
                  this.lane1ScrollX = 0;
                  this.lane1ScrollY = 0;
                  this.lane1Y = 0;
                  this.lane1ScrollX += 45;
                  this.lane1ScrollY += 60;
                  this.lane1Y += 120;
               }
               if (lane == 2) {
                  this.lane2ScrollX = 0;
                  this.lane2ScrollY = 0;
                  this.lane2Y = 0;
                  this.lane2ScrollX += 45;
                  this.lane2ScrollY += 60;
                  this.lane2Y += 120;
               }
               System.out.println("life is " + super.lives);
               // With autoRun and braking both just cleared, drawGame lowers busSpeed without
               // recalculating speeds, so the -1 set here holds until braking is forced below 25.
               this.brakeLanes();
               // Losing the last life ends the run in this same call.
               if (super.lives == 0) {
                  this.drawGameOver(super.screenGraphics);
               }
            }
            // The crash thread starts in both outcomes, after any game-over screen has finished.
            new CrashEffectThread(this).start();
         }
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }
   
   /**
    * Replaces the bus with the art for 3, 2 or 1 lives and moves it back to its base position. Any
    * other lives value leaves the sprite unchanged.
    */
   private void loadLifeSprite() {
      try {
         System.out.println("life is " + super.lives);
         // Keeps the current frame across the swap. It defaults to 1 when there is no sprite yet.
         int frame = 1;
         if (this.busSprite != null) {
            frame = this.busSprite.getFrame();
         }
         if (super.lives == 3) {
            final Image image = Image.createImage("/a1.png");
            this.busSprite = null;
            this.busSprite = new Sprite(image, image.getWidth() / 3, image.getHeight());
            this.busSprite.setFrame(frame);
            ((Layer)this.busSprite).setPosition(this.busOffsetX[this.selectedLane], ((Displayable)this).getHeight() - ((Layer)this.busSprite).getHeight() - 10);
         }
         if (super.lives == 2) {
            final Image image2 = Image.createImage("/a2.png");
            this.busSprite = null;
            this.busSprite = new Sprite(image2, image2.getWidth() / 3, image2.getHeight());
            this.busSprite.setFrame(frame);
            ((Layer)this.busSprite).setPosition(this.busOffsetX[this.selectedLane], ((Displayable)this).getHeight() - ((Layer)this.busSprite).getHeight() - 10);
         }
         if (super.lives == 1) {
            final Image image3 = Image.createImage("/a3.png");
            this.busSprite = null;
            this.busSprite = new Sprite(image3, image3.getWidth() / 3, image3.getHeight());
            this.busSprite.setFrame(frame);
            ((Layer)this.busSprite).setPosition(this.busOffsetX[this.selectedLane], ((Displayable)this).getHeight() - ((Layer)this.busSprite).getHeight() - 10);
         }
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }
   
   /**
    * This draws the game-over screen directly and blocks for about 3.1 seconds. It also deletes
    * the saved game, so a finished run cannot be resumed. After that it stores the high score,
    * resets the state, stops the timers through unloadGame and switches to screen state 9.
    */
   private void drawGameOver(final Graphics graphics) {
      try {
         super.screenStep = 0;
         this.stopDrums();
         System.out.println("bus collieded");
         // Setting all lanes to -3 sends them back up quickly if drawing continues after this
         // screen.
         this.lane0Speed = -3;
         this.lane1Speed = -3;
         this.lane2Speed = -3;
         super.menuSelection = 2;
         super.lives = 0;
         RecordStoreUtil.deleteStore("redbus");
         // Clearing savedGames as well as deleting the store keeps the in-memory list in step with
         // the emptied store.
         if (super.savedGames.size() > 0) {
            super.savedGames.removeAllElements();
         }
         ((Layer)this.flashSprite).setVisible(false);
         for (int i = 0; i < 3; ++i) {
            this.carSprites[i].setFrame(0);
            ((Layer)this.carSprites[i]).setVisible(false);
         }
         final Image image = Image.createImage("/gameover.png");
         graphics.setFont(Font.getFont(0, 1, 16));
         graphics.setColor(0x2F1700);
         // Flushes the current frame and waits 100 ms before drawing the panel. This runs inside
         // drawGame through checkCollision, so the game step waits for the whole screen.
         this.flushGraphics();
         GameCanvasBase.sleep(100);
         graphics.drawImage(image, ((Displayable)this).getWidth() / 2, ((Displayable)this).getHeight() / 2, 3);
         graphics.drawString(GameCanvasBase.strings[11] + "", ((Displayable)this).getWidth() / 2, ((Displayable)this).getHeight() / 2 - super.bodyFont.getHeight() / 2, 17);
         graphics.setFont(Font.getFont(0, 0, 0));
         // Font arguments 0, 0, 0 mean system, plain, medium. The score line goes one body-font
         // height below the title, and the best line goes below that by the body and header
         // heights together.
         graphics.drawString(GameCanvasBase.strings[25] + super.score, ((Displayable)this).getWidth() / 2, ((Displayable)this).getHeight() / 2 - super.headerFont.getHeight() / 2 + super.bodyFont.getHeight(), 17);
         final int lineOffset = super.bodyFont.getHeight() + super.headerFont.getHeight();
         // Shows the larger of this run's score and the stored best.
         if (super.score > this.highScore) {
            graphics.drawString(GameCanvasBase.strings[36] + super.score, ((Displayable)this).getWidth() / 2, ((Displayable)this).getHeight() / 2 - super.headerFont.getHeight() / 2 + lineOffset, 17);
         }
         else {
            graphics.drawString(GameCanvasBase.strings[36] + this.highScore, ((Displayable)this).getWidth() / 2, ((Displayable)this).getHeight() / 2 - super.headerFont.getHeight() / 2 + lineOffset, 17);
         }
         this.flushGraphics();
         GameCanvasBase.sleep(3000);
         // saveHighScore only rewrites the score store with the higher of the stored score and this
         // one. A score of 0 never touches it.
         if (super.score > 0) {
            this.saveHighScore();
         }
         // resetState runs before unloadGame, which then nulls the images and sprites and stops
         // both timers.
         this.resetState();
         this.unloadGame();
         super.paused = false;
         super.screenState = 9;
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }
   
   // Nearest-neighbour resize of the image to width x height (zero sizes become 1).
   private static Image scaleImage(final Image image, int width, int height) {
      if (width == 0) {
         width = 1;
      }
      if (height == 0) {
         height = 1;
      }
      // Worked example: a 60 by 120 source scaled to 20 by 40 takes source column j * 3 and source
      // row i * 3, so target pixel (5, 2) copies source (15, 6).
      final int srcWidth = image.getWidth();
      final int srcHeight = image.getHeight();
      final int[] row = new int[srcWidth];
      final int[] pixels = new int[width * height];
      for (int i = 0; i < height; ++i) {
         // Reads just the one source row that target row i maps to, so memory stays at one row
         // plus the output.
         image.getRGB(row, 0, srcWidth, 0, i * srcHeight / height, srcWidth, 1);
         for (int j = 0; j < width; ++j) {
            pixels[width * i + j] = row[j * srcWidth / width];
         }
      }
      // Passing true keeps the alpha channel, so transparent parts stay see-through when drawn and
      // in pixel collision tests. drawGame builds a new image with this once per active lane per
      // step.
      return Image.createRGBImage(pixels, width, height, true);
   }
   
   /**
    * Sets up a new run: clears state, loads the game art, builds the sprites, reads the stored
    * best and starts the timers. A failure in any step skips the rest, including startTimers,
    * without printing anything.
    */
   public final void startGame() {
      try {
         System.out.println("init========");
         this.resetState();
         this.random = new Random();
         this.carSprites = new Sprite[3];
         this.probeImage = Image.createImage("/engine00.png");
         this.lane0Image = Image.createImage("/engine00.png");
         this.lane1Image = Image.createImage("/left00.png");
         // Lane 2 starts with the first left-lane art mirrored by transform 2.
         this.lane2Image = Image.createImage(this.lane1Image, 0, 0, this.lane1Image.getWidth(), this.lane1Image.getHeight(), 2);
         this.barImage = Image.createImage("/bar.png");
         System.out.println("Image loaded");
         super.centerImage = Image.createImage("/popup.png");
         this.probeImage.getWidth();
         this.probeImage.getHeight();
         // Road images are numbered from 1 in their file names but stored from index 0.
         for (int i = 0; i < 2; ++i) {
            this.roadImages[i] = Image.createImage("/road/bg" + (i + 1) + ".png");
         }
         for (int j = 0; j < this.carImages.length; ++j) {
            this.carImages[j] = Image.createImage("/pt" + j + ".png");
         }
         final Image image = Image.createImage("/a1.png");
         this.busSprite = new Sprite(image, image.getWidth() / 3, image.getHeight());
         // The refill icon has two frames and sits in the top-right corner, starting hidden.
         this.boostSprite = new Sprite(super.iconImage, super.iconImage.getWidth() / 2, super.iconImage.getHeight());
         ((Layer)this.boostSprite).setPosition(((Displayable)this).getWidth() - ((Layer)this.boostSprite).getWidth(), 0);
         ((Layer)this.boostSprite).setVisible(false);
         for (int k = 0; k < 3; ++k) {
            // All three passing sprites start with the first strip in three frames, hidden.
            // drawGame sets their real art when they are shown.
            this.carSprites[k] = new Sprite(this.carImages[0], this.carImages[0].getWidth() / 3, this.carImages[0].getHeight());
            ((Layer)this.carSprites[k]).setVisible(false);
         }
         this.flashSprite = new Sprite(this.carImages[0], this.carImages[0].getWidth() / 3, this.carImages[0].getHeight());
         ((Layer)this.flashSprite).setPosition(((Displayable)this).getWidth() / 2, ((Displayable)this).getHeight() / 2);
         ((Layer)this.flashSprite).setVisible(false);
         ((Layer)this.busSprite).setPosition(this.busOffsetX[1], ((Displayable)this).getHeight() - ((Layer)this.busSprite).getHeight() - 10);
         // After resetState selectedLane is 1, so the bus starts on its middle frame at the middle
         // x.
         this.busSprite.setFrame(this.selectedLane);
         try {
            // scoreList was just reloaded by resetState, and its first record is the stored best.
            if (super.scoreList.size() > 0) {
               this.highScore = Integer.parseInt(super.scoreList.elementAt(0).toString());
            }
         }
         catch (Exception ex) {
            this.highScore = 0;
         }
         super.paused = false;
         super.playing = false;
         super.overlayVisible = false;
         this.startTimers();
      }
      catch (Exception ex) {}
   }
   
   /**
    * Clears the per-run state and reloads scoreList from the "redbusHS" store so startGame can
    * read the best. Images, sprites, lives, autoRun and braking are left as they are.
    */
   private void resetState() {
      this.bobTimer = 0;
      super.score = 0;
      this.screenOffsetX = -60;
      this.fuel = 180;
      this.messageX = ((Displayable)this).getWidth();
      this.highScore = 0;
      this.firstRun = true;
      super.saveStore.open("redbusHS");
      super.scoreList = super.saveStore.readRecords();
      super.saveStore.close();
      this.lane1Type = 0;
      this.lane0Type = 0;
      this.lane2Type = 0;
      super.distance = 0;
      this.boostCount = 0;
      this.reservedCount = 0;
      this.tempI = 0;
      this.tempJ = 0;
      this.tempK = 0;
      this.lane0ScrollX = 0;
      this.lane0ScrollY = 0;
      this.lane0Y = 0;
      this.lane1ScrollX = 0;
      this.lane1ScrollY = 0;
      this.lane1Y = 0;
      this.lane2ScrollX = 0;
      this.lane2ScrollY = 0;
      this.lane2Y = 0;
      this.tempScrollX = 0;
      this.tempScrollY = 0;
      this.lane0Speed = 1;
      this.lane1Speed = 1;
      this.lane2Speed = 1;
      this.reservedCounter = 0;
      this.lane1DrawX = 0;
      this.lane2DrawX = 0;
      this.lane0DrawX = 0;
      this.roundCount = 0;
      this.spawnCount = 0;
      this.busSpeed = 0;
      this.maxEngineVariant = 1;
      this.selectedLane = 1;
      this.lane1Active = false;
      this.lane0Active = false;
      // Lane 2 starts active, so it carries the first vehicle of the run.
      this.lane2Active = true;
      this.event0Pending = false;
      this.event1Pending = false;
      this.event2Pending = false;
   }
   
   /**
    * Drops the references to the game images and sprites, then stops the timers. The carSprites
    * array is kept, but its entries become null.
    */
   public final void unloadGame() {
      this.busSprite = null;
      this.flashSprite = null;
      for (int i = 0; i < 2; ++i) {
         this.roadImages[i] = null;
      }
      if (this.carSprites != null) {
         for (int j = 0; j < this.carSprites.length; ++j) {
            this.carSprites[j] = null;
         }
      }
      this.lane0Image = null;
      this.lane1Image = null;
      this.lane2Image = null;
      this.probeImage = null;
      this.lane0Frame = null;
      this.lane1Frame = null;
      this.lane2Frame = null;
      this.stopTimers();
   }
   
   /**
    * The first delays come from uiTimerDelay and gameTimerDelay. After that the animation ticks
    * every 100 ms and the second every 1000 ms. Each call creates new Timers, so stopTimers has to
    * cancel the old ones first or ticks would double.
    */
   public final void startTimers() {
      super.uiTimer = new Timer();
      super.uiTimerTask = new AnimationTickTask(this);
      super.uiTimer.schedule(super.uiTimerTask, super.uiTimerDelay, 100L);
      super.gameTimer = new Timer();
      super.gameTimerTask = new SecondTickTask(this);
      super.gameTimer.schedule(super.gameTimerTask, super.gameTimerDelay, 1000L);
   }
   
   /**
    * Each timer is cancelled and then set to null, so a second call does nothing.
    */
   public final void stopTimers() {
      if (super.uiTimer != null) {
         super.uiTimer.cancel();
         super.uiTimer = null;
      }
      if (super.gameTimer != null) {
         super.gameTimer.cancel();
         super.gameTimer = null;
      }
   }
   
   /**
    * Game action 6 is Canvas.DOWN, so DOWN or the '8' key brakes. The '0' key spends 10 boosts on
    * a full tank.
    */
   public final void handleKey(final int keyCode) {
      final int gameAction = this.getGameAction(keyCode);
      this.getGraphics();
      if (keyCode == '0' && this.boostCount >= 10) {
         this.fuel = 180;
         this.boostCount -= 10;
      }
      if (gameAction == 6 || keyCode == '8') {
         this.braking = true;
         this.autoRun = false;
      }
   }
   
   /**
    * Releasing any key returns to driving. Releasing a brake key also recalculates lane speeds at
    * once.
    */
   public final void onKeyReleased(final int keyCode) {
      final int gameAction = this.getGameAction(keyCode);
      this.getGraphics();
      this.braking = false;
      this.autoRun = true;
      if (gameAction == 6 || keyCode == '8') {
         this.braking = false;
         this.autoRun = true;
         this.updateLaneSpeeds();
      }
      // Lane changes need the bus to be moving, meaning busSpeed above 0. The lane index stays
      // within 0 to 2.
      if ((gameAction == 5 || keyCode == '6') && this.busSpeed > 0 && this.selectedLane > 0) {
         --this.selectedLane;
         new ShiftLaneDownThread(this).start();
      }
      // Game action 2 is Canvas.LEFT, and action 5 above is Canvas.RIGHT. LEFT or '4' moves to a
      // higher index, which busOffsetX places further left. The thread starts after selectedLane
      // has already changed.
      if ((gameAction == 2 || keyCode == '4') && this.busSpeed > 0 && this.selectedLane < 2) {
         ++this.selectedLane;
         new ShiftLaneUpThread(this).start();
      }
   }
   
   /**
    * Repeated keys read the game action and graphics, but nothing in the game changes.
    */
   public final void onKeyRepeated(final int keyCode) {
      this.getGameAction(keyCode);
      this.getGraphics();
   }
   
   /**
    * Regions are checked in order and the first match returns. The order is the refill corner, the
    * left and right edge strips, the 40-pixel bottom-left and bottom-right corners, then the
    * bottom-centre brake zone.
    */
   public final void handleTap(final int x, final int y) {
      if (this.firstRun) {
         this.firstRun = false;
      }
      // A tap in the top-right corner needs only the refill icon to be visible, which means
      // boostCount is at least 10.
      if (!super.paused && ((Layer)this.boostSprite).isVisible() && x > ((Displayable)this).getWidth() - super.touchMargin && y < super.touchMargin) {
         this.fuel = 180;
         this.boostCount -= 10;
         return;
      }
      // Tapping the left edge moves toward lane 2 and tapping the right edge moves toward lane 0.
      // Both need busSpeed above 10, a higher bar than the keys use.
      if (!super.paused && x < super.touchMargin && y > super.touchMargin && y < ((Displayable)this).getHeight() - super.touchMargin) {
         if (this.busSpeed > 10 && this.selectedLane < 2) {
            ++this.selectedLane;
            new PointerShiftLaneUpThread(this).start();
         }
         return;
      }
      if (!super.paused && x > ((Displayable)this).getWidth() - super.touchMargin && y > super.touchMargin && y < ((Displayable)this).getHeight() - super.touchMargin) {
         if (this.busSpeed > 10 && this.selectedLane > 0) {
            --this.selectedLane;
            new PointerShiftLaneDownThread(this).start();
         }
         return;
      }
      // The bottom-left corner hides an open overlay and pauses, pauses a running game on screen
      // state 2, or resumes a paused one, with sound and timers following. It works whether or not
      // the game is paused.
      if (x < 40 && y > ((Displayable)this).getHeight() - 40) {
         try {
            if (super.overlayVisible) {
               super.overlayVisible = false;
               super.playing = true;
               super.paused = true;
               this.stopMenuMusic();
               this.stopDrums();
               this.stopTimers();
               super.screenStep = 0;
               this.repaint();
               return;
            }
            if (!super.paused && !super.playing && super.screenState == 2) {
               super.playing = true;
               super.paused = true;
               this.stopMenuMusic();
               this.stopDrums();
               this.stopTimers();
               super.screenStep = 0;
               this.repaint();
               return;
            }
            if (super.playing && super.screenState == 2) {
               this.playDrums();
               this.startTimers();
               super.playing = false;
               super.paused = false;
               this.repaint();
            }
            return;
         }
         catch (Exception ex) {
            ex.printStackTrace();
            return;
         }
      }
      // The bottom-right corner calls shutdown when the overlay is open on screen state 2.
      // Otherwise it leaves for screen state 9 and first saves the run and the best score when the
      // game is on state 2.
      if (x > ((Displayable)this).getWidth() - 40 && y > ((Displayable)this).getHeight() - 40) {
         if (super.overlayVisible && super.screenState == 2) {
            this.shutdown();
            this.repaint();
            return;
         }
         try {
            if (super.screenState == 2) {
               super.paused = true;
               this.stopTimers();
               this.saveGame();
               if (super.score > 0) {
                  this.saveHighScore();
               }
               this.stopDrums();
               this.stopMenuMusic();
               super.screenStep = 0;
            }
            super.screenState = 9;
            this.repaint();
            return;
         }
         catch (Exception ex) {
            ex.printStackTrace();
            return;
         }
      }
      // Holding the bottom centre brakes, and handleRelease switches driving back on.
      if (x > ((Displayable)this).getWidth() / 2 - super.touchMargin && x < ((Displayable)this).getWidth() / 2 + super.touchMargin && y > ((Displayable)this).getHeight() - super.touchMargin) {
         this.braking = true;
         this.autoRun = false;
      }
   }
   
   /**
    * Any pointer release returns to driving and recalculates the lane speeds.
    */
   public final void handleRelease() {
      this.braking = false;
      this.autoRun = true;
      this.updateLaneSpeeds();
   }
   
   /**
    * This writes the resumable save. The old store is wiped first so there is only
    * ever one save. The record order (rounds, boosts, score, fuel, max variant, lives) must match
    * loadSavedGame.
    */
   public final void saveGame() {
      super.saveStore.open("redbus");
      super.savedGames = super.saveStore.readRecords();
      super.saveStore.close();
      // An existing save is deleted from the store and the list before writing, so the new records
      // start from an empty store.
      if (super.savedGames.size() > 0) {
         RecordStoreUtil.deleteStore("redbus");
         super.savedGames.removeAllElements();
      }
      super.saveStore.open("redbus");
      super.saveStore.addRecord(String.valueOf(this.roundCount));
      super.saveStore.addRecord(String.valueOf(this.boostCount));
      super.saveStore.addRecord(String.valueOf(super.score));
      super.saveStore.addRecord(String.valueOf(this.fuel));
      super.saveStore.addRecord(String.valueOf(this.maxEngineVariant));
      super.saveStore.addRecord(String.valueOf(super.lives));
      super.saveStore.close();
   }
   
   /**
    * This reads the records by position in the order saveGame wrote them, and then deletes the
    * save so it can be resumed only once. It expects all six records to be present.
    */
   public final void loadSavedGame() {
      this.roundCount = Integer.parseInt(super.savedGames.elementAt(0).toString());
      this.boostCount = Integer.parseInt(super.savedGames.elementAt(1).toString());
      super.score = Integer.parseInt(super.savedGames.elementAt(2).toString());
      this.fuel = Integer.parseInt(super.savedGames.elementAt(3).toString());
      this.maxEngineVariant = Integer.parseInt(super.savedGames.elementAt(4).toString());
      super.lives = Integer.parseInt(super.savedGames.elementAt(5).toString());
      RecordStoreUtil.deleteStore("redbus");
      super.savedGames.removeAllElements();
      // Runs after lives is restored, so the bus shows the damage art for the saved number of
      // lives.
      this.loadLifeSprite();
   }
   
   /**
    * This rewrites the score store so it holds a single record: the higher of the stored score and
    * the current score.
    */
   public final void saveHighScore() {
      super.saveStore.open("redbusHS");
      super.scoreList = super.saveStore.readRecords();
      super.saveStore.close();
      // The store is deleted before the single new record is written, so it never holds more than
      // one score.
      RecordStoreUtil.deleteStore("redbusHS");
      int storedScore = 0;
      if (super.scoreList.size() > 0) {
         storedScore = Integer.parseInt(super.scoreList.elementAt(0).toString());
      }
      if (super.scoreList != null && super.scoreList.size() > 0) {
         super.scoreList.removeAllElements();
      }
      super.saveStore.open("redbusHS");
      // A tie keeps the stored score.
      if (storedScore < super.score) {
         super.saveStore.addRecord(String.valueOf(super.score));
      }
      else {
         super.saveStore.addRecord(String.valueOf(storedScore));
      }
      super.saveStore.close();
   }
   
   /**
    * The catch only logs, so notifyDestroyed runs even if destroyApp throws.
    */
   public final void exitApp() {
      try {
         this.midlet.destroyApp(false);
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
      this.midlet.notifyDestroyed();
   }
}
