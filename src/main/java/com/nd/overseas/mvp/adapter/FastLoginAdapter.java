/*
 * Feeds a list of saved Account records into rows that show a name, the last-login time, a
 * platform icon and a trailing action image. getView inflates or reuses a row and fills its text
 * and icon through the static bindRecord. It then uses editMode to set the action image: in edit
 * mode every row gets a delete icon tagged with its Account, otherwise only the first row gets a
 * pull-up icon tagged with Integer 0. The adapter itself is the click listener for every action
 * image, and onClick branches on the tag's type to call onItemDeleteClick or onHideView. Calling
 * setEditMode redraws the rows so icons and tags switch together.
 */
package com.nd.overseas.mvp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.overseas.account.Account;
import com.nd.overseas.r.Res;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.TimeAgoFormatter;

import java.util.List;

public class FastLoginAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater newInflater;
    private Context context;
    private List<Account> records;
    private OnItemActionListener listener;
    /**
     * Selects which action each row's extraAction image carries; it changes only through
     * setEditMode, which also redraws the list.
     */
    private boolean editMode;

    /**
     * Callbacks fired from onClick: onItemDeleteClick for a tapped delete icon in edit mode, and
     * onHideView when the first row's pull-up icon is tapped outside edit mode.
     */
    public interface OnItemActionListener {
        void onItemDeleteClick(Account account);

        void onHideView();
    }

    public FastLoginAdapter(Context context, List<Account> records, OnItemActionListener listener) {
        this.context = context;
        this.newInflater = LayoutInflater.from(context);
        this.records = records;
        this.listener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Without this refresh, the visible rows would keep the icons and tags bound for the
        // previous mode until they happen to be rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or an out-of-range position yields null rather than an exception.
        if (records != null && position >= 0 && position < records.size()) {
            return records.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FastLoginViewHolder holder;
        // A new row is inflated and its views are cached in a holder stored as the view tag. A
        // recycled row reuses that holder, so bindRecord and the mode block below must set every
        // field that can differ between rows.
        if (convertView == null) {
            holder = new FastLoginViewHolder();
            convertView = newInflater.inflate(Res.layout.nd_fast_login_item, null);
            holder.recordLayout = (RelativeLayout) convertView.findViewById(Res.id.nd_fast_login_record_layout);
            holder.commonIcon = convertView.findViewById(Res.id.nd_iv_login_common);
            holder.platformIcon = (ImageView) convertView.findViewById(Res.id.nd_iv_platform_icon);
            holder.nickText = (TextView) convertView.findViewById(Res.id.nd_tv_nick);
            holder.lastLoginText = (TextView) convertView.findViewById(Res.id.nd_tv_last_login_timestamp);
            holder.extraAction = (ImageView) convertView.findViewById(Res.id.nd_iv_extra_action);
            // The listener is attached once per inflated row; the tag written on each bind tells
            // onClick which action to take.
            holder.extraAction.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (FastLoginViewHolder) convertView.getTag();
        }
        Account account = records.get(position);
        bindRecord(context, holder, account);

        if (editMode) {
            holder.extraAction.setVisibility(View.VISIBLE);
            // 无论显示的value是多少. 最终点击事件处理的是一个Account对象
            holder.extraAction.setTag(account);
            holder.extraAction.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_delete_record));
        } else {
            if (position == 0) {
                holder.extraAction.setVisibility(View.VISIBLE);
                holder.extraAction.setTag(position); // 此处的value用于隐藏显示
                holder.extraAction.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_pull_up));
            } else {
                // INVISIBLE, unlike GONE, keeps the image's space in the row, so the text layout
                // matches the first row.
                holder.extraAction.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Static and public so any row built around a FastLoginViewHolder can be filled the same way.
     * From one Account it writes the selection marker, the display name, the relative login time
     * and the platform icon.
     */
    public static void bindRecord(Context context, FastLoginViewHolder holder, Account account) {
        if (account.isSelected()) {
            holder.commonIcon.setVisibility(View.VISIBLE);
        } else {
            holder.commonIcon.setVisibility(View.GONE);
        }

        String nick = account.getNick();
        // A null or empty nickname falls back to the account name.
        if (TextUtils.isEmpty(nick)) {
            nick = account.getName();
        }
        // account type 0 is a guest account
        if (account.getAccountType() == 0) {
            // Guests get the localized guest label joined directly to the name, with no separator
            // added here.
            holder.nickText.setText(LanguageUtils.getString(context, Res.string.nd_guest_account_name) + nick);
        } else {
            holder.nickText.setText(nick);
        }
        // The nd_tip_login_timestamp string is filled with the relative-time text that
        // TimeAgoFormatter builds from the account timestamp.
        holder.lastLoginText.setText(LanguageUtils.getString(context, Res.string.nd_tip_login_timestamp, TimeAgoFormatter.formatTimeAgo(context, account.getTimestamp())));
        // account types: 0 guest, 1 regular account, 2 third-party platform
        switch (account.getAccountType()) {
            case 1:
                holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_login_btn_99));
                break;
            case 2:
                // Third-party accounts map their stored platform value to a Platform constant,
                // which selects the icon.
                Platform platform = Platform.getPlatform(account.getPlatform());
                // An unrecognized platform returns early. The name and time are already set, so
                // only platformIcon keeps whatever image it had before.
                if (platform == null) {
                    return;
                }
                switch (platform) {
                    case FACEBOOK:
                        holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_facebook));
                        break;
                    case LINE:
                        holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_line));
                        break;
                    case WE_CHAT:
                        holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_wechat));
                        break;
                    case GOOGLE:
                        holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_googleplay));
                        break;
                    case INSTAGRAM:
                        holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_instagram));
                        break;
                    case VTC:
                        holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_vtc));
                        break;
                    case GOOGLE_GAME:
                        holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_google_game));
                        break;
                    case VK:
                        holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_vk));
                        break;
                    // Platform constants without a case here also leave the icon unchanged.
                    default:
                        break;
                }
                break;
            // Account types other than 0, 1 and 2 match no case, so platformIcon keeps its
            // previous image.
            case 0:
                holder.platformIcon.setImageDrawable(context.getResources().getDrawable(Res.drawable.nd_icon_login_guest));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag decides the action: an Account means an edit-mode delete, and an Integer means
        // the first row's pull-up icon.
        Object tag = v.getTag();
        if (tag instanceof Account) {
            listener.onItemDeleteClick((Account) tag);
        } else if (tag instanceof Integer) {
            int position = (int) tag;
            // getView gives an Integer tag only to position 0, and a null listener skips the hide
            // callback.
            if (position == 0 && listener != null) {
                listener.onHideView();
            }
        }
    }

    /**
     * Caches a row's child views so that findViewById runs only when the row is first inflated.
     */
    public static class FastLoginViewHolder {
        public RelativeLayout recordLayout;
        public View commonIcon;
        public ImageView platformIcon;
        public TextView nickText;
        public TextView lastLoginText;
        public ImageView extraAction;
    }
}
