/*
 * Rebuilds a SkuDetails from another one's toString output with the "SkuDetails: " prefix removed.
 * A null source becomes "{}".
 */
package app.billing.sku;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;

public class SkuDetailsCopy extends SkuDetails {

    public SkuDetailsCopy(SkuDetails skuJson) throws JSONException {
        super(toJsonString(skuJson));
    }

    private static String toJsonString(SkuDetails skuJson) {
        if (skuJson == null) {
            return "{}";
        }
        return skuJson.toString().replace("SkuDetails: ", "");
    }
}
