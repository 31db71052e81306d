/*
 * Turns a Kotlin class reference into the Java class used for boxed values. Primitive classes
 * become their wrappers, and other classes are returned as they are.
 */
package app.reflect

import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass

/**
 * This works only on JVM class references. For example, Int::class gives java.lang.Integer rather
 * than int, and Void.TYPE gives java.lang.Void.
 */
fun <T: Any> KClass<T>.getJavaClass(): Class<T> = when (val jClass = (this as ClassReference).jClass) {
    Int::class.javaPrimitiveType -> Int::class.javaObjectType
    Byte::class.javaPrimitiveType -> Byte::class.javaObjectType
    Short::class.javaPrimitiveType -> Short::class.javaObjectType
    Long::class.javaPrimitiveType -> Long::class.javaObjectType
    Char::class.javaPrimitiveType -> Char::class.javaObjectType
    Float::class.javaPrimitiveType -> Float::class.javaObjectType
    Double::class.javaPrimitiveType -> Double::class.javaObjectType
    Boolean::class.javaPrimitiveType -> Boolean::class.javaObjectType
    Void.TYPE -> Void::class.javaObjectType
    else -> jClass
} as Class<T>
