package gamePackage;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * A full-screen canvas that runs its own thread, started from the constructor with this class as
 * the Runnable.
 */
public final class CarGameCanvas extends Canvas implements Runnable {
    private Image cachedImage = null;
    private CarMidlet midlet;
    private boolean initialized = false;
    private int gameMode;
    private int selectedIndex;
    private int pageIndex;
    private Image splashImage;
    private int trackOffset;
    private int trackStep;
    private boolean bonusActive;
    private boolean firstRun = true;
    private boolean demoMode = false;
    private boolean bonusPending;
    private int[] itemOrder;
    private int[] itemCounts;
    private int[] menuColors;
    private String emptySlotText;
    private int slotIndex;
    private int slotCount;
    private int[] slotValues;
    private int lastSlot;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean upHeld;
    private boolean downHeld;
    private boolean crashed;
    private boolean finished;
    private boolean engineOn;
    private int[] particleValues;
    private int[] paletteColors;
    private Random random;
    private int viewWidth;
    private int viewHeight;
    private int horizonY;
    private int[] obstacleStates;
    private int playerLane;
    private int currentSpeed;
    private int distance;
    private int score;
    private int difficulty;
    private int baseSpeed;
    private boolean[] itemOwned;
    private boolean[] itemEquipped;
    private String[] itemDescriptions;
    private boolean[][] levelItemFlags;
    private boolean boosting;
    private int obstacleType;
    private int nextObstacleDelay;
    private int roadCenterX;
    private int tipItemIndex;
    private int roadBottomY;
    private int coinCount;
    private int opponentCount;
    private int damageTaken;
    private int playerX;
    private int playerY;
    private int boostTimer;
    private int fuelLevel;
    private int bonusTimer;
    private int[] opponentStates;
    private int speedStep;
    private int[] opponentY;
    private int[] opponentSpeed;
    private int[] carPrices;
    private int[] carFuel;
    private int[] carSpeeds;
    private int[] carDurability;
    private int[] carPowerLevels;
    private int[] carMaxSpeeds;
    private int[] carUpgradeCosts;
    private int[] carRepairCosts;
    private int[] carIds;
    private int[] upgradeSteps;
    private int elapsed;
    private int coins;
    private String[] gameOverReasons;
    private int gameOverReason;
    private int activeItem;
    private boolean playing;
    private int pendingState;
    private boolean interrupted;
    private Image overlayImage;
    private Font smallFont;
    private Image titleImage;
    private int[] effectValues;
    private int textSpeed;
    private int screenState;
    private String bigFontName;
    private String[] wrappedLines;
    private int textLine;
    private int textOffset;
    private int textScroll;
    private char lineBreakChar;
    private int[] stepOffsets;
    private int[] bounceOffsets;
    private static int frameDuration = 40;
    private int[][] animationFrames;
    private int animationIndex;
    private Image bufferImage;
    private Image shadowImage;

