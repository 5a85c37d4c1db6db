/*
 * Names the call events that can be reported, each with a numeric status code and a description.
 * The codes are not contiguous (1 to 6, 10, 12, 14 to 17 and 20), so treat getStatus values as
 * identifiers, not indexes.
 */
package com.s.video.entity;

//通话上报状态
public enum CallReportStatus {

    START_CONNECT(1, "主叫发起通话"),
    No_call_caller_HangUp(2, "未通话主叫挂断电话"),
    No_call_answer_HangUp(3, "未通话被叫挂断电话"),
    CONNECT(4, "被叫接听电话"),
    Calling_caller_HangUp(5, "通话中主叫挂断电话"),
    Calling_answer_HangUp(6, "通话中被叫挂断电话"),
    Calling_Client_OFFLINE_HangUp(10, "客户端检测用户离线上报"),
    Waiting_Time_Auto_Break(12, "未通话倒计时结束上报"),
    No_call_Caller_Insufficient_Balance(14, "未通话主叫金币不足"),
    No_call_Answer_Insufficient_Balance(15, "未通话被叫金币不足"),
    Calling_Caller_Insufficient_Balance(16, "通话中主叫金币不足挂断"),
    Calling_Answer_Insufficient_Balance(17, "通话中被叫金币不足挂断"),

    START_CALL_DIALOG(20, "被叫收到呼叫邀请并且弹出通话窗口");

    /**
     * Fixed for each constant at construction, since neither field has a setter.
     */
    private int status;
    private String msg;

    CallReportStatus(int status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
