// Part of the firebase-firestore stand-in: turns written data (maps, lists, objects by their properties) into
// stored field values, and stored fields back into objects.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class DataMapper {
    private DataMapper() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toData(Object data) {
        Object value = toValue(data, 0);
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map or a custom object, but it was " + (data == null ? "null" : data.getClass().getName()));
        }
        return (Map<String, Object>) value;
    }

    /** A stored value: whole numbers become Long, other numbers Double, enums their name, objects maps of their properties. */
    static Object toValue(Object o, int depth) {
        // The real mapper allows a depth of 500 before throwing.
        if (depth > 100) throw new IllegalArgumentException("Exceeded maximum depth of 100, which likely indicates there's an object cycle");
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Timestamp
                || o instanceof Date || o instanceof DocumentReference) return o;
        if (o instanceof Double || o instanceof Float) return ((Number) o).doubleValue();
        // Any other Number, such as Short, is cut to a long here; the real mapper throws for
        // numbers other than int, long, float and double.
        if (o instanceof Number) return ((Number) o).longValue();
        // The real mapper throws for a Character rather than storing it as a string.
        if (o instanceof Character || o instanceof Enum) return o instanceof Enum ? ((Enum<?>) o).name() : o.toString();
        if (o instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            // Keys are turned into strings here; the real mapper throws for a map whose keys are
            // not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) map.put(String.valueOf(e.getKey()), toValue(e.getValue(), depth + 1));
            return map;
        }
        // Any collection, a Set included, becomes a list here; the real mapper accepts only lists.
        if (o instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) o) list.add(toValue(item, depth + 1));
            return list;
        }
        // Arrays are stored as lists here; the real mapper throws for them.
        if (o.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(o); i++) list.add(toValue(Array.get(o, i), depth + 1));
            return list;
        }
        // Annotations such as Exclude and PropertyName are not read here, unlike the real mapper.
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Method m : o.getClass().getMethods()) {
                String name = propertyOfGetter(m);
                if (name != null) map.put(name, toValue(m.invoke(o), depth + 1));
            }
            for (Field f : o.getClass().getFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !map.containsKey(f.getName())) {
                    map.put(f.getName(), toValue(f.get(o), depth + 1));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object of type " + o.getClass().getName(), e);
        }
        return map;
    }

    /** getTitle gives "title", isFavorite "favorite", getURL "url"; null for other methods. */
    private static String propertyOfGetter(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0 || m.getDeclaringClass() == Object.class) return null;
        String n = m.getName();
        int prefix = n.startsWith("get") && m.getReturnType() != void.class ? 3
                : n.startsWith("is") && m.getReturnType() == boolean.class ? 2 : 0;
        if (prefix == 0 || n.length() == prefix || !Character.isUpperCase(n.charAt(prefix))) return null;
        char[] chars = n.substring(prefix).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) chars[i] = Character.toLowerCase(chars[i]);
        return new String(chars);
    }

    /** Fields go in through a public setter named after them (case ignored), else the field of that name. */
    static <T> T toObject(Map<String, Object> data, Class<T> type) {
        T object;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + type.getName() + " does not define a no-argument constructor.", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create an instance of " + type.getName(), e);
        }
        Map<String, Method> setters = new LinkedHashMap<>();
        for (Method m : type.getMethods()) {
            if (!Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 1 && m.getName().startsWith("set")) {
                setters.putIfAbsent(m.getName().toLowerCase(), m);
            }
        }
        for (Map.Entry<String, Object> e : data.entrySet()) {
            try {
                Method setter = setters.get(("set" + e.getKey()).toLowerCase());
                Field field = setter == null ? field(type, e.getKey()) : null;
                Type target = setter != null ? setter.getGenericParameterTypes()[0] : field != null ? field.getGenericType() : null;
                if (target == null || (e.getValue() == null && raw(target).isPrimitive())) continue;
                Object value = convert(e.getValue(), target);
                if (setter != null) {
                    setter.invoke(object, value);
                } else {
                    field.setAccessible(true);
                    field.set(object, value);
                }
            } catch (ReflectiveOperationException ex) {
                throw new RuntimeException("Could not set " + e.getKey() + " on " + type.getName(), ex);
            }
        }
        return object;
    }

    private static Field field(Class<?> type, String name) {
        Field loose = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                if (f.getName().equals(name)) return f;
                if (loose == null && f.getName().equalsIgnoreCase(name)) loose = f;
            }
        }
        return loose;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object v, Type type) {
        Class<?> c = box(raw(type));
        if (v == null) return null;
        if (v instanceof Number && Number.class.isAssignableFrom(c)) {
            Number n = (Number) v;
            // Out-of-range longs are truncated here; the real mapper throws when a value does not
            // fit an int.
            if (c == Integer.class) return n.intValue();
            if (c == Long.class) return n.longValue();
            if (c == Double.class) return n.doubleValue();
            if (c == Float.class) return n.floatValue();
            if (c == Short.class) return n.shortValue();
            if (c == Byte.class) return n.byteValue();
        }
        if (c.isEnum() && v instanceof String) return Enum.valueOf((Class<Enum>) c, (String) v);
        if (v instanceof Map && Map.class.isAssignableFrom(c)) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                map.put(convert(e.getKey(), typeArgument(type, 0)), convert(e.getValue(), typeArgument(type, 1)));
            }
            return map;
        }
        // The real mapper throws instead of parsing strings as numbers.
        if (v instanceof String && c != String.class && c != Object.class) {
            if (c == Integer.class) return Integer.valueOf((String) v);
            if (c == Long.class) return Long.valueOf((String) v);
        }
        if (v instanceof Map && c != Object.class) return toObject((Map<String, Object>) v, c);
        if (v instanceof List && Collection.class.isAssignableFrom(c)) {
            Collection<Object> out = Set.class.isAssignableFrom(c) ? new LinkedHashSet<>() : new ArrayList<>();
            for (Object item : (List<?>) v) out.add(convert(item, typeArgument(type, 0)));
            return out;
        }
        if (c == Object.class) return toValue(v, 0);
        if (c.isInstance(v)) return v;
        throw new RuntimeException("Could not convert value of type " + v.getClass().getName() + " to " + c.getName());
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return raw(((ParameterizedType) type).getRawType());
        if (type instanceof WildcardType) return raw(((WildcardType) type).getUpperBounds()[0]);
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (!(type instanceof ParameterizedType)) return Object.class;
        Type[] args = ((ParameterizedType) type).getActualTypeArguments();
        return index < args.length ? args[index] : Object.class;
    }

    private static Class<?> box(Class<?> c) {
        if (!c.isPrimitive()) return c;
        if (c == int.class) return Integer.class;
        if (c == long.class) return Long.class;
        if (c == double.class) return Double.class;
        if (c == float.class) return Float.class;
        if (c == boolean.class) return Boolean.class;
        if (c == short.class) return Short.class;
        if (c == byte.class) return Byte.class;
        return Character.class;
    }
}
