/*
 * Parses one product's JSON details and keeps the raw string for toString, along with productId
 * and price. Missing keys become empty strings through optString, and malformed JSON throws
 * JSONException from the constructor.
 */
package telrino.com.telrino.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	String json;
	String productId;
	String price;

	/**
	 * Creates a new SkuDetails by parsing the json string.
	 */
	public SkuDetails(String productType, String jsonSkuDetails) throws JSONException {
		json = jsonSkuDetails;
		JSONObject o = new JSONObject(json);
		productId = o.optString("productId");
		o.optString("type");
		price = o.optString("price");
		o.optString("title");
		o.optString("description");
	}

	public String getPrice() { return price; }
	public String getProductId() { return productId; }

	@Override
	public String toString() {
		return "SkuDetails:" + json;
	}

}
