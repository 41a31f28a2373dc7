/*
 * Holds one seat's tiles and rules: the hand array with a separate new tile, the discard row, the
 * melds, and the current list of claim or kong options. The match calls drawTile or canWinOn to
 * test for a win, canClaim or canKong to fill the options, applyClaim on the chosen Cell, and
 * discardSelected to end a turn; the computer picks its discard with chooseDiscard and
 * targetIndex. Win tests count tiles by code and search recursively for a pair and sets, writing
 * each split into shared set fields that matches reads. The pattern checks use the winTile set by
 * the last drawTile or canWinOn.
 */
package com.taltanix;

import java.util.Vector;

/**
 * One seat of the match: seat 0 is the human at the bottom, seat 1 the handheld at the top. Tiles
 * are codes: suits 1-9, 11-19 and 21-29, winds 31-34, dragons 35-37. The hand is kept sorted; a
 * drawn tile stands apart as the new tile until a discard, and a chow or pung claim sets one hand
 * tile apart the same way. Melds and claim options are Cells (see shared/match-contract.md).
 */
public final class Player {
	/** Shapes looked for in the winning hand; a tile code of 31 or more asks for its pung. */
	private static final int ANY = 0, ALL_CHOWS = 1, ALL_PUNGS = 2, STRAIGHT = 3, CONCEALED_PUNGS = 4,
			SMALL_DRAGONS = 5, BIG_DRAGONS = 6, OUTSIDE = 7;

	private byte seat;
	/**
	 * reset leaves points alone, so the score carries from round to round.
	 */
	private int points = 2500;
	private boolean banker;

	/**
	 * handCount slots are in use. They are kept ascending by insert and sortHand, but not by
	 * addTile.
	 */
	private byte[] hand = new byte[14];
	private int handCount;
	/**
	 * The tile drawn this turn, outside hand; cursor value handCount points at it.
	 */
	private byte newTile;
	/**
	 * cursor is the human's choice and target the computer's pick from chooseDiscard; both index
	 * the hand, with handCount meaning the new tile.
	 */
	private int cursor, target;
	private boolean cursorShown;

	private byte[] discards = new byte[64];
	private int discardCount;
	private Vector melds = new Vector();
	/**
	 * Claim or kong Cells with option as the current index, both rebuilt by canClaim and canKong.
	 */
	private Vector options = new Vector();
	private int option;

	private boolean choosingReady, ready;
	/** The tile the hand is tested with, and whether it was drawn (else it is a discard). */
	private byte winTile;
	private boolean selfDrawn;
	/** afterKong: a kong was made, so the next draw is its replacement (kongDraw). */
	private boolean afterKong, kongDraw;
	/** The other seat's discards still on the table, counted as canWinOn sees them. */
	private int seen;
	private Vector bonus = new Vector();

	/** While a shape is built: its sets (lowest tile, chow or not, melded or not) and pair. */
	private byte[] setTile = new byte[4];
	private boolean[] setChow = new boolean[4], setOpen = new boolean[4];
	private int setCount;
	private byte pair;

	public Player(byte seat) {
		this.seat = seat;
		this.banker = seat == 0;
	}

	public final byte seat() {
		return seat;
	}

	public final boolean isHuman() {
		return seat == 0;
	}

	public final int getPoints() {
		return points;
	}

	public final void setPoints(int points) {
		this.points = points;
	}

	public final void addPoints(int points) {
		this.points += points;
	}

	public final boolean isBanker() {
		return banker;
	}

	public final void setBanker(boolean banker) {
		this.banker = banker;
	}

	/**
	 * A new round: hand, melds, discards, options and ready state cleared; seat, points and banker
	 * kept.
	 */
	public final void reset() {
		handCount = 0;
		discardCount = 0;
		melds.removeAllElements();
		options.removeAllElements();
		option = 0;
		cursorShown = choosingReady = ready = afterKong = kongDraw = false;
		seen = 0;
	}

	/**
	 * Appends at handCount without keeping order, so sortHand must follow once the deal is
	 * complete.
	 */
	public final void addTile(byte tile) {
		hand[handCount++] = tile;
	}

	public final void receiveTiles(byte[] tiles) {
		for (int i = 0; i < tiles.length; i++) {
			addTile(tiles[i]);
		}
	}

	public final void sortHand() {
		// Re-inserts each tile in turn. At step i, insert only writes slots up to i, and hand[i]
		// has already been read, so the array sorts in place. Example: 5, 2, 7 becomes 2, 5 and
		// then 2, 5, 7.
		int n = handCount;
		handCount = 0;
		for (int i = 0; i < n; i++) {
			insert(hand[i]);
		}
	}

