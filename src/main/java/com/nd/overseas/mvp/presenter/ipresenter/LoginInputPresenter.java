/*
 * Declares a code-based login flow on one phone EditText: attach or detach the input, send a code
 * and log in with a language tag, then submit, show errors, clear and tear down.
 */
package com.nd.overseas.mvp.presenter.ipresenter;

import android.widget.EditText;

public interface LoginInputPresenter {
    /**
     * 绑定输入框
     */
    void bindInput(EditText phone);

    /**
     * 解绑输入框
     */
    void unbindInput(EditText phone);

    /**
     * 发送验证码
     */
    void sendCode(String lang);

    /**
     * 登录
     */
    void login(String code, String lang);

    /**
     * 提交
     */
    void submit();

    /**
     * 显示错误信息
     */
    void showError();

    /**
     * 清空输入框
     */
    void clearInput();

    void onDestroy();
}
