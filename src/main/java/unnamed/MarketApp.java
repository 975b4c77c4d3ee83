/*
 * Finds which app-store apps from a fixed list are installed and maps a store package name to a
 * display label. getInstalledMarkets intersects the installed packages reported by
 * InstalledAppScanner with nineteen hard-coded package names, and getMarketName walks an if-else
 * chain over the same names. The packageName and label fields with their accessors form a simple
 * holder that neither static method fills.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public class MarketApp {

    private String packageName;
    private String label;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    /**
     * 返回已安装的应用市场包名
     */
    public static ArrayList<String> getInstalledMarkets(Context context) {
        // Each installed package is compared by exact equals against the fixed list, so the result
        // keeps the order of packageList and a package listed twice there appears twice in the
        // result; if nothing matches, an empty list is returned, never null.
        ArrayList<String> packageList = InstalledAppScanner.getInstalledPackages(context);
        ArrayList<String> matchedPackagenames = new ArrayList<String>();
        // The list is rebuilt on every call; a store added here also needs a branch in
        // getMarketName, or its label comes back null.
        matchedPackagenames.add("com.tencent.android.qqdownloader");
        matchedPackagenames.add("com.xiaomi.market");
        matchedPackagenames.add("com.huawei.appmarket");
        matchedPackagenames.add("com.wandoujia.phoenix2");
        matchedPackagenames.add("com.pp.assistant");
        matchedPackagenames.add("com.oppo.market");
        matchedPackagenames.add("com.lenovo.leos.appstore");
        matchedPackagenames.add("com.hiapk.marketpho");
        matchedPackagenames.add("com.qihoo.appstore");
        matchedPackagenames.add("com.baidu.appsearch");
        matchedPackagenames.add("com.yingyonghui.market");
        matchedPackagenames.add("com.coolapk.market");
        matchedPackagenames.add("com.nduoa.nmarket");
        matchedPackagenames.add("com.gionee.aora.market");
        matchedPackagenames.add("com.sogou.androidtool");
        matchedPackagenames.add("com.bbk.appstore");
        matchedPackagenames.add("com.alibaba.aliyun");
        matchedPackagenames.add("com.infinit.wostore.ui");
        matchedPackagenames.add("com.eoemobile.netmarket");
        ArrayList<String> result = new ArrayList<String>();
        for (String installed : packageList) {
            for (String market : matchedPackagenames) {
                if (market.equals(installed)) {
                    result.add(installed);
                }
            }
        }
        return result;
    }

    /**
     * Tests each branch as literal.contains(str), so str matches when it equals a listed package
     * or is any fragment of one, and the first branch in chain order wins. Example: an exact
     * package name returns its own label, while the fragment "market" fails the first literal and
     * matches the second. Returns null when no branch matches; a null str throws
     * NullPointerException from String.contains.
     */
    public static String getMarketName(String str) {
        String marketName = null;
        if ("com.tencent.android.qqdownloader".contains(str)) {
            marketName = "腾讯应用宝";
        } else if ("com.xiaomi.market".contains(str)) {
            marketName = "小米应用商店";
        } else if ("com.huawei.appmarket".contains(str)) {
            marketName = "华为应用商店";
        } else if ("com.baidu.appsearch".contains(str)) {
            marketName = "百度手机助手";
        } else if ("com.wandoujia.phoenix2".contains(str)) {
            marketName = "豌豆荚";
        } else if ("com.hiapk.marketpho".contains(str)) {
            marketName = "安智应用商店";
        } else if ("com.pp.assistant".contains(str)) {
            marketName = "PP手机助手";
        } else if ("com.bbk.appstore".contains(str)) {
            marketName = "ViVo应用商店";
        } else if ("com.nduoa.nmarket".contains(str)) {
            marketName = "N多网";
        } else if ("com.sogou.androidtool".contains(str)) {
            marketName = "搜狗应用商店";
        } else if ("com.oppo.market".contains(str)) {
            marketName = "OPPO应用商店";
        } else if ("com.lenovo.leos.appstore".contains(str)) {
            marketName = "联想应用商店";
        }
        else if ("com.gionee.aora.market".contains(str)) {
            marketName = "金立商店";
        }
        else if ("com.infinit.wostore.ui".contains(str)) {
            marketName = "沃商店";
        }
        else if ("com.eoemobile.netmarket".contains(str)) {
            marketName = "优亿手机助手";
        }
        else if ("com.coolapk.market".contains(str)) {
            marketName = "酷派商城";
        }
        else if ("com.alibaba.aliyun".contains(str)) {
            marketName = "阿里云";
        }
        else if ("com.qihoo.appstore".contains(str)) {
            marketName = "360手机助手";
        }


        return marketName;
    }

}
