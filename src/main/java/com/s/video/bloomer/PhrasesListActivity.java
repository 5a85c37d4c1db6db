/*
 * Lists phrases: first the built-in ones from a string array, then the user's own, stored as a
 * JSON string list under the "myPhrasesList" cache key. Built-in rows hide their remove button.
 * Custom rows can be removed, and each removal updates storage at once. New phrases come back from
 * AddPhrasesActivity as a result, are appended to the stored list, and the whole list is rebuilt.
 */
package com.s.video.bloomer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.library.activity.BaseActivity;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.Tools;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 我的常用语界面
 */

public class PhrasesListActivity extends BaseActivity {

    private View addPhrasesView;
    private ViewGroup phrasesContentVg;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_phrases_list);
        return true;
    }

    @Override
    protected void initViews() {
        phrasesContentVg = super.findViewById(R.id.activity_phrases_list_content_layout);
        addPhrasesView = super.findViewById(R.id.activity_phrases_list_add_view);
        initPhrasesContentView();
    }

    private void initPhrasesContentView() {
        addInternalPhrasesContentView(UIHelper.getStringArray(R.array.array_common_phrases));
        List<String> phrasesList = getPhrasesList();
        addCustomizePhrasesContentView(phrasesList);
        checkPhrasesNumber(phrasesList);
    }

    private void checkPhrasesNumber(List<String> phrasesList) {
        // Seven or more custom phrases hide the add button. A removal that brings the count down
        // to six shows it again.
        addPhrasesView.setVisibility(phrasesList.size() >= 7 ? View.GONE : View.VISIBLE);
    }

    private void addInternalPhrasesContentView(String[] commonPhrases) {
        for (String commonPhrase : commonPhrases) {
            View phrasesItemView = LayoutInflater.from(this)
                    .inflate(R.layout.common_phrases_item, null);
            TextView contentTv = phrasesItemView.findViewById(R.id.common_phrases_item_content_tv);
            View removeIb = phrasesItemView.findViewById(R.id.common_phrases_item_remove_ib);
            // INVISIBLE, unlike GONE, keeps the button's space in the row while making it
            // unusable.
            removeIb.setVisibility(View.INVISIBLE);
            phrasesContentVg.addView(phrasesItemView);
            contentTv.setText(commonPhrase);
        }
    }

    private void addCustomizePhrasesContentView(List<String> phrasesList) {
        for (String phrase : phrasesList) {
            View phrasesItemView = LayoutInflater.from(this)
                    .inflate(R.layout.common_phrases_item, null);
            TextView contentTv = phrasesItemView.findViewById(R.id.common_phrases_item_content_tv);
            View removeIb = phrasesItemView.findViewById(R.id.common_phrases_item_remove_ib);

            phrasesContentVg.addView(phrasesItemView);
            contentTv.setText(phrase);
            // Every listener in this loop shares the one phrasesList instance, so each removal
            // edits the list left by earlier removals before it is saved. remove drops only the
            // first equal string, so with duplicates one copy goes.
            removeIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    phrasesList.remove(phrase);
                    checkPhrasesNumber(phrasesList);
                    phrasesContentVg.removeView(phrasesItemView);
                    Gson gson = new Gson();
                    String toJson = gson.toJson(phrasesList);
                    Tools.updateDataSp(Tools.getCacheKey("myPhrasesList"), toJson);
                }
            });
        }
    }

    @Override
    protected void initListener() {
        addPhrasesView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_phrases_list_add_view) {
            Intent intent = new Intent(this, AddPhrasesActivity.class);
            // Request code 20001 must match the check in onActivityResult.
            super.startActivityForResult(intent, 20001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stored list is read again rather than kept in memory. The new phrase is appended and
        // saved, then all rows are cleared and rebuilt. For example, 6 stored plus 1 gives 7, and
        // the add button is hidden.
        if (requestCode == 20001 && resultCode == RESULT_OK) {
            String content = data.getStringExtra("content");
            List<String> phrasesList = getPhrasesList();
            phrasesList.add(content);
            Gson gson = new Gson();
            String jsonPhrases = gson.toJson(phrasesList);
            Tools.updateDataSp(Tools.getCacheKey("myPhrasesList"), jsonPhrases);
            phrasesContentVg.removeAllViews();
            initPhrasesContentView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Falls back to "[]" when nothing is stored, so a new user gets an empty list. Each call
     * returns a freshly parsed list.
     */
    private List<String> getPhrasesList() {
        String myPhrasesList = Tools.getDataParam(Tools.getCacheKey("myPhrasesList"), "[]");
        Gson gson = new Gson();
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return gson.fromJson(myPhrasesList, type);
    }
}
