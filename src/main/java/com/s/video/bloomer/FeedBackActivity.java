/*
 * Feedback screen that does three jobs: it lists help questions fetched through the presenter in
 * an expandable list, it sends a text message with an optional single picture, and it reads the
 * user's Google Play in-app purchase history and sends the purchased entries to the server for a
 * coin check. All presenter replies come back through findDataCallBack, which branches on the
 * result's tag. A chosen picture returns in onActivityResult as a local path held in imageUri and
 * is uploaded before the feedback call, so the server receives a network address rather than a
 * file. The billing client is connected in initViews, used by the header button and closed in
 * onDestroy.
 */
package com.s.video.bloomer;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.entity.FeedbackQuestion;
import com.s.video.event.RefreshCoinsEvent;
import com.s.video.library.activity.BasePermissionMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.Result;
import com.s.video.library.manager.EventBusManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.AwsUploadUtils;
import com.s.video.library.utils.ExtUtilKt;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.listener.MyBillingClientStateListener;
import com.s.video.listener.MyPurchaseHistoryResponseListener;
import com.s.video.listener.MyPurchasesUpdatedListener;
import com.s.video.presenter.MainPresenter;

import org.jetbrains.annotations.NotNull;

import io.rong.imkit.picture.PictureSelector;
import io.rong.imkit.picture.config.PictureMimeType;
import io.rong.imkit.picture.engine.GlideKitImageEngine;
import io.rong.imkit.picture.entity.LocalMedia;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FeedBackActivity extends BasePermissionMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    private ImageButton addPhotoIb;
    private EditText contentEt;
    private Button sendBt;
    /**
     * Feedback category read from the launch extra "type", 1 when absent, and passed unchanged
     * with each submission.
     */
    private int type;

    /**
     * Local path of the chosen picture; it is null until one is picked, and a non-null value
     * routes submission through the upload path.
     */
    private String imageUri;
    private Button rightBt;
    private RecyclerView rvQuestion;
    private BaseQuickAdapter<FeedbackQuestion, BaseViewHolder> mQuestionAdapter;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_feedback);

        return true;
    }

    @Override
    protected void initViews() {
        Intent intent = super.getIntent();
        type = intent.getIntExtra("type", 1);

        addPhotoIb = super.findViewById(R.id.activity_feedback_photo_iv);
        contentEt = super.findViewById(R.id.activity_feedback_content_et);
        sendBt = super.findViewById(R.id.activity_feedback_confirm_view);
        rightBt = super.findViewById(R.id.header_layout_right_view);
        rvQuestion = super.findViewById(R.id.rvQuestion);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getMyActivity());
        rvQuestion.setLayoutManager(layoutManager);
        mQuestionAdapter = new BaseQuickAdapter<FeedbackQuestion, BaseViewHolder>(R.layout.activity_feedback_item) {
            @Override
            protected void convert(@NotNull BaseViewHolder baseViewHolder, FeedbackQuestion item) {
                // Positions are zero-based, so the row at position 0 shows "1. " followed by its
                // title.
                baseViewHolder.setText(R.id.question_title_tv, (ExtUtilKt.getItemPosition(baseViewHolder) + 1) + ". " + item.getTitle());
                baseViewHolder.setText(R.id.question_content_tv, item.getContent());
                // A collapsed item hides its content and shows the list arrow; an expanded item
                // shows its content and the option icon.
                baseViewHolder.setGone(R.id.question_content_tv, !item.isExpand());
                baseViewHolder.setImageResource(R.id.arrow_iv, item.isExpand() ? R.mipmap.home_preference_option : R.mipmap.me_list_arrow);
            }
        };
        rvQuestion.setAdapter(mQuestionAdapter);
        // Only the arrow and the title toggle a row; taps elsewhere in the item do nothing.
        mQuestionAdapter.addChildClickViewIds(R.id.arrow_iv,R.id.question_title_tv);
        mQuestionAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                FeedbackQuestion item = mQuestionAdapter.getItem(position);
                // The expansion state is stored on the data item itself, so it survives rebinding;
                // notifyItemChanged reruns convert for this row only.
                item.setExpand(!item.isExpand());
                mQuestionAdapter.notifyItemChanged(position);
            }
        });

        UIHelper.showKeyBoard(contentEt);

        // The billing client must exist before the header button is used, because
        // queryAndConsumePurchase reads billingClient.
        startPayService();
        queryQuestion();
    }

    @Override
    protected void initListener() {
        addPhotoIb.setOnClickListener(new ClickListener());
        rightBt.setOnClickListener(new ClickListener());
        sendBt.setOnClickListener(new ClickListener());
    }

    private void queryQuestion(){
        mPresenter.queryFeedbackQuestion();
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_feedback_photo_iv) {
            showResourceSelectDialog(null);
        } else if (view.getId() == R.id.activity_feedback_confirm_view) {
            String content = contentEt.getText().toString();
            // Empty text with no picture is refused, but a picture with empty text is accepted and
            // goes through the upload path.
            if (StringUtils.isEmpty(content) && imageUri == null){
                UIHelper.showToast(R.string.not_submit_content);
                return;
            }
            // With a picture, the presenter call waits until the upload returns its address inside
            // submitFeedback.
            if (imageUri != null){
                submitFeedback(content);
                return;
            }
            // Text-only feedback passes null as the picture address.
            mPresenter.submitFeedback(content, null, type, true);
        }else if (view.getId() == R.id.header_layout_right_view){
            queryAndConsumePurchase();
        }
    }
    private void submitFeedback(final String content) {
        // Exactly one file is queued, the chosen picture, so completion comes after a single
        // upload callback.
        final List<File> resourceFiles = new ArrayList<>();
        // Addresses are keyed by file position so uploads may report in any order; the lock below
        // guards the map against concurrent callbacks.
        final SparseArray<String> imgNetWorkUrls = new SparseArray<>();
        // The progress dialog stays up until every queued file has reported back.
        super.showDialog(false);
        resourceFiles.add(new File(imageUri));
        new AwsUploadUtils() {

            @Override
            public void uploadCallback(String imageUrl, int position) {
                synchronized (imgNetWorkUrls){
                    imgNetWorkUrls.put(position, imageUrl);
                    // Completion is detected by count: once as many addresses as files have
                    // arrived, the submission goes ahead.
                    if(imgNetWorkUrls.size() == resourceFiles.size()){
                        // The dialog and presenter work is posted to the UI thread because the
                        // upload callback is not assumed to run there.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                // Position 0 is the single picture queued above.
                                String netWorkUrl = imgNetWorkUrls.get(0);
                                mPresenter.submitFeedback(content, netWorkUrl, type, true);
                            }
                        });
                    }
                }
            }

        }.uploadImgFiles(resourceFiles);
    }

    @Override
    public void showResourceSelectDialog(Object tag) {
        super.showResourceSelectDialog(tag);
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Without storage permission only a request with code 10020 is made; with it, the gallery
        // opens for one still image, no GIFs, portrait, three columns, and reports back under
        // request code 50030.
        if (!UIHelper.isHasPermission(mActivity, permissions)) {
            requestPermission(10020);
        } else {
            //打开相册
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
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a confirmed pick from the gallery opened with code 50030 is handled; a cancelled
        // pick keeps any earlier picture.
        if (requestCode == 50030 && resultCode == RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                LocalMedia localMedia = selectList.get(0);
                String path;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    path = localMedia.getAndroidQToPath();
                } else {
                    path = localMedia.getPath();
                }
                RequestOptions options = new RequestOptions().placeholder(R.mipmap.privatephoto_default_corner).centerCrop();
                RequestManager requestManager = Glide.with(App.mContext);
                // A new pick replaces the previous one, and its thumbnail is drawn into the add
                // button itself so the user sees what will be sent.
                imageUri = path;
                requestManager.load(path).apply(options).into(addPhotoIb);
            }
        }

        // The base class still receives every result, including the request code handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void findDataCallBack(@NotNull Result result, Object param) {
        // A result counts as failed unless it is both successful and carries code 200; a failure
        // ends with a toast and skips all tag handling.
        if (!result.isSuccess() || result.getCode() != 200) {
            UIHelper.showToast(result, R.string.network_request_failed);
            return;
        }
        if ("coinsOrdersCheck".equals(result.getTag())){
            // A successful order check tells other screens through the event bus to reload the
            // coin balance.
            EventBusManager.Instance().post(new RefreshCoinsEvent());
            UIHelper.showToast(R.string.lab_success);
        }else if ("queryFeedbackQuestion".equals(result.getTag())){
            Type listType = new TypeToken<List<FeedbackQuestion>>(){}.getType();
            // The data is read as a JSON array of questions and replaces the whole list.
            List<FeedbackQuestion> questionList = new Gson().fromJson(result.getData(), listType);
            mQuestionAdapter.setList(questionList);
        }else {
            // Every other successful tag closes the screen.
            super.finish();
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }


    private BillingClient billingClient;
    /**
     * Builds the client with pending purchases enabled and starts connecting; a successful setup
     * is only logged, and a lost connection shows a toast.
     */
    private void startPayService() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(new MyPurchasesUpdatedListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

                    }
                }))
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new MyBillingClientStateListener(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //链接成功
                    UIHelper.log("Google play service connection success.");

                    return;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                UIHelper.showToast(R.string.failed_google_service);
            }
        }));
    }

    private void queryAndConsumePurchase() {
        // The dialog blocks input until Play replies, and it is dismissed whatever the response
        // code is.
        super.showDialog(false);
        billingClient.queryPurchaseHistoryAsync("inapp", new MyPurchaseHistoryResponseListener(new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                dismissDialog();
                // A response other than OK ends here, with the dialog dismissed and no message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    List<PurchaseInfo> infos = new ArrayList<>();
                    for (PurchaseHistoryRecord record : list) {
                        try {
                            // Each record is rebuilt as a Purchase from its raw JSON and signature
                            // so its state, products and token can be read; a record that throws
                            // is logged and skipped without stopping the loop.
                            Purchase purchase = new Purchase(record.getOriginalJson(), record.getSignature());
                            // Only purchases in the PURCHASED state are kept, each with its first
                            // product id only.
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                                PurchaseInfo info = new PurchaseInfo(purchase.getSkus().get(0), purchase.getPurchaseTime(), purchase.getPurchaseToken());
                                infos.add(info);
                            }
                        }catch (Exception e){
                            UIHelper.log(e.getMessage());
                        }
                    }

                    // For example, three records of which one is pending and one unreadable yield
                    // one entry, sent as a one-element JSON array; zero entries show the not-found
                    // toast instead.
                    if (infos.size() > 0) {
                        Gson gson = new Gson();
                        // Gson writes the PurchaseInfo field names as keys, so productId,
                        // purchaseTime and purchaseToken are the names the server receives.
                        String json = gson.toJson(infos);
                        mPresenter.coinsOrdersCheck(json, true);
                    }else {
                        UIHelper.showToast(R.string.lab_order_restored_not_found);
                    }
                }
            }
        }));
    }

    @Override
    public void onDestroy() {
        // The connection is ended only while it is not already closed, and before the base
        // teardown runs.
        if (billingClient != null) {
            if (billingClient.getConnectionState() != BillingClient.ConnectionState.CLOSED) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
        super.onDestroy();
    }

    /**
     * Data holder used only for JSON serialisation in the order check; Gson reads its fields, not
     * other code.
     */
    static class PurchaseInfo{
        private String productId;
        private long purchaseTime;
        private String purchaseToken;

        public PurchaseInfo(String productId, long purchaseTime, String purchaseToken) {
            this.productId = productId;
            this.purchaseTime = purchaseTime;
            this.purchaseToken = purchaseToken;
        }
    }

}
