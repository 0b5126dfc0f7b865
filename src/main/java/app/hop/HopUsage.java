/*
 * Lists the stages at which hops are added, each with an id and a position in a localized label
 * array, and converts between those numbers, constants and display text.
 */
package app.hop;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum HopUsage {
	/**
	 * Declaration order matches pos here, so fromPos(4) gives DRY_HOP, and id and pos stay equal
	 * for each constant.
	 */
	MASH( 0, 0 ), FIRST_WORT( 1, 1 ), BOIL( 2, 2 ), HOPSTAND( 3, 3 ), DRY_HOP( 4, 4 ), KEGGING( 5, 5 ), BOTTLING( 6, 6 );
	private final int id, pos;
	private static Map mapID = new HashMap(), mapPos = new HashMap();
	private static String[] spinItems = MyApp.appContext.getResources().getStringArray( R.array.HOP_USAGE );

	static {
		HopUsage [] values = values();
		for ( int i = 0; i < values.length ; i++) {
			HopUsage hc = values[i];
			mapID.put(hc.id, hc);
			mapPos.put(hc.pos, hc);
		}
	}

	HopUsage(final int pos, final int id) {
		this.id = id;
		this.pos = pos;
	}

	public static HopUsage fromId( final int id ) {
		return (HopUsage)mapID.get( id );
	}

	public static HopUsage fromPos( final int pos ) {
		return (HopUsage)mapPos.get( pos );
	}

	@Override
	public String toString() {
		return spinItems[pos];
	}

	public static String[] getSpinItems() {
		return spinItems;
	}

	public int getId() {
		return id;
	}

	public int getPos() {
		return pos;
	}
}
