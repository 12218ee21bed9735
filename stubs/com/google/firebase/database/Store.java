/*
 * Stand-in for the Firebase Realtime Database server: the game's data tree, kept in memory in the
 * app's process, with its listeners. Every write replaces the nodes on its path with new ones, so a
 * snapshot keeps the data as it was. Listeners whose location or query result a write touches get
 * their events posted to the main looper, as the real client raises them.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

final class Store {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Pattern INT_KEY = Pattern.compile("-?(0|[1-9][0-9]{0,9})");

    /** The tree: HashMaps of String keys, with String, Long, Double and Boolean leaves. */
    private Object root;
    /** Priorities by path. */
    private final Map<String, Object> priorities = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private long lastPushTime;
    private final int[] lastRandom = new int[12];

    Store(InputStream seed) {
        if (seed != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = seed.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                seed.close();
                root = Mapper.toStore(fromJson(new JSONObject(bytes.toString("UTF-8"))));
            } catch (IOException | org.json.JSONException e) {
                throw new DatabaseException("Could not read seed.json: " + e.getMessage(), e);
            }
        }
    }

    private static Object fromJson(Object json) throws org.json.JSONException {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }

    // ---- paths and keys

    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(segment);
            }
        }
        return sb.toString();
    }

    static String join(String path, String child) {
        String c = normalize(child);
        return path.isEmpty() ? c : c.isEmpty() ? path : path + "/" + c;
    }

    private static boolean overlaps(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    static Object getIn(Object node, String path) {
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    private static Object setIn(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) {
            return value;
        }
        Map<String, Object> copy = new HashMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) e.getKey(), e.getValue());
            }
        }
        Object child = setIn(copy.get(segments[i]), segments, i + 1, value);
        if (child == null) {
            copy.remove(segments[i]);
        } else {
            copy.put(segments[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Key order: keys that are 32-bit integers first, by value, then the others as strings. */
    static int compareKeys(String a, String b) {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        }
        if (ia != null || ib != null) {
            return ia != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    static Integer intKey(String key) {
        if (!INT_KEY.matcher(key).matches() || key.equals("-0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value < Integer.MIN_VALUE || value > Integer.MAX_VALUE ? null : (int) value;
    }

    static List<String> sortedKeys(Object node) {
        List<String> keys = new ArrayList<>();
        if (node instanceof Map) {
            for (Object key : ((Map<?, ?>) node).keySet()) {
                keys.add((String) key);
            }
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return compareKeys(a, b);
                }
            });
        }
        return keys;
    }

    /** Value order: null, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return ra < rb ? -1 : 1;
        }
        switch (ra) {
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) {
                    return Long.compare((Long) a, (Long) b);
                }
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((String) a).compareTo((String) b);
            default:
                return 0;
        }
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2
                : value instanceof String ? 3 : 4;
    }

    // ---- reads and writes

    synchronized void set(String path, Object value, boolean withPriority, Object priority) {
        // Every write is applied whatever its path; no security rules are checked for reads or
        // writes, unlike the real server, which refuses what its rules forbid.
        root = setIn(root, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
        clearPriorities(path);
        if (withPriority && priority != null && value != null) {
            priorities.put(path, priority);
        }
        changed(path);
    }

    private void clearPriorities(String path) {
        for (Iterator<String> it = priorities.keySet().iterator(); it.hasNext(); ) {
            String p = it.next();
            if (path.isEmpty() || p.equals(path) || p.startsWith(path + "/")) {
                it.remove();
            }
        }
    }

    /** A unique key that starts with the time, so keys sort in the order they were made. */
    synchronized String pushId() {
        // Push keys start with this device's clock alone; the real client adds its estimated
        // offset to the server's time before encoding it.
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = random.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            if (i >= 0) {
                lastRandom[i]++;
            }
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(id);
    }

    // ---- listeners

    private static final class View {
        final Object node;
        final List<String> keys;

        View(Object node, List<String> keys) {
            this.node = node;
            this.keys = keys;
        }
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean active = true;
        View last;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    synchronized void addValueListener(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, null);
        r.last = view(query);
        if (!once) {
            registrations.add(r);
        }
        postValue(r, r.last);
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        Registration r = new Registration(query, null, listener);
        r.last = view(query);
        registrations.add(r);
        postChildEvents(r, new View(null, Collections.<String>emptyList()), r.last);
    }

    synchronized void removeListener(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if ((r.valueListener == listener || r.childListener == listener) && r.query.sameAs(query)) {
                r.active = false;
                it.remove();
            }
        }
    }

    private void changed(String path) {
        for (Registration r : new ArrayList<>(registrations)) {
            if (!overlaps(r.query.path, path)) {
                continue;
            }
            View now = view(r.query);
            View before = r.last;
            r.last = now;
            if (r.valueListener != null) {
                // Only the stored values are compared, and priorities live apart from the tree, so
                // a write that changes just a priority raises no value event here; the real client
                // keeps the priority in the node and reports such a change.
                if (!Objects.equals(before.node, now.node)) {
                    postValue(r, now);
                }
            } else {
                postChildEvents(r, before, now);
            }
        }
    }

    /** The data a query sees: its children in query order, filtered and limited. */
    private View view(final Query q) {
        Object node = getIn(root, q.path);
        if (!(node instanceof Map)) {
            return new View(q.filters() ? null : node, Collections.<String>emptyList());
        }
        final Map<?, ?> map = (Map<?, ?>) node;
        List<String> keys = sortedKeys(map);
        if (q.orderBy == Query.BY_KEY && !q.filters()) {
            return new View(node, keys);
        }
        final Map<String, Object> order = new HashMap<>();
        for (String key : keys) {
            order.put(key, orderValue(q, key, map.get(key)));
        }
        if (q.orderBy != Query.BY_KEY) {
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    int c = compareValues(order.get(a), order.get(b));
                    return c != 0 ? c : compareKeys(a, b);
                }
            });
        }
        List<String> included = new ArrayList<>();
        for (String key : keys) {
            if ((!q.hasStart || compareBound(q, key, order.get(key), q.start) >= 0)
                    && (!q.hasEnd || compareBound(q, key, order.get(key), q.end) <= 0)) {
                included.add(key);
            }
        }
        if (q.limit > 0 && included.size() > q.limit) {
            included = new ArrayList<>(included.subList(included.size() - q.limit, included.size()));
        }
        if (!q.filters()) {
            return new View(node, included);
        }
        Map<String, Object> filtered = new HashMap<>();
        for (String key : included) {
            filtered.put(key, map.get(key));
        }
        return new View(filtered.isEmpty() ? null : filtered, included);
    }

    private Object orderValue(Query q, String key, Object child) {
        if (q.orderBy == Query.BY_CHILD) {
            return getIn(child, q.orderChild);
        }
        if (q.orderBy == Query.BY_PRIORITY) {
            return priorities.get(join(q.path, key));
        }
        return key;
    }

    private static int compareBound(Query q, String key, Object value, String bound) {
        return q.orderBy == Query.BY_KEY ? compareKeys(key, bound) : compareValues(value, bound);
    }

    private void postValue(final Registration r, final View view) {
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, r.query.path), view.node, view.keys);
        post(r, new Runnable() {
            @Override
            public void run() {
                r.valueListener.onDataChange(snapshot);
            }
        });
    }

    private void postChildEvents(final Registration r, View before, View now) {
        final DatabaseReference ref = new DatabaseReference(this, r.query.path);
        Map<?, ?> oldChildren = before.node instanceof Map ? (Map<?, ?>) before.node : Collections.emptyMap();
        Map<?, ?> newChildren = now.node instanceof Map ? (Map<?, ?>) now.node : Collections.emptyMap();
        Set<String> oldKeys = new HashSet<>(before.keys);
        Set<String> newKeys = new HashSet<>(now.keys);
        for (String key : before.keys) {
            if (!newKeys.contains(key)) {
                final DataSnapshot snapshot = new DataSnapshot(ref.child(key), oldChildren.get(key), null);
                post(r, new Runnable() {
                    @Override
                    public void run() {
                        r.childListener.onChildRemoved(snapshot);
                    }
                });
            }
        }
        String previous = null;
        for (String key : now.keys) {
            final String previousKey = previous;
            final DataSnapshot snapshot = new DataSnapshot(ref.child(key), newChildren.get(key), null);
            if (!oldKeys.contains(key)) {
                post(r, new Runnable() {
                    @Override
                    public void run() {
                        r.childListener.onChildAdded(snapshot, previousKey);
                    }
                });
            } else if (!Objects.equals(oldChildren.get(key), newChildren.get(key))) {
                post(r, new Runnable() {
                    @Override
                    public void run() {
                        r.childListener.onChildChanged(snapshot, previousKey);
                    }
                });
            }
            previous = key;
        }
    }

    private static void post(final Registration r, final Runnable event) {
        post(new Runnable() {
            @Override
            public void run() {
                if (r.active) {
                    event.run();
                }
            }
        });
    }

    static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }
}
