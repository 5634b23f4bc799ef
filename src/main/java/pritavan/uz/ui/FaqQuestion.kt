/*
 * Holds one question and its answer text under an integer id.
 */
package pritavan.uz.ui

class FaqQuestion(
	val id:Int,
	val question_text:String,
	val answer_text:String,
)
