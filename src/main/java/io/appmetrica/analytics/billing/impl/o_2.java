/*
 * Serialises a ProductInfo purchase into nano protobuf bytes by filling a z_2 message and the
 * objects nested in it from the purchase fields. Strings are stored as bytes in
 * StringEncoding.CHARSET, the purchase time is cut from milliseconds to whole seconds, and the
 * product type becomes 2 for SUBS and 1 for anything else. Only SUBS purchases get the x_2 part,
 * which holds auto-renewal, the billing period and the introductory offer.
 */
package io.appmetrica.analytics.billing.impl;

import encoding.StringEncoding;

import io.appmetrica.analytics.billinginterface.internal.ProductInfo;
import io.appmetrica.analytics.billinginterface.internal.ProductType;
import io.appmetrica.analytics.protobuf.nano.MessageNano;

import java.util.Currency;
import java.util.concurrent.TimeUnit;

public final class o_2 {
    public static byte[] a(ProductInfo info) {
        z_2 purchaseProto = new z_2();

        purchaseProto.a = info.quantity;
        purchaseProto.f = info.priceMicros;

        String currencyCode;
        try {
            // Currency normalises the code; a null or unknown code throws, and any throwable
            // leaves the currency as an empty string.
            currencyCode = Currency.getInstance(info.priceCurrency).getCurrencyCode();
        } catch (Throwable e) {
            currencyCode = "";
        }
        purchaseProto.b = currencyCode.getBytes(StringEncoding.CHARSET);
        purchaseProto.c = info.sku.getBytes(StringEncoding.CHARSET);

        u_2 googleTransactionInfo = new u_2();
        googleTransactionInfo.a = info.purchaseOriginalJson.getBytes(StringEncoding.CHARSET);
        googleTransactionInfo.b = info.signature.getBytes(StringEncoding.CHARSET);

        purchaseProto.e = googleTransactionInfo;

        purchaseProto.g = true;
        purchaseProto.h = 1;

        int billingInterfaceType;
        // SUBS maps to 2; every other type maps to 1.
        switch (info.type) {
            case SUBS:
                billingInterfaceType = 2;
                break;
            default:
                billingInterfaceType = 1;
                break;
        }
        purchaseProto.i = billingInterfaceType;

        y_2 rawPurchaseInfo = new y_2();
        rawPurchaseInfo.a = info.purchaseToken.getBytes(StringEncoding.CHARSET);
        // toSeconds truncates, e.g. 1,700,999 ms becomes 1,700 s.
        rawPurchaseInfo.b = TimeUnit.MILLISECONDS.toSeconds(info.purchaseTime);

        purchaseProto.j = rawPurchaseInfo;

        if (info.type == ProductType.SUBS) {
            x_2 subscriptionProduct = new x_2();
            subscriptionProduct.a = info.autoRenewing;

            // A null period leaves that field unset; units map DAY to 1, WEEK to 2, MONTH to 3,
            // YEAR to 4 and anything else to 0.
            if (info.subscriptionPeriod != null) {
                w_2 subscriptionPeriod = new w_2();
                subscriptionPeriod.a = info.subscriptionPeriod.number;
                int subscriptionUnit;
                switch (info.subscriptionPeriod.timeUnit) {
                    case DAY:
                        subscriptionUnit = 1;
                        break;
                    case WEEK:
                        subscriptionUnit = 2;
                        break;
                    case MONTH:
                        subscriptionUnit = 3;
                        break;
                    case YEAR:
                        subscriptionUnit = 4;
                        break;
                    default:
                        subscriptionUnit = 0;
                        break;
                }
                subscriptionPeriod.b = subscriptionUnit;
                subscriptionProduct.b = subscriptionPeriod;
            }

            // The offer part is attached for every SUBS purchase, even when the introductory
            // period is null; price and cycles are copied as given.
            v_2 offerDetails = new v_2();
            offerDetails.a = info.introductoryPriceMicros;
            if (info.introductoryPricePeriod != null) {
                w_2 introductoryPricePeriod = new w_2();
                introductoryPricePeriod.a = info.introductoryPricePeriod.number;
                // Starting at 1 lets the empty DAY case keep 1, so the codes match the period
                // switch above.
                int introductoryUnit = 1;
                switch (info.introductoryPricePeriod.timeUnit) {
                    case DAY:
                        break;
                    case WEEK:
                        introductoryUnit = 2;
                        break;
                    case MONTH:
                        introductoryUnit = 3;
                        break;
                    case YEAR:
                        introductoryUnit = 4;
                        break;
                    default:
                        introductoryUnit = 0;
                        break;
                }
                introductoryPricePeriod.b = introductoryUnit;
                offerDetails.b = introductoryPricePeriod;
            }
            offerDetails.c = info.introductoryPriceCycles;
            subscriptionProduct.c = offerDetails;

            purchaseProto.k = subscriptionProduct;
        }

        return MessageNano.toByteArray(purchaseProto);
    }
}
