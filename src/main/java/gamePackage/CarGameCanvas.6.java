package gamePackage;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen canvas laid out for a fixed 240×320 area. Each screen is selected by a state number
 * and painted by drawState.
 */
public final class CarGameCanvas extends Canvas implements Runnable {
    private Image background = null;
    private Font font = Font.getFont(0, 0, 8);
    private boolean initDone = false;
    private int gameLevel = 1;
    private int offsetX;
    private int offsetY;
    private Image panelImage2;
    private Image buttonImage;
    private Image arrowBackImage;
    private Image frameImage2;
    private Image buttonImage2;
    private Image hintImage;
    private Image cdbgImage;
    private Image altMenuBoxImage;
    private Image titleImage;
    private Image backgroundImage2;
    private Image carBgImage;
    private Image shopImage;
    private Image bottomButtonImage;
    private Image carImage;
    private Image digitSheet;
    private Image crazyMallImage;
    private Image headerPanel;
    private Image arrowImage;
    private Image carImage2;
    private Image frameImage;
    private Image garageStrImage;
    private Image purpleSunImage;
    private Image highlightImage;
    private Image cityImage;
    private Image[] bitchImages = new Image[3];
    private Image[] priceTagImages = new Image[2];
    private Image[] carImages2 = new Image[6];
    private Image[] carFrontImages = new Image[12];
    private Image[] carImages3 = new Image[5];
    private Image[] carIconImages = new Image[5];
    private int pageEndX;
    private int listHeight;
    private int maxSlot;
    private int scrollFactor;
    private int menuOffset;
    private boolean paused = false;
    private String buyMessage = "购买成功";
    private boolean buyDone;
    private int buyButtonX;
    private byte animTick;
    private int hintX, hintY;
    private int rebirthMenuY;
    private int panelTop;
    private int panelBottom;
    private int dialogX;
    private int dialogAltX;
    private int frameMidY;
    private int frameHeight;
    private int secondaryMenuIndex;
    private int rebirthMenuIndex;
    private int menuMax;
    private int carCount = 1;
    private int selectedCar;
    private int carIndex = 2;
    private int[] carIds = new int[12];
    private int[] carIndices;
    private int maxItemIndex;
    private int carFrame;
    private int bestIndex;
    private int carX, carY;
    private boolean leftHeld;
    private boolean rightHeld;
    private int[] progressValues;
    private String[] itemDescriptions;
    private boolean dialogShown;
    private int introTimer;
    private Graphics graphicsContext;
    private int[] carSpeeds;
    private int[] carTopSpeeds;
    private int[] carAccelTable;
    private int[] carPowers;
    private int[] carFuel;
    private int[] carDurability;
    private int currentSpeed;
    private int maxSpeed;
    private int engineLevel;
    private int durability;
    private int fuel;
    private int power;
    private int balance;
    private int price;
    private Image extraImage;
    private Image rebirthBackdropImage;
    private String[] hintLines;
    private int currentPage;
    private int hintTimer;
    private int hintStep;
    private int[][] animationFrames;
    private static int animationStep = 0;
    private static boolean animating2 = true;
    private int stageCursor;
    private Image backgroundImage;
    private Image bottomImage;

