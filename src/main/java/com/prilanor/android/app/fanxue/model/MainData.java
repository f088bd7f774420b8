/*
 * Home page payload holding class entries, ads and recommended products, plus grab-ticket and
 * red-pack data both as a single item and as lists.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class MainData {

    public ArrayList<ClassList> hotm_school;
    public ArrayList<AdvModel> ad;
    public ArrayList<Product> hot_recommend;

    public GrapTicketModel q_ticket;
    public HBModel q_redpack;

    public ArrayList<GrapTicketModel> q_ticket2;
    public ArrayList<HBModel> q_redpack2;

}
