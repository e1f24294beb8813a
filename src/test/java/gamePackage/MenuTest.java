/*
 * Main-menu and system-event tests: each one boots a fresh game, gets past the sound prompt (23)
 * and the logo (24) to the main menu (3), opens one entry and checks its screen's state and
 * fields. The menu entries and their screens are 0 to the start sub-menu (4), 1 to state 25, 2 to
 * the sound prompt (0), 3 to help (5), 4 to about (13) and 5 to the exit screen (22). Further
 * tests call pauseApp by reflection and send touch points to the screen corners. The @After method
 * stops each game loop so the next start runs alone.
 */
package gamePackage;

import static gamePackage.GameHarness.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** Start-up, main menu and its screens, pause and touch, as a player runs them. */
public class MenuTest {
    private GameHarness game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    /** From the main menu (cursor on entry 0), moves down to the entry and opens it. */
    private void open(int entry) throws Exception {
        // One DOWN per entry from entry 0; the assert catches a swallowed key before the wrong
        // screen opens.
        for (int i = 0; i < entry; i++) {
            game.press(DOWN);
        }
        assertEquals(entry, game.getInt("menuIndex"));
        game.press(FIRE);
    }

    /** Sound prompt, music on: the logo with its track, then the main menu with its own. */
    @Test
    public void musicOnAtStartPlaysLogoTrackThenMenuTrack() throws Exception {
        game = GameHarness.start();
        assertEquals(23, game.state());
        // Checked between press and release: the music choice and track 3 take effect on key down.
        game.canvas.keyPressed(LSK);
        assertTrue(game.getBool("musicOn"));
        assertEquals(3, game.getInt("currentTrack"));
        game.canvas.keyReleased(LSK);
        // Waiting for either state proves the logo (24) shows before the menu (3) rather than
        // being skipped.
        assertEquals(24, game.waitState(24, 3));
        game.waitState(3);
        Thread.sleep(300);
        assertEquals(1, game.getInt("currentTrack"));
    }

    @Test
    public void menuWrapsBothWaysAndStartBackReturns() throws Exception {
        game = GameHarness.start();
        game.toMainMenu();
        // UP from entry 0 wraps to the last entry, 5, and DOWN wraps back to 0.
        game.press(UP);
        assertEquals(5, game.getInt("menuIndex"));
        game.press(DOWN);
        assertEquals(0, game.getInt("menuIndex"));
        game.press(FIRE);
        game.waitState(4);
        Thread.sleep(600);
        // In the start sub-menu, UP from the top wraps to entry 4, and FIRE on it returns to the
        // main menu.
        game.press(UP);
        assertEquals(4, game.getInt("menuIndex"));
        game.press(FIRE);
        game.waitState(3);
    }

    @Test
    public void soundEntryYesTurnsMusicOnNoTurnsItOff() throws Exception {
        game = GameHarness.start();
        game.toMainMenu();
        open(2);
        game.waitState(0);
        // LSK means yes: music on and the menu track (1). After return the cursor is still on
        // entry 2, so FIRE reopens the prompt, and RSK turns music off (track -1).
        game.press(LSK);
        game.waitState(3);
        assertTrue(game.getBool("musicOn"));
        assertEquals(1, game.getInt("currentTrack"));
        Thread.sleep(600);
        game.press(FIRE);
        game.waitState(0);
        game.press(RSK);
        game.waitState(3);
        assertFalse(game.getBool("musicOn"));
        assertEquals(-1, game.getInt("currentTrack"));
    }

    @Test
    public void helpPagesScrollAndReturn() throws Exception {
        game = GameHarness.start();
        game.toMainMenu();
        open(3);
        game.waitState(5);
        Thread.sleep(600);
        assertEquals(0, game.getInt("helpPage"));
        // Two help pages; LEFT and RIGHT both toggle between them, so each direction wraps.
        game.press(LEFT);
        assertEquals(1, game.getInt("helpPage"));
        game.press(RIGHT);
        assertEquals(0, game.getInt("helpPage"));
        game.press(RIGHT);
        assertEquals(1, game.getInt("helpPage"));
        game.press(LEFT);
        // UP at the top keeps listOffset at 0.
        game.press(UP);
        assertEquals(0, game.getInt("listOffset"));
        for (int i = 0; i < 9; i++) {
            // Raw presses without the harness's holds; after nine of them the list offset must be
            // -160.
            game.canvas.keyPressed(DOWN);
            game.canvas.keyReleased(DOWN);
        }
        assertEquals(-160, game.getInt("listOffset"));
        game.press(RSK);
        game.waitState(3);
    }

