/*
 * Shows the third-party login choice: a grid of ThirdLoginInfo entries, an underlined
 * account-login link, a version label, a logo and a close icon whose visibility depends on SDK
 * state. The dialog only wires views and forwards taps to a ThirdLoginPresenter built with the
 * caller's listener. The presenter is refreshed at creation, and the IThirdLoginView methods
 * update the views.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.mvp.presenter.ipresenter.ListPresenter;
import com.nd.overseas.mvp.presenter.ThirdLoginPresenter;
import com.nd.overseas.mvp.view.adpter.ThirdLoginAdapter;
import com.nd.overseas.mvp.view.iview.IThirdLoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

public class ThirdLoginDialog extends BaseDialog implements IThirdLoginView
{
	private NdCallbackListener<NdUserInfo> listener;
	private ListPresenter mPresenter;
	private TextView userLogin, versionTv;
	private GridView gvThirdLogin;
	private View mainView;

	public ThirdLoginDialog(Activity activity, NdCallbackListener<NdUserInfo> listener)
	{
		super(activity);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(Res.layout.nd_dialog_account_third_login);

		// initView runs first so that the fields read by showThirdLoginList, showAccountLogin and
		// hideMainVIew are set before the presenter is created and refreshed.
		initView();
		initData();
	}

	private void initData()
	{
		mPresenter = new ThirdLoginPresenter(this, listener);
		mPresenter.onRefresh();
	}

	private void initView()
	{
		userLogin = (TextView) findViewById(Res.id.nd_user_login);
		// setFlags replaces the whole flag set and clears anti-aliasing, so the next line turns it
		// back on.
		userLogin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
		userLogin.getPaint().setAntiAlias(true);
		userLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mPresenter.onFinish2();
			}
		});

		gvThirdLogin = (GridView) findViewById(Res.id.nd_gv_third_login_list);
		gvThirdLogin.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only the grid position is forwarded. The adapter was built from the list given
				// to showThirdLoginList, so positions follow that list's order.
				mPresenter.onSelect(position);
			}
		});

		setCloseBtnUI();

		versionTv = (TextView) findViewById(Res.id.nd_login_tv_version);
		versionTv.setText("V3.6.0.26051401");

		LoginIconConfig.display((ImageView) findViewById(Res.id.nd_iv_logo));
		mainView = findViewById(Res.id.nd_content);
	}

	@Override
	public void showAccountLogin(boolean bool)
	{
		userLogin.setVisibility(bool ? View.VISIBLE : View.GONE);
	}

	@Override
	public void showThirdLoginList(List<ThirdLoginInfo> data)
	{
		// Each call builds a fresh adapter and replaces the previous one instead of updating it.
		ThirdLoginAdapter adapter = new ThirdLoginAdapter(getActivityContext(), data);
		gvThirdLogin.setAdapter(adapter);
	}

	private void setCloseBtnUI()
	{
		// The close icon is hidden only when all four checks fail: no user is signed in, the app
		// config shows neither the close icon nor the fast login list, and the main login type is
		// THIRD_LOGIN. If any one check is true, the icon keeps the visibility the layout gives
		// it.
		boolean isCanClose = (NdSdkFacade.getInstance().getUserInfo() != null)
				|| NdSdkFacade.getInstance().getAppInfo().isShowLoginCloseIcon()
				|| NdSdkFacade.getInstance().getAppInfo().isShowFastLoginList()
				|| (NdSdkFacade.getInstance().getAppInfo().getMainLoginType() != MainLoginType.THIRD_LOGIN);

		if (!isCanClose)
		{
			View close = findViewById(Res.id.nd_iv_dialog_close);
			if (close != null)
			{
				close.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected int getTitleId()
	{
		return Res.string.nd_login_title;
	}

	@Override
	public void hideMainVIew()
	{
		// mainView is assigned at the end of initView, so this check covers calls made before the
		// view is built.
		if (mainView != null)
		{
			mainView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBack()
	{
		mPresenter.onLoad();
	}
}
