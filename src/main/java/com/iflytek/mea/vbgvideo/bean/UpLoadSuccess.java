/*
 * Holds an upload reply: a code, a description and a result with the resource's URL and several
 * price fields.
 */
package com.iflytek.mea.vbgvideo.bean;

public class UpLoadSuccess {
    private String code;
    private String desc;
    private ResultBean result;

    public String getCode() { return code; }
    public String getDesc() { return desc; }
    public ResultBean getResult() { return result; }

    public static class ResultBean {
        /**
         * Every price here is a string, so any arithmetic needs parsing first, and
         * Integer.parseInt, for one, throws on empty or non-numeric text.
         */
        private String resource_url;
        private String originPrice;
        private String vipDiscount;
        private String price;
        private String priceAfterVip;
        private String totalPrice;
        private String totalPriceAfterVip;

        public String getResource_url() { return resource_url; }
        public String getOriginPrice() { return originPrice; }
        public String getVipDiscount() { return vipDiscount; }
        public String getPrice() { return price; }
        public String getPriceAfterVip() { return priceAfterVip; }
        public String getTotalPrice() { return totalPrice; }
        public String getTotalPriceAfterVip() { return totalPriceAfterVip; }
    }
}
