package gamePackage;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This canvas draws the character, garage and help screens on a fixed 240 × 320 layout.
 */
public final class CarGameCanvas extends Canvas implements Runnable {

	private Image bufferImage = null;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private boolean isRunning = false;
	private Image imgArrowMini;
	private Image imgMenuRows;
	private Image imgFrame2;
	private Image imgTitle;
	private Image imgBg2;
	private Image imgNumBig;
	private Image imgNumSmall;
	private Image imgArrow;
	private Image imgSlider;
	private Image imgSliderHandle;
	private Image imgCarPanel;
	private Image imgCar2;
	private Image imgFrame;
	private Image imgCity;
	private Image[] imgCar = new Image[3];
	private Image[] imgCarPortraitSmall = new Image[3];
	private Image[] imgCarFrame = new Image[12];
	private Image[] imgCarMini = new Image[5];
	private Image[] imgCarMini2 = new Image[5];
	private Image[] imgCarPreview = new Image[6];
	private boolean showMiniMenu;
	private boolean highlightLastMode;
	private int miniMenuIndex;
	private String sTip = "购买成功";
	private Image[] imgCarLongBanner = new Image[3];
	private String modeList = "赏金模式加油模式修车模式屠杀模式直道模式";
	private String[] labels = { "蒂娜", "凯丽", "琼斯" };
	private int helpPage;
	private int textScrollY;
	private int helpScrollY;
	private boolean showTip;
	private int tipX;
	private byte flickerCount;
	private int menuTopY;
	private int menuBottomY;
	private int borderLeftX;
	private int borderRightX;
	private int viewMode;
	private int currentCar;
	private int garageTab;
	private int selectedRow;
	private int selectedCharacter = 2;
	private int[] carStatus = new int[12];
	private int[] panelY = new int[3];
	private int[] statusTileIndex;
	private int[] rowY;
	private int selectedMode;
	private int lastUnlockedMode;
	private Graphics g;
	private int fuel;
	private int maxFuel;
	private int durability;
	private int maxDurability;
	private int money;

