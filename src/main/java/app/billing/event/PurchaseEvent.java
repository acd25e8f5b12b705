/*
 * Copies a Purchase's order id, SKU, purchase time and original JSON into plain fields when
 * constructed. toString renders every field except the JSON.
 */
package app.billing.event;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

public class PurchaseEvent extends BaseEvent {

    private String orderId;
    private String sku;
    private long purchaseTime;
    private String token;

    public PurchaseEvent(Purchase purchase) {
        this.orderId = purchase.getOrderId();
        this.sku = purchase.getSku();
        this.purchaseTime = purchase.getPurchaseTime();
        // This field receives the purchase's original JSON string, which toString leaves out.
        this.token = purchase.getOriginalJson();
    }

    @NonNull
    @Override
    public String toString() {
        return "PurchaseEvent{"
                + "orderId='" + orderId + '\''
                + ", sku='" + sku + '\''
                + ", purchaseTime='" + purchaseTime + '\''
                + '}';
    }
}
