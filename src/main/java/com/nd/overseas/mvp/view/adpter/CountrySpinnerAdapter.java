/*
 * Renders CountryItem names as spinner rows and highlights one selected position, default 0.
 * setSelectedPosition stores the position and triggers a rebind. getView then sets both background
 * and text color on every row, so a recycled view never keeps the look of its previous position.
 * The Context is kept to resolve theme colors through ContextCompat, and views are reused through
 * a holder stored in the view tag.
 */
package com.nd.overseas.mvp.view.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;

import java.util.List;

public class CountrySpinnerAdapter extends BaseAdapter {

    private final Context context;

    private LayoutInflater inflater;

    private List<CountryItem> items;

    private int selectedPosition = 0;

    public CountrySpinnerAdapter(Context context, List<CountryItem> items) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public CountryItem getItem(int position) {
        if (items == null) {
            return null;
        }

        return items.get(position);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CountrySpinnerItemHolder holder;
        if (convertView == null) {
            holder = new CountrySpinnerItemHolder();
            convertView = inflater.inflate(ThemeRes.layout.nd_payment_spinner_item_new, parent, false);
            holder.nameText = convertView.findViewById(Res.id.nd_tv_payment_country_item_name);
            convertView.setTag(holder);
        } else {
            holder = (CountrySpinnerItemHolder) convertView.getTag();
        }

        // True for the final row, e.g. position 2 when there are 3 items. It is used only to
        // choose the shape of the highlight drawable.
        boolean isLast = position + 1 == getCount() ? true : false;

        CountryItem item = items.get(position);

        holder.nameText.setText(item.getName());

        // Unselected rows reset both background and text color before returning early, since the
        // view may be a recycled selected row.
        if (position != selectedPosition) {
            holder.nameText.setBackgroundResource(0);
            holder.nameText.setTextColor(ContextCompat.getColor(context, ThemeRes.color.nd_payment_country_norm_color));
            return convertView;
        }

        // Order matters here: position 0 takes the head drawable even when it is also the last
        // row, so a one-item list shows the head highlight with the pick color.
        if (position == 0) {
            holder.nameText.setBackgroundResource(ThemeRes.drawable.nd_payment_spinner_head_sel);
        } else if (isLast) {
            holder.nameText.setBackgroundResource(ThemeRes.drawable.nd_payment_spinner_last_sel);
        } else {
            holder.nameText.setBackgroundResource(ThemeRes.drawable.nd_payment_spinner_norm_sel);
        }
        holder.nameText.setTextColor(ContextCompat.getColor(context, ThemeRes.color.nd_payment_country_pick_color));

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class CountrySpinnerItemHolder {
        TextView nameText;
    }
}
