// Stand-in for the JSON library's JsonBeanReaderCreator: the Bundle reader works over org.json.
// A JSON object becomes a Bundle; an array (of objects, as the app's data has) a Parcelable[] of
// Bundles; every other value is kept as its string (null for JSON null), as readers call getString.
package com.oppo.ajson;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public final class JsonBeanReaderCreator {
    private JsonBeanReaderCreator() {
    }

    public static JsonBeanReader<Bundle> createBundleReader() {
        return new JsonBeanReader<Bundle>() {
            @Override
            public Bundle read(InputStream source) throws IOException {
                byte[] bytes = source.readAllBytes();
                try {
                    return toBundle(new JSONObject(new String(bytes, StandardCharsets.UTF_8)));
                } catch (JSONException e) {
                    throw new IOException(e);
                }
            }
        };
    }

    private static Bundle toBundle(JSONObject object) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            if (value instanceof JSONObject) {
                bundle.putBundle(key, toBundle((JSONObject) value));
            } else if (value instanceof JSONArray) {
                putArray(bundle, key, (JSONArray) value);
            } else {
                bundle.putString(key, value == JSONObject.NULL ? null : String.valueOf(value));
            }
        }
        return bundle;
    }

    private static void putArray(Bundle bundle, String key, JSONArray array) throws JSONException {
        Bundle[] items = new Bundle[array.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = toBundle(array.getJSONObject(i));
        }
        bundle.putParcelableArray(key, items);
    }
}
