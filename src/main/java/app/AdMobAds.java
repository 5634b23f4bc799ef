package app;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AdMobAds {
    public static final AdMobAdsCompanion Companion = new AdMobAdsCompanion();
    public static final xb.b_2[] childSerializers = {new ac.c_2(c8.t_2.g(AdMobAdsDataSerializer.INSTANCE))};
    public final List data;

    /**
     * Deserialization constructor. Bit 1 of seenFields records whether data was present in the
     * input. When that bit is clear, the data field stays null and the data argument is ignored.
     */
    public AdMobAds(int seenFields, List data) {
        // No property is required, so this check never fails
        if ((seenFields & 0) != 0) {
            c8.t_2.l(seenFields, 0, AdMobAdsSerializer.descriptor);
            throw null;
        }
        if ((seenFields & 1) == 0) {
            this.data = null;
        } else {
            this.data = data;
        }
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof AdMobAds)) {
            return false;
        }
        AdMobAds other = (AdMobAds) object;
        return Intrinsics.areEqual(this.data, other.data);
    }

    @Override
    public final int hashCode() {
        // A null list hashes to 0, which keeps hashCode consistent with equals when both sides
        // have no data.
        List data = this.data;
        if (data == null) {
            return 0;
        }
        return data.hashCode();
    }

    @Override
    public final String toString() {
        return "AdMobAds(data=" + this.data + ")";
    }
}
