/*
 * Holds one color choice with its selected flag and an animation flag.
 */
package pritavan.uz.ui.lineup

import pritavan.uz.ui.ModelColor

class CarColorVariantItem(val color: ModelColor, var select: Boolean, var anim: Boolean = false)
