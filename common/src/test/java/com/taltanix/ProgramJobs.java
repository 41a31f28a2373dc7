/*
 * Runs each job of a program through its MJ on the subclass's handset. open starts it and waits
 * for its menu; tests then press named buttons and check the screen shown, canvas fields and
 * stored settings. Each start gets a fresh install, so tests do not share saved state.
 */
package com.taltanix;

import static com.taltanix.Handset.*;
import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The jobs of programs 001, 003 and 004, each through its own MJ on its handset's keys (stubs/).
 * A subclass names the program's handset, screens and texts.
 */
public abstract class ProgramJobs {
    /** The descriptor: "001" for handset-001.xml. */
    abstract String handset();

    /** The menu canvas, whose selected item stands in selectedItem. */
    abstract Class menu();

    /** The hero, then opponent, selection canvas. */
    abstract Class selection();

    abstract String helpTitle();

    /** The selection's field that says the purchase screen is up; null where heroes are free. */
    abstract String purchaseShown();

    /**
     * Set by open and read for getSettings.
     */
    MJ mj;

    /** Starts the program and waits for its menu (001 and 003 show the splash first). */
    Displayable open() {
        mj = startOn(handset());
        return await(menu());
    }

    @Test
    public void menuCyclesBothWays() {
        Displayable menu = open();
        press("RIGHT");
        // Items wrap: from 1, LEFT twice goes 1 → 0 → 5, so the menu has six items, 0 to 5.
        assertEquals(1, get(menu, "selectedItem"));
        press(new String[] { "LEFT", "LEFT" });
        assertEquals(5, get(menu, "selectedItem"));
    }

    @Test
    public void settingsToggleAndSaveOnSoftKey() {
        open();
        // Item 2 opens the settings. SELECT then SOFT2 toggles ANI_SWITCH and saves.
        press(new String[] { "RIGHT", "RIGHT", "SELECT" });
        await(SettingsCanvas.class);
        press(new String[] { "SELECT", "SOFT2" });
        await(menu());
        assertEquals("false", mj.getSettings().get("ANI_SWITCH"));
        // A second open of "MJ13" reads the stored record, so this passes only if the value was
        // written.
        assertEquals("false", com.util.Settings.open("MJ13").get("ANI_SWITCH"));
    }

    @Test
    public void helpAndAboutGoBackToTheMenu() {
        Displayable menu = open();
        // Three LEFTs go 0 → 5 → 4 → 3, the help item; RIGHT from there reaches 4, the about item.
        press(new String[] { "LEFT", "LEFT", "LEFT", "SELECT" });
        assertEquals(helpTitle(), ((Form) await(Form.class)).getTitle());
        back();
        // assertSame shows back returns to the very same menu instance.
        assertSame(menu, await(menu()));
        press(new String[] { "RIGHT", "SELECT" });
        assertEquals("关于三国麻将2", ((Form) await(Form.class)).getTitle());
        back();
        assertSame(menu, await(menu()));
    }

    @Test
    public void exitEndsTheMidlet() {
        open();
        press(new String[] { "LEFT", "SELECT" });
        // press returns once the MIDlet ends, so the pause lets the exit complete before the
        // check.
        pause(300);
        assertFalse(menu().isInstance(current()));
    }

    /** 001 and 003 open their settings only once the splash is over; 004 has none to wait for. */
    @Test
    public void destroyedBeforeTheMenuEndsWithoutError() throws Exception {
        startOn(handset());
        // Destroys the MIDlet while the splash may still be running; the test passes if nothing
        // throws.
        MIDletBridge.getMIDletAccess().destroyApp(true);
    }

    /** Hero 1 is bought first where heroes are sold: its record store "3" holds the unlock byte. */
    @Test
    public void heroThenOpponentStartTheMatchThatPlaysOnTheseKeys() throws Exception {
        open();
        // Written before the selection opens, so hero 1 already counts as bought.
        RecordStore.openRecordStore("3", true).addRecord(new byte[] { 1 }, 0, 1);
        press("SELECT");
        await(selection());
        press(new String[] { "RIGHT", "SELECT" });
        // Each choice is stored in the settings at once: the hero as HUMAN, the opponent as
        // HANDHELD.
        assertEquals("3", mj.getSettings().get("HUMAN"));
        press(new String[] { "DOWN", "SELECT" });
        assertEquals("1", mj.getSettings().get("HANDHELD"));
        MahjongCanvas match = (MahjongCanvas) await(MahjongCanvas.class);
        Player human = ((Player[]) get(match, "players"))[0];
        // Waits for the human's turn before SELECT discards.
        await(human, "cursorShown", "true");
        press("SELECT");
        assertEquals(1, human.discardCount());
        // the match pauses and resumes on this handset's soft keys; on 001 DOWN (-6) is no pause
        press("DOWN");
        assertFalse(match.paused);
        press("SOFT1");
        assertTrue(match.paused);
        press("SOFT2");
        assertFalse(match.paused);
    }

    @Test
    public void aFreshInstallShowsThePurchaseScreenAndStarEndsUnpaid() {
        // Skipped where heroes are free.
        assumeTrue(purchaseShown() != null);
        open();
        press("SELECT");
        Displayable selection = await(selection());
        press("SELECT");
        assertEquals(Boolean.TRUE, get(selection, purchaseShown()));
        press("ASTERISK");
        pause(300);
        assertFalse(selection().isInstance(current()));
        // Declining the purchase leaves HUMAN unset.
        assertNull(mj.getSettings().get("HUMAN"));
    }

    @Test
    public void continueResumesTheSavedMatch() {
        open();
        // These puts change only the copy in memory; continue, item 1, starts from them.
        mj.getSettings().put("HUMAN", "0");
        mj.getSettings().put("HANDHELD", "4");
        mj.getSettings().put("WIND", "33");
        press(new String[] { "RIGHT", "SELECT" });
        MahjongCanvas match = (MahjongCanvas) await(MahjongCanvas.class);
        assertEquals(33, ((TileWall) get(match, "wall")).getWind());
    }
}
