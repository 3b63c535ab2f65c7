package cn.dorralia.library.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 取值工具
 */
public class JsonUtil {

    /**
     * Reads one string value from a JSON object text, such as an option "A" from
     * {"A":"..","B":".."}. A missing key, a null text or a text that is not a JSON object gives "".
     */
    public static String optString(String json, String key) {
        if (StringHelper.isEmpty(json)) {
            return "";
        }
        try {
            return new JSONObject(json).optString(key);
        } catch (JSONException e) {
            return "";
        }
    }
}
