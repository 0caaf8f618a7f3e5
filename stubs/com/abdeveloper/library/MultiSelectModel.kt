// Stand-in for the Android-Multi-Select-Dialog library (com.abdeveloper.library), written for this
// project (not the library's code): the library is not served by the registries this build reaches.
package com.abdeveloper.library

/** One pickable entry of a MultiSelectDialog. */
class MultiSelectModel(val id: Int, val name: String?)