	private void drawCharacterInfo(Graphics graphics) {
		graphics.drawImage(imgBg2, 0, 200, 0);
		graphics.setColor(4539717);
		// The fill behind each portrait panel reaches down to the panel bottom, panelY plus half
		// the frame height.
		graphics.fillRect(15, 0, imgFrame2.getWidth() / 3 - 11, panelY[0] + imgFrame2.getHeight() / 2);
		drawTile(graphics, imgFrame2, 9, 2, 9, 8, panelY[0]);
		drawTile(graphics, imgFrame2, 9, 2, 11, 8 + imgFrame2.getWidth() / 9, panelY[0]);
		drawTile(graphics, imgFrame2, 9, 2, 17, 8 + (imgFrame2.getWidth() / 9 << 1), panelY[0]);
		graphics.fillRect((240 - imgFrame2.getWidth() / 3 >> 1) + 7, 0, imgFrame2.getWidth() / 3 - 11, panelY[1] + imgFrame2.getHeight() / 2);
		drawTile(graphics, imgFrame2, 9, 2, 9, 240 - imgFrame2.getWidth() / 3 >> 1, panelY[1]);
		drawTile(graphics, imgFrame2, 9, 2, 11, 240 - imgFrame2.getWidth() / 9 >> 1, panelY[1]);
		drawTile(graphics, imgFrame2, 9, 2, 17, (240 - imgFrame2.getWidth() / 9 >> 1) + imgFrame2.getWidth() / 9, panelY[1]);
		graphics.fillRect(240 - imgFrame2.getWidth() / 3 - 8 + 7, 0, imgFrame2.getWidth() / 3 - 11, panelY[2] + imgFrame2.getHeight() / 2);
		drawTile(graphics, imgFrame2, 9, 2, 9, 240 - imgFrame2.getWidth() / 3 - 8, panelY[2]);
		drawTile(graphics, imgFrame2, 9, 2, 11, 240 - imgFrame2.getWidth() / 3 - 8 + imgFrame2.getWidth() / 9, panelY[2]);
		drawTile(graphics, imgFrame2, 9, 2, 17, 240 - imgFrame2.getWidth() / 3 - 8 + (imgFrame2.getWidth() / 9 << 1), panelY[2]);
		graphics.setClip(12, 48, 72, 240);

		// The 72-pixel clip shows one slice of imgCar. Each character shifts the image 36 pixels
		// further left.
		graphics.drawImage(imgCar[selectedCharacter], 12 - 36 * selectedCharacter, 48, 0);

		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(2894892);

		graphics.drawRect(90, 48, 138, 240);
		graphics.setColor(3421236);

		graphics.drawRect(91, 49, 136, 238);
		fillRectColor(93, 51, 133, 235, -1439419340, graphics);

		// The clip keeps the info text inside the box drawn above, from y 51 to 286.
		graphics.setClip(0, 51, 240, 235);
		graphics.setColor(-1);
		// Every entry but the last is drawn one per 20-pixel line. The last one is wrapped below
		// them, so each characterInfo row needs at least one entry.
		for (int i = 0, y = 0; i < characterInfo[selectedCharacter].length - 1; i++, y += 20) {
			graphics.setFont(font);
			graphics.drawString(characterInfo[selectedCharacter][i], 93, y + 53, 0);
		}
		drawWrappedText(graphics, characterInfo[selectedCharacter][characterInfo[selectedCharacter].length - 1], 93,
				53 + (characterInfo[selectedCharacter].length - 1) * 20, 133 / font.stringWidth("人"), 20);
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(6934491);
		switch (selectedCharacter) {
			case 0:
				graphics.setFont(font);
				graphics.drawString(labels[0], 8 + (imgFrame2.getWidth() / 3 - font.stringWidth(labels[0]) >> 1), 3, 0);
				break;
			case 1:
				graphics.setFont(font);
				graphics.drawString(labels[1], 240 - font.stringWidth(labels[1]) >> 1, 3, 0);
				break;
			case 2:
				graphics.setFont(font);
				graphics.drawString(labels[2], 240 - imgFrame2.getWidth() / 3 - 8 + (imgFrame2.getWidth() / 3 - font.stringWidth(labels[0]) >> 1), 3, 0);
				break;

		}
	}

