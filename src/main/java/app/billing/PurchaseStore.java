package app.billing;

import android.content.Context;

import androidx.annotation.NonNull;

import app.billing.json.PurchaseJsonAdapter;

import com.android.billingclient.api.Purchase;
import com.google.gson.f_2;
import com.google.gson.g_2;
import com.google.gson.w.a;
import com.syvania.core.storage.BasePreferences;

import e.b.q;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class PurchaseStore extends BasePreferences {

    /**
     * The preference file name and key are opaque strings. Changing either orphans purchases that
     * were already saved.
     */
    private static final String FILENAME = "oXV4vYF0";
    private static final String KEY_PURCHASES = "ivsMwGiu";

    private final f_2 gson = new g_2()
            .c(Purchase.class, new PurchaseJsonAdapter())
            .b();
    private final Type listType = new a<ArrayList<Purchase>>() {}.e();

    PurchaseStore(Context application) {
        super(application, FILENAME);
    }

    /**
     * Yields an empty list when the parse result is null, so subscribers never see null.
     */
    private List parse(String purchaseStr) {
        List list = gson.j(purchaseStr, listType);
        return list == null ? new ArrayList() : list;
    }

    @NonNull
    public q<List<Purchase>> loadPurchases() {
        // An empty default string makes a missing key parse to an empty list.
        return observeString(KEY_PURCHASES, "").S(this::parse);
    }

    void savePurchases(@NonNull List<Purchase> purchases) {
        // Serialized with the same adapter and list type that parse() reads, so the two must
        // change together.
        setString(KEY_PURCHASES, gson.s(purchases, listType));
    }
}
