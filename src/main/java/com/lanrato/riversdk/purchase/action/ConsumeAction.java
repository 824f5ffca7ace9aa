/*
 * Consumes one store purchase and finishes the chain with the outcome. run notifies the optional
 * PurchaseListener and rejects a null purchase with code 20040. Otherwise it calls
 * storeClient.consumeAsync with a Callback2 whose outcomes each report consumeEnd and then call
 * finished. On success the purchase object that was passed in is marked CONSUMED and wrapped in
 * the stored PurchaseResult, so whoever holds that object sees the new state.
 */
package com.lanrato.riversdk.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.chain.RealActionChain;
import com.lanrato.riversdk.listener.PurchaseListener;
import com.lanrato.riversdk.util.StringValidator;
import com.lanrato.riversdk.callback.Callback2;
import com.lanrato.riversdk.result.PurchaseResult;

import java.util.Map;

/**
 * 消耗单个购买
 */
public class ConsumeAction extends Action<StorePurchaseData, PurchaseResult<StorePurchaseData>> {

    public static final String ACTION_NAME = "ConsumeAction";

    public ConsumeAction(String name) {
        super(name);
        setActionCancelable(false);//消耗不接受外部的中断
    }

    @Override
    public void run(ActionChain chain, final StorePurchaseData purchase) {
        LogHelper.i(actionName, "consumeAsync purchase=" + StringValidator.stringify(purchase));
        // The cast requires a RealActionChain. Its purchaseListener field is read again before
        // each notification rather than kept in one local.
        final RealActionChain realChain = (RealActionChain) chain;
        PurchaseListener purchaseListener = realChain.purchaseListener;
        if (purchaseListener != null) {
            // consumeStart is sent before the null check, so a listener can receive it with a null
            // purchase, followed by consumeEnd(20040, ...).
            purchaseListener.consumeStart(purchase);
        }
        if (null == purchase) {
            String errorMsg = "consumeAsync error! the purchase is null!";
            LogHelper.w(actionName, errorMsg);
            purchaseListener = realChain.purchaseListener;
            if (purchaseListener != null) {
                purchaseListener.consumeEnd(20040, errorMsg, null);
            }
            // A null purchase ends the chain as a failure with code 20040 without contacting the
            // store.
            realChain.finished(actionName, 0, 20040, errorMsg, null);
        } else {
            try {
                Callback2<StorePurchaseData> callback = new Callback2<StorePurchaseData>() {
                    @Override
                    public void onSuccess(StorePurchaseData purchaseData) {
                        LogHelper.i(actionName, "consumeAsync success!! purchaseData:" + StringValidator.stringify(purchase));
                        // The status is set on the captured input purchase rather than on the
                        // purchaseData returned by the store, so the caller's object is updated in
                        // place.
                        purchase.setConsumeStatus(StorePurchaseData.ConsumeState.CONSUMED);
                        PurchaseListener purchaseListener = realChain.purchaseListener;
                        if (purchaseListener != null) {
                            purchaseListener.consumeEnd(1, "SUCCESS", purchase);
                        }
                        setPurchaseResult(new PurchaseResult<StorePurchaseData>(1, 1,
                                "SUCCESS", true, purchase));
                        realChain.finished(actionName, 1, 1, "SUCCESS", null);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        LogHelper.w(actionName, "consumeAsync error! code=" + statusCode + " errorMsg=" + errorMsg);
                        PurchaseListener purchaseListener = realChain.purchaseListener;
                        if (purchaseListener != null) {
                            // Failure, cancel and error all report 20040 to the listener together
                            // with the purchase. finished gets the store's statusCode, with 0, -1
                            // or 2 as its second argument.
                            purchaseListener.consumeEnd(20040, errorMsg, purchase);
                        }
                        realChain.finished(actionName, 0, statusCode, errorMsg, null);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(actionName, "consumeAsync cancel!");
                        PurchaseListener purchaseListener = realChain.purchaseListener;
                        if (purchaseListener != null) {
                            purchaseListener.consumeEnd(20040, "CANCEL", purchase);
                        }
                        realChain.finished(actionName, -1, -1, "CANCEL", null);
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg, Map<String, Object> extra) {
                        LogHelper.w(actionName, "consumeAsync error! code=" + statusCode + " errorMsg=" + errorMsg);
                        PurchaseListener purchaseListener = realChain.purchaseListener;
                        if (purchaseListener != null) {
                            purchaseListener.consumeEnd(20040, errorMsg, purchase);
                        }
                        realChain.finished(actionName, 2, statusCode, errorMsg, extra);
                    }
                };
                realChain.storeClient.consumeAsync(realChain.getContext(), purchase, callback);
            } catch (Exception ex) {
                // Only synchronous throws from consumeAsync reach this block. The purchase keeps
                // its consume state, and the chain ends through exceptionCallback with 20040.
                ex.printStackTrace();
                purchaseListener = realChain.purchaseListener;
                if (purchaseListener != null) {
                    purchaseListener.consumeEnd(20040, ex.toString(), purchase);
                }
                exceptionCallback(realChain.getContext(), realChain, actionName, 20040, ex, null);
            }
        }
    }
}
