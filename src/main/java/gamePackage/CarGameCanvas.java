package gamePackage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * This Canvas also implements Runnable, so the same object can serve as both the display target
 * and a thread body. The running flag below starts false.
 */
public final class CarGameCanvas extends Canvas implements Runnable {
    private Image background = null;

    private CarMidlet midlet;

    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private boolean running = false;

    private int minFrameMillis = 1;

    private int gameState;

    private int nextState;

    private int returnState;

    private Image loadingPanelImage;

    private Image soundPromptImage;

    private Image labelsImage;

    private Image frameImage;

    private Image menuBackgroundImage;

    private Image promptImage;

    private Image menuPanelImage;

    private Image subMenuPanelImage;

    private Image itemIconsImage;

    private Image itemLineImage;

    private Image imgTitle;

    private Image itemNamesImage;

    private Image checkBoxImage;

    private Image checkMarkImage;

    private Image totalBackImage;

    private Image carBgImage;

    private Image shopImage;

    private Image buttonBgImage;

    private Image winLoseImage;

    private Image carImage;

    private Image sceneBgImage;

    private Image distantViewImage;

    private Image fireImage;

    private Image topFrameImage;

    private Image barFrame;

    private Image smallBarImage;

    private Image lapDigitsImage;

    private Image moneyDigitsImage;

    private Image speedNumImage;

    private Image rankDigitsImage;

    private Image goldNumImage;

    private Image whiteDigitsImage;

    private Image speedGaugeImage;

    private Image kmhImage;

    private Image timeRectImage;

    private Image timeDigits;

    private Image lapImage;

    private Image puddleHitImage;

    private Image garbageHitImage;

    private Image roadblockHitImage;

    private Image pickupBurstImage;

    private Image countdown1Image;

    private Image countdown2Image;

    private Image blockImage;

    private Image rankSuffixImage;

    private Image carMallImage;

    private Image infoPanelImage;

    private Image grayBoxBg;

    private Image crossImage;

    private Image imgArrow;

    private Image sliderBarImage;

    private Image sliderFillImage;

    private Image characterIntroImage;

    private Image carNamesImage;

    private Image mapRectImage;

    private Image garageStrImage;

    private Image purpleSunImage;

    private Image actionLabelsImage;

    private Image highlightImage;

    private Image cityImage;

    /**
     * This array has the same length as headImages, driverNames and the rows of driverProfiles.
     * There are three entries, so indices run from 0 to 2 and must stay in step across all four.
     */
    private Image[] driverImages = new Image[3];

    private Image[] shopArrowImages = new Image[2];

    private Image[] headImages = new Image[3];

    private Image roadImage;

    /**
     * Each row is allocated at construction, but every Image slot starts null. Graphics.drawImage
     * throws NullPointerException on a null image, so a slot must be loaded before it is drawn.
     */
    private Image[][] rivalCarImages = new Image[5][5];

    /**
     * These six slots are the six shop cars, in step with carPrices, carSpeeds, carIndices and the
     * six tiles of carNamesImage. A shop car index has to stay within 0 to 5 for all of them.
     */
    private Image[] shopCarImages = new Image[6];

    /**
     * These twelve slots are the same count as carIds, so a car index valid for one is valid for
     * the other.
     */
    private Image[] carFrontImages = new Image[12];

    /**
     * These five slots, one for each map, match mapIconImages, bestKills and the five tiles of
     * cityImage.
     */
    private Image[] mapImages = new Image[5];

    private Image[] mapIconImages = new Image[5];

    private Image[] treeImages = new Image[5];

    private Image[] bombImages = new Image[6];

    /**
     * There are six rows of five, with every slot null until loaded. The first index is the
     * obstacle kind, as for the six obstacleTips strings.
     */
    private Image[][] obstacleImages = new Image[6][5];

    private Image[] thumbImages = new Image[12];

    private int titleDelay;

    private int titlePromptDelay;

    /**
     * -16777216 is 0xFF000000. Graphics.setColor reads only the low 24 bits as RGB, so this draws
     * as black. The top byte only matters where a full 32-bit ARGB value is expected.
     */
    private int bgColor = -16777216;

    private boolean frameClosing;

    private int garageExitChoice;

    private int lapCount;

    private int racePosition;

    private int itemHighlightPulse;

    private int descPageHeight;

    private int descLastPage;

    private int descPage;

    private int pickedValue;

    private int shopSlideOffset;

    private int score;

    private boolean bombArmed;

    private boolean bombActive;

    private boolean slowed;

    /**
     * This flag starts true and is the only boolean here given a true initial value besides
     * logoAnimating.
     */
    private boolean firstEntry = true;

    private boolean practiceMode = false;

    private boolean showItemIntro = false;

    private boolean pauseRequested = false;

    private boolean showModeMenu;

    private boolean bountyMode;

    private boolean refuelMode;

    private boolean repairMode;

    private boolean killMode;

    private boolean straightMode;

    private int modeMenuIndex;

    /**
     * The timer starts at 240 rather than 0, so any countdown using it begins from that value on
     * the first pass.
     */
    private int titleX = 240;

    private int killCount;

    private int[] bestKills = new int[5];

    private String killCountLabel = "\u672c\u6b21\u51fb\u6740\u6570\u91cf\uff1a";

    private String bestKillLabel = "\u672c\u56fe\u6700\u9ad8\u51fb\u6740\u8bb0\u5f55\uff1a";

    private String recordLabel = "\u606d\u559c\u4f60\uff01\u6253\u7834\u8bb0\u5f55\uff01";

    private boolean newRecord;

    private String titleText = "\u6e38\u620f\u6559\u5b66";

    private String practiceText = "\u4f53\u9a8c\u6a21\u5f0f";

    private String practiceHint = "\u5728\u8be5\u6a21\u5f0f\u4e0b\u6240\u6709\u9053\u5177\u5168\u5f00\u4f9b\u73a9\u5bb6\u4f53\u9a8c";

    private String practiceEndText = "\u4f53\u9a8c\u6a21\u5f0f\u7ed3\u675f\uff0c\u6309\u4efb\u610f\u952e\u6b63\u5f0f\u5f00\u59cb\u6e38\u620f\uff0c\u8fdb\u5165\u6e38\u620f\u5267\u60c5\u7b80\u4ecb\uff01\u5982\u679c\u60f3\u56de\u5230\u8fd9\u91cc\uff0c\u8bf7\u8fdb\u5165\u6e38\u620f\u5e2e\u52a9\u67e5\u770b";

    private String buyMessage = "\u8d2d\u4e70\u6210\u529f";

    private String message;

    private String obstacleTips[] = {"\u5f53\u8d5b\u8f66\u78b0\u649e\u6c34\u5751\u65f6\uff0c\u5c06\u539f\u5730\u505c\u7559\u4e00\u6bb5\u65f6\u95f4\u3002",
            "\u5f53\u8d5b\u8f66\u78b0\u649e\u5783\u573e\u5806\u65f6\uff0c\u8d5b\u8f66\u901f\u5ea6\u4f1a\u53d8\u6162\u3002",
            "\u5f53\u8d5b\u8f66\u78b0\u649e\u8def\u969c\u65f6\uff0c\u4f1a\u51cf\u5c11\u4e00\u4e9b\u8010\u4e45\u3002",
            "\u5f53\u8d5b\u8f66\u78b0\u649e\u91d1\u94b1\u65f6\uff0c\u4f1a\u589e\u52a0\u5c11\u91cf\u91d1\u94b1\u3002",
            "\u5f53\u8d5b\u8f66\u78b0\u649e\u8010\u4e45\u65f6\uff0c\u53ef\u586b\u8865\u73a9\u5bb6\u6e38\u620f\u8fc7\u7a0b\u4e2d\u8017\u635f\u7684\u8010\u4e45\u503c\u3002",
            "\u5f53\u8d5b\u8f66\u78b0\u649e\u6cb9\u6876\u65f6\uff0c\u53ef\u586b\u8865\u73a9\u5bb6\u6e38\u620f\u8fc7\u7a0b\u4e2d\u6d88\u8017\u7684\u6cb9\u91cf\u503c\u3002"};

    private String SKILL = "\u4e0b\u9762\u6211\u4eec\u8fdb\u5165\u9053\u5177\u4f7f\u7528\u6a21\u5f0f\uff0c\u6e38\u620f\u9053\u5177\u91c7\u7528\u81ea\u52a8\u91ca\u653e\u7684\u6548\u679c\uff0c\u5728\u8d2d\u4e70\u9053\u5177\u540e\uff0c\u73a9\u5bb6\u53ef\u4ee5\u9009\u62e9\u54ea\u51e0\u79cd\u9053\u5177\u81ea\u52a8\u91ca\u653e\uff0c\u6765\u914d\u5408\u73a9\u5bb6\u6bd4\u8d5b\u3002\u5de6\u8f6f\u4ef6\u9009\u62e9/\u53cd\u9009\u9053\u5177,\u4e2d\u952e\u67e5\u770b\u9053\u5177\u8bf4\u660e,5\u952e\u5f00\u59cb\u6e38\u620f\uff0c\u8fdb\u5165\u4f53\u9a8c\u6a21\u5f0f\u3002";

    private Image bannerImages[] = new Image[3];

    // the five mode names joined, four characters each
    private String modeList = "\u8d4f\u91d1\u6a21\u5f0f\u52a0\u6cb9\u6a21\u5f0f\u4fee\u8f66\u6a21\u5f0f\u5c60\u6740\u6a21\u5f0f\u76f4\u9053\u6a21\u5f0f";

    private String storyText = "\u8482\u5a1c\u3001\u51ef\u4e3d\u3001\u743c\u65af\u662f\u4e09\u4e2a\u9177\u7231\u98da\u8f66\u7684\u5973\u5b69\uff0c\u5174\u8da3\u76f8\u6295\uff0c\u4f7f\u5979\u4eec\u8d70\u5230\u4e86\u4e00\u8d77\uff0c\u8d5b\u8f66\u754c\u6700\u9ad8\u7684\u5c31\u662f\u6210\u5c31\u5c31\u662f\u81ea\u5df1\u7167\u7247\u80fd\u591f\u51fa\u73b0\u5728\u8363\u8a89\u6bbf\u5802\uff0c\u800c\u8fdb\u5165\u8363\u8a89\u6bbf\u5802\u7684\u8def\u5f84\u53ea\u6709\u4e09\u79cd\u53ef\u80fd\uff01\u7b2c\u4e00\u72c2\u98d9\u7b2c\u4e8c\u72c2\u98d9\u7b2c\u4e09\u8fd8\u662f\u72c2\u98d9\u3002\u6bcf\u4e2a\u6708\u90fd\u4f1a\u5728\u4e0d\u540c\u7684\u5730\u533a\u6709\u8fd9\u79cd\u673a\u4f1a\uff0c3\u4e2a\u5973\u5b69\u51b3\u5b9a\u8fd9\u4e48\u529e\uff0c\u5f00\u59cb\u5427\u72c2\u98d9\u2026\u2026";

    /**
     * There are three rows of five strings each. The row count matches driverNames, so both can be
     * indexed with the same value.
     */
    private String driverProfiles[][] = {{"\u59d3\u540d\uff1a\u8482\u5a1c", "\u6027\u522b\uff1a\u5973", "\u5e74\u9f84\uff1a22",
            "\u6027\u683c\uff1a\u6d3b\u6cfc\u5f00\u6717",
            "\u4e2a\u4eba\u8bf4\u660e\uff1a\u6f02\u4eae\u7f8e\u4e3d\u7684\u5916\u8868\uff0c\u5177\u6709\u804c\u4e1a\u8f66\u624b\u7684\u6280\u672f\uff0c\u6210\u4e3a\u5979\u593a\u51a0\u7684\u6700\u5927\u539f\u52a8\u529b\u3002"},
            {"\u59d3\u540d\uff1a\u51ef\u4e3d", "\u6027\u522b\uff1a\u5973", "\u5e74\u9f84\uff1a23",
            "\u6027\u683c\uff1a\u6c89\u9ed8\u5be1\u8a00",
            "\u4e2a\u4eba\u8bf4\u660e\uff1a\u5185\u5411\u7684\u5979\u7531\u4e8e\u6c89\u9ed8\u7ed9\u4eba\u4e00\u79cd\u9177\u9177\u7684\u611f\u89c9\uff0c\u5f00\u8f66\u6280\u672f\u6ca1\u7684\u8bf4\u3002"},
            {"\u59d3\u540d\uff1a\u743c\u65af", "\u6027\u522b\uff1a\u5973", "\u5e74\u9f84\uff1a22",
            "\u6027\u683c\uff1a\u5047\u5c0f\u5b50",
            "\u4e2a\u4eba\u8bf4\u660e\uff1a\u7537\u5b69\u7684\u6027\u683c\u3001\u5973\u5b69\u7684\u5bb9\u8c8c\uff0c\u8f66\u6280\u4e0d\u5f97\u4e0d\u79f0\u7edd\uff01"}};

    private String driverNames[] = {"\u8482\u5a1c", "\u51ef\u4e3d", "\u743c\u65af"};

    /**
     * This is a single-element array, so only index 0 is valid.
     */
    private String hallOfFameHelp[] = {"\u8363\u8a89\u6bbf\u5802:\u9009\u62e9\u4e00\u4e2a\u5973\u8f66\u624b\u5f00\u59cb\u5267\u60c5\u6a21\u5f0f\u4e4b\u540e,\u83b7\u5f97\u4e00\u4e2a\u5730\u56fe\u7684\u51a0\u519b\u4e4b\u540e\u5c31\u80fd\u770b\u8fd9\u4e2a\u8f66\u624b\u7684\u7167\u7247\u7684\u4e00\u90e8\u5206,\u5f53\u6240\u6709\u5730\u56fe\u90fd\u83b7\u5f97\u51a0\u519b\u4e4b\u540e,\u7f8e\u5973\u8f66\u624b\u7684\u7167\u7247\u5c06\u88ab\u5217\u5165\u8363\u8a89\u6bbf\u5802"};

    private int helpPage;

    private int scrollOffset;

    private int listOffset;

    private boolean hasSave;

    private boolean driverConfirmed;

    private boolean showBuyMessage;

    private boolean buySuccess;

    private int buyMessageX;

    private int buyFrames;

    private int buyStartX;

    private int buyEndX;

    /**
     * A byte counter wraps from 127 to -128, so any use of it as an index or divisor has to cope
     * with negative values.
     */
    private byte animTick;

    private int hintX;

    private int hintY;

    private int raceMenuY;

    private int top;

    private int bottom;

    private int frameTopX;

    private int frameBottomX;

    private int frameTopStartX;

    private int frameTopY;

    private int frameBottomStartX;

    private int frameBottomY;

    private int frameTopTargetX;

    private int frameOpenTopY;

    private int frameBottomTargetX;

    private int frameOpenBottomY;

    private int step = 10;

    private int menuIndex;

    private int raceMenuIndex;

    private int menuMax;

    private int carCount = 1;

    private int selectedCar;

    private int savedDriverIndex;

    private int menuLevel;

    private int actionIndex;

    private int actionCount;

    private int driverIndex = 2;

    private int lastShopCar;

    private int garageReturnSlot;

    private int carIds[] = new int[12];

    /**
     * Field initializers run in declaration order, so carIds must stay above this line. maxCarCount
     * is fixed at 12 when the object is built and does not follow a later reassignment of carIds.
     */
    private final int maxCarCount = carIds.length;

    private int[] panelY = new int[3];

    private int[] rowOffsets = new int[3];

    /**
     * This field has no initializer, so it and the other unallocated arrays below are null until
     * assigned. They must be created before any element or length access.
     */
    private int[] carIndices;

    private int[] rowYs;

    private int maxItemIndex;

    private int selectedItem;

    private int carLevel;

    private int filledCount;

    private int lineColors[];

    private String freeSlotsLabel;

    private String freeSlotsText;

    private int mapIndex;

    private int clearedMapCount;

    private int driverMapsCleared[];

    private int bonus;

    private int carX;

    private int carY;

    private boolean leftHeld;

    private boolean rightHeld;

    private boolean accelHeld;

    private boolean brakeHeld;

    private boolean fuelPickup;

    private boolean showFuelPickup;

    private boolean speedBurst;

    private boolean moneyPickup;

    private boolean showMoneyPickup;

    private boolean puddleStall;

    private boolean inLeftCurve;

    private boolean inRightCurve;

    private boolean rubbishSlowdown;

    private boolean durabilityPickup;

    private boolean showDurabilityPickup;

    private boolean boostActive;

    private boolean engineStalled;

    private boolean roadblockHit;

    private boolean showCone;

    private boolean passingRival;

    private boolean beingPassed;

    private boolean overtaking;

    private boolean raceOver;

    private boolean inputEnabled;

    private int particleValues[];

    private int paletteColors[];

    private int sceneBgOffsetY;

    private int distantViewOffsetY;

    private Random rand;

    private int dashClipY;

    private int roadY2;

    private int farDashClipHeight;

    private int nearDashClipHeight;

    private int[] offsets;

    private int speedLevel;

    private int velocity;

    private int steerSpeed;

    private int boostAccel;

    private int distance;

    private int countdown;

    private int raceMinutes;

    private int raceSeconds;

    private int raceHundredths;

    private int curveDrift;

    private int speedFloor;

    private int baseSpeedFloor;

    private int speedCeiling;

    private int baseSpeedCeiling;

    private boolean[] itemOwned;

    private boolean[] itemEquipped;

    private String[] itemDescriptions;

    private boolean[][] itemLoadouts;

    private boolean inCurve;

    private boolean obstacleActive;

    private boolean dialogShown;

    private int obstacleLane;

    private int rivalLane;

    private int obstacleInterval;

    private int obstacleKind;

    private int roll;

    private int obstacleY;

    private int obstacleSpawnDistance;

    private int rivalCarIndex;

    private int opponentCount;

    private int rivalY;

    private int leftRoadsideY;

    private int rightRoadsideY;

    private int boostTimer;

    private int boostDuration;

    private int effectTimer;

    private int eventTimer;

    private int bombCounter;

    private int[] opponentStates;

    private int introTimer;

    private Graphics graphicsContext;

    private int leftTilt;

    private int[] opponentY;

    private int[] opponentSpeed;

    private int[] carPrices;

    private int[] carSpeeds;

    private int[] carTopSpeeds;

    private int[] carAccelTable;

    private int[] carBoostAccels;

    private int[] carPowers;

    private int[] carFuel;

    private int[] carDurability;

    private int[] carLevelTable;

    private int[] rivalSpeedLevels;

    private int obstacleX;

    private int lateralOffset;

    private int currentFuel;

    private int maxFuel;

    private int currentDurability;

    private int maxDurability;

    private int shopBaseSpeed;

    private int maxSpeed;

    private int engineLevel;

    private int durability;

    private int fuel;

    private int power;

    private int money;

    private int balance;

    private int price;

    private String[] failReasonLabels;

    private int courseType;

    private int crashCount;

    private boolean musicOn;

    private int currentTrack;

    private InputStream midiStream;

    /**
     * This field is static, so one Player is shared by every instance of this canvas and outlives
     * any single one. Releasing it is not tied to an instance going away.
     */
    private static Player player = null;

    private boolean alertShown;

    private Image splashLogoImage;

    private Font smallFont;

    private int sizeIndex;

    private int bandIndex;

    private Image backImage;

    private Image rebirthBackdropImage;

    private int[] curveRamp;

    private int curveStep;

    private int curveSteps;

    private long lastFrameTime;

    private int lastKeyCode;

    private String recordStoreName;

    private String[] hintLines;

    private int currentPage;

    private int linesPerPage;

    private int pageCount;

    private char lineBreak;

    /**
     * This is a static mutable array. Changing an element affects every instance; loadImages sets
     * it again for each new canvas.
     */
    private static int[] iconX = {80, 80, 80};

    private int[] stepOffsets;

    private int[] bounceOffsets;

    private static int iconBaseY = 72;

    private static int frameDuration = 40;

    private int[][] animationFrames;

    /**
     * These static fields keep their values across canvas instances. loadImages resets the
     * animation step and flag for a new canvas; the badge images stay loaded.
     */
    private static int animationStep = 0;

    private static Image badgeImage = null;

    private static Image altBadgeImage = null;

    private static boolean logoAnimating = true;

    private int logoHoldTimer;

    private static Image logoBackgroundImage = null;

    /**
     * There are six slots, all null until loaded. Because the array is static, loaded logos stay
     * referenced for the life of the class, not of one canvas.
     */
    private static Image[] logoImages = new Image[6];

    private Image gameLogoImage;

    private Image soundAskImage;

    /**
     * Stored in lastKeyCode on release; none of the handlers test for it as a key code.
     */
    private static final int KEY_RELEASE = 999;

    public CarGameCanvas(CarMidlet midlet) {
        // This is a permutation of the item indices 0..5.
        carIndices = new int[]{2, 1, 3, 5, 4, 0};
        rowYs = new int[5];
        lineColors = new int[]{15198696, 12237496, 12237496, 5460560};
        freeSlotsLabel = "\u7a7a\u4f4d\u6570\u91cf";
        mapIndex = 0;
        driverMapsCleared = new int[3];
        // clearedMapCount has not been assigned yet and is still 0 here, so bonus starts as -1.
        bonus = clearedMapCount - 1;
        inputEnabled = true;
        particleValues = new int[30];
        paletteColors = new int[]{15135999, 13997397, 16315295, 1843553, 8293102};
        offsets = new int[30];
        curveDrift = 2;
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
        itemLoadouts = new boolean[][]{new boolean[6], new boolean[6], new boolean[6], new boolean[6], new boolean[6],
                new boolean[6], new boolean[6], new boolean[6], new boolean[6], new boolean[6], new boolean[6],
                new boolean[6]};
        // Seven slots give room for up to seven opponents, while resetRace uses only the first
        // opponentCount of them.
        opponentY = new int[7];
        opponentSpeed = new int[7];
        // These car arrays are parallel and indexed by car, with six entries each, so add or
        // remove a car in all of them together.
        carPrices = new int[]{5600, 10500, 16200, 21600, 32400, 50000};
        carSpeeds = new int[]{40, 20, 30, 50, 60, 70};
        carTopSpeeds = new int[]{60, 70, 80, 90, 90, 100};
        carAccelTable = new int[]{500, 800, 800, 600, 900, 1000};
        carBoostAccels = new int[]{1, 2, 3, 5, 5, 6};
        carPowers = new int[]{120, 240, 320, 500, 500, 640};
        carFuel = new int[]{20000, 26000, 22000, 24000, 28000, 30000};
        carDurability = new int[]{1000, 1400, 2600, 1800, 2200, 3000};
        carLevelTable = new int[]{1, 2, 3, 4, 5, 6};
        rivalSpeedLevels = new int[]{4, 5, 6, 7, 8};
        // The race-over panel reads this array at 0 or 1 only.
        failReasonLabels = new String[]{"\u8d5b\u8f66\u6cb9\u91cf\u5df2\u8017\u5c3d", "\u8d5b\u8f66\u8010\u4e45\u5df2\u8017\u5c3d"};
        courseType = 0;
        String[] potholeLines = {"\u54ce\u5440\uff01\u4e00\u4e2a\u5751\uff01", "\u54ce\u5440\uff01\u53c8\u4e00\u5751\uff01~",
                "\u8fd9\u4e0d\u5751\u4eba\u5462\u4e48\uff1f\u54e6\u4e0d\uff01\u662f\u5751\u8f66\uff01- -\uff01",
                "\u6240\u4ee5\u561b\uff01\u8981\u60f3\u5bcc\u5148\u4fee\u8def\u5566~~~~"};
        musicOn = false;
        currentTrack = -1;
        alertShown = false;
        splashLogoImage = null;
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        backImage = null;
        curveRamp = new int[30];
        curveSteps = 30;
        recordStoreName = "FKSC_Big";
        hintLines = null;
        currentPage = 0;
        linesPerPage = 0;
        pageCount = 0;
        lineBreak = '|';
        // Frames use indices 0..6 of this array and 0..3 of bounceOffsets, so neither may be
        // shortened.
        stepOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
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
        logoHoldTimer = 0;
        gameLogoImage = null;
        soundAskImage = null;
        setFullScreenMode(true);
        this.midlet = midlet;
        rand = new Random();
        // The starting 10000 coins are set before initGame(), so a saved game's money replaces them.
        money = 10000;
        initGame();
        running = true;
        changeState(23);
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
        lastKeyCode = 888;
        brakeHeld = false;
        leftHeld = false;
        rightHeld = false;
        accelHeld = false;
        alertShown = true;
        // The game is paused only during a race. alertShown is set in every case.
        if (musicOn) {
            stopMusic();
        }
    }

    /**
     * Nothing is resumed here, so a paused race stays paused and alertShown stays true until
     * other code clears it.
     */
    protected final void showNotify() {}

