package com.nd.overseas.mvp.view.iview;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

/**
 * Account login screen with its drop-down of earlier logins and the row of third-party logins.
 */
public interface LoginHistoryView extends GuestLoginView {
    void setUserName(String userName);

    void setPassword(String password);

    void setHistoryAdapter(BaseAdapter adapter);

    void setHistoryItemClickListener(AdapterView.OnItemClickListener listener);

    /** View.VISIBLE or View.GONE for the "no earlier logins" text. */
    void setNoLoginHistory(int visibility);

    void setHistoryListHeight(int height);

    void changeLayoutLoginHistoryVisibility(boolean show);

    void showThirdLoginList(List<ThirdLoginInfo> list);
}
