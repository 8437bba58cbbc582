package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;
import com.zalnelia.improvedigital.sdk.fullscreenad.AdsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import exchange.AdExchangeServer;

/**
 * Runs the example screen under Robolectric against the ad exchange stand-in, doing only the
 * host's part: it starts the stand-in, builds the screen, runs the main looper until the
 * callbacks have come, and launches the ad screen that the SDK started.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        AdExchangeServer exchange = AdExchangeServer.start();
        try {
            // On a device Android creates Picasso's content provider from its manifest.
            Robolectric.setupContentProvider(PicassoProvider.class);
            ExampleActivity screen = Robolectric.buildActivity(ExampleActivity.class).setup().get();

            // The interstitial shows itself on load, which starts AdsActivity; this waits for that
            // intent.
            runMainLooperUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
            // getNextStartedActivity removes the intent that peek only looked at.
            Intent adScreen = shadowOf(screen).getNextStartedActivity();
            Robolectric.buildActivity(AdsActivity.class, adScreen).setup();

            List<String> expected = List.of("banner onAdDisplayed", "interstitial onAdDisplayed",
                    "rewarded video onAdLoaded");
            // containsAll ignores order and extra entries, such as the onAdLoaded lines.
            runMainLooperUntil(() -> screen.callbacks.containsAll(expected));
        } finally {
            exchange.stop();
        }
    }

    /**
     * Fails after 20 seconds of real time. Each pass advances the main looper's clock by 5 ms and
     * runs whatever is due, then sleeps 5 ms of real time so background threads can post their
     * results.
     */
    private static void runMainLooperUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the callbacks did not come");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
    }
}
