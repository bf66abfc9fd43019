package com.shephertz.app42.paas.sdk.android.storage;

import org.json.JSONObject;

/** Stand-in for App42's storage Query: whether a document matches. */
public abstract class Query {
    abstract boolean matches(JSONObject doc);
}
