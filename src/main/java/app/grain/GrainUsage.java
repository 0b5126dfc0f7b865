/*
 * Ties each grain usage to an id and a label-list position, with lookups both ways and the label
 * taken from a resource array.
 */
package app.grain;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum GrainUsage {
	MASH( 0, 0 ), END_MASH( 1, 1 ), STEEP( 2, 2 );
	private final int id, pos;
	private static Map mapID = new HashMap(), mapPos = new HashMap();
	private static String[] spinItems = MyApp.appContext.getResources().getStringArray( R.array.GRAIN_USAGE );

	static {
		GrainUsage [] values = values();
		for ( int i = 0; i < values.length ; i++) {
			GrainUsage gu = values[i];
			mapID.put(gu.id, gu);
			mapPos.put(gu.pos, gu);
		}
	}

	GrainUsage(final int pos, final int id) {
		this.id = id;
		this.pos = pos;
	}

	/**
	 * Returns null for an id no constant carries, such as 3 here.
	 */
	public static GrainUsage fromId( final int id ) {
		return (GrainUsage)mapID.get( id );
	}

	public static GrainUsage fromPos( final int pos ) {
		return (GrainUsage)mapPos.get( pos );
	}

	@Override
	public String toString() {
		// Needs at least three entries in GRAIN_USAGE, as pos runs 0 to 2.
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
