// Stand-in for Firebase Auth (com.google.firebase:firebase-auth), a sign-in service that no registry here
// serves. Anonymous sign-in always succeeds with a new uid, and the user stays signed in for the process.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {

    var currentUser: FirebaseUser? = null
        private set

    /**
     * New uid each call; Firebase Auth reuses the signed-in anonymous user.
     */
    fun signInAnonymously(): Task<AuthResult> {
        val user = FirebaseUser(UUID.randomUUID().toString())
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}

class FirebaseUser internal constructor(val uid: String)

class AuthResult internal constructor(val user: FirebaseUser?)
