package com.calsavo.statistics.crashreport;

/**
 * Constant order is the native result code: values()[code] maps it, so never reorder or insert in
 * the middle.
 */
public enum CSCrashError {
    /**
     * No errors
     */
    ok,

    /**
     * You already initialized NDCrash
     */
    error_already_initialized,

    /**
     * NDCrash is no support for your device
     */
    error_not_supported,

    /**
     * NDCrash couldn't register signal handler
     */
    error_signal,

    /**
     * NDCrash couldn't open the pipe.
     */
    error_pipe,

    /**
     * NDCrash couldn't start crash handling thread
     */
    error_thread,

    /**
     * NDCrash couldn't create abstract socket name
     */
    error_socket_name,

    /**
     * NDCrash was initialized in the wrong process
     */
    error_wrong_process,

    /**
     * Service crash process is failed to start
     */
    error_service_start_failed
}
