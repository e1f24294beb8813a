package gamePackage;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Game screen. Keys arrive as codes: the code treats -1..-4 as up, down, left and right, and ASCII
 * digits and letters such as '2', '8', '4', '6' as the same moves.
 */
public final class CarGameCanvas extends Canvas implements Runnable
{

	// 背景图片
	private Image background = null;

	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);


	private int stage = 1;
	private int timer;
	private int height;
	private Image panelImage;
	private Image banner;
	private Image panelImage2;
	private Image buttonImage;
	private Image arrowBackImage;
	private boolean needRedraw;
	private int menuState;
	private boolean firstEntry = true;
	private boolean paused = false;


	private boolean showPopup;
	private boolean boughtItemA;
	private boolean boughtItemB;
	private boolean boughtItemC;
	private boolean boughtItemD;
	private boolean bumpCenter;
	private int popupIndex;



	private int messageTimer = 240;
	private String buyMessage = "购买成功";
	private boolean dirty;
	private boolean buyDone;
	private boolean buySuccess;

	private int menuIndex;
	private int carCount = 1;
	private int selectedCar;
	private int savedChoice;
	private int menuLevel;
	private int actionIndex;
	private int actionCount;
	private int carIndex = 2;
	private int defaultIndex;
	private int cancelCar;
	private int[] carIds = new int[12];
	private int[] pressCounts = new int[3];
	private int maxItemIndex;
	private int carFrame;
	private int mode;
	private int filledCount;
	private String str_rest_num;
	private String countText;
	private int bestIndex;
	private int itemCount;
	private boolean movingLeft;
	private boolean movingRight;
	private Random random;
	private int[] offsets;
	private int gearCount;
	private int distance;
	private int step;
	private int startX;
	private int targetX;
	private int startY;
	private int targetY;
	private boolean[] carBought;
	private boolean[] hit;
	private boolean[][] cellVisited;
	private boolean animating;
	private int targetCar;
	private int boostValue;
	private int[] carPrices;
	private int[] carSpeeds;
	private int[] carTopSpeeds;
	private int[] carAccelTable;
	private int[] carSpeedTable;
	private int[] carPowers;
	private int[] carFuel;
	private int[] carDurability;
	private int[] levels;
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
	private int[] array_count;
	private int distCount;
	private int curveSteps;

	// 向右弯道：进入、保持、退出三个阶段
	private void transition(int startId, int count, int pause)
	{
		// The flags below are cleared only when distance equals exactly startId + 2*count + pause,
		// so distance must step through every value one call at a time. Otherwise animating and
		// movingRight stay set.
		if ((this.distance >= startId) && (this.distance < startId + count)) {
			if(this.distance==startId){
				this.distCount = 0;
			}
			this.distCount+=1;
			this.curveSteps = count;
			// Entry phase. Once the leading offset reaches array_count[count], the ramp stops
			// being rewritten. array_count must have at least count + 1 entries.
			if (this.offsets[0] < this.array_count[count]) {
				for (int i = 0; i < count; i++) {
					if (this.distCount > i) {
						// This fills a shifted ramp. With count 3 and distCount 2, offsets[0] =
						// array_count[2] and offsets[1] = array_count[1], while offsets[2] is left
						// as is.
						this.offsets[i] = this.array_count[(this.distCount - i)];
					}
				}
			}
		} else if ((this.distance >= startId + count) && (this.distance < startId + (count << 1) + pause)) {
			this.animating = true;this.movingRight = true;
			// raceResult grows by step each call and is clamped at 40.
			this.raceResult = (this.raceResult += this.step) >= 40 ? 40 : this.raceResult;
			if (this.distance >= startId + count + pause){
				if(this.distance==startId+count){
					distCount = count;
				}
				this.distCount-=1;
				// curveSteps counts down from count during the exit, so on the final exit step the
				// offsets reach 0.
				this.curveSteps-=1;
				if (this.offsets[0] > 0) {
					for (int i = 0; i < count; i++) {
						// This divides by 6 before multiplying, so the result truncates early.
						// With array_count value 60 and curveSteps 5: 60/6 = 10, 10*5 = 50, 50/5 =
						// 10.
						this.offsets[i] = (this.array_count[(count - i)] / 6 * this.curveSteps / 5);
					}
				}
			}
		} else if (this.distance == startId + (count << 1) + pause) {
			this.movingRight = false;
			this.animating = false;
		}
	}

	// 向左弯道：进入、保持、退出三个阶段
	private void transitionReverse(int startId, int count, int pause)
	{
		if ((this.distance >= startId) && (this.distance < startId + count)) {
			if(this.distance==startId){
				this.distCount = 0;
			}
			this.distCount+=1;
			this.curveSteps = count;
			if (this.offsets[0] > -this.array_count[count]) {
				for (int i = 0; i < count; i++) {
					if (this.distCount > i) {
						this.offsets[i] = -this.array_count[(this.distCount - i)];
					}
				}
			}
		} else if ((this.distance >= startId + count) && (this.distance < startId + (count << 1) + pause)) {
			this.animating = true;this.movingLeft = true;
			this.raceResult = (this.raceResult -= this.step) <= -40 ? -40 : this.raceResult;
			if (this.distance >= startId + count + pause){
				if(this.distance==startId+count){
					distCount = count;
				}
				this.distCount-=1;
				this.curveSteps-=1;
				if (this.offsets[0] < 0) {
					for (int i = 0; i < count; i++) {
						this.offsets[i] = (-this.array_count[(count - i)] / 6 * this.curveSteps / 5);
					}
				}
			}
		} else if (this.distance == startId + (count << 1) + pause) {
			this.movingLeft = false;
			this.animating = false;
		}
	}

	private void handleSelectKey(int keyCode) {
		// Any of the select keys (soft key -6, key -5, '5' or 'g') moves to state 15.
		switch (keyCode) {

			case -6:
			case -5:
			case 53:
			case 103:
				this.needRedraw = true;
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
			case 53:
			case 103:
				resetRace();
				if (selectedCar < carCount)
				{
					this.targetX = carSpeeds[carIds[selectedCar]];
					this.targetY = carTopSpeeds[carIds[selectedCar]];
					this.startX  = carSpeeds[carIds[selectedCar]];
					this.startY = carTopSpeeds[carIds[selectedCar]];
					this.mode = levels[carIds[selectedCar]];
					this.boostValue = carAccelTable[carIds[selectedCar]];
					this.gearCount = carSpeedTable[carIds[selectedCar]];
					this.gripLevel = carFuel[carIds[selectedCar]];
					this.maxA = carDurability[carIds[selectedCar]];
					do
						this.targetCar = ((random.nextInt() >>> 1) % 5);
					while (this.targetCar == selectedCar);

					for (int i = 0; i < this.hit.length; i++) {
						// The row cellVisited[mode - 1] is read, so mode must be at least 1.
						this.hit[i] = this.cellVisited[(this.mode - 1)][i];
						if (this.hit[i])
						{
							this.filledCount += 1;
						}
					}

					// The text shows free slots over total. With mode 4 and filledCount 1 it ends
					// in "3/4".
					this.countText = new StringBuffer(String.valueOf(this.str_rest_num)).append(Integer.toString(this.mode - this.filledCount)).append("/").append(Integer.toString(this.mode)).toString();
				}

				resetRace();
				for (int i = 0; i < this.pressCounts.length; i++) {
					this.pressCounts[i] = 0;
				}
				this.dirty = true;
				saveState();
				changeState(15);
				break;
			default:
				break;
		}
	}

	private void handleMenuKey(int keyCode) {

		// Any menu key clears the press counters first.
		for (int i = 0; i < 3; i++) {
			this.pressCounts[i] = 0;
		}

		/*处理显示的弹出框的逻辑*/
		if (showPopup)
		{
			switch (keyCode) {
				case -7:
					showPopup = false;
					break;
				case -6:
				case -5:
				case 53:
				case 103:
					switch (popupIndex)
					{
						case 0:
							boughtItemA = true;
							showPopup = false;
							playMusic(2);
							resetRace();
							changeState(12);
							return;
						case 1:
							boughtItemB = true;
							showPopup = false;
							playMusic(2);
							resetRace();
							changeState(12);
							return;
						case 2:
							boughtItemC =  true;
							showPopup = false;
							playMusic(2);
							resetRace();
							changeState(12);
							return;
						case 3:
							boughtItemD = true;
							showPopup = false;
							playMusic(2);
							resetRace();
							changeState(12);
							return;
						case 4:
							//第二次按
							if (bumpCenter)
							{
								playMusic(2);
								saveState();
								resetRace();
								changeState(12);
								showPopup = false;
								return;
							}
							//第一次按
							bumpCenter = true;
							break;
						default:
							break;
					}
					return;
				case -2:
				case 56:
				case 98:
					/*向下翻页*/
					if(popupIndex<4)
					{
						popupIndex++;
						return;
					}
					popupIndex = 0;
					return;
				case -1:
				case 50:
				case 116:
					/*向上翻*/
					if(popupIndex>0)
					{
						popupIndex--;
						return;
					}
					popupIndex = 4;
					return;
				default:
					break;
			}
			return;
		}

		switch (keyCode) {
			case -7:
				if (this.itemCount == 5)
				{
					// carIndex is raised by one and capped at 2.
					this.carIndex = ++this.carIndex > 2 ? 2 : this.carIndex;
					changeState(16);
					return;
				}
				this.savedChoice = this.carIndex;
				changeState(4);
				break;
			//选择-设定确认
			case -6:
			case -5:
			case 53:
			case 103:

				switch (this.menuLevel) {

					case 0:
						this.needRedraw = true;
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
									buyDone = true;
									buyMessage="已经达到金钱上限";
									return;
								}
								return;
							//加油
							case 2:
								//金钱足够
								if (this.money - ((this.gripLevel - this.curB) / 5) >= 0)
								{
									if(this.curB>=this.gripLevel)
									{
										buySuccess = true;
										buyMessage="油满了,不用加了";
										this.curB = this.gripLevel;
										buyDone = true;
										return;
									}
									buySuccess = true;
									buyMessage="加油成功";
									this.money -= (this.gripLevel - this.curB) / 5;
									this.curB = this.gripLevel;
									saveState();
									buyDone = true;
									return;
								}
								buySuccess = false;
								buyDone = true;
								buyMessage="金额不足";
								return;
							//维修
							case 3:
								// The repair cost is 2 * (maxA - brakeRate) / 5. With maxA 100 and
								// brakeRate 70 it costs 12.
								if (this.money - (2 * (this.maxA - this.brakeRate) / 5) >= 0)
								{
									if(this.brakeRate>=this.maxA)
									{
										buySuccess = true;
										buyMessage="0磨损,不用修理";
										this.brakeRate = this.maxA;
										buyDone = true;
										return;
									}

									buySuccess = true;
									buyMessage="修理成功";
									this.money -= (2 * (this.maxA - this.brakeRate) / 5);
									this.brakeRate = this.maxA;
									saveState();
									buyDone = true;
									return;
								}
								buySuccess = false;
								buyDone = true;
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
									this.carIndex = savedChoice;
									loadStage(0);
									playMusic(2);
									changeState(12);
									return;
								}
								if (this.menuIndex == 0)
								{
									if (bestIndex < itemCount) {
										showPopup = true;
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
			case 54:
			case 104:
				// With menuIndex 0 the level cycles through 0..2. Otherwise it cycles through 1..2
				// only.
				if (this.menuIndex == 0)
					this.menuLevel = ((++this.menuLevel > 2) ? 0 : this.menuLevel);
				else
					this.menuLevel = ((++this.menuLevel > 2) ? 1 : this.menuLevel);
				loadScreenImages(15);
				return;
			//左
			case -3:
			case 52:
			case 102:
				if (this.menuIndex == 0)
					this.menuLevel = ((--this.menuLevel < 0) ? 2 : this.menuLevel);
				else
					this.menuLevel = ((--this.menuLevel < 1) ? 2 : this.menuLevel);
				loadScreenImages(15);
				return;
			//下
			case -2:
			case 56:
			case 98:
				// Moving down from 0 jumps to 2. Moving up from 2 jumps to 0. Entry 1 is reached
				// only from itself, or if actionIndex was set to it elsewhere.
				if (this.actionIndex == 0)
					this.actionIndex = 1;
				this.actionIndex = ((++this.actionIndex > this.actionCount) ? 0 : this.actionIndex);
				return;
			//上
			case -1:
			case 50:
			case 116:
				if (this.actionIndex == 2)
					this.actionIndex = 1;
				this.actionIndex = ((--this.actionIndex < 0) ? this.actionCount : this.actionIndex);
				return;
			default:
				break;
		}
	}

	private void handleSlotKey(int keyCode) {
		switch (keyCode) {
			case -7:
				if (selectedCar < carCount)
				{
					// filledCount is cleared before counting, so the count matches only the six
					// slots read below.
					filledCount = 0;
					this.targetX = carSpeeds[carIds[selectedCar]];
					this.targetY = carTopSpeeds[carIds[selectedCar]];
					this.startX  = carSpeeds[carIds[selectedCar]];
					this.startY = carTopSpeeds[carIds[selectedCar]];
					this.mode = levels[carIds[selectedCar]];
					this.boostValue = carAccelTable[carIds[selectedCar]];
					this.gearCount = carSpeedTable[carIds[selectedCar]];
					this.gripLevel = carFuel[carIds[selectedCar]];
					this.maxA = carDurability[carIds[selectedCar]];
					do
						this.targetCar = ((random.nextInt() >>> 1) % 5);
					while (this.targetCar == selectedCar);

					for (int i = 0; i < 6; i++) {
						this.hit[i] = this.cellVisited[(this.mode - 1)][i];
						if (this.hit[i])
						{
							this.filledCount += 1;
						}
					}

					this.countText = new StringBuffer(String.valueOf(this.str_rest_num)).append(Integer.toString(this.mode - this.filledCount)).append("/").append(Integer.toString(this.mode)).toString();

					this.needRedraw  = true;
					menuState = 1;
					saveState();
				}
				break;
			case -6:
				// These tables are indexed by selectedCar itself rather than through carIds, so
				// selectedCar must be valid for each table.
				this.currentSpeed = carSpeeds[selectedCar];
				this.maxSpeed = carTopSpeeds[selectedCar];
				this.engineLevel = carAccelTable[selectedCar];
				this.power = carPowers[selectedCar];
				this.fuel = carFuel[selectedCar];
				this.durability = carDurability[selectedCar];
				this.balance = money;
				this.price = carPrices[selectedCar];

				if (this.menuIndex == 0)
				{
					this.needRedraw  = true;
				}
				cancelCar = (carCount - 1);
				selectedCar = this.defaultIndex;
				this.menuState = 0;
				return;
			//右
			case -4:
			case 54:
			case 104:
				this.needRedraw = true;
				menuState = 2;
				selectedCar++;
				// selectedCar wraps within 0..carCount-1.
				selectedCar = (selectedCar > carCount - 1) ? 0 : selectedCar;
				loadScreenImages(7);
				return;
			//左
			case -3:
			case 52:
			case 102:
				this.needRedraw  = true;
				menuState = 2;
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
				// When paused, all six slots are marked as fitted before the stage is loaded.
				if (paused) {
					for (int i = 0; i < 6; i++) {
						this.hit[i] = true;
					}
					loadStage(5);

					this.messageTimer = 240;
					playMusic(2);
					changeState(12);
					return;
				}
				// Slot choices are written back to the row for this mode before saving.
				for (int i = 0; i < 6; i++) {
					this.cellVisited[(this.mode - 1)][i] = this.hit[i];
				}
				saveState();
				changeState(15);
				break;
			//功能选中键
			case -6:
				System.out.println("item_Index------>"+carFrame);
				if(this.carBought[this.carFrame])
				{
					System.out.println("->"+this.hit[this.carFrame]);
					//当前选择没有安装插槽
					if(!this.hit[this.carFrame])
					{
						//查看是否还有空闲的插槽 有则插入 没有就结束
						System.out.println("inserted----?"+filledCount);
						System.out.println("slot_num----?"+mode);
						// A part is fitted only while filledCount < mode, the slot count. Removing
						// a part frees one slot.
						if(filledCount<mode)
						{
							this.filledCount+=1;
							this.hit[this.carFrame] = true;
							this.cellVisited[this.selectedCar][this.carFrame] = true;
						}
					}
					else
					{
						//卸下改装件
						this.hit[this.carFrame] = false;
						this.cellVisited[this.selectedCar][this.carFrame] = false;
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
				this.countText = new StringBuffer(String.valueOf(this.str_rest_num)).append(Integer.toString(this.mode - this.filledCount)).append("/").append(Integer.toString(this.mode)).toString();

				return;
			case -5:
			case 53:
			case 103:
				System.out.println("isSecondTime------->"+paused);
				if (paused) {
					for (int i = 0; i < 6; i++) {
						this.hit[i] = true;
					}
					loadStage(5);

					this.messageTimer = 240;
					playMusic(2);
					changeState(12);
					return;
				}
				changeState(10);
				return;
			//下
			case -2:
			case 56:
			case 98:
				this.carFrame += 1;
				// carFrame wraps within 0..maxItemIndex.
				this.carFrame = ((this.carFrame > this.maxItemIndex) ? 0 : this.carFrame);
				return;
			//上
			case -1:
			case 50:
			case 116:
				this.carFrame -= 1;
				this.carFrame = ((this.carFrame < 0) ? this.maxItemIndex : this.carFrame);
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



}
