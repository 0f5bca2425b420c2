// Stand-in for Firebase App Check (com.google.firebase:firebase-appcheck), which no registry here serves.
// It attests nothing: installing a provider factory has no effect.
package com.google.firebase.appcheck

interface AppCheckProviderFactory

class FirebaseAppCheck private constructor() {

    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {}

    companion object {
        private val instance = FirebaseAppCheck()

        @JvmStatic
        fun getInstance() = instance
    }
}
