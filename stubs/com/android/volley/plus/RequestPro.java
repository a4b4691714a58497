// Stand-in for the volley-plus RequestPro (not served): a Volley request that sends the given
// form parameters and hands its answer to the success listener.
package com.android.volley.plus;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

public abstract class RequestPro<T> extends Request<T> {
	private final Map<String, String> params;
	private final Response.Listener<T> listener;

	public RequestPro(int method, String url, Map<String, String> params, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.params = params;
		this.listener = listener;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected void deliverResponse(T response) {
		listener.onResponse(response);
	}
}
