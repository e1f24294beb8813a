package gamePackage;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Key events do not draw. They update flags, menu indices and screenState, and ask for a repaint
 * through needRedraw or changeState.
 */
public final class CarGameCanvas extends Canvas implements Runnable {

    /**
     * exitCode keeps the last key code even when the key is swallowed below; keyReleased replaces
     * it with KEY_RELEASE.
     */
    public final void keyPressed(int keyCode) {
        exitCode = keyCode;
        // While an alert is up, every key is consumed. Only the select group closes it, and music
        // restarts only if exitConfirmed was set by the select keys in state 0 or -6 in state 23.
        if (alertShown) {
            if (keyCode == KEY_NUM5 || keyCode == 103 || keyCode == -5) {
                alertShown = false;
                if (exitConfirmed) {
                    playMusic(1);
                }
                return;
            }
            return;
        }
        // Keys are acted on only once fresh is set. Before that, only state 2 takes a key, and
        // that first key also sets fresh.
        if (fresh) {
            switch (screenState) {
                case 0: // '\0'
                    switch (keyCode) {
                        case -6: // -6
                        case -5: // -5
                        case KEY_NUM5: // 53
                        case 103: // 'g'
                            exitConfirmed = true;
                            // returnState picks where this prompt goes back to: 3 and 12 are kept,
                            // and anything else falls back to 1. Race state 12 gets track 2; the
                            // others get track 1.
                            if (returnState == 3) {
                                playMusic(1);
                                changeState(3);
                            } else if (returnState == 12) {
                                playMusic(2);
                                changeState(12);
                            } else {
                                playMusic(1);
                                changeState(1);
                            }
                            break;

                        case -7: // -7
                            // Same return targets as the select keys, but music is stopped and
                            // exitConfirmed is cleared, which the alert path checks before playing
                            // music.
                            exitConfirmed = false;
                            stopMusic();
                            if (returnState == 3) {
                                changeState(3);
                            } else if (returnState == 12) {
                                changeState(12);
                            } else {
                                changeState(1);
                            }
                            break;
                    }
                    break;

                case 1: // '\001'
                    // Leaves only once pageEndX has reached 0; earlier presses are ignored.
                    if (pageEndX == 0) {
                        changeState(3);
                    }
                    break;

                case 2: // '\002'
                    handleSelectKey(keyCode);
                    break;

                case 3: // '\003'
                    switch (keyCode) {
                        case -2: // -2
                        case KEY_NUM8: // 56
                        case 98: // 'b'
                            // Wraps over 0..menuMax inclusive, so there are menuMax + 1 entries.
                            menuIndex = ++menuIndex <= menuMax ? menuIndex : 0;
                            break;

                        case -1: // -1
                        case KEY_NUM2: // 50
                        case 116: // 't'
                            menuIndex = --menuIndex >= 0 ? menuIndex : menuMax;
                            break;

                        case -6: // -6
                        case -5: // -5
                        case KEY_NUM5: // 53
                        case 103: // 'g'
                            if (winLoseImage == null) {
                                winLoseImage = loadImage("winlose.png");
                            }
                            needRedraw = true;
                            break;
                    }
                    break;

                case 4: // '\004'
                    switch (keyCode) {
                        case -2: // -2
                        case KEY_NUM8: // 56
                        case 98: // 'b'
                            menuIndex = ++menuIndex <= menuMax ? menuIndex : 0;
                            break;

                        case -1: // -1
                        case KEY_NUM2: // 50
                        case 116: // 't'
                            menuIndex = --menuIndex >= 0 ? menuIndex : menuMax;
                            break;

                        case -6: // -6
                        case -5: // -5
                        case KEY_NUM5: // 53
                        case 103: // 'g'
                            prepareRace();
                            if (selectedCar < carCount) {
                                // Stats are read through carIds, which maps a garage slot to a car
                                // type. Slots at or past carCount hold no car and are skipped.
                                targetX = carSpeeds[carIds[selectedCar]];
                                targetY = carTopSpeeds[carIds[selectedCar]];
                                startX = carSpeeds[carIds[selectedCar]];
                                startY = carTopSpeeds[carIds[selectedCar]];
                                mode = carLevelTable[carIds[selectedCar]];
                                boostValue = carAccelTable[carIds[selectedCar]];
                                gearCount = carSpeedTable[carIds[selectedCar]];
                                gripLevel = carFuel[carIds[selectedCar]];
                                maxA = carDurability[carIds[selectedCar]];
                                // pick a rival car different from the player's
                                do {
                                    // The unsigned shift clears the sign bit, so the remainder is
                                    // 0..4. The compare is against the slot index selectedCar; if
                                    // that is 5 or more, the first draw always passes.
                                    carIndex2 = (random.nextInt() >>> 1) % 5;
                                } while (carIndex2 == selectedCar);
                                // mode comes from carLevelTable and must be at least 1 to be a
                                // valid row index. filledCount is not cleared here, so it adds to
                                // whatever count it already holds.
                                for (int i = 0; i < hit.length; i++) {
                                    hit[i] = cellVisited[mode - 1][i];
                                    if (hit[i]) {
                                        filledCount++;
                                    }
                                }
                                // With mode 5 and 2 cells already hit, this gives countLabel
                                // followed by "3/5".
                                countText = (new StringBuffer()).append(countLabel).append((new Integer(mode - filledCount)).
                                                                         toString()).append("/").append((new Integer(mode)).toString()).toString();
                            }
                            resetRace();
                            if (menuIndex == 0) {
                                menuLevel = 0;
                            } else {
                                menuLevel = 1;
                            }
                            needRedraw = true;
                            break;
                    }
                    break;

                case 5: // '\005'
                    switch (keyCode) {
                        case -4: // -4
                        case KEY_NUM6: // 54
                        case 104: // 'h'
                            // Unlike menuIndex, this wraps over 0..menuItems.length inclusive, one
                            // more position than there are items.
                            menuSelect = ++menuSelect <= menuItems.length ? menuSelect : 0;
                            break;

                        case -3: // -3
                        case KEY_NUM4: // 52
                        case 102: // 'f'
                            menuSelect = --menuSelect >= 0 ? menuSelect : menuItems.length ;
                            break;
                        case -7: // -7
                            needRedraw = true;
                            break;
                        case -2: // -2
                        case KEY_NUM8: // 56
                        case 98: // 'b'
                            // listOffset moves in steps of 20 between -160 and 0, giving nine
                            // positions.
                            if (listOffset > -160) {
                                listOffset -= 20;
                            }
                            break;

                        case -1: // -1
                        case KEY_NUM2: // 50
                        case 116: // 't'
                            if (listOffset < 0) {
                                listOffset += 20;
                            }
                            break;
                    }
                    break;

                case 7: // '\007'
                    handleSlotKey(keyCode);
                    break;
                case 8: // '\b'
                    switch (keyCode) {
                        case -7: // -7
                            // previousCar remembers the car on show before the cancel car is
                            // restored.
                            previousCar = selectedCar;
                            selectedCar = cancelCar;
                            changeState(7);
                            break;

                        case -6: // -6
                        case -5: // -5
                        case KEY_NUM5: // 53
                        case 103: // 'g'
                            // The price is checked before it is subtracted, so money never goes
                            // negative here. Stats here are indexed by the car type itself, not
                            // through carIds.
                            if (money - carPrices[selectedCar] >= 0) {
                                buySuccess = true;
                                buyMessage = "购买成功";
                                money -= carPrices[selectedCar];
                                curB = carFuel[selectedCar];
                                brakeRate = carDurability[selectedCar];
                                // carCount stops at maxCarCount (12). Once the garage is full,
                                // each purchase overwrites the last slot.
                                carCount = ++carCount <= maxCarCount ? carCount : maxCarCount;
                                carIds[carCount - 1] = selectedCar;
                                buyDone = true;
                                // Only a successful purchase is saved; a refused one just sets the
                                // message.
                                saveState();
                            } else {
                                buySuccess = false;
                                buyDone = true;
                                buyMessage = "金额不足";
                            }
                            break;

                        case -4: // -4
                        case KEY_NUM6: // 54
                        case 104: // 'h'
                            rightHeld = true;
                            loadScreenImages(8);
                            // preload the next car's picture
                            if(selectedCar == 5){
                                if(carImages2[0] == null){
                                    carImages2[0] = loadImage("car0.png");
                                }
                            }else if(carImages2[selectedCar+1] == null){
                                carImages2[selectedCar+1] = loadImage("car" + (selectedCar + 1) + ".png");
                            }
                            break;

                        case -3: // -3
                        case KEY_NUM4: // 52
                        case 102: // 'f'
                            leftHeld = true;
                            loadScreenImages(8);
                            // preload the previous car's picture
                            if(selectedCar == 0){
                                if(carImages2[5] == null){
                                    carImages2[5] = loadImage("car5.png");
                                }
                            }else if(carImages2[selectedCar-1] == null){
                                carImages2[selectedCar-1] = loadImage("car" + (selectedCar - 1) + ".png");
                            }
                            break;
                    }
                    break;

                case 9: // '\t'
                    handleItemKey(keyCode);
                    break;

                case 10: // '\n'
                    switch (keyCode) {
                        case -2: // -2
                        case KEY_NUM8: // 56
                        case 98: // 'b'
                            // Clamps to 0..maxSlot rather than wrapping.
                            scrollFactor = ++scrollFactor <= maxSlot ? scrollFactor : maxSlot;
                            break;

                        case -1: // -1
                        case KEY_NUM2: // 50
                        case 116: // 't'
                            scrollFactor = --scrollFactor >= 0 ? scrollFactor : 0;
                            break;

                        case -6: // -6
                        case -5: // -5
                        case KEY_NUM5: // 53
                        case 103: // 'g'
                            // Entries 0 to 5 are one-time purchases at 1000 each. A repeat or
                            // unaffordable press still returns to state 9 without a message.
                            // Higher entries start the race on stage 0 instead.
                            if (carFrame < 6) {
                                System.out.println((new StringBuffer()).append("------->").append(money).toString());
                                if (!carBought[carFrame]) {
                                    if (money - 1000 >= 0) {
                                        money -= 1000;
                                        carBought[carFrame] = true;
                                        saveState();
                                    }
                                    System.out.println((new StringBuffer()).append("------->").append(money).toString());
                                }
                                changeState(9);
                            } else {
                                loadStage(0);
                                playMusic(2);
                                changeState(12);
                            }
                            break;

                        case -7: // -7
                            if (carFrame < 6) {
                                changeState(9);
                            } else {
                                changeState(4);
                            }
                            break;
                    }
                    break;

                case 11: // '\013'
                     switch (keyCode) {
                         case -4: // -4
                         case KEY_NUM6: // 54
                         case 104: // 'h'
                            // The upper bound is itemCount, except that 5 is capped to 4. For
                            // example, itemCount 3 gives four choices, 0..3.
                            bestIndex = ++bestIndex <= (itemCount == 5 ? 4 : itemCount) ? bestIndex : 0;
                            loadScreenImages(11);
                            break;

                         case -3: // -3
                         case KEY_NUM4: // 52
                         case 102: // 'f'
                             System.out.println((new StringBuffer()).append("------>").append(itemCount).toString());
                             bestIndex = --bestIndex >= 0 ? bestIndex : (itemCount == 5 ? 4 : itemCount);
                             loadScreenImages(11);
                             break;

                         case -6: // -6
                             break;

                         case -7: // -7
                            // Committing choice 2 also grants bonusX 10 and bonusY 20; every other
                            // choice clears both.
                            health = bestIndex;
                             if (health == 2) {
                                 bonusX = 10;
                                 bonusY = 20;
                             } else {
                                 bonusY = 0;
                                 bonusX = 0;
                             }
                            changeState(15);
                            break;
                     }
                     break;

                case 12: // '\f'
                    // This block has no break, so after it runs the same key still reaches the
                    // dialog and driving handling below.
                    if (bgColor == 0xff000000) {
                        if (showCountdown) {
                            changeState(9);
                            paused = true;
                            showCountdown = false;
                        } else if (paused && hasCar != 0) {
                            clearFlags();
                            curB = carFuel[0];
                            brakeRate = carDurability[0];
                            filledCount = 0;
                            playMusic(1);
                            money = 10000;
                            needsReset = false;
                            bombActive = false;
                            paused = false;
                            firstEntry = false;
                            saveState();
                            changeState(2);
                        }
                    }
                    // While the dialog is open it takes every key, so driving keys are not seen
                    // until it closes.
                    if (dialogShown) {
                        switch (keyCode) {
                            case -2: // -2
                            case KEY_NUM8: // 56
                            case 98: // 'b'
                                // Four dialog entries, 0..3, wrapping both ways.
                                secondaryMenuIndex = ++secondaryMenuIndex <= 3 ? secondaryMenuIndex : 0;
                                break;

                            case -1: // -1
                            case KEY_NUM2: // 50
                            case 116: // 't'
                                secondaryMenuIndex = --secondaryMenuIndex >= 0 ? secondaryMenuIndex : 3;
                                break;

                            case -6: // -6
                            case -5: // -5
                            case KEY_NUM5: // 53
                            case 103: // 'g'
                                needRedraw = true;
                                break;

                            case -7: // -7
                                // Closing restores the panel bounds and drops the dialog images so
                                // their memory can be reclaimed. They are reloaded when the dialog
                                // opens again; arrowBackImage is kept.
                                panelTop = frameTopY;
                                panelBottom = frameBottomY;
                                cdbgImage = null;
                                frameImage2 = null;
                                bottomButtonImage = null;
                                dialogShown = false;
                                break;
                        }
                        break;
                    }
                    if (pauseRequested) {
                        // While a pause request is pending, only -7 or -22 clear it; all other
                        // keys are ignored.
                        if (keyCode == -7 || keyCode == -22) {
                            pauseRequested = false;
                        }
                    }
                    else
                    {
                        switch (keyCode) {
                            case -4: // -4
                            case KEY_NUM6: // 54
                            case 104: // 'h'
                                // Input is locked while boosting is set. Presses made then are
                                // lost, not queued.
                                if (!boosting) {
                                    rightHeld = true;
                                }
                                break;

                            case -3: // -3
                            case KEY_NUM4: // 52
                            case 102: // 'f'
                                if (!boosting) {
                                    leftHeld = true;
                                }
                                break;

                            case -1: // -1
                            case KEY_NUM2: // 50
                            case 116: // 't'
                                if (!boosting) {
                                    // The boost cost is paid once, until boostTaken is set back to
                                    // 0. curB drops by boostValue / 5, so 30 costs 6, and values
                                    // under 5 cost nothing.
                                    if (boostTaken == 0) {
                                        boostTaken = boostValue;
                                        curB -= boostValue / 5;
                                    }
                                    accelHeld = true;
                                }
                                break;

                            case -5: // -5
                            case KEY_NUM5: // 53
                            case 103: // 'g'
                                if (!boosting) {
                                    brakeHeld = true;
                                }
                                break;

                            case -7: // -7
                                if (paused) {
                                    pauseRequested = true;
                                } else
                                if (!firstEntry && !showCountdown) {
                                    // With boosting set, this key ends the run. The race counters
                                    // reset, the item choice advances with the same wrap as state
                                    // 11, and the next screen is 17 only for menuIndex 0 on level
                                    // 1.
                                    if (boosting) {
                                        raceDistance = 0;
                                        raceTime = 0;
                                        raceScore = 0;
                                        playMusic(1);
                                        actionIndex = 0;
                                        if (menuIndex == 0) {
                                            menuLevel = 0;
                                        } else {
                                            menuLevel = 1;
                                        }
                                        bestIndex = ++bestIndex <= (itemCount == 5 ? 4 : itemCount) ? bestIndex : 0;
                                        health = bestIndex;
                                        if (health == 2) {
                                            bonusX = 10;
                                            bonusY = 20;
                                        } else {
                                            bonusX = 0;
                                            bonusY = 0;
                                        }
                                        dialogShown = false;
                                        secondaryMenuIndex = 0;
                                        if (menuIndex == 0) {
                                            if (level == 1) {
                                                changeState(17);
                                            } else {
                                                changeState(15);
                                            }
                                        } else {
                                            changeState(15);
                                        }
                                        boughtItemA = false;
                                        boughtItemB = false;
                                        boughtItemC = false;
                                        boughtItemD = false;
                                        bumpCenter = false;
                                        killCount = 0;
                                        saveState();
                                    } else {
                                        // Images load on first use and again after the dialog's
                                        // close has dropped them. A failed load stays null and is
                                        // retried on the next open.
                                        if (cdbgImage == null) {
                                            cdbgImage = loadImage("cdbg.png");
                                        }
                                        if (frameImage2 == null) {
                                            frameImage2 = loadImage("ganggkuan.png");
                                        }
                                        if (bottomButtonImage == null) {
                                            bottomButtonImage = loadImage("combg.png");
                                        }
                                        if (arrowBackImage == null) {
                                            arrowBackImage = loadImage("xz-1.png");
                                        }
                                        layoutScreen(12);
                                        dialogShown = true;
                                    }
                                }
                                break;
                        }
                    }
                    break;

                case 13: // '\r'
                    switch (keyCode) {
                        case -6: // -6
                            // Hint pages only move forward, stopping at hintStep - 1.
                            if (currentPage < hintStep - 1) {
                               currentPage += 1;
                            }
                            break;

                        case -7: // -7
                            needRedraw = true;
                            break;
                    }
                    break;

                case 15: // '\017'
                    handleMenuKey(keyCode);
                    break;

                case 16: // '\020'
                    handleConfirmKey(keyCode);
                    break;

                case 17: // '\021'
                    switch (keyCode) {
                        case -4: // -4
                        case KEY_NUM6: // 54
                        case 104: // 'h'
                            // Three choices, 0..2, wrapping both ways.
                            carIndex = ++carIndex <= 2 ? carIndex : 0;
                            loadScreenImages(17);
                            break;

                        case -3: // -3
                        case KEY_NUM4: // 52
                        case 102: // 'f'
                            carIndex = --carIndex >= 0 ? carIndex : 2;
                            loadScreenImages(17);
                            break;

                        case -7: // -7
                            needRedraw = true;
                            break;
                    }
                    break;

                case 22: // '\026'
                    if (keyCode == -6) {
                        // Progress is saved before notifyDestroyed so it survives the exit.
                        saveState();
                        running = false;
                        ((MIDlet) midlet).notifyDestroyed();
                    } else if (keyCode == -7) {
                        changeState(3);
                    }
                    break;

                case 23: // '\027'
                    if (keyCode == -6) {
                        // Either key moves on to state 24; only -6 turns music on.
                        exitConfirmed = true;
                        playMusic(3);
                        changeState(24);
                    } else if (keyCode == -7) {
                        exitConfirmed = false;
                        changeState(24);
                    }
                    break;

                case 25: // '\031'
                    if (keyCode == -6) {
                        CarMidlet.instance.openOrderPageAndExit();
                    } else if (keyCode == -7) {
                        changeState(3);
                    }
                    break;

                case 26: // '\032'
                    if (keyCode == -6) {
                        CarMidlet.instance.openOrderPageAndExit();
                    } else if (keyCode == -7) {
                        running = false;
                        ((MIDlet) midlet).notifyDestroyed();
                    }
                    break;

                case 123: // '{'
                    if (keyCode == -6) {
                        bumpCenter = false;
                        boughtItemD = false;
                        boughtItemC = false;
                        boughtItemB = false;
                        boughtItemA = false;
                        killCount = 0;
                        playMusic(1);
                        actionIndex = 0;
                        secondaryMenuIndex = 0;
                        if (menuIndex == 0) {
                            menuLevel = 0;
                        } else {
                            menuLevel = 1;
                        }
                        dialogShown = false;
                        changeState(15);
                    } else if (keyCode == -7) {
                        changeState(12);
                    }
                    break;
            }
        } else if (!fresh && screenState == 2) {
            handleSelectKey(keyCode);
            fresh = true;
        }
    }

