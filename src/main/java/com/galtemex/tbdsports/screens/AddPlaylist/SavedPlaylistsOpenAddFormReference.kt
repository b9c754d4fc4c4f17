/*
 * Function reference that calls openAddForm on the receiver it was built with. That receiver must
 * be an AddPlaylistViewModel, or the cast in invoke throws.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import kotlin.jvm.internal.FunctionReferenceImpl

private class SavedPlaylistsOpenAddFormReference(
    receiver: Any?
): FunctionReferenceImpl(0, receiver, AddPlaylistViewModel::class.java, "openAddForm", "openAddForm()V", 0), Function0<Any?> {
    override fun invoke() {
        (receiver as AddPlaylistViewModel).openAddForm()
    }
}
