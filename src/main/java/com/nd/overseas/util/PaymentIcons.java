/*
 * Maps payment type strings, and for some types a brand string, to drawable resource ids from
 * Res.drawable, with 0 meaning no icon. getLegacyIconRes looks a pay type up in a single table.
 * getPaymentIconRes sends four pay types to their own brand tables keyed by brandType, resolves
 * five others to a fixed drawable, and returns 0 for the rest. The tables are private static maps
 * that are filled once during class initialization and are only read afterwards. Lookups therefore
 * need no setup call, and any order of calls gives the same results.
 */
package com.nd.overseas.util;

import android.text.TextUtils;

import com.nd.overseas.r.Res;

import java.util.HashMap;
import java.util.Map;

public class PaymentIcons {
    /**
     * Returns the drawable in legacyIcons for payType, or 0 when payType is null, empty or not a
     * key. Some keys in legacyIcons have no matching branch in getPaymentIconRes, so they return a
     * nonzero id here but 0 there.
     */
    public static int getLegacyIconRes(String payType) {
        if (!TextUtils.isEmpty(payType)) {
            // The containsKey test guards the unboxing on return: get yields an Integer, and for a
            // missing key that would be null and throw NullPointerException when converted to int.
            if (legacyIcons.containsKey(payType)) {
                return legacyIcons.get(payType);
            }
        }

        return 0;
    }

    /**
     * Four pay types pick a brand table and look brandType up in it, five return one fixed
     * drawable and ignore brandType, and anything else gives 0. A grouped pay type whose brand is
     * absent does not fall through to the fixed branches; it leaves the if chain and returns 0. A
     * null brandType simply misses, since no table holds a null key.
     */
    public static int getPaymentIconRes(String payType, String brandType) {
        if (!TextUtils.isEmpty(payType)) {
            // Matching is exact and case-sensitive, both here and in the maps. regionalIcons and
            // countryIcons each have a TH_ key for the same drawable but spelled with different
            // capitalisation, so a brand string must match the exact spelling in the table its pay
            // type selects.
            if ("paymentwall".equals(payType)) {
                if (bankTransferIcons.containsKey(brandType)) {
                    return bankTransferIcons.get(brandType);
                }
            } else if ("codapay".equals(payType)) {
                if (countryIcons.containsKey(brandType)) {
                    return countryIcons.get(brandType);
                }
            } else if ("pagsmile".equals(payType)) {
                if (miscIcons.containsKey(brandType)) {
                    return miscIcons.get(brandType);
                }
            } else if ("razer_gold".equals(payType)) {
                if (regionalIcons.containsKey(brandType)) {
                    return regionalIcons.get(brandType);
                }
            } else {
                // These pay types have no brand table; their icon depends only on payType, so any
                // brandType, including null, gives the same result.
                if ("paypal_web".equals(payType)) {
                    return Res.drawable.nd_icon_payment_paypal;
                } else if ("mycard".equals(payType)) {
                    return Res.drawable.nd_icon_payment_mycard;
                } else if ("skrill".equals(payType)) {
                    return Res.drawable.nd_icon_payment_skrill;
                } else if ("paysafecard".equals(payType)) {
                    return Res.drawable.nd_icon_payment_paysafecard;
                } else if ("wechat_scan".equals(payType)) {
                    return Res.drawable.nd_icon_payment_wechat_scan;
                }
            }
        }

        // Reached for a null or empty payType, an unknown payType, or a grouped payType whose
        // brandType is not in its table; callers must treat 0 as no icon.
        return 0;
    }


