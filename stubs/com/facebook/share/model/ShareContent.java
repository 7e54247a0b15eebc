// Stand-in for the Facebook SDK's base of the contents a share dialog shows
// (com.facebook.share.model.ShareContent).
package com.facebook.share.model;

public abstract class ShareContent {
}
