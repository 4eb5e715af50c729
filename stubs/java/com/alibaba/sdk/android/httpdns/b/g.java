// Stand-in for the missing half of the obfuscated Alibaba HTTPDNS library
// (com.alibaba.sdk.android.httpdns.b.g, not served by Maven Central): one resolved IP of a host record
// (com.alibaba.sdk.android.httpdns.b.e), which prints its entries back to back, so each delimits itself.
package com.alibaba.sdk.android.httpdns.b;

public class g {
    /** The resolved address. */
    public String ip;

    @Override
    public String toString() {
        return "[IpRecord] ip:" + ip + "|";
    }
}
