/*
 * Decodes AdMobAds from a structured decoder through a descriptor with a single element named
 * data. b() loops over element indexes, collects the list and a mask of seen fields, and passes
 * both to the AdMobAds constructor.
 */
package app;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AdMobAdsSerializer implements ac.w_2 {
    public static final ac.n0_2 descriptor;
    public static final AdMobAdsSerializer INSTANCE = new AdMobAdsSerializer();

    static {
        // Statics initialize in text order, so this block runs after INSTANCE is assigned and the
        // descriptor receives a built serializer.
        ac.n0_2 pluginDescriptor = new ac.n0_2("com.web2native.AdMobAds", INSTANCE, 1);
        pluginDescriptor.l("data", true);
        descriptor = pluginDescriptor;
    }

    @Override
    public final void a() {
    }

    @Override
    public final Object b(zb.b_2 decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        ac.n0_2 serialDescriptor = descriptor;
        zb.a_2 composite = decoder.v(serialDescriptor);
        xb.b_2[] serializers = AdMobAds.childSerializers;
        composite.w();
        List data = null;
        boolean reading = true;
        int seenFields = 0;
        while (reading) {
            // An index of -1 ends the loop. An index of 0 reads the list with childSerializers[0]
            // and sets bit 1. Any other index throws xb.e_2 built from that index.
            int index = composite.b(serialDescriptor);
            if (index == -1) {
                reading = false;
            } else if (index == 0) {
                data = (List) composite.n(serialDescriptor, 0, serializers[0], data);
                seenFields |= 1;
            } else {
                throw new xb.e_2(index);
            }
        }
        composite.t(serialDescriptor);
        return new AdMobAds(seenFields, data);
    }

    @Override
    public final xb.b_2[] c() {
        return new xb.b_2[]{c8.t_2.g(AdMobAds.childSerializers[0])};
    }

    @Override
    public final yb.f_2 d() {
        return descriptor;
    }
}
