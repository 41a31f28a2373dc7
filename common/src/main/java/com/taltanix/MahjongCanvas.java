/*
 * Runs a two-player mahjong game on a 128x128 full-screen canvas. The constructor starts a thread
 * whose loop steps a state machine held in gameState, pausing at least 100 ms between passes:
 * loading images, dealing, drawing, computer discards, kongs, claims and wins. Key events arrive
 * on the UI thread, act on the human's choices according to screenState, and hand control back to
 * the loop by setting gameState. paint builds the view for screenState in an offscreen buffer,
 * placing tiles with the Layout tables and direction(seat), and it counts down the claim effect
 * and portrait highlight that the loop waits on. turnCount % 2 picks who acts, while actor and
 * fanCount carry a win into scoring, which moves points and can pass the banker role and wind,
 * both stored in Settings.
 */
package com.taltanix;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.util.DrawUtil;
import com.util.Settings;

/**
 * Main game canvas: runs the game loop, handles key input and draws the table.
 */
public final class MahjongCanvas extends Canvas implements Runnable {

    /**
     * Shows or hides the chow, pung and kong effects. It comes from ANI_SWITCH, is true when that
     * key is unset, and is toggled in the pause menu. When it is false, paint clears effectType on
     * the first repaint, so the run loop is never held up.
     */
    private boolean animOn;
    private MJ midlet;
    private TileWall wall;
    private Settings settings;
    /**
     * Chooses what paint draws and which handler keyPressed calls. The play screens share numbers
     * with gameState steps, prompts use 6, 14, 15, 17, 19, 20 and 21, and 50 is the loading bar.
     */
    private byte screenState;
    /**
     * Starts at -1 and is raised by each dealRound, dealLastTile, drawTurn and claimDiscard, so
     * turnCount % 2 is the players index of whoever acts now and the first deal goes to index 0.
     */
    private byte turnCount;
    /**
     * players index of the winner. selfDrawnWin sets it to the current player and winOnDiscard to
     * the other one; showResult, score and the result drawing all read it.
     */
    private byte actor;
    /**
     * Every screen except the pause menu is drawn into this image first and then copied to the
     * display in one call.
     */
    private Image buffer;
    private Image humanImg;
    private Image handImg;
    /**
     * Index 0 or 1 into cupImgs or claimImgs. Each prompt resets it to 0, and on screens 6 and 14
     * paint shows the new tile instead of the cup or arrow while it is 0.
     */
    private byte frame;
    /**
     * Extra fan summed by showResult and added to the winner's baseFan in score(). Only nextRound
     * clears it, so it must be cleared before the next win is counted.
     */
    private byte fanCount;
    /**
     * Next step for the run loop. -1, and any value without a case, leaves the loop idle until a
     * key handler sets a new step. 50 runs the loading steps, which end by setting 0.
     */
    public byte gameState;
    private Image drawImg;
    private Image tenImg;
    private Image chiX;
    private Image chi;
    private Image pengX;
    private Image peng;
    private Image gangX;
    private Image gang;
    private Image numImg;
    private Image tilesImg;
    private Image[] cupImgs;
    private Image[] claimImgs;
    /**
     * Array index is turn order, and index 0 plays first after the deal. seat() decides the screen
     * side, and after the banker swap index 0 holds the player built with seat 1.
     */
    private Player[] players;
    /**
     * Tile images cut from tilesImg, keyed by style and tile code and filled lazily by tileImage.
     */
    private Hashtable imageCache;
    /**
     * Repaint counter that wraps to 0 above 10000. Its parity makes the effect band flash, and
     * every 50th repaint calls System.gc.
     */
    int tick;
    /**
     * Pause-menu selection: 0 animation, 1 help, 2 exit. keyPressed wraps it inside 0..2.
     */
    int menuIndex;
    private Thread gameThread;
    /**
     * Repaints left in the current claim effect. paint lowers it by one per frame and ends the
     * effect once it reaches -1.
     */
    int effectTimer;
    /**
     * 0 means no effect; 1, 2 and 3 pick the chi, peng and gang pictures. While it is non-zero the
     * run loop only repaints and keyPressed ignores play keys.
     */
    int effectType;
    /**
     * A value of 1 makes drawPortraits fill red behind handImg; humanHighlight does the same for
     * humanImg. claimDiscard always sets exactly one of the two.
     */
    int handheldHighlight;
    int humanHighlight;
    /**
     * Number of repaints that the portrait highlight from handheldHighlight/humanHighlight stays
     * up. paint counts it down.
     */
    int highlightTimer;
    /**
     * Position in loadResources from 0 to 10. The loading bar is drawn loadStep * 18 pixels wide.
     */
    int loadStep;
    /**
     * Set by the soft key that opens the pause menu. While it is true, the run loop only repaints
     * and paint draws the menu straight to the screen.
     */
    boolean paused;