    public CarGameCanvas(CarMidlet midlet) {
        // This is a permutation of the item indices 0..5.
        itemOrder = new int[]{2, 1, 3, 5, 4, 0};
        itemCounts = new int[5];
        menuColors = new int[]{15198696, 12237496, 12237496, 5460560};
        emptySlotText = "\u7a7a\u4f4d\u6570\u91cf";
        slotIndex = 0;
        slotValues = new int[3];
        // slotCount has not been assigned yet and is still 0 here, so lastSlot starts as -1.
        lastSlot = slotCount - 1;
        engineOn = true;
        particleValues = new int[30];
        paletteColors = new int[]{15135999, 13997397, 16315295, 1843553, 8293102};
        obstacleStates = new int[30];
        difficulty = 2;
        itemOwned = new boolean[6];
        itemEquipped = new boolean[6];
        itemDescriptions = new String[]{"\u5f53\u8d5b\u8f66\u5373\u5c06\u5230\u8fbe\u6c34\u5751\u9644\u8fd1\u65f6\uff0c\u4f7f\u7528\u6b64\u9053\u5177\u6709\u51e0\u7387\u53ef\u907f\u514d\u4e00\u6b21\u88ab\u6c34\u5751\u9677\u4f4f\u5e76\u52a0\u901f\uff0c\u4e5f\u6709\u51e0\u7387\u4f7f\u8d5b\u8f66\u4f9d\u7136\u9677\u4f4f\u5e76\u635f\u5931\u4e00\u5b9a\u8010\u4e45\u3002\u8d5b\u8f66\u6700\u9ad8\u901f\u5ea6\u8d8a\u9ad8\uff0c\u51e0\u7387\u8d8a\u4f4e.\u9700\u8981\u91d1\u5e011000",
                "\u5f53\u8d5b\u8f66\u5373\u5c06\u5230\u8fbe\u5783\u573e\u5806\u9644\u8fd1\u65f6\uff0c\u4f7f\u7528\u6b64\u9053\u5177\u53ef\u907f\u514d\u4e00\u6b21\u88ab\u5783\u573e\u5806\u51cf\u901f\uff0c\u4f46\u6709\u51e0\u7387\u8d5b\u8f66\u901f\u5ea6\u964d\u5230\u5f53\u524d\u8d5b\u8f66\u7684\u6700\u4f4e\u901f\u5ea6~\u8d5b\u8f66\u529f\u7387\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u51e0\u7387\u8d8a\u4f4e\u3002\u9700\u8981\u91d1\u5e011000",
                "\u5f53\u8d5b\u8f66\u5373\u5c06\u5230\u8fbe\u8def\u969c\u9644\u8fd1\u65f6\uff0c\u4f7f\u7528\u6b64\u9053\u5177\u53ef\u4ee5\u4f7f\u8def\u969c\u7684\u6548\u679c\u5bf9\u8d5b\u8f66\u65e0\u6548\uff0c\u800c\u4e14\u6b64\u9053\u5177\u53ef\u4ee5\u81ea\u52a8\u7ed3\u5408\u8def\u969c\uff0c\u8ba9\u8d5b\u8f66\u7684\u649e\u51fb\u529b\u52a0\u5927\uff0c\u5f53\u8d5b\u8f66\u649e\u6bc1\u4e00\u8f86\u5bf9\u624b\u8d5b\u8f66\u540e\uff0c\u6b64\u9053\u5177\u6548\u679c\u6d88\u5931\uff0c\u6062\u590d\u539f\u6837\u3002\u8fd8\u6709\u51e0\u7387\u4f7f\u8d5b\u8f66\u51cf\u901f\u4e00\u6bb5\u65f6\u95f4\uff0c\u76f4\u5230\u649e\u51fb\u5230\u8f66\u6216\u8005\u969c\u788d\u540e\u635f\u5931\u4e00\u5b9a\u8010\u4e45\uff0c\u6062\u590d\u901f\u5ea6\u3002\u8d5b\u8f66\u5f15\u64ce\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u51e0\u7387\u8d8a\u4f4e\u3002\u9700\u8981\u91d1\u5e011000",
                "\u5f53\u8d5b\u8f66\u5373\u5c06\u5230\u8fbe\u94b1\u5e01\u9644\u8fd1\u65f6\uff0c\u4f7f\u7528\u6b64\u9053\u5177\u53ef\u4ee5\u8ba9\u73a9\u5bb6\u6709\u4e00\u6b21\u6447\u94b1\u7684\u673a\u4f1a\uff0c\u53ef\u4ee5\u589e\u52a0\u5f88\u591a\u94b1\uff0c\u4e5f\u53ef\u4ee5\u5931\u53bb\u4e00\u7b14\u94b1\u3002\u8d5b\u8f66\u57fa\u7840\u901f\u5ea6\u8d8a\u9ad8\uff0c\u51e0\u7387\u8d8a\u4f4e\u3002\u9700\u8981\u91d1\u5e011000",
                "\u5f53\u8d5b\u8f66\u5373\u5c06\u5230\u8fbe\u6273\u624b\u9644\u8fd1\u65f6\uff0c\u4f7f\u7528\u6b64\u9053\u5177\u4e0e\u6273\u624b\u534f\u4f5c\uff0c\u5f53\u73a9\u5bb6\u5904\u4e8e\u975e\u52a0\u901f\u72b6\u6001\u6709\u51e0\u7387\u4f7f\u73a9\u5bb6\u8d5b\u8f66\u8010\u4e45\u8fbe\u5230\u6700\u5927\u503c\uff0c\u5f53\u8d5b\u8f66\u5904\u4e8e\u52a0\u901f\u72b6\u6001\u6709\u51e0\u7387\u4f7f\u8d5b\u8f66\u8fbe\u5230\u6bd4\u672c\u8eab\u8d5b\u8f66\u7684\u6700\u5927\u901f\u5ea6\u66f4\u5feb\u7684\u901f\u5ea6\uff0c\u4f46\u4f1a\u635f\u5931\u4e00\u4e9b\u8010\u4e45\u3002\u5f53\u8d5b\u8f66\u5904\u4e8e\u52a0\u901f\u72b6\u6001\u8fd8\u6709\u51e0\u7387\u4f7f\u8d5b\u8f66\u5f53\u524d\u8010\u4e45\u51cf\u534a\uff0c\u5e76\u4e14\u505c\u4f4f\u4e00\u6bb5\u65f6\u95f4\u3002\u8d5b\u8f66\u8010\u4e45\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u51e0\u7387\u8d8a\u4f4e\u3002\u9700\u8981\u91d1\u5e011000",
                "\u5f53\u8d5b\u8f66\u5373\u5c06\u5230\u8fbe\u6cb9\u70b9\u9644\u8fd1\u65f6\uff0c\u4f7f\u7528\u6b64\u9053\u5177\u6709\u51e0\u7387\u4f7f\u585e\u8f66\u83b7\u5f97\u66f4\u591a\u7684\u6cb9\u91cf\uff0c\u5e76\u4e14\u7acb\u5373\u8fdb\u5165\u52a0\u901f\u72b6\u6001\uff0c\u6709\u4e00\u5b9a\u51e0\u7387\u5728\u8d5b\u8f66\u52a0\u901f\u8fc7\u7a0b\u4e2d\u635f\u5931\u8010\u4e45\u5e76\u505c\u6b62\u52a0\u901f\u3002\u8d5b\u8f66\u6cb9\u91cf\u7b49\u7ea7\u8d8a\u9ad8\uff0c\u51e0\u7387\u8d8a\u4f4e\u3002\u9700\u8981\u91d1\u5e011000",
                "\u9700\u53d1\u9001\u77ed\u4fe1\u83b7\u5f97\uff0c2\u5143/\u6761\uff0c\u51712\u5143(\u4e0d\u542b\u901a\u8baf\u8d39)\u5373\u53ef\u83b7\u5f9710000\u91d1\u94b1\uff0c\u5ba2\u670d\u7535\u8bdd\uff1a010-00000000\u3002",
                ""};
        // There are twelve rows of six flags, one per item index, matching the six-entry itemOwned
        // and itemEquipped.
        levelItemFlags = new boolean[][]{new boolean[6], new boolean[6], new boolean[6], new boolean[6], new boolean[6],
                new boolean[6], new boolean[6], new boolean[6], new boolean[6], new boolean[6], new boolean[6],
                new boolean[6]};
        // Seven slots give room for up to seven opponents, while resetRace uses only the first
        // opponentCount of them.
        opponentY = new int[7];
        opponentSpeed = new int[7];
        // These car arrays are parallel and indexed by car, with six entries each, so add or
        // remove a car in all of them together.
        carPrices = new int[]{5600, 10500, 16200, 21600, 32400, 50000};
        carFuel = new int[]{40, 20, 30, 50, 60, 70};
        carSpeeds = new int[]{60, 70, 80, 90, 90, 100};
        carDurability = new int[]{500, 800, 800, 600, 900, 1000};
        carPowerLevels = new int[]{1, 2, 3, 5, 5, 6};
        carMaxSpeeds = new int[]{120, 240, 320, 500, 500, 640};
        carUpgradeCosts = new int[]{20000, 26000, 22000, 24000, 28000, 30000};
        carRepairCosts = new int[]{1000, 1400, 2600, 1800, 2200, 3000};
        carIds = new int[]{1, 2, 3, 4, 5, 6};
        upgradeSteps = new int[]{4, 5, 6, 7, 8};
        // gameOverReason indexes this array, so it must stay 0 or 1.
        gameOverReasons = new String[]{"\u8d5b\u8f66\u6cb9\u91cf\u5df2\u8017\u5c3d", "\u8d5b\u8f66\u8010\u4e45\u5df2\u8017\u5c3d"};
        gameOverReason = 0;
        String[] potholeLines = {"\u54ce\u5440\uff01\u4e00\u4e2a\u5751\uff01", "\u54ce\u5440\uff01\u53c8\u4e00\u5751\uff01~",
                "\u8fd9\u4e0d\u5751\u4eba\u5462\u4e48\uff1f\u54e6\u4e0d\uff01\u662f\u5751\u8f66\uff01- -\uff01",
                "\u6240\u4ee5\u561b\uff01\u8981\u60f3\u5bcc\u5148\u4fee\u8def\u5566~~~~"};
        playing = false;
        pendingState = -1;
        interrupted = false;
        overlayImage = null;
        // The arguments are FACE_SYSTEM (0), STYLE_PLAIN (0) and SIZE_SMALL (8).
        smallFont = Font.getFont(0, 0, 8);
        titleImage = null;
        effectValues = new int[30];
        textSpeed = 30;
        bigFontName = "FKSC_Big";
        wrappedLines = null;
        textLine = 0;
        textOffset = 0;
        textScroll = 0;
        lineBreakChar = '|';
        // Frames use indices 0..6 of this array and 0..3 of bounceOffsets, so neither may be
        // shortened.
        stepOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
        int[] altOffsets = {16, 12, 2, -8, -12};
        bounceOffsets = new int[]{18, 15, -2, 0};
        // each frame: three (type, offset) pairs followed by its duration, optionally a trailing flag
        int[][] frames = new int[34][];
        // The first frame lasts 500 and the last lasts 1000, against 40 for every other frame, so
        // the sequence holds at both ends.
        frames[0] = new int[]{2, stepOffsets[6], 0, stepOffsets[6], 1, stepOffsets[6], 500};
        frames[1] = new int[]{2, stepOffsets[2], 0, stepOffsets[2], 1, stepOffsets[2], frameDuration};
        frames[2] = new int[]{2, stepOffsets[1], 0, stepOffsets[1], 1, stepOffsets[1], frameDuration};
        // Only frames 3 and 10 carry the trailing flag, with values 2 and 1, so frame readers must
        // handle lengths of both 7 and 8.
        frames[3] = new int[]{2, stepOffsets[0], 0, stepOffsets[0], 1, stepOffsets[0], frameDuration, 2};
        frames[4] = new int[]{-1, bounceOffsets[0], -1, bounceOffsets[0], -1, bounceOffsets[0], frameDuration};
        frames[5] = new int[]{-1, bounceOffsets[0], 5, bounceOffsets[0], -1, bounceOffsets[0], frameDuration};
        frames[6] = new int[]{-1, bounceOffsets[0], 5, bounceOffsets[1], -1, bounceOffsets[0], frameDuration};
        frames[7] = new int[]{-1, bounceOffsets[0], 5, bounceOffsets[2], -1, bounceOffsets[0], frameDuration};
        frames[8] = new int[]{-1, bounceOffsets[0], 5, bounceOffsets[3], -1, bounceOffsets[0], frameDuration};
        frames[9] = new int[]{-1, bounceOffsets[0], 5, bounceOffsets[0], -1, bounceOffsets[0], frameDuration};
        frames[10] = new int[]{-1, bounceOffsets[0], 5, bounceOffsets[1], 5, bounceOffsets[0], frameDuration, 1};
        frames[11] = new int[]{-1, bounceOffsets[0], 5, bounceOffsets[2], 5, bounceOffsets[1], frameDuration};
        frames[12] = new int[]{5, bounceOffsets[0], 5, bounceOffsets[3], 5, bounceOffsets[2], frameDuration};
        frames[13] = new int[]{5, bounceOffsets[1], 5, bounceOffsets[0], 5, bounceOffsets[3], frameDuration};
        frames[14] = new int[]{5, bounceOffsets[2], 5, bounceOffsets[1], 5, bounceOffsets[0], frameDuration};
        frames[15] = new int[]{5, bounceOffsets[3], 5, bounceOffsets[2], 5, bounceOffsets[1], frameDuration};
        frames[16] = new int[]{5, bounceOffsets[0], 5, bounceOffsets[3], 5, bounceOffsets[2], frameDuration};
        frames[17] = new int[]{5, bounceOffsets[1], 5, bounceOffsets[0], 5, bounceOffsets[3], frameDuration};
        frames[18] = new int[]{5, bounceOffsets[2], 2, stepOffsets[0], 5, bounceOffsets[0], frameDuration};
        frames[19] = new int[]{5, bounceOffsets[3], 2, stepOffsets[1], 5, bounceOffsets[1], frameDuration};
        frames[20] = new int[]{5, bounceOffsets[0], 2, stepOffsets[2], 5, bounceOffsets[2], frameDuration};
        frames[21] = new int[]{5, bounceOffsets[1], 2, stepOffsets[3], 5, bounceOffsets[3], frameDuration};
        frames[22] = new int[]{5, bounceOffsets[2], 2, stepOffsets[4], 5, bounceOffsets[0], frameDuration};
        frames[23] = new int[]{5, bounceOffsets[3], 2, stepOffsets[5], 5, bounceOffsets[1], frameDuration};
        frames[24] = new int[]{3, stepOffsets[0], 2, stepOffsets[6], 5, bounceOffsets[2], frameDuration};
        frames[25] = new int[]{3, stepOffsets[1], 2, stepOffsets[6], 5, bounceOffsets[3], frameDuration};
        frames[26] = new int[]{3, stepOffsets[2], 2, stepOffsets[6], 5, bounceOffsets[0], frameDuration};
        frames[27] = new int[]{3, stepOffsets[3], 2, stepOffsets[6], 5, bounceOffsets[1], frameDuration};
        frames[28] = new int[]{3, stepOffsets[4], 2, stepOffsets[6], 5, bounceOffsets[2], frameDuration};
        frames[29] = new int[]{3, stepOffsets[5], 2, stepOffsets[6], 5, bounceOffsets[3], frameDuration};
        frames[30] = new int[]{4, stepOffsets[0], 2, stepOffsets[6], 3, stepOffsets[6], frameDuration};
        frames[31] = new int[]{4, stepOffsets[1], 2, stepOffsets[6], 3, stepOffsets[6], frameDuration};
        frames[32] = new int[]{4, stepOffsets[2], 2, stepOffsets[6], 3, stepOffsets[6], frameDuration};
        frames[33] = new int[]{4, stepOffsets[6], 2, stepOffsets[6], 3, stepOffsets[6], 1000};
        animationFrames = frames;
        animationIndex = 0;
        bufferImage = null;
        shadowImage = null;
        setFullScreenMode(true);
        this.midlet = midlet;
        random = new Random();
        initGame();
        // This runs after initGame(), so the canvas always starts with 10000 coins whatever
        // initGame leaves in this field.
        coins = 10000;
        initialized = true;
        setState(23);
        // The thread starts only after every field above is assigned, so the run loop never sees a
        // half-built canvas.
        new Thread(this).start();
    }

