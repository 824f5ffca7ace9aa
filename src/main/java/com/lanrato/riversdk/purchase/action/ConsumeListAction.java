/*
 * Consumes a batch of store purchases in one store call. run first narrows the incoming list with
 * filterUnconsumed and reports the narrowed list to the optional PurchaseListener. It fails with
 * 20041 if nothing is left, and otherwise calls storeClient.consumeListAsync. The success callback
 * reads a result map, marks the consumed entries through handleConsumeSuccess, logs the failed
 * ones through handleConsumeFailure, and finishes with a success result that wraps the narrowed
 * list. Failure, cancel, error and synchronous exceptions each report consumeEnd with null
 * collections and then end the chain.
 */
package com.lanrato.riversdk.purchase.action;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.chain.RealActionChain;
import com.lanrato.riversdk.listener.PurchaseListener;
import com.lanrato.riversdk.util.StringValidator;
import com.lanrato.riversdk.callback.Callback2;
import com.lanrato.riversdk.result.PurchaseResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 批量消耗
 */
public class ConsumeListAction extends Action<List<StorePurchaseData>, PurchaseResult<List<StorePurchaseData>>> {

    public static final String ACTION_NAME = "ConsumeListAction";

    public ConsumeListAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionChain chain, final List<StorePurchaseData> originalPurchases) {
        LogHelper.i(actionName, "consumeListAsync purchaseList=" + StringValidator.stringify((Object) originalPurchases));
        final RealActionChain realChain = (RealActionChain) chain;
        // Only purchases of type 1 that are not yet consumed go forward. For example, [A type 1
        // unconsumed, B type 1 consumed, C type 2 unconsumed] becomes [A]. The store, the listener
        // and the final result all see this narrowed list, not originalPurchases.
        final List<StorePurchaseData> purchases = filterUnconsumed(originalPurchases, 1);
        PurchaseListener purchaseListener = realChain.purchaseListener;
        if (purchaseListener != null) {
            purchaseListener.consumeStart(purchases);
        }
        // An input made up only of consumed or other-type purchases filters down to an empty list.
        // It ends here as a failure, just like a null or empty input.
        if (null == purchases || purchases.isEmpty()) {
            String errorMsg = "consumeListAsync error! the purchases is empty!";
            LogHelper.w(actionName, errorMsg);
            purchaseListener = realChain.purchaseListener;
            if (purchaseListener != null) {
                purchaseListener.consumeEnd(20041, errorMsg, null, null);
            }
            realChain.finished(actionName, 0, 20041, errorMsg, null);
        } else {
            try {
                Callback2<Map<String, Object>> callback = new Callback2<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Map<String, Object> map) {
                        LogHelper.i(actionName, "consumeListAsync success!!");
                        LogHelper.i(actionName, map);
                        if (map != null) {
                            // The success list and the failure map are read from fixed keys of the
                            // store's map. Either may be absent, because both handlers return
                            // early on null.
                            List<StorePurchaseData> successList = (List<StorePurchaseData>) map.get("CONSUME_SUCCESS_LIST");
                            handleConsumeSuccess(purchases, successList);
                            //处理失败列表
                            Map<StorePurchaseData, PurchaseResult> failMap = (Map<StorePurchaseData, PurchaseResult>) map.get("CONSUME_FAIL_MAP");
                            handleConsumeFailure(failMap);
                            PurchaseListener purchaseListener = realChain.purchaseListener;
                            if (purchaseListener != null) {
                                purchaseListener.consumeEnd(1, "SUCCESS", successList, failMap);
                            }
                        }

                        // When map is null, nothing is marked and consumeEnd is skipped, but the
                        // chain still finishes with success. The result holds the narrowed list,
                        // whose entries handleConsumeSuccess has already marked in place.
                        setPurchaseResult(new PurchaseResult<List<StorePurchaseData>>(1, 1, "SUCCESS", true, purchases));
                        realChain.finished(ACTION_NAME, 1, 1, "SUCCESS", null);
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        LogHelper.w(actionName, "consumeListAsync error! code=" + statusCode + " errorMsg=" + errorMsg);
                        PurchaseListener purchaseListener = realChain.purchaseListener;
                        if (purchaseListener != null) {
                            // Store failure, cancel and error report 20041 with null success and
                            // failure collections. finished gets the store's statusCode, with 0,
                            // -1 or 2 as its second argument.
                            purchaseListener.consumeEnd(20041, errorMsg, null, null);
                        }
                        realChain.finished(actionName, 0, statusCode, errorMsg, null);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(actionName, "consumeListAsync cancel!");
                        PurchaseListener purchaseListener = realChain.purchaseListener;
                        if (purchaseListener != null) {
                            purchaseListener.consumeEnd(20041, "CANCEL", null, null);
                        }
                        realChain.finished(actionName, -1, -1, "CANCEL", null);
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg, Map<String, Object> extra) {
                        LogHelper.w(actionName, "consumeListAsync error! code=" + statusCode + " errorMsg=" + errorMsg);
                        PurchaseListener purchaseListener = realChain.purchaseListener;
                        if (purchaseListener != null) {
                            purchaseListener.consumeEnd(20041, errorMsg, null, null);
                        }
                        realChain.finished(actionName, 2, statusCode, errorMsg, extra);
                    }
                };

                realChain.storeClient.consumeListAsync(realChain.getContext(), purchases, callback);
            } catch (Exception ex) {
                ex.printStackTrace();
                purchaseListener = realChain.purchaseListener;
                if (purchaseListener != null) {
                    purchaseListener.consumeEnd(20041, ex.toString(), null, null);
                }
                // A synchronous throw from consumeListAsync leaves every purchase unconsumed and
                // ends the chain through exceptionCallback with 20041.
                exceptionCallback(realChain.getContext(), realChain, actionName, 20041, ex);
            }
        }
    }

    /**
     * Marks each returned entry CONSUMED, and also the equal entry in the list that was sent. That
     * entry is found with indexOf, and so by StorePurchaseData's equals. This way the result list
     * shows the consumption even when the store returns different objects. A returned entry with
     * no equal counterpart is marked only on the returned object.
     */
    protected void handleConsumeSuccess(List<StorePurchaseData> originalPurchases, List<StorePurchaseData> successList) {
        LogHelper.i(ACTION_NAME, "handleConsumeSucc succList:" + StringValidator.stringify((Object) successList));
        if (successList == null || successList.isEmpty()) {
            return;
        }
        for (StorePurchaseData data : successList) {
            data.setConsumeStatus(StorePurchaseData.ConsumeState.CONSUMED);
            int index = originalPurchases.indexOf(data);
            if (index != -1) {
                originalPurchases.get(index).setConsumeStatus(StorePurchaseData.ConsumeState.CONSUMED);
            }
        }
    }


    /**
     * Only logs each failed purchase with its PurchaseResult. Failed entries keep their unconsumed
     * state in the narrowed list, which still goes into the success result.
     */
    protected void handleConsumeFailure(Map<StorePurchaseData, PurchaseResult> failMap) {
        LogHelper.i(ACTION_NAME, "consumeFailed failMap:" + StringValidator.stringify(failMap));
        if (failMap == null || failMap.size() <= 0) {
            return;
        }
        Iterator<Map.Entry<StorePurchaseData, PurchaseResult>> iterator = failMap.entrySet().iterator();
        LogHelper.w(ACTION_NAME, actionName + " consume failed data start!");
        while (iterator.hasNext()) {
            Map.Entry<StorePurchaseData, PurchaseResult> entry = iterator.next();
            StorePurchaseData purchaseData = entry.getKey();
            PurchaseResult purchaseResult = entry.getValue();
            LogHelper.w(ACTION_NAME, "----------");
            LogHelper.w(ACTION_NAME, "StorePurchaseData = " + StringValidator.stringify(purchaseData));
            LogHelper.w(ACTION_NAME, "purchaseResult = " + StringValidator.stringify(purchaseResult));
        }
        LogHelper.w(ACTION_NAME, actionName + " consume failed data end!");
    }

    /**
     * Returns the input itself when it is null or empty, and otherwise a new list, so the caller's
     * list is never modified. callType is compared with getPurchaseType, and run passes 1.
     */
    protected List<StorePurchaseData> filterUnconsumed(List<StorePurchaseData> allStorePurchaseDatas, int callType) {
        if (allStorePurchaseDatas == null || allStorePurchaseDatas.isEmpty()) {
            return allStorePurchaseDatas;
        }
        List<StorePurchaseData> lstUnconsumed = new ArrayList<>();
        for (StorePurchaseData storePurchaseData : allStorePurchaseDatas) {
            if (storePurchaseData.getPurchaseType() == callType && !storePurchaseData.isConsumed()) {
                lstUnconsumed.add(storePurchaseData);
            }
        }
        return lstUnconsumed;
    }

}
