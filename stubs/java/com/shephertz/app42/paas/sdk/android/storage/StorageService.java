package com.shephertz.app42.paas.sdk.android.storage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for App42's StorageService: JSON documents per database and collection, kept in memory. */
public class StorageService {
    /**
     * Shared by every instance and lost when the process ends, unlike App42, which keeps documents
     * on its server.
     */
    public static final Map<String, List<JSONObject>> COLLECTIONS = new HashMap<>();

    public Storage findDocumentsByQuery(String dbName, String collectionName, Query query) {
        Storage found = new Storage();
        synchronized (COLLECTIONS) {
            for (JSONObject doc : COLLECTIONS.getOrDefault(dbName + "/" + collectionName, new ArrayList<>()))
                if (query.matches(doc))
                    found.getJsonDocList().add(new Storage.JSONDocument(doc.toString()));
        }
        return found;
    }

    /** Replaces the document whose key has that value, or adds it. */
    public void saveOrUpdateDocumentByKeyValue(String dbName, String collectionName, String key, String value,
                                               JSONObject doc) {
        synchronized (COLLECTIONS) {
            List<JSONObject> docs = COLLECTIONS.computeIfAbsent(dbName + "/" + collectionName, k -> new ArrayList<>());
            docs.removeIf(d -> value.equals(d.optString(key, null)));
            try {
                docs.add(new JSONObject(doc.toString()));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
