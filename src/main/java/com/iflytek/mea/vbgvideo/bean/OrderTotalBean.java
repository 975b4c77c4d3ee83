/*
 * Holds result.renderedTotal and result.renderingTotal as strings, so they need parsing before
 * they are used as numbers.
 */
package com.iflytek.mea.vbgvideo.bean;

public class OrderTotalBean {
    private ResultBean result;

    public ResultBean getResult() { return result; }

    public static class ResultBean {
        private String renderedTotal;
        private String renderingTotal;

        public String getRenderedTotal() { return renderedTotal; }
        public String getRenderingTotal() { return renderingTotal; }
    }
}
