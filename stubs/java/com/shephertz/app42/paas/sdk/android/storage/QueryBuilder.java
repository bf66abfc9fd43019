package com.shephertz.app42.paas.sdk.android.storage;

import org.json.JSONObject;

/** Stand-in for App42's QueryBuilder, with the operators the game uses. */
public class QueryBuilder {
    /**
     * build always tests string equality and compoundOperator always joins with OR, whatever
     * operator is passed.
     */
    public enum Operator {
        EQUALS, OR
    }

    public static Query build(final String key, final Object value, Operator op) {
        return new Query() {
            boolean matches(JSONObject doc) {
                return String.valueOf(value).equals(doc.optString(key, null));
            }
        };
    }

    public static Query compoundOperator(final Query q1, Operator op, final Query q2) {
        return new Query() {
            boolean matches(JSONObject doc) {
                return q1.matches(doc) || q2.matches(doc);
            }
        };
    }
}
