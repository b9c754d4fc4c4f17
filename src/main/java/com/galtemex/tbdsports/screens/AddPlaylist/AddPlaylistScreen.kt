/*
 * Shows the playlist manager, which is one of three things: the saved playlists with recently
 * watched channels, an add or edit form, or the paged channels of one open playlist. Which one
 * shows follows the state of AddPlaylistViewModel. The view model holds the form fields,
 * selection, search, tab and sync status as flows, and the composables here collect them and send
 * every action back to it. Channels are played by id through onPlayChannel, local files come from
 * the system document picker, and a playlist can be shared as text through a chooser.
 */
package com.galtemex.tbdsports.screens.AddPlaylist

import android.content.Context
import android.content.Intent
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.LoadState
import androidx.paging.compose.collectAsLazyPagingItems
import androidx.paging.compose.itemKey
import com.galtemex.tbdsports.data.AppErrorMessages
import com.galtemex.tbdsports.data.iptv.ChannelEntity
import com.galtemex.tbdsports.data.iptv.LocalM3uHelper
import com.galtemex.tbdsports.data.iptv.PlaylistDisplayHelper
import com.galtemex.tbdsports.data.iptv.PlaylistEntity
import com.galtemex.tbdsports.ui.ChannelLogoView
import com.galtemex.tbdsports.ui.theme.AppAddPlaylistGreen
import com.galtemex.tbdsports.ui.theme.AppBackground
import com.galtemex.tbdsports.ui.theme.AppRed
import com.galtemex.tbdsports.ui.theme.AppSurface
import com.galtemex.tbdsports.ui.theme.AppSurfaceVariant
import com.galtemex.tbdsports.ui.theme.AppTextSecondary
import kotlinx.coroutines.launch

/**
 * The blue used for selected category chips.
 */
private val ChipBlue = Color(0xFF1E88E5)

/**
 * Saved playlists, the add and edit forms, and the channels of the playlist that is open.
 */
@Composable
fun AddPlaylistScreen(
    onBack: () -> Unit,
    onPlayChannel: (Long) -> Unit,
    viewModel: AddPlaylistViewModel = viewModel(),
) {
    val context = LocalContext.current
    val state by viewModel.uiState.collectAsState()
    val selected by viewModel.selectedPlaylist.collectAsState()
    // Two launchers send a picked file to the add form or to the edit form; a cancelled picker
    // gives null and changes nothing.
    val addFilePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { viewModel.onLocalFileSelected(it, LocalM3uHelper.displayName(context, it.toString())) }
    }
    val editFilePicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        uri?.let { viewModel.onEditLocalFileSelected(it, LocalM3uHelper.displayName(context, it.toString())) }
    }
    // Copied into a plain local because a delegated property can't be smart cast, which the
    // non-null channel branch below needs.
    val playlist = selected
    // Back closes the open playlist before it leaves the screen.
    val back = { if (state.selectedPlaylistId != null) viewModel.clearSelectedPlaylist() else onBack() }
    // With no playlist open the handler is off and system back is not taken here; the top bar
    // arrow uses back, which calls onBack in that case.
    BackHandler(enabled = state.selectedPlaylistId != null) { viewModel.clearSelectedPlaylist() }

    Column(Modifier.fillMaxSize().background(AppBackground)) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = back) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White)
            }
            // The title is the open playlist's name, or Playlists when none is open.
            Text(playlist?.name ?: "Playlists", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        }
        // The banner is red for errors and green otherwise, and tapping it clears the message.
        state.message?.let { message ->
            Text(
                message,
                color = Color.White,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp)
                    .background(if (state.isError) AppRed else AppAddPlaylistGreen, RoundedCornerShape(8.dp))
                    .clickable { viewModel.clearMessage() }
                    .padding(10.dp),
            )
        }
        when {
            // The order decides what shows: an edit in progress wins over the add form, and the
            // add form wins over an open playlist, so with a playlist open and the add form open
            // the form shows. With none of these the saved list shows.
            state.editingPlaylistId != null ->
                PlaylistForm(viewModel, state, editing = true) { editFilePicker.launch(arrayOf("*/*")) }
            state.isAddFormOpen ->
                PlaylistForm(viewModel, state, editing = false) { addFilePicker.launch(arrayOf("*/*")) }
            playlist != null -> PlaylistChannels(viewModel, playlist, state, onPlayChannel)
            else -> SavedPlaylists(viewModel, context, onPlayChannel)
        }
    }
}

