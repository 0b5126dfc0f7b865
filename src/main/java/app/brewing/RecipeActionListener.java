/*
 * Callbacks to edit, delete or copy a list item by position and type, or select a type.
 */
package app.brewing;

import app.options.ItemType;

public interface RecipeActionListener {
    void onEdit(int position, ItemType itemType);

    void onDelete(int position, ItemType itemType);

    void onCopy(int position, ItemType itemType);

    void onSelect(ItemType itemType);
}