	/** Puts the tile into the sorted hand. */
	private void insert(byte tile) {
		// Shifts larger tiles one place right from the end and drops the tile into the gap; equal
		// tiles stay in front of it.
		int i = handCount++;
		for (; i > 0 && hand[i - 1] > tile; i--) {
			hand[i] = hand[i - 1];
		}
		hand[i] = tile;
	}

	/**
	 * Closes the gap by shifting the later tiles left, which keeps the order.
	 */
	private void removeAt(int i) {
		handCount--;
		for (; i < handCount; i++) {
			hand[i] = hand[i + 1];
		}
	}

	private void remove(byte tile, int copies) {
		// Removes one copy at a time by its first index, and copies 0 removes nothing. The caller
		// must know the copies are in the hand.
		for (; copies > 0; copies--) {
			removeAt(indexOfTile(tile));
		}
	}

	/** Tiles in the hand, the new tile not counted. */
	public final int handSize() {
		return handCount;
	}

	public final byte handTile(int i) {
		return hand[i];
	}

	/** The first index of the tile in the hand, or -1. */
	public final int indexOfTile(byte tile) {
		for (int i = 0; i < handCount; i++) {
			if (hand[i] == tile) {
				return i;
			}
		}
		return -1;
	}

	public final byte newTile() {
		return newTile;
	}

	/**
	 * Takes the tile as the new tile with the cursor on it; true when it completes the hand.
	 */
	public final boolean drawTile(byte tile) {
		// Setting cursor to handCount selects the new tile.
		newTile = tile;
		cursor = handCount;
		cursorShown = true;
		// kongDraw takes over afterKong so isKongWin knows that this draw replaced a kong, and
		// afterKong is cleared for later draws.
		kongDraw = afterKong;
		afterKong = false;
		winTile = tile;
		selfDrawn = true;
		return isWinning(winCounts());
	}

	/**
	 * Whether the hand wins on the other seat's discard; the tile is kept as the winning tile.
	 */
	public final boolean canWinOn(byte tile) {
		// seen counts each discard offered; applyClaim takes one back for a claimed tile, and
		// isLastTileWin compares seen with 20.
		seen++;
		winTile = tile;
		selfDrawn = false;
		return isWinning(winCounts());
	}

	public final int cursorIndex() {
		return cursor;
	}

	/** The cursor runs over the hand and the new tile (index handSize), wrapping round. */
	public final void moveCursorLeft() {
		// With 13 tiles, LEFT from 0 goes to 13, the new tile, and RIGHT from 13 goes to 0.
		cursor = cursor <= 0 ? handCount : cursor - 1;
	}

	public final void moveCursorRight() {
		cursor = cursor >= handCount ? 0 : cursor + 1;
	}

	/** Shown while this player has to discard. */
	public final boolean isCursorShown() {
		return cursorShown;
	}

	/**
	 * The computer's pick: the discard that leaves the most waiting tiles, and among equals the
	 * tile with the fewest neighbours (same tile, or a suit tile one or two away).
	 */
	public final void chooseDiscard() {
		int best = Integer.MIN_VALUE;
		// Index handCount stands for the new tile, so every tile held is a candidate.
		for (int i = 0; i <= handCount; i++) {
			byte tile = i == handCount ? newTile : hand[i];
			int[] rest = counts();
			// rest is the hand with the new tile added and the candidate taken out, so each
			// candidate is judged on the 13 tiles it would leave.
			rest[newTile]++;
			rest[tile]--;
			// The score is 100 per wait, minus 4 per remaining copy of the tile and, for suit
			// tiles, 2 per tile one step away and 1 per tile two steps away in the same suit.
			// Example: a lone 21 beside a 22 and a 23 with no waits scores -3.
			int score = waits(rest) * 100;
			for (int k = 1; k < 38; k++) {
				int distance = Math.abs(k - tile);
				if (distance == 0) {
					score -= 4 * rest[k];
				} else if (tile < 30 && k / 10 == tile / 10 && distance < 3) {
					score -= (3 - distance) * rest[k];
				}
			}
			// A strict comparison keeps the earliest index among equal scores.
			if (score > best) {
				best = score;
				target = i;
			}
		}
	}

	public final int targetIndex() {
		return target;
	}

