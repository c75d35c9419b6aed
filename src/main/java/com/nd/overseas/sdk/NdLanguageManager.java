/*
 * Works out the device's language code. It reads the device language tag, lets the SDK facade turn
 * that tag into a Locale, and switches on the locale's language subtag. For Chinese the country
 * picks between the two Chinese codes. It returns the matching NdLanguage.getCode() value.
 */
package com.nd.overseas.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.overseas.internal.NdSdkFacade;
import com.nd.overseas.util.DeviceUtils2;

import java.util.Locale;

/**
 * 语言管理器
 */
public class NdLanguageManager {

    public static byte getLanguage(Context context) {
        String lan = DeviceUtils2.getLanguageTag(context);
        Locale locale = NdSdkFacade.getInstance().getLocale2(lan, true);
        String language = locale.getLanguage();
        String region = locale.getCountry();

        Log.d("sdk", "lan=" + lan + ",language=" + language + ",region=" + region);
        // Any language without a case below, including en, yields EN's code 0x00.
        switch (language) {
            case "zh":      //中文简体、中文繁体
                // Only the TW, HK and MO regions pick traditional Chinese. For example, zh with
                // region HK gives 0x09, while zh with region SG or with no region gives ZH_CN's
                // 0x01.
                if (TextUtils.equals("TW", region)
                    || TextUtils.equals("HK", region)
                    || TextUtils.equals("MO", region)) {
                    return NdLanguage.ZH_TW.getCode();
                }

                return NdLanguage.ZH_CN.getCode();
            // Both fil and tl map to FIL, which matches the tl_PH locale that NdLanguage.getLocale
            // returns for FIL.
            case "fil":
            case "tl":
                return NdLanguage.FIL.getCode();
            case "vi":      //越南语
                return NdLanguage.VI.getCode();
            case "ar":      //阿拉伯语
                return NdLanguage.AR.getCode();
            case "ur":      //乌尔都语
                return NdLanguage.UR.getCode();
            case "th":      //泰语
                return NdLanguage.TH.getCode();
            case "ru":      //俄语
                return NdLanguage.RU.getCode();
            case "pt":      //葡萄牙语
                // Portuguese from any region, such as pt_PT, maps to PT_BR.
                return NdLanguage.PT_BR.getCode();
            case "in":      //印度尼西亚语
                return NdLanguage.IN.getCode();
            case "ja":      //日本语
                return NdLanguage.JA.getCode();
            case "fr":      //法语
                return NdLanguage.FR.getCode();
            case "es":		//西班牙语
            	return NdLanguage.ES.getCode();
            case "ms":      //马来西亚语
                return NdLanguage.MS.getCode();
            case "tr":		//土耳其语
            	return NdLanguage.TR.getCode();
            case "fa":		//波斯语
            	return NdLanguage.FA.getCode();
        }
        return NdLanguage.EN.getCode();
    }
}
