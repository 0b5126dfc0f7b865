/*
 * Adds nothing to HashMap and behaves exactly like it.
 */
package app.collections;

import java.util.HashMap;

public class GenericHashMap<K, V> extends HashMap<K, V> {

}
