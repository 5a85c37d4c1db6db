/*
 * Builds list views, summaries and click handling for CustomizeMessage items, choosing behaviour
 * by customType. newView inflates a single layout and tags it with a ViewHolder that holds every
 * sub-view. getContentSummary parses the message content with Gson into one of the inner data
 * classes for each type. onItemClick repeats that parsing to open a screen through a custom-scheme
 * deep link, a router path or a web page, and records analytics events. Any parse or navigation
 * error is caught and logged, and startPay is left for subclasses to fill in.
 */
package com.s.video.library.rong;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.s.video.library.R;
import com.s.video.library.application.App;
import com.s.video.library.entity.BaseUserInfo;
import com.s.video.library.entity.PartyInfo;
import com.s.video.library.entity.WebInfo;
import com.s.video.library.utils.StringUtils;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class CustomizeMessageItemProvider extends IContainerItemProvider.MessageProvider<CustomizeMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with a null parent, so the layout params of the root element are not resolved
        // against the list.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_customize_message, null);
        ViewHolder holder = new ViewHolder(view);
        // The holder is stored as the view tag so that later binding can fetch the sub-views
        // without repeating the lookups.
        view.setTag(holder);
        return view;
    }

    @Override
    public Spannable getContentSummary(CustomizeMessage message) {
        // Each branch parses getContent its own way: type 1 as BaseUserInfo, types 2 and 3 as
        // MessageContent, type 4 as MessageTranslation, and types 6 and 7 as MessageJump, while
        // type 5 needs no parsing. Bad JSON, or null content that makes fromJson return null,
        // throws into the catch and ends in the unknown-message text.
        try {
            if (message.getCustomType() == 1) {
                BaseUserInfo userInfo = new Gson().fromJson(message.getContent(), BaseUserInfo.class);
                String summaryStr = UIHelper.getString(R.string.lab_nice_to_meet_you, userInfo.getNickName());
                return new SpannableString(summaryStr);
            } else if (message.getCustomType() == 2) {
                MessageContent detailInfo = new Gson().fromJson(message.getContent(), MessageContent.class);

                return new SpannableString(detailInfo.getTitle());
            } else if (message.getCustomType() == 3) {
                MessageContent detailInfo = new Gson().fromJson(message.getContent(), MessageContent.class);

                String closeReason = UIHelper.getString(R.string.lab_has_liked_you, detailInfo.getTitle());
                // The formatted string goes through Html.fromHtml, so markup in the resource or
                // the title is shown as styled text.
                return new SpannableString(Html.fromHtml(closeReason));
            } else if (message.getCustomType() == 4) {
                MessageTranslation detailInfo = new Gson().fromJson(message.getContent(), MessageTranslation.class);
                return new SpannableString(detailInfo.getOriginalTxt());
            } else if (message.getCustomType() == 5) {
                return new SpannableString(UIHelper.getString(R.string.lab_receive_a_gift));
            } else if (message.getCustomType() == 6) {
                MessageJump jumpInfo = new Gson().fromJson(message.getContent(), MessageJump.class);
                // A missing title gives an empty summary instead of falling back to another field.
                return new SpannableString(jumpInfo.getTitle() == null ? "" : jumpInfo.getTitle());
            } else if (message.getCustomType() == 7) {
                MessageJump jumpInfo = new Gson().fromJson(message.getContent(), MessageJump.class);
                // Prefers the message text and falls back to the title when no message is present.
                return new SpannableString(jumpInfo.getMessage() == null ? jumpInfo.getTitle() : jumpInfo.getMessage());
            }
        } catch (Exception e) {
            UIHelper.log("自定义消息格式有问题：" + e.getMessage());
        }
        // Reached for any type outside the branches above and after any caught error.
        String summary = UIHelper.getString(R.string.rc_message_unknown);
        return new SpannableString(summary);
    }

    /**
     * Gson target for types 2 and 3; the summary reads only title from it.
     */
    public class MessageContent {
        String title;
        String desc;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    /**
     * Gson target for type 4; only originalTxt feeds the summary.
     */
    public class MessageTranslation {
        String originalTxt;
        String translationTxt;

        public String getOriginalTxt() {
            return originalTxt;
        }

        public void setOriginalTxt(String originalTxt) {
            this.originalTxt = originalTxt;
        }

        public String getTranslationTxt() {
            return translationTxt;
        }

        public void setTranslationTxt(String translationTxt) {
            this.translationTxt = translationTxt;
        }
    }

    /**
     * Gson target for types 6 and 7. Type 6 uses title, linkUri and activityName, and type 7 uses
     * message, title, productId and productType.
     */
    public class MessageJump {
        String title;
        String imgUri;

        String linkUri;
        String activityName;

        String message;

        String productId;
        /**
         * -1 marks a message that carries no product type.
         */
        int productType = -1;

        public String getTitle() {
            return title;
        }

        public String getImgUri() {
            return imgUri;
        }

        public void setImgUri(String imgUri) {
            this.imgUri = imgUri;
        }

        public String getLinkUri() {
            return linkUri;
        }

        public void setLinkUri(String linkUri) {
            this.linkUri = linkUri;
        }

        public String getActivityName() {
            return activityName;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public int getProductType() {
            return productType;
        }

        public void setProductType(int productType) {
            this.productType = productType;
        }

        /**
         * Maps -1 to an empty string, 3 to "inapp" and every other value to "subs"; for example, a
         * productType of 1 gives "subs".
         */
        public String getProductTypeString() {
            if(productType == -1) {
                return "";
            }

            return productType == 3?"inapp":"subs";
        }
    }

    /**
     * Caches the sub-views of the item layout, covering both the common item and the push-style
     * item. The findViewById lookups run once for each inflated view.
     */
    public static class ViewHolder {
        LinearLayout commonItemLl;
        LinearLayout pushItemLl;

        View translationView;
        TextView translationTv;
        ImageView avatarIv;
        TextView addressTv;
        TextView nameAgeTv;

        View giftView;
        ImageView giftIconIv;
        ImageView giftNumIv;

        TextView titleTV;
        ImageView pushPicIv;
        TextView detailsTV;

        public ViewHolder(View container) {

            commonItemLl = container.findViewById(R.id.ll_common_item);
            pushItemLl = container.findViewById(R.id.ll_push_item);

            translationView = container.findViewById(R.id.rc_item_customize_translation_layout);
            translationTv = container.findViewById(R.id.rc_item_customize_translation_tv);
            addressTv = container.findViewById(R.id.rc_item_customize_address_tv);
            nameAgeTv = container.findViewById(R.id.rc_item_customize_name_age_tv);
            avatarIv = container.findViewById(R.id.rc_item_customize_avatar_iv);
            giftIconIv = container.findViewById(R.id.rc_item_customize_gift_icon_iv);
            giftNumIv = container.findViewById(R.id.rc_item_customize_gift_num_iv);
            giftView = container.findViewById(R.id.rc_item_customize_gift_layout);

            titleTV = container.findViewById(R.id.rc_item_title_tv);
            pushPicIv = container.findViewById(R.id.rc_item_pic_iv);
            detailsTV = container.findViewById(R.id.rc_item_details_tv);
        }

        public ImageView getAvatarIv() {
            return avatarIv;
        }

        public TextView getAddressTv() {
            return addressTv;
        }

        public TextView getNameAgeTv() {
            return nameAgeTv;
        }

        public View getGiftView() {
            return giftView;
        }

        public ImageView getGiftIconIv() {
            return giftIconIv;
        }

        public ImageView getGiftNumIv() {
            return giftNumIv;
        }

        public View getTranslationView() {
            return translationView;
        }

        public TextView getTranslationTv() {
            return translationTv;
        }

        public ImageView getPushPicIv() {
            return pushPicIv;
        }

        public LinearLayout getCommonItemLl() {
            return commonItemLl;
        }

        public LinearLayout getPushItemLl() {
            return pushItemLl;
        }

        public TextView getTitleTV() {
            return titleTV;
        }

        public TextView getDetailsTV() {
            return detailsTV;
        }
    }

    /**
     * Dispatches on customType. Type 1 opens a user-detail deep link, 2 routes to the party detail
     * screen, 3 opens the liked-me deep link, 6 opens a web page when a link is set, and 7 starts
     * a purchase. Types 4 and 5 do nothing on click.
     */
    @Override
    public void onItemClick(View view, int position, CustomizeMessage content, UIMessage message) {
        try {
            if (content.getCustomType() == 1) {
                BaseUserInfo userInfo = new Gson().fromJson(content.getContent(), BaseUserInfo.class);
                Uri url = Uri.parse("bloomer" + "://" + App.mContext.getApplicationInfo().processName).buildUpon()
                        .appendPath("UserDetail").appendPath("params".toLowerCase(Locale.US))
                        .appendQueryParameter("entrance", "other")
                        .appendQueryParameter("userId", userInfo.getUserId())
                        .appendQueryParameter("nickName", userInfo.getNickName())
                        .build();
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.mContext.startActivity(intent);
            } else if (content.getCustomType() == 2) {

                // Unlike the other types, type 2 reads its payload from extra and not from
                // content.
                PartyInfo info = new Gson().fromJson(content.getExtra(), PartyInfo.class);
                ARouter.getInstance().build("/app/PartyDetailActivity").withParcelable("partyInfo", info).navigation();
            } else if (content.getCustomType() == 3) {
                Uri url = Uri.parse("bloomer" + "://" + App.mContext.getApplicationInfo().processName).buildUpon()
                        .appendPath("LikedMe").appendPath("params".toLowerCase(Locale.US))
                        .build();
                Intent intent = new Intent(Intent.ACTION_VIEW, url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.mContext.startActivity(intent);
            } else if (content.getCustomType() == 6) {
                MessageJump jumpInfo = new Gson().fromJson(content.getContent(), MessageJump.class);
                // When there is no link, the click is ignored and no analytics are sent.
                if (!StringUtils.isEmpty(jumpInfo.getLinkUri())) {
                    clickBloomerH5PageEvent(jumpInfo.getActivityName());

                    // The link is parsed and rebuilt unchanged, then wrapped in WebInfo together
                    // with the title.
                    Uri.Builder builder = Uri.parse(jumpInfo.getLinkUri()).buildUpon();
                    WebInfo webInfo = new WebInfo(jumpInfo.getTitle(), builder.build().toString());
                    startWebActivity(webInfo);
                    staticsPushExpose("Click_in_app_message_event", null);
                }
            } else if(content.getCustomType() == 7) {
                // content.getContent()为透传的数据
                MessageJump jumpInfo = new Gson().fromJson(content.getContent(), MessageJump.class);
                // Passes the product id and the mapped type string to startPay, then records the
                // click along with the product id.
                startPay(jumpInfo.getProductTypeString(), jumpInfo.getProductId());
                staticsPushExpose("Click_in_app_message_event_pay", jumpInfo.productId);
            }
        } catch (Exception e) {
            UIHelper.log("自定义消息格式有问题：" + e.getMessage());
        }
    }

    /**
     * Sends one In_app_message_event_interactive event with the action, adding productId only when
     * it is non-null; the type 6 path passes null.
     */
    private void staticsPushExpose(String action, String productId) {
        Map<String, Object> data = new HashMap<>();
        data.put("action", action);
        if(productId != null)
            data.put("productId", productId);
        Tools.statisticsEvent("In_app_message_event_interactive", data);
    }

    /**
     * Hook for subclasses to start a purchase; it is empty here, so without an override a type 7
     * click only records analytics.
     */
    protected void startPay(String type, String productId) {}

    // 打开内嵌WEB页面
    private void startWebActivity(WebInfo info) {
        // The whole WebInfo is serialized to JSON and sent as the webInfoJson query parameter,
        // which Uri.Builder percent-encodes.
        Uri url = Uri.parse("bloomer" + "://" + App.mContext.getApplicationInfo().processName).buildUpon()
                .appendPath("TurntableWeb").appendPath("params".toLowerCase(Locale.US))
                .appendQueryParameter("webInfoJson", new Gson().toJson(info))
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    /**
     * Records the H5 page event with entrance fixed to click_link and the activity name taken from
     * the message; a missing name is stored as null in the map.
     */
    private void clickBloomerH5PageEvent(String activityName) {
        Map<String, Object> data = new HashMap<>();
        data.put("entrance", "click_link");
        data.put("activity_name", activityName);
        Tools.statisticsEvent("Bloomer_h5_page", data);
    }
}
