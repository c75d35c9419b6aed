/*
 * Renders CountryItem names as spinner rows using the plain spinner layout, whose root is the
 * TextView. One selected row is marked with white text on a light green background.
 * setSelectedPosition only stores the index, and getView applies it whenever a row is bound. Every
 * bind sets both text and background color, so a recycled view never carries a stale highlight.
 */
package com.nd.overseas.mvp.view.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nd.overseas.r.Res;

import java.util.List;

public class PaymentSpinnerAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<CountryItem> items;

    private int selectedPosition = 0;

    public PaymentSpinnerAdapter(Context context, List<CountryItem> items) {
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
        final PaymentSpinnerItemHolder holder;
        if (convertView == null) {
            holder = new PaymentSpinnerItemHolder();
            convertView = inflater.inflate(Res.layout.nd_payment_spinner_item, parent, false);
            holder.nameText = (TextView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (PaymentSpinnerItemHolder) convertView.getTag();
        }

        CountryItem item = items.get(position);

        holder.nameText.setText(item.getName());

        // The position > 0 test keeps row 0 in normal colors even when it is selected. For
        // example, a selected position of 0 shows no highlight, while a selected position of 3
        // highlights row 3.
        if (position == selectedPosition && position > 0) {
            holder.nameText.setTextColor(convertView.getResources().getColor(android.R.color.white));
            holder.nameText.setBackgroundColor(convertView.getResources().getColor(android.R.color.holo_green_light));
        } else {
            // Unselected rows take the spinner text and background colors from Res rather than
            // platform colors.
            holder.nameText.setTextColor(convertView.getResources().getColor(Res.color.nd_payment_spinner_text));
            holder.nameText.setBackgroundColor(convertView.getResources().getColor(Res.color.nd_payment_spinner_text_bg));
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class PaymentSpinnerItemHolder {
        TextView nameText;
    }
}
