/*
 * Holds a list of items, each with an effect string, an active_price and an id.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class ReChargeBean {
    private List<ResultBean> result;

    public List<ResultBean> getResult() { return result; }

    public static class ResultBean {
        private String effect;
        /**
         * A double, so sums and comparisons of prices carry floating-point rounding.
         */
        private double active_price;

        public String getEffect() { return effect; }
        public double getActive_price() { return active_price; }

        // The item id that payUrl takes.
        private String id;

        public String getId() { return id; }
    }
}
