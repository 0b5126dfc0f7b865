/*
 * Exposes one public constant array of three integers for other code to read.
 */
package app.brewing;

public final class AttrIds {

    public static final int[] ATTRS = {2130968874, 2130968875, 2130969415};

}
