/*
 * Holds the login reply: desc, plus a result that groups the user's account, business package and
 * third-party records with the user to keep. The account record carries the user id, the package
 * and VIP periods as long values, the vipId, the vipType and a moneyAmount string. The package
 * record has only a discount, and the third-party record has a province, an operator and a type.
 */
package com.iflytek.mea.vbgvideo.bean;

public class LoginResponse {
    private String desc;
    private Result result;

    public String getDesc() { return desc; }
    public Result getResult() { return result; }

    public static class Result {
        private UserAccountDto iUserAccountDto;
        private BusinessPackageDto iBusinessPackageDto;
        private UserThirdDto iUserThirdDto;

        /**
         * The getter spellings differ, getiUserAccountDto and getiBusinessPackageDto against
         * getIUserThirdDto, and callers must use them exactly as written.
         */
        public UserAccountDto getiUserAccountDto() { return iUserAccountDto; }
        public BusinessPackageDto getiBusinessPackageDto() { return iBusinessPackageDto; }
        public UserThirdDto getIUserThirdDto() { return iUserThirdDto; }

        // Only in the login reply: the user to keep.
        private User userInfo;

        public User getUserInfo() { return userInfo; }
    }

    public static class UserAccountDto {
        private String userId;
        /**
         * These period bounds, like the VIP ones, stay 0 when not filled in.
         */
        private long packageStartTime;
        private long packageEndTime;
        private String vipId;
        private long vipStartTime;
        private long vipEndTime;
        private String vipType;
        /**
         * Kept as a string, so it must be parsed before any arithmetic.
         */
        private String moneyAmount;

        public String getUserId() { return userId; }
        public long getPackageStartTime() { return packageStartTime; }
        public long getPackageEndTime() { return packageEndTime; }
        public String getVipId() { return vipId; }
        public long getVipStartTime() { return vipStartTime; }
        public long getVipEndTime() { return vipEndTime; }
        public String getVipType() { return vipType; }
        public String getMoneyAmount() { return moneyAmount; }
    }

    public static class BusinessPackageDto {
        private int discount;

        public int getDiscount() { return discount; }
    }

    public static class UserThirdDto {
        private String province;
        private String operator;
        private String type;

        public String getProvince() { return province; }
        public String getOperator() { return operator; }
        public String getType() { return type; }
    }
}
