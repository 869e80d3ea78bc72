// Stand-in for Umeng's SHARE_MEDIA (com.umeng.socialize.bean): the share targets the app offers.
package com.umeng.socialize.bean;

/** Share targets, with the name shown in the share chooser's title. */
public enum SHARE_MEDIA {
    WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), QQ("QQ"), QZONE("QQ空间");

    private final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
