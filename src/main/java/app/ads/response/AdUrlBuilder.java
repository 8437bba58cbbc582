package app.ads.response;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.zalnelia.improvedigital.sdk.Settings;
import com.zalnelia.improvedigital.sdk.banner.BannerAdSize;

import ads.init.AdsModuleInitializer;
import ads.init.ServiceLocator;

import app.ads.result.OrdinalMapper;
import connection.CarrierInfo;
import session.DisplayDensity;
import session.SessionRepository;

import network.AdRequestSource;

public final class AdUrlBuilder implements AdRequestSource {

    public SessionRepository appInfo;
    public Context context;
    public String placementId;
    public CarrierInfo carrierInfo;
    public int adType;
    public int formatIndex;
    public Settings settings;

    public final BannerAdSize adSize;
    public DisplayDensity displayDensity;

    /**
     * Creates a request using the shared display, device and carrier helpers.
     *
     * @param context     context used for sizes and connection details
     * @param placementId placement id, sent as the "p" parameter
     * @param adType      the type of ad; 4 marks a video request as rewarded
     * @param formatIndex selects the request URL: 2 for markup, 3 for VAST
     * @param adSize      banner size, may be null (1x1 is sent then)
     * @param settings    consent settings
     */
    public AdUrlBuilder(Context context,
                        String placementId,
                        int adType,
                        int formatIndex,
                        BannerAdSize adSize,
                        Settings settings) {
        // The three ServiceLocator results fill displayDensity, appInfo and carrierInfo, in that
        // order.
        this(
                context,
                placementId,
                adType,
                formatIndex,
                adSize,
                ServiceLocator.getDisplayDensity(),
                ServiceLocator.getSessionRepository(),
                ServiceLocator.getCarrierInfo(),
                settings
        );
    }

    /**
     * Creates a request with the given helpers.
     *
     * @param context     context used for sizes and connection details
     * @param placementId placement id, sent as the "p" parameter
     * @param adType      the type of ad; 4 marks a video request as rewarded
     * @param formatIndex selects the request URL: 2 for markup, 3 for VAST
     * @param adSize      banner size, may be null (1x1 is sent then)
     * @param displayDensity converts device pixels for the VAST request
     * @param appInfo     device and app details
     * @param carrierInfo carrier details
     * @param settings    consent settings
     */
    public AdUrlBuilder(Context context,
                        String placementId,
                        int adType,
                        int formatIndex,
                        BannerAdSize adSize,
                        DisplayDensity displayDensity,
                        SessionRepository appInfo,
                        CarrierInfo carrierInfo,
                        Settings settings) {
        this.context = context;
        this.adType = adType;
        this.formatIndex = formatIndex;
        this.placementId = placementId;
        this.displayDensity = displayDensity;
        this.appInfo = appInfo;
        this.carrierInfo = carrierInfo;
        this.settings = settings;
        this.adSize = adSize;
    }

    @Override
    public final String getUrl() {
        String url = placementId;

        // A null or empty placement returns an empty URL and no request is built.
        if (url == null || url.isEmpty()) {
            return "";
        }

        // formatIndex goes through toIndex: 2 becomes case 1 (markup) and 3 becomes case 2 (VAST).
        // Other values return an empty URL, except 0, which throws NullPointerException.
        switch (OrdinalMapper.toIndex(formatIndex)) {
            case 1:
                // A null adSize sends w=1 and h=1.
                return buildBaseUri("https://ads.exchange.example/adm")
                        .appendQueryParameter("w", String.valueOf(adSize != null ? adSize.getWidth(context) : 1))
                        .appendQueryParameter("h", String.valueOf(adSize != null ? adSize.getHeight(context) : 1))
                        .build().toString();
            case 2:
                // Here w and h are converted through displayDensity, while player_width and
                // player_height carry the raw device values.
                return buildBaseUri("https://ads.exchange.example/advast")
                        .appendQueryParameter("w", String.valueOf(displayDensity.toDp(appInfo.deviceWidth)))
                        .appendQueryParameter("h", String.valueOf(displayDensity.toDp(appInfo.deviceHeight)))
                        .appendQueryParameter("minduration", appInfo.minDuration)
                        .appendQueryParameter("maxduration", appInfo.maxDuration)
                        .appendQueryParameter("player_width", String.valueOf(appInfo.deviceWidth))
                        .appendQueryParameter("player_height", String.valueOf(appInfo.deviceHeight))
                        .appendQueryParameter("referrer", appInfo.referrer)
                        .appendQueryParameter("vast_version", appInfo.vastVersion)
                        .appendQueryParameter("video_format_type", appInfo.videoFormatType)
                        .appendQueryParameter("is_rewarded", String.valueOf(adType == 4 ? 1 : 0))
                        .build().toString();
            default:
                return "";
        }
    }

