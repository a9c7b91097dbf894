package com.obrira.pduman.toolbox.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obrira.pduman.toolbox.debug.Log;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request whose response body is decoded as JSON into clazz with the given Gson.
 */
public class GsonRequest<T> extends Request<T> {

    private final Gson mGson;
    private final Class<T> clazz;
    private final Map<String, String> mParams;
    private final Response.Listener<T> mListener;

    /**
     * Make a GET request and return a parsed object from JSON.
     *
     * @param url      URL of the request to make
     * @param clazz    Relevant class object, for Gson's reflection
     * @param gson     Gson instance used to parse the response
     * @param listener Listener to receive the response
     * @param errorListener   Error listener, or null to ignore errors
     */
    public GsonRequest(String url, Class<T> clazz, Gson gson, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The GET form has no params, so getParams returns null and no body is sent.
        this(Method.GET, url, null, clazz, gson, listener, errorListener);
        // Runs after the delegated constructor has finished.
        Log.d("url " + url);
    }

    /**
     * Make a POST request and return a parsed object from JSON.
     *
     * @param params to add post params
     */
    public GsonRequest(String url, Map<String, String> params, Class<T> clazz, Gson gson, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        this(Method.POST, url, params, clazz, gson, listener, errorListener);
    }

    /**
     * listener must not be null, because deliverResponse calls it without a check.
     */
    public GsonRequest(int method, String url, Map<String, String> params, Class<T> clazz, Gson gson, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mGson = gson;
        this.mParams = params;
        this.clazz = clazz;
        this.mListener = listener;
    }

    /**
     * Passing some request headers;
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        if (headers == null
                || headers.size() <= 0) {
            headers = super.getHeaders();
        }

        return headers;
    }

    /**
     * POST参数添加,比较简单
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley encodes this map into the POST body; for GET it is null.
        return mParams;
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley runs this on the main thread, only for results produced by Response.success.
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        Log.d("response statusCode: " + response.statusCode);// http状态码

        Log.d("headers:");
        for (Map.Entry<String, String> e : response.headers.entrySet()) {
            Log.d(e.getKey() + " : " + e.getValue());
        }

        Response<T> result;
        try {
            // The charset comes from the Content-Type header, with Volley's default when none is
            // given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            Log.d("jsonString");
            Log.d(jsonString);

            // An empty body makes Gson return null, which is still delivered as a success. Cache
            // headers from the response control how long Volley may reuse it.
            result = Response.success(mGson.fromJson(jsonString, clazz), HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            // Only these two exceptions become ParseErrors; any other runtime exception from Gson
            // propagates.
            result = Response.error(new ParseError(e));

        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
