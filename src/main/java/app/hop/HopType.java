/*
 * Describes a hop's role with an id and a label-list position, resolving either number back to a
 * constant through maps built when the enum loads.
 */
package app.hop;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum HopType {
	AROMA( 0, 0 ), BITTERING( 1, 1 ), AROMA_BITTERING( 2, 2 );
	private final int id, pos;
	private static Map mapID = new HashMap(), mapPos = new HashMap();
	/**
	 * Loaded from resources at class init; toString indexes it by pos, so the array must hold at
	 * least three labels.
	 */
	private static String[] spinItems = MyApp.appContext.getResources().getStringArray( R.array.HOP_TYPE );

	static {
		HopType [] values = values();
		for ( int i = 0; i < values.length ; i++) {
			HopType ht = values[i];
			mapID.put(ht.id, ht);
			mapPos.put(ht.pos, ht);
		}
	}

	HopType(final int pos, final int id) {
		this.id = id;
		this.pos = pos;
	}

	public static HopType fromId( final int id ) {
		return (HopType)mapID.get( id );
	}

	public static HopType fromPos( final int pos ) {
		return (HopType)mapPos.get( pos );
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
