/*
 * Holds a three-level category tree. result.categoryDtos are named top groups, each with
 * childCategorys of type ChildCategorysBeanX, which in turn hold childCategorys of type
 * ChildCategorysBean. Only the two lower levels carry a numeric id.
 */
package com.iflytek.mea.vbgvideo.bean;

import java.util.List;

public class BigMakerItem {
    private String code;
    private String desc;
    private ResultBean result;

    public String getCode() { return code; }
    public String getDesc() { return desc; }
    public ResultBean getResult() { return result; }

    public static class ResultBean {
        private List<CategoryDtosBean> categoryDtos;

        public List<CategoryDtosBean> getCategoryDtos() { return categoryDtos; }

        public static class CategoryDtosBean {
            private String name;
            private List<ChildCategorysBeanX> childCategorys;

            public String getName() { return name; }
            public List<ChildCategorysBeanX> getChildCategorys() { return childCategorys; }

            /**
             * The middle level and the leaf level both sit under a key named childCategorys, at
             * different depths, so they need separate classes.
             */
            public static class ChildCategorysBeanX {
                private int id;
                private String name;
                private List<ChildCategorysBean> childCategorys;

                public int getId() { return id; }
                public String getName() { return name; }
                public List<ChildCategorysBean> getChildCategorys() { return childCategorys; }

                public static class ChildCategorysBean {
                    private int id;
                    private String name;

                    public int getId() { return id; }
                    public String getName() { return name; }
                }
            }
        }
    }
}
