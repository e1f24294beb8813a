/*
 * Boots the game under MicroEmulator's Headless host and gives tests reflective access to the
 * CarGameCanvas it shows. start clears CarMidlet.instance, launches Headless with a 240x320
 * resizable device, polls until the MIDlet's current Displayable is the canvas, then waits for
 * state 23, so every test begins at the same prompt. After that, tests feed raw key codes through
 * press, which holds each key and pauses between keys. They read and write the canvas's private
 * fields by name through get, set and field. stop must run after each test so that the next start
 * in the same JVM does not share a running game loop.
 */
package gamePackage;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: runs the real CarMidlet in-process under MicroEmulator's Headless host and drives
 * it through the canvas's own key handlers, as a player's phone does.
 */
final class GameHarness {
    /**
     * Raw key codes passed unchanged to the canvas's keyPressed and keyReleased; tests also pass
     * character codes such as '5' through the same press method.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    /**
     * The one canvas every reflective get and set acts on; it is captured once at start.
     */
    final CarGameCanvas canvas;

    private GameHarness(CarGameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Starts the MIDlet on a 240x320 screen (Headless's default device is smaller, and the game
     * fills 240x320) and an in-memory record store, unless the given "--rms file" overrides it;
     * then waits for its canvas.
     */
    static GameHarness start(String... rms) throws Exception {
        // Cleared first so the poll below cannot pick up the MIDlet of an earlier test in the same
        // JVM; it waits for a fresh instance.
        CarMidlet.instance = null;
        // The caller's options come first, then the six fixed ones ending with the MIDlet class
        // name; for example start("--rms", "file") builds an eight-element array.
        String[] args = new String[rms.length + 6];
        System.arraycopy(rms, 0, args, 0, rms.length);
        System.arraycopy(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                "gamePackage.CarMidlet"}, 0, args, rms.length, 6);
        Headless.main(args);
        // 20-second deadline, polled every 50 ms; the canvas only counts once Display reports it
        // as current.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            CarMidlet midlet = CarMidlet.instance;
            if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof CarGameCanvas) {
                GameHarness game = new GameHarness((CarGameCanvas) Display.getDisplay(midlet).getCurrent());
                // Returning only at state 23 means every caller sees the same first screen,
                // whatever the start-up screens do before it.
                game.waitState(23);
                return game;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("the game did not show its canvas");
    }

    /** Stops the game loop, so a next start in the same JVM runs alone. */
    void stop() throws Exception {
        set("running", Boolean.FALSE);
        // Gives the game loop time to see running=false and end before the next test starts its
        // own.
        Thread.sleep(300);
    }

    /** A key held for a few frames, as a thumb presses it. */
    void press(int key) throws Exception {
        // 250 ms down and 250 ms up lets several game frames see the key held and then see it
        // released, so two presses in a row register as two.
        canvas.keyPressed(key);
        Thread.sleep(250);
        canvas.keyReleased(key);
        Thread.sleep(250);
    }

    void press(int... keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
    }

    int state() throws Exception {
        // Unboxes the private gameState field; the tests compare it with bare state numbers such
        // as 3 for the main menu and 15 for the hub.
        return ((Integer) get("gameState")).intValue();
    }

    /** Waits until the screen state is one of the given ones, and returns it. */
    int waitState(int... states) throws Exception {
        // Polls every 40 ms for up to 20 seconds; the failure names the state last seen so a wrong
        // path through the screens shows in the message.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            int s = state();
            for (int i = 0; i < states.length; i++) {
                if (s == states[i]) {
                    return s;
                }
            }
            Thread.sleep(40);
        }
        throw new AssertionError("still in state " + state());
    }

    /** From the sound prompt with music off, through the logo, to the main menu. */
    void toMainMenu() throws Exception {
        // RSK at the state-23 prompt is the "no music" answer; the game then moves on by itself to
        // state 3.
        press(RSK);
        waitState(3);
        // The extra 600 ms after state 3 appears lets the menu screen settle before the caller's
        // first key.
        Thread.sleep(600);
    }

    /**
     * The strings that one paint of the current screen draws. The screens draw into the Graphics
     * that the canvas kept from its first paint, so this one stands in for it meanwhile.
     */
    String shownText() throws Exception {
        final StringBuffer text = new StringBuffer();
        // Records drawString calls and ignores all other drawing. The font is stored so screens
        // that set a font and then read it back for measuring get it back.
        Graphics strings = new Graphics() {
            private Font font = Font.getDefaultFont();

            public void setFont(Font font) {
                this.font = font;
            }

            public Font getFont() {
                return font;
            }

            public void drawString(String s, int x, int y, int anchor) {
                // Each drawn string gets its own line, so callers can test with contains on one
                // message.
                text.append(s).append('\n');
            }

            // drawn often, kept quiet (the base class prints a trace for each call)
            public void fillRect(int x, int y, int width, int height) {
            }

            public void setClip(int x, int y, int width, int height) {
            }

            public void drawImage(Image image, int x, int y, int anchor) {
            }

            public void setColor(int rgb) {
            }
        };
        // The live Graphics is swapped out for the recorder and always restored in finally;
        // otherwise later frames of the running game would draw into the recorder.
        Object screen = get("graphicsContext");
        set("graphicsContext", strings);
        try {
            canvas.paint(strings);
        } finally {
            set("graphicsContext", screen);
        }
        return text.toString();
    }

    Object get(String name) throws Exception {
        return field(name).get(canvas);
    }

    int getInt(String name) throws Exception {
        return ((Integer) get(name)).intValue();
    }

    boolean getBool(String name) throws Exception {
        return ((Boolean) get(name)).booleanValue();
    }

    void set(String name, Object value) throws Exception {
        field(name).set(canvas, value);
    }

    /**
     * getDeclaredField finds only fields declared on CarGameCanvas itself, and setAccessible opens
     * private ones; a renamed field fails here with NoSuchFieldException.
     */
    private static Field field(String name) throws Exception {
        Field f = CarGameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
