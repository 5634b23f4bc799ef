/*
 * Unchecked exception with factory functions and guard helpers: checkNull throws on the first null
 * argument, and require throws when the condition is false, using the given message or "required".
 */
package pritavan.uz.common.error

class AppError : RuntimeException {
    companion object {
        /**
         * Factories return the exception without throwing it, so callers must write throw
         * themselves.
         */
        fun Unsupported(message: String = "") = AppError("Unsupported $message")
        fun NullPointer(message: String = "") = AppError("NULL pointer $message")

        fun checkNull(vararg args: Any?) {
            for (arg in args) {
                arg ?: throw NullPointer()
            }
        }

        fun require(state: Boolean, msg: String? = null) {
            if (!state) throw AppError(msg ?: "required")
        }

        fun Required(): AppError = AppError("Required")
    }

    constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)
    constructor(detailMessage: String, throwable: Throwable) : super(detailMessage, throwable)
    constructor(throwable: Throwable) : super(throwable)
}