    /**
     * MIDP calls this when the canvas leaves the screen. The key-release events may never arrive
     * while it is hidden, so every held-direction flag is cleared here to keep the car from
     * steering on return.
     */
    protected final void hideNotify() {
        screenState = 888;
        downHeld = false;
        leftHeld = false;
        rightHeld = false;
        upHeld = false;
        interrupted = true;
        // The game is paused only during a race. The interrupted flag is set in every case.
        if (playing) {
            pauseGame();
        }
    }

    /**
     * Nothing is resumed here, so a paused race stays paused and interrupted stays true until
     * other code clears it.
     */
    protected final void showNotify() {}

    // Resets the track, opponents and per-race counters before a race starts.
    private void resetRace() {
        viewWidth = 246;
        viewHeight = 166;
        horizonY = 40;
        playerX = 113;
        playerY = 143;
        playerLane = 1;
        speedStep = 8;
        roadCenterX = 120;
        roadBottomY = 190;
        opponentCount = 3;
        // The array is created only on the first call, sized by that call's opponentCount, and
        // reused on later races without being resized.
        if (opponentStates == null) {
            opponentStates = new int[opponentCount];
        }
        for (int i = 0; i < opponentCount; i++) {
            // With three opponents they start at y = 180, 220 and 260, each 40 apart.
            opponentY[i] = 180 + i * 40;
            // Shifting right unsigned by one clears the sign bit, so the remainder is never
            // negative; % 9 gives 0..8 and the +4 gives a speed of 4..12.
            opponentSpeed[i] = (random.nextInt() >>> 1) % 9 + 4;
        }
        int length = obstacleStates.length;
        for (int i = 0; i < length; i++) {
            obstacleStates[i] = 0;
        }
        fuelLevel = 58;
        // The same non-negative draw gives a first obstacle delay of 5..12.
        nextObstacleDelay = (random.nextInt() >>> 1) % 8 + 5;
        // This gives a type of 0..16.
        obstacleType = (random.nextInt() >>> 1) % 17;
        activeItem = -1;
        score = 0;
        distance = 0;
        coinCount = 0;
        elapsed = 0;
        // baseSpeed must already be set before a race is reset, because the race starts at that
        // speed.
        currentSpeed = baseSpeed;
        damageTaken = 0;
        trackOffset = 0;
        trackStep = 8;
        boostTimer = 0;
        engineOn = true;
        crashed = false;
        boosting = false;
        finished = false;
        // bonusPending is not cleared here, so every reset sets the bonus timer again while the
        // flag stays set.
        if (bonusPending) {
            bonusTimer = 29;
            bonusActive = true;
        }
        // The tip screen is skipped on the first run, in demo mode and in mode 4.
        if (!firstRun && !demoMode && gameMode != 4) {
            // This gives 0..5, one index for each of the six items.
            tipItemIndex = (random.nextInt() >>> 1) % 6;
            setState(12);
        }
    }
}
