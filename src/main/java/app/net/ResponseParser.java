/*
 * Reads the server's JSON envelope: an error code under responseHeader and notify fields under
 * response.
 */
package app.net;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    public static int getErrorCode(JSONObject respJSON) {
		if (respJSON.has("responseHeader")) {
	    	try {
				JSONObject responseHeader = respJSON.getJSONObject("responseHeader");
	        	if (responseHeader.has("errcode")) {
	        		return responseHeader.getInt("errcode");
	        	}
			} catch (JSONException e) {
		    	if (ServerConfig.debug) {
		    		e.printStackTrace();
		    	}
			}    	
		}
		// -1 means no usable code: no responseHeader, no errcode, or a value of the wrong type.
		return -1;
	}

    public static NotifyInfo parseNotifyInfo(JSONObject respJSON)
    		throws IOException, JSONException {
    	long nextTime = -1;
    	int total = 0;
		if (respJSON.has("response")) {
			JSONObject response = respJSON.getJSONObject("response");

			if (response.has("nextreqtime")) {
				// nextreqtime is in minutes, so 15 becomes 900,000 ms. If it is absent, nextTime
				// stays -1, and NotifyManager then falls back to four hours.
				nextTime = response.getInt("nextreqtime")*60*1000l;
			}
			if (response.has("total")) {
				total = response.getInt("total");
			}
		}
		return new NotifyInfo(nextTime, total);
    }
}
