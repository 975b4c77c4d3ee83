/*
 * Loads the category list of one scene and moves the category that matches this fragment's
 * cataIndex to the front before the base class builds its tabs. onActivityCreated reads the
 * arguments, makes the presenter and starts the request. showBigMakers then reorders the list,
 * builds the tabs and reselects the tab last asked for through selectTab.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.iflytek.mea.vbgvideo.bean.BigMakerItem;

import java.util.Collections;
import java.util.List;

/**
 * Tabs of the person (cataIndex 0) or enterprise (cataIndex 1) scene: one template grid per child
 * of that category.
 */
public class SceneFragment extends BaseTabFragment {
    private int cataIndex;
    private String tabName;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both ints come from the arguments, so the fragment must be created with a bundle; a
        // missing key gives 0.
        cataIndex = getArguments().getInt("cataIndex");
        scene = getArguments().getInt("scene");
        presenter = new BigMakerModelImp(this);
        loadTabs();
    }

    @Override
    protected void loadTabs() {
        loadingLayout.setVisibility(View.VISIBLE);
        // The scene number is appended to the URL, so scene 2 asks for categoriesUrl followed by
        // "2".
        presenter.loadBigMakers(getContext(), AppConstants.categoriesUrl + scene);
    }

    @Override
    public void showBigMakers(BigMakerItem bigMakerItem) {
        // BaseTabFragment builds the tabs of the first category, so the scene's own goes first;
        // the person one has "个人" in its name, as HomeFragment tells them apart.
        if (bigMakerItem != null && bigMakerItem.getResult() != null && bigMakerItem.getResult().getCategoryDtos() != null) {
            List<BigMakerItem.ResultBean.CategoryDtosBean> categoryDtos = bigMakerItem.getResult().getCategoryDtos();
            for (int n = 0; n < categoryDtos.size(); n++) {
                String name = categoryDtos.get(n).getName();
                // For cataIndex 0 the first name containing 个人 matches; for 1, the first name
                // without it. With ["B", "个人A"] and cataIndex 0, n is 1 and the swap gives ["个人A",
                // "B"]. With no match the order is kept. The swap changes the reply's own list,
                // which the base class then reads.
                if (name != null && name.contains("个人") == (cataIndex == 0)) {
                    Collections.swap(categoryDtos, 0, n);
                    break;
                }
            }
        }
        super.showBigMakers(bigMakerItem);
        // This calls the parent's method, not this override, so the remembered name is kept; it is
        // null if no tab was asked for.
        super.selectTab(tabName);
    }

    /** Remembers the name, so a tab asked for before the tabs exist is selected once they do. */
    @Override
    public void selectTab(String tabName) {
        this.tabName = tabName;
        super.selectTab(tabName);
    }
}