	private void drawGarage(Graphics graphics) {
		graphics.setColor(2437160);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(-1);
		graphics.drawImage(imgCarLongBanner[garageTab], 240 - imgCarLongBanner[garageTab].getWidth() >> 1, 256, 0);
		switch (garageTab) {
			case 0:
				if (viewMode == 0) {
					graphics.drawImage(imgCarPortraitSmall[selectedCharacter], 15,
							5 + (panelY[0] - imgCarPortraitSmall[selectedCharacter].getHeight() >> 1), 0);
				}
				graphics.setClip(0, 0, 240, 320);
				graphics.drawImage(imgCarPanel, 240 - imgCarPanel.getWidth() >> 1, 64, 0);
				fillRectColor(borderLeftX + 7, menuTopY, imgFrame2.getWidth() - 14, menuBottomY - menuTopY + imgFrame2.getHeight() / 2, -1996488705, graphics);
				graphics.setClip(0, menuTopY + 10, 240, menuBottomY - menuTopY);
				graphics.setColor(0);
				for (int i = 0, y = 0; i < characterInfo[selectedCharacter].length - 1; i++, y += 20) {
					graphics.setFont(font);
					graphics.drawString(characterInfo[selectedCharacter][i], borderLeftX + 10, menuBottomY + 5 + y + textScrollY, 0);
				}
				drawWrappedText(graphics, characterInfo[selectedCharacter][characterInfo[selectedCharacter].length - 1], borderLeftX + 10,
						menuBottomY + 5 + (characterInfo[selectedCharacter].length - 1) * 20 + textScrollY,
						(imgFrame2.getWidth() - 30) / textWidth(g, "哈"), 20);
				graphics.setClip(0, 0, 240, 320);
				drawTile(graphics, imgFrame2, 1, 2, 0, borderLeftX, menuTopY);
				drawTile(graphics, imgFrame2, 1, 2, 1, borderRightX, menuBottomY);
				// flickerCount is a byte and can go negative after wrapping, so abs keeps the
				// arrow sway within 0 to 4 pixels.
				drawTile(graphics, imgArrow, 2, 1, 1, (240 - imgCarLongBanner[garageTab].getWidth() >> 1) - imgArrow.getWidth() + Math.abs(flickerCount % 5),
						256 + (imgCarLongBanner[garageTab].getHeight() - imgArrow.getHeight() >> 1));
				drawTile(graphics, imgArrow, 2, 1, 0, (240 + imgCarLongBanner[garageTab].getWidth() >> 1) + imgArrow.getWidth() / 2 - Math.abs(flickerCount % 5),
						256 + (imgCarLongBanner[garageTab].getHeight() - imgArrow.getHeight() >> 1));
				break;
			case 1:
				graphics.setClip((240 - imgFrame2.getWidth() / 3 >> 1) + 3, 0, imgCarPortraitSmall[selectedCharacter].getWidth(),
						panelY[1] + imgFrame2.getHeight() / 2);
				graphics.setColor(0);
				graphics.fillRect((240 - imgFrame2.getWidth() / 3 >> 1) + 3, 0, imgCarPortraitSmall[selectedCharacter].getWidth(),
						panelY[1] + imgFrame2.getHeight() / 2);

				graphics.drawImage(imgCarPreview[currentCar], (240 - imgFrame2.getWidth() / 3 >> 1) + 7, 5 + (panelY[1] - imgCarPreview[currentCar].getHeight() >> 1), 0);
				graphics.setClip(0, 0, 240, 320);
				// carStatus for the current car chooses, through statusTileIndex, one of the six
				// rows of imgCar2.
				drawTile(graphics, imgCar2, 1, 6, statusTileIndex[carStatus[currentCar]], 240 - imgCar2.getWidth() >> 1, 64);
				graphics.drawImage(imgCarFrame[currentCar], 240 - imgCarFrame[currentCar].getWidth() >> 1, 96, 0);
				graphics.setColor(16317797);
				if (viewMode == 0) {
					drawLabel(graphics, "现金", 40, 180);
					drawNumber(graphics, imgNumBig, money, 40 + imgMenuRows.getWidth() / 4 * 3, 180);
				}
				drawLabel(graphics, "油量", 40, 180 + imgMenuRows.getHeight() / 9);
				drawLabel(graphics, "耐久", 40, 180 + (imgMenuRows.getHeight() / 9 << 1));
				for (int i = 1; i < 3; i++) {
					graphics.drawImage(imgSlider, 72, 180 + imgMenuRows.getHeight() / 9 * i - 3, 0);
				}

				// The bar fill is shown by clipping the handle image to the filled share of the
				// slider width. Multiplying before dividing keeps integer precision: width 100,
				// fuel 30, maxFuel 60 gives 50 pixels. A maxFuel of zero throws
				// ArithmeticException.
				graphics.setClip(72, 0, imgSlider.getWidth() * fuel / maxFuel, 320);
				graphics.drawImage(imgSliderHandle, 72, 180 + imgMenuRows.getHeight() / 9 - 3, 0);
				graphics.setClip(0, 0, 240, 320);
				// The same clipped fill is used for durability, and maxDurability must not be
				// zero.
				graphics.setClip(72, 0, imgSlider.getWidth() * durability / maxDurability, 320);
				graphics.drawImage(imgSliderHandle, 72, 180 + (imgMenuRows.getHeight() / 9 << 1) - 3, 0);
				graphics.setClip(0, 0, 240, 320);
				drawNumber(graphics, imgNumSmall, fuel, 72 + imgSliderHandle.getWidth(), 180 + imgMenuRows.getHeight() / 9);
				drawNumber(graphics, imgNumSmall, -maxFuel, 72 + imgSliderHandle.getWidth() + imgNumSmall.getWidth() / 11 * 6,
						180 + imgMenuRows.getHeight() / 9);
				drawNumber(graphics, imgNumSmall, durability, 72 + imgSliderHandle.getWidth(), 180 + (imgMenuRows.getHeight() / 9 << 1));
				drawNumber(graphics, imgNumSmall, maxDurability, 72 + imgSliderHandle.getWidth() + imgNumSmall.getWidth() / 11 * 5,
						180 + (imgMenuRows.getHeight() / 9 << 1));
				drawTile(graphics, imgNumSmall, 11, 1, 0, 72 + imgSliderHandle.getWidth() + imgNumSmall.getWidth() / 11 * 6,
						180 + (imgMenuRows.getHeight() / 9 << 1));
				drawTile(graphics, imgArrow, 2, 1, 1, Math.abs(flickerCount % 5), rowY[selectedRow]);
				drawTile(graphics, imgArrow, 2, 1, 0, 240 - imgArrow.getWidth() / 2 - Math.abs(flickerCount % 5), rowY[selectedRow]);
				switch (selectedRow) {
					case 2:
						graphics.setColor(16776960);
						graphics.setFont(font);
						graphics.drawString("-", 180, 180 - font.charWidth('单') / 2, 0);
						// Refuel price is a fifth of the missing fuel: 60 - 30 = 30 gives 6.
						drawNumber(graphics, imgNumBig, (maxFuel - fuel) / 5, 180, 180);
						break;
					case 3:
						graphics.setColor(16776960);
						graphics.setFont(font);
						graphics.drawString("-", 180, 180 - font.charWidth('单') / 2, 0);
						// The shift binds looser than the minus, so the missing durability is
						// doubled before dividing: (100 - 40) * 2 / 5 = 24.
						drawNumber(graphics, imgNumBig, (maxDurability - durability << 1) / 5, 180, 180);
						break;
				}
				if (showTip) {
					// The tip box is five quarters of the text width, and the text is inset by
					// half a glyph.
					fillRectColor(tipX, 212, font.stringWidth(sTip) / 4 * 5, imgMenuRows.getHeight() / 18 << 1, -1996488705, graphics);
					drawOutlinedText(graphics, sTip, tipX + font.stringWidth("买") / 2, 212, 0, -1, font);
					graphics.setColor(0);
					graphics.drawRect(tipX, 212, font.stringWidth(sTip) / 4 * 5, imgMenuRows.getHeight() / 18 << 1);
				}

				break;
			case 2:
				graphics.setClip(240 - imgFrame2.getWidth() / 3 - 8 + 3, 0, imgCarPortraitSmall[selectedCharacter].getWidth(),
						panelY[2] + imgFrame2.getHeight() / 2);
				// nearest-neighbour scaling of the mode picture to the portrait size
				Image source = imgCarMini[selectedMode];
				int targetWidth = imgCarPortraitSmall[selectedCharacter].getWidth();
				int targetHeight = imgCarPortraitSmall[selectedCharacter].getHeight();
				int sourceWidth = source.getWidth();
				int sourceHeight = source.getHeight();
				int[] sourcePixels = new int[sourceWidth * sourceHeight];
				source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);
				int[] rowMap = new int[targetHeight];
				int[] columnMap = new int[targetWidth];
				int sourceRow = 0;
				int targetRow = 0;
				int sourceRowAcc = 0;
				int targetRowAcc = 0;
				// Rows are mapped with a Bresenham-style walk over max(sourceHeight, targetHeight)
				// steps. Later steps overwrite earlier ones, so each target row keeps the last
				// source row that reached it. For source 4 and target 2 the map comes out as {1,
				// 3}.
				int rowSteps = sourceHeight > targetHeight ? sourceHeight : targetHeight;
				// The loop runs rowSteps + 1 times. The strict ">" tests keep targetRow at
				// targetHeight - 1 or lower at every store, so rowMap is never indexed out of
				// range.
				for (int step = 0; step <= rowSteps; step++) {
					rowMap[targetRow] = sourceRow;
					sourceRowAcc += sourceHeight;
					targetRowAcc += targetHeight;
					if (sourceRowAcc > rowSteps) {
						sourceRowAcc -= rowSteps;
						sourceRow++;
					}
					if (targetRowAcc > rowSteps) {
						targetRowAcc -= rowSteps;
						targetRow++;
					}
				}
				int sourceColumn = 0;
				int targetColumn = 0;
				int sourceColumnAcc = 0;
				int targetColumnAcc = 0;
				// Columns use the same walk as rows, so columnMap holds one source column index
				// for each target column.
				int columnSteps = sourceWidth > targetWidth ? sourceWidth : targetWidth;
				for (int step = 0; step <= columnSteps; step++) {
					columnMap[targetColumn] = (short) sourceColumn;
					sourceColumnAcc += sourceWidth;
					targetColumnAcc += targetWidth;
					if (sourceColumnAcc > columnSteps) {
						sourceColumnAcc -= columnSteps;
						sourceColumn++;
					}
					if (targetColumnAcc > columnSteps) {
						targetColumnAcc -= columnSteps;
						targetColumn++;
					}
				}
				int[] scaledPixels = new int[targetWidth * targetHeight];
				int targetOffset = 0;
				int sourceOffset = 0;
				// Starting at -1 forces the first target row to be sampled, so the arraycopy
				// branch never reads before the start of scaledPixels.
				int lastSourceRow = -1;
				for (int y = 0; y < targetHeight; y++) {
					// A new source row is sampled pixel by pixel. A repeated row, which happens
					// when enlarging, reuses the line just written.
					if (lastSourceRow != rowMap[y]) {
						int column = 0;
						for (int x = 0; x < targetWidth; x++) {
							scaledPixels[targetOffset + column] = sourcePixels[sourceOffset + columnMap[x]];
							column++;
						}
						// The offset moves after sampling, by the number of source rows skipped.
						sourceOffset += (rowMap[y] - lastSourceRow) * sourceWidth;
					} else {
						// same source row as the previous line: copy it
						System.arraycopy(scaledPixels, targetOffset - targetWidth, scaledPixels, targetOffset, targetWidth);
					}
					lastSourceRow = rowMap[y];
					targetOffset += targetWidth;
				}
				// A new opaque image is built on every repaint of this tab. Any alpha in the
				// source pixels is ignored.
				graphics.drawImage(Image.createRGBImage(scaledPixels, targetWidth, targetHeight, false),
						240 - imgFrame2.getWidth() / 3 - 8 + 7, 5 + (panelY[2] - imgCarPortraitSmall[selectedCharacter].getHeight() >> 1), 0);
				graphics.setClip(0, 0, 240, 320);
				graphics.drawImage(imgFrame, 240 - imgFrame.getWidth() >> 1, 320 - imgFrame.getHeight() >> 1, 0);
				graphics.drawImage(imgCarMini2[selectedMode], 240 - imgCarMini2[selectedMode].getWidth() >> 1, 320 - imgCarMini2[selectedMode].getHeight() >> 1, 0);
				drawTile(graphics, imgArrow, 2, 1, 1, (240 - imgCarLongBanner[garageTab].getWidth() >> 1) - imgArrow.getWidth() / 2 * 3 + Math.abs(flickerCount % 5),
						rowY[selectedRow]);
				drawTile(graphics, imgArrow, 2, 1, 0, (240 + imgCarLongBanner[garageTab].getWidth() >> 1) + imgArrow.getWidth() - Math.abs(flickerCount % 5),
						rowY[selectedRow]);
				drawTile(graphics, imgCity, 1, 5, selectedMode, 240 - imgCity.getWidth() >> 1, 90);
				if (showMiniMenu) {
					graphics.setClip(0, 0, 240, 320);

					fillRectColor(240 - imgCarLongBanner[garageTab].getWidth() >> 1, 140, imgCarLongBanner[garageTab].getWidth(), 140, -2013265920, graphics);
					graphics.setColor(-1);
					// Each mode name in modeList is four characters, so wrapping at 4 puts one
					// name per 20-pixel row from y 160.
					drawWrappedText(graphics, modeList, 240 - (font.stringWidth("摸") << 2) >> 1, 160, 4, 20);
					// This dims the rows after lastUnlockedMode + 1. The shade always ends at y
					// 280, the bottom of the 140-high panel. With lastUnlockedMode 1 it starts at
					// y 200 and is 80 high.
					fillRectColor(240 - imgCarLongBanner[garageTab].getWidth() >> 1, 140 + 20 * (lastUnlockedMode + 2), imgCarLongBanner[garageTab].getWidth(),
							20 * (6 - (lastUnlockedMode + 1)), -2013265920, graphics);
					graphics.drawRect(240 - imgCarLongBanner[garageTab].getWidth() >> 1, 140, imgCarLongBanner[garageTab].getWidth(), 140);
					if (highlightLastMode) {
						// The clip covers y 240 to 260, the fifth row, so only that name is
						// redrawn in green.
						graphics.setClip(0, 240, 240, 20);
						graphics.setColor(65280);
						drawWrappedText(graphics, modeList, 240 - (font.stringWidth("摸") << 2) >> 1, 160, 4, 20);
						graphics.setClip(0, 0, 240, 320);
					}
					// The clip top 140 + 20 * (miniMenuIndex + 1) equals 160 + 20 * miniMenuIndex,
					// so only the selected name is redrawn in yellow.
					graphics.setClip(0, 140 + 20 * (miniMenuIndex + 1), 240, 20);
					graphics.setColor(16776960);
					drawWrappedText(graphics, modeList, 240 - (font.stringWidth("摸") << 2) >> 1, 160, 4, 20);
					graphics.setClip(0, 0, 240, 320);
					System.out.println(new StringBuffer("miniMenu_Index----->").append(miniMenuIndex).toString());
				}
				break;
		}

