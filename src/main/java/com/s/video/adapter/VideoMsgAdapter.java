/*
 * A list adapter for messages during a video call. The constructor adds the given messages to the
 * inherited objects list. getView reuses row views through a ViewHolder kept in each view's tag.
 * Each row shows the original text, a translation with a divider only when a translation exists,
 * and a round avatar only for non-system messages that carry user info.
 */
package com.s.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.s.video.bloomer.R;
import com.s.video.entity.VideoMsgInfo;
import com.s.video.library.adapter.GeneralAdapter;
import com.s.video.library.application.App;
import com.s.video.library.utils.StringUtils;

import java.util.List;

public class VideoMsgAdapter extends GeneralAdapter<VideoMsgInfo> {

    public VideoMsgAdapter(Context context,List<VideoMsgInfo> datas) {
        super(context);
        // The rows show whatever objects holds after this call, so the messages must be in datas
        // when the adapter is built.
        objects.addAll(datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is stored as the tag; a recycled row gets its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(App.mContext).inflate(R.layout.video_msg_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getItem returns Object, so the item is cast back to VideoMsgInfo.
        VideoMsgInfo videoMsgInfo = (VideoMsgInfo) getItem(position);

        viewHolder.originalTv.setText(videoMsgInfo.getOriginalTxt());

        // Visibility is set in both branches because rows are recycled; otherwise a translation
        // hidden for one message could stay hidden, or stale text stay visible, for the next.
        if(StringUtils.isEmpty(videoMsgInfo.getTranslationTxt())){
            viewHolder.splitLineView.setVisibility(View.GONE);
            viewHolder.translationTv.setVisibility(View.GONE);
        }else{
            viewHolder.splitLineView.setVisibility(View.VISIBLE);
            viewHolder.translationTv.setVisibility(View.VISIBLE);
            viewHolder.translationTv.setText(videoMsgInfo.getTranslationTxt());
        }

        // The null check comes before the else branch calls getUserInfo().getCropUrl, so a message
        // without user info never dereferences null and simply hides the avatar.
        if(videoMsgInfo.isSystemMsg() || videoMsgInfo.getUserInfo()==null){
            viewHolder.avatarIv.setVisibility(View.GONE);
        }else{
            viewHolder.avatarIv.setVisibility(View.VISIBLE);
            RequestOptions Options = new RequestOptions()
                    .placeholder(R.drawable.svg_man_avatar_nor).transform(new CenterCrop(), new CircleCrop());
            // Loads the 80-size cropped avatar URL, with a placeholder, center-cropped and then
            // circle-cropped.
            Glide.with(App.mContext).load(videoMsgInfo.getUserInfo().getCropUrl(80)).apply(Options).into(viewHolder.avatarIv);
        }
        return convertView;
    }

    /**
     * Holds the row's views so that a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        private View itemView;

        private TextView originalTv; //原始要翻译的内容
        private ImageView avatarIv; //头像
        private TextView translationTv; //翻译之后的内容
        private View splitLineView; //中间间隔线

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            originalTv = itemView.findViewById(R.id.video_msg_item_original_tv);
            avatarIv = itemView.findViewById(R.id.video_msg_item_user_avatar_iv);
            translationTv = itemView.findViewById(R.id.video_msg_item_translation_tv);
            splitLineView = itemView.findViewById(R.id.video_msg_item_split_line_view);
        }
    }
}
