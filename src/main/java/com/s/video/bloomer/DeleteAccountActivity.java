/*
 * Shows the account-deletion reasons passed in through the intent as checkboxes and collects the
 * ids of the checked ones on submit. After a confirmation dialog, it asks the presenter to disable
 * the account. findDataCallBack then restarts the app at the splash screen on success, or shows a
 * toast on failure.
 */
package com.s.video.bloomer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.s.video.entity.DeleteReason;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.Result;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;

import java.util.ArrayList;

public class DeleteAccountActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {

    private ViewGroup contentVg;

    private View submitView;

    @Override
    protected boolean onMyCreate(Bundle states) {
        super.setContentView(R.layout.activity_delete_account);
        return true;
    }

    @Override
    protected void initViews() {
        // The reasons arrive as a parcelable list under "deleteReasons" and are turned into one
        // checkbox each.
        ArrayList<DeleteReason> deleteReasons = super.getIntent().getParcelableArrayListExtra("deleteReasons");

        contentVg = super.findViewById(R.id.activity_delete_account_content_view);
        submitView = super.findViewById(R.id.activity_delete_account_submit_view);

        initContentView(deleteReasons);
    }

    private void initContentView(ArrayList<DeleteReason> deleteReasons) {

        for (DeleteReason reason : deleteReasons) {

            int itemHeight = super.getResources().getDimensionPixelOffset(R.dimen.item_45);

            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, itemHeight);
            // The default check button is removed and the selection indicator is drawn as an end
            // drawable, so the text sits on the left and the mark on the right.
            CheckBox checkBox = new CheckBox(App.mContext);
            checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.check_select_style, 0);
            checkBox.setTextColor(Color.parseColor("#f5f5f5"));
            checkBox.setBackgroundResource(0);
            checkBox.setButtonDrawable(0);
            checkBox.setGravity(Gravity.CENTER_VERTICAL);
            checkBox.setTextSize(18.0f);
            checkBox.setText(reason.getName());
            // The reason is stored as the view's tag so that submit can read its id back from the
            // checkbox.
            checkBox.setTag(reason);
            contentVg.addView(checkBox);
            // The layout params are applied after the checkbox is added; each row gets full width
            // and the item_45 height.
            checkBox.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void initListener() {
        submitView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View view) {
        if (view.getId() == R.id.activity_delete_account_submit_view) {

            final ArrayList<Integer> contentList = new ArrayList<>();

            // Every child of the container is cast to CheckBox, so the container must hold only
            // the rows added above. No checked rows gives an empty id list, which is still sent.
            for (int i = 0; i < contentVg.getChildCount(); i++) {
                CheckBox childCb = (CheckBox) contentVg.getChildAt(i);
                if (childCb.isChecked()) {
                    DeleteReason reason = (DeleteReason) childCb.getTag();
                    contentList.add(reason.getId());
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(DeleteAccountActivity.this);
            builder.setTitle(R.string.lab_are_sure_delete);
            builder.setMessage(R.string.lab_once_you_delete);
            // The positive button is labelled cancel and just dismisses the dialog. The grey
            // negative "confirm" button is the one that deletes.
            builder.setPositiveButton(R.string.lab_cancel, null);

            String confirm = "<font color='#c5c5c5'>" + super.getString(R.string.lab_confirm) + "</font>";

            builder.setNegativeButton(Html.fromHtml(confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mPresenter.disableAccount(contentList, true);
                }
            });
            builder.show();
        }
    }

    @Override
    public void findDataCallBack(Result result, Object data) {
        // Success needs both the success flag and code 200; anything else shows the result message
        // or the network-failure text.
        if (result.isSuccess() && result.getCode() == 200) {
            ((App) App.mContext).exitAppStartSplash();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }
}
