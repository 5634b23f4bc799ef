/*
 * Decodes a Rule from a structured decoder. The static block makes one shared INSTANCE and a
 * descriptor with the four property names. c() supplies the same string serializer for each
 * property. b() loops over property indexes, stores each string and sets its bit in seenFields,
 * then passes all of them to the Rule constructor.
 */
package app;

import kotlin.jvm.internal.Intrinsics;

public final class RuleSerializer implements ac.w_2 {
    public static final RuleSerializer INSTANCE;
    public static final ac.n0_2 descriptor;

    static {
        RuleSerializer ruleSerializer = new RuleSerializer();
        INSTANCE = ruleSerializer;
        // The 4 matches the four names below, which are listed in the same order as indexes 0 to 3
        // in b().
        ac.n0_2 generatedDescriptor = new ac.n0_2("com.web2native.Rule", ruleSerializer, 4);
        generatedDescriptor.l("regex", true);
        generatedDescriptor.l("pageType", true);
        generatedDescriptor.l("label", true);
        generatedDescriptor.l("type", true);
        descriptor = generatedDescriptor;
    }

    public RuleSerializer() {
    }

    @Override
    public final void a() {
    }

    @Override
    public final xb.b_2[] c() {
        // All four properties are strings, so one serializer instance is reused at every position.
        ac.x0_2 stringSerializer = ac.x0_2.a;
        return new xb.b_2[]{c8.t_2.g(stringSerializer), c8.t_2.g(stringSerializer), c8.t_2.g(stringSerializer), c8.t_2.g(stringSerializer)};
    }

    @Override
    public final Object b(zb.b_2 decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        ac.n0_2 serialDescriptor = descriptor;
        zb.a_2 composite = decoder.v(serialDescriptor);
        composite.w();
        String regex = null;
        String pageType = null;
        String label = null;
        String type = null;
        int seenFields = 0;
        boolean reading = true;
        while (reading) {
            // Indexes may arrive in any order, and -1 ends the loop.
            int index = composite.b(serialDescriptor);
            if (index != -1) {
                if (index == 0) {
                    regex = (String) composite.n(serialDescriptor, 0, ac.x0_2.a, regex);
                    seenFields |= 1;
                } else if (index == 1) {
                    pageType = (String) composite.n(serialDescriptor, 1, ac.x0_2.a, pageType);
                    seenFields |= 2;
                } else if (index == 2) {
                    label = (String) composite.n(serialDescriptor, 2, ac.x0_2.a, label);
                    seenFields |= 4;
                } else if (index != 3) {
                    // Any index other than -1 to 3 aborts decoding with xb.e_2 carrying that
                    // index.
                    throw new xb.e_2(index);
                } else {
                    type = (String) composite.n(serialDescriptor, 3, ac.x0_2.a, type);
                    seenFields |= 8;
                }
            } else {
                reading = false;
            }
        }
        composite.t(serialDescriptor);
        // For example, input holding only regex and type gives seenFields 1 | 8 = 9, so Rule keeps
        // those two and leaves pageType and label null.
        return new Rule(seenFields, regex, pageType, label, type);
    }

    @Override
    public final yb.f_2 d() {
        return descriptor;
    }
}