    // Resets the track, opponents and per-race counters before a race starts.
    private void resetRace() {
        dashClipY = 246;
        roadY2 = 166;
        farDashClipHeight = 40;
        leftRoadsideY = 113;
        rightRoadsideY = 143;
        speedLevel = 1;
        leftTilt = 8;
        obstacleInterval = 120;
        obstacleY = 190;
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
            opponentSpeed[i] = (rand.nextInt() >>> 1) % 9 + 4;
        }
        int length = offsets.length;
        for (int i = 0; i < length; i++) {
            offsets[i] = 0;
        }
        effectTimer = 58;
        // The same non-negative draw puts the rival in lane 5..12.
        rivalLane = (rand.nextInt() >>> 1) % 8 + 5;
        // This gives an obstacle lane of 0..16.
        obstacleLane = (rand.nextInt() >>> 1) % 17;
        crashCount = -1;
        countdown = 0;
        distance = 0;
        obstacleSpawnDistance = 0;
        lateralOffset = 0;
        // speedFloor must already be set before a race is reset, because the race starts at that
        // speed.
        velocity = speedFloor;
        rivalY = 0;
        lapCount = 0;
        racePosition = 8;
        boostTimer = 0;
        inputEnabled = true;
        passingRival = false;
        obstacleActive = false;
        raceOver = false;
        inCurve = false;
        inLeftCurve = false;
        inRightCurve = false;
        // killMode is not cleared here, so every reset arms the bomb again while the
        // flag stays set.
        if (killMode) {
            bombCounter = 29;
            bombArmed = true;
        }
        // The tip screen is skipped on the first run, in demo mode and in mode 4.
        if (!firstEntry && !practiceMode && gameState != 4) {
            // This gives 0..5, one index for each of the six items.
            obstacleKind = (rand.nextInt() >>> 1) % 6;
            changeState(12);
        }
    }

    /**
     * Sets the frame, dialog and panel positions for screen n. The cases that read frameImage,
     * menuPanelImage or other images need those images loaded first.
     */
    private void layoutScreen(int n) {
        switch (n) {
            case 1:
                titleDelay = 0;
                titlePromptDelay = 240;
                break;
            case 2:
            case 5:
            case 13:
                // The shift binds looser than the subtraction, so this is (240 - width) / 2, which
                // centres the frame on the 240-pixel-wide screen; a 200-pixel frame gives x = 20.
                frameTopTargetX = frameBottomTargetX = (240 - frameImage.getWidth() >> 1);
                // The frame image holds two halves stacked, so getHeight() / 2 is one half. The
                // bottom half is centred at the midpoint of 336 and half the image height, and the
                // top half sits one half-height above it: for a 64-pixel image, bottom = (336 +
                // 32) >> 1 = 184 and top = 152.
                frameTopY = (336 + frameImage.getHeight() / 2 >> 1) - frameImage.getHeight() / 2;
                frameBottomY = (336 + frameImage.getHeight() / 2 >> 1);
                frameOpenTopY = 80;
                frameOpenBottomY = 256;
                frameTopX = frameTopTargetX;
                frameBottomX = frameBottomTargetX;

                // Screen 5 starts its panel at the fixed mid line, 80, rather than at the frame
                // top.
                if (gameState == 5) {
                    top = frameOpenTopY;
                } else {
                    top = frameTopY;
                }
                bottom = frameBottomY;

                break;
            case 3:
                break;
            case 4:
                break;
            case 7:
                frameTopTargetX = frameBottomTargetX = (240 - frameImage.getWidth() >> 1);
                frameTopY = (228 + frameImage.getHeight() / 2 >> 1) - frameImage.getHeight() / 2;
                frameBottomY = (228 + frameImage.getHeight() / 2 >> 1);
                frameOpenTopY = 48;
                frameOpenBottomY = 180;
                frameTopX = frameTopTargetX;
                frameBottomX = frameBottomTargetX;
                top = frameTopY;
                bottom = frameBottomY;
                break;
            case 8:
                //确定购买文字的位置
                buyFrames = 0;
                buyStartX = 240;
                // Integer division runs before the multiply: a 48-pixel message gives 12 * 5 = 60,
                // so x = (240 - 60) / 2 = 90.
                buyEndX = 240 - font.stringWidth(buyMessage) / 4 * 5 >> 1;
                // The button x is copied from buyStartX, so both are 240 here.
                buyMessageX = buyStartX;
                showBuyMessage = false;
                break;
            case 12:
                menuPanelImage.getWidth();
                menuPanelImage.getWidth();
                //分类精灵的位置
                raceMenuY = 120;
                frameBottomStartX = 240;
                frameTopStartX = 240;
                // (height / 5 << 2) is four fifths of the panel height, with the division done
                // first. For a 100-pixel panel that is 80, so the frame is centred 40 pixels below
                // raceMenuY. This needs menuPanelImage and frameImage already loaded.
                frameTopY = raceMenuY + (menuPanelImage.getHeight() / 5 << 2) / 2 - frameImage.getHeight() / 2;
                frameBottomY = raceMenuY + (menuPanelImage.getHeight() / 5 << 2) / 2;
                frameTopTargetX = frameBottomTargetX = (240 - frameImage.getWidth() >> 1);
                frameOpenTopY = raceMenuY - frameImage.getHeight() / 2;
                frameOpenBottomY = raceMenuY + (menuPanelImage.getHeight() / 5 << 2);
                top = frameTopY;
                bottom = frameBottomY;
                // When returning from screen 15, both dialog halves start at x = 240, the right
                // edge of the screen, instead of at the centred frameBottomTargetX.
                if (returnState == 15) {
                    frameTopX = frameTopStartX;
                    frameBottomX = frameBottomStartX;
                }
                break;
            case 15:
                // Every row starts one half-frame above its resting place.
                for (int i = 0; i < panelY.length; i++) {
                    panelY[i] = -frameImage.getHeight() / 2;
                }
                frameTopTargetX = frameBottomTargetX = (240 - frameImage.getWidth() >> 1);
                frameTopY = (320 + frameImage.getHeight() / 2 >> 1) - frameImage.getHeight() / 2;
                frameBottomY = (320 + frameImage.getHeight() / 2 >> 1);
                frameOpenTopY = 96;
                frameOpenBottomY = 224;
                frameTopX = frameTopTargetX;
                frameBottomX = frameBottomTargetX;
                top = frameTopY;
                bottom = frameBottomY;
                switch (menuLevel) {
                    case 0:
                        actionCount = 0;
                        break;
                    case 1:
                        actionCount = 4;
                        //箭头的位置
                        rowYs[0] = 96 + (carFrontImages[selectedCar].getHeight() - imgArrow.getHeight() >> 1);
                        //蓝色横条的位置
                        rowYs[1] = 96 + 84;
                        // labelsImage is cut into nine equal rows, and the entries are one row
                        // apart: a 180-pixel image gives y = 180, 200, 220.
                        rowYs[2] = 96 + 84 + labelsImage.getHeight() / 9;
                        rowYs[3] = 96 + 84 + (labelsImage.getHeight() / 9 << 1);

                        rowYs[4] = 256 + (bannerImages[menuLevel].getHeight() - imgArrow.getHeight() >> 1);
                        //确定购买文字的位置
                        buyFrames = 0;
                        buyStartX = 240;
                        buyEndX = 240 - font.stringWidth(buyMessage) / 4 * 5 >> 1;
                        buyMessageX = buyStartX;
                        showBuyMessage = false;
                        break;
                    case 2:

                        actionCount = 1;

                        // The shift applies after the subtraction, so the arrow is vertically
                        // centred on the 320-pixel-high screen.
                        rowYs[0] = 320 - imgArrow.getHeight() >> 1;

                        rowYs[1] = 256 + (bannerImages[menuLevel].getHeight() - imgArrow.getHeight() >> 1);
                        break;
                    default:
                        break;
                }
                // The cursor starts on the last action, for example 4 at menu level 1.
                actionIndex = actionCount;
                break;
            case 17:
                frameTopTargetX = frameBottomTargetX = (240 - frameImage.getWidth() >> 1);
                frameTopY = 0;
                frameBottomY = frameImage.getHeight() / 2;
                frameOpenTopY = 0;
                // The result is one fifth of the space left below the frame's top half, times the
                // driverMapsCleared entry. For a 132-pixel image, a 64-pixel frame and driverMapsCleared 3: (132 - 32) /
                // 5 * 3 = 60. driverMapsCleared must be set, and driverIndex must be below 3.
                frameOpenBottomY = (driverImages[driverIndex].getHeight() - frameImage.getHeight() / 2) / 5 * driverMapsCleared[driverIndex];
                frameTopX = frameTopTargetX;
                frameBottomX = frameBottomTargetX;
                top = frameOpenTopY;
                bottom = frameBottomY;
                break;
            default:
                break;
        }
    }

    /**
     * State 6 is the transition screen. The requested screen waits in nextState, and returnState
     * keeps the screen shown before the transition.
     */
    private void changeState(int newState) {
        returnState = gameState;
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
     * Every image field nulled below is reloaded by the branch for idx. highlightImage,
     * bannerImages, carImage and, except for idx 12, frameImage and headImages survive a
     * screen change. The null checks on the cleared fields therefore always load, while those on
     * the surviving fields avoid reloading.
     */
    private void loadScreenImages(int idx) {
        cityImage = null;
        actionLabelsImage = null;
        purpleSunImage = null;
        garageStrImage = null;
        mapRectImage = null;
        carNamesImage = null;
        characterIntroImage = null;
        sliderFillImage = null;
        sliderBarImage = null;
        imgArrow = null;
        crossImage = null;
        grayBoxBg = null;
        infoPanelImage = null;
        carMallImage = null;
        rankSuffixImage = null;
        blockImage = null;
        countdown2Image = null;
        countdown1Image = null;
        pickupBurstImage = null;
        roadblockHitImage = null;
        garbageHitImage = null;
        puddleHitImage = null;
        lapImage = null;
        timeDigits = null;
        timeRectImage = null;
        kmhImage = null;
        speedGaugeImage = null;
        whiteDigitsImage = null;
        goldNumImage = null;
        rankDigitsImage = null;
        speedNumImage = null;
        moneyDigitsImage = null;
        lapDigitsImage = null;
        smallBarImage = null;
        barFrame = null;
        topFrameImage = null;
        fireImage = null;
        distantViewImage = null;
        sceneBgImage = null;
        buttonBgImage = null;
        shopImage = null;
        carBgImage = null;
        totalBackImage = null;
        checkMarkImage = null;
        checkBoxImage = null;
        itemNamesImage = null;
        imgTitle = null;
        itemLineImage = null;
        itemIconsImage = null;
        subMenuPanelImage = null;
        menuPanelImage = null;
        promptImage = null;
        menuBackgroundImage = null;
        labelsImage = null;
        soundPromptImage = null;
        loadingPanelImage = null;
        splashLogoImage = null;
        // 清理图片数组
        if (idx == 12) {
            clearImages(headImages);
            frameImage = null;
        }
        clearImages(driverImages);
        clearImages(shopArrowImages);

        if (roadImage != null) {
            roadImage = null;
        }
        clearImages(carFrontImages);
        clearImages(treeImages);
        clearImages(bombImages);
        clearImages(shopCarImages);
        clearImages(mapIconImages);
        clearImages(mapImages);
        clearImages(thumbImages);
        // The inner length bounds the outer index. This holds only because rivalCarImages is 5 by 5, so
        // changing either size must keep them equal.
        for (int i = 0; i < rivalCarImages[0].length; i++) {
            clearImages(rivalCarImages[i]);
        }
        for (int i = 0; i < obstacleImages.length; i++) {
            clearImages(obstacleImages[i]);
        }
        // 根据当前屏幕状态加载相应图片
        switch (idx) {
            case 0:
                if (soundPromptImage == null) {
                    soundPromptImage = loadImage("sfkqyy.png");
                }
                if (labelsImage == null) {
                    labelsImage = loadImage("xz-1.png");
                }
                layoutScreen(1);
                gameState = 0;
                break;
            case 1:
                loadState();
                if (menuBackgroundImage == null) {
                    menuBackgroundImage = loadImage("bj0.png");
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
                if (buttonBgImage == null) {
                    buttonBgImage = loadImage("combg.png");
                }
                if (imgTitle == null) {
                    imgTitle = loadImage("biaoti.png");
                }
                if (labelsImage == null) {
                    labelsImage = loadImage("xz-1.png");
                }
                layoutScreen(2);
                gameState = 2;
                break;
            case 3:
                if (highlightImage == null) {
                    highlightImage = loadImage("xz1.png");
                }
                if (menuBackgroundImage == null) {
                    menuBackgroundImage = loadImage("bj0.png");
                }
                if (menuPanelImage == null) {
                    menuPanelImage = loadImage("cdbg.png");
                }
                if (musicOn) {
                    playMusic(1);
                }
                layoutScreen(3);
                gameState = 3;
                break;
            case 4:
                if (highlightImage == null) {
                    highlightImage = loadImage("xz1.png");
                }
                if (menuBackgroundImage == null) {
                    menuBackgroundImage = loadImage("bj0.png");
                }
                if (subMenuPanelImage == null) {
                    subMenuPanelImage = loadImage("cd1bg.png");
                }
                layoutScreen(4);
                gameState = 4;
                break;
            case 5:
                if (imgArrow == null) {
                    imgArrow = loadImage("readyArrow.png");
                }
                if (frameImage == null) {
                    frameImage = loadImage("ganggkuan.png");
                }
                if (carBgImage == null) {
                    carBgImage = loadImage("carbg.png");
                }
                if (buttonBgImage == null) {
                    buttonBgImage = loadImage("combg.png");
                }
                if (imgTitle == null) {
                    imgTitle = loadImage("biaoti.png");
                }
                if (labelsImage == null) {
                    labelsImage = loadImage("xz-1.png");
                }
                layoutScreen(5);
                gameState = 5;
                break;
            case 7: // 车库
                if (imgArrow == null) {
                    imgArrow = loadImage("readyArrow.png");
                }
                if (carNamesImage == null) {
                    carNamesImage = loadImage("carName.png");
                }
                if (frameImage == null) {
                    frameImage = loadImage("ganggkuan.png");
                }
                if (buttonBgImage == null) {
                    buttonBgImage = loadImage("combg.png");
                }
                if (labelsImage == null) {
                    labelsImage = loadImage("xz-1.png");
                }
                // The front image is loaded only for an owned car index, but the detail image
                // below is loaded for any selectedCar, which must stay below 12.
                if (selectedCar < carCount && carFrontImages[selectedCar] == null) {
                    carFrontImages[selectedCar] = loadImage("car" + carIds[selectedCar] + ".png");
                }

                // This is reloaded on every entry, with no null check.
                carImage = loadImage("che" + carIds[selectedCar] + ".png");

                if (infoPanelImage == null) {
                    infoPanelImage = loadImage("strrect.png");
                }
                if (garageStrImage == null) {
                    garageStrImage = loadImage("garagestr.png");
                }
                if (lapDigitsImage == null) {
                    lapDigitsImage = loadImage("lapnum.png");
                }
                layoutScreen(7);
                gameState = 7;
                break;
            case 8: // 购物
                if (shopArrowImages[0] == null) {
                    shopArrowImages[0] = loadImage("shoparrow0.png");
                }
                // The second arrow image is loaded only while a left or right key is held on
                // entry.
                if ((leftHeld || rightHeld) && shopArrowImages[1] == null) {
                    shopArrowImages[1] = loadImage("shoparrow1.png");
                }
                if (purpleSunImage == null) {
                    purpleSunImage = loadImage("PurpleSun.png");
                }
                if (carNamesImage == null) {
                    carNamesImage = loadImage("carName.png");
                }
                if (infoPanelImage == null) {
                    infoPanelImage = loadImage("strrect.png");
                }
                if (buttonBgImage == null) {
                    buttonBgImage = loadImage("combg.png");
                }
                // This indexes by selectedCar directly, not by carIds, so selectedCar must be
                // below 6 here.
                if (shopCarImages[selectedCar] == null) //当前选择车的图片
                {
                    shopCarImages[selectedCar] = loadImage("car" + selectedCar + ".png");
                }
                if (labelsImage == null) {
                    labelsImage = loadImage("xz-1.png");
                }
                if (carMallImage == null) {
                    carMallImage = loadImage("Crazycarmall.png");
                }
                layoutScreen(8);
                gameState = 8;
                break;
            case 9:
                if (actionLabelsImage == null) {
                    actionLabelsImage = loadImage("act.png");
                }
                if (itemIconsImage == null) {
                    itemIconsImage = loadImage("daoju.png");
                }
                if (itemLineImage == null) {
                    itemLineImage = loadImage("itemxian.png");
                }
                if (imgTitle == null) {
                    imgTitle = loadImage("biaoti.png");
                }
                if (itemNamesImage == null) {
                    itemNamesImage = loadImage("daojuming.png");
                }
                if (checkBoxImage == null) {
                    checkBoxImage = loadImage("itemgoubg.png");
                }
                if (checkMarkImage == null) {
                    checkMarkImage = loadImage("itemgou.png");
                }
                if (totalBackImage == null) {
                    totalBackImage = loadImage("totalback.png");
                }
                if (shopImage == null) {
                    shopImage = loadImage("shangcheng.png");
                }
                if (buttonBgImage == null) {
                    buttonBgImage = loadImage("combg.png");
                }
                if (labelsImage == null) {
                    labelsImage = loadImage("xz-1.png");
                }
                if (crossImage == null) {
                    crossImage = loadImage("cha.png");
                }
                gameState = 9;
                break;
            case 10:
                if (itemNamesImage == null) {
                    itemNamesImage = loadImage("daojuming.png");
                }
                if (carMallImage == null) {
                    carMallImage = loadImage("Crazycarmall.png");
                }
                if (infoPanelImage == null) {
                    infoPanelImage = loadImage("strrect.png");
                }
                if (grayBoxBg == null) {
                    grayBoxBg = loadImage("grayRect.png");
                }
                if (itemIconsImage == null) {
                    itemIconsImage = loadImage("daoju.png");
                }
                if (buttonBgImage == null) {
                    buttonBgImage = loadImage("combg.png");
                }
                if (labelsImage == null) {
                    labelsImage = loadImage("xz-1.png");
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
                if (buttonBgImage == null) {
                    buttonBgImage = loadImage("combg.png");
                }
                // mapIndex must be below 5 for both the icon and the map car arrays.
                if (mapIconImages[mapIndex] == null) //路上车标
                {
                    mapIconImages[mapIndex] = loadImage("lu" + mapIndex + ".png");
                }
                if (mapImages[mapIndex] == null) {
                    mapImages[mapIndex] = loadImage("dt" + mapIndex + ".png");
                }
                if (labelsImage == null) {
                    labelsImage = loadImage("xz-1.png");
                }
                if (mapRectImage == null) {
                    mapRectImage = loadImage("maprect.png");
                }
                if (carBgImage == null) {
                    carBgImage = loadImage("carbg.png");
                }
                if (imgArrow == null) {
                    imgArrow = loadImage("readyArrow.png");
                }
                gameState = 11;
                break;
            case 12: // 比赛
                if (fireImage == null) {
                    fireImage = loadImage("fire.png");
                }
                if (buttonBgImage == null) {
                    buttonBgImage = loadImage("combg.png");
                }
                if (labelsImage == null) {
                    labelsImage = loadImage("xz-1.png");
                }
                // The countdown images are needed only while countdown is below 90.
                if (countdown < 90) // 倒计时
                {
                    if (countdown1Image == null) {
                        countdown1Image = loadImage("daojishi-1.png");
                    }
                    if (countdown2Image == null) {
                        countdown2Image = loadImage("daojishi-2.png");
                    }
                }
                if (sceneBgImage == null) {
                    // courseType picks the scene set for the background, distant view, trees, road and
                    // road icon, so it must be below 5 for mapIconImages.
                    sceneBgImage = loadImage("bg2" + courseType + ".png");
                }
                if (distantViewImage == null) {
                    distantViewImage = loadImage("yj-" + courseType + ".png");
                }
                // Only four of the five tree slots are filled.
                for (int i = 0; i < 4; i++) {
                    if (treeImages[i] == null) {
                        treeImages[i] = loadImage("tree" + courseType + "_" + i + ".png");
                    }
                }

                // Scene 3 uses road01 and every other scene uses road11.
                if (courseType == 3) {
                    if (roadImage == null) {
                        roadImage = loadImage("road01.png");
                    }
                } else if (roadImage == null) {
                    roadImage = loadImage("road11.png");
                }
                if (topFrameImage == null) {
                    topFrameImage = loadImage("dingkuang.png");
                }
                if (barFrame == null) {
                    barFrame = loadImage("ui1.png");
                }
                if (smallBarImage == null) {
                    smallBarImage = loadImage("bar_small.png");
                }
                if (moneyDigitsImage == null) {
                    moneyDigitsImage = loadImage("num2.png");
                }
                if (speedNumImage == null) {
                    speedNumImage = loadImage("speednum.png");
                }
                if (blockImage == null) {
                    blockImage = loadImage("block.png");
                }
                if (speedGaugeImage == null) {
                    speedGaugeImage = loadImage("ui4.png");
                }
                if (kmhImage == null) {
                    kmhImage = loadImage("KmH.png");
                }
                if (timeRectImage == null) {
                    timeRectImage = loadImage("timerect.png");
                }
                if (timeDigits == null) {
                    timeDigits = loadImage("timenum.png");
                }
                if (mapIconImages[courseType] == null) //路上车标
                {
                    mapIconImages[courseType] = loadImage("lu" + courseType + ".png");
                }
                if (lapImage == null) {
                    lapImage = loadImage("lap.png");
                }
                if (lapDigitsImage == null) {
                    lapDigitsImage = loadImage("lapnum.png");
                }
                if (rankDigitsImage == null) {
                    rankDigitsImage = loadImage("thnum.png");
                }
                if (rankSuffixImage == null) {
                    rankSuffixImage = loadImage("th.png");
                }
                // obstacleKind must be below 6. Only column 2 of its row is loaded.
                if (obstacleImages[obstacleKind][2] == null) //事件
                {
                    obstacleImages[obstacleKind][2] = loadImage("ob" + obstacleKind + "_2.png");
                }
                // The menu images and the race layout are prepared only after the first entry and
                // while not in practice mode. Coming back from screen 15 skips the image reloads but still
                // runs layoutScreen(12), which reads frameImage and menuPanelImage.
                if (!firstEntry && !practiceMode) {
                    if (returnState != 15) {
                        if (highlightImage == null) {
                            highlightImage = loadImage("xz1.png");
                        }
                        if (menuPanelImage == null) {
                            menuPanelImage = loadImage("cdbg.png");
                        }
                        if (frameImage == null) {
                            frameImage = loadImage("ganggkuan.png");
                        }
                        if (buttonBgImage == null) {
                            buttonBgImage = loadImage("combg.png");
                        }
                        if (labelsImage == null) {
                            labelsImage = loadImage("xz-1.png");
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
                if (buttonBgImage == null) {
                    buttonBgImage = loadImage("combg.png");
                }
                if (imgTitle == null) {
                    imgTitle = loadImage("biaoti.png");
                }
                if (labelsImage == null) {
                    labelsImage = loadImage("xz-1.png");
                }
                wrapText(graphicsContext, "==\u5173\u4e8e==|\u6e38\u620f\u540d\u79f0:\u98de\u8f66!\u60ca\u9b42\u6f02\u79fb(\u7cbe\u54c1)|\u793a\u4f8b\u5de5\u4f5c\u5ba4|\u5ba2\u670d\u7535\u8bdd:00000000000|\u90ae\u7bb1:service@mail.example|");
                layoutScreen(13);
                gameState = 13;
                break;
            case 15:
                // As in the garage, this reloads on every entry and reads carIds[selectedCar] even
                // when selectedCar is not below carCount.
                carImage = loadImage("che" + carIds[selectedCar] + ".png");
                if (frameImage == null) {
                    frameImage = loadImage("ganggkuan.png");
                }
                // menuLevel selects both the banner slot and its file, so it must be 0, 1 or 2.
                if (bannerImages[menuLevel] == null) {
                    bannerImages[menuLevel] = loadImage("greenRect" + menuLevel + ".png");
                }
                if (imgArrow == null) {
                    imgArrow = loadImage("readyArrow.png");
                }
                if (buttonBgImage == null) {
                    buttonBgImage = loadImage("combg.png");
                }
                if (labelsImage == null) {
                    labelsImage = loadImage("xz-1.png");
                }
                // driverIndex must be 0, 1 or 2 to index headImages.
                if (headImages[driverIndex] == null) {
                    headImages[driverIndex] = loadImage("head" + driverIndex + ".png");
                }
                if (selectedCar < carCount) {
                    if (carFrontImages[selectedCar] == null) {
                        carFrontImages[selectedCar] = loadImage("car" + carIds[selectedCar] + ".png");
                    }
                    if (thumbImages[selectedCar] == null) {
                        thumbImages[selectedCar] = loadImage("toycar" + carIds[selectedCar] + ".png");
                    }
                }
                if (mapImages[mapIndex] == null) {
                    mapImages[mapIndex] = loadImage("dt" + mapIndex + ".png");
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
                        if (whiteDigitsImage == null) {
                            whiteDigitsImage = loadImage("whitenum.png");
                        }
                        if (sliderBarImage == null) {
                            sliderBarImage = loadImage("xzsc-2.png");
                        }
                        if (sliderFillImage == null) {
                            sliderFillImage = loadImage("xzsc-3.png");
                        }
                        if (carNamesImage == null) {
                            carNamesImage = loadImage("carName.png");
                        }
                        break;
                    case 2:
                        if (cityImage == null) {
                            cityImage = loadImage("city.png");
                        }
                        if (mapIconImages[mapIndex] == null) {
                            mapIconImages[mapIndex] = loadImage("lu" + mapIndex + ".png");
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
                if (buttonBgImage == null) {
                    buttonBgImage = loadImage("combg.png");
                }
                if (labelsImage == null) {
                    labelsImage = loadImage("xz-1.png");
                }
                if (totalBackImage == null) {
                    totalBackImage = loadImage("totalback.png");
                }
                if (driverImages[driverIndex] == null) {
                    driverImages[driverIndex] = loadImage("bitch" + driverIndex + ".png");
                }
                gameState = 16;
                break;
            case 17:
                if (imgArrow == null) {
                    imgArrow = loadImage("readyArrow.png");
                }
                if (totalBackImage == null) {
                    totalBackImage = loadImage("totalback.png");
                }
                if (frameImage == null) {
                    frameImage = loadImage("ganggkuan.png");
                }
                if (buttonBgImage == null) {
                    buttonBgImage = loadImage("combg.png");
                }
                if (labelsImage == null) {
                    labelsImage = loadImage("xz-1.png");
                }
                if (driverImages[driverIndex] == null) {
                    driverImages[driverIndex] = loadImage("bitch" + driverIndex + ".png");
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
        // loadingPanelImage ends up null whatever the loading steps above did to it.
        loadingPanelImage = null;
    }

    // 闪烁计时器的后半周期为显示
    private boolean isBlinkVisible() {
        // animTick is a byte, so it wraps from 127 to -128 and the remainder can turn negative;
        // Math.abs keeps five of every ten ticks visible on both sides of zero, though the phase
        // can jump at the wrap (for example -128 % 10 is -8, which counts as visible).
        if (Math.abs(animTick % 10) > 4) {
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
        drawTile(graphics, imgTitle, 1, 4, 0, 240 - imgTitle.getWidth() >> 1, 16 + (43 - (imgTitle.getHeight() >> 2) >> 1));
        // -1996488705 is 0x88FFFFFF, white at about half alpha. The rectangle is inset 7 pixels on
        // each side of the frame and runs from the top half to the bottom of the lower half.
        fillRectColor(frameTopX + 7, top, frameImage.getWidth() - 14, bottom - top + frameImage.getHeight() / 2, -1996488705, graphics);
        // The clip keeps scrolled text inside the panel; it is reset to the full 240 x 320 screen
        // right after drawing.
        graphics.setClip(0, top + 8, 240, bottom - top);
        graphics.setColor(-1);
        // The line width in characters is the frame width minus 20, divided by the width of one
        // CJK glyph. scrollOffset moves the text relative to bottom.
        drawWrappedText(graphics, storyText, frameTopX + 10, bottom + scrollOffset, (frameImage.getWidth() - 20) / font.stringWidth("\u5267"), 20);
        graphics.setClip(0, 0, 240, 320);
        // The frame halves are drawn after the text, so they cover its edges at the top and bottom
        // of the panel.
        drawTile(graphics, frameImage, 1, 2, 0, frameTopX, top);
        drawTile(graphics, frameImage, 1, 2, 1, frameBottomX, bottom);
    }

	private void drawCharacterInfo(Graphics graphics) {
		graphics.drawImage(totalBackImage, 0, 200, 0);
		graphics.setColor(4539717);
		// The fill behind each portrait panel reaches down to the panel bottom, panelY plus half
		// the frame height.
		graphics.fillRect(15, 0, frameImage.getWidth() / 3 - 11, panelY[0] + frameImage.getHeight() / 2);
		drawTile(graphics, frameImage, 9, 2, 9, 8, panelY[0]);
		drawTile(graphics, frameImage, 9, 2, 11, 8 + frameImage.getWidth() / 9, panelY[0]);
		drawTile(graphics, frameImage, 9, 2, 17, 8 + (frameImage.getWidth() / 9 << 1), panelY[0]);
		graphics.fillRect((240 - frameImage.getWidth() / 3 >> 1) + 7, 0, frameImage.getWidth() / 3 - 11, panelY[1] + frameImage.getHeight() / 2);
		drawTile(graphics, frameImage, 9, 2, 9, 240 - frameImage.getWidth() / 3 >> 1, panelY[1]);
		drawTile(graphics, frameImage, 9, 2, 11, 240 - frameImage.getWidth() / 9 >> 1, panelY[1]);
		drawTile(graphics, frameImage, 9, 2, 17, (240 - frameImage.getWidth() / 9 >> 1) + frameImage.getWidth() / 9, panelY[1]);
		graphics.fillRect(240 - frameImage.getWidth() / 3 - 8 + 7, 0, frameImage.getWidth() / 3 - 11, panelY[2] + frameImage.getHeight() / 2);
		drawTile(graphics, frameImage, 9, 2, 9, 240 - frameImage.getWidth() / 3 - 8, panelY[2]);
		drawTile(graphics, frameImage, 9, 2, 11, 240 - frameImage.getWidth() / 3 - 8 + frameImage.getWidth() / 9, panelY[2]);
		drawTile(graphics, frameImage, 9, 2, 17, 240 - frameImage.getWidth() / 3 - 8 + (frameImage.getWidth() / 9 << 1), panelY[2]);
		graphics.setClip(12, 48, 72, 240);

		// The 72-pixel clip shows one slice of driverImages[driverIndex]. Each character shifts the image 36 pixels
		// further left.
		graphics.drawImage(driverImages[driverIndex], 12 - 36 * driverIndex, 48, 0);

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
		// them, so each driverProfiles row needs at least one entry.
		for (int i = 0, y = 0; i < driverProfiles[driverIndex].length - 1; i++, y += 20) {
			graphics.setFont(font);
			graphics.drawString(driverProfiles[driverIndex][i], 93, y + 53, 0);
		}
		drawWrappedText(graphics, driverProfiles[driverIndex][driverProfiles[driverIndex].length - 1], 93,
				53 + (driverProfiles[driverIndex].length - 1) * 20, 133 / font.stringWidth("人"), 20);
		graphics.setClip(0, 0, 240, 320);
		graphics.setColor(6934491);
		switch (driverIndex) {
			case 0:
				graphics.setFont(font);
				graphics.drawString(driverNames[0], 8 + (frameImage.getWidth() / 3 - font.stringWidth(driverNames[0]) >> 1), 3, 0);
				break;
			case 1:
				graphics.setFont(font);
				graphics.drawString(driverNames[1], 240 - font.stringWidth(driverNames[1]) >> 1, 3, 0);
				break;
			case 2:
				graphics.setFont(font);
				graphics.drawString(driverNames[2], 240 - frameImage.getWidth() / 3 - 8 + (frameImage.getWidth() / 3 - font.stringWidth(driverNames[0]) >> 1), 3, 0);
				break;

		}
	}

	private void drawHub(Graphics graphics) {
		graphics.setColor(2437160);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(-1);
		graphics.drawImage(bannerImages[menuLevel], 240 - bannerImages[menuLevel].getWidth() >> 1, 256, 0);
		switch (menuLevel) {
			case 0:
				if (menuIndex == 0) {
					graphics.drawImage(headImages[driverIndex], 15,
							5 + (panelY[0] - headImages[driverIndex].getHeight() >> 1), 0);
				}
				graphics.setClip(0, 0, 240, 320);
				graphics.drawImage(characterIntroImage, 240 - characterIntroImage.getWidth() >> 1, 64, 0);
				fillRectColor(frameTopX + 7, top, frameImage.getWidth() - 14, bottom - top + frameImage.getHeight() / 2, -1996488705, graphics);
				graphics.setClip(0, top + 10, 240, bottom - top);
				graphics.setColor(0);
				for (int i = 0, y = 0; i < driverProfiles[driverIndex].length - 1; i++, y += 20) {
					graphics.setFont(font);
					graphics.drawString(driverProfiles[driverIndex][i], frameTopX + 10, bottom + 5 + y + scrollOffset, 0);
				}
				drawWrappedText(graphics, driverProfiles[driverIndex][driverProfiles[driverIndex].length - 1], frameTopX + 10,
						bottom + 5 + (driverProfiles[driverIndex].length - 1) * 20 + scrollOffset,
						(frameImage.getWidth() - 30) / textWidth(graphicsContext, "哈"), 20);
				graphics.setClip(0, 0, 240, 320);
				drawTile(graphics, frameImage, 1, 2, 0, frameTopX, top);
				drawTile(graphics, frameImage, 1, 2, 1, frameBottomX, bottom);
				// animTick is a byte and can go negative after wrapping, so abs keeps the
				// arrow sway within 0 to 4 pixels.
				drawTile(graphics, imgArrow, 2, 1, 1, (240 - bannerImages[menuLevel].getWidth() >> 1) - imgArrow.getWidth() + Math.abs(animTick % 5),
						256 + (bannerImages[menuLevel].getHeight() - imgArrow.getHeight() >> 1));
				drawTile(graphics, imgArrow, 2, 1, 0, (240 + bannerImages[menuLevel].getWidth() >> 1) + imgArrow.getWidth() / 2 - Math.abs(animTick % 5),
						256 + (bannerImages[menuLevel].getHeight() - imgArrow.getHeight() >> 1));
				break;
			case 1:
				graphics.setClip((240 - frameImage.getWidth() / 3 >> 1) + 3, 0, headImages[driverIndex].getWidth(),
						panelY[1] + frameImage.getHeight() / 2);
				graphics.setColor(0);
				graphics.fillRect((240 - frameImage.getWidth() / 3 >> 1) + 3, 0, headImages[driverIndex].getWidth(),
						panelY[1] + frameImage.getHeight() / 2);

				graphics.drawImage(thumbImages[selectedCar], (240 - frameImage.getWidth() / 3 >> 1) + 7, 5 + (panelY[1] - thumbImages[selectedCar].getHeight() >> 1), 0);
				graphics.setClip(0, 0, 240, 320);
				// The current car's carIds entry chooses, through carIndices, one of the six
				// rows of carNamesImage.
				drawTile(graphics, carNamesImage, 1, 6, carIndices[carIds[selectedCar]], 240 - carNamesImage.getWidth() >> 1, 64);
				graphics.drawImage(carFrontImages[selectedCar], 240 - carFrontImages[selectedCar].getWidth() >> 1, 96, 0);
				graphics.setColor(16317797);
				if (menuIndex == 0) {
					drawLabel(graphics, "现金", 40, 180);
					drawNumber(graphics, goldNumImage, money, 40 + labelsImage.getWidth() / 4 * 3, 180);
				}
				drawLabel(graphics, "油量", 40, 180 + labelsImage.getHeight() / 9);
				drawLabel(graphics, "耐久", 40, 180 + (labelsImage.getHeight() / 9 << 1));
				for (int i = 1; i < 3; i++) {
					graphics.drawImage(sliderBarImage, 72, 180 + labelsImage.getHeight() / 9 * i - 3, 0);
				}

				// The bar fill is shown by clipping the handle image to the filled share of the
				// slider width. Multiplying before dividing keeps integer precision: width 100,
				// fuel 30, maxFuel 60 gives 50 pixels. A maxFuel of zero throws
				// ArithmeticException.
				graphics.setClip(72, 0, sliderBarImage.getWidth() * currentFuel / maxFuel, 320);
				graphics.drawImage(sliderFillImage, 72, 180 + labelsImage.getHeight() / 9 - 3, 0);
				graphics.setClip(0, 0, 240, 320);
				// The same clipped fill is used for durability, and maxDurability must not be
				// zero.
				graphics.setClip(72, 0, sliderBarImage.getWidth() * currentDurability / maxDurability, 320);
				graphics.drawImage(sliderFillImage, 72, 180 + (labelsImage.getHeight() / 9 << 1) - 3, 0);
				graphics.setClip(0, 0, 240, 320);
				drawNumber(graphics, whiteDigitsImage, currentFuel, 72 + sliderFillImage.getWidth(), 180 + labelsImage.getHeight() / 9);
				drawNumber(graphics, whiteDigitsImage, -maxFuel, 72 + sliderFillImage.getWidth() + whiteDigitsImage.getWidth() / 11 * 6,
						180 + labelsImage.getHeight() / 9);
				drawNumber(graphics, whiteDigitsImage, currentDurability, 72 + sliderFillImage.getWidth(), 180 + (labelsImage.getHeight() / 9 << 1));
				drawNumber(graphics, whiteDigitsImage, maxDurability, 72 + sliderFillImage.getWidth() + whiteDigitsImage.getWidth() / 11 * 5,
						180 + (labelsImage.getHeight() / 9 << 1));
				drawTile(graphics, whiteDigitsImage, 11, 1, 0, 72 + sliderFillImage.getWidth() + whiteDigitsImage.getWidth() / 11 * 6,
						180 + (labelsImage.getHeight() / 9 << 1));
				drawTile(graphics, imgArrow, 2, 1, 1, Math.abs(animTick % 5), rowYs[actionIndex]);
				drawTile(graphics, imgArrow, 2, 1, 0, 240 - imgArrow.getWidth() / 2 - Math.abs(animTick % 5), rowYs[actionIndex]);
				switch (actionIndex) {
					case 2:
						graphics.setColor(16776960);
						graphics.setFont(font);
						graphics.drawString("-", 180, 180 - font.charWidth('单') / 2, 0);
						// Refuel price is a fifth of the missing fuel: 60 - 30 = 30 gives 6.
						drawNumber(graphics, goldNumImage, (maxFuel - currentFuel) / 5, 180, 180);
						break;
					case 3:
						graphics.setColor(16776960);
						graphics.setFont(font);
						graphics.drawString("-", 180, 180 - font.charWidth('单') / 2, 0);
						// The shift binds looser than the minus, so the missing durability is
						// doubled before dividing: (100 - 40) * 2 / 5 = 24.
						drawNumber(graphics, goldNumImage, (maxDurability - currentDurability << 1) / 5, 180, 180);
						break;
				}
				if (showBuyMessage) {
					// The tip box is five quarters of the text width, and the text is inset by
					// half a glyph.
					fillRectColor(buyMessageX, 212, font.stringWidth(buyMessage) / 4 * 5, labelsImage.getHeight() / 18 << 1, -1996488705, graphics);
					drawStrokedText(graphics, buyMessage, buyMessageX + font.stringWidth("买") / 2, 212, 0, -1, font);
					graphics.setColor(0);
					graphics.drawRect(buyMessageX, 212, font.stringWidth(buyMessage) / 4 * 5, labelsImage.getHeight() / 18 << 1);
				}

				break;
			case 2:
				graphics.setClip(240 - frameImage.getWidth() / 3 - 8 + 3, 0, headImages[driverIndex].getWidth(),
						panelY[2] + frameImage.getHeight() / 2);
				// nearest-neighbour scaling of the mode picture to the portrait size
				Image source = mapImages[mapIndex];
				int targetWidth = headImages[driverIndex].getWidth();
				int targetHeight = headImages[driverIndex].getHeight();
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
				for (int rowStep = 0; rowStep <= rowSteps; rowStep++) {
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
				for (int columnStep = 0; columnStep <= columnSteps; columnStep++) {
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
						for (int x = 0; x < targetWidth; x++) {
							scaledPixels[targetOffset + x] = sourcePixels[sourceOffset + columnMap[x]];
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
						240 - frameImage.getWidth() / 3 - 8 + 7, 5 + (panelY[2] - headImages[driverIndex].getHeight() >> 1), 0);
				graphics.setClip(0, 0, 240, 320);
				graphics.drawImage(mapRectImage, 240 - mapRectImage.getWidth() >> 1, 320 - mapRectImage.getHeight() >> 1, 0);
				graphics.drawImage(mapIconImages[mapIndex], 240 - mapIconImages[mapIndex].getWidth() >> 1, 320 - mapIconImages[mapIndex].getHeight() >> 1, 0);
				drawTile(graphics, imgArrow, 2, 1, 1, (240 - bannerImages[menuLevel].getWidth() >> 1) - imgArrow.getWidth() / 2 * 3 + Math.abs(animTick % 5),
						rowYs[actionIndex]);
				drawTile(graphics, imgArrow, 2, 1, 0, (240 + bannerImages[menuLevel].getWidth() >> 1) + imgArrow.getWidth() - Math.abs(animTick % 5),
						rowYs[actionIndex]);
				drawTile(graphics, cityImage, 1, 5, mapIndex, 240 - cityImage.getWidth() >> 1, 90);
				if (showModeMenu) {
					graphics.setClip(0, 0, 240, 320);

					fillRectColor(240 - bannerImages[menuLevel].getWidth() >> 1, 140, bannerImages[menuLevel].getWidth(), 140, -2013265920, graphics);
					graphics.setColor(-1);
					// Each mode name in modeList is four characters, so wrapping at 4 puts one
					// name per 20-pixel row from y 160.
					drawWrappedText(graphics, modeList, 240 - (font.stringWidth("摸") << 2) >> 1, 160, 4, 20);
					// This dims the rows after clearedMapCount + 1. The shade always ends at y
					// 280, the bottom of the 140-high panel. With clearedMapCount 1 it starts at
					// y 200 and is 80 high.
					fillRectColor(240 - bannerImages[menuLevel].getWidth() >> 1, 140 + 20 * (clearedMapCount + 2), bannerImages[menuLevel].getWidth(),
							20 * (6 - (clearedMapCount + 1)), -2013265920, graphics);
					graphics.drawRect(240 - bannerImages[menuLevel].getWidth() >> 1, 140, bannerImages[menuLevel].getWidth(), 140);
					if (straightMode) {
						// The clip covers y 240 to 260, the fifth row, so only that name is
						// redrawn in green.
						graphics.setClip(0, 240, 240, 20);
						graphics.setColor(65280);
						drawWrappedText(graphics, modeList, 240 - (font.stringWidth("摸") << 2) >> 1, 160, 4, 20);
						graphics.setClip(0, 0, 240, 320);
					}
					// The clip top 140 + 20 * (modeMenuIndex + 1) equals 160 + 20 * modeMenuIndex,
					// so only the selected name is redrawn in yellow.
					graphics.setClip(0, 140 + 20 * (modeMenuIndex + 1), 240, 20);
					graphics.setColor(16776960);
					drawWrappedText(graphics, modeList, 240 - (font.stringWidth("摸") << 2) >> 1, 160, 4, 20);
					graphics.setClip(0, 0, 240, 320);
					System.out.println("miniMenu_Index----->" + modeMenuIndex);
				}
				break;
		}

		// The top frame row scales panelY by half the frame height over the portrait height, then
		// lifts it by half a frame height.
		drawTile(graphics, frameImage, 9, 2, 0, 8, panelY[0] * (frameImage.getHeight() / 2) / headImages[driverIndex].getHeight() - frameImage.getHeight() / 2);
		drawTile(graphics, frameImage, 9, 2, 2, 8 + frameImage.getWidth() / 9,
				panelY[0] * (frameImage.getHeight() / 2) / headImages[driverIndex].getHeight() - frameImage.getHeight() / 2);
		drawTile(graphics, frameImage, 9, 2, 8, 8 + (frameImage.getWidth() / 9 << 1),
				panelY[0] * (frameImage.getHeight() / 2) / headImages[driverIndex].getHeight() - frameImage.getHeight() / 2);
		drawTile(graphics, frameImage, 9, 2, 9, 8, panelY[0]);
		drawTile(graphics, frameImage, 9, 2, 11, 8 + frameImage.getWidth() / 9, panelY[0]);
		drawTile(graphics, frameImage, 9, 2, 17, 8 + (frameImage.getWidth() / 9 << 1), panelY[0]);
		drawTile(graphics, frameImage, 9, 2, 0, 240 - frameImage.getWidth() / 3 >> 1,
				panelY[1] * (frameImage.getHeight() / 2) / headImages[driverIndex].getHeight() - frameImage.getHeight() / 2);
		drawTile(graphics, frameImage, 9, 2, 2, 240 - frameImage.getWidth() / 9 >> 1,
				panelY[1] * (frameImage.getHeight() / 2) / headImages[driverIndex].getHeight() - frameImage.getHeight() / 2);
		drawTile(graphics, frameImage, 9, 2, 8, (240 - frameImage.getWidth() / 9 >> 1) + frameImage.getWidth() / 9,
				panelY[1] * (frameImage.getHeight() / 2) / headImages[driverIndex].getHeight() - frameImage.getHeight() / 2);
		drawTile(graphics, frameImage, 9, 2, 9, 240 - frameImage.getWidth() / 3 >> 1, panelY[1]);
		drawTile(graphics, frameImage, 9, 2, 11, 240 - frameImage.getWidth() / 9 >> 1, panelY[1]);
		drawTile(graphics, frameImage, 9, 2, 17, (240 - frameImage.getWidth() / 9 >> 1) + frameImage.getWidth() / 9, panelY[1]);
		drawTile(graphics, frameImage, 9, 2, 0, 240 - frameImage.getWidth() / 3 - 8,
				panelY[2] * (frameImage.getHeight() / 2) / headImages[driverIndex].getHeight() - frameImage.getHeight() / 2);
		drawTile(graphics, frameImage, 9, 2, 2, 240 - frameImage.getWidth() / 3 - 8 + frameImage.getWidth() / 9,
				panelY[2] * (frameImage.getHeight() / 2) / headImages[driverIndex].getHeight() - frameImage.getHeight() / 2);
		drawTile(graphics, frameImage, 9, 2, 8, 240 - frameImage.getWidth() / 3 - 8 + (frameImage.getWidth() / 9 << 1),
				panelY[2] * (frameImage.getHeight() / 2) / headImages[driverIndex].getHeight() - frameImage.getHeight() / 2);
		drawTile(graphics, frameImage, 9, 2, 9, 240 - frameImage.getWidth() / 3 - 8, panelY[2]);
		drawTile(graphics, frameImage, 9, 2, 11, 240 - frameImage.getWidth() / 3 - 8 + frameImage.getWidth() / 9, panelY[2]);
		drawTile(graphics, frameImage, 9, 2, 17, 240 - frameImage.getWidth() / 3 - 8 + (frameImage.getWidth() / 9 << 1), panelY[2]);
		if (isBlinkVisible()) {
			switch (menuLevel) {
				case 0:
					drawTile(graphics, imgArrow, 2, 1, 1, 240 - imgArrow.getWidth() / 2 >> 1,
							(headImages[driverIndex].getHeight() - imgArrow.getHeight() >> 1) + 5);
					break;
				case 1:
					drawTile(graphics, imgArrow, 2, 1, 0, 8 + (frameImage.getWidth() / 3 - imgArrow.getWidth() / 2 >> 1),
							(headImages[driverIndex].getHeight() - imgArrow.getHeight() >> 1) + 5);
					drawTile(graphics, imgArrow, 2, 1, 1, 240 - frameImage.getWidth() / 3 - 8 + (frameImage.getWidth() / 3 - imgArrow.getWidth() / 2 >> 1),
							(headImages[driverIndex].getHeight() - imgArrow.getHeight() >> 1) + 5);
					break;
				case 2:
					drawTile(graphics, imgArrow, 2, 1, 0, 240 - imgArrow.getWidth() / 2 >> 1,
							(headImages[driverIndex].getHeight() - imgArrow.getHeight() >> 1) + 5);
					break;
			}
		}
	}

	private void drawHelp(Graphics graphics) {
		drawTile(graphics, imgTitle, 1, 4, 3, 240 - imgTitle.getWidth() >> 1, 0);
		// The clip confines the scrolled help lines to the menu area.
		graphics.setClip(0, top + 3, 240, bottom + 20 - top);

		graphics.setColor(0);
		// Page 0 lists the centred help lines with scrolling. Page n shows hallOfFameHelp[n - 1].
		if (helpPage == 0) {
			final int length = HelpText.helpLines.length;
			for (int i = 0, y = 0; i < length; i++, y += 20) {
				int width = textWidth(graphics, HelpText.helpLines[i]);
				drawStrokedText(graphics, HelpText.helpLines[i], 240 - width >> 1, top + 5 + listOffset + y, 0, -1, font);
			}

		} else {
			graphics.setColor(16777215);
			graphics.setClip(0, 0, 240, 320);
			drawWrappedText(graphics, hallOfFameHelp[helpPage - 1], 20, top + 5, (frameImage.getWidth() - 20) / font.stringWidth("剧"), 20);
		}
		// The page arrows are drawn only on the visible phase of the blink.
		if (isBlinkVisible()) {
			drawTile(graphics, imgArrow, 2, 1, 0, 0, 0);
			drawTile(graphics, imgArrow, 2, 1, 1, 240 - imgArrow.getWidth() / 2, 0);
		}
		graphics.setClip(0, 0, 240, 320);
	}

    /**
     * Draws the car listing screen: one row per car with its state icon,
     * a pulsing highlight on the selected row and a message line.
     */
    private void drawItemList(Graphics g) {
        g.drawImage(totalBackImage, 0, 200, 0);
        g.setColor(0x706b68);
        // A shift binds looser than subtraction, so "240 - w >> 1" means (240 - w) / 2. That
        // centres the tile on the 240 px width; a width of 200 gives x = 20.
        drawTile(g, imgTitle, 1, 4, 1, 240 - imgTitle.getWidth() >> 1, 10);
        g.setColor(0xffffff);
        g.setFont(font);

        // Column header icons and labels
        g.drawImage(itemIconsImage, 24, 70, 0);
        g.drawImage(itemNamesImage, 60, 70, 0);

        // Exactly six rows are drawn, so itemOwned and itemEquipped need at least six entries
        // or this throws ArrayIndexOutOfBoundsException. The row pitch is a sixth of
        // itemIconsImage's height; a height of 240 gives 40 px per row.
        for (int i = 0; i < 6; i++) {
            g.drawImage(checkBoxImage, 200, 90 + (itemIconsImage.getHeight() / 6 - checkBoxImage.getHeight() >> 1) + itemIconsImage.getHeight() / 6 * i - 20, 0);
            if (itemOwned[i]) {
                if (itemEquipped[i]) {
                    // actionLabelsImage is split into three slices. Slice 0 is used for purchased
                    // cars with a trophy, 2 for purchased cars without one, and 1 for unpurchased
                    // cars. Each slice is centred in the 140 px span that starts at x = 60, to the
                    // right of the name column.
                    drawTile(g, actionLabelsImage, 1, 3, 0, 60 + itemNamesImage.getWidth() + (140 - itemNamesImage.getWidth() - actionLabelsImage.getWidth() >> 1),
                            90 + (itemIconsImage.getHeight() / 6 - actionLabelsImage.getHeight() / 3 >> 1) + itemIconsImage.getHeight() / 6 * i - 20);
                    // The checkmark is centred on the dark box at x = 200 by offsetting half the
                    // difference of their widths.
                    g.drawImage(checkMarkImage, 200 - (checkMarkImage.getWidth() - checkBoxImage.getWidth() >> 1),
                            90 + (itemIconsImage.getHeight() / 6 - checkBoxImage.getHeight() >> 1) + (checkBoxImage.getHeight() - checkMarkImage.getHeight() >> 1)
                            + itemIconsImage.getHeight() / 6 * i - 20, 0);
                } else {
                    drawTile(g, actionLabelsImage, 1, 3, 2, 60 + itemNamesImage.getWidth() + (140 - itemNamesImage.getWidth() - actionLabelsImage.getWidth() >> 1),
                            90 + (itemIconsImage.getHeight() / 6 - actionLabelsImage.getHeight() / 3 >> 1) + itemIconsImage.getHeight() / 6 * i - 20);
                }
            } else {
                drawTile(g, actionLabelsImage, 1, 3, 1, 60 + itemNamesImage.getWidth() + (140 - itemNamesImage.getWidth() - actionLabelsImage.getWidth() >> 1),
                        90 + (itemIconsImage.getHeight() / 6 - actionLabelsImage.getHeight() / 3 >> 1) + itemIconsImage.getHeight() / 6 * i - 20);
                g.drawImage(crossImage, 200 + (checkBoxImage.getWidth() - crossImage.getWidth() >> 1),
                        90 + (itemIconsImage.getHeight() / 6 - checkBoxImage.getHeight() >> 1) + itemIconsImage.getHeight() / 6 * i
                        + (checkBoxImage.getHeight() - crossImage.getHeight() >> 1) - 20, 0);
            }
        }

        // Highlight selected row
        g.setColor(0x00ff00);
        // The highlight rectangle grows outward by itemHighlightPulse / 10 pixels on every side, using
        // integer division. For example, itemHighlightPulse 25 gives 2, so the box starts 2 px up and
        // left and is 4 px wider and taller than checkBoxImage.
        g.drawRect(200 - itemHighlightPulse / 10,
                90 + (itemIconsImage.getHeight() / 6 - checkBoxImage.getHeight() >> 1) - itemHighlightPulse / 10 + itemIconsImage.getHeight() / 6 * selectedItem - 20,
                checkBoxImage.getWidth() - 1 + (itemHighlightPulse / 10 << 1), checkBoxImage.getHeight() - 1 + (itemHighlightPulse / 10 << 1));
        // Font.stringWidth throws on null, so freeSlotsText must be set before this screen is painted.
        // The text sits 40 px above the last font-height line of the 320 px screen; a 16 px font
        // gives y = 264.
        drawStrokedText(g, freeSlotsText, 240 - font.stringWidth(freeSlotsText) >> 1, 320 - g.getFont().getHeight() - 40, -1, 255, font);
    }

    /**
     * Draws the detail card of the selected car with its icon, name and
     * clipped, scrolling description text.
     */
    private void drawItemDetail(Graphics g) {
        g.drawImage(totalBackImage, 0, 200, 0);
        // Any selectedItem of 6 or more shows only the background. A negative index would fail
        // when itemDescriptions is read.
        if (selectedItem < 6) {
            g.drawImage(infoPanelImage, 240 - infoPanelImage.getWidth() >> 1, 8, 0);
            g.drawImage(carMallImage, 20, 8 + (infoPanelImage.getHeight() - carMallImage.getHeight() >> 1), 0);
            // The card is built from three slices: the top slice, six repeats of the middle slice,
            // then the bottom slice. That makes eight slice heights in total, which is why the
            // later layout uses height / 3 << 3. A card height of 60 gives a 160 px body from y =
            // 40 to 200.
            drawTile(g, infoPanelImage, 1, 3, 0, 240 - infoPanelImage.getWidth() >> 1, 40);
            for (int n = 1; n < 7; n++) {
                drawTile(g, infoPanelImage, 1, 3, 1, 240 - infoPanelImage.getWidth() >> 1, 40 + infoPanelImage.getHeight() / 3 * n);
            }
            drawTile(g, infoPanelImage, 1, 3, 2, 240 - infoPanelImage.getWidth() >> 1, 40 + infoPanelImage.getHeight() / 3 * 7);
            g.drawImage(grayBoxBg, 20, 40 + ((infoPanelImage.getHeight() / 3 << 3) - grayBoxBg.getHeight() >> 1), 0);
            drawTile(g, itemIconsImage, 1, 6, selectedItem, 20 + (grayBoxBg.getWidth() - itemIconsImage.getWidth() >> 1),
                    40 + ((infoPanelImage.getHeight() / 3 << 3) - grayBoxBg.getHeight() >> 1) + (grayBoxBg.getHeight() - itemIconsImage.getHeight() / 6 >> 1));
            drawTile(g, itemNamesImage, 1, 6, selectedItem,
                    20 + grayBoxBg.getWidth() + ((240 + infoPanelImage.getWidth() >> 1) - (20 + grayBoxBg.getWidth()) - itemNamesImage.getWidth() >> 1),
                    40 + ((infoPanelImage.getHeight() / 3 << 3) - itemNamesImage.getHeight() / 6 >> 1));
            // The clip keeps the scrolled description inside the card. It must be reset to the
            // full 240x320 screen afterwards, or later drawing in the same frame is cut off.
            g.setClip(240 - infoPanelImage.getWidth() >> 1, 120, infoPanelImage.getWidth(),
                    300 - (buttonBgImage.getHeight() - labelsImage.getHeight() / 18 >> 1) + (40 + (infoPanelImage.getHeight() / 3 << 3)) - 240);
            g.setColor(0xffffff);
            // Characters per line equal the card width divided by a single reference character's
            // width. The text moves up by descPageHeight * descPage pixels.
            drawWrappedText(g, itemDescriptions[selectedItem], 240 - font.charWidth('\u771f') * (infoPanelImage.getWidth() / font.charWidth('\u9ebb')) >> 1,
                    120 - descPageHeight * descPage, infoPanelImage.getWidth() / font.charWidth('\u70e6'), 25);
            g.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Draws the left and right soft-key buttons and their labels for the
     * current screen state.
     */
    private void drawSoftKeyButtons(Graphics g) {
        // States with no case here draw no buttons. Each button background is raised so that one
        // label slice, a tile 1/18 of the atlas height, sits centred on y = 300. A 40 px
        // background with a 360 px atlas gives a 20 px tile and a background at y = 290.
        switch (gameState) {
            case 2:
                g.drawImage(buttonBgImage, 0, 300 - (buttonBgImage.getHeight() - labelsImage.getHeight() / 18 >> 1), 0);
                drawLabel(g, "\u7ee7\u7eed", buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1) >> 1, 300);
                return;
            case 5:
            case 11:
            case 13:
            case 17:
                g.drawImage(buttonBgImage, 240 - buttonBgImage.getWidth(), 300 - (buttonBgImage.getHeight() - labelsImage.getHeight() / 18 >> 1), 0);
                drawLabel(g, "\u8fd4\u56de", 240 - buttonBgImage.getWidth() + (buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1) >> 1), 300);
                return;
            case 7:
                // In state 7 the left button appears only when menuIndex is 0; the right button is
                // always drawn.
                if (menuIndex == 0) {
                    g.drawImage(buttonBgImage, 0, 300 - (buttonBgImage.getHeight() - labelsImage.getHeight() / 18 >> 1), 0);
                    drawLabel(g, "\u8f66\u5e97", buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1) >> 1, 300);
                }
                g.drawImage(buttonBgImage, 240 - buttonBgImage.getWidth(), 300 - (buttonBgImage.getHeight() - labelsImage.getHeight() / 18 >> 1), 0);
                drawLabel(g, "\u8fd4\u56de", 240 - buttonBgImage.getWidth() + (buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1) >> 1), 300);
                break;
            case 8:
            case 9:
            case 10:
            case 16:
                // State 16 shares this branch but gets only the left button.
                if (gameState != 16) {
                    g.drawImage(buttonBgImage, 240 - buttonBgImage.getWidth(), 300 - (buttonBgImage.getHeight() - labelsImage.getHeight() / 18 >> 1), 0);
                    drawLabel(g, "\u8fd4\u56de", 240 - buttonBgImage.getWidth() + (buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1) >> 1), 300);
                }
                g.drawImage(buttonBgImage, 0, 300 - (buttonBgImage.getHeight() - labelsImage.getHeight() / 18 >> 1), 0);
                drawLabel(g, "\u786e\u5b9a", buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1) >> 1, 300);
                return;
            case 15:
                // The left background is drawn whatever the submenu level. Levels and indices not
                // listed leave it without a label.
                g.drawImage(buttonBgImage, 0, 300 - (buttonBgImage.getHeight() - labelsImage.getHeight() / 18 >> 1), 0);
                switch (menuLevel) {
                    case 0:
                        drawLabel(g, "\u786e\u5b9a", buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1) >> 1, 300);
                        break;
                    case 1:
                        switch (actionIndex) {
                            case 0:
                                drawLabel(g, "\u8f66\u5e93", buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1) >> 1, 300);
                                break;
                            case 1:
                                drawLabel(g, "", buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1) >> 1, 300);
                                break;
                            case 2:
                                drawLabel(g, "\u52a0\u6cb9", buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1) >> 1, 300);
                                break;
                            case 3:
                                drawLabel(g, "\u4fee\u8f66", buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1) >> 1, 300);
                                break;
                            case 4:
                                drawLabel(g, "\u8fdb\u5165", buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1) >> 1, 300);
                                break;
                            default:
                                break;
                        }
                        break;
                    case 2:
                        switch (actionIndex) {
                            case 0:
                                drawLabel(g, "\u8fdb\u5165", buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1) >> 1, 300);
                                break;
                            case 1:
                                drawLabel(g, "\u786e\u5b9a", buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1) >> 1, 300);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                g.drawImage(buttonBgImage, 240 - buttonBgImage.getWidth(), 300 - (buttonBgImage.getHeight() - labelsImage.getHeight() / 18 >> 1), 0);
                drawLabel(g, "\u8fd4\u56de", 240 - buttonBgImage.getWidth() + (buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1) >> 1), 300);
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
        // slices in labelsImage, so reordering that image means renumbering these calls.
        if (str.equals("\u83dc\u5355")) {
            drawTile(g, labelsImage, 1, 18, 0, x, y);
        }
        if (str.equals("\u7ee7\u7eed")) {
            drawTile(g, labelsImage, 1, 18, 1, x, y);
        }
        if (str.equals("\u786e\u5b9a")) {
            drawTile(g, labelsImage, 1, 18, 2, x, y);
        }
        if (str.equals("\u8fd4\u56de")) {
            drawTile(g, labelsImage, 1, 18, 3, x, y);
        }
        if (str.equals("\u662f")) {
            drawTile(g, labelsImage, 1, 18, 4, x, y);
        }
        if (str.equals("\u5426")) {
            drawTile(g, labelsImage, 1, 18, 5, x, y);
        }
        if (str.equals("\u8d5b\u8f66\u4ef7\u683c")) {
            drawTile(g, labelsImage, 1, 18, 6, x, y);
        }
        if (str.equals("\u5269\u4f59\u91d1\u989d")) {
            drawTile(g, labelsImage, 1, 18, 7, x, y);
        }
        if (str.equals("\u8f66\u5e97")) {
            drawTile(g, labelsImage, 1, 18, 8, x, y);
        }
        if (str.equals("\u52a0\u94b1")) {
            drawTile(g, labelsImage, 1, 18, 9, x, y);
        }
        if (str.equals("HP")) {
            drawTile(g, labelsImage, 1, 18, 10, x, y);
        }
        if (str.equals("\u73b0\u91d1")) {
            drawTile(g, labelsImage, 1, 18, 11, x, y);
        }
        if (str.equals("\u6cb9\u91cf")) {
            drawTile(g, labelsImage, 1, 18, 12, x, y);
        }
        if (str.equals("\u8010\u4e45")) {
            drawTile(g, labelsImage, 1, 18, 13, x, y);
        }
        if (str.equals("\u8f66\u5e93")) {
            drawTile(g, labelsImage, 1, 18, 14, x, y);
        }
        if (str.equals("\u52a0\u6cb9")) {
            drawTile(g, labelsImage, 1, 18, 15, x, y);
        }
        if (str.equals("\u4fee\u8f66")) {
            drawTile(g, labelsImage, 1, 18, 16, x, y);
        }
        if (str.equals("\u8fdb\u5165")) {
            drawTile(g, labelsImage, 1, 18, 17, x, y);
        }
    }

    // Prepares the layout for the given state, then paints that state's screen.
    private void drawState(int state) {
        // The first pass sets layout values the chosen screen needs, and the second pass paints
        // it. Only some states need layout.
        switch (state) {
            case 0:
                this.soundPromptImage.getWidth();
                this.soundPromptImage.getHeight();
                break;
            case 1:
                // Shift binds looser than minus, so this is (240 - width) / 2, which centres the
                // image on the 240-pixel screen. Example: a 100-pixel hint sits at x = 70. The
                // same pattern is used for centring throughout.
                this.hintX = 240 - this.promptImage.getWidth() >> 1;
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
                this.descPage = 0;
                this.maxItemIndex = 5;
                this.shopImage.getWidth();
                this.shopImage.getHeight();
                break;
            case 10:
                // Bottom edge of the list area, measured from the screen centre. Example: button
                // height 40, labelsImage height 360 (row 20), header height 30: 300 - ((40 - 20) >>
                // 1) + (40 + (10 << 3)) - 240 = 300 - 10 + 120 - 240 = 170.
                this.descPageHeight = 300
                        - (this.buttonBgImage.getHeight() - this.labelsImage.getHeight() / 18 >> 1)
                        + (40 + (this.infoPanelImage.getHeight() / 3 << 3)) - 240;
                // Text width over panel width plus one is the number of wrapped lines. Example: a
                // 500-pixel description in a 200-pixel panel gives 500 / 200 + 1 = 3.
                this.descLastPage = this.font.stringWidth(this.itemDescriptions[this.selectedItem]) / this.infoPanelImage.getWidth()
                        + 1;
                // Integer division gives the number of description lines per page of 25-pixel
                // rows, so descPageHeight must be at least 25 or this divides by zero. Example:
                // descPageHeight 170 gives 6 rows; with 3 lines descLastPage becomes 3 / 6 = 0.
                this.descLastPage /= this.descPageHeight / 25;
                break;
            case 12:
                // carImage holds three frames side by side, so one frame is width / 3. The car
                // sits 30 pixels above the bottom edge.
                this.carX = 240 - this.carImage.getWidth() / 3 >> 1;
                this.carY = 320 - this.carImage.getHeight() - 30;

                // particleValues needs at least 30 entries. Integer division gives 0 for slots
                // 0–28 and 1 for slot 29.
                for (int slot = 0; slot < this.particleValues.length; ++slot) {
                    this.particleValues[slot] = slot / 29;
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
                g.drawImage(this.menuBackgroundImage, 0, 0, 0);
                // The hint only appears when titlePromptDelay is 0, and it blinks with isBlinkVisible.
                if (this.titlePromptDelay == 0 && this.isBlinkVisible()) {
                    g.drawImage(this.promptImage, this.hintX, this.hintY, 0);
                }
                break;
            case 2:
                this.drawInfoPanel(g);
                break;
            case 3:
                g.drawImage(this.menuBackgroundImage, 0, 0, 0);
                // The menu box holds six equal rows (cdbg height / 6). The highlight is centred in
                // row raceMenuIndex and painted first so the box image overlays it.
                g.drawImage(this.highlightImage, 240 - this.highlightImage.getWidth() >> 1,
                        120 + (this.menuPanelImage.getHeight() / 6 - this.highlightImage.getHeight() >> 1)
                                + this.menuPanelImage.getHeight() / 6 * this.menuIndex,
                        0);
                g.drawImage(this.menuPanelImage, 240 - this.menuPanelImage.getWidth() >> 1, 120, 0);
                break;
            case 4:
                g.drawImage(this.menuBackgroundImage, 0, 0, 0);
                // Same layout as state 3, but this box has five rows.
                g.drawImage(this.highlightImage, 240 - this.highlightImage.getWidth() >> 1,
                        120 + (this.subMenuPanelImage.getHeight() / 5 - this.highlightImage.getHeight() >> 1)
                                + this.subMenuPanelImage.getHeight() / 5 * this.menuIndex,
                        0);
                g.drawImage(this.subMenuPanelImage, 240 - this.subMenuPanelImage.getWidth() >> 1, 120, 0);
                break;
            case 5:
                this.drawHelp(g);
                break;
            case 6:
                // The progress panel is loaded on first use and kept. State 6 also skips
                // drawSoftKeyButtons at the end.
                if (this.loadingPanelImage == null) {
                    this.loadingPanelImage = this.loadImage("dqjd0.png");
                }
                this.loadScreenImages(this.nextState);
                break;
            case 7:
                g.setColor(2437160);
                g.fillRect(0, 0, 240, 320);
                g.setColor(0x00454545);
                // The grey body is inset 10 pixels on each side and runs from the top frame half
                // down to the end of the bottom half. frameImage holds two stacked halves, drawn
                // as tiles 0 and 1.
                g.fillRect(this.frameTopX + 10, this.top, this.frameImage.getWidth() - 20,
                        this.bottom - this.top + this.frameImage.getHeight() / 2);
                g.setColor(0);
                g.fillRect(this.frameTopX, this.top, this.frameImage.getWidth(),
                        this.frameImage.getHeight() / 2);
                g.fillRect(this.frameBottomX, this.bottom, this.frameImage.getWidth(),
                        this.frameImage.getHeight() / 2);
                drawTile(g, this.frameImage, 1, 2, 0, this.frameTopX, this.top);
                drawTile(g, this.frameImage, 1, 2, 1, this.frameBottomX, this.bottom);
                // The clip confines the car picture to the gap between the top and bottom frame
                // halves, and the next full-screen setClip undoes it.
                g.setClip(this.frameTopX, this.top + this.frameImage.getHeight() / 2,
                        this.frameImage.getWidth(),
                        this.bottom - this.top - this.frameImage.getHeight() / 2);
                // carFrontImages is only indexed for owned cars (below carCount) that have been
                // loaded; other slots show an empty frame.
                if (this.selectedCar < this.carCount && this.carFrontImages[this.selectedCar] != null) {
                    g.drawImage(this.carFrontImages[this.selectedCar],
                            240 - this.carFrontImages[this.selectedCar].getWidth() >> 1, this.frameOpenTopY
                                    + (this.frameOpenBottomY - this.frameOpenTopY + this.frameImage.getHeight() / 2
                                            - this.carFrontImages[this.selectedCar].getHeight() >> 1),
                            0);
                }

                g.setClip(0, 0, 240, 320);
                g.drawImage(this.garageStrImage, 240 - this.garageStrImage.getWidth() >> 1, 0, 0);
                // The digit sheet holds 11 glyphs side by side. The 1-based car number is placed
                // four glyph widths left of the panel's inner edge.
                this.drawNumber(g, this.lapDigitsImage, this.selectedCar + 1,
                        this.frameTopX + 10 - (this.lapDigitsImage.getWidth() / 11 << 2),
                        this.top + this.frameImage.getHeight() / 2);
                // animTick is a byte, so it wraps from 127 to -128 and the remainder keeps the
                // sign; Math.abs keeps the bob offset in 0..4 either way.
                drawTile(g, this.imgArrow, 2, 1, 0, 10 + Math.abs(this.animTick % 5),
                        this.frameOpenTopY + (this.frameOpenBottomY - this.frameOpenTopY + this.frameImage.getHeight() / 2
                                - this.imgArrow.getHeight() >> 1));
                drawTile(g, this.imgArrow, 2, 1, 1, 230 - this.imgArrow.getWidth() / 2 - Math.abs(this.animTick % 5),
                        this.frameOpenTopY + (this.frameOpenBottomY - this.frameOpenTopY + this.frameImage.getHeight() / 2
                                - this.imgArrow.getHeight() >> 1));
                if (this.selectedCar < this.carCount) {
                    // carNamesImage is six frames stacked vertically. carIndices maps a car id to its
                    // frame, so carIds[selectedCar] must be a valid index into carIndices.
                    drawTile(g, this.carNamesImage, 1, 6, this.carIndices[this.carIds[this.selectedCar]],
                            240 - this.carNamesImage.getWidth() >> 1,
                            this.frameOpenBottomY + this.frameImage.getHeight() / 2);
                }

                // Stats box under the car name. Its rows sit at the base y, base + 25 and base +
                // 50, which match the label positions below.
                g.setColor(2894892);
                g.fillRect(10,
                        this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10
                                - 5,
                        220, 80);
                g.setColor(0);
                g.drawRect(12, this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6
                        + 10 - 5 + 2, 216, 76);
                g.setColor(6934491);
                g.setFont(this.font);
                g.drawString("速度：", 15,
                        this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10, 0);
                g.setFont(this.font);
                g.drawString("引擎：", 15,
                        this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10 + 20
                                + 5,
                        0);
                g.setFont(this.font);
                g.drawString("油量：", 15,
                        this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10 + 50,
                        0);
                g.setFont(this.font);
                g.drawString("功率：", 140,
                        this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10 + 20
                                + 5,
                        0);
                g.setFont(this.font);
                g.drawString("耐久：", 140,
                        this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10 + 50,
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
                            this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10, 0);
                    g.setFont(this.font);
                    // The engine value is shown in hundreds with integer division. Example: 350 is
                    // shown as level 3.
                    g.drawString(Integer.toString(this.carAccelTable[this.carIds[this.selectedCar]] / 100) + "级",
                            15 + this.font.stringWidth("引擎: "),
                            this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10 + 20
                                    + 5,
                            0);
                    g.setFont(this.font);
                    g.drawString(Integer.toString(this.carPowers[this.carIds[this.selectedCar]]) + "HP",
                            140 + this.font.stringWidth("功率: "), this.frameOpenBottomY + this.frameImage.getHeight() / 2
                                    + this.carNamesImage.getHeight() / 6 + 10 + 20 + 5,
                            0);
                    g.setFont(this.font);
                    g.drawString(Integer.toString(this.carFuel[this.carIds[this.selectedCar]]),
                            15 + this.font.stringWidth("油量: "),
                            this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10
                                    + 50,
                            0);
                    g.setFont(this.font);
                    g.drawString(Integer.toString(this.carDurability[this.carIds[this.selectedCar]]),
                            140 + this.font.stringWidth("耐久: "),
                            this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10
                                    + 50,
                            0);
                }
                break;
            case 8:
                g.drawImage(this.carMallImage, 240 - this.carMallImage.getWidth() >> 1, 0, 0);
                g.drawImage(this.purpleSunImage, 240 - this.purpleSunImage.getWidth() >> 1,
                        120 + (this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6
                                + 10 - 5 - 120 - this.purpleSunImage.getHeight() >> 1),
                        0);
                g.setColor(6934491);
                g.setFont(this.font);
                g.drawString("速度：", 15,
                        this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10, 0);
                g.setFont(this.font);
                g.drawString("引擎：", 15,
                        this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10 + 20
                                + 5,
                        0);
                g.setFont(this.font);
                g.drawString("油量：", 15,
                        this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10 + 50,
                        0);
                g.setFont(this.font);
                g.drawString("功率：", 140,
                        this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10 + 20
                                + 5,
                        0);
                g.setFont(this.font);
                g.drawString("耐久：", 140,
                        this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10 + 50,
                        0);
                // Slide transition while a direction is held. The current car moves by shopSlideOffset,
                // and the previous car follows one screen width (240) to its left. The price tag
                // on the held side uses shopArrowImages[1], the other side uses [0].
                if (this.leftHeld) {
                    drawTile(g, this.shopArrowImages[1], 2, 1, 0,
                            (240 - this.infoPanelImage.getWidth() >> 1) + 5, 64);
                    drawTile(g, this.shopArrowImages[0], 2, 1, 1, (240 + this.infoPanelImage.getWidth() >> 1) - 5
                            - this.shopArrowImages[0].getWidth() / 2,
                            64);
                    g.drawImage(this.shopCarImages[this.selectedCar],
                            (240 - this.shopCarImages[this.selectedCar].getWidth() >> 1) + this.shopSlideOffset,
                            120 + (this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6
                                    + 10 - 5 - 120 - this.shopCarImages[this.selectedCar].getHeight() >> 1),
                            0);
                    // Six cars form a ring, so car 0's left neighbour is car 5. The name strip
                    // already shows the incoming car.
                    if (this.selectedCar == 0) {
                        drawTile(g, this.carNamesImage, 1, 6, this.carIndices[5],
                                240 - this.carNamesImage.getWidth() >> 1, 48);
                        g.drawImage(this.shopCarImages[5],
                                (240 - this.shopCarImages[5].getWidth() >> 1) - 240 + this.shopSlideOffset,
                                120 + (this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight()
                                        / 6 + 10 - 5 - 120 - this.shopCarImages[5].getHeight() >> 1),
                                0);
                    } else {
                        drawTile(g, this.carNamesImage, 1, 6, this.carIndices[this.selectedCar - 1],
                                240 - this.carNamesImage.getWidth() >> 1, 48);
                        g.drawImage(this.shopCarImages[this.selectedCar - 1],
                                (240 - this.shopCarImages[this.selectedCar - 1].getWidth() >> 1) - 240 + this.shopSlideOffset,
                                120 + (this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight()
                                        / 6 + 10 - 5 - 120
                                        - this.shopCarImages[this.selectedCar - 1].getHeight() >> 1),
                                0);
                    }
                } else if (this.rightHeld) {
                    drawTile(g, this.shopArrowImages[0], 2, 1, 0,
                            (240 - this.infoPanelImage.getWidth() >> 1) + 5, 64);
                    drawTile(g, this.shopArrowImages[1], 2, 1, 1, (240 + this.infoPanelImage.getWidth() >> 1) - 5
                            - this.shopArrowImages[1].getWidth() / 2,
                            64);
                    g.drawImage(this.shopCarImages[this.selectedCar],
                            (240 - this.shopCarImages[this.selectedCar].getWidth() >> 1) + this.shopSlideOffset,
                            120 + (this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6
                                    + 10 - 5 - 120 - this.shopCarImages[this.selectedCar].getHeight() >> 1),
                            0);
                    // Going right from the last of the six cars wraps back to car 0. The neighbour
                    // is drawn 240 pixels to the right.
                    if (this.selectedCar == 5) {
                        drawTile(g, this.carNamesImage, 1, 6, this.carIndices[0], 240 - this.carNamesImage.getWidth() >> 1, 48);
                        g.drawImage(this.shopCarImages[0],
                                (240 - this.shopCarImages[0].getWidth() >> 1) + 240 + this.shopSlideOffset,
                                120 + (this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight()
                                        / 6 + 10 - 5 - 120 - this.shopCarImages[0].getHeight() >> 1),
                                0);
                    } else {
                        drawTile(g, this.carNamesImage, 1, 6, this.carIndices[this.selectedCar + 1],
                                240 - this.carNamesImage.getWidth() >> 1, 48);
                        g.drawImage(this.shopCarImages[this.selectedCar + 1],
                                (240 - this.shopCarImages[this.selectedCar + 1].getWidth() >> 1) + 240 + this.shopSlideOffset,
                                120 + (this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight()
                                        / 6 + 10 - 5 - 120
                                        - this.shopCarImages[this.selectedCar + 1].getHeight() >> 1),
                                0);
                    }
                } else {
                    drawTile(g, this.carNamesImage, 1, 6, this.carIndices[this.selectedCar], 240 - this.carNamesImage.getWidth() >> 1, 48);
                    g.drawImage(this.shopCarImages[this.selectedCar],
                            240 - this.shopCarImages[this.selectedCar].getWidth() >> 1,
                            120 + (this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6
                                    + 10 - 5 - 120 - this.shopCarImages[this.selectedCar].getHeight() >> 1),
                            0);
                    drawTile(g, this.shopArrowImages[0], 2, 1, 0,
                            (240 - this.infoPanelImage.getWidth() >> 1) + 5, 64);
                    drawTile(g, this.shopArrowImages[0], 2, 1, 1, (240 + this.infoPanelImage.getWidth() >> 1) - 5
                            - this.shopArrowImages[0].getWidth() / 2,
                            64);
                }

                this.drawLabel(g, "赛车价格", (240 - this.frameImage.getWidth() >> 1) + this.shopArrowImages[0].getWidth() / 2, 72);
                this.drawLabel(g, "剩余金额",
                        (240 - this.frameImage.getWidth() >> 1) + this.shopArrowImages[0].getWidth() / 2, 97);
                g.setColor(16054184);
                g.setFont(this.font);
                g.drawString(Integer.toString(this.price), 120, 72, 0);
                g.setFont(this.font);
                g.drawString(Integer.toString(this.balance), 120, 97, 0);
                g.setColor(-1);
                g.setFont(this.font);
                g.drawString(Integer.toString(this.shopBaseSpeed << 2) + "→" + Integer.toString(this.maxSpeed << 2) + "km/h",
                        15 + this.font.stringWidth("速度: "),
                        this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10, 0);
                g.setFont(this.font);
                g.drawString(Integer.toString(this.engineLevel / 100) + "级", 15 + this.font.stringWidth("引擎: "),
                        this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10 + 20 + 5,
                        0);
                g.setFont(this.font);
                g.drawString(Integer.toString(this.power) + "HP", 140 + this.font.stringWidth("功率: "),
                        this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10 + 20 + 5,
                        0);
                g.setFont(this.font);
                g.drawString(Integer.toString(this.fuel), 15 + this.font.stringWidth("油量: "),
                        this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10 + 50,
                        0);
                g.setFont(this.font);
                g.drawString(Integer.toString(this.durability), 140 + this.font.stringWidth("耐久: "),
                        this.frameOpenBottomY + this.frameImage.getHeight() / 2 + this.carNamesImage.getHeight() / 6 + 10 + 50,
                        0);
                if (this.showBuyMessage) {
                    // The buy notice box is five quarters of the message width. Its height is two
                    // rows of labelsImage (height / 18 each), and it starts half a row below y
                    // = 72.
                    this.fillRectColor(this.buyMessageX, 72 + this.labelsImage.getHeight() / 36,
                            this.font.stringWidth(this.buyMessage) / 4 * 5, this.labelsImage.getHeight() / 18 << 1, -1996488705,
                            g);
                    this.drawStrokedText(g, this.buyMessage,
                            this.buyMessageX + this.font.stringWidth("买") / 2, 72 + this.labelsImage.getHeight() / 18, 0x000000,
                            -1, this.font);
                    g.setColor(0);
                    g.drawRect(this.buyMessageX, 72 + this.labelsImage.getHeight() / 36,
                            this.font.stringWidth(this.buyMessage) / 4 * 5, this.labelsImage.getHeight() / 18 << 1);
                }
                break;
            case 9:
                this.drawItemList(g);
                break;
            case 10:
                this.drawItemDetail(g);
                break;
            case 11:
                g.drawImage(this.carBgImage, 0, 200, 0);
                g.drawImage(this.mapRectImage, 240 - this.mapRectImage.getWidth() >> 1, 0, 0);
                // mapIndex selects among five icons, five city frames and five car images, so it
                // must stay in 0..4.
                g.drawImage(this.mapIconImages[this.mapIndex],
                        240 - this.mapIconImages[this.mapIndex].getWidth() >> 1,
                        this.mapRectImage.getHeight() - this.mapIconImages[this.mapIndex].getHeight() >> 1, 0);
                // The city strip is one fifth of cityImage and ends at y = 113, where the grey
                // band begins.
                drawTile(g, this.cityImage, 1, 5, this.mapIndex, 240 - this.cityImage.getWidth() >> 1,
                        113 - this.cityImage.getHeight() / 5);
                g.setColor(7432299);
                g.fillRect(0, 113, 240, this.mapImages[this.mapIndex].getHeight() + 14);
                g.setColor(13684944);
                g.fillRect((240 - this.mapImages[this.mapIndex].getWidth() >> 1) - 2, 118,
                        this.mapImages[this.mapIndex].getWidth() + 4,
                        this.mapImages[this.mapIndex].getHeight() + 4);
                g.drawImage(this.mapImages[this.mapIndex],
                        240 - this.mapImages[this.mapIndex].getWidth() >> 1, 120, 0);
                drawTile(g, this.imgArrow, 2, 1, 0, 8 + Math.abs(this.animTick % 5),
                        120 + (this.mapImages[this.mapIndex].getHeight() - this.imgArrow.getHeight() >> 1));
                drawTile(g, this.imgArrow, 2, 1, 1,
                        240 - this.imgArrow.getWidth() / 2 - 8 - Math.abs(this.animTick % 5),
                        120 + (this.mapImages[this.mapIndex].getHeight() - this.imgArrow.getHeight() >> 1));
                break;
            case 12:
                this.drawScene(g);
                // The rebirth dialog replaces the pause overlay. The break inside this branch
                // skips the pause drawing, but drawSoftKeyButtons at the end still runs.
                if (this.dialogShown) {
                    // Loaded on first use and then kept for later frames.
                    if (this.rebirthBackdropImage == null) {
                        this.rebirthBackdropImage = this.loadImage("rebirthcdbg.png");
                    }

                    this.fillRectColor(0, 0, 240, 320, -2013265920, g);
                    g.drawImage(this.buttonBgImage, 0,
                            300 - (this.buttonBgImage.getHeight() - this.labelsImage.getHeight() / 18 >> 1), 0);
                    this.drawLabel(g, "确定",
                            this.buttonBgImage.getWidth() - (this.labelsImage.getWidth() >> 1) >> 1, 300);
                    g.drawImage(this.buttonBgImage, 240 - this.buttonBgImage.getWidth(),
                            300 - (this.buttonBgImage.getHeight() - this.labelsImage.getHeight() / 18 >> 1), 0);
                    this.drawLabel(g, "返回", 240 - this.buttonBgImage.getWidth()
                            + (this.buttonBgImage.getWidth() - (this.labelsImage.getWidth() >> 1) >> 1), 300);
                    this.fillRectColor(this.frameTopX + 7, this.top, this.frameImage.getWidth() - 14,
                            this.bottom - this.top + this.frameImage.getHeight() / 2, -1996488705, g);
                    drawTile(g, this.frameImage, 1, 2, 0, this.frameTopX, this.top);
                    drawTile(g, this.frameImage, 1, 2, 1, this.frameBottomX, this.bottom);
                    g.drawImage(this.highlightImage, 240 - this.highlightImage.getWidth() >> 1,
                            this.raceMenuY
                                    + (this.rebirthBackdropImage.getHeight() / 4 - this.highlightImage.getHeight() >> 1)
                                    + this.rebirthBackdropImage.getHeight() / 4 * this.raceMenuIndex,
                            0);
                    g.drawImage(this.rebirthBackdropImage, 240 - this.rebirthBackdropImage.getWidth() >> 1,
                            this.raceMenuY, 0);
                    // The clip is restored to the full screen before leaving, so later drawing is
                    // not cut.
                    g.setClip(0, 0, 240, 320);
                    break;
                }

                if (this.pauseRequested) {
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
                    g.drawImage(this.buttonBgImage, 240 - this.buttonBgImage.getWidth(),
                            300 - (this.buttonBgImage.getHeight() - this.labelsImage.getHeight() / 18 >> 1), 0);
                    this.drawLabel(g, "返回", 240 - this.buttonBgImage.getWidth()
                            + (this.buttonBgImage.getWidth() - (this.labelsImage.getWidth() >> 1) >> 1), 300);
                }
                break;
            case 13:
                int lineHeight = this.graphicsContext.getFont().getHeight() + 2;
                if (this.hintLines != null) {
                    this.graphicsContext.setColor(16777215);
                    int lineWidth;
                    if (this.pageCount >= 2) {
                        // Paged mode: page currentPage shows linesPerPage lines starting at
                        // currentPage * linesPerPage. Example: linesPerPage 5 on page 2 shows lines 10
                        // to 14. The outer if keeps the index inside hintLines.
                        for (index = 0; index < this.linesPerPage; ++index) {
                            if (index + this.currentPage * this.linesPerPage < this.hintLines.length) {
                                lineWidth = this.graphicsContext.getFont()
                                        .stringWidth(this.hintLines[index + this.currentPage * this.linesPerPage > this.hintLines.length - 1 ? this.hintLines.length - 1 : index + this.currentPage * this.linesPerPage]);
                                this.graphicsContext
                                        .drawString(this.hintLines[index + this.currentPage * this.linesPerPage > this.hintLines.length - 1 ? this.hintLines.length - 1 : index + this.currentPage * this.linesPerPage], 240 - lineWidth >> 1, 0 + lineHeight * index, 0);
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

                    // The next-page label is shown on every page except the last (pageCount - 1).
                    if (this.currentPage < this.pageCount - 1) {
                        this.graphicsContext.drawString("下一页", 1, 320 - lineHeight, 0);
                    }
                }
                break;
            case 15:
                this.drawHub(g);
                break;
            case 16:
                this.drawCharacterInfo(g);
                break;
            case 17:
                g.drawImage(this.totalBackImage, 0, 200, 0);
                // end first holds the x of the centred image; inside the blink branch it is reused
                // as the arrows' y, centred on the image's height.
                end = 240 - this.driverImages[this.driverIndex].getWidth() >> 1;
                g.drawImage(this.driverImages[this.driverIndex],
                        240 - this.driverImages[this.driverIndex].getWidth() >> 1, 17, 0);
                drawTile(g, this.frameImage, 1, 2, 0, end - 10, 17);
                drawTile(g, this.frameImage, 1, 2, 1, end - 10,
                        17 + this.driverImages[this.driverIndex].getHeight() - 10);
                if (this.isBlinkVisible()) {
                    end = 17 + (this.driverImages[this.driverIndex].getHeight() - this.imgArrow.getHeight() >> 1);
                    drawTile(g, this.imgArrow, 2, 1, 0, 5, end);
                    drawTile(g, this.imgArrow, 2, 1, 1, 240 - this.imgArrow.getWidth() + 5, end);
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
                // splashLogoImage must already be set before tick 25.
                if (this.introTimer < 50) {
                    if (this.introTimer == 25) {
                        this.splashLogoImage = null;
                        // The old reference is cleared before loading so the previous logo can be
                        // collected while the new one is created.
                        this.splashLogoImage = this.loadImage("logo0.png");
                    }

                    g.drawImage(this.splashLogoImage, 240 - this.splashLogoImage.getWidth() >> 1, 320 - this.splashLogoImage.getHeight() >> 1, 0);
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
                    this.graphicsContext.drawImage(this.background, 120, 100, Graphics.HCENTER | Graphics.TOP);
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
                if (this.gameLogoImage != null) {
                    this.graphicsContext.drawImage(this.gameLogoImage,
                            240 - this.gameLogoImage.getWidth() >> 1, 0, 0);
                }

                if (this.soundAskImage != null) {
                    this.graphicsContext.drawImage(this.soundAskImage, 240 - this.soundAskImage.getWidth() >> 1,
                            320 - this.soundAskImage.getHeight(), 0);
                }
                break;
            case 24:
                // animationStep and logoAnimating are static, so they are shared by every instance
                // and are not reset here. Once they stop, the next screen runs only the countdown
                // branch.
                if (logoAnimating) {
                    // Pre-increment stops at length - 1, the last valid frame index, then arms the
                    // 21-frame hold below.
                    if (++animationStep >= this.animationFrames.length - 1) {
                        logoAnimating = false;
                        this.logoHoldTimer = 0;
                    }

                    this.drawLogoAnimation(g);
                } else {
                    g.setColor(0);
                    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                    this.drawLogoAnimation(g);
                    ++this.logoHoldTimer;
                    // After the hold (logoHoldTimer passes 20) control moves to state 3 and the
                    // images are released. Anything drawn after this must not rely on them.
                    if (this.logoHoldTimer > 20) {
                        this.logoHoldTimer = 0;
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
                    this.graphicsContext.drawImage(this.background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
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
                    this.graphicsContext.drawImage(this.background, 120, 100, Graphics.HCENTER | Graphics.TOP);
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
            this.drawSoftKeyButtons(g);
        }
    }

   /**
    * Only the first Graphics passed in is kept in g; later paints do not replace it.
    */
   protected final void paint(Graphics graphics) {
      if(this.graphicsContext == null) {
         this.graphicsContext = graphics;
      }

      graphics.setFont(this.smallFont);
      if(this.alertShown) {
         graphics.setClip(0, 0, 240, 320);
         graphics.setColor(0);
         graphics.fillRect(0, 0, 240, 320);
         graphics.setColor(16777215);
         String s = "按中键或5键继续";
         // The shift binds after the subtraction, so this is (240 - width) / 2, which centres the
         // prompt horizontally; the same holds for the y value.
         graphics.drawString(s, 240 - this.textWidth(graphics, s) >> 1, 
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
            graphics.drawImage(this.treeImages[this.depthToSizeIndex(
                  304 - this.treeImages[3].getHeight() - (this.leftRoadsideY + i * 57) >> 3)], 
               (160 - ((this.leftRoadsideY + i * 57 - 
                  (190 - this.treeImages[3].getHeight())) * this.leftTilt >> 2) 
                  >> 1) + this.lateralOffset - 
                  this.treeImages[this.depthToSizeIndex(
                     304 - this.treeImages[3].getHeight() - (this.leftRoadsideY + i * 57) >> 3)].getWidth() 
                  + this.offsets[this.leftRoadsideY + i * 57 - 
                     (190 - this.treeImages[3].getHeight()) >> 2], 
               this.leftRoadsideY + i * 57, 0);
            // The right side weights the sway by 16 - counterbalance while the left uses
            // counterbalance. The left image also subtracts its own width so that it ends at the
            // computed x.
            graphics.drawImage(this.treeImages[this.depthToSizeIndex(
                  304 - this.treeImages[3].getHeight()
                     - (this.rightRoadsideY + i * 57) >> 3)], 
               (320 + ((this.rightRoadsideY + i * 57 - 
                     (190 - this.treeImages[3].getHeight())) 
                        * (16 - this.leftTilt) >> 2) >> 1)
                  + this.lateralOffset + this.offsets[this.rightRoadsideY + i * 57 - 
                     (190 - this.treeImages[3].getHeight()) >> 2], 
               this.rightRoadsideY + i * 57, 0);
         } else {
            graphics.drawImage(this.treeImages[3], 
               (160 - ((this.leftRoadsideY + 114 - 
                  (190 - this.treeImages[3].getHeight())) * this.leftTilt >> 2) 
                  >> 1) + this.lateralOffset 
                  - this.treeImages[3].getWidth() + this.offsets[29], 
               this.leftRoadsideY + 114, 0);
            graphics.drawImage(this.treeImages[3], 
               (320 + ((this.rightRoadsideY + 114 - 
                     (190 - this.treeImages[3].getHeight())) 
                        * (16 - this.leftTilt) >> 2) >> 1)
                  + this.lateralOffset + this.offsets[29], 
               this.rightRoadsideY + 114, 0);
         }
      }

   }

   private void drawHud(Graphics graphics) {
      tileRow(graphics, this.topFrameImage, 0);
      tileRow(graphics, this.blockImage, 23);
      this.drawNumber(graphics, this.moneyDigitsImage, this.money, 240 - this.moneyDigitsImage.getWidth() / 11 * 5 >> 1, 8);

      for(int i = 0; i < 2; ++i) {
         this.drawTile(graphics, this.moneyDigitsImage, 11, 1, 0, 
            (240 - this.moneyDigitsImage.getWidth() / 11 * 5 >> 1) - this.moneyDigitsImage.getWidth() / 11 + (this.moneyDigitsImage.getWidth() / 11 << 3) * i, 8);
      }

      graphics.setColor(0);
      graphics.fillRect(0, 304, 240, 16);
      tileRow(graphics, this.blockImage, 294);

      // Durability and fuel bars: current values first, maximums after.
      int[] barValues = new int[] {this.currentDurability, this.currentFuel, this.maxDurability, this.maxFuel};

      for(int i = 0; i < 2; ++i) {
         // Multiplying before dividing keeps precision. A 60-pixel frame with an 8-pixel fill
         // gives 15 cells, so 30 of 60 draws 7 segments. A maximum of zero throws
         // ArithmeticException.
         for(int j = 0; j < this.barFrame.getWidth() / (this.smallBarImage.getWidth() >> 1) * barValues[i] / barValues[i + 2]; ++j) {
            this.drawTile(graphics, this.smallBarImage, 2, 1, i, 
               this.labelsImage.getWidth() / 2 + 1 + j * this.smallBarImage.getWidth() / 2 + i * (this.barFrame.getWidth() + this.labelsImage.getWidth() / 2), 
               309);
         }

         graphics.drawImage(this.barFrame, 
            this.labelsImage.getWidth() / 2 + i * (this.barFrame.getWidth() + this.labelsImage.getWidth() / 2), 308, 0);
      }

      this.drawLabel(graphics, "耐久", 0, 304);
      this.drawLabel(graphics, "油量", this.labelsImage.getWidth() / 2 + this.barFrame.getWidth(), 304);
      // (nextInt() >>> 1) % 100 is never negative, so the clip width jitters. Level 4 shows
      // 400-499 nine-hundredths of the wheel.
      graphics.setClip(240 - this.speedGaugeImage.getWidth() - 4, 320 - this.speedGaugeImage.getHeight(), 
         this.speedGaugeImage.getWidth() * (this.speedLevel * 100 + (this.rand.nextInt() >>> 1) % 100) / 900, 
         this.speedGaugeImage.getHeight());
      graphics.drawImage(this.speedGaugeImage, 240 - this.speedGaugeImage.getWidth() - 4, 
         320 - this.speedGaugeImage.getHeight(), 0);
      // Resets the clip so that later HUD parts are not cut to the wheel area.
      graphics.setClip(0, 0, 240, 320);
      // Shows four times speed, minus a jitter of 0-9.
      this.drawNumber(graphics, this.speedNumImage, (this.velocity << 2) - (this.rand.nextInt() >>> 1) % 10, 
         240 - this.speedGaugeImage.getWidth() - 4 - (this.speedNumImage.getWidth() / 11 << 1), 
         320 - this.speedGaugeImage.getHeight());
      graphics.drawImage(this.kmhImage, 
         240 - this.speedGaugeImage.getWidth() - 2 + (this.speedNumImage.getWidth() / 11 << 2), 
         320 - this.speedGaugeImage.getHeight(), 0);
      graphics.drawImage(this.timeRectImage, 0, 36, 0);

      for(int i = 0; i < 2; ++i) {
         this.drawTile(graphics, this.timeDigits, 11, 1, 0, 
            5 + this.timeDigits.getWidth() / 11 + this.timeDigits.getWidth() / 11 * 3 * i, 42);
      }

      this.drawNumber(graphics, this.timeDigits, this.raceHundredths % 100, 5 + this.timeDigits.getWidth() / 11, 42);
      // Below 10, frame 1 is drawn in the tens cell.
      if(this.raceHundredths % 100 < 10) {
         this.drawTile(graphics, this.timeDigits, 11, 1, 1, 
            5 + this.timeDigits.getWidth() / 11 * 5, 42);
      }

      this.drawNumber(graphics, this.timeDigits, this.raceSeconds, 5 - (this.timeDigits.getWidth() / 11 << 1), 42);
      if(this.raceSeconds < 10) {
         this.drawTile(graphics, this.timeDigits, 11, 1, 1, 
            5 + (this.timeDigits.getWidth() / 11 << 1), 42);
      }

      this.drawNumber(graphics, this.timeDigits, this.raceMinutes, 5 - this.timeDigits.getWidth() / 11 * 5, 42);
      graphics.drawImage(this.lapImage, 240 - this.lapImage.getWidth() - 4, 0, 0);
      this.drawTile(graphics, this.lapDigitsImage, 11, 1, this.lapCount + 2, 
         240 - this.lapDigitsImage.getWidth() / 11 * 3 - 4, 23 - this.lapDigitsImage.getHeight() - 2);
      this.drawTile(graphics, this.lapDigitsImage, 11, 1, 0, 240 - (this.lapDigitsImage.getWidth() / 11 << 1) - 4, 
         23 - this.lapDigitsImage.getHeight() - 2);
      this.drawTile(graphics, this.lapDigitsImage, 11, 1, 4, 
         240 - this.lapDigitsImage.getWidth() / 11 - 4, 23 - this.lapDigitsImage.getHeight() - 2);
      // With no fun-mode flag set, the level panel is drawn and the method returns early. The kill
      // count therefore appears only when killMode is set.
      if(!this.bountyMode && !this.refuelMode && !this.repairMode && !this.killMode) {
         this.drawTile(graphics, this.rankDigitsImage, 11, 1, this.racePosition + 1, 4, 2);
         graphics.drawImage(this.rankSuffixImage, this.rankDigitsImage.getWidth() / 11 + 4, 2, 0);
         this.drawTile(graphics, this.rankDigitsImage, 11, 1, 0, this.rankDigitsImage.getWidth() / 11, 2);
         this.drawTile(graphics, this.lapDigitsImage, 11, 1, 9, (this.rankDigitsImage.getWidth() / 11 << 1) - 4, 
            this.rankDigitsImage.getHeight() - this.lapDigitsImage.getHeight() + 2);
         return;
      }

      if(this.killMode) {
         this.drawStrokedText(graphics, "击杀数", 0, 0, -1, 16711680, this.font);
         this.drawNumber(graphics, this.rankDigitsImage, this.killCount, -this.rankDigitsImage.getWidth() / 11, 0);
      }

   }

    private void drawScene(Graphics graphics) {
        // The left edge of row i is pushed by i*leftTilt and the right edge by i*(16-leftTilt).
        // The two add up to 16, so every row is 80 + 8i wide whatever the curve. For example,
        // lateralOffset 20 gives leftTilt 4, and row 10 is still 160 px wide.
        leftTilt = 8 - lateralOffset / 5;
        graphics.setColor(0xffffaa);
        graphics.drawImage(sceneBgImage, 0, sceneBgOffsetY, 0);
        graphics.setColor(paletteColors[courseType]);
        graphics.fillRect(0, 190, 240, 130);
        graphics.drawImage(distantViewImage, ((240 - distantViewImage.getWidth()) >> 1) + lateralOffset / 4, 190 - distantViewImage.getHeight() + distantViewOffsetY, 0);

        if (!firstEntry && !practiceMode && !straightMode) {
            // courseType indexes both mapIconImages and paletteColors, so it must be 0..4.
            graphics.drawImage(mapIconImages[courseType], 240 - mapIconImages[courseType].getWidth() - 4, 40, 0);
        }

        int len = offsets.length;
        for (int i = 0; i < len; i++) {
            // Row i is a 4 px strip at y = 190 + 4i. The clip limits the road image and the dashes
            // drawn next to this row's trapezoid slice.
            graphics.setClip(((240 - (80 + i * leftTilt)) >> 1) + lateralOffset + offsets[i], 190 + i * 4, 80 + (i << 3), 4);

            if (velocity == 0) {
                graphics.drawImage(roadImage, (240 - roadImage.getWidth()) >> 1, 190 + (i << 2), 0);
            } else {
                // nextInt() % 10 keeps the sign of nextInt(), so the shake offset is anywhere from
                // -9 to 9 px.
                graphics.drawImage(roadImage, ((240 - roadImage.getWidth()) >> 1) + rand.nextInt() % 10, 190 + (i << 2), 0);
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
            // only where its strip falls inside dashClipY..dashClipY+farDashClipHeight or the second window.
            graphics.setClip(0, dashClipY, 240, farDashClipHeight);
            // The centre dash is 2 + i/2 px wide, centred in the 80 + 8i px row. For example, row
            // 8 gets a 6 px dash.
            graphics.fillRect(((240 - (80 + i * leftTilt)) >> 1) + ((80 + (i << 3) - (2 + (i / 2))) >> 1)
                    + lateralOffset + offsets[i], 190 + i * 4, 2 + (i / 2), 4);
            graphics.setClip(0, 0, 240, 320);

            graphics.setClip(0, dashClipY + 77, 240, nearDashClipHeight);
            graphics.fillRect(((240 - (80 + i * leftTilt)) >> 1) + ((80 + (i << 3) - (2 + (i / 2))) >> 1)
                    + lateralOffset + offsets[i], 190 + i * 4, 2 + (i / 2), 4);
            graphics.setClip(0, 0, 240, 320);

            graphics.setColor(0xffbd5a);
            // These are the 5 px shoulders on the inside of the left and right row edges.
            graphics.fillRect(((240 - (80 + i * leftTilt)) >> 1) + lateralOffset + offsets[i], 190 + i * 4, 5, 4);
            graphics.fillRect(((240 + (80 + i * (16 - leftTilt))) >> 1) + lateralOffset + offsets[i] - 5, 190 + i * 4, 5, 4);
            graphics.setClip(0, 0, 240, 320);
        }
        
        if (obstacleActive) {
            for (int obIdx = 0; obIdx < obstacleImages[obstacleKind].length; obIdx++) {
                if (obstacleImages[obstacleKind][obIdx] == null) {
                    obstacleImages[obstacleKind][obIdx] = loadImage("ob" + obstacleKind + "_" + obIdx + ".png");
                }
            }

            // obstacleY - 190 turns a screen y into a road row. It must stay within the rows of
            // offsets, or the offsets lookup fails.
            graphics.drawImage(obstacleImages[obstacleKind][valueToBand((obstacleY - 190) / 4)],
                    ((240 - (80 + ((obstacleY - 190) >> 2) * leftTilt)) >> 1)
                    + (80 + 8 * ((obstacleY - 190) >> 2)) * obstacleLane / 16 + (lateralOffset / 2) * 3
                    + offsets[(obstacleY - 190) / 4], obstacleY, Graphics.HCENTER | Graphics.TOP);
        } else if (obstacleImages[obstacleKind][2] == null) {
            obstacleImages[obstacleKind][2] = loadImage("ob" + obstacleKind + "_2.png");
        }

        if (puddleStall) {
            if (velocity == 0 && puddleHitImage != null) {
                graphics.drawImage(puddleHitImage, (240 - puddleHitImage.getWidth()) >> 1,
                        carY + carImage.getHeight() - puddleHitImage.getHeight(), 0);
            }
        } else if (rubbishSlowdown) {
            if (garbageHitImage == null) {
                garbageHitImage = loadImage("ob1_5.png");
            }
            if (speedFloor == speedCeiling) {
                int slot = (carY + 59 - effectTimer - 190) / 4;
                // The alert is drawn only when its row lies between 0 and offsets.length - 2.
                if (slot >= 0 && slot < offsets.length - 1) {
                    graphics.drawImage(garbageHitImage,
                            ((240 - (80 + ((carY + 59 - effectTimer - 190) >> 2) * leftTilt)) >> 1)
                            + (80 + 8 * ((carY + 59 - effectTimer - 190) >> 2)) * obstacleLane / 16
                            + (lateralOffset / 2) * 3 + offsets[slot],
                            carY + 59 - effectTimer, Graphics.HCENTER | Graphics.TOP);
                }
            }
        } else if (showCone) {
            if (roadblockHitImage == null) {
                roadblockHitImage = loadImage("ob3_5.png");
            }
            if (leftHeld) {
                graphics.drawImage(roadblockHitImage, carX, carY - 10, 0);
            } else if (rightHeld) {
                // Anchor 24 is RIGHT | TOP, so the cone's right edge sits a third of the way into
                // the car.
                graphics.drawImage(roadblockHitImage, carX + carImage.getWidth() / 3, carY - 10, Graphics.RIGHT | Graphics.TOP);
            } else {
                graphics.drawImage(roadblockHitImage, (240 - roadblockHitImage.getWidth()) >> 1, carY - 10, 0);
            }
        } else if (showMoneyPickup || showDurabilityPickup || showFuelPickup) {
            // For the first 20 ticks of effectTimer the bomb image is shown. After that the obstacle
            // rises toward the car by (59 - effectTimer) / 2.
            if (effectTimer < 20) {
                graphics.drawImage(pickupBurstImage, (240 - pickupBurstImage.getWidth()) >> 1, carY - 25, 0);
            } else {
                graphics.drawImage(obstacleImages[obstacleKind][2],
                        (240 - obstacleImages[obstacleKind][2].getWidth()) >> 1,
                        carY - ((59 - effectTimer) >> 1), 0);
            }
        }

        drawRoadside(graphics);

        // The rival is drawn while rivalY is 1..149. rivalY / 5 picks both the road row and
        // the frame rank, so it must stay below offsets.length.
        if (rivalY > 0 && rivalY / 5 < offsets.length) {
            for (int frame = 0; frame < rivalCarImages[rivalCarIndex].length; frame++) {
                if (rivalCarImages[rivalCarIndex][frame] == null) {
                    rivalCarImages[rivalCarIndex][frame] = loadImage("car" + rivalCarIndex + "_" + frame + ".png");
                }
            }

            if (!killMode) {
                // A rival above the player's car shows racePosition - 1. Otherwise it shows racePosition + 1,
                // held at 8 when that would be 9. For example, racePosition 8 gives "8TH".
                if (rivalY + 180 < carY) {
                    drawStrokedText(graphics, Integer.toString(racePosition - 1) + "TH",
                            104 + (rivalLane << 1) + (rivalY / 5) * (rivalLane - leftTilt) + offsets[rivalY / 5] + 4,
                            rivalY + 180 - 16, 0, 0xf5bd3e, font);
                } else if (racePosition + 1 == 9) {
                    drawStrokedText(graphics, Integer.toString(8) + "TH",
                            104 + (rivalLane << 1) + (rivalY / 5) * (rivalLane - leftTilt) + offsets[rivalY / 5] + 4,
                            rivalY + 180 - 16, 0, 0xf5bd3e, font);
                } else {
                    drawStrokedText(graphics, Integer.toString(racePosition + 1) + "TH",
                            104 + (rivalLane << 1) + (rivalY / 5) * (rivalLane - leftTilt) + offsets[rivalY / 5] + 4,
                            rivalY + 180 - 16, 0, 0xf5bd3e, font);
                }
            }

            graphics.drawImage(rivalCarImages[rivalCarIndex][valueToBand(rivalY / 5)],
                    104 + (rivalLane << 1) + (rivalY / 5) * (rivalLane - leftTilt) + offsets[rivalY / 5],
                    rivalY + 180, 0);
        } else {
            // Once no rival is visible, the frames of all five cars are released. Each row of
            // rivalCarImages holds one car's five frames.
            for (int resetIdx = 0; resetIdx < rivalCarImages[0].length; resetIdx++) {
                clearImages(rivalCarImages[resetIdx]);
            }
        }

        if (leftHeld) {
            // countdown stays below 90 while the start countdown is shown. Until then the car
            // always jitters.
            if (countdown >= 90) {
                if (puddleStall || engineStalled) {
                    carY += animTick % 3;
                }
                if (lateralOffset <= -30) {
                    carY += animTick % 3;
                }
                if (lateralOffset >= 40 || lateralOffset <= -40) {
                    carY += animTick % 3;
                }
                drawTile(graphics, carImage, 3, 1, 2, carX, carY);
            } else {
                carY += animTick % 3;
                drawTile(graphics, carImage, 3, 1, 0, carX, carY);
            }
        } else if (rightHeld) {
            if (countdown >= 90) {
                if (puddleStall || engineStalled) {
                    carY += animTick % 3;
                }
                if (lateralOffset >= 30) {
                    carY += animTick % 3;
                }
                if (lateralOffset >= 40 || lateralOffset <= -40) {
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
            if (inRightCurve) {
                for (int i = 0; i < 10; i++) {
                    graphics.drawLine(((240 - (fireImage.getWidth() / 2)) >> 1) - i, carY + carImage.getHeight() / 2, 32 - i, 320);
                    graphics.drawLine(carX + carImage.getWidth() / 3 - 10 - i, carY + carImage.getHeight() / 2, 120 - i, 320);
                }
                drawTile(graphics, carImage, 3, 1, 1, carX, carY);
            } else if (inLeftCurve) {
                for (int i = 0; i < 10; i++) {
                    graphics.drawLine(((240 - (fireImage.getWidth() / 2)) >> 1) + i, carY + carImage.getHeight() / 2, i + 208, 320);
                    graphics.drawLine(carX + i + 10, carY + carImage.getHeight() / 2, i + 120, 320);
                }
                drawTile(graphics, carImage, 3, 1, 2, carX, carY);
            } else {
                drawTile(graphics, carImage, 3, 1, 0, carX, carY);
            }
        } else {
            if (puddleStall || engineStalled) {
                carY += animTick % 3;
            } else if (countdown < 90) {
                carY += animTick % 2;
            }
            if (lateralOffset >= 40 || lateralOffset <= -40) {
                carY += animTick % 3;
            }
            if (boostTimer > 0) {
                carY += animTick % 2;
            }
            drawTile(graphics, carImage, 3, 1, 0, carX, carY);
        }

        // This shake is applied after the car is drawn, so it takes effect on the next frame.
        if (lateralOffset >= 30 || lateralOffset <= -30) {
            carY += animTick % 3;
        }

        if (bombActive) {
            clearImages(bombImages);
            // Only the frame in use is kept loaded. bombCounter must be 0..29 to give frame 5..0;
            // for example, bombCounter 12 gives frame 3.
            if (bombImages[5 - bombCounter / 5] == null) {
                bombImages[5 - bombCounter / 5] = loadImage("bomb" + (5 - bombCounter / 5) + ".png");
            }
            graphics.drawImage(bombImages[5 - bombCounter / 5], (240 - bombImages[5 - bombCounter / 5].getWidth()) >> 1,
                    carY - bombImages[5 - bombCounter / 5].getHeight(), 0);
        }

        if (boostTimer > 0 && velocity > 0) {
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
                if (inLeftCurve) {
                    drawTile(graphics, fireImage, 2, 3, Math.abs(animTick % 2) + 4,
                            ((240 - fireImage.getWidth() / 2) >> 1) + (fireImage.getWidth() / 4) * 3,
                            carY + carImage.getHeight() - 10);
                } else if (inRightCurve) {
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

        if (!showItemIntro && countdown != 90) {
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
            // titleX is passed as the title's x position.
            drawStrokedText(graphics, titleText, titleX, (320 - font.charWidth('学')) >> 1,
                    0xff0000, 0, font);

            if (message != null && distance <= 200 && isBlinkVisible()) {
                drawStrokedText(graphics, message, (240 - font.stringWidth(message)) >> 1,
                        (320 - font.charWidth('学')) >> 1, 0, 0x00ff00, font);
            }
            if (distance > 200) {
                graphics.setColor(0);
                drawWrappedText(graphics, obstacleTips[obstacleKind],
                        (240 - 10 * font.charWidth('障')) >> 1, 64, 10, 20);
            }

            if (backImage == null) {
                backImage = loadImage("t.png");
            }
            graphics.drawImage(buttonBgImage, 240 - buttonBgImage.getWidth(),
                    300 - ((buttonBgImage.getHeight() - labelsImage.getHeight() / 18) >> 1) - 20, 0);
            graphics.drawImage(backImage, 240 - buttonBgImage.getWidth() +
                    ((buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1)) >> 1), 280, 0);

            // An lastKeyCode of -7 leaves the tutorial. It clears purchases and hits, restores car
            // 0's stats, fuel and durability, sets money to 10000 and switches to state 2. The
            // return skips the rest of the tutorial drawing.
            if (lastKeyCode == -7) {
                firstEntry = false;
                clearFlags();
                loadStage(0);
                currentFuel = carFuel[0];
                currentDurability = carDurability[0];
                filledCount = 0;
                freeSlotsText = freeSlotsLabel + Integer.toString(carLevel - filledCount) + "/" + Integer.toString(carLevel);
                playMusic(1);
                money = 10000;
                bombArmed = false;
                bombActive = false;
                practiceMode = false;
                firstEntry = false;
                resetRace();
                changeState(2);
                return;
            }
        } else {
            if (showItemIntro) {
                fillRectColor(0, 0, 240, 320, bgColor, graphics);
                graphics.setColor(0xffffff);
                drawWrappedText(graphics, SKILL,
                        (240 - 10 * font.charWidth('障')) >> 1, 64, 10, 20);
                // The three counters are zeroed on every frame that shows the countdown page.
                raceMinutes = 0;
                raceSeconds = 0;
                raceHundredths = 0;
                return;
            }

            if (practiceMode) {
                fillRectColor(0, 0, 240, 320, bgColor, graphics);
                drawStrokedText(graphics, practiceText, titleX, (320 - font.charWidth('学')) >> 1,
                        0xff0000, 0, font);
                graphics.setColor(0xffffff);
                // Before the start countdown reaches 90, the practice page shows only the hint
                // text.
                if (countdown != 90) {
                    drawWrappedText(graphics, practiceHint,
                            (240 - 10 * font.charWidth('障')) >> 1, 240, 10, 20);
                    return;
                }
                if (raceOver) {
                    drawWrappedText(graphics, practiceEndText,
                            (240 - 10 * font.charWidth('障')) >> 1, 64, 10, 20);
                    return;
                }

                // The "press centre or 5" prompt blinks only while distance is in 100..200,
                // 550..650, 1000..1100 or 1450..1550.
                if (distance > 100 && distance <= 200) {
                    if (isBlinkVisible()) {
                        drawStrokedText(graphics, "请按中键或5", (240 - font.stringWidth("请按中键或5")) >> 1,
                                (320 - font.charWidth('学')) >> 1, 0, 0x00ff00, font);
                        return;
                    }
                } else if (distance > 550 && distance <= 650) {
                    if (isBlinkVisible()) {
                        drawStrokedText(graphics, "请按中键或5", (240 - font.stringWidth("请按中键或5")) >> 1,
                                (320 - font.charWidth('学')) >> 1, 0, 0x00ff00, font);
                        return;
                    }
                } else if (distance > 1000 && distance <= 1100) {
                    if (isBlinkVisible()) {
                        drawStrokedText(graphics, "请按中键或5", (240 - font.stringWidth("请按中键或5")) >> 1,
                                (320 - font.charWidth('学')) >> 1, 0, 0x00ff00, font);
                        return;
                    }
                } else {
                    if (distance <= 1450 || distance > 1550) {
                        return;
                    }
                    if (isBlinkVisible()) {
                        drawStrokedText(graphics, "请按中键或5", (240 - font.stringWidth("请按中键或5")) >> 1,
                                (320 - font.charWidth('学')) >> 1, 0, 0x00ff00, font);
                        return;
                    }
                }
            } else if (raceOver) {
                fillRectColor(0, 0, 240, 320, 0x88000000, graphics);
                // racePosition 1 always uses panel frame 0. Frame 1, with a reason label, is used
                // only when no fun mode is on. failReasonLabels[0] covers empty fuel and
                // failReasonLabels[1] exhausted durability.
                if (racePosition == 1) {
                    drawTile(graphics, winLoseImage, 1, 2, 0, (240 - winLoseImage.getWidth()) >> 1, 80);
                } else if (!bountyMode && !refuelMode && !repairMode && !killMode && !straightMode) {
                    if (currentFuel <= 0) {
                        drawTile(graphics, winLoseImage, 1, 2, 1, (240 - winLoseImage.getWidth()) >> 1, 80);
                        drawStrokedText(graphics, failReasonLabels[0], (240 - font.stringWidth(failReasonLabels[0])) >> 1,
                                80 + winLoseImage.getHeight() / 2 + 3, 0xff0000, 0, font);
                    } else if (currentDurability <= 0) {
                        drawTile(graphics, winLoseImage, 1, 2, 1, (240 - winLoseImage.getWidth()) >> 1, 80);
                        drawStrokedText(graphics, failReasonLabels[1], (240 - font.stringWidth(failReasonLabels[1])) >> 1,
                                80 + winLoseImage.getHeight() / 2 + 3, 0xff0000, 0, font);
                    } else {
                        drawTile(graphics, winLoseImage, 1, 2, 1, (240 - winLoseImage.getWidth()) >> 1, 80);
                    }
                } else {
                    drawTile(graphics, winLoseImage, 1, 2, 0, (240 - winLoseImage.getWidth()) >> 1, 80);
                }

                if (killMode) {
                    drawStrokedText(graphics, killCountLabel + Integer.toString(killCount),
                            (240 - font.stringWidth(killCountLabel + Integer.toString(killCount))) >> 1,
                            160, -1, 0xff0000, font);
                    // mapIndex must be 0..4 to index bestKills.
                    drawStrokedText(graphics, bestKillLabel + Integer.toString(bestKills[mapIndex]),
                            (240 - font.stringWidth(bestKillLabel + Integer.toString(bestKills[mapIndex]))) >> 1,
                            180, -1, 0xff0000, font);
                    if (newRecord) {
                        drawStrokedText(graphics, recordLabel, (240 - font.stringWidth(recordLabel)) >> 1,
                                200, -1, 0xff0000, font);
                    }
                }

                if (buttonBgImage == null) {
                    buttonBgImage = loadImage("combg.png");
                }
                graphics.setClip(0, 0, 240, 320);
                graphics.drawImage(buttonBgImage, 240 - buttonBgImage.getWidth(),
                        300 - ((buttonBgImage.getHeight() - labelsImage.getHeight() / 18) >> 1), 0);
                drawLabel(graphics, "返回", 240 - buttonBgImage.getWidth() +
                        ((buttonBgImage.getWidth() - (labelsImage.getWidth() >> 1)) >> 1), 300);
            }
        }
    }

    private void clearFlags() {
        // itemEquipped is indexed by itemOwned's length, so it must be at least as long.
        for (int i = 0; i < itemOwned.length; i++) {
            itemOwned[i] = false;
            itemEquipped[i] = false;
        }
    }

    // Stores the value that belongs to the current car mode in pickedValue and returns it
    private int pickValue(int mode1Value, int mode2Value, int mode3Value, int mode4Value, int mode5Value, int spare) {
        // Mode 6 always gives 100. A mode outside 1..6 leaves pickedValue unchanged and returns the
        // value from an earlier call.
        switch (carLevel) {
            case 1:
                pickedValue = mode1Value;
                break;
            case 2:
                pickedValue = mode2Value;
                break;
            case 3:
                pickedValue = mode3Value;
                break;
            case 4:
                pickedValue = mode4Value;
                break;
            case 5:
                pickedValue = mode5Value;
                break;
            case 6:
                pickedValue = 100;
                break;
        }
        return pickedValue;
    }

    private void loadStage(int carType) {
        selectedItem = 0;
        // The start and target values come from the same tables, so a stage begins with both
        // equal.
        carImage = loadImage("che" + carType + ".png");
        baseSpeedFloor = carSpeeds[carType];
        baseSpeedCeiling = carTopSpeeds[carType];
        speedFloor = carSpeeds[carType];
        speedCeiling = carTopSpeeds[carType];
        carLevel = carLevelTable[carType];
        boostDuration = carAccelTable[carType];
        boostAccel = carBoostAccels[carType];
        maxFuel = carFuel[carType];
        maxDurability = carDurability[carType];
        do {
            // >>> 1 makes the value non-negative, so % 4 yields a rival index of 0..3. The loop
            // repeats until it differs from selectedCar.
            rivalCarIndex = (rand.nextInt() >>> 1) % 4;
        } while (rivalCarIndex == selectedCar);
        resetRace();
        // These are assigned after resetRace(), so this car's maxFuel and maxDurability replace
        // whatever currentFuel and currentDurability held.
        currentFuel = maxFuel;
        currentDurability = maxDurability;
        if (firstEntry) {
            // Only the tutorial gets the 200-tick start delay.
            obstacleInterval = 200;
        }
    }

    public final void run() {
        try {
            while (running) {
                lastFrameTime = System.currentTimeMillis();
                updateFrame();
                // animTick is a byte, so after 127 it wraps to -128. From then on animTick % 2 and
                // % 3 can be negative: the shake steps below can move carY up, and flame frames
                // need Math.abs.
                animTick++;
                if (gameState == 19) {
                    introTimer++;
                }
                repaint();
                serviceRepaints();
                // lastFrameTime is reused to hold how long this frame took. serviceRepaints()
                // blocks until paint finishes, so this covers both update and drawing.
                lastFrameTime = System.currentTimeMillis() - lastFrameTime;
                // If the frame took less than minFrameMillis ms, only the remainder is slept. Otherwise a
                // fixed 80 ms pause follows. With minFrameMillis at 1, any frame of 1 ms or more gets the
                // 80 ms pause.
                if (lastFrameTime < minFrameMillis) {
                    Thread.sleep(minFrameMillis - lastFrameTime);
                    continue;
                }
                Thread.sleep(80);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Per-frame logic. Nothing moves while alertShown is set. State 0 and any unlisted state
     * return without changes.
     */
    private void updateFrame() // 场景逻辑
    {
        if (false == alertShown) {
            switch (gameState) {
            case 0:
            default:
                return;

            case 1:
                titleDelay += step;
                titleDelay = titleDelay > 240 ? 240 : titleDelay;
                if (titleDelay == 240) {
                    // Eases titlePromptDelay toward 0 by a tenth of the remaining distance each frame, but
                    // at least 1, so integer division cannot stall below 10. From 240 the steps
                    // are 24, 21, 19, ….
                    step = titlePromptDelay / 10 == 0 ? 1 : titlePromptDelay / 10;
                    titlePromptDelay -= step;
                    titlePromptDelay = titlePromptDelay < 0 ? 0 : titlePromptDelay;
                    return;
                }
                break;

            case 2:
            case 5:
            case 13:
                if (frameClosing) {
                    top += 10;
                    top = top > frameTopY ? frameTopY : top;
                    bottom -= 10;
                    bottom = bottom < frameBottomY ? frameBottomY : bottom;
                    // The transition is keyed on top alone. States 5 and 13 return to state 12
                    // when menuLevel is 12, and to state 3 otherwise.
                    if (top == frameTopY) {
                        if (gameState == 2) {
                            changeState(16);
                        } else {
                            if (returnState == 12) {
                                changeState(12);
                            } else {
                                changeState(3);
                            }
                        }
                        frameClosing = false;
                        return;
                    }

                } else {
                    top -= 10;
                    top = top < frameOpenTopY ? frameOpenTopY : top;
                    bottom += 10;
                    bottom = bottom > frameOpenBottomY ? frameOpenBottomY : bottom;
                    if (top == frameOpenTopY) {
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
                if (frameClosing) {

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

                        frameClosing = false;
                        return;
                    }

                } else if (frameTopX == frameTopTargetX) {
                    top -= 10;
                    top = top < frameOpenTopY ? frameOpenTopY : top;
                    bottom += 10;
                    bottom = bottom > frameOpenBottomY ? frameOpenBottomY : bottom;
                    return;
                } else {
                    // Same easing as the page slide. With frameTopX 200 and a target of 0 the first
                    // step is 20. frameBottomX moves by the same step, so both rows stay aligned, and it
                    // snaps to frameBottomTargetX if it passes the target.
                    step = (frameTopX - frameTopTargetX) / 10 == 0 ? 1 : (frameTopX - frameTopTargetX) / 10;
                    frameTopX -= step;
                    frameTopX = frameTopX < frameTopTargetX ? frameTopTargetX : frameTopX;
                    frameBottomX -= step;
                    frameBottomX = frameBottomX < frameTopTargetX ? frameBottomTargetX : frameBottomX;
                    return;
                }
                break;

            case 4:
                if (frameClosing) {
                    top += 10;
                    top = top > frameTopY ? frameTopY : top;
                    bottom -= 10;
                    bottom = bottom < frameBottomY ? frameBottomY : bottom;
                    if (top == frameTopY) {
                        System.out.println("menuIndex----------->" + menuIndex);
                        switch (menuIndex) {
                        case 0: // 开始游戏

                            driverIndex = savedDriverIndex;
                            // Tutorial and loaded games go to state 15 and a saved game goes to
                            // state 16. Only a first start seeds fuel and durability from car 0
                            // and sets hasSave, so the next start takes the saved-game branch.
                            if (firstEntry) {
                                changeState(15);
                                break;
                            }

                            if (driverConfirmed) {
                                changeState(15);
                                break;
                            }

                            if (hasSave) {
                                changeState(16);
                                System.out.println("22222222222");
                                break;
                            }

                            hasSave = true;
                            currentFuel = carFuel[0];
                            currentDurability = carDurability[0];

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
                        frameClosing = false;
                        return;
                    }
                } else if (frameTopX == frameTopTargetX) {
                    top -= 10;
                    top = top < frameOpenTopY ? frameOpenTopY : top;
                    bottom += 10;
                    bottom = bottom > frameOpenBottomY ? frameOpenBottomY : bottom;
                    return;
                } else {
                    step = (frameTopX - frameTopTargetX) / 10 == 0 ? 1 : (frameTopX - frameTopTargetX) / 10;
                    frameTopX -= step;
                    frameTopX = frameTopX < frameTopTargetX ? frameTopTargetX : frameTopX;
                    frameBottomX -= step;
                    frameBottomX = frameBottomX < frameTopTargetX ? frameBottomTargetX : frameBottomX;
                    return;
                }

                break;

            case 6:
                return;

            case 7:
                if (frameClosing) {
                    top += 10;
                    top = top > frameTopY ? frameTopY : top;
                    bottom -= 10;
                    bottom = bottom < frameBottomY ? frameBottomY : bottom;

                    if (top == frameTopY) {
                        switch (garageExitChoice) {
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
                        frameClosing = false;
                        return;
                    }

                } else {
                    top -= 10;
                    top = top < frameOpenTopY ? frameOpenTopY : top;
                    bottom += 10;
                    bottom = bottom > frameOpenBottomY ? frameOpenBottomY : bottom;
                    return;
                }
                break;

            case 8:
                // scroll to the previous car, showing random stats while sliding
                if (leftHeld) {
                    inputEnabled = false;
                    // Carousel slide. The step is a tenth of the remaining 240 px, at least 1,
                    // starting at 24. While sliding, the stats show random values below car 5's,
                    // so every car 5 table value must be nonzero or the modulo throws.
                    step = (240 - shopSlideOffset) / 10 == 0 ? 1 : (240 - shopSlideOffset) / 10;
                    shopSlideOffset += step;
                    shopSlideOffset = shopSlideOffset > 240 ? 240 : shopSlideOffset;
                    shopBaseSpeed = (rand.nextInt() >>> 1) % carSpeeds[5];
                    maxSpeed = (rand.nextInt() >>> 1) % carTopSpeeds[5];
                    engineLevel = (rand.nextInt() >>> 1) % carAccelTable[5];
                    power = (rand.nextInt() >>> 1) % carPowers[5];
                    fuel = (rand.nextInt() >>> 1) % carFuel[5];
                    durability = (rand.nextInt() >>> 1) % carDurability[5];
                    price = (rand.nextInt() >>> 1) % carPrices[5];

                    if (shopSlideOffset == 240) {
                        // The outgoing car's image is released before the index moves. The index
                        // wraps within the six entries 0..5.
                        shopCarImages[selectedCar] = null;
                        selectedCar--;
                        selectedCar = selectedCar < 0 ? 5 : selectedCar;
                        shopBaseSpeed = carSpeeds[selectedCar];
                        maxSpeed = carTopSpeeds[selectedCar];
                        engineLevel = carAccelTable[selectedCar];
                        power = carPowers[selectedCar];
                        fuel = carFuel[selectedCar];
                        durability = carDurability[selectedCar];
                        price = carPrices[selectedCar];
                        shopSlideOffset = 0;
                        inputEnabled = true;
                        leftHeld = false;
                        return;
                    }

                } else if (rightHeld) {
                    inputEnabled = false;
                    // shopSlideOffset is negative when moving right, so 240 + shopSlideOffset is the
                    // remaining distance.
                    step = (240 + shopSlideOffset) / 10 == 0 ? 1 : (240 + shopSlideOffset) / 10;
                    shopSlideOffset -= step;
                    shopSlideOffset = shopSlideOffset < -240 ? -240 : shopSlideOffset;
                    shopBaseSpeed = (rand.nextInt() >>> 1) % carSpeeds[5];
                    maxSpeed = (rand.nextInt() >>> 1) % carTopSpeeds[5];
                    engineLevel = (rand.nextInt() >>> 1) % carAccelTable[5];
                    power = (rand.nextInt() >>> 1) % carPowers[5];
                    fuel = (rand.nextInt() >>> 1) % carFuel[5];
                    durability = (rand.nextInt() >>> 1) % carDurability[5];
                    price = (rand.nextInt() >>> 1) % carPrices[5];
                    if (shopSlideOffset == -240) {
                        shopCarImages[selectedCar] = null;
                        selectedCar++;
                        selectedCar = selectedCar > 5 ? 0 : selectedCar;
                        shopBaseSpeed = carSpeeds[selectedCar];
                        maxSpeed = carTopSpeeds[selectedCar];
                        engineLevel = carAccelTable[selectedCar];
                        power = carPowers[selectedCar];
                        fuel = carFuel[selectedCar];
                        durability = carDurability[selectedCar];
                        price = carPrices[selectedCar];
                        shopSlideOffset = 0;
                        inputEnabled = true;
                        rightHeld = false;
                        return;
                    }

                } else if (showBuyMessage) {
                    inputEnabled = false;
                    if (buyFrames < 10) {
                        if (buySuccess && money > 0) {
                            // Shows a random balance below money while the message slides in.
                            // At money 0 there is none below it, so the balance is left as it is.
                            balance = (rand.nextInt() >>> 1) % money;
                        }

                        buyStartX = 240;
                        // Centres a box 5/4 of the text width. A 48 px message gives a 60 px box
                        // at (240 - 60) >> 1 = 90.
                        buyEndX = (240 - (font.stringWidth(buyMessage) / 4) * 5) >> 1;
                        step = (buyMessageX - buyEndX) / 10 == 0 ? 1 : (buyMessageX - buyEndX) / 10;
                        if (buyMessageX == buyEndX) {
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
                        step = (buyStartX - buyMessageX) / 10 == 0 ? 1 : (buyStartX - buyMessageX) / 10;
                        if (buyMessageX == buyEndX) {
                            buyFrames = 0;
                            buyStartX = 240;
                            buyEndX = (240 - (font.stringWidth(buyMessage) / 4) * 5) >> 1;
                            buyMessageX = buyStartX;
                            inputEnabled = true;
                            showBuyMessage = false;
                        }
                    }

                    buyMessageX -= step;
                    buyMessageX = buyMessageX < buyEndX ? buyEndX : buyMessageX;
                    return;
                } else {
                    // With no slide or purchase running, the price tag image is released each
                    // frame.
                    shopArrowImages[1] = null;
                    return;
                }
                break;

            case 9:
                // itemHighlightPulse cycles through 0..30.
                itemHighlightPulse++;
                itemHighlightPulse = itemHighlightPulse > 30 ? 0 : itemHighlightPulse;
                return;

            case 10:
                return;
            case 11:
                return;

            case 12:

                // Race logic runs only with no dialog and no pause request. Otherwise this state
                // runs the in-race menu's slide and close animation below.
                if (!dialogShown && !pauseRequested) {
                    if (!firstEntry && !practiceMode) {
                        if (showItemIntro) {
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
                        if (raceOver) {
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
                        // titleX serves as an x position here. It moves 10 per frame early
                        // on, then eases into the position that centres titleText. A 60 px title
                        // centres at (240 - 60) >> 1 = 90.
                        if (countdown > 80) {
                            titleX -= 10;
                        } else {
                            step = (titleX - ((240 - font.stringWidth(titleText)) >> 1)) / 10 == 0 ? 1
                                    : (titleX - ((240 - font.stringWidth(titleText)) >> 1)) / 10;
                            titleX -= step;
                            titleX = titleX < (240 - font.stringWidth(titleText)) >> 1
                                    ? (240 - font.stringWidth(titleText)) >> 1
                                    : titleX;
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
                        // 1). curveRamp must hold at least 30 entries.
                        curveRamp[0] = 1;
                        for (int i = 1; i < curveRamp.length; i++) {
                            curveRamp[i] = curveRamp[i - 1] + i - 1;
                        }

                        if (false == raceOver) {
                            // race clock
                            raceHundredths += 2;
                            raceSeconds = (raceHundredths % 10000) / 100;
                            if (((raceHundredths % 10000) / 100) > 59) {
                                raceMinutes++;
                                raceHundredths = 0;
                            }
                            if (false == bountyMode && false == refuelMode && false == repairMode && false == firstEntry) {
                                // rivalY is the rival's position relative to the player and
                                // moves by the speed difference each frame. Past -155 or 295 it
                                // wraps to 124 or 0. At racePosition 8 and racePosition 1 it is pinned at the
                                // edge instead, unless killMode is set.
                                if (rivalY < -155) {
                                    if (killMode) {
                                        rivalY = 124;
                                    } else if (racePosition == 8) {
                                        rivalY = -155;
                                    } else {
                                        rivalY = 124;
                                    }
                                } else if (rivalY > 295) {
                                    if (killMode) {
                                        rivalY = 0;
                                    } else if (racePosition == 1) {
                                        rivalY = 295;
                                    } else {
                                        rivalY = 0;
                                    }
                                } else {
                                    rivalY += speedLevel - rivalSpeedLevels[mapIndex];
                                }
                            }

                            // Fuel drains only on the newest unlocked track with menuIndex 0. It
                            // drains at 2 per frame while bonus is positive and never goes below
                            // 0. Running out of fuel or durability sets raceOver, which stops the
                            // race clock and brakes the car by 10 per frame.
                            if (mapIndex == clearedMapCount && menuIndex == 0) {
                                if (boostTimer > 0) {
                                    currentFuel -= 2;
                                    currentFuel = currentFuel < 0 ? 0 : currentFuel;
                                } else {
                                    currentFuel--;
                                    currentFuel = currentFuel < 0 ? 0 : currentFuel;
                                }
                            }
                            if (currentFuel <= 0 || currentDurability <= 0) {
                                raceOver = true;
                            }
                        }

                        // 0 and 124 are the wrap targets above, so a rival re-entering gets a
                        // fresh lane in 5..12.
                        if (rivalY == 0 || rivalY == 124) {
                            rivalLane = (rand.nextInt() >>> 1) % 8 + 5;
                        }

                        // steering
                        if (leftHeld) {
                            // Steering works only after the countdown and outside the puddleStall and
                            // engineStalled effects. steerSpeed grows by one per frame, capped at
                            // speedLevel. In inCurve it is capped at 5 - speedLevel instead, so
                            // faster means less turn, and at standstill it is fixed at 1 (-1 to the
                            // right).
                            if (countdown >= 90 && false == puddleStall && false == engineStalled) {
                                if (inCurve) {
                                    if (speedLevel != 0) {
                                        steerSpeed = ++steerSpeed > (5 - speedLevel) ? 5 - speedLevel : steerSpeed;
                                    } else {
                                        steerSpeed = 1;
                                    }

                                } else {
                                    steerSpeed = ++steerSpeed > speedLevel ? speedLevel : steerSpeed;
                                }
                                // Offsets beyond ±30 on the opposite side are pinned there and
                                // cost 2 velocity per frame while the key is held.
                                if (lateralOffset >= 40) {
                                    lateralOffset = 40;
                                } else {
                                    lateralOffset += steerSpeed;
                                }
                                if (lateralOffset <= -30) {
                                    lateralOffset = -30;
                                    velocity -= 2;
                                    velocity = velocity < 0 ? 0 : velocity;
                                    speedLevel = velocity / 10;
                                }
                            }
                        } else if (rightHeld) {
                            if (countdown >= 90 && false == puddleStall && false == engineStalled) {
                                if (inCurve) {
                                    if (speedLevel != 0) {
                                        steerSpeed = --steerSpeed < (speedLevel - 5) ? (speedLevel - 5) : steerSpeed;
                                    } else {
                                        steerSpeed = -1;
                                    }
                                } else {
                                    steerSpeed = --steerSpeed < (-speedLevel) ? (-speedLevel) : steerSpeed;
                                }
                                if (lateralOffset <= -40) {
                                    lateralOffset = -40;
                                } else {
                                    lateralOffset += steerSpeed;
                                }
                                if (lateralOffset >= 30) {
                                    lateralOffset = 30;
                                    velocity -= 2;
                                    velocity = velocity < 0 ? 0 : velocity;
                                    speedLevel = velocity / 10;
                                }
                            }
                        } else if (brakeHeld) {
                            // Fire slows by 1 per frame but not below 20, unless leftHeld or
                            // rightHeld is set.
                            if (false == inLeftCurve && false == inRightCurve) {
                                velocity--;
                                velocity = velocity < 20 ? 20 : velocity;
                                speedLevel = velocity / 10;
                            } else {
                                curveDrift--;
                                curveDrift = curveDrift < 0 ? 0 : curveDrift;
                            }

                        } else {
                            // steerSpeed decays one step toward 0 per frame and is added twice,
                            // once with each bound checked. A residual turn of 3 decays to 2 and
                            // moves lateralOffset by 4.
                            curveDrift++;
                            curveDrift = curveDrift > 2 ? 2 : curveDrift;
                            if (steerSpeed > 0) {
                                steerSpeed--;
                                steerSpeed = steerSpeed < 0 ? 0 : steerSpeed;
                            } else if (steerSpeed < 0) {
                                steerSpeed++;
                                steerSpeed = steerSpeed > 0 ? 0 : steerSpeed;
                            }

                            lateralOffset += steerSpeed;
                            lateralOffset = lateralOffset > 40 ? 40 : lateralOffset;
                            lateralOffset += steerSpeed;
                            lateralOffset = lateralOffset < (-40) ? -40 : lateralOffset;

                            // Inside the road, velocity below speedFloor is raised to it at once,
                            // because the decrement is followed by a clamp to the floor. At the
                            // ±40 edges the car loses 2 per frame and carY jitters by 0..2.
                            if (lateralOffset < 40 && lateralOffset > (-40)) {
                                if (raceOver) {
                                    velocity -= 10;
                                    velocity = velocity < 0 ? 0 : velocity;
                                    speedLevel = velocity / 10;
                                } else if (boostTimer > 0) {
                                    velocity += boostAccel;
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
                        // Level runs 1..8 and changes by at most one per crossing of rivalY 70.
                        // Going faster than the rival while behind 70 latches passingRival, and the
                        // racePosition drops once rivalY reaches 70. Going slower while past 70 latches
                        // beingPassed, and racePosition rises once rivalY is back to 70 or less.
                        if (false == bountyMode && false == refuelMode && false == repairMode && false == killMode) {
                            if (speedLevel > rivalSpeedLevels[mapIndex]) {
                                if (rivalY < 70) {
                                    passingRival = true;
                                }
                            } else if (speedLevel < rivalSpeedLevels[mapIndex] && rivalY > 70) {
                                beingPassed = true;
                            }

                            if (passingRival) {
                                if (rivalY >= 70) {
                                    racePosition--;
                                    racePosition = racePosition < 1 ? 1 : racePosition;
                                    passingRival = false;
                                }
                            } else if (beingPassed && rivalY <= 70) {
                                racePosition++;
                                racePosition = racePosition > 8 ? 8 : racePosition;
                                beingPassed = false;
                            }
                        }

                        // obstacle collision
                        if (obstacleActive) {
                            // Perspective x of the obstacle. (obstacleY - 190) >> 2 is a depth
                            // row of 0..28, so offsets needs at least 29 entries. At row 0 the
                            // road spans 80 px centred on the 240 px screen. With obstacleLane 8 (range
                            // 0..16) and lateralOffset 0, x = 80 + 80*8/16 = 120, the centre.
                            // lateralOffset / 2 * 3 divides first, so an offset of 5 shifts x by
                            // 6.
                            obstacleX = ((240 - (80 + ((obstacleY - 190) >> 2) * leftTilt)) >> 1)
                                    + (80 + 8 * ((obstacleY - 190) >> 2)) * obstacleLane / 16 + lateralOffset / 2 * 3
                                    + offsets[(obstacleY - 190) / 4];

                            // The obstacle hits when its x falls inside the first third of
                            // carImage's width and its depth lies between carY and carY plus the
                            // image height.
                            if (obstacleX > carX && obstacleX < carX + carImage.getWidth() / 3 && obstacleY > carY
                                    && obstacleY < carY + carImage.getHeight()) {
                                // obstacleKind is the obstacle kind. Its image is loaded on the first hit
                                // and kept until the obstacle is retired, when the else branch
                                // below releases it. Kinds 3, 4 and 5 share pickupBurstImage.
                                switch (obstacleKind) {
                                case 0:
                                    if (puddleHitImage == null) {
                                        puddleHitImage = loadImage("ob0_5.png");
                                    }
                                    puddleStall = true;
                                    crashCount++;
                                    // crashCount cycles through 0..3.
                                    crashCount = crashCount > 3 ? 0 : crashCount;
                                    break;

                                case 1:
                                    if (garbageHitImage == null) {
                                        garbageHitImage = loadImage("ob1_5.png");
                                    }
                                    rubbishSlowdown = true;
                                    break;

                                case 2:
                                    if (roadblockHitImage == null) {
                                        roadblockHitImage = loadImage("ob3_5.png");
                                    }
                                    roadblockHit = true;
                                    showCone = true;
                                    break;

                                case 3:
                                    if (pickupBurstImage == null) {
                                        pickupBurstImage = loadImage("Rupture.png");
                                    }
                                    showMoneyPickup = true;
                                    moneyPickup = true;
                                    break;

                                case 4:
                                    if (pickupBurstImage == null) {
                                        pickupBurstImage = loadImage("Rupture.png");
                                    }
                                    durabilityPickup = true;
                                    showDurabilityPickup = true;
                                    break;

                                case 5:
                                    if (pickupBurstImage == null) {
                                        pickupBurstImage = loadImage("Rupture.png");
                                    }
                                    showFuelPickup = true;
                                    fuelPickup = true;
                                    break;

                                default:
                                    break;
                                }
                            }
                        } else {
                            puddleHitImage = null;
                            garbageHitImage = null;
                            roadblockHitImage = null;
                            pickupBurstImage = null;
                        }

                        // Only one effect is handled per frame, in this order of priority. Timed
                        // effects count down effectTimer or eventTimer. One-shot ones clear their
                        // own flag. Setting obstacleY to 304 moves the obstacle to the end of
                        // its travel, the same cap used when it advances.
                        if (puddleStall) {
                            if (itemEquipped[0]) {
                                // (rand.nextInt() >>> 1) % 100 is always 0..99, so a threshold of
                                // 100 always succeeds and 0 never does. itemEquipped[n] selects the gamble
                                // outcome for obstacle kind n.
                                if ((rand.nextInt() >>> 1) % 100 < pickValue(50, 10, 20, 85, 85, 100)) {
                                    if (boostTimer > 0) {
                                        velocity = 110;
                                        speedLevel = velocity / 10;
                                    } else {
                                        velocity = speedCeiling;
                                        speedLevel = velocity / 10;
                                    }
                                } else {
                                    velocity = 0;
                                    speedLevel = velocity / 10;
                                    currentDurability -= 4;
                                    currentDurability = currentDurability < 0 ? 0 : currentDurability;
                                }
                            } else {
                                velocity = 0;
                                speedLevel = velocity / 10;
                            }
                            effectTimer--;
                            effectTimer = effectTimer < 0 ? 0 : effectTimer;
                            obstacleY = 304;

                            if (0 == effectTimer) {
                                puddleStall = false;
                            }
                        } else if (rubbishSlowdown) {
                            if (itemEquipped[1]) {
                                if ((rand.nextInt() >>> 1) % 100 < pickValue(5, 10, 15, 85, 85, 100)) {
                                    rubbishSlowdown = false;
                                } else {
                                    rubbishSlowdown = false;
                                    engineStalled = true;
                                }
                            } else {
                                // Without itemEquipped[1] the speed band is pinned at 10 until effectTimer
                                // runs out, then restored. baseSpeedFloor and baseSpeedCeiling
                                // must hold the normal limits whenever this or the slowed effect
                                // runs.
                                speedCeiling = 10;
                                speedFloor = 10;
                                effectTimer--;
                                effectTimer = effectTimer < 0 ? 0 : effectTimer;
                                obstacleY = 304;
                                if (0 == effectTimer) {
                                    speedFloor = baseSpeedFloor;
                                    speedCeiling = baseSpeedCeiling;
                                    rubbishSlowdown = false;
                                }
                            }
                        } else if (roadblockHit) {
                            if (itemEquipped[2]) {
                                if ((rand.nextInt() >>> 1) % 100 < pickValue(5, 65, 65, 10, 85, 100)) {
                                    // Arms the trap: bombArmed makes the next head-on rival hit
                                    // start a 29-frame bomb.
                                    bombArmed = true;
                                    bombCounter = 29;
                                } else {
                                    slowed = true;
                                    speedCeiling = 10;
                                    speedFloor = 10;
                                }
                            } else {
                                currentDurability -= 20;
                                currentDurability = currentDurability < 0 ? 0 : currentDurability;
                            }
                            obstacleY = 304;
                            roadblockHit = false;
                        } else if (moneyPickup) {
                            if (itemEquipped[3]) {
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
                            obstacleY = 304;
                            moneyPickup = false;
                        } else if (fuelPickup) {
                            if (itemEquipped[5]) {
                                // Adds 1000 plus 10 times the pickValue result plus 0..99, capped
                                // at maxFuel, and starts speedBurst.
                                currentFuel += 1000 + ((pickValue(5, 60, 10, 15, 90, 100) << 3)
                                        + (pickValue(5, 60, 10, 15, 90, 100) << 1)) + (rand.nextInt() >>> 1) % 100;
                                currentFuel = currentFuel > maxFuel ? maxFuel : currentFuel;
                                speedBurst = true;
                            } else {
                                currentFuel += 1000;
                                currentFuel = currentFuel > maxFuel ? maxFuel : currentFuel;
                            }
                            obstacleY = 304;
                            fuelPickup = false;
                        } else if (durabilityPickup) {
                            if (itemEquipped[4]) {
                                // With bonus active, the gamble either grants boostActive or
                                // halves durability and sets engineStalled, which holds velocity
                                // at 0. Without bonus it can refill durability to the maximum.
                                currentDurability++;
                                currentDurability = currentDurability > maxDurability ? maxDurability : currentDurability;
                                if (boostTimer > 0) {
                                    if ((rand.nextInt() >>> 1) % 100 < pickValue(5, 10, 70, 15, 20, 100)) {
                                        boostActive = true;
                                    } else {
                                        currentDurability /= 2;
                                        engineStalled = true;
                                    }
                                } else if ((rand.nextInt() >>> 1) % 100 < pickValue(5, 10, 70, 15, 20, 100)) {
                                    currentDurability = maxDurability;
                                }
                            } else {
                                currentDurability++;
                                currentDurability = currentDurability > maxDurability ? maxDurability : currentDurability;
                            }
                            obstacleY = 304;
                            durabilityPickup = false;
                        } else if (speedBurst) {
                            // The burst is rerolled every frame. One failed roll ends it at once
                            // with a 20-point durability loss, so a long burst needs many
                            // successes in a row.
                            eventTimer--;
                            eventTimer = eventTimer < 0 ? 0 : eventTimer;
                            if ((rand.nextInt() >>> 1) % 100 < pickValue(5, 60, 10, 15, 90, 100)) {
                                if (boostTimer > 0) {
                                    velocity = 110;
                                    speedLevel = velocity / 10;
                                } else {
                                    velocity = speedCeiling;
                                    speedLevel = velocity / 10;
                                }
                            } else {
                                currentDurability -= 20;
                                currentDurability = currentDurability < 0 ? 0 : currentDurability;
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
                        } else if (engineStalled) {
                            eventTimer--;
                            eventTimer = eventTimer < 0 ? 0 : eventTimer;
                            velocity = 0;
                            speedLevel = velocity / 10;
                            if (0 == eventTimer) {
                                engineStalled = false;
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
                        // 58 that is 15 frames. While puddleStall or rubbishSlowdown also run, the timer
                        // drops by 5 per frame.
                        if (showCone || showMoneyPickup || showDurabilityPickup || showFuelPickup) {
                            effectTimer -= 4;
                            effectTimer = effectTimer < 0 ? 0 : effectTimer;
                            if (0 == effectTimer) {
                                showFuelPickup = false;
                                showDurabilityPickup = false;
                                showMoneyPickup = false;
                                showCone = false;
                            }
                        }

                        // 爆炸计时器
                        if (bombActive) {
                            bombCounter--;
                            bombCounter = bombCounter < 0 ? 0 : bombCounter;
                            if (0 == bombCounter) {
                                clearImages(bombImages);
                                bombActive = false;
                                if (killMode) {
                                    bombCounter = 29;
                                    if (false == raceOver) {
                                        killCount++;
                                    }

                                } else {
                                    bombArmed = false;
                                }
                            }
                        }

                        // rival car collision
                        if (rivalY > 0 && rivalY / 5 < offsets.length) {
                            if (rivalY + 180 > carY - carImage.getHeight() && rivalY + 180 < carY + carImage.getHeight()) {
                                // Rival x = 104 + 2*rivalLane + row*(rivalLane - leftTilt) +
                                // offsets[row]. A side hit pushes the rival one lane away (rivalLane
                                // kept within 5..12), undoes this frame's steering and costs 2
                                // durability. While slowed, a hit instead costs a quarter of
                                // durability (80 loses 20) and ends the slowdown.
                                if (104 + (rivalLane << 1) + rivalY / 5 * (rivalLane - leftTilt) + offsets[rivalY / 5]
                                        + carImage.getWidth() / 3 >= carX + 20
                                        && 104 + (rivalLane << 1) + rivalY / 5 * (rivalLane - leftTilt)
                                        + offsets[rivalY / 5] + carImage.getWidth() / 3
                                        <= carX + carImage.getWidth() / 6) {
                                    if (slowed) {
                                        currentDurability -= currentDurability >> 2;
                                        speedFloor = baseSpeedFloor;
                                        speedCeiling = baseSpeedCeiling;
                                        slowed = false;
                                    } else {
                                        lateralOffset -= steerSpeed;
                                        rivalLane--;
                                        rivalLane = rivalLane < 5 ? 5 : rivalLane;
                                        currentDurability -= 2;
                                        currentDurability = currentDurability < 0 ? 0 : currentDurability;
                                    }
                                } else if (104 + (rivalLane << 1) + rivalY / 5 * (rivalLane - leftTilt)
                                        + offsets[rivalY / 5] >= carX + carImage.getWidth() / 6
                                        && 104 + (rivalLane << 1) + rivalY / 5 * (rivalLane - leftTilt)
                                        + offsets[rivalY / 5] <= carX + carImage.getWidth() / 3 - 20) {
                                    if (slowed) {
                                        currentDurability -= currentDurability >> 2;
                                        speedFloor = baseSpeedFloor;
                                        speedCeiling = baseSpeedCeiling;
                                        slowed = false;
                                    } else {
                                        lateralOffset -= steerSpeed;
                                        rivalLane++;
                                        rivalLane = rivalLane > 12 ? 12 : rivalLane;
                                        currentDurability -= 2;
                                        currentDurability = currentDurability < 0 ? 0 : currentDurability;
                                    }
                                }
                            }
                            // Head-on overlap. If the rival is in the upper half of the car it
                            // either sets off an armed bomb, resetting rivalY to 140, or drops
                            // the car to velocity 20 and cancels running effect timers. If it is
                            // in the lower half the car is pushed to velocity 110.
                            if (104 + (rivalLane << 1) + rivalY / 5 * (rivalLane - leftTilt) + offsets[rivalY / 5]
                                    + carImage.getWidth() / 3 >= carX + 50
                                    && 104 + (rivalLane << 1) + rivalY / 5 * (rivalLane - leftTilt)
                                    + offsets[rivalY / 5] <= carX + carImage.getWidth() / 3 - 20) {
                                if (rivalY + 180 > carY - carImage.getHeight() / 2 && rivalY + 180 <= carY) {
                                    if (bombArmed) {
                                        bombActive = true;
                                        rivalY = 140;
                                    } else if (slowed) {
                                        currentDurability -= currentDurability >> 2;
                                        speedFloor = baseSpeedFloor;
                                        speedCeiling = baseSpeedCeiling;
                                        slowed = false;
                                    } else {
                                        velocity = 20;
                                        speedLevel = velocity / 10;
                                        effectTimer = 0;
                                        eventTimer = 0;
                                        currentDurability -= 2;
                                        currentDurability = currentDurability < 0 ? 0 : currentDurability;
                                    }
                                } else if (rivalY + 180 < carY + carImage.getHeight() && rivalY + 180 >= carY) {
                                    if (slowed) {
                                        currentDurability -= currentDurability >> 2;
                                        speedFloor = baseSpeedFloor;
                                        speedCeiling = baseSpeedCeiling;
                                        slowed = false;
                                    } else {
                                        velocity = 110;
                                        speedLevel = velocity / 10;
                                        currentDurability -= 2;
                                        currentDurability = currentDurability < 0 ? 0 : currentDurability;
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

                                inputEnabled = false;
                                break;

                            case 30:
                                inputEnabled = true;
                                message = "\u8bf7\u6309\u5de6\u65b9\u5411\u952e\u62164";
                                velocity = 0;
                                speedLevel = velocity / 10;
                                if (leftHeld) {
                                    velocity = speedFloor;
                                    speedLevel = velocity / 10;
                                }
                                break;

                            case 35:
                                leftHeld = false;
                                inputEnabled = false;
                                break;

                            case 60:
                                inputEnabled = true;
                                message = "\u8bf7\u6309\u53f3\u65b9\u5411\u952e\u62166";
                                velocity = 0;
                                speedLevel = velocity / 10;
                                if (rightHeld) {
                                    velocity = speedFloor;
                                    speedLevel = velocity / 10;
                                }
                                break;

                            case 65:
                                rightHeld = false;
                                inputEnabled = false;
                                break;

                            case 90:
                                inputEnabled = true;
                                message = "\u8bf7\u6309\u4e0a\u65b9\u5411\u952e\u62162";
                                velocity = 0;
                                speedLevel = velocity / 10;
                                if (accelHeld) {
                                    velocity = speedCeiling;
                                    speedLevel = velocity / 10;
                                }
                                break;

                            case 95:
                                accelHeld = false;
                                inputEnabled = false;
                                break;

                            case 120:
                                inputEnabled = true;
                                message = "\u8bf7\u6309\u4e2d\u952e\u62165";
                                velocity = 0;
                                speedLevel = velocity / 10;
                                if (brakeHeld) {
                                    velocity = speedFloor;
                                    speedLevel = velocity / 10;
                                }
                                break;

                            case 180:
                                inputEnabled = false;
                                lateralOffset = 0;
                                break;

                            // End of the tutorial. All six items are owned and fitted, and
                            // firstEntry is cleared. freeSlotsText becomes freeSlotsLabel followed
                            // by "done/total"; for example, carLevel 10 with filledCount 6 gives
                            // the label then "4/10".
                            case 1300:
                                System.out.println("00000000000000000000000000");
                                velocity = 0;
                                speedLevel = velocity / 10;
                                for (int i = 0; i < itemOwned.length; i++) {
                                    itemOwned[i] = true;
                                    itemEquipped[i] = true;
                                }
                                filledCount = 6;
                                loadStage(5);
                                firstEntry = false;
                                showItemIntro = true;
                                freeSlotsText = freeSlotsLabel + Integer.toString(carLevel - filledCount) + "/" + Integer.toString(carLevel);
                                break;

                            default:
                                break;
                            }
                        }

                        // Distance, bonus and all distance-keyed events advance only while
                        // velocity is at least 10 (speedLevel of 1 or more). distance runs 0..1800
                        // and then wraps to 0, so one lap is 1801 moving frames.
                        if (velocity >= 10) {
                            boostTimer--;
                            boostTimer = boostTimer < 0 ? 0 : boostTimer;
                            distance++;
                            distance = distance > 1800 ? 0 : distance;
                            // Laps are counted on the wrap to 0. When practiceMode is set the race ends
                            // after the first lap, otherwise after the third. lapCount is then
                            // pinned at 2, so every later wrap ends the race again.
                            if (distance == 0) {
                                lapCount++;
                                if (practiceMode) {
                                    if (lapCount > 0) {
                                        raceOver = true;
                                    }
                                } else if (lapCount > 2) {
                                    dialogShown = false;
                                    raceOver = true;
                                    // Only a finish at racePosition 1 unlocks the next track, and only
                                    // when that track is not already unlocked. driverMapsCleared keeps
                                    // the unlock per car.
                                    if (racePosition == 1 && clearedMapCount < mapIndex + 1) {
                                        clearedMapCount = mapIndex + 1;
                                        driverMapsCleared[driverIndex] = clearedMapCount;
                                        bonus = mapIndex < bonus ? 4 : mapIndex;
                                    }

                                    // bestKills has five entries, so mapIndex must be 0..4.
                                    // Progress is saved only when the record improves.
                                    if (bestKills[mapIndex] < killCount) {
                                        bestKills[mapIndex] = killCount;
                                        newRecord = true;
                                        saveState();
                                    } else {
                                        newRecord = false;
                                    }
                                    lapCount = 2;
                                }
                            }

                            // An obstacle spawns whenever distance is a multiple of obstacleInterval,
                            // which must be nonzero. Distance 0 also counts. obstacleSpawnDistance records
                            // the spawn point so the obstacle can be retired 114 distance units
                            // later. No obstacle is activated when killMode is set or menuIndex
                            // is 1.
                            if (0 == distance % obstacleInterval) {
                                obstacleSpawnDistance = distance;
                                if (false == killMode && menuIndex != 1) {
                                    obstacleActive = true;
                                }
                                // pick the next obstacle
                                if (firstEntry) {
                                    // The tutorial places every obstacle in the centre lane (obstacleLane
                                    // 8 of 0..16) and cycles through kinds 0..5 in order. When
                                    // practiceMode is set the kinds still cycle but the lane is random.
                                    // A bought item forces a single kind.
                                    obstacleLane = 8;
                                    obstacleKind++;
                                    obstacleKind = obstacleKind > 5 ? 0 : obstacleKind;
                                } else if (practiceMode) {
                                    obstacleLane = (rand.nextInt() >>> 1) % 17;
                                    obstacleKind++;
                                    obstacleKind = obstacleKind > 5 ? 0 : obstacleKind;
                                } else {
                                    obstacleLane = (rand.nextInt() >>> 1) % 17;
                                    if (bountyMode) {
                                        obstacleKind = 3;
                                    } else if (refuelMode) {
                                        obstacleKind = 5;
                                    } else if (repairMode) {
                                        obstacleKind = 4;
                                    } else {
                                        // Obstacle kind odds per course, from a roll in 0..99.
                                        // Course 0: kinds 0, 1, 2, 4 and 5 at 10% each, kind 3 at
                                        // 50%. Course 1: kinds 5 and 2 at 30% each, kinds 3, 4, 1
                                        // and 0 at 10% each. Any other courseType leaves obstacleKind at
                                        // the previous kind.
                                        switch (courseType) {
                                        case 0:
                                            roll = (rand.nextInt() >>> 1) % 100 / 10;
                                            if (roll == 0) {
                                                obstacleKind = 0;
                                            } else if (roll == 1) {
                                                obstacleKind = 1;
                                            } else if (roll == 2) {
                                                obstacleKind = 2;
                                            } else if (roll == 3) {
                                                obstacleKind = 4;
                                            } else if (roll == 4) {
                                                obstacleKind = 5;
                                            } else {
                                                obstacleKind = 3;
                                            }
                                            break;

                                        case 1:
                                            roll = (rand.nextInt() >>> 1) % 100 / 10;
                                            if (roll > 6 && roll <= 9) {
                                                obstacleKind = 5;
                                            } else if (roll > 3 && roll <= 6) {
                                                obstacleKind = 2;
                                            } else if (roll == 3) {
                                                obstacleKind = 3;
                                            } else if (roll == 2) {
                                                obstacleKind = 4;
                                            } else if (roll == 1) {
                                                obstacleKind = 1;
                                            } else if (roll == 0) {
                                                obstacleKind = 0;
                                            }
                                            break;

                                        // Course 2: kinds 0, 1, 5 and 3 at 8% each, kind 4 at 29%
                                        // (32..60), kind 2 at the remaining 39%.
                                        case 2:
                                            roll = (rand.nextInt() >>> 1) % 100;
                                            if (roll < 8) {
                                                obstacleKind = 0;
                                            } else if (roll > 7 && roll <= 15) {
                                                obstacleKind = 1;
                                            } else if (roll > 15 && roll <= 23) {
                                                obstacleKind = 5;
                                            } else if (roll > 23 && roll <= 31) {
                                                obstacleKind = 3;
                                            } else if (roll > 31 && roll <= 60) {
                                                obstacleKind = 4;
                                            } else {
                                                obstacleKind = 2;
                                            }
                                            break;

                                        // Course 3 rolls 0..19, so each value is 5%. Kinds 2, 3, 4
                                        // and 5 get 5% each, kind 0 gets 40% (4..11) and kind 1
                                        // gets 40% (12..19).
                                        case 3:
                                            roll = (rand.nextInt() >>> 1) % 100 / 5;
                                            if (roll == 0) {
                                                obstacleKind = 2;
                                            } else if (roll == 1) {
                                                obstacleKind = 3;
                                            } else if (roll == 2) {
                                                obstacleKind = 4;
                                            } else if (roll == 3) {
                                                obstacleKind = 5;
                                            } else if (roll > 3 && roll <= 11) {
                                                obstacleKind = 0;
                                            } else {
                                                obstacleKind = 1;
                                            }
                                            break;

                                        // Course 4: kinds 4, 5 and 3 at 3% each, kinds 0 and 1 at
                                        // 30% each. Kind 2 takes the rest (roll 0 and 70..99),
                                        // which is 31%.
                                        case 4:
                                            roll = (rand.nextInt() >>> 1) % 100;
                                            if (roll > 0 && roll <= 3) {
                                                obstacleKind = 4;
                                            } else if (roll > 3 && roll <= 6) {
                                                obstacleKind = 5;
                                            } else if (roll > 6 && roll <= 9) {
                                                obstacleKind = 3;
                                            } else if (roll > 9 && roll <= 39) {
                                                obstacleKind = 0;
                                            } else if (roll > 39 && roll <= 69) {
                                                obstacleKind = 1;
                                            } else {
                                                obstacleKind = 2;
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
                                obstacleY = 190;
                                effectTimer = 58;
                                eventTimer = 58;
                            } else if (distance == obstacleSpawnDistance + 114) {
                                // After 114 distance units the obstacle is retired, and its cached
                                // images are released by the else branch above on the next frame.
                                for (int i = 0; i < obstacleImages.length; i++) {
                                    clearImages(obstacleImages[i]);
                                }
                                obstacleActive = false;
                            }

                            if (obstacleActive) {
                                // The obstacle moves toward the car at the player's speed and
                                // stops at 304, giving a deepest row of (304 - 190) / 4 = 28.
                                obstacleY += speedLevel;
                                obstacleY = obstacleY > 304 ? 304 : obstacleY;
                            }

                            // road pattern per course
                            if (false == straightMode) {
                                switch (courseType) {
                                case 0:
                                    if (firstEntry) {
                                        curveRight(100, 29, 20);
                                        break;
                                    }
                                    if (practiceMode) {
                                        curveRight(100, 29, 60);
                                        curveRight(550, 29, 60);
                                        curveRight(1000, 29, 60);
                                        curveRight(1450, 29, 60);
                                        break;
                                    }
                                    curveRight(100, 29, 60);
                                    curveRight(420, 15, 10);
                                    curveLeft(470, 15, 10);
                                    curveRight(510, 22, 70);
                                    curveLeft(625, 22, 60);
                                    curveRight(730, 15, 80);
                                    curveRight(850, 15, 10);
                                    curveLeft(1080, 15, 10);
                                    curveRight(1210, 29, 70);
                                    curveLeft(1540, 29, 100);
                                    break;

                                case 1:
                                    curveRight(150, 15, 30);
                                    curveRight(210, 15, 30);
                                    curveRight(270, 15, 30);
                                    curveLeft(330, 15, 40);
                                    curveRight(400, 15, 15);
                                    curveLeft(450, 15, 15);
                                    curveRight(700, 22, 75);
                                    curveRight(1000, 22, 75);
                                    curveRight(1300, 29, 150);
                                    curveLeft(1510, 29, 150);
                                    break;

                                case 2:
                                    curveLeft(150, 29, 100);
                                    curveRight(500, 22, 30);
                                    curveRight(600, 22, 30);
                                    curveLeft(700, 15, 20);
                                    curveRight(800, 15, 20);
                                    curveRight(850, 15, 20);
                                    curveLeft(900, 29, 40);
                                    curveRight(1000, 29, 40);
                                    curveRight(1100, 15, 20);
                                    curveLeft(1200, 22, 20);
                                    curveRight(1265, 22, 50);
                                    curveRight(1365, 15, 20);
                                    curveLeft(1435, 22, 20);
                                    curveRight(1500, 29, 100);
                                    break;

                                case 3:
                                    curveLeft(300, 29, 100);
                                    curveRight(500, 29, 100);
                                    curveRight(800, 22, 30);
                                    curveRight(875, 15, 30);
                                    curveLeft(935, 15, 350);
                                    curveRight(1315, 29, 50);
                                    curveLeft(1425, 22, 15);
                                    curveRight(1485, 22, 15);
                                    curveLeft(1545, 22, 15);
                                    curveRight(1605, 29, 100);
                                    break;

                                case 4:
                                    curveRight(100, 22, 50);
                                    curveLeft(200, 15, 30);
                                    curveRight(300, 15, 50);
                                    curveRight(800, 22, 50);
                                    curveRight(900, 15, 30);
                                    curveLeft(960, 22, 60);
                                    curveRight(1070, 22, 60);
                                    curveLeft(1180, 29, 50);
                                    curveRight(1290, 22, 30);
                                    curveRight(1365, 22, 30);
                                    curveRight(1440, 22, 50);
                                    curveLeft(1660, 29, 80);
                                    break;

                                default:
                                    break;
                                }
                            }
                        }
                        // road scrolling
                        dashClipY += speedLevel;
                        dashClipY = dashClipY > 227 ? 150 : dashClipY;
                        roadY2 += speedLevel;
                        roadY2 = roadY2 > 304 ? 150 : roadY2;
                        farDashClipHeight = (leftRoadsideY - 190) / 12 + 40;
                        nearDashClipHeight = (dashClipY + 77 - 190) / 12 + 40;
                        leftRoadsideY += speedLevel;
                        leftRoadsideY = leftRoadsideY > 154 ? 190 - treeImages[3].getHeight() : leftRoadsideY;
                        rightRoadsideY += speedLevel;
                        rightRoadsideY = rightRoadsideY > 154 ? 190 - treeImages[3].getHeight() : rightRoadsideY;
                        return;
                    }
                    // Pre-race countdown. The car cannot move until it reaches 90.
                    countdown++;
                    countdown = countdown > 90 ? 90 : countdown;
                    velocity = 0;
                    return;

                } else if (frameClosing) {
                    top += 10;
                    top = top > frameTopY ? frameTopY : top;
                    bottom -= 10;
                    bottom = bottom < frameBottomY ? frameBottomY : bottom;
                    if (top == frameTopY) {
                        if (top == frameTopY) {
                            // raceMenuIndex picks the screen to enter once the in-race menu
                            // has closed.
                            switch (raceMenuIndex) {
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

                                gameState = 123;
                                break;
                            }
                            frameClosing = false;
                        }
                        frameClosing = false;
                        return;
                    }

                } else if (frameTopX == frameTopTargetX) {
                    top -= 10;
                    top = top < frameOpenTopY ? frameOpenTopY : top;
                    bottom += 10;
                    bottom = bottom > frameOpenBottomY ? frameOpenBottomY : bottom;
                    return;
                } else {
                    step = (frameTopX - frameTopTargetX) / 10 == 0 ? 1 : (frameTopX - frameTopTargetX) / 10;
                    frameTopX -= step;
                    frameTopX = frameTopX < frameTopTargetX ? frameTopTargetX : frameTopX;
                    frameBottomX -= step;
                    frameBottomX = frameBottomX < frameTopTargetX ? frameBottomTargetX : frameBottomX;
                    break;
                }
                break;

            case 15:
                switch (menuLevel) {
                case 0:
                    if (frameClosing) {

                        top += 10;
                        top = top > frameTopY ? frameTopY : top;
                        bottom -= 10;
                        bottom = bottom < frameBottomY ? frameBottomY : bottom;

                        if (top == frameTopY) {

                            changeState(17);

                            frameClosing = false;
                            return;
                        }
                        return;
                    }
                    // Reveals the head image 2 px per frame up to its height. driverIndex must be
                    // 0..2 to index headImages.
                    panelY[menuLevel] += 2;
                    panelY[menuLevel] = panelY[menuLevel] > headImages[driverIndex].getHeight()
                            ? headImages[driverIndex].getHeight()
                            : panelY[menuLevel];

                    top -= 10;
                    top = top < frameOpenTopY ? frameOpenTopY : top;
                    bottom += 10;
                    bottom = bottom > frameOpenBottomY ? frameOpenBottomY : bottom;
                    if (top == frameOpenTopY) {
                        scrollOffset--;
                        // The scroll wraps from below -320 back to 0.
                        scrollOffset = scrollOffset < -320 ? 0 : scrollOffset;
                        return;
                    }
                    return;

                case 1:
                    panelY[menuLevel] += 2;
                    panelY[menuLevel] = panelY[menuLevel] > headImages[driverIndex].getHeight()
                            ? headImages[driverIndex].getHeight()
                            : panelY[menuLevel];

                    if (showBuyMessage) {
                        inputEnabled = false;
                        if (buyFrames < 10) {
                            if (buySuccess && money > 0) {
                                balance = (rand.nextInt() >>> 1) % money;
                            }

                            buyStartX = 240;
                            buyEndX = (240 - (font.stringWidth(buyMessage) / 4) * 5) >> 1;
                            step = (buyMessageX - buyEndX) / 10 == 0 ? 1 : (buyMessageX - buyEndX) / 10;
                            if (buyMessageX == buyEndX) {
                                buyFrames++;
                            }
                        } else {
                            balance = money;
                            buyStartX = (240 - (font.stringWidth(buyMessage) / 4) * 5) >> 1;
                            buyEndX = -((font.stringWidth(buyMessage) / 4) * 5);
                            step = (buyStartX - buyMessageX) / 10 == 0 ? 1 : (buyStartX - buyMessageX) / 10;
                            if (buyMessageX == buyEndX) {
                                buyFrames = 0;
                                buyStartX = 240;
                                buyEndX = (240 - (font.stringWidth(buyMessage) / 4) * 5) >> 1;
                                buyMessageX = buyStartX;
                                inputEnabled = true;
                                showBuyMessage = false;
                            }
                        }

                        buyMessageX -= step;
                        buyMessageX = buyMessageX < buyEndX ? buyEndX : buyMessageX;
                        return;
                    }
                    return;

                case 2:
                    // Entering this panel zeroes the race clock.
                    raceHundredths = 0;
                    raceSeconds = 0;
                    raceMinutes = 0;
                    panelY[menuLevel] += 2;
                    panelY[menuLevel] = panelY[menuLevel] > headImages[driverIndex].getHeight()
                            ? headImages[driverIndex].getHeight()
                            : panelY[menuLevel];
                    break;

                default:
                    break;
                }
                return;

            case 16:
                // Scroll wraps at -960. panelY[driverIndex] grows to a cap of 20.
                scrollOffset--;
                scrollOffset = scrollOffset < -(960) ? 0 : scrollOffset;
                panelY[driverIndex] += 2;
                panelY[driverIndex] = panelY[driverIndex] > 20 ? 20 : panelY[driverIndex];
                return;

            case 17:
                if (frameClosing) {

                    // Only the bottom edge animates here. On close this state returns to
                    // menuLevel, except that 12 maps to state 15.
                    bottom -= 10;
                    bottom = bottom < frameBottomY ? frameBottomY : bottom;

                    if (bottom == frameBottomY) {
                        // menuLevel 12 goes to state 15 instead of 12.
                        changeState(returnState == 12 ? 15 : returnState);
                        frameClosing = false;
                        return;
                    }

                } else {
                    bottom += 10;
                    bottom = bottom > frameOpenBottomY ? frameOpenBottomY : bottom;
                    return;
                }
                break;

            }

        }

    }

	// 向右弯道：进入、保持、退出三个阶段
	private void curveRight(int startDistance, int rampLength, int holdLength)
	{
		// The flags below are cleared only when distance equals exactly
		// startDistance + 2*rampLength + holdLength, so distance must step through every value one
		// call at a time. Otherwise inCurve and inRightCurve stay set until resetRace clears them
		// for the next race.
		if ((this.distance >= startDistance) && (this.distance < startDistance + rampLength)) {
			if(this.distance==startDistance){
				this.curveStep = 0;
			}
			this.curveStep+=1;
			this.curveSteps = rampLength;
			// Entry phase. Once the leading offset reaches curveRamp[rampLength], the ramp stops
			// being rewritten. curveRamp must have at least rampLength + 1 entries.
			if (this.offsets[0] < this.curveRamp[rampLength]) {
				for (int i = 0; i < rampLength; i++) {
					if (this.curveStep > i) {
						// This fills a shifted ramp. With rampLength 3 and curveStep 2, offsets[0] =
						// curveRamp[2] and offsets[1] = curveRamp[1], while offsets[2] is left
						// as is.
						this.offsets[i] = this.curveRamp[(this.curveStep - i)];
					}
				}
			}
		} else if ((this.distance >= startDistance + rampLength) && (this.distance < startDistance + (rampLength << 1) + holdLength)) {
			this.inCurve = true;this.inRightCurve = true;
			// lateralOffset grows by curveDrift each call and is clamped at 40.
			this.lateralOffset = (this.lateralOffset += this.curveDrift) >= 40 ? 40 : this.lateralOffset;
			if (this.distance >= startDistance + rampLength + holdLength){
				if(this.distance==startDistance+rampLength){
					curveStep = rampLength;
				}
				this.curveStep-=1;
				// curveSteps counts down from rampLength during the exit, so on the final exit step the
				// offsets reach 0.
				this.curveSteps-=1;
				if (this.offsets[0] > 0) {
					for (int i = 0; i < rampLength; i++) {
						// This divides by 6 before multiplying, so the result truncates early.
						// With curveRamp value 60 and curveSteps 5: 60/6 = 10, 10*5 = 50, 50/5 =
						// 10.
						this.offsets[i] = (this.curveRamp[(rampLength - i)] / 6 * this.curveSteps / 5);
					}
				}
			}
		} else if (this.distance == startDistance + (rampLength << 1) + holdLength) {
			this.inRightCurve = false;
			this.inCurve = false;
		}
	}

	// 向左弯道：进入、保持、退出三个阶段
	private void curveLeft(int startDistance, int rampLength, int holdLength)
	{
		if ((this.distance >= startDistance) && (this.distance < startDistance + rampLength)) {
			if(this.distance==startDistance){
				this.curveStep = 0;
			}
			this.curveStep+=1;
			this.curveSteps = rampLength;
			if (this.offsets[0] > -this.curveRamp[rampLength]) {
				for (int i = 0; i < rampLength; i++) {
					if (this.curveStep > i) {
						this.offsets[i] = -this.curveRamp[(this.curveStep - i)];
					}
				}
			}
		} else if ((this.distance >= startDistance + rampLength) && (this.distance < startDistance + (rampLength << 1) + holdLength)) {
			this.inCurve = true;this.inLeftCurve = true;
			this.lateralOffset = (this.lateralOffset -= this.curveDrift) <= -40 ? -40 : this.lateralOffset;
			if (this.distance >= startDistance + rampLength + holdLength){
				if(this.distance==startDistance+rampLength){
					curveStep = rampLength;
				}
				this.curveStep-=1;
				this.curveSteps-=1;
				if (this.offsets[0] < 0) {
					for (int i = 0; i < rampLength; i++) {
						this.offsets[i] = (-this.curveRamp[(rampLength - i)] / 6 * this.curveSteps / 5);
					}
				}
			}
		} else if (this.distance == startDistance + (rampLength << 1) + holdLength) {
			this.inLeftCurve = false;
			this.inCurve = false;
		}
	}

	private void handleSelectKey(int keyCode) {
		// Any of the select keys (soft key -6, key -5, '5' or 'g') moves to state 15, on tab 0.
		switch (keyCode) {

			case -6:
			case -5:
			case KEY_NUM5:
			case 103:
				this.frameClosing = true;
				this.menuLevel = 0;
				changeState(15);
				break;
			default:
				break;
		}
	}

	//确认读取记录
	private void handleConfirmKey(int keyCode) {
		switch (keyCode) {

			case -6:
			case -5:
			case KEY_NUM5:
			case 103:
				resetRace();
				if (selectedCar < carCount)
				{
					this.baseSpeedFloor = carSpeeds[carIds[selectedCar]];
					this.baseSpeedCeiling = carTopSpeeds[carIds[selectedCar]];
					this.speedFloor  = carSpeeds[carIds[selectedCar]];
					this.speedCeiling = carTopSpeeds[carIds[selectedCar]];
					this.carLevel = carLevelTable[carIds[selectedCar]];
					this.boostDuration = carAccelTable[carIds[selectedCar]];
					this.boostAccel = carBoostAccels[carIds[selectedCar]];
					this.maxFuel = carFuel[carIds[selectedCar]];
					this.maxDurability = carDurability[carIds[selectedCar]];
					do
						this.rivalCarIndex = ((rand.nextInt() >>> 1) % 5);
					while (this.rivalCarIndex == selectedCar);

					filledCount = 0;
					for (int i = 0; i < this.itemEquipped.length; i++) {
						// The row itemLoadouts[carLevel - 1] is read, so carLevel must be at least 1.
						this.itemEquipped[i] = this.itemLoadouts[(this.carLevel - 1)][i];
						if (this.itemEquipped[i])
						{
							this.filledCount += 1;
						}
					}

					// The text shows free slots over total. With carLevel 4 and filledCount 1 it ends
					// in "3/4".
					this.freeSlotsText = this.freeSlotsLabel + Integer.toString(this.carLevel - this.filledCount) + "/" + Integer.toString(this.carLevel);
				}

				resetRace();
				for (int i = 0; i < this.panelY.length; i++) {
					this.panelY[i] = 0;
				}
				this.driverConfirmed = true;
				saveState();
				changeState(15);
				break;
			default:
				break;
		}
	}

	private void handleHubKey(int keyCode) {

		// Any menu key clears the press counters first.
		for (int i = 0; i < this.panelY.length; i++) {
			this.panelY[i] = 0;
		}

		/*处理显示的弹出框的逻辑*/
		if (showModeMenu)
		{
			switch (keyCode) {
				case -7:
					showModeMenu = false;
					break;
				case -6:
				case -5:
				case KEY_NUM5:
				case 103:
					switch (modeMenuIndex)
					{
						case 0:
							bountyMode = true;
							showModeMenu = false;
							playMusic(2);
							resetRace();
							changeState(12);
							return;
						case 1:
							refuelMode = true;
							showModeMenu = false;
							playMusic(2);
							resetRace();
							changeState(12);
							return;
						case 2:
							repairMode =  true;
							showModeMenu = false;
							playMusic(2);
							resetRace();
							changeState(12);
							return;
						case 3:
							killMode = true;
							showModeMenu = false;
							playMusic(2);
							resetRace();
							changeState(12);
							return;
						case 4:
							//第二次按
							if (straightMode)
							{
								playMusic(2);
								saveState();
								resetRace();
								changeState(12);
								showModeMenu = false;
								return;
							}
							//第一次按
							straightMode = true;
							break;
						default:
							break;
					}
					return;
				case -2:
				case KEY_NUM8:
				case 98:
					/*向下翻页*/
					if(modeMenuIndex<4)
					{
						modeMenuIndex++;
						return;
					}
					modeMenuIndex = 0;
					return;
				case -1:
				case KEY_NUM2:
				case 116:
					/*向上翻*/
					if(modeMenuIndex>0)
					{
						modeMenuIndex--;
						return;
					}
					modeMenuIndex = 4;
					return;
				default:
					break;
			}
			return;
		}

		switch (keyCode) {
			case -7:
				if (this.clearedMapCount == 5)
				{
					// driverIndex is raised by one and capped at 2.
					this.driverIndex = ++this.driverIndex > 2 ? 2 : this.driverIndex;
					changeState(16);
					return;
				}
				this.savedDriverIndex = this.driverIndex;
				changeState(4);
				break;
			//选择-设定确认
			case -6:
			case -5:
			case KEY_NUM5:
			case 103:

				switch (this.menuLevel) {

					case 0:
						this.frameClosing = true;
						return;

					case 1:
						switch (this.actionIndex) {

							case 0:
								changeState(7);
								return;
							case 1:
								// At the money cap a message is shown. Below the cap this key does
								// nothing.
								if (money >= 99999)
								{
									buySuccess = false;
									showBuyMessage = true;
									buyMessage="已经达到金钱上限";
									return;
								}
								return;
							//加油
							case 2:
								//金钱足够
								if (this.money - ((this.maxFuel - this.currentFuel) / 5) >= 0)
								{
									if(this.currentFuel>=this.maxFuel)
									{
										buySuccess = true;
										buyMessage="油满了,不用加了";
										this.currentFuel = this.maxFuel;
										showBuyMessage = true;
										return;
									}
									buySuccess = true;
									buyMessage="加油成功";
									this.money -= (this.maxFuel - this.currentFuel) / 5;
									this.currentFuel = this.maxFuel;
									saveState();
									showBuyMessage = true;
									return;
								}
								buySuccess = false;
								showBuyMessage = true;
								buyMessage="金额不足";
								return;
							//维修
							case 3:
								// The repair cost is 2 * (maxDurability - currentDurability) / 5. With maxDurability 100 and
								// currentDurability 70 it costs 12.
								if (this.money - (2 * (this.maxDurability - this.currentDurability) / 5) >= 0)
								{
									if(this.currentDurability>=this.maxDurability)
									{
										buySuccess = true;
										buyMessage="0磨损,不用修理";
										this.currentDurability = this.maxDurability;
										showBuyMessage = true;
										return;
									}

									buySuccess = true;
									buyMessage="修理成功";
									this.money -= (2 * (this.maxDurability - this.currentDurability) / 5);
									this.currentDurability = this.maxDurability;
									saveState();
									showBuyMessage = true;
									return;
								}
								buySuccess = false;
								showBuyMessage = true;
								buyMessage="金额不足";
								return;
							case 4:
								changeState(9);
								break;
							default:
								break;
						}
						return;
					case 2:
						switch (actionIndex)
						{
							case 0:
								changeState(11);
								return;
							case 1:
								//第一次进入则直接加载数据
								if (this.firstEntry)
								{
									this.driverIndex = savedDriverIndex;
									loadStage(0);
									playMusic(2);
									changeState(12);
									return;
								}
								if (this.menuIndex == 0)
								{
									if (mapIndex < clearedMapCount) {
										showModeMenu = true;
										return;
									}
									playMusic(2);
									saveState();
									resetRace();
									changeState(12);
									return;
								}
								playMusic(2);
								saveState();
								resetRace();
								changeState(12);
								return;
							default:
								return;
						}
					default:
						break;
				}
				return;
			//右
			case -4:
			case KEY_NUM6:
			case 104:
				// With menuIndex 0 menuLevel cycles through 0..2. Otherwise it cycles through 1..2
				// only.
				if (this.menuIndex == 0)
					this.menuLevel = ((++this.menuLevel > 2) ? 0 : this.menuLevel);
				else
					this.menuLevel = ((++this.menuLevel > 2) ? 1 : this.menuLevel);
				loadScreenImages(15);
				return;
			//左
			case -3:
			case KEY_NUM4:
			case 102:
				if (this.menuIndex == 0)
					this.menuLevel = ((--this.menuLevel < 0) ? 2 : this.menuLevel);
				else
					this.menuLevel = ((--this.menuLevel < 1) ? 2 : this.menuLevel);
				loadScreenImages(15);
				return;
			//下
			case -2:
			case KEY_NUM8:
			case 98:
				// Moving down from 0 jumps to 2. Moving up from 2 jumps to 0. Entry 1 is reached
				// only from itself, or if actionIndex was set to it elsewhere.
				if (this.actionIndex == 0)
					this.actionIndex = 1;
				this.actionIndex = ((++this.actionIndex > this.actionCount) ? 0 : this.actionIndex);
				return;
			//上
			case -1:
			case KEY_NUM2:
			case 116:
				if (this.actionIndex == 2)
					this.actionIndex = 1;
				this.actionIndex = ((--this.actionIndex < 0) ? this.actionCount : this.actionIndex);
				return;
			default:
				break;
		}
	}

	private void handleGarageKey(int keyCode) {
		switch (keyCode) {
			case -7:
				if (selectedCar < carCount)
				{
					// filledCount is cleared before counting, so the count matches only the six
					// slots read below.
					filledCount = 0;
					this.baseSpeedFloor = carSpeeds[carIds[selectedCar]];
					this.baseSpeedCeiling = carTopSpeeds[carIds[selectedCar]];
					this.speedFloor  = carSpeeds[carIds[selectedCar]];
					this.speedCeiling = carTopSpeeds[carIds[selectedCar]];
					this.carLevel = carLevelTable[carIds[selectedCar]];
					this.boostDuration = carAccelTable[carIds[selectedCar]];
					this.boostAccel = carBoostAccels[carIds[selectedCar]];
					this.maxFuel = carFuel[carIds[selectedCar]];
					this.maxDurability = carDurability[carIds[selectedCar]];
					do
						this.rivalCarIndex = ((rand.nextInt() >>> 1) % 5);
					while (this.rivalCarIndex == selectedCar);

					for (int i = 0; i < this.itemEquipped.length; i++) {
						this.itemEquipped[i] = this.itemLoadouts[(this.carLevel - 1)][i];
						if (this.itemEquipped[i])
						{
							this.filledCount += 1;
						}
					}

					this.freeSlotsText = this.freeSlotsLabel + Integer.toString(this.carLevel - this.filledCount) + "/" + Integer.toString(this.carLevel);

					this.frameClosing  = true;
					garageExitChoice = 1;
					saveState();
				}
				break;
			case -6:
				// These tables are indexed by car type: selectedCar is set to the car the shop
				// shows before they are read.
				selectedCar = this.lastShopCar;
				this.shopBaseSpeed = carSpeeds[selectedCar];
				this.maxSpeed = carTopSpeeds[selectedCar];
				this.engineLevel = carAccelTable[selectedCar];
				this.power = carPowers[selectedCar];
				this.fuel = carFuel[selectedCar];
				this.durability = carDurability[selectedCar];
				this.balance = money;
				this.price = carPrices[selectedCar];

				if (this.menuIndex == 0)
				{
					this.frameClosing  = true;
				}
				garageReturnSlot = (carCount - 1);
				this.garageExitChoice = 0;
				return;
			//右
			case -4:
			case KEY_NUM6:
			case 104:
				this.frameClosing = true;
				garageExitChoice = 2;
				selectedCar++;
				// selectedCar wraps within 0..carCount-1.
				selectedCar = (selectedCar > carCount - 1) ? 0 : selectedCar;
				loadScreenImages(7);
				return;
			//左
			case -3:
			case KEY_NUM4:
			case 102:
				this.frameClosing  = true;
				garageExitChoice = 2;
				selectedCar--;
				selectedCar = (selectedCar < 0) ? carCount - 1 : selectedCar;
				loadScreenImages(7);
				return;
			default:
				break;
		}
	}

	private void handleItemKey(int keyCode) {
		switch (keyCode) {

			case -7:
				// In practice mode, all six slots are marked as fitted before the stage is loaded.
				if (practiceMode) {
					for (int i = 0; i < this.itemEquipped.length; i++) {
						this.itemEquipped[i] = true;
					}
					loadStage(5);

					this.titleX = 240;
					playMusic(2);
					changeState(12);
					return;
				}
				// Slot choices are written back to the row for this mode before saving.
				for (int i = 0; i < this.itemEquipped.length; i++) {
					this.itemLoadouts[(this.carLevel - 1)][i] = this.itemEquipped[i];
				}
				saveState();
				changeState(15);
				break;
			//功能选中键
			case -6:
				System.out.println("item_Index------>"+selectedItem);
				if(this.itemOwned[this.selectedItem])
				{
					System.out.println("->"+this.itemEquipped[this.selectedItem]);
					//当前选择没有安装插槽
					if(!this.itemEquipped[this.selectedItem])
					{
						//查看是否还有空闲的插槽 有则插入 没有就结束
						System.out.println("inserted----?"+filledCount);
						System.out.println("slot_num----?"+carLevel);
						// A part is fitted only while filledCount < carLevel, the slot count. Removing
						// a part frees one slot.
						if(filledCount<carLevel)
						{
							this.filledCount+=1;
							this.itemEquipped[this.selectedItem] = true;
							this.itemLoadouts[(this.carLevel - 1)][this.selectedItem] = true;
						}
					}
					else
					{
						//卸下改装件
						this.itemEquipped[this.selectedItem] = false;
						this.itemLoadouts[(this.carLevel - 1)][this.selectedItem] = false;
						this.filledCount-=1;
					}
				}
				else
				{
					//没有购买
					changeState(10);
				}
				System.out.println("--------------------------------------");
				// The text is rebuilt after every select press so the shown count follows
				// filledCount.
				this.freeSlotsText = this.freeSlotsLabel + Integer.toString(this.carLevel - this.filledCount) + "/" + Integer.toString(this.carLevel);

				return;
			case -5:
			case KEY_NUM5:
			case 103:
				System.out.println("isSecondTime------->"+practiceMode);
				if (practiceMode) {
					for (int i = 0; i < this.itemEquipped.length; i++) {
						this.itemEquipped[i] = true;
					}
					loadStage(5);

					this.titleX = 240;
					playMusic(2);
					changeState(12);
					return;
				}
				changeState(10);
				return;
			//下
			case -2:
			case KEY_NUM8:
			case 98:
				this.selectedItem += 1;
				// selectedItem wraps within 0..maxItemIndex.
				this.selectedItem = ((this.selectedItem > this.maxItemIndex) ? 0 : this.selectedItem);
				return;
			//上
			case -1:
			case KEY_NUM2:
			case 116:
				this.selectedItem -= 1;
				this.selectedItem = ((this.selectedItem < 0) ? this.maxItemIndex : this.selectedItem);
				return;
			default:
				break;
		}
	}

	protected final void pointerPressed(int x, int y) {
		// A touch in the lower-left box (x 1..49, y 271..319) acts as key -6. The matching
		// lower-right box acts as key -7.
		if ((x > 0) && (x < 50) && (y > 270) && (y < 320)) {
			keyPressed(-6);
		} else if ((x > 190) && (x < 240) && (y > 270) && (y < 320)) {
			keyPressed(-7);
		}
	}

	protected final void pointerReleased(int x, int y)
	{
		// The release does not know which box was touched, so both soft keys are released.
		keyReleased(-6);keyReleased(-7);
	}

    /**
     * lastKeyCode keeps the last key code even when the key is swallowed below; keyReleased replaces
     * it with KEY_RELEASE.
     */
    public final void keyPressed(int keyCode) {
        lastKeyCode = keyCode;
        // While an alert is up, every key is consumed. Only the select group closes it, and music
        // restarts only if musicOn was set by the select keys in state 0 or -6 in state 23.
        if (alertShown) {
            if (keyCode == KEY_NUM5 || keyCode == 103 || keyCode == -5) {
                alertShown = false;
                if (musicOn) {
                    playMusic(1);
                }
                return;
            }
            return;
        }
        // Keys are acted on only once inputEnabled is set. Before that, only state 2 takes a key, and
        // that first key also sets inputEnabled.
        if (inputEnabled) {
            switch (gameState) {
                case 0:
                    switch (keyCode) {
                        case -6: // -6
                        case -5: // -5
                        case KEY_NUM5: // 53
                        case 103: // 'g'
                            musicOn = true;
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
                            // musicOn is cleared, which the alert path checks before playing
                            // music.
                            musicOn = false;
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

                case 1:
                    // Leaves only once titlePromptDelay has reached 0; earlier presses are ignored.
                    if (titlePromptDelay == 0) {
                        changeState(3);
                    }
                    break;

                case 2:
                    handleSelectKey(keyCode);
                    break;

                case 3:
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
                            frameClosing = true;
                            break;
                    }
                    break;

                case 4:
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
                            resetRace();
                            if (selectedCar < carCount) {
                                // Stats are read through carIds, which maps a garage slot to a car
                                // type. Slots at or past carCount hold no car and are skipped.
                                baseSpeedFloor = carSpeeds[carIds[selectedCar]];
                                baseSpeedCeiling = carTopSpeeds[carIds[selectedCar]];
                                speedFloor = carSpeeds[carIds[selectedCar]];
                                speedCeiling = carTopSpeeds[carIds[selectedCar]];
                                carLevel = carLevelTable[carIds[selectedCar]];
                                boostDuration = carAccelTable[carIds[selectedCar]];
                                boostAccel = carBoostAccels[carIds[selectedCar]];
                                maxFuel = carFuel[carIds[selectedCar]];
                                maxDurability = carDurability[carIds[selectedCar]];
                                // pick a rival car different from the player's
                                do {
                                    // The unsigned shift clears the sign bit, so the remainder is
                                    // 0..4. The compare is against the slot index selectedCar; if
                                    // that is 5 or more, the first draw always passes.
                                    rivalCarIndex = (rand.nextInt() >>> 1) % 5;
                                } while (rivalCarIndex == selectedCar);
                                // carLevel comes from carLevelTable and must be at least 1 to be a
                                // valid row index. filledCount is cleared first, so it counts this
                                // car's items only.
                                filledCount = 0;
                                for (int i = 0; i < itemEquipped.length; i++) {
                                    itemEquipped[i] = itemLoadouts[carLevel - 1][i];
                                    if (itemEquipped[i]) {
                                        filledCount++;
                                    }
                                }
                                // With carLevel 5 and 2 items already fitted, this gives freeSlotsLabel
                                // followed by "3/5".
                                freeSlotsText = freeSlotsLabel + Integer.toString(carLevel - filledCount) + "/" + Integer.toString(carLevel);
                            }
                            resetRace();
                            if (menuIndex == 0) {
                                menuLevel = 0;
                            } else {
                                menuLevel = 1;
                            }
                            frameClosing = true;
                            break;
                    }
                    break;

                case 5:
                    switch (keyCode) {
                        case -4: // -4
                        case KEY_NUM6: // 54
                        case 104: // 'h'
                            // Unlike menuIndex, this wraps over 0..hallOfFameHelp.length inclusive, one
                            // more position than there are items.
                            helpPage = ++helpPage <= hallOfFameHelp.length ? helpPage : 0;
                            break;

                        case -3: // -3
                        case KEY_NUM4: // 52
                        case 102: // 'f'
                            helpPage = --helpPage >= 0 ? helpPage : hallOfFameHelp.length ;
                            break;
                        case -7: // -7
                            frameClosing = true;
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

                case 7:
                    handleGarageKey(keyCode);
                    break;
                case 8:
                    switch (keyCode) {
                        case -7: // -7
                            // lastShopCar remembers the car on show before the cancel car is
                            // restored.
                            lastShopCar = selectedCar;
                            selectedCar = garageReturnSlot;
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
                                currentFuel = carFuel[selectedCar];
                                currentDurability = carDurability[selectedCar];
                                // carCount stops at maxCarCount (12). Once the garage is full,
                                // each purchase overwrites the last slot.
                                carCount = ++carCount <= maxCarCount ? carCount : maxCarCount;
                                carIds[carCount - 1] = selectedCar;
                                showBuyMessage = true;
                                // Only a successful purchase is saved; a refused one just sets the
                                // message.
                                saveState();
                            } else {
                                buySuccess = false;
                                showBuyMessage = true;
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
                                if(shopCarImages[0] == null){
                                    shopCarImages[0] = loadImage("car0.png");
                                }
                            }else if(shopCarImages[selectedCar+1] == null){
                                shopCarImages[selectedCar+1] = loadImage("car" + (selectedCar + 1) + ".png");
                            }
                            break;

                        case -3: // -3
                        case KEY_NUM4: // 52
                        case 102: // 'f'
                            leftHeld = true;
                            loadScreenImages(8);
                            // preload the previous car's picture
                            if(selectedCar == 0){
                                if(shopCarImages[5] == null){
                                    shopCarImages[5] = loadImage("car5.png");
                                }
                            }else if(shopCarImages[selectedCar-1] == null){
                                shopCarImages[selectedCar-1] = loadImage("car" + (selectedCar - 1) + ".png");
                            }
                            break;
                    }
                    break;

                case 9:
                    handleItemKey(keyCode);
                    break;

                case 10:
                    switch (keyCode) {
                        case -2: // -2
                        case KEY_NUM8: // 56
                        case 98: // 'b'
                            // Clamps to 0..descLastPage rather than wrapping.
                            descPage = ++descPage <= descLastPage ? descPage : descLastPage;
                            break;

                        case -1: // -1
                        case KEY_NUM2: // 50
                        case 116: // 't'
                            descPage = --descPage >= 0 ? descPage : 0;
                            break;

                        case -6: // -6
                        case -5: // -5
                        case KEY_NUM5: // 53
                        case 103: // 'g'
                            // Entries 0 to 5 are one-time purchases at 1000 each. A repeat or
                            // unaffordable press still returns to state 9 without a message.
                            // Higher entries start the race on stage 0 instead.
                            if (selectedItem < 6) {
                                System.out.println("------->" + money);
                                if (!itemOwned[selectedItem]) {
                                    if (money - 1000 >= 0) {
                                        money -= 1000;
                                        itemOwned[selectedItem] = true;
                                        saveState();
                                    }
                                    System.out.println("------->" + money);
                                }
                                changeState(9);
                            } else {
                                loadStage(0);
                                playMusic(2);
                                changeState(12);
                            }
                            break;

                        case -7: // -7
                            if (selectedItem < 6) {
                                changeState(9);
                            } else {
                                changeState(4);
                            }
                            break;
                    }
                    break;

                case 11:
                     switch (keyCode) {
                         case -4: // -4
                         case KEY_NUM6: // 54
                         case 104: // 'h'
                            // The upper bound is clearedMapCount, except that 5 is capped to 4. For
                            // example, clearedMapCount 3 gives four choices, 0..3.
                            mapIndex = ++mapIndex <= (clearedMapCount == 5 ? 4 : clearedMapCount) ? mapIndex : 0;
                            loadScreenImages(11);
                            break;

                         case -3: // -3
                         case KEY_NUM4: // 52
                         case 102: // 'f'
                             System.out.println("------>" + clearedMapCount);
                             mapIndex = --mapIndex >= 0 ? mapIndex : (clearedMapCount == 5 ? 4 : clearedMapCount);
                             loadScreenImages(11);
                             break;

                         case -6: // -6
                             break;

                         case -7: // -7
                            // Committing choice 2 also grants sceneBgOffsetY 10 and distantViewOffsetY 20; every other
                            // choice clears both.
                            courseType = mapIndex;
                             if (courseType == 2) {
                                 sceneBgOffsetY = 10;
                                 distantViewOffsetY = 20;
                             } else {
                                 distantViewOffsetY = 0;
                                 sceneBgOffsetY = 0;
                             }
                            changeState(15);
                            break;
                     }
                     break;

                case 12:
                    // Where this block changes the screen, the key's handling ends there; otherwise
                    // the key goes on to the dialog and driving handling below.
                    if (bgColor == 0xff000000) {
                        if (showItemIntro) {
                            changeState(9);
                            practiceMode = true;
                            showItemIntro = false;
                            break;
                        } else if (practiceMode && lapCount != 0) {
                            clearFlags();
                            loadStage(0);
                            currentFuel = carFuel[0];
                            currentDurability = carDurability[0];
                            filledCount = 0;
                            freeSlotsText = freeSlotsLabel + Integer.toString(carLevel - filledCount) + "/" + Integer.toString(carLevel);
                            playMusic(1);
                            money = 10000;
                            bombArmed = false;
                            bombActive = false;
                            practiceMode = false;
                            firstEntry = false;
                            saveState();
                            changeState(2);
                            break;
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
                                raceMenuIndex = ++raceMenuIndex <= 3 ? raceMenuIndex : 0;
                                break;

                            case -1: // -1
                            case KEY_NUM2: // 50
                            case 116: // 't'
                                raceMenuIndex = --raceMenuIndex >= 0 ? raceMenuIndex : 3;
                                break;

                            case -6: // -6
                            case -5: // -5
                            case KEY_NUM5: // 53
                            case 103: // 'g'
                                frameClosing = true;
                                break;

                            case -7: // -7
                                // Closing restores the panel bounds and drops the dialog images so
                                // their memory can be reclaimed. They are reloaded when the dialog
                                // opens again; labelsImage is kept.
                                top = frameTopY;
                                bottom = frameBottomY;
                                menuPanelImage = null;
                                frameImage = null;
                                buttonBgImage = null;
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
                                // Input is locked while raceOver is set. Presses made then are
                                // lost, not queued.
                                if (!raceOver) {
                                    rightHeld = true;
                                }
                                break;

                            case -3: // -3
                            case KEY_NUM4: // 52
                            case 102: // 'f'
                                if (!raceOver) {
                                    leftHeld = true;
                                }
                                break;

                            case -1: // -1
                            case KEY_NUM2: // 50
                            case 116: // 't'
                                if (!raceOver) {
                                    // The boost cost is paid once, until boostTimer is set back to
                                    // 0. currentFuel drops by boostDuration / 5, so 30 costs 6, and values
                                    // under 5 cost nothing.
                                    if (boostTimer == 0) {
                                        boostTimer = boostDuration;
                                        currentFuel -= boostDuration / 5;
                                    }
                                    accelHeld = true;
                                }
                                break;

                            case -5: // -5
                            case KEY_NUM5: // 53
                            case 103: // 'g'
                                if (!raceOver) {
                                    brakeHeld = true;
                                }
                                break;

                            case -7: // -7
                                if (practiceMode) {
                                    pauseRequested = true;
                                } else
                                if (!firstEntry && !showItemIntro) {
                                    // With raceOver set, this key ends the run. The race counters
                                    // reset, the item choice advances with the same wrap as state
                                    // 11, and the next screen is 17 only for menuIndex 0 at racePosition
                                    // 1.
                                    if (raceOver) {
                                        raceHundredths = 0;
                                        raceSeconds = 0;
                                        raceMinutes = 0;
                                        playMusic(1);
                                        actionIndex = 0;
                                        if (menuIndex == 0) {
                                            menuLevel = 0;
                                        } else {
                                            menuLevel = 1;
                                        }
                                        mapIndex = ++mapIndex <= (clearedMapCount == 5 ? 4 : clearedMapCount) ? mapIndex : 0;
                                        courseType = mapIndex;
                                        if (courseType == 2) {
                                            sceneBgOffsetY = 10;
                                            distantViewOffsetY = 20;
                                        } else {
                                            sceneBgOffsetY = 0;
                                            distantViewOffsetY = 0;
                                        }
                                        dialogShown = false;
                                        raceMenuIndex = 0;
                                        if (menuIndex == 0) {
                                            if (racePosition == 1) {
                                                changeState(17);
                                            } else {
                                                changeState(15);
                                            }
                                        } else {
                                            changeState(15);
                                        }
                                        bountyMode = false;
                                        refuelMode = false;
                                        repairMode = false;
                                        killMode = false;
                                        straightMode = false;
                                        killCount = 0;
                                        saveState();
                                    } else {
                                        // Images load on first use and again after the dialog's
                                        // close has dropped them. A failed load stays null and is
                                        // retried on the next open.
                                        if (menuPanelImage == null) {
                                            menuPanelImage = loadImage("cdbg.png");
                                        }
                                        if (frameImage == null) {
                                            frameImage = loadImage("ganggkuan.png");
                                        }
                                        if (buttonBgImage == null) {
                                            buttonBgImage = loadImage("combg.png");
                                        }
                                        if (labelsImage == null) {
                                            labelsImage = loadImage("xz-1.png");
                                        }
                                        layoutScreen(12);
                                        dialogShown = true;
                                    }
                                }
                                break;
                        }
                    }
                    break;

                case 13:
                    switch (keyCode) {
                        case -6: // -6
                            // Hint pages only move forward, stopping at pageCount - 1.
                            if (currentPage < pageCount - 1) {
                               currentPage += 1;
                            }
                            break;

                        case -7: // -7
                            frameClosing = true;
                            break;
                    }
                    break;

                case 15:
                    handleHubKey(keyCode);
                    break;

                case 16:
                    handleConfirmKey(keyCode);
                    break;

                case 17:
                    switch (keyCode) {
                        case -4: // -4
                        case KEY_NUM6: // 54
                        case 104: // 'h'
                            // Three choices, 0..2, wrapping both ways.
                            driverIndex = ++driverIndex <= 2 ? driverIndex : 0;
                            loadScreenImages(17);
                            break;

                        case -3: // -3
                        case KEY_NUM4: // 52
                        case 102: // 'f'
                            driverIndex = --driverIndex >= 0 ? driverIndex : 2;
                            loadScreenImages(17);
                            break;

                        case -7: // -7
                            frameClosing = true;
                            break;
                    }
                    break;

                case 22:
                    if (keyCode == -6) {
                        // Progress is saved before notifyDestroyed so it survives the exit.
                        saveState();
                        running = false;
                        midlet.notifyDestroyed();
                    } else if (keyCode == -7) {
                        changeState(3);
                    }
                    break;

                case 23:
                    if (keyCode == -6) {
                        // Either key moves on to state 24; only -6 turns music on.
                        musicOn = true;
                        playMusic(3);
                        changeState(24);
                    } else if (keyCode == -7) {
                        musicOn = false;
                        changeState(24);
                    }
                    break;

                case 25:
                    if (keyCode == -6) {
                        CarMidlet.instance.openOrderPageAndExit();
                    } else if (keyCode == -7) {
                        changeState(3);
                    }
                    break;

                case 26:
                    if (keyCode == -6) {
                        CarMidlet.instance.openOrderPageAndExit();
                    } else if (keyCode == -7) {
                        running = false;
                        midlet.notifyDestroyed();
                    }
                    break;

                case 123: // '{'
                    if (keyCode == -6) {
                        straightMode = false;
                        killMode = false;
                        repairMode = false;
                        refuelMode = false;
                        bountyMode = false;
                        killCount = 0;
                        playMusic(1);
                        actionIndex = 0;
                        raceMenuIndex = 0;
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
        } else if (!inputEnabled && gameState == 2) {
            handleSelectKey(keyCode);
            inputEnabled = true;
        }
    }

    public final void keyReleased(int keyCode) {
        // Any release marks no key as held and lifts the brake, whatever the state.
        lastKeyCode = KEY_RELEASE;
        brakeHeld = false;
        switch (gameState) {
            case 12:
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
            image = Image.createImage("/" + s);
        } catch (Exception exception) {
            System.err.println(s + "--null--Exception");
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
        // The units place is never tested, so zero still draws one digit. Only magnitudes up to
        // 99999 map onto digit tiles 1 to 10.
        for (int power = 10000; power > 1; power /= 10) {
            if (Math.abs(valueToDraw) / power == 0) {
                leadingZeros++;
            }
        }

        // tile 0 is the minus sign, tiles 1..10 are the digits; cases fall through on purpose
        switch (leadingZeros) {
        case 0:
               drawTile(graphics, image, 11, 1, Math.abs(valueToDraw) / 10000 + 1, baseX + image.getWidth() / 11, baseY);

        case 1:
           drawTile(graphics, image, 11, 1, Math.abs(valueToDraw) % 10000 / 1000 + 1, baseX + ((image.getWidth() / 11) << 1), baseY);

        case 2:
           drawTile(graphics, image, 11, 1, Math.abs(valueToDraw) % 1000 / 100 + 1, baseX + (image.getWidth() / 11) * 3, baseY);

        case 3:
          drawTile(graphics, image, 11, 1, Math.abs(valueToDraw) % 100 / 10 + 1, baseX + ((image.getWidth() / 11) << 2), baseY);

        case 4:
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

    private void saveState() {
        RecordStore rs = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The byte layout is set only by write order. loadState must read the same fields,
            // with the same types, in the same order. Any change here must be mirrored there, or
            // older saves will be read out of step.
            dos.writeBoolean(this.firstEntry);
            dos.writeBoolean(this.hasSave);
            dos.writeBoolean(this.driverConfirmed);
            dos.writeInt(this.score);
            dos.writeInt(this.carCount);
            dos.writeInt(this.selectedCar);
            dos.writeInt(this.garageReturnSlot);
            dos.writeInt(this.lastShopCar);
            dos.writeInt(this.driverIndex);
            dos.writeInt(this.mapIndex);
            dos.writeInt(this.clearedMapCount);
            dos.writeInt(this.bonus);
            dos.writeInt(this.currentFuel);
            dos.writeInt(this.currentDurability);
            dos.writeInt(this.money);
            dos.writeInt(this.courseType);
            for (int i = 0; i < this.bestKills.length; i++)
                dos.writeInt(this.bestKills[i]);
            for (int i = 0; i < this.carIds.length; i++)
                dos.writeInt(this.carIds[i]);
            // driverMapsCleared, itemOwned, itemEquipped and itemLoadouts must already be allocated. itemOwned and itemEquipped
            // need at least 6 entries and itemLoadouts at least 12 by 6, or the write fails and
            // nothing is stored.
            for (int i = 0; i < this.driverMapsCleared.length; i++)
                dos.writeInt(this.driverMapsCleared[i]);
            for (int i = 0; i < 6; i++) {
                dos.writeBoolean(this.itemOwned[i]);
                dos.writeBoolean(this.itemEquipped[i]);
            }
            for (int i = 0; i < 12; i++)
                for (int j = 0; j < 6; j++)
                    dos.writeBoolean(this.itemLoadouts[i][j]);
            // Record 1 is the only record in the store named by recordStoreName. The first save adds it,
            // and every later save overwrites it in place.
            rs = RecordStore.openRecordStore(this.recordStoreName, true);
            byte[] ba = baos.toByteArray();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(ba, 0, ba.length);
            } else {
                rs.setRecord(1, ba, 0, ba.length);
            }
            rs.closeRecordStore();
            dos.close();
        } catch (Exception ex) {
            System.out.println("write save is Error:");
            ex.printStackTrace();
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception closeEx) {
                }
            }
        }
    }

    /**
     * Returns false when no record exists or reading fails. Fields read before a failure keep
     * their newly loaded values.
     */
    private boolean loadState() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(this.recordStoreName, true);
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return false;
            } else {
                byte[] ba = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(ba);
                DataInputStream dis = new DataInputStream(bais);
                this.firstEntry = dis.readBoolean();
                this.hasSave = dis.readBoolean();
                this.driverConfirmed = dis.readBoolean();
                this.score = dis.readInt();
                this.carCount = dis.readInt();
                this.selectedCar = dis.readInt();
                this.garageReturnSlot = dis.readInt();
                this.lastShopCar = dis.readInt();
                this.driverIndex = dis.readInt();
                this.savedDriverIndex = this.driverIndex;
                this.mapIndex = dis.readInt();
                this.clearedMapCount = dis.readInt();
                this.bonus = dis.readInt();
                this.currentFuel = dis.readInt();
                this.currentDurability = dis.readInt();
                this.money = dis.readInt();
                this.courseType = dis.readInt();
                for (int i = 0; i < this.bestKills.length; i++)
                    this.bestKills[i] = dis.readInt();
                for (int i = 0; i < this.carIds.length; i++)
                    this.carIds[i] = dis.readInt();
                for (int i = 0; i < this.driverMapsCleared.length; i++)
                    this.driverMapsCleared[i] = dis.readInt();
                for (int i = 0; i < 6; i++) {
                    this.itemOwned[i] = dis.readBoolean();
                    this.itemEquipped[i] = dis.readBoolean();
                }
                for (int i = 0; i < 12; i++)
                    for (int j = 0; j < 6; j++)
                        this.itemLoadouts[i][j] = dis.readBoolean();
                rs.closeRecordStore();
                System.gc();
                return true;
            }
        } catch (Exception ex) {
            System.out.println("load save is Error:");
            ex.printStackTrace();
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception closeEx) {
                }
            }
            return false;
        }
    }

    /**
     * Music plays only while running and after musicOn. A negative track restarts the
     * current player without loading a new one. If no player exists, the exception is swallowed.
     */
    private void playMusic(int track) {
        if (!this.running) {
            return;
        } else if (this.musicOn) {
            try {
                if (track >= 0) {
                    if (this.currentTrack != track) {
                        // stopMusic resets currentTrack to -1, so asking for the same track after
                        // a stop reloads it.
                        stopMusic();
                        this.midiStream = getClass().getResourceAsStream("/" + track + ".mid");
                        player = Manager.createPlayer(this.midiStream, "audio/midi");
                        this.currentTrack = track;
                    }
                    // A loop count of -1 repeats the track indefinitely.
                    player.setLoopCount(-1);
                }
                player.start();
            } catch (Exception ex) {
                return;
            }
        }
    }

    /**
     * The player is static, so this stops playback for every instance of the canvas.
     */
    private void stopMusic() {
        try {
            if (player == null) {
                return;
            } else {
                this.currentTrack = -1;
                player.stop();
                player.close();
                player = null;
                this.midiStream.close();
                return;
            }
        } catch (Exception ex) {
            return;
        }
    }

    // shared measurement helpers used by the hint/text layout code
    private static int textWidth(Graphics g, String s) {
        return g.getFont().stringWidth(s);
    }

    private static int fontHeight(Graphics g) {
        return g.getFont().getHeight();
    }

    // splits the text into lines that fit the screen width, breaking also at lineBreak
    private void wrapText(Graphics g, String text) {
        // Line height is the font height plus 2 pixels of spacing.
        int fh = g.getFont().getHeight() + 2;
        if (this.hintLines != null) {
            for (int i = 0; i < this.hintLines.length; i++) {
                this.hintLines[i] = null;
            }
            this.hintLines = null;
        }
        if (this.hintLines == null) {
            // The usable width leaves a margin of one full-width character on each side. With a 12
            // px glyph, that gives 240 - 24 = 216.
            int maxWidth = 240 - (textWidth(g, "界") << 1);
            Font lineFont = this.smallFont;
            char breakChar = this.lineBreak;
            String buffer = "";
            int width = 0;
            int index = 0;
            Vector chunks = new Vector();
            while (index < text.length()) {
                char ch = text.charAt(index);
                width += lineFont.charWidth(ch);
                // A character that would overflow is not consumed. It starts the next line, where
                // its width is counted again. A break character ends the line and is dropped.
                if (width < maxWidth && ch != breakChar) {
                    buffer = buffer + ch;
                    index++;
                } else {
                    if (ch == breakChar) {
                        index++;
                    }
                    chunks.addElement(buffer);
                    width = 0;
                    buffer = "";
                }
            }
            // A last line with no break character after it is kept too.
            if (buffer.length() > 0) {
                chunks.addElement(buffer);
            }
            String[] result = new String[chunks.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = (String) chunks.elementAt(i);
            }
            System.gc();
            this.hintLines = result;
            // linesPerPage is the number of lines per page after reserving three line heights. With
            // fh = 14, that is (320 - 42) / 14 = 19. fh must stay at or below 80, or this becomes
            // 0 and the next division throws.
            this.linesPerPage = (320 - (fh * 3)) / fh;
            // pageCount is the page count, rounded up. With 45 lines at 19 per page, that is 2
            // pages plus a remainder, so 3.
            this.pageCount = this.hintLines.length / this.linesPerPage;
            int remainder = this.hintLines.length % this.linesPerPage;
            if (remainder != 0) {
                this.pageCount++;
            }
        }
        this.currentPage = 0;
    }

    private void drawLogoAnimation(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(logoBackgroundImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        for (int i = 0; i < 3; i++) {
            // Each frame row holds three (type, value) pairs, one per slot. A type of -1 leaves
            // that slot empty.
            if (this.animationFrames[animationStep][i << 1] != -1) {
                int slotX = iconX[i];
                // Types 3 and 4 are pinned to the left and right slot positions, whatever slot
                // they appear in.
                if (this.animationFrames[animationStep][i << 1] == 3) {
                    slotX = iconX[0];
                } else if (this.animationFrames[animationStep][i << 1] == 4) {
                    slotX = iconX[2];
                }
                // For type 5, the value selects which image to draw by matching it against
                // bounceOffsets, rather than acting as a y offset.
                if (this.animationFrames[animationStep][i << 1] == 5) {
                    int[] badgeOffsetX = {0, -1, -1};
                    if (this.animationFrames[animationStep][(i << 1) + 1] == this.bounceOffsets[0]) {
                        // Anchor 17 is TOP|HCENTER, and badgeOffsetX nudges slots 1 and 2 one pixel left.
                        // Elsewhere, anchor 3 is HCENTER|VCENTER.
                        g.drawImage(badgeImage, slotX + badgeOffsetX[i], iconBaseY + 55, Graphics.HCENTER | Graphics.TOP);
                    } else if (this.animationFrames[animationStep][(i << 1) + 1] == this.bounceOffsets[1]) {
                        g.drawImage(logoImages[this.animationFrames[animationStep][i << 1]], slotX,
                                iconBaseY + 28 + 55, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (this.animationFrames[animationStep][(i << 1) + 1] == this.bounceOffsets[2]) {
                        g.drawImage(altBadgeImage, slotX + badgeOffsetX[i], iconBaseY + 55, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    g.drawImage(logoImages[this.animationFrames[animationStep][i << 1]],
                            slotX, this.animationFrames[animationStep][(i << 1) + 1] + iconBaseY + 28 + 55, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    // Loads the start-up images and restores the saved game.
    private void initGame() {
        loadImages();
        loadState();
    }

    private void loadImages() {
        // Images load only when missing, so calling this again reuses those already loaded.
        if (this.gameLogoImage == null) {
            this.gameLogoImage = loadImage("logo/gameLogo.png");
        }
        if (this.soundAskImage == null) {
            this.soundAskImage = loadImage("logo/d_soundAsk.png");
        }
        if (logoBackgroundImage == null) {
            logoBackgroundImage = loadImage("logo/d_bg.png");
        }
        animationStep = 0;
        for (int i = 0; i < logoImages.length; i++) {
            if (logoImages[i] == null) {
                logoImages[i] = loadImage("logo/logo" + i + ".png");
            }
        }
        if (badgeImage == null) {
            badgeImage = loadImage("logo/logo51.png");
        }
        if (altBadgeImage == null) {
            altBadgeImage = loadImage("logo/logo52.png");
        }
        // These statics are overwritten with the spread-out slot layout, replacing their initial
        // values.
        iconX[0] = 48;
        iconX[1] = 120;
        iconX[2] = 190;
        iconBaseY = 80;
        logoAnimating = true;
    }

    /**
     * Dropping these references lets the images be collected. The next loadImages call reloads
     * them.
     */
    private void releaseImages() {
        logoBackgroundImage = null;
        for (int i = 0; i < logoImages.length; i++) {
            if (logoImages[i] != null) {
                logoImages[i] = null;
            }
        }
        badgeImage = null;
        altBadgeImage = null;
        this.gameLogoImage = null;
        this.soundAskImage = null;
    }
}
