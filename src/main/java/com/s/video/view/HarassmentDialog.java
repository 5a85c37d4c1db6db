/*
 * Collects a low-quality report about another user. The dialog reads userId, avatarUrl, channelId
 * and userName from its arguments, shows the avatar and name, and lets the user pick one reason
 * from a RadioGroup. Confirm sends the chosen reason through the presenter's anchorLowQuality. The
 * reply arrives in findDataCallBack, which either notifies the host and dismisses, or shows an
 * error toast and keeps the dialog open. Closing dismisses without notifying the host.
 */
package com.s.video.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.library.application.App;
import com.s.video.library.dialog.BaseMvpFragment;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.UserPresenter;

/**
 * 骚扰低质评价
 */
public class HarassmentDialog extends BaseMvpFragment<IBaseView, UserPresenter>
        implements IBaseView {

    /**
     * Called only after the server accepts the report; the close button does not call it.
     */
    private OnClickListener onClickListener;

    /**
     * These are copied from the arguments in onActivityCreated and reused when the report is sent.
     */
    private String userId;
    private String avatarUrl;
    private String channelId;

    private TextView nameTv;
    private RadioGroup reasonRg;
    private ImageView avatarIv;

    private View closeView;
    private View confirmView;

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setStyle(DialogFragment.STYLE_NORMAL, R.style.Dialog_Base_Style);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.dialog_harassment, container, false);
        // 去掉dialog的默认背景
        super.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View rootView = super.getView();

        // The dialog must be created with an arguments Bundle, or the first getString throws a
        // NullPointerException. A missing key only yields a null string.
        Bundle bundle = super.getArguments();
        userId = bundle.getString("userId");
        avatarUrl = bundle.getString("avatarUrl");
        channelId = bundle.getString("channelId");
        String userName = bundle.getString("userName");

        nameTv = rootView.findViewById(R.id.dialog_harassment_name_tv);
        reasonRg = rootView.findViewById(R.id.dialog_harassment_reason_rg);
        avatarIv = rootView.findViewById(R.id.dialog_harassment_avatar_iv);

        closeView = rootView.findViewById(R.id.dialog_harassment_close_ib);
        confirmView = rootView.findViewById(R.id.dialog_harassment_confirm_bt);

        initUserAvatar(avatarUrl, avatarIv);
        nameTv.setText(userName);

        initListener();
    }

    private void initUserAvatar(String cropUrl, ImageView imageView) {
        // The placeholder shows until the image loads. CenterCrop then CircleCrop fills the view's
        // square and clips it to a circle.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.woman_circle_default)
                .transform(new CenterCrop(), new CircleCrop());
        Glide.with(App.mContext).load(cropUrl).apply(requestOptions).into(imageView);
    }

    private void initListener() {
        closeView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int checkedId = reasonRg.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when no option is checked. In that case the
                // user is asked to choose, and nothing is sent.
                if (checkedId == -1) {
                    UIHelper.showToast(R.string.lab_select_submit);
                    return;
                }
                RadioButton radioButton = reasonRg.findViewById(checkedId);
                // The reason sent to the server is the RadioButton's tag, not its label. Every
                // option in the layout therefore needs a tag, or toString() throws a
                // NullPointerException.
                String reason = radioButton.getTag().toString();
                // The request's reply comes back through findDataCallBack. The dialog stays open
                // until that reply arrives.
                mPresenter.anchorLowQuality(channelId, userId, reason, true);
            }
        });
    }

    @Override
    public void findDataCallBack(Result result, Object info) {
        // Both checks must pass. A result marked successful but carrying a code other than 200
        // takes the failure branch.
        if (result.isSuccess() && result.getCode() == 200) {
            // 成功
            if (onClickListener != null) {
                onClickListener.onClick();
            }
            dismissAllowingStateLoss();
        } else {
            // On failure, the toast takes its text from the result, with network_request_failed as
            // the fallback. The dialog stays open so the user can try again.
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    public interface OnClickListener {
        void onClick();
    }
}
