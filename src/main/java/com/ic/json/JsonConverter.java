package com.ic.json;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Turns a JSON array into an ArrayList of the given class with Gson. A reply that is not a
 * JSON array gives an empty list.
 */
public class JsonConverter<T> {

    public ArrayList<T> toArrayList(String json, Class<T> cls) {
        ArrayList<T> list = null;
        try {
            list = new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, cls).getType());
        } catch (JsonParseException e) {
            Log.e("JsonConverter", "not a JSON array: " + json);
        } catch (IllegalStateException e) {
            Log.e("JsonConverter", "not a JSON array: " + json);
        }
        if (list == null) {
            list = new ArrayList<T>();
        }
        return list;
    }
}
