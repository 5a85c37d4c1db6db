package com.s.video.entity;

/**
 * 每日任务
 */
public class DailyTaskInfo {
}
