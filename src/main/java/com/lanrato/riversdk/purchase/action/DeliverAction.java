/*
 * Delivers one purchase through the server API and finishes the chain with the outcome. run
 * notifies the optional PurchaseListener and rejects a null purchase with code 20051. Otherwise it
 * calls deliverPurchase inside a try, so a synchronous throw goes to exceptionCallback.
 * deliverPurchase passes the chain's purchaseInfo, the purchase and the bundle from getExtras to
 * serverApi.deliver. Its Callback2 reports deliverEnd and ends the chain, and all outcomes but
 * cancel update the stored PurchaseResult.
 */
package com.lanrato.riversdk.purchase.action;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.chain.RealActionChain;
import com.lanrato.riversdk.listener.PurchaseListener;
import com.lanrato.riversdk.util.StringValidator;
import com.lanrato.riversdk.callback.Callback2;
import com.lanrato.riversdk.result.DeliverInfo;
import com.lanrato.riversdk.result.PurchaseResult;

import java.util.Map;

/**
 * 发货
 */
public class DeliverAction extends Action<StorePurchaseData, PurchaseResult<StorePurchaseData>> {
    public static final String ACTION_NAME = "DeliverAction";
    public DeliverAction(String name) {
        super(name);
        // As in ConsumeAction, delivery cannot be interrupted from outside once it starts.
        setActionCancelable(false);
    }

    @Override
    public void run(ActionChain chain, StorePurchaseData originalPurchase) {
        final RealActionChain realChain = (RealActionChain) chain;
        LogHelper.i(ACTION_NAME, "deliver run purchases:" + StringValidator.stringify(originalPurchase));
        PurchaseListener purchaseListener = realChain.purchaseListener;
        if (purchaseListener != null) {
            purchaseListener.deliverStart(originalPurchase);
        }
        StorePurchaseData purchaseData = originalPurchase;
        if (null == purchaseData) {
            String errorMsg = "deliver error! the originalPurchase is null!";
            LogHelper.e(actionName, errorMsg);
            purchaseListener = realChain.purchaseListener;
            if (purchaseListener != null) {
                purchaseListener.deliverEnd(20051, errorMsg, null);
            }
            // A null purchase never reaches the server. The chain ends through
            // unKnownErrorCallback with 20051.
            unKnownErrorCallback(realChain, actionName, 20051, null);
        } else {
            try {
                deliverPurchase(realChain, purchaseData);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (realChain.purchaseListener != null) {
                    realChain.purchaseListener.deliverEnd(20051, ex.toString(), null);
                }
                exceptionCallback(realChain.getContext(), realChain, actionName, 20051, ex, null);
            }
        }
    }

    private void deliverPurchase(final RealActionChain realChain, final StorePurchaseData purchase) {
        LogHelper.i(actionName, "deliver purchase:" + StringValidator.stringify(purchase));
        // The cast runs synchronously inside run's try block, so a context that is not an Activity
        // ends the chain there with 20051.
        Activity activity = (Activity)realChain.getContext();
        realChain.serverApi.deliver(activity, realChain.purchaseInfo, purchase, getExtras(), new Callback2<DeliverInfo>() {
            @Override
            public void onSuccess(DeliverInfo deliverInfo) {
                LogHelper.i(actionName, "deliver onSuccess!! deliver=" + StringValidator.stringify(deliverInfo));
                PurchaseListener purchaseListener = realChain.purchaseListener;
                if (purchaseListener != null) {
                    // The listener and the result get the input purchase, not deliverInfo, and
                    // deliverInfo is only logged.
                    purchaseListener.deliverEnd(1, "SUCCESS", purchase);
                }

                setPurchaseResult(new PurchaseResult<StorePurchaseData>(1, 1,
                        "SUCCESS", true, purchase));

                realChain.finished(actionName, 1, 1, "SUCCESS", null);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(actionName, "deliver onFailure[" + purchase.toString() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                PurchaseListener purchaseListener = realChain.purchaseListener;
                if (purchaseListener != null) {
                    purchaseListener.deliverEnd(20051, errorMsg, purchase);
                }

                // The server's statusCode is only logged. The listener, the stored result and
                // finished all carry 20051 together with the server's message.
                setPurchaseResult(new PurchaseResult<StorePurchaseData>(0, 20051,
                        errorMsg, false, purchase));
                realChain.finished(actionName, 0, 20051, errorMsg, null);

            }

            @Override
            public void onCancel() {
                LogHelper.w(actionName, "deliver onFailure[" + purchase.toString() + "] onCancel!!");
                PurchaseListener purchaseListener = realChain.purchaseListener;
                if (purchaseListener != null) {
                    purchaseListener.deliverEnd(20051, "CANCEL", purchase);
                }
                // Cancel ends the chain with -1 and 20051 but leaves the stored PurchaseResult as
                // it was.
                realChain.finished(actionName, -1, 20051, "CANCEL", null);
            }

            @Override
            public void onError(int statusCode, String errorMsg, Map<String, Object> extra) {
                LogHelper.e(actionName, "deliver onError[" + purchase.toString() + "] statusCode = " + statusCode
                        + " errorMsg = " + errorMsg);
                PurchaseListener purchaseListener = realChain.purchaseListener;
                if (purchaseListener != null) {
                    // The listener gets 20050 with the message passed through getNetErrorMsg,
                    // while the stored result keeps the raw errorMsg with status 2. The chain ends
                    // through netErrorCallback rather than finished, and netErrorCallback also
                    // receives the extra map.
                    purchaseListener.deliverEnd(20050,
                            getNetErrorMsg(realChain.getContext(), errorMsg), purchase);
                }
                //更新purchaseResult
                setPurchaseResult(new PurchaseResult<StorePurchaseData>(2, 20050,
                        errorMsg, false, purchase));
                netErrorCallback(realChain.getContext(), realChain, actionName, 20050, errorMsg, extra);
            }
        });

    }

    /**
     * 发货时附带的额外参数，默认没有
     */
    protected Bundle getExtras() {
        // Overriding this changes the bundle handed to serverApi.deliver on every delivery, and
        // the default hands over null.
        return null;
    }
}
