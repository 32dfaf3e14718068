package com.ixnenex.conn.converter;

import com.ixnenex.conn.ACML;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This utility implement all functions necessary for interact with reflection.
 */
public class ReflectionUtils {

    /**
     * Type codes used by the getType methods. TYPE_BOOLEAN is only produced from a field, never by
     * getTypeObject.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_STRING = 0;
    public static final int TYPE_BOOLEAN = 1;
    public static final int TYPE_INT = 2;
    public static final int TYPE_FLOAT = 3;
    public static final int TYPE_DOUBLE = 4;
    public static final int TYPE_LIST = 5;
    public static final int TYPE_MAP = 6;
    public static final int TYPE_CALENDAR = 7;

    /**
     * This function create an instance to a class object.
     */
    public static Object createInstanceClass(Class oClass) {
        Object object = null;
        try {
            // Classes without a public no-arg constructor, abstract classes and interfaces are
            // logged and give null.
            Constructor c = oClass.getConstructor();
            object = c.newInstance();
        } catch (Exception e) {
            ACML.e("Exception creating instance class: " + e.toString());
        }
        return object;
    }

    /**
     * This function create an instance of the class of an object.
     * Falls back to a copy constructor when there is no no-arg constructor.
     */
    public static Object createInstanceObject(Object object) {
        Class objectClass = object.getClass();
        Object obj = null;
        try {
            // Only a public constructor is found. The no-arg one is tried first, and the copy
            // constructor is used only if that fails. If both fail, the result is null.
            Constructor c = objectClass.getConstructor();
            obj = c.newInstance();
        } catch (Exception e1) {
            try {
                Constructor c = objectClass.getConstructor(objectClass);
                obj = c.newInstance(object);
            } catch (Exception e2) {
                ACML.e("Exception creating instance class: " + e2.toString());
            }
        }
        return obj;
    }

    /**
     * This function create an instance of a class but receiving the class name.
     */
    public static Object createInstanceClass(String name) {
        Class oClass = null;
        try {
            // Boxed numbers have no no-arg constructor, so these names give the value 0.
            if (name.equalsIgnoreCase("int")) {
                return Integer.valueOf(0);
            } else if (name.equalsIgnoreCase("float")) {
                return Float.valueOf(0);
            } else if (name.equalsIgnoreCase("double")) {
                return Double.valueOf(0);
            } else {
                // Class.forName needs a fully qualified name, such as "java.util.ArrayList".
                oClass = Class.forName(name);
            }
            return createInstanceClass(oClass);
        } catch (Exception e) {
            ACML.e("Exception getting class " + name + ": " + e.toString());
        }
        return null;
    }

    /**
     * This function create an instance to a class object but receiving the type of the class.
     */
    public static Object createInstanceClass(int type) {
        // A type code with no case, such as TYPE_STRING or TYPE_BOOLEAN, returns null.
        switch (type) {
            case TYPE_UNKNOWN:
                return createInstanceClass("java.lang.Object");
            case TYPE_INT:
                return createInstanceClass("int");
            case TYPE_FLOAT:
                return createInstanceClass("float");
            case TYPE_DOUBLE:
                return createInstanceClass("double");
            case TYPE_LIST:
                return createInstanceClass("java.util.ArrayList");
            case TYPE_MAP:
                return createInstanceClass("java.util.HashMap");
            case TYPE_CALENDAR:
                return createInstanceClass("java.util.GregorianCalendar");
        }
        return null;
    }

    /**
     * This function set a value to a var in an object.
     */
    public static void setValue(Object obj, String nameVar, int value) {
        // An unknown name is ignored silently. setInt also fills long, float and double fields by
        // widening; other field types throw and are logged.
        Field field = getField(obj.getClass(), nameVar);
        if (field != null) {
            field.setAccessible(true);
            try {
                field.setInt(obj, value);
            } catch (Exception e) {
                ACML.e("Exception setting value int: " + e.toString() + " obj: " + obj.getClass().getName() + " > " + nameVar);
                e.printStackTrace();
            }
        }
    }

