// Stand-in for HMS's HuaweiIdAuthResult: the sign-in page's answer, as JSON {"code","msg","displayName"}.
package com.huawei.hms.support.hwid.result;

import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiIdAuthResult {
    private Status status;
    private AuthHuaweiId huaweiId;

    public HuaweiIdAuthResult() {
    }

    public HuaweiIdAuthResult(Status status, AuthHuaweiId huaweiId) {
        this.status = status;
        this.huaweiId = huaweiId;
    }

    public HuaweiIdAuthResult fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        status = new Status(o.getInt("code"), o.optString("msg"));
        huaweiId = o.has("displayName") ? new AuthHuaweiId(o.getString("displayName"), null) : null;
        return this;
    }

    public String toJson() {
        try {
            return new JSONObject().put("code", status.getStatusCode()).put("msg", status.getStatusMessage())
                    .put("displayName", huaweiId == null ? null : huaweiId.getDisplayName()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public Status getStatus() {
        return status;
    }

    public AuthHuaweiId getHuaweiId() {
        return huaweiId;
    }
}
