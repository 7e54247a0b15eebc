package com.lanrato.riversdk.core.social.util

/**
 * Turns a game-stats event's properties into typed values: text, flags, whole numbers (as Long)
 * and decimals (as Double). A null value or any other type (a nested object or list) fails the
 * whole mapping with a message naming the key.
 */
object GameStatsPropertyMapper {

    enum class ValueType { STRING, BOOLEAN, LONG, DOUBLE }

    class Property(val key: String, val value: Any, val valueType: ValueType)

    class Result(val isSuccess: Boolean, val errorMessage: String, val properties: List<Property>)

    fun mapProperties(properties: Map<String, Any?>?): Result {
        val mapped = ArrayList<Property>()
        if (properties == null) {
            return Result(true, "", mapped)
        }
        for ((key, value) in properties) {
            val property = when (value) {
                is String -> Property(key, value, ValueType.STRING)
                is Boolean -> Property(key, value, ValueType.BOOLEAN)
                is Int, is Long, is Short, is Byte -> Property(key, (value as Number).toLong(), ValueType.LONG)
                is Float, is Double -> Property(key, (value as Number).toDouble(), ValueType.DOUBLE)
                null -> return Result(false, "the value of $key is null", emptyList())
                else -> return Result(false, "the value of $key is not text, a flag or a number", emptyList())
            }
            mapped.add(property)
        }
        return Result(true, "", mapped)
    }
}
