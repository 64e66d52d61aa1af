package cn.syrelia.xueba.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A server reply, {"code":..., "info":...}, parsed as a JSON object.
 */
public class JsonResponse extends JSONObject {

    public JsonResponse(String json) throws JSONException {
        super(json);
    }

    /**
     * The field as text: strings as they are, numbers and arrays or objects as their JSON text.
     */
    public String getStringField(String name) throws JSONException {
        // getString throws a JSONException when the field is missing.
        return getString(name);
    }
}
