/*
 * Sends the init report with the app key and secret. InitRequest sends the payload to the base URL
 * plus "init" and, before the listener hears of the reply, reads the session id, identity code,
 * checksum and server time. Only when the checksum matches does it save the server time and fill
 * the ConstantParam session fields, and then only if no session is set yet. Results go to the
 * Callback2 given through setCallback, which must run before createRequest for the request to have
 * a listener.
 */
package com.nd.analytics.report;

import android.content.Context;
import android.text.TextUtils;

import com.nd.analytics.common.utils.TimeUtils;
import com.nd.analytics.common.utils.sign.SignatureUtils;
import com.nd.analytics.common.utils.crypto.Digest;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.InitEntity;
import com.nd.analytics.net.response.Callback2;
import com.nd.analytics.net.response.ResponseParser;
import com.nd.analytics.sdk.engine.AnalyticsController;

/**
 * 初始化上报
 */
public class InitReportTask extends ReportTask<InitEntity>
{
	/**
	 * Receives the request's results in place of this task.
	 */
	private Callback2 callback;

	public InitReportTask(final Context context, final String appKey, final String appSecret,
			final String packageName, final String versionName)
	{
		super(context, packageName, versionName);

		payload.setAppKey(appKey);
		payload.setAppSecret(appSecret);
	}// end InitReportTask()

	public void setCallback(final Callback2 parser)
	{
		callback = parser;
	}// end setCallback()

	@Override
	protected ResponseParser createRequest()
	{
		final InitRequest request = new InitRequest();
		// The callback passes by value, so a later setCallback does not change a request already
		// built.
		request.setListener(callback);
		return request;
	}// end createRequest()

	@Override
	protected String getEventName()
	{
		return null;
	}// end getEventName()

	@Override
	public String getEventKey()
	{
		return "init";
	}// end getEventKey()

	@Override
	protected String getRequestType()
	{
		// The request type is "event", while the event key is "init".
		return "event";
	}// end getRequestType()

	class InitRequest extends ResponseParser
	{
		/**
		 * 初始化上报返回的session id
		 * */
		private String sessionId;
		/**
		 * 初始化上报返回的唯一标示
		 * */
		private String identityCode;
		/**
		 * 初始化接口返回的校验码
		 * */
		private String checksum;
		/**
		 * 服务器时间
		 * */
		private long serverTime;

		@Override
		public boolean isMd5Valid()
		{
			if (data == null)
			{
				return false;
			}
			// Signs the response JSON, appends the global ConstantParam.app_key (not the key given
			// to this task) and digests it. A null checksum never matches, so checksum must be
			// read first.
			final String signature = Digest.digest(SignatureUtils.sign(data.toJsonString(), false, "checkSum") + ConstantParam.app_key);
			return signature.equals(checksum);
		}// end isMd5Valid()

		@Override
		public byte[] buildRequestBody()
		{
			return buildPayload().getBytes();
		}// end buildRequestBody()

		@Override
		public String getUrl()
		{
			return AnalyticsController.getBaseUrl() + "init";
		}// end getUrl()

		@Override
		public void onBeforeNotify()
		{
			// These fields are read before isMd5Valid because it compares against checksum.
			sessionId = data.getString("sessionId");
			identityCode = data.getString("identityCode");
			checksum = data.getString("checksum");
			serverTime = data.getLong("serverTime");

			// On a mismatch the server time and session stay unchanged.
			if (!isMd5Valid())
			{
				return;
			}// end if
			TimeUtils.saveServerTime(serverTime);
			// Only the first accepted init sets the session; later ones update just the server
			// time.
			if (TextUtils.isEmpty(ConstantParam.sessionId))
			{
				ConstantParam.sessionId = sessionId;
				ConstantParam.identityCode = identityCode;
			}// end if
		}// end onBeforeNotify()
	}// end class InitRequest
}// end class
