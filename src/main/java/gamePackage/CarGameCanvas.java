package gamePackage;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * This Canvas also implements Runnable, so the same object can serve as both the display target
 * and a thread body. The running flag below starts false.
 */
public final class CarGameCanvas extends Canvas implements Runnable {
    private Image cachedImage = null;

    private CarMidlet midlet;

    /**
     * In MIDP terms, face 0 is FACE_SYSTEM, style 0 is STYLE_PLAIN and size 8 is SIZE_SMALL.
     */
    private Font font = Font.getFont(0, 0, 8);

    private boolean running = false;

    private int stage = 1;

    private int screenState;

    private int offsetY;

    private int cursorX;

    private Image logoImage;

    private Image buttonImage;

    private Image arrowImage;

    private Image cursorImage;

    private Image frameImage;

    private Image buyIconImage;

    private Image altMenuBoxImage;

    private Image itemIconImage;

    private Image menuBoxImage;

    private Image titleImage;

    private Image backgroundImage2;

    private Image checkedMark;

    private Image panelImage;

    private Image roadImage;

    private Image roadsideImage;

    private Image playerCarImage;

    private Image shopImage;

    private Image fuelIconImage;

    private Image durabilityIconImage;

    private Image moneyIconImage;

    private Image speedometerImage;

    private Image needleImage;

    private Image puddleImage;

    private Image shakeSprite;

    private Image trashImage;

    private Image roadblockImage;

    private Image currencyImage2;

    private Image repairKitImage;

    private Image oilBarrelImage;

    private Image explosionImage;

    private Image smokeImage;

    private Image flagImage;

    private Image finishLineImage;

    private Image startLightImage;

    private Image alertImageLeft;

    private Image alertImageRight;

    private Image dashboardImage;

    private Image gaugeImage;

    private Image barImage;

    private Image grayRectImage;

    private Image _item2Image;

    private Image numberImage;

    private Image digitsImage;

    private Image rankImage;

    private Image winImage;

    private Image loseImage;

    private Image pauseImage;

    private Image helpImage;

    private Image soundOnImage;

    private Image soundOffImage;

    private Image mapImage;

    private Image previewImage;

    private Image hallImage;

    private Image photoFrameImage;

    private Image dialogImage;

    private Image tipImage;

    private Image keyHintImage;

    private Image shadowImage;

    private Image lightImage;

    private Image overlayImage;

    /**
     * This array has the same length as driverImages, driverNames and the rows of driverProfiles.
     * There are three entries, so indices run from 0 to 2 and must stay in step across all four.
     */
    private Image[] carImages = new Image[3];

    private Image[] toggleImages = new Image[2];

    private Image[] DialogFrameImages = new Image[3];

    private Image hallOfFameImage;

    /**
     * Each row is allocated at construction, but every Image slot starts null. Graphics.drawImage
     * throws NullPointerException on a null image, so a slot must be loaded before it is drawn.
     */
    private Image[][] photoPieceImages = new Image[5][5];

    /**
     * These six slots match itemNameImages, iconImages, the rows of itemFrameImages and the six
     * TO_BUY_FALSH strings. An item index has to stay within 0 to 5 for all of them.
     */
    private Image[] itemImages = new Image[6];

    /**
     * These twelve slots are the same count as carIds, so a car index valid for one is valid for
     * the other.
     */
    private Image[] carModelImages = new Image[12];

    /**
     * These five slots match trackNameImages, medalImages, bestKills, the rows of photoPieceImages
     * and the five names packed into modeNames.
     */
    private Image[] trackImages = new Image[5];

    private Image[] trackNameImages = new Image[5];

    private Image[] medalImages = new Image[5];

    private Image[] itemNameImages = new Image[6];

    /**
     * There are six rows of five, with every slot null until loaded. The first index follows the
     * six-item arrays above.
     */
    private Image[][] itemFrameImages = new Image[6][5];

    private Image[] iconImages = new Image[6];

    private int canvasWidth;

    private int canvasHeight;

    /**
     * -16777216 is 0xFF000000. Graphics.setColor reads only the low 24 bits as RGB, so this draws
     * as black. The top byte only matters where a full 32-bit ARGB value is expected.
     */
    private int bgColor = -16777216;

    private boolean needRedraw;

    private int menuState;

    private int hasCar;

    private int level;

    private int highlightSize;

    private int listHeight;

    private int maxSlot;

    private int scrollFactor;

    private int result;

    private int menuOffset;

    private int score;

    private boolean needsReset;

    private boolean bombActive;

    private boolean tallyDone;

    /**
     * This flag starts true and is the only boolean here given a true initial value besides
     * animating2.
     */
    private boolean firstEntry = true;

    private boolean paused = false;

    private boolean showCountdown = false;

