/*
 * Flutter host activity that also keeps a snapshot layer and a method channel to Dart. onCreate
 * sets up the app context, file logging and a crash handler before Flutter starts; setContentView
 * puts an ImageView behind the transparent Flutter view. When the Flutter UI stops being
 * displayed, the surface is copied into that ImageView. The copy is cleared 500 ms after the UI is
 * shown again unless a newer copy was made meanwhile, and copyCount links the two callbacks. The
 * static channel carries trim-memory and crash reports to Dart, and onNewIntent turns a
 * notification flag into an action_arg deep link.
 */
package com.norviza.ttchat;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.crash.CrashHandler;
import app.floatball.ui.util.AppLifecycleHelper;
import app.log.Logger;
import app.logging.adapter.XlogLogger;
import app.logging.core.LogConfig;
import app.loghelper.LogHelper;
import app.push.analytic.xm.ContextHolder;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.android.FlutterSurfaceView;
import io.flutter.embedding.android.TransparencyMode;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

public final class MainActivity extends FlutterActivity {
    public ImageView imageView;
    /**
     * Counts snapshot attempts; onFlutterUiDisplayed compares it later to decide whether its
     * delayed clear is still current.
     */
    public int copyCount = 0;
    public FrameLayout rootLayout;

    /**
     * Set in onFlutterSurfaceViewCreated; until then no snapshot is taken.
     */
    public FlutterSurfaceView surfaceView;

    public static final MethodChannel getChannel() {
        return channel;
    }

