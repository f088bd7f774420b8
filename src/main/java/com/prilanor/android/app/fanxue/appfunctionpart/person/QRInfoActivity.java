/*
 * Shows an order's ticket as a QR code and keeps asking the server whether it has been redeemed.
 * initViewsWhenOnCreate checks the ticket number and user id and calls getQRLogo, whose listener
 * joins order fields with "/" and has createCode draw the code with the thumbnail in its middle.
 * After the image is set, mHandler runs a loop where each message calls getMyOrder and queues the
 * next three seconds later, until a reply with status 2 sets isExchange. The back button, the back
 * key and the success dialog all hand isExchange back in a RESULT_OK intent.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.application.FXApplication;
import com.prilanor.android.app.fanxue.base.BaseActivity;
import com.prilanor.android.app.fanxue.base.BaseHanlder;
import com.prilanor.android.app.fanxue.model.MyOrder;
import com.prilanor.android.app.fanxue.model.MyOrderUnit;
import com.prilanor.android.app.fanxue.model.UserInfo;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.utils.AppUtils;
import com.prilanor.android.app.fanxue.utils.DialogUtils;
import com.prilanor.android.app.fanxue.utils.LoadImageUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.HashMap;
import java.util.Hashtable;

public class QRInfoActivity extends BaseActivity {

    private String ticket_name;// 买的票 名称
    /**
     * Read from the "order" extra; its tick_number, use_time, order_name and thumb_images feed the
     * QR payload and logo, and its id is sent when polling.
     */
    private MyOrder order;
    private ImageView ivQRinfo;
    private UserInfo userInfo;
    /**
     * Drives the polling loop; stays null when the ticket number or user id check fails, which is
     * why onDestroy tests it.
     */
    private BaseHanlder<QRInfoActivity> mHandler;
    /**
     * Becomes true once the server reports status 2; it stops the polling loop and is returned to
     * the caller.
     */
    private boolean isExchange;

    /**
     * Side length in pixels of the square QR bitmap, from AppUtils.dp2px of 240.
     */
    private int qrWidth;
    private final static int IMAGE_HALFWIDTH = 40;// 中心二维码logo的宽/高的一半

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_info;
    }

    @Override
    public void initIntentData(Intent intent) {
        order = (MyOrder) intent.getSerializableExtra("order");
        ticket_name = intent.getStringExtra("ticket_name");
    }

    @Override
    public void initViewsWhenOnCreate() {
        TextView tvTitle = findViewById(R.id.tv_center);
        tvTitle.setText(getResources().getString(R.string.order_qr_code));
        findViewById(R.id.ibtn_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result is set before finishing so the caller learns whether redemption
                // already happened.
                Intent intent = new Intent();
                intent.putExtra("isExchange", isExchange);
                setResult(Activity.RESULT_OK, intent);
                QRInfoActivity.this.finish();
            }
        });
        ivQRinfo = findViewById(R.id.iv_qr_info);
        // The payload built in getQRLogo uses this user's id, so a missing user stops everything
        // below.
        userInfo = FXApplication.getInstance().getUserInfo();
        qrWidth = AppUtils.dp2px(this, 240);
        // Without a ticket number or user id no code is drawn and no polling starts; only the
        // error toast appears.
        if (TextUtils.isEmpty(order.tick_number) || userInfo == null || TextUtils.isEmpty(userInfo.id)) {
            showToast(R.string.qr_code_error);
            return;
        }
        if (!TextUtils.isEmpty(order.thumb_images)) {
            getQRLogo();
        }
        mHandler = new BaseHanlder<QRInfoActivity>(QRInfoActivity.this) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Forwards only while the referenced activity exists and isn't finishing, so a
                // message still queued after finish does not poll again.
                if (mRefrence != null && mRefrence.get() != null && !mRefrence.get().isFinishing()) {
                    mRefrence.get().handleMessage(msg);
                }
            }
        };
        // The empty-thumbnail case calls getQRLogo only after mHandler exists, because
        // onLoadingComplete posts to mHandler.
        if (TextUtils.isEmpty(order.thumb_images)) {
            getQRLogo();// 无缩略图：生成不带图标的二维码
        }
    }

    /**
     * Each message makes one status request and queues the next in 3000 ms; once isExchange is
     * true nothing is rescheduled and the chain ends.
     */
    private void handleMessage(Message msg) {
        if (!isExchange) {
            getMyOrder();
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    }

    private void getMyOrder() {
        // Fetched from the application rather than the field; with no user nothing is sent, but
        // handleMessage still reschedules.
        UserInfo userInfo = application.getUserInfo();
        if (userInfo != null) {
            StringBuilder url = new StringBuilder();
            url.append("https://api.ticket.example/").append("index.php/");
            url.append("user/my_order");
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("user_id", userInfo.id);
            param.put("order_id", String.valueOf(order.id));
            // Posts user_id and order_id to user/my_order and expects a MyOrderUnit whose result
            // list holds the order.
            HttpRequestUtil.doHttpPostWithTimeLineMD5(url.toString(), param, MyOrderUnit.class,
                    new NetworkCallBack<MyOrderUnit>() {

                        @Override
                        public void onSuccess(MyOrderUnit t) {
                            // Only status 2 on the first result counts as redeemed; a null or
                            // empty list or any other status leaves the loop running.
                            if (t.result != null && t.result.size() > 0
                                    && t.result.get(0).status == 2) {
                                isExchange = true;
                                // Announces the redemption app-wide with the
                                // fanxue.action.qr_exchange_success broadcast before the dialog
                                // shows.
                                Intent intent = new Intent("fanxue.action.qr_exchange_success");
                                sendBroadcast(intent);
                                DialogUtils.oneButtonShow(QRInfoActivity.this, getResources()
                                        .getString(R.string.exchange_success_client), new View.OnClickListener() {
                                    
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();
                                        intent.putExtra("isExchange", isExchange);
                                        setResult(Activity.RESULT_OK, intent);
                                        QRInfoActivity.this.finish();
                                    }
                                });
                            }

                        }

                        // Failures are ignored; the next scheduled message simply tries again.
                        @Override
                        public void onFailed(Object object) {

                        }
                    });
        }
    }

    /**
     * 获取二维码中心图标
     */
    private void getQRLogo() {
        LoadImageUtil.getInstance().loadWebImageWithListener(order.thumb_images, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Routing through onLoadingComplete keeps the payload building and the start of
                // polling in one place for both outcomes.
                onLoadingComplete(imageUri, view, null);// 图标加载失败：生成不带图标的二维码
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                StringBuilder sb = new StringBuilder();
                // Payload order is ticket number, user id, use time, order name, ticket name, e.g.
                // "T1/7/1700/Show/Adult"; SweepQRResultActivity splits it back on "/" in this
                // order.
                sb.append(order.tick_number).append("/");
                sb.append(userInfo.id).append("/");
                sb.append(order.use_time).append("/");
                sb.append(order.order_name).append("/");
                sb.append(ticket_name);
                Bitmap qr_bitmap = null;
                try {
                    qr_bitmap = createCode(sb.toString(), bitmap, BarcodeFormat.QR_CODE);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                // If encoding threw, qr_bitmap is still null here and the view is cleared, yet
                // polling still starts below.
                ivQRinfo.setImageBitmap(qr_bitmap);
                // The first status check runs one second after the code is displayed.
                mHandler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }


    /**
     * 生成中心带图片的二维码
     */
    public Bitmap createCode(String str, Bitmap bitmap, BarcodeFormat format) throws WriterException {
        // The logo is scaled to 2 * IMAGE_HALFWIDTH = 80 px per side whatever its original size,
        // so the getPixel offsets below stay in bounds.
        if (bitmap != null) {
            Matrix m = new Matrix();
            float sx = (float) 2 * IMAGE_HALFWIDTH / bitmap.getWidth();
            float sy = (float) 2 * IMAGE_HALFWIDTH / bitmap.getHeight();
            m.setScale(sx, sy);// 设置缩放信息
            // 将logo图片按martix设置的信息缩放
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");// 设置字符编码
        // The UTF-8 hint lets non-ASCII names in the payload encode; the matrix is requested at
        // qrWidth by qrWidth.
        BitMatrix matrix = writer.encode(str, format, qrWidth, qrWidth, hst);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int halfW = width / 2;
        int halfH = height / 2;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Bounds are exclusive: with qrWidth 720, halfW is 360 and columns 321 to 399 take
                // the logo, mapping to logo columns 1 to 79 of 0 to 79.
                if (bitmap != null && x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH && y > halfH - IMAGE_HALFWIDTH
                        && y < halfH + IMAGE_HALFWIDTH) {
                    pixels[y * width + x] = bitmap.getPixel(x - halfW + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                } else {
                    // Set modules become opaque black; other entries stay 0, which in ARGB_8888 is
                    // fully transparent, so whatever is behind the view shows as the light color.
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    }
                }
            }
        }
        // The bitmap variable is reused for the output, since the scaled logo has already been
        // copied into pixels.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish so it reaches the caller.
        Intent intent = new Intent();
        intent.putExtra("isExchange", isExchange);
        setResult(Activity.RESULT_OK, intent);
        QRInfoActivity.this.finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops the queued poll so no request runs after the activity is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
