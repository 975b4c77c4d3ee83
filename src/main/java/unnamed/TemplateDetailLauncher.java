/*
 * Builds one intent for TemplateDetailActivity from a banner item's fields and starts it from the
 * given context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.iflytek.mea.vbgvideo.activity.TemplateDetailActivity;
import com.iflytek.mea.vbgvideo.bean.BannerBean;

import java.util.ArrayList;

/**
 * Opens the template a banner item shows, with the extras TemplateDetailActivity reads and the scene of
 * the page the banner is on, as that page's grid opens it.
 */
public class TemplateDetailLauncher {
    public static void launch(BannerBean.ResultItem.ParamValueItem item, Context context, ArrayList<String> secondCatagoryTitles, int scene) {
        Intent intent = new Intent(context, TemplateDetailActivity.class);
        intent.putExtra("id", item.getId());
        intent.putExtra("cover", item.getCover());
        intent.putExtra("title", item.getTitle());
        intent.putExtra("desc", item.getDescription());
        intent.putExtra("tags", item.getTags());
        intent.putExtra("scene", scene);
        // A portrait "W*H" gives 2; landscape, square or none gives 1.
        String[] size = item.getResolution() == null ? null : item.getResolution().split("\\*");
        // "720*1280" splits into 720 and 1280; 720 < 1280, so the result is 2, while "1280*720"
        // gives 1. A present resolution must be two whole numbers joined by "*", or the parsing
        // throws.
        intent.putExtra("reoslutionIndex", size != null && Integer.parseInt(size[0]) < Integer.parseInt(size[1]) ? 2 : 1);
        intent.putExtra("is_vip_template", item.getIs_vip_template());
        context.startActivity(intent);
    }
}
