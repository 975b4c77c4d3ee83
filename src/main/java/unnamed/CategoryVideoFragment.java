/*
 * Builds the URLs for a paged template list on top of BaseRecycleFragment, which supplies
 * categoryId, pageSize, sortType and pageIndex. Both methods use the category endpoint only when
 * resourceType is "1" and the tag endpoint for any other value, including null. A refresh always
 * asks for page 1, while a load asks for the current pageIndex.
 */
package unnamed;

import android.util.Log;

public class CategoryVideoFragment extends BaseRecycleFragment {

    @Override
    public String buildRefreshUrl(String resourceType) {
        String url;
        if ("1".equals(resourceType)) {
            // Category form: categoryId plus fixed version 0 and osId 1 and the product and
            // channel names; for example pageSize 20 and sortType 2 give
            // "...&pageIndex=1&pageSize=20&sortType=2&version=0...".
            url = AppConstants.cateTemplatesUrl + "categoryId=" + categoryId + "&pageIndex=" +
                    1 + "&pageSize=" + pageSize + "&sortType=" + sortType + "&version=" +
                    0 + "&product=" + AppConstants.productName + "&osId=" + 1 + "&channelName=" +
                    AppConstants.channelName;
        } else {
            // The tag endpoint sends the same categoryId value under the name tagId and omits the
            // version, product, osId and channel parameters.
            url = AppConstants.tagTemplatesUrl + "tagId=" + categoryId + "&sortType=" + sortType + "&pageIndex=" +
                    1 + "&pageSize=" + pageSize;
        }
        Log.d("", "getRefreshUrl: url=" + url);
        return url;
    }

    @Override
    public String buildLoadUrl(String resourceType) {
        String url;
        if ("1".equals(resourceType)) {
            // Same as the refresh URL except that pageIndex is the field's current value, e.g. 3
            // yields "&pageIndex=3".
            url = AppConstants.cateTemplatesUrl + "categoryId=" + categoryId + "&pageIndex=" +
                    pageIndex + "&pageSize=" + pageSize + "&sortType=" + sortType + "&version=" +
                    0 + "&product=" + AppConstants.productName + "&osId=" + 1 + "&channelName=" +
                    AppConstants.channelName;
        } else {
            url = AppConstants.tagTemplatesUrl + "tagId=" + categoryId + "&sortType=" + sortType + "&pageIndex=" +
                    pageIndex + "&pageSize=" + pageSize;
        }
        Log.d("", "getLoadUrl: url=" + url);
        return url;
    }

}
