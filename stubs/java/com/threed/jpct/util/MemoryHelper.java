/*
 * Stand-in for jPCT-AE's MemoryHelper (jPCT-AE is a renderer that no registry here serves): the
 * stand-in keeps no buffers, so there is nothing to compact.
 */
package com.threed.jpct.util;

public class MemoryHelper {

    public static void compact() {
    }
}
