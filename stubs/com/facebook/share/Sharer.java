// Stand-in for the Facebook SDK's share result types (com.facebook.share.Sharer).
package com.facebook.share;

public interface Sharer {
    /** A share that went through: the new post's id. */
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
