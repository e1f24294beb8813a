/*
 * Story-mode hub tests: each one boots a fresh game, reaches the hub (state 15) with 10000 coins,
 * and walks its tabs with keys. They then check money, garage, shop, item and map fields by
 * reflection. The local press waits after every key until input is enabled, no buy message shows
 * and no left/right key is still held. This keeps a key from being swallowed by a sliding menu or
 * message box. Where a test must read buyMessage before it clears, it calls game.press directly
 * and settles afterwards. Each test leaves its game running for tearDown to stop.
 */
package gamePackage;

import static gamePackage.GameHarness.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** Hub jobs in story mode: garage, car shop, refuel, repair, items, map choice. */
public class HubTest {
    private GameHarness game;

    /**
     * Stops the game loop even after a failed test, so the next test's start runs alone.
     */
    @After
    public void tearDown() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    /**
     * Story mode to the hub with the tutorial marked done: firstEntry is cleared in the main menu,
     * as after a finished tutorial (TutorialTest runs the tutorial and its skip).
     */
    private void toHub() throws Exception {
        // The path runs main menu, FIRE to the start sub-menu (4), FIRE to the story page (2), LSK
        // to the driver picture (17), RSK to the hub (15).
        game = GameHarness.start();
        game.toMainMenu();
        game.set("firstEntry", Boolean.FALSE);
        game.press(FIRE);
        game.waitState(4);
        game.press(FIRE);
        game.waitState(2);
        game.press(LSK);
        game.waitState(17);
        game.press(RSK);
        game.waitState(15);
        assertEquals(10000, game.getInt("money"));
    }

    /** Waits until a slide or message is over and keys are taken again. */
    private void settle() throws Exception {
        // 20-second limit, checked every 40 ms; the held flags are included because a key still
        // counted as held would move the next screen's cursor.
        long end = System.currentTimeMillis() + 20000;
        while (!game.getBool("inputEnabled") || game.getBool("showBuyMessage") || game.getBool("leftHeld")
                || game.getBool("rightHeld")) {
            assertTrue("still busy", System.currentTimeMillis() < end);
            Thread.sleep(40);
        }
    }

