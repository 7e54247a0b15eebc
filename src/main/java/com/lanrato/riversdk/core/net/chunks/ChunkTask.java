package com.lanrato.riversdk.core.net.chunks;

import java.util.Arrays;

/**
 * One chunk of an upload: part `part` (1-based) of `parts` of the data under one upload id. Its
 * session holds the chunk's bytes until released; nextTask gives the following chunk, null after
 * the last.
 */
public class ChunkTask {
    /** The chunk's bytes, held while the chunk is in flight. */
    public static class Session {
        private byte[] data;

        Session(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }

        public void release() {
            data = null;
        }
    }

    private final String uploadId;
    private final byte[] all;
    private final int chunkSize;
    private final int part;
    public final Session session;

    public ChunkTask(String uploadId, byte[] all, int chunkSize, int part) {
        this.uploadId = uploadId;
        this.all = all;
        this.chunkSize = chunkSize;
        this.part = part;
        int from = (part - 1) * chunkSize;
        this.session = new Session(Arrays.copyOfRange(all, from, Math.min(all.length, from + chunkSize)));
    }

    public String getUploadId() {
        return uploadId;
    }

    public int getPart() {
        return part;
    }

    public int getParts() {
        return Math.max(1, (all.length + chunkSize - 1) / chunkSize);
    }

    /** Bytes of the whole upload, and of it up to the end of this chunk. */
    public long getTotalSize() {
        return all.length;
    }

    public long getCompletedSize() {
        return Math.min(all.length, (long) part * chunkSize);
    }

    public ChunkTask nextTask() {
        return part < getParts() ? new ChunkTask(uploadId, all, chunkSize, part + 1) : null;
    }

    public String describe() {
        return "upload " + uploadId + " part " + part + "/" + getParts() + " (" + all.length + " bytes)";
    }
}
