// Stand-in for the old WeChat SDK's WXMediaMessage: the shared message with its title, text and thumbnail.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public WXWebpageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    /**
     * The SDK's constructor takes any IMediaObject.
     */
    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
