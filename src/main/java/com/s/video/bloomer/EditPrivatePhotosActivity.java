/*
 * Lets the user edit a grid of up to 9 private photos and save it to the server. The starting URLs
 * come from the "albumInfos" extra and go into PrivatePhotosAdapter, which holds the working list
 * from then on. Tapping the add cell opens a single-image gallery picker, while tapping any other
 * cell opens NativeResourceCheckActivity, whose returned list replaces the grid. Submit uploads
 * every path through AwsUploadUtils and passes the returned URLs to
 * UserPresenter.savePrivatePhotos. On success, findDataCallBack stores them in the cached user
 * detail and shows a dialog that finishes with RESULT_OK.
 */
package com.s.video.bloomer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.s.video.adapter.PrivatePhotosAdapter;
import com.s.video.entity.UserPreviewInfo;
import com.s.video.library.activity.BasePermissionMvpActivity;
import com.s.video.library.activity.NativeResourceCheckActivity;
import com.s.video.library.entity.AlbumInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.UserDetailInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.AwsUploadUtils;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.UserPresenter;
import com.s.video.view.IGotItDialog;
import com.s.video.view.PrivatePhotoDemoDialog;

import io.rong.imkit.picture.PictureSelector;
import io.rong.imkit.picture.config.PictureMimeType;
import io.rong.imkit.picture.engine.GlideKitImageEngine;
import io.rong.imkit.picture.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter replies arrive in findDataCallBack, and clicks registered through ClickListener and
 * ClickItemListener are handled in onDelayClick and onDelayItemClick.
 */
public class EditPrivatePhotosActivity extends BasePermissionMvpActivity<IBaseView, UserPresenter> implements IBaseView {
    private GridView gridView;
    private View submitView;
    /**
     * Holds the working list of photo paths or URLs; submit reads only from it, so every edit must
     * pass through the adapter.
     */
    private PrivatePhotosAdapter photosAdapter;
    private ImageView bannerIv;

    @Override
    protected boolean onMyCreate(Bundle bundle) {
        super.setContentView(R.layout.activity_edit_private_photos);
        return true;
    }

    @Override
    protected void initViews() {
        // Is null when the caller passes no extra; getAlbumUrls turns that into an empty list.
        ArrayList<AlbumInfo> albumInfos = getIntent().getParcelableArrayListExtra("albumInfos");
        submitView = findViewById(R.id.activity_edit_private_photos_submit_view);
        bannerIv = findViewById(R.id.activity_edit_private_photos_banner_iv);
        gridView = findViewById(R.id.activity_edit_private_photos_gv);
        photosAdapter = new PrivatePhotosAdapter(this);
        List<String> albumList = getAlbumUrls(albumInfos);
        gridView.setAdapter(photosAdapter);
        // The viewer result in onActivityResult reloads the adapter with the same list-and-true
        // form.
        photosAdapter.onRefresh(albumList, true);

        // Requires a cached user detail with user info; states 4 and 5 get private_banner_text3
        // and every other state gets private_banner_text1.
        BaseUserInfo userInfo = AppUserManager.Instance().getUserDetailInfo().getUserInfo();
        bannerIv.setImageResource(userInfo.getState() == 4 || userInfo.getState() == 5 ? R.mipmap.private_banner_text3 : R.mipmap.private_banner_text1);
    }

