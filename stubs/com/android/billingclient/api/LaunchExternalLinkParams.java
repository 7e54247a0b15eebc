// Stand-in for Google Play Billing (com.android.billingclient:billing 8.x): the Play Store service is not here.
package com.android.billingclient.api;

import android.net.Uri;

public final class LaunchExternalLinkParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Every setter here discards its argument and build returns an empty object, whereas Play
     * Billing's params keep these values.
     */
    public static final class Builder {
        public Builder setBillingProgram(int program) {
            return this;
        }

        public Builder setLinkUri(Uri uri) {
            return this;
        }

        public Builder setLinkType(int type) {
            return this;
        }

        public Builder setLaunchMode(int mode) {
            return this;
        }

        public Builder setExternalTransactionToken(String token) {
            return this;
        }

        public LaunchExternalLinkParams build() {
            return new LaunchExternalLinkParams();
        }
    }
}
