/*
 * Display callbacks the presenter drives: an error, a page appended or the list replaced from
 * parsed TemplateData, and the end of a load-more or refresh request.
 */
package unnamed;

import com.iflytek.mea.vbgvideo.bean.TemplateData;

public interface TemplateListView {
    void showErrorView();
    void showLoadedView(TemplateData templateData);
    void showRefreshedView(TemplateData templateData);
    void finishLoadMore();
    void finishRefresh();
}
