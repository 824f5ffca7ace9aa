/*
 * Checks the validity rules of PurchaseInfo and StorePurchaseData, the layered equality of
 * StorePurchaseData, its cached origin MD5, and its pending and consumed states, all run under
 * Robolectric.
 */
package com.lanrato.riversdk.core.purchase.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseModelTest {

    @Test
    public void purchaseInfoNeedsRoleLevelServerProductAndOrder() {
        // Null second and last arguments still leave the info valid, while an empty order id set
        // later or a null third argument makes it invalid.
        PurchaseInfo info = new PurchaseInfo("r1", null, "10", "s1", "p1", "o1", null);
        assertTrue(info.isValid());
        info.setCpOrderId("");
        assertFalse(info.isValid());
        assertFalse(new PurchaseInfo("r1", "n", null, "s1", "p1", "o1", "x").isValid());
    }

    /**
     * Builds a Google Play purchase from the four fields that the equality test varies.
     */
    private static StorePurchaseData purchase(String orderId, String payload, String data, String signature) {
        StorePurchaseData p = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        p.setOrderId(orderId);
        p.setDeveloperPayload(payload);
        p.setOriginPurchaseData(data);
        p.setSignature(signature);
        return p;
    }

    @Test
    public void storePurchaseEqualsByOrderThenPayloadThenDataAndSignature() {
        // Equal order ids match whatever else differs; failing that, equal payloads match; failing
        // both, data and signature must both agree, so a signature mismatch alone breaks equality.
        assertEquals(purchase("o1", "a", "d1", "s1"), purchase("o1", "b", "d2", "s2"));
        assertEquals(purchase("o1", "a", "d1", "s1"), purchase("o2", "a", "d2", "s2"));
        assertEquals(purchase("o1", "a", "d1", "s1"), purchase("o2", "b", "d1", "s1"));
        assertNotEquals(purchase("o1", "a", "d1", "s1"), purchase("o2", "b", "d1", "s2"));
        assertNotEquals(purchase("o1", "a", "d1", "s1"), "o1");
    }

    @Test
    public void originMd5IsComputedOnceThenCached() {
        StorePurchaseData p = purchase("o1", null, null, null);
        p.setPurchaseToken("abc");
        // The first call fixes the digest from the fields set so far, and changing the order id
        // afterwards leaves it unchanged.
        String md5 = p.getOriginMD5();
        assertEquals("25b7b1bbb3d6b40f257fd6096135f5e5", md5);
        p.setOrderId("o2");
        assertEquals(md5, p.getOriginMD5());
    }

    @Test
    public void pendingValidAndConsumedStates() {
        StorePurchaseData p = purchase(null, null, null, null);
        assertFalse(p.isValid());
        // A purchase token alone is enough to make the purchase valid.
        p.setPurchaseToken("t");
        assertTrue(p.isValid());
        assertFalse(p.isPendingOrder());
        // A fresh purchase is neither pending nor consumed, and states 2 and 4 both count as
        // pending.
        p.setPurchaseState(2);
        assertTrue(p.isPendingOrder());
        p.setPurchaseState(4);
        assertTrue(p.isPendingOrder());
        assertFalse(p.isConsumed());
        p.setConsumeStatus(StorePurchaseData.ConsumeState.CONSUMED);
        assertTrue(p.isConsumed());
    }
}
