package gamePackage;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏主画布类
public final class CarGameCanvas extends Canvas implements Runnable {
    private Image menuImage;
    private Image logoImage;
    private Image arrowBackImage;
    private Image iconImage;
    private Image roadImage;
    private Image alertImageLeft;
    private Image alertImageRight;
    private Image bombImage;
    private Image countdown1Image;
    private Image countdown2Image;
    /**
     * Indexed as [car][frame]: five cars with five frames each, loaded as "car<car>_<frame>.png".
     */
    private Image[][] carImages = new Image[5][5];
    private Image[] carIconImages = new Image[5];
    private Image[] bombImages = new Image[6];
    /**
     * Indexed as [event][rank] and loaded lazily from "ob<event>_<rank>.png".
     */
    private Image[][] obGridImages = new Image[6][5];
    /**
     * The top byte 0xff is an alpha channel.
     */
    private int bgColor = 0xff000000;
    private int level;
    private int result;
    private boolean firstEntry = true;
    private boolean paused = false;
    private boolean showCountdown = false;
    private int messageTimer = 240;
    private String practiceText = "体验模式";
    private String practiceHint = "在该模式下所有道具全开供玩家体验";
    private byte animTick;
    private int selectedCar;
    private int carFrame;
    private int mode;
    private int cursorIndex;
    private int bestIndex;
    private int carX;
    private int carY;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean brakeHeld;
    private boolean showHint;
    private boolean braking;
    private boolean movingLeft;
    private boolean movingRight;
    private boolean showAlert;
    private boolean accelerating;
    private boolean showCone;
    private boolean boosting;
    private int[] bgColors;
    private Random random;
    private int clipTop;
    private int clipHeight;
    private int clipHeight2;
    private int[] offsets;
    private int speedLevel;
    private int gearCount;
    private int distance;
    private int countdown;
    private int startX;
    private int targetX;
    private int targetY;
    private boolean[] carBought;
    private boolean[] hit;
    private int[] carFuel;
    private int[] carDurability;
    private int laneX;
    private int delayTimer;
    private int carIndex2;
    private int carTimer;
    private int boostTaken;
    private int boostValue;
    private int bombTimer;
    private int bombCounter;
    private int introTimer;
    private int leftTilt;
    private int[] carSpeeds;
    private int[] carTopSpeeds;
    private int[] carAccelTable;
    private int[] carSpeedTable;
    private int[] carLevelTable;
    private int curveOffset;
    private int curB;
    private int brakeRate;
    private int money;
    private int health;
    private int exitCode;

