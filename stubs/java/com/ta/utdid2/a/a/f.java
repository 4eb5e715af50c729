// Stand-in for the missing half of the obfuscated UTDID library (com.ta.utdid2.a.a.f, not served by
// Maven Central): the string check com.ta.utdid2.b.a.a uses to reject keys.
package com.ta.utdid2.a.a;

public class f {
    /** True when the string is null or empty. */
    public static boolean a(String str) {
        return str == null || str.length() == 0;
    }
}
