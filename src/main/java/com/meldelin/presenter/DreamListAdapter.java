/*
 * Binds OtherDream entries to list rows showing name, target, whole-yuan budget, type, coach and
 * site requirements, bid and read counts, posting date, a status postmark and a round avatar. The
 * avatar request size is converted once from 19dp to pixels in the constructor and reused for
 * every download. Each row first gets the default head image, then requests the real one; the
 * reply is applied only while the row's avatar view is still tagged with the same item.
 */
package com.meldelin.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.android.volley.VolleyError;
import com.meldelin.R;
import com.meldelin.bean.OtherDream;
import com.meldelin.presenter.baseadapter.BaseAdapterHelper;
import com.meldelin.presenter.baseadapter.QuickAdapter;
import com.meldelin.util.BitmapUtils;
import com.meldelin.util.DensityUtils;
import com.meldelin.util.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DreamListAdapter extends QuickAdapter<OtherDream> {
    private Context context;

    /**
     * Pixel size of the avatar request, 19dp each way converted for this screen.
     */
    private int imageHeight;
    private int imageWidth;

    /**
     * 构造器，初始化适配器，当用原始的构造方法初始化适配器时，data初始化为null；后续可以用 {@link #addAll(java.util.List)}和{@link #remove(T)}添加和删除数据项!!!
     * 
     * @param context
     *            上下文环境
     * @param layoutResId
     *            用于指定Item布局的资源ID
     */
    public DreamListAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    /**
     * 构造器，初始化适配器
     * 
     * @param context
     *            上下文环境
     * @param layoutResId
     *            用于指定Item布局的资源ID
     * @param data
     *            数据
     */
    public DreamListAdapter(Context context, int layoutResId, List<OtherDream> data) {
        super(context, layoutResId, data);
        this.context = context;
        imageHeight = DensityUtils.dp2px(context, 19);
        imageWidth = DensityUtils.dp2px(context, 19);
    }

    @Override
    protected void convert(final BaseAdapterHelper helper, OtherDream item) {
        helper.setText(R.id.dream_list_item_name, item.getName());
        helper.setText(R.id.dream_list_item_target, item.getTarget());
        // The cast drops the fraction, so a budget of 199.9 shows as ¥199.
        helper.setText(R.id.dream_list_item_budget, "¥" + (int)item.getBudget());
        helper.setText(R.id.dream_list_item_type, item.gettType());
        helper.setText(R.id.dream_list_item_coach, item.getCoachReq());
        helper.setText(R.id.dream_list_item_location, item.getTeachSite());
        helper.setText(R.id.dream_list_item_other_req, item.getOtherReq());
        helper.setText(R.id.dream_list_item_tender, "投标 " + item.getcBid());
        helper.setText(R.id.dream_list_item_read_num, "阅读 " + item.getcRead());

        try {
            // atime is in seconds; multiplying by the long literal 1000L gives milliseconds in
            // long arithmetic. The pattern shows month and day only, e.g. 03月07日, and any
            // exception leaves the date text unset.
            Date date = new Date(item.getAtime() * 1000L);
            helper.setText(R.id.dream_list_item_date,
                    new SimpleDateFormat("MM月dd日", Locale.CHINA).format(date));
        } catch (Exception e) {

        }

        int status = item.getStatus();
        // 邮票描述 1招标中，2招标终止 3选标结束
        switch (status) {
        case 1:
            helper.setBackgroundRes(R.id.dream_list_item_status, R.drawable.postmark_ing);
            break;
        case 2:
            helper.setBackgroundRes(R.id.dream_list_item_status, R.drawable.postmark_stop);
            break;
        case 3:
            helper.setBackgroundRes(R.id.dream_list_item_status, R.drawable.postmark_ok);
            break;
        // Any other status value sets no background.
        default:
            break;
        }

        String url = item.getHeadImage();
        helper.setImageBitmap(R.id.dream_list_item_avatar,
                BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.img_head)));
        // The row's avatar view is tagged with the item it shows now, so a reply that comes after
        // the row was rebound to another item is dropped.
        final View avatar = helper.getView(R.id.dream_list_item_avatar);
        avatar.setTag(item);
        // Uses the icon variant of the loader with the precomputed 19dp size.
        HttpUtils.getImageByUrlIcon(url, imageWidth, imageHeight,
                new HttpUtils.ImageResponseListener() {
                    @Override
                    public void onSuccess(Bitmap response) {
                        if (avatar.getTag() != item) {
                            return;
                        }
                        helper.setImageBitmap(R.id.dream_list_item_avatar,
                                BitmapUtils.toRoundBitmap(response));
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On failure the default head is set again, but only if the row still
                        // shows this item.
                        if (avatar.getTag() != item) {
                            return;
                        }
                        helper.setImageBitmap(R.id.dream_list_item_avatar,
                                BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(
                                        context.getResources(),
                                        R.drawable.img_head)));
                    }
                });

    }
}
