/*
 * Request codes stored under the "request" key of each Bundle sent to the plugin service.
 */
package org.cocos2dx.lua.plugin;

public class Request {
    public static final int REQUEST_WX_IMG_SHARE = 0x01;
    public static final int REQUEST_WX_WEBPAGE_SHARE = 0x02;
    public static final int REQUEST_QQ_IMG_SHARE = 0x03;
    public static final int REQUEST_QQ_WEBPAGE_SHARE = 0x04;
    public static final int REQUEST_WX_PAY = 0x05;
}
