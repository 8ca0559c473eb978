package app.common.util

/*
 * 保存数值结果，以及它的小数位和整数位
 * */
data class ResultValue(
    var realValue: Long? = null,
    var regexValue: String = "",
    var decimal_places: Int = 0,  //小数位
    var intPlaces: Int = 0,  //整数位
) {
}
