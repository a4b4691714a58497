/*
 * A Volley request, built on RequestPro, that delivers the response body as a String. Its settings
 * live in a CSRequestParams holder. The Builder fills one, and create() checks it and hands it to
 * the constructor, which passes method, URL, params and listeners to RequestPro and keeps the
 * holder for getHeaders and getCacheKey. parseNetworkResponse decodes the body with the charset
 * from the response headers, falling back to UTF-8, and turns an empty body into an error with the
 * message "empty". parseNetworkError recognises that message and replaces the error with a
 * VolleyError that has none.
 */
package com.dordenix.arc.net;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.plus.RequestPro;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class VolleyRequest extends RequestPro<String> {

    private final String TAG = "Request";

    public static final String DEFAULT_ENCODE = "UTF-8";

    private CSRequestParams requestParams = new CSRequestParams();

    /**
     * Plain holder for the request settings. method defaults to GET and headers to an empty map;
     * the rest stay null or false until set.
     */
    public static class CSRequestParams {

        private int method = Request.Method.GET;
        private String mUrl;
        private Response.Listener<String> successListener;

        private HashMap<String, String> headers = new HashMap<String, String>();

        private Response.ErrorListener errorListener;
        private boolean isForceCache;
        private Map<String, String> params;
    }


    public VolleyRequest(CSRequestParams params) {
        super(params.method, params.mUrl, params.params, params.successListener, params.errorListener);
        requestParams = params;
    }

    /**
     * Fills this request's own holder field by field. headers keep their empty default, since this
     * constructor takes none.
     */
    public VolleyRequest(int method, String mUrl, Map<String, String> params, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        super(method, mUrl, params, successListener, errorListener);
        requestParams.params = params;
        requestParams.method = method;
        requestParams.mUrl = mUrl;
        requestParams.successListener = successListener;
        requestParams.errorListener = errorListener;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        // Matches only the exact text "empty" that parseNetworkResponse uses for an empty body.
        // Every other error is handled by RequestPro.
        if (volleyError.getMessage() != null && volleyError.getMessage().equals("empty")) {
            return new VolleyError();
        }
        return super.parseNetworkError(volleyError);
    }

    @Override
    public String getCacheKey() {
        // The cache key is the URL alone, so method, params and headers do not change which cache
        // entry a response is stored under.
        return requestParams.mUrl;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // headers is null only if a caller passed null to Builder.setHeaders; an empty map is
        // returned in that case.
        if (requestParams.headers == null) {
            return new HashMap<String, String>();
        } else {
            return requestParams.headers;
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        Response<String> result;

        try {
            String jsonString = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers, DEFAULT_ENCODE));
            // A zero-length body counts as failure and goes to the error listener instead of the
            // success listener.
            if (!TextUtils.isEmpty(jsonString)) {
                result = Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                result = Response.error(new VolleyError("empty"));
            }
        } catch (UnsupportedEncodingException e) {
            // Raised when the charset named in the headers is not supported by the platform.
            result = Response.error(new ParseError(e));
        }

        return result;
    }


    /**
     * Setters may be called in any order and return the builder for chaining. Only the URL and
     * both listeners are required by create().
     */
    public static class Builder {

        private CSRequestParams requestParams = new CSRequestParams();

        public Builder setParams(Map<String, String> params) {
            requestParams.params = params;
            return this;
        }

        public Builder setForceCache(boolean isForceCache) {
            requestParams.isForceCache = isForceCache;
            return this;
        }

        public Builder setUrl(String url) {
            requestParams.mUrl = url;
            return this;
        }

        public Builder setHeaders(HashMap<String, String> headers) {
            requestParams.headers = headers;
            return this;
        }

        public Builder setMethod(int method) {
            requestParams.method = method;
            return this;
        }

        public Builder setSuccessListener(Response.Listener successListener) {
            requestParams.successListener = successListener;
            return this;
        }

        public Builder setErrorListener(Response.ErrorListener errorListener) {
            requestParams.errorListener = errorListener;
            return this;
        }

        public VolleyRequest create() {

            // A null or empty URL is rejected here, before any request object exists.
            if (TextUtils.isEmpty(requestParams.mUrl)) {
                throw new IllegalArgumentException("url not set");
            }

            if (requestParams.successListener == null) {
                throw new IllegalArgumentException("successListener not set");
            }

            if (requestParams.errorListener == null) {
                throw new IllegalArgumentException("errorListener not set");
            }

            return new VolleyRequest(requestParams);
        }
    }
}
