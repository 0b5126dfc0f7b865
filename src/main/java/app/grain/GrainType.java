/*
 * Gives each grain type a stored id and a position in a localized label array; static maps filled
 * at class load turn an id or position back into a constant, and toString picks the label at the
 * constant's position.
 */
package app.grain;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum GrainType {
	GRAIN( 0, 0 ), UNMALTEDGRAIN( 1, 1 ), SUGAR( 2, 2 ), LE( 3, 3 ), DE( 4, 4 ), ADJUNCT( 5, 5 );
	private final int id, pos;
	private static Map mapID = new HashMap(), mapPos = new HashMap();
	/**
	 * Read during class init, so MyApp.appContext must be set before GrainType is first touched.
	 */
	private static String[] spinItems = MyApp.appContext.getResources().getStringArray( R.array.GRAIN_TYPE );

	static {
		GrainType [] values = values();
		for ( int i = 0; i < values.length ; i++) {
			GrainType gc = values[i];
			mapID.put(gc.id, gc);
			mapPos.put(gc.pos, gc);
		}
	}

	GrainType(final int pos, final int id) {
		this.id = id;
		this.pos = pos;
	}

	public static GrainType fromId( final int id ) {
		return (GrainType)mapID.get( id );
	}

	public static GrainType fromPos( final int pos ) {
		return (GrainType)mapPos.get( pos );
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
