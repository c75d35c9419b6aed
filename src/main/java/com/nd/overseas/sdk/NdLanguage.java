/*
 * Lists the languages the SDK supports and maps each constant to two values: a one-byte language
 * code through getCode and a java.util.Locale through getLocale. Both methods switch on the
 * constant, so the codes and locales do not depend on declaration order. EN has no case in either
 * switch, so it gets the defaults 0x00 and Locale.US.
 */
package com.nd.overseas.sdk;

import java.util.Locale;

/**
 * 语言枚举
 */
public enum NdLanguage {
    EN,
    AR,
    FIL,
    UR,
    VI,
    ZH_CN,
    ZH_TW,
    TH,
    RU,
    PT_BR,
    IN,
    JA,
    ES,
    FR,
    MS,
    TR,
    FA,;

    /**
     * 映射的语言码
     */
    public byte getCode() {
        // Each listed constant returns its own fixed byte. EN, and any constant added later
        // without a case, falls through to 0x00 below. NdLanguageManager produces its result
        // through these codes.
        switch (this) {
            case ZH_CN:
                return 0x01;
            case FIL:
                return 0x08;
            case ZH_TW:
                return 0x09;
            case VI:
                return 0x0a;
            case AR:
                return 0x0c;
            case UR:
                return 0x0d;
            case TH:
                return 0x0e;
            case RU:
                return 0x0f;
            case PT_BR:
                return 0x11;
            case IN:
                return 0x12;
            case JA:
                return 0x13;
            case FR:
                return 0x14;
            case MS:
                return 0x15;
            case TR:
                return 0x16;
            case ES:
                return 0x17;
            case FA:
                return 0x18;
        }
        return 0x00;
    }

    /**
     * 映射的SDK语言
     */
    public Locale getLocale() {
        // ZH_CN, ZH_TW, JA and FR return predefined locales, and the others build a new Locale on
        // every call. JA, FR and UR carry no country. EN reaches Locale.US below.
        switch (this) {
            case ZH_CN:
                return Locale.PRC;
            case ZH_TW:
                return Locale.TRADITIONAL_CHINESE;
            case FIL:
                return new Locale("tl", "PH");
            case AR:
                return new Locale("ar", "AE");
            case UR:
                return new Locale("ur");
            case TH:
                return new Locale("th", "TH");
            case VI:
                return new Locale("vi", "VN");
            case RU:
                return new Locale("ru", "RU");
            case PT_BR:
                return new Locale("pt", "BR");
            case IN:
                return new Locale("in", "ID");
            case JA:
                return Locale.JAPANESE;
            case FR:
                return Locale.FRENCH;
            case ES:
                return new Locale("es", "ES");
            case MS:
                return new Locale("ms", "MY");
            case TR:
                return new Locale("tr", "TR");
            case FA:
                return new Locale("fa", "IR");
        }
        return Locale.US;
    }
}