    /**
     * This function set a value to a var in an object.
     */
    public static void setValue(Object obj, String nameVar, float value) {
        Field field = getField(obj.getClass(), nameVar);
        if (field != null) {
            field.setAccessible(true);
            try {
                // setFloat widens only to a double field; other field types throw and are logged.
                field.setFloat(obj, value);
            } catch (Exception e) {
                ACML.e("Exception setting value int: " + e.toString() + " obj: " + obj.getClass().getName() + " > " + nameVar);
                e.printStackTrace();
            }
        }
    }

    /**
     * This function set a value to a var in an object.
     */
    public static void setValue(Object obj, String nameVar, double value) {
        Field field = getField(obj.getClass(), nameVar);
        if (field != null) {
            field.setAccessible(true);
            try {
                field.setDouble(obj, value);
            } catch (Exception e) {
                ACML.e("Exception setting value int: " + e.toString() + " obj: " + obj.getClass().getName() + " > " + nameVar);
                e.printStackTrace();
            }
        }
    }

    /**
     * This function set a value to a var in an object.
     */
    public static void setValue(Object obj, String nameVar, Object value) {
        setValue(obj, nameVar, value, null);
    }

    public static void setValue(Object obj, String nameVar, Object value, String format) {
        // A null value is ignored, so this method never clears a field.
        if (value == null) {
            return;
        }
        Field field = getField(obj.getClass(), nameVar);
        if (field != null) {
            field.setAccessible(true);
            try {
                // Field.set only accepts a value of the field's type or one that unboxes and
                // widens to it. Anything else throws, and the conversion below is tried instead.
                field.set(obj, value);
            } catch (Exception e) {
                /**
                 * Direct assignment failed: convert the value to the var's type.
                 * Numbers are retried as strings, strings are parsed to the numeric type.
                 */
                int typeVar = getTypeField(obj, nameVar);
                int typeValue = getTypeObject(value);
                if (typeValue == TYPE_INT || typeValue == TYPE_FLOAT || typeValue == TYPE_DOUBLE) {
                    // A number that Field.set could not take is retried as its string form, and
                    // the recursive call then reaches the parse branches below. For example,
                    // Double 2.5 for a float field fails direct assignment, becomes "2.5", and is
                    // stored as 2.5f.
                    setValue(obj, nameVar, value.toString(), format);
                } else if (typeVar == TYPE_STRING && (typeValue == TYPE_INT || typeValue == TYPE_FLOAT || typeValue == TYPE_DOUBLE)) {
                    setValue(obj, nameVar, String.valueOf(value), format);
                } else if (typeVar == TYPE_INT && typeValue == TYPE_STRING) {
                    try {
                        setValue(obj, nameVar, Integer.parseInt((String) value));
                    } catch (Exception ex) {
                        ACML.d("Exception converting String TO int value: " + value.toString() + " obj: " + obj.getClass().getName() + " > " + nameVar);
                    }
                } else if (typeVar == TYPE_FLOAT && typeValue == TYPE_STRING) {
                    try {
                        // A decimal comma is accepted, so "3,5" parses to 3.5f.
                        value = ((String) value).replace(',', '.');
                        setValue(obj, nameVar, Float.parseFloat((String) value));
                    } catch (Exception ex) {
                        ACML.d("Exception converting String TO float value: " + value.toString() + " obj: " + obj.getClass().getName() + " > " + nameVar);
                    }
                } else if (typeVar == TYPE_DOUBLE && typeValue == TYPE_STRING) {
                    try {
                        value = ((String) value).replace(',', '.');
                        setValue(obj, nameVar, Double.parseDouble((String) value));
                    } catch (Exception ex) {
                        ACML.e("Exception converting String TO double value: " + value.toString() + " obj: " + obj.getClass().getName() + " > " + nameVar);
                    }
                } else if (typeVar == TYPE_CALENDAR) {
                    // The string is parsed with format in the default locale. On failure it is
                    // logged and the field is left unchanged.
                    setValueCalendar(field, obj, nameVar, value, format);
                } else {
                    ACML.e("Exception setting value: " + value.toString() + " obj: " + obj.getClass().getName() + " > " + nameVar);
                }
            }
        }
    }

