/*
 * Persists the whole list of purchases as one JSON string in its own preferences file. It uses
 * Gson with PurchaseJsonAdapter, so each purchase is stored as its original JSON plus its
 * signature. loadPurchases parses each string observeString emits, and savePurchases overwrites
 * the full list.
 */
package app.billing;

import android.content.Context;

import androidx.annotation.NonNull;

import app.billing.json.PurchaseJsonAdapter;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.syvania.core.storage.BasePreferences;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class PurchaseStore extends BasePreferences {

    private static final String FILENAME = "oXV4vYF0";
    private static final String KEY_PURCHASES = "ivsMwGiu";

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Purchase.class, new PurchaseJsonAdapter())
            .create();
    /**
     * The TypeToken keeps the generic ArrayList<Purchase> type, so Gson applies the Purchase
     * adapter to each element.
     */
    private final Type listType = new TypeToken<ArrayList<Purchase>>() {}.getType();

    PurchaseStore(Context application) {
        super(application, FILENAME);
    }

    private List parse(String purchaseStr) {
        List list = gson.fromJson(purchaseStr, listType);
        // Gson returns null for an empty string, so the default "" on first load becomes an empty
        // list.
        return list == null ? new ArrayList() : list;
    }

    @NonNull
    public Observable<List<Purchase>> loadPurchases() {
        return observeString(KEY_PURCHASES, "").map(this::parse);
    }

    void savePurchases(@NonNull List<Purchase> purchases) {
        // Replaces the stored list entirely; nothing is merged with earlier data.
        setString(KEY_PURCHASES, gson.toJson(purchases, listType));
    }
}
