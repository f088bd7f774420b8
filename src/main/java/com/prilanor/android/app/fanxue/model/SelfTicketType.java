/*
 * One ticket category title with its list of TicketDetailType price variants.
 */
package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class SelfTicketType {

    /**
     * 票型的title<br>
     * 比如 成人票
     */
    public String type_title;
    /** 当前type下的细分价格信息 */
    public ArrayList<TicketDetailType> price;

}
