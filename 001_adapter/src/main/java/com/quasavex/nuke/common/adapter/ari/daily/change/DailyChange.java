/*
 * Daily change kinds as a three-bit set of rate, inventory and restriction, each with a one-letter
 * tag. plus and isContain are union and subset tests on those bits.
 */
package com.quasavex.nuke.common.adapter.ari.daily.change;

import java.util.HashMap;

public enum DailyChange {

	Rate( 'R', "100" ),

	Inventory( 'I', "010" ),

	Restriction( 'C', "001" ),

	RateInventory( 'B', "110" ),

	RateRestriction( 'H', "101" ),

	InventoryRestriction( 'Q', "011" ),

	All( 'A', "111" ),

	None( 'N', "000" );

	private static HashMap<Character, DailyChange> TAG_MAP = new HashMap<Character, DailyChange>();

	private static HashMap<Byte, DailyChange> VALUE_MAP = new HashMap<Byte, DailyChange>();

	static {
		for ( DailyChange dailyChange : DailyChange.values() ) {
			TAG_MAP.put( dailyChange.getTag(), dailyChange );
			VALUE_MAP.put( dailyChange.getValue(), dailyChange );
		}
	}

	private char tag;

	private byte value;

	private DailyChange( char tag, String bitMasks ) {
		this.tag = tag;
		// Parses the mask as binary, e.g. "110" gives 6. The eight masks cover every three-bit
		// value, so plus finds a constant for any non-null argument.
		this.value = Byte.parseByte( bitMasks, 2 );
	}

	public char getTag() {
		return tag;
	}

	public byte getValue() {
		return value;
	}

	public DailyChange plus( DailyChange dailyChange ) {
		return VALUE_MAP.get( (byte)( this.getValue() | dailyChange.getValue() ) );
	}

	public static final DailyChange valueOfTag( char tag ) {
		// An unknown tag gives null.
		return TAG_MAP.get( tag );
	}

	public boolean isContain( DailyChange target ) {
		if ( target == null ) {
			return false;
		}

		// True when target's bits are a subset: RateInventory (6) contains Rate (4) since 6|4 is
		// 6, but None does not, since 0|4 gives Rate.
		return plus( target ).equals( this );
	}

}
