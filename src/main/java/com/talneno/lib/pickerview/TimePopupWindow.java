package com.talneno.lib.pickerview;

/**
 * Time picker popup. fragment/Picker only declares a field of this type and never builds one, so
 * it has no members.
 */
public class TimePopupWindow {
}