    /**
     * Shadows GameHarness.press with a version that settles after each key, so a run of keys acts
     * one at a time on an idle screen.
     */
    private void press(int... keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            game.press(keys[i]);
            settle();
        }
    }

    /** Hub car tab (cursor starts on 进入), up three times to 车库, into the shop. */
    private void toShop() throws Exception {
        // Car tab, then the garage (state 7); LSK opens the shop (state 8).
        press(RIGHT, UP, UP, UP, FIRE);
        game.waitState(7);
        press(LSK);
        game.waitState(8);
    }

    private String message() throws Exception {
        return (String) game.get("buyMessage");
    }

    @Test
    public void shopBuysShownCarOnlyWhenMoneyIsEnough() throws Exception {
        toHub();
        toShop();
        assertEquals(0, game.getInt("selectedCar"));
        // Shop slot 1 costs 10500, which is more than the starting 10000.
        press(RIGHT);
        assertEquals(10500, game.getInt("price"));
        // Pressed without settle, so the message can be read before it slides away.
        game.press(FIRE);
        assertEquals("金额不足", message());
        settle();
        // A refused purchase leaves both money and the garage unchanged.
        assertEquals(10000, game.getInt("money"));
        assertEquals(1, game.getInt("carCount"));
        // Back in the garage and into the shop again: it shows car 2 again, with car 2's tables.
        press(RIGHT, RSK);
        game.waitState(7);
        press(LSK);
        game.waitState(8);
        assertEquals(2, game.getInt("selectedCar"));
        assertEquals(16200, game.getInt("price"));
        assertEquals(((int[]) game.get("carSpeeds"))[2], game.getInt("shopBaseSpeed"));
        // Buying at exactly the price succeeds, so the check allows money equal to the price.
        game.set("money", Integer.valueOf(16200)); // exactly the price
        game.press(LSK);
        assertEquals("购买成功", message());
        settle(); // the game goes on at 0 coins
        assertEquals(0, game.getInt("money"));
        assertEquals(2, game.getInt("carCount"));
        // The new car takes the next garage slot, 1, and that slot holds car id 2.
        assertEquals(2, ((int[]) game.get("carIds"))[1]);
        press(RSK);
        game.waitState(7);
    }

    @Test
    public void garageTakesTheShownCar() throws Exception {
        toHub();
        game.set("money", Integer.valueOf(30000)); // stands for race winnings
        toShop();
        // Buys car 2 (16200), then car 1 (10500), and goes back to the garage; 30000 - 16200 -
        // 10500 = 3300 coins remain.
        press(RIGHT, RIGHT, FIRE, LEFT, FIRE, RSK);
        game.waitState(7);
        int[] ids = (int[]) game.get("carIds");
        assertEquals(3, game.getInt("carCount"));
        assertEquals(2, ids[1]);
        assertEquals(1, ids[2]);
        assertEquals(30000 - 16200 - 10500, game.getInt("money"));
        // With three cars, three RIGHT presses from slot 0 wrap back to 0, and two LEFT presses go
        // 0, 2, 1, so the garage wraps both ways.
        press(RIGHT, RIGHT, RIGHT);
        assertEquals(0, game.getInt("selectedCar"));
        press(LEFT, LEFT);
        assertEquals(1, game.getInt("selectedCar"));
        // Taking slot 1 loads car 2's stats: level 3, maxFuel 22000, maxDurability 2600.
        press(RSK);
        game.waitState(15);
        assertEquals(3, game.getInt("carLevel"));
        assertEquals(22000, game.getInt("maxFuel"));
        assertEquals(2600, game.getInt("maxDurability"));
        // Four more cars make seven; the last garage slot, 6, is taken like the others.
        game.set("money", Integer.valueOf(99999));
        // From the hub, UP three times and FIRE reopens the garage (7), and LSK the shop (8).
        press(UP, UP, UP, FIRE);
        game.waitState(7);
        press(LSK);
        game.waitState(8);
        // Four buys, each followed by RIGHT to the next car, raise the garage from three cars to
        // seven.
        press(FIRE, RIGHT, FIRE, RIGHT, FIRE, RIGHT, FIRE, RSK);
        game.waitState(7);
        assertEquals(7, game.getInt("carCount"));
        // LEFT steps back one slot at a time; seven presses are enough to reach slot 6 from any
        // start.
        for (int i = 0; i < 7 && game.getInt("selectedCar") != 6; i++) {
            press(LEFT);
        }
        assertEquals(6, game.getInt("selectedCar"));
        press(RSK);
        game.waitState(15);
    }

    @Test
    public void refuelAndRepairCostTheirFormulaAndRefuseWhenShort() throws Exception {
        toHub();
        // With full durability, 修车 charges nothing and only shows the message.
        press(RIGHT, UP, FIRE); // 修车
        assertEquals("0磨损,不用修理", message());
        settle();
        press(UP, FIRE); // 加油
        assertEquals("油满了,不用加了", message());
        settle();
        // 500 fuel and 300 durability missing. The refuel then costs 500 / 5 = 100 coins, leaving
        // 9900.
        game.set("currentFuel", Integer.valueOf(20000 - 500)); // a race burnt fuel
        game.set("currentDurability", Integer.valueOf(1000 - 300)); // and wore the car
        press(FIRE);
        assertEquals(10000 - 500 / 5, game.getInt("money"));
        assertEquals(20000, game.getInt("currentFuel"));
        game.set("money", Integer.valueOf(119)); // short for the repair's 2 * 300 / 5 = 120
        // DOWN to 修车; with 119 coins the repair is refused and neither durability nor money
        // changes.
        press(DOWN, FIRE);
        assertEquals(700, game.getInt("currentDurability"));
        assertEquals(119, game.getInt("money"));
        game.set("money", Integer.valueOf(120)); // exactly the repair's cost
        // Direct press so the success message is read before it clears; 120 - 120 = 0 coins and
        // durability is back to 1000.
        game.press(FIRE);
        assertEquals("修理成功", message());
        assertEquals(0, game.getInt("money"));
        assertEquals(1000, game.getInt("currentDurability"));
        settle(); // the game goes on at 0 coins
        press(UP, FIRE); // 加油 with a full tank, at 0 coins
        assertEquals("油满了,不用加了", message());
        // 10 fuel missing costs 10 / 5 = 2 coins, but money is 0, so the refuel is refused and the
        // tank stays at 19990.
        game.set("currentFuel", Integer.valueOf(20000 - 10)); // 2 to refuel, money 0
        press(FIRE);
        assertEquals(19990, game.getInt("currentFuel"));
    }

    @Test
    public void itemsAreBoughtAndFittedUpToTheSlotCount() throws Exception {
        toHub();
        // The 进入 entry of the car tab opens the item list (state 9).
        press(RIGHT, FIRE); // 进入
        game.waitState(9);
        // On an item that is not yet bought, LSK opens its page (state 10), and FIRE there buys it
        // and returns to the list.
        press(LSK); // item 0 is not bought: its page
        game.waitState(10);
        press(FIRE);
        game.waitState(9);
        press(DOWN, FIRE);
        game.waitState(10);
        // Two DOWN presses try pages 1 and 2; descPage stops at descLastPage when the description
        // is shorter.
        press(DOWN, DOWN); // pages stop at descLastPage, which depends on the font
        assertEquals(Math.min(2, game.getInt("descLastPage")), game.getInt("descPage"));
        press(LSK);
        game.waitState(9);
        // Two items bought from 10000 leave 8000, so each costs 1000.
        assertEquals(8000, game.getInt("money"));
        // The array is fetched once and read again after later keys, so these checks rely on the
        // game updating itemOwned in place.
        boolean[] bought = (boolean[]) game.get("itemOwned");
        assertTrue(bought[0] && bought[1]);
        assertEquals(1, game.getInt("carLevel")); // car 0 has one slot
        // Fits item 0 into car 0's only slot. Fitting item 1 is then refused, and the slot text
        // shows 0 free of 1.
        press(UP, LSK, DOWN, LSK);
        boolean[] itemEquipped = (boolean[]) game.get("itemEquipped");
        assertTrue(itemEquipped[0]);
        assertFalse(itemEquipped[1]);
        assertTrue(((String) game.get("freeSlotsText")).endsWith("0/1"));
        // Taking item 0 off frees the slot, and item 1 can then be fitted; itemEquipped is the
        // same array read above.
        press(UP, LSK, DOWN, LSK);
        assertFalse(itemEquipped[0]);
        assertTrue(itemEquipped[1]);
        // With 500 coins, FIRE on item 2's page does not buy it and money stays the same.
        game.set("money", Integer.valueOf(500)); // too little for an item
        press(DOWN, FIRE);
        game.waitState(10);
        press(FIRE);
        game.waitState(9);
        assertFalse(bought[2]);
        assertEquals(500, game.getInt("money"));
        // Leaving the item list stores the fitting per car: row 0 of itemLoadouts is car id 0.
        press(RSK);
        game.waitState(15);
        boolean[][] fitted = (boolean[][]) game.get("itemLoadouts");
        assertTrue(fitted[0][1]);
        assertFalse(fitted[0][0]);
        // Continuing the story twice (once confirmed, it goes straight to the hub) counts the
        // fitted item once: it comes off and goes on again.
        press(RSK);
        game.waitState(4);
        press(FIRE);
        game.waitState(16);
        press(FIRE);
        game.waitState(15);
        press(RSK);
        game.waitState(4);
        press(FIRE);
        game.waitState(15);
        press(RIGHT, FIRE);
        game.waitState(9);
        // After two continues, the one fitted item still fills exactly one of one slots and is not
        // counted twice.
        assertTrue(((String) game.get("freeSlotsText")).endsWith("0/1"));
        while (game.getInt("selectedItem") != 1) {
            press(UP);
        }
        // Takes item 1 off and fits it again; the slot count must still read 0/1.
        press(LSK, LSK);
        assertTrue(((boolean[]) game.get("itemEquipped"))[1]);
        assertTrue(((String) game.get("freeSlotsText")).endsWith("0/1"));
    }

    /** Items fitted to the car in garage slot 1 (car 2) must not show up on car 1. */
    @Test
    public void fittedItemsStayWithTheirCar() throws Exception {
        toHub();
        game.set("money", Integer.valueOf(30000)); // stands for race winnings
        toShop();
        // Buys car 2 and then car 1, as in the garage test, so garage slots 0..2 hold car ids 0,
        // 2, 1.
        press(RIGHT, RIGHT, FIRE, LEFT, FIRE, RSK);
        game.waitState(7);
        press(RIGHT, RSK); // garage slot 1: car 2
        game.waitState(15);
        press(FIRE); // 进入
        game.waitState(9);
        // First FIRE opens item 0's page and the second buys it; LSK then fits it and RSK leaves
        // for the hub.
        press(FIRE, FIRE);
        game.waitState(9);
        press(LSK, RSK);
        game.waitState(15);
        // The fitting is stored under car id 2, not under the garage slot 1 it was chosen from.
        assertTrue(((boolean[][]) game.get("itemLoadouts"))[2][0]);
        press(UP, UP, UP, FIRE);
        game.waitState(7);
        // Switching to car 1 (level 2) must load that car's own empty fitting: item 0 not equipped
        // and no slots filled.
        press(RIGHT, RSK); // garage slot 2: car 1, nothing fitted
        game.waitState(15);
        assertEquals(2, game.getInt("carLevel"));
        assertFalse(((boolean[]) game.get("itemEquipped"))[0]);
        assertEquals(0, game.getInt("filledCount"));
    }

    @Test
    public void mapChoiceShowsOnlyUnlockedMaps() throws Exception {
        toHub();
        // Map tab, then its 进入 entry to the map list (state 11).
        press(RIGHT, RIGHT, UP, FIRE); // map tab, 进入
        game.waitState(11);
        // With no map cleared, only map 0 is shown, so RIGHT and LEFT leave mapIndex at 0.
        press(RIGHT, LEFT);
        assertEquals(0, game.getInt("mapIndex"));
        press(RSK);
        game.waitState(15);
        // Two cleared maps make maps 0, 1 and 2 selectable.
        game.set("clearedMapCount", Integer.valueOf(2)); // two maps won
        press(UP, FIRE); // the cursor is back on 确定
        game.waitState(11);
        // 0 to 1 to 2, then RIGHT wraps to 0, and LEFT twice goes 0, 2, 1.
        press(RIGHT, RIGHT);
        assertEquals(2, game.getInt("mapIndex"));
        press(RIGHT);
        assertEquals(0, game.getInt("mapIndex"));
        press(LEFT, LEFT);
        assertEquals(1, game.getInt("mapIndex"));
        press(RSK);
        game.waitState(15);
        // Leaving the list copies the chosen map into courseType.
        assertEquals(1, game.getInt("courseType"));
    }
}
