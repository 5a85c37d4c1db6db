/*
 * Event payload carrying one of three requests: a finish-all flag, a single activity simple name,
 * or a finish-all flag paired with an activity name to filter. Each constructor sets only its own
 * fields, so the others keep their defaults of false or null.
 */
package com.s.video.library.event;

public class ActivityEvent {
    //关闭所有
    private boolean isAllFinish;
    private String activitySimpleName;
    private String filterActivityName;

    public ActivityEvent(boolean isAllFinish) {
        this.isAllFinish = isAllFinish;
    }

    /**
     * Leaves isAllFinish false, so events built this way carry only the name.
     */
    public ActivityEvent(String activitySimpleName) {
        this.activitySimpleName =activitySimpleName;
    }

    public ActivityEvent(boolean isAllFinish,String filterActivityName) {
        this.isAllFinish = isAllFinish;
        this.filterActivityName =filterActivityName;
    }

    public boolean isAllFinish() {
        return isAllFinish;
    }

    public void setAllFinish(boolean allFinish) {
        isAllFinish = allFinish;
    }

    public String getActivitySimpleName() {
        return activitySimpleName;
    }

    public void setActivitySimpleName(String activitySimpleName) {
        this.activitySimpleName = activitySimpleName;
    }

    public String getFilterActivityName() {
        return filterActivityName;
    }

    public void setFilterActivityName(String filterActivityName) {
        this.filterActivityName = filterActivityName;
    }
}
