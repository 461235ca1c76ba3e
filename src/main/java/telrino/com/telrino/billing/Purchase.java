package telrino.com.telrino.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it, parsed from its purchase data json.
 */
public class Purchase {
	String itemType;
	String sku;
	String developerPayload;
	String purchaseToken;

	public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		this.itemType = itemType;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		sku = o.optString("productId");
		developerPayload = o.optString("developerPayload");
		// The store's own token for this purchase, which consuming it names.
		purchaseToken = o.optString("purchaseToken");
	}

	public String getItemType() { return itemType; }
	public String getSku() { return sku; }

	/**
	 * The token the app handed to the purchase flow as developer payload, which the store returns
	 * with the purchase. PurchaseVerifier compares it with the app's own encoded token.
	 */
	public String getToken() { return developerPayload; }
}