		// The top frame row scales panelY by half the frame height over the portrait height, then
		// lifts it by half a frame height.
		drawTile(graphics, imgFrame2, 9, 2, 0, 8, panelY[0] * (imgFrame2.getHeight() / 2) / imgCarPortraitSmall[selectedCharacter].getHeight() - imgFrame2.getHeight() / 2);
		drawTile(graphics, imgFrame2, 9, 2, 2, 8 + imgFrame2.getWidth() / 9,
				panelY[0] * (imgFrame2.getHeight() / 2) / imgCarPortraitSmall[selectedCharacter].getHeight() - imgFrame2.getHeight() / 2);
		drawTile(graphics, imgFrame2, 9, 2, 8, 8 + (imgFrame2.getWidth() / 9 << 1),
				panelY[0] * (imgFrame2.getHeight() / 2) / imgCarPortraitSmall[selectedCharacter].getHeight() - imgFrame2.getHeight() / 2);
		drawTile(graphics, imgFrame2, 9, 2, 9, 8, panelY[0]);
		drawTile(graphics, imgFrame2, 9, 2, 11, 8 + imgFrame2.getWidth() / 9, panelY[0]);
		drawTile(graphics, imgFrame2, 9, 2, 17, 8 + (imgFrame2.getWidth() / 9 << 1), panelY[0]);
		drawTile(graphics, imgFrame2, 9, 2, 0, 240 - imgFrame2.getWidth() / 3 >> 1,
				panelY[1] * (imgFrame2.getHeight() / 2) / imgCarPortraitSmall[selectedCharacter].getHeight() - imgFrame2.getHeight() / 2);
		drawTile(graphics, imgFrame2, 9, 2, 2, 240 - imgFrame2.getWidth() / 9 >> 1,
				panelY[1] * (imgFrame2.getHeight() / 2) / imgCarPortraitSmall[selectedCharacter].getHeight() - imgFrame2.getHeight() / 2);
		drawTile(graphics, imgFrame2, 9, 2, 8, (240 - imgFrame2.getWidth() / 9 >> 1) + imgFrame2.getWidth() / 9,
				panelY[1] * (imgFrame2.getHeight() / 2) / imgCarPortraitSmall[selectedCharacter].getHeight() - imgFrame2.getHeight() / 2);
		drawTile(graphics, imgFrame2, 9, 2, 9, 240 - imgFrame2.getWidth() / 3 >> 1, panelY[1]);
		drawTile(graphics, imgFrame2, 9, 2, 11, 240 - imgFrame2.getWidth() / 9 >> 1, panelY[1]);
		drawTile(graphics, imgFrame2, 9, 2, 17, (240 - imgFrame2.getWidth() / 9 >> 1) + imgFrame2.getWidth() / 9, panelY[1]);
		drawTile(graphics, imgFrame2, 9, 2, 0, 240 - imgFrame2.getWidth() / 3 - 8,
				panelY[2] * (imgFrame2.getHeight() / 2) / imgCarPortraitSmall[selectedCharacter].getHeight() - imgFrame2.getHeight() / 2);
		drawTile(graphics, imgFrame2, 9, 2, 2, 240 - imgFrame2.getWidth() / 3 - 8 + imgFrame2.getWidth() / 9,
				panelY[2] * (imgFrame2.getHeight() / 2) / imgCarPortraitSmall[selectedCharacter].getHeight() - imgFrame2.getHeight() / 2);
		drawTile(graphics, imgFrame2, 9, 2, 8, 240 - imgFrame2.getWidth() / 3 - 8 + (imgFrame2.getWidth() / 9 << 1),
				panelY[2] * (imgFrame2.getHeight() / 2) / imgCarPortraitSmall[selectedCharacter].getHeight() - imgFrame2.getHeight() / 2);
		drawTile(graphics, imgFrame2, 9, 2, 9, 240 - imgFrame2.getWidth() / 3 - 8, panelY[2]);
		drawTile(graphics, imgFrame2, 9, 2, 11, 240 - imgFrame2.getWidth() / 3 - 8 + imgFrame2.getWidth() / 9, panelY[2]);
		drawTile(graphics, imgFrame2, 9, 2, 17, 240 - imgFrame2.getWidth() / 3 - 8 + (imgFrame2.getWidth() / 9 << 1), panelY[2]);
		if (isBlinkOn()) {
			switch (garageTab) {
				case 0:
					drawTile(graphics, imgArrow, 2, 1, 1, 240 - imgArrow.getWidth() / 2 >> 1,
							(imgCarPortraitSmall[selectedCharacter].getHeight() - imgArrow.getHeight() >> 1) + 5);
					break;
				case 1:
					drawTile(graphics, imgArrow, 2, 1, 0, 8 + (imgFrame2.getWidth() / 3 - imgArrow.getWidth() / 2 >> 1),
							(imgCarPortraitSmall[selectedCharacter].getHeight() - imgArrow.getHeight() >> 1) + 5);
					drawTile(graphics, imgArrow, 2, 1, 1, 240 - imgFrame2.getWidth() / 3 - 8 + (imgFrame2.getWidth() / 3 - imgArrow.getWidth() / 2 >> 1),
							(imgCarPortraitSmall[selectedCharacter].getHeight() - imgArrow.getHeight() >> 1) + 5);
					break;
				case 2:
					drawTile(graphics, imgArrow, 2, 1, 0, 240 - imgArrow.getWidth() / 2 >> 1,
							(imgCarPortraitSmall[selectedCharacter].getHeight() - imgArrow.getHeight() >> 1) + 5);
					break;
			}
		}
	}

	private void drawHelp(Graphics graphics) {
		drawTile(graphics, imgTitle, 1, 4, 3, 240 - imgTitle.getWidth() >> 1, 0);
		// The clip confines the scrolled help lines to the menu area.
		graphics.setClip(0, menuTopY + 3, 240, menuBottomY + 20 - menuTopY);

		graphics.setColor(0);
		// Page 0 lists the centred help lines with scrolling. Page n shows pageTexts[n - 1].
		if (helpPage == 0) {
			final int length = HelpText.helpLines.length;
			for (int i = 0, y = 0; i < length; i++, y += 20) {
				int width = textWidth(graphics, HelpText.helpLines[i]);
				drawOutlinedText(graphics, HelpText.helpLines[i], 240 - width >> 1, menuTopY + 5 + helpScrollY + y, 0, -1, font);
			}

		} else {
			graphics.setColor(16777215);
			graphics.setClip(0, 0, 240, 320);
			drawWrappedText(graphics, pageTexts[helpPage - 1], 20, menuTopY + 5, (imgFrame2.getWidth() - 20) / font.stringWidth("剧"), 20);
		}
		// The page arrows are drawn only on the visible phase of the blink.
		if (isBlinkOn()) {
			drawTile(graphics, imgArrow, 2, 1, 0, 0, 0);
			drawTile(graphics, imgArrow, 2, 1, 1, 240 - imgArrow.getWidth() / 2, 0);
		}
		graphics.setClip(0, 0, 240, 320);
	}

}
