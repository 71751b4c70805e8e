/*
 * Keeps an in-memory table of known addresses per domain, used to pick a direct IP for a URL and
 * to flag when system DNS returns an address outside that table. ensureHostsLoaded builds the
 * table lazily from an encrypted preference string, falling back to a built-in default JSON when
 * nothing usable is stored. refreshConfig starts a DomainHostConfigTask at most once per 24 hours.
 * Its callback encrypts and saves the new table and clears loadingHosts, so the next lookup
 * reloads from preferences. Public lookup methods are synchronized on the single shared instance,
 * which also holds the lazily seeded Random used by every pick.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.task.HttpAsyncTask;
import com.qihoo.gamecenter.sdk.common.util.Base64Codec;
import com.qihoo.gamecenter.sdk.common.util.CommonLogger;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.stat.QHStatDo;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class DomainHostManager {
    /**
     * Created once; the context from the first getInstance call is the one kept.
     */
    private static DomainHostManager instance = null;

    private Context appContext = null;
    /**
     * Maps a domain string to its DomainHosts; filled by loadHostsFromJson, entries are added or
     * replaced but never removed.
     */
    private HashMap hosts = new HashMap(); // 所有的域名ip信息列表
    /**
     * Holds "host_ip" keys in memory only, so each pair is reported at most once per process.
     */
    private HashSet reportedHijacks = new HashSet(); // 记录当前session已记录的劫持事件，防止重复发送
    /**
     * True once a load has been attempted; further loads are skipped until the refresh callback
     * resets it.
     */
    private boolean loadingHosts = false;

    private Random random = null;

    private DomainHostManager(Context context) {
        if (null != context) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * Later calls ignore their argument. A null first context leaves appContext null, and
     * resolveIp and isHijacked then return null or false.
     */
    public static synchronized DomainHostManager getInstance(Context context) {
        if (null == instance) {
            instance = new DomainHostManager(context);
        }
        return instance;
    }

    /**
     * 解析ip地址
     *
     * @param url 匹配的url，如http或https形式的path
     * @return 从内置表中查询是否存在，不存在则直接返回null，存在则随机返回一个已有的ip（考虑运营商）
     */
    public synchronized String resolveIp(String url) {
        // init
        initRandom();
        // Loading happens before the null-context check; after the first call it does nothing
        // until a refresh completes.
        ensureHostsLoaded();

        if(null == appContext) { // 没有上下文，直接返回null
            return null;
        }

        String host = extractHost(url);
        if (TextUtils.isEmpty(host)) { // 域名为空，解析不到ip，直接返回
            return null;
        }

        // Only domains present in the table are resolved; any other host returns null.
        if (!hosts.containsKey(host)) {
            return null;
        }

        DomainHosts hs = (DomainHosts) hosts.get(host);
        if (null == hs) {
            return null;
        }

        // 优先获取同运营商里面的ip信息，如果运营商ip信息获取不到，则随意获取
        String ip = null;
        // Carrier matching is tried only when getNetworkType does not return 1. Otherwise, or when
        // no carrier or carrier slice is found, any address of the domain is picked. Example:
        // u:[A], t:[B] with a carrier matching the t slice returns B; with no ready SIM it returns
        // A or B at random.
        if (1 != DisplayUtil.getNetworkType(appContext)) {
            DomainHosts.Carrier carrier = getCarrier();
            if (null != carrier) {
                ip = hs.getRandomIpForCarrier(carrier, random);
            }
        }

        if (TextUtils.isEmpty(ip)) {
            ip = hs.getRandomIp(random);
        }
        CommonLogger.debug("DomainHostManager" , "host ip is ", ip);
        return ip;
    }

    /**
     * 刷新配置信息
     *
     * 方便起见，始终从服务器拿配置，客户端只缓存最近一份拿到的配置。
     * 更新频率：
     * 每天更新一次
     */
    public synchronized void refreshConfig() {
        initRandom();
        // The timestamp lives in preferences, so the daily limit holds across process restarts.
        long lastUpdate = getLastUpdateTime();
        final long now = System.currentTimeMillis();

        // With no stored timestamp, a random one within the past 24 hours is written so first
        // fetches are spread over a day. Example: an interval of 3,600,000 ms puts lastUpdate one
        // hour back, so the fetch becomes due 23 hours later.
        if (lastUpdate <= 0) { // first update!
            CommonLogger.debug("DomainHostManager", "first update!");
            // set a ts in 24h range
            long interval = Math.abs(random.nextLong()) % 86400000L;
            CommonLogger.debug("DomainHostManager", "init ts interval: ", interval);
            lastUpdate = now - interval;
            CommonLogger.debug("DomainHostManager", "init ts: ", lastUpdate);
            setLastUpdateTime(lastUpdate);
        }

        // canRefresh gates only the network fetch; the first-run timestamp above is written even
        // when it returns false.
        if (!DisplayUtil.canRefresh(appContext)) {
            return;
        }

        CommonLogger.debug("DomainHostManager", "now: ", now, " last: ", lastUpdate);
        // expire?
        if (now - lastUpdate >= 86400000L) { // expired
            DomainHostConfigTask task = new DomainHostConfigTask(appContext, new HttpAsyncTask.ResultCallback() {
                @Override
                public void onComplete(int code, String msg, Object result) {
                    // A failed, missing or empty result keeps the previously stored table.
                    DomainHostConfigResult resp = (DomainHostConfigResult) result;
                    if (null != resp && resp.isSuccess()) {
                        String content = resp.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            // Only the encrypted preference is updated here; the in-memory map
                            // changes on the next load.
                            saveConfig(content);
                        }
                    }
                    // 设置时间戳
                    setLastUpdateTime(System.currentTimeMillis());
                    // The timestamp is written even after a failure, so a failed fetch waits
                    // another day. Clearing the flag makes the next resolveIp or isHijacked call
                    // reload the table from preferences.
                    loadingHosts = false;
                }
            });
            task.execute();
        }
    }

    /**
     * 检查是否存在劫持
     *
     * @param url 访问的url地址
     * @return 是否被劫持
     */
    public synchronized boolean isHijacked(String url) {
        initRandom();
        ensureHostsLoaded();

        if(null == appContext) { // 没有上下文，直接返回false
            return false;
        }

        String host = extractHost(url);
        if (TextUtils.isEmpty(host)) { // 域名为空，劫持不了
            return false;
        }

        if (!hosts.containsKey(host)) { // hosts 中没有此域名，直接返回false
            return false;
        }

        // System DNS lookup of the host; any answer outside every carrier slice of that domain
        // counts as hijacked.
        String ip = DisplayUtil.resolveDns(host);
        if (TextUtils.isEmpty(ip)) { // dns 解析不出来的， 不做处理
            return false;
        }

        DomainHosts hs = (DomainHosts) hosts.get(host);
        // containsIp checks all carriers' addresses, not just the device's carrier.
        if (hs.containsIp(ip)) {
            return false;
        }
        // 发送劫持事件
        if(shouldReport(host + "_" + ip)) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("domain_name", host);
            map.put("dns_ip", ip);
            QHStatDo.event("360sdk_common_domain_name_hijack", map);
        }
        return true;
    }

    /**
     * Returns null unless the SIM state is ready. The operator code is tried first and the
     * subscriber id second; each is compared as a whole string by parseCarrier. Any exception,
     * such as a missing permission, yields null.
     */
    private DomainHosts.Carrier getCarrier() {
        CommonLogger.debug("DomainHostManager", "get sp type...");
        try {
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            int simState = telephonyManager.getSimState();
            CommonLogger.debug("DomainHostManager", "simState=", simState);
            if (TelephonyManager.SIM_STATE_READY != simState) {
                CommonLogger.debug("DomainHostManager", "sim card not ready!");
                return null;
            }
            DomainHosts.Carrier carrier = parseCarrier(telephonyManager.getSimOperator());
            if (null != carrier) {
                return carrier;
            }

            carrier = parseCarrier(telephonyManager.getSubscriberId());
            return carrier;
        } catch (Throwable localThrowable) {
            localThrowable.printStackTrace();
            return null;
        }
    }

    /**
     * Maps a fixed set of operator-code strings to carrier constants; unknown, null or empty input
     * returns null, which sends resolveIp to the carrier-free pick.
     */
    private DomainHosts.Carrier parseCarrier(String sim) {
        if (TextUtils.isEmpty(sim)) {
            return null;
        }
        if ("46000".equals(sim) || "46002".equals(sim) || "46007".equals(sim)) {
            return DomainHosts.Carrier.CHINA_MOBILE;
        }
        if ("46001".equals(sim)) {
            return DomainHosts.Carrier.CHINA_UNICOM;
        }
        if ("46003".equals(sim)) {
            return DomainHosts.Carrier.CHINA_TELECOM;
        }
        return null;
    }

    /**
     * java.net.URL throws for a string without a known protocol, giving null; only the host is
     * returned, without port or path.
     */
    private String extractHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            URL urlObj = new URL(url);
            return urlObj.getHost();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    /**
     * Seeds once per instance. Up to the last six characters of the device id are parsed as an
     * integer and added to the time and identity hash. Example: an id ending in "123456" adds
     * 123456; one ending in letters fails to parse and adds 0.
     */
    private void initRandom() {
        if (null != random) {
            return;
        }
        CommonLogger.debug("DomainHostManager", "init r b");
        int seed = 0;
        try {
            String did = DisplayUtil.getDeviceId(appContext);
            int len = Math.min(did.length(), 6);
            seed = Integer.parseInt(did.substring(did.length() - len, did.length()));
        } catch (Exception ignored) {
        }
        // init seed
        random = new Random(System.currentTimeMillis() + System.identityHashCode(this) + seed);
        CommonLogger.debug("DomainHostManager", "init r e");
    }

    /**
     * The flag stays true even if the cached config fails to parse, so the table stays as it is
     * until the next refresh callback.
     */
    private void ensureHostsLoaded() {
        if (loadingHosts) {
            return;
        }
        loadingHosts = true;
        CommonLogger.debug("DomainHostManager", "load hosts b");
        JSONObject jsonObject = readCachedConfig();
        if (null != jsonObject) {
            loadHostsFromJson(jsonObject);
        }
        CommonLogger.debug("DomainHostManager", "load hosts e");
    }

    /**
     * Returns null when the string is not valid JSON; the caller then loads nothing.
     */
    private JSONObject readCachedConfig() {
        String config = getConfigString();
        JSONObject jo = null;
        try {
            jo = new JSONObject(config);
        } catch (Throwable localThrowable) {
            CommonLogger.error("DomainHostManager", "", localThrowable.getLocalizedMessage());
            localThrowable.printStackTrace();
        }
        return jo;
    }

    /**
     * A non-object value for any domain throws and ends the loop; domains already added stay in
     * the map.
     */
    private void loadHostsFromJson(JSONObject jo) {
        try {
            Iterator<String> i = jo.keys();
            while (i.hasNext()) {
                String domain = i.next();

                JSONObject jobj = jo.getJSONObject(domain);

                DomainHosts hs = new DomainHosts();
                hs.setDomain(domain);
                hs.fromJson(jobj);
                // 放进域名表里
                hosts.put(domain, hs);
            }
        } catch (Throwable e) {
            CommonLogger.error("DomainHostManager", "load json error!", e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * The stored value is decrypted first; if nothing is stored or decryption yields an empty
     * string, the built-in table below is used. It has the same u/t/m/o layout that
     * DomainHostConfigTask produces.
     */
    private String getConfigString() {
        String config = "";
        String pre_config = PreferenceUtil.getString(appContext, "host_cfg", "", "qihoo_hosts_cfg");
        CommonLogger.debug("DomainHostManager", "read from pre: ", pre_config);
        if (!TextUtils.isEmpty(pre_config)) {
            config = decryptConfig(pre_config, "fm~O0jNS");
            CommonLogger.debug("DomainHostManager", "decrypt cfg: ", config);
        }
        if (TextUtils.isEmpty(config)) {
            //默认配置
            config = "{\"alpha.example\":{\"u\":[\"203.0.113.1\"],\"t\":[\"203.0.113.2\"],\"o\":[\"203.0.113.2\"],\"m\":[]},\"bravo.example\":{\"u\":[\"203.0.113.3\"],\"t\":[\"203.0.113.4\"],\"o\":[],\"m\":[\"203.0.113.5\"]},\"charlie.example\":{\"u\":[\"203.0.113.6\"],\"t\":[\"203.0.113.7\"],\"o\":[],\"m\":[\"203.0.113.8\"]},\"delta.example\":{\"u\":[\"203.0.113.6\"],\"t\":[\"203.0.113.7\"],\"o\":[],\"m\":[\"203.0.113.8\"]},\"echo.example\":{\"u\":[\"203.0.113.9\"],\"t\":[\"203.0.113.10\"],\"o\":[],\"m\":[\"203.0.113.8\"]},\"foxtrot.example\":{\"u\":[],\"t\":[\"203.0.113.11\"],\"o\":[\"203.0.113.12\"],\"m\":[\"203.0.113.13\"]},\"golf.example\":{\"u\":[\"203.0.113.14\"],\"t\":[\"203.0.113.15\"],\"o\":[\"203.0.113.15\"],\"m\":[]},\"hotel.example\":{\"u\":[\"203.0.113.1\"],\"t\":[\"203.0.113.2\"],\"o\":[\"203.0.113.2\"],\"m\":[]}}";
        }
        CommonLogger.debug("DomainHostManager", "getConfigString: " , config);
        return config;
    }

    /**
     * Uses the same fixed key that getConfigString decrypts with; a failed encryption stores an
     * empty string, which later falls back to the default table.
     */
    private void saveConfig(String config) {
        String encrypted = encryptConfig(config, "fm~O0jNS");
        PreferenceUtil.putString(appContext, "host_cfg", encrypted, "qihoo_hosts_cfg");
    }

    private long getLastUpdateTime() {
        return PreferenceUtil.getLong(appContext, "host_cfg_update_ts", 0L, "qihoo_hosts_cfg");
    }

    private void setLastUpdateTime(long time) {
        PreferenceUtil.putLong(appContext, "host_cfg_update_ts", time, "qihoo_hosts_cfg");
    }

    /**
     * Adds the key on first sight and returns true; repeats and empty keys return false.
     */
    private boolean shouldReport(String key) {
        if(TextUtils.isEmpty(key)) {
            return false;
        }
        if(!reportedHijacks.contains(key)) {
            reportedHijacks.add(key);
            return true;
        }
        return false;
    }

    /**
     * Encodes the text with the default charset, DES-encrypts it, then Base64-encodes the result;
     * any failure gives an empty string.
     */
    private String encryptConfig(String strConfig, String strKey) {
        String config = "";
        try {
            byte[] bKey = strKey.getBytes();
            byte[] encryptConfig = desEncrypt(strConfig.getBytes(), bKey);
            byte[] base64Config = Base64Codec.encode(encryptConfig, 0);
            config = new String(base64Config);
        } catch (Throwable localThrowable) {
            CommonLogger.error("DomainHostManager", "", localThrowable);
        }
        return config;
    }

    /**
     * Inverse of encryptConfig; any failure, such as corrupt Base64 or a wrong key, gives an empty
     * string.
     */
    private String decryptConfig(String strBase64Config, String strKey) {
        String config = "";
        try {
            byte[] bEncrypt = Base64Codec.decode(strBase64Config.getBytes(), 0);

            byte[] key = strKey.getBytes();
            byte[] decrypted = desDecrypt(bEncrypt, key);
            config = new String(decrypted);
        } catch (Throwable localThrowable) {
            CommonLogger.error("DomainHostManager", "", localThrowable);
        }
        return config;
    }

    /**
     * The key bytes serve as both DES key and IV, so they must be exactly 8 bytes, and desDecrypt
     * must use the same ones; mode 1 is Cipher.ENCRYPT_MODE. Null or empty data, or any cipher
     * error, returns null.
     */
    private byte[] desEncrypt(byte[] data, byte[] key) {
        byte[] encryptedData = null;
        IvParameterSpec iv = null;
        SecretKeySpec keyspec = null;
        Cipher cipher = null;
        try {
            if ((data != null) && (data.length > 0)) {
                iv = new IvParameterSpec(key);
                keyspec = new SecretKeySpec(key, "DES");
                cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(1, keyspec, iv);
                encryptedData = cipher.doFinal(data);
            }
        } catch (Exception e) {
            CommonLogger.error("DomainHostManager", e);
        }
        return encryptedData;
    }


    /**
     * Mode 2 is Cipher.DECRYPT_MODE; a padding error from wrong key or data is caught and gives
     * null.
     */
    private byte[] desDecrypt(byte[] encrypted, byte[] key) {
        byte[] decrypted = null;
        Cipher cipher = null;

        SecretKeySpec keyspec = null;

        IvParameterSpec iv = null;
        try {
            if ((encrypted != null) && (encrypted.length > 0)) {
                iv = new IvParameterSpec(key);
                keyspec = new SecretKeySpec(key, "DES");
                cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
                cipher.init(2, keyspec, iv);
                decrypted = cipher.doFinal(encrypted);
            }
        } catch (Exception e) {
            CommonLogger.error("DomainHostManager", e);
        }
        return decrypted;
    }
}
