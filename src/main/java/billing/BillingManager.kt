package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import de.zallarex.roku.tv.remote.control.MainActivity
import de.zallarex.roku.tv.remote.control.R

class BillingManager(var activity: MainActivity) {

    companion object {
        val upgradeSkuList = listOf<String>(MainActivity.context.getString(R.string.upgrade_sku))
    }

    lateinit var billingClient: BillingClient
    lateinit var skuDetailsListSaved: List<SkuDetails>
    val hasSkuDetails: Boolean
            get() = this::skuDetailsListSaved.isInitialized
                    && this.skuDetailsListSaved.isNotEmpty()
    var isSetupFinished = false
    val isReady: Boolean
            get() = isSetupFinished && this.statusMessage.isEmpty()

    var statusMessage = ""

    fun startConnection() {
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
                    querySkuDetails()
                } else {
                    statusMessage = "Setup - Connection Error: $responseCode"
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun querySkuDetails() {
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
                this.activity.logPurchaseErrorOnUi("Restore - Setup - Billing not initialized")
            }
        } else {
            this.activity.logPurchaseErrorOnUi("Restore - " +
                    if (this.statusMessage.isEmpty()) "Setup not finished yet" else this.statusMessage)
            this.startConnection()
        }
    }
}
