/*
 * Sends a custom log event: the caller's value goes into the payload's extra field, and LogRequest
 * sends buildPayload() text to the base URL plus "log". The task sets itself as the listener, so
 * the handlers it inherits from ReportTask process the reply. The event name is "log_event", and
 * both the key and the request type are "log".
 */
package com.nd.analytics.report;

import android.content.Context;

import com.nd.analytics.model.entity.CustomEntity;
import com.nd.analytics.net.response.ResponseParser;
import com.nd.analytics.sdk.engine.AnalyticsController;

public class LogReportTask extends ReportTask<CustomEntity>
{
	public LogReportTask(final Context context, final String appKey, final String appSecret,
			final String packageName, final String versionName, final String value)
	{
		super(context, packageName, versionName);

		payload.setAppKey(appKey);
		payload.setAppSecret(appSecret);
		// The value travels in the extra field, beside the app key and secret.
		payload.setExtra(value);
	}// end LogReportTask()

	@Override
	protected ResponseParser createRequest()
	{
		final LogRequest request = new LogRequest();
		// No handlers are overridden here, so the reply goes to the ones inherited from
		// ReportTask.
		request.setListener(this);
		return request;
	}// end createRequest()

	@Override
	protected String getEventName()
	{
		return "log_event";
	}// end getEventName()

	@Override
	public String getEventKey()
	{
		return "log";
	}// end getEventKey()

	@Override
	protected String getRequestType()
	{
		return "log";
	}// end getRequestType()

	class LogRequest extends ResponseParser
	{
		@Override
		public byte[] buildRequestBody()
		{
			return buildPayload().getBytes();
		}// end buildRequestBody()

		@Override
		public String getUrl()
		{
			return AnalyticsController.getBaseUrl() + "log";
		}// end getUrl()
	}// end class LogRequest
}// end class
