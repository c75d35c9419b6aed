/*
 * Requests URL parameters and a token from /web/token/unbind for a platform type, account id and
 * game role, returned as a BindWebTokenResult.
 */
package com.nd.overseas.request.act;

import android.content.Context;
import com.nd.overseas.request.entity.BindWebTokenResult;
import com.nd.overseas.sdk.NdCallbackListener;
import org.json.JSONObject;

/**
 * A web token for the third-party unbind page of a platform (RequestFacade.queryRecord).
 */
public class RecordQueryRequest extends BaseRequest<BindWebTokenResult> {
    public RecordQueryRequest(Context context, NdCallbackListener<BindWebTokenResult> callback) {
        super(context, callback);
    }

    @Override
    protected String path() {
        return "/web/token/unbind";
    }

    public int request(int platformType, String accountId, String gameRole) {
        // platformType uses ThirdType, the same field name the bind token and bind requests use.
        return send("ThirdType", platformType, "AccountId", accountId, "GameRole", gameRole);
    }

    @Override
    protected BindWebTokenResult parse(JSONObject data) throws Exception {
        // No activity receipt is read here, so the third value is null; a missing UrlParams or
        // Token throws.
        return new BindWebTokenResult(data.getString("UrlParams"), data.getString("Token"), null);
    }
}
