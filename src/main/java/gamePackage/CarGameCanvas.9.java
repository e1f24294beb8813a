package gamePackage;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Canvas that also runs as a Runnable; updateFrame advances one frame of whichever screen
 * screenState selects. Most screens animate a frame that closes by moving top down and bottom up,
 * or opens by moving them apart, and they switch screens only when the close finishes.
 */
public  final class CarGameCanvas extends Canvas implements Runnable {

    private Image background = null;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private boolean running = false;

    private int stage = 1;

    private int screenState, nextScreen, menuLevel;

    private Image panelImage, carImage, tileImage, alertImageLeft, alertImageRight, bombImage,
    countdown1Image, countdown2Image;
    private Image[] priceTagImages = new Image[2], headImages = new Image[3], carImages2 = new Image[6],
        carImages4 = new Image[5];
    private Image[] bombImages = new Image[6];
    private Image[][] obGridImages = new Image[6][5];
    private int pageStartX, pageEndX; // 页面滑动
    private int bgColor = 0xFF000000;
    private boolean needRedraw;

    private int menuState, lapCount, level, itemIndex, menuOffset;

    private boolean needsReset, bombActive, slowed;

    private boolean firstEntry = true, paused = false, showCountdown = false, pauseRequested = false;

    private boolean boughtItemA, boughtItemB, boughtItemC;

    private boolean boughtItemD, bumpCenter;

    private int messageTimer = 240;

    private int killCount;

    private int[] bestKills = new int[5];

    private boolean newRecord;

    private String titleText = "\u6e38\u620f\u6559\u5b66";
    private String buyMessage = "\u8d2d\u4e70\u6210\u529f";
    private String message;

    private int scrollOffset;

    private boolean hasSave, gameLoaded, buyDone, buySuccess;

    private int buyButtonX, buyFrames, buyStartX, buyEndX;

    private byte animTick;

    private int top, bottom, menuX, menuX2, frameTopY, frameBottomY, menuTargetX, frameMidY, offsetX, frameHeight;

    private int step = 10; //步长

    private int menuIndex, secondaryMenuIndex, selectedCar, pickedCar, subMenuIndex;

    private int carIndex = 2;

    private int[] pressCounts = new int[3];

    private int partTotal, partCount;

    private String progressLabel, progressText;

    private int trackIndex, unlockedTrack;

    private int[] carProgress;

    private int lastTrack, carX, carY;

    private boolean leftPressed, rightPressed, upPressed, firePressed;

    private boolean hintPending, showHint, speedBurst, moneyEvent, warningA, braking, leftHeld, rightHeld,
            showAlert, fuelEvent, warningB, boostActive, accelerating, durabilityEvent, showCone;

    private boolean overSpeed, underSpeed, boosting, useDefaultValues;

    private Random rand;

    private int roadY1, roadY2, roadScale1, roadScale2;

    private int[] offsets;

    private int speedLevel, velocity, hitSteering, gearCount, distance, countdown, countA, countB, countC,
            movingRight, speedFloor, baseSpeedFloor, speedCeiling, baseSpeedCeiling;

    private boolean[] carBought;
    private boolean[] hit;

    private boolean driftMode, obstacleActive, dialogShown;

    private int midX, rivalLane, delayTimer, hitY, roll, goalDistance, curDistance;

    private int carTimer, roadMarkY1, roadMarkY2, bonus, effectTimer, eventTimer, bombTimer, laneStep;

    private int[] carPrices, carSpeeds, carTopSpeeds, carAccelTable, carPowers, carFuel, carDurability, racerCount;

    private int lateralOffset, fuel, maxFuel, durability, maxDurability;

    private int speed, maxSpeed, accel, gHit, capacity, perf, money, balance, cost;

    private int obstacleX;

    private int courseType, crashCount;

    private boolean alertShown;

    private int[] scoreBoard;

