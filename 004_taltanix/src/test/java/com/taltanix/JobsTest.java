/*
 * Binds the shared ProgramJobs checks to program 004's handset, MainMenuCanvas, CharSelectCanvas,
 * help title and showPurchase marker.
 */
package com.taltanix;

/** Program 004's jobs (ProgramJobs) on handset-004.xml. */
public class JobsTest extends ProgramJobs {
    String handset() { return "004"; }
    Class menu() { return MainMenuCanvas.class; }
    Class selection() { return CharSelectCanvas.class; }
    String helpTitle() { return "三国麻将2说明"; }
    String purchaseShown() { return "showPurchase"; }
}
