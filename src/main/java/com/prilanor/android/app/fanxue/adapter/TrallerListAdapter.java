/*
 * Backs a list that shows traveller rows first, then address rows, then one footer row with add
 * and delete buttons, all bound from a single Traveller list whose last entry is used for the
 * footer. getView picks one of three layouts by position, fills in name and phone or number and
 * address, and slides each row's move_layout sideways while delete mode is on. Taps on a row's
 * icons flip the isSelected or isDelete flag of the Traveller at that position and redraw the
 * list. Taps on footer buttons go to ConnectWithAdapterIF with a type code. Callers switch modes
 * with setIsDel, then call moveChange or refresh so the slide runs again, and read the results
 * with getSelectTraveller or getDelTraveller.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.interfaces.AddressItemSelectListener;
import com.prilanor.android.app.fanxue.interfaces.ConnectWithAdapterIF;
import com.prilanor.android.app.fanxue.model.Traveller;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

public class TrallerListAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private ArrayList<Traveller> travelers;
    private LayoutInflater inflater;
    /**
     * When true, traveller rows show a selection icon instead of the arrow, and the footer hides
     * its add-address button.
     */
    private boolean isSelectedEnable;
    /**
     * When true, address rows show a selection icon instead of the arrow, and toggling one also
     * reports its id to mAddressItemSelectListener.
     */
    private boolean isSelectedAddress;
    private ConnectWithAdapterIF connectWithAdapterIF;
    /**
     * Number of leading entries in travelers drawn as traveller rows; getItemViewType counts every
     * entry from this index up to the second-to-last as an address row.
     */
    private int travellerCount;
    private boolean isDel;
    /**
     * Horizontal offset in pixels for a row's move_layout in delete mode: whatever AppUtils.dp2px
     * returns for 15f, plus 36 raw pixels.
     */
    private int moveDisPositive;
    /**
     * The Traveller whose flag onClick toggled most recently.
     */
    Traveller travellerSelect;

    private static final int TYPE_TRAVELLER = 0;
    private static final int TYPE_ADDRESS = 1;
    private static final int TYPE_ADD_DEL = 2;

    private static final int TYPE_COUNT = 3;

    private AddressItemSelectListener mAddressItemSelectListener;

    public TrallerListAdapter(Context mContext, ArrayList<Traveller> mList, boolean isSelectedEnable,
            boolean isSelectedAddress, int travellerCount) {
        super();
        this.context = mContext;
        this.travelers = mList;
        this.travellerCount = travellerCount;
        this.isSelectedAddress = isSelectedAddress;
        inflater = LayoutInflater.from(mContext);
        this.isSelectedEnable = isSelectedEnable;
        moveDisPositive = AppUtils.dp2px(context, 15f) + 21 + 15;
    }

    public void setConnectWithAdapterIF(ConnectWithAdapterIF connectWithAdapterIF) {
        this.connectWithAdapterIF = connectWithAdapterIF;
    }

    public void setAddressItemSelectListener(AddressItemSelectListener mAddressItemSelectListener) {
        this.mAddressItemSelectListener = mAddressItemSelectListener;
    }

    /**
     * Leaving delete mode clears every isDelete mark so no checks remain next time. This does not
     * redraw; call moveChange afterwards so rows slide back.
     */
    public void setIsDel(boolean isDel) {
        this.isDel = isDel;
        if (!isDel) {
            for (Traveller t : travelers) {
                t.isDelete = false;
            }
        }
    }

    /**
     * Clearing moveLayoutList lets every visible row run its slide again for the new data.
     */
    public void refresh(ArrayList<Traveller> mList, int travellerCount) {
        this.travelers = mList;
        this.travellerCount = travellerCount;
        moveLayoutList.clear();
        notifyDataSetChanged();
    }

    /**
     * Forgets which positions have already slid, so the next redraw animates each row to the
     * offset for the current isDel.
     */
    public void moveChange() {
        moveLayoutList.clear();
        notifyDataSetChanged();
    }

    /**
     * Collects the entries the user marked in delete mode, in list order; an empty list means
     * nothing is marked.
     */
    public ArrayList<Traveller> getDelTraveller() {
        ArrayList<Traveller> selectTraveller = new ArrayList<Traveller>();
        for (int i = 0; i < travelers.size(); i++) {
            if (travelers.get(i).isDelete) {
                selectTraveller.add(travelers.get(i));
            }
        }
        return selectTraveller;
    }

    /**
     * Collects the entries whose isSelected flag is on, in list order.
     */
    public ArrayList<Traveller> getSelectTraveller() {
        ArrayList<Traveller> selectTraveller = new ArrayList<Traveller>();
        for (int i = 0; i < travelers.size(); i++) {
            if (travelers.get(i).isSelected) {
                selectTraveller.add(travelers.get(i));
            }
        }
        return selectTraveller;
    }

    @Override
    public int getCount() {
        // A null or empty list yields 0, so the list shows no rows, not even the footer.
        return (travelers == null || travelers.size() == 0) ? 0 : travelers.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 entries and travellerCount 2, positions 0-1 are travellers, 2-3 are
        // addresses and 4 is the footer. The traveller test is checked first, so if travellerCount
        // reaches the last index, that row is drawn as a traveller and no footer appears.
        return position < travellerCount ? TYPE_TRAVELLER : position == travelers.size() - 1 ? TYPE_ADD_DEL
                : TYPE_ADDRESS;
    }

    /**
     * Slide animation length in milliseconds.
     */
    private int duration = 250;
    /**
     * 用于保存那些子项已进行过划入划出确认
     */
    private SparseArray moveLayoutList = new SparseArray();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;
        int type = getItemViewType(position);
        // A new row gets its layout, listeners and icon visibility only here. The mode flags are
        // fixed at construction, so this setup never has to change for a recycled row.
        if (convertView == null) {
            switch (type) {
            case TYPE_TRAVELLER:
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_item_for_traveller, null);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                holder.tvContact = convertView.findViewById(R.id.tv_contact);
                holder.ivIsSelected = convertView.findViewById(R.id.iv_isSelected);
                holder.ivArrow = convertView.findViewById(R.id.iv_arrow);
                holder.ivDelete = convertView.findViewById(R.id.delete_iv);
                holder.ivDelete.setOnClickListener(this);
                holder.llMove = convertView.findViewById(R.id.move_layout);
                if (isSelectedEnable) {
                    holder.ivArrow.setVisibility(View.GONE);
                    holder.ivIsSelected.setVisibility(View.VISIBLE);
                } else {
                    holder.ivArrow.setVisibility(View.VISIBLE);
                    holder.ivIsSelected.setVisibility(View.GONE);
                }
                holder.ivIsSelected.setOnClickListener(this);
                convertView.setTag(holder);
                break;
            case TYPE_ADDRESS:
                holder2 = new ViewHolder2();
                convertView = inflater.inflate(R.layout.adapter_item_for_goods_address, null);
                holder2.tvNum = convertView.findViewById(R.id.tv_address_num);
                holder2.tvAddress = convertView.findViewById(R.id.tv_goods_address);
                holder2.ivIsSelected = convertView.findViewById(R.id.iv_isSelected);
                holder2.ivArrow = convertView.findViewById(R.id.iv_arrow);
                holder2.ivDelete = convertView.findViewById(R.id.delete_iv);
                holder2.ivDelete.setOnClickListener(this);
                holder2.llMove = convertView.findViewById(R.id.move_layout);
                if (isSelectedAddress) {
                    holder2.ivArrow.setVisibility(View.GONE);
                    holder2.ivIsSelected.setVisibility(View.VISIBLE);
                } else {
                    holder2.ivArrow.setVisibility(View.VISIBLE);
                    holder2.ivIsSelected.setVisibility(View.GONE);
                }
                holder2.ivIsSelected.setOnClickListener(this);
                convertView.setTag(holder2);
                break;
            case TYPE_ADD_DEL:
                holder3 = new ViewHolder3();
                convertView = inflater.inflate(R.layout.footview_add_traveller_for_traveller_list, null);
                holder3.addTraveller = convertView.findViewById(R.id.tv_add_traveller);
                holder3.addTraveller.setOnClickListener(this);
                holder3.addAddress = convertView.findViewById(R.id.tv_add_address);
                holder3.addAddress.setOnClickListener(this);
                holder3.del = convertView.findViewById(R.id.tv_del);
                holder3.del.setOnClickListener(this);
                holder3.addView = convertView.findViewById(R.id.add_layout);
                holder3.addTravellerView = convertView.findViewById(R.id.add_traveller_layout);
                holder3.addAddressView = convertView.findViewById(R.id.add_address_layout);
                convertView.setTag(holder3);
                // Traveller selection mode hides the add-address button but keeps its space.
                // Address selection mode removes the add-traveller block and moves add-address to
                // the left.
                if (isSelectedEnable) {
                    holder3.addAddress.setVisibility(View.INVISIBLE);
                } else if (isSelectedAddress) {
                    holder3.addTravellerView.setVisibility(View.GONE);
                    holder3.addAddressView.setGravity(Gravity.LEFT);
                }
                break;
            }
        } else {
            // Because getViewTypeCount returns 3, ListView only passes back a view inflated for
            // the same type, so casting its tag to the matching holder is consistent.
            switch (type) {
            case TYPE_TRAVELLER:
                holder = (ViewHolder) convertView.getTag();
                break;
            case TYPE_ADDRESS:
                holder2 = (ViewHolder2) convertView.getTag();
                break;
            case TYPE_ADD_DEL:
                holder3 = (ViewHolder3) convertView.getTag();
                break;
            }
        }
        // The footer position reads its entry too, so the list must hold one entry past the last
        // address row.
        Traveller traveller = travelers.get(position);
        switch (type) {
        case TYPE_TRAVELLER:
            holder.tvName.setText(traveller.name);
            holder.tvContact.setText(traveller.phone);
            if (isSelectedEnable) {
                holder.ivIsSelected.setImageResource(traveller.isSelected ? R.drawable.icon_traveller_selected
                        : R.drawable.icon_traveller_unselected);
            }
            // Both icons carry their row position so onClick can find the Traveller they belong
            // to.
            holder.ivDelete.setTag(position);
            holder.ivIsSelected.setTag(position);
            if (isDel) {
                // Slides the row right by moveDisPositive only the first time this position is
                // drawn after a clear. Later redraws, such as those after a checkbox tap, leave
                // its position alone.
                if (moveLayoutList.get(position) == null) {
                    ObjectAnimator.ofFloat(holder.llMove, "translationX", moveDisPositive).setDuration(duration)
                            .start();
                    moveLayoutList.put(position, holder.llMove);
                }
                // The delete mark is drawn in both modes; after setIsDel(false) every flag is
                // false, so the unselected icon shows.
                holder.ivDelete.setImageResource(traveller.isDelete ? R.drawable.icon_traveller_selected
                        : R.drawable.icon_traveller_unselected);
            } else {
                if (moveLayoutList.get(position) == null) {
                    ObjectAnimator.ofFloat(holder.llMove, "translationX", 0f).setDuration(duration).start();
                    moveLayoutList.put(position, holder.llMove);
                }
                holder.ivDelete.setImageResource(traveller.isDelete ? R.drawable.icon_traveller_selected
                        : R.drawable.icon_traveller_unselected);
            }
            break;
        case TYPE_ADDRESS:
            // Address rows use the same slide and delete-mark handling as traveller rows, keyed by
            // the same position map.
            holder2.tvNum.setText(traveller.num);
            holder2.tvAddress.setText(traveller.address);
            if (isSelectedAddress) {
                holder2.ivIsSelected.setImageResource(traveller.isSelected ? R.drawable.icon_traveller_selected
                        : R.drawable.icon_traveller_unselected);
            }
            holder2.ivDelete.setTag(position);
            holder2.ivIsSelected.setTag(position);

            if (isDel) {
                if (moveLayoutList.get(position) == null) {
                    ObjectAnimator.ofFloat(holder2.llMove, "translationX", moveDisPositive).setDuration(duration)
                            .start();
                    moveLayoutList.put(position, holder2.llMove);
                }
                holder2.ivDelete.setImageResource(traveller.isDelete ? R.drawable.icon_traveller_selected
                        : R.drawable.icon_traveller_unselected);
            } else {
                if (moveLayoutList.get(position) == null) {
                    ObjectAnimator.ofFloat(holder2.llMove, "translationX", 0f).setDuration(duration).start();
                    moveLayoutList.put(position, holder2.llMove);
                }
                holder2.ivDelete.setImageResource(traveller.isDelete ? R.drawable.icon_traveller_selected
                        : R.drawable.icon_traveller_unselected);
            }

            break;
        case TYPE_ADD_DEL:
            // In delete mode the footer shows only the delete button; otherwise it shows only the
            // add buttons.
            if (isDel) {
                holder3.del.setVisibility(View.VISIBLE);
                holder3.addView.setVisibility(View.GONE);
            } else {
                holder3.del.setVisibility(View.GONE);
                holder3.addView.setVisibility(View.VISIBLE);
            }
            break;
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {

        // Row icons share the same ids across traveller and address layouts, so one case serves
        // both row types.
        switch (v.getId()) {
        case R.id.tv_add_traveller:
            if (connectWithAdapterIF != null) {
                connectWithAdapterIF.connectWithAdapter(TYPE_TRAVELLER, null, v);
            }
            break;

        // Each tap flips the flag, so any number of rows can be selected at once.
        case R.id.iv_isSelected:
            if (isSelectedAddress) {
                int position = (Integer) v.getTag();
                travellerSelect = travelers.get(position);
                travellerSelect.isSelected = !travellerSelect.isSelected;
                notifyDataSetChanged();
                String id = travelers.get(position).id;
                // The listener hears about the tap whether the row was just selected or just
                // unselected, and only when the entry has a non-empty id.
                if (!TextUtils.isEmpty(id) && mAddressItemSelectListener != null) {
                    mAddressItemSelectListener.onItemClick(id);
                }
            } else {
                int position = (Integer) v.getTag();
                travellerSelect = travelers.get(position);
                travellerSelect.isSelected = !travellerSelect.isSelected;
                notifyDataSetChanged();
            }
            break;

        // Toggles the delete mark; getDelTraveller later gathers the marked entries.
        case R.id.delete_iv:
            int position = (Integer) v.getTag();
            travellerSelect = travelers.get(position);
            travellerSelect.isDelete = !travellerSelect.isDelete;
            notifyDataSetChanged();
            break;

        case R.id.tv_add_address:
            if (connectWithAdapterIF != null) {
                connectWithAdapterIF.connectWithAdapter(TYPE_ADDRESS, null, v);
            }
            break;
        // The footer's delete button hands control to the caller, which can read getDelTraveller.
        case R.id.tv_del:
            if (connectWithAdapterIF != null) {
                connectWithAdapterIF.connectWithAdapter(TYPE_ADD_DEL, null, v);
            }
            break;
        }

    }

    /**
     * Footer views; addView wraps the add buttons and is swapped with del when delete mode
     * changes.
     */
    private static class ViewHolder3 {
        LinearLayout addTravellerView;
        TextView addTraveller;
        TextView addAddress;
        TextView del;
        LinearLayout addAddressView;
        View addView;
    }

    /**
     * Address row views; llMove is the part slid by the delete-mode animation.
     */
    private static class ViewHolder2 {
        TextView tvNum;
        TextView tvAddress;
        ImageView ivArrow;
        ImageView ivIsSelected;
        ImageView ivDelete;
        LinearLayout llMove;
    }

    /**
     * Traveller row views, laid out like the address row.
     */
    private static class ViewHolder {
        TextView tvName;
        TextView tvContact;
        ImageView ivArrow;
        ImageView ivIsSelected;
        ImageView ivDelete;
        LinearLayout llMove;
    }

}
