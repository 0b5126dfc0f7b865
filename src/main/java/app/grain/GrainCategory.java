/*
 * Maps grain categories to a stored id and to a position in a localized label list, so a saved id
 * or a picked list row turns back into a constant, and a constant into its label text, all read
 * once when the enum loads.
 */
package app.grain;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum GrainCategory {
	/**
	 * Arguments are (pos, id); each constant here uses the same value for both.
	 */
	BASE( 0, 0 ), BASE_PILSNER( 1, 1 ), BASE_PALEALE( 2, 2 ), BASE_VIENNA( 3, 3 ), BASE_MUNICH( 4, 4 ), CRYSTAL( 5, 5 ), ROASTED( 6, 6 ), ACIDULATED( 7, 7 );
	private final int id, pos;
	private static Map mapID = new HashMap(), mapPos = new HashMap();
	private static String[] spinItems = MyApp.appContext.getResources().getStringArray( R.array.GRAIN_CATEGORY );

	static {
		GrainCategory [] values = values();
		for ( int i = 0; i < values.length ; i++) {
			GrainCategory gc = values[i];
			mapID.put(gc.id, gc);
			mapPos.put(gc.pos, gc);
		}
	}

	GrainCategory(final int pos, final int id) {
		this.id = id;
		this.pos = pos;
	}

	public static GrainCategory fromId( final int id ) {
		return (GrainCategory)mapID.get( id );
	}

	public static GrainCategory fromPos( final int pos ) {
		return (GrainCategory)mapPos.get( pos );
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
