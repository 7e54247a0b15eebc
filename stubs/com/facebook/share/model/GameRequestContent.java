// Stand-in for the Facebook SDK's game request (com.facebook.share.model.GameRequestContent): the
// message and title shown to the friends, and the friends it goes to (none named: the user picks).
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only a message, a title and recipients, unlike the Facebook SDK class, which also takes
 * request data, an action type, an object id, filters and suggestions.
 */
public final class GameRequestContent {
    private final String message;
    private final String title;
    private final List<String> recipients;

    private GameRequestContent(String message, String title, List<String> recipients) {
        this.message = message;
        this.title = title;
        this.recipients = recipients;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static class Builder {
        private String message;
        private String title;
        private List<String> recipients;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients == null ? null : new ArrayList<>(recipients);
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(message, title, recipients);
        }
    }
}
