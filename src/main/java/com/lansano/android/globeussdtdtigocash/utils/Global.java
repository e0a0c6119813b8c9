/*
 * Holds one mutable static flag, home, shared process-wide and starting true.
 */
package com.lansano.android.globeussdtdtigocash.utils;

public class Global {
    public static Boolean home = true;
}
