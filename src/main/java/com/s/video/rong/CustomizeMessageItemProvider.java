/*
 * Renders the app's CustomizeMessage inside a chat bubble. Each bind first resets the recycled
 * holder views to a default state and chooses a bubble by whether the current user sent the
 * message. It then fills the views from the message content according to its custom type. Any
 * exception while filling them falls back to the unknown-message text. startPay is overridden so
 * that a product reaches Tools.startPay with a fixed source tag, and nothing happens when either
 * id is empty.
 */
package com.s.video.rong;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.rong.CustomizeMessage;
import com.s.video.library.utils.UIHelper;
import com.s.video.utils.Tools;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.sight.R;

@ProviderTag(
        messageContent = CustomizeMessage.class
)
public class CustomizeMessageItemProvider extends com.s.video.library.rong.CustomizeMessageItemProvider {

    @Override
    public void bindView(View v, int position, CustomizeMessage data,
                         UIMessage UIMessage) {

        // Rows are recycled, so every visibility the type branches below may change is reset here
        // first; otherwise a row would keep the layout of the message it showed before.
        ViewHolder holder = (ViewHolder) v.getTag();

        holder.getGiftView().setVisibility(View.GONE);

        holder.getAddressTv().setVisibility(View.VISIBLE);
        holder.getAvatarIv().setVisibility(View.VISIBLE);
        holder.getNameAgeTv().setVisibility(View.VISIBLE);

        String userId = AppUserManager.Instance().getUserId();
        holder.getTranslationView().setVisibility(View.GONE);
        holder.getCommonItemLl().setVisibility(View.VISIBLE);
        holder.getPushItemLl().setVisibility(View.GONE);
        UIHelper.log("=======item=" + new Gson().toJson(data));
        // isSend chooses the bubble side and also, for gift messages, which of two gift images is
        // shown.
        boolean isSend = UIMessage.getMessage().getSenderUserId().equals(userId);
        if (isSend) {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_right);
        } else {
            v.setBackgroundResource(R.drawable.rc_ic_bubble_left);
        }

