/*
 * Loads key/value UI strings from lang/<id>.xml through UiEffects and answers lookups, falling
 * back to the key itself when no translation exists. setLanguage must run before get returns
 * translations; it loads the chosen language, falls back to English when that file is missing or
 * yields nothing, and fills any keys the chosen language lacks with English values.
 */
package com.galravo.manager;

import com.galravo.core.UiEffects;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

import java.util.HashMap;
import java.util.Map;

public class LocalizedStrings {	
    
    // Singleton pattern instance
    private static LocalizedStrings instance = null;
    public static LocalizedStrings getInstance() {
        if (instance == null) {
            instance = new LocalizedStrings();
        }
        return instance;
    }
    
    private HashMap<String, String> strings = null;
    private String language = null;
    
    public LocalizedStrings() {
        strings = new HashMap<String, String>();
    }
        
    /**
     * Missing keys come back unchanged, e.g. get("play") returns "play" if no entry has that key.
     */
    public String get(String key) {
        String retVal = key;
        if (strings != null) {
            String value = strings.get(key);
            if (value != null) {
                retVal = value;
            }
        }
        return retVal;
    }
    
    public void setLanguage(String id) {
        // Any exception is swallowed, leaving whatever map and language had been set before the
        // failure.
        try {
            strings.clear();
            language = id;
            strings = loadStrings(id);
            // An empty map means the file was absent, could not be parsed or had no string
            // elements, so English is used instead.
            if (strings.isEmpty()) {
                strings = loadStrings("en");
                language = "en";
            }
            // Fill keys missing from the chosen language with the English strings
            if (!language.equals("en")) {
                for (Map.Entry<String, String> entry : loadStrings("en").entrySet()) {
                    if (!strings.containsKey(entry.getKey())) {
                        strings.put(entry.getKey(), entry.getValue());
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
    
    /**
     * Reads the key and value attributes of each string child; a later duplicate key overwrites an
     * earlier one, and on any failure the entries collected so far are returned.
     */
    private HashMap<String, String> loadStrings(String id) {
        HashMap<String, String> retVal = new HashMap<String, String>();
        try {
            XmlReader reader = new XmlReader();
            String langFilePath = "lang/" + id + ".xml";
            if (UiEffects.fileExists(langFilePath)) {
                String langFileContent = UiEffects.readText(langFilePath);
                XmlReader.Element rootEl = reader.parse(langFileContent);
                Array<XmlReader.Element> list = rootEl.getChildrenByName("string");
                for (int it = 0; it < list.size; it++) {
                    XmlReader.Element el = list.get(it);
                    String skey = el.getAttribute("key");
                    String value = el.getAttribute("value");
                    retVal.put(skey, value);
                }
            }
        } catch (Exception ex) {
        }
        return retVal;
    }
    
    public String getLanguage() {
        return language;
    }
    
    public boolean isLanguageAvailable(String id) {
        return UiEffects.fileExists("lang/" + id + ".xml");
    }
    
    /**
     * With instance dropped, the next getInstance builds a new, empty table.
     */
    public void reset() {
        language = null;
        strings.clear();
        instance = null;
    }
}
