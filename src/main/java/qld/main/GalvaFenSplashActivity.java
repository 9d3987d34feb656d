/*
 * Shows a splash sequence and requests permissions, then launches the activity class named in the
 * app meta-data. A latch with two counts joins the two tasks: the handler counts one down when the
 * health-advice screen has been shown, and the permission callback counts the other. The idle
 * handler picks the first screen and drives the handler through messages 1, 2 and 3. A background
 * thread blocks on the latch, so the main activity starts only after both the splash screens and
 * the permission flow have finished, whichever ends last.
 */
package qld.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.galvafen.sdk.common.permission.PermissionManager;
import com.galvafen.sdk.common.permission.RequestPermissionCallback;
import com.galvafen.sdk.common.utils.AndroidUiExecutorUtils;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.DeviceUtils2;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

import java.util.concurrent.CountDownLatch;

public class GalvaFenSplashActivity extends Activity implements
        ActivityCompat.OnRequestPermissionsResultCallback {
    private View mainView;
    private final String FLASH_SCREEN_IMAGE_NAME = "xy_splash_flash_screen",
            HEALTH_ADVICE_IMAGE_NAME = "xy_splash_health_advice",
            XY_GAME_MAIN_ACTIVITY_NAME = "XY_GAME_MAIN_ACTIVITY_NAME";

    private final int FLASH_SCREEN_TRANSITION = 1500,//启动画面显示
            HEALTH_ADVICE_TRANSITION = 1500,
            ANIMATION_DURATION = 300;

    /**
     * Needs exactly two countDown calls, one from handler message 3 and one from onRequestFinish,
     * before the waiting thread moves on.
     */
    CountDownLatch downLatch = new CountDownLatch(2);

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * activity. With the flash image the steps are 1 (fade out), then 300 ms later 2 (swap image,
     * fade in), then 1500 ms later 3. From the first image that is 1500 + 300 + 1500 = 3300 ms
     * before the latch is counted.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                startMainViewAlphaAnimation(1, 0);
                mHandler.sendEmptyMessageDelayed(2, ANIMATION_DURATION);
            } else if (msg.what == 2) {
                int content = GalvaFenResourceUtils.getDrawable(GalvaFenSplashActivity.this, HEALTH_ADVICE_IMAGE_NAME);
                mainView.setBackgroundResource(content);

                startMainViewAlphaAnimation(0, 1);
                mHandler.sendEmptyMessageDelayed(3, HEALTH_ADVICE_TRANSITION);
            } else if (msg.what == 3) {
                downLatch.countDown();
            }
        }
    };

    private View createView() {
        ViewGroup.LayoutParams vgLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View view = new View(this);
        view.setLayoutParams(vgLP);
        return view;
    }

    /**
     * Reads the class name from the meta-data key, loads it by reflection and finishes this
     * activity so Back does not return to the splash. Any failure, such as a missing key or an
     * unknown class, is logged and the process exits.
     */
    private void gotoMainActivity() {

        AndroidUiExecutorUtils.execute(new Runnable() {
            public void run() {
                try {
                    String className = DeviceUtils.App.getMetaData(GalvaFenSplashActivity.this.getApplicationContext(), XY_GAME_MAIN_ACTIVITY_NAME);
                    LogUtils.i("main activity name " + className);
                    Class clazz = Class.forName(className);
                    Intent intent = new Intent(GalvaFenSplashActivity.this, clazz);
                    GalvaFenSplashActivity.this.startActivity(intent);
                    finish();
                } catch (Exception e) {
                    LogUtils.e(e);
                    System.exit(0);
                }

            }
        });
    }

    /**
     * Returns false when the resource id cannot be loaded, for example when the lookup found no
     * image and getDrawable throws.
     */
    private boolean idUsable(int id) {
        try {
            Drawable drawable = getResources().getDrawable(id);
            return (drawable != null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void Log(String string) {
        String TAG = "galvafen_log";
        Log.d(TAG, string);
    }

    protected void hideBottomUIMenu() {
        //隐藏虚拟按键
        try {
            // API 12 to 18 only hides the navigation bar. On API 19 and later, fullscreen and
            // immersive-sticky are added, so the bars come back briefly on a swipe and then hide
            // again.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
                View v = this.getWindow().getDecorView();
                v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //for new api versions.
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        } catch (Exception captured) {
            captured.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animation ids turn off the window transition, so the splash appears without sliding
        // in.
        this.overridePendingTransition(0, 0);
        this.hideBottomUIMenu();

        mainView = createView();
        setContentView(mainView);

        // Runs once when the main queue first goes idle, after the view is laid out. Returning
        // false removes the handler so it does not fire again.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                // 启动画面图片不可用时，直接显示健康忠告
                int flashScreenImage = GalvaFenResourceUtils.getDrawable(GalvaFenSplashActivity.this, FLASH_SCREEN_IMAGE_NAME);
                if (idUsable(flashScreenImage)) {
                    mainView.setBackgroundResource(flashScreenImage);
                    mHandler.sendEmptyMessageDelayed(1, FLASH_SCREEN_TRANSITION);
                } else {
                    // With no usable flash image, the sequence goes straight to the health-advice
                    // step, and the latch count arrives 1500 ms later.
                    mHandler.sendEmptyMessage(2);
                }
                return false;
            }
        });

        new Thread(new Runnable() {

            public void run() {
                try {
                    // If interrupted, the thread still goes on to the main activity without
                    // waiting for the other count.
                    downLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                gotoMainActivity();
            }
        }).start();

        RequestPermissionCallback callback = new RequestPermissionCallback() {

            public void onRequestFinish() {
                downLatch.countDown();
                DeviceUtils2.init(GalvaFenSplashActivity.this);
            }
        };
        // The result comes back through onRequestPermissionsResult below, which hands it to the
        // manager. The callback then counts down the latch.
        PermissionManager.getInstance().requestWhole(this, callback);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request code is forwarded. The permission and grant arrays are ignored.
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode);
    }

    /**
     * 给view添加渐现/渐隐动画
     *
     * @param from 起始透明度
     * @param to   结束透明度
     */
    public void startMainViewAlphaAnimation(int from, int to) {
        AlphaAnimation aa = new AlphaAnimation(from, to);
        // Fill-after keeps the final alpha. After the fade to 0 the view stays invisible until the
        // next fade-in, and does not flash back at full opacity.
        aa.setFillAfter(true);
        aa.setDuration(ANIMATION_DURATION);
        this.mainView.startAnimation(aa);
    }
}
