package com.taltanix;

/**
 * A meld or a claim option as a byte type and value (see shared/match-contract.md for the types).
 * Only the type can change after construction: an exposed pung becomes a kong.
 */
public final class Cell {	
	private byte type, value;
	
	public Cell(byte b, byte b1) {
		type = b;
		value = b1;
	}
	
	public final byte getType() {		
		return type;
	}
	
	public final byte getValue() {
		return value;
	}
	
	public final void setType(byte b) {
		type = b;
	}
}