    public final void keyReleased(int keyCode) {
        // Any release marks no key as held and lifts the brake, whatever the state.
        exitCode = KEY_RELEASE;
        brakeHeld = false;
        switch (screenState) {
            case 12: // '\f'
                // Only the race state clears held directions. leftHeld and rightHeld set in state
                // 8 are not cleared by a release. The down group has no held flag to clear.
                switch (keyCode) {
                    case -1: // -1
                    case KEY_NUM2: // 50
                    case 116: // 't'
                        accelHeld = false;
                        break;

                    case -3: // -3
                    case KEY_NUM4: // 52
                    case 102: // 'f'
                        leftHeld = false;
                        break;

                    case -2: // -2
                    case KEY_NUM8: // 56
                    case 98: // 'b'
                        break;

                    case -4: // -4
                    case KEY_NUM6: // 54
                    case 104: // 'h'
                        rightHeld = false;
                        break;

                    case -5: // -5
                    case KEY_NUM5: // 53
                    case 103: // 'g'
                        brakeHeld = false;
                        break;
                }
                break;
        }
    }

    /**
     * Returns null when the resource is missing or unreadable, so callers that cache the result
     * must test for null. The leading "/" makes the name absolute from the resource root.
     */
    private static Image loadImage(String s) {
        Image image = null;
        try {
            image = Image.createImage((new StringBuffer()).append("/").append(s).toString());
        } catch (Exception exception) {
            System.err.println((new StringBuffer()).append(s).append("--null--Exception").toString());
        }
        return image;
    }

