package com.galtemex.tbdsports.screens.Settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galtemex.tbdsports.data.settings.AppInfo
import com.galtemex.tbdsports.ui.appScreenInsets
import com.galtemex.tbdsports.ui.theme.AppAddPlaylistGreen
import com.galtemex.tbdsports.ui.theme.AppBackground
import com.galtemex.tbdsports.ui.theme.AppRed
import com.galtemex.tbdsports.ui.theme.AppSurface
import com.galtemex.tbdsports.ui.theme.AppTextSecondary

@Composable
fun CopyrightScreen(onBack: () -> Unit) {
    // The Context is read here, in composable scope, because the button's onClick lambda runs
    // later, outside composition, where LocalContext cannot be read.
    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppBackground)
            .appScreenInsets(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The back button and the title are both aligned inside one Box, so the title is centered
        // on the full bar width whatever the button's width.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            IconButton(onClick = onBack, modifier = Modifier.align(Alignment.CenterStart)) {
                Icon(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "Back",
                    tint = Color.White,
                )
            }
            Text(
                text = "Copyright Notice",
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        // The paddings come after verticalScroll, so they belong to the scrolled content and the
        // 32 dp bottom gap shows only at the end of the page.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "TBDSports",
                color = AppRed,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(28.dp))

            // index > 0 places a spacer only between paragraphs, so three paragraphs give two 20
            // dp gaps. An empty list renders nothing, which leaves the 28 dp and 32 dp spacers
            // next to each other.
            AppInfo.COPYRIGHT_PARAGRAPHS.forEachIndexed { index, paragraph ->
                if (index > 0) Spacer(Modifier.height(20.dp))
                // Alpha 0.92 dims the body text slightly against the fully white headings.
                Text(
                    text = paragraph,
                    color = Color.White.copy(alpha = 0.92f),
                    fontSize = 15.sp,
                    lineHeight = 24.sp,
                )
            }

            Spacer(Modifier.height(32.dp))

            // clip comes before background, so the fill is cut to the rounded shape. Padding comes
            // last, so it insets the card's content inside that fill.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(AppSurface)
                    .padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // contentDescription is null because the "Contact Us" text below already names the
                // card.
                Icon(
                    imageVector = Icons.Default.Email,
                    contentDescription = null,
                    modifier = Modifier.padding(bottom = 10.dp),
                    tint = Color(0xFF42A5F5),
                )
                Text(
                    text = "Contact Us",
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "contact@mail.example",
                    color = AppTextSecondary,
                    fontSize = 14.sp,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(16.dp))
                // The lambda closes over the context captured during composition and reads it only
                // when the button is tapped.
                Button(
                    onClick = { sendContactEmail(context) },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = AppAddPlaylistGreen),
                ) {
                    Text(
                        text = "Send Email",
                        color = Color.Black,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            Spacer(Modifier.height(28.dp))
            Text(
                text = "© 2026 TBDSports. All rights reserved.",
                modifier = Modifier.fillMaxWidth(),
                color = AppTextSecondary,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
            )
        }
    }
}

// Opens the mail app; failures (e.g. no mail app installed) are ignored.
private fun sendContactEmail(context: Context) {
    // runCatching wraps both building the intent and starting it, and its Result is discarded. The
    // user therefore gets no feedback when the mail app cannot be opened.
    runCatching {
        // ACTION_SENDTO with a mailto URI matches only apps that handle the mailto scheme. The
        // recipient travels in the URI, and only the subject is added as an extra.
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:contact@mail.example")
            putExtra(Intent.EXTRA_SUBJECT, "TBDSports Copyright Concern")
        }
        // When no app can handle the intent, startActivity throws ActivityNotFoundException, and
        // the enclosing runCatching absorbs it.
        context.startActivity(intent)
    }
}
