package app.ads.response;

/**
 * Fields taken over from a given AdResponse
 */
public final class AdResponseInfo {

    /** Type of the ad response as reported in the JSON "type" field */
    public String type;

    /** The ad markup */
    public String adm;

    /** Image only, else null */
    public String clickUrl;

    /** The burl value, set for html and image responses, otherwise null */
    public String burl;

    /** Creative id */
    public String crid;

    /** Whether a VAST response asked for a video close button */
    public boolean videoCloseButton;


    /**
     * Only these six fields are copied. Size, price, currency and cid from AdResponse are not
     * carried over.
     */
    public AdResponseInfo(AdResponse info) {
        setType(info.getType());
        setClickUrl(info.getClickUrl());
        setAdm(info.getAdm());
        setBurl(info.getBurl());
        setCrid(info.getCrid());
        // This stays false unless a vast response contained the videoCloseButton field.
        setVideoCloseButton(info.isVideoCloseButton());
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public final void setAdm(String adm) {
        this.adm = adm;
    }

    public final void setBurl(String burl) {
        this.burl = burl;
    }

    public final void setCrid(String crid) {
        this.crid = crid;
    }


    public final void setVideoCloseButton(boolean videoCloseButton) {
        this.videoCloseButton = videoCloseButton;
    }
}
