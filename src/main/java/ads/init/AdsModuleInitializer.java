/*
 * Configures the ads module in one initialize call. It merges optional consent and debug settings
 * into its own Settings, fills ServiceLocator's static fields with new service objects, then runs
 * three startup callables off the main thread. The merged stream reports back on the main thread.
 * Only when all three complete does it start the session, set initialized and pass a READY status
 * to the callback; the first failure ends the stream and passes NOT_READY with the exception
 * message instead. getInstance hands out the static instance field and throws while it is null.
 */
package ads.init;

import android.content.Context;

import androidx.annotation.Nullable;

import com.zalnelia.improvedigital.sdk.Settings;
import com.zalnelia.improvedigital.sdk.initialization.AdNetworkStatus;
import com.zalnelia.improvedigital.sdk.initialization.OnInitializationCompleted;

import app.ads.cache.AdDataCache;
import app.ads.request.AdRequestHandler;
import app.ads.request.ResponseParser;
import app.ads.result.ResultCache;
import layout.LifecycleObserver;
import network.HttpFetcher;
import network.HttpLogger;
import renderer.ErrorReporter;
import renderer.ViewabilityChecker;
import scheduling.SchedulerProvider;
import session.ConfigFetchTask;
import session.DisplayDensity;
import session.PrivacyInitTask;
import session.SessionLoadTask;
import session.SessionRepository;
import wrapper.RequestWrapper;
import view.ViewFactory;
import device.ApplicationContextHolder;
import uuid.UuidProvider;
import connection.CarrierInfo;
import click.ClickHandler;
import logging.Logger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public final class AdsModuleInitializer {
  @Nullable
  public static volatile AdsModuleInitializer instance;

  public static final Object LOCK = new Object();

  public Logger logger;

  /**
   * Last status handed to the callback; null until the startup stream first finishes or fails, and
   * replaced on each later initialize run.
   */
  public AdNetworkStatus networkStatus;

  /**
   * Initialize copies values into this object rather than keeping the caller's Settings, so later
   * changes to the caller's object are not picked up.
   */
  @NonNull
  public Settings settings = new Settings();

  /**
   * Becomes true only in onComplete, after the session has started; a failed run leaves it as it
   * was.
   */
  public boolean initialized;

  public AdsModuleInitializer(final Logger logger) {
    this.logger = logger;
  }

  @NonNull
  public static AdsModuleInitializer getInstance() {
    if (instance != null) {
      return instance;
    } else {
      throw new IllegalStateException(
          "Ads module was not initialized correctly. "
              + "Make sure you first call ZalneliaAds.initialize(...)"
              + " before using the instance."
      );
    }
  }

  public void initialize(
      @NonNull final Context context,
      @Nullable final Settings settings,
      @Nullable final OnInitializationCompleted callback
  ) {
    // A null settings argument keeps the defaults of the Settings created with this object; only
    // consent, the GDPR string and debug mode are copied.
    if (settings != null) {
      this.settings.setWithUserConsent(settings.isWithUserConsent());
      this.settings.setGdprConsentString(settings.getGdprConsentString());
      this.settings.setDebugModeEnabled(settings.isDebugModeEnabled());
    }

    // Order matters below: logger is assigned before HttpLogger and ResultCache read it through
    // ServiceLocator, and adRequestHandler before RequestWrapper wraps it, so reordering would
    // hand them null. Each call replaces every service with a new instance.
    ServiceLocator.sessionRepository = new SessionRepository();
    // ServiceLocator.logger is a new Logger, separate from the one passed to the constructor,
    // which the stream callbacks below use.
    ServiceLocator.logger = new Logger();
    // Only the application context is stored, so the holder never receives the passed Activity
    // itself.
    ServiceLocator.applicationContextHolder =
        new ApplicationContextHolder(context.getApplicationContext());
    ServiceLocator.displayDensity = new DisplayDensity(
      context.getResources().getDisplayMetrics().density
    );
    ServiceLocator.carrierInfo = new CarrierInfo();
    final HttpFetcher httpFetcher = new HttpFetcher();
    final HttpLogger httpLogger = new HttpLogger(ServiceLocator.getLogger());
    final ResponseParser responseParser = new ResponseParser();
    ServiceLocator.adRequestHandler =
        new AdRequestHandler(
          httpFetcher,
          responseParser,
          httpLogger
        );
    ServiceLocator.schedulerProvider = new SchedulerProvider();
    ServiceLocator.resultCache = new ResultCache(
        ServiceLocator.getLogger()
    );
    ServiceLocator.adDataCache = new AdDataCache(ServiceLocator.logger);
    ServiceLocator.uuidProvider = new UuidProvider();
    ServiceLocator.clickHandler = new ClickHandler();
    ServiceLocator.requestWrapper = new RequestWrapper(ServiceLocator.adRequestHandler);
    ServiceLocator.viewFactory = new ViewFactory();
    ServiceLocator.viewabilityChecker = new ViewabilityChecker();
    ServiceLocator.errorReporter = new ErrorReporter();

    ServiceLocator.lifecycleObserver = new LifecycleObserver();

    // Captured in a local so the callbacks use this run's repository even if a later initialize
    // call reassigns ServiceLocator.
    SessionRepository repository = ServiceLocator.getSessionRepository();

    // The emitted Strings are ignored in onNext; only the terminal event matters. subscribeOn
    // moves the callables to a thread from Schedulers.newThread(), and observeOn delivers onError
    // and onComplete on the main thread, so the callback runs there.
    Observable.merge(
        Observable.fromCallable(new SessionLoadTask(repository, context)),
        Observable.fromCallable(new ConfigFetchTask(repository, context)),
        Observable.fromCallable(new PrivacyInitTask(repository, context))
    ).subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new Observer<String>() {
              @Override
              public void onSubscribe(@NonNull Disposable d) {
              }

              @Override
              public void onNext(@NonNull String s) {
              }

              @Override
              public void onError(@NonNull Throwable e) {
                // Logged at level 1 with the message of the first callable that threw; after an
                // error the stream ends, so onComplete does not follow.
                logger.log("Improve Digital Ads Module"
                        + " Initialization failed :" + e.getMessage(),
                    1
                );

                networkStatus = new AdNetworkStatus("ImproveDigital",
                        e.getMessage(),
                        AdNetworkStatus.State.NOT_READY
                );

                if (callback != null) {
                  callback.onInitializationCompleted(networkStatus);
                }

                e.printStackTrace();
              }

              @Override
              public void onComplete() {
                // The session is set up on the main thread only after all three tasks completed,
                // and before initialized is set.
                repository.initialize(context);
                repository.startSession(context);
                initialized = true;
                logger.log("Improve Digital Ads Module Initialized", 1);
                // The READY status carries an empty message.
                networkStatus = new AdNetworkStatus(
                  "ImproveDigital",
                  "",
                  AdNetworkStatus.State.READY
                );

                if (callback != null) {
                  callback.onInitializationCompleted(networkStatus);
                }
              }
            }
        );
  }
}
