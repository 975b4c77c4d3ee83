/*
 * What the list fragment uses to request templates, with a flag that chooses between replacing and
 * appending the results, to open a template's details, and to detach when its view is destroyed.
 */
package unnamed;

import android.content.Context;

import com.iflytek.mea.vbgvideo.bean.TemplateData;

public interface TemplateListPresenter {
    void loadTemplates(String url, Context context, boolean refresh);
    void openTemplateDetail(TemplateData.ResultBean.TemplateDTOsBean template,int scene);
    void detach();
}
