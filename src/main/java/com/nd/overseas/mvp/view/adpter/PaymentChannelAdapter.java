/*
 * Lists payment channels from a JSONArray and reports a tapped channel to a PayCallback. Each row
 * shows an icon, or the channel name when no icon can be loaded. The icon is a local drawable when
 * PaymentIcons returns a positive id, and is otherwise fetched from the API host through Glide.
 * The chosen channel is held in code and payChannelCode. A click sets both, rebinds the list so
 * only rows whose code matches are selected, then calls doPay. setData replaces the array and
 * clears that choice.
 */
package com.nd.overseas.mvp.view.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.request.constant.ApiHostConfig;
import com.nd.overseas.util.PaymentIcons;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentChannelAdapter extends BaseAdapter {

    private JSONArray data;

    private final Context context;

    private LayoutInflater inflater;

    private String payChannelCode;

    private String code;

    private PayCallback payCallback;

    public PaymentChannelAdapter(Context context, PayCallback callback, JSONArray data) {
        this.data = data;
        this.payCallback = callback;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Both codes are reset, so no row from the new data shows as selected and both getters return
     * null until the next click.
     */
    public void setData(JSONArray data) {
        this.data = data;
        payChannelCode = null;
        code = null;
    }


    public String getCode() {
        return code;
    }

    @Override
    public int getCount() {
        if (data == null) {
            return 0;
        }

        return data.length();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PaymentItemHolder holder;
        if (convertView == null) {
            holder = new PaymentItemHolder();
            convertView = inflater.inflate(ThemeRes.layout.nd_payment_list, parent, false);
            holder.container = convertView.findViewById(Res.id.nd_ll_payment_item);
            holder.nameText = convertView.findViewById(Res.id.nd_tv_payment_item_text);
            holder.icon = convertView.findViewById(Res.id.nd_iv_payment_item_icon);
            convertView.setTag(holder);
        } else {
            holder = (PaymentItemHolder) convertView.getTag();
        }

        try {
            // Any failure while binding, such as an element that is not a JSONObject, is caught
            // below and printed. The row is then returned in whatever state it already had.
            JSONObject item = (JSONObject) data.get(position);
            final String name = item.optString("name");
            final String itemCode = item.optString("code");
            final int iconRes = PaymentIcons.getPaymentIconRes(item.optString("PayChannelCode"), itemCode);
            // A local icon hides the name and clears any pending Glide request on this recycled
            // ImageView, so a late remote image cannot replace the local one.
            if (iconRes > 0) {
                holder.nameText.setText(null);
                holder.nameText.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                Glide.with(context).clear(holder.icon);
                holder.icon.setImageResource(iconRes);
            } else {
                String host = ApiHostConfig.getApiHost();
                // Dropping one trailing slash avoids a double slash in the URL: host h/ becomes h,
                // giving h/v1/icon/abc.png for item code abc.
                if (host.endsWith("/")) {
                    host = host.substring(0, host.length() - 1);
                }

                // Load the icon from the server; show the channel name instead if it cannot be loaded
                Glide.with(context)
                        .load(String.format("%s/v1/icon/%s.png", host, itemCode))
                        .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // On failure the channel name takes the icon's place. Returning
                                // false leaves Glide to carry on with its own failure handling on
                                // the target.
                                holder.nameText.setText(name);
                                holder.icon.setVisibility(View.GONE);
                                holder.nameText.setVisibility(View.VISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide put the drawable into the ImageView
                                // itself. The listener only switches visibility back, undoing a
                                // failure shown earlier on this recycled view.
                                holder.nameText.setText(null);
                                holder.nameText.setVisibility(View.GONE);
                                holder.icon.setVisibility(View.VISIBLE);
                                return false;
                            }
                        })
                        .into(holder.icon);
            }

            // The position is stored in the container tag, and the click handler reads it back at
            // click time to fetch the item through getItem.
            holder.container.setTag(position);
            // A row is selected when its code equals the last clicked code. optString yields an
            // empty string rather than null, so a null code after setData matches no row.
            holder.container.setSelected(TextUtils.equals(itemCode, code));
            holder.container.setOnClickListener(v -> {
                int pos = (Integer) v.getTag();
                JSONObject pay = getItem(pos);
                code = pay.optString("code");
                payChannelCode = pay.optString("PayChannelCode");

                // Rebinding reapplies setSelected to each visible row, so only rows with the
                // clicked code stay highlighted before doPay runs.
                notifyDataSetChanged();

                if (payCallback != null) {
                    payCallback.doPay(payChannelCode, code);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    public String getPayChannelCode() {
        return payChannelCode;
    }

    private class PaymentItemHolder {
        LinearLayout container;

        TextView nameText;

        ImageView icon;
    }

    /**
     * Wraps a JSONException in a RuntimeException when the index is out of range or the element is
     * not an object. Inside getView that exception is caught by the surrounding handler.
     */
    @Override
    public JSONObject getItem(int i) {
        try {
            return data.getJSONObject(i);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public interface PayCallback {

        void doPay(String paychannelCode, String code);
    }
}
