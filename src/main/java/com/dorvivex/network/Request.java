/*
 * Builds one JSON request through a chain of setters, turns it into JSON text in build, and hands
 * itself to a ConnectionManager for sending. The type constant picks between two layouts. The
 * attached Processor travels with the request so that a reply can be matched back to it by id.
 */
package com.dorvivex.network;

import com.dorvivex.utils.common.StringUtils;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class Request {
    String mId;
    private String mMethod;
    private int mType;
    String mRequest;
    Processor mProcessor;
    private Map<String, Object> mNamedParams;
    public static final int TYPE_C = 1;
    public static final int TYPE_R = 2;

    public Request(int type) {
        mType = type;
        // A generated id is the default and setId replaces it. For TYPE_C it must be decimal
        // integer text, because build passes it to Integer.parseInt, which throws
        // NumberFormatException otherwise.
        mId = StringUtils.generateUniqueId();
        mNamedParams = new HashMap<>();
    }

    public Request setId(String id) {
        mId = id;
        return this;
    }

    public Request setMethod(String method) {
        mMethod = method;
        return this;
    }

    public Request addParam(String param, Object val) {
        mNamedParams.put(param, val);
        return this;
    }

    public Request addProcessor(Processor processor) {
        addProcessor(processor, 0);
        return this;
    }

    /**
     * A null processor throws NullPointerException here, because its timeout field is written at
     * once.
     */
    public Request addProcessor(Processor processor, int timeout) {
        mProcessor = processor;
        mProcessor.mTimeout = timeout;

        return this;
    }

    public Processor getProcessor() {
        return mProcessor;
    }

    public Request build() {
        // A String under original_msg is parsed so it is embedded as a JSON value rather than a
        // quoted string. After one build it is no longer a String, so calling build again leaves
        // it unchanged.
        if (mNamedParams.get("original_msg") instanceof String) {
            mNamedParams.put("original_msg", JSONValue.parse((String) mNamedParams.get("original_msg")));
        }
        JSONObject obj = new JSONObject();
        if (mType == TYPE_C) {
            obj.put("zl_cloud", "1.0");
            obj.put("id", Integer.parseInt(mId));
            obj.put("params", mNamedParams.size() == 0 ? null : mNamedParams);
        } else {
            obj.put("id", mId);
            // TYPE_R sends the literal string NULL for empty params where TYPE_C sends JSON null;
            // for example, no params with method m gives params "NULL" alongside id and method.
            obj.put("params", mNamedParams.size() == 0 ? "NULL" : mNamedParams);
        }
        obj.put("method", mMethod);
        mRequest = obj.toJSONString();

        return this;
    }

    public void execute(ConnectionManager connectionManager) {
        connectionManager.execute(build());
    }

    public void executeByCloud(ConnectionManager connectionManager) {
        connectionManager.executeByCloud(build());
    }

    public void executeByLocal(ConnectionManager connectionManager) {
        connectionManager.executeByRouter(build());
    }
}