    /**
     * The HUMAN and HANDHELD settings must hold integers, because Integer.parseInt throws
     * NumberFormatException on null or text. WIND, BANKER and the point totals are restored only
     * when isFirst is true.
     */
    public MahjongCanvas(MJ midlet, boolean isFirst)
    {
        this.tick = 0;
        this.cupImgs = new Image[]{DrawUtil.loadImage("/imgs/cup0.png"),
                DrawUtil.loadImage("/imgs/cup1.png")};
        this.claimImgs = new Image[]{DrawUtil.loadImage("/imgs/ablue.png"),
                DrawUtil.loadImage("/imgs/ared.png")};
        // The player built with seat 0 sits at index 0 and so acts first unless the banker swap
        // below moves it.
        this.players = new Player[]{new Player((byte) 0), new Player((byte) 1)};
        setFullScreenMode(true);
        this.turnCount = -1;
        this.frame = 0;
        this.fanCount = 0;
        this.imageCache = new Hashtable();
        this.wall = new TileWall();
        this.midlet = midlet;
        this.settings = this.midlet.getSettings();
        String animSwitch = this.settings.get("ANI_SWITCH");
        // A missing setting counts as on; any stored value other than "true" turns animation off.
        this.animOn = (animSwitch == null) || (animSwitch.equals("true"));
        // Every coordinate in the drawing code assumes this fixed 128x128 surface, whatever the
        // real screen size.
        this.buffer = Image.createImage(128, 128);
        // Portrait files are picked by the stored number, for example HUMAN set to 3 loads
        // "/imgs/char3.png".
        this.humanImg = DrawUtil.loadImage("/imgs/char" + Integer.parseInt(settings.get("HUMAN")) + ".png");
        this.handImg = DrawUtil.loadImage("/imgs/char" + Integer.parseInt(settings.get("HANDHELD")) + ".png");
        if ((isFirst) && (this.settings.get("WIND") != null)) {
            this.wall.setWind((byte) Short.parseShort(this.settings.get("WIND")));
        }
        // Moving the handheld player to index 0 makes it deal and draw first. Stored points are
        // reloaded only in this branch.
        if ((isFirst) && (this.settings.get("BANKER") != null)
                && (this.settings.get("BANKER").equals("HANDHELD"))) {
            Player swapped = this.players[0];
            this.players[0] = this.players[1];
            this.players[1] = swapped;
            this.players[0].setPoints(Integer.parseInt(this.settings.get("HANDHELD_POINT")));
            this.players[1].setPoints(Integer.parseInt(this.settings.get("HUMAN_POINT")));
            this.players[0].setBanker(true);
            this.players[1].setBanker(false);
        }
        System.gc();
        // The loop starts at the end of the constructor, after every field it reads on its first
        // pass has been set.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /**
     * Each pass runs at most one step. Steps 11, 16 and 18 leave gameState alone because
     * declareKong, claimDiscard and selfDrawnWin always set the next step for a computer player.
     */
    public final void run()
    {
        while (true)
        {
            // Claim effects and the pause menu hold up the game: the loop keeps repainting so
            // paint can count effectTimer down, and it steps again only after effectType returns
            // to 0.
            if ((this.effectType == 0) && (!this.paused)) {
                switch (this.gameState) {
                    case 0:
                        this.gameState = 1;
                        break;
                    case 1:
                        showTable();
                        this.gameState = 2;
                        break;
                    // dealRound keeps returning 2, alternating seats, until index 1 holds 12
                    // tiles, and then returns 3.
                    case 2:
                        this.gameState = dealRound();
                        break;
                    // dealLastTile returns 3 while index 0 takes its extra tile and 4 once index 1
                    // has taken its own, so each player gets one more tile.
                    case 3:
                        this.gameState = dealLastTile();
                        break;
                    case 4:
                        sortHands();
                        this.gameState = 5;
                        break;
                    case 5:
                        // gameState is cleared before drawTurn because drawTurn's callees may set
                        // the next step. For a human with nothing to decide they set none, and the
                        // loop then waits for keys.
                        this.gameState = -1;
                        drawTurn();
                        break;
                    case 7:
                        this.gameState = -1;
                        discardTile();
                        break;
                    case 8:
                        // Each pass moves the computer's cursor one place and repaints, so the
                        // cursor visibly walks to its chosen tile before the discard in step 7.
                        if (stepAiCursor())
                            this.gameState = 8;
                        else {
                            this.gameState = 7;
                        }
                        break;
                    case 10:
                        this.gameState = -1;
                        showDrawGame();
                        break;
                    case 11:
                        selfDrawnWin();
                        break;
                    case 12:
                        this.gameState = -1;
                        showWinningHand();
                        break;
                    case 16:
                        declareKong();
                        break;
                    case 18:
                        claimDiscard();
                        break;
                    // Each loadResources call does one step and then yields to the 100 ms pause,
                    // so the bar has time to repaint between image loads.
                    case 50:
                        loadResources();
                        break;
                    default:
                        break;
                }
            } else {
                repaint();
            }
            // Paces the loop by yielding until at least 100 ms have passed since the step ended.
            long start = System.currentTimeMillis();
            while (System.currentTimeMillis() - start < 100L)
                Thread.yield();
        }
    }

    public final void showWinningHand()
    {
        this.screenState = 12;
        repaint();
    }

    public final void showDrawGame()
    {
        this.screenState = 10;
        repaint();
    }

    public final void discardTile() {
        // discardSelected must run before the checks below, because they look at lastDiscard,
        // which this discard has just set.
        this.screenState = 7;
        this.players[currentSeat()].discardSelected();
        // Any discard ends ready-choosing mode. The player is declared ready only if the hand left
        // after the discard is waiting.
        if (this.players[currentSeat()].isChoosingReady()) {
            this.players[currentSeat()].stopChoosingReady();
            if (this.players[currentSeat()].isWaiting()) {
                this.players[currentSeat()].declareReady();
            }
        }
        repaint();
        // Checks run in priority order: first a win on this discard, allowed only when
        // opponentHasFan finds a pattern; then a draw game once the player due to draw already has
        // 20 discards; then a claim, which a ready opponent cannot make; otherwise step 5 has the
        // other player draw.
        if ((this.players[otherSeat()].canWinOn(this.players[currentSeat()].lastDiscard())) && (opponentHasFan()))
            onOpponentCanWin();
        else if (this.players[otherSeat()].discardCount() == 20)
            this.gameState = 10;
        else if ((!this.players[otherSeat()].isReady()) && (this.players[otherSeat()].canClaim(this.players[currentSeat()].lastDiscard())))
            onOpponentCanClaim();
        else {
            this.gameState = 5;
            System.out.println("gmstate" + this.gameState);
        }
    }

    /**
     * A win on a discard is offered only when at least one of these patterns holds. Being ready
     * and the self-draw bonus, which showResult also counts, are not on this list.
     */
    private boolean opponentHasFan()
    {
        if ((this.players[otherSeat()].isConcealed()) || (this.players[otherSeat()].hasWindPung(this.wall.getWind())) || (this.players[otherSeat()].isAllChows())
                || (this.players[otherSeat()].isAllSimples()) || (this.players[otherSeat()].hasDragonPung()) || (this.players[otherSeat()].isNoHonors()) || (this.players[otherSeat()].isLastTileWin())
                || (this.players[otherSeat()].isKongWin()) || (this.players[otherSeat()].hasPureStraight()) || (this.players[otherSeat()].isSingleWait()) || (this.players[otherSeat()].isAllPungs())
                || (this.players[otherSeat()].isHalfFlush()) || (this.players[otherSeat()].isSevenPairs()) || (this.players[otherSeat()].hasConcealedPungs()) || (this.players[otherSeat()].isSmallDragons())
                || (this.players[otherSeat()].isOutsideHand()) || (this.players[otherSeat()].isFullFlush()) || (this.players[otherSeat()].isBigDragons())) {
            return true;
        }
        return false;
    }

    /**
     * The human gets the cup prompt on screen 20, whose FIRE key leads to winOnDiscard. A computer
     * opponent wins at once.
     */
    private void onOpponentCanWin()
    {
        if (this.players[otherSeat()].isHuman())
            showWinPrompt();
        else
            winOnDiscard();
    }

    private void showWinPrompt() {
        // frame is reset so that drawCup shows the first cup image.
        this.screenState = 20;
        this.frame = 0;
    }

    /**
     * The human gets the arrow prompt on screen 17. A computer opponent claims through step 18 on
     * the next loop pass.
     */
    private void onOpponentCanClaim() {
        if (this.players[otherSeat()].isHuman())
            showClaimPrompt();
        else
            this.gameState = 18;
    }

    public final void claimDiscard()
    {
        this.screenState = 5;
        // Raising turnCount makes the claimer, who was otherSeat, the current player, so every
        // currentSeat call below refers to the claimer.
        this.turnCount += 1;
        this.players[currentSeat()].applyClaim(this.players[currentSeat()].currentClaim());
        // The portrait highlight stays up for 30 repaints, which paint counts down.
        if ((this.players[currentSeat()].isHuman())) {
            this.handheldHighlight = 1;
            this.humanHighlight = 0;
            this.highlightTimer = 30;
        } else {
            this.handheldHighlight = 0;
            this.humanHighlight = 1;
            this.highlightTimer = 30;
        }
        // Chow claims 4 to 6 play the chi effect, pung 7 plays peng and exposed kong 9 plays gang.
        // Other types start no effect and leave the run loop free.
        switch (this.players[currentSeat()].currentClaim().getType()) {
            case 4:
            case 5:
            case 6:
                this.effectTimer = 15;
                this.effectType = 1;
                break;
            case 7:
                this.effectTimer = 15;
                this.effectType = 2;
                break;
            case 9:
                this.effectTimer = 15;
                this.effectType = 3;
                break;
            default:
                break;
        }

        // The claimed tile leaves the discarder's pile, so it is drawn only in the claimer's meld.
        this.players[otherSeat()].removeLastDiscard();
        repaint();
        // A human who claims a kong first draws a replacement tile. Any other human claim stays on
        // screen 5 and waits for the human's discard. A computer claimer goes straight to choosing
        // its discard.
        if (this.players[currentSeat()].isHuman()) {
            if (this.players[currentSeat()].currentClaim().getType() == 9)
                drawKongReplacement();
        }
        else
            letAiDiscard();
    }

    private void drawKongReplacement()
    {
        this.screenState = 5;
        // The replacement comes from the end of the wall, not its front. drawTile reports whether
        // the hand now wins, and afterDraw routes that the same way as an ordinary draw.
        boolean flag = this.players[currentSeat()].drawTile(this.wall.drawFromEnd());
        repaint();
        afterDraw(flag);
    }

    private void showClaimPrompt() {
        this.screenState = 17;
        repaint();
        this.frame = 0;
    }

    private byte otherSeat() {
        // Both this and currentSeat return an index into players, not a seat() value. With
        // turnCount 4, for example, the current index is 0 and the other is 1.
        return (byte) ((this.turnCount + 1) % 2);
    }

    public final void keyPressed(int keyCode)
    {
        // The pause menu reads raw key codes: the digit keys, and negative codes that are
        // handset-specific keys. MJ.SOFT1 and MJ.SOFT2 are the program's handset's left and right
        // soft keys.
        if (this.paused) {
            switch (this.menuIndex) {
                case 0:
                    // These keys toggle animation. The new value is saved only when the menu is
                    // left with MJ.SOFT2.
                    if (-4 == keyCode || Canvas.KEY_NUM6 == keyCode || -3 == keyCode || Canvas.KEY_NUM4 == keyCode || -5 == keyCode)
                    {
                        if (!this.animOn) {
                            this.animOn = true;
                            repaint();
                        } else
                        {
                            this.animOn = false;
                            repaint();
                        }
                    }
                    break;
                case 1:
                    if (-5 == keyCode || MJ.SOFT1 == keyCode) {
                        showHelp();
                    }
                    break;
                case 2:
                    if (-5 == keyCode || MJ.SOFT1 == keyCode) {
                        this.midlet.notifyDestroyed();
                    }
                    break;
            }

            // -1 or 8 moves the selection back one place, wrapping from 0 to 2.
            if ((-1 == keyCode) || (Canvas.KEY_NUM8 == keyCode)) {
                this.menuIndex -= 1;
                this.menuIndex = (this.menuIndex < 0 ? 2 : this.menuIndex);
                repaint();
            }

            // -2 or 2 moves the selection forward one place, wrapping from 2 to 0.
            if ((-2 == keyCode) || (Canvas.KEY_NUM2 == keyCode)) {
                this.menuIndex += 1;
                this.menuIndex = (this.menuIndex > 2 ? 0 : this.menuIndex);
                repaint();
            }

            // Leaving the menu stores the animation choice as "true" or "false" and saves the
            // settings, whether or not the choice changed.
            if (MJ.SOFT2 == keyCode) {
                this.settings.put("ANI_SWITCH", "" + this.animOn);
                this.settings.save();
                this.paused = false;
                repaint();
            }
            return;
        }

        // MJ.SOFT1 opens the pause menu during play. The run loop then holds the state machine.
        if ((!this.paused) && (MJ.SOFT1 == keyCode)) {
            this.paused = true;
            return;
        }
        // Play keys are dropped while a claim effect runs, so the human cannot act until paint has
        // finished the effect.
        if ((this.effectType != 0) || (this.paused))
            return;
        switch (this.screenState) {
            case 5:
            case 9:
                // A ready player gets no keys, because afterDraw sends that player to step 7,
                // which discards automatically.
                if ((!this.players[currentSeat()].isReady()) && (this.players[currentSeat()].isHuman()))
                    handlePlayKey(keyCode);
                break;
            case 6:
                handleSelfWinPromptKey(keyCode);
                break;
            case 10:
                handleDrawGameKey(keyCode);
                break;
            case 12:
                handleWinningHandKey(keyCode);
                break;
            case 13:
                handleResultKey(keyCode);
                break;
            case 14:
                handleKongPromptKey(keyCode);
                break;
            case 15:
                handleKongSelectKey(keyCode);
                break;
            case 17:
                handleClaimPromptKey(keyCode);
                break;
            case 19:
                handleClaimSelectKey(keyCode);
                break;
            case 20:
                handleWinPromptKey(keyCode);
                break;
            default:
                return;
        }

    }

    /**
     * Cases 3, 4 and 7 in the handlers below match no game action. Here only FIRE accepts the win.
     */
    private void handleWinPromptKey(int keyCode) {
        // gameState is cleared before the win so that no loop step competes with the win;
        // winOnDiscard then sets step 12.
        if (getGameAction(keyCode) == Canvas.FIRE) {
            this.gameState = -1;
            winOnDiscard();
        }
    }

    private void winOnDiscard()
    {
        this.screenState = 21;
        // The winner is the player who did not discard. drawWinningTile uses this to show the
        // discarder's last tile.
        this.actor = otherSeat();
        repaint();
        // Step 12 switches the screen to the winning-hand view on the next loop pass, about 100 ms
        // later, so screen 21 lasts only about one repaint.
        this.gameState = 12;
    }

    private void handleClaimSelectKey(int keyCode) {
        // Options are cycled on otherSeat because turnCount has not moved yet; claimDiscard then
        // raises it, and that same player becomes current.
        switch (getGameAction(keyCode)) {
            case Canvas.FIRE:
                claimDiscard();
                break;
            case Canvas.LEFT:
                this.players[otherSeat()].prevClaimOption();
                repaint();
                break;
            case Canvas.RIGHT:
                this.players[otherSeat()].nextClaimOption();
                repaint();
                break;
            case Canvas.DOWN:
                // DOWN goes back to the yes/no claim prompt without choosing an option.
                showClaimPrompt();
            case 3:
            case 4:
            case 7:
        }
    }

    private void handleClaimPromptKey(int keyCode)
    {
        // FIRE turns the claim down: drawTurn moves play to this player, who draws as usual. UP
        // opens option selection.
        switch (getGameAction(keyCode)) {
            case Canvas.FIRE:
                this.gameState = -1;
                drawTurn();
                break;
            case Canvas.UP:
                this.gameState = -1;
                showClaimSelect();
        }
    }

    private void showClaimSelect()
    {
        this.screenState = 19;
        repaint();
    }

    private void handleKongSelectKey(int keyCode)
    {
        // FIRE declares the selected option and DOWN goes back to the kong prompt. LEFT and RIGHT
        // change the option only when more than one is offered.
        switch (getGameAction(keyCode)) {
            case Canvas.FIRE:
                declareKong();
                break;
            case Canvas.DOWN:
                showKongPrompt();
            case 7:
                break;
            case Canvas.LEFT:
                if (this.players[currentSeat()].claimOptionCount() == 1)
                    break;
                this.players[currentSeat()].prevClaimOption();
                repaint();
                break;
            case Canvas.RIGHT:
                if (this.players[currentSeat()].claimOptionCount() == 1)
                    break;
                this.players[currentSeat()].nextClaimOption();
                repaint();
            case 3: case 4:
        }
    }

    public final void declareKong()
    {
        // Called for the human from kong selection and for the computer through step 16. Its
        // afterDraw can end at onCanKong again, so kongs can follow each other.
        this.screenState = 5;
        this.players[currentSeat()].applyClaim(this.players[currentSeat()].currentClaim());
        this.effectTimer = 15;
        this.effectType = 3;
        boolean flag = this.players[currentSeat()].drawTile(this.wall.drawFromEnd());
        repaint();
        afterDraw(flag);
    }

    private void handleKongPromptKey(int keyCode) {
        // FIRE turns the kong down and discards the tile under the cursor. DOWN, LEFT and RIGHT
        // drop the prompt and return to screen 5, and the last two also move the cursor. The offer
        // comes back only after a later draw.
        switch (getGameAction(keyCode)) {
            case Canvas.FIRE:
                this.gameState = -1;
                discardTile();
                break;
            case Canvas.DOWN:
                this.gameState = -1;
                this.screenState = 5;
                break;
            case Canvas.LEFT:
                this.gameState = -1;
                this.players[currentSeat()].moveCursorLeft();
                repaint();
                this.screenState = 5;
                break;
            case Canvas.RIGHT:
                this.gameState = -1;
                this.players[currentSeat()].moveCursorRight();
                repaint();
                this.screenState = 5;
                break;
            case Canvas.UP:
                this.gameState = -1;
                showKongSelect();
            case 3: case 4: case 7: }

    }

    private void showKongSelect()
    {
        this.screenState = 15;
        repaint();
    }

    private void handleResultKey(int keyCode) {
        // getGameAction returns 0 for keys with no game action, so any key mapped to an action
        // moves on.
        if (getGameAction(keyCode) > 0) {
            // The match ends when either total has reached zero or below. Otherwise the next round
            // starts with the updated points.
            if ((this.players[0].getPoints() <= 0) || (this.players[1].getPoints() <= 0)) {
                this.midlet.showMainMenu(null);
                return;
            }
            nextRound();
        }
    }

    private void handleWinningHandKey(int keyCode)
    {
        if (getGameAction(keyCode) > 0) {
            showResult();
            this.gameState = -1;
        }
    }

    private void showResult()
    {
        this.screenState = 13;
        // Bonus tiles come from the wall and depend on whether the winner was ready;
        // drawBonusTiles asks the wall for the same list again.
        this.players[this.actor].setBonusTiles(this.wall.bonusTiles(this.players[this.actor].isReady()));
        // Winning on one's own draw, where actor is also the current player, is worth one extra
        // fan.
        if (this.actor == currentSeat())
            this.fanCount += 1;
        if (this.players[this.actor].hasWindPung(this.wall.getWind()))
            this.fanCount += 1;
        if (this.players[this.actor].isAllChows())
            this.fanCount += 1;
        if (this.players[this.actor].isAllSimples())
            this.fanCount += 1;
        if (this.players[this.actor].hasDragonPung())
            this.fanCount += 1;
        if (this.players[this.actor].isNoHonors())
            this.fanCount += 1;
        if (this.players[this.actor].isLastTileWin())
            this.fanCount += 1;
        if (this.players[this.actor].isKongWin())
            this.fanCount += 1;
        if (this.players[this.actor].isConcealed())
            this.fanCount += 1;
        if (this.players[this.actor].isReady())
            this.fanCount += 1;
        if (this.players[this.actor].hasPureStraight())
            this.fanCount += 1;
        if (this.players[this.actor].isSingleWait())
            this.fanCount += 1;
        // Common patterns add 1 fan each, all pungs and concealed pungs add 2, the flush-like and
        // dragon patterns add 3, and a full flush or big dragons adds 6. Together they can add at
        // most 40, which fits the byte.
        if (this.players[this.actor].isAllPungs())
            this.fanCount += 2;
        if (this.players[this.actor].isHalfFlush())
            this.fanCount += 3;
        if (this.players[this.actor].isSevenPairs())
            this.fanCount += 3;
        if (this.players[this.actor].hasConcealedPungs())
            this.fanCount += 2;
        if (this.players[this.actor].isSmallDragons())
            this.fanCount += 3;
        if (this.players[this.actor].isOutsideHand())
            this.fanCount += 3;
        if (this.players[this.actor].isFullFlush())
            this.fanCount += 6;
        if (this.players[this.actor].isBigDragons())
            this.fanCount += 6;
        // The winner gains the score and the other player loses the same amount, once per win:
        // the result screen may be painted again. The new totals are put into settings under
        // HUMAN_POINT or HANDHELD_POINT.
        int score = score();
        for (byte pi = 0; pi < this.players.length; pi++) {
            // The winner gains the full score and the loser loses it. For example, a score of 1920
            // moves the totals by +1920 and -1920.
            this.players[pi].addPoints((this.actor == pi ? 1 : -1) * score);
            this.settings.put(this.players[pi].isHuman() ? "HUMAN_POINT" : "HANDHELD_POINT", "" + this.players[pi].getPoints());
        }
        repaint();
    }

    private void handleSelfWinPromptKey(int keyCode) {
        switch (getGameAction(keyCode)) {
            case Canvas.FIRE:
                this.gameState = -1;
                selfDrawnWin();
        }
    }

    public final void selfDrawnWin()
    {
        this.screenState = 11;
        this.actor = currentSeat();
        repaint();
        this.gameState = 12;
    }

    private void handleDrawGameKey(int keyCode) {
        if (getGameAction(keyCode) == Canvas.FIRE)
            nextRound();
    }

    private void nextRound()
    {
        // After a draw game or a banker's win the seating stays the same. Otherwise the winner
        // moves to index 0, becomes banker and so plays first.
        if ((this.screenState != 10) && (!this.players[this.actor].isBanker())) {
            this.players = new Player[]{this.players[this.actor],
                    this.players[((this.actor + 1) % 2)]};
            this.players[0].setBanker(true);
            this.players[1].setBanker(false);
            this.settings.put("BANKER", this.players[0].isHuman() ? "HUMAN" : "HANDHELD");
            this.settings.save();
            // The wind advances only when the human becomes banker, and the new wind is saved.
            if (this.players[0].isHuman()) {
                this.wall.nextWind();
                this.settings.put("WIND", "" + this.wall.getWind());
                this.settings.save();
            }
        }
        // Every player and the wall are reset, turnCount returns to -1 and fanCount to 0 before
        // step 1 redeals.
        this.screenState = 1;
        for (byte b = 0; b < this.players.length; b++)
            this.players[b].reset();
        this.wall.reset();
        this.turnCount = -1;
        this.fanCount = 0;
        this.gameState = 1;
    }

    private void handlePlayKey(int keyCode) {
        // FIRE discards the tile under the cursor and DOWN leaves ready-choosing mode. UP enters
        // that mode only while the hand is concealed.
        switch (getGameAction(keyCode)) {
            case Canvas.FIRE:
                discardTile();
                break;
            case Canvas.DOWN:
                if (!this.players[currentSeat()].isChoosingReady()) break;
                this.screenState = 5;
                this.players[currentSeat()].stopChoosingReady();
                repaint();
                break;
            case Canvas.RIGHT:
                this.players[currentSeat()].moveCursorRight();
                repaint();
                break;
            case Canvas.UP:
                if (!this.players[currentSeat()].isConcealed()) break;
                enterReadyMode();
                break;
            case Canvas.LEFT:
                this.players[currentSeat()].moveCursorLeft();
                repaint();
            case 3: case 4: case 7:
        }

    }

    public final void enterReadyMode()
    {
        // Screen 9 draws the same view as screen 5, and drawReadyMarks shows the mark while the
        // player is choosing.
        this.screenState = 9;
        this.players[currentSeat()].startChoosingReady();
        repaint();
    }

    public final void drawTurn()
    {
        this.screenState = 5;
        this.turnCount += 1;
        // The draw goes to turnCount % 2 after the increment, which is the same player currentSeat
        // returns in afterDraw.
        boolean flag = this.players[(this.turnCount % 2)].drawTile(this.wall.drawTile());
        repaint();
        afterDraw(flag);
    }

    private void afterDraw(boolean canWin)
    {
        // The order of checks is: a win prompt comes first, a ready hand is discarded
        // automatically through step 7, and only then are kongs and discards considered.
        if (canWin)
            onCanSelfWin();
        else if (this.players[currentSeat()].isReady())
            this.gameState = 7;
        else
            afterNoWin();
    }

    private void afterNoWin() {
        // No kong is offered once the wall records four kongs. A human with no kong is left at
        // gameState -1, waiting for keys.
        if ((this.players[currentSeat()].canKong()) && (this.wall.kongCount() != 4))
            onCanKong();
        else if (!this.players[currentSeat()].isHuman())
            letAiDiscard();
    }

    private void letAiDiscard()
    {
        // The computer picks its target tile first; step 8 then walks the cursor to it before step
        // 7 discards.
        this.players[currentSeat()].chooseDiscard();
        this.gameState = 8;
    }

    /** Moves the computer player's cursor one step toward its chosen tile; false once it is there. */
    public final boolean stepAiCursor()
    {
        // When the target is already under the cursor it returns false, and the run loop moves on
        // to the discard.
        if (this.players[currentSeat()].targetIndex() == this.players[currentSeat()].cursorIndex())
            return false;
        // The step direction depends on which half of the hand holds the target. With 13 tiles the
        // half is 6: a human target of 5 (below 7) steps left, and a computer target of 8 (above
        // 6) also steps left. Other targets step right.
        if (((this.players[currentSeat()].isHuman()) && (this.players[currentSeat()].targetIndex() < this.players[currentSeat()].handSize() / 2 + 1))
                || ((!this.players[currentSeat()].isHuman()) && (this.players[currentSeat()].targetIndex() > this.players[currentSeat()].handSize() / 2)))
            this.players[currentSeat()].moveCursorLeft();
        else {
            this.players[currentSeat()].moveCursorRight();
        }
        repaint();
        return true;
    }

    private void onCanKong() {
        // The human sees the arrow prompt on screen 14. The computer always declares the kong
        // through step 16.
        if (this.players[currentSeat()].isHuman())
            showKongPrompt();
        else
            this.gameState = 16;
    }

    private void showKongPrompt() {
        this.screenState = 14;
        this.frame = 0;
    }

    private void onCanSelfWin()
    {
        // The human sees the cup prompt on screen 6. The computer always takes the win through
        // step 11.
        if (this.players[currentSeat()].isHuman())
            showSelfWinPrompt();
        else
            this.gameState = 11;
    }

    private void showSelfWinPrompt()
    {
        this.screenState = 6;
        this.frame = 0;
    }

    public final void sortHands() {
        this.screenState = 4;
        for (byte b = 0; b < this.players.length; b++)
            this.players[b].sortHand();
        repaint();
    }

    public final byte dealLastTile()
    {
        this.screenState = 3;
        // turnCount is raised before the seat is chosen, so the tiles alternate between the
        // players.
        this.players[((this.turnCount += 1) % 2)].addTile(this.wall.drawTile());
        repaint();
        // The deal ends after index 1 receives its tile; the next drawTurn raises turnCount to an
        // even value, so index 0 draws first.
        return (byte) (currentSeat() == 1 ? 4 : 3);
    }

    public final byte dealRound()
    {
        this.screenState = 2;
        this.players[((this.turnCount += 1) % 2)].receiveTiles(this.wall.dealTiles());
        repaint();
        // Only index 1 reaching 12 tiles ends bulk dealing. Index 0 has been dealt first each
        // round, so it has its 12 by then.
        return (byte) ((currentSeat() == 1) && (this.players[currentSeat()].handSize() == 12) ? 3 : 2);
    }

    public final void showTable()
    {
        this.screenState = 1;
        repaint();
    }

    /**
     * Draws 2-pixel red bars along the top and bottom and fills the inside, inset 2 pixels, in a
     * pale yellow. For (18, 14, 87, 95) the fill runs from x 20 to 102 and from y 16 to 106.
     */
    public final void drawPanel(Graphics g, int x, int y, int width, int height) {
        g.setColor(255, 0, 0);
        g.fillRect(x, y, width, 2);
        g.fillRect(x, y + height - 2, width, 2);
        g.setColor(209, 213, 96);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);
    }

