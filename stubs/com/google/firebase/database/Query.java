/*
 * Stand-in for the Firebase Realtime Database client's Query: a location in the in-memory database
 * (see Store) with an order (by key, by a child's value or by priority), startAt/endAt/equalTo
 * bounds and a limitToLast window. Listeners added here get the query's children in that order.
 */
package com.google.firebase.database;

import java.util.Objects;

public class Query {

    static final int BY_KEY = 0;
    static final int BY_CHILD = 1;
    static final int BY_PRIORITY = 2;

    final Store store;
    final String path;
    int orderBy = BY_KEY;
    String orderChild;
    boolean hasStart;
    String start;
    boolean hasEnd;
    String end;
    int limit;

    Query(Store store, String path) {
        this.store = store;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(store, path);
        q.orderBy = orderBy;
        q.orderChild = orderChild;
        q.hasStart = hasStart;
        q.start = start;
        q.hasEnd = hasEnd;
        q.end = end;
        q.limit = limit;
        return q;
    }

    boolean filters() {
        return hasStart || hasEnd || limit > 0;
    }

    boolean sameAs(Query q) {
        return store == q.store && path.equals(q.path) && orderBy == q.orderBy && Objects.equals(orderChild, q.orderChild)
                && hasStart == q.hasStart && Objects.equals(start, q.start) && hasEnd == q.hasEnd
                && Objects.equals(end, q.end) && limit == q.limit;
    }

    public Query orderByChild(String path) {
        // A second orderBy call just replaces the first here; the real client throws an
        // IllegalArgumentException when orderBy calls are combined.
        Query q = copy();
        q.orderBy = BY_CHILD;
        q.orderChild = Store.normalize(path);
        return q;
    }

    public Query orderByPriority() {
        Query q = copy();
        q.orderBy = BY_PRIORITY;
        q.orderChild = null;
        return q;
    }

    public Query startAt(String value) {
        Query q = copy();
        q.hasStart = true;
        q.start = value;
        return q;
    }

    public Query endAt(String value) {
        Query q = copy();
        q.hasEnd = true;
        q.end = value;
        return q;
    }

    public Query equalTo(String value) {
        return startAt(value).endAt(value);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer!");
        }
        // A limit set earlier is silently replaced here; the real client throws an
        // IllegalArgumentException when a limit was already set.
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        store.addValueListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        store.addValueListener(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        store.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        store.removeListener(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        store.removeListener(this, listener);
    }
}
