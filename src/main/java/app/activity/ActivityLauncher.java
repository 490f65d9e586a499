/*
 * Starts an activity through the system's hidden start-and-wait call, reached by reflection, and
 * reports how the launch went as a small map. launchPackage and launchUri build the Intent, either
 * the package's launch intent or a VIEW intent for a URI. They pass it, with the calling app's own
 * package name, to launchActivityAndWait. That method picks the service object and method
 * signature by SDK level: ActivityManagerNative's default instance up to API 28, and the
 * IActivityTaskManager singleton from 29 on, with a longer signature above 29. Each path copies
 * fields of the returned WaitResult into a HashMap, and a caught reflective failure yields null
 * instead.
 */
package app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import compat.reflect.util.ReflectionHelper;

public class ActivityLauncher {

    /**
     * Returns "totalTime" (long) and "result" (int), plus "launchState" (int) on API 29 and above.
     * It returns null after any of the five caught reflective exceptions, which are only printed;
     * any other exception propagates. packageName is passed as the calling package, not the
     * target; the target comes only from intent.
     */
    static public Map<String, Object> launchActivityAndWait(
            String packageName, Intent intent) {
        try {
            // These three framework classes are needed by every branch, for the signature lookups
            // and for reading the result; a missing one ends in the ClassNotFoundException branch
            // and null.
            Class<?> appThreadClass = Class.forName("android.app.IApplicationThread");
            Class<?> profilerInfoClass = Class.forName("android.app.ProfilerInfo");
            Class<?> waitResultClass = Class.forName("android.app.WaitResult");
            // Up to API 28 the start call is on IActivityManager; from 29 on it is on
            // IActivityTaskManager, so the two branches reach different service objects.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {  // 28
                Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
                Class<?> activityManagerInterface = Class.forName("android.app.IActivityManager");
                // getDefault
                Method method = activityManagerNativeClass.getDeclaredMethod("getDefault");
                method.setAccessible(true);
                // getDefault is static, so invoke takes null as the receiver; the result is the
                // activity manager object the start call is invoked on.
                Object am = method.invoke(null);
                Method startActivityAndWait = ReflectionHelper.findMethod(activityManagerInterface,"startActivityAndWait",
                        new Class<?>[]{appThreadClass, String.class, Intent.class, String.class,
                        IBinder.class, String.class, int.class, int.class,
                        profilerInfoClass, Bundle.class,
                        int.class});
                // The arguments follow the signature order. There is no caller thread, then the
                // calling package and the intent, with the intent's own MIME type as the resolved
                // type. Result target and result who are null, the two ints are 0, profiler info
                // and options are null, and the trailing int is 0. The returned object is a
                // WaitResult.
                Object r = startActivityAndWait.invoke(am, null, packageName, intent, intent.getType(), null, null, 0, 0, null, null, 0);
                Field totalTimeField = ReflectionHelper.findField(waitResultClass,"totalTime");
                Field resultField = ReflectionHelper.findField(waitResultClass,"result");
                // read data
                long totalTime = (long) totalTimeField.get(r);
                int result = (int) resultField.get(r);
                Map<String, Object> data = new HashMap<>();
                data.put("totalTime", totalTime);
                data.put("result", result);
                return data;
            } else {
                Class<?> amClass = Class.forName("android.app.IActivityTaskManager");
                Class<?> atmClass = Class.forName("android.app.ActivityTaskManager");
                Field activityTaskManagerSingletonField = atmClass.getDeclaredField("IActivityTaskManagerSingleton");
                activityTaskManagerSingletonField.setAccessible(true);
                // 拿到单例
                Object singleton = activityTaskManagerSingletonField.get("");

                // get
                Class<?> singletonClass = Class.forName("android.util.Singleton");
                Field singletonField = singletonClass.getDeclaredField("mInstance");
                singletonField.setAccessible(true);
                // 执行Singleton的get方法
                Method getMethod = singletonClass.getDeclaredMethod("get");
                getMethod.setAccessible(true);
                Object iActivityTaskManager = getMethod.invoke(singleton);
                Object r;
                // Above API 29 the method takes an extra String right after the calling package,
                // giving twelve parameters. API 29 itself uses the same eleven-parameter shape as
                // the older branch.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    Method startActivityAndWait = ReflectionHelper.findMethod(amClass,"startActivityAndWait",
                            new Class<?>[]{appThreadClass, String.class, String.class, Intent.class, String.class,
                            IBinder.class, String.class,
                            int.class, int.class, profilerInfoClass,
                            Bundle.class, int.class});

                    // The extra String is passed as null; every other argument matches the older
                    // call one for one.
                    r = startActivityAndWait.invoke(
                            iActivityTaskManager,
                            null,
                            packageName,
                            null,
                            intent,
                            intent.getType(),
                            null,
                            null,
                            0,
                            0,
                            null,
                            null,
                            0);
                } else {
                    Method startActivityAndWait = ReflectionHelper.findMethod(amClass,"startActivityAndWait",
                            new Class<?>[]{appThreadClass, String.class, Intent.class, String.class,
                            IBinder.class, String.class, int.class, int.class,
                            profilerInfoClass, Bundle.class,
                            int.class});

                    r = startActivityAndWait.invoke(
                            iActivityTaskManager,
                            null,
                            packageName,
                            intent,
                            intent.getType(),
                            null,
                            null,
                            0,
                            0,
                            null,
                            null,
                            0);
                }
                Field totalTimeField = ReflectionHelper.findField(waitResultClass,"totalTime");
                Field resultField = ReflectionHelper.findField(waitResultClass,"result");
                // launchState is read only on this branch, so callers see that key only on API 29
                // and above.
                Field launchStateField = ReflectionHelper.findField(waitResultClass,"launchState");
                // read data
                long totalTime = (long) totalTimeField.get(r);
                int result = (int) resultField.get(r);
                int launchState = (int) launchStateField.get(r);
                Map<String, Object> data = new HashMap<>();
                data.put("totalTime", totalTime);
                data.put("launchState", launchState);
                data.put("result", result);
                return data;
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception has been printed; both successful branches return
        // earlier.
        return null;
    }

    /**
     * Returns null for a null context, a null or empty package name, or a package with no launch
     * entry (getLaunchIntentForPackage gives null). Otherwise it returns launchActivityAndWait's
     * map, which may itself be null.
     */
    static public Map<String, Object> launchPackage(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        if (packageName == null || packageName.isEmpty()) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return null;
        }
        // The caller's own package, not packageName, is passed as the calling package.
        return launchActivityAndWait(context.getPackageName(), intent);
    }

    /**
     * Null context or null or empty uri returns null before the string is parsed.
     */
    static public Map<String, Object> launchUri(
            Context context,
            String uri
    ) {
        if (context == null) {
            return null;
        }
        if (uri == null || uri.isEmpty()) {
            return null;
        }

        Intent openUriIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri));
        int flags = openUriIntent.getFlags();
        // Clearing by mask keeps every other flag bit as it was.
        flags &= ~Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
        openUriIntent.setFlags(flags);

        // get start package name
        String startPackageName = context.getPackageName();

        // Launch
        return launchActivityAndWait(startPackageName, openUriIntent);
    }
}
