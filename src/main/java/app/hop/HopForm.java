/*
 * Links each hop form to an id and a position in a localized label array; two maps built at load
 * resolve either number back to a constant.
 */
package app.hop;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum HopForm {
	PELLETE( 0, 0 ), WHOLE( 1, 1 ), PLUG( 2, 2 ), EXTRACT( 3, 3 ), CRYO( 4, 4 ), FRESH( 5, 5 );
	private final int id, pos;
	private static Map mapID = new HashMap(), mapPos = new HashMap();
	private static String[] spinItems = MyApp.appContext.getResources().getStringArray( R.array.HOP_FORM );

	static {
		HopForm [] values = values();
		for ( int i = 0; i < values.length ; i++) {
			HopForm hc = values[i];
			mapID.put(hc.id, hc);
			mapPos.put(hc.pos, hc);
		}
	}

	/**
	 * Parameter order is pos first, then id, the reverse of the field declaration.
	 */
	HopForm(final int pos, final int id) {
		this.id = id;
		this.pos = pos;
	}

	public static HopForm fromId( final int id ) {
		return (HopForm)mapID.get( id );
	}

	public static HopForm fromPos( final int pos ) {
		return (HopForm)mapPos.get( pos );
	}

	@Override
	public String toString() {
		return spinItems[pos];
	}

	/**
	 * Hands out the cached array itself, so writing into it changes what toString returns.
	 */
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
