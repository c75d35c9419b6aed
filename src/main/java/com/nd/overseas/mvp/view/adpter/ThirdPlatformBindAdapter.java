/*
 * Lists third-party platforms and shows on each row whether the current user has bound that
 * platform. The map of bound platforms, whose values are shown as the nick text, is read from the
 * SDK's user info in the constructor. If no user info exists, every row appears unbound. Bound
 * rows show that text and the logo, plus an unbind control only when showBindOption is true.
 * Unbound rows show a bind label, and show the gift in place of the logo when the app configures a
 * bind gift drawable.
 */
package com.nd.overseas.mvp.view.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.util.LanguageUtils;

import java.util.HashMap;
import java.util.List;

public class ThirdPlatformBindAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<ThirdLoginInfo> items;

    private HashMap<Platform, String> boundPlatforms;

    private String bindNowText;

    /**
     * Controls only whether bound rows show the unbind control. Unbound rows always show the bind
     * label.
     */
    private boolean showBindOption;

    public ThirdPlatformBindAdapter(Context context, List<ThirdLoginInfo> items, boolean showBindOption) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.showBindOption = showBindOption;

        // The map is taken at construction. When user info is null, the map stays null and getView
        // treats every platform as unbound.
        NdUserInfo userInfo = NdSdkFacade.getInstance().getUserInfo();
        if (userInfo != null) {
            boundPlatforms = userInfo.getThirdAccountList();
        }

        // The bind label is resolved once through LanguageUtils and reused for every unbound row.
        bindNowText = LanguageUtils.getString(context, Res.string.nd_uc_bind_now);
    }

    /**
     * Replaces the platform list and rebinds. The bound map and the bind label stay as they were
     * read in the constructor.
     */
    public void setItems(List<ThirdLoginInfo> items) {
        this.items = items;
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
    public Object getItem(int position) {
        if (items == null) {
            return null;
        }

        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ThirdPlatformBindItemHolder holder;
        if (convertView == null) {
            holder = new ThirdPlatformBindItemHolder();
            convertView = inflater.inflate(Res.layout.nd_item_third_platform, parent, false);
            holder.icon = convertView.findViewById(Res.id.nd_iv_third_platform_icon);
            holder.name = convertView.findViewById(Res.id.nd_tv_third_platform_name);
            holder.nick = convertView.findViewById(Res.id.nd_tv_third_platform_nick);
            holder.bindButton = convertView.findViewById(Res.id.nd_tv_bind_platform);
            holder.unbindButton = convertView.findViewById(Res.id.nd_tv_un_bind);
            holder.logo = convertView.findViewById(Res.id.nd_iv_logo);
            holder.gift = convertView.findViewById(Res.id.nd_iv_gift);
            convertView.setTag(holder);
        } else {
            holder = (ThirdPlatformBindItemHolder) convertView.getTag();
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

        // Membership is checked by Platform key. For example, if the map holds only one platform,
        // that row shows its mapped value while every other row takes the unbound branch.
        if (boundPlatforms != null && boundPlatforms.containsKey(info.getPlatform())) {

            holder.nick.setText(boundPlatforms.get(info.getPlatform()));
            holder.nick.setVisibility(View.VISIBLE);

            // Every view's visibility is set in both branches, so a recycled row that switches
            // between bound and unbound never keeps the previous row's controls.
            holder.bindButton.setVisibility(View.GONE);

            if (showBindOption) {
                holder.unbindButton.setVisibility(View.VISIBLE);
            } else {
                holder.unbindButton.setVisibility(View.GONE);
            }

            holder.logo.setVisibility(View.VISIBLE);
            holder.gift.setVisibility(View.GONE);

        } else {

            holder.nick.setVisibility(View.GONE);

            holder.bindButton.setVisibility(View.VISIBLE);
            holder.bindButton.setText(bindNowText);

            holder.unbindButton.setVisibility(View.GONE);
            // Show the bind reward icon instead of the logo when one is configured
            if (NdSdkFacade.getInstance().getAppInfo().getBindPlatformGiftRes() != 0) {
                holder.logo.setVisibility(View.GONE);
                holder.gift.setVisibility(View.VISIBLE);
                holder.gift.setImageResource(NdSdkFacade.getInstance().getAppInfo().getBindPlatformGiftRes());
            } else {
                holder.logo.setVisibility(View.VISIBLE);
                holder.gift.setVisibility(View.GONE);
            }
        }


        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ThirdPlatformBindItemHolder {
        ImageView icon;

        TextView name;

        TextView nick;

        TextView bindButton;

        TextView unbindButton;

        ImageView logo;

        ImageView gift;
    }
}
