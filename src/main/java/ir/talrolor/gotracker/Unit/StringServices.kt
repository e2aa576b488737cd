package ir.talrolor.gotracker.Unit

object StringServices {
    // Persian (۰-۹) and Arabic (٠-٩) digits to ASCII.
    fun toEnglish(s: String): String = s.map {
        when (it) {
            in '۰'..'۹' -> '0' + (it - '۰')
            in '٠'..'٩' -> '0' + (it - '٠')
            else -> it
        }
    }.joinToString("")

    // Iranian mobile: 09 and 9 more digits.
    fun isValidPhoneNumber(s: String): Boolean = Regex("09[0-9]{9}").matches(toEnglish(s))
}