    /**
     * Per-frame logic. Nothing moves while alertShown is set. State 0 and any unlisted state
     * return without changes.
     */
    private void updateFrame() // 场景逻辑
    {
        if (false == alertShown) {
            switch (screenState) {
            case 0:
            default:
                return;

            case 1:
                pageStartX += step;
                pageStartX = pageStartX > 240 ? 240 : pageStartX;
                if (pageStartX == 240) {
                    // Eases pageEndX toward 0 by a tenth of the remaining distance each frame, but
                    // at least 1, so integer division cannot stall below 10. From 240 the steps
                    // are 24, 21, 19, ….
                    step = pageEndX / 10 == 0 ? 1 : pageEndX / 10;
                    pageEndX -= step;
                    pageEndX = pageEndX < 0 ? 0 : pageEndX;
                    return;
                }
                break;

            case 2:
            case 5:
            case 13:
                if (needRedraw) {
                    top += 10;
                    top = top > frameTopY ? frameTopY : top;
                    bottom -= 10;
                    bottom = bottom < frameBottomY ? frameBottomY : bottom;
                    // The transition is keyed on top alone. States 5 and 13 return to state 12
                    // when menuLevel is 12, and to state 3 otherwise.
                    if (top == frameTopY) {
                        if (screenState == 2) {
                            changeState(16);
                        } else {
                            if (menuLevel == 12) {
                                changeState(12);
                            } else {
                                changeState(3);
                            }
                        }
                        needRedraw = false;
                        return;
                    }

                } else {
                    top -= 10;
                    top = top < frameMidY ? frameMidY : top;
                    bottom += 10;
                    bottom = bottom > frameHeight ? frameHeight : bottom;
                    if (top == frameMidY) {
                        // The looping scroll starts only once the frame is fully open, and wraps
                        // from below -350 back to 0.
                        scrollOffset--;
                        scrollOffset = scrollOffset < -350 ? 0 : scrollOffset;
                        return;
                    }
                    break;
                }
                break;

            case 3:
                if (needRedraw) {

                    top += 10;
                    top = top > frameTopY ? frameTopY : top;
                    bottom -= 10;
                    bottom = bottom < frameBottomY ? frameBottomY : bottom;

                    if (top == frameTopY) {
                        switch (menuIndex) {
                        case 0:
                            menuIndex = 0;
                            loadScreenImages(4);
                            break;
                        case 1:

                            changeState(25);
                            break;
                        case 2:

                            changeState(0);
                            break;
                        case 3:
                            changeState(5);
                            break;
                        case 4:

                            loadScreenImages(13);
                            break;
                        case 5:
                            changeState(22);
                            break;
                        }

                        needRedraw = false;
                        return;
                    }

                } else if (menuX == menuTargetX) {
                    top -= 10;
                    top = top < frameMidY ? frameMidY : top;
                    bottom += 10;
                    bottom = bottom > frameHeight ? frameHeight : bottom;
                    return;
                } else {
                    // Same easing as the page slide. With menuX 200 and a target of 0 the first
                    // step is 20. menuX2 moves by the same step, so both rows stay aligned, and it
                    // snaps to offsetX if it passes the target.
                    step = (menuX - menuTargetX) / 10 == 0 ? 1 : (menuX - menuTargetX) / 10;
                    menuX -= step;
                    menuX = menuX < menuTargetX ? menuTargetX : menuX;
                    menuX2 -= step;
                    menuX2 = menuX2 < menuTargetX ? offsetX : menuX2;
                    return;
                }
                break;

            case 4:
                if (needRedraw) {
                    top += 10;
                    top = top > frameTopY ? frameTopY : top;
                    bottom -= 10;
                    bottom = bottom < frameBottomY ? frameBottomY : bottom;
                    if (top == frameTopY) {
                        System.out.println("menuIndex----------->" + menuIndex);
                        switch (menuIndex) {
                        case 0: // 开始游戏

                            carIndex = pickedCar;
                            // Tutorial and loaded games go to state 15 and a saved game goes to
                            // state 16. Only a first start seeds fuel and durability from car 0
                            // and sets hasSave, so the next start takes the saved-game branch.
                            if (firstEntry) {
                                changeState(15);
                                break;
                            }

                            if (gameLoaded) {
                                changeState(15);
                                break;
                            }

                            if (hasSave) {
                                changeState(16);
                                System.out.println("22222222222");
                                break;
                            }

                            hasSave = true;
                            fuel = carFuel[0];
                            durability = carDurability[0];

                            saveState();
                            changeState(2);
                            break;

                        case 1:

                            // Options 1 and 2 do nothing until the tutorial has been played.
                            if (!firstEntry) {
                                changeState(15);
                            }
                            break;

                        case 2:

                            if (!firstEntry) {
                                changeState(15);
                            }
                            break;

                        case 3:

                            changeState(17);
                            break;

                        case 4:

                            menuIndex = 0;
                            changeState(3);
                            break;
                        }
                        needRedraw = false;
                        return;
                    }
                } else if (menuX == menuTargetX) {
                    top -= 10;
                    top = top < frameMidY ? frameMidY : top;
                    bottom += 10;
                    bottom = bottom > frameHeight ? frameHeight : bottom;
                    return;
                } else {
                    step = (menuX - menuTargetX) / 10 == 0 ? 1 : (menuX - menuTargetX) / 10;
                    menuX -= step;
                    menuX = menuX < menuTargetX ? menuTargetX : menuX;
                    menuX2 -= step;
                    menuX2 = menuX2 < menuTargetX ? offsetX : menuX2;
                    return;
                }

                break;

            case 6:
                return;

            case 7:
                if (needRedraw) {
                    top += 10;
                    top = top > frameTopY ? frameTopY : top;
                    bottom -= 10;
                    bottom = bottom < frameBottomY ? frameBottomY : bottom;

                    if (top == frameTopY) {
                        switch (menuState) {
                        case 0:
                            // Both choices save before leaving the screen.
                            saveState();
                            changeState(8);
                            break;

                        case 1:
                            saveState();
                            changeState(15);
                            break;
                        }
                        needRedraw = false;
                        return;
                    }

                } else {
                    top -= 10;
                    top = top < frameMidY ? frameMidY : top;
                    bottom += 10;
                    bottom = bottom > frameHeight ? frameHeight : bottom;
                    return;
                }
                break;

            case 8:
                // scroll to the previous car, showing random stats while sliding
                if (leftPressed) {
                    useDefaultValues = false;
                    // Carousel slide. The step is a tenth of the remaining 240 px, at least 1,
                    // starting at 24. While sliding, the stats show random values below car 5's,
                    // so every car 5 table value must be nonzero or the modulo throws.
                    step = (240 - menuOffset) / 10 == 0 ? 1 : (240 - menuOffset) / 10;
                    menuOffset += step;
                    menuOffset = menuOffset > 240 ? 240 : menuOffset;
                    speed = (rand.nextInt() >>> 1) % carSpeeds[5];
                    maxSpeed = (rand.nextInt() >>> 1) % carTopSpeeds[5];
                    accel = (rand.nextInt() >>> 1) % carAccelTable[5];
                    perf = (rand.nextInt() >>> 1) % carPowers[5];
                    capacity = (rand.nextInt() >>> 1) % carFuel[5];
                    gHit = (rand.nextInt() >>> 1) % carDurability[5];
                    cost = (rand.nextInt() >>> 1) % carPrices[5];

                    if (menuOffset == 240) {
                        // The outgoing car's image is released before the index moves. The index
                        // wraps within the six entries 0..5.
                        carImages2[selectedCar] = null;
                        selectedCar--;
                        selectedCar = selectedCar < 0 ? 5 : selectedCar;
                        speed = carSpeeds[selectedCar];
                        maxSpeed = carTopSpeeds[selectedCar];
                        accel = carAccelTable[selectedCar];
                        perf = carPowers[selectedCar];
                        capacity = carFuel[selectedCar];
                        gHit = carDurability[selectedCar];
                        cost = carPrices[selectedCar];
                        menuOffset = 0;
                        useDefaultValues = true;
                        leftPressed = false;
                        return;
                    }

                } else if (rightPressed) {
                    useDefaultValues = false;
                    // menuOffset is negative when moving right, so 240 + menuOffset is the
                    // remaining distance.
                    step = (240 + menuOffset) / 10 == 0 ? 1 : (240 + menuOffset) / 10;
                    menuOffset -= step;
                    menuOffset = menuOffset < -240 ? -240 : menuOffset;
                    speed = (rand.nextInt() >>> 1) % carSpeeds[5];
                    maxSpeed = (rand.nextInt() >>> 1) % carTopSpeeds[5];
                    accel = (rand.nextInt() >>> 1) % carAccelTable[5];
                    perf = (rand.nextInt() >>> 1) % carPowers[5];
                    capacity = (rand.nextInt() >>> 1) % carFuel[5];
                    gHit = (rand.nextInt() >>> 1) % carDurability[5];
                    cost = (rand.nextInt() >>> 1) % carPrices[5];
                    if (menuOffset == -240) {
                        carImages2[selectedCar] = null;
                        selectedCar++;
                        selectedCar = selectedCar > 5 ? 0 : selectedCar;
                        speed = carSpeeds[selectedCar];
                        maxSpeed = carTopSpeeds[selectedCar];
                        accel = carAccelTable[selectedCar];
                        perf = carPowers[selectedCar];
                        capacity = carFuel[selectedCar];
                        gHit = carDurability[selectedCar];
                        cost = carPrices[selectedCar];
                        menuOffset = 0;
                        useDefaultValues = true;
                        rightPressed = false;
                        return;
                    }

                } else if (buyDone) {
                    useDefaultValues = false;
                    if (buyFrames < 10) {
                        if (buySuccess) {
                            // Shows a random balance below money while the message slides in.
                            // money must be positive whenever buySuccess is set.
                            balance = (rand.nextInt() >>> 1) % money;
                        }

                        buyStartX = 240;
                        // Centres a box 5/4 of the text width. A 48 px message gives a 60 px box
                        // at (240 - 60) >> 1 = 90.
                        buyEndX = (240 - (font.stringWidth(buyMessage) / 4) * 5) >> 1;
                        step = (buyButtonX - buyEndX) / 10 == 0 ? 1 : (buyButtonX - buyEndX) / 10;
                        if (buyButtonX == buyEndX) {
                            // buyFrames counts frames spent at the centre. After 10 the message
                            // slides out to the left.
                            buyFrames++;
                        }
                    } else {
                        balance = money;
                        buyStartX = (240 - (font.stringWidth(buyMessage) / 4) * 5) >> 1;
                        buyEndX = -((font.stringWidth(buyMessage) / 4) * 5);
                        // The exit step grows with the distance already travelled from the centre,
                        // so the message starts at 1 px per frame and accelerates. After it has
                        // left, all buy fields reset for the next purchase.
                        step = (buyStartX - buyButtonX) / 10 == 0 ? 1 : (buyStartX - buyButtonX) / 10;
                        if (buyButtonX == buyEndX) {
                            buyFrames = 0;
                            buyStartX = 240;
                            buyEndX = (240 - (font.stringWidth(buyMessage) / 4) * 5) >> 1;
                            buyButtonX = buyStartX;
                            useDefaultValues = true;
                            buyDone = false;
                        }
                    }

                    buyButtonX -= step;
                    buyButtonX = buyButtonX < buyEndX ? buyEndX : buyButtonX;
                    return;
                } else {
                    // With no slide or purchase running, the price tag image is released each
                    // frame.
                    priceTagImages[1] = null;
                    return;
                }
                break;

            case 9:
                // itemIndex cycles through 0..30.
                itemIndex++;
                itemIndex = itemIndex > 30 ? 0 : itemIndex;
                return;

            case 10:
                return;
            case 11:
                return;

            case 12:

                // Race logic runs only with no dialog and no pause request. Otherwise this state
                // runs the in-race menu's slide and close animation below.
                if (!dialogShown && !pauseRequested) {
                    if (!firstEntry && !paused) {
                        if (showCountdown) {
                            // bgColor fades in steps of 0x03 in its top byte. 0xFF is 3 × 85, so
                            // both ends are reached exactly after 85 frames, and the != checks
                            // stop the fade there. Java int wraps past 0x7FFFFFFF, so the signed
                            // clamps beside them never cut the fade short. A step that does not
                            // divide 0xFF would skip the end value and keep cycling.
                            if (bgColor != 0xFF000000) {
                                bgColor += 0x3000000;
                                bgColor = bgColor < 0xFF000000 ? 0xFF000000 : bgColor;
                            } else {
                                bgColor = 0xFF000000;
                            }
                        }
                    } else {
                        if (boosting) {
                            if (bgColor != 0xFF000000) {
                                bgColor += 0x3000000;
                                bgColor = bgColor < 0xFF000000 ? 0xFF000000 : bgColor;
                            } else {
                                bgColor = 0xFF000000;
                            }
                        } else {
                            if (bgColor != 0x0) {
                                bgColor -= 0x3000000;
                                bgColor = bgColor > 0x0 ? 0x0 : bgColor;
                            } else {
                                bgColor = 0x0;
                            }
                        }
                        // messageTimer serves as an x position here. It moves 10 per frame early
                        // on, then eases into the position that centres titleText. A 60 px title
                        // centres at (240 - 60) >> 1 = 90.
                        if (countdown > 80) {
                            messageTimer -= 10;
                        } else {
                            step = (messageTimer - ((240 - font.stringWidth(titleText)) >> 1)) / 10 == 0 ? 1
                                    : (messageTimer - ((240 - font.stringWidth(titleText)) >> 1)) / 10;
                            messageTimer -= step;
                            messageTimer = messageTimer < (240 - font.stringWidth(titleText)) >> 1
                                    ? (240 - font.stringWidth(titleText)) >> 1
                                    : messageTimer;
                        }
                    }

                    // countdown rises by one per frame to a cap of 90 (see the end of this block).
                    // Until it reaches 90 the car is held at velocity 0 and none of the race logic
                    // below runs.
                    if (countdown == 90) {

                        // Runs every race frame, so the countdown images stay released once the
                        // race starts.
                        countdown1Image = null;
                        countdown2Image = null;
                        System.gc();
                        // Rebuilt every race frame as 1, 1, 2, 4, 7, 11, … (each entry adds i -
                        // 1). scoreBoard must hold at least 30 entries.
                        scoreBoard[0] = 1;
                        for (int i = 1; i < 30; i++) {
                            scoreBoard[i] = scoreBoard[i - 1] + i - 1;
                        }

                        if (false == boosting) {
                            // race clock
                            countC += 2;
                            countB = (countC % 10000) / 100;
                            if (((countC % 10000) / 100) > 59) {
                                countA++;
                                countC = 0;
                            }
                            if (false == boughtItemA && false == boughtItemB && false == boughtItemC && false == firstEntry) {
                                // carTimer is the rival's position relative to the player and
                                // moves by the speed difference each frame. Past -155 or 295 it
                                // wraps to 124 or 0. At level 8 and level 1 it is pinned at the
                                // edge instead, unless boughtItemD is set.
                                if (carTimer < -155) {
                                    if (boughtItemD) {
                                        carTimer = 124;
                                    } else if (level == 8) {
                                        carTimer = -155;
                                    } else {
                                        carTimer = 124;
                                    }
                                } else if (carTimer > 295) {
                                    if (boughtItemD) {
                                        carTimer = 0;
                                    } else if (level == 1) {
                                        carTimer = 295;
                                    } else {
                                        carTimer = 0;
                                    }
                                } else {
                                    carTimer += speedLevel - racerCount[trackIndex];
                                }
                            }

                            // Fuel drains only on the newest unlocked track with menuIndex 0. It
                            // drains at 2 per frame while bonus is positive and never goes below
                            // 0. Running out of fuel or durability sets boosting, which stops the
                            // race clock and brakes the car by 10 per frame.
                            if (trackIndex == unlockedTrack && menuIndex == 0) {
                                if (bonus > 0) {
                                    fuel -= 2;
                                    fuel = fuel < 0 ? 0 : fuel;
                                } else {
                                    fuel--;
                                    fuel = fuel < 0 ? 0 : fuel;
                                }
                            }
                            if (fuel <= 0 || durability <= 0) {
                                boosting = true;
                            }
                        }

                        // 0 and 124 are the wrap targets above, so a rival re-entering gets a
                        // fresh lane in 5..12.
                        if (carTimer == 0 || carTimer == 124) {
                            rivalLane = (rand.nextInt() >>> 1) % 8 + 5;
                        }

                        // steering
                        if (leftPressed) {
                            // Steering works only after the countdown and outside the braking and
                            // accelerating effects. hitSteering grows by one per frame, capped at
                            // speedLevel. In driftMode it is capped at 5 - speedLevel instead, so
                            // faster means less turn, and at standstill it is fixed at 1.
                            if (countdown >= 90 && false == braking && false == accelerating) {
                                if (driftMode) {
                                    if (speedLevel != 0) {
                                        hitSteering = ++hitSteering > (5 - speedLevel) ? 5 - speedLevel : hitSteering;
                                    } else {
                                        hitSteering = 1;
                                    }

                                } else {
                                    hitSteering = ++hitSteering > speedLevel ? speedLevel : hitSteering;
                                }
                                // Offsets beyond ±30 on the opposite side are pinned there and
                                // cost 2 velocity per frame while the key is held.
                                if (lateralOffset >= 40) {
                                    lateralOffset = 40;
                                } else {
                                    lateralOffset += hitSteering;
                                }
                                if (lateralOffset <= -30) {
                                    lateralOffset = -30;
                                    velocity -= 2;
                                    velocity = velocity < 0 ? 0 : velocity;
                                    speedLevel = velocity / 10;
                                }
                            }
                        } else if (rightPressed) {
                            if (countdown >= 90 && false == braking && false == accelerating) {
                                if (driftMode) {
                                    if (speedLevel != 0) {
                                        hitSteering = --hitSteering < (speedLevel - 5) ? (speedLevel - 5) : hitSteering;
                                    } else {
                                        hitSteering = 1;
                                    }
                                } else {
                                    hitSteering = --hitSteering < (-speedLevel) ? (-speedLevel) : hitSteering;
                                }
                                if (lateralOffset <= -40) {
                                    lateralOffset = -40;
                                } else {
                                    lateralOffset += hitSteering;
                                }
                                if (lateralOffset >= 30) {
                                    lateralOffset = 30;
                                    velocity -= 2;
                                    velocity = velocity < 0 ? 0 : velocity;
                                    speedLevel = velocity / 10;
                                }
                            }
                        } else if (firePressed) {
                            // Fire slows by 1 per frame but not below 20, unless leftHeld or
                            // rightHeld is set.
                            if (false == leftHeld && false == rightHeld) {
                                velocity--;
                                velocity = velocity < 20 ? 20 : velocity;
                                speedLevel = velocity / 10;
                            } else {
                                movingRight--;
                                movingRight = movingRight < 0 ? 0 : movingRight;
                            }

                        } else {
                            // hitSteering decays one step toward 0 per frame and is added twice,
                            // once with each bound checked. A residual turn of 3 decays to 2 and
                            // moves lateralOffset by 4.
                            movingRight++;
                            movingRight = movingRight > 2 ? 2 : movingRight;
                            if (hitSteering > 0) {
                                hitSteering--;
                                hitSteering = hitSteering < 0 ? 0 : hitSteering;
                            } else if (hitSteering < 0) {
                                hitSteering++;
                                hitSteering = hitSteering > 0 ? 0 : hitSteering;
                            }

                            lateralOffset += hitSteering;
                            lateralOffset = lateralOffset > 40 ? 40 : lateralOffset;
                            lateralOffset += hitSteering;
                            lateralOffset = lateralOffset < (-40) ? -40 : lateralOffset;

                            // Inside the road, velocity below speedFloor is raised to it at once,
                            // because the decrement is followed by a clamp to the floor. At the
                            // ±40 edges the car loses 2 per frame and carY jitters by 0..2.
                            if (lateralOffset < 40 && lateralOffset > (-40)) {
                                if (boosting) {
                                    velocity -= 10;
                                    velocity = velocity < 0 ? 0 : velocity;
                                    speedLevel = velocity / 10;
                                } else if (bonus > 0) {
                                    velocity += gearCount;
                                    velocity = velocity > speedCeiling ? speedCeiling : velocity;
                                    speedLevel = velocity / 10;
                                } else {
                                    velocity--;
                                    velocity = velocity < speedFloor ? speedFloor : velocity;
                                    speedLevel = velocity / 10;
                                }
                            } else {
                                // scraping the roadside
                                velocity -= 2;
                                velocity = velocity < 0 ? 0 : velocity;
                                speedLevel = velocity / 10;
                                carY += animTick % 3;
                            }
                        }
                        // Level runs 1..8 and changes by at most one per crossing of carTimer 70.
                        // Going faster than the rival while behind 70 latches overSpeed, and the
                        // level drops once carTimer reaches 70. Going slower while past 70 latches
                        // underSpeed, and the level rises once carTimer is back to 70 or less.
                        if (false == boughtItemA && false == boughtItemB && false == boughtItemC && false == boughtItemD) {
                            if (speedLevel > racerCount[trackIndex]) {
                                if (carTimer < 70) {
                                    overSpeed = true;
                                }
                            } else if (speedLevel < racerCount[trackIndex] && carTimer > 70) {
                                underSpeed = true;
                            }

                            if (overSpeed) {
                                if (carTimer >= 70) {
                                    level--;
                                    level = level < 1 ? 1 : level;
                                    overSpeed = false;
                                }
                            } else if (underSpeed && carTimer <= 70) {
                                level++;
                                level = level > 8 ? 8 : level;
                                underSpeed = false;
                            }
                        }

                        // obstacle collision
                        if (obstacleActive) {
                            // Perspective x of the obstacle. (goalDistance - 190) >> 2 is a depth
                            // row of 0..28, so offsets needs at least 29 entries. At row 0 the
                            // road spans 80 px centred on the 240 px screen. With midX 8 (range
                            // 0..16) and lateralOffset 0, x = 80 + 80*8/16 = 120, the centre.
                            // lateralOffset / 2 * 3 divides first, so an offset of 5 shifts x by
                            // 6.
                            obstacleX = ((240 - (80 + ((goalDistance - 190) >> 2) * laneStep)) >> 1)
                                    + (80 + 8 * ((goalDistance - 190) >> 2)) * midX / 16 + lateralOffset / 2 * 3
                                    + offsets[(goalDistance - 190) / 4];

                            // The obstacle hits when its x falls inside the first third of
                            // carImage's width and its depth lies between carY and carY plus the
                            // image height.
                            if (obstacleX > carX && obstacleX < carX + carImage.getWidth() / 3 && goalDistance > carY
                                    && goalDistance < carY + carImage.getHeight()) {
                                // hitY is the obstacle kind. Its image is loaded on the first hit
                                // and kept until the obstacle is retired, when the else branch
                                // below releases it. Kinds 3, 4 and 5 share bombImage.
                                switch (hitY) {
                                case 0:
                                    if (tileImage == null) {
                                        tileImage = loadImage("ob0_5.png");
                                    }
                                    braking = true;
                                    crashCount++;
                                    // crashCount cycles through 0..3.
                                    crashCount = crashCount > 3 ? 0 : crashCount;
                                    break;

                                case 1:
                                    if (alertImageLeft == null) {
                                        alertImageLeft = loadImage("ob1_5.png");
                                    }
                                    showAlert = true;
                                    break;

                                case 2:
                                    if (alertImageRight == null) {
                                        alertImageRight = loadImage("ob3_5.png");
                                    }
                                    durabilityEvent = true;
                                    showCone = true;
                                    break;

                                case 3:
                                    if (bombImage == null) {
                                        bombImage = loadImage("Rupture.png");
                                    }
                                    warningA = true;
                                    moneyEvent = true;
                                    break;

                                case 4:
                                    if (bombImage == null) {
                                        bombImage = loadImage("Rupture.png");
                                    }
                                    fuelEvent = true;
                                    warningB = true;
                                    break;

                                case 5:
                                    if (bombImage == null) {
                                        bombImage = loadImage("Rupture.png");
                                    }
                                    showHint = true;
                                    hintPending = true;
                                    break;

                                default:
                                    break;
                                }
                            }
                        } else {
                            tileImage = null;
                            alertImageLeft = null;
                            alertImageRight = null;
                            bombImage = null;
                        }

                        // Only one effect is handled per frame, in this order of priority. Timed
                        // effects count down effectTimer or eventTimer. One-shot ones clear their
                        // own flag. Setting goalDistance to 304 moves the obstacle to the end of
                        // its travel, the same cap used when it advances.
                        if (braking) {
                            if (hit[0]) {
                                // (rand.nextInt() >>> 1) % 100 is always 0..99, so a threshold of
                                // 100 always succeeds and 0 never does. hit[n] selects the gamble
                                // outcome for obstacle kind n.
                                if ((rand.nextInt() >>> 1) % 100 < pickValue(50, 10, 20, 85, 85, 100)) {
                                    if (bonus > 0) {
                                        velocity = 110;
                                        speedLevel = velocity / 10;
                                    } else {
                                        velocity = speedCeiling;
                                        speedLevel = velocity / 10;
                                    }
                                } else {
                                    velocity = 0;
                                    speedLevel = velocity / 10;
                                    durability -= 4;
                                    durability = durability < 0 ? 0 : durability;
                                }
                            } else {
                                velocity = 0;
                                speedLevel = velocity / 10;
                            }
                            effectTimer--;
                            effectTimer = effectTimer < 0 ? 0 : effectTimer;
                            goalDistance = 304;

                            if (0 == effectTimer) {
                                braking = false;
                            }
                        } else if (showAlert) {
                            if (hit[1]) {
                                if ((rand.nextInt() >>> 1) % 100 < pickValue(5, 10, 15, 85, 85, 100)) {
                                    showAlert = false;
                                } else {
                                    showAlert = false;
                                    accelerating = true;
                                }
                            } else {
                                // Without hit[1] the speed band is pinned at 10 until effectTimer
                                // runs out, then restored. baseSpeedFloor and baseSpeedCeiling
                                // must hold the normal limits whenever this or the slowed effect
                                // runs.
                                speedCeiling = 10;
                                speedFloor = 10;
                                effectTimer--;
                                effectTimer = effectTimer < 0 ? 0 : effectTimer;
                                goalDistance = 304;
                                if (0 == effectTimer) {
                                    speedFloor = baseSpeedFloor;
                                    speedCeiling = baseSpeedCeiling;
                                    showAlert = false;
                                }
                            }
                        } else if (durabilityEvent) {
                            if (hit[2]) {
                                if ((rand.nextInt() >>> 1) % 100 < pickValue(5, 65, 65, 10, 85, 100)) {
                                    // Arms the trap: needsReset makes the next head-on rival hit
                                    // start a 29-frame bomb.
                                    needsReset = true;
                                    bombTimer = 29;
                                } else {
                                    slowed = true;
                                    speedCeiling = 10;
                                    speedFloor = 10;
                                }
                            } else {
                                durability -= 20;
                                durability = durability < 0 ? 0 : durability;
                            }
                            goalDistance = 304;
                            durabilityEvent = false;
                        } else if (moneyEvent) {
                            if (hit[3]) {
                                if ((rand.nextInt() >>> 1) % 100 < pickValue(50, 10, 20, 80, 90, 100)) {
                                    // Gain is 10 times the pickValue result (<<3 plus <<1) plus
                                    // 0..99; for example, 50 gives 500 to 599. A loss is 5 times
                                    // (<<2 plus itself) plus 0..99. money stays within 0..99999.
                                    money += 0 + ((pickValue(50, 10, 20, 80, 90, 100) << 3)
                                            + (pickValue(50, 10, 20, 80, 90, 100) << 1)) + (rand.nextInt() >>> 1) % 100;
                                    money = money > 99999 ? 99999 : money;
                                } else {
                                    money -= 0 + ((pickValue(50, 10, 20, 80, 90, 100) << 2)
                                            + pickValue(50, 10, 20, 80, 90, 100)) + (rand.nextInt() >>> 1) % 100;
                                    money = money < 0 ? 0 : money;
                                }
                            } else {
                                money += pickValue(50, 10, 20, 80, 90, 100) + (rand.nextInt() >>> 1) % 10;
                                money = money > 99999 ? 99999 : money;
                            }
                            goalDistance = 304;
                            moneyEvent = false;
                        } else if (hintPending) {
                            if (hit[5]) {
                                // Adds 1000 plus 10 times the pickValue result plus 0..99, capped
                                // at maxFuel, and starts speedBurst.
                                fuel += 1000 + ((pickValue(5, 60, 10, 15, 90, 100) << 3)
                                        + (pickValue(5, 60, 10, 15, 90, 100) << 1)) + (rand.nextInt() >>> 1) % 100;
                                fuel = fuel > maxFuel ? maxFuel : fuel;
                                speedBurst = true;
                            } else {
                                fuel += 1000;
                                fuel = fuel > maxFuel ? maxFuel : fuel;
                            }
                            goalDistance = 304;
                            hintPending = false;
                        } else if (fuelEvent) {
                            if (hit[4]) {
                                // With bonus active, the gamble either grants boostActive or
                                // halves durability and starts accelerating, which holds velocity
                                // at 0. Without bonus it can refill durability to the maximum.
                                durability++;
                                durability = durability > maxDurability ? maxDurability : durability;
                                if (bonus > 0) {
                                    if ((rand.nextInt() >>> 1) % 100 < pickValue(5, 10, 70, 15, 20, 100)) {
                                        boostActive = true;
                                    } else {
                                        durability /= 2;
                                        accelerating = true;
                                    }
                                } else if ((rand.nextInt() >>> 1) % 100 < pickValue(5, 10, 70, 15, 20, 100)) {
                                    durability = maxDurability;
                                }
                            } else {
                                durability++;
                                durability = durability > maxDurability ? maxDurability : durability;
                            }
                            goalDistance = 304;
                            fuelEvent = false;
                        } else if (speedBurst) {
                            // The burst is rerolled every frame. One failed roll ends it at once
                            // with a 20-point durability loss, so a long burst needs many
                            // successes in a row.
                            eventTimer--;
                            eventTimer = eventTimer < 0 ? 0 : eventTimer;
                            if ((rand.nextInt() >>> 1) % 100 < pickValue(5, 60, 10, 15, 90, 100)) {
                                if (bonus > 0) {
                                    velocity = 110;
                                    speedLevel = velocity / 10;
                                } else {
                                    velocity = speedCeiling;
                                    speedLevel = velocity / 10;
                                }
                            } else {
                                durability -= 20;
                                durability = durability < 0 ? 0 : durability;
                                velocity = speedFloor;
                                speedLevel = velocity / 10;
                                speedBurst = false;
                            }
                            if (0 == eventTimer) {
                                speedBurst = false;
                            }

                        } else if (boostActive) {
                            eventTimer--;
                            eventTimer = eventTimer < 0 ? 0 : eventTimer;
                            velocity = 110;
                            speedLevel = velocity / 10;
                            if (0 == eventTimer) {
                                boostActive = false;
                            }
                        } else if (accelerating) {
                            eventTimer--;
                            eventTimer = eventTimer < 0 ? 0 : eventTimer;
                            velocity = 0;
                            speedLevel = velocity / 10;
                            if (0 == eventTimer) {
                                accelerating = false;
                            }
                        } else if (slowed) {
                            eventTimer--;
                            eventTimer = eventTimer < 0 ? 0 : eventTimer;
                            speedCeiling = 10;
                            speedFloor = 10;
                            if (0 == eventTimer) {
                                speedFloor = baseSpeedFloor;
                                speedCeiling = baseSpeedCeiling;
                                slowed = false;
                            }
                        }

                        // These display flags share effectTimer and take 4 from it per frame. From
                        // 58 that is 15 frames. While braking or showAlert also run, the timer
                        // drops by 5 per frame.
                        if (showCone || warningA || warningB || showHint) {
                            effectTimer -= 4;
                            effectTimer = effectTimer < 0 ? 0 : effectTimer;
                            if (0 == effectTimer) {
                                showHint = false;
                                warningB = false;
                                warningA = false;
                                showCone = false;
                            }
                        }

                        // 爆炸计时器
                        if (bombActive) {
                            bombTimer--;
                            bombTimer = bombTimer < 0 ? 0 : bombTimer;
                            if (0 == bombTimer) {
                                clearImages(bombImages);
                                bombActive = false;
                                if (boughtItemD) {
                                    bombTimer = 29;
                                    if (false == boosting) {
                                        killCount++;
                                    }

                                } else {
                                    needsReset = false;
                                }
                            }
                        }

                        // rival car collision
                        if (carTimer > 0 && carTimer / 5 < 30) {
                            if (carTimer + 180 > carY - carImage.getHeight() && carTimer + 180 < carY + carImage.getHeight()) {
                                // Rival x = 104 + 2*rivalLane + row*(rivalLane - laneStep) +
                                // offsets[row]. A side hit pushes the rival one lane away (lanes
                                // kept within 5..12), undoes this frame's steering and costs 2
                                // durability. While slowed, a hit instead costs a quarter of
                                // durability (80 loses 20) and ends the slowdown.
                                if (104 + (rivalLane << 1) + carTimer / 5 * (rivalLane - laneStep) + offsets[carTimer / 5]
                                        + carImage.getWidth() / 3 >= carX + 20
                                        && 104 + (rivalLane << 1) + carTimer / 5 * (rivalLane - laneStep)
                                        + offsets[carTimer / 5] + carImage.getWidth() / 3
                                        <= carX + carImage.getWidth() / 6) {
                                    if (slowed) {
                                        durability -= durability >> 2;
                                        speedFloor = baseSpeedFloor;
                                        speedCeiling = baseSpeedCeiling;
                                        slowed = false;
                                    } else {
                                        lateralOffset -= hitSteering;
                                        rivalLane--;
                                        rivalLane = rivalLane < 5 ? 5 : rivalLane;
                                        durability -= 2;
                                        durability = durability < 0 ? 0 : durability;
                                    }
                                } else if (104 + (rivalLane << 1) + carTimer / 5 * (rivalLane - laneStep)
                                        + offsets[carTimer / 5] >= carX + carImage.getWidth() / 6
                                        && 104 + (rivalLane << 1) + carTimer / 5 * (rivalLane - laneStep)
                                        + offsets[carTimer / 5] <= carX + carImage.getWidth() / 3 - 20) {
                                    if (slowed) {
                                        durability -= durability >> 2;
                                        speedFloor = baseSpeedFloor;
                                        speedCeiling = baseSpeedCeiling;
                                        slowed = false;
                                    } else {
                                        lateralOffset -= hitSteering;
                                        rivalLane++;
                                        rivalLane = rivalLane > 12 ? 12 : rivalLane;
                                        durability -= 2;
                                        durability = durability < 0 ? 0 : durability;
                                    }
                                }
                            }
                            // Head-on overlap. If the rival is in the upper half of the car it
                            // either sets off an armed bomb, resetting carTimer to 140, or drops
                            // the car to velocity 20 and cancels running effect timers. If it is
                            // in the lower half the car is pushed to velocity 110.
                            if (104 + (rivalLane << 1) + carTimer / 5 * (rivalLane - laneStep) + offsets[carTimer / 5]
                                    + carImage.getWidth() / 3 >= carX + 50
                                    && 104 + (rivalLane << 1) + carTimer / 5 * (rivalLane - laneStep)
                                    + offsets[carTimer / 5] <= carX + carImage.getWidth() / 3 - 20) {
                                if (carTimer + 180 > carY - carImage.getHeight() / 2 && carTimer + 180 <= carY) {
                                    if (needsReset) {
                                        bombActive = true;
                                        carTimer = 140;
                                    } else if (slowed) {
                                        durability -= durability >> 2;
                                        speedFloor = baseSpeedFloor;
                                        speedCeiling = baseSpeedCeiling;
                                        slowed = false;
                                    } else {
                                        velocity = 20;
                                        speedLevel = velocity / 10;
                                        effectTimer = 0;
                                        eventTimer = 0;
                                        durability -= 2;
                                        durability = durability < 0 ? 0 : durability;
                                    }
                                } else if (carTimer + 180 < carY + carImage.getHeight() && carTimer + 180 >= carY) {
                                    if (slowed) {
                                        durability -= durability >> 2;
                                        speedFloor = baseSpeedFloor;
                                        speedCeiling = baseSpeedCeiling;
                                        slowed = false;
                                    } else {
                                        velocity = 110;
                                        speedLevel = velocity / 10;
                                        durability -= 2;
                                        durability = durability < 0 ? 0 : durability;
                                    }
                                }
                            }
                        }

                        // tutorial prompts
                        if (firstEntry) {
                            // Tutorial steps are keyed to exact distance values. Each prompt sets
                            // velocity to 0, and distance only advances at velocity 10 or more. So
                            // the tutorial waits at distance 30, 60, 90 or 120 until the matching
                            // key lifts velocity to speedFloor or speedCeiling. Those limits must
                            // be at least 10, or the tutorial never moves on.
                            switch (distance) {
                            case 0:

                                useDefaultValues = false;
                                break;

                            case 30:
                                useDefaultValues = true;
                                message = "\u8bf7\u6309\u5de6\u65b9\u5411\u952e\u62164";
                                velocity = 0;
                                speedLevel = velocity / 10;
                                if (leftPressed) {
                                    velocity = speedFloor;
                                    speedLevel = velocity / 10;
                                }
                                break;

                            case 35:
                                leftPressed = false;
                                useDefaultValues = false;
                                break;

                            case 60:
                                useDefaultValues = true;
                                message = "\u8bf7\u6309\u53f3\u65b9\u5411\u952e\u62166";
                                velocity = 0;
                                speedLevel = velocity / 10;
                                if (rightPressed) {
                                    velocity = speedFloor;
                                    speedLevel = velocity / 10;
                                }
                                break;

                            case 65:
                                rightPressed = false;
                                useDefaultValues = false;
                                break;

                            case 90:
                                useDefaultValues = true;
                                message = "\u8bf7\u6309\u4e0a\u65b9\u5411\u952e\u62162";
                                velocity = 0;
                                speedLevel = velocity / 10;
                                if (upPressed) {
                                    velocity = speedCeiling;
                                    speedLevel = velocity / 10;
                                }
                                break;

                            case 95:
                                upPressed = false;
                                useDefaultValues = false;
                                break;

                            case 120:
                                useDefaultValues = true;
                                message = "\u8bf7\u6309\u4e2d\u952e\u62165";
                                velocity = 0;
                                speedLevel = velocity / 10;
                                if (firePressed) {
                                    velocity = speedFloor;
                                    speedLevel = velocity / 10;
                                }
                                break;

                            case 180:
                                useDefaultValues = false;
                                lateralOffset = 0;
                                break;

                            // End of the tutorial. All six cars and all six hit flags are set, and
                            // firstEntry is cleared. progressText becomes progressLabel followed
                            // by "done/total"; for example, partTotal 10 with partCount 6 gives
                            // the label then "4/10".
                            case 1300:
                                System.out.println("00000000000000000000000000");
                                velocity = 0;
                                speedLevel = velocity / 10;
                                for (int i = 0; i < 6; i++) {
                                    carBought[i] = true;
                                    hit[i] = true;
                                }
                                partCount = 6;
                                loadStage(5);
                                firstEntry = false;
                                showCountdown = true;
                                progressText = new StringBuffer(String.valueOf(progressLabel)).append(Integer.toString(partTotal - partCount)).append("/").append(Integer.toString(partTotal)).toString();
                                break;

                            default:
                                break;
                            }
                        }

                        // Distance, bonus and all distance-keyed events advance only while
                        // velocity is at least 10 (speedLevel of 1 or more). distance runs 0..1800
                        // and then wraps to 0, so one lap is 1801 moving frames.
                        if (velocity >= 10) {
                            bonus--;
                            bonus = bonus < 0 ? 0 : bonus;
                            distance++;
                            distance = distance > 1800 ? 0 : distance;
                            // Laps are counted on the wrap to 0. When paused is set the race ends
                            // after the first lap, otherwise after the third. lapCount is then
                            // pinned at 2, so every later wrap ends the race again.
                            if (distance == 0) {
                                lapCount++;
                                if (paused) {
                                    if (lapCount > 0) {
                                        boosting = true;
                                    }
                                } else if (lapCount > 2) {
                                    dialogShown = false;
                                    boosting = true;
                                    // Only a finish at level 1 unlocks the next track, and only
                                    // when that track is not already unlocked. carProgress keeps
                                    // the unlock per car.
                                    if (level == 1 && unlockedTrack < trackIndex + 1) {
                                        unlockedTrack = trackIndex + 1;
                                        carProgress[carIndex] = unlockedTrack;
                                        lastTrack = trackIndex < lastTrack ? 4 : trackIndex;
                                    }

                                    // bestKills has five entries, so trackIndex must be 0..4.
                                    // Progress is saved only when the record improves.
                                    if (bestKills[trackIndex] < killCount) {
                                        bestKills[trackIndex] = killCount;
                                        newRecord = true;
                                        saveState();
                                    } else {
                                        newRecord = false;
                                    }
                                    lapCount = 2;
                                }
                            }

                            // An obstacle spawns whenever distance is a multiple of delayTimer,
                            // which must be nonzero. Distance 0 also counts. curDistance records
                            // the spawn point so the obstacle can be retired 114 distance units
                            // later. No obstacle is activated when boughtItemD is set or menuIndex
                            // is 1.
                            if (0 == distance % delayTimer) {
                                curDistance = distance;
                                if (false == boughtItemD && menuIndex != 1) {
                                    obstacleActive = true;
                                }
                                // pick the next obstacle
                                if (firstEntry) {
                                    // The tutorial places every obstacle in the centre lane (midX
                                    // 8 of 0..16) and cycles through kinds 0..5 in order. When
                                    // paused is set the kinds still cycle but the lane is random.
                                    // A bought item forces a single kind.
                                    midX = 8;
                                    hitY++;
                                    hitY = hitY > 5 ? 0 : hitY;
                                } else if (paused) {
                                    midX = (rand.nextInt() >>> 1) % 17;
                                    hitY++;
                                    hitY = hitY > 5 ? 0 : hitY;
                                } else {
                                    midX = (rand.nextInt() >>> 1) % 17;
                                    if (boughtItemA) {
                                        hitY = 3;
                                    } else if (boughtItemB) {
                                        hitY = 5;
                                    } else if (boughtItemC) {
                                        hitY = 4;
                                    } else {
                                        // Obstacle kind odds per course, from a roll in 0..99.
                                        // Course 0: kinds 0, 1, 2, 4 and 5 at 10% each, kind 3 at
                                        // 50%. Course 1: kinds 5 and 2 at 30% each, kinds 3, 4, 1
                                        // and 0 at 10% each. Any other courseType leaves hitY at
                                        // the previous kind.
                                        switch (courseType) {
                                        case 0:
                                            roll = (rand.nextInt() >>> 1) % 100 / 10;
                                            if (roll == 0) {
                                                hitY = 0;
                                            } else if (roll == 1) {
                                                hitY = 1;
                                            } else if (roll == 2) {
                                                hitY = 2;
                                            } else if (roll == 3) {
                                                hitY = 4;
                                            } else if (roll == 4) {
                                                hitY = 5;
                                            } else {
                                                hitY = 3;
                                            }
                                            break;

                                        case 1:
                                            roll = (rand.nextInt() >>> 1) % 100 / 10;
                                            if (roll > 6 && roll <= 9) {
                                                hitY = 5;
                                            } else if (roll > 3 && roll <= 6) {
                                                hitY = 2;
                                            } else if (roll == 3) {
                                                hitY = 3;
                                            } else if (roll == 2) {
                                                hitY = 4;
                                            } else if (roll == 1) {
                                                hitY = 1;
                                            } else if (roll == 0) {
                                                hitY = 0;
                                            }
                                            break;

                                        // Course 2: kinds 0, 1, 5 and 3 at 8% each, kind 4 at 29%
                                        // (32..60), kind 2 at the remaining 39%.
                                        case 2:
                                            roll = (rand.nextInt() >>> 1) % 100;
                                            if (roll < 8) {
                                                hitY = 0;
                                            } else if (roll > 7 && roll <= 15) {
                                                hitY = 1;
                                            } else if (roll > 15 && roll <= 23) {
                                                hitY = 5;
                                            } else if (roll > 23 && roll <= 31) {
                                                hitY = 3;
                                            } else if (roll > 31 && roll <= 60) {
                                                hitY = 4;
                                            } else {
                                                hitY = 2;
                                            }
                                            break;

                                        // Course 3 rolls 0..19, so each value is 5%. Kinds 2, 3, 4
                                        // and 5 get 5% each, kind 0 gets 40% (4..11) and kind 1
                                        // gets 40% (12..19).
                                        case 3:
                                            roll = (rand.nextInt() >>> 1) % 100 / 5;
                                            if (roll == 0) {
                                                hitY = 2;
                                            } else if (roll == 1) {
                                                hitY = 3;
                                            } else if (roll == 2) {
                                                hitY = 4;
                                            } else if (roll == 3) {
                                                hitY = 5;
                                            } else if (roll > 3 && roll <= 11) {
                                                hitY = 0;
                                            } else {
                                                hitY = 1;
                                            }
                                            break;

                                        // Course 4: kinds 4, 5 and 3 at 3% each, kinds 0 and 1 at
                                        // 30% each. Kind 2 takes the rest (roll 0 and 70..99),
                                        // which is 31%.
                                        case 4:
                                            roll = (rand.nextInt() >>> 1) % 100;
                                            if (roll > 0 && roll <= 3) {
                                                hitY = 4;
                                            } else if (roll > 3 && roll <= 6) {
                                                hitY = 5;
                                            } else if (roll > 6 && roll <= 9) {
                                                hitY = 3;
                                            } else if (roll > 9 && roll <= 39) {
                                                hitY = 0;
                                            } else if (roll > 39 && roll <= 69) {
                                                hitY = 1;
                                            } else {
                                                hitY = 2;
                                            }
                                            break;

                                        default:

                                            break;
                                        }
                                    }
                                }

                                // A new obstacle starts at depth 190, the far end of its 190..304
                                // travel. effectTimer and eventTimer are rearmed to 58 frames for
                                // whatever effect a hit starts.
                                goalDistance = 190;
                                effectTimer = 58;
                                eventTimer = 58;
                            } else if (distance == curDistance + 114) {
                                // After 114 distance units the obstacle is retired, and its cached
                                // images are released by the else branch above on the next frame.
                                for (int i = 0; i < obGridImages[0].length; i++) {
                                    clearImages(obGridImages[i]);
                                }
                                obstacleActive = false;
                            }

                            if (obstacleActive) {
                                // The obstacle moves toward the car at the player's speed and
                                // stops at 304, giving a deepest row of (304 - 190) / 4 = 28.
                                goalDistance += speedLevel;
                                goalDistance = goalDistance > 304 ? 304 : goalDistance;
                            }

                            // road pattern per course
                            if (false == bumpCenter) {
                                switch (courseType) {
                                case 0:
                                    if (firstEntry) {
                                        animateDown(100, 29, 20);
                                        break;
                                    }
                                    if (paused) {
                                        animateDown(100, 29, 60);
                                        animateDown(550, 29, 60);
                                        animateDown(1000, 29, 60);
                                        animateDown(1450, 29, 60);
                                        break;
                                    }
                                    animateDown(100, 29, 60);
                                    animateDown(420, 15, 10);
                                    animateUp(470, 15, 10);
                                    animateDown(510, 22, 70);
                                    animateUp(625, 22, 60);
                                    animateDown(730, 15, 80);
                                    animateDown(850, 15, 10);
                                    animateUp(1080, 15, 10);
                                    animateDown(1210, 29, 70);
                                    animateUp(1540, 29, 100);
                                    break;

                                case 1:
                                    animateDown(150, 15, 30);
                                    animateDown(210, 15, 30);
                                    animateDown(270, 15, 30);
                                    animateUp(330, 15, 40);
                                    animateDown(400, 15, 15);
                                    animateUp(450, 15, 15);
                                    animateDown(700, 22, 75);
                                    animateDown(1000, 22, 75);
                                    animateDown(1300, 29, 150);
                                    animateUp(1510, 29, 150);
                                    break;

                                case 2:
                                    animateUp(150, 29, 100);
                                    animateDown(500, 22, 30);
                                    animateDown(600, 22, 30);
                                    animateUp(700, 15, 20);
                                    animateDown(800, 15, 20);
                                    animateDown(850, 15, 20);
                                    animateUp(900, 29, 40);
                                    animateDown(1000, 29, 40);
                                    animateDown(1100, 15, 20);
                                    animateUp(1200, 22, 20);
                                    animateDown(1265, 22, 50);
                                    animateDown(1365, 15, 20);
                                    animateUp(1435, 22, 20);
                                    animateDown(1500, 29, 100);
                                    break;

                                case 3:
                                    animateUp(300, 29, 100);
                                    animateDown(500, 29, 100);
                                    animateDown(800, 22, 30);
                                    animateDown(875, 15, 30);
                                    animateUp(935, 15, 350);
                                    animateDown(1315, 29, 50);
                                    animateUp(1425, 22, 15);
                                    animateDown(1485, 22, 15);
                                    animateUp(1545, 22, 15);
                                    animateDown(1605, 29, 100);
                                    break;

                                case 4:
                                    animateDown(100, 22, 50);
                                    animateUp(200, 15, 30);
                                    animateDown(300, 15, 50);
                                    animateDown(800, 22, 50);
                                    animateDown(900, 15, 30);
                                    animateUp(960, 22, 60);
                                    animateDown(1070, 22, 60);
                                    animateUp(1180, 29, 50);
                                    animateDown(1290, 22, 30);
                                    animateDown(1365, 22, 30);
                                    animateDown(1440, 22, 50);
                                    animateUp(1660, 29, 80);
                                    break;

                                default:
                                    break;
                                }
                            }
                        }
                        // road scrolling
                        roadY1 += speedLevel;
                        roadY1 = roadY1 > 227 ? 150 : roadY1;
                        roadY2 += speedLevel;
                        roadY2 = roadY2 > 304 ? 150 : roadY2;
                        roadScale1 = (roadMarkY1 - 190) / 12 + 40;
                        roadScale2 = (roadY1 + 77 - 190) / 12 + 40;
                        roadMarkY1 += speedLevel;
                        roadMarkY1 = roadMarkY1 > 154 ? 190 - carImages4[3].getHeight() : roadMarkY1;
                        roadMarkY2 += speedLevel;
                        roadMarkY2 = roadMarkY2 > 154 ? 190 - carImages4[3].getHeight() : roadMarkY2;
                        return;
                    }
                    // Pre-race countdown. The car cannot move until it reaches 90.
                    countdown++;
                    countdown = countdown > 90 ? 90 : countdown;
                    velocity = 0;
                    return;

                } else if (needRedraw) {
                    top += 10;
                    top = top > frameTopY ? frameTopY : top;
                    bottom -= 10;
                    bottom = bottom < frameBottomY ? frameBottomY : bottom;
                    if (top == frameTopY) {
                        if (top == frameTopY) {
                            // secondaryMenuIndex picks the screen to enter once the in-race menu
                            // has closed.
                            switch (secondaryMenuIndex) {
                            case 0:

                                changeState(0);
                                break;
                            case 1:

                                changeState(5);
                                break;
                            case 2:

                                changeState(13);
                                break;
                            case 3:

                                screenState = 123;
                                break;
                            }
                            needRedraw = false;
                        }
                        needRedraw = false;
                        return;
                    }

                } else if (menuX == menuTargetX) {
                    top -= 10;
                    top = top < frameMidY ? frameMidY : top;
                    bottom += 10;
                    bottom = bottom > frameHeight ? frameHeight : bottom;
                    return;
                } else {
                    step = (menuX - menuTargetX) / 10 == 0 ? 1 : (menuX - menuTargetX) / 10;
                    menuX -= step;
                    menuX = menuX < menuTargetX ? menuTargetX : menuX;
                    menuX2 -= step;
                    menuX2 = menuX2 < menuTargetX ? offsetX : menuX2;
                    break;
                }
                break;

            case 15:
                switch (subMenuIndex) {
                case 0:
                    if (needRedraw) {

                        top += 10;
                        top = top > frameTopY ? frameTopY : top;
                        bottom -= 10;
                        bottom = bottom < frameBottomY ? frameBottomY : bottom;

                        if (top == frameTopY) {

                            changeState(17);

                            needRedraw = false;
                            return;
                        }
                        return;
                    }
                    // Reveals the head image 2 px per frame up to its height. carIndex must be
                    // 0..2 to index headImages.
                    pressCounts[subMenuIndex] += 2;
                    pressCounts[subMenuIndex] = pressCounts[subMenuIndex] > headImages[carIndex].getHeight()
                            ? headImages[carIndex].getHeight()
                            : pressCounts[subMenuIndex];

                    top -= 10;
                    top = top < frameMidY ? frameMidY : top;
                    bottom += 10;
                    bottom = bottom > frameHeight ? frameHeight : bottom;
                    if (top == frameMidY) {
                        scrollOffset--;
                        // The scroll wraps from below -320 back to 0.
                        scrollOffset = scrollOffset < -320 ? 0 : scrollOffset;
                        return;
                    }
                    return;

                case 1:
                    pressCounts[subMenuIndex] += 2;
                    pressCounts[subMenuIndex] = pressCounts[subMenuIndex] > headImages[carIndex].getHeight()
                            ? headImages[carIndex].getHeight()
                            : pressCounts[subMenuIndex];

                    if (buyDone) {
                        useDefaultValues = false;
                        if (buyFrames < 10) {
                            if (buySuccess) {
                                balance = (rand.nextInt() >>> 1) % money;
                            }

                            buyStartX = 240;
                            buyEndX = (240 - (font.stringWidth(buyMessage) / 4) * 5) >> 1;
                            step = (buyButtonX - buyEndX) / 10 == 0 ? 1 : (buyButtonX - buyEndX) / 10;
                            if (buyButtonX == buyEndX) {
                                buyFrames++;
                            }
                        } else {
                            balance = money;
                            buyStartX = (240 - (font.stringWidth(buyMessage) / 4) * 5) >> 1;
                            buyEndX = -((font.stringWidth(buyMessage) / 4) * 5);
                            step = (buyStartX - buyButtonX) / 10 == 0 ? 1 : (buyStartX - buyButtonX) / 10;
                            if (buyButtonX == buyEndX) {
                                buyFrames = 0;
                                buyStartX = 240;
                                buyEndX = (240 - (font.stringWidth(buyMessage) / 4) * 5) >> 1;
                                buyButtonX = buyStartX;
                                useDefaultValues = true;
                                buyDone = false;
                            }
                        }

                        buyButtonX -= step;
                        buyButtonX = buyButtonX < buyEndX ? buyEndX : buyButtonX;
                        return;
                    }
                    return;

                case 2:
                    // Entering this panel zeroes the race clock.
                    countC = 0;
                    countB = 0;
                    countA = 0;
                    pressCounts[subMenuIndex] += 2;
                    pressCounts[subMenuIndex] = pressCounts[subMenuIndex] > headImages[carIndex].getHeight()
                            ? headImages[carIndex].getHeight()
                            : pressCounts[subMenuIndex];
                    break;

                default:
                    break;
                }
                return;

            case 16:
                // Scroll wraps at -960. pressCounts[carIndex] grows to a cap of 20.
                scrollOffset--;
                scrollOffset = scrollOffset < -(960) ? 0 : scrollOffset;
                pressCounts[carIndex] += 2;
                pressCounts[carIndex] = pressCounts[carIndex] > 20 ? 20 : pressCounts[carIndex];
                return;

            case 17:
                if (needRedraw) {

                    // Only the bottom edge animates here. On close this state returns to
                    // menuLevel, except that 12 maps to state 15.
                    bottom -= 10;
                    bottom = bottom < frameBottomY ? frameBottomY : bottom;

                    if (bottom == frameBottomY) {
                        // menuLevel 12 goes to state 15 instead of 12.
                        changeState(menuLevel == 12 ? 15 : menuLevel);
                        needRedraw = false;
                        return;
                    }

                } else {
                    bottom += 10;
                    bottom = bottom > frameHeight ? frameHeight : bottom;
                    return;
                }
                break;

            }

        }

    }
}