    private static void setValueCalendar(Field field, Object obj, String nameVar, Object value, String format) {
        try {
            String sValue = String.valueOf(value);
            // The parsed date replaces the time of a fresh default-locale calendar.
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            calendar.setTime(sdf.parse(sValue));
            field.set(obj, calendar);
        } catch (Exception e) {
            ACML.e("Exception setting value calendar: " + value.toString() + " obj: " + obj.getClass().getName() + " > " + nameVar);
        }
    }

    /**
     * Parses the string form of the object back to its own type
     * (String, int, float or double). Any other type returns null.
     */
    public static Object getValueObject(Object obj, String type) {
        // A null obj is TYPE_UNKNOWN and yields null. A number that fails to parse also yields
        // null.
        int objType = getTypeObject(obj);
        String sObj = String.valueOf(obj);
        try {
            switch (objType) {
                case TYPE_STRING:
                    return sObj;
                case TYPE_INT:
                    return Integer.parseInt(sObj);
                case TYPE_FLOAT:
                    return Float.parseFloat(sObj);
                case TYPE_DOUBLE:
                    return Double.parseDouble(sObj);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * This function get a field from a class, matching the name ignoring case
     * and searching the superclasses too.
     */
    public static Field getField(Class classObject, String nameVar) {
        Field[] fields = classObject.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            // Names match ignoring case, so "userName" finds a field declared "USERNAME". The
            // first match in the most derived class wins over superclass fields.
            if (fields[i].getName().equalsIgnoreCase(nameVar)) {
                return fields[i];
            }
        }
        Class superclass = classObject.getSuperclass();
        // The recursion stops at Object or at an interface, whose superclass is null.
        if (superclass != null) {
            return getField(superclass, nameVar);
        }

        return null;
    }

    /**
     * This function get the type of a var from a instance.
     *
     * @param object instance.
     * @param nameVar the var name.
     */
    public static int getTypeField(Object object, String nameVar) {
        return getTypeField(object.getClass(), nameVar);
    }

    /**
     * This function get the type of a var from a class.
     */
    public static int getTypeField(Class classObject, String nameVar) {
        Field field = getField(classObject, nameVar);
        if (field != null) {
            // Final fields are still typed here, because finalUnknown is false.
            return getTypeField(field, false);
        }
        return TYPE_UNKNOWN;
    }

    public static int getTypeObject(Object object) {

        if (object == null) {
            return TYPE_UNKNOWN;
        }

        Class c = object.getClass();
        // Classes are compared exactly, so subclasses such as LinkedList, TreeMap or
        // GregorianCalendar report TYPE_UNKNOWN. Boolean values also report TYPE_UNKNOWN here.
        if (c.equals(List.class) || c.equals(ArrayList.class)) {
            return TYPE_LIST;
        }
        if (c.equals(Map.class) || c.equals(HashMap.class) || c.equals(LinkedHashMap.class)) {
            return TYPE_MAP;
        }
        if (c.equals(Calendar.class)) {
            return TYPE_CALENDAR;
        }
        if (c.equals(Integer.class)) {
            return TYPE_INT;
        }
        if (c.equals(Float.class)) {
            return TYPE_FLOAT;
        }
        if (c.equals(Double.class)) {
            return TYPE_DOUBLE;
        }
        if (c.equals(String.class)) {
            return TYPE_STRING;
        }
        return TYPE_UNKNOWN;
    }

    /**
     * This function get the type of a object from a instance and a name var.
     */
    public static int getTypeObjectVar(Object object, String nameVar) {
        Field field = getField(object.getClass(), nameVar);
        // A missing field gives TYPE_UNKNOWN.
        return getTypeField(field, true);
    }

    /**
     * This function get the type of a object from a class and a name var.
     */
    public static Class getTypeClass(Class classObject, String nameVar) {
        Field field = getField(classObject, nameVar);
        if (field != null) {
            // This is the declared type, not the runtime class of the value held.
            return field.getType();
        }
        return null;
    }

    /**
     * This function get the type of a field.
     *
     * @param finalUnknown   if true, final fields are reported as unknown.
     */
    public static int getTypeField(Field field, boolean finalUnknown) {

        if (field == null) {
            return TYPE_UNKNOWN;
        }
        Class<?> fClass = field.getType();

        Type type = field.getGenericType();
        if (type == null) {
            return TYPE_UNKNOWN;
        }
        String s = type.toString();
        if (finalUnknown && Modifier.isFinal(field.getModifiers())) {
            return TYPE_UNKNOWN;
        }

        // Primitive fields are matched by the generic type's text, which for a primitive is just
        // the keyword, such as "int". A boxed Integer field prints as "class java.lang.Integer"
        // and so reports TYPE_UNKNOWN.
        if (s.equalsIgnoreCase("boolean")) {
            return TYPE_BOOLEAN;
        }

        if (s.equalsIgnoreCase("int")) {
            return TYPE_INT;
        }

        if (s.equalsIgnoreCase("float")) {
            return TYPE_FLOAT;
        }

        if (s.equalsIgnoreCase("double")) {
            return TYPE_DOUBLE;
        }

        if (fClass == String.class) {
            return TYPE_STRING;
        }
        if (fClass == ArrayList.class || fClass == List.class) {
            return TYPE_LIST;
        }
        if (fClass == Calendar.class) {
            return TYPE_CALENDAR;
        }

        return TYPE_UNKNOWN;
    }

    /**
     * This function get an instance from a object type.
     */
    public static Object getObject(Object object, String nameVar) {
        Field field = getField(object.getClass(), nameVar);
        // The field must exist, or field.getType() throws NullPointerException.
        return createInstanceClass(field.getType());
    }

    /**
     * This function get a value from a object by the var name.
     */
    public static Object getValue(Object object, String nameVar) {
        Field field = getField(object.getClass(), nameVar);
        if (field == null) {
            return null;
        }
        // Private fields become readable. A failed read is logged and returns null, the same as a
        // field holding null.
        field.setAccessible(true);
        Object oInstance = null;
        try {
            oInstance = field.get(object);
        } catch (Exception e) {
            ACML.e("Exception getting value: " + nameVar + " from object: " + object.getClass().getName() + " >> " + e.toString());
        }
        return oInstance;
    }

    /**
     * Get a list of var names that have a defined type in the class.
     * This will returns: String, int, float, double and boolean.
     */
    public static List<String> getListVarsDefinedType(Class oClass) {
        List<String> vars = new ArrayList<String>();
        Field[] fields = oClass.getDeclaredFields();
        for (int i = 0; i < fields.length; i++) {
            // With finalUnknown true, final fields, constants included, are left out. Subclass
            // names come before superclass names, so a shadowed name can appear twice.
            int type = getTypeField(fields[i], true);
            if (type == TYPE_STRING || type == TYPE_INT || type == TYPE_FLOAT || type == TYPE_DOUBLE || type == TYPE_BOOLEAN) {
                vars.add(fields[i].getName());
            }
        }
        Class superclass = oClass.getSuperclass();
        if (superclass != null) {
            vars.addAll(getListVarsDefinedType(superclass));
        }
        return vars;
    }

    /**
     * This function clone an object without modify the source.
     */
    public static Object cloneObject(Object obj) {
        return cloneObject(obj, new IdentityHashMap<Object, Object>());
    }

    /**
     * clones holds the copy of each object already reached, so a back reference, such as a parent
     * pointer, points at that copy instead of being cloned again.
     */
    private static Object cloneObject(Object obj, Map<Object, Object> clones) {
        // Null, strings and boxed primitives are immutable, so the clone shares them.
        if (obj == null || obj instanceof String || obj instanceof Boolean || obj instanceof Character
                || obj instanceof Byte || obj instanceof Short || obj instanceof Integer || obj instanceof Long
                || obj instanceof Float || obj instanceof Double) {
            return obj;
        }
        if (clones.containsKey(obj)) {
            return clones.get(obj);
        }
        Class objClass = obj.getClass();
        Object objCloned = ReflectionUtils.createInstanceObject(obj);
        if (objCloned == null) {
            return null;
        }
        clones.put(obj, objCloned);

        do {
            Field[] fields = objClass.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                // Final fields keep whatever the clone's constructor gave them, and static fields
                // belong to the class, not to the copy.
                if (Modifier.isFinal(field.getModifiers()) || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                int type = ReflectionUtils.getTypeField(field, true);
                if (type == ReflectionUtils.TYPE_BOOLEAN ||
                    type == ReflectionUtils.TYPE_INT ||
                    type == ReflectionUtils.TYPE_FLOAT ||
                    type == ReflectionUtils.TYPE_DOUBLE ||
                    type == ReflectionUtils.TYPE_STRING) {
                    // Strings and boxed primitives are immutable, so the clone shares them.
                    // setValue looks the name up again ignoring case, so a field shadowed in a
                    // subclass writes the subclass field.
                    ReflectionUtils.setValue(objCloned, field.getName(), ReflectionUtils.getValue(obj, field.getName()));
                } else if (type == ReflectionUtils.TYPE_LIST) {
                    List<Object> listValues = (List<Object>) ReflectionUtils.getValue(obj, field.getName());
                    if (listValues != null) {
                        List<Object> listValuesCloned = (List<Object>) ReflectionUtils.createInstanceClass("java.util.ArrayList");
                        // Elements of simple types are shared, and every other element is cloned
                        // recursively into a new ArrayList.
                        for (Object value : listValues) {
                            int typeValue = ReflectionUtils.getTypeObject(value);
                            if (typeValue == ReflectionUtils.TYPE_BOOLEAN ||
                                    typeValue == ReflectionUtils.TYPE_INT ||
                                    typeValue == ReflectionUtils.TYPE_FLOAT ||
                                    typeValue == ReflectionUtils.TYPE_DOUBLE ||
                                    typeValue == ReflectionUtils.TYPE_STRING) {
                                listValuesCloned.add(value);
                            } else {
                                listValuesCloned.add(cloneObject(value, clones));
                            }
                        }
                        ReflectionUtils.setValue(objCloned, field.getName(), listValuesCloned);
                    }
                } else {
                    // A map gets a new map with its values cloned. Any other field, such as a
                    // calendar or nested object, is cloned deeply. If that clone is null, the field
                    // keeps the constructor default.
                    Object value = ReflectionUtils.getValue(obj, field.getName());
                    if (value instanceof Map) {
                        Map<Object, Object> mapCloned = new LinkedHashMap<Object, Object>();
                        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                            mapCloned.put(entry.getKey(), cloneObject(entry.getValue(), clones));
                        }
                        ReflectionUtils.setValue(objCloned, field.getName(), mapCloned);
                    } else if (value != null) {
                        Object valueCloned = cloneObject(value, clones);
                        if (valueCloned != null) {
                            ReflectionUtils.setValue(objCloned, field.getName(), valueCloned);
                        }
                    }
                }
            }
            // Walking up the superclasses copies inherited fields as well as declared ones.
            objClass = objClass.getSuperclass();
        } while (objClass != null);

        return objCloned;
    }
}
