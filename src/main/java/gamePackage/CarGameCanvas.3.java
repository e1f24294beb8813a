package gamePackage;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CarGameCanvas extends Canvas implements Runnable {

    private Image bg = null;
    private Font font = Font.getFont(0, 0, Font.SIZE_SMALL);// 用默认小字体
    private int gameState;            // 当前界面
    private int nextState;            // 过渡后要进入的界面
    private int lastGameState;        // 上一个界面
    private Image screenImage;

    // ================ 图片部分 =====================
    private Image logoTextImage;      // 字
    private Image selectImage;        // 选择小箭头
    private Image frameImage;         // 菜单大框
    private Image backgroundImage;    // 背景
    private Image promptImage;        // 提示信息
    private Image panelImage;
    private Image subPanelImage;
    private Image itemImage;          // 道具
    private Image itemLineImage;
    private Image titleImage;         // 主菜单
    private Image itemNameImage;
    private Image itemBuyBgImage;     // 购买背景
    private Image itemBuyImage;       // 购买左右按钮
    private Image totalBackImage;
    private Image carBgImage;         // 车的背景
    private Image mallImage;
    private Image commonBgImage;
    private Image carDetailImage;
    private Image sceneBgImage;       // 背景
    private Image distantViewImage;
    private Image fireImage;
    private Image topFrameImage;
    private Image ui1Image;
    private Image smallBarImage;
    private Image lapNumImage;
    private Image num2Image;
    private Image speedNumImage;
    private Image rankNumImage;
    private Image goldNumImage;
    private Image whiteNumImage;
    private Image ui4Image;
    private Image kmhImage;
    private Image timeRectImage;
    private Image timeNumImage;
    private Image lapImage;
    private Image hudOverlayImage;
    private Image hudMarkImage;
    private Image hudSignImage;
    private Image hudEffectImage;
    private Image countdownImage;     // 倒计时
    private Image countdownNumImage;  // 倒计时
    private Image blockImage;
    private Image rankImage;
    private Image carMallImage;
    private Image strRectImage;
    private Image grayRectImage;
    private Image closeImage;
    private Image arrowImage;         // 左右箭头
    private Image selectScreenImage2;
    private Image selectScreenImage3;
    private Image characterIntroImage;
    private Image carNameImage;
    private Image mapRectImage;
    private Image garageStrImage;     // 车库小图标
    private Image purpleSunImage;
    private Image actImage;
    private Image menuArrowImage;
    private Image cityImage;
    private Image[] bitchImages = new Image[3];
    private Image[] priceTagImages = new Image[2];
    private Image[] headImages = new Image[3];
    private Image roadImage;          // 道路
    private Image[][] carImages = new Image[5][5];
    private Image[] carImages2 = new Image[6];
    private Image[] carFrontImages = new Image[12];
    private Image[] carImages3 = new Image[5];
    private Image[] carIconImages = new Image[5]; // 路上车标
    private Image[] carImages4 = new Image[5];
    private Image[] bombImages = new Image[6];
    private Image[][] obGridImages = new Image[6][5];
    private Image[] thumbImages = new Image[6];
    private int pageStartX;
    private int pageEndX;
    private int offsetY;
    private boolean firstEntry = true;
    private boolean pause = false;
    private String buyMessage = "\u8d2d\u4e70\u6210\u529f";
    private Image[] bannerImages = new Image[3];
    private int textScroll;
    private boolean buyDone;
    private int buyButtonX;
    private int textStartY;
    private int textX;
    private byte blinkTimer;
    private int shopPanelY;
    private int panelTop;
    private int panelBottom;
    private int dialogX;
    private int dialogAltX;
    private int rowTargetX;
    private int frameTopY;
    private int rowTargetY;
    private int frameBottomY;
    private int frameX;
    private int frameMidY;
    private int frameAltX;
    private int frameHeight;
    private int carCount = 1;
    private int selectedCar;
    private int menuLevel;
    private int actionIndex;
    private int actionCount;
    private int carIndex = 2;
    private int[] carIds = new int[12];
    private int[] rowOffsets = new int[3];
    private int[] rowYs;
    private int[] lineColors;
    private int bestIndex;
    private int[] podium;
    private boolean leftHeld;
    private boolean rightHeld;
    private int countDown;            // 计时
    private int eventCode;
    private Graphics bufferGraphics;
    private int health;
    private boolean exit;
    private Image overlayImage;

    /**
     * Sets the frame, dialog and panel positions for screen n. The cases that read frameImage,
     * panelImage or other images need those images loaded first.
     */
    private void layoutScreen(int n) {
        switch (n) {
            case 1:
                pageStartX = 0;
                pageEndX = 240;
                break;
            case 2:
            case 5:
            case 13:
                // The shift binds looser than the subtraction, so this is (240 - width) / 2, which
                // centres the frame on the 240-pixel-wide screen; a 200-pixel frame gives x = 20.
                frameX = frameAltX = (240 - frameImage.getWidth() >> 1);
                // The frame image holds two halves stacked, so getHeight() / 2 is one half. The
                // bottom half is centred at the midpoint of 336 and half the image height, and the
                // top half sits one half-height above it: for a 64-pixel image, bottom = (336 +
                // 32) >> 1 = 184 and top = 152.
                frameTopY = (336 + frameImage.getHeight() / 2 >> 1) - frameImage.getHeight() / 2;
                frameBottomY = (336 + frameImage.getHeight() / 2 >> 1);
                frameMidY = 80;
                frameHeight = 256;
                dialogX = frameX;
                dialogAltX = frameAltX;

                // Screen 5 starts its panel at the fixed mid line, 80, rather than at the frame
                // top.
                if (gameState == 5) {
                    panelTop = frameMidY;
                } else {
                    panelTop = frameTopY;
                }
                panelBottom = frameBottomY;

                break;
            case 3:
                break;
            case 4:
                break;
            case 7:
                frameX = frameAltX = (240 - frameImage.getWidth() >> 1);
                frameTopY = (228 + frameImage.getHeight() / 2 >> 1) - frameImage.getHeight() / 2;
                frameBottomY = (228 + frameImage.getHeight() / 2 >> 1);
                frameMidY = 48;
                frameHeight = 180;
                dialogX = frameX;
                dialogAltX = frameAltX;
                panelTop = frameTopY;
                panelBottom = frameBottomY;
                break;
            case 8:
                //确定购买文字的位置
                offsetY = 0;
                textStartY = 240;
                // Integer division runs before the multiply: a 48-pixel message gives 12 * 5 = 60,
                // so x = (240 - 60) / 2 = 90.
                textX = 240 - font.stringWidth(buyMessage) / 4 * 5 >> 1;
                // The button x is copied from textStartY, so both are 240 here.
                buyButtonX = textStartY;
                buyDone = false;
                break;
            case 12:
                panelImage.getWidth();
                panelImage.getWidth();
                //分类精灵的位置
                shopPanelY = 120;
                rowTargetY = 240;
                rowTargetX = 240;
                // (height / 5 << 2) is four fifths of the panel height, with the division done
                // first. For a 100-pixel panel that is 80, so the frame is centred 40 pixels below
                // shopPanelY. This needs panelImage and frameImage already loaded.
                frameTopY = shopPanelY + (panelImage.getHeight() / 5 << 2) / 2 - frameImage.getHeight() / 2;
                frameBottomY = shopPanelY + (panelImage.getHeight() / 5 << 2) / 2;
                frameX = frameAltX = (240 - frameImage.getWidth() >> 1);
                frameMidY = shopPanelY - frameImage.getHeight() / 2;
                frameHeight = shopPanelY + (panelImage.getHeight() / 5 << 2);
                panelTop = frameTopY;
                panelBottom = frameBottomY;
                // When returning from screen 15, both dialog halves start at x = 240, the right
                // edge of the screen, instead of at the centred frameX.
                if (lastGameState == 15) {
                    dialogX = rowTargetX;
                    dialogAltX = rowTargetY;
                }
                break;
            case 15:
                // Every row starts one half-frame above its resting place.
                for (int i = 0; i < rowOffsets.length; i++) {
                    rowOffsets[i] = -frameImage.getHeight() / 2;
                }
                frameX = frameAltX = (240 - frameImage.getWidth() >> 1);
                frameTopY = (320 + frameImage.getHeight() / 2 >> 1) - frameImage.getHeight() / 2;
                frameBottomY = (320 + frameImage.getHeight() / 2 >> 1);
                frameMidY = 96;
                frameHeight = 224;
                dialogX = frameX;
                dialogAltX = frameAltX;
                panelTop = frameTopY;
                panelBottom = frameBottomY;
                switch (menuLevel) {
                    case 0:
                        actionCount = 0;
                        break;
                    case 1:
                        actionCount = 4;
                        //箭头的位置
                        rowYs[0] = 96 + (carFrontImages[selectedCar].getHeight() - arrowImage.getHeight() >> 1);
                        //蓝色横条的位置
                        rowYs[1] = 96 + 84;
                        // selectImage is cut into nine equal rows, and the entries are one row
                        // apart: a 180-pixel image gives y = 180, 200, 220.
                        rowYs[2] = 96 + 84 + selectImage.getHeight() / 9;
                        rowYs[3] = 96 + 84 + (selectImage.getHeight() / 9 << 1);

                        rowYs[4] = 256 + (bannerImages[menuLevel].getHeight() - arrowImage.getHeight() >> 1);
                        //确定购买文字的位置
                        offsetY = 0;
                        textStartY = 240;
                        textX = 240 - font.stringWidth(buyMessage) / 4 * 5 >> 1;
                        buyButtonX = textStartY;
                        buyDone = false;
                        break;
                    case 2:

                        actionCount = 1;

                        // The shift applies after the subtraction, so the arrow is vertically
                        // centred on the 320-pixel-high screen.
                        rowYs[0] = 320 - arrowImage.getHeight() >> 1;

                        rowYs[1] = 256 + (bannerImages[menuLevel].getHeight() - arrowImage.getHeight() >> 1);
                        break;
                    default:
                        break;
                }
                // The cursor starts on the last action, for example 4 at menu level 1.
                actionIndex = actionCount;
                break;
            case 17:
                frameX = frameAltX = (240 - frameImage.getWidth() >> 1);
                frameTopY = 0;
                frameBottomY = frameImage.getHeight() / 2;
                frameMidY = 0;
                // The result is one fifth of the space left below the frame's top half, times the
                // podium entry. For a 132-pixel image, a 64-pixel frame and podium 3: (132 - 32) /
                // 5 * 3 = 60. podium must be set, and carIndex must be below 3.
                frameHeight = (bitchImages[carIndex].getHeight() - frameImage.getHeight() / 2) / 5 * podium[carIndex];
                dialogX = frameX;
                dialogAltX = frameAltX;
                panelTop = frameMidY;
                panelBottom = frameBottomY;
                break;
            default:
                break;
        }
    }

    /**
     * State 6 is the transition screen. The requested screen waits in nextState, and lastGameState
     * keeps the screen shown before the transition.
     */
    private void changeState(int newState) {
        lastGameState = gameState;
        gameState = 6;
        nextState = newState;
    }

    /**
     * Sets every slot to null. The array itself must be non-null.
     */
    private static void clearImages(Image[] images) {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }

    /**
     * Every image field nulled below is reloaded by the branch for idx. menuArrowImage,
     * bannerImages, carDetailImage and, except for idx 12, frameImage and headImages survive a
     * screen change. The null checks on the cleared fields therefore always load, while those on
     * the surviving fields avoid reloading.
     */
    private void loadScreenImages(int idx) {
        cityImage = null;
        actImage = null;
        purpleSunImage = null;
        garageStrImage = null;
        mapRectImage = null;
        carNameImage = null;
        characterIntroImage = null;
        selectScreenImage3 = null;
        selectScreenImage2 = null;
        arrowImage = null;
        closeImage = null;
        grayRectImage = null;
        strRectImage = null;
        carMallImage = null;
        rankImage = null;
        blockImage = null;
        countdownNumImage = null;
        countdownImage = null;
        hudEffectImage = null;
        hudSignImage = null;
        hudMarkImage = null;
        hudOverlayImage = null;
        lapImage = null;
        timeNumImage = null;
        timeRectImage = null;
        kmhImage = null;
        ui4Image = null;
        whiteNumImage = null;
        goldNumImage = null;
        rankNumImage = null;
        speedNumImage = null;
        num2Image = null;
        lapNumImage = null;
        smallBarImage = null;
        ui1Image = null;
        topFrameImage = null;
        fireImage = null;
        distantViewImage = null;
        sceneBgImage = null;
        commonBgImage = null;
        mallImage = null;
        carBgImage = null;
        totalBackImage = null;
        itemBuyImage = null;
        itemBuyBgImage = null;
        itemNameImage = null;
        titleImage = null;
        itemLineImage = null;
        itemImage = null;
        subPanelImage = null;
        panelImage = null;
        promptImage = null;
        backgroundImage = null;
        selectImage = null;
        logoTextImage = null;
        screenImage = null;
        overlayImage = null;
        // 清理图片数组
        if (idx == 12) {
            clearImages(headImages);
            frameImage = null;
        }
        clearImages(bitchImages);
        clearImages(priceTagImages);

        if (roadImage != null) {
            roadImage = null;
        }
        clearImages(carFrontImages);
        clearImages(carImages4);
        clearImages(bombImages);
        clearImages(carImages2);
        clearImages(carIconImages);
        clearImages(carImages3);
        clearImages(thumbImages);
        // The inner length bounds the outer index. This holds only because carImages is 5 by 5, so
        // changing either size must keep them equal.
        for (int i = 0; i < carImages[0].length; i++) {
            clearImages(carImages[i]);
        }
        for (int i = 0; i < obGridImages[0].length; i++) {
            clearImages(obGridImages[i]);
        }
        // 根据当前屏幕状态加载相应图片
        switch (idx) {
            case 0:
                if (logoTextImage == null) {
                    logoTextImage = loadImage("sfkqyy.png");
                }
                if (selectImage == null) {
                    selectImage = loadImage("xz-1.png");
                }
                layoutScreen(1);
                gameState = 0;
                break;
            case 1:
                loadState();
                if (backgroundImage == null) {
                    backgroundImage = loadImage("bj0.png");
                }
                if (promptImage == null) {
                    promptImage = loadImage("aryjks.png");
                }
                gameState = 1;
                break;
            case 2: // 菜单屏幕
                if (frameImage == null) {
                    frameImage = loadImage("ganggkuan.png");
                }
                if (totalBackImage == null) {
                    totalBackImage = loadImage("totalback.png");
                }
                if (commonBgImage == null) {
                    commonBgImage = loadImage("combg.png");
                }
                if (titleImage == null) {
                    titleImage = loadImage("biaoti.png");
                }
                if (selectImage == null) {
                    selectImage = loadImage("xz-1.png");
                }
                layoutScreen(2);
                gameState = 2;
                break;
            case 3:
                if (menuArrowImage == null) {
                    menuArrowImage = loadImage("xz1.png");
                }
                if (backgroundImage == null) {
                    backgroundImage = loadImage("bj0.png");
                }
                if (panelImage == null) {
                    panelImage = loadImage("cdbg.png");
                }
                if (exit) {
                    playMusic(1);
                }
                layoutScreen(3);
                gameState = 3;
                break;
            case 4:
                if (menuArrowImage == null) {
                    menuArrowImage = loadImage("xz1.png");
                }
                if (backgroundImage == null && backgroundImage == null) {
                    backgroundImage = loadImage("bj0.png");
                }
                if (subPanelImage == null) {
                    subPanelImage = loadImage("cd1bg.png");
                }
                layoutScreen(4);
                gameState = 4;
                break;
            case 5:
                if (arrowImage == null) {
                    arrowImage = loadImage("readyArrow.png");
                }
                if (frameImage == null) {
                    frameImage = loadImage("ganggkuan.png");
                }
                if (carBgImage == null) {
                    carBgImage = loadImage("carbg.png");
                }
                if (commonBgImage == null) {
                    commonBgImage = loadImage("combg.png");
                }
                if (titleImage == null) {
                    titleImage = loadImage("biaoti.png");
                }
                if (selectImage == null) {
                    selectImage = loadImage("xz-1.png");
                }
                layoutScreen(5);
                gameState = 5;
                break;
            case 7: // 车库
                if (arrowImage == null) {
                    arrowImage = loadImage("readyArrow.png");
                }
                if (carNameImage == null) {
                    carNameImage = loadImage("carName.png");
                }
                if (frameImage == null) {
                    frameImage = loadImage("ganggkuan.png");
                }
                if (commonBgImage == null) {
                    commonBgImage = loadImage("combg.png");
                }
                if (selectImage == null) {
                    selectImage = loadImage("xz-1.png");
                }
                // The front image is loaded only for an owned car index, but the detail image
                // below is loaded for any selectedCar, which must stay below 12.
                if (selectedCar < carCount && carFrontImages[selectedCar] == null) {
                    carFrontImages[selectedCar] = loadImage("car" + carIds[selectedCar] + ".png");
                }

                // This is reloaded on every entry, with no null check.
                carDetailImage = loadImage("che" + carIds[selectedCar] + ".png");

                if (strRectImage == null) {
                    strRectImage = loadImage("strrect.png");
                }
                if (garageStrImage == null) {
                    garageStrImage = loadImage("garagestr.png");
                }
                if (lapNumImage == null) {
                    lapNumImage = loadImage("lapnum.png");
                }
                layoutScreen(7);
                gameState = 7;
                break;
            case 8: // 购物
                if (priceTagImages[0] == null) {
                    priceTagImages[0] = loadImage("shoparrow0.png");
                }
                // The second arrow image is loaded only while a left or right key is held on
                // entry.
                if ((leftHeld || rightHeld) && priceTagImages[1] == null) {
                    priceTagImages[1] = loadImage("shoparrow1.png");
                }
                if (purpleSunImage == null) {
                    purpleSunImage = loadImage("PurpleSun.png");
                }
                if (carNameImage == null) {
                    carNameImage = loadImage("carName.png");
                }
                if (strRectImage == null) {
                    strRectImage = loadImage("strrect.png");
                }
                if (commonBgImage == null) {
                    commonBgImage = loadImage("combg.png");
                }
                // This indexes by selectedCar directly, not by carIds, so selectedCar must be
                // below 6 here.
                if (carImages2[selectedCar] == null) //当前选择车的图片
                {
                    carImages2[selectedCar] = loadImage("car" + selectedCar + ".png");
                }
                if (selectImage == null) {
                    selectImage = loadImage("xz-1.png");
                }
                if (carMallImage == null) {
                    carMallImage = loadImage("Crazycarmall.png");
                }
                layoutScreen(8);
                gameState = 8;
                break;
            case 9:
                if (actImage == null) {
                    actImage = loadImage("act.png");
                }
                if (itemImage == null) {
                    itemImage = loadImage("daoju.png");
                }
                if (itemLineImage == null) {
                    itemLineImage = loadImage("itemxian.png");
                }
                if (titleImage == null) {
                    titleImage = loadImage("biaoti.png");
                }
                if (itemNameImage == null) {
                    itemNameImage = loadImage("daojuming.png");
                }
                if (itemBuyBgImage == null) {
                    itemBuyBgImage = loadImage("itemgoubg.png");
                }
                if (itemBuyImage == null) {
                    itemBuyImage = loadImage("itemgou.png");
                }
                if (totalBackImage == null) {
                    totalBackImage = loadImage("totalback.png");
                }
                if (mallImage == null) {
                    mallImage = loadImage("shangcheng.png");
                }
                if (commonBgImage == null) {
                    commonBgImage = loadImage("combg.png");
                }
                if (selectImage == null) {
                    selectImage = loadImage("xz-1.png");
                }
                if (closeImage == null) {
                    closeImage = loadImage("cha.png");
                }
                gameState = 9;
                break;
            case 10:
                if (itemNameImage == null) {
                    itemNameImage = loadImage("daojuming.png");
                }
                if (carMallImage == null) {
                    carMallImage = loadImage("Crazycarmall.png");
                }
                if (strRectImage == null) {
                    strRectImage = loadImage("strrect.png");
                }
                if (grayRectImage == null) {
                    grayRectImage = loadImage("grayRect.png");
                }
                if (itemImage == null) {
                    itemImage = loadImage("daoju.png");
                }
                if (commonBgImage == null) {
                    commonBgImage = loadImage("combg.png");
                }
                if (selectImage == null) {
                    selectImage = loadImage("xz-1.png");
                }
                if (totalBackImage == null) {
                    totalBackImage = loadImage("totalback.png");
                }
                gameState = 10;
                break;
            case 11:
                if (cityImage == null) {
                    cityImage = loadImage("city.png");
                }
                if (commonBgImage == null) {
                    commonBgImage = loadImage("combg.png");
                }
                // bestIndex must be below 5 for both the icon and the map car arrays.
                if (carIconImages[bestIndex] == null) //路上车标
                {
                    carIconImages[bestIndex] = loadImage("lu" + bestIndex + ".png");
                }
                if (carImages3[bestIndex] == null) {
                    carImages3[bestIndex] = loadImage("dt" + bestIndex + ".png");
                }
                if (selectImage == null) {
                    selectImage = loadImage("xz-1.png");
                }
                if (mapRectImage == null) {
                    mapRectImage = loadImage("maprect.png");
                }
                if (carBgImage == null) {
                    carBgImage = loadImage("carbg.png");
                }
                if (arrowImage == null) {
                    arrowImage = loadImage("readyArrow.png");
                }
                gameState = 11;
                break;
            case 12: // 比赛
                if (fireImage == null) {
                    fireImage = loadImage("fire.png");
                }
                if (commonBgImage == null) {
                    commonBgImage = loadImage("combg.png");
                }
                if (selectImage == null) {
                    selectImage = loadImage("xz-1.png");
                }
                // The countdown images are needed only while countDown is below 90.
                if (countDown < 90) // 倒计时
                {
                    if (countdownImage == null) {
                        countdownImage = loadImage("daojishi-1.png");
                    }
                    if (countdownNumImage == null) {
                        countdownNumImage = loadImage("daojishi-2.png");
                    }
                }
                if (sceneBgImage == null) {
                    // health picks the scene set for the background, distant view, trees, road and
                    // road icon, so it must be below 5 for carIconImages.
                    sceneBgImage = loadImage("bg2" + health + ".png");
                }
                if (distantViewImage == null) {
                    distantViewImage = loadImage("yj-" + health + ".png");
                }
                // Only four of the five tree slots are filled.
                for (int i = 0; i < 4; i++) {
                    if (carImages4[i] == null) {
                        carImages4[i] = loadImage("tree" + health + "_" + i + ".png");
                    }
                }

                // Scene 3 uses road01 and every other scene uses road11.
                if (health == 3) {
                    if (roadImage == null) {
                        roadImage = loadImage("road01.png");
                    }
                } else if (roadImage == null) {
                    roadImage = loadImage("road11.png");
                }
                if (topFrameImage == null) {
                    topFrameImage = loadImage("dingkuang.png");
                }
                if (ui1Image == null) {
                    ui1Image = loadImage("ui1.png");
                }
                if (smallBarImage == null) {
                    smallBarImage = loadImage("bar_small.png");
                }
                if (num2Image == null) {
                    num2Image = loadImage("num2.png");
                }
                if (speedNumImage == null) {
                    speedNumImage = loadImage("speednum.png");
                }
                if (blockImage == null) {
                    blockImage = loadImage("block.png");
                }
                if (ui4Image == null) {
                    ui4Image = loadImage("ui4.png");
                }
                if (kmhImage == null) {
                    kmhImage = loadImage("KmH.png");
                }
                if (timeRectImage == null) {
                    timeRectImage = loadImage("timerect.png");
                }
                if (timeNumImage == null) {
                    timeNumImage = loadImage("timenum.png");
                }
                if (carIconImages[health] == null) //路上车标
                {
                    carIconImages[health] = loadImage("lu" + health + ".png");
                }
                if (lapImage == null) {
                    lapImage = loadImage("lap.png");
                }
                if (lapNumImage == null) {
                    lapNumImage = loadImage("lapnum.png");
                }
                if (rankNumImage == null) {
                    rankNumImage = loadImage("thnum.png");
                }
                if (rankImage == null) {
                    rankImage = loadImage("th.png");
                }
                // eventCode must be below 6. Only column 2 of its row is loaded.
                if (obGridImages[eventCode][2] == null) //事件
                {
                    obGridImages[eventCode][2] = loadImage("ob" + eventCode + "_2.png");
                }
                // The menu images and the race layout are prepared only after the first entry and
                // while not paused. Coming back from screen 15 skips the image reloads but still
                // runs layoutScreen(12), which reads frameImage and panelImage.
                if (!firstEntry && !pause) {
                    if (lastGameState != 15) {
                        if (menuArrowImage == null) {
                            menuArrowImage = loadImage("xz1.png");
                        }
                        if (panelImage == null) {
                            panelImage = loadImage("cdbg.png");
                        }
                        if (frameImage == null) {
                            frameImage = loadImage("ganggkuan.png");
                        }
                        if (commonBgImage == null) {
                            commonBgImage = loadImage("combg.png");
                        }
                        if (selectImage == null) {
                            selectImage = loadImage("xz-1.png");
                        }
                    }
                    layoutScreen(12);
                }
                gameState = 12;
                break;
            case 13: // 关于
                if (frameImage == null) {
                    frameImage = loadImage("ganggkuan.png");
                }
                if (carBgImage == null) {
                    carBgImage = loadImage("carbg.png");
                }
                if (commonBgImage == null) {
                    commonBgImage = loadImage("combg.png");
                }
                if (titleImage == null) {
                    titleImage = loadImage("biaoti.png");
                }
                if (selectImage == null) {
                    selectImage = loadImage("xz-1.png");
                }
                prepareText(bufferGraphics, "==\u5173\u4e8e==|\u6e38\u620f\u540d\u79f0:\u98de\u8f66!\u60ca\u9b42\u6f02\u79fb(\u7cbe\u54c1)|\u793a\u4f8b\u5de5\u4f5c\u5ba4|\u5ba2\u670d\u7535\u8bdd:00000000000|\u90ae\u7bb1:service@mail.example|");
                layoutScreen(13);
                gameState = 13;
                break;
            case 15:
                // As in the garage, this reloads on every entry and reads carIds[selectedCar] even
                // when selectedCar is not below carCount.
                carDetailImage = loadImage("che" + carIds[selectedCar] + ".png");
                if (frameImage == null) {
                    frameImage = loadImage("ganggkuan.png");
                }
                // menuLevel selects both the banner slot and its file, so it must be 0, 1 or 2.
                if (bannerImages[menuLevel] == null) {
                    bannerImages[menuLevel] = loadImage("greenRect" + menuLevel + ".png");
                }
                if (arrowImage == null) {
                    arrowImage = loadImage("readyArrow.png");
                }
                if (commonBgImage == null) {
                    commonBgImage = loadImage("combg.png");
                }
                if (selectImage == null) {
                    selectImage = loadImage("xz-1.png");
                }
                // carIndex must be 0, 1 or 2 to index headImages.
                if (headImages[carIndex] == null) {
                    headImages[carIndex] = loadImage("head" + carIndex + ".png");
                }
                if (selectedCar < carCount) {
                    if (carFrontImages[selectedCar] == null) {
                        carFrontImages[selectedCar] = loadImage("car" + carIds[selectedCar] + ".png");
                    }
                    if (thumbImages[selectedCar] == null) {
                        thumbImages[selectedCar] = loadImage("toycar" + carIds[selectedCar] + ".png");
                    }
                }
                if (carImages3[bestIndex] == null) {
                    carImages3[bestIndex] = loadImage("dt" + bestIndex + ".png");
                }
                // Each menu level loads only the images its page draws; layoutScreen(15) then
                // reads the banner for the same level.
                switch (menuLevel) {
                    case 0:
                        if (characterIntroImage == null) {
                            characterIntroImage = loadImage("renwujieshao.png");
                        }
                        break;
                    case 1:
                        if (goldNumImage == null) {
                            goldNumImage = loadImage("goldnum.png");
                        }
                        if (whiteNumImage == null) {
                            whiteNumImage = loadImage("whitenum.png");
                        }
                        if (selectScreenImage2 == null) {
                            selectScreenImage2 = loadImage("xzsc-2.png");
                        }
                        if (selectScreenImage3 == null) {
                            selectScreenImage3 = loadImage("xzsc-3.png");
                        }
                        if (carNameImage == null) {
                            carNameImage = loadImage("carName.png");
                        }
                        break;
                    case 2:
                        if (cityImage == null) {
                            cityImage = loadImage("city.png");
                        }
                        if (carIconImages[bestIndex] == null) {
                            carIconImages[bestIndex] = loadImage("lu" + bestIndex + ".png");
                        }
                        if (mapRectImage == null) {
                            mapRectImage = loadImage("maprect.png");
                        }
                        break;
                    default:
                        break;
                }
                layoutScreen(15);
                gameState = 15;
                break;
            case 16:
                if (frameImage == null) {
                    frameImage = loadImage("ganggkuan.png");
                }
                if (commonBgImage == null) {
                    commonBgImage = loadImage("combg.png");
                }
                if (selectImage == null) {
                    selectImage = loadImage("xz-1.png");
                }
                if (totalBackImage == null) {
                    totalBackImage = loadImage("totalback.png");
                }
                if (bitchImages[carIndex] == null) {
                    bitchImages[carIndex] = loadImage("bitch" + carIndex + ".png");
                }
                gameState = 16;
                break;
            case 17:
                if (arrowImage == null) {
                    arrowImage = loadImage("readyArrow.png");
                }
                if (totalBackImage == null) {
                    totalBackImage = loadImage("totalback.png");
                }
                if (frameImage == null) {
                    frameImage = loadImage("ganggkuan.png");
                }
                if (commonBgImage == null) {
                    commonBgImage = loadImage("combg.png");
                }
                if (selectImage == null) {
                    selectImage = loadImage("xz-1.png");
                }
                if (bitchImages[carIndex] == null) {
                    bitchImages[carIndex] = loadImage("bitch" + carIndex + ".png");
                }
                layoutScreen(17);
                gameState = 17;
                break;
            // These states switch screen without loading any image, so they run with everything
            // cleared above.
            case 22:
                gameState = 22;
                break;
            case 23:
                gameState = 23;
                break;
            case 24:
                gameState = 24;
                break;
            case 25:
                gameState = 25;
                break;
            case 26:
                gameState = 26;
                break;
            default:
                break;
        }
        // screenImage ends up null whatever the loading steps above did to it.
        screenImage = null;
    }

    // 闪烁计时器的后半周期为显示
    private boolean isBlinkVisible() {
        // blinkTimer is a byte, so it wraps from 127 to -128 and the remainder can turn negative;
        // Math.abs keeps five of every ten ticks visible on both sides of zero, though the phase
        // can jump at the wrap (for example -128 % 10 is -8, which counts as visible).
        if (Math.abs(blinkTimer % 10) > 4) {
            return true;
        }
        return false;
    }

    private void drawInfoPanel(Graphics graphics) {
        // 7367528 is 0x706B68, the gray fill for the 39-pixel title bar starting at y = 16.
        graphics.drawImage(totalBackImage, 0, 200, 0);
        graphics.setColor(7367528);
        graphics.fillRect(0, 16, 240, 39);
        // 标题栏上下各四条渐变线
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 4; j++) {
                if (i > 0) {
                    graphics.setColor(lineColors[3 - j]);
                } else {
                    graphics.setColor(lineColors[j]);
                }
                graphics.drawLine(0, j + 16 + i * 39, 240, j + 16 + i * 39);
            }
        }
        // The title strip has four rows and frame 0 is drawn. It is centred horizontally, and
        // vertically within a 43-pixel band starting at y = 16.
        drawFrame(graphics, titleImage, 1, 4, 0, 240 - titleImage.getWidth() >> 1, 16 + (43 - (titleImage.getHeight() >> 2) >> 1));
        // -1996488705 is 0x88FFFFFF, white at about half alpha. The rectangle is inset 7 pixels on
        // each side of the frame and runs from the top half to the bottom of the lower half.
        fillAlphaRect(dialogX + 7, panelTop, frameImage.getWidth() - 14, panelBottom - panelTop + frameImage.getHeight() / 2, -1996488705, graphics);
        // The clip keeps scrolled text inside the panel; it is reset to the full 240 x 320 screen
        // right after drawing.
        graphics.setClip(0, panelTop + 8, 240, panelBottom - panelTop);
        graphics.setColor(-1);
        // The line width in characters is the frame width minus 20, divided by the width of one
        // CJK glyph. textScroll moves the text relative to panelBottom.
        drawWrappedText(graphics, infoText, dialogX + 10, panelBottom + textScroll, (frameImage.getWidth() - 20) / font.stringWidth("\u5267"), 20);
        graphics.setClip(0, 0, 240, 320);
        // The frame halves are drawn after the text, so they cover its edges at the top and bottom
        // of the panel.
        drawFrame(graphics, frameImage, 1, 2, 0, dialogX, panelTop);
        drawFrame(graphics, frameImage, 1, 2, 1, dialogAltX, panelBottom);
    }
}
