/*
 * Stand-in for the IP lookup page that common.IpLocator reads (iframe.ip138.com/ic.asp): a GBK
 * HTML page naming the caller's address and its location, taken from stubs/data/common/iplocations.txt
 * by the longest matching address prefix.
 */
package com.solraren.stubs;

import java.nio.charset.Charset;

final class CommonRoutes {

    private CommonRoutes() {
    }

    static void register() {
        StubServer.route("/ic.asp", request -> {
            String ip = request.remoteAddress;
            String location = null;
            int best = -1;
            for (String line : StubServer.data("common/iplocations.txt").split("\n")) {
                String[] parts = line.trim().split("\\s+", 2);
                if (parts.length == 2 && !parts[0].startsWith("#") && ip.startsWith(parts[0])
                        && parts[0].length() > best) {
                    best = parts[0].length();
                    location = parts[1];
                }
            }
            if (location == null) {
                location = "未知";
            }
            String page = "<html><head><title>您的IP地址</title></head><body style=\"margin:0px\"><center>"
                    + "您的IP是：[" + ip + "] 来自：" + location + "</center></body></html>";
            Charset gbk = Charset.forName("GBK");
            return new StubServer.Reply(200, "text/html; charset=gb2312", page.getBytes(gbk));
        });
    }
}
