/*
 * Decodes an app config made of eight properties from a structured decoder. The static block
 * builds one shared INSTANCE and a descriptor that names the properties in the order of indexes 0
 * to 7. c() gives one serializer per property in that same order. b() walks the decoder, stores
 * each decoded value in a local and sets the matching bit in seenFields, then hands the locals and
 * the bitmask to the AppConfig constructor together.
 */
package app;

import kotlin.jvm.internal.Intrinsics;

public final class AppConfigSerializer implements ac.w_2 {
    public static final AppConfigSerializer INSTANCE;
    public static final ac.n0_2 descriptor;

    static {
        // The instance is created first because the descriptor's constructor takes it as an
        // argument.
        AppConfigSerializer appConfigSerializer = new AppConfigSerializer();
        INSTANCE = appConfigSerializer;
        // The 8 here matches the eight names registered below and the eight index cases in b().
        ac.n0_2 generatedDescriptor = new ac.n0_2("com.web2native.AppConfig", appConfigSerializer, 8);
        generatedDescriptor.l("onboarding", true);
        generatedDescriptor.l("noInternetData", true);
        generatedDescriptor.l("iapScreenData", true);
        generatedDescriptor.l("regexInternalExternal", true);
        generatedDescriptor.l("stickyFooter", true);
        generatedDescriptor.l("navigationLoader", true);
        generatedDescriptor.l("splashTiming", true);
        generatedDescriptor.l("admobAds", true);
        descriptor = generatedDescriptor;
    }

    public AppConfigSerializer() {
    }

    @Override
    public final void a() {
    }

    @Override
    public final xb.b_2[] c() {
        // Position i in this array serves the property with index i in b(). For example,
        // splashTiming at position 6 uses ac.b0_2.a, the same serializer b() uses for the Integer
        // it reads at index 6.
        return new xb.b_2[]{c8.t_2.g(OnboardingSerializer.INSTANCE), c8.t_2.g(NoInternetDataSerializer.INSTANCE), c8.t_2.g(IapScreenDataSerializer.INSTANCE), c8.t_2.g(RegexInternalExternalSerializer.INSTANCE), c8.t_2.g(StickyFooterSerializer.INSTANCE), c8.t_2.g(NavigationLoaderSerializer.INSTANCE), c8.t_2.g(ac.b0_2.a), c8.t_2.g(AdMobAdsSerializer.INSTANCE)};
    }

    @Override
    public final Object b(zb.b_2 decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        ac.n0_2 serialDescriptor = descriptor;
        zb.a_2 composite = decoder.v(serialDescriptor);
        composite.w();
        Onboarding onboarding = null;
        NoInternetData noInternetData = null;
        IapScreenData iapScreenData = null;
        RegexInternalExternal regexInternalExternal = null;
        StickyFooter stickyFooter = null;
        NavigationLoader navigationLoader = null;
        Integer splashTiming = null;
        AdMobAds adMobAds = null;
        // Index i sets bit 1 << i. A config holding only onboarding and splashTiming therefore
        // ends with 1 | 64 = 65.
        int seenFields = 0;
        boolean reading = true;
        while (reading) {
            // Indexes may arrive in any order, and each case fills only its own local; -1 ends the
            // loop.
            int index = composite.b(serialDescriptor);
            switch (index) {
                case -1:
                    reading = false;
                    break;
                case 0:
                    onboarding = (Onboarding) composite.n(serialDescriptor, 0, OnboardingSerializer.INSTANCE, onboarding);
                    seenFields |= 1;
                    break;
                case 1:
                    noInternetData = (NoInternetData) composite.n(serialDescriptor, 1, NoInternetDataSerializer.INSTANCE, noInternetData);
                    seenFields |= 2;
                    break;
                case 2:
                    iapScreenData = (IapScreenData) composite.n(serialDescriptor, 2, IapScreenDataSerializer.INSTANCE, iapScreenData);
                    seenFields |= 4;
                    break;
                case 3:
                    regexInternalExternal = (RegexInternalExternal) composite.n(serialDescriptor, 3, RegexInternalExternalSerializer.INSTANCE, regexInternalExternal);
                    seenFields |= 8;
                    break;
                case 4:
                    stickyFooter = (StickyFooter) composite.n(serialDescriptor, 4, StickyFooterSerializer.INSTANCE, stickyFooter);
                    seenFields |= 16;
                    break;
                case 5:
                    navigationLoader = (NavigationLoader) composite.n(serialDescriptor, 5, NavigationLoaderSerializer.INSTANCE, navigationLoader);
                    seenFields |= 32;
                    break;
                case 6:
                    splashTiming = (Integer) composite.n(serialDescriptor, 6, ac.b0_2.a, splashTiming);
                    seenFields |= 64;
                    break;
                case 7:
                    adMobAds = (AdMobAds) composite.n(serialDescriptor, 7, AdMobAdsSerializer.INSTANCE, adMobAds);
                    seenFields |= 128;
                    break;
                default:
                    // Any index outside -1 to 7 aborts decoding with xb.e_2 carrying that index. A
                    // new property therefore needs its own case here, a name in the descriptor and
                    // a serializer at the same position in c().
                    throw new xb.e_2(index);
            }
        }
        // Runs once the loop has ended and before the object is built.
        composite.t(serialDescriptor);
        // Properties that were never seen are still null here, and their bits stay clear.
        return new AppConfig(seenFields, onboarding, noInternetData, iapScreenData, regexInternalExternal, stickyFooter, navigationLoader, splashTiming, adMobAds);
    }

    @Override
    public final yb.f_2 d() {
        // Returns the same static descriptor that b() decodes with.
        return descriptor;
    }
}
