/*
 * Renders CountryItem names as spinner rows whose inflated root view is itself the TextView, and
 * colors the selected row differently from the rest. setSelectedPosition only stores the index,
 * and the new color shows up the next time getView binds that row. Position 0 never gets the
 * selected color, even when it is the selected position.
 */
package com.nd.overseas.mvp.view.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.overseas.r.ThemeRes;

import java.util.List;

public class NewPaymentSpinnerAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<CountryItem> items;

    private int selectedPosition = 0;

    public NewPaymentSpinnerAdapter(Context context, List<CountryItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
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
        final NewPaymentSpinnerItemHolder holder;
        if (convertView == null) {
            holder = new NewPaymentSpinnerItemHolder();
            convertView = inflater.inflate(ThemeRes.layout.nd_payment_spinner_item_new, parent, false);
            // The cast depends on the layout's root being a TextView, so no child lookup is done.
            holder.nameText = (TextView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (NewPaymentSpinnerItemHolder) convertView.getTag();
        }

        CountryItem item = items.get(position);

        holder.nameText.setText(item.getName());

        // Both branches set a color, so recycled rows lose an old highlight. For example, a
        // selected position of 0 renders with the normal color, while a selected position of 2
        // gives row 2 the select color.
        if (position == selectedPosition && position > 0) {
            holder.nameText.setTextColor(convertView.getResources().getColor(ThemeRes.color.nd_payment_spinner_new_select_text));
        } else {
            holder.nameText.setTextColor(convertView.getResources().getColor(ThemeRes.color.nd_payment_spinner_new_text));
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class NewPaymentSpinnerItemHolder {
        TextView nameText;
    }
}
