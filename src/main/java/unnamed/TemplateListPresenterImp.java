/*
 * Sits between the list fragment and TemplateListModelImp, acting as the model's
 * TemplateListCallback. Results come back here, are parsed into TemplateData, and are routed by
 * the refresh flag to the view's refreshed or loaded handler and then its finishing call. The flag
 * is a single field set by the latest loadTemplates, so an earlier request still in flight is
 * routed as if it were the latest. detach drops both the view and the model, after which every
 * method does nothing.
 */
package unnamed;

import android.content.Context;

import com.iflytek.mea.vbgvideo.bean.TemplateData;

public class TemplateListPresenterImp implements TemplateListPresenter, TemplateListCallback {
    private TemplateListModel model;
    private TemplateListView view;
    private boolean refresh;

    public TemplateListPresenterImp(TemplateListView view, Context context) {
        this.view = view;
        model = new TemplateListModelImp(context);
    }

    @Override
    public void loadTemplates(String url, Context context, boolean refresh) {
        Logger.d("BaseFragmentPresenterImp", "load: url=" + " loadRecycle=" + url);
        // Must be stored before the request starts, since onSuccess and onFinish read it when the
        // response arrives.
        this.refresh = refresh;
        if (model != null) {
            model.loadTemplates(url,this);
        }
    }

    @Override
    public void openTemplateDetail(TemplateData.ResultBean.TemplateDTOsBean template, int scene) {
        if (model != null) {
            model.openTemplateDetail(template,scene);
        }
    }

    @Override
    public void detach() {
        view = null;
        if (model != null) {
            model.detach();
        }
        model = null;
    }

    @Override
    public void onError() {
        if (view != null) {
            view.showErrorView();
        }
    }

    @Override
    public void onSuccess(String s) {
        if (view != null) {
            // Parsing runs only while a view is attached; a null result is passed on, and the
            // view's checks turn it into the error layout.
            TemplateData templateData = JsonUtils.fromJson(s, TemplateData.class);
            if (refresh) {
                view.showRefreshedView(templateData);
            } else {
                view.showLoadedView(templateData);
            }
        }
    }

    @Override
    public void onFinish() {
        if (view != null) {
            // Runs after both success and error, so the matching indicator is always stopped.
            if (refresh) {
                view.finishRefresh();
            } else {
                view.finishLoadMore();
            }
        }
    }

}
