package com.alibaba.sdk.android.httpdns.b;

import java.util.ArrayList;

/**
 * Holds one host resolution record: id, host, provider, time, two lists of g entries, and two
 * strings shown as extra and cacheKey, with toString giving a one-line text form.
 */
public class e {
    /**
     * 域名解析结果id
     */
    public long id;

    /**
     * 解析结果主域名
     */
    public String host;

    /**
     * 解析结果服务提供商
     */
    public String m;

    /**
     * 解析结果时间
     */
    public String n;

    /**
     * 解析ip结果
     */
    public ArrayList<g> a_4;

    /**
     * 解析ipv6结果
     */
    public ArrayList<g> b_4;

    /**
     * 扩展字段
     */
    public String a;

    /**
     * 存储key
     */
    public String b;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("[HostRecord]")
                .append(" id:").append(id)
                .append("|host:").append(host)
                .append("|sp:").append(m)
                .append("|time:").append(n)
                .append("|ips:");
        // Null or empty lists leave their section blank; entries are appended with no separator
        // between them.
        if (this.a_4 != null && this.a_4.size() > 0) {
            for (g ip : this.a_4) {
                sb.append(ip);
            }
        }
        sb.append("|ipsv6:");
        if (this.b_4 != null && this.b_4.size() > 0) {
            for (g ip : this.b_4) {
                sb.append(ip);
            }
        }

        sb.append("|extra:")
                .append(a)
                .append("|cacheKey:")
                .append(b)
                .append("|");
        // Example: a record with only id 1 and host "h" set gives "[HostRecord]
        // id:1|host:h|sp:null|time:null|ips:|ipsv6:|extra:null|cacheKey:null|".
        return sb.toString();
    }
}
