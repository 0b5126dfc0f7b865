/*
 * Names hop storage conditions and lets a selected list position map back to a constant whose
 * label comes from the HOP_STORAGE resource array.
 */
package app.hop;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum HopStorage {
	NOTSEALED( 0, 0 ), SEALEDOXYGEN( 1, 1 ), VACUUM( 2, 2 );
	private final int id, pos;
	private static Map mapID = new HashMap(), mapPos = new HashMap();
	private static String[] spinItems = MyApp.appContext.getResources().getStringArray( R.array.HOP_STORAGE );

	static {
		HopStorage [] values = values();
		for ( int i = 0; i < values.length ; i++) {
			HopStorage hs = values[i];
			mapID.put(hs.id, hs);
			mapPos.put(hs.pos, hs);
		}
	}

	HopStorage(final int pos, final int id) {
		this.id = id;
		this.pos = pos;
	}

	/**
	 * Gives null for any pos other than 0, 1 or 2; the lookup relies on the static block having
	 * filled mapPos.
	 */
	public static HopStorage fromPos( final int pos ) {
		return (HopStorage)mapPos.get( pos );
	}

	@Override
	public String toString() {
		return spinItems[pos];
	}

	public static String[] getSpinItems() {
		return spinItems;
	}
}
