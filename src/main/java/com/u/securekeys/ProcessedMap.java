/*
 * Builds a fixed table of five string pairs, each keyed by a 64-character hex string, and hands it
 * out through retrieve.
 */
package com.u.securekeys;

import java.util.HashMap;

final class ProcessedMap {

    /**
     * Each call returns a new raw HashMap, so a caller's changes never reach later calls, and
     * values need a cast to String.
     */
    public static final HashMap retrieve() {
        HashMap hashMap = new HashMap();
        // HashMap keeps no insertion order, and a repeated key would replace the earlier value.
        hashMap.put("a4cc6bc01a927e2a78fd3bec51e865ac0d85e4daab6f988d5d33d056e125b1c3", "6OCE+Y/Rdc//bGyERvLt9yYP/lK+kmzUUSRHek4KBUaqAlUbQ7yhCGihFP0QEBUZ");
        hashMap.put("9af211329b2fc82e5efe906062c730082819b23fe8394bc435e0b1bf0458eb54", "KrKPRoARhFAhO2ErxYKJzLLZ0KEIiuFHWzPLy94LdGM1N6ef7Z6L56CUkFKRwlhzjRjfHko4J00ca991JbxVXp1vMo8fu/xSmU3EnMMj4H9=");
        hashMap.put("4ffdc4bd5a57873d28da374c89854bcd1126dd0ac228c22a95efd312a3e501dd", "aZBG66PUBC8Wt4DDGJriyjcWKDCtkWUwl71Odc1vuCOvhaDhQ56HhRYTDpW32Gwo");
        hashMap.put("e95dbf55b0ecf6f17732bc00a40991553dbeed21d2c95cc90594ee1c9b8f4e05", "aZBV17XCNC5Gc1IMEJygvFKuiCkGRrLsfpLHJQiSZCQdZiNEHJhGDNRUDcCMy7V7");
        hashMap.put("5962fe2f7916c787d829a1fe714dcf99fb5229bffd39140931d99808c0e02f6c", "aZBL56OOZS7Gz5MVZPwohvwujezK1MPCODKFJ0YT/h69OhIW+gE3BMFDdr7Rzwu7");

        return hashMap;
    }
}
