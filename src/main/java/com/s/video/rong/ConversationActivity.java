/*
 * Inflates the chat layout and, once the views exist, puts the title query parameter of the launch
 * URI into the header.
 */
package com.s.video.rong;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.s.video.bloomer.R;
import com.s.video.library.activity.BaseActivity;

/**
 * Chat screen. Answers rong://<package>/conversation/<type>?targetId=…&title=… (Tools.startChatActivity) and
 * shows AppConversationFragment, which reads its target from this intent's URI; the header shows the title.
 */
public class ConversationActivity extends BaseActivity {

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_conversation);
        return true;
    }

    @Override
    protected void initViews() {
        TextView titleTv = super.findViewById(R.id.header_layout_content_tv);
        Uri uri = super.getIntent().getData();
        // An intent without data leaves the header as the layout set it; a URI without a title
        // passes null, which the TextView shows as empty.
        if (uri != null) {
            titleTv.setText(uri.getQueryParameter("title"));
        }
    }
}
