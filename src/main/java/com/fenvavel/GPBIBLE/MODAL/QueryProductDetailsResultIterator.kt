package com.fenvavel.GPBIBLE.MODAL

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsResult

/**
 * Billing 8 hands queryProductDetailsAsync's callback a QueryProductDetailsResult instead of a
 * List<ProductDetails>; this lets `for (details in productDetailsList)` (StoreWeb) walk the products
 * it fetched. Unfetched products are left out.
 */
operator fun QueryProductDetailsResult.iterator(): Iterator<ProductDetails> = productDetailsList.iterator()
