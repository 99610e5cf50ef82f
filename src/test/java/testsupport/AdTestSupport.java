/*
 * Helpers the tests share: a lazily started local ad server whose URL goes into a system property,
 * and waits that drive Robolectric's main looper either until a condition holds or through a fixed
 * span of its clock. There are also builders for params bundles and depth-first view searches.
 * load and endVideo build on these, setting a RecordingFiveAdListener before loading and finding
 * the video in the latest dialog. The server is static, so every test in the JVM reuses it.
 */
package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.elvovia.ad.AdController;
import com.elvovia.ad.FiveAd;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import adserver.AdServerStandIn;

/** Shared by the tests: one ad server stand-in per run, main-looper waits and view look-ups. */
public final class AdTestSupport {
    /**
     * Created on the first server() call and never stopped here, so the URL stays valid for the
     * whole run.
     */
    private static AdServerStandIn server;

    private AdTestSupport() {
    }

    /** The stand-in, started once and set as the SDK's ad server before FiveAd is initialized. */
    public static synchronized AdServerStandIn server() throws IOException {
        // Being synchronized, together with the null check, keeps this to one server and one
        // property write even when several tests call it.
        if (server == null) {
            server = AdServerStandIn.start();
            System.setProperty(FiveAd.AD_SERVER_URL_PROPERTY, server.url());
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        // 500 rounds of idle plus a 10 ms sleep bound the wait at about five seconds of wall time.
        // The sleep lets work on other threads, such as HTTP replies, post back to the looper.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait goes on; the loop still ends after
                // 500 rounds.
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached");
    }

    /** Loads the ad with a recording listener and waits for the answer. */
    public static RecordingFiveAdListener load(AdController ad) {
        RecordingFiveAdListener listener = new RecordingFiveAdListener();
        // The listener is set before loadAdAsync so no early callback is missed, and the wait ends
        // on the first event, whether load or error.
        ad.setListener(listener);
        ad.loadAdAsync();
        idleUntil(() -> !listener.events.isEmpty());
        return listener;
    }

    /** A params Bundle, as the mediator hands it to a worker. */
    public static Bundle params(String... keysAndValues) {
        Bundle bundle = new Bundle();
        // Values are read in pairs, so an odd count throws on the last key. A repeated key keeps
        // its last value, and no arguments give an empty bundle.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    /** Runs the main looper through half a second of its clock, so layout and delayed checks run. */
    public static void settle() {
        // Unlike idle, idleFor moves the looper clock forward, so posts delayed up to 500 ms also
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The first view of the type under the root, depth first, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        // type.cast passes null through, so no match gives null.
        return type.cast(find(root, type::isInstance));
    }

    /** The button with the label under the root, or null. */
    public static Button button(View root, String label) {
        return (Button) find(root, view -> view instanceof Button && label.contentEquals(((Button) view).getText()));
    }

    private static View find(View root, Predicate<View> wanted) {
        // The root is tested before its children (pre-order), and only ViewGroups are descended
        // into.
        if (wanted.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Ends the video of the shown ad the way the host's player does. */
    public static void endVideo() {
        // This needs a dialog on screen holding a VideoView. The completion callback is invoked
        // with a null player, then the looper is idled so its effects land.
        VideoView video = find(dialog().getWindow().getDecorView(), VideoView.class);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        idle();
    }
}
