/*
 * Binds each Product of the held list to one row, setting four text fields by id on every call and
 * handing the picture URL and the row's ImageView to LoadImageUtil. The list is kept by reference
 * and must not be null, because getCount calls size on it.
 */
package com.prilanor.android.app.fanxue.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.model.Product;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;

import java.util.ArrayList;

/**
 * 热门推荐列表：图片、名称、地址、票价和距离
 */
public class ActivitiesAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Product> productList;
    private LayoutInflater inflater;

    public ActivitiesAdapter(Context context, ArrayList<Product> productList) {
        this.context = context;
        this.productList = productList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return productList.size();
    }

    @Override
    public Object getItem(int position) {
        return productList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against the parent without attaching lets the row keep the layout params
            // from its XML root.
            convertView = inflater.inflate(R.layout.adapter_item_for_hot_recommend, parent, false);
        }
        Product product = productList.get(position);
        ((TextView) convertView.findViewById(R.id.hot_recommend_name)).setText(product.name);
        ((TextView) convertView.findViewById(R.id.hot_recommend_address)).setText(product.address);
        ((TextView) convertView.findViewById(R.id.hot_recommend_price)).setText(TextUtils.isEmpty(product.ticket_price)
                ? "" : context.getString(R.string.tag_yuan_sign) + product.ticket_price);
        ((TextView) convertView.findViewById(R.id.hot_recommend_distance)).setText(product.distance);
        // The image is requested on every bind, including for reused rows, so a recycled row is
        // given the new product's picture URL.
        LoadImageUtil.getInstance().loadWebImageWithListenerForRecommend(product.thumb_images,
                (ImageView) convertView.findViewById(R.id.hot_recommend_pic));
        return convertView;
    }
}
