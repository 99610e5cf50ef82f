/*
 * Drives several ad-network workers end to end inside an Activity that Robolectric hosts, and
 * prints every listener callback so that their order can be read from the output. The two
 * full-screen passes, first the interstitial slot and then the reward slot, each go through init,
 * preload, a wait until prepared, play, the video's end and a tap on CLOSE in the dialog. A native
 * worker and a rectangle worker are then preloaded, set as the Activity's content and clicked. The
 * server from AdTestSupport collects beacons throughout, and at the end they are printed and the
 * server is stopped.
 */
package example;

import static testsupport.AdTestSupport.button;
import static testsupport.AdTestSupport.dialog;
import static testsupport.AdTestSupport.endVideo;
import static testsupport.AdTestSupport.idle;
import static testsupport.AdTestSupport.idleUntil;
import static testsupport.AdTestSupport.params;
import static testsupport.AdTestSupport.settle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import adserver.AdServerStandIn;
import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkWorker;
import jp.tjkapp.adfurikunsdk.moviereward.AdNetworkWorker_6008;
import jp.tjkapp.adfurikunsdk.moviereward.MediatorCommon;
import jp.tjkapp.adfurikunsdk.moviereward.NativeAdWorker;
import jp.tjkapp.adfurikunsdk.moviereward.NativeAdWorker_6020;
import jp.tjkapp.adfurikunsdk.moviereward.RectangleWorker_AdMob;
import testsupport.AdTestSupport;

/**
 * The library's start, as an app and its mediator use it, with Robolectric as the host: each worker
 * is inited, preloaded, played (or set up) and closed or tapped, and every callback is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

    /** A listener that prints each callback it gets. */
    @SuppressWarnings("unchecked")
    private static <T> T printing(Class<T> type, String worker) {
        // The proxy implements every method of the interface by printing it and returning null. It
        // therefore only suits listener interfaces whose methods return void or an object type,
        // because a null returned for a primitive return type makes the proxy call throw.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // A call with no arguments arrives with a null args array, hence the check. A call
            // with arguments prints a line such as "6008 reward: methodName[arg1, arg2]".
            System.out.println(worker + ": " + method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        });
    }

    @Test
    public void run() throws Exception {
        AdServerStandIn server = AdTestSupport.server();
        System.out.println("ad server stand-in at " + server.url());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        for (String slot : new String[]{"interstitial", "reward"}) {
            String name = "6008 " + slot;
            AdNetworkWorker_6008 worker = new AdNetworkWorker_6008();
            // The boolean is true only on the interstitial pass, so one worker class is run in
            // both of its modes.
            worker.init(activity, params("app_id", "app-1", "slot_id", slot), slot.equals("interstitial"),
                    new MediatorCommon(0), printing(AdNetworkWorker.Listener.class, name));
            worker.preload();
            // play() is called only after the worker reports that it is prepared.
            idleUntil(worker::isPrepared);
            worker.play();
            idle();
            endVideo();
            // The CLOSE button is found by its label in the dialog's view tree and clicked, which
            // ends this slot's pass before the next one starts.
            button(dialog().getWindow().getDecorView(), "CLOSE").performClick();
            idle();
        }

        NativeAdWorker_6020 nativeWorker = new NativeAdWorker_6020();
        nativeWorker.init(activity, params("ad_unit_id", "unit-1"), printing(NativeAdWorker.Listener.class, "6020"));
        nativeWorker.preload();
        idleUntil(nativeWorker::isPrepared);
        // The native ad is set up at a size of 640 by 180 before it is shown.
        nativeWorker.setup(640, 180);
        // The native ad is tapped through its first child view, whereas the rectangle below is
        // tapped on its own view.
        showAndTap(activity, nativeWorker.getNativeAdView(), ((ViewGroup) nativeWorker.getNativeAdView()).getChildAt(0));

        RectangleWorker_AdMob rectangle = new RectangleWorker_AdMob("6016", "AdMob");
        rectangle.init(activity, params("ad_unit_id", "unit-1"), printing(NativeAdWorker.Listener.class, "AdMob rectangle"));
        rectangle.preload();
        idleUntil(rectangle::isPrepared);
        rectangle.play();
        showAndTap(activity, rectangle.getNativeAdView(), rectangle.getNativeAdView());

        // The short pause lets requests that are still in progress reach the server before its
        // beacon log is read.
        Thread.sleep(500);
        server.beacons().forEach(beacon -> System.out.println("beacon: " + beacon));
        server.stop();
    }

    /**
     * The view becomes the Activity's content and is settled before the click, so the tap lands on
     * a laid-out view. The ad argument may be the view itself or one of its children.
     */
    private static void showAndTap(Activity activity, View view, View ad) {
        activity.setContentView(view);
        settle();
        ad.performClick();
    }
}
