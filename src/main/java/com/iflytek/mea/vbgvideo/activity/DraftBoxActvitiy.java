/*
 * Lists the current user's local drafts from LocalDataManager and reloads them on every onResume,
 * so edits made in ViedoMakeActivity appear on return. Tapping a row reopens the draft with all of
 * its stored fields as extras. A long press asks for confirmation, then deleteDraft removes the
 * draft's image files, its database rows and its template file before dropping it from the list.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iflytek.enterprise.R;
import com.iflytek.mea.vbgvideo.bean.DraftBoxItem;
import com.iflytek.mea.vbgvideo.bean.TemplateTextBean;
import com.iflytek.mea.vbgvideo.view.TitleHeaderView;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.DeleteDialog;
import unnamed.DraftBoxAdapter;
import unnamed.LocalDataManager;

/**
 * The user's local drafts. A tap reopens the draft in ViedoMakeActivity, a long press offers to
 * delete it.
 */
public class DraftBoxActvitiy extends VBGBaseActivity {
    /**
     * Cleared and refilled in place because the adapter holds this same list.
     */
    private ArrayList<DraftBoxItem> drafts = new ArrayList<>();
    private DraftBoxAdapter adapter;
    private DeleteDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draftbox);
        ((TitleHeaderView) findViewById(R.id.title_layout)).setTitle(getString(R.string.draft_box));
        ListView listView = (ListView) findViewById(R.id.draft_listview);
        // The list shows the empty view by itself whenever the adapter has no rows, so the
        // activity never toggles it.
        listView.setEmptyView(findViewById(R.id.empty_tv));
        adapter = new DraftBoxAdapter(this, 0, drafts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DraftBoxItem item = drafts.get(position);
                Intent intent = new Intent(DraftBoxActvitiy.this, ViedoMakeActivity.class);
                // from = 1 tells the make screen it is reopening a draft. The extra keys,
                // including "title" fed by getTilte, are read there by these exact names.
                intent.putExtra("from", 1);
                intent.putExtra("draftboxId", item.getId());
                intent.putExtra("id", item.getTemplateId());
                intent.putExtra("filepath", item.getTmPath());
                intent.putExtra("cover", item.getCover());
                intent.putExtra("title", item.getTilte());
                intent.putExtra("mCustomizeLlevel", item.getmCustomizeLlevel());
                intent.putExtra("dubbing", item.getDubbing());
                intent.putExtra("dubbingpath", item.getDubbingpath());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(drafts.get(position));
                // Returning true consumes the long press, so the normal click does not also open
                // the draft.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from local storage on each return, which also picks up drafts saved or changed
        // elsewhere.
        drafts.clear();
        drafts.addAll(LocalDataManager.getInstance(this).queryDrafts(AppConstants.userId));
        adapter.notifyDataSetChanged();
    }

    private void showDeleteDialog(final DraftBoxItem item) {
        // The dialog and its cancel button are built once. Only the delete button is set again
        // below.
        if (deleteDialog == null) {
            deleteDialog = new DeleteDialog(this);
            deleteDialog.setMessage("确定删除这个草稿吗？");
            deleteDialog.setLeftButtonText("取消");
            deleteDialog.setRightButtonText("删除");
            deleteDialog.setLeftButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteDialog.dismiss();
                }
            });
        }
        // The delete listener is replaced on every call so it captures the draft just
        // long-pressed, not the first one.
        deleteDialog.setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                deleteDraft(item);
            }
        });
        deleteDialog.show();
    }

    /**
     * Removes the draft's saved images, its rows and its template file, as ViedoMakeActivity does.
     */
    private void deleteDraft(DraftBoxItem item) {
        LocalDataManager manager = LocalDataManager.getInstance(this);
        // Image materials are files on disk, so they are deleted by their resource path before the
        // rows that point to them go. Other material types leave no file here.
        for (TemplateTextBean bean : manager.queryMaterials(item.getId())) {
            if ("image".equals(bean.getType())) {
                new File(bean.getResource()).delete();
            }
        }
        // Both tables are cleared by the draft's id, and then the template file at its tmPath is
        // deleted.
        manager.delete("draftbox", item.getId());
        manager.delete("material", item.getId());
        new File(item.getTmPath()).delete();
        // The draft is removed from the list by object and the adapter is refreshed, without
        // querying storage again.
        drafts.remove(item);
        adapter.notifyDataSetChanged();
    }
}
