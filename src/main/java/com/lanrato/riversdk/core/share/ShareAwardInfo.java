package com.lanrato.riversdk.core.share;

/**
 * The award a share earns: its id and the role that gets it.
 */
public class ShareAwardInfo {
    public String awardId;
    public String serverId;
    public String roleId;
    public String roleName;
}
