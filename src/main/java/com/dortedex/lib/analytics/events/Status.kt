package com.dortedex.lib.analytics.events

/**
 * Outcome attached to an analytics event: success, or an error with a short reason.
 */
class Status private constructor(val isSuccess: Boolean, val errorMessage: String?) {

    companion object {
        fun success() = Status(true, null)

        fun error(errorMessage: String) = Status(false, errorMessage)
    }
}
