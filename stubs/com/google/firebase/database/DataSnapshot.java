/*
 * Stand-in for the Firebase Realtime Database client's DataSnapshot: the data at a location of the
 * in-memory database (see Store) as it was when the event was raised, with its children in the
 * order of the query that read it. getValue(Class) maps it onto a bean (see Mapper).
 */
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;
    private final List<String> keys;

    DataSnapshot(DatabaseReference ref, Object node, List<String> keys) {
        this.ref = ref;
        this.node = node;
        this.keys = keys != null ? keys : Store.sortedKeys(node);
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return Mapper.toPlain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.convert(node, valueType);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        Type superclass = typeIndicator.getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)
                || ((ParameterizedType) superclass).getRawType() != GenericTypeIndicator.class) {
            throw new DatabaseException("Not a direct subclass of GenericTypeIndicator: " + superclass);
        }
        return (T) Mapper.convert(node, ((ParameterizedType) superclass).getActualTypeArguments()[0]);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : keys) {
            children.add(new DataSnapshot(ref.child(key), ((Map<?, ?>) node).get(key), null));
        }
        return children;
    }

    public long getChildrenCount() {
        return keys.size();
    }

    public boolean hasChild(String path) {
        return !Store.normalize(path).isEmpty() && Store.getIn(node, path) != null;
    }

    public boolean hasChildren() {
        return !keys.isEmpty();
    }
}
