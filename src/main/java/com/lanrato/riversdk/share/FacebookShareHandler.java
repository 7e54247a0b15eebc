package com.lanrato.riversdk.share;

import com.lanrato.riversdk.action.SocialAction;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * Shares to Facebook through the Facebook social handler (route /facebook/social); its
 * SocialAction also fetches friends and sends invites.
 */
public class FacebookShareHandler extends PlatformShareHandler {

    public FacebookShareHandler() {
        super(PlatformInfo.Platform.FACEBOOK);
    }
}
