/*
 * IntentService that posts one error report per intent and keeps the EmailCache queue in step with
 * the result. onHandleIntent reads the EmailInfo extra and posts its subject and content as JSON.
 * Through EmailHelper, it then either removes a queued report that went through or queues a new
 * one that did not.
 */
package com.s.video.library.service;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.s.video.library.BuildConfig;
import com.s.video.library.data.EmailHelper;
import com.s.video.library.entity.EmailInfo;
import com.s.video.library.entity.Result;
import com.s.video.library.network.OkHttpManager;
import com.s.video.library.utils.Tools;
import com.s.video.library.utils.UIHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends one error report (the "emailInfo" extra: subject and content) to the backend, one at a
 * time on a worker thread. A new report that can't be sent is queued in the EmailCache table, and
 * LauncherActivity hands the queue back here at the next start; a queued report (one with an id)
 * leaves the queue once it is sent.
 */
public class SendEmailService extends IntentService {

    /**
     * The backend path that takes the reports.
     */
    private static final String SEND_EMAIL_URL = "api/setting/email/send";

    public SendEmailService() {
        super("SendEmailService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The extra must be present, since its fields are read below without a null check.
        EmailInfo emailInfo = (EmailInfo) intent.getSerializableExtra("emailInfo");
        Map<String, Object> params = new HashMap<>();
        params.put("subject", emailInfo.getSubject());
        params.put("content", emailInfo.getContent());
        String url = Tools.getCompleteUrl(SEND_EMAIL_URL);
        Result result = new OkHttpManager().postSync(url, new Gson().toJson(params), BuildConfig.ALLOW_ENCRYPTION);
        // The call must succeed and the code must be 200; any other code counts as not sent.
        boolean sent = result.isSuccess() && result.getCode() == 200;
        EmailHelper helper = new EmailHelper();
        // There are four cases. A queued report that is sent is deleted, and a new report that is
        // not sent is queued. A new report that is sent, or a queued one that is not, leaves the
        // table unchanged, so the queued report waits for the next start.
        if (sent && emailInfo.getId() > 0) {
            helper.deleteEmailCache(emailInfo.getId());
        } else if (!sent && emailInfo.getId() <= 0) {
            UIHelper.log("error report not sent, queued:" + emailInfo.getSubject());
            helper.insertEmailCache(emailInfo);
        }
    }
}
