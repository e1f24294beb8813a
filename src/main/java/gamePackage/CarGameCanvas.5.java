package gamePackage;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CarGameCanvas extends Canvas implements Runnable {

    private Image bgImage = null;
    private Font menuFont = Font.getFont(0, 0, 8);
    private int mode = 1;
    private int screenState;
    private int previousScreenState;
    private Image menuPanelBg;
    private Image bottomArrowsImage;
    private Image carListItemImage;
    private Image pageTitleImage;
    private Image carNameListItemImage;
    private Image darkBoxImage;
    private Image checkmarkImage;
    private Image listBgImage;
    private Image buttonBgImage;
    private Image crazyMallImage;
    private Image mainCarCardImage;
    private Image grayBoxBg;
    private Image buttonLabelsImage;
    private Image actionLabelsImage;
    private int buySlotIndex;
    private int scrollOffset;
    private int listPageHeight;
    private int menuItem;
    private int subMenuLevel;
    private int subMenuItemIndex;
    private int selectedIndex;
    private String message;
    private boolean[] isCarPurchased;
    private boolean[] ownsTrophy;
    private String[] carFullNames;

    /**
     * Draws the car listing screen: one row per car with its state icon,
     * a pulsing highlight on the selected row and a message line.
     */
    private void paintCarListingUI(Graphics g) {
        g.drawImage(listBgImage, 0, 200, 0);
        g.setColor(0x706b68);
        // A shift binds looser than subtraction, so "240 - w >> 1" means (240 - w) / 2. That
        // centres the tile on the 240 px width; a width of 200 gives x = 20.
        drawTile(g, pageTitleImage, 1, 4, 1, 240 - pageTitleImage.getWidth() >> 1, 10);
        g.setColor(0xffffff);
        g.setFont(menuFont);

        // Column header icons and labels
        g.drawImage(carListItemImage, 24, 70, 0);
        g.drawImage(carNameListItemImage, 60, 70, 0);

        // Exactly six rows are drawn, so isCarPurchased and ownsTrophy need at least six entries
        // or this throws ArrayIndexOutOfBoundsException. The row pitch is a sixth of
        // carListItemImage's height; a height of 240 gives 40 px per row.
        for (int i = 0; i < 6; i++) {
            g.drawImage(darkBoxImage, 200, 90 + (carListItemImage.getHeight() / 6 - darkBoxImage.getHeight() >> 1) + carListItemImage.getHeight() / 6 * i - 20, 0);
            if (isCarPurchased[i]) {
                if (ownsTrophy[i]) {
                    // actionLabelsImage is split into three slices. Slice 0 is used for purchased
                    // cars with a trophy, 2 for purchased cars without one, and 1 for unpurchased
                    // cars. Each slice is centred in the 140 px span that starts at x = 60, to the
                    // right of the name column.
                    drawTile(g, actionLabelsImage, 1, 3, 0, 60 + carNameListItemImage.getWidth() + (140 - carNameListItemImage.getWidth() - actionLabelsImage.getWidth() >> 1),
                            90 + (carListItemImage.getHeight() / 6 - actionLabelsImage.getHeight() / 3 >> 1) + carListItemImage.getHeight() / 6 * i - 20);
                    // The checkmark is centred on the dark box at x = 200 by offsetting half the
                    // difference of their widths.
                    g.drawImage(checkmarkImage, 200 - (checkmarkImage.getWidth() - darkBoxImage.getWidth() >> 1),
                            90 + (carListItemImage.getHeight() / 6 - darkBoxImage.getHeight() >> 1) + (darkBoxImage.getHeight() - checkmarkImage.getHeight() >> 1)
                            + carListItemImage.getHeight() / 6 * i - 20, 0);
                } else {
                    drawTile(g, actionLabelsImage, 1, 3, 2, 60 + carNameListItemImage.getWidth() + (140 - carNameListItemImage.getWidth() - actionLabelsImage.getWidth() >> 1),
                            90 + (carListItemImage.getHeight() / 6 - actionLabelsImage.getHeight() / 3 >> 1) + carListItemImage.getHeight() / 6 * i - 20);
                }
            } else {
                drawTile(g, actionLabelsImage, 1, 3, 1, 60 + carNameListItemImage.getWidth() + (140 - carNameListItemImage.getWidth() - actionLabelsImage.getWidth() >> 1),
                        90 + (carListItemImage.getHeight() / 6 - actionLabelsImage.getHeight() / 3 >> 1) + carListItemImage.getHeight() / 6 * i - 20);
                g.drawImage(buttonLabelsImage, 200 + (darkBoxImage.getWidth() - buttonLabelsImage.getWidth() >> 1),
                        90 + (carListItemImage.getHeight() / 6 - darkBoxImage.getHeight() >> 1) + carListItemImage.getHeight() / 6 * i
                        + (darkBoxImage.getHeight() - buttonLabelsImage.getHeight() >> 1) - 20, 0);
            }
        }

        // Highlight selected row
        g.setColor(0x00ff00);
        // The highlight rectangle grows outward by buySlotIndex / 10 pixels on every side, using
        // integer division. For example, buySlotIndex 25 gives 2, so the box starts 2 px up and
        // left and is 4 px wider and taller than darkBoxImage.
        g.drawRect(200 - buySlotIndex / 10,
                90 + (carListItemImage.getHeight() / 6 - darkBoxImage.getHeight() >> 1) - buySlotIndex / 10 + carListItemImage.getHeight() / 6 * selectedIndex - 20,
                darkBoxImage.getWidth() - 1 + (buySlotIndex / 10 << 1), darkBoxImage.getHeight() - 1 + (buySlotIndex / 10 << 1));
        String str = message;
        // Font.stringWidth throws on null, so message must be set before this screen is painted.
        // The text sits 40 px above the last font-height line of the 320 px screen; a 16 px font
        // gives y = 264.
        drawShadowedText(g, str, 240 - menuFont.stringWidth(message) >> 1, 320 - g.getFont().getHeight() - 40, -1, 255, menuFont);
    }

    /**
     * Draws the detail card of the selected car with its icon, name and
     * clipped, scrolling description text.
     */
    private void paintCarSpecCard(Graphics g) {
        g.drawImage(listBgImage, 0, 200, 0);
        // Any selectedIndex of 6 or more shows only the background. A negative index would fail
        // when carFullNames is read.
        if (selectedIndex < 6) {
            g.drawImage(mainCarCardImage, 240 - mainCarCardImage.getWidth() >> 1, 8, 0);
            g.drawImage(crazyMallImage, 20, 8 + (mainCarCardImage.getHeight() - crazyMallImage.getHeight() >> 1), 0);
            // The card is built from three slices: the top slice, six repeats of the middle slice,
            // then the bottom slice. That makes eight slice heights in total, which is why the
            // later layout uses height / 3 << 3. A card height of 60 gives a 160 px body from y =
            // 40 to 200.
            drawTile(g, mainCarCardImage, 1, 3, 0, 240 - mainCarCardImage.getWidth() >> 1, 40);
            for (int n = 1; n < 7; n++) {
                drawTile(g, mainCarCardImage, 1, 3, 1, 240 - mainCarCardImage.getWidth() >> 1, 40 + mainCarCardImage.getHeight() / 3 * n);
            }
            drawTile(g, mainCarCardImage, 1, 3, 2, 240 - mainCarCardImage.getWidth() >> 1, 40 + mainCarCardImage.getHeight() / 3 * 7);
            g.drawImage(grayBoxBg, 20, 40 + ((mainCarCardImage.getHeight() / 3 << 3) - grayBoxBg.getHeight() >> 1), 0);
            drawTile(g, carListItemImage, 1, 6, selectedIndex, 20 + (grayBoxBg.getWidth() - carListItemImage.getWidth() >> 1),
                    40 + ((mainCarCardImage.getHeight() / 3 << 3) - grayBoxBg.getHeight() >> 1) + (grayBoxBg.getHeight() - carListItemImage.getHeight() / 6 >> 1));
            drawTile(g, carNameListItemImage, 1, 6, selectedIndex,
                    20 + grayBoxBg.getWidth() + ((240 + mainCarCardImage.getWidth() >> 1) - (20 + grayBoxBg.getWidth()) - carNameListItemImage.getWidth() >> 1),
                    40 + ((mainCarCardImage.getHeight() / 3 << 3) - carNameListItemImage.getHeight() / 6 >> 1));
            // The clip keeps the scrolled description inside the card. It must be reset to the
            // full 240x320 screen afterwards, or later drawing in the same frame is cut off.
            g.setClip(240 - mainCarCardImage.getWidth() >> 1, 120, mainCarCardImage.getWidth(),
                    300 - (buttonBgImage.getHeight() - bottomArrowsImage.getHeight() / 18 >> 1) + (40 + (mainCarCardImage.getHeight() / 3 << 3)) - 240);
            g.setColor(0xffffff);
            // Characters per line equal the card width divided by a single reference character's
            // width. The text moves up by scrollOffset * listPageHeight pixels.
            drawWrappedText(g, carFullNames[selectedIndex], 240 - menuFont.charWidth('\u771f') * (mainCarCardImage.getWidth() / menuFont.charWidth('\u9ebb')) >> 1,
                    120 - scrollOffset * listPageHeight, mainCarCardImage.getWidth() / menuFont.charWidth('\u70e6'), 25);
            g.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Draws the left and right soft-key buttons and their labels for the
     * current screen state.
     */
    private void paintShipActionButtons(Graphics g) {
        // States with no case here draw no buttons. Each button background is raised so that one
        // label slice, a tile 1/18 of the atlas height, sits centred on y = 300. A 40 px
        // background with a 360 px atlas gives a 20 px tile and a background at y = 290.
        switch (screenState) {
            case 2:
                g.drawImage(buttonBgImage, 0, 300 - (buttonBgImage.getHeight() - bottomArrowsImage.getHeight() / 18 >> 1), 0);
                drawLabel(g, "\u7ee7\u7eed", buttonBgImage.getWidth() - (bottomArrowsImage.getWidth() >> 1) >> 1, 300);
                return;
            case 5:
            case 11:
            case 13:
            case 17:
                g.drawImage(buttonBgImage, 240 - buttonBgImage.getWidth(), 300 - (buttonBgImage.getHeight() - bottomArrowsImage.getHeight() / 18 >> 1), 0);
                drawLabel(g, "\u8fd4\u56de", 240 - buttonBgImage.getWidth() + (buttonBgImage.getWidth() - (bottomArrowsImage.getWidth() >> 1) >> 1), 300);
                return;
            case 7:
                // In state 7 the left button appears only when menuItem is 0; the right button is
                // always drawn.
                if (menuItem == 0) {
                    g.drawImage(buttonBgImage, 0, 300 - (buttonBgImage.getHeight() - bottomArrowsImage.getHeight() / 18 >> 1), 0);
                    drawLabel(g, "\u8f66\u5e97", buttonBgImage.getWidth() - (bottomArrowsImage.getWidth() >> 1) >> 1, 300);
                }
                g.drawImage(buttonBgImage, 240 - buttonBgImage.getWidth(), 300 - (buttonBgImage.getHeight() - bottomArrowsImage.getHeight() / 18 >> 1), 0);
                drawLabel(g, "\u8fd4\u56de", 240 - buttonBgImage.getWidth() + (buttonBgImage.getWidth() - (bottomArrowsImage.getWidth() >> 1) >> 1), 300);
                break;
            case 8:
            case 9:
            case 10:
            case 16:
                // State 16 shares this branch but gets only the left button.
                if (screenState != 16) {
                    g.drawImage(buttonBgImage, 240 - buttonBgImage.getWidth(), 300 - (buttonBgImage.getHeight() - bottomArrowsImage.getHeight() / 18 >> 1), 0);
                    drawLabel(g, "\u8fd4\u56de", 240 - buttonBgImage.getWidth() + (buttonBgImage.getWidth() - (bottomArrowsImage.getWidth() >> 1) >> 1), 300);
                }
                g.drawImage(buttonBgImage, 0, 300 - (buttonBgImage.getHeight() - bottomArrowsImage.getHeight() / 18 >> 1), 0);
                drawLabel(g, "\u786e\u5b9a", buttonBgImage.getWidth() - (bottomArrowsImage.getWidth() >> 1) >> 1, 300);
                return;
            case 15:
                // The left background is drawn whatever the submenu level. Levels and indices not
                // listed leave it without a label.
                g.drawImage(buttonBgImage, 0, 300 - (buttonBgImage.getHeight() - bottomArrowsImage.getHeight() / 18 >> 1), 0);
                switch (subMenuLevel) {
                    case 0:
                        drawLabel(g, "\u786e\u5b9a", buttonBgImage.getWidth() - (bottomArrowsImage.getWidth() >> 1) >> 1, 300);
                        break;
                    case 1:
                        switch (subMenuItemIndex) {
                            case 0:
                                drawLabel(g, "\u8f66\u5e93", buttonBgImage.getWidth() - (bottomArrowsImage.getWidth() >> 1) >> 1, 300);
                                break;
                            case 1:
                                drawLabel(g, "", buttonBgImage.getWidth() - (bottomArrowsImage.getWidth() >> 1) >> 1, 300);
                                break;
                            case 2:
                                drawLabel(g, "\u52a0\u6cb9", buttonBgImage.getWidth() - (bottomArrowsImage.getWidth() >> 1) >> 1, 300);
                                break;
                            case 3:
                                drawLabel(g, "\u4fee\u8f66", buttonBgImage.getWidth() - (bottomArrowsImage.getWidth() >> 1) >> 1, 300);
                                break;
                            case 4:
                                drawLabel(g, "\u8fdb\u5165", buttonBgImage.getWidth() - (bottomArrowsImage.getWidth() >> 1) >> 1, 300);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (subMenuItemIndex) {
                            case 0:
                                drawLabel(g, "\u8fdb\u5165", buttonBgImage.getWidth() - (bottomArrowsImage.getWidth() >> 1) >> 1, 300);
                                break;
                            case 1:
                                drawLabel(g, "\u786e\u5b9a", buttonBgImage.getWidth() - (bottomArrowsImage.getWidth() >> 1) >> 1, 300);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                g.drawImage(buttonBgImage, 240 - buttonBgImage.getWidth(), 300 - (buttonBgImage.getHeight() - bottomArrowsImage.getHeight() / 18 >> 1), 0);
                drawLabel(g, "\u8fd4\u56de", 240 - buttonBgImage.getWidth() + (buttonBgImage.getWidth() - (bottomArrowsImage.getWidth() >> 1) >> 1), 300);
                return;
            default:
                break;
        }
    }

    /**
     * Draws a label from the 18-tile button text atlas, picking the tile
     * that matches the given text. Unknown text draws nothing.
     */
    private void drawLabel(Graphics g, String str, int x, int y) {
        // Each check is independent and compares with equals, so str must not be null. Text
        // matching none of these draws nothing. The tile indices follow the fixed order of the 18
        // slices in bottomArrowsImage, so reordering that image means renumbering these calls.
        if (str.equals("\u83dc\u5355")) {
            drawTile(g, bottomArrowsImage, 1, 18, 0, x, y);
        }
        if (str.equals("\u7ee7\u7eed")) {
            drawTile(g, bottomArrowsImage, 1, 18, 1, x, y);
        }
        if (str.equals("\u786e\u5b9a")) {
            drawTile(g, bottomArrowsImage, 1, 18, 2, x, y);
        }
        if (str.equals("\u8fd4\u56de")) {
            drawTile(g, bottomArrowsImage, 1, 18, 3, x, y);
        }
        if (str.equals("\u662f")) {
            drawTile(g, bottomArrowsImage, 1, 18, 4, x, y);
        }
        if (str.equals("\u5426")) {
            drawTile(g, bottomArrowsImage, 1, 18, 5, x, y);
        }
        if (str.equals("\u8d5b\u8f66\u4ef7\u683c")) {
            drawTile(g, bottomArrowsImage, 1, 18, 6, x, y);
        }
        if (str.equals("\u5269\u4f59\u91d1\u989d")) {
            drawTile(g, bottomArrowsImage, 1, 18, 7, x, y);
        }
        if (str.equals("\u8f66\u5e97")) {
            drawTile(g, bottomArrowsImage, 1, 18, 8, x, y);
        }
        if (str.equals("\u52a0\u94b1")) {
            drawTile(g, bottomArrowsImage, 1, 18, 9, x, y);
        }
        if (str.equals("HP")) {
            drawTile(g, bottomArrowsImage, 1, 18, 10, x, y);
        }
        if (str.equals("\u73b0\u91d1")) {
            drawTile(g, bottomArrowsImage, 1, 18, 11, x, y);
        }
        if (str.equals("\u6cb9\u91cf")) {
            drawTile(g, bottomArrowsImage, 1, 18, 12, x, y);
        }
        if (str.equals("\u8010\u4e45")) {
            drawTile(g, bottomArrowsImage, 1, 18, 13, x, y);
        }
        if (str.equals("\u8f66\u5e93")) {
            drawTile(g, bottomArrowsImage, 1, 18, 14, x, y);
        }
        if (str.equals("\u52a0\u6cb9")) {
            drawTile(g, bottomArrowsImage, 1, 18, 15, x, y);
        }
        if (str.equals("\u4fee\u8f66")) {
            drawTile(g, bottomArrowsImage, 1, 18, 16, x, y);
        }
        if (str.equals("\u8fdb\u5165")) {
            drawTile(g, bottomArrowsImage, 1, 18, 17, x, y);
        }
    }
}
