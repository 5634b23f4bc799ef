/*
 * Unchecked exception with the same factories and guards as AppError, but Unsupported and
 * NullPointer take no detail text, so their messages are fixed.
 */
package pritavan.uz.common.error

/**
 * Используется для ошибок содержимое которых может быть показано пользователю
 */
class UserError : RuntimeException {
    companion object {
        fun Unsupported() = UserError("Unsupported")
        fun NullPointer() = UserError("NULL pointer")

        fun checkNull(vararg args: Any?) {
            for (arg in args) {
                // With no arguments the loop does nothing and no exception is thrown.
                arg ?: throw NullPointer()
            }
        }

        fun require(state: Boolean, msg: String? = null) {
            // A null msg falls back to "required", which is the text shown to the user.
            if (!state) throw UserError(msg ?: "required")
        }

        fun Required(): UserError = UserError("Required")
    }

    constructor() : super()
    constructor(detailMessage: String) : super(detailMessage)
    constructor(detailMessage: String, throwable: Throwable) : super(detailMessage, throwable)
    constructor(throwable: Throwable) : super(throwable)
}
