/*
 * Builds the paged template URLs for one category tab from the base fragment's categoryId,
 * pageIndex and pageSize; the tagFlag argument is not used.
 */
package unnamed;

/**
 * Tab下的recycle的实现，传入分类的ID,加载相关的recycle内容
 */

public class CategoryRecycleFragment extends BaseRecycleFragment{

    @Override
    public String buildLoadUrl(String tagFlag){
        // Uses the current pageIndex; for example, with categoryId 7 after one page, this ends in
        // categoryId=7&pageIndex=2&pageSize=20.
        String url = AppConstants.templatesByPageUrl + "categoryId="
                + categoryId + "&pageIndex="
                + pageIndex + "&pageSize="
                + pageSize;
        return url;
    }

    @Override
    public String buildRefreshUrl(String tagFlag){
        // Always asks for page 1, which matches showRefreshedView setting pageIndex to 2
        // afterwards.
        String url = AppConstants.templatesByPageUrl + "categoryId="
                + categoryId + "&pageIndex="
                + 1 + "&pageSize="
                + pageSize;
        return url;
    }

}
