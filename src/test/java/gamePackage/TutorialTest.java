/*
 * Covers the first run through the harness: the tutorial race, its skip, item practice, the story
 * page, the driver choice and the start sub-menu gates. Each test starts a fresh game, moves
 * through states with key presses and waits, and reads or writes private game fields by name.
 * Tests that need a finished tutorial set firstEntry to false rather than play it through. reload
 * calls the game's private loadState to show which values reached the record store.
 */
package gamePackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;


import org.junit.After;
import org.junit.Test;

/** First run: tutorial, its skip, item practice, story page, driver choice, start sub-menu gates. */
public class TutorialTest {
    /**
     * Local copies of the harness key codes, used by press and by hold, which calls the canvas
     * directly.
     */
    private static final int UP = GameHarness.UP, DOWN = GameHarness.DOWN, LEFT = GameHarness.LEFT,
            RIGHT = GameHarness.RIGHT, FIRE = GameHarness.FIRE, LSK = GameHarness.LSK, RSK = GameHarness.RSK;
    /**
     * One true per item slot; after the tutorial, every slot is both owned and equipped.
     */
    private static final boolean[] ALL = {true, true, true, true, true, true};
    private GameHarness game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    /** Starts the game and goes to the main menu. */
    private static GameHarness start() throws Exception {
        GameHarness g = GameHarness.start();
        g.toMainMenu();
        return g;
    }

    /** Main menu "start", then the sub-menu entry that is `down` rows below story. */
    private void subMenu(int down, int expected) throws Exception {
        game.press(FIRE);
        game.waitState(4);
        // The half-second pauses let the screen change settle before the next keys go in.
        Thread.sleep(500);
        for (int i = 0; i < down; i++) {
            game.press(DOWN);
        }
        game.press(FIRE);
        game.waitState(expected);
        Thread.sleep(500);
    }

    /** Story on a first run, then the hub's map tab, "进入": the tutorial race. */
    private void intoTutorial() throws Exception {
        // On a first run the story entry goes straight to the hub (state 15), not to the story
        // page (state 2).
        subMenu(0, 15);
        game.press(RIGHT, RIGHT, FIRE);
        game.waitState(12);
    }

    /**
     * Unlike press, this keeps the key down for ms milliseconds, so the game sees a held key
     * across several frames.
     */
    private void hold(int key, long ms) throws Exception {
        game.canvas.keyPressed(key);
        Thread.sleep(ms);
        game.canvas.keyReleased(key);
    }

    private void waitFor(String field, Object value) throws Exception {
        // Polls every 40 ms for up to 20 s; equals compares boxed values, so value must have the
        // field's type, such as Integer for an int field.
        for (long end = System.currentTimeMillis() + 20000; !value.equals(game.get(field)); Thread.sleep(40)) {
            assertTrue(field + " is still " + game.get(field), System.currentTimeMillis() < end);
        }
    }

    private boolean[] bools(String field) throws Exception {
        return (boolean[]) game.get(field);
    }

    private int table(String field, int i) throws Exception {
        return ((int[]) game.get(field))[i];
    }

    /** Reads the stored record back through the game's own loadState. */
    private void reload() throws Exception {
        // loadState is private and is reached by reflection; TRUE means a stored record was read.
        Method m = CarGameCanvas.class.getDeclaredMethod("loadState");
        m.setAccessible(true);
        assertEquals(Boolean.TRUE, m.invoke(game.canvas));
    }

