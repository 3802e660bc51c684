/*
 * Stand-in for the UMeng share and WeChat login SDK (com.umeng.socialize), which no registry
 * serves: the platforms the app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
