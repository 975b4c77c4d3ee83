/*
 * Holds result.itemOrders, each order giving the item's effect and active price, a create_time,
 * and the buyer and receiver ids.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class RechargeRecordBean {
    private ResultBean result;

    public ResultBean getResult() { return result; }

    public static class ResultBean {
        private List<ItemOrdersBean> itemOrders;

        public List<ItemOrdersBean> getItemOrders() { return itemOrders; }

        public static class ItemOrdersBean {
            private String item_effect;
            /**
             * A double, like active_price in ReChargeBean.
             */
            private double item_active_price;
            /**
             * A string here, unlike the long time values in LoginResponse, so it needs parsing
             * before it can be compared.
             */
            private String create_time;
            /**
             * buyer_id and receiver_id are ints, while the other beans carry user ids as strings.
             */
            private int buyer_id;
            private int receiver_id;

            public String getItem_effect() { return item_effect; }
            public double getItem_active_price() { return item_active_price; }
            public String getCreate_time() { return create_time; }
            public int getBuyer_id() { return buyer_id; }
            public int getReceiver_id() { return receiver_id; }
        }
    }
}
