/*
 * Listens for the billing client's connection result and, once setup succeeds, asks for one-time
 * product details for every ID held in the shared reference. Results arrive asynchronously: each
 * product is stored by its ID, the first currency code fills the default locale while it is empty,
 * and the StoreWeb then finishes building the store. An empty result list cancels through a
 * JavaScript call instead, and a disconnect reports an error message.
 */
package com.fenvavel.GPBIBLE.MODAL

import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.QueryProductDetailsParams
import com.fenvavel.GPBIBLE.CC
import kotlin.jvm.internal.Ref

// StoreWeb keeps these as the properties _dftLocale and _dProductAll, whose getters and setters
// Kotlin reaches only by the property name
fun StoreWeb.get_dftLocale(): String = _dftLocale
fun StoreWeb.set_dftLocale(locale: String) { _dftLocale = locale }
fun StoreWeb.set_dProductAll(dProductAll: HashMap<String, ProductDetails>) { _dProductAll = dProductAll }

/**
 * The IDs sit in an ObjectRef, so the list is read when setup finishes, not when this listener is
 * built.
 */
class StartBuildStoreWithProductIdAll3(val aAllProductID : Ref.ObjectRef<List<String>>, val web: StoreWeb) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.e("startConnection", "1")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Log.e("startConnection", "2")

            // 각각의 Product 들에 대해서 Product 개체를 만들었다가 나중에 상위 개체를 만들고 하위 리스트를 집어 넣는다

            val productList: MutableList<QueryProductDetailsParams.Product> = arrayListOf()
            for (element in aAllProductID.element) {

                val enter = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(element)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()

                productList.add(enter)

            }

            Log.i("aaaa", "22")
            val 최종상위개체 = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()

            Log.d("params", 최종상위개체.toString())

            // The lambda runs later, once the query returns, so tmp_comsume_for_test_id below is
            // called before any product details arrive.
            web.mBillingClient.queryProductDetailsAsync(
                최종상위개체
            ) { billingResult, productDetailsList ->
                // check billingResult
                // process returned productDetailsList
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Nothing is done when the query result is not OK: the web is neither finished
                    // nor cancelled.
                    var dProductAll : HashMap<String, ProductDetails> = hashMapOf<String, ProductDetails>()

                    // This throws if the library returns a null list alongside an OK result.
                    val ddproductDetailsList = productDetailsList.productDetailsList!!
                    Log.e("startConnection", "21 ::  " + ddproductDetailsList)



                    if (ddproductDetailsList!!.isNotEmpty()) {

                        for (element in ddproductDetailsList) {

                            // Only the first product seen while the locale is empty sets it, so
                            // with products priced in KRW and then USD the locale stays KRW.
                            if (web.get_dftLocale ()=="")
                            {



                                // This throws for any product without a one-time purchase offer.
                                web.set_dftLocale(element.oneTimePurchaseOfferDetails!!.priceCurrencyCode)



                            }
                            val formattedPrice = element.oneTimePurchaseOfferDetails!!.formattedPrice
                            // A repeated product ID replaces the earlier entry.
                            dProductAll.put(element.productId,element)
                        }

                        if (CC.bNotZero(dProductAll)) {
                            web.set_dProductAll(dProductAll)
                        }

                        // The finish call runs even when CC.bNotZero rejects the map and it is not
                        // stored.
                        web.finishBuildStore_withProductIdAll()
                    } else {
                        web.offBuildStore_N_evaluatingJavaScript("javascript:forApp_CancelGoodsInfoMultiple('ReTryForNormally')")
                    }

                }

            }
            web.tmp_comsume_for_test_id()
        } else {
            // A failed setup is only logged, and the web gets no error or cancel call.
            Log.e("startConnection", "3")
        }
    }

    override fun onBillingServiceDisconnected() {
        Log.e("mBillingClient", "onBillingServiceDisconnected")
        // The message asks the user to check the network and try again.
        web.errorBuildStoreAll_withMessage("네트워크 상태를 확인 후 다시 시도해 주세요.")
    }

}
