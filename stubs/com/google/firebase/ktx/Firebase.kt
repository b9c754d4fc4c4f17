// Stands in for Firebase (com.google.firebase:firebase-common-ktx), which is not served: only what the app calls.
package com.google.firebase.ktx

/** Entry point that the Firebase Kotlin extensions hang from. */
object Firebase
