/*
 * Pairs a region with the summed stock count shown for it.
 */
package pritavan.uz.ui.dealers

import pritavan.uz.ui.Region

class RegionItem(val region: Region, val count:Int)
