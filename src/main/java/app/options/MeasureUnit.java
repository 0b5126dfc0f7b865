/*
 * Enumerates measuring units, each with an id and a position in the UNITS label array, and
 * resolves ids, positions and labels in both directions.
 */
package app.options;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum MeasureUnit {
	G(0,0), KG(1,1), OZ(2,2), LB(3,3), TSP(4,4), TBSP(5,5), PKG(6,6),
	ML(7,7), L(8,8), FLOZ(9,9), PT(10,10),
	QT(11,11), GAL(12,12), PCE(13,13);

	private final int id, pos;
	private static Map mapID = new HashMap();
	private static Map mapPos = new HashMap();
	/**
	 * toString indexes this by pos 0 to 13, so it needs at least fourteen labels.
	 */
	private static String[] spinItems = MyApp.appContext.getResources().getStringArray( R.array.UNITS );

	static {
		MeasureUnit [] values = values();
		for ( int i = 0; i < values.length ; i++) {
			MeasureUnit ea = values[i];
			mapID.put(ea.id, ea);
			mapPos.put(ea.pos, ea);
		}
	}

	MeasureUnit(final int pos, final int id) {
		this.id = id;
		this.pos = pos;
	}

	/**
	 * Keys are boxed Integers, so an id outside 0 to 13 yields null rather than an exception.
	 */
	public static MeasureUnit fromId( final int id ) {
		return (MeasureUnit)mapID.get( id );
	}

	public static MeasureUnit fromPos( final int pos ) {
		return (MeasureUnit)mapPos.get( pos );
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
