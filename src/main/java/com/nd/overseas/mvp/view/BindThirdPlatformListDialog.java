/*
 * Shows a grid of third-party platforms to bind an account to. onCreate inflates the layout and
 * wires the grid, then creates the presenter, which receives this dialog as its view and is asked
 * to load the list. showThirdLoginList fills the grid. There are two constructors: one takes a URL
 * and a game-parameter string, the other a GameParam object. A tap calls the bind method that
 * matches whichever set was supplied.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.nd.overseas.mvp.presenter.ThirdPlatformBindPresenter;
import com.nd.overseas.mvp.presenter.ipresenter.ThirdPlatformBindContract;
import com.nd.overseas.mvp.view.adpter.ThirdLoginAdapter;
import com.nd.overseas.mvp.view.iview.ThirdBindView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

public class BindThirdPlatformListDialog extends BaseDialog implements ThirdBindView {
    private NdCallbackListener<String> listener;
    private String url;
    private String gameParam;
    private String activityExtra;
    private GridView gvThirdLogin;
    private ThirdPlatformBindContract mPresenter;
    private GameParam gp;

    /**
     * URL mode: gp stays null, so taps go to bindThirdAccount.
     */
    public BindThirdPlatformListDialog(Activity activity, String url, String gameParam, String activityExtra, NdCallbackListener<String> listener) {
        super(activity);
        this.url = url;
        this.gameParam = gameParam;
        this.listener = listener;
        this.activityExtra = activityExtra;
    }

    /**
     * GameParam mode: url and gameParam stay null, so taps go to bindGameThirdAccount.
     */
    public BindThirdPlatformListDialog(Activity activity,GameParam gp,String activityExtra, NdCallbackListener<String> listener) {
        super(activity);
        this.gp = gp;
        this.activityExtra = activityExtra;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_un_bind_third_list);
        // initView runs before initData, so the grid and its click listener already exist when the
        // presenter starts loading.
        initView();
        initData();
    }

    private void initData() {
        mPresenter = new ThirdPlatformBindPresenter(this, listener);
        mPresenter.loadThirdLoginList();
    }

    private void initView() {
        gvThirdLogin = (GridView) findViewById(Res.id.nd_gv_third_login_list);
        gvThirdLogin.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the tapped item's index in the list shown by showThirdLoginList,
                // e.g. 0 for the first platform.
                if(gp != null){
                    mPresenter.bindGameThirdAccount(gp,position,activityExtra);
                }else {
                    mPresenter.bindThirdAccount(url, gameParam, position, activityExtra);
                }
            }
        });

        LoginIconConfig.display((ImageView) findViewById(Res.id.nd_iv_logo));
    }

    @Override
    public void showThirdLoginList(List<ThirdLoginInfo> platformInfoList) {

        // A new adapter is built on each call, replacing any list shown before.
        ThirdLoginAdapter adapter = new ThirdLoginAdapter(getActivityContext(), platformInfoList);
        gvThirdLogin.setAdapter(adapter);
    }
}
