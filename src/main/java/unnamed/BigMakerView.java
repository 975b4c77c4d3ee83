/*
 * Callbacks through which BigMakerModelImp reports a category request's data, failure and
 * completion to the tab fragment.
 */
package unnamed;

import com.iflytek.mea.vbgvideo.bean.BigMakerItem;

public interface BigMakerView {
    void showError();
    void onRequestFinished();
    void showBigMakers(BigMakerItem bigMakerItem);
}
