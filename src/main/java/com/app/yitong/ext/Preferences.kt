package com.app.yitong.ext

import com.blankj.utilcode.util.SPUtils
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/** A value kept across launches in SPUtils under the property's name. */
private class Pref<T>(private val default: T) : ReadWriteProperty<Any?, T> {
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = SPUtils.getInstance().run {
        when (default) {
            is Boolean -> getBoolean(property.name, default)
            else -> getString(property.name, default as String)
        }
    } as T

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = SPUtils.getInstance().run {
        when (value) {
            is Boolean -> put(property.name, value)
            else -> put(property.name, value as String)
        }
    }
}

/** Signed in. */
var loginState by Pref(false)

/** True while the user has to pick among several colleges or majors. */
var majorStatus by Pref(false)

var apiDomain by Pref("")
var orgName by Pref("")
var majorLevel by Pref("")
var majorName by Pref("")
var h5Url by Pref("")
var token by Pref("")

/** The student's info from the server, as JSON text. */
var userInfo by Pref("")
