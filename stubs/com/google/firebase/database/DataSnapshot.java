package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The value of a node of the realtime database replacement in stubs/ (see FirebaseDatabase). */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    /** The node's children: an object's members in file order, or an array's items. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String name = keys.next();
                children.add(new DataSnapshot(object.opt(name)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                children.add(new DataSnapshot(array.opt(i)));
            }
        }
        return children;
    }

    /** The child at a name; its value is null when it is absent. */
    public DataSnapshot child(String child) {
        return new DataSnapshot(value instanceof JSONObject ? ((JSONObject) value).opt(child) : null);
    }

    /** The node's value, null when the node is absent. */
    public Object getValue() {
        return value;
    }
}
