/*
 * Holds the app's optional configuration sections, and any of them may be null. The constructor
 * keeps an argument only when its bit in the seenFields mask is set, so callers must set the mask
 * and the values together. Equality compares all eight fields null-safely. hashCode folds the
 * fields in the same order with a multiplier of 31, and toString lists them in that order too. A
 * single Companion instance is created when the class loads.
 */
package app;

import kotlin.jvm.internal.Intrinsics;

public final class AppConfig {
    public static final Companion Companion = new Companion();
    public final Onboarding onboarding;
    public final NoInternetData noInternetData;
    public final IapScreenData iapScreenData;
    public final RegexInternalExternal regexInternalExternal;
    public final StickyFooter stickyFooter;
    public final NavigationLoader navigationLoader;
    /**
     * Boxed Integer so an absent timing can be null rather than a number.
     */
    public final Integer splashTiming;
    public final AdMobAds admobAds;

    // Each bit of seenFields marks a present value; absent values stay null.
    public AppConfig(int seenFields, Onboarding onboarding, NoInternetData noInternetData, IapScreenData iapScreenData,
            RegexInternalExternal regexInternalExternal, StickyFooter stickyFooter, NavigationLoader navigationLoader,
            Integer splashTiming, AdMobAds admobAds) {
        // Bits are tested from 1 up to 0x80 in field order. For example, seenFields 0x41 keeps
        // onboarding and splashTiming and nulls the other six, even if non-null values were
        // passed; higher bits are ignored.
        if ((seenFields & 1) == 0) {
            this.onboarding = null;
        } else {
            this.onboarding = onboarding;
        }
        if ((seenFields & 2) == 0) {
            this.noInternetData = null;
        } else {
            this.noInternetData = noInternetData;
        }
        if ((seenFields & 4) == 0) {
            this.iapScreenData = null;
        } else {
            this.iapScreenData = iapScreenData;
        }
        if ((seenFields & 8) == 0) {
            this.regexInternalExternal = null;
        } else {
            this.regexInternalExternal = regexInternalExternal;
        }
        if ((seenFields & 0x10) == 0) {
            this.stickyFooter = null;
        } else {
            this.stickyFooter = stickyFooter;
        }
        if ((seenFields & 0x20) == 0) {
            this.navigationLoader = null;
        } else {
            this.navigationLoader = navigationLoader;
        }
        if ((seenFields & 0x40) == 0) {
            this.splashTiming = null;
        } else {
            this.splashTiming = splashTiming;
        }
        if ((seenFields & 0x80) == 0) {
            this.admobAds = null;
        } else {
            this.admobAds = admobAds;
        }
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // A null argument also fails this instanceof test, so equals(null) returns false.
        if (!(other instanceof AppConfig)) {
            return false;
        }
        AppConfig that = (AppConfig) other;
        // Intrinsics.areEqual treats two nulls as equal and otherwise delegates to equals;
        // evaluation stops at the first field that differs.
        if (!Intrinsics.areEqual(onboarding, that.onboarding) || !Intrinsics.areEqual(noInternetData, that.noInternetData) || !Intrinsics.areEqual(iapScreenData, that.iapScreenData) || !Intrinsics.areEqual(regexInternalExternal, that.regexInternalExternal) || !Intrinsics.areEqual(stickyFooter, that.stickyFooter) || !Intrinsics.areEqual(navigationLoader, that.navigationLoader) || !Intrinsics.areEqual(splashTiming, that.splashTiming) || !Intrinsics.areEqual(admobAds, that.admobAds)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        Onboarding onboarding = this.onboarding;
        // Null fields contribute 0. Each step computes (previous + field hash) * 31, and the last
        // field is added without a multiply. With only splashTiming = 5 set, hashCode7 is 5 * 31 =
        // 155, and the result is 155.
        int hashCode = (onboarding == null ? 0 : onboarding.hashCode()) * 31;
        NoInternetData noInternetData = this.noInternetData;
        int hashCode2 = (hashCode + (noInternetData == null ? 0 : noInternetData.hashCode())) * 31;
        IapScreenData iapScreenData = this.iapScreenData;
        int hashCode3 = (hashCode2 + (iapScreenData == null ? 0 : iapScreenData.hashCode())) * 31;
        RegexInternalExternal regexInternalExternal = this.regexInternalExternal;
        int hashCode4 = (hashCode3 + (regexInternalExternal == null ? 0 : regexInternalExternal.hashCode())) * 31;
        StickyFooter stickyFooter = this.stickyFooter;
        int hashCode5 = (hashCode4 + (stickyFooter == null ? 0 : stickyFooter.hashCode())) * 31;
        NavigationLoader navigationLoader = this.navigationLoader;
        int hashCode6 = (hashCode5 + (navigationLoader == null ? 0 : navigationLoader.hashCode())) * 31;
        Integer splashTiming = this.splashTiming;
        int hashCode7 = (hashCode6 + (splashTiming == null ? 0 : splashTiming.hashCode())) * 31;
        AdMobAds adMobAds = this.admobAds;
        return hashCode7 + (adMobAds != null ? adMobAds.hashCode() : 0);
    }

    public String toString() {
        // Null fields print as the text null, for example AppConfig(onboarding=null, ...,
        // admobAds=null).
        StringBuilder sb = new StringBuilder("AppConfig(onboarding=");
        sb.append(this.onboarding);
        sb.append(", noInternetData=");
        sb.append(this.noInternetData);
        sb.append(", iapScreenData=");
        sb.append(this.iapScreenData);
        sb.append(", regexInternalExternal=");
        sb.append(this.regexInternalExternal);
        sb.append(", stickyFooter=");
        sb.append(this.stickyFooter);
        sb.append(", navigationLoader=");
        sb.append(this.navigationLoader);
        sb.append(", splashTiming=");
        sb.append(this.splashTiming);
        sb.append(", admobAds=");
        sb.append(this.admobAds);
        sb.append(")");
        return sb.toString();
    }
}
