/*
 * Shows a one-line main menu over a background. Left and right keys cycle the six entries, and
 * select either hands off to the owner or opens a help or about form. A background thread repaints
 * about every 100 ms while running is true, which also animates the arrows; the key handler never
 * repaints itself. Starting or continuing a game clears running, which ends the thread and blocks
 * a second start.
 */
package com.taltanix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends Canvas implements Runnable {
    private Image backgroundImage;
    private Image pieceImage;
    private Image[] arrowImages = new Image[2];
    private MJ midlet;

    private Thread thread;
    private int frameCounter;

    /**
     * Written by the key handler and read by the repaint thread; volatile makes the change visible
     * to the loop.
     */
    volatile boolean running;

    /**
     * The position of each label is the index that keyPressed switches on, so the order here must
     * match those cases.
     */
    String[] menuItems = {"开始游戏", "继续游戏", "游戏设定", "游戏帮助", "游戏关于", "退出游戏"};
    int menuIndex = 0;
    int menuCount = 6;

    public MenuCanvas() {
      this.setFullScreenMode(true);
    }


    public MenuCanvas(MJ owner) {
        this.backgroundImage = com.util.DrawUtil.loadImage("/imgs/map.png");
        this.pieceImage = com.util.DrawUtil.loadImage("/imgs/paizi.png");
        this.arrowImages[0] = com.util.DrawUtil.loadImage("/imgs/jt1.png");
        this.arrowImages[1] = com.util.DrawUtil.loadImage("/imgs/jt2.png");
        this.running = true;
        this.midlet = owner;
        System.gc();
        this.thread = new Thread(this);
        this.thread.start();

    }

    private void showHelp() {
        Form form = new Form("麻将三国麻将2");
        form.append("选取角色画面时：\n数字键2：将选择框向上移动\n数字键4：将选择框向左移动\n数字键6：将选择框向右移动\n数字键8：将选择框向下移动\n数字键5：确定选取\n\n比赛开始后：\n数字键4：向左选取麻将牌\n数字键6：向右选取麻将牌\n数字键2：当可以吃、碰、杠时，进入「吃碰杠模式」\n数字键8：从「吃碰杠模式」中离开\n数字键5：确定");
        form.addCommand(new Command("返回", Command.BACK, 0));
        // The back command returns the display to this canvas, and the repaint thread keeps
        // running meanwhile.
        form.setCommandListener(new CommandListener() {
            public final void commandAction(Command command, Displayable displayable) {
                Display.getDisplay(midlet).setCurrent(MenuCanvas.this);
            }
        });
        Display.getDisplay(this.midlet).setCurrent(form);
    }


    private void showAbout() {
        Form form = new Form("关于三国麻将2");
        form.append("三国乱世，英雄尽出，\n谁才是真豪杰。\n厉兵秣马，驰骋疆场，\n方寸间尽显霸气。\n《三国麻将2》一款休闲的桌面游戏，你是否能一统中原。");
        form.addCommand(new Command("返回", Command.BACK, 0));
        form.setCommandListener(new CommandListener() {
            public final void commandAction(Command command, Displayable displayable) {
                Display.getDisplay(midlet).setCurrent(MenuCanvas.this);
            }
        });
        Display.getDisplay(this.midlet).setCurrent(form);
    }

    private void startNewGame() {
        this.midlet.startNewGame();
    }

    private void continueGame() {
        this.midlet.continueGame();
    }

    private void openSettings() {
        this.midlet.showSettings();
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        // frameCounter wraps from above 10000 to 500 to stay bounded. Its value mod 3 shifts each
        // arrow by 0 to 2 px in opposite directions.
        if (this.frameCounter > 10000) {
            this.frameCounter = 500;
        }

        ++this.frameCounter;
        com.util.DrawUtil.drawImage(g, this.backgroundImage, 0, 0);
        com.util.DrawUtil.drawImage(g, this.pieceImage, 8, 27);
        com.util.DrawUtil.drawImage(g, this.arrowImages[0], 23 - this.frameCounter % 3, 95);
        com.util.DrawUtil.drawImage(g, this.arrowImages[1], 96 + this.frameCounter % 3, 95);
        // Centres the current label across the 128 px width using the current font's string width.
        g.drawString(this.menuItems[this.menuIndex], (128 - g.getFont().stringWidth(this.menuItems[this.menuIndex])) / 2, 94, 0);
    }

    public final void keyPressed(int keyCode) {
        switch(keyCode) {
            case -4:
            case Canvas.KEY_NUM6:
                // Wraps from the last entry to the first; the left keys wrap the other way.
                if (this.menuIndex < this.menuCount - 1) {
                    ++this.menuIndex;
                } else {
                    this.menuIndex = 0;
                }
                break;
            case -3:
            case Canvas.KEY_NUM4:
                if (this.menuIndex > 0) {
                    --this.menuIndex;
                } else {
                    this.menuIndex = this.menuCount - 1;
                }
                break;
            case MJ.SOFT1:
            case -5:
            case Canvas.KEY_NUM5:
                switch(this.menuIndex) {
                    case 0:
                        // Only the first press while running starts a game. Clearing running stops
                        // the repaint loop before control passes on.
                        if (this.running) {
                            this.running = false;
                            this.startNewGame();
                        }
                        break;
                    case 1:
                        if (this.running) {
                            this.running = false;
                            this.continueGame();
                        }
                        break;
                    case 2:
                        this.openSettings();
                        break;
                    case 3:
                        this.showHelp();
                        break;
                    case 4:
                        this.showAbout();
                        break;
                    case 5:
                        this.midlet.notifyDestroyed();
                }
        }

    }

    public final void run() {
        while(this.running) {
            long startTime;
            // Busy-waits 100 ms, yielding on each pass, then requests a repaint.
            for(startTime = System.currentTimeMillis(); System.currentTimeMillis() - startTime < 100L; Thread.yield()) {
            }

            this.repaint();
        }

    }
}
