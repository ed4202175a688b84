/*
 * fastjson TypeReference subclass that captures the type HashMap<String, String>, so parsing with
 * it yields a string-to-string map.
 */
package com.icbc.coolpad;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

class HashMapTypeRef extends TypeReference<HashMap<String, String>> {
    final MainActivity.AndroidInterface androidInterface;
    HashMapTypeRef(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }
}