    /**
     * Shows PrivatePhotoDemoDialog at most once per cache key: the flag is read first and set to
     * "true" before the commit, so a later call returns early.
     */
    private void checkPrivatePhotoDialog() {
        String cacheKey = Tools.getCacheKey("isShowPrivatePhotoDemo");
        boolean isShow = Tools.getBooleanData(cacheKey);
        if (isShow) {
            return;
        }
        PrivatePhotoDemoDialog privatePhotoDemoDialog = new PrivatePhotoDemoDialog();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(privatePhotoDemoDialog, "privatePhotoDemoDialog");
        Tools.updateDataSp(cacheKey, "true");
        // commitAllowingStateLoss lets the dialog be added even after the activity state has been
        // saved, at the cost of the dialog being lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Maps each AlbumInfo to its URL in the same order; a null list gives an empty list, so the
     * adapter never receives null.
     */
    private List<String> getAlbumUrls(ArrayList<AlbumInfo> albumInfos) {
        List<String> albumUrls = new ArrayList<>();
        if (albumInfos != null) {
            for (AlbumInfo albumInfo : albumInfos) {
                albumUrls.add(albumInfo.getUrl());
            }
        }
        return albumUrls;
    }

    @Override
    protected void initListener() {
        submitView.setOnClickListener(new ClickListener());
        gridView.setOnItemClickListener(new ClickItemListener());
    }

    @Override
    public void onDelayItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Below 9 photos the last grid position is treated as the add cell and opens the picker;
        // at 9 photos the last position is an ordinary photo and opens the viewer instead.
        if (photosAdapter.getObjectCount() < 9 && position == photosAdapter.getCount() - 1) {
            showResourceSelectDialog(null);
            return;
        }
        Intent intent = new Intent(this, NativeResourceCheckActivity.class);
        // The viewer gets the whole list and the tapped index, and its reply under "resourceUrls"
        // is read back with request code 20050.
        ArrayList<String> uris = photosAdapter.getObjects();
        intent.putStringArrayListExtra("resourceUris", uris);
        intent.putExtra("position", position);
        startActivityForResult(intent, 20050);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The viewer's "resourceUrls" list replaces the adapter contents; if that list is missing,
        // the grid is left unchanged.
        if (requestCode == 20050 && resultCode == RESULT_OK) {
            ArrayList<String> resourceUrls = data.getStringArrayListExtra("resourceUrls");
            if (resourceUrls != null) {
                photosAdapter.onRefresh(resourceUrls, true);
            }
        } else if (requestCode == 50030 && resultCode == RESULT_OK) {
            // This is the gallery picker's reply; since maxSelectNum(1) is set, only the first
            // item is used.
            List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
            if (result != null && result.size() > 0) {
                LocalMedia localMedia = result.get(0);
                // On API 29 and later the path comes from getAndroidQToPath, and on earlier
                // versions from getPath.
                String path = Build.VERSION.SDK_INT >= 29 ? localMedia.getAndroidQToPath() : localMedia.getPath();
                photosAdapter.onRefresh(path);
            }
        }
        // The super call runs for every request code, after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void showResourceSelectDialog(Object object) {
        super.showResourceSelectDialog(object);
        // Without write-storage permission this call only requests permission 10020 and does not
        // open the gallery.
        if (!UIHelper.isHasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            requestPermission(10020);
        } else {
            // Opens a portrait, image-only, single-selection gallery with GIFs excluded, and its
            // reply returns with request code 50030.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .loadImageEngine(GlideKitImageEngine.getInstance())
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .maxSelectNum(1)
                    .imageSpanCount(3)
                    .isGif(false)
                    .forResult(50030);
        }
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_edit_private_photos_submit_view) {
            // When the list is empty, the else branch skips uploading and saves an empty album, so
            // the presenter is still called.
            List<String> resourcePaths = photosAdapter.getObjects();
            if (resourcePaths != null && resourcePaths.size() > 0) {
                // URLs are keyed by the position AwsUploadUtils reports, and valueAt reads them in
                // ascending key order; for example, callbacks for positions 2, 0 and 1 still give
                // URLs in order 0, 1, 2.
                final SparseArray<String> imgNetWorkUrls = new SparseArray<>();
                // This dialog is dismissed only once every position has reported.
                showDialog(false);
                new AwsUploadUtils() {
                    @Override
                    public void uploadCallback(final String result, final int position) {
                        // Callbacks are posted to the UI thread afterwards, so the shared array is
                        // locked while each one stores its result and compares the count.
                        synchronized (imgNetWorkUrls) {
                            imgNetWorkUrls.put(position, result);
                            // The batch completes when the number of distinct reported positions
                            // equals the number of paths; a repeated position overwrites its entry
                            // and does not count twice.
                            if (imgNetWorkUrls.size() == resourcePaths.size()) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissDialog();
                                        ArrayList<String> photoUrls = new ArrayList<>();
                                        for (int i = 0; i < imgNetWorkUrls.size(); i++) {
                                            String url = imgNetWorkUrls.valueAt(i);
                                            // Empty results are dropped, so the saved album can be
                                            // shorter than the submitted list; for example, 3
                                            // paths with one empty result save 2 URLs.
                                            if (!StringUtils.isEmpty(url)) {
                                                photoUrls.add(url);
                                            }
                                        }
                                        updateAlbum(photoUrls);
                                    }
                                });
                            }
                        }
                    }
                }.uploadImgPaths(resourcePaths);
            } else {
                updateAlbum(new ArrayList<String>());
            }
        }
    }

    /**
     * Wraps the final URL list in UserPreviewInfo for the presenter; findDataCallBack handles the
     * reply when its tag is "savePrivatePhotos".
     */
    private void updateAlbum(ArrayList<String> photoUrls) {
        UserPreviewInfo userPreviewInfo = new UserPreviewInfo(photoUrls);
        mPresenter.savePrivatePhotos(userPreviewInfo, true);
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // Success needs both isSuccess and code 200; any other result, or a success with another
        // tag, falls through to the failure toast.
        if (result.isSuccess() && result.getCode() == 200) {
            if ("savePrivatePhotos".equals(result.getTag())) {
                // The success payload is taken as the saved URL list; each URL becomes an
                // AlbumInfo, and the new list replaces the cached album.
                ArrayList<String> privatePhotoUrls = (ArrayList<String>) object;
                ArrayList<AlbumInfo> albumInfos = new ArrayList<>();
                for (String photoUrl : privatePhotoUrls) {
                    albumInfos.add(new AlbumInfo(photoUrl));
                }
                UserDetailInfo userDetailInfo = AppUserManager.Instance().getUserDetailInfo();
                userDetailInfo.setAlbumInfos(albumInfos);
                // The changed detail is written back through setUserDetailInfo, so the cached user
                // now carries the new album.
                AppUserManager.Instance().setUserDetailInfo(userDetailInfo);
                showIGotItDialog();
                return;
            }
        }
        UIHelper.showToast(result, R.string.network_request_failed);
    }

    private void showIGotItDialog() {
        IGotItDialog iGotItDialog = new IGotItDialog();
        // Because the dialog cannot be cancelled, its button is the only way out, and that button
        // sets RESULT_OK before finishing.
        iGotItDialog.setCancelable(false);
        iGotItDialog.setOnClickListener(new IGotItDialog.OnClickListener() {
            @Override
            public void onClick() {
                setResult(RESULT_OK);
                finish();
            }
        });
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(iGotItDialog, "gotItDialog");
        // commitNowAllowingStateLoss adds the dialog at once rather than later, and it does not
        // fail if the state was already saved.
        fragmentTransaction.commitNowAllowingStateLoss();
    }
}
