/*
 * Static registry that holds one shared instance of each ads service.
 * AdsModuleInitializer.initialize assigns every field, so until then each getter returns null, and
 * a later initialize call replaces the objects without any locking. Getters return the fields as
 * they are and create nothing.
 */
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

public final class ServiceLocator {

  public static SessionRepository sessionRepository;
  /**
   * Read during initialize itself, by HttpLogger and ResultCache, so it must be assigned before
   * they are built.
   */
  public static Logger logger;
  /**
   * No getter in this class returns it; it is read through the public field.
   */
  public static ApplicationContextHolder applicationContextHolder;
  public static DisplayDensity displayDensity;
  public static CarrierInfo carrierInfo;
  /**
   * The same instance is wrapped by requestWrapper, so the wrapper and direct callers share one
   * handler object.
   */
  public static AdRequestHandler adRequestHandler;
  public static SchedulerProvider schedulerProvider;
  public static ResultCache resultCache;
  /**
   * AdDataCache is built from this field directly rather than through getLogger; both give the
   * same object.
   */
  public static AdDataCache adDataCache;
  public static UuidProvider uuidProvider;
  /**
   * clickHandler has no getter and is read through the public field.
   */
  public static ClickHandler clickHandler;
  public static RequestWrapper requestWrapper;
  public static ViewFactory viewFactory;
  public static ViewabilityChecker viewabilityChecker;
  public static ErrorReporter errorReporter;
  public static LifecycleObserver lifecycleObserver;

  public static SessionRepository getSessionRepository() {
    return sessionRepository;
  }

  public static Logger getLogger() {
    return logger;
  }

  public static DisplayDensity getDisplayDensity() {
    return displayDensity;
  }

  public static CarrierInfo getCarrierInfo()  {
    return carrierInfo;
  }

  public static AdRequestHandler getAdRequestHandler() {
    return adRequestHandler;
  }

  public static SchedulerProvider getSchedulerProvider() {
    return schedulerProvider;
  }

  public static ResultCache getResultCache() {
    return resultCache;
  }

  public static AdDataCache getAdDataCache() {
    return adDataCache;
  }

  public static UuidProvider getUuidProvider() {
    return uuidProvider;
  }

  public static RequestWrapper getRequestWrapper() {
    return requestWrapper;
  }

  public static ViewFactory getViewFactory() {
    return viewFactory;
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
