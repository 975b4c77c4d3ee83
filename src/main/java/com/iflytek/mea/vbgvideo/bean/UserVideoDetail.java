/*
 * Holds the reply for a single video: a code, a description and a result wrapping one UserVideo
 * record, so list and detail share one record type.
 */
package com.iflytek.mea.vbgvideo.bean;

public class UserVideoDetail {
    private String code;
    private String desc;
    private Result result;

    public String getCode() { return code; }
    public String getDesc() { return desc; }
    public Result getResult() { return result; }

    public static class Result {
        private UserVideo.Result.UserVideoDTO userVideoDTO;

        public UserVideo.Result.UserVideoDTO getUserVideoDTO() { return userVideoDTO; }
    }
}
