/*
 * Reuses the token-carrying web dialog to bind a third-party platform, and replaces the base
 * presenter with a ThirdBindPresenter that gets the platform type and the bind-result listener.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.nd.overseas.mvp.presenter.ThirdBindPresenter;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;

public class ThirdPlatformWebTokenDialog extends WebTokenDialog implements View.OnClickListener
{
	private ThirdBindPresenter presenter;
	private int platformType;
	private NdCallbackListener<PlatformBindInfo> listener;

	public ThirdPlatformWebTokenDialog(Activity activity, String initialUrl, String accessToken,
	        int platformType, NdCallbackListener<PlatformBindInfo> listener)
	{
		super(activity, initialUrl, accessToken);

		this.platformType = platformType;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected ThirdBindPresenter getPresenter()
	{
		// Built on first request and then cached, so every caller shares the one presenter tied to
		// this platformType.
		if (presenter == null)
		{
			presenter = new ThirdBindPresenter(this, platformType, listener);
		}
		return presenter;
	}
}
