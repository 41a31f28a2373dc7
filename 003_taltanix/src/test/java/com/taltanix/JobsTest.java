/*
 * Binds the shared ProgramJobs checks to program 003's handset, canvas classes, help title and
 * trialExpired purchase marker, and checks that startup passes the splash before the menu.
 */
package com.taltanix;

import static com.taltanix.Handset.*;

import org.junit.Test;

/** Program 003's jobs (ProgramJobs) on handset-003.xml. */
public class JobsTest extends ProgramJobs {
    String handset() { return "003"; }
    Class menu() { return MenuCanvas.class; }
    Class selection() { return GameCanvas.class; }
    String helpTitle() { return "三国麻将2说明"; }
    String purchaseShown() { return "trialExpired"; }

    @Test
    public void opensThroughTheSplash() {
        startOn("003");
        await(com.util.SplashScreen.class);
        await(MenuCanvas.class);
    }
}
