/*
 * Decodes bytes as UTF-8 and parses them as one JSON object; malformed text throws JSONException.
 */
package app.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class JsonUtils {

    public static JSONObject parseJson(byte[] data) throws JSONException,
            UnsupportedEncodingException {
        return new JSONObject(new String(data, "UTF-8"));
    }
}
