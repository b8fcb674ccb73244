package com.tencent.midas.oversea.business.payhub.garena;

import java.util.HashMap;

public class APPay {

    /**
     * "a=1&b=2" gives {a=1, b=2}. Values are kept as written (not URL-decoded); a pair without
     * '=' gives an empty value. Null or empty gives an empty map.
     */
    public static HashMap<String, String> url2Map(String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (url == null || url.isEmpty()) {
            return map;
        }
        for (String pair : url.split("&")) {
            if (pair.isEmpty()) continue;
            int index = pair.indexOf('=');
            if (index < 0) {
                map.put(pair, "");
            } else {
                map.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        return map;
    }
}
