/*
 * Renders a list of CountryItem names as spinner rows, each followed by a divider image that is
 * hidden on the final row. The adapter keeps one selected position, default 0. setSelectedPosition
 * stores it and asks the list to rebind. getView then gives only that row a highlight background,
 * shaped by whether the row is first, last or in between. Inflated rows are reused through a
 * holder kept in the view tag.
 */
package com.nd.overseas.mvp.view.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;

import java.util.List;

public class CountryLineSpinnerAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<CountryItem> items;

    private int selectedPosition = 0;

    public CountryLineSpinnerAdapter(Context context, List<CountryItem> items) {
        this.items = items;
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
        final CountryLineSpinnerItemHolder holder;
        if (convertView == null) {
            holder = new CountryLineSpinnerItemHolder();
            convertView = inflater.inflate(ThemeRes.layout.nd_payment_spinner_item_new, parent, false);
            holder.nameText = convertView.findViewById(Res.id.nd_tv_payment_country_item_name);
            holder.line = convertView.findViewById(Res.id.nd_tv_payment_country_item_line);
            convertView.setTag(holder);
        } else {
            holder = (CountryLineSpinnerItemHolder) convertView.getTag();
        }

        // The last row is the one whose position plus one equals the count, e.g. position 4 of 5
        // items. Its divider is hidden, while every other row sets the divider visible again in
        // case its view was recycled from a last row.
        boolean isLast = position + 1 == getCount() ? true : false;
        if (isLast) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        CountryItem item = items.get(position);

        holder.nameText.setText(item.getName());

        if (position != selectedPosition) {
            // Resource id 0 removes the background, clearing a highlight that a recycled view may
            // still carry from a selected row.
            holder.nameText.setBackgroundResource(0);
            return convertView;
        }

        // The selected row picks a head, last or middle highlight. With a single item, position 0
        // is also last but takes the head drawable, because that check runs first.
        if (position == 0) {
            holder.nameText.setBackgroundResource(ThemeRes.drawable.nd_payment_spinner_head_sel);
        } else if (isLast) {
            holder.nameText.setBackgroundResource(ThemeRes.drawable.nd_payment_spinner_last_sel);
        } else {
            holder.nameText.setBackgroundResource(ThemeRes.drawable.nd_payment_spinner_norm_sel);
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class CountryLineSpinnerItemHolder {
        TextView nameText;

        ImageView line;
    }
}
