// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which no
// registry here serves. It keeps one in-memory tree per database URL, with only the members that the
// app calls: what is written is what is read, and each listener hears its value once added and again
// whenever that value changes, on the main thread as the real client does.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDatabase private constructor() {

    private var root: Any? = null

    /** Each listener with its path and the value it heard last ([Unheard] before the first call). */
    private val listeners = LinkedHashMap<ValueEventListener, Pair<List<String>, Any?>>()

    private object Unheard

    fun getReference(path: String) = DatabaseReference(this, split(path))

    internal fun read(path: List<String>): Any? = path.fold(root) { node, key -> (node as? Map<*, *>)?.get(key) }

    internal fun write(values: Map<List<String>, Any?>) {
        values.forEach { (path, value) -> root = put(root, path, normalize(value)) }
        notifyListeners()
    }

    internal fun listen(path: List<String>, listener: ValueEventListener) {
        listeners[listener] = path to Unheard
        notifyListeners()
    }

    internal fun stopListening(listener: ValueEventListener) {
        listeners.remove(listener)
    }

    private fun notifyListeners() {
        for ((listener, heard) in listeners.entries.toList()) {
            val value = read(heard.first)
            if (heard.second != Unheard && heard.second == value) continue
            listeners[listener] = heard.first to value
            Handler(Looper.getMainLooper()).post {
                if (listener in listeners) listener.onDataChange(DataSnapshot(value))
            }
        }
    }

    /** Returns [node] with [value] at [path]; empty branches are dropped, as the server drops them. */
    private fun put(node: Any?, path: List<String>, value: Any?): Any? {
        if (path.isEmpty()) return value
        val children = (node as? Map<*, *>).orEmpty()
        val child = put(children[path[0]], path.drop(1), value)
        val updated = if (child == null) children - path[0] else children + (path[0] to child)
        return updated.ifEmpty { null }
    }

    /** Stores whole numbers as Long and maps as nested nodes without null entries, like the server. */
    private fun normalize(value: Any?): Any? = when (value) {
        is Map<*, *> -> value.entries.mapNotNull { (key, child) -> normalize(child)?.let { key.toString() to it } }
            .toMap().ifEmpty { null }
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Float -> value.toDouble()
        else -> value
    }

    companion object {
        private val instances = mutableMapOf<String, FirebaseDatabase>()

        @JvmStatic
        fun getInstance(url: String): FirebaseDatabase = instances.getOrPut(url) { FirebaseDatabase() }

        internal fun split(path: String) = path.split("/").filter { it.isNotEmpty() }
    }
}

class DatabaseReference internal constructor(
    private val database: FirebaseDatabase,
    private val path: List<String>
) {
    fun child(pathString: String) = DatabaseReference(database, path + FirebaseDatabase.split(pathString))

    /**
     * Completes at once, unlike the real client, whose get() completes after reaching the server
     * or cache.
     */
    fun get(): Task<DataSnapshot> = Tasks.forResult(DataSnapshot(database.read(path)))

    /**
     * The task is complete on return; the real client's completes once the server confirms the
     * write.
     */
    fun setValue(value: Any?): Task<Void> {
        database.write(mapOf(path to value))
        return Tasks.forResult(null)
    }

    /** Writes each value at its key's path below this one, keeping the siblings that are not named. */
    fun updateChildren(update: Map<String, Any?>): Task<Void> {
        database.write(update.mapKeys { path + FirebaseDatabase.split(it.key) })
        return Tasks.forResult(null)
    }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.listen(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) = database.stopListening(listener)
}

class DataSnapshot internal constructor(private val value: Any?) {

    fun exists() = value != null

    fun child(path: String) = DataSnapshot(
        FirebaseDatabase.split(path).fold(value) { node, key -> (node as? Map<*, *>)?.get(key) }
    )

    fun hasChild(path: String) = child(path).exists()

    /** Reads numbers as the asked number type; any other type must match what was stored. */
    fun <T : Any> getValue(valueType: Class<T>): T? {
        val type = valueType.kotlin.javaObjectType
        return type.cast(
            when {
                value is Number && type == java.lang.Long::class.java -> value.toLong()
                value is Number && type == java.lang.Double::class.java -> value.toDouble()
                else -> value
            }
        )
    }
}

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}

class DatabaseError private constructor(private val message: String) {
    fun toException() = DatabaseException(message)
}

class DatabaseException(message: String) : RuntimeException(message)
