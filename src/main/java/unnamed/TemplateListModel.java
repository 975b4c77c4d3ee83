/*
 * Fetches template pages and opens a template's detail screen; detach releases what the model
 * holds so nothing is delivered afterwards.
 */
package unnamed;

import com.iflytek.mea.vbgvideo.bean.TemplateData;

public interface TemplateListModel {
    void loadTemplates(String url,TemplateListCallback callback);
    void openTemplateDetail(TemplateData.ResultBean.TemplateDTOsBean template, int scene);
    void detach();
}
