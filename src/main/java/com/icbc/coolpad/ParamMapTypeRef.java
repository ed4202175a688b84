/*
 * fastjson TypeReference subclass that carries the generic type HashMap<String, String>, so parsed
 * JSON comes back as a string-to-string map.
 */
package com.icbc.coolpad;

import com.alibaba.fastjson.TypeReference;

import java.util.HashMap;

class ParamMapTypeRef extends TypeReference<HashMap<String, String>> {
    final MainActivity.AndroidInterface androidInterface;
    ParamMapTypeRef(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }
}
