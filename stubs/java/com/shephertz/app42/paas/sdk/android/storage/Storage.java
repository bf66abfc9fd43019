package com.shephertz.app42.paas.sdk.android.storage;

import java.util.ArrayList;

/** Stand-in for App42's Storage: the documents a query found. */
public class Storage {
    private final ArrayList<JSONDocument> docs = new ArrayList<>();

    public ArrayList<JSONDocument> getJsonDocList() {
        return docs;
    }

    public static class JSONDocument {
        private final String json;

        JSONDocument(String json) {
            this.json = json;
        }

        public String getJsonDoc() {
            return json;
        }
    }
}
