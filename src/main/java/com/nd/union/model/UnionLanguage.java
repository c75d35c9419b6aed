/*
 * Lists supported languages, each with alias tags captured at construction and a java.util.Locale
 * chosen by getLocale. Aliases mix bare language codes (zh), region tags (zh-TW) and script tags
 * (zh-Hans). Several constants carry more than one alias; IN, for example, has both in and id.
 */
package com.nd.union.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public enum UnionLanguage {

    EN(new String[]{"en", "en-US"}), AR(new String[]{"ar"}), FIL(new String[]{"tl", "fil"}), UR(new String[]{"ur"}), VI(new String[]{"vi"}),
    ZH_CN(new String[]{"zh", "zh-CN", "zh-Hans"}), ZH_TW(new String[]{"zh-TW", "zh-HK", "zh-MO", "zh-Hant"}), TH(new String[]{"th"}), RU(new String[]{"ru"}),
    PT_BR(new String[]{"pt", "pt-BR"}),IN(new String[]{"in","id"}),JA(new String[]{"ja"}),
    ES(new String[]{"es"}),FR(new String[]{"fr"}),MS(new String[]{"ms"}),TR(new String[]{"tr"}),FA(new String[]{"fa"});

    /**
     * Filled once by the constructor; because each enum constant is a single shared instance, this
     * list is shared too.
     */
    private final List<String> aliasList = new ArrayList<>();

    UnionLanguage(String[] aliases) {
        Collections.addAll(aliasList, aliases);
    }

    /**
     * Returns the list itself, not a copy, so a change made through it is seen by every later
     * caller.
     */
    public List<String> getAliasList() {
        return aliasList;
    }

    public Locale getLocale() {
        switch (this) {
            case EN:
                return Locale.US;
            case AR:
                return new Locale("ar", "AE");
            case FIL:
                return new Locale("tl", "PH");
            case UR:
                return new Locale("ur");
            case VI:
                return new Locale("vi", "VN");
            case ZH_CN:
                return Locale.PRC;
            case ZH_TW:
                return Locale.TRADITIONAL_CHINESE;
            case TH:
                return new Locale("th", "TH");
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
            case MS:
                return new Locale("ms", "MY");
            case TR:
                return new Locale("tr", "TR");
            case ES:
                return new Locale("es", "ES");
            case FA:
                return new Locale("fa", "IR");
            // Every constant has its own case, so this branch is reached only if a constant is
            // added without one; it then falls back to Locale.US.
            default:
                return Locale.US;
        }
    }

}
