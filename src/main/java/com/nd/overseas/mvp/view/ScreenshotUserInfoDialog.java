/*
 * Shows a dialog with a title, a username and a password in two editable fields, plus a tip built
 * from the app's name. onCreate inflates the themed layout, looks up the views and installs the
 * input filters, and only then fills the texts from the values given to the constructor.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.util.LanguageUtils;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.util.NoSpaceInputFilter;

public class ScreenshotUserInfoDialog extends BaseDialog {

    private TextView mTvTitle;
    private EditText mEtUsername;
    private EditText mEtPwd;
    private TextView mScreenShotTv;

    private String title;
    private String userName;
    private String pwd;

    public ScreenshotUserInfoDialog(Activity activity, String title, String userName, String pwd) {
        super(activity);
        this.title = title;
        this.userName = userName;
        this.pwd = pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ThemeRes.layout.nd_dialog_screenshot_user_info);
        initView();
        // Filters are installed before initData because TextView also runs its filters over text
        // passed to setText. The given username and password are therefore shown only as
        // NoSpaceInputFilter leaves them.
        filterSpaceEditText();
        initData();
    }

    private void initView() {
        mTvTitle = findViewById(Res.id.nd_tv_dialog_title);
        mEtUsername = findViewById(Res.id.nd_et_username);
        mEtPwd = findViewById(Res.id.nd_et_pwd);
        mScreenShotTv = findViewById(Res.id.nd_screen_shot_content);
    }

    private void filterSpaceEditText() {
        // 过滤用户名输入框内空格输入
        if (mEtUsername != null) {
            mEtUsername.setFilters(new InputFilter[]{new NoSpaceInputFilter()});
        }
        // 过滤密码输入框内空格输入
        if (mEtPwd != null) {
            mEtPwd.setFilters(new InputFilter[]{new NoSpaceInputFilter()});
        }
    }

    private void initData() {
        mTvTitle.setText(title);
        mEtUsername.setText(userName);
        mEtPwd.setText(pwd);
        String appName = SdkUtil.getAppName(getActivityContext());
        String tip = LanguageUtils.getString(getActivityContext(), Res.string.nd_save_screen_account_image_tip, appName);
        mScreenShotTv.setText(tip);
    }

}
