package com.prilanor.android.app.fanxue.model;

import java.util.ArrayList;

public class SelfTicketsUnit {
    public int id;//大景点ID
    public ArrayList<SelfTicketType> ticket_price;//门票价格信息
    public int is_identity;//是否需要身份证,0不需要,1需要
    public String free_express;//满此金额免邮
    /**
     * Amounts and is_express are strings: parse the amounts, compare is_express with "0" and "1".
     */
    public String express_price;//邮费
    public String is_express;//是否需要邮寄0不需要,1需要
    public String redpack_price;//红包价格
}
