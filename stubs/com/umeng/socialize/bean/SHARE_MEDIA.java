// Stand-in for Umeng's share/sign-in SDK (com.umeng.socialize), a sign-in service no registry here
// serves: the platforms a sign-in can be asked of.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
