/*
 * A region with its dealers; regionId is read from region_id.
 */
package pritavan.uz.ui

import com.google.gson.annotations.SerializedName

class Region(
	@SerializedName("region_id") val regionId:String,
	val name:String,
	val dealers:List<Dealer>,
)