	/**
	 * Discards the tile under the cursor. When it is not the new tile, the new tile joins the hand.
	 */
	public final void discardSelected() {
		byte tile = newTile;
		// Example: cursor 4 in a 13-tile hand removes hand[4] and inserts the new tile in order,
		// keeping 13 tiles; cursor 13 throws the new tile and leaves the hand unchanged.
		if (cursor < handCount) {
			tile = hand[cursor];
			removeAt(cursor);
			insert(newTile);
		}
		discards[discardCount++] = tile;
		cursorShown = false;
	}

	public final byte lastDiscard() {
		// Requires at least one discard.
		return discards[discardCount - 1];
	}

	/** The last discard was claimed by the other seat. */
	public final void removeLastDiscard() {
		// Only the count drops; the tile stays in the array until the next discard overwrites it.
		discardCount--;
	}

	public final int discardCount() {
		return discardCount;
	}

	public final byte discardAt(int i) {
		return discards[i];
	}

	public final void startChoosingReady() {
		choosingReady = true;
	}

	public final boolean isChoosingReady() {
		return choosingReady;
	}

	public final void stopChoosingReady() {
		choosingReady = false;
	}

	/** After a discard: whether some tile would complete the hand. */
	public final boolean isWaiting() {
		// Reads hand only, so it is meaningful once discardSelected has merged the new tile in.
		return waits(counts()) > 0;
	}

	public final void declareReady() {
		ready = true;
	}

	public final boolean isReady() {
		return ready;
	}

	/**
	 * Lists the claims on the other seat's discard: chows (4, 5, 6) on a suit tile, pung (7) and
	 * kong (9). The first option becomes the current one.
	 */
	public final boolean canClaim(byte tile) {
		options.removeAllElements();
		option = 0;
		// c counts the hand without the discard.
		int[] c = counts();
		// The chow type gives the claimed tile's place in the run: 4 lowest, 5 middle, 6 highest.
		// Example with 15: 4 needs 16 and 17, 5 needs 14 and 16, 6 needs 13 and 14. The digit
		// bounds keep the run inside the suit, so a 9 allows only 6 and a 1 only 4.
		int digit = tile % 10;
		if (tile < 30) {
			addOption(4, tile, digit <= 7 && c[tile + 1] > 0 && c[tile + 2] > 0);
			addOption(5, tile, digit >= 2 && digit <= 8 && c[tile - 1] > 0 && c[tile + 1] > 0);
			addOption(6, tile, digit >= 3 && c[tile - 2] > 0 && c[tile - 1] > 0);
		}
		// A pung needs two copies in hand and a kong three, so with three copies both are listed.
		addOption(7, tile, c[tile] >= 2);
		addOption(9, tile, c[tile] == 3);
		return options.size() > 0;
	}

	/**
	 * Lists the kongs after a draw: 0 three in hand and the new tile, 1 the new tile onto an exposed
	 * pung, 2 four in hand, 3 a hand tile onto an exposed pung.
	 */
	public final boolean canKong() {
		options.removeAllElements();
		option = 0;
		int[] c = counts();
		// Type 0 stores the hand index of the first copy rather than the tile, and applyClaim
		// reads hand[value].
		addOption(0, indexOfTile(newTile), c[newTile] == 3);
		for (int i = 0; i < meldCount(); i++) {
			addOption(1, i, meldAt(i).getType() == 7 && meldAt(i).getValue() == newTile);
		}
		for (int i = 0; i < handCount; i++) {
			// Only the first copy's index is listed, so four equal tiles give one option, not
			// four.
			addOption(2, i, c[hand[i]] == 4 && indexOfTile(hand[i]) == i);
		}
		for (int i = 0; i < meldCount(); i++) {
			// Listed once for each exposed pung whose tile is in the hand.
			addOption(3, i, meldAt(i).getType() == 7 && c[meldAt(i).getValue()] > 0);
		}
		return options.size() > 0;
	}

	private void addOption(int type, int value, boolean possible) {
		if (possible) {
			options.addElement(new Cell((byte) type, (byte) value));
		}
	}

	public final Cell currentClaim() {
		// Fails when no options are listed, so callers check the result of canClaim or canKong
		// first.
		return (Cell) options.elementAt(option);
	}

	public final int claimOptionCount() {
		return options.size();
	}

	public final void nextClaimOption() {
		option = (option + 1) % options.size();
	}

	public final void prevClaimOption() {
		// size is added before subtracting so the result stays non-negative: with 5 options, 0
		// goes to 4, and nextClaimOption takes 4 back to 0.
		option = (option + options.size() - 1) % options.size();
	}

