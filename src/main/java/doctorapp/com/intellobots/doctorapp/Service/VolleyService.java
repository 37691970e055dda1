/*
 * Sends POST requests with Volley and routes every outcome to one IResult. Both request methods
 * share errorListener, so transport errors and parse failures reach notifyError tagged with the
 * caller's requestType. Replies reach notifySuccess as a JSONObject. The callback is fixed at
 * construction, so a caller that changes its handler must build a new instance.
 */
package doctorapp.com.intellobots.doctorapp.Service;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import doctorapp.com.intellobots.doctorapp.Interface.IResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to the server and hands the reply to the IResult given when it was built.
 */
public class VolleyService {
    private IResult mResultCallback;
    private Context mContext;

    public VolleyService(IResult resultCallback, Context context) {
        mResultCallback = resultCallback;
        mContext = context;
    }

    /**
     * Posts the parameters as form fields.
     */
    public void postMethodWithParameters(final String requestType, String url, final HashMap<String, String> params) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The body is parsed here rather than by Volley, so a reply that is not JSON
                    // becomes a ParseError and is reported like any other failure.
                    mResultCallback.notifySuccess(requestType, new JSONObject(response));
                } catch (JSONException e) {
                    mResultCallback.notifyError(requestType, new ParseError(e));
                }
            }
        }, errorListener(requestType)) {
            @Override
            protected Map<String, String> getParams() {
                // Returns the caller's map itself, not a copy; its entries become the form fields.
                return params;
            }
        };
        // A new request queue is created for every call.
        Volley.newRequestQueue(mContext).add(stringRequest);
    }

    /**
     * Posts the object as a JSON body.
     */
    public void volleyRequestRegistration(final String requestType, String url, JSONObject sendObj) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, sendObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Volley has already parsed the body; a reply that is not a JSON object comes
                // through the error listener instead.
                mResultCallback.notifySuccess(requestType, response);
            }
        }, errorListener(requestType));
        Volley.newRequestQueue(mContext).add(jsonObjectRequest);
    }

    private Response.ErrorListener errorListener(final String requestType) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mResultCallback.notifyError(requestType, error);
            }
        };
    }
}
