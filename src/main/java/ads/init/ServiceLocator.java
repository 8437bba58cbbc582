package ads.init;

import app.ads.cache.AdDataCache;
import app.ads.request.AdRequestHandler;
import app.ads.result.ResultCache;
import layout.LifecycleObserver;
import renderer.ErrorReporter;
import renderer.ViewabilityChecker;
import scheduling.SchedulerProvider;
import session.DisplayDensity;
import session.SessionRepository;
import wrapper.RequestWrapper;
import view.ViewFactory;
import device.ApplicationContextHolder;
import uuid.UuidProvider;
import connection.CarrierInfo;
import click.ClickHandler;
import logging.Logger;

/**
 * Static registry filled by AdsModuleInitializer.initialize. Every field is null until that runs,
 * and each later call replaces all of them.
 */
public final class ServiceLocator {

  public static SessionRepository sessionRepository;
  public static Logger logger;
  public static ApplicationContextHolder applicationContextHolder;
  public static DisplayDensity displayDensity;
  public static CarrierInfo timeProvider;
  public static AdRequestHandler adRequestManager;
  public static SchedulerProvider cacheManager;
  public static ResultCache requestHandler;
  public static AdDataCache configRepository;
  public static UuidProvider eventTracker;
  /**
   * sessionTracker has no getter and is read through the public field.
   */
  public static ClickHandler sessionTracker;
  public static RequestWrapper adLoaderFactory;
  public static ViewFactory userConsentStore;
  public static ViewabilityChecker viewabilityChecker;
  public static ErrorReporter errorReporter;
  public static LifecycleObserver lifecycleObserver;

  /**
   * Getters return the field as is, with no null check, so calls made before initialization get
   * null.
   */
  public static SessionRepository getSessionRepository() {
    return sessionRepository;
  }

  public static Logger getLogger() {
    return logger;
  }

  /**
   * Returns the DisplayDensity built from the display's density factor, for example 2.0 on a
   * screen with twice the baseline pixel density.
   */
  public static DisplayDensity getDisplayMetrics() {
    return displayDensity;
  }

  public static CarrierInfo getTimeProvider()  {
    return timeProvider;
  }

  public static AdRequestHandler getAdRequestManager() {
    return adRequestManager;
  }

  public static SchedulerProvider getCacheManager() {
    return cacheManager;
  }

  public static ResultCache getRequestHandler() {
    return requestHandler;
  }

  public static AdDataCache getConfigRepository() {
    return configRepository;
  }

  public static UuidProvider getEventTracker() {
    return eventTracker;
  }

  public static RequestWrapper getAdLoaderFactory() {
    return adLoaderFactory;
  }

  public static ViewFactory getUserConsentStore() {
    return userConsentStore;
  }

  public static ViewabilityChecker getViewabilityChecker() {
    return viewabilityChecker;
  }

  public static ErrorReporter getErrorReporter() {
    return errorReporter;
  }

  public static LifecycleObserver getLifecycleObserver() {
    return lifecycleObserver;
  }
}
