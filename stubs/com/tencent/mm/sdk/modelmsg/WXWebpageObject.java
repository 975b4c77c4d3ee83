// Stand-in for the old WeChat SDK's WXWebpageObject: the web page link a shared message carries.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