    private boolean pauseRequested = false;

    private boolean showPopup;

    private boolean boughtItemA;

    private boolean boughtItemB;

    private boolean boughtItemC;

    private boolean boughtItemD;

    private boolean bumpCenter;

    private int popupIndex;

    /**
     * The timer starts at 240 rather than 0, so any countdown using it begins from that value on
     * the first pass.
     */
    private int messageTimer = 240;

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

    private String TO_BUY_FALSH[] = {"\u5f53\u8d5b\u8f66\u78b0\u649e\u6c34\u5751\u65f6\uff0c\u5c06\u539f\u5730\u505c\u7559\u4e00\u6bb5\u65f6\u95f4\u3002",
            "\u5f53\u8d5b\u8f66\u78b0\u649e\u5783\u573e\u5806\u65f6\uff0c\u8d5b\u8f66\u901f\u5ea6\u4f1a\u53d8\u6162\u3002",
            "\u5f53\u8d5b\u8f66\u78b0\u649e\u8def\u969c\u65f6\uff0c\u4f1a\u51cf\u5c11\u4e00\u4e9b\u8010\u4e45\u3002",
            "\u5f53\u8d5b\u8f66\u78b0\u649e\u91d1\u94b1\u65f6\uff0c\u4f1a\u589e\u52a0\u5c11\u91cf\u91d1\u94b1\u3002",
            "\u5f53\u8d5b\u8f66\u78b0\u649e\u8010\u4e45\u65f6\uff0c\u53ef\u586b\u8865\u73a9\u5bb6\u6e38\u620f\u8fc7\u7a0b\u4e2d\u8017\u635f\u7684\u8010\u4e45\u503c\u3002",
            "\u5f53\u8d5b\u8f66\u78b0\u649e\u6cb9\u6876\u65f6\uff0c\u53ef\u586b\u8865\u73a9\u5bb6\u6e38\u620f\u8fc7\u7a0b\u4e2d\u6d88\u8017\u7684\u6cb9\u91cf\u503c\u3002"};

    private String SKILL = "\u4e0b\u9762\u6211\u4eec\u8fdb\u5165\u9053\u5177\u4f7f\u7528\u6a21\u5f0f\uff0c\u6e38\u620f\u9053\u5177\u91c7\u7528\u81ea\u52a8\u91ca\u653e\u7684\u6548\u679c\uff0c\u5728\u8d2d\u4e70\u9053\u5177\u540e\uff0c\u73a9\u5bb6\u53ef\u4ee5\u9009\u62e9\u54ea\u51e0\u79cd\u9053\u5177\u81ea\u52a8\u91ca\u653e\uff0c\u6765\u914d\u5408\u73a9\u5bb6\u6bd4\u8d5b\u3002\u5de6\u8f6f\u4ef6\u9009\u62e9/\u53cd\u9009\u9053\u5177,\u4e2d\u952e\u67e5\u770b\u9053\u5177\u8bf4\u660e,5\u952e\u5f00\u59cb\u6e38\u620f\uff0c\u8fdb\u5165\u4f53\u9a8c\u6a21\u5f0f\u3002";

    private Image driverImages[] = new Image[3];

    // the five mode names joined, four characters each
    private String modeNames = "\u8d4f\u91d1\u6a21\u5f0f\u52a0\u6cb9\u6a21\u5f0f\u4fee\u8f66\u6a21\u5f0f\u5c60\u6740\u6a21\u5f0f\u76f4\u9053\u6a21\u5f0f";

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

    private int menuSelect;

    private int scrollOffset;

    private int listOffset;

    private boolean hasSave;

    private boolean dirty;

    private boolean buyDone;

    private boolean buySuccess;

    private int buyButtonX;

    private int buyButtonY;

    private int textStartY;

    private int textX;

    /**
     * A byte counter wraps from 127 to -128, so any use of it as an index or divisor has to cope
     * with negative values.
     */
    private byte animTick;

    private int hintX;

    private int hintY;

    private int bottomY;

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

    private int rowHeight = 10;

    private int menuIndex;

    private int secondaryMenuIndex;

    private int menuMax;

    private int carCount = 1;

    private int selectedCar;

    private int savedChoice;

    private int menuLevel;

    private int actionIndex;

    private int actionCount;

    private int carIndex = 2;

    private int defaultIndex;

    private int cancelCar;

    private int carIds[] = new int[12];

    /**
     * Field initializers run in declaration order, so carIds must stay above this line. ownedMax
     * is fixed at 12 when the object is built and does not follow a later reassignment of carIds.
     */
    private final int ownedMax = carIds.length;

    private int[] pressCounts = new int[3];

    private int[] rowOffsets = new int[3];

