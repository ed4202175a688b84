/*
 * fastjson TypeReference subclass that fixes the target type to HashMap<String, String>, so
 * parsing yields string keys mapped to string values.
 */
package com.icbc.coolpad;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

class StringMapTypeRef extends TypeReference<HashMap<String, String>> {
    final MainActivity.AndroidInterface androidInterface;
    StringMapTypeRef(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }
}
