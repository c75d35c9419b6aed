/*
 * Reports the heartbeat through ReportTask: HeartRequest sends the buildPayload() text to the base
 * URL plus "heart", and the task itself listens for the result. Error code -8 marks the "heart"
 * key as forbidden in ConstantParam.forbidMap. onFinished passes control on to sendRequest.
 */
package com.nd.analytics.report;

import android.content.Context;

import com.nd.analytics.common.utils.AnalyticsLog;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.HeartEntity;
import com.nd.analytics.net.response.ResponseParser;
import com.nd.analytics.sdk.engine.AnalyticsController;

public class HeartReportTask extends ReportTask<HeartEntity>
{
	public HeartReportTask(final Context context, final String key)
	{
		// Puts an empty string where other tasks pass the package name, and the caller's key where
		// they pass the version name.
		super(context, "", key);
	}// end HeartReportTask()

	@Override
	public void onError(final int errorCode, final Exception e)
	{
		// The mark is stored under getEventKey(), so it applies to "heart".
		if (-8 == errorCode)// 禁止该事件上报
		{
			ConstantParam.forbidMap.put(getEventKey(), true);
			AnalyticsLog.postLog(context, "NdAnalytics", "心跳事件禁止上报");
		}// end if

		// getEventName() returns null here, so the message reads "event:null".
		AnalyticsLog.postLog(
				context,
				"NdAnalytics",
				"event:" + getEventName() + "::errorCode=" + errorCode + ";Exception=" + e);
	}// end onError()

	@Override
	public void onSuccess(final String requestUrl, final String response)
	{
		AnalyticsLog.postLog(context, "NdAnalytics", "心跳上报成功");
	}// end onSuccess()

	@Override
	protected ResponseParser createRequest()
	{
		final ResponseParser request = new HeartRequest();
		// Results come back to this task's onError, onSuccess and onFinished.
		request.setListener(this);
		return request;
	}// end createRequest()

	@Override
	protected String getEventName()
	{
		return null;
	}// end getEventName()

	@Override
	public void onFinished()
	{
		sendRequest();
	}// end onFinished()

	@Override
	public void onBegin()
	{
	}

	@Override
	public String getEventKey()
	{
		return "heart";
	}// end getEventKey()

	@Override
	protected String getRequestType()
	{
		return "heart";
	}// end getRequestType()

	class HeartRequest extends ResponseParser
	{
		@Override
		public byte[] buildRequestBody()
		{
			return buildPayload().getBytes();
		}// end buildRequestBody()

		@Override
		public String getUrl()
		{
			return AnalyticsController.getBaseUrl() + "heart";
		}// end getUrl()
	}// end class
}// end class