    /**
     * Adds the placement, device, connection and consent parameters shared by both request URLs.
     */
    public final Uri.Builder buildBaseUri(String url) {
        Uri.Builder builder = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("p", placementId)
                .appendQueryParameter("ifa", !AdsModuleInitializer.getInstance().settings.isCOPPACompliant() ? appInfo.advertisingId : "")
                .appendQueryParameter("bundle", appInfo.bundle)
                .appendQueryParameter("carrier", carrierInfo.getCarrier(context));

        // 100 = not connected, 101 = mobile, 102 = wifi
        int connectionType = 100;
        // Any failure leaves connectionType at 100, so the request goes out with conn_speed "none"
        // instead of failing. The inner catch covers the lookup of the network info; the outer
        // catch covers the checks on it.
        try {
            NetworkInfo activeNetworkInfo;
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    activeNetworkInfo = manager.getActiveNetworkInfo();
                } else {
                    activeNetworkInfo = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                activeNetworkInfo = null;
            }
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                int type = activeNetworkInfo.getType();
                // Any other connected type keeps 100.
                if (type == ConnectivityManager.TYPE_MOBILE) {
                    connectionType = 101;
                } else if (type == ConnectivityManager.TYPE_WIFI) {
                    connectionType = 102;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String connSpeed = "none";
        if (connectionType == 102) {
            connSpeed = "wifi";
        } else if (connectionType == 101) {
            // The network type is read only when the phone state permission check passes. Without
            // it, a mobile connection still reports "none".
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (ServiceLocator.applicationContextHolder.canReadPhoneState()) {
                    // The network types are grouped into edge, 3g and 4g. Any type not listed
                    // leaves "none".
                    switch (telephonyManager.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            connSpeed = "edge";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            connSpeed = "3g";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            connSpeed = "4g";
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // lmt and gdpr both send 1 when isWithUserConsent is true, else 0.
        Uri.Builder result = builder
                .appendQueryParameter("conn_speed", connSpeed)
                .appendQueryParameter("lmt", String.valueOf(settings.isWithUserConsent() ? 1 : 0))
                .appendQueryParameter("devicew", String.valueOf(appInfo.deviceWidth))
                .appendQueryParameter("deviceh", String.valueOf(appInfo.deviceHeight))
                .appendQueryParameter("density", appInfo.density)
                .appendQueryParameter("densityvalue", String.valueOf(appInfo.densityValue))
                .appendQueryParameter("os", appInfo.os)
                .appendQueryParameter("osv", appInfo.osVersion)
                .appendQueryParameter("make", appInfo.make)
                .appendQueryParameter("model", appInfo.model)
                .appendQueryParameter("devicetype", String.valueOf(appInfo.deviceType))
                .appendQueryParameter("gdpr", String.valueOf(settings.isWithUserConsent() ? 1 : 0));
        // gdpr_consent is sent only when consent is given.
        if (settings.isWithUserConsent()) {
            result.appendQueryParameter("gdpr_consent", settings.getGdprConsentString());
        }
        return result;
    }
}
