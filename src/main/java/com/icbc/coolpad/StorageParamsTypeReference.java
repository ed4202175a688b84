package com.icbc.coolpad;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

/**
 * Carries the string-map type so that fastjson parses cardStorage parameters into a HashMap of
 * strings.
 */
class StorageParamsTypeReference extends TypeReference<HashMap<String, String>> {
    final CoolpadChromeClient chromeClient;

    StorageParamsTypeReference(CoolpadChromeClient coolpadChromeClient) {
        this.chromeClient = coolpadChromeClient;
    }
}
