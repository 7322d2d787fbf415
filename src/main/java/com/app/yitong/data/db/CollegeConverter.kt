package com.app.yitong.data.db

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Turns the stored college list text into objects and back. */
class CollegeConverter {

    private val gson = Gson()

    fun stringToObject(value: String?): List<CollegeEntity>? =
        gson.fromJson(value, object : TypeToken<List<CollegeEntity>>() {}.type)

    fun objectToString(list: List<CollegeEntity>?): String = gson.toJson(list)
}
