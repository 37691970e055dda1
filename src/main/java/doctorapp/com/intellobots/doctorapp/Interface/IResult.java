/*
 * Two-way result callback; requestType echoes the tag given to VolleyService, so one handler can
 * tell several requests apart.
 */
package doctorapp.com.intellobots.doctorapp.Interface;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Callback that VolleyService hands each reply to: the parsed body, or the request's error.
 */
public interface IResult {
    void notifySuccess(String requestType, JSONObject response);

    void notifyError(String requestType, VolleyError error);
}
