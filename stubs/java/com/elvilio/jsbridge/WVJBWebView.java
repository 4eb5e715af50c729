package com.elvilio.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the WebViewJavascriptBridge WebView (com.elvilio.jsbridge.WVJBWebView), written
 * from this app's calls: a WebView whose page and native code call each other's named handlers.
 * The page reaches native code through the {@code WVJBInterface} JavaScript interface (a JSON
 * message {handlerName, data, callbackId} or a reply {responseId, responseData}); native code
 * reaches the page by evaluating {@code WebViewJavascriptBridge._handleMessageFromNative(message)}.
 * The page side of the bridge is injected by {@link WVJBWebViewClient} when a page has loaded;
 * messages sent before that are queued and delivered then.
 */
public class WVJBWebView extends WebView {

    private static final String TAG = "WVJBWebView";
    static final String BRIDGE_LOADED_URL = "wvjbscheme://__BRIDGE_LOADED__";

    /** The page side: window.WebViewJavascriptBridge with registerHandler / callHandler. */
    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},uid=1;"
            + "function send(m){WVJBInterface.notice(JSON.stringify(m));}"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(name,fn){handlers[name]=fn;},"
            + "callHandler:function(name,data,cb){if(typeof data=='function'){cb=data;data=null;}"
            + "var m={handlerName:name,data:data};"
            + "if(cb){var id='js_cb_'+(uid++);callbacks[id]=cb;m.callbackId=id;}send(m);},"
            + "_handleMessageFromNative:function(m){"
            + "if(m.responseId){var cb=callbacks[m.responseId];if(cb){delete callbacks[m.responseId];cb(m.responseData);}return;}"
            + "var respond=m.callbackId?function(d){send({responseId:m.callbackId,responseData:d});}:function(){};"
            + "var h=handlers[m.handlerName];if(h){h(m.data,respond);}}"
            + "};"
            + "var cbs=window.WVJBCallbacks;delete window.WVJBCallbacks;"
            + "if(cbs){for(var i=0;i<cbs.length;i++){cbs[i](window.WebViewJavascriptBridge);}}"
            + "})();";

    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback> responseCallbacks = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Messages waiting for the page side of the bridge; null once it is injected. */
    private List<JSONObject> startupMessages = new ArrayList<>();
    private long uniqueId;

    public WVJBWebView(Context context) {
        this(context, null);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new BridgeInterface(), "WVJBInterface");
    }

    /** Makes a native handler callable from the page under this name. */
    public void registerHandler(String handlerName, WVJBHandler handler) {
        if (handlerName != null && handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Calls the page's handler of this name; its reply, if any, goes to the callback. */
    public void callHandler(String handlerName, Object data, WVJBResponseCallback responseCallback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            if (data != null) {
                message.put("data", data);
            }
            if (responseCallback != null) {
                String callbackId = "java_cb_" + (++uniqueId);
                responseCallbacks.put(callbackId, responseCallback);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            Log.e(TAG, "callHandler " + handlerName, e);
            return;
        }
        queueMessage(message);
    }

    /** A new page is loading: its bridge is not there yet. */
    void onBridgePageStarted() {
        if (startupMessages == null) {
            startupMessages = new ArrayList<>();
        }
    }

    /** Puts the page side of the bridge into the loaded page and sends what was queued. */
    void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
        List<JSONObject> queued = startupMessages;
        startupMessages = null;
        if (queued != null) {
            for (JSONObject message : queued) {
                dispatchMessage(message);
            }
        }
    }

    private void queueMessage(JSONObject message) {
        if (startupMessages != null) {
            startupMessages.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    private void dispatchMessage(JSONObject message) {
        // U+2028 / U+2029 are valid in JSON but end a line in older JavaScript
        String json = message.toString().replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        String script = "WebViewJavascriptBridge._handleMessageFromNative(" + json + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    /** A message from the page: a reply to one of our calls, or a call to a native handler. */
    private void handleMessageFromJs(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            Log.e(TAG, "bad bridge message: " + json, e);
            return;
        }
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            WVJBResponseCallback callback = responseCallbacks.remove(responseId);
            if (callback != null) {
                callback.callback(valueOf(message.opt("responseData")));
            }
            return;
        }
        String handlerName = message.optString("handlerName", null);
        WVJBHandler handler = handlerName == null ? null : handlers.get(handlerName);
        if (handler == null) {
            Log.w(TAG, "no handler for " + handlerName);
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        WVJBResponseCallback respond = responseData -> {
            if (callbackId == null) {
                return;
            }
            JSONObject response = new JSONObject();
            try {
                response.put("responseId", callbackId);
                if (responseData != null) {
                    response.put("responseData", responseData);
                }
            } catch (JSONException e) {
                Log.e(TAG, "response to " + handlerName, e);
                return;
            }
            queueMessage(response);
        };
        handler.handler(valueOf(message.opt("data")), respond);
    }

    private static Object valueOf(Object json) {
        return json == JSONObject.NULL ? null : json;
    }

    /** The object the page calls; calls arrive on a binder thread and are handled on the main one. */
    private class BridgeInterface {
        @JavascriptInterface
        public void notice(String json) {
            mainHandler.post(() -> handleMessageFromJs(json));
        }
    }

    public interface WVJBHandler {
        void handler(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }
}
