/*
 * Owns the Play Billing client for MainActivity: it connects the client, loads the details of the
 * single upgrade product, starts its purchase and queries purchases to restore it. Replies are
 * handled by BillingCallbacks, which write back into skuDetailsList, skuDetailsListSaved and
 * statusMessage. Setup must finish before querySkuDetails can run, and a successful setup triggers
 * that query itself. The purchase and restore paths fall back to starting setup again when a step
 * is missing. isSetupFinished is never reset, so later failures show up only through
 * statusMessage.
 */
package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import de.zallarex.roku.tv.remote.control.MainActivity
import de.zallarex.roku.tv.remote.control.R

class BillingManager(@JvmField var activity: MainActivity) {

    companion object {
        /**
         * Read from a string resource through MainActivity.appContext when the companion is first
         * used, so that context must already be set.
         */
        val upgradeSkuList = listOf<String>(MainActivity.appContext.getString(R.string.upgrade_sku))
    }

    /**
     * Replaced by a new client on each startConnection call.
     */
    lateinit var billingClient: BillingClient
    lateinit var skuDetailsListSaved: List<SkuDetails>
    // MainActivity reads the list as this field (null until loaded) and through getSkuDetails().
    @JvmField
    var skuDetailsList: List<SkuDetails>? = null
    /**
     * False both before the first successful product query and after one that returned no
     * products.
     */
    @get:JvmName("hasSkuDetails")
    val hasSkuDetails: Boolean
            get() = this::skuDetailsListSaved.isInitialized
                    && this.skuDetailsListSaved.isNotEmpty()
    var isSetupFinished = false
    /**
     * Stricter than isSetupFinished: for example, a later "Load - Not Ready" message makes it
     * false even though setup succeeded.
     */
    val isReady: Boolean
            get() = isSetupFinished && this.statusMessage.isEmpty()

    @JvmField
    var statusMessage = ""
    // Only the setup result; the purchase path logs it when setup has not finished.
    @JvmField
    var setupError: String? = null

    fun startConnection() {
        // The activity is the purchases-updated listener, so results of launched billing flows go
        // to MainActivity.
        this.billingClient = BillingClient.newBuilder(this.activity)
                .enablePendingPurchases()
                .setListener(this.activity)
                .build()
        this.billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    isSetupFinished = true
                    statusMessage = ""
                    setupError = ""
                    querySkuDetails()
                } else {
                    statusMessage = "Setup - Connection Error: $responseCode"
                    setupError = statusMessage
                }
            }

            // A disconnect changes no state here; the flags keep their values until another setup
            // result arrives.
            override fun onBillingServiceDisconnected() {}
        })
    }

    fun startSetup() {
        this.startConnection()
    }

    /**
     * Call only after hasSkuDetails is true, because before the first product reply the lateinit
     * field throws.
     */
    fun getSkuDetails(): List<SkuDetails> = this.skuDetailsListSaved

    // Buys the first SKU; each missing step logs an error and is started again instead.
    fun startGooglePurchase() {
        if (this.isSetupFinished) {
            if (this::billingClient.isInitialized) {
                if (this.hasSkuDetails) {
                    val params = BillingFlowParams.newBuilder()
                            .setSkuDetails(this.skuDetailsListSaved[0])
                            .build()
                    this.billingClient.launchBillingFlow(this.activity, params)
                } else if (this.skuDetailsList == null) {
                    this.activity.logPurchaseError("Purchase - List not initialized")
                    this.querySkuDetails()
                } else {
                    this.activity.logPurchaseError("Purchase - List empty")
                    this.querySkuDetails()
                }
            } else {
                this.activity.logPurchaseError("Purchase - Setup - Billing not initialized")
                this.startSetup()
            }
        } else {
            this.activity.logPurchaseError("Purchase - " +
                    if (this.setupError.isNullOrEmpty()) "Setup not finished yet" else this.setupError)
            this.startSetup()
        }
    }

    fun querySkuDetails() {
        // Replies go to a callback with callbackClass 0 and are handled in onSkuDetailsResponse.
        if (this.billingClient.isReady) {
            this.billingClient.querySkuDetailsAsync(
                    SkuDetailsParams.newBuilder()
                            .setSkusList(upgradeSkuList)
                            .setType(BillingClient.SkuType.INAPP)
                            .build(),
                    BillingCallbacks(this, 0)
            )
        } else {
            this.statusMessage = "Load - Not Ready"
        }
    }

    fun restorePurchases() {
        // Unlike startGooglePurchase, this also requires an empty statusMessage, and on failure it
        // calls startConnection directly.
        if (this.isReady) {
            if (this::billingClient.isInitialized) {
                this.billingClient.queryPurchasesAsync(
                        QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build(),
                        BillingCallbacks(
                                this, 2)
                )
            } else {
                this.activity.logPurchaseErrorOnUiThread("Restore - Setup - Billing not initialized")
            }
        } else {
            this.activity.logPurchaseErrorOnUiThread("Restore - " +
                    if (this.statusMessage.isEmpty()) "Setup not finished yet" else this.statusMessage)
            this.startConnection()
        }
    }
}
