/*
 * Checks program 002's menu, settings, help, about, exit and hero selection paths by pressing keys
 * on the running MIDlet and waiting for the screen each press should bring up.
 */
package com.taltanix;

import static com.taltanix.Handset.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** The jobs of program 002 outside the match, with the emulator's default keys. */
public class MenuJobsTest {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT2 = -7;

    @Test
    public void menuCyclesBothWays() {
        start();
        MenuCanvas menu = (MenuCanvas) await(MenuCanvas.class);
        press(RIGHT);
        assertEquals(1, menu.menuIndex);
        press(new int[] { LEFT, LEFT });
        // The menu has six entries, so two LEFT presses from index 1 wrap past 0 to 5.
        assertEquals(5, menu.menuIndex);
    }

    @Test
    public void settingsToggleAndSaveOnSoftKey() {
        MJ mj = start();
        // Two RIGHT presses reach settings. In SettingsCanvas, SELECT toggles the animation switch
        // and SOFT2 saves and returns to the menu.
        press(new int[] { RIGHT, RIGHT, SELECT });
        await(SettingsCanvas.class);
        press(new int[] { SELECT, SOFT2 });
        await(MenuCanvas.class);
        assertEquals("false", mj.getSettings().get("ANI_SWITCH"));
        // A fresh open of MJ13 reads the same value as the cached object, so the change was
        // written to the store.
        assertEquals("false", com.util.Settings.open("MJ13").get("ANI_SWITCH"));
    }

    @Test
    public void helpAndAboutGoBackToTheMenu() {
        start();
        MenuCanvas menu = (MenuCanvas) await(MenuCanvas.class);
        // Three LEFT presses from 0 wrap to index 3, help; the later RIGHT moves to 4, about.
        press(new int[] { LEFT, LEFT, LEFT, SELECT });
        assertEquals("麻将三国麻将2", ((Form) await(Form.class)).getTitle());
        back();
        // back returns to the same MenuCanvas object each time.
        assertSame(menu, await(MenuCanvas.class));
        press(new int[] { RIGHT, SELECT });
        assertEquals("关于三国麻将2", ((Form) await(Form.class)).getTitle());
        back();
        assertSame(menu, await(MenuCanvas.class));
    }

    @Test
    public void exitEndsTheMidlet() {
        MJ mj = start();
        // One LEFT from index 0 wraps to 5, exit.
        press(new int[] { LEFT, SELECT });
        pause(300);
        assertFalse(current() instanceof MenuCanvas);
    }

    @Test
    public void heroThenOpponentStartTheMatch() {
        MJ mj = start();
        press(SELECT);
        MatchCanvas selection = (MatchCanvas) await(MatchCanvas.class);
        // RIGHT moves from slot 0 to the next hero slot, 3, which SELECT stores as HUMAN.
        press(new int[] { RIGHT, SELECT });
        assertEquals("3", mj.getSettings().get("HUMAN"));
        assertEquals(0, selection.getOpponentIndex());
        // UP then SELECT picks the opponent stored as HANDHELD 8 and starts the match.
        press(new int[] { UP, SELECT });
        assertEquals("8", mj.getSettings().get("HANDHELD"));
        MahjongCanvas match = (MahjongCanvas) await(MahjongCanvas.class);
        await(match, "screenState", "50");
    }

    @Test
    public void continueWithoutAHeroOpensHeroSelection() {
        start();
        // Index 1 is continue; with no HUMAN saved, continueGame opens hero selection instead.
        press(new int[] { RIGHT, SELECT });
        await(MatchCanvas.class);
    }
}
