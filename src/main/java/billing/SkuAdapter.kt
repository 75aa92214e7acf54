/*
 * Shows product details as a RecyclerView of title rows and reports the tapped product to the
 * given click handler.
 */
package billing

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import de.zallarex.roku.tv.remote.control.R

class SkuAdapter(val list: List<SkuDetails>, val onItemClick: (SkuDetails) -> Unit)
    : RecyclerView.Adapter<SkuAdapter.SkuViewHolder>() {

    class SkuViewHolder(val titleView: TextView) : RecyclerView.ViewHolder(titleView)

    override fun getItemCount() = this.list.size

    override fun onBindViewHolder(holder: SkuViewHolder, position: Int) {
        holder.titleView.text = this.list[position].title}

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): SkuViewHolder {
        val layout = LayoutInflater.from(parent.context)
                .inflate(R.layout.product_item, parent, false) as TextView
        // The position is read when the row is tapped, so a recycled holder reports the product it
        // currently shows.
        return SkuViewHolder(layout).also { holder ->
            layout.setOnClickListener{ _ ->
                onItemClick(list[holder.adapterPosition]) }
        }
    }
}
