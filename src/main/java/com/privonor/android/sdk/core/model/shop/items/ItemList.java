/*
 * A VirtualItems whose elements are read as Item, which matches the objects its parse creates.
 */
package com.privonor.android.sdk.core.model.shop.items;

public class ItemList extends VirtualItems<Item> {
}