    @Test
    public void raceAndFunModeOpenOnlyAfterTutorial() throws Exception {
        game = start();
        // While firstEntry is true, the race entry leaves the game in state 4; frameClosing
        // returning to false shows the key was handled, not just not yet seen.
        subMenu(1, 4);
        waitFor("frameClosing", Boolean.FALSE); // the entry has run
        assertEquals(4, game.state());
        // The next row, fun mode, is gated the same way.
        game.press(DOWN, FIRE);
        waitFor("frameClosing", Boolean.FALSE);
        assertEquals(4, game.state());
        // what the tutorial's end or skip does to the flag (tests below run those)
        game.set("firstEntry", Boolean.FALSE);
        // With the flag cleared, the same entry now opens the hub at menuLevel 1.
        game.press(FIRE);
        game.waitState(15);
        assertEquals(1, game.getInt("menuLevel"));
        game.press(RSK);
        game.waitState(4);
        game.press(UP, FIRE);
        game.waitState(15);
        assertEquals(1, game.getInt("menuLevel"));
    }

    @Test
    public void tutorialWaitsForEachPromptedKeyThenPracticeLapLeadsToStory() throws Exception {
        game = start();
        intoTutorial();
        int[] keys = {LEFT, RIGHT, UP, FIRE};
        for (int step = 0; step < 4; step++) {
            // The tutorial halts at a checkpoint for each prompt: 30, 60, 90 and 120, so step 2
            // waits for distance 90.
            waitFor("distance", Integer.valueOf(30 + 30 * step));
            // The next key in the list, not the prompted one, wrapping to LEFT at step 3; it must
            // leave the car stopped at the checkpoint.
            hold(keys[(step + 1) % 4], 400);
            Thread.sleep(300);
            assertEquals(30 + 30 * step, game.getInt("distance"));
            assertEquals(0, game.getInt("velocity"));
            // The prompt ends with the character of "4625" at position step.
            assertTrue(((String) game.get("message")).endsWith("4625".substring(step, step + 1)));
            if (step < 3) {
                hold(keys[step], 400);
            } else {
                // the centre key held through the curve at 100..178 keeps the car on the road
                game.canvas.keyPressed(FIRE);
                while (game.getInt("distance") < 182) {
                    Thread.sleep(40);
                }
                game.canvas.keyReleased(FIRE);
            }
        }
        // skip about 90 s of the obstacle stretch (kinds 0..5 cycle, each with its text)
        game.set("distance", Integer.valueOf(1290));
        waitFor("showItemIntro", Boolean.TRUE);
        assertFalse(game.getBool("firstEntry"));
        assertTrue(Arrays.equals(ALL, bools("itemOwned")) && Arrays.equals(ALL, bools("itemEquipped")));
        // The tutorial obstacle stretch runs with car 5's speed from carSpeeds.
        assertEquals(table("carSpeeds", 5), game.getInt("speedFloor"));
        // The black background marks the end of the fade; keys are sent only after it.
        waitFor("bgColor", Integer.valueOf(0xff000000));
        game.press(LEFT);
        assertEquals(9, game.waitState(9));
        assertTrue(game.getBool("practiceMode"));
        game.press(FIRE);
        game.waitState(12);
        // The FIRE that closed the skill page must not reach the race as a held key.
        assertFalse("the skill page's key steers", game.getBool("leftHeld"));
        assertTrue(Arrays.equals(ALL, bools("itemEquipped")));
        // A countdown of 90 means the practice race is running.
        waitFor("countdown", Integer.valueOf(90));
        game.press(RSK);
        assertTrue(game.getBool("pauseRequested"));
        int d = game.getInt("distance");
        Thread.sleep(400);
        // Distance stays the same for 400 ms while the pause is requested.
        assertEquals(d, game.getInt("distance"));
        game.press(RSK);
        assertFalse(game.getBool("pauseRequested"));
        // skip the rest of the one-lap practice (about 140 s)
        game.set("distance", Integer.valueOf(1795));
        waitFor("raceOver", Boolean.TRUE);
        waitFor("bgColor", Integer.valueOf(0xff000000));
        game.press(RSK);
        game.waitState(2);
        // Finishing the tutorial sets money to 10000, refills fuel from car 0's table and takes
        // item 0 away again.
        assertEquals(10000, game.getInt("money"));
        assertEquals(table("carFuel", 0), game.getInt("currentFuel"));
        assertFalse(bools("itemEquipped")[0] || bools("itemOwned")[0]);
        // firstEntry is set back to true in memory only; reload turning it false shows that the
        // tutorial's end wrote the cleared flag to the store.
        game.set("firstEntry", Boolean.TRUE);
        reload();
        assertFalse(game.getBool("firstEntry"));
        // the story page's key goes on to the driver picture, and the next race takes its keys
        game.press(LSK);
        game.waitState(17);
        game.press(RSK);
        game.waitState(15);
        game.press(RIGHT, RIGHT, FIRE);
        game.waitState(12);
        waitFor("countdown", Integer.valueOf(90));
        // The ceiling comes from carTopSpeeds[0], so the race after the tutorial uses car 0's
        // values again.
        assertEquals("car 0 again, not the practice car", table("carTopSpeeds", 0), game.getInt("speedCeiling"));
        assertEquals(table("carLevelTable", 0), game.getInt("carLevel"));
        // With item 0 gone, the free slots text ends in 1/1.
        assertTrue(((String) game.get("freeSlotsText")).endsWith("1/1"));
        game.press(RSK);
        // RSK in an ordinary race opens a dialog; during practice, the same key toggled
        // pauseRequested.
        assertTrue(game.getBool("dialogShown"));
    }

