package com.lanrato.riversdk.core.view;

/**
 * Only this class's name is used here: RiverDataMonitor's ignore list names it.
 */
public class SDKProgressDialog {
}
