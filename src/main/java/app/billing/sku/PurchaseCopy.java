package app.billing.sku;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

/**
 * Copy of a {@link Purchase}, rebuilt from the data of the given purchase.
 */
public class PurchaseCopy extends Purchase {

    public PurchaseCopy(Purchase skuJson) throws JSONException {
        // Built from the same two values the JSON adapter stores, so the result carries the
        // source's data in a new instance.
        super(skuJson.getOriginalJson(), skuJson.getSignature());
    }

}
