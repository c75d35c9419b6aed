/*
 * Turns a compiled Android XML file into text by walking its chunks in order and printing each
 * start tag with its attributes and each end tag. readStrings decodes the string pool chunk into
 * an array. Every later name or string value is then looked up through name, which gives an empty
 * string for an index outside that array, so tags met before any pool chunk come out nameless. Any
 * other chunk type is skipped.
 */
package com.nd.tqlib;

/**
 * Turns a binary (compiled) AndroidManifest.xml into text, one tag after another, e.g.
 * {@code <service name="AnalyticsService" exported="false"></service>}. Attribute names carry no
 * namespace prefix.
 */
public class XmlParser {
    private static final int CHUNK_STRING_POOL = 0x0001;
    private static final int CHUNK_START_TAG = 0x0102;
    private static final int CHUNK_END_TAG = 0x0103;
    private static final int FLAG_UTF8 = 0x100;
    private static final int TYPE_REFERENCE = 0x01;
    private static final int TYPE_STRING = 0x03;
    private static final int TYPE_INT_DEC = 0x10;
    private static final int TYPE_BOOLEAN = 0x12;

    /**
     * Little-endian 16-bit read: bytes 0x02, 0x01 give 0x0102.
     */
    private static int u16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    /**
     * Little-endian 32-bit read made from two u16 halves. A set top bit gives a negative int, so
     * 0xFFFFFFFF reads as -1.
     */
    private static int u32(byte[] b, int off) {
        return u16(b, off) | u16(b, off + 2) << 16;
    }

    private static String[] readStrings(byte[] xml, int chunk) {
        int headerSize = u16(xml, chunk + 2);
        int count = u32(xml, chunk + 8);
        // The pool header holds the string count at +8, the flags at +16 and the offset of the
        // string data at +20; the per-string offsets follow the header.
        boolean utf8 = (u32(xml, chunk + 16) & FLAG_UTF8) != 0;
        int start = chunk + u32(xml, chunk + 20);
        String[] strings = new String[count];
        for (int i = 0; i < count; i++) {
            int pos = start + u32(xml, chunk + headerSize + i * 4);
            if (utf8) {
                // A UTF-8 entry first gives its length in UTF-16 units (one byte, or two if the
                // high bit is set), which is skipped, then the byte length used here.
                pos += (xml[pos] & 0x80) != 0 ? 2 : 1;
                int len = xml[pos] & 0xff;
                if ((len & 0x80) != 0) {
                    // A two-byte length: 0x85 0x20 gives (0x05 << 8) | 0x20 = 1312 bytes, and pos
                    // moves past the extra byte.
                    len = (len & 0x7f) << 8 | xml[pos + 1] & 0xff;
                    pos++;
                }
                strings[i] = new String(xml, pos + 1, len, java.nio.charset.StandardCharsets.UTF_8);
            } else {
                int len = u16(xml, pos);
                if ((len & 0x8000) != 0) {
                    // A UTF-16 length with the high bit set spans two units: 0x8001, 0x0002 gives
                    // (1 << 16) | 2 = 65538 chars.
                    len = (len & 0x7fff) << 16 | u16(xml, pos + 2);
                    pos += 2;
                }
                char[] chars = new char[len];
                for (int c = 0; c < len; c++) {
                    chars[c] = (char) u16(xml, pos + 2 + c * 2);
                }
                strings[i] = new String(chars);
            }
        }
        return strings;
    }

    private static String name(String[] strings, int index) {
        return index >= 0 && index < strings.length ? strings[index] : "";
    }

    public static String decompressXML(byte[] xml) {
        StringBuilder out = new StringBuilder();
        String[] strings = new String[0];
        // The file header (type 0x0003) is 8 bytes; the chunks follow it.
        int pos = u16(xml, 2);
        while (pos + 8 <= xml.length) {
            int type = u16(xml, pos);
            int headerSize = u16(xml, pos + 2);
            int size = u32(xml, pos + 4);
            // Stops at a zero or negative size, which would otherwise loop forever, or at one
            // running past the buffer; the text built so far is returned.
            if (size <= 0 || pos + size > xml.length) {
                break;
            }
            if (type == CHUNK_STRING_POOL) {
                strings = readStrings(xml, pos);
            } else if (type == CHUNK_START_TAG) {
                int body = pos + headerSize;
                out.append('<').append(name(strings, u32(xml, body + 4)));
                // The attribute start is counted from the tag body, and each attribute takes
                // attrSize bytes.
                int attrStart = u16(xml, body + 8);
                int attrSize = u16(xml, body + 10);
                int attrCount = u16(xml, body + 12);
                for (int i = 0; i < attrCount; i++) {
                    int attr = body + attrStart + i * attrSize;
                    // Each attribute holds namespace, name and raw string index, then a typed
                    // value whose type byte is at +15 and whose data is at +16.
                    int raw = u32(xml, attr + 8);
                    int dataType = xml[attr + 15] & 0xff;
                    int data = u32(xml, attr + 16);
                    String value;
                    // A raw string index (-1 when absent) wins over the typed value. For example,
                    // a boolean with data 0xFFFFFFFF prints "true" and an int with data 5 prints
                    // "5".
                    if (raw != -1 || dataType == TYPE_STRING) {
                        value = name(strings, raw != -1 ? raw : data);
                    } else if (dataType == TYPE_INT_DEC) {
                        value = String.valueOf(data);
                    } else if (dataType == TYPE_BOOLEAN) {
                        value = String.valueOf(data != 0);
                    } else if (dataType == TYPE_REFERENCE) {
                        value = "@0x" + Integer.toHexString(data);
                    } else {
                        value = "0x" + Integer.toHexString(data);
                    }
                    out.append(' ').append(name(strings, u32(xml, attr + 4))).append("=\"").append(value).append('"');
                }
                out.append('>');
            } else if (type == CHUNK_END_TAG) {
                // An end tag's name index sits 4 bytes past its header, after the namespace index.
                out.append("</").append(name(strings, u32(xml, pos + headerSize + 4))).append('>');
            }
            pos += size;
        }
        return out.toString();
    }
}
