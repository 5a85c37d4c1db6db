/*
 * Keeps three parallel lists, the URIs, their fragments and each page's first position, and
 * changes them at the same index so the pager, the saved state and the result stay in step. Saved
 * state is read in onMyCreate before initViews builds the pages, and the fragments are always made
 * anew from the URIs. Reached through ARouter by the path in @Route.
 */
package com.s.video.library.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.s.video.library.adapter.BasePagerAdapter;
import com.s.video.library.fragment.ImageCheckFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pictures of the "resourceUris" extra full screen, one ImageCheckFragment a page,
 * starting at the "position" extra. Started for a result, it also offers deleting the picture in
 * view, and answers RESULT_OK with the list as it then stands under "resourceUrls"; the last
 * delete closes it.
 */
@Route(path = "/lib/NetWorkResourceCheckActivity")
public class NativeResourceCheckActivity extends BaseActivity {

    private ViewPager viewPager;
    private ImageButton deleteView;
    private ArrayList<String> resourceUris;
    /**
     * Rebuilt from resourceUris in initViews on every create; the fragments themselves are not
     * saved.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Each page's place in the list it was started with, so a page keeps its fragment when an
     * earlier one is deleted.
     */
    private List<Integer> itemIds = new ArrayList<>();

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        // itemIds is taken from state only when resourceUris is, so the two come back as a pair.
        if (savedInstanceState != null && savedInstanceState.containsKey("resourceUris")) {
            resourceUris = savedInstanceState.getStringArrayList("resourceUris");
            itemIds = savedInstanceState.getIntegerArrayList("itemIds");
        }
        FrameLayout contentLayout = new FrameLayout(this);
        contentLayout.setBackgroundColor(Color.BLACK);
        viewPager = new ViewPager(this);
        // A fixed id, so the pages' fragments find their container again when the screen is made
        // anew.
        viewPager.setId(android.R.id.list);
        contentLayout.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        deleteView = new ImageButton(this);
        deleteView.setImageResource(android.R.drawable.ic_menu_delete);
        deleteView.setBackgroundColor(Color.TRANSPARENT);
        contentLayout.addView(deleteView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(contentLayout);
        return true;
    }

    @Override
    protected void initViews() {
        // restored decides whether the extra is read and whether itemIds is numbered afresh; a
        // restored screen keeps its saved ids.
        boolean restored = resourceUris != null;
        if (!restored) {
            resourceUris = getIntent().getStringArrayListExtra("resourceUris");
        }
        // A missing extra gives an empty pager instead of a crash.
        if (resourceUris == null) {
            resourceUris = new ArrayList<>();
        }
        for (int i = 0; i < resourceUris.size(); i++) {
            fragments.add(ImageCheckFragment.newInstance(resourceUris.get(i)));
            if (!restored) {
                // Numbered by first position, so three URIs get ids 0, 1 and 2.
                itemIds.add(i);
            }
        }
        ArrayList<String> original = getIntent().getStringArrayListExtra("resourceUris");
        // The result set before recreation is not kept by the new instance, so a list shorter than
        // the extra is reported again; started with 4, one deleted, then recreated: 3 is not 4, so
        // RESULT_OK with the 3 is set.
        if (restored && original != null && original.size() != resourceUris.size()) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("resourceUrls", resourceUris);
            setResult(RESULT_OK, intent);
        }
        viewPager.setAdapter(new BasePagerAdapter(getSupportFragmentManager(), fragments) {
            @Override
            public long getItemId(int position) {
                // After deleting page 0 of ids 0, 1, 2 the rest keep ids 1 and 2, so the pager can
                // keep their fragments.
                return itemIds.get(position);
            }

            @Override
            public int getItemPosition(Object object) {
                // A deleted fragment is no longer in the list, so it gets POSITION_NONE and is
                // removed, while the others report their new index.
                int index = fragments.indexOf(object);
                return index < 0 ? PagerAdapter.POSITION_NONE : index;
            }
        });
        // Jumps without animation; ViewPager clamps an out-of-range position.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0), false);
        // getCallingActivity is non-null only when the screen was started for a result, so only
        // then can pictures be deleted.
        deleteView.setVisibility(getCallingActivity() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (resourceUris != null) {
            outState.putStringArrayList("resourceUris", resourceUris);
            // Copied into an ArrayList because putIntegerArrayList takes that type.
            outState.putIntegerArrayList("itemIds", new ArrayList<>(itemIds));
        }
    }

    @Override
    protected void initListener() {
        // The no-argument ClickListener leaves NoDoubleClickListener's default window in force,
        // not the 1000 ms of clickListener.
        deleteView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        // The empty check keeps a tap that comes before finish takes effect from removing from an
        // empty list.
        if (v == deleteView && !resourceUris.isEmpty()) {
            // The three removes use this one index so the lists stay aligned; deleting page 1 of
            // [a, b, c] leaves [a, c] with ids [0, 2].
            int position = viewPager.getCurrentItem();
            resourceUris.remove(position);
            fragments.remove(position);
            // position is an int, so remove takes the index and not the Integer value.
            itemIds.remove(position);
            // Makes the pager ask getItemPosition for each page, dropping the deleted one and
            // moving the rest up.
            viewPager.getAdapter().notifyDataSetChanged();
            Intent intent = new Intent();
            // The result carries the list as it stands after this delete.
            intent.putStringArrayListExtra("resourceUrls", resourceUris);
            setResult(RESULT_OK, intent);
            if (resourceUris.isEmpty()) {
                // Closes after the last picture, with the empty list set as the result just above.
                finish();
            }
        }
    }
}
