/*
 * Checks RoleData.isIncomplete: the no-argument and all-empty roles are complete, and a null
 * second argument makes one incomplete.
 */
package com.lanrato.riversdk.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoleDataTest {

    @Test
    public void isIncompleteOnlyWhenAnIdOrNameIsNull() {
        assertFalse(new RoleData().isIncomplete());
        assertFalse(new RoleData("", "", "").isIncomplete());
        assertTrue(new RoleData("s", null, "n").isIncomplete());
    }
}
