package com.quanevex.billing;

public final class R {
    public static final class layout {
        public static final int activity_purchase = 2130903068;
        public static final int provider_list = 2130903079;
    }

    public static final class id {
        public static final int img = 2131558512;
        public static final int layoutId2 = 2131558489;
        public static final int linearLayout1 = 2131558490;
        public static final int providerList = 2131558497;
        public static final int titleText = 2131558496;
        public static final int txt = 2131558513;
    }

    public static final class string {
        public static final int GoogleBillingPublicKey = 2131099721;
        public static final int paymentpreference_not_available = 2131099755;
        public static final int purchase_providers = 2131099756;
        public static final int text_dialog_title = 2131099764;
        public static final int text_error_failed = 2131099765;
        public static final int text_error_no_providers = 2131099766;
    }
}
