/*
 * Shows discover-page users two per row in a RecyclerView and puts a promotional banner carousel
 * on the first row. `getItemCount` halves the data count, and the row bind splits each row into a
 * left and right cell that the per-user bind fills. The per-user bind picks labels, icons, avatar
 * blur and click actions from the user's status and the adapter `type`. Clicks open app screens
 * either through URIs on the app's own scheme built from the process name, or through explicit
 * intents. Each click also logs an analytics event through `Tools.statisticsEvent`.
 */
package com.s.video.adapter;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.s.video.bloomer.HighLevelTaskActivity;
import com.s.video.bloomer.PartyDetailActivity;
import com.s.video.bloomer.R;
import com.s.video.data.DataID;
import com.s.video.data.TypeID;
import com.s.video.fragment.DiscoverNewFragment;
import com.s.video.library.adapter.GeneralRecyclerAdapter;
import com.s.video.library.application.App;
import com.s.video.library.entity.BannerInfo;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.listener.NoDoubleClickListener;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.Tools;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.transformer.AlphaPageTransformer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * 发现页列表适配器（推荐 本地）
 */

public class DiscoverNewAdapter extends GeneralRecyclerAdapter<BaseUserInfo, DiscoverNewAdapter.ViewHolder> {

    private int type; // 0:新主播  1：热门主播  其他：本地主播
	/**
	 * Used only to start a video call from a cell's action button.
	 */
	private DiscoverNewFragment fragment;

	public DiscoverNewAdapter(DiscoverNewFragment fragment, int type) {
		// The base adapter is built with the fragment's context, so the fragment must already be
		// attached when this adapter is created.
		super(fragment.getContext());    
	    this.type = type;
		this.fragment = fragment;
	}

	@Override
	public int getItemCount() {
		// Counts rows, not users. Five users give ceil(5 / 2.0) = 3 rows, the last holding one
		// user, and zero users give zero rows.
		return (int)Math.ceil(super.getItemCount() / 2.0f);
	}

	public DiscoverNewAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.discover_twin_item, viewGroup, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		// Row `position` shows items `position*2` and `position*2+1`. For example, row 2 shows
		// items 4 and 5.
		int leftPos = position * 2;
		int rightPos = leftPos + 1;
		BaseUserInfo baseUserInfo;
		// 左边
		if (leftPos < super.getObjCount()) {
			baseUserInfo = super.getItemObj(leftPos);
			viewHolder.leftViewHolder.itemView.setVisibility(View.VISIBLE);
			onBindViewHolder(baseUserInfo, viewHolder.leftViewHolder, leftPos);
		} else {
			// `INVISIBLE` rather than `GONE` keeps the empty half's space, so a lone last user
			// stays half width instead of stretching.
			viewHolder.leftViewHolder.itemView.setVisibility(View.INVISIBLE);
		}

