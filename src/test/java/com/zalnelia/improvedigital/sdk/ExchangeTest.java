package com.zalnelia.improvedigital.sdk;

import android.app.Activity;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import exchange.AdExchangeServer;

/**
 * Starts the exchange stand-in and the SDK in an app's activity before each test, and stops the
 * stand-in after it. Picasso's provider is made as Android would make it from the manifest.
 */
public abstract class ExchangeTest {
    protected AdExchangeServer exchange;
    protected Activity activity;

    @Before
    public void startExchangeAndSdk() throws Exception {
        exchange = AdExchangeServer.start();
        // Set up before the activity and the SDK start, just as Android creates it before any app
        // code runs.
        Robolectric.setupContentProvider(PicassoProvider.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Passes null settings; the call waits until a status arrives but does not check that it
        // is READY.
        TestSupport.initialize(activity, null);
    }

    @After
    public void stopExchange() {
        exchange.stop();
    }
}
