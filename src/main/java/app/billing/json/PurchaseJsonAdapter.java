/*
 * Converts a billing Purchase to and from a JSON object with two properties. One property holds
 * the purchase's original JSON and the other its signature, the two arguments the Purchase
 * constructor takes back. PurchaseStore registers it with Gson.
 */
package app.billing.json;

import com.android.billingclient.api.Purchase;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class PurchaseJsonAdapter implements JsonSerializer<Purchase>, JsonDeserializer<Purchase> {

    @Override
    public Purchase deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // This call sits outside the try, so a non-object element fails with its own exception
        // rather than a JsonParseException.
        JsonObject jsonObject = json.getAsJsonObject();
        try {
            return new Purchase(
                    jsonObject.get("3lVCZOGA").getAsString(),
                    jsonObject.get("dEm7bqwB").getAsString()
            );
        } catch (Exception e) {
            // A missing property, a non-string value or a constructor JSONException all end up
            // here. Only the message is kept, not the cause.
            throw new JsonParseException(e.getMessage());
        }
    }

    @Override
    public JsonElement serialize(Purchase src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("3lVCZOGA", src.getOriginalJson());
        jsonObject.addProperty("dEm7bqwB", src.getSignature());

        return jsonObject;
    }

}
