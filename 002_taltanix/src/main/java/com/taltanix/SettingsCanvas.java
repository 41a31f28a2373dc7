/*
 * Lets the player turn the animation option on or off and store it under ANI_SWITCH in the shared
 * settings. The constructor reads the stored value and treats a missing entry as on. Left, right
 * and select keys toggle the option, and the second soft key saves it and returns to the main
 * menu.
 */
package com.taltanix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SettingsCanvas extends Canvas {
    private boolean animationOn;
    private MJ midlet;
    private com.util.Settings settingsStore;

    public SettingsCanvas(MJ owner) {
        this.setFullScreenMode(true);
        this.midlet = owner;
        this.settingsStore = this.midlet.getSettings();
        String value = this.settingsStore.get("ANI_SWITCH");
        // Only a missing entry or the exact string "true" counts as on; any other stored text
        // reads as off.
        this.animationOn = value == null || value.equals("true");
    }

    public final void keyPressed(int keyCode) {
        if (-4 == keyCode || Canvas.KEY_NUM6 == keyCode || (-3 == keyCode || Canvas.KEY_NUM4 == keyCode) || -5 == keyCode) {
            if (!this.animationOn) {
                this.animationOn = true;
                this.repaint();
            } else {
                this.animationOn = false;
                this.repaint();
            }
        }

        if (MJ.SOFT2 == keyCode) {
            // Stored as "true" or "false", which matches what the constructor parses.
            this.settingsStore.put("ANI_SWITCH", "" + this.animationOn);
            this.settingsStore.save();
            this.midlet.showMainMenu(null);
        }

    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_LARGE));
        com.util.DrawUtil.drawOutlinedString(g, "游戏设定", (128 - g.getFont().stringWidth("游戏设定")) / 2, 6, 0, 0, 255, 255, 255, 255);
        g.setColor(100, 153, 111);
        g.fillRoundRect(10, 33, 108, 75, 10, 10);
        g.setColor(0, 102, 0);
        // Centres the text vertically in a 53 px band starting at y 48; a 13 px font, for example,
        // gives (53 - 13) / 2 + 48 = 68.
        com.util.DrawUtil.drawString(g, "动画", 40, (53 - g.getFont().getHeight()) / 2 + 33 + 15);
        com.util.DrawUtil.drawString(g, this.animationOn ? "开" : "关", 85, (53 - g.getFont().getHeight()) / 2 + 33 + 15);
        g.setColor(0, 102, 0);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_LARGE));
        int exitX = 128 - g.getFont().stringWidth("退出");
        g.drawString("退出", exitX, 108, 0);
    }
}
