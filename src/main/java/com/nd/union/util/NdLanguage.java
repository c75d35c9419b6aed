/*
 * Lists the languages the app can select, each mapped to a byte code and a Locale. The constant
 * names are the strings stored under "lan" and matched by LanguageUtil through valueOf, so
 * renaming a constant stops saved values from resolving.
 */
package com.nd.union.util;

import java.util.Locale;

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
    FA;

    /**
     * EN has no case and stays 0; every other constant gets its own distinct number between 1 and
     * 24.
     */
    public byte getCode() {
        byte code = 0;
        switch (this) {
            case AR:
                code = 12;
                break;
            case FIL:
                code = 8;
                break;
            case UR:
                code = 13;
                break;
            case VI:
                code = 10;
                break;
            case ZH_CN:
                code = 1;
                break;
            case ZH_TW:
                code = 9;
                break;
            case TH:
                code = 14;
                break;
            case RU:
                code = 15;
                break;
            case PT_BR:
                code = 17;
                break;
            case IN:
                code = 18;
                break;
            case JA:
                code = 19;
                break;
            case FR:
                code = 20;
                break;
            case MS:
                code = 21;
                break;
            case TR:
                code = 22;
                break;
            case ES:
                code = 23;
                break;
            case FA:
                code = 24;
                break;
        }
        return code;
    }

    public Locale getLocale() {
        // Locale.US is the result for EN, the one constant without a case.
        Locale locale = Locale.US;
        switch (this) {
            case AR:
                locale = new Locale("ar", "AE");
                break;
            case FIL:
                // FIL is built with the "tl" language code, which LanguageUtil.getLanguageCode
                // also maps to 8.
                locale = new Locale("tl", "PH");
                break;
            case UR:
                // UR is the only entry built without a country part.
                locale = new Locale("ur");
                break;
            case VI:
                locale = new Locale("vi", "VN");
                break;
            case ZH_CN:
                locale = Locale.PRC;
                break;
            case ZH_TW:
                // TRADITIONAL_CHINESE is zh_TW, while JA and FR use language-only constants, so
                // their Locales carry no country.
                locale = Locale.TRADITIONAL_CHINESE;
                break;
            case TH:
                locale = new Locale("th", "TH");
                break;
            case RU:
                locale = new Locale("ru", "RU");
                break;
            case PT_BR:
                locale = new Locale("pt", "BR");
                break;
            case IN:
                locale = new Locale("in", "ID");
                break;
            case JA:
                locale = Locale.JAPANESE;
                break;
            case FR:
                locale = Locale.FRENCH;
                break;
            case MS:
                locale = new Locale("ms", "MY");
                break;
            case TR:
                locale = new Locale("tr", "TR");
                break;
            case ES:
                locale = new Locale("es", "ES");
                break;
            case FA:
                locale = new Locale("fa", "IR");
                break;
        }
        return locale;
    }
}
