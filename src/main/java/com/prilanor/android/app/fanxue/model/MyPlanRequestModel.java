/*
 * Holds a list of WeekDayModel entries behind a getter and a setter; the list is stored as given,
 * not copied.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.List;

public class MyPlanRequestModel {
    private List<WeekDayModel> listData;

    public void setListData(List<WeekDayModel> listData) {
        this.listData = listData;
    }

    public List<WeekDayModel> getListData() {
        return listData;
    }
}