    /**
     * Keyed by pay type alone, unlike the four brand tables. Each table is an anonymous HashMap
     * subclass whose instance initializer runs the put calls, so the map is complete before the
     * field is assigned. Static fields are set during class initialization, before any static
     * method runs, so declaring them below the methods is fine.
     */
    private static final Map<String, Integer> legacyIcons = new HashMap<String, Integer>() {
        {
            put("skrill", Res.drawable.nd_icon_payment_skrill_old);
            put("codapay", Res.drawable.nd_icon_payment_codapay_old);
            put("pagsmile", Res.drawable.nd_icon_payment_pagsmile_old);
            put("paypal_web", Res.drawable.nd_icon_payment_paypal_old);
            put("razer_gold", Res.drawable.nd_icon_payment_razer_gold_old);
            put("paymentwall", Res.drawable.nd_icon_payment_paymentwall_old);
            put("paysafecard", Res.drawable.nd_icon_payment_paysafecard_old);
            put("payermax_vn_momo", Res.drawable.nd_icon_payment_payermax_vn_momo_old);
            put("payermax_vn_zalopay", Res.drawable.nd_icon_payment_payermax_vn_zalopay_old);
            put("payermax_vn_vietqr", Res.drawable.nd_icon_payment_payermax_vn_vietqr_old);
            put("payermax_sbp", Res.drawable.nd_icon_payment_payermax_sbp_old);
            put("payermax_netbank", Res.drawable.nd_icon_payment_payermax_netbank_old);
            put("payermax_creditcard", Res.drawable.nd_icon_payment_payermax_creditcard_old);
            put("wechat_scan", Res.drawable.nd_icon_payment_wechat_scan_old);
        }
    };

