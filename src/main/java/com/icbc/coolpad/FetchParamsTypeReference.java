/*
 * Carries the string-map type so that fastjson parses cardFetch parameters into a HashMap of
 * strings.
 */
package com.icbc.coolpad;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

class FetchParamsTypeReference extends TypeReference<HashMap<String, String>> {
    final CoolpadChromeClient chromeClient;

    FetchParamsTypeReference(CoolpadChromeClient coolpadChromeClient) {
        this.chromeClient = coolpadChromeClient;
    }
}