    @Test
    public void heldRightSoftKeySkipsTutorialToStoryPage() throws Exception {
        game = start();
        intoTutorial();
        assertTrue(game.getBool("firstEntry"));
        // Before the skip the tutorial uses car 0's values, unlike the practice stretch, which
        // uses car 5's.
        assertEquals(table("carSpeeds", 0), game.getInt("speedFloor"));
        assertEquals(table("carLevelTable", 0), game.getInt("carLevel"));
        // A value different from 10000 proves that the skip resets money.
        game.set("money", Integer.valueOf(500));
        Thread.sleep(500);
        hold(RSK, 400);
        assertEquals(2, game.waitState(2));
        assertFalse(game.getBool("firstEntry"));
        assertEquals(10000, game.getInt("money"));
        assertEquals(table("carFuel", 0), game.getInt("currentFuel"));
        assertEquals(table("carDurability", 0), game.getInt("currentDurability"));
    }

    @Test
    public void storyPageThenDriverPictureAndConfirmSetsDriver() throws Exception {
        game = start();
        game.set("firstEntry", Boolean.FALSE); // tutorial done (see the tests above)
        subMenu(0, 2);
        assertTrue(game.getBool("hasSave"));
        int scroll = game.getInt("scrollOffset");
        Thread.sleep(1500);
        // The story text scrolls, so scrollOffset falls over 1.5 s.
        assertTrue(game.getInt("scrollOffset") < scroll);
        game.press(LSK);
        game.waitState(17);
        game.press(RIGHT);
        // RIGHT on the driver picture selects driver 1 without confirming; leaving with RSK keeps
        // driverConfirmed false.
        assertEquals(1, game.getInt("driverIndex"));
        game.press(RSK);
        game.waitState(15);
        assertEquals(0, game.getInt("menuLevel"));
        assertFalse(game.getBool("driverConfirmed"));
        game.press(RSK);
        game.waitState(4);
        Thread.sleep(500);
        // In the same run, after the story page has been shown, the story entry opens state 16
        // with the selected driver.
        game.press(FIRE);
        game.waitState(16);
        assertEquals(1, game.getInt("driverIndex"));
        game.press(FIRE);
        game.waitState(15);
        assertTrue(game.getBool("driverConfirmed"));
        // The in-memory values are cleared so that reload can show that the confirmation stored
        // driver 1 and the confirmed flag.
        game.set("driverConfirmed", Boolean.FALSE);
        game.set("driverIndex", Integer.valueOf(0));
        reload();
        assertTrue(game.getBool("driverConfirmed"));
        assertEquals(1, game.getInt("driverIndex"));
    }
}