	/**
	 * Turns a claim or kong option into a meld. A kong is followed by its replacement draw; after a
	 * chow or pung the last hand tile stands apart as the new tile, to be discarded without a draw.
	 */
	public final void applyClaim(Cell claim) {
		byte type = claim.getType();
		byte value = claim.getValue();
		// For types 0 and 2 the value is a hand index, so the tile is read before any removal
		// shifts the hand. Types 1 and 3 carry a meld index, and the other types carry the claimed
		// tile.
		byte tile = type == 0 || type == 2 ? hand[value] : value;
		switch (type) {
		case 0:
			// Three copies leave the hand and the fourth is the new tile, so nothing is inserted;
			// type 8 is the concealed kong.
			remove(tile, 3);
			melds.addElement(new Cell((byte) 8, tile));
			break;
		case 2:
			// Four copies leave the hand, and the new tile joins it in order.
			remove(tile, 4);
			insert(newTile);
			melds.addElement(new Cell((byte) 8, tile));
			break;
		case 3:
			// The hand's copy of the pung tile leaves, and the new tile takes its place.
			remove(meldAt(value).getValue(), 1);
			insert(newTile);
			// fall through: the pung becomes an exposed kong
		case 1:
			// In type 1 the new tile itself completes the kong, so only the meld changes type.
			meldAt(value).setType((byte) 9);
			break;
		default:
			// chows use the two run tiles around the claimed one, pungs and kongs its copies
			byte low = (byte) (value - (type - 4));
			for (int i = 0; i < 3 && type < 7; i++) {
				remove((byte) (low + i), low + i == value ? 0 : 1);
			}
			remove(value, type == 7 ? 2 : type == 9 ? 3 : 0);
			melds.addElement(new Cell(type, value));
			// The claimed discard no longer counts as seen.
			seen--;
		}
		// Types 0 to 3 and 9 are kongs and wait for a replacement draw. Otherwise the highest hand
		// tile is lifted out as the new tile, so the hand stays sorted and the next step is a
		// discard. Example: a pung from 13 tiles leaves 10 in hand plus the new tile.
		afterKong = type < 4 || type == 9;
		if (!afterKong) {
			newTile = hand[--handCount];
			cursor = handCount;
			cursorShown = true;
		}
	}

	public final int meldCount() {
		return melds.size();
	}

	public final Cell meldAt(int i) {
		return (Cell) melds.elementAt(i);
	}

	public final void setBonusTiles(Vector tiles) {
		// Keeps the caller's Vector of Byte tiles itself.
		bonus = tiles;
	}

	/** How many tiles of the winning hand, melds included, equal a bonus tile. */
	public final int baseFan() {
		int[] all = allTiles();
		// counted stops a tile listed twice in bonus from adding twice: bonus 5, 5 with three 5s
		// held gives 3, not 6.
		boolean[] counted = new boolean[38];
		int fan = 0;
		for (int i = 0; i < bonus.size(); i++) {
			byte tile = ((Byte) bonus.elementAt(i)).byteValue();
			if (!counted[tile]) {
				counted[tile] = true;
				fan += all[tile];
			}
		}
		return fan;
	}

	// The patterns below are read on the winning hand: hand, melds and the winning tile.

	/** No melds but concealed kongs. */
	public final boolean isConcealed() {
		// Type 8 is the only meld type checked for; an empty meld list counts as concealed.
		for (int i = 0; i < meldCount(); i++) {
			if (meldAt(i).getType() != 8) {
				return false;
			}
		}
		return true;
	}

	public final boolean hasWindPung(byte wind) {
		return hasShape(wind);
	}

	public final boolean isAllChows() {
		return hasShape(ALL_CHOWS);
	}

	/** No 1, 9 or honour. */
	public final boolean isAllSimples() {
		int[] all = allTiles();
		for (int k = 1; k < 38; k++) {
			if (all[k] > 0 && isTerminalOrHonour(k)) {
				return false;
			}
		}
		return true;
	}

	public final boolean hasDragonPung() {
		return hasShape(35) || hasShape(36) || hasShape(37);
	}

	public final boolean isNoHonors() {
		return (suits() & 8) == 0;
	}

	/** Won on the last draw or discard before the draw game, which comes at 20 discards. */
	public final boolean isLastTileWin() {
		// On a self-draw it compares seen, the other seat's discards, with 20; on a discard win it
		// compares this seat's own discardCount with 20.
		return selfDrawn ? seen == 20 : discardCount == 20;
	}

