/*
 * Holds every known address of one domain in a single flat list, with a start and count per
 * carrier marking that carrier's slice. fromJson fills the list and slices from one config object.
 * The pick methods then choose from one slice or from the whole list using a caller-supplied
 * Random. containsIp checks the whole list regardless of carrier.
 */
package com.qihoo.gamecenter.sdk.common.http;

import com.qihoo.gamecenter.sdk.common.util.CommonLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class DomainHosts {
    /**
     * SP_COUNT is a count, not a carrier: its ordinal, 4, sets how many range slots exist, and
     * every other constant's ordinal indexes ranges.
     */
    public static enum Carrier {
        CHINA_UNICOM,

        CHINA_TELECOM,

        CHINA_MOBILE,

        OTHER,

        SP_COUNT,;

        private Carrier() { }
    }

    private String domain;

    /**
     * Addresses appended in u, t, m, o order, so each carrier's entries are contiguous.
     */
    private ArrayList ips = new ArrayList();
    private ArrayList ranges = new ArrayList();

    /**
     * -1 marks a slice never filled by fromJson; getRandomIpForCarrier treats it, like a zero
     * count, as no addresses.
     */
    private class SpRange {
        public int start = -1;
        public int count = -1;
    }

    public DomainHosts() {
        for (int i = 0; i < Carrier.SP_COUNT.ordinal(); i++) {
            ranges.add(new SpRange());
        }
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Uniform pick over all carriers. Example: 3 addresses and nextInt() = 7 give index 7 % 3 = 1.
     */
    public String getRandomIp(Random random) {
        CommonLogger.debug("DomainHosts", "get a random ip for domain " , domain);
        if (this.ips.size() <= 0) {
            CommonLogger.debug("DomainHosts", "no ip in " , domain);
            return null;
        }
        int idx = Math.abs(random.nextInt()) % this.ips.size();
        String ip = (String) this.ips.get(idx);
        CommonLogger.debug("DomainHosts", "get ip " , ip , " for domain " , domain);
        return ip;
    }

    public String getRandomIpForCarrier(Carrier sp, Random random) {
        CommonLogger.debug("DomainHosts", "get a random ip for domain ", domain, " sp ", sp.ordinal());
        SpRange sr = (SpRange) this.ranges.get(sp.ordinal());
        if ((null == sr) || (sr.start < 0) || (sr.count <= 0)) {
            CommonLogger.debug("DomainHosts", "no ip for domain ", domain, " and sp " , sp.ordinal());
            return null;
        }
        // A slice that reaches past the end of the list returns null instead of throwing.
        if ((sr.start >= this.ips.size()) || (sr.start + sr.count - 1 >= this.ips.size())) {
            CommonLogger.error("DomainHosts", "sp idx out of range for domain " , domain,
                    " sp " , sp.ordinal(),
                    " s " , sr.start,
                    " c " , sr.count,
                    " list size " , this.ips.size());
            return null;
        }
        // Example: slice start 1, count 2 and nextInt() = 5 give index 1 + 5 % 2 = 2.
        int idx = sr.start + Math.abs(random.nextInt()) % sr.count;
        String ip = (String) this.ips.get(idx);
        CommonLogger.debug("DomainHosts", "get ip " , ip , " for domain " , domain, " and sp " , sp.ordinal());
        return ip;
    }

    /**
     * Exact string match against all carriers' addresses.
     */
    public boolean containsIp(String ip) {
        return ips.contains(ip);
    }

    /**
     * Must run once on a fresh instance, since the u slice's count is taken as the whole list
     * size. A missing list adds nothing and gets count 0. Example: u:[A], t:[B], m:[], o:[C] give
     * ips [A,B,C] with u(0,1), t(1,1), m(2,0), o(2,1).
     */
    public void fromJson(JSONObject jobj) {
        try {
            JSONArray cuArr = jobj.optJSONArray("u");
            JSONArray ctArr = jobj.optJSONArray("t");
            JSONArray cmArr = jobj.optJSONArray("m");
            JSONArray coArr = jobj.optJSONArray("o");

            SpRange srcu = (SpRange) this.ranges.get(Carrier.CHINA_UNICOM.ordinal());
            SpRange srct = (SpRange) this.ranges.get(Carrier.CHINA_TELECOM.ordinal());
            SpRange srcm = (SpRange) this.ranges.get(Carrier.CHINA_MOBILE.ordinal());
            SpRange srco = (SpRange) this.ranges.get(Carrier.OTHER.ordinal());

            addIps(cuArr, this.ips);
            srcu.start = 0;
            srcu.count = this.ips.size();
            srct.start = this.ips.size();
            addIps(ctArr, this.ips);
            srct.count = (this.ips.size() - srct.start);
            srcm.start = this.ips.size();
            addIps(cmArr, this.ips);
            srcm.count = (this.ips.size() - srcm.start);
            srco.start = this.ips.size();
            addIps(coArr, this.ips);
            srco.count = (this.ips.size() - srco.start);
        } catch (Throwable e) {
            CommonLogger.error("DomainHosts", "fromJSON error!", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each element is appended as a string; if an error occurs partway, earlier elements stay and
     * fromJson counts them in the current slice.
     */
    private void addIps(JSONArray jarr, List list) {
        try {
            if ((null == jarr) || (null == list)) {
                return;
            }
            int len = jarr.length();
            if (len <= 0) {
                return;
            }
            for (int i = 0; i < len; i++) {
                list.add(jarr.getString(i));
            }
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
        }
    }
}
