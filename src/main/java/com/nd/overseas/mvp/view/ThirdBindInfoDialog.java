/*
 * Asks the user to confirm a third-party account binding, showing the platform icon and nickname
 * that ThirdBindInfoPresenter returns for thirdPlatformType. Each constructor first parses the
 * activity JSON into five fields. onCreate then binds the buttons and message in initView, and in
 * initData creates the presenter and fills in the icon and nickname. Confirm passes activityExtra
 * to onResult only when checkLimit accepts the parsed activity values, and null otherwise. Cancel
 * starts the game through either the GameParam path or the url-and-string path, depending on which
 * constructor built the dialog.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.mvp.presenter.ipresenter.GamePresenter;
import com.nd.overseas.mvp.presenter.ThirdBindInfoPresenter;
import com.nd.overseas.mvp.view.iview.IThirdBindView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.GameParam;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;

import org.json.JSONObject;

public class ThirdBindInfoDialog extends BaseDialog implements IThirdBindView, View.OnClickListener {

    private int thirdPlatformType;
    private String activityExtra;
    private String message;
    private int messageId;
    private NdCallbackListener<String> listener;

    private ImageView platformIv;
    private TextView openIdTv;

    private PlatformBindInfo pbInfo;
    private GamePresenter mPresenter;
    private String url;
    private GameParam gp;
    private String gameParam;
    private View tipView;

    //活动判断参数
    private int activityStatus;
    private long startTime;
    private long endTime;
    private int userActivityStatus;
    private long systemCurrentTime;

    public ThirdBindInfoDialog(Activity activity, String url, String gameParam, int thirdPlatformType, String activityExtra, String message, int messageId, String activityDetail, NdCallbackListener<String> listener) {
        super(activity);
        this.url = url;
        this.gameParam = gameParam;
        this.thirdPlatformType = thirdPlatformType;
        this.activityExtra = activityExtra;
        this.message = message;
        this.messageId = messageId;
        this.listener = listener;
        //解析活动判断信息
        parseActivityDetail(activityDetail);
    }

    /**
     * Same as the url constructor, but url and the string gameParam stay null, which makes cancel
     * call startGame with this GameParam.
     */
    public ThirdBindInfoDialog(Activity activity, GameParam gameParam, int thirdPlatformType, String activityExtra, String message, int messageId, String activityDetail, NdCallbackListener<String> listener) {
        super(activity);
        this.gp = gameParam;
        this.thirdPlatformType = thirdPlatformType;
        this.activityExtra = activityExtra;
        this.message = message;
        this.messageId = messageId;
        this.listener = listener;
        //解析活动判断信息
        parseActivityDetail(activityDetail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout.nd_dialog_third_bind_info);
        // initView must run first, because initData writes into tipView, platformIv and openIdTv.
        initView();
        initData();
    }

    private void initData() {
        mPresenter = new ThirdBindInfoPresenter(this, listener);
        pbInfo = mPresenter.getBindInfo(thirdPlatformType);
        // Without bind info for this platform, the dialog closes before the icon and nickname are
        // set; posted, as a dismiss inside onCreate (before show has added the window) is ignored.
        if (pbInfo == null) {
            getWindow().getDecorView().post(this::closeDialog);
            return;
        }

        // Only a userActivityStatus of 1 hides the bottom tip; any other value, including the 0
        // left by a failed parse, shows it.
        if (userActivityStatus == 1) {
            tipView.setVisibility(View.GONE);
        } else {
            tipView.setVisibility(View.VISIBLE);
        }
        platformIv.setImageResource(mPresenter.getStatus(thirdPlatformType));
        openIdTv.setText(pbInfo.getThirdNick());
    }

    private void initView() {
        platformIv = findViewById(Res.id.nd_iv_third_login_icon);
        openIdTv = findViewById(Res.id.nd_tv_third_login_name);
        tipView = findViewById(Res.id.ll_bottom);
        findViewById(Res.id.nd_tv_confirm_btn_confirm).setOnClickListener(this);
        findViewById(Res.id.nd_tv_confirm_btn_cancel).setOnClickListener(this);

        TextView content = findViewById(Res.id.nd_content);
        // A positive messageId takes precedence over message; with neither, the content keeps the
        // layout's text.
        if (messageId > 0) {
            content.setText(messageId);
        } else if (!TextUtils.isEmpty(message)) {
            content.setText(message);
        }
    }

    //解析活动判断信息
    private void parseActivityDetail(String activityDetail) {
        JSONObject jsonObject = null;
        try {
            // A string that is not a JSON object makes this throw, leaving all five fields at
            // their default of 0. Keys missing from valid JSON also default to 0.
            jsonObject = new JSONObject(activityDetail);
            activityStatus = jsonObject.optInt("activitystatus", 0);
            startTime = jsonObject.optLong("startTime", 0);
            endTime = jsonObject.optLong("endTime", 0);
            userActivityStatus = jsonObject.optInt("userActivityStatus", 0);
            systemCurrentTime = jsonObject.optLong("systemCurrentTime", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Res.id.nd_tv_confirm_btn_confirm) {
            // 满足活动条件时带上活动参数
            if (mPresenter.checkLimit(activityStatus, userActivityStatus, systemCurrentTime, startTime, endTime)) {
                mPresenter.onResult(thirdPlatformType, activityExtra);
            } else {
                mPresenter.onResult(thirdPlatformType, null);
            }
        } else if (v.getId() == Res.id.nd_tv_confirm_btn_cancel) {
            // Only the GameParam constructor sets gp, so whether it is null tells which path
            // opened the dialog.
            if (gp != null) {
                mPresenter.startGame(gp, thirdPlatformType);
            } else {
                mPresenter.onEvent(url, gameParam, thirdPlatformType);
            }
        }
    }
}
