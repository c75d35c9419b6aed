/*
 * Parses one team-voice reply into a status, a request id and, for a grant, a URL and a token,
 * returning null whenever the layout is broken. Byte 0 is the status and bytes 1-4 are the request
 * id, little-endian. A GRANTED packet adds a 2-byte little-endian URL length, the URL, and then
 * the token filling the rest.
 */
package com.Tq.CQ2ClientAndroid;

import java.nio.charset.StandardCharsets;

final class TeamVoicePacket {
    static final int UNAVAILABLE = 0;
    static final int GRANTED = 1;
    static final int LEFT = 2;
    static final int NO_TEAM = 3;
    static final int RETRY = 4;

    private static final int STATUS_BYTES = 5;
    private static final int GRANT_PREFIX_BYTES = STATUS_BYTES + 2;
    private static final int MAX_URL_BYTES = 256;
    private static final int MAX_TOKEN_BYTES = 748;

    final int status;
    final int requestId;
    final String url;
    final String token;

    private TeamVoicePacket(int status, int requestId, String url, String token) {
        this.status = status;
        this.requestId = requestId;
        this.url = url;
        this.token = token;
    }

    static TeamVoicePacket read(byte[] data) {
        if (data == null || data.length < STATUS_BYTES) {
            return null;
        }
        int status = data[0] & 0xff;
        // The top byte is left unmasked, so its sign carries into the int's sign.
        int requestId = (data[1] & 0xff) | ((data[2] & 0xff) << 8)
                | ((data[3] & 0xff) << 16) | (data[4] << 24);
        // Statuses above 4 are rejected, as is a zero request id on any status except LEFT.
        if (status > RETRY || requestId == 0 && status != LEFT) {
            return null;
        }
        if (status != GRANTED) {
            // Non-grant packets must be exactly the 5 header bytes.
            return data.length == STATUS_BYTES
                    ? new TeamVoicePacket(status, requestId, null, null) : null;
        }
        if (data.length < GRANT_PREFIX_BYTES) {
            return null;
        }
        int urlLength = (data[5] & 0xff) | ((data[6] & 0xff) << 8);
        int tokenOffset = GRANT_PREFIX_BYTES + urlLength;
        int tokenLength = data.length - tokenOffset;
        // Example: URL length 10 gives token offset 17, so a 40-byte packet has a 23-byte token. A
        // URL length past the end makes the token length zero or negative.
        if (urlLength == 0 || urlLength > MAX_URL_BYTES || tokenLength <= 0
                || tokenLength > MAX_TOKEN_BYTES) {
            return null;
        }
        for (int index = GRANT_PREFIX_BYTES; index < tokenOffset; index += 1) {
            int value = data[index];
            // Bytes are signed, so values of 0x80 and above read negative and fail here, as do
            // space and controls.
            if (value < 0x21 || value > 0x7e) {
                return null;
            }
        }
        for (int index = tokenOffset; index < data.length; index += 1) {
            int value = data[index];
            boolean valid = value >= 'a' && value <= 'z' || value >= 'A' && value <= 'Z'
                    || value >= '0' && value <= '9' || value == '-'
                    || value == '_' || value == '.';
            if (!valid) {
                return null;
            }
        }
        return new TeamVoicePacket(status, requestId,
                new String(data, GRANT_PREFIX_BYTES, urlLength, StandardCharsets.US_ASCII),
                new String(data, tokenOffset, tokenLength, StandardCharsets.US_ASCII));
    }
}