/**
 * Lists the add button, a recently watched strip when there is any, and a card per playlist with
 * its sync status and actions; delete asks for confirmation first.
 */
@Composable
private fun SavedPlaylists(viewModel: AddPlaylistViewModel, context: Context, onPlayChannel: (Long) -> Unit) {
    val playlists by viewModel.playlists.collectAsState()
    val recent by viewModel.recentlyWatched.collectAsState()
    val savedIds by viewModel.savedPlaylistIds.collectAsState()
    val syncingIds by viewModel.syncingPlaylistIds.collectAsState()
    val syncErrors by viewModel.playlistSyncErrors.collectAsState()
    val scope = rememberCoroutineScope()
    // The playlist waiting for delete confirmation; while it is non-null the dialog below shows.
    var pendingDelete by remember { mutableStateOf<PlaylistEntity?>(null) }

    LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Button(
                onClick = viewModel::openAddForm,
                colors = ButtonDefaults.buttonColors(containerColor = AppAddPlaylistGreen),
                modifier = Modifier.fillMaxWidth(),
            ) {
                Icon(Icons.Default.Add, null)
                Text("Add playlist")
            }
        }
        // The header and the strip are left out entirely when the recently watched list is empty.
        if (recent.isNotEmpty()) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Recently watched", color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    TextButton(onClick = viewModel::clearRecentlyWatched) { Text("Clear", color = AppTextSecondary) }
                }
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Keyed by channel id, so lazy list keys must be unique and the list must not
                    // hold the same channel twice.
                    items(recent, key = { it.channel.id }) { item ->
                        Column(
                            Modifier.size(88.dp).clickable { onPlayChannel(item.channel.id) },
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            ChannelLogoView(item.channelName, item.channel.logoUrl, Modifier.size(56.dp))
                            Text(item.channelName, color = Color.White, fontSize = 12.sp, maxLines = 1)
                        }
                    }
                }
            }
        }
        // Each card looks up its sync error by playlist id; a playlist with no entry has no error.
        items(playlists, key = { it.id }) { playlist ->
            val syncError = syncErrors[playlist.id]
            Column(
                Modifier.fillMaxWidth().background(AppSurface, RoundedCornerShape(12.dp))
                    .clickable { viewModel.selectPlaylist(playlist.id) }.padding(12.dp),
            ) {
                Text(playlist.name, color = Color.White, fontWeight = FontWeight.Bold)
                // The source is shown through PlaylistDisplayHelper.label rather than as the raw
                // URL.
                Text(PlaylistDisplayHelper.label(context, playlist.url), color = AppTextSecondary, fontSize = 13.sp)
                // Syncing wins over an error, and an error over the channel count; e.g. a syncing
                // playlist with an old error shows Syncing… in the secondary colour, and once it
                // leaves syncingIds the error shows in red.
                Text(
                    when {
                        playlist.id in syncingIds -> "Syncing…"
                        syncError != null -> syncError
                        else -> "${playlist.channelCount} channels"
                    },
                    color = if (syncError != null && playlist.id !in syncingIds) AppRed else AppTextSecondary,
                    fontSize = 13.sp,
                )
                Row {
                    // The star follows savedPlaylistIds, not a field of the playlist.
                    val saved = playlist.id in savedIds
                    IconButton(onClick = { viewModel.toggleSavedPlaylist(playlist.id) }) {
                        Icon(if (saved) Icons.Default.Star else Icons.Default.StarBorder,
                            if (saved) "Unsave playlist" else "Save playlist", tint = Color.White)
                    }
                    IconButton(onClick = { viewModel.refreshPlaylist(playlist.id) }) {
                        Icon(Icons.Default.Refresh, "Refresh", tint = Color.White)
                    }
                    IconButton(onClick = { viewModel.openEditPlaylist(playlist) }) {
                        Icon(Icons.Default.Edit, "Edit", tint = Color.White)
                    }
                    IconButton(onClick = { sharePlaylist(context, playlist) }) {
                        Icon(Icons.Default.Share, "Share", tint = Color.White)
                    }
                    // Delete only opens the confirmation; nothing is removed here.
                    IconButton(onClick = { pendingDelete = playlist }) {
                        Icon(Icons.Default.Delete, "Delete", tint = AppRed)
                    }
                }
            }
        }
    }
    // The dialog is cleared before the delete starts, so a second tap can't reach it. The delete
    // runs through playlistDeleteAfterDelay in the composition's scope, which is cancelled if this
    // composable leaves composition.
    pendingDelete?.let { playlist ->
        AlertDialog(
            onDismissRequest = { pendingDelete = null },
            title = { Text("Delete playlist?") },
            text = { Text("${playlist.name} and its saved channels will be removed.") },
            confirmButton = {
                TextButton(onClick = {
                    pendingDelete = null
                    scope.launch { playlistDeleteAfterDelay { viewModel.deletePlaylist(playlist.id) } }
                }) { Text("Confirm delete", color = AppRed) }
            },
            dismissButton = { TextButton(onClick = { pendingDelete = null }) { Text("Cancel") } },
        )
    }
}

