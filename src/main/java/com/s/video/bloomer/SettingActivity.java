/*
 * Shows the settings screen and sends each row tap to its target: a logout confirmation, two web
 * pages opened through an in-app deep link, the blocked users and exchange code screens, or a
 * delete-account flow. The delete row first asks the presenter for deletion reasons;
 * findDataCallBack turns the returned JSON into a list and passes it to the delete screen. For
 * users whose info state equals 4, a checkbox setting is loaded from and saved to local storage.
 */
package com.s.video.bloomer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s.video.entity.DeleteReason;
import com.s.video.library.activity.BaseMvpActivity;
import com.s.video.library.application.App;
import com.s.video.library.entity.Result;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;
import com.s.video.utils.Tools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class SettingActivity extends BaseMvpActivity<IBaseView, MainPresenter> implements IBaseView {
    private View deleteAccountView, exchangeCodeView, blockUserView, signOutView, turnOnView;
    private TextView policyView, termsView;

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting);
        return true;
    }

    @Override
    protected void initViews() {
        deleteAccountView = findViewById(R.id.activity_setting_delete_account_view);
        exchangeCodeView = findViewById(R.id.activity_setting_exchange_code_view);
        blockUserView = findViewById(R.id.activity_setting_blocked_user_view);
        policyView = findViewById(R.id.activity_setting_privacy_policy_view);
        turnOnView = findViewById(R.id.activity_setting_turn_on_check_view);
        termsView = findViewById(R.id.activity_setting_terms_service_view);
        signOutView = findViewById(R.id.activity_setting_sign_out_view);

        TextView versionTv = findViewById(R.id.activity_setting_version_tv);
        // The version label is a fixed string set in code rather than read from the package.
        versionTv.setText("4.7.2");

        // This row is hidden in every case, including the state 4 branch that still wires up its
        // checkbox.
        turnOnView.setVisibility(View.GONE);

        // Users whose state is not 4 only get a different background on the blocked users row;
        // state 4 users get the checkbox logic below.
        if (AppUserManager.Instance().getUserDetailInfo().getUserInfo().getState() != 4) {
            blockUserView.setBackgroundResource(R.drawable.android_2c212f_top_ripple_oval_style);
        } else {
            // The stored flag defaults to true when nothing is saved yet, and each toggle writes
            // "true" or "false" under the same per-user cache key.
            String cacheKey = Tools.getCacheKey("anchorTurnOn");
            boolean anchorTurnOn = Tools.getBooleanData(cacheKey, true);
            CheckBox turnOnCb = findViewById(R.id.activity_setting_turn_on_cb);
            turnOnCb.setChecked(anchorTurnOn);
            turnOnCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Tools.updateDataSp(cacheKey, String.valueOf(isChecked));
                }
            });
        }
    }

    @Override
    protected void initListener() {
        deleteAccountView.setOnClickListener(new ClickListener());
        exchangeCodeView.setOnClickListener(new ClickListener());
        blockUserView.setOnClickListener(new ClickListener());
        signOutView.setOnClickListener(new ClickListener());
        policyView.setOnClickListener(new ClickListener());
        termsView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_setting_sign_out_view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.want_to_log_out);
            builder.setCancelable(false);
            builder.setNegativeButton(R.string.lab_cancel, null);
            // Only the positive button acts; cancel closes the dialog, and setCancelable(false)
            // blocks dismissing it by tapping outside.
            builder.setPositiveButton(R.string.lab_logout, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Logout goes through the application object, which exitAppStartSplash
                    // handles; App.mContext must be that App instance for the cast to work.
                    App app = (App) App.mContext;
                    app.exitAppStartSplash();
                }
            });

            builder.show();
        } else if (v.getId() == R.id.activity_setting_privacy_policy_view) {
            String title = policyView.getText().toString();
            String url = "http://site.example/privacy.html";
            WebInfo webInfo = new WebInfo(title, url);

            // The page title and address travel as Gson JSON in the webInfoJson query parameter of
            // a deep link built from the process name plus the TurntableWeb and params path
            // segments.
            Uri.Builder builder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                    .appendPath("TurntableWeb")
                    .appendPath("params".toLowerCase(Locale.US));
            builder.appendQueryParameter("webInfoJson", new Gson().toJson(webInfo));
            Uri uri = builder.build();
            Intent action = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(action);
        } else if (v.getId() == R.id.activity_setting_terms_service_view) {
            String title = termsView.getText().toString();
            String url = "http://site.example/terms.html";
            WebInfo webInfo = new WebInfo(title, url);

            Uri.Builder builder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon()
                    .appendPath("TurntableWeb")
                    .appendPath("params".toLowerCase(Locale.US));
            builder.appendQueryParameter("webInfoJson", new Gson().toJson(webInfo));
            Uri uri = builder.build();
            Intent action = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(action);
        } else if (v.getId() == R.id.activity_setting_delete_account_view) {
            // The reply to this request is handled by findDataCallBack, the only presenter call
            // this screen makes.
            mPresenter.findDeleteTexts(true);
        } else if (v.getId() == R.id.activity_setting_blocked_user_view) {
            startActivity(new Intent(this, BlockedMembersActivity.class));
        } else if (v.getId() == R.id.activity_setting_exchange_code_view) {
            Intent intent = new Intent(this, ExchangeCodeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public MainPresenter createPresenter() {
        return new MainPresenter();
    }

    @Override
    public void findDataCallBack(Result result, Object object) {
        // On success the data string is parsed as a JSON array of DeleteReason and passed to the
        // delete screen as a parcelable list; any other result shows the request-failed toast.
        if (result.isSuccess() && result.getCode() == 200) {
            Type type = new TypeToken<ArrayList<DeleteReason>>() {}.getType();
            ArrayList<DeleteReason> deleteReasons = new Gson().fromJson(result.getData(), type);
            Intent intent = new Intent(this, DeleteAccountActivity.class);
            // putParcelableArrayListExtra requires DeleteReason to be Parcelable; the delete
            // screen reads the list under the "deleteReasons" key.
            intent.putParcelableArrayListExtra("deleteReasons", deleteReasons);
            startActivity(intent);
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
