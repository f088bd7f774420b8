/*
 * Red-pack record that is filled from responses and is also passed between Android components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order that writeToParcel writes
 * them, so the two methods must be changed together, or every field after the change is misread.
 * crowd_users and crowd_sum are not part of the parcel.
 */
package com.prilanor.android.app.fanxue.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HBModel implements Parcelable{

    /**id*/
    public String id;
    /**连击、普遍*/
    public String rep_title;
    /**参与数量*/
    public int join_num;
    /**领取数量*/
    public int get_num;
    /**1：普通，2：连击*/
    public int type;
    /**1:已经参与，0:未参与*/
    public int ordered;

    /**普通文本*/
    public String content;
    /**标题*/
    public String title;
    /**可以送出的纪念品名称*/
    public String ticket_id;
    public String price;
    /**小样图*/
    public String img;
    /**背景图*/
    public String share_img;
    public String share_title;

    public long begin_time;
    public long end_time;

    /**突出显示中奖者列表*/
    public List<InvolvedUser> involved_user;
    /**抢红包人列表*/
    public List<SuccessUser> success_user;

    /**参与领红包的用户及领取的金额*/
    public List<CrowdUserModel> crowd_users;
    //参与人数
    public String crowd_sum;

    /**
     * Explicit no-argument constructor: declaring the Parcel constructor removes the implicit
     * default one, so this keeps plain instantiation possible.
     */
    public HBModel(){

    }

    /**
     * Reads in the same sequence that writeToParcel writes: id, four ints, eight strings, two
     * longs, then success_user and involved_user.
     */
    protected HBModel(Parcel in) {
        id = in.readString();
        join_num = in.readInt();
        get_num = in.readInt();
        type = in.readInt();
        ordered = in.readInt();
        content = in.readString();
        title = in.readString();
        share_title = in.readString();
        share_img = in.readString();
        price = in.readString();
        img = in.readString();
        ticket_id = in.readString();
        rep_title = in.readString();
        begin_time = in.readLong();
        end_time = in.readLong();
        // createTypedArrayList needs each element type's CREATOR, so SuccessUser and InvolvedUser
        // must themselves be Parcelable.
        success_user = in.createTypedArrayList(SuccessUser.CREATOR);
        involved_user = in.createTypedArrayList(InvolvedUser.CREATOR);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(join_num);
        dest.writeInt(get_num);
        dest.writeInt(type);
        dest.writeInt(ordered);
        dest.writeString(content);
        dest.writeString(title);
        dest.writeString(share_title);
        dest.writeString(share_img);
        dest.writeString(price);
        dest.writeString(img);
        dest.writeString(ticket_id);
        dest.writeString(rep_title);
        dest.writeLong(begin_time);
        dest.writeLong(end_time);
        dest.writeTypedList(success_user);
        dest.writeTypedList(involved_user);
    }

    /**
     * Static factory that the Android framework requires to rebuild single instances and typed
     * arrays from a Parcel.
     */
    public static final Creator<HBModel> CREATOR = new Creator<HBModel>() {
        @Override
        public HBModel createFromParcel(Parcel in) {
            return new HBModel(in);
        }

        @Override
        public HBModel[] newArray(int size) {
            return new HBModel[size];
        }
    };
}
