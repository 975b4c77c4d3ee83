/*
 * Holds a code and a list of VIP offers. Each offer has an id, a name, a billing flag, a price, a
 * duration and three template discounts, all read through getters only.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class VipBean {
    private String code;
    private List<ResultBean> result;

    public String getCode() { return code; }
    public List<ResultBean> getResult() { return result; }

    public static class ResultBean {
        private String id;
        private String name;
        private String isBillPointVip;
        /**
         * active_price is a string here, unlike the int field of the same name in TemplateDetail,
         * so it must be parsed before any arithmetic.
         */
        private String active_price;
        private int duration;
        /**
         * The discounts read 0 when unset, so a missing discount looks the same as a zero one.
         */
        private int vip_template_discount;
        private int common_template_discount;
        private int manual_template_discount;

        public String getId() { return id; }
        public String getName() { return name; }
        public String getIsBillPointVip() { return isBillPointVip; }
        public String getActive_price() { return active_price; }
        public int getDuration() { return duration; }
        public int getVip_template_discount() { return vip_template_discount; }
        public int getCommon_template_discount() { return common_template_discount; }
        public int getManual_template_discount() { return manual_template_discount; }
    }
}