    /**
     * This field has no initializer, so it and the other unallocated arrays below are null until
     * assigned. They must be created before any element or length access.
     */
    private int[] carIndices;

    private int[] rowYs;

    private int maxItemIndex;

    private int carFrame;

    private int mode;

    private int filledCount;

    private int gradientColors[];

    private String countLabel;

    private String countText;

    private int bestIndex;

    private int itemCount;

    private int podium[];

    private int bonus;

    private int carX;

    private int carY;

    private boolean leftHeld;

    private boolean rightHeld;

    private boolean accelHeld;

    private boolean brakeHeld;

    private boolean nitroHeld;

    private boolean showHint;

    private boolean showLaps;

    private boolean showFuel;

    private boolean warningA;

    private boolean braking;

    private boolean movingLeft;

    private boolean movingRight;

    private boolean showAlert;

    private boolean showBanner;

    private boolean warningB;

    private boolean wheelSpin;

    private boolean accelerating;

    private boolean showGrid;

    private boolean showCone;

    private boolean crashed;

    private boolean paintDone;

    private boolean overtaking;

    private boolean boosting;

    private boolean fresh;

    private int positionsX[];

    private int positionsY[];

    private int bonusX;

    private int bonusY;

    private Random random;

    private int clipTop;

    private int trackRight;

    private int clipHeight;

    private int clipHeight2;

    private int[] offsets;

    private int difficulty;

    private int speedLevel;

    private int turnSpeed;

    private int gearCount;

    private int distance;

    private int countdown;

    private int countA;

    private int countB;

    private int countC;

    private int lanes;

    private int startX;

    private int targetX;

    private int startY;

    private int targetY;

    private boolean[] carBought;

    private boolean[] hit;

    private String[] itemDescriptions;

    private boolean[][] itemFlags;

    private boolean animating;

    private boolean finished;

    private boolean dialogShown;

    private int roadOffsetX;

    private int laneX;

    private int delayTimer;

    private int eventIndex;

    private int eventCount;

    private int goalDistance;

    private int turnCounter;

    private int carIndex2;

    private int playerCount;

    private int carTimer;

    private int fuelMax;

    private int durabilityMax;

    private int boostTaken;

    private int boostValue;

    private int bombTimer;

    private int bombCount;

    private int bombCounter;

    private int[] tapeBuffer;

    private int introTimer;

    private Graphics graphicsContext;

    private int leftTilt;

    private int[] racerDistances;

    private int[] racerSpeeds;

    private int[] carPrices;

    private int[] carSpeeds;

    private int[] carTopSpeeds;

    private int[] carAccelTable;

    private int[] carSpeedTable;

    private int[] carPowers;

    private int[] carFuel;

    private int[] carDurability;

    private int[] carLevelTable;

    private int[] carHandling;

    private int racerCount;

    private int raceResult;

    private int curB;

    private int gripLevel;

    private int brakeRate;

    private int maxA;

    private int currentSpeed;

    private int maxSpeed;

    private int engineLevel;

    private int durability;

    private int fuel;

    private int power;

    private int money;

    private int balance;

    private int price;

    private String[] labels;

    private int health;

    private int volumeLevel;

    private boolean exitConfirmed;

    private int currentTrack;

    private InputStream midiStream;

    /**
     * This field is static, so one Player is shared by every instance of this canvas and outlives
     * any single one. Releasing it is not tied to an instance going away.
     */
    private static Player player = null;

    private boolean alertShown;

    private Image extraImage;

    private Font font2;

    private int tierIndex;

    private int rankIndex;

    private Image backImage;

    private Image rebirthBackdropImage;

    private int[] scoreBoard;

    private int stepCounter;

    private int scoreCapacity;

    private long lastFrameTime;

    private int exitCode;

    private String fontName;

    private String[] hintLines;

    private int currentPage;

    private int hintTimer;

    private int hintStep;

    private char lineBreak;

    /**
     * This is a static mutable array. Changing an element affects every instance, and the values
     * remain when a new canvas is created.
     */
    private static int[] iconX = {80, 80, 80};

    private int[] speedBonus;

    private int[] iconTypes;

    private static int iconBaseY = 72;

    private static int defaultLength = 40;

    private int[][] animationFrames;

    /**
     * These static fields keep their values across canvas instances. A new canvas starts with
     * whatever animation step, badge images and flag the previous one left behind.
     */
    private static int animationStep = 0;

    private static Image badgeImage = null;

    private static Image altBadgeImage = null;

    private static boolean animating2 = true;

    private int stageCursor;

    private static Image bgImage = null;

    /**
     * There are six slots, all null until loaded. Because the array is static, loaded logos stay
     * referenced for the life of the class, not of one canvas.
     */
    private static Image[] logoImages = new Image[6];

    private Image backgroundImage;

    private Image bottomImage;


}