    /**
     * Keys are a two-letter region prefix, an underscore and a brand name. Many keys share a
     * drawable, so the same icon comes back for several regions and a key cannot be recovered from
     * a resource id.
     */
    private static final Map<String, Integer> countryIcons = new HashMap<String, Integer>() {
        {
            //Philippines
            put("PH_Coinsph", Res.drawable.nd_icon_payment_coins_ph);
            put("PH_GrabPay", Res.drawable.nd_icon_payment_grab_pay);
            put("PH_7Eleven", Res.drawable.nd_icon_payment_7eleven_store);
            put("PH_GCash", Res.drawable.nd_icon_payment_gcash);
            put("PH_ConStore", Res.drawable.nd_icon_payment_philippines_convenience_store);
            put("PH_BankTransfer", Res.drawable.nd_icon_payment_dragon_pay);
            put("PH_Maya", Res.drawable.nd_icon_payment_maya);

            //Malaysia
            put("MY_GrabPay", Res.drawable.nd_icon_payment_grab_pay);
            put("MY_Boost", Res.drawable.nd_icon_payment_boost);
            put("MY_TouchGo", Res.drawable.nd_icon_payment_touch_ngo);

            //Indonesia
            put("ID_DOKUWallet", Res.drawable.nd_icon_payment_doku);
            put("ID_ShopeePay", Res.drawable.nd_icon_payment_shopee_pay);
            put("ID_LinkAja", Res.drawable.nd_icon_payment_link_aja);
            put("ID_DANA", Res.drawable.nd_icon_payment_dana);
            put("ID_OVO", Res.drawable.nd_icon_payment_ovo);
            put("ID_GoPay", Res.drawable.nd_icon_payment_go_pay);
            put("ID_Indomaret", Res.drawable.nd_icon_payment_indomaret);
            put("ID_Alfamart", Res.drawable.nd_icon_payment_alfamart);
            put("ID_TrueMoney", Res.drawable.nd_icon_payment_true_money_agent_network);
            put("ID_BankTransfer", Res.drawable.nd_icon_payment_bank_transfer_indonesia);
            put("ID_Qris", Res.drawable.nd_icon_payment_qris);

            //Thailand
            put("TH_ShopeePay", Res.drawable.nd_icon_payment_shopee_pay);
            put("TH_TrueMoney", Res.drawable.nd_icon_payment_true_money_agent_network);

            //Singapore
            put("SG_GrabPay", Res.drawable.nd_icon_payment_grab_pay);
            put("SG_Paynow", Res.drawable.nd_icon_payment_pay_now);

            //Cambodia
            put("KH_Paygo", Res.drawable.nd_icon_payment_pay_go);
            put("KH_PiPay", Res.drawable.nd_icon_payment_pi_pay);
            put("KH_Wing", Res.drawable.nd_icon_payment_wing);

            //South Africa
            put("ZA_BankTransfer", Res.drawable.nd_icon_payment_bank_transfer_south_africa);

            //Argentina
            put("AR_BankTransfer", Res.drawable.nd_icon_payment_bank_transfer_argentina);
            put("AR_Pago", Res.drawable.nd_icon_payment_pago_facil);

            //Brazil
            put("BR_PIX", Res.drawable.nd_icon_payment_pix);

            //Mexico
            put("MX_ToditoCash", Res.drawable.nd_icon_payment_todito_cash);
            put("MX_BankTransfer", Res.drawable.nd_icon_payment_bank_transfer_mexico);
            put("MX_OXXO", Res.drawable.nd_icon_payment_oxxo);

            //Nigeria
            put("NG_BankTransfer", Res.drawable.nd_icon_payment_bank_transfer);
            put("NG_Paga", Res.drawable.nd_icon_payment_paga);
            put("NG_Opay", Res.drawable.nd_icon_payment_opay);

            //Bolivia
            put("BO_ConStore", Res.drawable.nd_icon_payment_bolivia_convenience_store);

            //Saudi Arabia
            put("SA_ApplePay", Res.drawable.nd_icon_payment_apple_pay);
            put("SA_Mada", Res.drawable.nd_icon_payment_mada);
            put("SA_STCPay", Res.drawable.nd_icon_payment_stc);
            // SA_CardPayment, AE_CardPayment, QA_CardPayment and EG_CardPayment all map to this
            // one drawable.
            put("SA_CardPayment", Res.drawable.nd_icon_payment_egypt_card_payments);

            //Bahrain
            put("BH_Benefit", Res.drawable.nd_icon_payment_benefit);

            //UAE
            put("AE_CardPayment", Res.drawable.nd_icon_payment_egypt_card_payments);
            put("AE_PayIt", Res.drawable.nd_icon_payment_pay_it);

            //Kuwait
            put("KW_KNET", Res.drawable.nd_icon_payment_knet);

            //Qatar
            put("QA_CardPayment", Res.drawable.nd_icon_payment_egypt_card_payments);

            //Egypt
            put("EG_VodafoneCash", Res.drawable.nd_icon_payment_vodafone_cash);
            put("EG_CardPayment", Res.drawable.nd_icon_payment_egypt_card_payments);
            put("EG_Meeza", Res.drawable.nd_icon_payment_meeza);
            put("EG_OrangeMoney", Res.drawable.nd_icon_payment_orange_money);
            put("EG_Momkn", Res.drawable.nd_icon_payment_momkn);
            put("EG_Aman", Res.drawable.nd_icon_payment_aman);
            put("EG_Masary", Res.drawable.nd_icon_payment_masary);
            put("EG_Fawry", Res.drawable.nd_icon_payment_fawry);

            //Kenya
            put("KE_Pesa", Res.drawable.nd_icon_payment_mpesa);
            
            //Europe Apple Pay & Google Pay
            put("FR_AppleGooglePay", Res.drawable.nd_icon_payment_google_apple_pay);
            // The FR key above, this key and the ten after it share one drawable, giving twelve
            // keys for a single icon.
            put("AT_AppleGooglePay", Res.drawable.nd_icon_payment_google_apple_pay);
            put("DK_AppleGooglePay", Res.drawable.nd_icon_payment_google_apple_pay);
            put("NO_AppleGooglePay", Res.drawable.nd_icon_payment_google_apple_pay);
            put("BE_AppleGooglePay", Res.drawable.nd_icon_payment_google_apple_pay);
            put("DE_AppleGooglePay", Res.drawable.nd_icon_payment_google_apple_pay);
            put("SE_AppleGooglePay", Res.drawable.nd_icon_payment_google_apple_pay);
            put("NL_AppleGooglePay", Res.drawable.nd_icon_payment_google_apple_pay);
            put("ES_AppleGooglePay", Res.drawable.nd_icon_payment_google_apple_pay);
            put("GB_AppleGooglePay", Res.drawable.nd_icon_payment_google_apple_pay);
            put("IT_AppleGooglePay", Res.drawable.nd_icon_payment_google_apple_pay);
            put("CH_AppleGooglePay", Res.drawable.nd_icon_payment_google_apple_pay);
        }
    };

