/*
 * Stand-in for the Firebase Realtime Database client's value mapping: turns the app's values and
 * beans into the stored tree and back. Bean properties are the public getX/isX getters, the setX
 * setters and the public fields; the name after get/is/set has its leading capitals lowered
 * (getCurrentHP -> currentHP). A property without a setter is filled through the field of the same
 * name. @Exclude on its getter, its setter or that field keeps a property out. Unknown keys are
 * ignored. Lists are stored as maps keyed "0", "1", ...; the {".sv":"timestamp"} map becomes the
 * current time in milliseconds; whole numbers come back as Long.
 */
package com.google.firebase.database;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Mapper {

    private static final int MAX_DEPTH = 500;
    private static final Map<Class<?>, Map<String, Property>> BEANS = new ConcurrentHashMap<>();

    private Mapper() {
    }

    // ---- app values -> stored tree

    static Object toStore(Object value) {
        return toStore(value, 0);
    }

    private static Object toStore(Object value, int depth) {
        if (depth > MAX_DEPTH) {
            throw new DatabaseException("Exceeded maximum depth of " + MAX_DEPTH + ", which likely indicates an object cycle");
        }
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return number(((Number) value).doubleValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character) {
            throw new DatabaseException("Characters are not supported, please use Strings");
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        Map<String, Object> out = new HashMap<>();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // The timestamp placeholder becomes this device's clock at the moment of the write,
            // while the real client sends the placeholder on and the server fills in its own time.
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return System.currentTimeMillis();
            }
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Only maps with String keys are supported");
                }
                put(out, (String) e.getKey(), toStore(e.getValue(), depth + 1));
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object element : (Collection<?>) value) {
                put(out, String.valueOf(i++), toStore(element, depth + 1));
            }
        } else if (value.getClass().isArray()) {
            throw new DatabaseException("Arrays are not supported, please use Lists");
        } else {
            for (Property p : properties(value.getClass()).values()) {
                if (p.getter != null || p.publicField) {
                    put(out, p.name, toStore(p.get(value), depth + 1));
                }
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    private static Object number(double d) {
        return d == Math.rint(d) && Math.abs(d) <= 9007199254740992d ? (Object) (long) d : (Object) d;
    }

    // ---- stored tree -> app values

    /** Maps become HashMaps, or ArrayLists where the keys are mostly the indices 0..n. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        if (isArrayLike(map)) {
            return toList(map, Object.class);
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put((String) e.getKey(), toPlain(e.getValue()));
        }
        return out;
    }

    private static boolean isArrayLike(Map<?, ?> map) {
        int max = -1;
        for (Object key : map.keySet()) {
            int index = index((String) key);
            if (index < 0) {
                return false;
            }
            max = Math.max(max, index);
        }
        return max < 2 * map.size();
    }

    /** The list index a key names, or -1. */
    private static int index(String key) {
        Integer index = Store.intKey(key);
        return index == null || index < 0 ? -1 : index;
    }

    static Object convert(Object node, Type type) {
        if (node == null) {
            return null;
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            Class<?> raw = (Class<?>) pt.getRawType();
            // Every Collection type, a Set included, gets an ArrayList here; the real client maps
            // only to List and throws a DatabaseException for other collection types.
            if (Collection.class.isAssignableFrom(raw)) {
                return toList(node, pt.getActualTypeArguments()[0]);
            }
            // The key type argument is never looked at here; the real client throws a
            // DatabaseException unless a Map's key type is String.
            if (Map.class.isAssignableFrom(raw)) {
                return toMap(node, pt.getActualTypeArguments()[1]);
            }
            type = raw;
        }
        if (!(type instanceof Class)) {
            return toPlain(node);
        }
        Class<?> c = (Class<?>) type;
        if (c == Object.class) {
            return toPlain(node);
        }
        if (c == String.class) {
            return expect(node, String.class, c);
        }
        if (c == Boolean.class || c == boolean.class) {
            return expect(node, Boolean.class, c);
        }
        if (c == Integer.class || c == int.class) {
            // A stored Long beyond the int range wraps silently through intValue here; the real
            // client throws a DatabaseException when the number does not fit in 32 bits.
            return expect(node, Number.class, c).intValue();
        }
        if (c == Long.class || c == long.class) {
            return expect(node, Number.class, c).longValue();
        }
        if (c == Double.class || c == double.class) {
            return expect(node, Number.class, c).doubleValue();
        }
        if (c == Float.class || c == float.class) {
            return expect(node, Number.class, c).floatValue();
        }
        if (c.isEnum()) {
            String name = expect(node, String.class, c);
            for (Object constant : c.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(name)) {
                    return constant;
                }
            }
            throw new DatabaseException("Could not find enum value of " + c.getName() + " for value \"" + name + "\"");
        }
        if (Collection.class.isAssignableFrom(c)) {
            return toList(node, Object.class);
        }
        if (Map.class.isAssignableFrom(c)) {
            return toMap(node, Object.class);
        }
        if (c == Character.class || c == char.class || c.isArray() || c.isPrimitive()) {
            throw new DatabaseException("Cannot convert a stored value to " + c.getName());
        }
        return toBean(expect(node, Map.class, c), c);
    }

    private static <T> T expect(Object node, Class<T> stored, Class<?> target) {
        if (!stored.isInstance(node)) {
            throw new DatabaseException("Failed to convert value of type " + node.getClass().getName()
                    + " to " + target.getName());
        }
        return stored.cast(node);
    }

    /** A map keyed mostly by the indices 0..n gives a list with null in the gaps; others give their values in key order. */
    private static List<Object> toList(Object node, Type elementType) {
        Map<?, ?> map = expect(node, Map.class, List.class);
        List<Object> list = new ArrayList<>();
        if (isArrayLike(map)) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                int index = index((String) e.getKey());
                while (list.size() <= index) {
                    list.add(null);
                }
                list.set(index, convert(e.getValue(), elementType));
            }
        } else {
            // A map whose keys are not mostly list indices still yields its values in key order
            // here; the real client throws a DatabaseException when a List is expected and the
            // stored value is not array-like.
            for (String key : Store.sortedKeys(map)) {
                list.add(convert(map.get(key), elementType));
            }
        }
        return list;
    }

    private static Map<String, Object> toMap(Object node, Type valueType) {
        Map<?, ?> map = expect(node, Map.class, Map.class);
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            out.put((String) e.getKey(), convert(e.getValue(), valueType));
        }
        return out;
    }

    private static Object toBean(Map<?, ?> map, Class<?> c) {
        Object bean;
        try {
            bean = accessible(c.getDeclaredConstructor()).newInstance();
        } catch (NoSuchMethodException e) {
            throw new DatabaseException("Class " + c.getName() + " does not define a no-argument constructor.");
        } catch (InvocationTargetException e) {
            throw new DatabaseException("Could not create an instance of " + c.getName(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not create an instance of " + c.getName(), e);
        }
        Map<String, Property> properties = properties(c);
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Property p = properties.get(e.getKey());
            if (p != null && (p.setter != null || p.field != null)) {
                p.set(bean, convert(e.getValue(), p.type()));
            }
        }
        return bean;
    }

    // ---- bean properties

    private static final class Property {
        final String name;
        Method getter;
        Method setter;
        Field field;
        boolean publicField;

        Property(String name) {
            this.name = name;
        }

        Type type() {
            return setter != null ? setter.getGenericParameterTypes()[0] : field.getGenericType();
        }

        Object get(Object bean) {
            try {
                return getter != null ? getter.invoke(bean) : field.get(bean);
            } catch (InvocationTargetException e) {
                throw new DatabaseException("Getter of " + name + " threw", e.getCause());
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Cannot read " + name, e);
            }
        }

        void set(Object bean, Object value) {
            try {
                if (setter != null) {
                    setter.invoke(bean, value);
                } else {
                    field.set(bean, value);
                }
            } catch (InvocationTargetException e) {
                throw new DatabaseException("Setter of " + name + " threw", e.getCause());
            } catch (IllegalAccessException e) {
                throw new DatabaseException("Cannot write " + name, e);
            }
        }
    }

    private static Map<String, Property> properties(Class<?> c) {
        Map<String, Property> cached = BEANS.get(c);
        if (cached != null) {
            return cached;
        }
        Map<String, Property> properties = new LinkedHashMap<>();
        for (Method m : c.getMethods()) {
            String name = m.getName();
            Class<?> returns = m.getReturnType();
            if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.getParameterTypes().length != 0
                    || returns == void.class || m.getDeclaringClass() == Object.class) {
                continue;
            }
            // When a class has both getX and isX for one name, whichever getMethods lists later
            // replaces the other here; the real client throws a DatabaseException for such
            // conflicting getters.
            if (name.startsWith("get") && name.length() > 3) {
                property(properties, propertyName(name.substring(3))).getter = accessible(m);
            } else if (name.startsWith("is") && name.length() > 2 && (returns == boolean.class || returns == Boolean.class)) {
                property(properties, propertyName(name.substring(2))).getter = accessible(m);
            }
        }
        for (Field f : c.getFields()) {
            // Public transient fields become properties here too; the real client leaves transient
            // fields out.
            if (!Modifier.isStatic(f.getModifiers())) {
                Property p = property(properties, f.getName());
                p.field = accessible(f);
                p.publicField = true;
            }
        }
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                String name = m.getName();
                // A setter counts here whatever it returns; the real client takes only setters
                // that return void.
                if (name.startsWith("set") && name.length() > 3 && m.getParameterTypes().length == 1
                        && !Modifier.isStatic(m.getModifiers()) && !m.isBridge()) {
                    Property p = property(properties, propertyName(name.substring(3)));
                    if (p.setter == null) {
                        p.setter = accessible(m);
                    }
                }
            }
        }
        Map<String, Property> result = new LinkedHashMap<>();
        for (Property p : properties.values()) {
            Field sameName = p.field != null ? p.field : declaredField(c, p.name);
            if (excluded(p.getter) || excluded(p.setter) || (sameName != null && sameName.isAnnotationPresent(Exclude.class))) {
                continue;
            }
            if (p.field == null && sameName != null) {
                p.field = accessible(sameName);
            }
            result.put(p.name, p);
        }
        BEANS.put(c, result);
        return result;
    }

    /** Members of a class that is not public still have to be reachable; the JDK's own may refuse. */
    private static <T extends AccessibleObject> T accessible(T member) {
        try {
            member.setAccessible(true);
        } catch (RuntimeException e) {
            // left as it is
        }
        return member;
    }

    private static Property property(Map<String, Property> properties, String name) {
        Property p = properties.get(name);
        if (p == null) {
            p = new Property(name);
            properties.put(name, p);
        }
        return p;
    }

    private static boolean excluded(Method m) {
        return m != null && m.isAnnotationPresent(Exclude.class);
    }

    /** The field of that name in the class or a superclass, or one differing only in case. */
    private static Field declaredField(Class<?> c, String name) {
        Field caseless = null;
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                if (f.getName().equals(name)) {
                    return f;
                }
                if (caseless == null && f.getName().equalsIgnoreCase(name)) {
                    caseless = f;
                }
            }
        }
        return caseless;
    }

    /** The leading run of capitals lowered: CurrentHP -> currentHP, URL -> url. */
    private static String propertyName(String name) {
        int i = 0;
        while (i < name.length() && Character.isUpperCase(name.charAt(i))) {
            i++;
        }
        return name.substring(0, i).toLowerCase(Locale.US) + name.substring(i);
    }
}