    public final void paint(Graphics g)
    {
        if (!this.paused) {
            // tick is wrapped before it is raised, so it stays between 1 and 10001.
            if (this.tick > 10000)
                this.tick = 0;
            this.tick += 1;
            if (this.tick % 50 == 0)
                System.gc();
            Graphics bg = this.buffer.getGraphics();
            bg.setColor(94, 169, 95);
            bg.fillRect(0, 0, 128, 128);
            // Each case stacks helpers from back to front: table info, hands, melds, discards,
            // then prompt or result layers. Screens 8, 16 and 18 add nothing beyond the green
            // background.
            switch (this.screenState) {
                case 1:
                    drawTableInfo(bg);
                    break;
                case 2:
                case 3:
                case 4:
                    drawTableInfo(bg);
                    drawHands(bg);
                    break;
                case 5:
                    drawTableInfo(bg);
                    drawHands(bg);
                    drawMelds(bg);
                    drawDiscards(bg);
                    drawNewTile(bg);
                    drawReadyMarks(bg);
                    break;
                case 6:
                    drawTableInfo(bg);
                    drawHands(bg);
                    drawMelds(bg);
                    drawDiscards(bg);
                    drawReadyMarks(bg);
                    // While frame is 0 the drawn tile is shown; otherwise the cup image takes its
                    // place.
                    if (this.frame == 0)
                        drawNewTile(bg);
                    else
                        drawCup(bg);
                    break;
                case 14:
                    drawTableInfo(bg);
                    drawHands(bg);
                    drawMelds(bg);
                    drawDiscards(bg);
                    drawReadyMarks(bg);
                    if (this.frame == 0)
                        drawNewTile(bg);
                    else
                        drawOwnArrow(bg);
                    break;
                case 9:
                    drawTableInfo(bg);
                    drawHands(bg);
                    drawMelds(bg);
                    drawDiscards(bg);
                    drawNewTile(bg);
                    drawReadyMarks(bg);
                    break;
                case 17:
                    drawTableInfo(bg);
                    drawHands(bg);
                    drawMelds(bg);
                    drawDiscards(bg);
                    drawReadyMarks(bg);
                    drawOpponentArrow(bg);
                    break;
                case 7:
                    drawTableInfo(bg);
                    drawHands(bg);
                    drawMelds(bg);
                    drawDiscards(bg);
                    drawReadyMarks(bg);
                    break;
                case 20:
                    drawTableInfo(bg);
                    drawHands(bg);
                    drawMelds(bg);
                    drawReadyMarks(bg);
                    drawDiscards(bg);
                    drawCup(bg);
                    break;
                case 10:
                    drawTableInfo(bg);
                    drawHandsOpen(bg);
                    drawMelds(bg);
                    drawDiscards(bg);
                    drawReadyMarks(bg);
                    drawDrawGame(bg);
                    break;
                case 11:
                    drawTableInfo(bg);
                    drawHandsWinnerOpen(bg);
                    drawMelds(bg);
                    drawDiscards(bg);
                    drawReadyMarks(bg);
                    drawWinningTile(bg);
                    break;
                case 12:
                    drawWallRevealed(bg);
                    drawHandsWinnerOpen(bg);
                    drawMelds(bg);
                    drawReadyMarks(bg);
                    drawWinningTile(bg);
                    break;
                case 21:
                    drawTableInfo(bg);
                    drawHandsWinnerOpen(bg);
                    drawMelds(bg);
                    drawReadyMarks(bg);
                    drawDiscards(bg);
                    drawWinningTile(bg);
                    break;
                case 13:
                    drawWinnerHand(bg);
                    drawMelds(bg);
                    drawPanel(bg, 18, 14, 87, 95);
                    drawWinnerReadyMark(bg);
                    drawWinningTile(bg);
                    drawBonusTiles(bg);
                    drawScore(bg);
                    break;
                case 15:
                    drawTableInfo(bg);
                    drawHandsForKong(bg);
                    drawMeldsHighlighted(bg);
                    drawDiscards(bg);
                    drawKongTile(bg);
                    break;
                case 19:
                    drawTableInfo(bg);
                    drawHandsForClaim(bg);
                    drawMelds(bg);
                    drawReadyMarks(bg);
                    drawDiscards(bg);
                    break;
                case 18:
                case 16:
                case 8:
                default:
                    break;
                case 50:
                    bg.setColor(1118481);
                    bg.fillRect(0, 0, 128, 128);
                    bg.setColor(10066329);
                    bg.drawLine(0, 61, 128, 61);
                    bg.drawLine(0, 61 + 6, 128, 61 + 6);
                    bg.setColor(16777215);
                    // The bar grows 18 pixels per step; at loadStep 4 it is 72 pixels wide.
                    bg.fillRect(0, 61 + 2, this.loadStep * 18, 3);
            }

            // Portraits are hidden on the loading, result and draw-game screens. A highlight lasts
            // highlightTimer repaints.
            if ((this.screenState != 50) && (this.screenState != 13) && (this.screenState != 10)) {
                // Portraits are redrawn every frame; a claim highlight only changes their
                // background colour for as long as highlightTimer lasts.
                if (this.highlightTimer == 0) {
                    drawPortraits(bg, 0, 0);
                } else {
                    drawPortraits(bg, this.handheldHighlight, this.humanHighlight);
                    this.highlightTimer -= 1;
                }
            }

            if (this.screenState != 50) {
                // The effect ends when the timer reaches -1, or at once when animation is off;
                // this is what lets the run loop continue.
                if ((this.effectTimer == -1) || (!this.animOn)) {
                    this.effectType = 0;
                    this.effectTimer -= 1;
                }
                switch (this.effectType) {
                    case 1:
                        if (this.tick % 2 == 0)
                            bg.setColor(16776960);
                        else
                            bg.setColor(16711680);
                        bg.drawLine(0, 30, 128, 30);
                        bg.drawLine(0, 98, 128, 98);
                        bg.fillRect(0, 34, 128, 60);
                        // A timer of 15 shows only the band, 14 down to 1 alternate the crossed
                        // and plain pictures by parity, and 0 shows the band again; the next frame
                        // ends the effect.
                        if ((this.effectTimer < 15) && (this.effectTimer > 0))
                        {
                            if (this.effectTimer % 2 == 1)
                                DrawUtil.drawImage(bg, this.chiX, 39, 39);
                            else
                                DrawUtil.drawImage(bg, this.chi, 46, 46);
                        }
                        this.effectTimer -= 1;
                        break;
                    case 2:
                        if (this.tick % 2 == 0)
                            bg.setColor(16776960);
                        else
                            bg.setColor(16711680);
                        bg.drawLine(0, 30, 128, 30);
                        bg.drawLine(0, 98, 128, 98);
                        bg.fillRect(0, 34, 128, 60);
                        if ((this.effectTimer < 15) && (this.effectTimer > 0))
                        {
                            if (this.effectTimer % 2 == 1)
                                DrawUtil.drawImage(bg, this.pengX, 39, 39);
                            else
                                DrawUtil.drawImage(bg, this.peng, 46, 46);
                        }
                        this.effectTimer -= 1;
                        break;
                    case 3:
                        if (this.tick % 2 == 0)
                            bg.setColor(16776960);
                        else
                            bg.setColor(16711680);
                        bg.drawLine(0, 30, 128, 30);
                        bg.drawLine(0, 98, 128, 98);
                        bg.fillRect(0, 34, 128, 60);
                        if ((this.effectTimer < 15) && (this.effectTimer > 0))
                        {
                            if (this.effectTimer % 2 == 1)
                                DrawUtil.drawImage(bg, this.gangX, 39, 39);
                            else
                                DrawUtil.drawImage(bg, this.gang, 46, 46);
                        }
                        this.effectTimer -= 1;
                }
            }
            // The whole composed frame is copied in one call, so the screen never shows a
            // half-drawn state.
            DrawUtil.drawImage(g, this.buffer, 0, 0);
        } else {
            // The pause menu is drawn straight to the screen, without using the buffer.
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_LARGE));
            DrawUtil.drawOutlinedString(g, "游戏暂停", (128 - g.getFont().stringWidth("游戏设定")) / 2, 2, 0, 0, 255, 255, 255, 255);
            g.setColor(100, 153, 111);
            g.fillRoundRect(10, 28, 108, 82, 10, 10);
            if (this.menuIndex == 0)
                g.setColor(255, 0, 0);
            else
                g.setColor(0, 102, 0);
            // Items are 18 pixels apart around a centre row. With a 16-pixel font the rows fall at
            // y 53, 71 and 89.
            DrawUtil.drawString(g, "动画", 30, (72 - g.getFont().getHeight()) / 2 - 18 + 43);
            DrawUtil.drawString(g, this.animOn ? "开" : "关", 75, (72 - g.getFont().getHeight()) / 2 + 43 - 18);
            if (this.menuIndex == 1)
                g.setColor(255, 0, 0);
            else
                g.setColor(0, 102, 0);
            DrawUtil.drawString(g, "帮助", 30, (72 - g.getFont().getHeight()) / 2 + 43);
            if (this.menuIndex == 2)
                g.setColor(255, 0, 0);
            else
                g.setColor(0, 102, 0);
            DrawUtil.drawString(g, "退出游戏", 30, (72 - g.getFont().getHeight()) / 2 + 18 + 43);
            g.setColor(0, 102, 0);
            g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_LARGE));
            g.drawString("退出", 128 - g.getFont().stringWidth("退出"), 108, 0);
        }
    }

    private void drawDrawGame(Graphics g)
    {
        // The picture is centred and the text is centred over it, using the font's measured width
        // and height.
        DrawUtil.drawImage(g, this.drawImg, (128 - this.drawImg.getWidth()) / 2, (128 - this.drawImg.getHeight()) / 2 - 1);

        Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
        g.setFont(font);
        DrawUtil.drawString(g, "流局", (128 - font.stringWidth("流局")) / 2, (128 - font.getHeight()) / 2);
    }

    private void drawMeldsHighlighted(Graphics g) {
        for (byte pi = 0; pi < this.players.length; pi++) {
            for (byte i = 0; i < this.players[pi].meldCount(); i++) {
                // The kong-selection screen redraws melds so that the human's pungs can be raised.
                // In this view kong melds are not drawn.
                switch (this.players[pi].meldAt(i).getType()) {
                    case 4:
                    case 5:
                    case 6:
                        drawChow(g, this.players[pi], i);
                        break;
                    case 7:
                        if (this.players[pi].isHuman())
                            drawPungHighlighted(g, this.players[pi], i);
                        else
                            drawPung(g, this.players[pi], i);
                    case 8:
                }
            }
        }
    }

    private void drawPung(Graphics g, Player player, byte index) {
        // Each meld takes 3 tiles of 9 pixels and is laid out against direction(seat). For seat 0,
        // meld 1, tile 2 the x is meldX - 27 - 18.
        for (byte i = 0; i < 3; i++)
            DrawUtil.drawImage(g, flatTile(player.meldAt(index).getValue()), Layout.meldX[player.seat()] - direction(player.seat()) * index * 3 * 9
                    - direction(player.seat()) * i * 9, Layout.meldY[player.seat()]);
    }

    private void drawPungHighlighted(Graphics g, Player player, byte index)
    {
        // Only for option types 1 and 3 is the pung whose index equals the claim value lifted 2
        // pixels, marking it as the one the kong would extend.
        for (byte i = 0; i < 3; i++)
            DrawUtil.drawImage(g, flatTile(player.meldAt(index).getValue()), Layout.meldX[player.seat()] - direction(player.seat()) * index * 3 * 9
                    - direction(player.seat()) * i * 9, Layout.meldY[player.seat()] - (((index == player.currentClaim().getValue())
                    && ((player.currentClaim().getType() == 1) || (player.currentClaim().getType() == 3))) ? 2 : 0));
    }

    /** Draws a chow: the meld's three consecutive tiles, placed by where the claimed tile sits. */
    private void drawChow(Graphics g, Player player, byte index)
    {
        // The claimed tile is always drawn in the middle slot, with the other two on either side.
        // Type 4 gives [v+1, v, v+2], type 5 gives [v-1, v, v+1] and type 6 gives [v-2, v, v-1];
        // for example, type 6 with value 7 draws 5, 7, 6.
        DrawUtil.drawImage(g,
                flatTile((byte) (player.meldAt(index).getValue() + (player.meldAt(index).getType() != 4 ? player
                        .meldAt(index).getType() != 5 ? -2 : -1 : 1))), Layout.meldX[player.seat()] - direction(player.seat())
                * index * 3 * 9, Layout.meldY[player.seat()]);
        DrawUtil.drawImage(g, flatTile(player.meldAt(index).getValue()), Layout.meldX[player.seat()] - direction(player.seat())
                * index * 3 * 9 - direction(player.seat()) * 9, Layout.meldY[player
                .seat()]);
        DrawUtil.drawImage(g,
                flatTile((byte) (player.meldAt(index).getValue() + (player.meldAt(index).getType() != 4 ? player
                        .meldAt(index).getType() != 5 ? -1 : 1 : 2))), Layout.meldX[player.seat()]
                - direction(player.seat()) * index * 3 * 9 - direction(player.seat())
                * 2 * 9, Layout.meldY[player.seat()]);
    }

    private void drawWinnerReadyMark(Graphics g) {
        // Only the winner's ready mark is drawn on the result screen.
        if (this.players[this.actor].isReady())
            DrawUtil.drawImage(g, this.tenImg, Layout.readyX[this.players[this.actor].seat()], Layout.readyY[this.players[this.actor].seat()]);
    }

    private void drawWinningTile(Graphics g)
    {
        // After a self-draw the winner's new tile is shown; after a discard win it is the
        // discarder's last discard. It sits 4 pixels past the hand, so seat 0 with 10 tiles puts
        // it at handX + 94.
        DrawUtil.drawImage(g, flatTile(this.actor != otherSeat() ? this.players[this.actor].newTile() : this.players[currentSeat()].lastDiscard()),
                Layout.handX[this.players[this.actor].seat()] + direction(this.players[this.actor].seat())
                * this.players[this.actor].handSize() * 9
                + direction(this.players[this.actor].seat()) * 4,
                Layout.handY[this.players[this.actor].seat()]);
    }

    private void drawHandsForClaim(Graphics g) {
        for (byte pi = 0; pi < this.players.length; pi++) {
            byte seat = this.players[pi].seat();
            for (byte i = 0; i < this.players[pi].handSize(); i++) {
                // Only the human's tiles are shown face up and lifted; the other hand is drawn as
                // standing backs.
                DrawUtil.drawImage(g,
                        this.players[pi].isHuman() ? standingTile(this.players[pi].handTile(i)) : standingBack(),
                        Layout.handX[seat] + direction(seat) * i * 9,
                        Layout.handY[seat] - (this.players[pi].isHuman() ? claimLift(this.players[pi], i) : 0));
            }
        }
    }

    /** Raises the hand tiles that the selected claim option would use. */
    private byte claimLift(Player player, byte index)
    {
        // Lifts by 2 pixels the tiles the chosen claim would use, leaving 0 for the rest.
        byte lift = 0;
        switch (player.currentClaim().getType()) {
            case 4:
                // Chow cases lift only the first copy of each tile needed, by checking that
                // indexOfTile finds this same index. So a duplicate is never raised twice.
                lift = (byte) (((player.handTile(index) == player.currentClaim().getValue() + 1)
                        || (player.handTile(index) == player.currentClaim().getValue() + 2))
                        && (player.indexOfTile(player.handTile(index)) == index) ? 2 : 0);
                break;
            case 5:
                lift = (byte) (((player.handTile(index) == player.currentClaim().getValue() - 1)
                        || (player.handTile(index) == player.currentClaim().getValue() + 1))
                        && (player.indexOfTile(player.handTile(index)) == index) ? 2 : 0);
                break;
            case 6:
                lift = (byte) (((player.handTile(index) == player.currentClaim().getValue() - 2)
                        || (player.handTile(index) == player.currentClaim().getValue() - 1))
                        && (player.indexOfTile(player.handTile(index)) == index) ? 2 : 0);
                break;
            case 7:
                // A pung needs two tiles from the hand, so only the first two copies are lifted.
                // With three 5s at indices 3, 4 and 5, tiles 3 and 4 rise and tile 5 does not.
                lift = (byte) ((player.handTile(index) == player.currentClaim().getValue()) && (index
                        - player.indexOfTile(player.handTile(index)) < 2) ? 2 : 0);
                break;
            case 9:
                // A kong from a discard lifts every copy of the tile in the hand.
                lift = (byte) (player.handTile(index) == player.currentClaim().getValue() ? 2 : 0);
        }

        return lift;
    }

    private void drawMelds(Graphics g) {
        for (byte pi = 0; pi < this.players.length; pi++) {
            // The result screen shows only the winner's melds; every other screen shows both
            // players' melds.
            if ((this.screenState != 13) || (this.actor == pi))
                for (byte i = 0; i < this.players[pi].meldCount(); i++) {
                    switch (this.players[pi].meldAt(i).getType()) {
                        case 4:
                        case 5:
                        case 6:
                            drawChow(g, this.players[pi], i);
                            break;
                        case 7:
                            drawPung(g, this.players[pi], i);
                            break;
                        case 9:
                            // An exposed kong is drawn as three tiles with a fourth copy over the
                            // middle one, raised 5 pixels.
                            for (byte k = 0; k < 3; k++)
                                DrawUtil.drawImage(g, flatTile(this.players[pi].meldAt(i).getValue()),
                                        Layout.meldX[this.players[pi].seat()] - direction(this.players[pi].seat())
                                        * i * 3 * 9 - direction(this.players[pi].seat()) * k * 9, Layout.meldY[this
                                        .players[pi].seat()]);
                            DrawUtil.drawImage(g, flatTile(this.players[pi].meldAt(i).getValue()),
                                    Layout.meldX[this.players[pi].seat()] - direction(this.players[pi].seat()) * i
                                    * 3 * 9 - direction(this.players[pi].seat()) * 9, Layout.meldY[this.players[pi]
                                    .seat()] - 5);
                            break;
                        case 8:
                            // concealed kong: face down unless the hand is being revealed
                            for (byte k = 0; k < 3; k++)
                                DrawUtil.drawImage(g, (screenState == 10) || (((screenState == 11)
                                        || (screenState == 12) || (screenState == 13)) && (pi == actor)) ? flatTile(this.players[pi]
                                        .meldAt(i).getValue()) : flatBack(), Layout.meldX[this.players[pi].seat()]
                                        - (direction(this.players[pi].seat()) * i * 3 * 9
                                        + direction(this.players[pi].seat()) * k * 9), Layout.meldY[this.players[pi].seat()]);
                            // The raised fourth tile of a concealed kong is also face up for the
                            // human's own kong. The other three tiles follow the same reveal rule,
                            // on the draw-game screen or for the winner on screens 11 to 13.
                            DrawUtil.drawImage(g,
                                    this.players[pi].isHuman()
                                            || (
                                            (screenState == 10) || (((screenState == 11) || (screenState == 12) || (screenState == 13)) && (pi == actor))) ? flatTile(this.players[pi]
                                            .meldAt(i).getValue()) : flatBack(),
                                    Layout.meldX[this.players[pi].seat()] - direction(this.players[pi].seat()) * 3
                                    * i * 9 - direction(this.players[pi].seat()) * 9, Layout.meldY[this.players[pi]
                                    .seat()] - 5);
                    }

                }
        }
    }

    private void drawKongTile(Graphics g) {
        byte seat = this.players[currentSeat()].seat();
        // Option types 0 and 1 use the drawn tile, so it is lifted 2 pixels beside the hand.
        DrawUtil.drawImage(g, standingTile(this.players[currentSeat()].newTile()),
                Layout.handX[seat] + direction(seat) * this.players[currentSeat()].handSize() * 9
                + direction(seat) * 4, Layout.handY[seat]
                - (((this.players[currentSeat()].currentClaim().getType() == 0) || (this.players[currentSeat()]
                .currentClaim().getType() == 1)) ? 2 : 0));
    }

    private void drawHandsForKong(Graphics g) {
        for (byte pi = 0; pi < this.players.length; pi++)
            for (byte i = 0; i < this.players[pi].handSize(); i++)
                DrawUtil.drawImage(g,
                        this.players[pi].isHuman() ? standingTile(this.players[pi].handTile(i)) : standingBack(),
                        Layout.handX[this.players[pi].seat()] + direction(this.players[pi].seat()) * i * 9, Layout.handY[this.players[pi].seat()]
                        - (this.players[pi].isHuman() ? kongLift(this.players[pi], i) : 0));
    }

    /** Raises the hand tiles that the selected kong option would use. */
    private byte kongLift(Player player, byte index)
    {
        byte lift = 0;
        switch (player.currentClaim().getType()) {
            case 0:
            case 2:
                // Types 0 and 2 store a hand index as the claim value; every tile equal to the
                // tile there is lifted.
                lift = (byte) (player.handTile(index) == player.handTile(player.currentClaim().getValue()) ? 2 : 0);
                break;
            case 3:
                // Type 3 stores a meld index; hand tiles that match that meld's tile are lifted.
                lift = (byte) (player.handTile(index) == player.meldAt(player.currentClaim().getValue()).getValue() ? 2 : 0);
        }

        return lift;
    }

    private int score()
    {
        // Total fan is the player's baseFan plus the fanCount from showResult; a banker gets 1.5
        // times a non-banker at every level.
        byte fan = (byte) (this.players[this.actor].baseFan() + this.fanCount);
        int score;
        // From 6 fan upward the score comes from fixed bands: 6-7, 8-9, 10-12, 13-16 and 17 or
        // more.
        if ((fan == 6) || (fan == 7))
            score = this.players[this.actor].isBanker() ? 12000 : 8000;
        else if ((fan == 8) || (fan == 9))
            score = this.players[this.actor].isBanker() ? 18000 : 12000;
        else if ((fan > 9) && (fan < 13))
            score = this.players[this.actor].isBanker() ? 24000 : 16000;
        else if ((fan > 12) && (fan < 17))
            score = this.players[this.actor].isBanker() ? 36000 : 24000;
        else if (fan > 16)
            score = this.players[this.actor].isBanker() ? 48000 : 32000;
        else {
            // Below 6 the score doubles with each fan; 3 fan is 8 * 240 = 1920 for a non-banker,
            // and 5 fan is 32 * 360 = 11520 for the banker.
            score = power(2, fan) * (this.players[this.actor].isBanker() ? 360 : 240);
        }
        return score;
    }

    private void drawScore(Graphics g)
    {
        // The score is computed again from the same fanCount, so it matches what showResult
        // applied; the totals shown already include it.
        int score = score();
        for (byte pi = 0; pi < this.players.length; pi++) {
            DrawUtil.drawImage(g, this.players[pi].isHuman() ? this.humanImg : this.handImg, Layout.scoreX[this.players[pi].seat()],
                    Layout.scoreY[this.players[pi].seat()] + (this.players[this.actor].isHuman() ? 0 : 0));

            DrawUtil.drawString(g, (this.actor == pi ? "+" : "-") + score, Layout.scoreX[this.players[pi].seat()] + 22,
                    Layout.scoreY[this.players[pi].seat()] + 5 + (this.players[this.actor].isHuman() ? 0 : 0));

            DrawUtil.drawString(g, "" + this.players[pi].getPoints(), Layout.scoreX[this.players[pi].seat()] + 22,
                    Layout.scoreY[this.players[pi].seat()] + 20 + (this.players[this.actor].isHuman() ? 0 : 0));
        }
    }

    private int power(int base, int exponent)
    {
        // Multiplies recursively until the exponent reaches 0; power(2, 3) returns 8.
        return exponent == 0 ? 1 : power(base, exponent - 1) * base;
    }

    private void drawBonusTiles(Graphics g)
    {
        Vector tiles = this.wall.bonusTiles(this.players[this.actor].isReady());
        // Bonus tiles are spaced 10 pixels apart. The text after them reads as tile count times
        // baseFan plus fanCount: with 2 tiles, "X" sits at +22, baseFan at +30, "+" at +40 and the
        // extra fan at +50.
        for (byte i = 0; i < tiles.size(); i++) {
            DrawUtil.drawImage(g, flatTile(((Byte) tiles.elementAt(i))
                    .byteValue()), Layout.bonusX[this.players[this.actor].seat()] + i * 10,
                    Layout.bonusY[this.players[this.actor].seat()]);
        }

        g.setColor(0, 0, 0);
        DrawUtil.drawString(g, "X", Layout.bonusX[this.players[this.actor].seat()]
                + tiles.size() * 10 + 2, 2 + Layout.bonusY[this.players[this.actor].seat()]);

        DrawUtil.drawString(g, "" + this.players[this.actor].baseFan(),
                Layout.bonusX[this.players[this.actor].seat()] + (tiles.size() + 1) * 10,
                2 + Layout.bonusY[this.players[this.actor].seat()]);

        DrawUtil.drawString(g, "+", Layout.bonusX[this.players[this.actor].seat()]
                + (tiles.size() + 1) * 10 + 10, 2 + Layout.bonusY[this.players[this.actor].seat()]);

        DrawUtil.drawString(g, "X" + this.fanCount, Layout.bonusX[this.players[this.actor].seat()]
                + (tiles.size() + 1) * 10 + 20, 2 + Layout.bonusY[this.players[this.actor].seat()]);
    }

    private void drawWinnerHand(Graphics g)
    {
        // The winner's hand is drawn flat on the result screen.
        for (byte i = 0; i < this.players[this.actor].handSize(); i++)
            DrawUtil.drawImage(g, flatTile(this.players[this.actor].handTile(i)), Layout.handX[this.players[this.actor].seat()]
                    + direction(this.players[this.actor].seat()) * i * 9, Layout.handY[this.players[this.actor].seat()]);
    }

    private void drawWallRevealed(Graphics g)
    {
        byte kongs = this.wall.kongCount();
        // Shows the 14 tiles at the end of the wall as two rows of 7; the first row uses tile
        // indexes 135, 133 and so on down, the second 134, 132 and so on. A position is skipped
        // once a kong has used it. Positions 2 to 2+kongs are face up, and 9 to 9+kongs only for a
        // ready winner. With no kongs, position 2 shows tileAt(131), and position 9 shows
        // tileAt(130) if the winner was ready.
        for (byte i = 0; i < 14; i++)
            if ((kongs <= 0) || (kongs / 2 + (kongs % 2 == 1 ? 7 : -1) != i))
                DrawUtil.drawImage(g, ((((i >= 2) && ((i <= 2 + kongs) || (i >= 9))) && (i <= 9 + kongs))
                        && ((i <= 8) || (i >= 10 + kongs) || this.players[this.actor].isReady())) ? flatTile(this.wall.tileAt(i >= 7 ? (short) (134 - (i - 7) * 2)
                        : (short) (135 - i * 2))) : flatBack(), 46 + i % 7 * 9, 68 + (((i < 2) || ((i > 2 + kongs) && (i < 9)) || (i > 9 + kongs)) ? i / 7 * -5 : i >= 7 ? 5 : -10));
    }

    private void drawHandsWinnerOpen(Graphics g)
    {
        // The winner's tiles lie flat and face up; the loser's are drawn as in play.
        for (byte pi = 0; pi < this.players.length; pi++)
            for (byte i = 0; i < this.players[pi].handSize(); i++)
                DrawUtil.drawImage(g, pi != this.actor ? this.players[pi]
                        .isHuman() ? standingTile(this.players[pi].handTile(i)) : standingBack() : flatTile(this.players[pi]
                        .handTile(i)), Layout.handX[this.players[pi].seat()] + direction(this.players[pi].seat()) * i
                        * 9, Layout.handY[this.players[pi].seat()]);
    }

    private void drawHandsOpen(Graphics g)
    {
        // In a draw game both hands are laid flat and face up.
        for (byte pi = 0; pi < this.players.length; pi++)
            for (byte i = 0; i < this.players[pi].handSize(); i++)
                DrawUtil.drawImage(g, flatTile(this.players[pi].handTile(i)), Layout.handX[this.players[pi].seat()] + direction(this.players[pi].seat()) * i * 9, Layout.handY[this.players[pi].seat()]);
    }

    private void drawReadyMarks(Graphics g)
    {
        // The mark appears while a player is choosing as well as once the player is ready.
        for (byte i = 0; i < this.players.length; i++)
            if ((this.players[i].isReady()) || (this.players[i].isChoosingReady()))
                DrawUtil.drawImage(g, this.tenImg, Layout.readyX[this.players[i].seat()],
                        Layout.readyY[this.players[i].seat()]);
    }

    private void drawPortraits(Graphics g, int handheldActive, int humanActive)
    {
        // A value of 1 fills red, anything else yellow, behind each 24x28 portrait.
        if (handheldActive == 1)
            g.setColor(16711680);
        else
            g.setColor(16776960);
        g.fillRect(0, 27, 24, 28);
        if (humanActive == 1)
            g.setColor(16711680);
        else
            g.setColor(16776960);
        g.fillRect(104, 75, 24, 28);
        DrawUtil.drawImage(g, this.handImg, 0, 27);
        DrawUtil.drawImage(g, this.humanImg, 104, 75);
    }

    private void drawDiscards(Graphics g) {
        for (byte pi = 0; pi < this.players.length; pi++)
            for (byte i = 0; i < this.players[pi].discardCount(); i++) {
                // The tile and its position both come from slot, so reversing the order for a
                // non-human player only changes which overlapping tile is drawn last. Discards go
                // in rows of 10, so slot 13 for seat 0 lands at discardX + 27, discardY + 12.
                byte slot = this.players[pi].isHuman() ? i : (byte) (this.players[pi].discardCount() - i - 1);
                DrawUtil.drawImage(g, flatTile(this.players[pi].discardAt(slot)),
                        Layout.discardX[this.players[pi].seat()] + direction(this.players[pi].seat()) * (slot % 10) * 9,
                        Layout.discardY[this.players[pi].seat()] + direction(this.players[pi].seat()) * (slot / 10) * 12);
            }
    }

    private void drawCup(Graphics g)
    {
        // On screen 20 the cup marks the player who can win on the discard; on the other screens
        // it marks the current player.
        byte pi = this.screenState != 20 ? currentSeat() : otherSeat();
        byte seat = this.players[pi].seat();
        DrawUtil.drawImage(g, this.cupImgs[this.frame],
                Layout.handX[seat] + direction(seat) * this.players[pi]
                .handSize() * 9 + 2, Layout.handY[seat] + 1);
    }

    private void drawOpponentArrow(Graphics g)
    {
        byte seat = this.players[otherSeat()].seat();
        // The arrow goes just past the hand of the player who may claim the discard.
        DrawUtil.drawImage(g, this.claimImgs[this.frame],
                Layout.handX[seat] + direction(seat) * this.players[otherSeat()]
                .handSize() * 9 + 4, Layout.handY[seat] + 2);
    }

    private void drawOwnArrow(Graphics g)
    {
        byte seat = this.players[currentSeat()].seat();
        // The arrow goes just past the current player's hand while a kong is on offer.
        DrawUtil.drawImage(g, this.claimImgs[this.frame],
                Layout.handX[seat] + direction(seat) * this.players[currentSeat()]
                .handSize() * 9 + 4, Layout.handY[seat] + 2);
    }

    private void drawNewTile(Graphics g)
    {
        byte seat = this.players[currentSeat()].seat();
        // The drawn tile sits 1 pixel past the hand. It is raised 2 pixels when the cursor index
        // equals handSize, which means the cursor is on that tile, and it is face up only for the
        // human.
        DrawUtil.drawImage(g,
                this.players[currentSeat()].isHuman() ? standingTile(this.players[currentSeat()].newTile()) : standingBack(),
                Layout.handX[seat] + direction(seat) * this.players[currentSeat()].handSize() * 9
                + direction(this.players[currentSeat()].seat()) * 1,
                Layout.handY[seat] - (this.players[currentSeat()].cursorIndex() != this.players[currentSeat()].handSize() ? 0 : 2));
    }

    private byte currentSeat()
    {
        // The index into players that acts now; see otherSeat.
        return (byte) (this.turnCount % 2);
    }

    private void drawHands(Graphics g) {
        for (byte pi = 0; pi < this.players.length; pi++)
            for (byte i = 0; i < this.players[pi].handSize(); i++) {
                byte seat = this.players[pi].seat();
                // The cursor tile is raised 2 pixels only while isCursorShown is true; only the
                // human's hand is face up.
                DrawUtil.drawImage(g, this.players[pi].isHuman() ? standingTile(this.players[pi].handTile(i)) : standingBack(),
                        Layout.handX[seat] + direction(seat) * i * 9, Layout.handY[seat]
                        - ((this.players[pi].isCursorShown()) && (i == this.players[pi].cursorIndex()) ? 2 : 0));
            }
    }

    private Image standingBack()
    {
        // Tile code 38 in the standing style draws a tile back.
        return tileImage((byte) 1, (byte) 38);
    }

    private byte direction(byte seat) {
        // Seat 0 lays tiles to the right; any other seat lays them to the left.
        return (byte) (seat != 0 ? -1 : 1);
    }

    private Image standingTile(byte tile)
    {
        return tileImage((byte) 1, tile);
    }

    public final void drawNumber(Graphics g, Image digits, String text, int x, int y, int digitWidth, int spacing) {
        // The clip is saved so that it can be put back after each digit has been clipped.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int i = 0; i < text.length(); i++) {
            Object ch = text.substring(i, i + 1);
            int cellX = i * (digitWidth + spacing) + x;
            // a one-character string hashes to its character code; '*' uses the glyph after '9'
            int glyph;
            if (ch.hashCode() == 42)
                glyph = 58;
            else
                glyph = ch.hashCode();
            glyph -= 48;
            // Clipping to one cell and shifting the strip left by glyph * digitWidth leaves only
            // that glyph visible. For "3" at width 6 the strip starts at cellX - 18.
            g.setClip(cellX, y, digitWidth,
                    digits.getHeight());
            DrawUtil.drawImage(g, digits,
                    cellX - glyph * digitWidth, y);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    private void drawTableInfo(Graphics g) {
        for (byte pi = 0; pi < this.players.length; pi++) {
            String points = "" + this.players[pi].getPoints();
            // Totals are right-aligned in 7-pixel steps, so "12000" (5 digits) starts at x 27. The
            // human's total is drawn at y 65 and the other player's at y 57.
            drawNumber(g, this.numImg, points, 20 + (6 - points.length()) * 7,
                    this.players[pi].isHuman() ? 65 : 57, 6, 1);
        }

        byte kongs = this.wall.kongCount();
        // Shows the 14 wall-end positions as 7 columns in two rows. Each kong hides one more, in
        // the order 7, 0, 8, 1 and so on. Positions 9 to 9+kongs are face up from tileAt(131)
        // downward; with one kong, position 7 is hidden and positions 9 and 10 show tileAt(131)
        // and tileAt(129).
        for (byte i = 0; i < 14; i++)
            if ((kongs <= 0)
                    || ((i - (i >= 7 ? 7 : 0)) * 2
                    + (i >= 7 ? 1 : 2) > kongs))
                DrawUtil.drawImage(g, (i >= 9) && (i <= 9 + kongs) ? flatTile(this.wall
                                .tileAt((short) (135 - (i - 7) * 2))) : flatBack(), 63 + i % 7 * 9,
                        58 + i / 7 * -4);
    }

    private Image flatBack()
    {
        return tileImage((byte) 0, (byte) 38);
    }

    private Image flatTile(byte tile)
    {
        return tileImage((byte) 0, tile);
    }

    /** Cuts a 9x14 tile out of the tile sheet and caches it by style and tile. */
    private Image tileImage(byte style, byte tile)
    {
        // Keys join style and tile, for example "138" for the standing back.
        String key = "" + style + tile;
        Image image = (Image) imageCache.get(key);
        if (image == null)
        {
            image = Image.createImage(9, 14);
            // The units digit of the tile code selects a 9-pixel column and the tens digit a
            // 14-pixel row; the flat style, 0, sits 56 pixels lower. Tile 23, flat style, is cut
            // from (18, 84).
            DrawUtil.drawImage(image.getGraphics(), this.tilesImg,
                    ((tile % 10) - 1) * -9, tile / 10 * -14 - (1 - style) * 56);

            this.imageCache.put(key, image);
        }
        return image;
    }

    private void loadResources()
    {
        this.screenState = 50;
        System.gc();
        // Steps without a load only advance the bar. tilesImg must be loaded before any tileImage
        // call, and it is loaded at step 4.
        switch (this.loadStep) {
            case 0:
                repaint();
                this.loadStep = 1;
                break;
            case 1:
                repaint();
                this.loadStep = 2;
                break;
            case 2:
                repaint();
                this.loadStep = 3;
                break;
            case 3:
                repaint();
                this.loadStep = 4;
                break;
            case 4:
                repaint();
                this.drawImg = DrawUtil.loadImage("/imgs/draw.png");
                this.tenImg = DrawUtil.loadImage("/imgs/ten.png");
                this.tilesImg = DrawUtil.loadImage("/imgs/tiles.png");
                this.loadStep = 5;
                break;
            case 5:
                repaint();
                this.loadStep = 6;
                break;
            case 6:
                repaint();
                this.numImg = DrawUtil.loadImage("/imgs/num.png");
                this.loadStep = 7;
                break;
            case 7:
                repaint();
                this.chiX = DrawUtil.loadImage("/imgs/chix.png");
                this.chi = DrawUtil.loadImage("/imgs/chi.png");
                this.loadStep = 8;
                break;
            case 8:
                repaint();
                this.pengX = DrawUtil.loadImage("/imgs/pengx.png");
                this.peng = DrawUtil.loadImage("/imgs/peng.png");
                this.loadStep = 9;
                break;
            case 9:
                repaint();
                this.gangX = DrawUtil.loadImage("/imgs/gangx.png");
                this.gang = DrawUtil.loadImage("/imgs/gang.png");
                this.loadStep = 10;
                break;
            case 10:
                // Step 10 resets loadStep so that a later load starts again from 0, and sets
                // gameState 0 to begin the deal.
                this.loadStep = 0;
                this.gameState = 0;
        }
    }

    private void showHelp()
    {
        Form helpForm = new Form("麻将三国麻将2");
        helpForm.append("选取角色画面时：\n数字键2：将选择框向上移动\n数字键4：将选择框向左移动\n数字键6：将选择框向右移动\n数字键8：将选择框向下移动\n数字键5：确定选取\n\n比赛开始后：\n数字键4：向左选取麻将牌\n数字键6：向右选取麻将牌\n数字键2：当可以吃、碰、杠时，进入「吃碰杠模式」\n数字键8：从「吃碰杠模式」中离开\n数字键5：确定");

        // The listener puts the canvas back on display.
        helpForm.addCommand(new Command("返回", Command.BACK, 0));
        helpForm.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable displayable) {
                Display.getDisplay(midlet).setCurrent(MahjongCanvas.this);
                MahjongCanvas.this.repaint();
            }
        });
        // The game loop keeps running behind the form; only the pause flag holds it.
        Display.getDisplay(this.midlet).setCurrent(helpForm);
    }


}
