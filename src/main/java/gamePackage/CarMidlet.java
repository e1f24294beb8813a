/*
 * MIDlet lifecycle shell that builds one game canvas, shows it on start, forwards pauses to it,
 * and on exit asks the platform to open an order page before ending.
 */
package gamePackage;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 程序主类
 */
public class CarMidlet extends MIDlet {
    private CarGameCanvas gameScreen;
    private Display display;
    public static CarMidlet instance;

    public CarMidlet() {
        // Assigned before the canvas is built, so instance is already non-null while the canvas
        // constructor runs.
        instance = this;
        gameScreen = new CarGameCanvas(this);
        display = Display.getDisplay(this);
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    protected void pauseApp() {
        if (null != gameScreen) {
            gameScreen.hideNotify();
        }
    }

    protected void startApp() {
        if (null != gameScreen) {
            display.setCurrent(gameScreen);
        }
    }

    /**
     * 跳转到订购页面后退出游戏
     */
    public final void openOrderPageAndExit() {//退出游戏
        try {
            // Any failure to open the page is swallowed, so the game still exits.
            instance.platformRequest("http://g.10086.cn/gamecms/go/jpgd?cpId=CP_ID_PLACEHOLDER&contentID=CONTENT_ID_PLACEHOLDER");
        } catch (Exception e) {
        }
        destroyApp(true);
        instance = null;
    }

}
