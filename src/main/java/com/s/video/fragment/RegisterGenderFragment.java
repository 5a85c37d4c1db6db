/*
 * Runs the gender step of registration. loadData pre-checks the radio button whose tag matches the
 * gender already held in the shared basicInfo. On continue, the step requires a choice and writes
 * the chosen tag into basicInfo as an int. It then opens a confirm dialog that receives that
 * gender, and confirming hands control to the register activity's submitData. This step sends no
 * request of its own, so findDataCallBack has nothing to handle.
 */
package com.s.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.s.video.bloomer.R;
import com.s.video.library.entity.BasicInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.UserPresenter;
import com.s.video.view.GenderConfirmDialog;

public class RegisterGenderFragment extends BaseRegisterFragment<IBaseView, UserPresenter> implements IBaseView {

    private View continueView;

    /**
     * Every child must be a RadioButton whose tag is the gender number as text, because loadData
     * casts each child and getBasicInfo parses the tag with Integer.parseInt.
     */
    private RadioGroup paramRg;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_gender, container, false);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        continueView = view.findViewById(R.id.activity_register_continue_view);
        paramRg = view.findViewById(R.id.fragment_register_param_rg);
        // Both calls dereference the views found above, so they must stay after the findViewById
        // lines.
        initListener();
        loadData();
    }

    @Override
    protected void initListener() {
        continueView.setOnClickListener(new ClickListener());
    }

    @Override
    protected void loadData() {
        int gender = basicInfo.getGender();
        // A gender of zero or less counts as unset and leaves nothing checked; for gender 2, the
        // first child tagged "2" is checked and the loop stops.
        if (gender > 0) {
            int childCount = paramRg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // A child that is not a RadioButton, or has no tag, throws here instead of being
                // skipped.
                RadioButton childAt = (RadioButton) paramRg.getChildAt(i);
                CharSequence tag = childAt.getTag().toString();
                if (String.valueOf(gender).equals(tag)) {
                    childAt.setChecked(true);
                    break;
                }
            }
        }
        int checkedRadioButtonId = paramRg.getCheckedRadioButtonId();
        if (checkedRadioButtonId == -1) {
            paramRg.clearCheck();
        }
    }

    @Override
    public String getMessage() {
        int checkedRadioButtonId = paramRg.getCheckedRadioButtonId();
        if (checkedRadioButtonId == -1) {
            return UIHelper.getString(R.string.please_choose_gender);
        }
        return null;
    }

    @Override
    public BasicInfo getBasicInfo() {
        int checkedRadioButtonId = paramRg.getCheckedRadioButtonId();
        // With no selection, basicInfo comes back unchanged and keeps whatever gender it already
        // had.
        if (checkedRadioButtonId == -1) {
            return basicInfo;
        }
        RadioButton radioButton = paramRg.findViewById(checkedRadioButtonId);
        String tag = radioButton.getTag().toString();
        // A checked button tagged "1" sets gender 1; a non-numeric tag throws
        // NumberFormatException.
        int gender = Integer.parseInt(tag);
        basicInfo.setGender(gender);
        return basicInfo;
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {

    }

    @Override
    public boolean isNetworkCheck() {
        return false;
    }

    @Override
    public UserPresenter createPresenter() {
        return new UserPresenter();
    }

    @Override
    protected void onDelayClick(View v) {
        if (v.getId() == R.id.activity_register_continue_view) {
            String message = getMessage();
            if (StringUtils.isEmpty(message)) {

                // The child fragment manager ties the dialog's lifetime to this fragment.
                FragmentManager childFragmentManager = super.getChildFragmentManager();
                GenderConfirmDialog genderConfirmDialog = new GenderConfirmDialog();
                genderConfirmDialog.setConfirmListener(new GenderConfirmDialog.GenderConfirmListener() {
                    @Override
                    public void genderConfirm() {
                        RegisterGenderFragment.this.getRegisterActivity().submitData();
                    }
                });
                FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
                // Calling getBasicInfo here stores the selection in the shared basicInfo before
                // the dialog opens, so submitData later sees it; the local is the same object as
                // the field.
                BasicInfo basicInfo = getBasicInfo();
                Bundle bundle = new Bundle();
                bundle.putInt("gender", basicInfo.getGender());
                genderConfirmDialog.setArguments(bundle);
                fragmentTransaction.add(genderConfirmDialog, "confirmDialog");
                // Set before the commit, so back presses and outside touches do not close the
                // dialog.
                genderConfirmDialog.setCancelable(false);
                // Lets the add go through even after the host has saved its state, at the cost of
                // the dialog possibly not being restored.
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                UIHelper.showToast(message);
            }
        }
    }
}
