/*
 * Pairs each style guide choice with a storage id and a list position that differ for NO_GUIDE,
 * with maps to resolve each back to a constant.
 */
package app.style;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Map;

public enum StyleGuide {
	/**
	 * NO_GUIDE sits at position 1 but is stored as id 100, so fromId(1) returns null and
	 * fromPos(100) does too.
	 */
	BJCP_2015( 0, 0 ), NO_GUIDE( 1, 100 );
	private final int id, pos;
	private static Map mapID = new HashMap(), mapPos = new HashMap();
	private static String[] spinItems = MyApp.appContext.getResources().getStringArray( R.array.STYLE_GUIDE );

	static {
		StyleGuide[] values = values();
		for( StyleGuide sg : values ) {
			mapID.put( sg.id, sg );
			mapPos.put( sg.pos, sg );
		}
	}

	StyleGuide(final int pos, final int id) {
		this.id = id;
		this.pos = pos;
	}

	public static StyleGuide fromId( final int id ) {
		return (StyleGuide)mapID.get( id );
	}

	public static StyleGuide fromPos( final int pos ) {
		return (StyleGuide)mapPos.get( pos );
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
