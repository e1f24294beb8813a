/*
 * Race tests: each one starts a story game or another start-sub-menu entry, drives it to a race
 * (state 12) and then shortcuts the slow parts by writing fields. Typical writes are countdown,
 * distance, lapCount, clearedMapCount, money and fuel; the test then waits for the game loop to
 * react through waitFor or waitTrue. stored reads ints back from record 1 of FKSC_Big to check
 * what a race saves. leaveRace goes through the in-race menu and the state-123 question back to
 * the hub. g must be stopped after each test.
 */
package gamePackage;

import static gamePackage.GameHarness.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/**
 * Races, race/fun mode, the replay modes, the in-race menu and the hall of fame.
 * Races come after the tutorial, so these tests set firstEntry=false before starting, as after a
 * finished tutorial (TutorialTest runs the tutorial and its skip).
 */
public class RaceTest {
    private GameHarness g;

    @After
    public void tearDown() throws Exception {
        if (g != null) {
            g.stop();
        }
    }

    /** Main menu, start entry, then the sub-menu entry reached with n presses of down. */
    private void subMenu(int n) throws Exception {
        // firstEntry is cleared once the start sub-menu (4) shows and before its entry is opened.
        g = GameHarness.start();
        g.toMainMenu();
        g.press(FIRE);
        g.waitState(4);
        g.set("firstEntry", Boolean.FALSE);
        for (int i = 0; i < n; i++) {
            g.press(DOWN);
        }
        g.press(FIRE);
    }

    /** New story game: story page, the driver picture (17), back to the hub. */
    private void storyHub() throws Exception {
        subMenu(0);
        g.waitState(2);
        g.press(FIRE);
        g.waitState(17);
        g.press(RSK);
        g.waitState(15);
    }

    /** From the hub, to the map tab (2) and its "确定"; waits for the countdown's end. */
    private void startRace() throws Exception {
        // RIGHT until the hub's tab index is 2; FIRE on that tab starts the race (12). The
        // countdown counts up to 90, and the race runs once it is there.
        pressUntil(RIGHT, "menuLevel", 2);
        g.press(FIRE);
        g.waitState(12);
        waitFor("countdown", 90);
    }

    /** Starts the race clock at once; the 90-frame countdown is run in storyRaceWon. */
    private void skipCountdown() throws Exception {
        g.waitState(12);
        // 89 leaves one step before the countdown reaches 90.
        g.set("countdown", Integer.valueOf(89));
        waitFor("countdown", 90);
    }

    /** Hub map tab, "进入" to the map list (11), left/right to map m, back with RSK. */
    private void pickMap(int m) throws Exception {
        pressUntil(RIGHT, "menuLevel", 2);
        g.press(UP);
        g.press(FIRE);
        g.waitState(11);
        // The direction is chosen once from the current index, so the loop only moves toward m;
        // for example, from map 0 to map 1 it presses RIGHT.
        pressUntil(g.getInt("mapIndex") < m ? RIGHT : LEFT, "mapIndex", m);
        g.press(RSK);
        g.waitState(15);
        assertEquals(m, g.getInt("courseType"));
    }

    /** Presses key until the field holds value (a few presses at most). */
    private void pressUntil(int key, String field, int value) throws Exception {
        // The assert runs before each press, so at most six presses are made before the test fails
        // with the field's value.
        for (int i = 0; g.getInt(field) != value; i++) {
            assertTrue(field + "=" + g.get(field), i < 6);
            g.press(key);
        }
    }

    private void waitFor(String field, int value) throws Exception {
        // Same 20-second, 40 ms polling as GameHarness.waitState, but on any int field.
        long end = System.currentTimeMillis() + 20000;
        while (g.getInt(field) != value) {
            assertTrue(field + "=" + g.get(field), System.currentTimeMillis() < end);
            Thread.sleep(40);
        }
    }