    /**
     * Replaced on each configureFlutterEngine call and null before the first one, so callers must
     * check for null, as onTrimMemory and reportCrash do.
     */
    public static MethodChannel channel;
    public static final Companion companion = new Companion();

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.norviza.ttchat");
    }

    @Override
    public void onCreate(Bundle bundle) {
        ContextHolder.setAppContext(getApplicationContext());
        AppLifecycleHelper.init(getApplication());
        // Setup runs only while LogHelper.logConfig is null, so a re-created activity whose log
        // config is already stored does not add another XlogLogger or wrap the crash handler a
        // second time.
        if (LogHelper.logConfig == null) {
            LogConfig logConfig = new LogConfig("ttchat", getExternalCacheDir() + "/logs", true);
            LogHelper.INSTANCE.setLogConfig(logConfig);
            Logger.writers.add(new XlogLogger(logConfig));
            // The new CrashHandler receives the previous default handler, so it wraps that handler
            // rather than discarding it.
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(getApplicationContext(), Thread.getDefaultUncaughtExceptionHandler()));
        }
        // Flutter's own onCreate runs only after logging and the crash handler are installed, so
        // failures during its setup are already covered.
        super.onCreate(bundle);
        Logger.INSTANCE.info("MainActivity", "onCreate: " + bundle);
    }

    @Override
    public void setContentView(View view) {
        // The image view is added before the Flutter view, so it sits behind it. It shows through
        // when the surface is transparent (see getTransparencyMode).
        imageView = new ImageView(getContext());
        // This local shadows the field, which is assigned only after super.setContentView has
        // returned.
        FrameLayout rootLayout = new FrameLayout(this);
        // The white background shows wherever both the snapshot and the transparent Flutter view
        // are clear.
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.addView(imageView);
        rootLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        super.setContentView(rootLayout);

        this.rootLayout = rootLayout;
    }

    /**
     * 500ms 后清除快照; 若期间又生成了新快照则保留
     */
    @Override
    public void onFlutterUiDisplayed() {
        super.onFlutterUiDisplayed();
        // A snapshot taken within the 500 ms wait raises copyCount and cancels the clear. For
        // example, 3 is captured here, onFlutterUiNoLongerDisplayed() makes it 4, and the image stays.
        int copyNumber = copyCount;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (copyNumber == MainActivity.this.copyCount) {
                ImageView imageView = MainActivity.this.imageView;
                if (imageView != null) {
                    imageView.setImageDrawable(null);
                }
            }
        }, 500);
    }

    /**
     * 将当前 surface 画面拷贝到 imageView 作为快照
     */
    @Override
    public void onFlutterUiNoLongerDisplayed() {
        super.onFlutterUiNoLongerDisplayed();
        ImageView snapshotView = this.imageView;
        if (snapshotView == null) return;
        FlutterSurfaceView flutterSurface = this.surfaceView;
        if (flutterSurface == null) return;
        // A zero width or height would make Bitmap.createBitmap throw, so a surface that has not
        // been laid out is skipped and copyCount stays unchanged.
        if (flutterSurface.getWidth() > 0 && flutterSurface.getHeight() > 0) {
            // This is incremented before the copy, so a pending clear from onFlutterUiDisplayed() is skipped even if
            // the copy then fails.
            copyCount++;

            // The bitmap matches the surface's full size. For example, a 1080 by 2400 surface at 4
            // bytes per ARGB_8888 pixel takes about 10.4 MB.
            Bitmap bitmap = Bitmap.createBitmap(flutterSurface.getWidth(), flutterSurface.getHeight(), Bitmap.Config.ARGB_8888);
            try {
                // PixelCopy fills the bitmap asynchronously on the main looper; the image view takes it
                // only once the copy has succeeded.
                PixelCopy.request(flutterSurface, bitmap, (copyResult) -> {
                    if (copyResult == PixelCopy.SUCCESS) {
                        snapshotView.setImageBitmap(bitmap);
                    }
                }, new Handler(Looper.getMainLooper()));
            } catch (IllegalArgumentException ignored) {

            }
        }
    }

    @Override
    public void onFlutterSurfaceViewCreated(FlutterSurfaceView flutterSurfaceView) {
        super.onFlutterSurfaceViewCreated(flutterSurfaceView);
        surfaceView = flutterSurfaceView;
    }

    @Override
    public TransparencyMode getTransparencyMode() {
        return TransparencyMode.transparent;
    }

    @Override
    public void onDestroy() {
        Logger.INSTANCE.info("MainActivity", "onDestroy");
        try {
            // The file name and the flutter. key prefix match the store of Flutter's
            // shared_preferences plugin, where Dart code sees this key as onDestroyDateTime.
            SharedPreferences prefs = getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong("flutter.onDestroyDateTime", System.currentTimeMillis());
            // commit writes synchronously, so the timestamp is stored before super.onDestroy runs;
            // its boolean result is not checked.
            edit.commit();
            Logger.INSTANCE.info("MainActivity", "onDestroy commit");
        } catch (Exception e) {
            Logger.INSTANCE.error("MainActivity", "onDestroy error = " + e);
        }
        super.onDestroy();
    }

    @Override //更具action跳转页面的参数
    public void onNewIntent(Intent intent) {
        // A missing flag reads as 0 and, like any value outside 1 to 5, leaves the intent as it
        // was delivered.
        int actionArgFlag = intent.getIntExtra("action_arg_flag", 0);
        switch (actionArgFlag) {
            case 1:
                //加速器
                intent.putExtra("action_arg", "ttchat://main?tab=entertainment&from_notice_bar=SHOW_GAME_BOOSTER");
                break;
            case 2:
                //我的宝箱
                intent.putExtra("action_arg", "ttchat://main?tab=me&me_treasure_box");
                break;
            case 3:
                //打开好友在线列表
                intent.putExtra("action_arg", "ttchat://main?tab=entertainment&from_notice_bar=SHOW_ONLINE_FRIENDS");

                break;
            case 4:
                //消息页
                intent.putExtra("action_arg", "ttchat://main?tab=message");
                break;
            case 5:
                intent.putExtra("action_arg", "ttchat://mySettingOther?from=0");
                break;
            default:
                break;

        }
        // action_arg is set before super so the page routing sees it; setIntent lets later getIntent calls see it too.
        setIntent(intent);
        super.onNewIntent(intent);
        Logger.INSTANCE.info("MainActivity", "onNewIntent: " + intent.getAction() + ", " + intent.getData() + ", extras -> " + intent.getExtras());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The static field is read once into a local, so the null check and the call use the same
        // channel.
        MethodChannel methodChannel = channel;
        if (methodChannel != null) {
            // The memory level goes to Dart as a plain int argument.
            methodChannel.invokeMethod("onTrimMemory", level);
        }
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Can be called from anywhere through MainActivity.companion, and it does nothing until a
         * Flutter engine has been configured. Flutter expects invokeMethod to be called on the
         * main thread.
         */
        public final void reportCrash(String message, Object cause) {
            MethodChannel channel = MainActivity.getChannel();
            if (channel != null) {
                // The cause goes into the map unchanged, so it must be a value the channel's
                // standard codec can encode, such as a String.
                channel.invokeMethod("onCrash", MapsKt.mapOf(TuplesKt.to("message", message), TuplesKt.to("cause", cause)));
            }
        }
    }

}
