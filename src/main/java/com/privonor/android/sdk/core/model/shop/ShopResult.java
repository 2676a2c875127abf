package com.privonor.android.sdk.core.model.shop;

import com.privonor.android.sdk.core.model.shop.items.VirtualItems;

/**
 * The subscriptions of the shop.
 */
public class ShopResult extends VirtualItems<Object> {
}
