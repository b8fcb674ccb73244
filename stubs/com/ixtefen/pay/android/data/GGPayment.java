// Stand-in for Garena's payment SDK (com.ixtefen.pay.android.data): a payment request, its channels and denominations.
package com.ixtefen.pay.android.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GGPayment {
    private final String appId;
    private final Locale locale;
    private final String virtualCurrencyName;

    private GGPayment(GGPaymentBuilder builder) {
        appId = builder.appId;
        locale = builder.locale;
        virtualCurrencyName = builder.virtualCurrencyName;
    }

    public String getAppId() {
        return appId;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getVirtualCurrencyName() {
        return virtualCurrencyName;
    }

    public static class GGPaymentBuilder {
        private String appId;
        private Locale locale;
        private String virtualCurrencyName;

        public GGPaymentBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * This setter and the others down to setConvertGooglePlayPrices ignore their argument in
         * this stub, so the built payment keeps only app id, locale and currency name, whereas the
         * SDK's builder carries these values into the payment.
         */
        public GGPaymentBuilder setBuyerId(String buyerId) {
            return this;
        }

        public GGPaymentBuilder setToken(String token) {
            return this;
        }

        public GGPaymentBuilder setServerId(int serverId) {
            return this;
        }

        public GGPaymentBuilder setRoleId(int roleId) {
            return this;
        }

        public GGPaymentBuilder setPlatform(Integer platform) {
            return this;
        }

        public GGPaymentBuilder setRebateId(Long rebateId) {
            return this;
        }

        public GGPaymentBuilder setConvertGooglePlayPrices(boolean convertGooglePlayPrices) {
            return this;
        }

        public GGPaymentBuilder setLocale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public GGPaymentBuilder setVirtualCurrencyName(String virtualCurrencyName) {
            this.virtualCurrencyName = virtualCurrencyName;
            return this;
        }

        public GGPayment build() {
            return new GGPayment(this);
        }
    }

    public static class PaymentChannel {
        private final List<Denomination> items;

        public PaymentChannel(List<Denomination> items) {
            this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        }

        public List<Denomination> getItems() {
            return items;
        }
    }

    public static class Denomination {
        private final String name;
        private final String price;
        private final int promoPoints;
        private final String iconUrl;
        private final String itemId;
        private final boolean inPromotion;
        private final long rebateId;
        private final int appPoints;
        private final int oneTimePromoPoints;

        public Denomination(String name, String price, int promoPoints, String iconUrl, String itemId,
                            boolean inPromotion, long rebateId, int appPoints, int oneTimePromoPoints) {
            this.name = name;
            this.price = price;
            this.promoPoints = promoPoints;
            this.iconUrl = iconUrl;
            this.itemId = itemId;
            this.inPromotion = inPromotion;
            this.rebateId = rebateId;
            this.appPoints = appPoints;
            this.oneTimePromoPoints = oneTimePromoPoints;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public int getPromoPoints() {
            return promoPoints;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getItemId() {
            return itemId;
        }

        public boolean isInPromotion() {
            return inPromotion;
        }

        public long getRebateId() {
            return rebateId;
        }

        public int getAppPoints() {
            return appPoints;
        }

        public int getOneTimePromoPoints() {
            return oneTimePromoPoints;
        }
    }
}