    @Test
    public void aboutPagesForwardToLastAndReturns() throws Exception {
        game = GameHarness.start();
        game.toMainMenu();
        open(4);
        game.waitState(13);
        Thread.sleep(600);
        String[] lines = (String[]) game.get("hintLines");
        assertTrue(lines.length > 1);
        assertEquals("==关于==", lines[0]);
        int pages = game.getInt("pageCount");
        // pages + 1 forward presses, one more than needed, show that paging stops on the last page
        // instead of wrapping.
        for (int i = 0; i <= pages; i++) {
            game.press(LSK);
        }
        assertEquals(Math.max(pages - 1, 0), game.getInt("currentPage"));
        game.press(RSK);
        game.waitState(3);
    }

    @Test
    public void moreGamesBackThenOrderPageEndsMidlet() throws Exception {
        game = GameHarness.start();
        game.toMainMenu();
        open(1);
        game.waitState(25);
        game.press(RSK);
        game.waitState(3);
        Thread.sleep(600);
        // The cursor is still on entry 1 after returning, so FIRE reopens state 25; LSK there ends
        // the MIDlet, which clears CarMidlet.instance.
        game.press(FIRE);
        game.waitState(25);
        game.press(LSK);
        assertNull(CarMidlet.instance);
    }

    @Test
    public void exitBackThenSaveAndEnd() throws Exception {
        game = GameHarness.start();
        game.toMainMenu();
        open(5);
        game.waitState(22);
        game.press(RSK);
        game.waitState(3);
        Thread.sleep(600);
        game.press(FIRE);
        game.waitState(22);
        // LSK on the exit screen saves and ends: the loop flag drops and the FKSC_Big store holds
        // exactly one record.
        game.press(LSK);
        assertFalse(game.getBool("running"));
        RecordStore rs = RecordStore.openRecordStore("FKSC_Big", false);
        assertEquals(1, rs.getNumRecords());
        rs.closeRecordStore();
    }

    @Test
    public void pauseStopsMusicShowsTipSwallowsKeysUntilFive() throws Exception {
        game = GameHarness.start();
        game.press(LSK);
        game.waitState(3);
        Thread.sleep(600);
        // pauseApp is not public, so it is called by reflection.
        game.set("accelHeld", Boolean.TRUE); // a key held when the host pauses
        Method pause = CarMidlet.class.getDeclaredMethod("pauseApp");
        pause.setAccessible(true);
        pause.invoke(CarMidlet.instance);
        assertTrue(game.getBool("alertShown"));
        assertFalse(game.getBool("accelHeld"));
        assertEquals(-1, game.getInt("currentTrack"));
        // While the pause tip shows, DOWN, LSK and RSK change nothing: the cursor stays on 0 and
        // the tip stays.
        game.press(DOWN, LSK, RSK);
        assertEquals(0, game.getInt("menuIndex"));
        assertTrue(game.getBool("alertShown"));
        // The '5' character code clears the tip, restarts the menu track and leaves the screen
        // state unchanged, and keys work again after it.
        game.press('5');
        assertFalse(game.getBool("alertShown"));
        assertEquals(1, game.getInt("currentTrack"));
        assertEquals(3, game.state());
        game.press(DOWN);
        assertEquals(1, game.getInt("menuIndex"));
    }

    @Test
    public void touchCornersActAsSoftKeys() throws Exception {
        game = GameHarness.start();
        // On the 240x320 screen, a touch at the bottom-left acts as LSK; here it answers the sound
        // prompt.
        game.canvas.pointerPressed(20, 300);
        game.canvas.pointerReleased(20, 300);
        game.waitState(3);
        Thread.sleep(600);
        open(5);
        game.waitState(22);
        // A touch at the bottom-right acts as RSK and leaves the exit screen for the menu.
        game.canvas.pointerPressed(220, 300);
        game.canvas.pointerReleased(220, 300);
        game.waitState(3);
    }
}
