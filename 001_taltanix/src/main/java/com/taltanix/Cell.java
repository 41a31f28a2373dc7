package com.taltanix;

/**
 * A board position as a byte column and row. Only the column can change after construction.
 */
public final class Cell {	
	private byte col, row;
	
	public Cell(byte b, byte b1) {
		col = b;
		row = b1;
	}
	
	public final byte getCol() {		
		return col;
	}
	
	public final byte getRow() {
		return row;
	}
	
	public final void setCol(byte b) {
		col = b;
	}
}