    /**
     * The sheet is a columns x rows grid numbered row by row. For a 110-pixel-wide sheet of 11
     * columns, index 3 shifts the image 30 pixels left, so only that tile lands inside the clip.
     */
    private static void drawTile(Graphics graphics, Image image, int columns, int rows, int index, int x, int y) {
        int totalWidth = image.getWidth();
        int totalHeight = image.getHeight();
        int tileWidth = totalWidth / columns;
        int tileHeight = totalHeight / rows;
        graphics.setClip(x, y, tileWidth, tileHeight);
        graphics.drawImage(image, x - (index % columns) * totalWidth / columns, y - (index / columns) * totalHeight / rows, 0);
        // Resets the clip to a fixed 240x320 area, not to the clip that was set before the call.
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws a signed value right-aligned in five digit slots from an 11-tile strip. For example,
     * 305 skips two places and draws 3, 0 and 5 in slots 3 to 5. Slot 0 at baseX holds only the
     * minus sign, so -42 leaves a gap between the sign and its digits.
     */
    private void drawNumber(Graphics graphics, Image image, int valueToDraw, int baseX, int baseY) {
        // count the unused leading digit places of a five-digit number
        int leadingZeros = 0;
        int removeDigits = 1;
        // The units place is never tested, so zero still draws one digit. Only magnitudes up to
        // 99999 map onto digit tiles 1 to 10.
        for (int power = 10000; power > removeDigits; power /= 10) {
            if (Math.abs(valueToDraw) / power == 0) {
                leadingZeros++;
            }
        }

        // tile 0 is the minus sign, tiles 1..10 are the digits; cases fall through on purpose
        switch (leadingZeros) {
        case 0: // '\0'
               drawTile(graphics, image, 11, 1, Math.abs(valueToDraw) / 10000 + 1, baseX + image.getWidth() / 11, baseY);

        case 1: // '\001'
           drawTile(graphics, image, 11, 1, Math.abs(valueToDraw) % 10000 / 1000 + 1, baseX + ((image.getWidth() / 11) << 1), baseY);

        case 2: // '\002'
           drawTile(graphics, image, 11, 1, Math.abs(valueToDraw) % 1000 / 100 + 1, baseX + (image.getWidth() / 11) * 3, baseY);

        case 3: // '\003'
          drawTile(graphics, image, 11, 1, Math.abs(valueToDraw) % 100 / 10 + 1, baseX + ((image.getWidth() / 11) << 2), baseY);

        case 4: // '\004'
          drawTile(graphics, image, 11, 1, Math.abs(valueToDraw) % 10 + 1, baseX + (image.getWidth() / 11) * 5, baseY);
        }
        if (valueToDraw < 0) {
            drawTile(graphics, image, 11, 1, 0, baseX, baseY);
        }
    }

    /**
     * The eight one-pixel offsets draw the outline first, and the text colour is drawn last so it
     * sits on top. Anchor 0 means top-left.
     */
    private static void drawStrokedText(Graphics graphics, String s, int x, int y, int strokeColor, int textColor, Font font) {
        graphics.setFont(font);
        graphics.setColor(strokeColor);
        graphics.drawString(s, x - 1, y - 1, 0);
        graphics.drawString(s, x, y - 1, 0);
        graphics.drawString(s, x + 1, y - 1, 0);
        graphics.drawString(s, x - 1, y + 1, 0);
        graphics.drawString(s, x, y + 1, 0);
        graphics.drawString(s, x + 1, y + 1, 0);
        graphics.drawString(s, x - 1, y, 0);
        graphics.drawString(s, x + 1, y, 0);
        graphics.setColor(textColor);
        graphics.drawString(s, x, y, 0);
    }

    /**
     * Allocates width * height ints on every call, for example 76800 for 240x320. Alpha is
     * honoured, so color needs its top byte set: 0xff... is opaque and 0x80... is half
     * transparent.
     */
    private static void fillRectColor(int x, int y, int width, int height, int color, Graphics graphics) {
        int abuf[] = new int[width * height];
        for (int i = 0; i < abuf.length; i++) {
            abuf[i] = color;
        }

        graphics.drawRGB(abuf, 0, width, x, y, width, height, true);
    }

    /**
     * Wraps by character count, not pixel width. For example, 25 characters with lineLength 10
     * draw lines of 10, 10 and 5, while 20 characters draw exactly two lines of 10.
     */
    private void drawWrappedText(Graphics graphics, String text, int x, int y, int lineLength, int lineSpacing) {
        graphics.setFont(font);
        int lineCount = text.length() % lineLength != 0 ? text.length() / lineLength + 1 : text.length() / lineLength;
        // The byte counter limits this to 127 lines.
        for (byte lineIndex = 0; lineIndex < lineCount; lineIndex++) {
            int lineStart = 0 + lineIndex * lineLength;
            int charCount = lineIndex >= text.length() / lineLength ? text.length() % lineLength : lineLength;
            graphics.drawSubstring(text, lineStart, charCount, x, y + lineSpacing * lineIndex, 0);
        }
    }

    /**
     * Stored in exitCode on release; none of the handlers test for it as a key code.
     */
    private static final int KEY_RELEASE = 999;
    private Image screenImage = null;
    private CarMidlet midlet;
    private Font font = Font.getFont(0, 0, 8);
    private boolean running = false;
    private int stepCount = 1;
    private int screenState;
    private int pendingState;
    private int returnState;
    private Image panelImage;
    private Image panelImage2;
    private Image arrowBackImage;
    private Image frameImage2;
    private Image buttonImage;
    private Image cdbgImage;
    private Image bottomButtonImage;
    private Image winLoseImage;
    private Image[] carImages2 = new Image[6];
    private int pageEndX;
    /**
     * Opaque black. State 12 handles its countdown and restart keys only while bgColor holds this
     * value.
     */
    private int bgColor = 0xff000000;
    private boolean needRedraw;
    private int hasCar;
    private int level;
    private int maxSlot;
    private int scrollFactor;
    private boolean needsReset;
    private boolean bombActive;
    private boolean firstEntry = true;
    private boolean paused = false;
    private boolean showCountdown = false;
    private boolean pauseRequested = false;
    private boolean boughtItemA;
    private boolean boughtItemB;
    private boolean boughtItemC;
    private boolean boughtItemD;
    private boolean bumpCenter;
    private int killCount;
    private String buyMessage = "购买成功";
    private int menuSelect;
    private int listOffset;
    private boolean buyDone;
    private boolean buySuccess;
    private int panelTop;
    private int panelBottom;
    private int frameTopY;
    private int frameBottomY;
    private int menuIndex;
    private int secondaryMenuIndex;
    private int menuMax;
    private int carCount = 1;
    private int selectedCar;
    private int menuLevel;
    private int actionIndex;
    private int carIndex = 2;
    private int previousCar;
    private int cancelCar;
    private int carIds[] = new int[12];
    /**
     * Fixed at the 12 garage slots of carIds.
     */
    private final int maxCarCount = carIds.length;
    private int carFrame;
    private int mode;
    private int filledCount;
    private String countLabel;
    private String countText;
    private int bestIndex;
    private int itemCount;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean accelHeld;
    private boolean brakeHeld;
    private boolean boosting;
    private boolean fresh;
    private int bonusX;
    private int bonusY;
    private Random random;
    private int gearCount;
    private int raceScore;
    private int raceTime;
    private int raceDistance;
    private int startX;
    private int targetX;
    private int startY;
    private int targetY;
    private boolean carBought[];
    private boolean hit[];
    private boolean cellVisited[][];
    private boolean dialogShown;
    private int carIndex2;
    private int boostTaken;
    private int boostValue;
    private int carPrices[];
    private int carSpeeds[];
    private int carTopSpeeds[];
    private int carAccelTable[];
    private int carSpeedTable[];
    private int carFuel[];
    private int carDurability[];
    private int carLevelTable[];
    private int curB;
    private int gripLevel;
    private int brakeRate;
    private int maxA;
    private int money;
    private int health;
    private boolean exitConfirmed;
    private boolean alertShown;
    private int exitCode;
    private int currentPage;
    private int hintStep;
}
