package pritavan.uz.ui.lineup

import pritavan.uz.ui.Filial
import pritavan.uz.ui.Model
import pritavan.uz.ui.MyOrder

/**
 * order is set when an existing order is changed, or to preselect a modification and colour.
 */
class ArgLineup(
	val filial:Filial,
	val model:Model,
	val order:MyOrder?,
)
