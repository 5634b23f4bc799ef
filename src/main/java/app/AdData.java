/*
 * Holds one ad placement rule read from a serialized form: a regex, an ad type and id, an optional
 * start delay and an optional position. The constructor takes a bit mask of the fields the decoder
 * saw and fills each unseen optional field with a default. equals, hashCode and toString cover all
 * five fields in the same order.
 */
package app;

import kotlin.jvm.internal.Intrinsics;

public final class AdData {
    public static final AdDataCompanion Companion = new AdDataCompanion();
    public final String adId;
    public final String adType;
    public final Integer initialShowDelay;
    public final String position;
    public final String regex;

    /**
     * Bit 2 marks initialShowDelay and bit 16 marks position; bits 1, 4 and 8 form the required
     * mask 13. Example: seenFields 13 passes, leaving a delay of 0 and position "BOTTOM".
     * seenFields 9 gives 9 & 13 = 9, not 13, so the failure path runs. That call is followed by
     * throw null, so no object is built.
     */
    public AdData(int seenFields, String regex, Integer initialShowDelay, String adType, String adId, String position) {
        // regex, adType and adId are required
        if (13 != (seenFields & 13)) {
            c8.t_2.l(seenFields, 13, AdDataSerializer.descriptor);
            throw null;
        }
        this.regex = regex;
        if ((seenFields & 2) == 0) {
            this.initialShowDelay = 0;
        } else {
            this.initialShowDelay = initialShowDelay;
        }
        this.adType = adType;
        this.adId = adId;
        if ((seenFields & 16) == 0) {
            this.position = "BOTTOM";
        } else {
            this.position = position;
        }
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AdData)) {
            return false;
        }
        AdData other = (AdData) obj;
        if (!Intrinsics.areEqual(this.regex, other.regex)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.initialShowDelay, other.initialShowDelay)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.adType, other.adType)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.adId, other.adId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.position, other.position)) {
            return false;
        }
        return true;
    }

    /**
     * Folds the five field hashes in field order with multiplier 31, counting a null field as 0.
     * Objects that are equal under equals therefore hash alike.
     */
    public final int hashCode() {
        String regex = this.regex;
        int positionHash = 0;
        int regexHash;
        if (regex == null) {
            regexHash = 0;
        } else {
            regexHash = regex.hashCode();
        }
        int result = regexHash * 31;
        Integer initialShowDelay = this.initialShowDelay;
        int delayHash;
        if (initialShowDelay == null) {
            delayHash = 0;
        } else {
            delayHash = initialShowDelay.hashCode();
        }
        result = (result + delayHash) * 31;
        String adType = this.adType;
        int adTypeHash;
        if (adType == null) {
            adTypeHash = 0;
        } else {
            adTypeHash = adType.hashCode();
        }
        result = (result + adTypeHash) * 31;
        String adId = this.adId;
        int adIdHash;
        if (adId == null) {
            adIdHash = 0;
        } else {
            adIdHash = adId.hashCode();
        }
        result = (result + adIdHash) * 31;
        String position = this.position;
        if (position != null) {
            positionHash = position.hashCode();
        }
        return result + positionHash;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("AdData(regex=");
        sb.append(this.regex);
        sb.append(", initialShowDelay=");
        sb.append(this.initialShowDelay);
        sb.append(", adType=");
        sb.append(this.adType);
        sb.append(", adId=");
        sb.append(this.adId);
        sb.append(", position=");
        return a.b_2.n(sb, this.position, ")");
    }
}
