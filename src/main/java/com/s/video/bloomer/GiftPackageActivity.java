/*
 * Grid of the user's gift package. initViews asks the presenter for the package, and
 * findDataCallBack parses the reply into GiftInfo items for the adapter. Tapping a gift of type 2
 * opens its anchor user's profile through a bloomer deep link.
 */
package com.s.video.bloomer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.adapter.GiftPackageAdapter;
import com.s.video.entity.GiftInfo;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.entity.Result;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

public class GiftPackageActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView, AdapterView.OnItemClickListener {

    private GridView gridView;
    private GiftPackageAdapter packageAdapter;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_gift_package);



        return true;
    }

    @Override
    protected void initViews() {
        gridView = super.findViewById(R.id.activity_gift_package_grid_view);
        packageAdapter = new GiftPackageAdapter(this);
        // This is the only request issued here, so the callback does not check the result tag.
        mPresenter.findUserCenterPackage("findUserCenterPackage", false);
        gridView.setAdapter(packageAdapter);
    }

    @Override
    protected void initListener() {
        gridView.setOnItemClickListener(this);
    }

    @Override
    protected void onDelayClick(View view) {


    }

    @Override
    public void findDataCallBack(@NotNull Result result, Object param) {
        // Failed or non-200 results show a toast and leave the grid as it was.
        if (!result.isSuccess() || result.getCode() != 200) {
            UIHelper.showToast(result, R.string.network_request_failed);
            return;
        }
        Type listType = new TypeToken<List<GiftInfo>>(){}.getType();
        // The data is read as a JSON array of gifts and passed to the adapter with the flag set to
        // true.
        List<GiftInfo> giftInfoList = new Gson().fromJson(result.getData(), listType);
        packageAdapter.onRefresh(giftInfoList, true);
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GiftInfo giftInfo = (GiftInfo) parent.getItemAtPosition(position);
        // A tap on a gift of any other type does nothing.
        if  (giftInfo.getType() == 2) {
            Uri uri = Uri.parse("bloomer://" + super.getApplicationInfo().processName).buildUpon()
                    .appendPath("UserDetail").appendPath("params".toLowerCase(Locale.US))
                    .appendQueryParameter("entrance", "other")
                    .appendQueryParameter("userId", giftInfo.getAnchorUserId())
                    .build();
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            super.startActivity(intent);
        }
    }
}