        //按自定义类型渲染：1 用户资料、2 标题描述、3 喜欢通知、4 翻译、5 礼物、6/7 跳转消息
        try {
            // Most branches parse the content string with Gson; malformed JSON, or a null result
            // that is then dereferenced, ends in the catch below and shows the unknown-message
            // text.
            if (data.getCustomType() == 1) {

                CenterCrop centerCrop = new CenterCrop();
                // The center crop runs before the 10 px corner rounding, so the corners are cut on
                // the cropped image rather than on the original.
                RoundedCorners roundedCorners = new RoundedCorners(10);

                holder.getAddressTv().setTextColor(Color.parseColor("#B2AEB3"));
                BaseUserInfo introduce = new Gson().fromJson(data.getContent(), BaseUserInfo.class);
                RequestOptions options = new RequestOptions().placeholder(com.s.video.bloomer.R.mipmap.head_default_nobg).transform(centerCrop, roundedCorners);
                Glide.with(App.mContext).load(introduce.getAvatar()).apply(options).into(holder.getAvatarIv());

                // getNameAge gives, for example, "Ann", 25 -> "Ann, 25", and "Ann", 0 -> "Ann".
                holder.getNameAgeTv().setText(getNameAge(introduce.getNickName(), introduce.getAge()));
                holder.getAddressTv().setText(introduce.getCountryName());

            } else if (data.getCustomType() == 2) {
                MessageContent content = new Gson().fromJson(data.getContent(), MessageContent.class);
                holder.getAddressTv().setTextColor(Color.parseColor("#FA7226"));
                holder.getNameAgeTv().setText(content.getTitle());
                holder.getAddressTv().setText(content.getDesc());
                holder.getAvatarIv().setVisibility(View.GONE);
            } else if (data.getCustomType() == 3) {
                MessageContent content = new Gson().fromJson(data.getContent(), MessageContent.class);

                // The title is formatted into a string resource and the result is parsed as HTML,
                // so markup in that resource is rendered and not shown as text.
                holder.getNameAgeTv().setText(Html.fromHtml(UIHelper.getString(com.s.video.bloomer.R.string.lab_has_liked_you, content.getTitle())));
                holder.getAddressTv().setVisibility(View.GONE);
                holder.getAvatarIv().setVisibility(View.GONE);
            } else if (data.getCustomType() == 4) {
                // A translation row shows the original text in the name line and the translated
                // text in the separate translation view.
                MessageTranslation messageTranslation = new Gson().fromJson(data.getContent(), MessageTranslation.class);
                holder.getTranslationTv().setText(messageTranslation.getTranslationTxt());
                holder.getNameAgeTv().setText(messageTranslation.getOriginalTxt());
                holder.getTranslationView().setVisibility(View.VISIBLE);

                holder.getAddressTv().setVisibility(View.GONE);
                holder.getAvatarIv().setVisibility(View.GONE);
            } else if (data.getCustomType() == 5) {
                // For a gift message the content is the gift image URL itself, not JSON.
                RequestOptions rOption = new RequestOptions().placeholder(com.s.video.bloomer.R.mipmap.icon_gift_default_small).transform(new CenterCrop());
                Glide.with(App.mContext).load(data.getContent()).apply(rOption).into(holder.getGiftIconIv());
                int sendGiftCount = isSend ? com.s.video.bloomer.R.mipmap.message_gift_2 : com.s.video.bloomer.R.mipmap.message_gift_1;
                holder.getGiftNumIv().setImageResource(sendGiftCount);
                holder.getGiftView().setVisibility(View.VISIBLE);
                holder.getNameAgeTv().setVisibility(View.GONE);
                holder.getAddressTv().setVisibility(View.GONE);
                holder.getAvatarIv().setVisibility(View.GONE);
            } else if (data.getCustomType() == 6) {
                // Types 6 and 7 render the same way: the common layout is hidden and the push
                // layout shows an image and a title.
                MessageJump messageContent = new Gson().fromJson(data.getContent(), MessageJump.class);
                RequestOptions options = new RequestOptions().placeholder(com.s.video.bloomer.R.mipmap.icon_msg_jump_bg).transform(new FitCenter());
                Glide.with(App.mContext).load(messageContent.getImgUri()).apply(options).into(holder.getPushPicIv());
                holder.getCommonItemLl().setVisibility(View.GONE);
                holder.getPushItemLl().setVisibility(View.VISIBLE);

                // A null message becomes "" so a recycled row does not keep the previous title.
                holder.getTitleTV().setText(messageContent.getMessage() != null ? messageContent.getMessage() : "");
            } else if (data.getCustomType() == 7){
                MessageJump messageContent = new Gson().fromJson(data.getContent(), MessageJump.class);
                RequestOptions options = new RequestOptions().placeholder(com.s.video.bloomer.R.mipmap.icon_msg_jump_bg).transform(new FitCenter());
                Glide.with(App.mContext).load(messageContent.getImgUri()).apply(options).into(holder.getPushPicIv());
                holder.getTitleTV().setText(messageContent.getMessage() != null ? messageContent.getMessage() : "");
                holder.getCommonItemLl().setVisibility(View.GONE);
                holder.getPushItemLl().setVisibility(View.VISIBLE);
            } else {
                // Any type outside 1 to 7 hides the avatar and name and shows the unknown-message
                // text.
                holder.getAvatarIv().setVisibility(View.GONE);
                holder.getNameAgeTv().setVisibility(View.GONE);
                holder.getAddressTv().setText(R.string.rc_message_unknown);
            }

        } catch (Exception e) {
            // Shows the same fallback as an unknown type, so a bad payload never leaves a
            // half-filled row.
            UIHelper.log("自定义消息格式有问题：" + e.getMessage());

            holder.getAvatarIv().setVisibility(View.GONE);
            holder.getNameAgeTv().setVisibility(View.GONE);
            holder.getAddressTv().setText(R.string.rc_message_unknown);
        }


    }

    /**
     * StringBuffer(name) throws on a null name; this method is only called inside the try in
     * bindView, so such a row falls back to the unknown-message text.
     */
    private String getNameAge(String name,int age){
        StringBuffer stringBuffer = new StringBuffer(name);
        if (age > 0) {
            stringBuffer.append(", " + age);
        }
        return stringBuffer.toString();
    }

    @Override
    protected void startPay(String productType, String productId) {
        // Both ids are required; when either is empty the attempt is only logged and dropped.
        if (TextUtils.isEmpty(productType) || TextUtils.isEmpty(productId)){
            UIHelper.log("startPay===========productType=" + productType + "=====productId=" + productId);
            return;
        }

        // Every purchase started from a chat message passes "in_app_event" as its source and null
        // as the last argument.
        Tools.startPay(productType,productId,"in_app_event",null);

    }
}
