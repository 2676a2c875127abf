package com.privonor.android.sdk.core.model.shop;

import com.privonor.android.sdk.core.model.shop.items.VirtualItems;

/**
 * The physical goods of the shop.
 */
public class ProductList extends VirtualItems<Object> {
}