/**
 * Shows the All and Saved tabs, the search field, category chips on the All tab, and the paged
 * channel list of one playlist.
 */
@Composable
private fun PlaylistChannels(
    viewModel: AddPlaylistViewModel,
    playlist: PlaylistEntity,
    state: AddPlaylistUiState,
    onPlayChannel: (Long) -> Unit,
) {
    // Collecting the paged flow here lets its load state pick among the cases below.
    val channels = viewModel.pagedChannels.collectAsLazyPagingItems()
    val categories by viewModel.categorySummaries.collectAsState()
    // True when the open playlist's channels are hidden by the adult filter; this picks the empty
    // message.
    val adultFiltered by viewModel.isSelectedPlaylistAdultFiltered.collectAsState()
    val savedKeys by viewModel.savedChannelKeys.collectAsState()
    val syncingIds by viewModel.syncingPlaylistIds.collectAsState()
    // The chosen category is kept per playlist: it is seeded from the view model's saved scroll
    // state, seeded again when a different playlist opens, and selectCategory writes each change
    // back.
    var selectedCategory by remember(playlist.id) {
        mutableStateOf(viewModel.channelListScrollState(playlist.id).selectedCategory)
    }
    val selectCategory = { category: String? ->
        selectedCategory = category
        viewModel.setSelectedCategory(playlist.id, category)
    }

    // Index 0 is All; any other tab value maps to 1, Saved.
    TabRow(selectedTabIndex = if (state.channelTab == ChannelTab.ALL) 0 else 1, containerColor = AppBackground) {
        Tab(state.channelTab == ChannelTab.ALL, { viewModel.setChannelTab(ChannelTab.ALL) }, text = { Text("All") })
        Tab(state.channelTab == ChannelTab.SAVED, { viewModel.setChannelTab(ChannelTab.SAVED) }, text = { Text("Saved") })
    }
    OutlinedTextField(
        value = state.searchQuery,
        onValueChange = viewModel::onSearchChange,
        label = { Text("Search channels") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
    )
    // Chips show only on the All tab and only when there are categories; the All chip's count is
    // the sum of the category counts, e.g. 12 and 30 give All (42), and it is selected when no
    // category is.
    if (state.channelTab == ChannelTab.ALL && categories.isNotEmpty()) {
        LazyRow(contentPadding = PaddingValues(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            item { CategoryChip("All", categories.sumOf { it.count }, selectedCategory == null, ChipBlue) { selectCategory(null) } }
            // Chips are keyed by title, so titles must be unique; each item calls the lambda that
            // CategoryChipRowItemContent returns with the item scope and index, and a null
            // selection is passed as an empty string.
            items(categories.size, key = { categories[it].title }) { index ->
                CategoryChipRowItemContent(categories, selectedCategory.orEmpty(), ChipBlue) { selectCategory(it) }(this, index)
            }
        }
    }
    // Only a refresh counts as loading; appending more pages does not.
    val loading = channels.loadState.refresh is LoadState.Loading
    // With no items the first matching case wins: a running sync shows a spinner, then the adult
    // filter notice, then an empty message once loading has ended. While a refresh is still
    // loading with no items and no sync, the empty list is drawn instead of a message.
    when {
        channels.itemCount == 0 && playlist.id in syncingIds -> CenteredProgress()
        channels.itemCount == 0 && adultFiltered -> EmptyText(AppErrorMessages.ADULT_CHANNELS_FILTERED)
        channels.itemCount == 0 && !loading ->
            EmptyText(if (state.channelTab == ChannelTab.SAVED) "No saved channels yet." else "No channels found.")
        else -> LazyColumn(contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Items are keyed by channel id; paged slots that are not loaded yet return null and
            // draw nothing.
            items(channels.itemCount, key = channels.itemKey { it.id }) { index ->
                channels[index]?.let { channel ->
                    // savedKeys is read here so that the star follows each toggle.
                    ChannelRow(channel, savedKeys.isNotEmpty() && viewModel.isChannelSaved(channel),
                        onSave = { viewModel.toggleSaved(channel) }, onPlay = { onPlayChannel(channel.id) })
                }
            }
        }
    }
}

/**
 * One channel: its logo, its name on a single line and its category title; tapping the row plays
 * it, and the star toggles saved with a description that names the channel.
 */
@Composable
private fun ChannelRow(channel: ChannelEntity, isSaved: Boolean, onSave: () -> Unit, onPlay: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(AppSurface, RoundedCornerShape(10.dp)).clickable(onClick = onPlay).padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ChannelLogoView(channel.name, channel.logoUrl, Modifier.size(44.dp))
        Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
            Text(channel.name, color = Color.White, maxLines = 1)
            Text(channel.categoryTitle, color = AppTextSecondary, fontSize = 12.sp)
        }
        IconButton(onClick = onSave) {
            Icon(if (isSaved) Icons.Default.Star else Icons.Default.StarBorder,
                if (isSaved) "Unsave ${channel.name}" else "Save ${channel.name}", tint = Color.White)
        }
    }
}

