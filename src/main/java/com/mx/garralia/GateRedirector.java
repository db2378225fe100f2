/*
 * Rewrites URLs whose host appears in a fixed rule table: depending on the rule, the URL is
 * wrapped in a gate template, prefixed with a proxy address, or replaced by a fixed URL. All other
 * URLs pass through unchanged. The constructor builds the table and reads the template from
 * preferences. In rewriteUrl, isRedirectHost must run before the rule lookup, because it stores
 * the parsed host in the shared host field.
 */
package com.mx.garralia;

import com.mx.garralia.preferences.BrowserPreferences;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class GateRedirector {
    private static GateRedirector instance;
    private static final String TAG = GateRedirector.class.getSimpleName();
    private static final String NO_REPLACEMENT = null;
    /**
     * Template text before the first '?', used to spot URLs already routed through the gate.
     */
    private static String gatePrefix;
    private static String gateTemplate;
    private final boolean enabled = true;
    private String host;
    private Map rules;

    public static GateRedirector getInstance() {
        if (instance == null) {
            synchronized (GateRedirector.class) {
                if (instance == null) {
                    instance = new GateRedirector();
                }
            }
        }
        return instance;
    }

    /**
     * The host is lowercased and trimmed before the lookup, so "M.Example.com" matches a rule for
     * "m.example.com". A malformed URL is logged and counts as no match.
     */
    private boolean isRedirectHost(String url) {
        boolean flag = false;

        try {
            host = (new URL(url)).getHost().toLowerCase().trim();
            flag = rules.containsKey(host);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return flag;
    }

    public final String rewriteUrl(String url) {
        String s = null;
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("original url = ").append(url).append("; ");

        // Skipping URLs that already start with the gate prefix keeps a rewritten URL from being
        // wrapped a second time.
        boolean needEncoding = !url.startsWith(gatePrefix) && isRedirectHost(url);
        if (needEncoding) {
            String replacement = (String) rules.get(host);
            if (NO_REPLACEMENT == replacement) {
                StringBuilder logBuilder1 = new StringBuilder();
                logBuilder1.append("original url = ").append(url)
                        .append("; and start to encoding by baidu gate");
                // Every "%target%" in the template is replaced with the whole original URL.
                s = gateTemplate.replaceAll("%target%", url).trim();
            } else if (replacement.equals("_")) {
                s = "http://w2w.spforum.net/?".concat(url);
            } else {
                s = replacement;
            }
        } else {
            s = url;
        }

        return s;
    }

    private GateRedirector() {
        // null: route through the gate, "_": route through the proxy, else: fixed replacement URL
        HashMap hashmap = new HashMap();
        hashmap.put("m.cnbeta.com", NO_REPLACEMENT);
        hashmap.put("m.ttshu.com", NO_REPLACEMENT);
        hashmap.put("skybl.cn", NO_REPLACEMENT);
        hashmap.put("wap.hjsm.net", NO_REPLACEMENT);
        hashmap.put("wap.laifu.org", NO_REPLACEMENT);
        hashmap.put("wap.txdzs.com", NO_REPLACEMENT);
        hashmap.put("wap.yuncheng.com", NO_REPLACEMENT);
        hashmap.put("wap.sina.com.cn", NO_REPLACEMENT);
        hashmap.put("wap.chinaren.com", NO_REPLACEMENT);
        hashmap.put("wap.zhulang.com", "_");
        hashmap.put("wap.cpdyj.com", "http://m.cpdyj.com/");
        hashmap.put("wap.dili360.com", "http://m.dili360.com/");
        hashmap.put("wap.tianya.cn", "http://m.tianya.cn/");
        rules = hashmap;
        gateTemplate =
                BrowserPreferences.getInstance().getString("gate",
                        "http://gate.baidu.com/tc?from=1090q&src=%target%");
        gatePrefix = gateTemplate.substring(0, gateTemplate.indexOf("?"));
    }
}