		// 右边
		if (rightPos < super.getObjCount()) {
			baseUserInfo = super.getItemObj(rightPos);
			viewHolder.rightViewHolder.itemView.setVisibility(View.VISIBLE);
			onBindViewHolder(baseUserInfo, viewHolder.rightViewHolder, rightPos);
		} else {
			viewHolder.rightViewHolder.itemView.setVisibility(View.INVISIBLE);
		}
		// Banner
		Banner bannerView = viewHolder.bannerView;
		// Only the first row carries the banner. It shows only banners whose show position matches
		// 2.
		if (position == 0) {
			List<BannerInfo> bannerInfos = getBannerInfos(2);
			if (bannerInfos != null && bannerInfos.size() > 0) {
				bannerView.setVisibility(View.VISIBLE);
				// The adapter, indicator, corner radius and page transformer are set again on
				// every bind of row 0.
				bannerView.setAdapter(new BannerAdapter(bannerInfos)).setIndicator(new CircleIndicator(App.mContext))
                        .setBannerRound(15f)
                        .addPageTransformer(new AlphaPageTransformer());
				bannerView.setOnBannerListener(new OnBannerListener<BannerInfo>() {
					@Override
					public void OnBannerClick(BannerInfo data, int position) {
						// Banner types 4 and 5 ignore the banner's own address and always open the
						// fixed privilege web page.
						if (data.getType() == 4 || data.getType() == 5) {

							WebInfo webInfo = new WebInfo(UIHelper.getString(R.string.lab_privilege_activity), "http://www.example-app.example/activity/bloomer_mobile/privilege");
							priBuyerEvent("click_discover_banner");
							Tools.startTurntableWebView(webInfo);
						} else {
							String url = data.getForwardAddress();
							// A normal banner with no forward address does nothing when clicked
							// and logs no event.
							if (StringUtils.isEmpty(url)) return;
							clickBloomerH5PageEvent(data.getName());
							Tools.clickUserActivityEvent("action", data.getTitle());
							// The address is parsed and rebuilt unchanged before it is wrapped in
							// a `WebInfo` and opened in the web screen.
							Uri.Builder uri = Uri.parse(url).buildUpon();
							WebInfo webInfo = new WebInfo(data.getTitle(), uri.build().toString());
							startWebActivity(webInfo);
						}
					}
				});
				// Returning here skips the hide below, so the banner stays visible only on this
				// path.
				return;
			}
		}
		// Reached for every row but the first, and for row 0 when no banner matches. Recycled
		// holders need this, or a banner from row 0 would appear on later rows.
		bannerView.setVisibility(View.GONE);

	}

	private void clickBloomerH5PageEvent(String name) {
		Map<String, Object> bloomerH5EventParams = new HashMap<>();
		bloomerH5EventParams.put("entrance", "click_discover_banner");
		bloomerH5EventParams.put("activity_name", name);
		com.s.video.library.utils.Tools.statisticsEvent("Bloomer_h5_page", bloomerH5EventParams);
	}

    private void priBuyerEvent(String clickDiscoverBanner) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("entrance", clickDiscoverBanner);
		Tools.statisticsEvent("new_pri_event_buyer", params);
    }


    /**
     * Logs a discover interaction. `action` is left out when empty. Identity comes from state: 4
     * or 5 is anchor, 1 is sockpuppet, anything else is normal_user. Tab comes from `type`: 0 is
     * new, 1 is popular, anything else is local.
     */
    private void clickDiscoverInteractiveEvent(BaseUserInfo baseUserInfo, String action, int type) {
        Map<String, Object> extraMap = new HashMap<String, Object>();

        if (!StringUtils.isEmpty(action)) extraMap.put("action", action);
        String objectIdentity = "normal_user";
        if (baseUserInfo.getState() == 4 || baseUserInfo.getState() == 5) {
            objectIdentity = "anchor";
        } else if (baseUserInfo.getState() == 1) {
            objectIdentity = "sockpuppet";
        }
        extraMap.put("object_identity", objectIdentity);
        extraMap.put("object_name", baseUserInfo.getNickName());
        extraMap.put("object_id", baseUserInfo.getUserId());

        String tabName;
        if (type == 0) {
            tabName = "new";
        } else if (type == 1) {
            tabName = "popular";
        } else {
            tabName = "local";
        }
        extraMap.put("tab", tabName);
        Tools.statisticsEvent("Discover_Page_Interactive", extraMap);
    }

    private void startWebActivity(WebInfo webInfo) {
        // Builds a deep link on the app's own scheme, with the process name as host and a
        // TurntableWeb/params path.
        Uri.Builder builder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon();
        builder.appendPath("TurntableWeb");
        builder.appendPath("params".toLowerCase(Locale.US));
        Gson gson = new Gson();
        // The whole `WebInfo` travels as a Gson JSON string in the `webInfoJson` query parameter,
        // for the receiving screen to parse.
        builder.appendQueryParameter("webInfoJson", gson.toJson(webInfo));
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        // `FLAG_ACTIVITY_NEW_TASK` is needed because the activity is started from the application
        // context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    public List<BannerInfo> getBannerInfos(int position) {
        // Reads the banner list from the logged-in user's attach info on each call.
        List<BannerInfo> bannerList = AppUserManager.Instance().getUserDetailInfo().getAttachInfo().getBannerList();
        String showPosition;
        List<BannerInfo> bannerInfos = new ArrayList<>();
        if (bannerList != null && bannerList.size() > 0) {
            for (BannerInfo info : bannerList) {
                showPosition = info.getShowPosition();
                if (!StringUtils.isEmpty(showPosition)) {
                    // Matching is by substring. With position 2, a show position of "1,2" matches
                    // and one of "1,3" does not.
                    if (showPosition.contains(String.valueOf(position))) {
                        bannerInfos.add(info);
                    }
                }
            }
        }
        // Returns an empty list, not null, when there are no banners or none match.
        return bannerInfos;
    }

    /**
     * Fills one half-row cell. A user with an empty id is drawn as a placeholder card, and any
     * other user as a full card whose views and listeners are all reset, because cells are
     * recycled between users.
     */
    public void onBindViewHolder(BaseUserInfo baseUserInfo, ViewHolder.ChildViewHolder holder, int position) {

        // 判断是否是默认头像
        if (StringUtils.isEmpty(baseUserInfo.getUserId())) {

            // A placeholder card shows only the avatar image.
            holder.perMinTv.setVisibility(View.GONE);
            holder.operateIv.setVisibility(View.GONE);
            holder.nameAgeTv.setVisibility(View.GONE);
            holder.statusView.setVisibility(View.GONE);

            String portraitUrl = baseUserInfo.getCoverUrl();
            if (StringUtils.isEmpty(portraitUrl)) {
                portraitUrl = baseUserInfo.getCropUrl(200);
            }
			// The default avatar here is always the one for gender 1, whatever the placeholder's
			// own gender.
			int defaultAvatarId = Tools.getUserGenderAvatarBigImg(1,
			        new int[]{DataID.SDItemDictionaryTypeGENDER.getId(), TypeID.SDItemTYPE_DETAIL.getType()});
            RequestOptions avatarOptions = new RequestOptions().placeholder(defaultAvatarId);
            avatarOptions = avatarOptions.transform(new CenterCrop());
            Glide.with(App.mContext).load(portraitUrl).apply(avatarOptions).into(holder.avatarIv);

            // Item
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {

                @Override
                public void onNoDoubleClick(View view) {

                    // A placeholder card leads to the high-level task screen, not to a profile.
                    Intent intent = new Intent(App.mContext, HighLevelTaskActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                }
            });
            // Stops here, so none of the status, name or listener setup below runs for
            // placeholders.
            return;
        }

        // These views are shown again because a recycled cell may have been hidden by the
        // placeholder path.
        holder.operateIv.setVisibility(View.VISIBLE);
        holder.statusView.setVisibility(View.VISIBLE);
        holder.perMinTv.setVisibility(View.VISIBLE);
        holder.nameAgeTv.setVisibility(View.VISIBLE);

        int vipState = AppUserManager.Instance().vipState();
        // Blurring applies only when `type` is 3 and the VIP state is neither 1 nor 2. For
        // example, type 3 with VIP state 0 gives a blurred avatar, and its clicks open the VIP
        // screen.
        final boolean isBlurAvatar = type == 3 && vipState != 1 && vipState != 2;

        // Status 1 maps to offline, 2 to in call, 3 to party, and any other value to available.
        holder.onlineStatusTv.setText(UIHelper.getString(baseUserInfo.getStatus() == 1 ? R.string.lab_offline :
                baseUserInfo.getStatus() == 2 ? R.string.lab_in_call :
                        baseUserInfo.getStatus() == 3 ? R.string.lab_party : R.string.lab_available));
        if (baseUserInfo.getStatus() == 3) {
            Drawable drawable = holder.hotIv.getDrawable();
            // A cell that already has the party animation reuses it and restarts it only if it
            // stopped, so rebinding does not reload the drawable.
            if (drawable == null || !(drawable instanceof AnimationDrawable)) {
                AnimationDrawable animationDrawable = (AnimationDrawable) App.mContext.getResources().getDrawable(R.drawable.party_hot_animation);
                holder.hotIv.setImageDrawable(animationDrawable);
                animationDrawable.start();
            } else {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                if (animationDrawable != null && !animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }
        } else {
            Drawable drawable = holder.hotIv.getDrawable();
            // Any running party animation is stopped before its drawable is replaced, so a
            // recycled cell does not keep animating.
            if (drawable != null && drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            int status = baseUserInfo.getStatus() == 1 ? R.mipmap.anchor_list_state_recently :
                    baseUserInfo.getStatus() == 2 ? R.mipmap.anchor_list_state_incall : R.mipmap.anchor_list_state_available;
            holder.hotIv.setImageResource(status);
        }
        
        // The action icon is call for status 0, party for status 3, and message for every other
        // status. The click handler below follows the same split.
        holder.operateIv.setImageResource(baseUserInfo.getStatus() == 0 ? R.mipmap.active_list_call :
                baseUserInfo.getStatus() == 3 ? R.mipmap.list_call_party : R.mipmap.active_list_message);

        // A name of "nickName" with age 24 becomes "nickName, 24".
        holder.nameAgeTv.setText(getNameAge(baseUserInfo.getNickName(), baseUserInfo.getAge()));

        int[] sdItems = { DataID.SDItemDictionaryTypeGENDER.getId(), TypeID.SDItemTYPE_DETAIL.getType() };
        // The default avatar follows the user's gender and is used as the placeholder while the
        // image loads.
        int defaultId = Tools.getUserGenderAvatarBigImg(baseUserInfo.getGender(), sdItems);

		// Uses the cover image if present, or else the cropped portrait at size 200.
		String urlStr = baseUserInfo.getCoverUrl();
		if (StringUtils.isEmpty(urlStr)) {
			urlStr = baseUserInfo.getCropUrl(200);
		}
	    if (!isBlurAvatar) {
			RequestOptions avatarRoptions = new RequestOptions().placeholder(defaultId);
			avatarRoptions = avatarRoptions.transform(new CenterCrop());
			Glide.with(App.mContext).load(urlStr).apply(avatarRoptions).into(holder.avatarIv);
	    } else {
		    BlurTransformation blur = new BlurTransformation(25, 2);
				RequestOptions avatarRoptions = new RequestOptions().placeholder(defaultId);
		    // `CenterCrop` runs first and then the blur (radius 25, sampling 2), so the blur
		    // applies to the cropped image.
		    avatarRoptions = avatarRoptions.transform(new CenterCrop(), blur);
		    Glide.with(App.mContext).load(urlStr).apply(avatarRoptions).into(holder.avatarIv);
	    }

        // Compound drawables are cleared before the location text is set, so the text shows with
        // no icon.
        holder.perMinTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
	    holder.perMinTv.setText(UIHelper.getLocationSerialStr(baseUserInfo.getCountryName(), baseUserInfo.getStateName(), baseUserInfo.getCityName()));
		// The click listeners are set on every bind and capture this user and `isBlurAvatar`, so a
		// recycled cell never acts for the previous user.
		holder.itemView.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View view) {

                // A blurred cell sends the user to the VIP screen, with entrance discover_local,
                // instead of opening the profile.
                if (isBlurAvatar) {
                    Map<String, String> params = new HashMap<>();
                    params.put("entrance", "discover_local");
                    Tools.startPlayVipActivity(0, params);
                } else {
                    clickDiscoverInteractiveEvent(baseUserInfo, "check_profile", type);
                    // 个人详情
                    Uri.Builder builder = Uri.parse("bloomer://" + App.mContext.getApplicationInfo().processName).buildUpon();
                    builder.appendPath("UserDetail");
                    builder.appendPath("params".toLowerCase(Locale.US));
                    builder.appendQueryParameter("userId", baseUserInfo.getUserId());
                    builder.appendQueryParameter("callPath", "12"); // 发现页
                    builder.appendQueryParameter("entrance", "discover");
                    builder.appendQueryParameter("nickName", baseUserInfo.getNickName());

                    Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                }
            }
        });

        // The action button follows the same blur gate, then branches on status: 0 starts a call,
        // 3 opens the party, and anything else opens chat.
        holder.operateIv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (isBlurAvatar) {
                    Map<String, String> params = new HashMap<>();
                    params.put("entrance", "discover_local");
                    Tools.startPlayVipActivity(0, params);
                } else if (baseUserInfo.getStatus() == 0) {
                    // 视频通话
                    clickDiscoverInteractiveEvent(baseUserInfo, "click_call", type);
                    // The analytics event is logged before the fragment starts the call.
                    fragment.startVideoCall(baseUserInfo);
                } else if (baseUserInfo.getStatus() == 3) {
                    Intent intent = new Intent(App.mContext, PartyDetailActivity.class);
                    // The party info is passed as an intent extra named partyInfo.
                    intent.putExtra("partyInfo", baseUserInfo.getPartyInfo());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                } else {
                    // 聊天
                    String userId = baseUserInfo.getUserId();
                    String nickName = baseUserInfo.getNickName();
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Chat opens with the cropped avatar at size 80 and an empty extra-parameter
                    // map.
                    Tools.startChatActivity(userId, baseUserInfo.getCropUrl(80), nickName, params);
                    clickDiscoverInteractiveEvent(baseUserInfo, "click_message", type);
                }
            }
        });
	}

	/**
	 * Returns only the nickname when age is zero or negative.
	 */
	private String getNameAge(String nickName, int age) {
		StringBuffer stringBuffer = new StringBuffer(nickName);
		if (age > 0) {
			stringBuffer.append(", " + age);
		}
		return stringBuffer.toString();
	}

	/**
	 * Holds one row: the banner view plus a left and a right cell, each wrapped in a
	 * `ChildViewHolder`.
	 */
	static class ViewHolder extends RecyclerView.ViewHolder {

		ChildViewHolder rightViewHolder;
		ChildViewHolder leftViewHolder;
		Banner bannerView;

		public ViewHolder(View view) {
			super(view);
			bannerView = view.findViewById(R.id.discover_twin_item_banner_view);
			View rightView = view.findViewById(R.id.discover_twin_item_right_view);
			View leftView = view.findViewById(R.id.discover_twin_item_left_view);
			rightViewHolder = new ChildViewHolder(rightView);
			leftViewHolder = new ChildViewHolder(leftView);
		}

		/**
		 * A plain holder, not a `RecyclerView.ViewHolder`, that caches the view lookups of one
		 * half-row cell.
		 */
		class ChildViewHolder {
			View itemView;
			ImageView hotIv;
			ImageView avatarIv;
			TextView perMinTv;
			ImageView operateIv;
			TextView nameAgeTv;
			View statusView;
			TextView onlineStatusTv;

			public ChildViewHolder(View view) {
				this.itemView = view;
				hotIv = view.findViewById(R.id.discover_new_item_animation_iv);
				avatarIv = view.findViewById(R.id.discover_new_item_avatar_iv);
				perMinTv = view.findViewById(R.id.discover_new_item_per_min_tv);
				operateIv = view.findViewById(R.id.discover_new_item_operate_iv);
				nameAgeTv = view.findViewById(R.id.discover_new_item_name_age_tv);
				statusView = view.findViewById(R.id.discover_new_item_status_layout);
				onlineStatusTv = view.findViewById(R.id.discover_new_item_online_status_tv);
			}
		}
	}

}