/**
 * A filter chip labelled with the name and count in brackets, e.g. News (12); a selected chip
 * takes the given blue.
 */
@Composable
fun CategoryChip(label: String, count: Int, isSelected: Boolean, chipBlue: Color, onClick: () -> Unit) {
    FilterChip(
        selected = isSelected,
        onClick = onClick,
        label = { Text("$label ($count)") },
        colors = FilterChipDefaults.filterChipColors(
            containerColor = AppSurfaceVariant,
            labelColor = Color.White,
            selectedContainerColor = chipBlue,
            selectedLabelColor = Color.White,
        ),
    )
}

/** The add form, or with [editing] the edit form: the same fields bound to the state's edit* values. */
@Composable
private fun PlaylistForm(
    viewModel: AddPlaylistViewModel,
    state: AddPlaylistUiState,
    editing: Boolean,
    onPickFile: () -> Unit,
) {
    // Every field below uses the edit* value and handler when editing and the add ones otherwise,
    // so the two forms keep separate input.
    val inputType = if (editing) state.editInputType else state.inputType
    val fileName = if (editing) state.editLocalFileName else state.localFileName
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(if (editing) "Edit playlist" else "Add playlist", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(if (editing) state.editName else state.name,
            if (editing) viewModel::onEditNameChange else viewModel::onNameChange,
            Modifier.fillMaxWidth(), label = { Text("Playlist name") }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The three chips set the input type through the matching form's handler, which
            // decides the fields drawn below.
            listOf(PlaylistInputType.M3U to "M3U URL", PlaylistInputType.XTREAM to "Xtream", PlaylistInputType.LOCAL_FILE to "Local file")
                .forEach { (type, label) ->
                    FilterChip(
                        selected = inputType == type,
                        onClick = { if (editing) viewModel.onEditInputTypeChange(type) else viewModel.onInputTypeChange(type) },
                        label = { Text(label) },
                    )
                }
        }
        // Only the fields of the chosen type are drawn.
        when (inputType) {
            PlaylistInputType.M3U -> OutlinedTextField(if (editing) state.editUrl else state.url,
                if (editing) viewModel::onEditUrlChange else viewModel::onUrlChange, Modifier.fillMaxWidth(),
                label = { Text("M3U/M3U8 URL") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri))
            PlaylistInputType.XTREAM -> {
                OutlinedTextField(if (editing) state.editXtreamServer else state.xtreamServer,
                    if (editing) viewModel::onEditXtreamServerChange else viewModel::onXtreamServerChange,
                    Modifier.fillMaxWidth(), label = { Text("Server") }, singleLine = true)
                OutlinedTextField(if (editing) state.editXtreamUsername else state.xtreamUsername,
                    if (editing) viewModel::onEditXtreamUsernameChange else viewModel::onXtreamUsernameChange,
                    Modifier.fillMaxWidth(), label = { Text("Username") }, singleLine = true)
                // The password is masked on screen.
                OutlinedTextField(if (editing) state.editXtreamPassword else state.xtreamPassword,
                    if (editing) viewModel::onEditXtreamPasswordChange else viewModel::onXtreamPasswordChange,
                    Modifier.fillMaxWidth(), label = { Text("Password") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation())
            }
            // onPickFile is wired by the screen to the add or edit picker.
            PlaylistInputType.LOCAL_FILE -> Row(verticalAlignment = Alignment.CenterVertically) {
                Button(onClick = onPickFile) { Text("Choose file") }
                // A blank file name shows as No file chosen.
                Text(fileName.ifBlank { "No file chosen" }, color = AppTextSecondary, modifier = Modifier.padding(start = 8.dp))
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Save is disabled while a save is running, which blocks a double save, and a spinner
            // shows beside Cancel meanwhile.
            Button(
                onClick = if (editing) viewModel::saveEditedPlaylist else viewModel::savePlaylist,
                enabled = !state.isSaving,
                colors = ButtonDefaults.buttonColors(containerColor = AppRed),
            ) {
                Text("Save")
            }
            TextButton(onClick = if (editing) viewModel::closeEditPlaylist else viewModel::closeAddForm) {
                Text("Cancel", color = AppTextSecondary)
            }
            if (state.isSaving) CircularProgressIndicator(Modifier.size(24.dp), color = AppRed)
        }
    }
}

@Composable
private fun CenteredProgress() {
    // Centred in a full-width box with 32 dp padding, the same as EmptyText.
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = AppRed)
    }
}

@Composable
private fun EmptyText(text: String) {
    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        Text(text, color = AppTextSecondary)
    }
}

/** Shares the playlist's source as plain text. */
fun sharePlaylist(context: Context, playlist: PlaylistEntity) {
    // The subject is the playlist name and the text is its URL as stored; the chooser title is the
    // name too.
    val send = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_SUBJECT, playlist.name)
        .putExtra(Intent.EXTRA_TEXT, playlist.url)
    // The new-task flag lets this start from a context that is not an activity.
    context.startActivity(Intent.createChooser(send, playlist.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
