package com.icbc.coolpad;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

/**
 * Carries the string-map type so that fastjson parses queryCardTradeDetail parameters into a
 * HashMap of strings.
 */
class QueryParamsTypeReference extends TypeReference<HashMap<String, String>> {
    final CoolpadChromeClient chromeClient;

    QueryParamsTypeReference(CoolpadChromeClient coolpadChromeClient) {
        this.chromeClient = coolpadChromeClient;
    }
}
