package com.lanrato.riversdk.core.net.host.dr.model;

/**
 * A host that a HostUpgradeService hands back. Nothing in the project reads its fields yet.
 */
public class HostInfo {
}
