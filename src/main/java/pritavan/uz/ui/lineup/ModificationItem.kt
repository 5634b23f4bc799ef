/*
 * Holds one Modifications entry for a list, together with its selection and animation flags.
 */
package pritavan.uz.ui.lineup

import pritavan.uz.ui.Modifications

class ModificationItem (val modification: Modifications, var select: Boolean , var anim: Boolean = false)
