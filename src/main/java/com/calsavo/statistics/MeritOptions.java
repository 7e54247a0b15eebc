/*
 * Plain mutable holder of game settings: code, key secret, version, device id and upload strategy,
 * with reportType starting at 0.
 */
package com.calsavo.statistics;

public class MeritOptions {
    
    /**
     * 游戏名称
     */
    public String gameCode;

    /**
     * 上传地址的key secret
     */
    public String gameKey;

    /**
     * 游戏版本
     */
    public String gameVersion;

    /**
     * 设备id
     */
    public String uuid;

    /**
     * 上传模式的策略
     */
    public int reportType = 0;

}
