package com.lanrato.riversdk.chunkcallback;

import com.lanrato.riversdk.core.net.chunks.ChunkTask;

/**
 * Hears a chunked upload, chunk by chunk: queued (onReady), sending (onStart), bytes sent so far
 * (onProgress), sent (onFinished), refused or failed (onError), not started (onStop).
 */
public interface ChunkTaskListener {
    void onReady(ChunkTask task);

    void onStart(ChunkTask task);

    void onProgress(long completedSize, long totalSize);

    void onFinished(ChunkTask task);

    void onError(int code, ChunkTask task, Exception e);

    void onStop(ChunkTask task);
}
