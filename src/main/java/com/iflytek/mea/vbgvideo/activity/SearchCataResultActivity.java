/*
 * Shows the templates of one category or tag. The title comes from the tempname extra, and
 * categoryId and tagflag are passed on as the id and tagflag arguments of a SortTabFragment that
 * is added to the container. The activity only builds those arguments and keeps no state of its
 * own.
 */
package com.iflytek.mea.vbgvideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.iflytek.enterprise.R;

import unnamed.SortTabFragment;

/**
 * Templates of one tag (tagflag "2") or category (tagflag "1"), hottest and newest.
 */
public class SearchCataResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_cata_result);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("tempname"));
        Bundle args = new Bundle();
        args.putString("id", intent.getStringExtra("categoryId"));
        args.putString("tagflag", intent.getStringExtra("tagflag"));
        SortTabFragment fragment = new SortTabFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.framgment_containter, fragment).commit();
    }
}
