package com.s.video.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.s.video.bloomer.LauncherActivity;
import com.s.video.bloomer.MainActivity;
import com.s.video.bloomer.MessageActivity;
import com.s.video.bloomer.R;
import com.s.video.library.manager.AppUserManager;
import com.s.video.library.utils.Tools;
import com.s.video.rong.ConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStandIn;
import io.rong.imlib.RongIMClient;

/**
 * Messaging (J32–J35): two app users in one process, as RongCloud and the backend see them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

    private BackendStandIn backend;

    @Before
    public void setUp() {
        backend = TestHost.prepare();
    }

    /** J32 + J33 + J34: A writes to B on the chat screen; B, signed in, sees the chat listed with its unread badge. */
    @Test
    public void messageFromAReachesBsConversationListWithUnreadBadge() {
        JsonObject a = backend.createUser("id-ann", 6, "Ann", 2);
        JsonObject b = backend.createUser("id-bob", 6, "Bob", 1);

        startAppAs(a);
        ConversationActivity chat = openChat(userId(b), "Bob");
        EditText input = chat.findViewById(R.id.rc_edit_text);
        input.setText("Hello Bob");
        chat.findViewById(R.id.rc_send_toggle).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", input.getText().toString());
        assertTrue(texts(chat.findViewById(R.id.rc_list)).contains("Hello Bob"));

        MainActivity main = startAppAs(b);
        TextView badge = main.findViewById(R.id.activity_main_unread_view);
        assertTrue(TestHost.waitFor(() -> "1".equals(badge.getText().toString()), 3000));
        main.findViewById(R.id.header_layout_msg_view).performClick();
        Intent open = TestHost.nextStarted(2000);
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        MessageActivity messages = TestHost.start(MessageActivity.class, open);
        ShadowLooper.idleMainLooper();
        List<String> row = texts(messages.findViewById(R.id.conversationlist));
        assertTrue(row.toString(), row.contains("Hello Bob"));
        assertTrue(row.toString(), row.contains("1"));
        assertTrue(row.toString(), row.contains("Ann"));
    }

    // ---- helpers ----

    private static String userId(JsonObject user) {
        return user.getAsJsonObject("userInfo").get("userId").getAsString();
    }

    /** The user's saved session, and the app started from its launcher up to MainActivity. */
    private MainActivity startAppAs(JsonObject user) {
        AppUserManager.Instance().setUserDetailInfo(AppUserManager.Instance().getUserDetailInfo(user.toString()));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        TestHost.start(LauncherActivity.class, launch);
        Intent next = TestHost.nextStarted(10000);
        assertNotNull("the launcher opened nothing", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(userId(user), RongIMClient.getInstance().getCurrentUserId());
        return TestHost.start(MainActivity.class, next);
    }

    /** Opens the chat as a profile does (Tools.startChatActivity), through the deep link's manifest filter. */
    private ConversationActivity openChat(String targetId, String name) {
        com.s.video.utils.Tools.startChatActivity(targetId, null, name, new java.util.HashMap<>());
        return (ConversationActivity) startResolved(TestHost.nextStarted(2000));
    }

    private static Activity startResolved(Intent intent) {
        assertNotNull(intent);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull("no activity answers " + intent.getData(), info);
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            return TestHost.start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text shown under a view, list rows included (drawn through their adapter). */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), out);
            }
        } else if (view instanceof TextView) {
            if (view.getVisibility() == View.VISIBLE) {
                out.add(((TextView) view).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
