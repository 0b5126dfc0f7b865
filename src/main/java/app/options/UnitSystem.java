package app.options;

import common.base.util.math.NumberUtils;
import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Each constant has a position in the units_list string array, used by toString, and an id that
 * fromId maps back to the constant.
 */
public enum UnitSystem {
	METRIC( 0, 0 ), USA( 1, 1 );
	/** коэффицент расширения горячей воды */
	public static final double HOT_WATER_EXPANS = 1.041;
	public static final double LIBRA = 0.454, GALON = 3.785, QUTRA = 0.9463;
	public static final double FOOT = 0.3048;
	public static final double FARENG = 28, OZ = 28;
	/**
	 * These labels are read from resources when the enum is first loaded, so MyApp.appContext must be ready
	 * before any UnitSystem use.
	 */
	public static final String stringF = MyApp.appContext.getString( R.string.F ),
			stringC = MyApp.appContext.getString( R.string.C ),
			stringKg = MyApp.appContext.getString( R.string.kg ),
			stringG = MyApp.appContext.getString( R.string.g ),
			stringOz = MyApp.appContext.getString( R.string.oz ),
			stringLb = MyApp.appContext.getString( R.string.lb ),
			stringL = MyApp.appContext.getString( R.string.L ),
			stringGal = MyApp.appContext.getString( R.string.gal ),
			stringQt= MyApp.appContext.getString( R.string.qt ),
			stringFt = MyApp.appContext.getString( R.string.ft ),
			stringM = MyApp.appContext.getString( R.string.m );
	private static Map mapID = new HashMap<>();
	private static String[] spinItems = MyApp.appContext.getResources().getStringArray( R.array.units_list );
	private final int id, pos;

	static {
		UnitSystem[] values = values();
		for ( int i = 0; i < values.length ; i++) {
			UnitSystem us = values[i];
			mapID.put(us.id, us);
		}
	}
	
	UnitSystem( final int pos, final int id ) {
		this.id = id;
		this.pos = pos;
	}

	@Override
	public String toString() {
		return spinItems[pos];
	}

	public int getId() {
		return id;
	}

	/** @return строка рассчитанного значения */
	public static String toWholeString( final double value ) {
		long result;
		// Halves round up, so 2.5 gives "3" and -2.5 gives "-2".
		result = Math.round( value );
		return Long.toString( result );
	}

	/** @return строка округленного значения, либо defaultString, если оно равно нулю */
	public static String toWholeStringOrDefault( final double value, final String defaultString ) {
		long result;
		result = Math.round( value );
		// A value that rounds to zero, such as 0.4, returns defaultString.
		return result != 0 ? Long.toString( result ) : defaultString;
	}

	/** @return строка рассчитанного значения округленного до 1 цифры после запятой */
	public static String toOneDecimalString( final double value ) {
		String result = String.format( Locale.US, "%.1f", value );
		// Locale.US keeps the dot that the trim looks for, so 2.0 gives "2" and 2.5 stays "2.5".
		return result.endsWith( ".0" ) ? result.replace( ".0", "" ) : result;
	}

	/** @return строка рассчитанного значения округленного до 2 цифры после запятой */
	public static String toTwoDecimalString( final double value ) {
		String result = String.format( Locale.US, "%.2f", value );
		// Trailing zeros are dropped, so 3.00 gives "3", 3.50 gives "3.5" and 3.25 is unchanged.
		if( result.endsWith( ".00" ) )
			result = result.replace( ".00", "" );
		else if( result.endsWith( "0" ) )
			result = result.substring( 0, result.length() - 1 );
		return result;
	}

	/** @return строка рассчитанного значения округленного до 3 цифры после запятой */
	public static String toThreeDecimalString( final double value ) {
		// Unlike the other formatters, trailing zeros stay, so 2 gives "2.000".
		return String.format( Locale.US, "%.3f", value );
	}

