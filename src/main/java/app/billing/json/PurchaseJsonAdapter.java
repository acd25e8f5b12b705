package app.billing.json;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonParseException;
import com.google.gson.j;
import com.google.gson.k;
import com.google.gson.l;
import com.google.gson.n;
import com.google.gson.p;
import com.google.gson.q;

import java.lang.reflect.Type;

public class PurchaseJsonAdapter implements q<Purchase>, k<Purchase> {

    @Override
    public Purchase a(l json, Type typeOfT, j context) {
        // Fails if the element is not a JSON object.
        n jsonObject = json.h();
        try {
            return new Purchase(
                    jsonObject.B("3lVCZOGA").F(),
                    jsonObject.B("dEm7bqwB").F()
            );
        } catch (Exception e) {
            // Any missing field or constructor failure becomes a JsonParseException that carries
            // only the message.
            throw new JsonParseException(e.getMessage());
        }
    }

    @Override
    public l b(Purchase src, Type typeOfSrc, p context) {
        n jsonObject = new n();

        // These keys must match the ones read in the deserializer, or previously stored purchases
        // stop parsing.
        jsonObject.v("3lVCZOGA", src.b());
        jsonObject.v("dEm7bqwB", src.f());

        return jsonObject;
    }

}
