/*
 * Renders third-party login options as rows with an icon and a name, taken from a list of
 * ThirdLoginInfo. getCount and getItem treat a null list as empty. getView reads the list without
 * a null check, relying on a count of 0 when the list is null. Inflated rows are reused through a
 * holder kept in the view tag, and each bind resets both name and icon, so recycled rows show
 * current data.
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
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

public class ThirdLoginAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<ThirdLoginInfo> items;

    public ThirdLoginAdapter(Context context, List<ThirdLoginInfo> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }

        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }

        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ThirdLoginItemHolder holder;
        if (convertView == null) {
            holder = new ThirdLoginItemHolder();
            // The icon and name views are looked up once per inflated row and cached in the holder
            // for later binds.
            convertView = inflater.inflate(Res.layout.nd_item_third_login, parent, false);
            holder.icon = convertView.findViewById(Res.id.nd_iv_third_login_icon);
            holder.name = convertView.findViewById(Res.id.nd_tv_third_login_name);
            convertView.setTag(holder);
        } else {
            holder = (ThirdLoginItemHolder) convertView.getTag();
        }

        ThirdLoginInfo info = items.get(position);

        holder.name.setText(info.getName());

        int icon = info.getIconRes();
        // A zero or negative icon id clears the ImageView, so a recycled row shows no icon.
        if (icon > 0) {
            holder.icon.setImageResource(icon);
        } else {
            holder.icon.setImageDrawable(null);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so an item's id changes whenever items are inserted
        // before it.
        return position;
    }

    private class ThirdLoginItemHolder {
        ImageView icon;

        TextView name;
    }
}
