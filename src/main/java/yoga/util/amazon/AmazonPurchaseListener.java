/*
 * Handles the Amazon in-app purchasing callbacks and turns them into app state: flags, prices and
 * receipt JSON in the BillingPrefs singleton, updates through BillingHelper, and sku-info events
 * on the music, goal and practice buses. A successful user-data response reports readiness to the
 * optional PurchaseCallback. Product data yields a price and currency for every SKU. A purchase
 * response marks one SKU bought. Purchase updates restore owned SKUs, acknowledge each receipt and
 * clear any of the three subscription SKUs that no receipt names.
 */
package yoga.util.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import yoga.config.AppSettings;
import app.prefs.BillingPrefs;
import yoga.util.Logger;
import yoga.util.billing.BillingHelper;
import yoga.util.billing.PriceParser;
import yoga.util.bus.GoalBus;
import yoga.util.bus.MusicBus;
import yoga.util.bus.PracticeBus;
import yoga.util.data.SkuInfo;

public class AmazonPurchaseListener implements PurchasingListener {
	private static final String TAG = AmazonPurchaseListener.class.getSimpleName();

	/**
	 * Optional receiver for initialization and new-purchase events; it may be null, so every use
	 * checks it first.
	 */
	private PurchaseCallback listener;

	public AmazonPurchaseListener(PurchaseCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onUserDataResponse(UserDataResponse userDataResponse) {
		if (AppSettings.isDebugBuild)
			Logger.debug(TAG, "onUserDataResponse: userDataResponse (" + userDataResponse.toString() + ")");
		
		UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
		
		if (AppSettings.isDebugBuild)
			Logger.debug(TAG, "onUserDataResponse: status (" + status + ")");
		
		// Only SUCCESSFUL reports readiness; any other status is dropped and the caller gets no
		// callback at all.
		switch (status) {
			case SUCCESSFUL:
				if (listener != null) {
					listener.onAmazonBillingInitialized();
				}

				break;
			default:
				break;
		}
	}

	@Override
	public void onProductDataResponse(ProductDataResponse productDataResponse) {
		if (AppSettings.isDebugBuild)
			Logger.debug(TAG, "onProductDataResponse: productDataResponse (" + productDataResponse.toString() + ")");
		
		ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
		
		if (AppSettings.isDebugBuild)
			Logger.debug(TAG, "onProductDataResponse: RequestStatus (" + status + ")");
		
		switch (status) {
			case SUCCESSFUL:
				// Get all purchaseable products
				final Map<String, Product> products = productDataResponse.getProductData();
				// Collects one SkuInfo per product, so each bus receives a single event carrying
				// the whole list rather than one event per product; an empty product map still
				// broadcasts an empty list.
				ArrayList<SkuInfo> skuInfoList = new ArrayList<>();
				for (final Map.Entry<String, Product> productEntry : products.entrySet()) {
					// For each product in the map, you can see its data.
					final String key = productEntry.getKey();
					final Product value = productEntry.getValue();
					if (AppSettings.isDebugBuild) {
						Logger.debug(TAG, "onProductDataResponse: key=[" + key + "]  price=[" + value.getPrice() + "]");
						
						Logger.debug(TAG, "onProductDataResponse: currency=[" + PriceParser.stripPrice(value.getPrice()) + "]");
						Logger.debug(TAG, "onProductDataResponse: price=[" + PriceParser.parsePrice(value.getPrice()) + "]");
						
						Logger.debug(TAG, "onProductDataResponse: done");
					}

					// Currency and amount both come from the same price string: stripPrice
					// supplies the currency text and parsePrice the number.
					skuInfoList.add(new SkuInfo(key, PriceParser.stripPrice(value.getPrice()), Double.valueOf(PriceParser.parsePrice(value.getPrice()))));
									
					// The parsed price goes through its text form into a Float and is stored per
					// SKU, next to the currency written on the following line.
					BillingPrefs.getInstance().setPrice(key, Float.valueOf(String.valueOf(PriceParser.parsePrice(value.getPrice()))));
					BillingPrefs.getInstance().setCurrency(key, PriceParser.stripPrice(value.getPrice()));
				}
				MusicBus.updateMusicSkuInfo(skuInfoList);
				GoalBus.updateGoalsSkuInfo(skuInfoList);
				PracticeBus.updatePracticesSkuInfo(skuInfoList);

				break;
			default:
				break;
		}
	}
	
	/**
	 * Marks a SKU owned in order: the bought flag in BillingPrefs first, then the receipt JSON (if
	 * serialising throws, the JSON is not stored but the flag stays set), then BillingHelper,
	 * followed by sendBundleUpdates.
	 */
	private void recordPurchase(PurchaseResponse purchaseResponse) {
		BillingPrefs.getInstance().setBought(purchaseResponse.getReceipt().getSku(), true);
		try {
			BillingPrefs.getInstance().setJson(purchaseResponse.getReceipt().getSku(), purchaseResponse.toJSON().toString());
		} catch (Exception e) {
			//empty
		}
		BillingHelper.updatePurchase(purchaseResponse.getReceipt().getSku(), true);
		BillingHelper.sendBundleUpdates();			
	}
	
	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		if (AppSettings.isDebugBuild)
			Logger.debug(TAG, "onProductDataResponse: purchaseResponse (" + purchaseResponse + ")");
		
		PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
		
		if (AppSettings.isDebugBuild)
			Logger.debug(TAG, "onProductDataResponse: RequestStatus (" + status + ")");
		
		// SUCCESSFUL records the purchase and tells the listener; ALREADY_PURCHASED records it too
		// but sends no success callback; FAILED only logs, and every other status is ignored.
		switch (status) {
			case SUCCESSFUL:
				recordPurchase(purchaseResponse);
			
				if (listener != null) {
					listener.onAmazonPurchaseSuccess(purchaseResponse.getReceipt().getSku());
				}
				break;
			case FAILED:
				if (AppSettings.isDebugBuild)
					Logger.debug(TAG, "onProductDataResponse: failed!");
				break;
			case ALREADY_PURCHASED:
				recordPurchase(purchaseResponse);
				break;
			default:
				break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
		if (AppSettings.isDebugBuild)
			Logger.debug(TAG, "onPurchaseUpdatesResponse: requestId (" + purchaseUpdatesResponse.getRequestId()
					+ ") purchaseUpdatesResponseStatus (" + purchaseUpdatesResponse.getRequestStatus()
					+ ") userId (" + purchaseUpdatesResponse.getUserData().getUserId() + ")");
		
		PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();
		
		switch (status) {
		case SUCCESSFUL:
		// Holds every SKU named by a receipt in this response, used below to decide which
		// subscription flags to clear.
		Set<String> restoredSkus = new HashSet<>();
			// Every receipt is acknowledged as fulfilled, including receipts for SKUs already
			// marked bought.
			for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
				// process receipts
				restoredSkus.add(receipt.getSku());
				Logger.debug(TAG, "onPurchaseUpdatesResponse restored sku=" + receipt.getSku());
				// A SKU already marked bought keeps its stored JSON and server flags; only SKUs
				// not yet bought are written, with both server flags set to true directly.
				if (!BillingPrefs.getInstance().isBought(receipt.getSku())){//do not override if exists
					BillingPrefs.getInstance().setBought(receipt.getSku(), true);
					BillingPrefs.getInstance().setCheckedOnServer(receipt.getSku(), true);
					BillingPrefs.getInstance().setSuccessOnServer(receipt.getSku(), true);

					try {
						BillingPrefs.getInstance().setJson(receipt.getSku(), receipt.toJSON().toString());
					} catch (Exception e) {
						//empty
					}
				}
				// Mark each receipt as fulfilled
				PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
			}
			
			//remove not exists item
			if (!restoredSkus.contains("iap.subscription.1month")){
				// Each subscription SKU is checked on its own; for example, receipts naming only
				// the yearly SKU leave it bought and set the monthly and lifetime flags to false.
				BillingPrefs.getInstance().setBought("iap.subscription.1month", false);
			}
			if (!restoredSkus.contains("iap.subscription.1year")){
				BillingPrefs.getInstance().setBought("iap.subscription.1year", false);
			}
			if (!restoredSkus.contains("iap.subscription.lifetime")){
				BillingPrefs.getInstance().setBought("iap.subscription.lifetime", false);
			}

			// When more pages exist, the next page is requested and arrives as another call to
			// this method, which repeats the restore and clearing steps for its receipts.
			if (purchaseUpdatesResponse.hasMore()) {
				// Request the next page of purchase updates
				PurchasingService.getPurchaseUpdates(false);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * onAmazonBillingInitialized fires after user data loads successfully; onAmazonPurchaseSuccess
	 * carries the SKU of a new successful purchase only, never one reported as ALREADY_PURCHASED.
	 */
	public interface PurchaseCallback {
		public void onAmazonBillingInitialized();
		
		public void onAmazonPurchaseSuccess(String sku);
	}
}