	/** Won on a kong's replacement tile. */
	public final boolean isKongWin() {
		return selfDrawn && kongDraw;
	}

	/** 1-9 of one suit as three chows. */
	public final boolean hasPureStraight() {
		return hasShape(STRAIGHT);
	}

	/** The hand without the winning tile waited on that tile alone. */
	public final boolean isSingleWait() {
		// counts leaves out winTile, so this tests the hand as it was before the winning tile.
		return waits(counts()) == 1;
	}

	public final boolean isAllPungs() {
		return hasShape(ALL_PUNGS);
	}

	/** One suit and honours. */
	public final boolean isHalfFlush() {
		int suits = suits();
		// The honour bit 8 plus exactly one suit bit gives 9, 10 or 12.
		return (suits & 8) != 0 && (suits == 9 || suits == 10 || suits == 12);
	}

	public final boolean isSevenPairs() {
		// allPairs wants every count even and no melds, so four of a kind counts as two pairs.
		return allPairs(winCounts());
	}

	/** Three pungs or kongs not claimed from a discard. */
	public final boolean hasConcealedPungs() {
		return hasShape(CONCEALED_PUNGS);
	}

	/** Pungs of two dragons and a pair of the third. */
	public final boolean isSmallDragons() {
		return hasShape(SMALL_DRAGONS);
	}

	/** Every set and the pair hold a 1, a 9 or an honour. */
	public final boolean isOutsideHand() {
		return hasShape(OUTSIDE);
	}

	/** One suit, no honours. */
	public final boolean isFullFlush() {
		int suits = suits();
		return suits == 1 || suits == 2 || suits == 4;
	}

	public final boolean isBigDragons() {
		return hasShape(BIG_DRAGONS);
	}

	// Counting and shapes.

	private static boolean isTerminalOrHonour(int tile) {
		return tile > 30 || tile % 10 == 1 || tile % 10 == 9;
	}

	/** The hand as counts per tile code. */
	private int[] counts() {
		// Indexed by tile code; codes ending in 0 are never tiles and stay 0.
		int[] c = new int[40];
		for (int i = 0; i < handCount; i++) {
			c[hand[i]]++;
		}
		return c;
	}

	private int[] winCounts() {
		int[] c = counts();
		c[winTile]++;
		return c;
	}

	/** The winning hand with the melds' tiles, four for a kong. */
	private int[] allTiles() {
		int[] all = winCounts();
		for (int i = 0; i < meldCount(); i++) {
			byte type = meldAt(i).getType();
			byte value = meldAt(i).getValue();
			// Example: a type 5 chow on 15 adds 14, 15 and 16, a pung adds three of its tile, and
			// a kong (8 or 9) adds four.
			if (type < 7) {
				for (int k = 0; k < 3; k++) {
					all[value - (type - 4) + k]++;
				}
			} else {
				all[value] += type == 7 ? 3 : 4;
			}
		}
		return all;
	}

	/** Bits of the winning hand's tiles: 1, 2, 4 the three suits, 8 the honours. */
	private int suits() {
		int[] all = allTiles();
		int bits = 0;
		for (int k = 1; k < 38; k++) {
			if (all[k] > 0) {
				// k / 10 is 0, 1 or 2 for the suits and 3 for honours. Example: a 3, a 13 and a 31
				// give 1 | 2 | 8 = 11.
				bits |= 1 << (k / 10);
			}
		}
		return bits;
	}

	/** How many tile kinds, not all four already held, would complete the hand. */
	private int waits(int[] c) {
		int n = 0;
		for (int k = 1; k < 38; k++) {
			// Skips codes ending in 0 and kinds whose four copies are all held. c is restored
			// after each trial, so the caller's array comes back unchanged.
			if (k % 10 != 0 && c[k] < 4) {
				c[k]++;
				if (isWinning(c)) {
					n++;
				}
				c[k]--;
			}
		}
		return n;
	}

	/** Four sets and a pair, or seven pairs. */
	private boolean isWinning(int[] c) {
		return findShape(c, ANY) || allPairs(c);
	}

	private boolean allPairs(int[] c) {
		for (int k = 1; k < 38; k++) {
			if (c[k] % 2 != 0) {
				return false;
			}
		}
		return meldCount() == 0;
	}

	private boolean hasShape(int pattern) {
		return findShape(winCounts(), pattern);
	}

