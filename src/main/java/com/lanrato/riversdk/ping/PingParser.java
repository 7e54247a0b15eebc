/*
 * Turns raw ping command text into structured results or a condensed log. parsePingOutput scans
 * the text with three patterns and falls back to defaults for missing parts, then adds device and
 * user details from singletons. buildPingLog classifies the text as a timeout, an unknown host or
 * replies. appendReplyLines rebuilds reply lines by matching separately extracted fields by
 * position.
 */
package com.lanrato.riversdk.ping;

import android.text.TextUtils;

import com.lanrato.riversdk.core.diagnosis.net.ping.PingInfo;
import com.lanrato.riversdk.core.diagnosis.net.ping.PingResult;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.model.NetConfig;
import com.lanrato.riversdk.util.ActivityChecker;
import com.lanrato.riversdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PingParser {
    /**
     * Group 1 is the byte count and group 2 a dotted IPv4 source; an IPv6 reply line never
     * matches.
     */
    private static final String REPLY_BYTES_PATTERN = "(\\d+)\\s+bytes\\s+from\\s+(\\d+\\.\\d+\\.\\d+\\.\\d+)";
    /**
     * For example, "4 packets transmitted, 3 received, 25% packet loss" gives 4, 3 and "25"; loss
     * may carry decimals like "33.3".
     */
    private static final String PACKET_SUMMARY_PATTERN = "(\\d+)\\s+packets\\s+transmitted,\\s+(\\d+)\\s+received,(?:\\s+\\+\\d+\\s+\\w+,)*\\s+(\\d+(?:\\.\\d+)?)%\\s+packet\\s+loss";
    /**
     * Accepts mdev or sdev and spaces after slashes, so "= 10.1/ 12.3/15.0/1.2" yields 10.1, 12.3,
     * 15.0 and 1.2.
     */
    private static final String RTT_SUMMARY_PATTERN = "min/avg/max/[ms]dev\\s+=\\s+(\\d+\\.?\\d*)/\\s*(\\d+\\.?\\d*)/\\s*(\\d+\\.?\\d*)/\\s*(\\d+\\.?\\d*)";

    /**
     * Returns null only for null or empty text; otherwise a result always comes back, even if
     * nothing matches. netConfig must be non-null.
     */
    public static PingResult parsePingOutput(String pingOutput, NetConfig netConfig, String host, String ip) {
        if (TextUtils.isEmpty(pingOutput)) {
            return null;
        }
        // Kept when no reply line matches, along with the caller's ip.
        String buffer = "64";
        Matcher bytesMatcher = Pattern.compile(REPLY_BYTES_PATTERN).matcher(pingOutput);

        String destIp = ip;

        // Try to extract buffer size and destination IP from the first reply line
        if (bytesMatcher.find()) {
            if (!StringUtils.isEmpty(bytesMatcher.group(1))) {
                buffer = bytesMatcher.group(1);
            }
            if (!StringUtils.isEmpty(bytesMatcher.group(2))) {
                destIp = bytesMatcher.group(2);
            }
        }

        // Without a summary line the counts stay 0 and the loss stays an empty string, not "0".
        String failurePercent = "";
        int packetsTransmitted = 0;
        int packetsReceived = 0;
        Matcher packetMatcher = Pattern.compile(PACKET_SUMMARY_PATTERN).matcher(pingOutput);

        if (packetMatcher.find()) {
            packetsTransmitted = Integer.parseInt(packetMatcher.group(1));
            packetsReceived = Integer.parseInt(packetMatcher.group(2));
            failurePercent = packetMatcher.group(3);
        }

        float min = 0.0F;
        float avg = 0.0F;
        float max = 0.0F;
        float stddev = 0.0F;
        Matcher rttMatcher = Pattern.compile(RTT_SUMMARY_PATTERN).matcher(pingOutput);

        if (rttMatcher.find()) {
            min = Float.parseFloat(rttMatcher.group(1));
            avg = Float.parseFloat(rttMatcher.group(2));
            max = Float.parseFloat(rttMatcher.group(3));
            stddev = Float.parseFloat(rttMatcher.group(4));
        }

        // RTT values are passed as max, min, avg, dev and formatted to two decimals (15.0 becomes
        // "15.00"). The interval is multiplied by 1000 as a float, so 1 becomes "1000.0".
        PingInfo pingInfo = new PingInfo("ping",
                destIp,
                host,
                String.format(Locale.US, "%.2f", max),
                String.format(Locale.US, "%.2f", min),
                String.format(Locale.US, "%.2f", avg),
                String.format(Locale.US, "%.2f", stddev),
                failurePercent,
                packetsTransmitted,
                buffer,
                packetsReceived,
                String.valueOf(netConfig.getPingInterval() * 1000.f),
                ActivityChecker.getCurrentTime());

        return new PingResult(SDKInformation.getInstance().getConfigMap().getStringData("PTCODE"),
                UserInformation.getInstance().getServerId(),
                netConfig.getTraceId(),
                UserInformation.getInstance().getLoginAccount(),
                SDKInformation.getInstance().getOsVersion(),
                SDKInformation.getInstance().getDeviceFingerprint(),
                SDKInformation.getInstance().getNetworkType(),
                SDKInformation.getInstance().getAbiList(),
                SDKInformation.getInstance().getConnectionInfo(),
                pingInfo);
    }

    /**
     * "icmp_seq=3 ttl=57" yields "3"; the number must be followed by whitespace and "ttl=".
     */
    private static List<String> extractSeqNumbers(String str) {
        List<String> seqs = new ArrayList<>();
        String seq = "(?<=icmp_seq=)([0-9]+)(?=\\s+ttl=)";
        Pattern pattern = Pattern.compile(seq);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            seqs.add(matcher.group().toString().trim());
        }
        return seqs;
    }


    /**
     * Takes digits before "bytes" that follow a non-digit. The lone space matched in a header such
     * as "56(84) bytes" trims to empty and is dropped by the digits-only check.
     */
    private static List<String> extractByteCounts(String str) {
        List<String> bytes = new ArrayList<>();
        String byteStr = "(?<=\\D)([\\s0-9]+)(?=bytes)";
        Pattern pattern = Pattern.compile(byteStr);
        Matcher matcher = pattern.matcher(str);
        String tmp;
        while (matcher.find()) {
            tmp = matcher.group().toString().trim();
            if (!matcher.group().toString().trim().matches("\\d+")) {
                continue;
            }
            bytes.add(tmp);
        }
        return bytes;
    }

    /**
     * "ttl=57 time" yields "57".
     */
    private static List<String> extractTtls(String str) {
        List<String> ttls = new ArrayList<>();
        String ttl = "(?<=ttl=)([0-9]+)(?=\\s)";
        Pattern pattern = Pattern.compile(ttl);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            ttls.add(matcher.group().toString().trim());
        }
        return ttls;
    }


    /**
     * "time=12.3 ms" yields "12.3"; the rtt summary never matches because its slashes fall outside
     * the allowed characters.
     */
    private static List<String> extractTimes(String str) {
        List<String> times = new ArrayList<>();
        String time = "(?<==)([\\.0-9\\s]+)(?=ms)";
        Pattern pattern = Pattern.compile(time);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            times.add(matcher.group().toString().trim());
        }
        return times;
    }

    /**
     * "timeout" is checked before "unknown", both case-sensitive, and res must be non-null. If
     * neither word appears and no replies are found, an empty string is returned.
     */
    public static String buildPingLog(String originalDomain, String res) {
        StringBuilder logRes = new StringBuilder();
        if (res.contains("timeout")) {
            logRes.append("ping: cannot resolve ").append(originalDomain).append(": Timeout");
        } else if (res.contains("unknown")) {
            logRes.append("ping: cannot resolve ").append(originalDomain).append(": Unknown host");
        } else {
            appendReplyLines(res, logRes);
        }
        return logRes.toString();
    }

    public static void appendReplyLines(String res, StringBuilder logRes) {
        String ipv4 = extractIp(res);
        List<String> bytes = extractByteCounts(res);
        List<String> ttls = extractTtls(res);
        List<String> times = extractTimes(res);
        List<String> seqs = extractSeqNumbers(res);
        int size = times.size();
        // No reply lines to report
        if (size == 0) {
            return;
        }
        // Every line but the last ends in "\n", so the log has no trailing newline.
        for (int i = 0; i < size - 1; i++) {
            logRes.append(bytes.get(i) + "bytes from " + ipv4 + ": " + "icmp_seq=#" +
                    seqs.get(i) + " ttl=" + ttls.get(i) + " time=" + times.get(i) + "ms\n");
        }
        logRes.append(bytes.get(size - 1) + "bytes from " + ipv4 + ": " + "icmp_seq=#" +
                seqs.get(size - 1) + " ttl=" + ttls.get(size - 1) + " time=" + times.get(size - 1) + "ms");
    }

    private static String extractIp(String str) {
        String resultIp = null;
        String ip = "(?<=\\()([\\d]+\\.)+[\\d]+(?=\\))";
        Pattern pattern = Pattern.compile(ip);
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {
            resultIp = matcher.group().toString().trim();
        }
        return resultIp;
    }
}
