/*
 * Checks that progress saved in the game's record store survives a restart. It drives the game
 * through GameHarness on MicroEmulator's file-backed record stores, which live in a temporary
 * user.home, so a second start in the same JVM reads what the first one wrote. Each test wipes the
 * stores with startOnFiles(true) and plays by key presses and state waits. It then starts again
 * with startOnFiles(false) and checks the fields that loadState restores. @After stops whichever
 * game instance is current.
 */
package gamePackage;

import static gamePackage.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** Progress saved in record store FKSC_Big comes back at the next start (initGame -> loadState). */
public class SaveTest {
    /**
     * Shared by both tests and set once per class; the stores under it are wiped only by
     * startOnFiles(true).
     */
    private static File home;
    private GameHarness game;

    /** MicroEmulator keeps its file record stores under user.home/.microemulator (read once). */
    @BeforeClass
    public static void tempHome() throws Exception {
        // createTempFile reserves a unique name; deleting the file and calling mkdirs turns that
        // name into an empty directory.
        home = File.createTempFile("savetest", "");
        home.delete();
        home.mkdirs();
        // Runs before any test starts the emulator, so every record store in the class is created
        // under the temporary directory.
        System.setProperty("user.home", home.getPath());
    }

    @After
    public void stopGame() throws Exception {
        // Null when a test failed before its first start; only the latest instance is stopped
        // here, since earlier ones were ended by the exit screen or by game.stop().
        if (game != null) {
            game.stop();
        }
    }

    /** A player's run: progress made by keys, left through the exit screen, is back at the next start. */
    @Test
    public void progressSavedByKeysComesBackAfterExit() throws Exception {
        game = startOnFiles(true);
        game.toMainMenu();
        game.press(FIRE);
        game.waitState(4);
        game.press(FIRE);
        game.waitState(15);
        // Hub tab 1 starts on entry 4 (items); up three times reaches the garage.
        game.press(RIGHT, UP, UP, UP, FIRE);
        game.waitState(7);
        game.press(LSK);
        game.waitState(8);
        game.press(FIRE);
        // The purchase in the garage adds a second car, so carCount goes from 1 to 2.
        assertEquals(2, game.getInt("carCount"));
        waitBuyMessageGone();
        game.press(RSK);
        game.waitState(7);
        // Browse to the new car in slot 1 and choose it.
        game.press(RIGHT, RSK);
        game.waitState(15);
        game.press(FIRE);
        game.waitState(9);
        game.press(FIRE);
        game.waitState(10);
        game.press(LSK);
        game.waitState(9);
        // Item 0 was bought in the shop (state 10) before LSK returned to state 9.
        assertTrue(((boolean[]) game.get("itemOwned"))[0]);
        game.press(RSK);
        game.waitState(15);
        // Driver 1 on the hub's first tab (the driver picture).
        game.press(LEFT, FIRE);
        game.waitState(17);
        game.press(RIGHT, RSK);
        game.waitState(15);
        game.press(RSK);
        game.waitState(4);
        // The tutorial's own end is a long race and its skip lands on the story page (TutorialTest
        // runs both); the flag they clear stands in for them, and the exit screen saves it.
        game.set("firstEntry", Boolean.FALSE);
        game.press(DOWN, DOWN, DOWN, DOWN, FIRE);
        game.waitState(3);
        game.press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        game.waitState(22);
        // Taken on the exit screen, after every purchase, so it is the amount that must come back
        // after the restart.
        int money = game.getInt("money");
        game.press(LSK);
        // LSK on the exit screen ends the MIDlet; running being false shows that the saving exit
        // ran before the restart.
        assertFalse(game.getBool("running"));

        // false keeps the files, so this start must rebuild the state from the record written at
        // the exit.
        game = startOnFiles(false);
        assertEquals(2, game.getInt("carCount"));
        assertEquals(1, game.getInt("selectedCar"));
        assertTrue(((boolean[]) game.get("itemOwned"))[0]);
        assertEquals(money, game.getInt("money"));
        assertFalse(game.getBool("firstEntry"));
        game.toMainMenu();
        game.press(FIRE);
        game.waitState(4);
        // The story start keeps the driver chosen before the exit.
        game.press(FIRE);
        game.waitState(2);
        // Driver 1 was picked with RIGHT on the driver picture before the exit.
        assertEquals(1, game.getInt("driverIndex"));
        game.press(LSK);
        game.waitState(17);
        game.press(RSK);
        game.waitState(15);
        game.press(RSK);
        game.waitState(4);
        game.press(DOWN, FIRE);
        game.waitState(15);
    }

    /** No record: a fresh game (tutorial first); a record cut short: the game still starts. */
    @Test
    public void emptyOrDamagedStoreStillStarts() throws Exception {
        game = startOnFiles(true);
        assertTrue(game.getBool("firstEntry"));
        assertEquals(1, game.getInt("carCount"));
        game.toMainMenu();
        game.press(FIRE);
        game.waitState(4);
        game.press(FIRE);
        game.waitState(15);
        assertTrue(game.getBool("firstEntry"));

        // Opened from the test's own code while the game runs; zero records shows that reaching
        // the hub did not write a record.
        RecordStore rs = RecordStore.openRecordStore("FKSC_Big", true);
        assertEquals(0, rs.getNumRecords());
        // One byte: firstEntry false, then the record ends.
        rs.addRecord(new byte[] {0}, 0, 1);
        rs.closeRecordStore();
        // Stopped explicitly because the next start reuses the field and @After would only stop
        // the new instance.
        game.stop();

        game = startOnFiles(false);
        assertFalse(game.getBool("firstEntry"));
        // The record ends after the first byte, so carCount keeps its fresh value of 1 and the
        // game still reaches the main menu.
        assertEquals(1, game.getInt("carCount"));
        game.toMainMenu();
    }

    /** The shop takes no key while its "bought" message slides across. */
    private void waitBuyMessageGone() throws Exception {
        // Polls every 40 ms for at most 10 s; on timeout it returns without failing, and the later
        // state wait reports the problem.
        long end = System.currentTimeMillis() + 10000;
        while (game.getBool("showBuyMessage") && System.currentTimeMillis() < end) {
            Thread.sleep(40);
        }
    }

    /** Starts the MIDlet on MicroEmulator's file record store (a later --rms overrides Headless's). */
    private static GameHarness startOnFiles(boolean fresh) throws Exception {
        if (fresh) {
            // listFiles gives null before the first start has created .microemulator, which the
            // loop conditions allow for; only files one level inside each suite directory are
            // deleted.
            File[] suites = new File(home, ".microemulator").listFiles();
            for (int i = 0; suites != null && i < suites.length; i++) {
                File[] stores = suites[i].listFiles();
                for (int j = 0; stores != null && j < stores.length; j++) {
                    stores[j].delete();
                }
            }
        }
        return GameHarness.start("--rms", "file");
    }
}
