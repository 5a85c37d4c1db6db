/*
 * Base fragment that builds its presenter in onCreate and attaches itself to it as the view, so
 * subclasses must supply createPresenter and implement the view type V themselves.
 */
package com.s.video.library.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.s.video.library.mvp.presenter.BasePresenter;
import com.s.video.library.mvp.view.IBaseView;

public abstract class BaseMvpFragment<V extends IBaseView,T extends BasePresenter<V>> extends NormalBaseFragment {

    protected T mPresenter;

    /**
     * 在MVP模式中,我们需要将T mPresenter作为参数传到模板变量T中.
     * 约束T必须继承于BasePresenter<V>,一个非常灵活的框架
     * 通过模板规范不同的定义
     * 可以将V,T都看成泛型,也就是要你传的参数就好了.
     */
    public abstract  T createPresenter();

    @Override
    public void onCreate(Bundle savedInstanceState) { //View生产之前就应该要创建一个Presenter
        super.onCreate(savedInstanceState);
        // Runs before the fragment's view is created, so mPresenter is ready from onCreateView
        // onward.
        mPresenter = createPresenter();
        mPresenter.attach((V) this);
    }

    /**
     * Returns the activity captured on attach; it is null before attachment.
     */
    public FragmentActivity getMyActivity() {
        return mActivity;
    }

}