    private void drawScene(Graphics graphics) {
        // The left edge of row i is pushed by i*leftTilt and the right edge by i*(16-leftTilt).
        // The two add up to 16, so every row is 80 + 8i wide whatever the curve. For example,
        // curveOffset 20 gives leftTilt 4, and row 10 is still 160 px wide.
        leftTilt = 8 - curveOffset / 5;
        graphics.setColor(0xffffaa);
        graphics.drawImage(bg2Image, 0, bonusX, 0);
        graphics.setColor(bgColors[health]);
        graphics.fillRect(0, 190, 240, 130);
        graphics.drawImage(hillImage, ((240 - hillImage.getWidth()) >> 1) + curveOffset / 4, 190 - hillImage.getHeight() + bonusY, 0);

        if (!firstEntry && !paused && !bumpCenter) {
            // health indexes both carIconImages and bgColors, so it must be 0..4.
            graphics.drawImage(carIconImages[health], 240 - carIconImages[health].getWidth() - 4, 40, 0);
        }

        int len = offsets.length;
        for (int i = 0; i < len; i++) {
            // Row i is a 4 px strip at y = 190 + 4i. The clip limits the road image and the dashes
            // drawn next to this row's trapezoid slice.
            graphics.setClip(((240 - (80 + i * leftTilt)) >> 1) + curveOffset + offsets[i], 190 + i * 4, 80 + (i << 3), 4);

            if (speedLevel == 0) {
                graphics.drawImage(roadImage, (240 - roadImage.getWidth()) >> 1, 190 + (i << 2), 0);
            } else {
                // nextInt() % 10 keeps the sign of nextInt(), so the shake offset is anywhere from
                // -9 to 9 px.
                graphics.drawImage(roadImage, ((240 - roadImage.getWidth()) >> 1) + random.nextInt() % 10, 190 + (i << 2), 0);
            }

            graphics.setColor(0xffffff);
            // Each line is 24 dashes, 5 px wide on a 10 px pitch, across 240 px. One line appears
            // while distance is 1735..1800 (y 180..245) and the other while it is 0..75 (y
            // 245..320).
            for (int c = 0; c < 24; c++) {
                if (distance >= 1735 && distance <= 1800) {
                    graphics.fillRect(c * 10, distance - 1555, 5, 2);
                }
                if (distance >= 0 && distance <= 75) {
                    graphics.fillRect(c * 10, distance + 245, 5, 2);
                }
            }

            graphics.setColor(0xffffff);
            // The centre line is drawn twice through two windows 77 px apart. A row shows a dash
            // only where its strip falls inside clipTop..clipTop+clipHeight or the second window.
            graphics.setClip(0, clipTop, 240, clipHeight);
            // The centre dash is 2 + i/2 px wide, centred in the 80 + 8i px row. For example, row
            // 8 gets a 6 px dash.
            graphics.fillRect(((240 - (80 + i * leftTilt)) >> 1) + ((80 + (i << 3) - (2 + (i / 2))) >> 1)
                    + curveOffset + offsets[i], 190 + i * 4, 2 + (i / 2), 4);
            graphics.setClip(0, 0, 240, 320);

            graphics.setClip(0, clipTop + 77, 240, clipHeight2);
            graphics.fillRect(((240 - (80 + i * leftTilt)) >> 1) + ((80 + (i << 3) - (2 + (i / 2))) >> 1)
                    + curveOffset + offsets[i], 190 + i * 4, 2 + (i / 2), 4);
            graphics.setClip(0, 0, 240, 320);

            graphics.setColor(0xffbd5a);
            // These are the 5 px shoulders on the inside of the left and right row edges.
            graphics.fillRect(((240 - (80 + i * leftTilt)) >> 1) + curveOffset + offsets[i], 190 + i * 4, 5, 4);
            graphics.fillRect(((240 + (80 + i * (16 - leftTilt))) >> 1) + curveOffset + offsets[i] - 5, 190 + i * 4, 5, 4);
            graphics.setClip(0, 0, 240, 320);
        }
        
        if (finished) {
            for (int obIdx = 0; obIdx < obGridImages[eventIndex].length; obIdx++) {
                if (obGridImages[eventIndex][obIdx] == null) {
                    obGridImages[eventIndex][obIdx] = loadImage(new StringBuffer().append("ob").append(eventIndex).append("_").append(obIdx).append(".png").toString());
                }
            }

            // goalDistance - 190 turns a screen y into a road row. It must stay within the rows of
            // offsets, or the offsets lookup fails. Anchor 17 is HCENTER | TOP.
            graphics.drawImage(obGridImages[eventIndex][selectRank((goalDistance - 190) / 4)],
                    ((240 - (80 + ((goalDistance - 190) >> 2) * leftTilt)) >> 1)
                    + (80 + 8 * ((goalDistance - 190) >> 2)) * roadOffsetX / 16 + (curveOffset / 2) * 3
                    + offsets[(goalDistance - 190) / 4], goalDistance, 17);
        } else if (obGridImages[eventIndex][2] == null) {
            obGridImages[eventIndex][2] = loadImage(new StringBuffer().append("ob").append(eventIndex).append("_2.png").toString());
        }

        if (braking) {
            if (speedLevel == 0 && tileImage != null) {
                graphics.drawImage(tileImage, (240 - tileImage.getWidth()) >> 1,
                        carY + carImage.getHeight() - tileImage.getHeight(), 0);
            }
        } else if (showAlert) {
            if (alertImageLeft == null) {
                alertImageLeft = loadImage("ob1_5.png");
            }
            if (startX == startY) {
                int slot = (carY + 59 - bombTimer - 190) / 4;
                // The alert is drawn only when its row lies between 0 and offsets.length - 2.
                if (slot >= 0 && slot < offsets.length - 1) {
                    graphics.drawImage(alertImageLeft,
                            ((240 - (80 + ((carY + 59 - bombTimer - 190) >> 2) * leftTilt)) >> 1)
                            + (80 + 8 * ((carY + 59 - bombTimer - 190) >> 2)) * roadOffsetX / 16
                            + (curveOffset / 2) * 3 + offsets[slot],
                            carY + 59 - bombTimer, 17);
                }
            }
        } else if (showCone) {
            if (alertImageRight == null) {
                alertImageRight = loadImage("ob3_5.png");
            }
            if (leftHeld) {
                graphics.drawImage(alertImageRight, carX, carY - 10, 0);
            } else if (rightHeld) {
                // Anchor 24 is RIGHT | TOP, so the cone's right edge sits a third of the way into
                // the car.
                graphics.drawImage(alertImageRight, carX + carImage.getWidth() / 3, carY - 10, 24);
            } else {
                graphics.drawImage(alertImageRight, (240 - alertImageRight.getWidth()) >> 1, carY - 10, 0);
            }
        } else if (warningA || warningB || showHint) {
            // For the first 20 ticks of bombTimer the bomb image is shown. After that the obstacle
            // rises toward the car by (59 - bombTimer) / 2.
            if (bombTimer < 20) {
                graphics.drawImage(bombImage, (240 - bombImage.getWidth()) >> 1, carY - 25, 0);
            } else {
                graphics.drawImage(obGridImages[eventIndex][2],
                        (240 - obGridImages[eventIndex][2].getWidth()) >> 1,
                        carY - ((59 - bombTimer) >> 1), 0);
            }
        }

        drawLaneObjects(graphics);

        // The rival is drawn while carTimer is 1..149. carTimer / 5 picks both the road row and
        // the frame rank, so it must stay below offsets.length.
        if (carTimer > 0 && carTimer / 5 < 30) {
            for (int carAIdx = 0; carAIdx < carImages[carIndex2].length; carAIdx++) {
                if (carImages[carIndex2][carAIdx] == null) {
                    carImages[carIndex2][carAIdx] = loadImage(new StringBuffer().append("car").append(carIndex2).append("_").append(carAIdx).append(".png").toString());
                }
            }

            if (!boughtItemD) {
                // A rival above the player's car shows level - 1. Otherwise it shows level + 1,
                // held at 8 when that would be 9. For example, level 8 gives "8TH".
                if (carTimer + 180 < carY) {
                    drawStyledText(graphics, new StringBuffer().append(Integer.toString(level - 1)).append("TH").toString(),
                            104 + (laneX << 1) + (carTimer / 5) * (laneX - leftTilt) + offsets[carTimer / 5] + 4,
                            carTimer + 180 - 16, 0, 0xf5bd3e, font);
                } else if (level + 1 == 9) {
                    drawStyledText(graphics, new StringBuffer().append(Integer.toString(8)).append("TH").toString(),
                            104 + (laneX << 1) + (carTimer / 5) * (laneX - leftTilt) + offsets[carTimer / 5] + 4,
                            carTimer + 180 - 16, 0, 0xf5bd3e, font);
                } else {
                    drawStyledText(graphics, new StringBuffer().append(Integer.toString(level + 1)).append("TH").toString(),
                            104 + (laneX << 1) + (carTimer / 5) * (laneX - leftTilt) + offsets[carTimer / 5] + 4,
                            carTimer + 180 - 16, 0, 0xf5bd3e, font);
                }
            }

            graphics.drawImage(carImages[carIndex2][selectRank(carTimer / 5)],
                    104 + (laneX << 1) + (carTimer / 5) * (laneX - leftTilt) + offsets[carTimer / 5],
                    carTimer + 180, 0);
        } else {
            // Once no rival is visible, the frames of all five cars are released. Each row of
            // carImages holds one car's five frames.
            for (int resetIdx = 0; resetIdx < carImages[0].length; resetIdx++) {
                clearImages(carImages[resetIdx]);
            }
        }

        if (leftHeld) {
            // countdown stays below 90 while the start countdown is shown. Until then the car
            // always jitters.
            if (countdown >= 90) {
                if (braking || accelerating) {
                    carY += animTick % 3;
                }
                if (curveOffset <= -30) {
                    carY += animTick % 3;
                }
                if (curveOffset >= 40 || curveOffset <= -40) {
                    carY += animTick % 3;
                }
                drawTile(graphics, carImage, 3, 1, 2, carX, carY);
            } else {
                carY += animTick % 3;
                drawTile(graphics, carImage, 3, 1, 0, carX, carY);
            }
        } else if (rightHeld) {
            if (countdown >= 90) {
                if (braking || accelerating) {
                    carY += animTick % 3;
                }
                if (curveOffset >= 30) {
                    carY += animTick % 3;
                }
                if (curveOffset >= 40 || curveOffset <= -40) {
                    carY += animTick % 3;
                }
                drawTile(graphics, carImage, 3, 1, 1, carX, carY);
            } else {
                carY += animTick % 3;
                drawTile(graphics, carImage, 3, 1, 0, carX, carY);
            }
        } else if (brakeHeld) {
            graphics.setColor(0x2e354f);
            carX += animTick % 3;
            if (movingRight) {
                for (int i = 0; i < 10; i++) {
                    graphics.drawLine(((240 - (fireImage.getWidth() / 2)) >> 1) - i, carY + carImage.getHeight() / 2, 32 - i, 320);
                    graphics.drawLine(carX + carImage.getWidth() / 3 - 10 - i, carY + carImage.getHeight() / 2, 120 - i, 320);
                }
                drawTile(graphics, carImage, 3, 1, 1, carX, carY);
            } else if (movingLeft) {
                for (int i = 0; i < 10; i++) {
                    graphics.drawLine(((240 - (fireImage.getWidth() / 2)) >> 1) + i, carY + carImage.getHeight() / 2, i + 208, 320);
                    graphics.drawLine(carX + i + 10, carY + carImage.getHeight() / 2, i + 120, 320);
                }
                drawTile(graphics, carImage, 3, 1, 2, carX, carY);
            } else {
                drawTile(graphics, carImage, 3, 1, 0, carX, carY);
            }
        } else {
            if (braking || accelerating) {
                carY += animTick % 3;
            } else if (countdown < 90) {
                carY += animTick % 2;
            }
            if (curveOffset >= 40 || curveOffset <= -40) {
                carY += animTick % 3;
            }
            if (boostTaken > 0) {
                carY += animTick % 2;
            }
            drawTile(graphics, carImage, 3, 1, 0, carX, carY);
        }

        // This shake is applied after the car is drawn, so it takes effect on the next frame.
        if (curveOffset >= 30 || curveOffset <= -30) {
            carY += animTick % 3;
        }

        if (bombActive) {
            clearImages(bombImages);
            // Only the frame in use is kept loaded. bombCounter must be 0..29 to give frame 5..0;
            // for example, bombCounter 12 gives frame 3.
            if (bombImages[5 - bombCounter / 5] == null) {
                bombImages[5 - bombCounter / 5] = loadImage(new StringBuffer().append("bomb").append(5 - bombCounter / 5).append(".png").toString());
            }
            graphics.drawImage(bombImages[5 - bombCounter / 5], (240 - bombImages[5 - bombCounter / 5].getWidth()) >> 1,
                    carY - bombImages[5 - bombCounter / 5].getHeight(), 0);
        }

        if (boostTaken > 0 && speedLevel > 0) {
            if (leftHeld) {
                // The flame frame pair is 4/5 when steering left, 2/3 when steering right and 0/1
                // otherwise, alternating each tick.
                drawTile(graphics, fireImage, 2, 3, Math.abs(animTick % 2) + 4,
                        ((240 - fireImage.getWidth() / 2) >> 1) + (fireImage.getWidth() / 4) * 3,
                        carY + carImage.getHeight() - 10);
            } else if (rightHeld) {
                drawTile(graphics, fireImage, 2, 3, Math.abs(animTick % 2) + 2,
                        ((240 - fireImage.getWidth() / 2) >> 1) - (fireImage.getWidth() / 4) * 3,
                        carY + carImage.getHeight() - 10);
            } else if (brakeHeld) {
                graphics.setColor(0);
                if (movingLeft) {
                    drawTile(graphics, fireImage, 2, 3, Math.abs(animTick % 2) + 4,
                            ((240 - fireImage.getWidth() / 2) >> 1) + (fireImage.getWidth() / 4) * 3,
                            carY + carImage.getHeight() - 10);
                } else if (movingRight) {
                    drawTile(graphics, fireImage, 2, 3, Math.abs(animTick % 2) + 2,
                            ((240 - fireImage.getWidth() / 2) >> 1) - (fireImage.getWidth() / 4) * 3,
                            carY + carImage.getHeight() - 10);
                } else {
                    drawTile(graphics, fireImage, 2, 3, Math.abs(animTick % 2),
                            (240 - fireImage.getWidth() / 2) >> 1, carY + carImage.getHeight() - 10);
                }
            } else {
                drawTile(graphics, fireImage, 2, 3, Math.abs(animTick % 2),
                        (240 - fireImage.getWidth() / 2) >> 1, carY + carImage.getHeight() - 10);
            }

            // This is true on odd ticks, including negative ones after animTick wraps, so the red
            // lines blink every other frame.
            if (animTick % 2 != 0) {
                graphics.setColor(0xff0000);
                graphics.drawLine(63, 141, 105, 192);
                graphics.drawLine(113, 156, 114, 178);
                graphics.drawLine(159, 114, 125, 191);
                graphics.drawLine(132, 199, 151, 199);
                graphics.drawLine(124, 206, 160, 238);
                graphics.drawLine(114, 214, 114, 233);
                graphics.drawLine(106, 203, 66, 237);
                graphics.drawLine(77, 199, 94, 199);
            }
        }

        if (!showCountdown && countdown != 90) {
            if (countdown1Image == null) {
                countdown1Image = loadImage("daojishi-1.png");
            }
            if (countdown2Image == null) {
                countdown2Image = loadImage("daojishi-2.png");
            }
            graphics.drawImage(countdown1Image, (240 - countdown1Image.getWidth()) >> 1,
                    (320 - countdown1Image.getHeight()) >> 1, 0);
            // countdown2Image is three frames side by side. The clip keeps one third of it:
            // countdown 0..29 shows frame 0, 30..59 frame 1, and 60..89 frame 2.
            graphics.setClip(((240 - countdown2Image.getWidth()) >> 1) + (countdown / 30) * countdown2Image.getWidth() / 3,
                    (320 - countdown2Image.getHeight()) >> 1,
                    countdown2Image.getWidth() / 3,
                    countdown2Image.getHeight());
            graphics.drawImage(countdown2Image, (240 - countdown2Image.getWidth()) >> 1,
                    (320 - countdown2Image.getHeight()) >> 1, 0);
            graphics.setClip(0, 0, 240, 320);
        }

        drawHud(graphics);

        if (firstEntry) {
            fillRectColor(0, 0, 240, 320, bgColor, graphics);
            // messageTimer is passed as the title's x position.
            drawStyledText(graphics, titleText, messageTimer, (320 - font.charWidth('学')) >> 1,
                    0xff0000, 0, font);

            if (message != null && distance <= 200 && isBlinkOn()) {
                drawStyledText(graphics, message, (240 - font.stringWidth(message)) >> 1,
                        (320 - font.charWidth('学')) >> 1, 0, 0x00ff00, font);
            }
            if (distance > 200) {
                graphics.setColor(0);
                drawWrappedText(graphics, eventTitles[eventIndex],
                        (240 - 10 * font.charWidth('障')) >> 1, 64, 10, 20);
            }

            if (backImage == null) {
                backImage = loadImage("t.png");
            }
            graphics.drawImage(bottomButtonImage, 240 - bottomButtonImage.getWidth(),
                    300 - ((bottomButtonImage.getHeight() - arrowBackImage.getHeight() / 18) >> 1) - 20, 0);
            graphics.drawImage(backImage, 240 - bottomButtonImage.getWidth() +
                    ((bottomButtonImage.getWidth() - (arrowBackImage.getWidth() >> 1)) >> 1), 280, 0);

            // An exitCode of -7 leaves the tutorial. It clears purchases and hits, restores car
            // 0's fuel and durability, sets money to 10000 and switches to state 2. The return
            // skips the rest of the tutorial drawing.
            if (exitCode == -7) {
                firstEntry = false;
                clearFlags();
                curB = carFuel[0];
                brakeRate = carDurability[0];
                cursorIndex = 0;
                playMusic(1);
                money = 10000;
                needsReset = false;
                bombActive = false;
                paused = false;
                firstEntry = false;
                resetRace();
                changeState(2);
                return;
            }
        } else {
            if (showCountdown) {
                fillRectColor(0, 0, 240, 320, bgColor, graphics);
                graphics.setColor(0xffffff);
                drawWrappedText(graphics, countdownText,
                        (240 - 10 * font.charWidth('障')) >> 1, 64, 10, 20);
                // The three counters are zeroed on every frame that shows the countdown page.
                countA = 0;
                countB = 0;
                countC = 0;
                return;
            }

            if (paused) {
                fillRectColor(0, 0, 240, 320, bgColor, graphics);
                drawStyledText(graphics, practiceText, messageTimer, (320 - font.charWidth('学')) >> 1,
                        0xff0000, 0, font);
                graphics.setColor(0xffffff);
                // Before the start countdown reaches 90, the practice page shows only the hint
                // text.
                if (countdown != 90) {
                    drawWrappedText(graphics, practiceHint,
                            (240 - 10 * font.charWidth('障')) >> 1, 240, 10, 20);
                    return;
                }
                if (boosting) {
                    drawWrappedText(graphics, boostText,
                            (240 - 10 * font.charWidth('障')) >> 1, 64, 10, 20);
                    return;
                }

                // The "press centre or 5" prompt blinks only while distance is in 100..200,
                // 550..650, 1000..1100 or 1450..1550.
                if (distance > 100 && distance <= 200) {
                    if (isBlinkOn()) {
                        drawStyledText(graphics, "请按中键或5", (240 - font.stringWidth("请按中键或5")) >> 1,
                                (320 - font.charWidth('学')) >> 1, 0, 0x00ff00, font);
                        return;
                    }
                } else if (distance > 550 && distance <= 650) {
                    if (isBlinkOn()) {
                        drawStyledText(graphics, "请按中键或5", (240 - font.stringWidth("请按中键或5")) >> 1,
                                (320 - font.charWidth('学')) >> 1, 0, 0x00ff00, font);
                        return;
                    }
                } else if (distance > 1000 && distance <= 1100) {
                    if (isBlinkOn()) {
                        drawStyledText(graphics, "请按中键或5", (240 - font.stringWidth("请按中键或5")) >> 1,
                                (320 - font.charWidth('学')) >> 1, 0, 0x00ff00, font);
                        return;
                    }
                } else {
                    if (distance <= 1450 || distance > 1550) {
                        return;
                    }
                    if (isBlinkOn()) {
                        drawStyledText(graphics, "请按中键或5", (240 - font.stringWidth("请按中键或5")) >> 1,
                                (320 - font.charWidth('学')) >> 1, 0, 0x00ff00, font);
                        return;
                    }
                }
            } else if (boosting) {
                fillRectColor(0, 0, 240, 320, 0x88000000, graphics);
                // Level 1 always uses panel frame 0. Frame 1, with a reason label, is used only
                // when nothing was bought and bumpCenter is off. labels[0] covers empty fuel and
                // labels[1] covers exhausted brakes.
                if (level == 1) {
                    drawTile(graphics, panelImage, 1, 2, 0, (240 - panelImage.getWidth()) >> 1, 80);
                } else if (!boughtItemA && !boughtItemB && !boughtItemC && !boughtItemD && !bumpCenter) {
                    if (curB <= 0) {
                        drawTile(graphics, panelImage, 1, 2, 1, (240 - panelImage.getWidth()) >> 1, 80);
                        drawStyledText(graphics, labels[0], (240 - font.stringWidth(labels[0])) >> 1,
                                80 + panelImage.getHeight() / 2 + 3, 0xff0000, 0, font);
                    } else if (brakeRate <= 0) {
                        drawTile(graphics, panelImage, 1, 2, 1, (240 - panelImage.getWidth()) >> 1, 80);
                        drawStyledText(graphics, labels[1], (240 - font.stringWidth(labels[1])) >> 1,
                                80 + panelImage.getHeight() / 2 + 3, 0xff0000, 0, font);
                    } else {
                        drawTile(graphics, panelImage, 1, 2, 1, (240 - panelImage.getWidth()) >> 1, 80);
                    }
                } else {
                    drawTile(graphics, panelImage, 1, 2, 0, (240 - panelImage.getWidth()) >> 1, 80);
                }

                if (boughtItemD) {
                    drawStyledText(graphics, killCountLabel + Integer.toString(killCount),
                            (240 - font.stringWidth(killCountLabel + Integer.toString(killCount))) >> 1,
                            160, -1, 0xff0000, font);
                    // bestIndex must be 0..4 to index bestKills.
                    drawStyledText(graphics, bestKillLabel + Integer.toString(bestKills[bestIndex]),
                            (240 - font.stringWidth(bestKillLabel + Integer.toString(bestKills[bestIndex]))) >> 1,
                            180, -1, 0xff0000, font);
                    if (newRecord) {
                        drawStyledText(graphics, recordLabel, (240 - font.stringWidth(recordLabel)) >> 1,
                                200, -1, 0xff0000, font);
                    }
                }

                if (bottomButtonImage == null) {
                    bottomButtonImage = loadImage("combg.png");
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(bottomButtonImage, 240 - bottomButtonImage.getWidth(),
                        300 - ((bottomButtonImage.getHeight() - arrowBackImage.getHeight() / 18) >> 1), 0);
                drawLabel(graphics, "返回", 240 - bottomButtonImage.getWidth() +
                        ((bottomButtonImage.getWidth() - (arrowBackImage.getWidth() >> 1)) >> 1), 300);
            }
        }
    }

    private void clearFlags() {
        // hit is indexed by carBought's length, so it must be at least as long.
        for (int i = 0; i < carBought.length; i++) {
            carBought[i] = false;
            hit[i] = false;
        }
    }

    // Stores the value that belongs to the current car mode in result and returns it
    private int pickValue(int mode1Value, int mode2Value, int mode3Value, int mode4Value, int mode5Value, int spare) {
        // Mode 6 always gives 100. A mode outside 1..6 leaves result unchanged and returns the
        // value from an earlier call.
        switch (mode) {
            case 1:
                result = mode1Value;
                break;
            case 2:
                result = mode2Value;
                break;
            case 3:
                result = mode3Value;
                break;
            case 4:
                result = mode4Value;
                break;
            case 5:
                result = mode5Value;
                break;
            case 6:
                result = 100;
                break;
        }
        return result;
    }

    private void loadStage(int level) {
        carFrame = 0;
        // The start and target values come from the same tables, so a stage begins with both
        // equal.
        carImage = loadImage(new StringBuffer().append("che").append(level).append(".png").toString());
        targetX = carSpeeds[level];
        targetY = carTopSpeeds[level];
        startX = carSpeeds[level];
        startY = carTopSpeeds[level];
        mode = carLevelTable[level];
        boostValue = carAccelTable[level];
        gearCount = carSpeedTable[level];
        gripLevel = carFuel[level];
        maxA = carDurability[level];
        do {
            // >>> 1 makes the value non-negative, so % 4 yields a rival index of 0..3. The loop
            // repeats until it differs from selectedCar.
            carIndex2 = (random.nextInt() >>> 1) % 4;
        } while (carIndex2 == selectedCar);
        initStage();
        // These are assigned after initStage(), so this car's grip and maxA replace whatever curB
        // and brakeRate held.
        curB = gripLevel;
        brakeRate = maxA;
        if (firstEntry) {
            // Only the tutorial gets the 200-tick start delay.
            delayTimer = 200;
        }
    }

    public final void run() {
        try {
            while (running) {
                lastFrameTime = System.currentTimeMillis();
                update();
                // animTick is a byte, so after 127 it wraps to -128. From then on animTick % 2 and
                // % 3 can be negative: the shake steps below can move carY up, and flame frames
                // need Math.abs.
                animTick++;
                if (screenState == 19) {
                    introTimer++;
                }
                repaint();
                serviceRepaints();
                // lastFrameTime is reused to hold how long this frame took. serviceRepaints()
                // blocks until paint finishes, so this covers both update and drawing.
                lastFrameTime = System.currentTimeMillis() - lastFrameTime;
                // If the frame took less than stage ms, only the remainder is slept. Otherwise a
                // fixed 80 ms pause follows. With stage at 1, any frame of 1 ms or more gets the
                // 80 ms pause.
                if (lastFrameTime < stage) {
                    Thread.sleep(stage - lastFrameTime);
                    continue;
                }
                Thread.sleep(80);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    private Image background = null;
    private Font font = Font.getFont(0, 0, 8);
    private boolean running = false;
    private int stage = 1;
    private int screenState;
    private int offsetY;
    private int subState;
    private Image bottomButtonImage;
    private Image panelImage;
    private Image carImage;
    private Image bg2Image;
    private Image hillImage;
    private Image fireImage;
    private Image tileImage;
    private boolean needsReset;
    private boolean bombActive;
    private boolean boughtItemA;
    private boolean boughtItemB;
    private boolean boughtItemC;
    private boolean boughtItemD;
    private boolean bumpCenter;
    private int killCount;
    private int[] bestKills = new int[5];
    private String killCountLabel = "本次击杀数量：";
    private String bestKillLabel = "本图最高击杀记录：";
    private String recordLabel = "恭喜你！打破记录！";
    private boolean newRecord;
    private String titleText = "游戏教学";
    private String message;
    private boolean warningA;
    private boolean warningB;
    private int countA;
    private int countB;
    private int countC;
    private int startY;
    private boolean finished;
    private int roadOffsetX;
    private int eventIndex;
    private int goalDistance;
    private int bonusX;
    private int bonusY;
    private int gripLevel;
    private int maxA;
    private String[] labels;
    private Image backImage;

    private long lastFrameTime;
}
