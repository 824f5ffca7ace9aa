/*
 * Queries the store for the purchases of the chain's product and decides whether the chain goes
 * on. run tells the optional PurchaseListener that the query started, then hands a Callback2 to
 * storeClient.queryPurchases. Each callback outcome reports queryPurchaseEnd and then either ends
 * the chain or advances it through the shared RealActionChain. A non-empty list is passed to the
 * next action by proceed. An empty or null list ends the chain with a successful result that holds
 * that list.
 */
package com.lanrato.riversdk.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.chain.RealActionChain;
import com.lanrato.riversdk.listener.PurchaseListener;
import com.lanrato.riversdk.util.StringValidator;
import com.lanrato.riversdk.callback.Callback2;
import com.lanrato.riversdk.result.PurchaseResult;

import java.util.List;
import java.util.Map;

/**
 * @desc 查询商品的购买，有购买时交给链的下一步
 */
@Deprecated
public class CheckPurchasesAction extends Action<Object, PurchaseResult<List<StorePurchaseData>>> {

    public static final String ACTION_NAME = "CheckPurchasesAction";

    public CheckPurchasesAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionChain chain, final Object params) {
        LogHelper.i(ACTION_NAME, "CheckPurchasesAction params:" + StringValidator.stringify(params));
        // The cast requires a RealActionChain, because its listener, purchaseInfo, storeClient and
        // context are read straight from its fields.
        final RealActionChain realChain = (RealActionChain) chain;
        PurchaseListener purchaseListener = realChain.purchaseListener;
        if (purchaseListener != null) {
            purchaseListener.queryPurchaseStart(realChain.purchaseInfo);
        }
        try {
            Callback2<List<StorePurchaseData>> queryCallback2 = new Callback2<List<StorePurchaseData>>() {
                @Override
                public void onSuccess(List<StorePurchaseData> storePurchaseDatas) {
                    handlePurchases(realChain, storePurchaseDatas, params);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.e(ACTION_NAME, "CheckPurchasesAction error = " + errorMsg);
                    PurchaseListener purchaseListener = realChain.purchaseListener;
                    if (purchaseListener != null) {
                        // Every failure path reports the same code 20009 to the listener, while
                        // finished receives the store's own statusCode. The second argument to
                        // finished is 0 here, -1 on cancel and 2 on error.
                        purchaseListener.queryPurchaseEnd(20009, errorMsg, null);
                    }
                    realChain.finished(ACTION_NAME, 0, statusCode, errorMsg, null);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(ACTION_NAME, "CheckPurchasesAction onCancel!!!!");
                    PurchaseListener purchaseListener = realChain.purchaseListener;
                    if (purchaseListener != null) {
                        purchaseListener.queryPurchaseEnd(20009, "CANCEL", null);
                    }
                    realChain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> extra) {
                    LogHelper.e(ACTION_NAME, "CheckPurchasesAction error = " + errorMsg);
                    PurchaseListener purchaseListener = realChain.purchaseListener;
                    if (purchaseListener != null) {
                        purchaseListener.queryPurchaseEnd(20009, errorMsg, null);
                    }
                    realChain.finished(ACTION_NAME, 2, statusCode, errorMsg, extra);
                }
            };
            realChain.storeClient.queryPurchases(realChain.getContext(), realChain.purchaseInfo.getProductId(), queryCallback2);
        } catch (Exception e) {
            // A synchronous throw from queryPurchases reaches this block, for example a null
            // storeClient or purchaseInfo. The listener still gets a matching queryPurchaseEnd
            // before exceptionCallback ends the chain with 20009.
            e.printStackTrace();
            purchaseListener = realChain.purchaseListener;
            if (purchaseListener != null) {
                purchaseListener.queryPurchaseEnd(20009, e.toString(), null);
            }
            exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, 20009, e);
        }
    }

    private void handlePurchases(RealActionChain realChain, List<StorePurchaseData> storePurchaseDatas, Object params) {
        PurchaseListener purchaseListener = realChain.purchaseListener;
        if (purchaseListener != null) {
            // The listener hears success before the list is inspected, so it gets
            // queryPurchaseEnd(1, ...) even when no purchases come back.
            purchaseListener.queryPurchaseEnd(1, "SUCCESS", storePurchaseDatas);
        }

        LogHelper.i(ACTION_NAME, "CheckPurchasesAction success storePurchaseDatas:" + StringValidator.stringify((Object) storePurchaseDatas));
        // Owning nothing is not treated as an error. The stored result is a success that wraps the
        // null or empty list, and finished gets code 1 with the explanatory message in place of
        // "SUCCESS".
        if (storePurchaseDatas == null || storePurchaseDatas.size() == 0) {
            String errorMsg = "you don't own any product.";
            LogHelper.w(ACTION_NAME, errorMsg);
            setPurchaseResult(new PurchaseResult<List<StorePurchaseData>>(1, 1, "SUCCESS", true, storePurchaseDatas));
            realChain.finished(ACTION_NAME, 1, 1, errorMsg, null);
        } else {
            // The list itself becomes the next action's params, so the following action must
            // accept a List of StorePurchaseData.
            realChain.proceed(storePurchaseDatas);
        }
    }
}