    /**
     * One key here has no region prefix, so brand strings for this pay type are not all of the
     * prefixed form.
     */
    private static final Map<String, Integer> miscIcons = new HashMap<String, Integer>() {
        {
            put("MX_Spei", Res.drawable.nd_icon_payment_spei);
            put("Etisalat", Res.drawable.nd_icon_payment_etisalat);
        }
    };

    /**
     * Uses the same region-prefixed key form as countryIcons but is a separate key space. A brand
     * listed only in countryIcons is not found when the pay type routes here.
     */
    private static final Map<String, Integer> regionalIcons = new HashMap<String, Integer>() {
        {
            //Thailand
            put("TH_Shopeepay", Res.drawable.nd_icon_payment_shopee_pay);

            //Brazil
            put("BR_MercadoPago", Res.drawable.nd_icon_payment_mercado_pago);
            put("BR_PicPay", Res.drawable.nd_icon_payment_pic_pay);

            //Chile
            put("CL_Servipag", Res.drawable.nd_icon_payment_servipag);

            //Malaysia
            put("MY_FPX", Res.drawable.nd_icon_payment_fpx);

            //Turkey
            put("TR_Ininal", Res.drawable.nd_icon_payment_ininal);
            put("TR_ZiraatBankasi", Res.drawable.nd_icon_payment_internet_banking);
        }
    };

    /**
     * Keys are lowercase words with no region prefix or underscore; lookups are exact, so a
     * mixed-case brandType misses and 0 is returned.
     */
    private static final Map<String, Integer> bankTransferIcons = new HashMap<String, Integer>() {
        {
            // This key equals the pay type string that routes lookups to this table, so passing
            // that same string as brandType returns that pay type's own icon.
            put("paymentwall", Res.drawable.nd_icon_payment_paymentwall);
            put("banktransfereurope", Res.drawable.nd_icon_payment_bank_transfer_europe);
            put("sofortbt", Res.drawable.nd_icon_payment_sofort);
            put("epspayments", Res.drawable.nd_icon_payment_eps);
            put("sepadirectdebit", Res.drawable.nd_icon_payment_sepa_direct_debit);
            put("bancontactbe", Res.drawable.nd_icon_payment_bancontact);
            put("idealpayments", Res.drawable.nd_icon_payment_ideal);
            put("mybank", Res.drawable.nd_icon_payment_my_bank);
            put("oxxo", Res.drawable.nd_icon_payment_oxxo);
            put("pixbr", Res.drawable.nd_icon_payment_pix);
            put("boletobr", Res.drawable.nd_icon_payment_boleto);
            put("davivienda", Res.drawable.nd_icon_payment_davivienda);
            put("efecty", Res.drawable.nd_icon_payment_efecty);
            put("btperu", Res.drawable.nd_icon_payment_bank_transfer_peru);
            put("safetypay", Res.drawable.nd_icon_payment_safety_pay);
            put("redcompra", Res.drawable.nd_icon_payment_redcompra);
            put("rapipago", Res.drawable.nd_icon_payment_rapi_pago);
            put("banktransferargentina", Res.drawable.nd_icon_payment_bank_transfer_argentina);
            put("pagaewallet", Res.drawable.nd_icon_payment_paga);

            // Africa
            put("mmghana", Res.drawable.nd_icon_payment_mobile_money_ghana);
            put("mobilemoneytanzania",  Res.drawable.nd_icon_payment_mobile_banking_tanzania);
            put("momobenin",  Res.drawable.nd_icon_payment_mobile_money_benin);

            // UAE
            put("cashpaymentuae", Res.drawable.nd_icon_payment_cashpayment_uae);
        }
    };
}
