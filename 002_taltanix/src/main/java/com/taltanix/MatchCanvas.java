/*
 * Drives a two-stage pre-match screen. The player first picks a hero from three slots, then picks
 * an opponent from the nine characters. The choices are written to the shared settings under HUMAN
 * and HANDHELD before the owner starts the match. Key presses change the indices and request
 * repaints, while paint draws the current stage into a 128x128 back buffer and copies it to the
 * screen. A timer repaints every 400 ms during hero selection and is cancelled on confirmation. A
 * trial branch, entered when checkUnlock refuses a hero, shows a purchase screen whose star key
 * sends a message through SmsActivator.
 */
package com.taltanix;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class MatchCanvas extends Canvas {
    private boolean selectActive;
    private boolean pickingOpponent;
    /**
     * Hero slot 0 to 2. The character index used elsewhere is this value times 3, so only
     * characters 0, 3 and 6 can be the hero.
     */
    private int selectedIndex;
    private int cursorIndex;
    /**
     * Opponent character 0 to 8. The keys and helpers keep it different from the hero's character
     * index.
     */
    private int opponentIndex;
    private Image mapImage;
    private Image[] charImages = new Image[9];
    private Timer refreshTimer;
    /**
     * Off-screen image that paint draws into before copying the finished frame to the screen.
     */
    private Image backBuffer;
    private Image vsImage;
    private MJ midlet;
    private com.util.Settings settings;

    /**
     * Set when checkUnlock refuses the hero. It switches both key handling and painting to the
     * purchase screen.
     */
    private boolean trialExpired;

    public final void setSelectActive(boolean active) {
        this.selectActive = active;
    }

    public final boolean getSelectActive() {
        return this.selectActive;
    }

    public MatchCanvas() {
        setFullScreenMode(true);
    }

    public MatchCanvas(MJ owner) {
        this.setFullScreenMode(true);
        this.trialExpired = false;
        this.selectActive = false;
        this.pickingOpponent = false;
        this.selectedIndex = 0;
        this.cursorIndex = 0;
        this.opponentIndex = 0;
        this.mapImage = com.util.DrawUtil.loadImage("/imgs/map.png");
        this.vsImage = com.util.DrawUtil.loadImage("/imgs/vs.png");
        this.refreshTimer = new Timer();
        this.midlet = owner;
        this.settings = this.midlet.getSettings();

        int index;
        // Loads char0.png through char8.png into slots 0 to 8, matching the character indices used
        // for heroes and opponents.
        for(index = 0; index < this.charImages.length; ++index) {
            StringBuffer path;
            (path = new StringBuffer("/imgs/char")).append(index);
            path.append(".png");
            this.charImages[index] = com.util.DrawUtil.loadImage(path.toString());
        }

        this.backBuffer = Image.createImage(128, 128);
        // Repaints every 400 ms until keyPressed cancels the timer on confirmation. A cancelled
        // Timer cannot be rescheduled, so periodic refresh does not resume for this canvas.
        this.refreshTimer.schedule(new RepaintTask(this), 400L, 400L);
    }

    public final void keyPressed(int keyCode) {

//      Post trial message
        if (this.trialExpired) {
            // Only the star key attempts a purchase; any other key ends the application.
            if (KEY_STAR == keyCode) {
                if (SmsActivator.activate("321321321")) {
                    // After a successful send, the hero is stored as in the normal confirm path.
                    // The purchase flag goes to a record store named after the character index,
                    // for example "3" for slot 1.
                    this.settings.put("HUMAN", "" + selectedIndex * 3);
                    this.settings.save();
                    saveFlagRecord(String.valueOf(this.getSelectedCharIndex()), 1, 1); //Mark character as purchased
                    if (this.getSelectedCharIndex() == this.getOpponentIndex()) {
                        // Moves the opponent off the hero's index: (hero + 10) % 9 gives the next
                        // index, so hero 6 gives 16 % 9 = 7 and hero 0 gives 1.
                        this.setOpponentIndex((this.getSelectedCharIndex() + 10) % 9);
                    }
                } else {
                    this.midlet.notifyDestroyed();
                }
                return;
            }

            //Force exit
            this.midlet.notifyDestroyed();
            return;
        }

//      Opponent selection
        if (this.pickingOpponent) {
            int candidate;

            // Forward keys step the opponent up, wrapping 8 to 0 and skipping the hero. For
            // example, opponent 2 with hero 3 gives candidate 3, which the skip turns into 4.
            switch(keyCode) {
                case -2:
                case Canvas.KEY_NUM2:
                    if ((candidate = this.getOpponentIndex() + 1) == 9) {
                        candidate = 0;
                    }
                    if (this.getSelectedCharIndex() == candidate) {
                        ++candidate;
                    }
                    this.setOpponentIndex((candidate + 9) % 9);
                    repaint();
                    break;
                // Backward keys mirror this: opponent 1 with hero 0 gives candidate 0, the skip
                // makes it -1, and (-1 + 9) % 9 wraps it to 8.
                case -1:
                case Canvas.KEY_NUM8:
                    if ((candidate = this.getOpponentIndex() - 1) == -1) {
                        candidate = 8;
                    }

                    if (this.getSelectedCharIndex() == candidate) {
                        --candidate;
                    }

                    this.setOpponentIndex((candidate + 9) % 9);
                    repaint();
                    break;
                case -5:
                case Canvas.KEY_NUM5:
                    // Confirming stores the opponent and hands control to the owner to start the
                    // match.
                    this.saveAndExit();
            }

            return;
        }

//      Character selection
        switch(keyCode) {
            case -2:
            case Canvas.KEY_NUM2:
                // cursorIndex moves 0, 1, 2 and back to 0; the decrement case below turns 0 into 2
                // by subtracting -2.
                this.cursorIndex += this.cursorIndex == 2 ? -2 : 1;
                repaint();
                break;
            case -3:
            case Canvas.KEY_NUM4:
                // Left and right keys move the hero slot with wrap-around. Subtracting -2 turns
                // slot 0 into 2, and at slot 2 the right key adds -2 to return to 0.
                this.selectedIndex -= this.selectedIndex == 0 ? -2 : 1;
                repaint();
                break;
            case -4:
            case Canvas.KEY_NUM6:
                this.selectedIndex += this.selectedIndex == 2 ? -2 : 1;
                repaint();
                break;
            case -1:
            case Canvas.KEY_NUM8:
                this.cursorIndex -= this.cursorIndex == 0 ? -2 : 1;
                repaint();
                break;
            case -5:
            case Canvas.KEY_NUM5:
                if (!this.pickingOpponent) {
                    this.pickingOpponent = true;
                    this.selectActive = true;
                    // From here on, repaints happen only when a key handler requests them.
                    this.refreshTimer.cancel();

                    // checkUnlock returns true in the code shown, so the trial state is set only
                    // if that method returns false.
                    if (checkUnlock(this.selectedIndex * 3, 12)) {
                        this.settings.put("HUMAN", "" + selectedIndex * 3);
                        this.settings.save();
                        if (this.getSelectedCharIndex() == this.getOpponentIndex()) {
                            this.setOpponentIndex((this.getSelectedCharIndex() + 10) % 9);
                        }
                    } else {
                        this.trialExpired = true;
                    }
                    repaint();
                }
        }

    }

    /**
     * Maps the hero slot to its character index: slots 0, 1 and 2 become 0, 3 and 6.
     */
    public final int getSelectedCharIndex() {
        return this.selectedIndex * 3;
    }


    public final void setOpponentIndex(int index) {
        this.opponentIndex = index;
    }

    public final int getOpponentIndex() {
        return this.opponentIndex;
    }

    /**
     * Same stepping rule as the backward keys, but without storing the result, so paint can
     * preview the neighbouring opponents.
     */
    public final int previousOpponentIndex() {
        int index;
        if ((index = this.getOpponentIndex() - 1) == -1) {
            index = 8;
        }

        if (index == this.getSelectedCharIndex()) {
            --index;
        }

        return (index + 9) % 9;
    }

    /**
     * Forward counterpart of previousOpponentIndex. For example, opponent 8 with hero 0 wraps to
     * 0, hits the hero and returns 1.
     */
    public final int nextOpponentIndex() {
        int index;
        if ((index = this.getOpponentIndex() + 1) > 8) {
            index = 0;
        }

        if (index == this.getSelectedCharIndex()) {
            ++index;
        }

        return (index + 9) % 9;
    }

    /**
     * HANDHELD receives the opponent index as a decimal string and is saved before the owner
     * starts the match.
     */
    public final void saveAndExit() {
        this.settings.put("HANDHELD", "" + this.opponentIndex);
        this.settings.save();
        this.midlet.startMatch();
    }

    /**
     * Each frame is composed in backBuffer and copied with one draw. The trial branch draws only
     * the purchase text.
     */
    public final void paint(Graphics screen) {
        Graphics buffer = this.backBuffer.getGraphics();
        if (this.trialExpired) {
            System.out.println("-----------------------------------<");
            this.drawTrialMessage(buffer);
            com.util.DrawUtil.drawImage(screen, this.backBuffer, 0, 0);
        } else {
            com.util.DrawUtil.drawImage(buffer, this.mapImage, 0, 0);
            drawWoodPanel(buffer, 6, 0, 116, 30);
            if (!this.pickingOpponent) {
                drawWoodPanel(buffer, 0, 44, 128, 48);
                buffer.setColor(0);
                buffer.drawString("选  择  主  角", 27, 6, 0);

                int i;
                for(i = 0; i < 3; ++i) {
                    // Draws characters 0, 3 and 6 at CharacterData slot positions 3 to 5, one
                    // pixel below the frame placed around the selected slot.
                    com.util.DrawUtil.drawImage(buffer, this.charImages[i * 3], CharacterData.slotX[3 + i], CharacterData.slotY[3 + i] + 1);
                }
                // The frame turns red once selection is confirmed and is white while the player is
                // still choosing.
                if (this.selectActive){
                    buffer.setColor(255, 0, 0);
								} else{
                    buffer.setColor(255, 255, 255);
                }
                buffer.drawRect(CharacterData.slotX[3 + this.selectedIndex], CharacterData.slotY[3 + this.selectedIndex], 24, 28);
                drawWoodPanel(buffer, 0, 101, 128, 27);
                buffer.setColor(0);
                buffer.drawString(CharacterData.heroNames[this.selectedIndex * 3][0], 17, 106, 0);
            } else {
                buffer.setColor(0);
                buffer.drawString("选  择  对  手", 27, 6, 0);
                buffer.setColor(16776960);
                // Yellow band behind the versus row. The hero is drawn on the left, and the
                // current opponent sits on the right with its previous neighbour below it and its
                // next neighbour at the bottom.
                buffer.fillRect(0, 60, 128, 34);
                com.util.DrawUtil.drawImage(buffer, this.charImages[this.selectedIndex * 3], 17, 63);
                com.util.DrawUtil.drawImage(buffer, this.charImages[this.getOpponentIndex()], 92, 30);
                com.util.DrawUtil.drawImage(buffer, this.charImages[this.previousOpponentIndex()], 92, 63);
                com.util.DrawUtil.drawImage(buffer, this.charImages[this.nextOpponentIndex()], 92, 97);
                com.util.DrawUtil.drawImage(buffer, this.vsImage, 49, 66);
            }

            com.util.DrawUtil.drawImage(screen, this.backBuffer, 0, 0);
        }
    }

    /**
     * Builds a framed panel in layers: 4 px dark side borders over the full height, a body inset 2
     * px top and bottom, a shaded line inside each border, then a light inner area inset 7 px
     * sideways and 4 px vertically. For x 6 and width 116, the right border covers x 118 to 121.
     */
    public final void drawWoodPanel(Graphics g, int x, int y, int width, int height) {
        g.setColor(149, 51, 28);
        g.fillRect(x, y, 4, height);
        g.fillRect(x + width - 4, y, 4, height);
        g.setColor(209, 213, 96);
        g.fillRect(x, y + 2, width, height - 4);
        g.setColor(151, 154, 71);
        g.drawLine(x + 4, y + 2, x + 4, y + height - 3);
        g.drawLine(x + width - 5, y + 2, x + width - 5, y + height - 3);
        g.setColor(217, 218, 179);
        g.fillRect(x + 7, y + 4, width - 14, height - 8);
    }

    /**
     * Fills the whole buffer and writes six lines centred at x 64, each anchored at its bottom
     * edge 20 px below the one before.
     */
    private void drawTrialMessage(Graphics g) {
        g.setColor(7912152);
        g.fillRect(0, 0, 128, 128);

        g.setColor(16711680);
        g.drawString("按*键可发送短信", 128 / 2, 24, Graphics.BOTTOM|Graphics.HCENTER);
        g.drawString("来购买此角色.", 128 / 2, 44, Graphics.BOTTOM|Graphics.HCENTER);
        g.drawString("资费: 2元人民币/条.", 128 / 2, 64, Graphics.BOTTOM|Graphics.HCENTER);
        g.drawString("按其他键退出游戏", 128 / 2, 84, Graphics.BOTTOM|Graphics.HCENTER);
        g.drawString("加qq群12345678", 128 / 2, 104, Graphics.BOTTOM|Graphics.HCENTER);
        g.drawString("获取更多游戏", 128 / 2, 124, Graphics.BOTTOM|Graphics.HCENTER);


    }

    // Every character is treated as unlocked
    public final boolean checkUnlock(int charIndex, int limit) {
        return true;
    }
		/**
		 * Writes a single byte of value 1 into the record store called name, creating the store if
		 * absent. If the store holds exactly one record, that record is overwritten; otherwise a
		 * new one is added. dataLen serves as the offset (0) and dataOff as the length (1). Errors
		 * are printed, and the method returns true either way.
		 */
		public static final boolean saveFlagRecord( String name, int one, int two ) {
		byte[] data = new byte[ 1 ];

		int dataOff		= 0;
		int dataLen		= 0;

		RecordStore store	= null;

		try {
			store = RecordStore.openRecordStore( name, true );

			data[ dataOff ] = 1;
			++dataOff;

			if ( store.getNumRecords() == 1 )
				store.setRecord( 1, data, dataLen, dataOff );
			else store.addRecord( data, dataLen, dataOff );

			store.closeRecordStore();
		} catch ( Exception e ) {
			System.err.println( "Exception caught while saving record" );
			e.printStackTrace();
		}
		System.gc();
		return true;
	}

}
