/*
 * Declares the callbacks a view can make on a presenter that holds a list of Account objects:
 * editing the list, reading it back, reloading it, and receiving a platform bind outcome.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

import com.nd.overseas.account.Account;
import com.nd.overseas.third.login.entity.Platform;

import java.util.List;

public interface AccountListPresenter {
    /**
     * 移除账号
     */
    void removeAt(int index);

    void onItemDeleteClick(Account account);

    void addAccount(Account account);

    List<Account> getAccounts();

    void refresh();

    void onBindResult(boolean success, Platform platform);
}
