package telrino.com.telrino.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	Inventory() { }

	/** Returns a list of all owned product IDs of the given type. */
	List<String> getSkusOfType(String type) {
		List<String> result = new ArrayList<String>();
		for (Purchase p : purchaseMap.values()) {
			if (p.getItemType().equals(type)) {
				result.add(p.getSku());
			}
		}
		return result;
	}

	void addPurchase(Purchase p) {
		// Keyed by SKU, so a later purchase of the same SKU replaces the earlier one.
		purchaseMap.put(p.getSku(), p);
	}

	void addSkuDetails(SkuDetails sd) {
		// Keyed by product ID, so details for the same ID replace earlier ones.
		skuMap.put(sd.getProductId(), sd);
	}

	/** Returns purchase information for a given product, or null if there is none. */
	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	/** Returns SKU details for a given product, or null if there are none. */
	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	/** Returns whether or not there exists a purchase of the given product. */
	public boolean hasPurchase(String sku) { return purchaseMap.containsKey(sku); }
}