	public static UnitSystem fromId( final int id ) {
		// Returns null for an id that no constant carries.
		return (UnitSystem)mapID.get( id );
	}
	
	public static String weightLabel( final UnitSystem unit ) {
		return unit == UnitSystem.METRIC ? stringKg : stringLb;
	}

	public static String smallWeightLabel( final UnitSystem unit ) {
		return unit == UnitSystem.METRIC ? stringG : stringOz;
	}

	public static double toMetricWeight(final double value, final UnitSystem unit ) {
		// Any unit other than METRIC, null included, is read as pounds, so 10 lb gives 4.54 kg.
		if( unit != METRIC )
			return value * LIBRA;
		return value;
	}

	public static String volumeLabel( final UnitSystem unit ) {
		return unit == UnitSystem.METRIC ? stringL : stringGal;
	}

	/** Преобразует температуру от унита к метрике */
	public static double toMetricTemperature( final double value, final UnitSystem unit ) {
		if( unit == METRIC )
			return value;
		// For example, 212 F gives (212 - 32) * 5 / 9 = 100 C.
		return( ( value - 32 ) * 5 / 9 );
	}

	/** Для USA делит значение на коэффициент, для метрики умножает на него.
	 * Результат округляется до 2 цифр после запятой. */
	public static double convertByFactor( final double value, final UnitSystem unit, final double factor ) {
		if( unit == USA )
			return NumberUtils.round( value / factor, 2 );
		if( unit == METRIC )
			return NumberUtils.round( value * factor, 2 );
		// Reached only when unit is null.
		return 0;
	}

	/** Переводит вес из граммов в унции для USA, для метрики возвращает значение без изменений. */
	public static double convertSmallWeight( double value, final UnitSystem unit ) {
		if( unit == METRIC )
			return value;
		// For example, 56 g gives 2 oz when OZ is 28.
		return( value /= OZ );
	}

	/** Для USA переводит литры в галлоны, для метрики галлоны в литры.
	 * Результат округляется до 2 цифр после запятой. */
	public static double convertVolume( final double value, final UnitSystem unit ) {
		// For example, 10 L gives 2.64 gal.
		if( unit == USA )
			return NumberUtils.round( value / GALON, 2 );
		if( unit == METRIC )
			return NumberUtils.round( value * GALON, 2 );
		return 0;
	}

	public static double convertQuarts( double value, final UnitSystem units ) {
		if( units == METRIC )
			return value;
		// Quarts go to litres without rounding, so 2 qt gives 1.8926 L.
		return( value *= QUTRA );
	}

	public static double convertGallons( double value, final UnitSystem unit ) {
		if( unit == METRIC )
			return value;
		// Gallons go to litres without rounding, so 5 gal gives 18.925 L.
		return( value *= GALON );
	}

	public static String temperatureLabel( final UnitSystem unit ) {
		return unit == UnitSystem.METRIC ? stringC : stringF;
	}

	/** Для USA переводит градусы цельсия в фаренгейты, для метрики фаренгейты в цельсии.
	 * Результат округляется до 1 цифры после запятой. */
	public static double convertTemperature( final double value, final UnitSystem unit ) {
		// The unit names the target scale, so USA turns 20 C into 68.0 F and METRIC turns 68 F
		// into 20.0 C.
		if( unit == USA )
			return NumberUtils.round( value * 9 / 5 + 32, 1 );
		if( unit == METRIC )
			return NumberUtils.round( ( value - 32 ) * 5 / 9, 1 );
		return 0;
	}

	/** Для USA переводит л/кг в кварты/фунт, для метрики обратно (коэффициент равен QUTRA / LIBRA).
	 * Результат округляется до 2 цифр после запятой. */
	public static double convertMashRatio( final double value, final UnitSystem unit ) {
		if( unit == USA )
			return NumberUtils.round( value / 2.084361233480176, 2 );
		if( unit == METRIC )
			return NumberUtils.round( value * 2.084361233480176, 2 );
		return 0;
	}
}