    // Prepares the layout for the given state, then paints that state's screen.
    private void drawState(int state) {
        // The first pass sets layout values the chosen screen needs, and the second pass paints
        // it. Only some states need layout.
        switch (state) {
            case 0:
                this.buttonImage.getWidth();
                this.buttonImage.getHeight();
                break;
            case 1:
                // Shift binds looser than minus, so this is (240 - width) / 2, which centres the
                // image on the 240-pixel screen. Example: a 100-pixel hint sits at x = 70. The
                // same pattern is used for centring throughout.
                this.hintX = 240 - this.hintImage.getWidth() >> 1;
                this.hintY = 270;
                break;
            case 3:
                // menuMax is set to the number of entries on this menu before it is painted.
                this.menuMax = 5;
                break;
            case 4:
                this.menuMax = 4;
                break;
            case 9:
                this.scrollFactor = 0;
                this.maxItemIndex = 5;
                this.shopImage.getWidth();
                this.shopImage.getHeight();
                break;
            case 10:
                // Bottom edge of the list area, measured from the screen centre. Example: button
                // height 40, arrowBack height 360 (row 20), header height 30: 300 - ((40 - 20) >>
                // 1) + (40 + (10 << 3)) - 240 = 300 - 10 + 120 - 240 = 170.
                this.listHeight = 300
                        - (this.bottomButtonImage.getHeight() - this.arrowBackImage.getHeight() / 18 >> 1)
                        + (40 + (this.headerPanel.getHeight() / 3 << 3)) - 240;
                // Text width over panel width plus one is the number of wrapped lines. Example: a
                // 500-pixel description in a 200-pixel panel gives 500 / 200 + 1 = 3.
                this.maxSlot = this.font.stringWidth(this.itemDescriptions[this.carFrame]) / this.headerPanel.getWidth()
                        + 1;
                // Integer division gives the number of description lines per page of 25-pixel
                // rows, so listHeight must be at least 25 or this divides by zero. Example:
                // listHeight 170 gives 6 rows; with 3 lines maxSlot becomes 3 / 6 = 0.
                this.maxSlot /= this.listHeight / 25;
                break;
            case 12:
                // carImage holds three frames side by side, so one frame is width / 3. The car
                // sits 30 pixels above the bottom edge.
                this.carX = 240 - this.carImage.getWidth() / 3 >> 1;
                this.carY = 320 - this.carImage.getHeight() - 30;

                // progressValues needs at least 30 entries. Integer division gives 0 for slots
                // 0–28 and 1 for slot 29.
                for (int slot = 0; slot < 30; ++slot) {
                    this.progressValues[slot] = slot / 29;
                }
            // Case 12 runs on into default, which only breaks, so nothing else is changed.
            default:
                break;
        }

        Graphics g = this.graphicsContext;
        // The full clip is restored before clearing because states 7 and 12 narrow it. Without
        // this, the clear and the next screen would be cut to the old clip.
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        System.out.println("state-->" + state);
        int end;
        int startY;
        int index;
        switch (state) {
            case 0:
                this.graphicsContext.setColor(0);
                this.graphicsContext.fillRect(0, 0, 240, 320);
                String[] txt = new String[] { "是否开启声音", "是", "否" };
                // The prompt is centred on the screen, and the two answers sit in the bottom
                // corners over the soft keys.
                this.graphicsContext.setColor(16777215);
                this.graphicsContext.drawString(txt[0], 240 - textWidth(this.graphicsContext, txt[0]) >> 1,
                        320 - fontHeight(this.graphicsContext) >> 1, 0);
                this.graphicsContext.drawString(txt[1], 1, 320 - fontHeight(this.graphicsContext), 0);
                this.graphicsContext
                        .drawString(txt[2], 240 - textWidth(this.graphicsContext, txt[2]),
                                320 - fontHeight(this.graphicsContext), 0);
                break;
            case 1:
                g.drawImage(this.buttonImage2, 0, 0, 0);
                // The hint only appears when pageEndX is 0, and it blinks with isBlinkOn.
                if (this.pageEndX == 0 && this.isBlinkOn()) {
                    g.drawImage(this.hintImage, this.hintX, this.hintY, 0);
                }
                break;
            case 2:
                this.paintHeader(g);
                break;
            case 3:
                g.drawImage(this.buttonImage2, 0, 0, 0);
                // The menu box holds six equal rows (cdbg height / 6). The highlight is centred in
                // row secondaryMenuIndex and painted first so the box image overlays it.
                g.drawImage(this.highlightImage, 240 - this.highlightImage.getWidth() >> 1,
                        120 + (this.cdbgImage.getHeight() / 6 - this.highlightImage.getHeight() >> 1)
                                + this.cdbgImage.getHeight() / 6 * this.secondaryMenuIndex,
                        0);
                g.drawImage(this.cdbgImage, 240 - this.cdbgImage.getWidth() >> 1, 120, 0);
                break;
            case 4:
                g.drawImage(this.buttonImage2, 0, 0, 0);
                // Same layout as state 3, but this box has five rows.
                g.drawImage(this.highlightImage, 240 - this.highlightImage.getWidth() >> 1,
                        120 + (this.altMenuBoxImage.getHeight() / 5 - this.highlightImage.getHeight() >> 1)
                                + this.altMenuBoxImage.getHeight() / 5 * this.secondaryMenuIndex,
                        0);
                g.drawImage(this.altMenuBoxImage, 240 - this.altMenuBoxImage.getWidth() >> 1, 120, 0);
                break;
            case 5:
                this.drawMenuList(g);
                break;
            case 6:
                // The progress panel is loaded on first use and kept. State 6 also skips
                // paintButtons at the end.
                if (this.panelImage2 == null) {
                    this.panelImage2 = this.loadImage("dqjd0.png");
                }
                this.loadScreenImages(this.offsetY);
                break;
            case 7:
                g.setColor(2437160);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0x00454545);
                // The grey body is inset 10 pixels on each side and runs from the top frame half
                // down to the end of the bottom half. frameImage2 holds two stacked halves, drawn
                // as tiles 0 and 1.
                g.fillRect(this.dialogX + 10, this.panelTop, this.frameImage2.getWidth() - 20,
                        this.panelBottom - this.panelTop + this.frameImage2.getHeight() / 2);
                g.setColor(0);
                g.fillRect(this.dialogX, this.panelTop, this.frameImage2.getWidth(),
                        this.frameImage2.getHeight() / 2);
                g.fillRect(this.dialogAltX, this.panelBottom, this.frameImage2.getWidth(),
                        this.frameImage2.getHeight() / 2);
                drawTile(g, this.frameImage2, 1, 2, 0, this.dialogX, this.panelTop);
                drawTile(g, this.frameImage2, 1, 2, 1, this.dialogAltX, this.panelBottom);
                // The clip confines the car picture to the gap between the top and bottom frame
                // halves, and the next full-screen setClip undoes it.
                g.setClip(this.dialogX, this.panelTop + this.frameImage2.getHeight() / 2,
                        this.frameImage2.getWidth(),
                        this.panelBottom - this.panelTop - this.frameImage2.getHeight() / 2);
                // carFrontImages is only indexed for owned cars (below carCount) that have been
                // loaded; other slots show an empty frame.
                if (this.selectedCar < this.carCount && this.carFrontImages[this.selectedCar] != null) {
                    g.drawImage(this.carFrontImages[this.selectedCar],
                            240 - this.carFrontImages[this.selectedCar].getWidth() >> 1, this.frameMidY
                                    + (this.frameHeight - this.frameMidY + this.frameImage2.getHeight() / 2
                                            - this.carFrontImages[this.selectedCar].getHeight() >> 1),
                            0);
                }

                g.setClip(0, 0, 240, 320);
                g.drawImage(this.garageStrImage, 240 - this.garageStrImage.getWidth() >> 1, 0, 0);
                // The digit sheet holds 11 glyphs side by side. The 1-based car number is placed
                // four glyph widths left of the panel's inner edge.
                this.drawNumber(g, this.digitSheet, this.selectedCar + 1,
                        this.dialogX + 10 - (this.digitSheet.getWidth() / 11 << 2),
                        this.panelTop + this.frameImage2.getHeight() / 2);
                // animTick is a byte, so it wraps from 127 to -128 and the remainder keeps the
                // sign; Math.abs keeps the bob offset in 0..4 either way.
                drawTile(g, this.arrowImage, 2, 1, 0, 10 + Math.abs(this.animTick % 5),
                        this.frameMidY + (this.frameHeight - this.frameMidY + this.frameImage2.getHeight() / 2
                                - this.arrowImage.getHeight() >> 1));
                drawTile(g, this.arrowImage, 2, 1, 1, 230 - this.arrowImage.getWidth() / 2 - Math.abs(this.animTick % 5),
                        this.frameMidY + (this.frameHeight - this.frameMidY + this.frameImage2.getHeight() / 2
                                - this.arrowImage.getHeight() >> 1));
                if (this.selectedCar < this.carCount) {
                    // carImage2 is six frames stacked vertically. carIndices maps a car id to its
                    // frame, so carIds[selectedCar] must be a valid index into carIndices.
                    drawTile(g, this.carImage2, 1, 6, this.carIndices[this.carIds[this.selectedCar]],
                            240 - this.carImage2.getWidth() >> 1,
                            this.frameHeight + this.frameImage2.getHeight() / 2);
                }

                // Stats box under the car name. Its rows sit at the base y, base + 25 and base +
                // 50, which match the label positions below.
                g.setColor(2894892);
                g.fillRect(10,
                        this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10
                                - 5,
                        220, 80);
                g.setColor(0);
                g.drawRect(12, this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6
                        + 10 - 5 + 2, 216, 76);
                g.setColor(6934491);
                g.setFont(this.font);
                g.drawString("速度：", 15,
                        this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10, 0);
                g.setFont(this.font);
                g.drawString("引擎：", 15,
                        this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10 + 20
                                + 5,
                        0);
                g.setFont(this.font);
                g.drawString("油量：", 15,
                        this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10 + 50,
                        0);
                g.setFont(this.font);
                g.drawString("功率：", 140,
                        this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10 + 20
                                + 5,
                        0);
                g.setFont(this.font);
                g.drawString("耐久：", 140,
                        this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10 + 50,
                        0);
                if (this.selectedCar < this.carCount) {
                    g.setColor(-1);
                    g.setFont(this.font);
                    // Stored speeds are multiplied by 4 for display. Example: 30 → 50 is shown as
                    // "120→200km/h".
                    g.drawString(
                            Integer.toString(this.carSpeeds[this.carIds[this.selectedCar]] << 2) + "→"
                                    + Integer.toString(this.carTopSpeeds[this.carIds[this.selectedCar]] << 2) + "km/h",
                            15 + this.font.stringWidth("速度: "),
                            this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10, 0);
                    g.setFont(this.font);
                    // The engine value is shown in hundreds with integer division. Example: 350 is
                    // shown as level 3.
                    g.drawString(Integer.toString(this.carAccelTable[this.carIds[this.selectedCar]] / 100) + "级",
                            15 + this.font.stringWidth("引擎: "),
                            this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10 + 20
                                    + 5,
                            0);
                    g.setFont(this.font);
                    g.drawString(Integer.toString(this.carPowers[this.carIds[this.selectedCar]]) + "HP",
                            140 + this.font.stringWidth("功率: "), this.frameHeight + this.frameImage2.getHeight() / 2
                                    + this.carImage2.getHeight() / 6 + 10 + 20 + 5,
                            0);
                    g.setFont(this.font);
                    g.drawString(Integer.toString(this.carFuel[this.carIds[this.selectedCar]]),
                            15 + this.font.stringWidth("油量: "),
                            this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10
                                    + 50,
                            0);
                    g.setFont(this.font);
                    g.drawString(Integer.toString(this.carDurability[this.carIds[this.selectedCar]]),
                            140 + this.font.stringWidth("耐久: "),
                            this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10
                                    + 50,
                            0);
                }
                break;
            case 8:
                g.drawImage(this.crazyMallImage, 240 - this.crazyMallImage.getWidth() >> 1, 0, 0);
                g.drawImage(this.purpleSunImage, 240 - this.purpleSunImage.getWidth() >> 1,
                        120 + (this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6
                                + 10 - 5 - 120 - this.purpleSunImage.getHeight() >> 1),
                        0);
                g.setColor(6934491);
                g.setFont(this.font);
                g.drawString("速度：", 15,
                        this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10, 0);
                g.setFont(this.font);
                g.drawString("引擎：", 15,
                        this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10 + 20
                                + 5,
                        0);
                g.setFont(this.font);
                g.drawString("油量：", 15,
                        this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10 + 50,
                        0);
                g.setFont(this.font);
                g.drawString("功率：", 140,
                        this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10 + 20
                                + 5,
                        0);
                g.setFont(this.font);
                g.drawString("耐久：", 140,
                        this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10 + 50,
                        0);
                // Slide transition while a direction is held. The current car moves by menuOffset,
                // and the previous car follows one screen width (240) to its left. The price tag
                // on the held side uses priceTagImages[1], the other side uses [0].
                if (this.leftHeld) {
                    drawTile(g, this.priceTagImages[1], 2, 1, 0,
                            (240 - this.headerPanel.getWidth() >> 1) + 5, 64);
                    drawTile(g, this.priceTagImages[0], 2, 1, 1, (240 + this.headerPanel.getWidth() >> 1) - 5
                            - this.priceTagImages[0].getWidth() / 2,
                            64);
                    g.drawImage(this.carImages2[this.selectedCar],
                            (240 - this.carImages2[this.selectedCar].getWidth() >> 1) + this.menuOffset,
                            120 + (this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6
                                    + 10 - 5 - 120 - this.carImages2[this.selectedCar].getHeight() >> 1),
                            0);
                    // Six cars form a ring, so car 0's left neighbour is car 5. The name strip
                    // already shows the incoming car.
                    if (this.selectedCar == 0) {
                        drawTile(g, this.carImage2, 1, 6, this.carIndices[5],
                                240 - this.carImage2.getWidth() >> 1, 48);
                        g.drawImage(this.carImages2[5],
                                (240 - this.carImages2[5].getWidth() >> 1) - 240 + this.menuOffset,
                                120 + (this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight()
                                        / 6 + 10 - 5 - 120 - this.carImages2[5].getHeight() >> 1),
                                0);
                    } else {
                        drawTile(g, this.carImage2, 1, 6, this.carIndices[this.selectedCar - 1],
                                240 - this.carImage2.getWidth() >> 1, 48);
                        g.drawImage(this.carImages2[this.selectedCar - 1],
                                (240 - this.carImages2[this.selectedCar - 1].getWidth() >> 1) - 240 + this.menuOffset,
                                120 + (this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight()
                                        / 6 + 10 - 5 - 120
                                        - this.carImages2[this.selectedCar - 1].getHeight() >> 1),
                                0);
                    }
                } else if (this.rightHeld) {
                    drawTile(g, this.priceTagImages[0], 2, 1, 0,
                            (240 - this.headerPanel.getWidth() >> 1) + 5, 64);
                    drawTile(g, this.priceTagImages[1], 2, 1, 1, (240 + this.headerPanel.getWidth() >> 1) - 5
                            - this.priceTagImages[1].getWidth() / 2,
                            64);
                    g.drawImage(this.carImages2[this.selectedCar],
                            (240 - this.carImages2[this.selectedCar].getWidth() >> 1) + this.menuOffset,
                            120 + (this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6
                                    + 10 - 5 - 120 - this.carImages2[this.selectedCar].getHeight() >> 1),
                            0);
                    // Going right from the last of the six cars wraps back to car 0. The neighbour
                    // is drawn 240 pixels to the right.
                    if (this.selectedCar == 5) {
                        drawTile(g, this.carImage2, 1, 6, this.carIndices[0], 240 - this.carImage2.getWidth() >> 1, 48);
                        g.drawImage(this.carImages2[0],
                                (240 - this.carImages2[0].getWidth() >> 1) + 240 + this.menuOffset,
                                120 + (this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight()
                                        / 6 + 10 - 5 - 120 - this.carImages2[0].getHeight() >> 1),
                                0);
                    } else {
                        drawTile(g, this.carImage2, 1, 6, this.carIndices[this.selectedCar + 1],
                                240 - this.carImage2.getWidth() >> 1, 48);
                        g.drawImage(this.carImages2[this.selectedCar + 1],
                                (240 - this.carImages2[this.selectedCar + 1].getWidth() >> 1) + 240 + this.menuOffset,
                                120 + (this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight()
                                        / 6 + 10 - 5 - 120
                                        - this.carImages2[this.selectedCar + 1].getHeight() >> 1),
                                0);
                    }
                } else {
                    drawTile(g, this.carImage2, 1, 6, this.carIndices[this.selectedCar], 240 - this.carImage2.getWidth() >> 1, 48);
                    g.drawImage(this.carImages2[this.selectedCar],
                            240 - this.carImages2[this.selectedCar].getWidth() >> 1,
                            120 + (this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6
                                    + 10 - 5 - 120 - this.carImages2[this.selectedCar].getHeight() >> 1),
                            0);
                    drawTile(g, this.priceTagImages[0], 2, 1, 0,
                            (240 - this.headerPanel.getWidth() >> 1) + 5, 64);
                    drawTile(g, this.priceTagImages[0], 2, 1, 1, (240 + this.headerPanel.getWidth() >> 1) - 5
                            - this.priceTagImages[0].getWidth() / 2,
                            64);
                }

                this.drawLabel(g, "赛车价格", (240 - this.frameImage2.getWidth() >> 1) + this.priceTagImages[0].getWidth() / 2, 72);
                this.drawLabel(g, "剩余金额",
                        (240 - this.frameImage2.getWidth() >> 1) + this.priceTagImages[0].getWidth() / 2, 97);
                g.setColor(16054184);
                g.setFont(this.font);
                g.drawString(Integer.toString(this.price), 120, 72, 0);
                g.setFont(this.font);
                g.drawString(Integer.toString(this.balance), 120, 97, 0);
                g.setColor(-1);
                g.setFont(this.font);
                g.drawString(Integer.toString(this.currentSpeed << 2) + "→" + Integer.toString(this.maxSpeed << 2) + "km/h",
                        15 + this.font.stringWidth("速度: "),
                        this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10, 0);
                g.setFont(this.font);
                g.drawString(Integer.toString(this.engineLevel / 100) + "级", 15 + this.font.stringWidth("引擎: "),
                        this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10 + 20 + 5,
                        0);
                g.setFont(this.font);
                g.drawString(Integer.toString(this.power) + "HP", 140 + this.font.stringWidth("功率: "),
                        this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10 + 20 + 5,
                        0);
                g.setFont(this.font);
                g.drawString(Integer.toString(this.fuel), 15 + this.font.stringWidth("油量: "),
                        this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10 + 50,
                        0);
                g.setFont(this.font);
                g.drawString(Integer.toString(this.durability), 140 + this.font.stringWidth("耐久: "),
                        this.frameHeight + this.frameImage2.getHeight() / 2 + this.carImage2.getHeight() / 6 + 10 + 50,
                        0);
                if (this.buyDone) {
                    // The buy notice box is five quarters of the message width. Its height is two
                    // rows of arrowBackImage (height / 18 each), and it starts half a row below y
                    // = 72.
                    this.fillRectColor(this.buyButtonX, 72 + this.arrowBackImage.getHeight() / 36,
                            this.font.stringWidth(this.buyMessage) / 4 * 5, this.arrowBackImage.getHeight() / 18 << 1, -1996488705,
                            g);
                    this.drawOutlinedText(g, this.buyMessage,
                            this.buyButtonX + this.font.stringWidth("买") / 2, 72 + this.arrowBackImage.getHeight() / 18, 0x000000,
                            -1, this.font);
                    g.setColor(0);
                    g.drawRect(this.buyButtonX, 72 + this.arrowBackImage.getHeight() / 36,
                            this.font.stringWidth(this.buyMessage) / 4 * 5, this.arrowBackImage.getHeight() / 18 << 1);
                }
                break;
            case 9:
                this.paintListScreen(g);
                break;
            case 10:
                this.paintCarPanel(g);
                break;
            case 11:
                g.drawImage(this.carBgImage, 0, 200, 0);
                g.drawImage(this.frameImage, 240 - this.frameImage.getWidth() >> 1, 0, 0);
                // bestIndex selects among five icons, five city frames and five car images, so it
                // must stay in 0..4.
                g.drawImage(this.carIconImages[this.bestIndex],
                        240 - this.carIconImages[this.bestIndex].getWidth() >> 1,
                        this.frameImage.getHeight() - this.carIconImages[this.bestIndex].getHeight() >> 1, 0);
                // The city strip is one fifth of cityImage and ends at y = 113, where the grey
                // band begins.
                drawTile(g, this.cityImage, 1, 5, this.bestIndex, 240 - this.cityImage.getWidth() >> 1,
                        113 - this.cityImage.getHeight() / 5);
                g.setColor(7432299);
                g.fillRect(0, 113, 240, this.carImages3[this.bestIndex].getHeight() + 14);
                g.setColor(13684944);
                g.fillRect((240 - this.carImages3[this.bestIndex].getWidth() >> 1) - 2, 118,
                        this.carImages3[this.bestIndex].getWidth() + 4,
                        this.carImages3[this.bestIndex].getHeight() + 4);
                g.drawImage(this.carImages3[this.bestIndex],
                        240 - this.carImages3[this.bestIndex].getWidth() >> 1, 120, 0);
                drawTile(g, this.arrowImage, 2, 1, 0, 8 + Math.abs(this.animTick % 5),
                        120 + (this.carImages3[this.bestIndex].getHeight() - this.arrowImage.getHeight() >> 1));
                drawTile(g, this.arrowImage, 2, 1, 1,
                        240 - this.arrowImage.getWidth() / 2 - 8 - Math.abs(this.animTick % 5),
                        120 + (this.carImages3[this.bestIndex].getHeight() - this.arrowImage.getHeight() >> 1));
                break;
            case 12:
                this.drawScene(g);
                // The rebirth dialog replaces the pause overlay. The break inside this branch
                // skips the pause drawing, but paintButtons at the end still runs.
                if (this.dialogShown) {
                    // Loaded on first use and then kept for later frames.
                    if (this.rebirthBackdropImage == null) {
                        this.rebirthBackdropImage = this.loadImage("rebirthcdbg.png");
                    }

                    this.fillRectColor(0, 0, 240, 320, -2013265920, g);
                    g.drawImage(this.bottomButtonImage, 0,
                            300 - (this.bottomButtonImage.getHeight() - this.arrowBackImage.getHeight() / 18 >> 1), 0);
                    this.drawLabel(g, "确定",
                            this.bottomButtonImage.getWidth() - (this.arrowBackImage.getWidth() >> 1) >> 1, 300);
                    g.drawImage(this.bottomButtonImage, 240 - this.bottomButtonImage.getWidth(),
                            300 - (this.bottomButtonImage.getHeight() - this.arrowBackImage.getHeight() / 18 >> 1), 0);
                    this.drawLabel(g, "返回", 240 - this.bottomButtonImage.getWidth()
                            + (this.bottomButtonImage.getWidth() - (this.arrowBackImage.getWidth() >> 1) >> 1), 300);
                    this.fillRectColor(this.dialogX + 7, this.panelTop, this.frameImage2.getWidth() - 14,
                            this.panelBottom - this.panelTop + this.frameImage2.getHeight() / 2, -1996488705, g);
                    drawTile(g, this.frameImage2, 1, 2, 0, this.dialogX, this.panelTop);
                    drawTile(g, this.frameImage2, 1, 2, 1, this.dialogAltX, this.panelBottom);
                    g.drawImage(this.highlightImage, 240 - this.highlightImage.getWidth() >> 1,
                            this.rebirthMenuY
                                    + (this.rebirthBackdropImage.getHeight() / 4 - this.highlightImage.getHeight() >> 1)
                                    + this.rebirthBackdropImage.getHeight() / 4 * this.rebirthMenuIndex,
                            0);
                    g.drawImage(this.rebirthBackdropImage, 240 - this.rebirthBackdropImage.getWidth() >> 1,
                            this.rebirthMenuY, 0);
                    // The clip is restored to the full screen before leaving, so later drawing is
                    // not cut.
                    g.setClip(0, 0, 240, 320);
                    break;
                }

                if (this.paused) {
                    this.fillRectColor(0, 0, 240, 320, -2013265920, g);
                    g.setColor(0);
                    // The pause box uses the width of one square glyph as its text height and adds
                    // a 1-pixel border on each side.
                    g.fillRect((240 - this.font.stringWidth("暂停") >> 1) - 1,
                            (320 - this.font.stringWidth("停") >> 1) - 1, this.font.stringWidth("暂停") + 2,
                            this.font.stringWidth("停") + 2);
                    g.setColor(-1);
                    g.drawRect((240 - this.font.stringWidth("暂停") >> 1) - 1,
                            (320 - this.font.stringWidth("停") >> 1) - 1, this.font.stringWidth("暂停") + 2,
                            this.font.stringWidth("停") + 2);
                    g.setFont(this.font);
                    g.drawString("暂停", 240 - this.font.stringWidth("暂停") >> 1,
                            320 - this.font.stringWidth("停") >> 1, 0);
                    g.drawImage(this.bottomButtonImage, 240 - this.bottomButtonImage.getWidth(),
                            300 - (this.bottomButtonImage.getHeight() - this.arrowBackImage.getHeight() / 18 >> 1), 0);
                    this.drawLabel(g, "返回", 240 - this.bottomButtonImage.getWidth()
                            + (this.bottomButtonImage.getWidth() - (this.arrowBackImage.getWidth() >> 1) >> 1), 300);
                }
                break;
            case 13:
                int lineHeight = this.graphicsContext.getFont().getHeight() + 2;
                if (this.hintLines != null) {
                    this.graphicsContext.setColor(16777215);
                    int lineWidth;
                    if (this.hintStep >= 2) {
                        // Paged mode: page currentPage shows hintTimer lines starting at
                        // currentPage * hintTimer. Example: hintTimer 5 on page 2 shows lines 10
                        // to 14. The outer if keeps the index inside hintLines.
                        for (index = 0; index < this.hintTimer; ++index) {
                            if (index + this.currentPage * this.hintTimer < this.hintLines.length) {
                                lineWidth = this.graphicsContext.getFont()
                                        .stringWidth(this.hintLines[index + this.currentPage * this.hintTimer > this.hintLines.length - 1 ? this.hintLines.length - 1 : index + this.currentPage * this.hintTimer]);
                                this.graphicsContext
                                        .drawString(this.hintLines[index + this.currentPage * this.hintTimer > this.hintLines.length - 1 ? this.hintLines.length - 1 : index + this.currentPage * this.hintTimer], 240 - lineWidth >> 1, 0 + lineHeight * index, 0);
                            }
                        }
                    } else {
                        // With fewer than two pages every line is drawn from the top, one font
                        // height plus 2 pixels apart.
                        for (index = 0; index < this.hintLines.length; ++index) {
                            lineWidth = this.graphicsContext.getFont().stringWidth(this.hintLines[index]);
                            this.graphicsContext.drawString(this.hintLines[index], 240 - lineWidth >> 1, 0 + lineHeight * index, 0);
                        }
                    }

                    String nextPage = "下一页";
                    // The next-page label is shown on every page except the last (hintStep - 1).
                    if (this.currentPage < this.hintStep - 1) {
                        this.graphicsContext.drawString(nextPage, 1, 320 - lineHeight, 0);
                    }
                }
                break;
            case 15:
                this.drawUpgradeScreen(g);
                break;
            case 16:
                this.drawTabs(g);
                break;
            case 17:
                g.drawImage(this.backgroundImage2, 0, 200, 0);
                // end first holds the x of the centred image; inside the blink branch it is reused
                // to place both arrows.
                end = 240 - this.bitchImages[this.carIndex].getWidth() >> 1;
                g.drawImage(this.bitchImages[this.carIndex],
                        240 - this.bitchImages[this.carIndex].getWidth() >> 1, 17, 0);
                drawTile(g, this.frameImage2, 1, 2, 0, end - 10, 17);
                drawTile(g, this.frameImage2, 1, 2, 1, end - 10,
                        17 + this.bitchImages[this.carIndex].getHeight() - 10);
                if (this.isBlinkOn()) {
                    end += this.bitchImages[this.carIndex].getWidth() - this.arrowImage.getWidth() >> 1;
                    drawTile(g, this.arrowImage, 2, 1, 0, 5, end);
                    drawTile(g, this.arrowImage, 2, 1, 1, 240 - this.arrowImage.getWidth() + 5, end);
                }
                break;
            case 18:
            case 20:
            case 21:
            default:
                break;
            case 19:
                this.graphicsContext.setColor(-1);
                this.graphicsContext.fillRect(0, 0, 240, 320);
                // The splash runs while introTimer is below 50. At 25 the image is swapped for
                // logo0.png, and from 50 on the state changes to 0 from inside painting.
                // extraImage must already be set before tick 25.
                if (this.introTimer < 50) {
                    if (this.introTimer == 25) {
                        this.extraImage = null;
                        // The old reference is cleared before loading so the previous logo can be
                        // collected while the new one is created.
                        this.extraImage = this.loadImage("logo0.png");
                    }

                    g.drawImage(this.extraImage, 240 - this.extraImage.getWidth() >> 1, 320 - this.extraImage.getHeight() >> 1, 0);
                } else {
                    this.changeState(0);
                }
                break;
            case 22:
                this.graphicsContext.setColor(0);
                this.graphicsContext.fillRect(0, 0, 240, 320);

                try {
                    // This reloads /last.png on every paint of this state. If loading fails,
                    // background keeps whatever image it held before, and that image is drawn.
                    this.background = javax.microedition.lcdui.Image.createImage("/last.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (this.background != null) {
                    // Anchor 17 is HCENTER | TOP: the image's top centre sits at (120, 100).
                    this.graphicsContext.drawImage(this.background, 120, 100, 17);
                }

                String[] exitTexts = new String[] { "是否退出游戏", "确定", "返回" };
                this.graphicsContext.setColor(16777215);
                this.graphicsContext.drawString(exitTexts[0], 240 - textWidth(this.graphicsContext, exitTexts[0]) >> 1,
                        320 - fontHeight(this.graphicsContext) >> 1, 0);
                this.graphicsContext.drawString(exitTexts[1], 1, 320 - fontHeight(this.graphicsContext), 0);
                this.graphicsContext
                        .drawString(exitTexts[2], 240 - textWidth(this.graphicsContext, exitTexts[2]),
                                320 - fontHeight(this.graphicsContext), 0);
                break;
            case 23:
                this.graphicsContext.setColor(0);
                this.graphicsContext.fillRect(0, 0, 240, 320);
                if (this.backgroundImage != null) {
                    this.graphicsContext.drawImage(this.backgroundImage,
                            240 - this.backgroundImage.getWidth() >> 1, 0, 0);
                }

                if (this.bottomImage != null) {
                    this.graphicsContext.drawImage(this.bottomImage, 240 - this.bottomImage.getWidth() >> 1,
                            320 - this.bottomImage.getHeight(), 0);
                }
                break;
            case 24:
                // animationStep and animating2 are static, so they are shared by every instance
                // and are not reset here. Once they stop, the next screen runs only the countdown
                // branch.
                if (animating2) {
                    // Pre-increment stops at length - 1, the last valid frame index, then arms the
                    // 21-frame hold below.
                    if (++animationStep >= this.animationFrames.length - 1) {
                        animating2 = false;
                        this.stageCursor = 0;
                    }

                    this.drawOptions(g);
                } else {
                    g.setColor(0);
                    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                    this.drawOptions(g);
                    ++this.stageCursor;
                    // After the hold (stageCursor passes 20) control moves to state 3 and the
                    // images are released. Anything drawn after this must not rely on them.
                    if (this.stageCursor > 20) {
                        this.stageCursor = 0;
                        this.changeState(3);
                        this.releaseImages();
                    }
                }
                break;
            case 25:
                this.graphicsContext.setColor(0);
                this.graphicsContext.fillRect(0, 0, 240, 320);
                this.graphicsContext.setClip(0, 0, 360, 640);
                // Unlike states 22 and 26, the image is loaded only once here and then reused.
                if (this.background == null) {
                    try {
                        this.background = javax.microedition.lcdui.Image.createImage("/last.png");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (this.background != null) {
                    // Anchor 3 is HCENTER | VCENTER, so the image is centred on the screen point
                    // (120, 160).
                    this.graphicsContext.drawImage(this.background, 120, 160, 3);
                }

                String[] moreGamesTexts = new String[] { "是否访问更多游戏", "并退出游戏" };
                this.graphicsContext.setColor(16777215);
                // Two lines are centred vertically as a block. Example: with a 16-pixel font,
                // startY = (320 - 32) / 2 = 144.
                startY = 320 - (fontHeight(this.graphicsContext) << 1) >> 1;

                for (index = 0; index < moreGamesTexts.length; ++index) {
                    this.graphicsContext.drawString(moreGamesTexts[index],
                            240 - textWidth(this.graphicsContext, moreGamesTexts[index]) >> 1,
                            startY + index * fontHeight(this.graphicsContext), 0);
                }

                String[] moreGamesKeys = new String[] { "确定", "返回" };
                this.graphicsContext.drawString(moreGamesKeys[0], 1, 320 - fontHeight(this.graphicsContext), 0);
                this.graphicsContext
                        .drawString(moreGamesKeys[1], 240 - textWidth(this.graphicsContext, moreGamesKeys[1]),
                                320 - fontHeight(this.graphicsContext), 0);
                break;
            case 26:
                this.graphicsContext.setColor(0);
                this.graphicsContext.fillRect(0, 0, 240, 320);

                try {
                    this.background = javax.microedition.lcdui.Image.createImage("/last.png");
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (this.background != null) {
                    this.graphicsContext.drawImage(this.background, 120, 100, 17);
                }

                String[] channelTexts = new String[] { "更多精彩游戏", "尽在游戏频道", "mobile.example" };
                this.graphicsContext.setColor(16777215);
                // Vertical centring for any number of lines. Three 16-pixel lines start at (320 -
                // 48) / 2 = 136.
                startY = 320 - fontHeight(this.graphicsContext) * channelTexts.length >> 1;

                for (index = 0; index < channelTexts.length; ++index) {
                    this.graphicsContext.drawString(channelTexts[index],
                            240 - textWidth(this.graphicsContext, channelTexts[index]) >> 1,
                            startY + fontHeight(this.graphicsContext) * index, 0);
                }

                String[] channelKeys = new String[] { "确定", "退出" };
                this.graphicsContext.drawString(channelKeys[0], 1, 320 - fontHeight(this.graphicsContext), 0);
                this.graphicsContext
                        .drawString(channelKeys[1], 240 - textWidth(this.graphicsContext, channelKeys[1]),
                                320 - fontHeight(this.graphicsContext), 0);
                break;
            case 123:
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                g.setColor(-1);
                g.drawString("是否返回关卡?", 120, 160, Graphics.HCENTER | Graphics.TOP);
                g.drawString("是", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
                g.drawString("否", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
        }

        // Every state except 6 gets the soft-key buttons painted over it last.
        if (state != 6) {
            this.paintButtons(g);
        }
    }
}
