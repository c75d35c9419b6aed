/*
 * Rewrites links that point into either of two fixed domain lists onto paths of the game's own
 * site, and returns every other link unchanged. Mail links are rewritten by the recipient's
 * domain. For http and https links, hosts in the social list go to a community page, and hosts in
 * the other list get a page chosen by keywords in the host and path. Null input gets the support
 * page, and unparsable input is returned as given.
 */
package com.Tq.CQ2ClientAndroid;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/** Maps links to the original publisher's or social sites onto the game's own site. */
public final class AshveilPublicLinks {
    private AshveilPublicLinks() {
    }

    /**
     * Matches the domain itself or any subdomain of it. The required leading dot means a host that
     * merely ends in the same letters does not match.
     */
    private static boolean under(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public static String destination(String value) {
        if (value == null) {
            return "https://emberfall.example/support";
        }
        try {
            URI uri = new URI(value);
            String scheme = uri.getScheme();
            if ("mailto".equalsIgnoreCase(scheme)) {
                // Takes the address before any query part and lowercases it. Only addresses at
                // exactly the three fixed domains are rewritten, not addresses at their
                // subdomains.
                String address = uri.getSchemeSpecificPart().split("\\?", 2)[0].toLowerCase(Locale.ROOT);
                if (address.endsWith("@netdragon.com") || address.endsWith("@91.com")
                        || address.endsWith("@99.com")) {
                    return "mailto:info@emberfall.example";
                }
                return value;
            }
            // Other schemes, and relative links with no scheme, pass through unchanged.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return value;
            }
            String host = uri.getHost();
            if (host == null) {
                return value;
            }
            host = host.toLowerCase(Locale.ROOT);
            boolean social = under(host, "facebook.com") || under(host, "twitter.com")
                    || under(host, "youtube.com") || under(host, "youtu.be")
                    || under(host, "weibo.com") || under(host, "discord.com")
                    || under(host, "discord.gg") || under(host, "instagram.com");
            boolean conquer = under(host, "91.com") || under(host, "99.com")
                    || under(host, "conqueronline.com") || under(host, "netdragon.com")
                    || under(host, "nd.com.cn");
            if (!social && !conquer) {
                return value;
            }
            // Only the host and path are considered; the query and fragment are ignored.
            String combined = (host + " " + uri.getPath()).toLowerCase(Locale.ROOT);
            String path;
            // Keywords are tried in this order and the first match wins. For example, a help
            // subdomain with the path /terms yields /terms, because the terms check comes before
            // the support check.
            if (social) {
                path = "/community";
            } else if (combined.contains("privacy") || combined.contains("policy")
                    || combined.contains("agreement")) {
                path = "/privacy";
            } else if (combined.contains("terms")) {
                path = "/terms";
            } else if (combined.contains("account") || combined.contains("register")
                    || combined.contains("password") || combined.contains("7esab")) {
                path = "/account";
            } else if (combined.contains("support") || combined.contains("help")
                    || combined.contains("service") || combined.contains("credit")
                    || combined.contains("payment")) {
                path = "/support";
            } else {
                path = "/";
            }
            return "https://emberfall.example" + path;
        } catch (URISyntaxException ignored) {
            return value;
        }
    }
}
