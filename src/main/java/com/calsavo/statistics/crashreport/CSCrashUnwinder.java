package com.calsavo.statistics.crashreport;

/**
 * Passed to native code by ordinal, so the order must stay fixed. Add new constants only at the
 * end.
 */
public enum CSCrashUnwinder {
    /**
     * Uses libcorkscrew library to unwind the stack.
     */
    libcorkscrew,
    /**
     * Uses libunwind library to unwind the stack.
     */
    libunwind,
    /**
     * Uses libunwindstack library to unwind the stack.
     */
    libunwindstack,
    cxxabi,
    /**
     * Uses scanning of the stack to find the address of return points.
     */
    stackscan,

}
