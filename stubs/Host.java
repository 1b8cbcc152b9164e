package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sun.net.httpserver.HttpServer;
import com.sun.run.pedometer.pedometer.Data;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The host stand-in: does what Android would do for the app, inside Robolectric. It starts ApiServer
 * on Data.baseApiUrl's port, launches the app from the manifest's launch intent, starts the
 * activities and services the app asks for, feeds the accelerometer, and prints what the screen
 * shows after each action. Actions come from -Dapp, separated by ';':
 * tap ID-or-TEXT, type ID TEXT, back, walk STRIDES, wait SECONDS, launch, offline.
 */
@RunWith(AppRunner.class)
public class Host {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LinkedList<ActivityController<? extends Activity>> stack = new LinkedList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ActivityController<? extends Activity> resumed;
    private Toast shownToast;
    private long sensorNanos;

    @Test
    public void start() throws Exception {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        HttpServer server = ApiServer.start(new URL(Data.baseApiUrl).getPort());
        try {
            act("launch");
            for (String action : System.getProperty("app", "").split(";")) {
                if (!action.isBlank()) {
                    System.out.println("> " + action.trim());
                    act(action.trim());
                }
            }
        } finally {
            server.stop(0);
        }
    }

    private void act(String action) throws Exception {
        String[] words = action.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "launch":
                startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                break;
            case "tap":
                find(rest).performClick();
                break;
            case "type":
                String[] idAndText = rest.split(" ", 2);
                ((EditText) find(idAndText[0])).setText(idAndText.length > 1 ? idAndText[1] : "");
                break;
            case "back":
                stack.getFirst().get().onBackPressed();
                break;
            case "walk":
                walk(Integer.parseInt(rest));
                break;
            case "wait":
                run(Integer.parseInt(rest) * 1000L);
                break;
            case "offline":
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
                break;
            default:
                System.out.println("unknown action: " + action);
                return;
        }
        run(3000);
        show();
    }

    /** Each stride lifts the acceleration's magnitude well above gravity and lets it fall back. */
    private void walk(int strides) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < 2 * strides; i++) {
            sensorNanos += 300_000_000L;
            float z = i % 2 == 0 ? 14f : 9.8f;
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {0f, 0f, z}).setTimestamp(sensorNanos).build());
        }
    }

    /** Lets the main looper and real time run together, hosting what the app starts meanwhile. */
    private void run(long millis) throws Exception {
        for (long passed = 0; passed < millis; passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                String name = intent.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    services.put(name, Robolectric.buildService(loadClass(name, Service.class), intent).create());
                }
                services.get(name).startCommand(0, 1);
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                startActivity(intent);
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                if (controller.get().isFinishing()) {
                    if (controller == resumed) {
                        controller.pause().stop();
                        resumed = null;
                    }
                    stack.remove(controller.destroy());
                }
            }
            if (!stack.isEmpty() && stack.getFirst() != resumed) {
                resumed = stack.getFirst();
                resumed.restart().resume();
            }
        }
    }

    private void startActivity(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("(system asked to show: " + intent + ")");
            return;
        }
        if (!stack.isEmpty()) {
            stack.getFirst().pause().stop();
        }
        resumed = Robolectric.buildActivity(loadClass(intent.getComponent().getClassName(), Activity.class), intent).setup();
        stack.addFirst(resumed);
    }

    private <T> Class<? extends T> loadClass(String name, Class<T> type) throws ClassNotFoundException {
        return Class.forName(name, true, getClass().getClassLoader()).asSubclass(type);
    }

    /** The visible roots, topmost first: a showing popup, a showing dialog, the top activity. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (!stack.isEmpty()) {
            roots.add(stack.getFirst().get().getWindow().getDecorView());
        }
        return roots;
    }

    private View find(String idOrText) {
        for (View root : roots()) {
            View found = find(root, idOrText);
            if (found != null) {
                return found;
            }
        }
        throw new IllegalArgumentException("nothing on the screen is called " + idOrText);
    }

    private View find(View view, String idOrText) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (idOrText.equals(idName(view))
                || view instanceof TextView && idOrText.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), idOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private String idName(View view) {
        return view.getId() > 0 ? app.getResources().getResourceEntryName(view.getId()) : null;
    }

    private void show() {
        if (stack.isEmpty()) {
            System.out.println("== the app is closed ==");
            return;
        }
        Activity top = stack.getFirst().get();
        System.out.println("== " + top.getClass().getSimpleName()
                + (top.getWindow().getAttributes().alpha < 1f ? " (dimmed)" : "") + " ==");
        for (View root : roots()) {
            print(root);
        }
        if (ShadowToast.getLatestToast() != shownToast) {
            shownToast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(view);
        String label = "  " + (id == null ? "" : id + ": ");
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            System.out.println(label + (view instanceof Button ? "[" + text + "]" : text));
        } else if (view instanceof WebView) {
            System.out.println("  web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof AdapterView) {
            for (int i = 0; i < ((AdapterView<?>) view).getCount(); i++) {
                System.out.println(label + ((AdapterView<?>) view).getItemAtPosition(i));
            }
        } else if (view instanceof ImageView) {
            System.out.println(label + "(image" + (((ImageView) view).getDrawable() == null ? ", empty)" : ")"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (id != null) {
            System.out.println(label + "(" + view.getClass().getSimpleName() + ")");
        }
    }
}