	/**
	 * Tries every split of the counted tiles into a pair and sets, beside the melds, and is true
	 * once one of them has the pattern.
	 */
	private boolean findShape(int[] c, int pattern) {
		setCount = 0;
		// Melds are fixed sets in the first slots, stored as a chow's lowest tile and open unless
		// type 8, so the recursion only adds sets from c.
		for (int i = 0; i < meldCount(); i++) {
			byte type = meldAt(i).getType();
			setTile[i] = (byte) (type < 7 ? meldAt(i).getValue() - (type - 4) : meldAt(i).getValue());
			setChow[i] = type < 7;
			setOpen[i] = type != 8;
			setCount++;
		}
		for (byte k = 1; k < 38; k++) {
			if (c[k] >= 2) {
				// Each candidate pair is taken out, tried and put back, so c ends as it began.
				c[k] -= 2;
				pair = k;
				boolean found = findSets(c, pattern);
				c[k] += 2;
				if (found) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean findSets(int[] c, int pattern) {
		// A set is always built from the lowest remaining tile. That tile can only head a pung or
		// a chow, so no split is missed.
		int k = 1;
		while (k < 38 && c[k] == 0) {
			k++;
		}
		// Every tile is used, so this split is complete and the pattern decides.
		if (k == 38) {
			return matches(pattern);
		}
		// Tiles remaining with four sets already placed cannot form a win.
		if (setCount == 4) {
			return false;
		}
		boolean found = false;
		if (c[k] >= 3) {
			c[k] -= 3;
			found = findSets(c, pattern, k, false);
			c[k] += 3;
		}
		// The chow is tried only if the pung split found nothing. Only suit tiles with digit 7 or
		// lower can start one, so k + 2 stays in the suit.
		if (!found && k < 30 && k % 10 <= 7 && c[k + 1] > 0 && c[k + 2] > 0) {
			c[k]--;
			c[k + 1]--;
			c[k + 2]--;
			found = findSets(c, pattern, k, true);
			c[k]++;
			c[k + 1]++;
			c[k + 2]++;
		}
		return found;
	}

	private boolean findSets(int[] c, int pattern, int low, boolean chow) {
		// Fills the next slot, recurses, and then drops the slot by lowering setCount; slots at or
		// above setCount are never read.
		setTile[setCount] = (byte) low;
		setChow[setCount] = chow;
		// a pung completed by a discard counts as claimed; one the hand held whole stays concealed
		setOpen[setCount] = !chow && !selfDrawn && low == winTile && counts()[winTile] < 3;
		setCount++;
		boolean found = findSets(c, pattern);
		setCount--;
		return found;
	}

	private boolean matches(int pattern) {
		// Reads slots 0 to setCount - 1 of the current split, plus pair.
		int chows = 0, dragonPungs = 0, concealedPungs = 0, outside = 0;
		boolean[] straight = new boolean[30];
		boolean pung = false;
		for (int i = 0; i < setCount; i++) {
			int tile = setTile[i];
			if (setChow[i]) {
				chows++;
				// Indexed by a chow's lowest tile; STRAIGHT needs chows starting at 1, 4 and 7 of
				// one suit.
				straight[tile] = true;
			} else {
				dragonPungs += tile >= 35 ? 1 : 0;
				concealedPungs += setOpen[i] ? 0 : 1;
				pung |= tile == pattern;
			}
			// A chow is outside when it starts at 1 or at 7, since it then ends at 9; a pung is
			// outside when its tile is a terminal or an honour.
			outside += isTerminalOrHonour(tile) || (setChow[i] && tile % 10 == 7) ? 1 : 0;
		}
		switch (pattern) {
		case ANY:
			return true;
		case ALL_CHOWS:
			return chows == setCount;
		case ALL_PUNGS:
			return chows == 0;
		case STRAIGHT:
			for (int s = 0; s < 30; s += 10) {
				if (straight[s + 1] && straight[s + 4] && straight[s + 7]) {
					return true;
				}
			}
			return false;
		case CONCEALED_PUNGS:
			return concealedPungs >= 3;
		case SMALL_DRAGONS:
			// Exactly two dragon pungs and a pair from 35 to 37.
			return dragonPungs == 2 && pair >= 35;
		case BIG_DRAGONS:
			return dragonPungs == 3;
		case OUTSIDE:
			return outside == setCount && isTerminalOrHonour(pair);
		default:
			// Here pattern is a tile code, true when some split holds a pung or kong of it;
			// hasWindPung and hasDragonPung pass codes of 31 and up, clear of the pattern numbers
			// 0 to 7.
			return pung;
		}
	}
}
