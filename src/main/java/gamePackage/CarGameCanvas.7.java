package gamePackage;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CarGameCanvas extends Canvas implements Runnable {
   private Image bufferImage = null;
   private Font smallFont = Font.getFont(0, 0, 8);
   private boolean started = false;
   private int stageNumber = 1;
   private int gameState;
   private int subState;
   private Image backImg;
   private Image s2;
   private Image backImg6;
   private Image barFrame;
   private Image barFill;
   private Image pointer_0;
   private Image med0;
   private Image speedDigits;
   private Image car_Field;
   private Image carWheel;
   private Image pointer_3;
   private Image countdown;
   private Image timeDigits;
   private Image man;
   private Image backImg5;
   private Image upImage;
   private Image[] carImages4 = new Image[5];
   private int rank;
   private int level;
   private boolean buy1;
   private boolean buy2;
   private boolean buy3;
   private boolean buy4;
   private int killCount;
   private Random random;
   private int[] hs;
   private int gaugeLevel;
   private int speed;
   private int oilTime;
   private int oilLua;
   private int ysxs;
   private int accelerated;
   private int divergent;
   private Graphics g;
   private int counterbalance;
   private int raceResult;
   private int fuelLevel;
   private int gripLevel;
   private int suspension;
   private int capacity;
   private int money;
   private boolean isPaintTips;
   private Font font;
   private int sizeIndex;
   private int bandIndex;

   /**
    * Only the first Graphics passed in is kept in g; later paints do not replace it.
    */
   protected final void paint(Graphics graphics) {
      if(this.g == null) {
         this.g = graphics;
      }

      graphics.setFont(this.font);
      if(this.isPaintTips) {
         graphics.setClip(0, 0, 240, 320);
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.setColor(16777215);
         String s = "按中键或5键继续";
         // The shift binds after the subtraction, so this is (240 - width) / 2, which centres the
         // prompt horizontally; the same holds for the y value.
         graphics.drawString(s, 240 - this.stringWidth(graphics, s) >> 1, 
            320 - graphics.getFont().getHeight() >> 1, 0);
      } else {
         this.drawState(this.gameState);
      }

   }

   // Maps a distance step to the index of the roadside image size.
   private int depthToSizeIndex(int depth) {
      // Steps 0-4 give 3, 5-8 give 2, 9-11 give 1 and 12-15 give 0; anything else, including
      // negatives, falls back to 3. The result is also kept in sizeIndex.
      return this.sizeIndex = (depth >= 0 && depth < 5?3:(depth >= 5 && depth < 9?2:(depth >= 9 && depth < 12?1:(depth >= 12 && depth <= 15?0:3))));
   }

   private int valueToBand(int value) {
      // Values 0-1 give 0, 2-3 give 1, 4-6 give 2 and 7-10 give 3; everything else, negatives
      // included, gives 4. The result is also kept in bandIndex.
      return this.bandIndex = (value >= 0 && value < 2?0:(value >= 2 && value < 4?1:(value >= 4 && value < 7?2:(value >= 7 && value < 11?3:4))));
   }

   // Repeats the image across the screen width at the given y.
   private static void tileRow(Graphics graphics, Image image, int y) {
      // Integer division draws only whole copies, so a 50-pixel image is drawn 4 times and leaves
      // 40 pixels empty. A zero-width image throws ArithmeticException.
      for(int i = 0; i < 240 / image.getWidth(); ++i) {
         graphics.drawImage(image, image.getWidth() * i, y, 0);
      }

   }

   // Draws the roadside objects on both sides, scaled by their distance.
   private void drawRoadside(Graphics graphics) {
      // Objects sit 57 pixels apart vertically. The third object always uses image 3 and the fixed
      // offset hs[29] instead of a computed size and offset.
      for(int i = 0; i < 3; ++i) {
         if(i < 2) {
            // The depth step is (304 - height - y) >> 3. With height 40 and y 200 that is 64 >> 3
            // = 8, which selects image 2. The hs index (y - (190 - height)) >> 2 goes negative and
            // throws when y is above 190 - height.
            graphics.drawImage(this.carImages4[this.depthToSizeIndex(
                  304 - this.carImages4[3].getHeight() - (this.accelerated + i * 57) >> 3)], 
               (160 - ((this.accelerated + i * 57 - 
                  (190 - this.carImages4[3].getHeight())) * this.counterbalance >> 2) 
                  >> 1) + this.raceResult - 
                  this.carImages4[this.depthToSizeIndex(
                     304 - this.carImages4[3].getHeight() - (this.accelerated + i * 57) >> 3)].getWidth() 
                  + this.hs[this.accelerated + i * 57 - 
                     (190 - this.carImages4[3].getHeight()) >> 2], 
               this.accelerated + i * 57, 0);
            // The right side weights the sway by 16 - counterbalance while the left uses
            // counterbalance. The left image also subtracts its own width so that it ends at the
            // computed x.
            graphics.drawImage(this.carImages4[this.depthToSizeIndex(
                  304 - this.carImages4[3].getHeight()
                     - (this.divergent + i * 57) >> 3)], 
               (320 + ((this.divergent + i * 57 - 
                     (190 - this.carImages4[3].getHeight())) 
                        * (16 - this.counterbalance) >> 2) >> 1)
                  + this.raceResult + this.hs[this.divergent + i * 57 - 
                     (190 - this.carImages4[3].getHeight()) >> 2], 
               this.divergent + i * 57, 0);
         } else {
            graphics.drawImage(this.carImages4[3], 
               (160 - ((this.accelerated + 114 - 
                  (190 - this.carImages4[3].getHeight())) * this.counterbalance >> 2) 
                  >> 1) + this.raceResult 
                  - this.carImages4[3].getWidth() + this.hs[29], 
               this.accelerated + 114, 0);
            graphics.drawImage(this.carImages4[3], 
               (320 + ((this.divergent + 114 - 
                     (190 - this.carImages4[3].getHeight())) 
                        * (16 - this.counterbalance) >> 2) >> 1)
                  + this.raceResult + this.hs[29], 
               this.divergent + 114, 0);
         }
      }

   }

   private void drawHud(Graphics graphics) {
      tileRow(graphics, this.backImg6, 0);
      tileRow(graphics, this.backImg5, 23);
      this.drawNumber(graphics, this.med0, this.money, 240 - this.med0.getWidth() / 11 * 5 >> 1, 8);

      for(int i = 0; i < 2; ++i) {
         this.drawFrame(graphics, this.med0, 11, 1, 0, 
            (240 - this.med0.getWidth() / 11 * 5 >> 1) - this.med0.getWidth() / 11 + (this.med0.getWidth() / 11 << 3) * i, 8);
      }

      graphics.setColor(0);
      graphics.fillRect(0, 304, 240, 16);
      tileRow(graphics, this.backImg5, 294);

      // Durability and fuel bars: current values first, maximums after.
      int[] barValues = new int[] {this.suspension, this.fuelLevel, this.capacity, this.gripLevel};

      for(int i = 0; i < 2; ++i) {
         // Multiplying before dividing keeps precision. A 60-pixel frame with an 8-pixel fill
         // gives 15 cells, so 30 of 60 draws 7 segments. A maximum of zero throws
         // ArithmeticException.
         for(int j = 0; j < this.barFrame.getWidth() / (this.barFill.getWidth() >> 1) * barValues[i] / barValues[i + 2]; ++j) {
            this.drawFrame(graphics, this.barFill, 2, 1, i, 
               this.s2.getWidth() / 2 + 1 + j * this.barFill.getWidth() / 2 + i * (this.barFrame.getWidth() + this.s2.getWidth() / 2), 
               309);
         }

         graphics.drawImage(this.barFrame, 
            this.s2.getWidth() / 2 + i * (this.barFrame.getWidth() + this.s2.getWidth() / 2), 308, 0);
      }

      this.drawLabel(graphics, "耐久", 0, 304);
      this.drawLabel(graphics, "油量", this.s2.getWidth() / 2 + this.barFrame.getWidth(), 304);
      // (nextInt() >>> 1) % 100 is never negative, so the clip width jitters. Level 4 shows
      // 400-499 nine-hundredths of the wheel.
      graphics.setClip(240 - this.carWheel.getWidth() - 4, 320 - this.carWheel.getHeight(), 
         this.carWheel.getWidth() * (this.gaugeLevel * 100 + (this.random.nextInt() >>> 1) % 100) / 900, 
         this.carWheel.getHeight());
      graphics.drawImage(this.carWheel, 240 - this.carWheel.getWidth() - 4, 
         320 - this.carWheel.getHeight(), 0);
      // Resets the clip so that later HUD parts are not cut to the wheel area.
      graphics.setClip(0, 0, 240, 320);
      // Shows four times speed, minus a jitter of 0-9.
      this.drawNumber(graphics, this.speedDigits, (this.speed << 2) - (this.random.nextInt() >>> 1) % 10, 
         240 - this.carWheel.getWidth() - 4 - (this.speedDigits.getWidth() / 11 << 1), 
         320 - this.carWheel.getHeight());
      graphics.drawImage(this.pointer_3, 
         240 - this.carWheel.getWidth() - 2 + (this.speedDigits.getWidth() / 11 << 2), 
         320 - this.carWheel.getHeight(), 0);
      graphics.drawImage(this.countdown, 0, 36, 0);

      for(int i = 0; i < 2; ++i) {
         this.drawFrame(graphics, this.timeDigits, 11, 1, 0, 
            5 + this.timeDigits.getWidth() / 11 + this.timeDigits.getWidth() / 11 * 3 * i, 42);
      }

      this.drawNumber(graphics, this.timeDigits, this.ysxs % 100, 5 + this.timeDigits.getWidth() / 11, 42);
      // Below 10, frame 1 is drawn in the tens cell.
      if(this.ysxs % 100 < 10) {
         this.drawFrame(graphics, this.timeDigits, 11, 1, 1, 
            5 + this.timeDigits.getWidth() / 11 * 5, 42);
      }

      this.drawNumber(graphics, this.timeDigits, this.oilLua, 5 - (this.timeDigits.getWidth() / 11 << 1), 42);
      if(this.oilLua < 10) {
         this.drawFrame(graphics, this.timeDigits, 11, 1, 1, 
            5 + (this.timeDigits.getWidth() / 11 << 1), 42);
      }

      this.drawNumber(graphics, this.timeDigits, this.oilTime, 5 - this.timeDigits.getWidth() / 11 * 5, 42);
      graphics.drawImage(this.man, 240 - this.man.getWidth() - 4, 0, 0);
      this.drawFrame(graphics, this.pointer_0, 11, 1, this.rank + 2, 
         240 - this.pointer_0.getWidth() / 11 * 3 - 4, 23 - this.pointer_0.getHeight() - 2);
      this.drawFrame(graphics, this.pointer_0, 11, 1, 0, 240 - (this.pointer_0.getWidth() / 11 << 1) - 4, 
         23 - this.pointer_0.getHeight() - 2);
      this.drawFrame(graphics, this.pointer_0, 11, 1, 4, 
         240 - this.pointer_0.getWidth() / 11 - 4, 23 - this.pointer_0.getHeight() - 2);
      // With no buy flag set, the level panel is drawn and the method returns early. The kill
      // count therefore appears only when buy4 is set.
      if(!this.buy1 && !this.buy2 && !this.buy3 && !this.buy4) {
         this.drawFrame(graphics, this.car_Field, 11, 1, this.level + 1, 4, 2);
         graphics.drawImage(this.upImage, this.car_Field.getWidth() / 11 + 4, 2, 0);
         this.drawFrame(graphics, this.car_Field, 11, 1, 0, this.car_Field.getWidth() / 11, 2);
         this.drawFrame(graphics, this.pointer_0, 11, 1, 9, (this.car_Field.getWidth() / 11 << 1) - 4, 
            this.car_Field.getHeight() - this.pointer_0.getHeight() + 2);
         return;
      }

      if(this.buy4) {
         this.drawOutlinedText(graphics, "击杀数", 0, 0, -1, 16711680, this.smallFont);
         this.drawNumber(graphics, this.car_Field, this.killCount, -this.car_Field.getWidth() / 11, 0);
      }

   }
}
