/*
 * Owns one Volley RequestQueue built from the given Context; the queue is public so other code,
 * such as the video list screen, can add its own requests to it.
 */
package com.welralin.videopi.library;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class AndroidHttpUtils {

    Context context = null;

    public RequestQueue queue;

    public AndroidHttpUtils(Context context) {
        this.context = context;

        queue = Volley.newRequestQueue(this.context);
    }

    /**
     * Fires a GET whose reply and failure are only passed to LogD, so the caller gets no result
     * back.
     */
    public void httpGet(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogD.log(response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogD.log("That didn't work!");
            }
        });

        queue.add(stringRequest);
    }
}
