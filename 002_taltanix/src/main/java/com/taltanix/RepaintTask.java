/*
 * Each run reads MatchCanvas's selection flag, stores its negation and then repaints, so
 * consecutive runs alternate the drawn state; the task keeps no state of its own beyond the
 * canvas.
 */
package com.taltanix;

import java.util.TimerTask;

/**
 * MatchCanvas's blink: every 400 ms it flips the selection flag and repaints, so the hero frame
 * alternates between red and white.
 */
public final class RepaintTask extends TimerTask {
    private MatchCanvas screen;

    public RepaintTask(MatchCanvas screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.setSelectActive(!this.screen.getSelectActive());
        this.screen.repaint();
    }
}
