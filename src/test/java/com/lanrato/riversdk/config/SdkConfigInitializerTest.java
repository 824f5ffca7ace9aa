/*
 * Runs SdkConfigInitializer.initConfig under TestGameApplication on a DataMap already holding
 * channel and store values, and checks which entries it adds and which it leaves alone.
 */
package com.lanrato.riversdk.config;

import static org.junit.Assert.assertEquals;

import com.lanrato.riversdk.core.TestGameApplication;
import com.lanrato.riversdk.core.model.DataMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestGameApplication.class)
public class SdkConfigInitializerTest {

    @Test
    public void readsEachPresentHostStringAndKeepsEntriesForAbsentOrEmptyOnes() {
        DataMap dataMap = new DataMap();
        dataMap.putData(SdkConfigKeys.channel, "old channel");
        dataMap.putData(SdkConfigKeys.store, "old store");

        // The pid value comes from the test application's configuration, since the map does not
        // hold it beforehand.
        SdkConfigInitializer.initConfig(dataMap);

        assertEquals("12345", dataMap.get(SdkConfigKeys.pid));
        // Channel and store keep their seeded values, and the size of 3 shows that only pid was
        // added.
        assertEquals("old channel", dataMap.get(SdkConfigKeys.channel));
        assertEquals("old store", dataMap.get(SdkConfigKeys.store));
        assertEquals(3, dataMap.size());
    }
}
