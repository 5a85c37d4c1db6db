/*
 * Hands emails to SendEmailService by starting it with an Intent that carries the EmailInfo under
 * the "emailInfo" extra; the sending itself happens in the service.
 */
package com.s.video.library.utils;

import android.content.Intent;

import com.s.video.library.application.App;
import com.s.video.library.entity.EmailInfo;
import com.s.video.library.service.SendEmailService;

import java.util.List;

public class SendEmailUtils {
    /**
     * 发送邮件
     * @param emailInfo
     */
    public static void sendEmail(EmailInfo emailInfo){
        Intent intent = new Intent(App.mContext, SendEmailService.class);
        intent.putExtra("emailInfo",emailInfo);
        App.mContext.startService(intent);
    }

    /**
     * 发送邮件
     * @param emailInfoList
     */
    public static void sendEmails(List<EmailInfo> emailInfoList){
        // A null or empty list starts nothing.
        if(emailInfoList!=null && emailInfoList.size()>0){
            // One Intent per email, so each start carries its own email.
            for (EmailInfo emailInfo : emailInfoList) {
                Intent intent = new Intent(App.mContext, SendEmailService.class);
                intent.putExtra("emailInfo",emailInfo);
                App.mContext.startService(intent);
            }
        }
    }

    /**
     * @param type 邮件类型
     * @param errorInfo 错误信息
     */
    public static void sendEmail(String type ,String errorInfo){
        // The subject is a fixed prefix joined to type with a hyphen, and errorInfo is passed
        // along with it to EmailInfo.
        String subject =  "bloomer-" +type;
        sendEmail(new EmailInfo(subject,errorInfo));
    }


}
