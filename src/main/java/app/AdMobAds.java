package app;

import java.util.List;

public final class AdMobAds {
    public static final AdMobAdsCompanion Companion = new AdMobAdsCompanion();
    public static final xb.b_2[] childSerializers = {new ac.c_2(c8.t_2.g(AdMobAdsDataSerializer.INSTANCE))};
    public final List data;

    /**
     * Deserialization constructor. Bit 1 of i records whether data was present in the input. When
     * that bit is clear, data stays null and list is ignored.
     */
    public AdMobAds(int i, List list) {
        // No property is required, so this check never fails
        if ((i & 0) != 0) {
            c8.t_2.l(i, 0, AdMobAdsSerializer.descriptor);
            throw null;
        }
        if ((i & 1) == 0) {
            this.data = null;
        } else {
            this.data = list;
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
        return p6.h_2.e(this.data, other.data);
    }

    @Override
    public final int hashCode() {
        // A null list hashes to 0, which keeps hashCode consistent with equals when both sides
        // have no data.
        List list = this.data;
        if (list == null) {
            return 0;
        }
        return list.hashCode();
    }

    @Override
    public final String toString() {
        return "AdMobAds(data=" + this.data + ")";
    }
}
