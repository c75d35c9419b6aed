package com.nd.overseas.mvp.view.iview;

import com.nd.overseas.account.Account;

/**
 * Fast login list screen: the selected saved account, the expandable list of records, and the
 * modal background shown while an automatic login runs.
 */
public interface IFastLoginView extends ActivityView {
    void initView();

    void showAutoLoginView();

    void hideAutoLoginView();

    void showLoginList();

    void showSelectAccount(Account record);
}
