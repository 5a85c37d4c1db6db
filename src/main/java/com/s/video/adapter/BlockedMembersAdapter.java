/*
 * Lists blocked users in a RecyclerView, each row showing a round avatar, the name with an
 * optional age, and an unblock button. Each bind gives the button its own ClickListener, which
 * asks for confirmation in a dialog and then calls MainPresenter.blockOperate with the row's user.
 * The presenter reports back through the listener's findDataCallBack, which removes the returned
 * object from the adapter on success and shows a toast either way. Binding casts the adapter's
 * context to AppCompatActivity, so the adapter must be built with an activity.
 */
package com.s.video.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.listener.BaseMvpListener;
import com.s.video.library.mvp.view.IBaseView;
import com.s.video.library.utils.UIHelper;
import com.s.video.presenter.MainPresenter;

public class BlockedMembersAdapter extends GeneralRecyclerAdapter<BaseUserInfo,BlockedMembersAdapter.ViewHolder> {


	public BlockedMembersAdapter(Context context) {
		super(context);
	}

	@Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.blocked_members_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
    	BaseUserInfo item = super.getItemObj(position);
		RequestOptions options = new RequestOptions()
				.placeholder(R.mipmap.head_default_nobg)
				.transform(new CircleCrop(), new CenterCrop());//圆形图片
		// The placeholder shows until the 80-size crop URL loads, and the two transforms are
		// applied in the order given.
		Glide.with(App.mContext).load(item.getCropUrl(80)).apply(options).into(holder.avatarIv);
		// This cast throws ClassCastException if the adapter was created with a context that is
		// not an AppCompatActivity.
		AppCompatActivity mActivity = (AppCompatActivity)mContext;
		// A new listener is created on every bind and holds this row's item, so a recycled
		// holder's button always acts on the user it currently shows.
		holder.unBlockView.setOnClickListener(new ClickListener(mActivity,item,this));
		holder.nameAgeTv.setText(getNameAge(item.getNickName(),item.getAge()));
    }

	/**
	 * Builds the label shown in the row: ("Kim", 25) gives "Kim, 25", while an age of 0 or below
	 * gives just "Kim".
	 */
	private String getNameAge(String name, int age) {
		StringBuffer sb = new StringBuffer(name);
		if(age > 0) {
			sb.append(", "+age);
		}
		return sb.toString();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView unBlockView;
		TextView nameAgeTv;
		ImageView avatarIv ;

        public ViewHolder(View view) {
            super(view);
			unBlockView = view.findViewById(R.id.blocked_members_item_unblock_view);
			nameAgeTv = view.findViewById(R.id.blocked_members_item_name_age_tv) ;
			avatarIv = view.findViewById(R.id.blocked_members_item_avatar_iv);
        }

    }

	/**
	 * The listener also serves as the IBaseView of its own MainPresenter, so the presenter's
	 * results come back to findDataCallBack on this same object.
	 */
	static class ClickListener extends BaseMvpListener<IBaseView,MainPresenter> implements IBaseView {

		private BaseUserInfo userInfo;
		private GeneralRecyclerAdapter baseAdapter;
		public ClickListener(AppCompatActivity mActivity,BaseUserInfo info,GeneralRecyclerAdapter adapter) {
			super(mActivity);
			userInfo = info;
			baseAdapter = adapter;
		}

		@Override
		public void onNoDoubleClick(View v) {
			// The dialog cannot be dismissed from outside, so the user must choose; Cancel has no
			// handler and only closes it.
			AlertDialog.Builder builder=new AlertDialog.Builder(mActivity);
			builder.setMessage(R.string.lab_unblock_user);
			builder.setCancelable(false);
			builder.setNegativeButton(R.string.lab_cancel,null);
			builder.setPositiveButton(R.string.lab_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Runs only after OK is pressed; the result of the operation is delivered
					// through findDataCallBack below.
					mPresenter.blockOperate(userInfo,true);
				}
			});
			builder.show();
		}

		@Override
		public MainPresenter createPresenter() {
			return new MainPresenter();
		}

		@Override
		public void findDataCallBack(Result result, Object object) {
			// The row is removed only when the result is successful and its code is exactly 200;
			// anything else shows a failure toast that uses the network error string as a
			// fallback.
			if(result.isSuccess() && result.getCode() == 200) {
				baseAdapter.delete(object);
				UIHelper.showToast(R.string.lab_success);
			} else {
				UIHelper.showToast(result,R.string.network_request_failed);
			}
		}
	}
}