    private void waitTrue(String field) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!g.getBool(field)) {
            assertTrue(field, System.currentTimeMillis() < end);
            Thread.sleep(40);
        }
    }

    /**
     * Puts the car a few units before the end of lap 3 (a lap is 1801 units, about 2.5 minutes)
     * and, for a win, in first place with the rival far behind (where the game pins it).
     */
    private void nearFinish(boolean first) throws Exception {
        // rivalY 295 and racePosition 1 set a first place; without them the result is left as the
        // race made it.
        if (first) {
            g.set("rivalY", Integer.valueOf(295));
            g.set("racePosition", Integer.valueOf(1));
        }
        // lapCount 2 is the third lap counted from 0. At distance 1795 the car is 6 units short of
        // the 1801-unit lap, so the race ends within a few frames.
        g.set("lapCount", Integer.valueOf(2));
        g.set("distance", Integer.valueOf(1795));
        waitTrue("raceOver");
    }

    /** Int number i of the saved record (after three booleans). */
    private int stored(int i) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("FKSC_Big", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        // Three booleans take one byte each in a DataInputStream, then ints take four each; for
        // example stored(7) skips 3 + 28 = 31 bytes.
        in.skipBytes(3 + 4 * i);
        return in.readInt();
    }

    /** Opens the in-race menu and leaves the race through "是否返回关卡?" (123) and 是. */
    private void leaveRace() throws Exception {
        // The menu may already be open after returning from one of its screens, so RSK is pressed
        // only when it is closed.
        if (!g.getBool("dialogShown")) {
            g.press(RSK);
            waitTrue("dialogShown");
        }
        pressUntil(UP, "raceMenuIndex", 3);
        g.press(FIRE);
        g.waitState(123);
        g.press(LSK);
        g.waitState(15);
    }

    @Test
    public void storyRaceWonUnlocksNextMapAndPhoto() throws Exception {
        storyHub();
        startRace();
        // Fuel taken at the start of the race; 500 ms later it must be lower and distance above 0.
        int fuel = g.getInt("currentFuel");
        Thread.sleep(500);
        assertTrue("fuel drains", g.getInt("currentFuel") < fuel);
        assertTrue(g.getInt("distance") > 0);
        // Held 400 ms by raw calls; left steering makes lateralOffset positive.
        g.canvas.keyPressed(LEFT);
        Thread.sleep(400);
        g.canvas.keyReleased(LEFT);
        assertTrue("steered", g.getInt("lateralOffset") > 0);
        // stopped in the first curve (inCurve from distance 129), right moves the car right
        g.set("distance", Integer.valueOf(140));
        // Distance 140 is past the curve start at 129; RIGHT is held while speed and offset are
        // zeroed. The offset must still go negative, so steering works with the car stopped.
        waitTrue("inCurve");
        g.canvas.keyPressed(RIGHT);
        g.set("velocity", Integer.valueOf(0));
        g.set("speedLevel", Integer.valueOf(0));
        g.set("lateralOffset", Integer.valueOf(0));
        Thread.sleep(300);
        assertTrue("steered right", g.getInt("lateralOffset") < 0);
        g.canvas.keyReleased(RIGHT);
        int speed = g.getInt("velocity");
        // UP raises velocity above the value just read and starts boostTimer.
        g.press(UP);
        assertTrue("boost", g.getInt("velocity") > speed && g.getInt("boostTimer") > 0);
        // A win unlocks map 1 (clearedMapCount 1) and counts one cleared map for driver 0.
        nearFinish(true);
        assertEquals(1, g.getInt("clearedMapCount"));
        assertEquals(1, ((int[]) g.get("driverMapsCleared"))[0]);
        // RSK on the win panel leads to the driver picture (17); by then int 7 of the save is 1
        // and the map list has moved on to map 1.
        g.press(RSK);
        g.waitState(17);
        assertEquals(1, stored(7));
        assertEquals(1, g.getInt("mapIndex"));
        g.press(RSK);
        g.waitState(15);
    }

    @Test
    public void raceEndsOnEmptyDurabilityAndFuelWithLosePanel() throws Exception {
        storyHub();
        startRace();
        // Zero durability ends the race; the panel text is checked only once the car has stopped
        // (velocity 0).
        g.set("currentDurability", Integer.valueOf(0));
        waitTrue("raceOver");
        waitFor("velocity", 0);
        assertTrue(g.shownText().contains("赛车耐久已耗尽"));
        g.press(RSK);
        g.waitState(15);
        // repair in the car tab (修车), race again, run out of fuel
        g.press(RIGHT);
        g.press(UP);
        g.press(FIRE);
        assertEquals(1000, g.getInt("currentDurability"));
        waitTrue("inputEnabled"); // the hub takes keys again once its message box has slid by
        // 3 fuel lasts only a moment, so the next race ends on fuel with the tank at 0 and no map
        // cleared.
        g.set("currentFuel", Integer.valueOf(3));
        startRace();
        waitTrue("raceOver");
        assertEquals(0, g.getInt("currentFuel"));
        assertEquals(0, g.getInt("clearedMapCount"));
        assertTrue(g.shownText().contains("赛车油量已耗尽"));
        g.press(RSK);
        g.waitState(15);
    }

    /** The popup opens on a won map; clearedMapCount=1 stands for the win of storyRaceWon. */
    @Test
    public void replayModesAndUnlockOnce() throws Exception {
        storyHub();
        g.set("clearedMapCount", Integer.valueOf(1));
        pressUntil(RIGHT, "menuLevel", 2);
        g.press(FIRE);
        // With a cleared map, FIRE on the map tab opens the mode popup instead of a race. UP from
        // entry 0 wraps to 4, so the popup has five entries.
        assertTrue(g.getBool("showModeMenu"));
        g.press(UP);
        assertEquals(4, g.getInt("modeMenuIndex"));
        g.press(RSK);
        assertFalse(g.getBool("showModeMenu"));
        // Expected obstacleKind for modes 0, 1 and 2 in turn.
        int[] kinds = {3, 5, 4}; // coin, oil, wrench
        for (int m = 0; m < 3; m++) {
            pressUntil(RIGHT, "menuLevel", 2);
            g.press(FIRE);
            pressUntil(DOWN, "modeMenuIndex", m);
            g.press(FIRE);
            skipCountdown();
            // m 0: past the first curve, so the car is centred when the obstacle at 240 comes
            g.set("distance", Integer.valueOf(m == 0 ? 232 : 116));
            // Waiting until the obstacle's distance has passed (240 for mode 0, 120 for the
            // others) shows which kind each mode places.
            waitFor("distance", m == 0 ? 241 : 121);
            assertEquals(kinds[m], g.getInt("obstacleKind"));
            if (m == 0) {
                // Lane 8 puts the coin in the car's path; the loop waits for money to leave 10000
                // and fails if the car gets past distance 300 first.
                g.set("obstacleLane", Integer.valueOf(8));
                while (g.getInt("money") == 10000) {
                    assertTrue("coin hit", g.getInt("distance") < 300);
                    Thread.sleep(40);
                }
            }
            leaveRace();
        }
        pressUntil(RIGHT, "menuLevel", 2);
        g.press(FIRE);
        pressUntil(DOWN, "modeMenuIndex", 4);
        // Mode 4 takes two FIREs; the race only starts on the second.
        g.press(FIRE);
        assertTrue("first press only marks 直道", g.getBool("showModeMenu"));
        g.press(FIRE);
        skipCountdown();
        // At distance 135, past where the normal course curves at 129, the road must still be
        // straight: offsets[0] is 0 and inCurve is false.
        g.set("distance", Integer.valueOf(98));
        waitFor("distance", 135);
        assertEquals(0, ((int[]) g.get("offsets"))[0]);
        assertFalse(g.getBool("inCurve"));
        // Winning an already-cleared map keeps clearedMapCount at 1, so a map unlocks only once.
        nearFinish(true);
        assertEquals(1, g.getInt("clearedMapCount"));
        g.press(RSK);
        g.waitState(17);
    }

    /** killCount set by hand: kills need chance hits by the rival. */
    @Test
    public void killRecordKeptOnlyWhenBeaten() throws Exception {
        storyHub();
        g.set("clearedMapCount", Integer.valueOf(1));
        // Runs with 3 kills and then 2. Only the first beats the stored best, so newRecord is true
        // once and bestKills[0] stays 3.
        for (int k = 3; k > 1; k--) {
            pickMap(0);
            g.press(FIRE);
            // Mode 3 arms the bomb before the race starts.
            pressUntil(DOWN, "modeMenuIndex", 3);
            g.press(FIRE);
            skipCountdown();
            assertTrue("bomb armed", g.getBool("bombArmed"));
            g.set("killCount", Integer.valueOf(k));
            // A finish without first place; the kill record is checked either way.
            nearFinish(false);
            assertEquals(k == 3, g.getBool("newRecord"));
            assertEquals(3, ((int[]) g.get("bestKills"))[0]);
            // the race end saves the record a moment after it sets raceOver
            for (long end = System.currentTimeMillis() + 5000; stored(13) != 3; Thread.sleep(40)) {
                assertTrue("record saved", System.currentTimeMillis() < end);
            }
            g.press(RSK);
            g.waitState(15);
        }
    }

    /** clearedMapCount=1 unlocks map 1 (as a story win does) so each mode runs on another map. */
    @Test
    public void raceModeAndFunMode() throws Exception {
        storyHub();
        g.set("clearedMapCount", Integer.valueOf(1));
        // The loop variable is also the start-sub-menu entry: entry 1 races on map 1, entry 2 on
        // map 0.
        for (int carLevel = 1; carLevel < 3; carLevel++) {
            g.press(RSK);
            g.waitState(4);
            pressUntil(DOWN, "menuIndex", carLevel);
            g.press(FIRE);
            g.waitState(15);
            pickMap(2 - carLevel);
            g.press(FIRE);
            skipCountdown();
            int fuel = g.getInt("currentFuel");
            // From distance 115 to 125, passing 120, an obstacle is active only in entry 2's mode,
            // and neither mode uses fuel.
            g.set("distance", Integer.valueOf(115));
            waitFor("distance", 125);
            assertEquals(carLevel == 2, g.getBool("obstacleActive"));
            assertEquals(fuel, g.getInt("currentFuel"));
            leaveRace();
        }
    }

    @Test
    public void inRaceMenu() throws Exception {
        storyHub();
        startRace();
        // In-race menu entries 0, 1 and 2 open states 0, 5 and 13; RSK from each returns to the
        // race.
        int[] screens = {0, 5, 13};
        for (int e = 0; e < 3; e++) {
            if (!g.getBool("dialogShown")) {
                g.press(RSK);
                waitTrue("dialogShown");
            }
            int d = g.getInt("distance");
            pressUntil(DOWN, "raceMenuIndex", e);
            g.press(FIRE);
            g.waitState(screens[e]);
            g.press(RSK);
            g.waitState(12);
            // Distance must be unchanged across the screen visit, so the race does not run while
            // the menu is open.
            assertEquals("race held", d, g.getInt("distance"));
        }
        // Entry 3 asks the state-123 question; RSK answers no and returns to the race, and a
        // second RSK closes the menu.
        pressUntil(DOWN, "raceMenuIndex", 3);
        g.press(FIRE);
        g.waitState(123);
        g.press(RSK);
        g.waitState(12);
        g.press(RSK);
        assertFalse(g.getBool("dialogShown"));
        int d = g.getInt("distance");
        Thread.sleep(300);
        // After the menu closes, distance must grow again within 300 ms.
        assertTrue("race runs", g.getInt("distance") > d);
        // left in the first curve, the next race starts on a straight road
        g.set("distance", Integer.valueOf(140));
        waitTrue("inCurve");
        // Leaving while in a curve must not carry the curve into the next race, which starts on a
        // straight road.
        leaveRace();
        startRace();
        assertFalse(g.getBool("inCurve"));
        leaveRace();
        // After leaving a race, the hub's tab index is back at 0.
        assertEquals(0, g.getInt("menuLevel"));
    }

    @Test
    public void hallOfFame() throws Exception {
        // Entry 3 of the start sub-menu opens the driver screen (17).
        subMenu(3);
        g.waitState(17);
        int c = g.getInt("driverIndex");
        g.press(RIGHT);
        // Three drivers; RIGHT steps forward and LEFT back, both wrapping modulo 3. For example,
        // from 2, RIGHT gives 0 and two LEFTs give 1.
        assertEquals((c + 1) % 3, g.getInt("driverIndex"));
        g.press(LEFT, LEFT);
        assertEquals((c + 2) % 3, g.getInt("driverIndex"));
        g.press(RSK);
        g.waitState(4);
    }
}
