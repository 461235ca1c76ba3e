/*
 * Turns call logs into one JSON object holding a "callLogsArray" of objects with number, name,
 * type and date, and parses that shape back into CallLog rows.
 */
package telrino.com.telrino.services2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import telrino.com.telrino.products.CallLog;

/**
 * The call-log payload: the phone writes it with toJson on /SYNC_CALL_LOGS_PATH, the watch reads
 * it back with fromJson.
 */
public class CallLogsJson {

    public static String toJson(List<CallLog> logs) {
        JSONObject payload = new JSONObject();
        JSONArray logsJson = new JSONArray();
        try {
            // The array is put before it is filled; the payload holds the same array, so logs
            // added later still appear in the output.
            payload.put("callLogsArray", logsJson);
            for (CallLog log : logs) {
                JSONObject logJson = new JSONObject();
                logJson.put("number", log.getNumber());
                logJson.put("name", log.getName());
                logJson.put("type", log.getType());
                logJson.put("date", log.getDate());
                logsJson.put(logJson);
            }
        } catch (Exception e) {
            // A failing put ends the loop, leaving the logs added so far in the payload.
            e.printStackTrace();
        }
        return payload.toString();
    }

    /**
     * A payload that is not call-log JSON gives an empty list.
     */
    public static List<CallLog> fromJson(String json) {
        List<CallLog> logs = new ArrayList<>();
        try {
            JSONArray logsJson = new JSONObject(json).getJSONArray("callLogsArray");
            for (int i = 0; i < logsJson.length(); i++) {
                JSONObject logJson = logsJson.getJSONObject(i);
                // optString gives "" for a missing field, so {"number":"123"} still becomes a row
                // with empty name, type and date.
                logs.add(new CallLog(logJson.optString("number"), logJson.optString("name"),
                        logJson.optString("type"), logJson.optString("date")));
            }
        } catch (Exception e) {
            // A bad element ends the loop, but the logs read before it are still returned.
            e.printStackTrace();
        }
        return logs;
    }
}
