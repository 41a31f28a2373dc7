/*
 * Binds the shared ProgramJobs checks to program 001 through the handset id, the canvas classes,
 * the help title and the purchase marker it returns, and checks that startup passes the splash
 * before the menu.
 */
package com.taltanix;

import static com.taltanix.Handset.*;

import org.junit.Test;

/** Program 001's jobs (ProgramJobs) on handset-001.xml; its heroes are not sold. */
public class JobsTest extends ProgramJobs {
    String handset() { return "001"; }
    Class menu() { return MenuCanvas.class; }
    Class selection() { return GameCanvas.class; }
    String helpTitle() { return "麻将三国麻将2"; }
    String purchaseShown() { return null; }

    @Test
    public void opensThroughTheSplash() {
        startOn("001");
        await(com.util.SplashScreen.class);
        await(MenuCanvas.class);
    }
}
