/*
 * Calls into a class that is looked up by name at run time, so this code compiles and runs without
 * that class on the classpath. getSharedInstance obtains an object through a static factory that
 * takes a Context. The read methods then call no-argument getters on that object by name, casting
 * to String where a string is expected. Every failure is caught: the getters log it and return
 * null, and the two logging bridges return false so callers can fall back.
 */
package app.analytics.device;

import android.content.Context;

import app.log.Logger;

import java.lang.reflect.Method;

public class ReflectionHelper {

    public static Object getSharedInstance(Context context) {

        try {
            Class<?> mixClass = Class.forName("e.z.a.a.a.z");
            Method method = mixClass.getMethod("sharedInstance", Context.class);
            // invoke ignores the receiver argument for a static method; the Class object is passed
            // only to fill that slot.
            Object instance = method.invoke(mixClass, context);
            return instance;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public static boolean logStackTrace(Exception e) {
        try {
            Class<?> clazz = Class.forName("e.z.a.a.a.u");
            Method method = clazz.getMethod("printStackTrace", Exception.class);
            // A missing class or method makes forName or getMethod throw, which reaches the empty
            // catch below and yields false without logging anything.
            if (method != null) {
                method.invoke(clazz, e);
                return true;
            }
        } catch (Exception ex) {
            /* do nothing */
        }
        return false;
    }

    public static boolean logInfo(String tag, String content) {
        try {
            Class<?> clazz = Class.forName("e.z.a.a.a.u");
            Method method = clazz.getMethod("i", String.class, String.class);
            if (method != null) {
                method.invoke(clazz, tag, content);
                return true;
            }
        } catch (Exception ex) {
            /* do nothing */
        }
        return false;
    }

    public static String readDistinctId(Object mixObj) {
        try {
            Method method = mixObj.getClass().getMethod("getDistinctId");
            return (String) method.invoke(mixObj);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public static String readDeviceId(Object mixObj) {
        try {
            Method method = mixObj.getClass().getMethod("getDeviceId");
            return (String) method.invoke(mixObj);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public static String readAppName(Object mixObj) {
        try {
            Method method = mixObj.getClass().getMethod("getmAppName");
            return (String) method.invoke(mixObj);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    public static Object readConfigOptions(Object mixObj) {
        try {
            Method method = mixObj.getClass().getMethod("getConfigOptions");
            return method.invoke(mixObj);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

}
