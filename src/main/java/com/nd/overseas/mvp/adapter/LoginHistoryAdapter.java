/*
 * Lists remembered account names for a login history list. The row whose name equals selectedName
 * is highlighted with a selected text color and background. Each row's clear image carries that
 * row's name as its tag and shares the caller's click listener, so the listener learns which name
 * was tapped from the view's tag. The data and the selection are swapped through updateData or
 * setSelectedName.
 */
package com.nd.overseas.mvp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.account.Account;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;

import java.util.List;

public class LoginHistoryAdapter extends BaseAdapter {

    private Context context;
    private String selectedName;
    private List<Account> records;
    private View.OnClickListener clickListener;

    public LoginHistoryAdapter(Context context, String selectedName, List<Account> records, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        updateData(records, selectedName);
    }

    /**
     * Only replaces the fields; the caller has to call notifyDataSetChanged before visible rows
     * show the new list or selection.
     */
    public void updateData(List<Account> records, String selectedName) {
        this.records = records;
        this.selectedName = selectedName;
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Account getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        HistoryViewHolder viewHolder = null;
        // Inflating with the parent and attachToRoot false gives the row its layout params from
        // the list without adding it to the list.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(ThemeRes.layout.nd_login_history_list_item, parent, false);
            viewHolder = new HistoryViewHolder();
            viewHolder.divider = view.findViewById(Res.id.nd_iv_login_common);
            viewHolder.icon = (ImageView) view.findViewById(Res.id.nd_nd_iv_icon);
            viewHolder.accountText = (TextView) view.findViewById(Res.id.nd_tv_account);
            viewHolder.clearIcon = (ImageView) view.findViewById(Res.id.nd_iv_clear);
            viewHolder.selectedBackground = view.findViewById(Res.id.nd_item_select_bg);
            view.setTag(viewHolder);
        } else {
            viewHolder = (HistoryViewHolder) view.getTag();
        }

        Account item = getItem(position);
        String itemName = "";
        // A null record shows an empty name instead of failing on getName.
        if (item != null) {
            itemName = item.getName();
        }
        // Rows are matched by name only, so two records with the same name would both appear
        // selected.
        if (itemName.equals(selectedName)) {
            viewHolder.accountText.setTextColor(context.getResources().getColor(ThemeRes.color.nd_login_item_selected));
            viewHolder.selectedBackground.setVisibility(View.VISIBLE);
        } else {
            viewHolder.accountText.setTextColor(context.getResources().getColor(ThemeRes.color.nd_login_item_normal));
            viewHolder.selectedBackground.setVisibility(View.GONE);
        }
        viewHolder.accountText.setText(itemName);
        // The tag and listener are set on every bind, so a recycled row's clear icon always points
        // at the name it shows now.
        viewHolder.clearIcon.setTag(itemName);
        viewHolder.clearIcon.setOnClickListener(clickListener);

        // If the layout has no such view, the lookup returned null and this step is skipped; when
        // the view is present, it is visible only on the first row.
        if(null != viewHolder.divider){
            if(position == 0){
                viewHolder.divider.setVisibility(View.VISIBLE);
            }else{
                viewHolder.divider.setVisibility(View.GONE);
            }
        }
        return view;
    }

    class HistoryViewHolder {
        public View divider;
        public ImageView icon;
        public TextView accountText;
        public ImageView clearIcon;
        public View selectedBackground;
    }

    /**
     * Like updateData, this does not refresh the list by itself.
     */
    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }
}
