/*
 * Callback asking to remove the item at a position, of a given type.
 */
package app.brewing;

import app.options.ItemType;

public interface ItemActionListener {
    void onRemoveItem(int position, ItemType itemType);
}
