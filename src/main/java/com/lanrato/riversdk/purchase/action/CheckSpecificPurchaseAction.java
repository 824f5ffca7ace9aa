/*
 * Checks whether the chain's product has been purchased and finishes the chain with a result whose
 * Bundle carries the matching purchase, if there is one. run stores the product id in a field,
 * then queries the store through a Callback2. handlePurchases scans the returned list, and
 * finishWithBundle records the result. It never proceeds down the chain and never notifies a
 * PurchaseListener.
 */
package com.lanrato.riversdk.purchase.action;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.chain.RealActionChain;
import com.lanrato.riversdk.util.StringValidator;
import com.lanrato.riversdk.callback.Callback2;
import com.lanrato.riversdk.result.PurchaseResult;

import java.util.List;
import java.util.Map;

/**
 * @desc  check single purchase
 */
@Deprecated
public class CheckSpecificPurchaseAction extends Action<Object, PurchaseResult<Bundle>> {

    public static final String ACTION_NAME = "CheckSpectificPurchaseAction";
    /**
     * Copied from purchaseInfo at the start of run, and read later inside handlePurchases once the
     * store answers.
     */
    private String productId;
    public CheckSpecificPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionChain chain, final Object params) {
        LogHelper.i(ACTION_NAME, "querySpectificPurchase object=" + StringValidator.stringify(params));
        final RealActionChain realChain = (RealActionChain) chain;
        productId = realChain.purchaseInfo.getProductId();
        try {
            Callback2<List<StorePurchaseData>> queryCallback2 = new Callback2<List<StorePurchaseData>>() {
                @Override
                public void onSuccess(List<StorePurchaseData> storePurchaseDataList) {
                    LogHelper.i(ACTION_NAME, "querySpectificPurchase onSuccess!!! storePurchaseDataList=" + StringValidator.stringify((Object) storePurchaseDataList));
                    handlePurchases(realChain, storePurchaseDataList, params);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.e(ACTION_NAME, "querySpectificPurchase error = " + errorMsg);
                    // Failure, cancel and error end the chain with 0, -1 and 2 as finished's
                    // second argument, passing through the store's status and message.
                    realChain.finished(ACTION_NAME, 0, statusCode, errorMsg, null);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(ACTION_NAME, "querySpectificPurchase onCancel!!!");
                    realChain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> extra) {
                    LogHelper.e(ACTION_NAME, "querySpectificPurchase error = " + errorMsg);
                    realChain.finished(ACTION_NAME, 2, statusCode, errorMsg, extra);
                }
            };
            realChain.storeClient.queryPurchases(realChain.getContext(), realChain.purchaseInfo.getProductId(), queryCallback2);
        } catch (Exception e) {
            e.printStackTrace();
            // A synchronous exception from the query ends the chain through exceptionCallback with
            // code 20009.
            exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, 20009, e);
        }
    }

    private void handlePurchases(RealActionChain realChain, List<StorePurchaseData> storePurchaseDatas, Object params) {
        LogHelper.i(ACTION_NAME, "querySpectificPurchase success!!!storePurchaseDatas=" + StringValidator.stringify((Object) storePurchaseDatas));
        String errorMsg = "you have not purchased the product. id=" + productId;

        Bundle bundle = new Bundle();
        // With no purchases at all the Bundle stays empty, so callers see a successful result with
        // no STORE_PURCHASE_DATA entry.
        if (storePurchaseDatas == null || storePurchaseDatas.size() == 0) {
            LogHelper.w(ACTION_NAME, errorMsg);
            finishWithBundle(realChain, errorMsg, bundle);
        } else {
            for (StorePurchaseData storePurchaseData : storePurchaseDatas) {
                // Only exact product-id matches are stored. If several entries match, each put
                // replaces the one before, so the last match in the list wins. With no match the
                // Bundle stays empty.
                if (storePurchaseData.getProductId().equals(productId)) {
                    bundle.putSerializable("STORE_PURCHASE_DATA", storePurchaseData);
                }
            }
            finishWithBundle(realChain, "SUCCESS", bundle);
        }
    }

    private void finishWithBundle(RealActionChain realChain, String msg, Bundle bundle) {
        // The result always wraps the Bundle with status 1. Whether the STORE_PURCHASE_DATA key is
        // present, not the code, tells whether the product was found.
        setPurchaseResult(new PurchaseResult<Bundle>(1, 1, "SUCCESS", true, bundle));
        realChain.finished(ACTION_NAME, 1, 1, "SUCCESS", null);
    }
}
