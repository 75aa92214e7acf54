/*
 * Handles the asynchronous replies of the Play Billing client for BillingManager and drives the UI
 * of its MainActivity from them. One class serves consume, purchase-query and product-detail
 * replies, and callbackClass picks the behaviour of the purchase-query reply. Product details
 * become a list adapter whose taps launch the billing flow. Purchase queries either consume each
 * purchase or unlock premium when the upgrade product is found and acknowledged. Results are shown
 * through snackbars, a toast or BillingManager.statusMessage.
 */
package billing

import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import de.zallarex.roku.tv.remote.control.MainActivity
import de.zallarex.roku.tv.remote.control.R
import app.remote.callbacks.NotAcknowledgedSnackbar
import app.remote.callbacks.RestoreFailedSnackbar
import app.remote.callbacks.RestoredSnackbar

/**
 * callbackClass is read only by onQueryPurchasesResponse, where 1 consumes and any other value
 * restores; the other replies ignore it.
 */
class BillingCallbacks(val billing: BillingManager, val callbackClass: Int)
    : ConsumeResponseListener, PurchasesResponseListener, SkuDetailsResponseListener {

    override fun onQueryPurchasesResponse(billingResult: BillingResult
                                          , purchaseList: MutableList<Purchase>) {
        // 1: consume every purchase, otherwise: check for the upgrade purchase
        when (this.callbackClass) {
            1 -> {
                if (purchaseList.isNotEmpty()) {
                    for (purchase in purchaseList) {
                        val consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                        // Each consume gets its own callback instance with callbackClass 3, so its
                        // reply lands in onConsumeResponse and shows one toast per purchase.
                        billing.billingClient.consumeAsync(
                                consumeParams,
                                BillingCallbacks(this.billing, 3))
                    }
                } else {
                    this.billing.activity.run {
                        this.runOnUiThread(RestoreFailedSnackbar(
                                this))
                    }
                }
            }
            else -> {
                if (purchaseList.isNotEmpty()) {
                    for (purchase in purchaseList) {
                        this.billing.activity.run {
                            // Only the first product id of a purchase is compared with the
                            // upgrade_sku string, and purchases of other products are passed over
                            // without any message.
                            if (purchase != null && purchase.skus[0] != null
                                    && purchase.skus[0] == MainActivity.appContext.getString(R.string.upgrade_sku)) {
                                // Premium is unlocked only for an acknowledged purchase; an
                                // unacknowledged one just shows a snackbar.
                                when (purchase.isAcknowledged) {
                                    true -> {
                                        this.applyPremiumUnlock()
                                        this.showPurchased()
                                        // With several matching purchases, the unlock and the
                                        // snackbar run once per match.
                                        this.runOnUiThread(RestoredSnackbar(
                                                this))
                                    }
                                    false -> {
                                        this.runOnUiThread(NotAcknowledgedSnackbar(
                                                this))
                                    }
                                }
                            }
                        }
                    }
                } else {
                    this.billing.activity.run {
                        this.runOnUiThread(RestoreFailedSnackbar(
                                this))
                    }
                }
            }
        }
    }

    override fun onConsumeResponse(
            billingResult: BillingResult, outToken: String)
    {
        this.billing.activity.run {
            Toast.makeText(this, "IAP consumed", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSkuDetailsResponse(
            billingResult: BillingResult
            , skuDetailsList: MutableList<SkuDetails>?
    ) {
        val responseCode = billingResult.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The adapter and both BillingManager fields share this one list; the saved field is
            // what hasSkuDetails and startGooglePurchase read.
            val list = skuDetailsList as List<SkuDetails>
            val skuAdapter = SkuAdapter(list,
                    { sku ->
                        val params = BillingFlowParams.newBuilder()
                                .setSkuDetails(sku)
                                .build()
                        this.billing.billingClient.launchBillingFlow(
                                this.billing.activity, params
                        )
                    }
            )
            this.billing.activity.productList.adapter = skuAdapter
            this.billing.skuDetailsListSaved = list
            this.billing.skuDetailsList = list
         } else {
            // A non-empty statusMessage makes BillingManager.isReady false, so a later
            // restorePurchases reconnects instead of querying.
            this.billing.run {
                this.statusMessage = "Load - Query error: $responseCode"
            }
        }
    }
}
